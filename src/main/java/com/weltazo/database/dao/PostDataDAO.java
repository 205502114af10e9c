/*
 * Persists event rows in the postdata table: GamerCenter saves each event as WAIT, and
 * updataSendtatu later changes its send status by id. Every method opens its own DBHelper and
 * closes it before returning, and all reads go through query, which returns rows ordered by id.
 */
package com.weltazo.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weltazo.database.DBHelper;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;

import java.util.ArrayList;

public class PostDataDAO {
	public static void save(Context context, PostDateTable data) {
		DBHelper helper = new DBHelper(context);
		ContentValues values = new ContentValues();
		values.put("appid", data.appId);
		values.put("channel", data.channel);
		values.put("data", data.getData());
		values.put("sendType", data.sendType.name());
		// The new row id is written back into data.id (SQLiteDatabase.insert returns -1 on
		// failure), so a later updataSendtatu can find the row.
		data.id = helper.getWritableDatabase().insert(DBHelper.TABLE_POSTDATA, null, values);
		helper.close();
	}

	public static ArrayList<PostDateTable> getAll(Context context) {
		return query(context, null);
	}

	public static ArrayList<PostDateTable> getAllByGameAppID(Context context, String appId) {
		return query(context, "appid=?", appId);
	}

	public static ArrayList<PostDateTable> getAllByAppIDAndSendStatu(Context context, String appId,
			SendType... types) {
		String where = "appid=? AND sendType IN (";
		String[] args = new String[types.length + 1];
		args[0] = appId;
		for (int i = 0; i < types.length; i++) {
			where += i == 0 ? "?" : ",?";
			args[i + 1] = types[i].name();
		}
		return query(context, where + ")", args);
	}

	public static void updataSendtatu(Context context, PostDateTable data) {
		DBHelper helper = new DBHelper(context);
		ContentValues values = new ContentValues();
		values.put("sendType", data.sendType.name());
		// Only sendType changes, and the row is matched by data.id, so the object must come from
		// save or query.
		helper.getWritableDatabase().update(DBHelper.TABLE_POSTDATA, values, "id=?",
				new String[] { String.valueOf(data.id) });
		helper.close();
	}

	private static ArrayList<PostDateTable> query(Context context, String where, String... args) {
		DBHelper helper = new DBHelper(context);
		ArrayList<PostDateTable> datas = new ArrayList<PostDateTable>();
		Cursor cursor = helper.getReadableDatabase().query(DBHelper.TABLE_POSTDATA,
				new String[] { "id", "appid", "channel", "data", "sendType" }, where, args, null, null, "id");
		while (cursor.moveToNext()) {
			datas.add(new PostDateTable(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), SendType.valueOf(cursor.getString(4))));
		}
		cursor.close();
		helper.close();
		return datas;
	}
}
