/*
 * Global settings: Gamer.init sets isDebug, which gates Logd, and the example repoints SERVER_URL
 * at its own server.
 */
package com.weltazo.constant;

public class Constant {
	/** 是否调试：true 时打印日志、写统计日志 */
	public static boolean isDebug = false;
	/** 数据服务器地址 */
	public static String SERVER_URL = "https://test.dataserver.example";
	/** 上传数据接口 */
	public static final String URL_ADD_BASE64 = "/data/addBase64";
}
