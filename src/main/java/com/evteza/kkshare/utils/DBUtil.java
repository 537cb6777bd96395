package com.evteza.kkshare.utils;

import android.content.ContentValues;
import android.content.Context;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.config.UserHistoryDB;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes history rows on a worker thread, in the order they were handed in: dbFlag 1 inserts the
 * row, 2 updates it. The row's values are taken when it is handed in.
 */
public class DBUtil {
	private static final ContentValues STOP = new ContentValues();

	private final Context mContext;
	private final UserHistoryDB mHistoryDB = new UserHistoryDB();
	private final LinkedBlockingQueue<ContentValues> mQueue = new LinkedBlockingQueue<ContentValues>();
	private Thread mWorker;

	public DBUtil(Context context) {
		mContext = context;
	}

	public synchronized void startManagerHistory(UserHistory history) {
		ContentValues values = UserHistoryDB.toValues(history);
		values.put("dbFlag", history.dbFlag);
		mQueue.add(values);
		if (mWorker == null) {
			mWorker = new Thread("history-db") {
				@Override
				public void run() {
					writeAll();
				}
			};
			mWorker.start();
		}
	}

	private void writeAll() {
		while (true) {
			ContentValues values;
			try {
				values = mQueue.take();
			} catch (InterruptedException e) {
				return;
			}
			if (values == STOP) {
				return;
			}
			int dbFlag = values.getAsInteger("dbFlag");
			values.remove("dbFlag");
			if (dbFlag == 1) {
				mHistoryDB.insertUserHistory(mContext, values);
			} else if (dbFlag == 2) {
				mHistoryDB.updateUserHistory(mContext, values);
			}
		}
	}

	/** Ends the worker once the rows already handed in are written. */
	public void stopManagerHistory() {
		Thread worker;
		synchronized (this) {
			worker = mWorker;
			mWorker = null;
			if (worker == null) {
				return;
			}
			mQueue.add(STOP);
		}
		try {
			worker.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
