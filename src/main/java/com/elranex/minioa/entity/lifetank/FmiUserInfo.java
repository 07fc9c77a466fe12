/*
 * Wraps one member record, which fastjson reads from the JSON key "member".
 */
package com.elranex.minioa.entity.lifetank;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class FmiUserInfo extends NetDataBaseEntity {

    @JSONField(name = "member")
    public FmiMember mFmiMember;


}
