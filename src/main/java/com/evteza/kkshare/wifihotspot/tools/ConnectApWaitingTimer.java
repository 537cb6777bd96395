package com.evteza.kkshare.wifihotspot.tools;

import android.os.CountDownTimer;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;

/** A join to a friend's hotspot has this long to connect; otherwise the screen shows the timeout. */
public class ConnectApWaitingTimer extends CountDownTimer {
	private final ConnectFriendActivity mActivity;

	public ConnectApWaitingTimer(ConnectFriendActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		mActivity = activity;
	}

	public void onTick(long millisUntilFinished) {
	}

	public void onFinish() {
		if (!mActivity.isFinishing() && !mActivity.isWifiApConnectedStatus) {
			mActivity.showNoConnectApResponseDlg();
		}
	}
}
