package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.CalenderItemInfo;

import java.util.List;

public class FmiWeekTodoData extends NetDataBaseEntity {



    @JSONField(name = "list")
    public List<FmiWeekTodoDataItem> list=null;


    /**
     * A non-static inner class, so each instance holds a reference to an enclosing
     * FmiWeekTodoData.
     */
    public class FmiWeekTodoDataItem extends NetDataBaseEntity {
        @JSONField(name = "userphoto")
        public String userphoto;

        @JSONField(name = "fmimid")
        public int fmimid;

        @JSONField(name = "role")
        public int role;

        @JSONField(name = "userid")
        public int userid;

        @JSONField(name = "truename")
        public String truename;

        @JSONField(name = "teamname")
        public String teamname;

        @JSONField(name = "todoteamid")
        public int todoteamid;

        @JSONField(name = "daylist")
        public List<DayList> daylist;

        @JSONField(name = "alltodolist")
        public List<CalenderItemBaseInfo> alltodolist;

        /**
         * Also a non-static inner class, so each day entry needs an enclosing FmiWeekTodoDataItem.
         */
        public class DayList extends NetDataBaseEntity {

            @JSONField(name = "todolist")
            public List<CalenderItemInfo> todolist;

            @JSONField(name = "eventdate")
            public String eventdate;

        }


    }
}
