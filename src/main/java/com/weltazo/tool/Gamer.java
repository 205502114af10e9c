/*
 * Wires statistics up: init sets the debug flag, reads the app id from manifest meta-data under
 * SendDataPool's META_APPID key, saves it and creates the GamerCenter that records events.
 * Location starts at once if fine location is already granted; otherwise permissions are requested
 * with LOCATION_PERMISSION, and onRequestPermissionsResult starts it later with the activity and
 * GamerCenter that init kept in static fields, so init must run first.
 */
package com.weltazo.tool;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.weltazo.constant.Constant;
import com.weltazo.database.dao.AppIdDAO;

public class Gamer {
	public static final int LOCATION_PERMISSION = 10002;
	private static Activity activity;
	private static GamerCenter gamerCenter;

	/** 初始化统计：保存 appid，启动发送队列和定位，调试时写统计日志 */
	public static GamerCenter init(Activity context, String channel, boolean debug) {
		Constant.isDebug = debug;
		SendDataPool pool = SendDataPool.getSdkCenterInit(context);
		String appId = null;
		try {
			appId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(pool.META_APPID);
		} catch (PackageManager.NameNotFoundException e) {
			Logd.e("Gamer", e.toString());
		}
		AppIdDAO.save(context, appId);
		activity = context;
		gamerCenter = new GamerCenter(context, appId, channel);
		if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			new LocationTool(context, gamerCenter);
		} else {
			context.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, LOCATION_PERMISSION);
		}
		if (debug) {
			JournalTool journal = new JournalTool(context, true);
			journal.startJournal();
			journal.journalToLocal();
		}
		return gamerCenter;
	}

	/** 定位权限获得后启动定位 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == LOCATION_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			new LocationTool(activity, gamerCenter);
		}
	}
}
