/*
 * Plain serializable receiver record with no JSON annotations, holding ids, names, a head image
 * URL and an item id.
 */
package com.elranex.minioa.model;

import java.io.Serializable;

/**
 * 邮件接受者
 * 
 */
public class MailReceiverModel implements Serializable { 

	private static final long serialVersionUID = 1L;
	
	public int uId;
	
	public String trueName;

    public String userName;
											
	public String userHeadUrl;
	
	public int itemId;
	
	public MailReceiverModel() {
		
	}
}
