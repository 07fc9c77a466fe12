/*
 * Converts between JSON text and the app's JSON wrapper with Gson: DeserializeObject parses a
 * string into a wrapped object, while SerializeObject and Serialize turn one wrapper, or an array
 * of wrappers, back into text.
 */
package com.elranex.minioa.dao.common;

import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class Serializer {
	public static JSON DeserializeObject(String json) {
		try {
			if (json == null || json.trim().isEmpty())
				return null;

			JsonParser parser = new JsonParser();
			GsonBuilder builder = new GsonBuilder();

			builder.registerTypeAdapter(ContactsContract.Data.class,
					new DateSerializer());
			builder.registerTypeAdapter(ContactsContract.Data.class,
					new DateDeserializer());
			// Any failure ends in the catch and yields null, the same as blank input. This
			// includes text whose root is an array or a primitive, where getAsJsonObject throws.
			JsonElement obj = parser.parse(json);
			return new JSON(obj.getAsJsonObject());

		} catch (Exception e) {
			return null;
		}

	}

	public static String SerializeObject(JSON obj) {
		Gson gson = null;
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(ContactsContract.Data.class,
				new DateSerializer());
		builder.registerTypeAdapter(ContactsContract.Data.class,
				new DateDeserializer());
		gson = builder.create();

		return gson.toJson(obj.getJsonObject());

	}

	public static String Serialize(JSON[] obj) {

		Gson gson = null;
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(ContactsContract.Data.class,
				new DateSerializer());
		builder.registerTypeAdapter(ContactsContract.Data.class,
				new DateDeserializer());
		JsonArray array = new JsonArray();
		// An empty array gives "[]", while a null element throws when its getJsonObject is called.
		for (int i = 0; i < obj.length; i++) {
			array.add(obj[i].getJsonObject());
		}
		gson = builder.create();

		return gson.toJson(array);
	}


}
