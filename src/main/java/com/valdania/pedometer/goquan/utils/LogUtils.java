/*
 * Provides logging entry points at five levels (v, d, i, w, e). Each one-argument form forwards to
 * its two-argument form with the fixed tag below, and every two-argument form has an empty body,
 * so no call produces output.
 */
package com.valdania.pedometer.goquan.utils;

/**
 * 日志工具类
 */
public class LogUtils {

	private static final String TAG = "LogUtils";

	public static void v(String msg) {
		v(TAG, msg);
	}

	// 日志输出已关闭
	public static void v(String tag, String msg) {
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
	}

}
