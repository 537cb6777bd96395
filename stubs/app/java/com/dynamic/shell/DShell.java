/*
 * Stand-in for the outside DShell SDK (com.dynamic.shell), which no registry serves: only the call
 * the app makes, answered from the phone's ConnectivityManager.
 */
package com.dynamic.shell;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DShell {
	private static final DShell instance = new DShell();

	public static DShell getInstance() {
		return instance;
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
