/*
 * Pairs a list of SignIn entries with a date string. The list comes either ready-made or from a
 * JSON object whose statuses array is converted element by element.
 */
package com.elranex.minioa.entity;

import com.elranex.minioa.dao.common.JSON;

import java.util.ArrayList;
import java.util.List;

public class ListData
{
	public List<SignIn> listSignIn;
	public String date;

	public ListData(JSON jsonList, String dateStr)
	{
		listSignIn = initListFromJson(jsonList);
		date = dateStr;
	}

	public ListData(List<SignIn> listSignIn, String str)
	{
		this.listSignIn = listSignIn;
		date = str;
	}

	public List<SignIn> initListFromJson(JSON jsonList)
	{
		List<SignIn> list = new ArrayList<SignIn>();
		// Each element of the statuses array becomes one SignIn, in array order.
		List<JSON> jsons = jsonList.getList("statuses");
		for (int i = 0; i < jsons.size(); i++)
			list.add(new SignIn(jsons.get(i)));
		return list;
	}

}
