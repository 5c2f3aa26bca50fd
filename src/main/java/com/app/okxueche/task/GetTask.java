/*
 * Runs HTTP GET requests off the main thread. getString merges the query parameters and calls
 * preUiChange on the caller's thread. It then fetches the body on a new thread and posts
 * lateUiChange back to the main looper. Each getInterface call returns a new instance, so
 * cancelTask affects only requests started through that instance.
 */
package com.app.okxueche.task;

import android.os.Handler;
import android.os.Looper;

import com.app.okxueche.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP GET 请求：后台线程执行，结果回到主线程
 */
public class GetTask {

	private volatile boolean cancelled;

	public static GetTask getInterface() {
		return new GetTask();
	}

	public interface GetUiChange {
		void preUiChange(String requestTag);

		/** result: 返回内容，失败为 null */
		void lateUiChange(Object result);
	}

	/** 已注册时自动带上 userId；callback 可为 null */
	public void getString(final String url, Map<String, String> params, final GetUiChange callback) {
		final Map<String, String> all = new LinkedHashMap<String, String>();
		if (params != null) {
			all.putAll(params);
		}
		if (MyApplication.getUserId() > 0) {
			// This overrides any "userId" the caller put in params.
			all.put("userId", String.valueOf(MyApplication.getUserId()));
		}
		if (callback != null) {
			callback.preUiChange(url);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = request(url, all);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The flag is checked on the main thread at delivery time, so cancelling
						// stops the callback but not the request itself.
						if (!cancelled && callback != null) {
							callback.lateUiChange(result);
						}
					}
				});
			}
		}).start();
	}

	/** 取消后不再回调 */
	public void cancelTask() {
		cancelled = true;
	}

	private static String request(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder(url);
			// For example, path with city X and userId 42 becomes path?city=X&userId=42; a url
			// that already contains '?' continues with '&'.
			char sep = url.contains("?") ? '&' : '?';
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Null values are skipped, but empty strings are still sent.
				if (entry.getValue() != null) {
					sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					sep = '&';
				}
			}
			conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// This throws for HTTP error statuses and for timeouts, and the catch turns both into
			// a null result.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
