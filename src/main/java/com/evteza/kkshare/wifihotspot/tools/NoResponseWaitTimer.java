package com.evteza.kkshare.wifihotspot.tools;

import android.os.CountDownTimer;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;

/**
 * Joined to a friend's hotspot, the screen waits for the friend to answer; with no answer in time
 * it says so.
 */
public class NoResponseWaitTimer extends CountDownTimer {
	private final ConnectFriendActivity mActivity;

	public NoResponseWaitTimer(ConnectFriendActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		mActivity = activity;
	}

	public void onTick(long millisUntilFinished) {
	}

	public void onFinish() {
		if (!mActivity.isFinishing() && ConnectFriendActivity.connected_friend_list.isEmpty()) {
			mActivity.showNoResponseDlg();
		}
	}
}
