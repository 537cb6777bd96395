/*
 * Turns two broadcast actions into calls on one listener. Other actions, and broadcasts that
 * arrive before a listener is set, are dropped.
 */
package com.evteza.kkshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells its listener that one peer (com.evteza.kkshare.leave) or all peers left. */
public class LeavePeerReceiver extends BroadcastReceiver {

	public interface LeavePeerListener {
		void allLeavePeer();

		void leavePeer(String ipAddr, String nickName);
	}

	private LeavePeerListener listener;

	public void setLeavePeerListener(LeavePeerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener == null) {
			return;
		}
		if ("com.evteza.kkshare.allLeave".equals(intent.getAction())) {
			listener.allLeavePeer();
		} else if ("com.evteza.kkshare.leave".equals(intent.getAction())) {
			// An extra the sender left out arrives as null and is passed on as it is.
			listener.leavePeer(intent.getStringExtra("ipAddr"), intent.getStringExtra("nickName"));
		}
	}
}
