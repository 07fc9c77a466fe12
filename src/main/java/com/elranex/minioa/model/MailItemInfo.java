/*
 * One row of the mail list as fastjson reads it, with the sender's names and photo, a nested team
 * and a MailUserDetailInfo holding approver counts.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 邮件列表信息
 */
public class MailItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The underscore key "_id" is kept as the field name.
     */
    @JSONField(name="_id")
    public int _id;

    @JSONField(name="joincode")
    public String joinCode;

    @JSONField(name="tid")
    public int tid;

    /**
     * Nested team object read from "team"; tid above is also sent as a separate number.
     */
    @JSONField(name="team")
    public SimpleTeam teamInfo;

    @JSONField(name="creatorid")
    public int creatorId;

    @JSONField(name="username")
    public String userName;

    @JSONField(name="truename")
    public String trueName;

    @JSONField(name="title")
    public String title;

    @JSONField(name="description")
    public String description;

    @JSONField(name="status")
    public int status;

    @JSONField(name="verifytype")
    public int verifyType;

    @JSONField(name="modifydate")
    public String modifyDate;

    @JSONField(name="adddate")
    public String addDate;

    @JSONField(name="replytotal")
    public int replyTotal;

    @JSONField(name="userphoto")
    public String userPhotoUrl;

    /**
     * Integer count kept under the unreadreply key.
     */
    @JSONField(name="unreadreply")
    public int unreadreply;

    /**
     * Nested "detail" block with signed and total counts for approvers and copy-to recipients.
     */
    @JSONField(name="detail")
    public MailUserDetailInfo mailUserDetailModel;
}
