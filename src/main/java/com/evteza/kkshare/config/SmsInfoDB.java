/*
 * Stores received messages in an SQLite table, one row per insertSMSInfo call. Each call builds a
 * new helper, opens the database, inserts the row and closes the database, so no connection is
 * held between calls.
 */
package com.evteza.kkshare.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.evteza.kkshare.been.Sms;

/** The messages received from other phones, kept in their own SQLite table. */
public class SmsInfoDB {
	private static final String DB_NAME = "sms_info.db";
	private static final String TABLE = "sms_info";

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLite assigns _id. The other six columns mirror the Sms fields.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
					+ " protocol INTEGER, read INTEGER, body TEXT, date TEXT, address TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public void insertSMSInfo(Context context, Sms sms) {
		ContentValues values = new ContentValues();
		values.put("type", sms.getType());
		values.put("protocol", sms.getProtocol());
		values.put("read", sms.getRead());
		values.put("body", sms.getSmsbody());
		values.put("date", sms.getDate());
		values.put("address", sms.getPhoneNum());
		// The application context keeps the helper from holding on to a caller's activity. The
		// finally closes the database whether or not the insert succeeds.
		SQLiteDatabase db = new Helper(context.getApplicationContext()).getWritableDatabase();
		try {
			db.insert(TABLE, null, values);
		} finally {
			db.close();
		}
	}
}
