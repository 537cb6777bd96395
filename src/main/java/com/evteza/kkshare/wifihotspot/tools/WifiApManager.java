package com.evteza.kkshare.wifihotspot.tools;

import android.net.wifi.WifiManager;

/** (issue 5 fills it) */
public class WifiApManager {
	public static boolean isHtc() { return false; }
	public WifiManager getWifiManager() { return null; }
}
