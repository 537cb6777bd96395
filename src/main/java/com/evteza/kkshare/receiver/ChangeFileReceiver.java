/*
 * Maps four broadcast actions onto the four methods of one listener. A broadcast with any other
 * action, with no action, or arriving before a listener is set does nothing.
 */
package com.evteza.kkshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells its listener which kind of stored file changed, by the app's broadcast actions. */
public class ChangeFileReceiver extends BroadcastReceiver {

	public interface ChangeFileListener {
		void changeImageFile();

		void changeMusicFile();

		void changeVideoFile();

		void changeCommonFile();
	}

	/**
	 * Only one listener is held: setting another replaces it, and setting null stops the
	 * callbacks.
	 */
	private ChangeFileListener listener;

	public void setChangeFileListener(ChangeFileListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (listener == null || action == null) {
			return;
		}
		// Actions are matched exactly. onReceive runs on the main thread by default, so the
		// listener's methods should return quickly.
		if (action.equals("com.evteza.kkshare.imageFile")) {
			listener.changeImageFile();
		} else if (action.equals("com.evteza.kkshare.musicFile")) {
			listener.changeMusicFile();
		} else if (action.equals("com.evteza.kkshare.videoFile")) {
			listener.changeVideoFile();
		} else if (action.equals("com.evteza.kkshare.commonFile")) {
			listener.changeCommonFile();
		}
	}
}
