/*
 * The current user's approve type and approve status on a mail, as integer codes.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 添加审批人Info
 * 
 */
public class MyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JSONField(name="approvetype")
    public int approveType;

    @JSONField(name="approvestatus")
    public int approveStatus;
}
