package com.evteza.kkshare.utils;

import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;
import rapidant.common.FileStatusInfo;

/**
 * The threads the screen starts when a transfer changes: each posts the change of its row to the
 * history tab on the UI thread.
 */
public class ThreadUtils {

	private static Thread post(final ConnectFriendActivity activity, final Runnable change) {
		return new Thread() {
			@Override
			public void run() {
				activity.runOnUiThread(change);
			}
		};
	}

	/** A new row: a transfer starts, or waits in the received list (fileStatus 15). */
	public static Thread getThreadReceiveFileStart(final ConnectFriendActivity activity, final UserHistory history) {
		return post(activity, new Runnable() {
			public void run() {
				activity.historyView.addHistoryItemView(history, false);
			}
		});
	}

	/** A waiting row of the received list starts (fileStatus 11). */
	public static Thread getThreadReceiveFileStart2(ConnectFriendActivity activity, UserHistory history) {
		return getThreadChange(activity, history);
	}

	public static Thread getThreadMoveFileStatus(final ConnectFriendActivity activity, final double speed, final int dbId) {
		return post(activity, new Runnable() {
			public void run() {
				activity.historyView.setProgress(dbId, -1, speed);
			}
		});
	}

	public static Thread getThreadMoveFileStatus(final ConnectFriendActivity activity, final FileStatusInfo status, final int dbId) {
		final int progress = status.progress;
		final double speed = status.speed;
		return post(activity, new Runnable() {
			public void run() {
				activity.historyView.setProgress(dbId, progress, speed);
			}
		});
	}

	/** A send (fileStatus 2, or 3 failed) or a message receive (12) is over. */
	public static Thread getThreadSendFileFinish(ConnectFriendActivity activity, UserHistory history) {
		return getThreadChange(activity, history);
	}

	/** A receive is over: fileStatus 12 received whole, 13 failed. */
	public static Thread getThreadReceiveFileFinish(ConnectFriendActivity activity, UserHistory history) {
		return getThreadChange(activity, history);
	}

	private static Thread getThreadChange(final ConnectFriendActivity activity, final UserHistory history) {
		return post(activity, new Runnable() {
			public void run() {
				activity.historyView.addHistoryItemView(history, true);
			}
		});
	}
}
