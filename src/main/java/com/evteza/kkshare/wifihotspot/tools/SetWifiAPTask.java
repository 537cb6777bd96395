package com.evteza.kkshare.wifihotspot.tools;

import android.net.wifi.WifiManager;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;

/**
 * Creates (cmd 1), closes (cmd 2) or joins (cmd 3) a hotspot on its own thread; the screen, as
 * listener, gets "hotspot_created", "hotspot_closed" or the joined SSID (null when the join could
 * not start).
 */
public class SetWifiAPTask extends BaseTask {
	/** Every phone's hotspot has this password, so a friend joins without typing one. */
	public static final String AP_PASSWORD = "kksharec";
	/** How long the hotspot may take to come up or go down. */
	private static final long STATE_WAIT_MS = 10000;

	private final int mCmd;
	private final String mSsid;
	private final String mBssid;

	public SetWifiAPTask(int cmd, String ssid, String bssid) {
		mCmd = cmd;
		mSsid = ssid;
		mBssid = bssid;
	}

	@Override
	protected Object onRunning() {
		switch (mCmd) {
		case 1:
			ConnectFriendActivity.createAp(AP_PASSWORD);
			waitForApState(WifiManager.WIFI_STATE_ENABLED);
			return "hotspot_created";
		case 2:
			ConnectFriendActivity.closeAp();
			waitForApState(WifiManager.WIFI_STATE_DISABLED);
			return "hotspot_closed";
		case 3:
			return ConnectFriendActivity.wifiAdmin.connectAp(mSsid, mBssid, AP_PASSWORD) ? mSsid : null;
		default:
			return null;
		}
	}

	private void waitForApState(int state) {
		long end = System.currentTimeMillis() + STATE_WAIT_MS;
		while (ConnectFriendActivity.getWifiAPState() != state && System.currentTimeMillis() < end
				&& !isCancelled()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
