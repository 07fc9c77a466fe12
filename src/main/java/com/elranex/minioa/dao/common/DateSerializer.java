/*
 * Lets Gson write Date fields as strings built by DateUtil.formatDate. The static SerializeDate
 * helper uses the same format, so callers can format a date by hand to match.
 */
package com.elranex.minioa.dao.common;

import com.elranex.minioa.util.DateUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson 日期输出，格式与服务器相同："yyyy-MM-dd HH:mm:ss"
 */
public class DateSerializer implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		// A null date becomes an explicit JSON null rather than a string.
		if (src == null)
			return JsonNull.INSTANCE;
		return new JsonPrimitive(SerializeDate(src));
	}

	public static String SerializeDate(Date date) {
		return DateUtil.formatDate(date);
	}
}
