/*
 * Carries the BuMenInfoDbModel rows that fastjson reads from the JSON "list" key, exposed through
 * a plain getter and setter.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.db.model.BuMenInfoDbModel;

import java.io.Serializable;
import java.util.List;

public class BuMenListModel implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "list")
	private List<BuMenInfoDbModel> list;

	public void setList(List<BuMenInfoDbModel> list) {
		this.list = list;
	}

	public List<BuMenInfoDbModel> getList() {
		return list;
	}

	
}
