/*
 * Appraisal list response: a count and the MemberAppraiseInfo entries under "list".
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class MemberAppraiseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @JSONField(name="count")
    public int count;

    @JSONField(name="list")
    public List<MemberAppraiseInfo> memberAppraiseList;


}
