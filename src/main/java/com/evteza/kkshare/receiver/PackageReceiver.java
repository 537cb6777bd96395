/*
 * Forwards every broadcast it is registered for to the one listener given by
 * setPackageUpdateListener, without reading the intent; with no listener set, the broadcast is
 * dropped.
 */
package com.evteza.kkshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells its listener that an app was installed or replaced. */
public class PackageReceiver extends BroadcastReceiver {

	public interface PackageUpdateListener {
		void updatedPackage();
	}

	/**
	 * Only one listener is held: a later set replaces it, and null stops the calls.
	 */
	private PackageUpdateListener listener;

	public void setPackageUpdateListener(PackageUpdateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.updatedPackage();
		}
	}
}
