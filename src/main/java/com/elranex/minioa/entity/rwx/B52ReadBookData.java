/*
 * Wraps one JSON reply holding a list of per-person reading items, plus that reply's add date,
 * read level and threshold, each bound by its fastjson key.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class B52ReadBookData extends NetDataBaseEntity {

        @JSONField(name="list")
        public List<B52ReadBookItem> list;

        /**
         * Kept as raw text, while each item's adddate is parsed into a Date.
         */
        @JSONField(name="adddate")
        public String adddate;

        @JSONField(name="readlevel")
        public int readlevel;

        @JSONField(name ="threshold")
        public int threshold;

}
