package com.weldabex.gallery.utils;

/** 日志输出 */
public class Log {

	/**
	 * Thin wrappers over android.util.Log so every call goes through one place.
	 */
	public static void info(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
