package com.zendavex.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	/** The number, or 0 for text that isn't one. */
	public static long toLong(String obj) {
		try {
			return Long.parseLong(obj);
		} catch (Exception e) {
			return 0;
		}
	}

	/** The number, or 0 for text that isn't one. */
	public static int toInt(String obj) {
		try {
			return Integer.parseInt(obj);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * How long ago a "yyyy-MM-dd HH:mm:ss" time was: 刚刚, N分钟前, N小时前 or N天前, and its date
	 * once it is more than three days old; "" for text that is no such time.
	 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdate);
		} catch (Exception e) {
			return "";
		}
		long minutes = (System.currentTimeMillis() - time.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 4 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}
}
