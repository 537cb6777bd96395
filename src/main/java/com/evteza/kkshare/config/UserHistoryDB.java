/*
 * Keeps the transfer history in an SQLite table whose key, dbId, comes from the caller rather than
 * from SQLite. A caller turns a UserHistory into ContentValues with toValues, then passes them to
 * insertUserHistory or updateUserHistory. getUserHistoryList turns rows back into objects, and
 * getLastDbId reports the largest key. Every call goes through db(), which builds the shared
 * helper lazily and returns a writable database that is never closed here, so the connection stays
 * open for later calls.
 */
package com.evteza.kkshare.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.evteza.kkshare.been.UserHistory;
import java.util.ArrayList;

/**
 * The transfer history: one row of the user_history table per UserHistory, keyed by its dbId.
 * One helper serves the whole app, so the history writer and the history tab share a connection.
 */
public class UserHistoryDB {
	private static final String DB_NAME = "kkshare_history.db";
	private static final String TABLE = "user_history";
	/**
	 * The order of these columns is the index order that getUserHistoryList reads with c.getInt(0)
	 * through c.getInt(14), so a new column must be added in both places in the same position.
	 */
	private static final String[] COLUMNS = {"dbId", "fileId", "startTime", "finishTime", "sendFlag",
			"userAddr", "userName", "fileTitle", "fileStatus", "fileSize", "fileName", "fileSrc",
			"fileType", "appPackageName", "contactCnt"};

	private static Helper sHelper;

	private static class Helper extends SQLiteOpenHelper {
		final Context context;

		Helper(Context context) {
			super(context, DB_NAME, null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (dbId INTEGER PRIMARY KEY, fileId TEXT, startTime TEXT,"
					+ " finishTime TEXT, sendFlag INTEGER, userAddr TEXT, userName TEXT, fileTitle TEXT,"
					+ " fileStatus INTEGER, fileSize INTEGER, fileName TEXT, fileSrc TEXT, fileType INTEGER,"
					+ " appPackageName TEXT, contactCnt INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build a helper and replace the
	 * other's.
	 */
	private static synchronized SQLiteDatabase db(Context context) {
		Context app = context.getApplicationContext();
		// The helper is rebuilt only when it is missing or was made from a different application
		// context; otherwise every caller gets the same helper and therefore the same open
		// database.
		if (sHelper == null || sHelper.context != app) {
			sHelper = new Helper(app);
		}
		return sHelper.getWritableDatabase();
	}

	/** The row's values, taken at once so later changes to the object do not reach the write. */
	public static ContentValues toValues(UserHistory history) {
		ContentValues values = new ContentValues();
		// dbId is written as given, because the table's INTEGER PRIMARY KEY takes the caller's
		// value instead of generating one.
		values.put("dbId", history.dbId);
		values.put("fileId", history.fileId);
		values.put("startTime", history.startTime);
		values.put("finishTime", history.finishTime);
		values.put("sendFlag", history.sendFlag);
		values.put("userAddr", history.userAddr);
		values.put("userName", history.userName);
		values.put("fileTitle", history.fileTitle);
		values.put("fileStatus", history.fileStatus);
		values.put("fileSize", history.fileSize);
		values.put("fileName", history.fileName);
		values.put("fileSrc", history.fileSrc);
		values.put("fileType", history.fileType);
		values.put("appPackageName", history.appPackageName);
		values.put("contactCnt", history.contactCnt);
		return values;
	}

	public void insertUserHistory(Context context, ContentValues values) {
		// Inserting a dbId that already exists breaks the primary key; SQLiteDatabase.insert then
		// returns -1 instead of throwing, and the row stays as it was.
		db(context).insert(TABLE, null, values);
	}

	public void updateUserHistory(Context context, ContentValues values) {
		// The row is matched by the dbId inside the values themselves, so the values must contain
		// dbId. Every column, dbId included, is rewritten.
		db(context).update(TABLE, values, "dbId=?", new String[] {values.getAsString("dbId")});
	}

	public void deleteUserHistory(Context context, UserHistory history) {
		db(context).delete(TABLE, "dbId=?", new String[] {String.valueOf(history.dbId)});
	}

	/** Every row, newest (highest dbId) first. */
	public ArrayList<UserHistory> getUserHistoryList(Context context) {
		ArrayList<UserHistory> list = new ArrayList<UserHistory>();
		// Sorting is done by SQLite; for example, rows 1, 2 and 3 come back as 3, 2, 1.
		Cursor c = db(context).query(TABLE, COLUMNS, null, null, null, null, "dbId DESC");
		try {
			while (c.moveToNext()) {
				UserHistory h = new UserHistory();
				h.dbId = c.getInt(0);
				h.fileId = c.getString(1);
				h.startTime = c.getString(2);
				h.finishTime = c.getString(3);
				h.sendFlag = c.getInt(4);
				h.userAddr = c.getString(5);
				h.userName = c.getString(6);
				h.fileTitle = c.getString(7);
				h.fileStatus = c.getInt(8);
				h.fileSize = c.getLong(9);
				h.fileName = c.getString(10);
				h.fileSrc = c.getString(11);
				h.fileType = c.getInt(12);
				h.appPackageName = c.getString(13);
				h.contactCnt = c.getInt(14);
				list.add(h);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The highest dbId written, 0 when the table is empty. */
	public int getLastDbId(Context context) {
		// An aggregate always returns one row, and on an empty table its value is NULL, which
		// getInt reads as 0.
		Cursor c = db(context).query(TABLE, new String[] {"MAX(dbId)"}, null, null, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
