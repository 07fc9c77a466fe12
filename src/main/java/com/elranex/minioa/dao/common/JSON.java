/*
 * Wraps a Gson JsonObject with typed getters and setters that turn missing or JSON-null values
 * into defaults instead of exceptions. Getters look up the key, check the element with isNull, and
 * only then convert it; most return null, 0 or a caller-given default when the key is absent or
 * holds JSON null. Nested objects and array entries come back wrapped in new JSON instances around
 * the same Gson elements, and dates pass through DateSerializer and DateDeserializer.
 */
package com.elranex.minioa.dao.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JSON implements Serializable {
	private static final long serialVersionUID = -2217919344595603711L;

	public JSON() {
		json = new JsonObject();
	}

	public JSON(JsonObject json) {
		this.json = json;
	}

	/**
	 * Gson throws IllegalStateException when the element is not an object; getList relies on this
	 * constructor, so every array entry it reads must be an object.
	 */
	public JSON(JsonElement json) {
		this(json.getAsJsonObject());
	}

	public JsonObject getJsonObject() {
		return json;
	}

	private JsonObject json = null;

	public void addString(String key, String value) {
		json.addProperty(key, value);
	}

	public String getString(String key) {
		if (isNull(json))
			return null;
		JsonElement e = json.get(key);
		if (isNull(e))
			return null;
		// getAsString also converts numbers and booleans, for example 5 becomes "5"; an object
		// element throws.
		return e.getAsString();
	}

	public String getString(String key, String defaultVaule) {
		if (isNull(json))
			return defaultVaule;
		JsonElement e = json.get(key);
		if (isNull(e))
			return defaultVaule;
		return e.getAsString();
	}

	public void addInt(String key, int value) {
		json.addProperty(key, value);
	}

	public void addList(String key, JsonElement jsonList) {
		json.add(key, jsonList);

	}

	/**
	 * A null list leaves the key untouched, while an empty list writes an empty array.
	 */
	public void addList(String key, List<JSON> list) {
		if (list == null)
			return;
		JsonArray jsonarray = new JsonArray();
		for (JSON json : list) {
			jsonarray.add(json.getJsonObject());
		}
		json.add(key, jsonarray);
	}

	public int getInt(String key) {
		if (isNull(json))
			return 0;
		JsonElement e = json.get(key);
		if (isNull(e))
			return 0;
		// A string such as "12" also parses to 12; text that is not a number throws
		// NumberFormatException.
		return e.getAsInt();
	}
    public int getInt(String key,int defaultValue) {
    	if (isNull(json))
			return defaultValue;
		JsonElement e = json.get(key);
		if (isNull(e))
			return defaultValue;
		return e.getAsInt();
	}

	public long getLong(String key, long defaultValue) {
		if (isNull(json))
			return defaultValue;
		JsonElement e = json.get(key);
		if (isNull(e))
			return defaultValue;
		return e.getAsLong();
	}

	/**
	 * Returns true even when the key holds JSON null, because has only checks presence; getString
	 * on that key still returns null.
	 */
	public boolean ContainsKey(String key) {
		if (isNull(json))
			return false;
		return json.has(key);
	}

	public JSON getJSON(String key) {
		if (isNull(json.get(key)))
			return null;
		return new JSON(json.get(key).getAsJsonObject());
	}

	/**
	 * Always returns a new list, empty when the key is absent, so callers can loop without a null
	 * check; a value that is not an array throws from getAsJsonArray.
	 */
	public List<JSON> getList(String key) {
		List<JSON> listJson = new ArrayList<JSON>();
		JsonElement element = json.get(key);

		if (isNull(element))
			return listJson;

		JsonArray array = element.getAsJsonArray();

		for (JsonElement e : array) {
			listJson.add(new JSON(e));
		}

		return listJson;
	}

	public List<JSON> getList(String key, Object t) {
		List<JSON> listJson = new ArrayList<JSON>();
		JsonElement element = json.get(key);

		if (isNull(element))
			return listJson;

		JsonArray array = element.getAsJsonArray();

		for (JsonElement e : array) {
			listJson.add(new JSON(e));
		}

		return listJson;
	}

	public long getLong(String key) {
		if (isNull(json.get(key)))
			return 0;
		return json.get(key).getAsLong();
	}

	public float getFloat(String key) {
		if (isNull(json.get(key)))
			return 0;
		return json.get(key).getAsFloat();
	}

	public double getDouble(String key) {
		if (isNull(json.get(key)))
			return 0;
		return json.get(key).getAsDouble();
	}

	public Date getDate(String key) {
		if (isNull(json.get(key)))
			return null;
		return DateDeserializer.deserializeDate(json.get(key));
	}

	/**
	 * Picks the Gson call by runtime type; a Date is stored as the string from DateSerializer, and
	 * any other value must be a JsonObject, so a Long or Double throws ClassCastException, while
	 * null passes the cast.
	 */
	public void setValue(String key, Object value) {
		if (value instanceof Integer)
			json.addProperty(key, (Integer) value);
		else if (value instanceof String)
			json.addProperty(key, (String) value);
		else if (value instanceof Boolean)
			json.addProperty(key, (Boolean) value);
		else if (value instanceof Date)
			json.addProperty(key, DateSerializer.SerializeDate((Date) value));
		else
			json.add(key, (JsonObject) value);
	}

	/**
	 * Treats a missing key (Java null from get) and an explicit JSON null the same way, as absent.
	 */
	private static boolean isNull(JsonElement e) {
		return e == null || e instanceof JsonNull;
	}
}
