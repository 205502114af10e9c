/*
 * Logs errors only while Constant.isDebug is true, which Gamer.init sets.
 */
package com.weltazo.tool;

import android.util.Log;

import com.weltazo.constant.Constant;

/** 调试时打印日志 */
public class Logd {
	public static void e(String tag, String message) {
		if (Constant.isDebug) {
			Log.e(tag, message);
		}
	}
}
