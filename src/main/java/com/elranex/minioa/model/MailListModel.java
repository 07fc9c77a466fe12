/*
 * One page of the mail list: paging figures from the response plus the rows under "itemlist".
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 邮件列表model
 * 
 */
public class MailListModel implements Serializable { 

	private static final long serialVersionUID = 1L;

	@JSONField(name="pagesize")
    public int pageSize;
	
	@JSONField(name="pageindex")
    public int pageIndex;
											
	@JSONField(name="pagecount")
    public int pageCount;
						
	@JSONField(name="recordcount")
    public int recordCount;
											
	/**
	 * Rows are parsed as MailItemInfo, not MailItemModel.
	 */
	@JSONField(name="itemlist")
    public List<MailItemInfo> microMailItemList;
}
