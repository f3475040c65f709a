package com.renvora.invitation.utils;

import com.google.gson.Gson;

public class GsonUtils {
	/**
	 * One Gson instance with default settings serves both parsing and serializing.
	 */
	static Gson gson = new Gson();
	
	/**
	 * json字符串转成bean
	 * 
	 * @param json
	 * @param cls
	 * @return
	 */
	public static <T> T toBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/**
	 * 将对象转成json字符串
	 * 
	 * @param object
	 * @return
	 */
	public static String toJson(Object object) {
		return gson.toJson(object);
	}
	
}
