/*
 * Stores app ids in the appid table, opening and closing a fresh DBHelper on each call; Gamer.init
 * saves the id it reads from the manifest here.
 */
package com.weltazo.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltazo.database.DBHelper;
import com.weltazo.database.table.AppIdTable;

import java.util.ArrayList;

public class AppIdDAO {
	/** 保存 appid，已有则不重复保存 */
	public static void save(Context context, String appid) {
		DBHelper helper = new DBHelper(context);
		ContentValues values = new ContentValues();
		values.put("appid", appid);
		// With CONFLICT_IGNORE a row that breaks a table constraint is skipped without an error,
		// so whether duplicates are stopped depends on the table's constraints.
		helper.getWritableDatabase().insertWithOnConflict(DBHelper.TABLE_APPID, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		helper.close();
	}

	public static ArrayList<AppIdTable> getAll(Context context) {
		DBHelper helper = new DBHelper(context);
		ArrayList<AppIdTable> datas = new ArrayList<AppIdTable>();
		Cursor cursor = helper.getReadableDatabase().query(DBHelper.TABLE_APPID, null, null, null,
				null, null, null);
		while (cursor.moveToNext()) {
			// All columns are queried, so column 0 is the table's first column, read here as the
			// appid.
			datas.add(new AppIdTable(cursor.getString(0)));
		}
		cursor.close();
		helper.close();
		return datas;
	}
}
