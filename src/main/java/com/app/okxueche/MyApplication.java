/*
 * Holds process-wide state for the app: onCreate publishes the application Context and the private
 * "config" SharedPreferences as statics, so any class can read settings through the static getters
 * here without a Context of its own. User.constructUser and GuideActivity write to the same
 * "config" file that these getters read. Each getter falls back to a fixed default when its key is
 * absent. The statics stay null until onCreate has run.
 */
package com.app.okxueche;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 应用：全局 Context、配置 "config" 与定位结果
 */
public class MyApplication extends Application {

	public static Context mContext;
	public static SharedPreferences config;
	/** 定位结果，LoadingActivity 写入 */
	public static BDLocation location;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		config = getSharedPreferences("config", Context.MODE_PRIVATE);
		// 设备标识只取一次
		if (getImeiCode().length() == 0) {
			// The ANDROID_ID value is stored under "imeiCode" only while that key is empty. commit
			// writes synchronously, so getImeiCode returns it as soon as onCreate finishes.
			config.edit().putString("imeiCode", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).commit();
		}
		// This must run before any ImageLoader.displayImage call, such as the ones in
		// FightCarQueryPeopleFragment.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static String getSelectCity() {
		return config.getString("selectCity", "");
	}

	public static String getNowCity() {
		return config.getString("city", "");
	}

	public static String getNowDistrict() {
		return config.getString("district", "");
	}

	/** 0 = 未注册 */
	public static int getUserId() {
		return config.getInt("userId", 0);
	}

	public static String getUser_2() {
		return config.getString("user_2", "");
	}

	public static String getUserPhone() {
		return config.getString("phone", "");
	}

	public static String getImeiCode() {
		return config.getString("imeiCode", "");
	}

	public static int getRecommentCount() {
		return config.getInt("recommendCount", 0);
	}

	/** 引导页显示之前为 true */
	public static boolean getIsFirst() {
		return config.getBoolean("isFirst", true);
	}

	public static String getMessagelasttime() {
		return config.getString("messageLastTime", "");
	}

	public static String getCouponlasttime() {
		return config.getString("couponLastTime", "");
	}

	public static String getCourselasttime() {
		return config.getString("courseLastTime", "");
	}

	/** 首页保存的咨询问题 */
	public static JSONArray getQuestions() {
		try {
			// A missing key parses the default "[]" into an empty array; only stored text that is
			// not a JSON array yields null.
			return new JSONArray(config.getString("questions", "[]"));
		} catch (JSONException e) {
			return null;
		}
	}
}
