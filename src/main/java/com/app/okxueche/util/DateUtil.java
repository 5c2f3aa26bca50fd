/*
 * Parses the fixed input pattern and reformats the result with the caller's pattern, building new
 * formatters on every call.
 */
package com.app.okxueche.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期：把 "yyyy-MM-dd HH:mm:ss" 转成指定格式
 */
public class DateUtil {

	/** 无法解析时原样返回 */
	public static String format(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
