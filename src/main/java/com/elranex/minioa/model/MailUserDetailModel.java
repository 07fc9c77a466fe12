/*
 * Same keys and field types as MailUserDetailInfo; MailItemModel reads its "detail" block into
 * this class.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 邮件详情
 * 
 */
public class MailUserDetailModel implements Serializable { 
	private static final long serialVersionUID = 1L;

	/**
	 * Signed counts pair with the totals below, e.g. 2 signed of 5 approvers.
	 */
	@JSONField(name="total_approver_signed")
	public int totalApproverSigned;

	@JSONField(name="total_copyto_signed")
	public int totalCopyToSigned;

	@JSONField(name="total_approver")
	public int totalApprover;
	
	@JSONField(name="total_copyto")
	public int totalCopyTo;

	@JSONField(name="my_info")
	public MyInfo myInfo;

	@JSONField(name="approver")
	public List<MailUserInfo> mailUserList;
}
