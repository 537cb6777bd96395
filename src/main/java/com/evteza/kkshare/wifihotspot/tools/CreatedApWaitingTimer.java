package com.evteza.kkshare.wifihotspot.tools;

import android.os.CountDownTimer;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;

/**
 * This phone's hotspot waits for friends; when the time is up with nobody joined, the screen asks
 * to disconnect or wait.
 */
public class CreatedApWaitingTimer extends CountDownTimer {
	private final ConnectFriendActivity mActivity;

	public CreatedApWaitingTimer(ConnectFriendActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		mActivity = activity;
	}

	public void onTick(long millisUntilFinished) {
	}

	public void onFinish() {
		if (!mActivity.isFinishing() && !mActivity.isshowNoConnectionUserDlg
				&& ConnectFriendActivity.connected_friend_list.isEmpty()) {
			mActivity.showNoConnectionUserDlg();
		}
	}
}
