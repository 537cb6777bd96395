package com.evteza.kkshare.wifihotspot.tools;

import android.os.CountDownTimer;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;

/** (issue 5 fills it) */
public class CreatedApWaitingTimer extends CountDownTimer {
	public CreatedApWaitingTimer(ConnectFriendActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	public void onTick(long millisUntilFinished) { }
	public void onFinish() { }
}
