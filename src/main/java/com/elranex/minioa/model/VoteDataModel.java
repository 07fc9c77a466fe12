/*
 * Vote response holding the publicresults value, an end date and the vote options under the "item"
 * key.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

public class VoteDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "publicresults")
	public int publicresults;
	/**
	 * Boxed, so it stays null instead of 0 when the key is absent.
	 */
	@JSONField(name = "enddate")
	public Long endDate;
	@JSONField(name = "item")
	public ArrayList<VoteModel> voteList;
}
