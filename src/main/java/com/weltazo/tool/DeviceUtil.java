/*
 * Supplies device values for the statistics code: a local time string, the current epoch
 * milliseconds, and a device identifier.
 */
package com.weltazo.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUtil {
	public static String getSystemTime() {
		// A new formatter is built per call, so concurrent callers share no SimpleDateFormat
		// state; Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** 发送数据的时间戳 */
	public static long getOffsetTime() {
		return System.currentTimeMillis();
	}

	/** Android 10 以下且有 READ_PHONE_STATE 权限时取设备号，否则取 ANDROID_ID */
	public static String getIMEI(Context context) {
		// Both the SDK level below Q and a granted READ_PHONE_STATE are required; failing either
		// one falls through to the ANDROID_ID setting.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
