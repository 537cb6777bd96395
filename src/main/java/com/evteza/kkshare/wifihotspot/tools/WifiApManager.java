package com.evteza.kkshare.wifihotspot.tools;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

/** The phone's WifiManager for the hotspot side, and the maker whose hotspot differs. */
public class WifiApManager {
	private final WifiManager mWifiManager;

	public WifiApManager(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** HTC phones keep the hotspot's name outside WifiConfiguration.SSID, so it reads back empty. */
	public static boolean isHtc() {
		return "HTC".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public WifiManager getWifiManager() {
		return mWifiManager;
	}
}
