/*
 * Creates the SQLite file with two tables. One table holds app ids as unique text keys. The other
 * holds queued event rows, each with an autoincrement id, appid, channel, data text and a send
 * type.
 */
package com.weltazo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 统计数据库：appid 表和事件数据表 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String TABLE_APPID = "appid";
	public static final String TABLE_POSTDATA = "postdata";

	public DBHelper(Context context) {
		// Schema version 1 is passed here, and onUpgrade is empty, so a changed schema only
		// reaches existing installs if this number and onUpgrade both change.
		super(context, "weltazo.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_APPID + " (appid TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE " + TABLE_POSTDATA + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " appid TEXT, channel TEXT, data TEXT, sendType TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
