/*
 * Holds one Iceberg entry from JSON: author and date fields, plus fourteen text sections. Those
 * are the title, the content and twelve topic texts. getContentByKey and setContentByKey let
 * callers read or write any of the fourteen by a string key, not by field name. Each key is
 * matched against the GetValue() string of the IcebergEnum.IcebergProject constant of the same
 * name. The two methods check the same fourteen keys in the same order, so a key read by one is
 * written by the other.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.myenum.IcebergEnum;
import com.elranex.minioa.util.StringUtils;

public class IcebergItem extends NetDataBaseEntity {

    /**
     * The JSON key _id lands in the field id.
     */
    @JSONField(name = "_id")
    public int id;
    @JSONField(name = "title")
    public String  title;

    @JSONField(name = "truename")
    public String  truename;

    @JSONField(name = "content")
    public String  content;

    @JSONField(name = "creatorid")
    public int  creatorid;

    /**
     * Both adddate and modifydate stay as raw text; no date parsing is done in this class.
     */
    @JSONField(name = "adddate")
    public String  adddate;
    @JSONField(name = "type")
    public int  type;
    @JSONField(name = "mid")
    public int  mid;

    @JSONField(name = "marketing")
    public String  marketing;

    @JSONField(name = "product")
    public String  product;

    @JSONField(name = "marketingmodel")
    public String  marketingmodel;

    @JSONField(name = "enterprise")
    public String  enterprise;

    @JSONField(name = "managing")
    public String  managing;

    @JSONField(name = "finance")
    public String  finance;

    @JSONField(name = "hr")
    public String  hr;

    @JSONField(name = "information")
    public String  information;

    @JSONField(name = "financing")
    public String  financing;

    @JSONField(name = "expert")
    public String  expert;

    @JSONField(name = "knowhow")
    public String  knowhow;

    @JSONField(name = "idea")
    public String  idea;

    /**
     * An int as sent; no meaning of its values is checked here.
     */
    @JSONField(name = "ispublic")
    public int  ispublic;

    @JSONField(name = "avatar")
    public String  avatar;

    @JSONField(name = "modifydate")
    public String  modifydate;


    /**
     * Returns the section whose IcebergEnum.IcebergProject constant has GetValue() equal to key,
     * so passing title's value returns this.title. key must be non-null, since equals is called on
     * it. A key matching none of the fourteen constants yields "". The fields outside the chain,
     * such as id, truename, avatar and modifydate, cannot be reached this way. If two constants
     * ever returned the same value, the first branch would win.
     */
    public String getContentByKey(String key) {
        // Starts empty so an unmatched key falls through to the "" return.
        String strRet = "";
        if (key.equals(IcebergEnum.IcebergProject.title.GetValue())) {
            strRet = this.title;
        } else if (key.equals(IcebergEnum.IcebergProject.content.GetValue())) {
            strRet = this.content;
        } else if (key.equals(IcebergEnum.IcebergProject.marketing.GetValue())) {
            strRet = this.marketing;
        } else if (key.equals(IcebergEnum.IcebergProject.product.GetValue())) {
            strRet = this.product;
        } else if (key.equals(IcebergEnum.IcebergProject.marketingmodel.GetValue())) {
            strRet = this.marketingmodel;
        } else if (key.equals(IcebergEnum.IcebergProject.enterprise.GetValue())) {
            strRet = this.enterprise;
        } else if (key.equals(IcebergEnum.IcebergProject.managing.GetValue())) {
            strRet = this.managing;
        } else if (key.equals(IcebergEnum.IcebergProject.finance.GetValue())) {
            strRet = this.finance;
        } else if (key.equals(IcebergEnum.IcebergProject.hr.GetValue())) {
            strRet = this.hr;
        } else if (key.equals(IcebergEnum.IcebergProject.information.GetValue())) {
            strRet = this.information;
        } else if (key.equals(IcebergEnum.IcebergProject.financing.GetValue())) {
            strRet = this.financing;
        } else if (key.equals(IcebergEnum.IcebergProject.expert.GetValue())) {
            strRet = this.expert;
        } else if (key.equals(IcebergEnum.IcebergProject.knowhow.GetValue())) {
            strRet = this.knowhow;
        } else if (key.equals(IcebergEnum.IcebergProject.idea.GetValue())) {
            strRet = this.idea;
        }
        else {
            // Unknown key: nothing is looked up and the result is "".
            strRet = "";
        }
        // When StringUtils.IsNullOrEmpty reports the chosen section as null or empty, "" is
        // returned in its place. Callers can then treat an unset section and an empty one alike.
        if (!StringUtils.IsNullOrEmpty(strRet)) {
            return strRet;
        } else {
            return "";
        }
    }

    /**
     * Writes value into the section whose constant's GetValue() equals key, using the same
     * fourteen keys as getContentByKey. The value is stored as given, null included. A key that
     * matches no constant changes nothing and reports nothing, and key must be non-null.
     */
    public void setContentByKey(String key, String value) {
        if (key.equals(IcebergEnum.IcebergProject.title.GetValue())) {
            this.title = value;
        } else if (key.equals(IcebergEnum.IcebergProject.content.GetValue())) {
            this.content = value;
        } else if (key.equals(IcebergEnum.IcebergProject.marketing.GetValue())) {
            this.marketing = value;
        } else if (key.equals(IcebergEnum.IcebergProject.product.GetValue())) {
            this.product = value;
        } else if (key.equals(IcebergEnum.IcebergProject.marketingmodel.GetValue())) {
            this.marketingmodel = value;
        } else if (key.equals(IcebergEnum.IcebergProject.enterprise.GetValue())) {
            this.enterprise = value;
        } else if (key.equals(IcebergEnum.IcebergProject.managing.GetValue())) {
            this.managing = value;
        } else if (key.equals(IcebergEnum.IcebergProject.finance.GetValue())) {
            this.finance = value;
        } else if (key.equals(IcebergEnum.IcebergProject.hr.GetValue())) {
            this.hr = value;
        } else if (key.equals(IcebergEnum.IcebergProject.information.GetValue())) {
            this.information = value;
        } else if (key.equals(IcebergEnum.IcebergProject.financing.GetValue())) {
            this.financing = value;
        } else if (key.equals(IcebergEnum.IcebergProject.expert.GetValue())) {
            this.expert = value;
        } else if (key.equals(IcebergEnum.IcebergProject.knowhow.GetValue())) {
            this.knowhow = value;
        } else if (key.equals(IcebergEnum.IcebergProject.idea.GetValue())) {
            this.idea = value;
        }
    }
}
