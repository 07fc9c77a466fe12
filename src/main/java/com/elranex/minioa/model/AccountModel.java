/*
 * Holds one account record for fastjson, whose JSONField annotations map server keys such as
 * "fixedcost" and "rate" onto differently named Java fields like fixedMoney and scale.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class AccountModel implements Serializable {

    @JSONField(name = "_id")
    public int id;

    @JSONField(name = "creatorid")
    public int creatorId;

    @JSONField(name = "teamid")
    public int teamId;

    @JSONField(name = "fixedcost")
    public int fixedMoney;

    @JSONField(name = "costcomment")
    public String fixedMoneyRemark;

    @JSONField(name = "rate")
    public int scale;

    @JSONField(name = "ratecomment")
    public String scaleRemark;

    @JSONField(name = "projectname")
    public String projectName;
}
