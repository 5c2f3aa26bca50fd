/*
 * Copies the user fields of a response into "config", where the MyApplication getters and GetTask
 * read them. Once userId is positive, every later GetTask request carries it.
 */
package com.app.okxueche.entiy;

import android.content.SharedPreferences;

import com.app.okxueche.MyApplication;

import org.json.JSONObject;

/**
 * 用户：把 getUserInfo.do 返回的用户数据存入 config
 */
public class User {

	/** response: 整个返回结果，用户数据在其 "data" 中 */
	public static void constructUser(JSONObject response) {
		// A response without a "data" object makes data null, and the next line then throws
		// NullPointerException.
		JSONObject data = response.optJSONObject("data");
		SharedPreferences.Editor editor = MyApplication.config.edit();
		editor.putInt("userId", data.optInt("userId"));
		editor.putString("phone", data.optString("phone"));
		editor.putString("user_2", data.optString("user_2"));
		editor.putInt("recommendCount", data.optInt("recommendCount"));
		editor.commit();
	}
}
