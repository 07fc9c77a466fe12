/*
 * Lets Gson read date fields by passing a JSON string value to DateUtil.formatUtcDate. The static
 * helper can also be called directly on a single element, outside Gson.
 */
package com.elranex.minioa.dao.common;

import com.elranex.minioa.util.DateUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson 日期读取：服务器的日期字符串（见 DateUtil.formatUtcDate）
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		return deserializeDate(json);
	}

	/**
	 * @return 不是日期字符串时为 null
	 */
	public static Date deserializeDate(JsonElement json) {
		// Objects, arrays and JSON null are not primitives, so they give null here instead of
		// reaching getAsString.
		if (json == null || !json.isJsonPrimitive())
			return null;
		return DateUtil.formatUtcDate(json.getAsString());
	}
}
