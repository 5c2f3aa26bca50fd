/*
 * Static helpers used across the app. Most of them turn server JSON into the Map and List rows
 * that the adapters read. These readers return null, "", 0 or an empty list on missing input
 * instead of throwing. The rest are dialog, toast, size, storage and distance helpers.
 * convertDpToPx reads the static application Context, so it works only after
 * MyApplication.onCreate.
 */
package com.app.okxueche.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.app.okxueche.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具：字符串、JSON、Map 读取、对话框、尺寸等
 */
public class AppUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 返回结果中的 "data"，没有时为 null */
	public static JSONObject getDataJson(String response) {
		try {
			// A null or malformed response, or one without a "data" object, gives null.
			return new JSONObject(response).optJSONObject("data");
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean jsonIsNotEmpty(JSONObject json) {
		return json != null && json.length() > 0;
	}

	public static JSONObject getJsonObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	public static String getJsonStringValue(JSONObject json, String key) {
		return json == null ? "" : json.optString(key);
	}

	public static int getJsonIntegerValue(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key);
	}

	public static boolean getJsonBooleanValue(JSONObject json, String key, boolean defaultValue) {
		return json == null ? defaultValue : json.optBoolean(key, defaultValue);
	}

	/** JSON 对象转 Map，嵌套的对象/数组转为 Map/List */
	public static Map<String, Object> JsonToMap(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, toValue(json.opt(key)));
			}
		}
		return map;
	}

	private static Object toValue(Object value) {
		if (value instanceof JSONObject) {
			return JsonToMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.opt(i)));
			}
			return list;
		}
		// JSON null becomes Java null, which getString later reads as "".
		return value == JSONObject.NULL ? null : value;
	}

	/** 对象数组转 List<Map> */
	public static List<Map<String, Object>> JsonArrayToList(JSONArray array) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// A non-object element becomes an empty map, so the list keeps the same length as
				// the array.
				list.add(JsonToMap(array.optJSONObject(i)));
			}
		}
		return list;
	}

	public static List<String> JsonArrayToListString(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		return list;
	}

	/** 返回结果 data.key 下的列表，没有时为 null */
	public static List<Map<String, Object>> getJsonList(String response, String key) {
		JSONArray array = getJsonArray(getDataJson(response), key);
		return array == null ? null : JsonArrayToList(array);
	}

	/** 没有该键时返回 "" */
	public static String getString(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		// Non-string values go through toString: Integer 5 gives "5", and Double 1.0 gives "1.0".
		return value == null ? "" : value.toString();
	}

	public static int getInteger(Map<String, Object> map, String key) {
		// Truncates toward zero: "3.7" gives 3, "-2.5" gives -2, and anything non-numeric gives 0.
		return (int) getDouble(map, key);
	}

	public static double getDouble(Map<String, Object> map, String key) {
		try {
			// An empty string, which is what a missing key gives, fails to parse and so returns 0.
			return Double.parseDouble(getString(map, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 没有该键时返回空列表 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getList(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		// The stored List itself is returned through an unchecked cast, and its elements are not
		// checked to be maps; the empty fallback is not put back into the map.
		return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<Map<String, Object>>();
	}

	public static void showShortMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 单按钮对话框：确定时关闭并执行 listener */
	public static void showCancelDialog(Context context, String msg, final View.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener receives a null View and must be non-null; backing out of
						// the dialog closes it without calling the listener.
						listener.onClick(null);
					}
				}).show();
	}

	public static int convertDpToPx(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 15dp at density 1.5 is 22.5,
		// plus 0.5 is 23.0, giving 23 px.
		return (int) (dp * MyApplication.mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean existSDCard() {
		// True only when storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY does not match.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void deleteApkFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	/** 两点间球面距离（公里，两位小数） */
	public static String gps2m(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		// Haversine formula on a sphere of radius 6371 km.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double km = 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// Locale.US keeps '.' as the decimal separator on every device. For example, two points
		// one degree of latitude apart give a = 7.615e-5, a central angle of 0.017453 rad and
		// "111.19".
		return String.format(Locale.US, "%.2f", km);
	}
}
