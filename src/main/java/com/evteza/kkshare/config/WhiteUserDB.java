/*
 * Keeps remembered joiners as ip, name and avatar rows in an SQLite table. A lookup must match ip
 * and name together, and the avatar is stored but never compared. Each method opens its own helper
 * and closes it in a finally, so no connection outlives a call.
 */
package com.evteza.kkshare.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The joiners the host let in with "remember": they are accepted without asking next time. */
public class WhiteUserDB {
	private static final String TABLE = "white_user";

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "white_user.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ip TEXT, name TEXT, avatar TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * The same ip and name can be inserted twice as two rows; the lookup still answers true.
	 */
	public boolean isWhitelistUser(Context context, String ip, String name) {
		Helper helper = new Helper(context);
		try {
			Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] {"_id"}, "ip = ? AND name = ?",
					new String[] {ip, name}, null, null, null);
			try {
				// moveToFirst is true as soon as at least one matching row exists.
				return cursor.moveToFirst();
			} finally {
				cursor.close();
			}
		} finally {
			helper.close();
		}
	}

	public void insertWhiteUserList(Context context, String ip, String name, String avatar) {
		Helper helper = new Helper(context);
		try {
			ContentValues values = new ContentValues();
			values.put("ip", ip);
			values.put("name", name);
			values.put("avatar", avatar);
			helper.getWritableDatabase().insert(TABLE, null, values);
		} finally {
			helper.close();
		}
	}
}
