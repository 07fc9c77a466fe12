package com.elranex.minioa.entity.person;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

/**
 * One shared log record whose creator, recipient, organization, dates and content are mapped from
 * JSON fields by name. It also carries an expand flag.
 */
public class ShareLogItem extends NetDataBaseEntity{
	//分享日志表_id 日志ID唯一
		@JSONField(name = "id")
		public int id;
		//创建日志人ID
		@JSONField(name = "orguid")
		public int orguid;
		//创建日志人用户名
		@JSONField(name = "orgtruename")
		public String orgtruename;
		//创建日志人头像
		@JSONField(name = "orgava")
		public String orgava;
		//分享接收人ID
		@JSONField(name = "touid")
		public int touid;
		//分享接收人用户名
		@JSONField(name = "totruename")
		public String totruename;
		//分享接收人头像
		@JSONField(name = "toava")
		public String toava;
		//创建日志人所属机构ID
		@JSONField(name = "orgid")
		public int orgid;
		//创建日志人所属机构类型
		@JSONField(name = "orgtype")
		public int orgtype;
		//生日或者节假日创建日期
		@JSONField(name = "eventdate")
		public String eventdate;
		//创建日志内容
		@JSONField(name = "content")
		public String content;
		//添加时间
		@JSONField(name = "adddate")
		public String adddate;
		
		public boolean expand = false;
}
