/*
 * Request parameter that serializes a list of account records under the "item" JSON key.
 */
package com.elranex.minioa.model.param;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.model.RecordAccountModel;

import java.io.Serializable;
import java.util.List;

public class RecordAccountParam implements Serializable{
	
	/**
	 * Private, so it is read and written only through the getter and setter; the list passed in is
	 * stored as is, not copied.
	 */
	@JSONField(name = "item")
	private List<RecordAccountModel> recordAccountList;

	public void setRecordAccountList(List<RecordAccountModel> recordAccountList) {
		this.recordAccountList = recordAccountList;
	}

	public List<RecordAccountModel> getRecordAccountList() {
		return recordAccountList;
	}
	
	
}
