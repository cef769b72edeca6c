/*
 * Wraps one shared Gson instance to turn JSON into objects of a class or generic type, and objects
 * back into JSON.
 */
package com.nornetra.ejy.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON解析
 */
public class GsonUtils {
	private static final Gson gson = new Gson();

	/**
	 * A Class cannot carry type arguments, so lists and other generic types go through
	 * parseJSONArray.
	 */
	public static <T> T parseJSON(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	/** type 由 TypeToken 给出，如 new TypeToken&lt;ArrayList&lt;X&gt;&gt;(){}.getType() */
	public static <T> T parseJSONArray(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public static String convertJSON(Object obj) {
		return gson.toJson(obj);
	}
}
