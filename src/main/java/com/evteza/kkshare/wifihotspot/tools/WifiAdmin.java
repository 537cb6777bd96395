package com.evteza.kkshare.wifihotspot.tools;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/** This phone's hotspot and Wi-Fi joins (issue 5 fills it). */
public class WifiAdmin {
	public WifiAdmin(Context context, WifiManager wifiManager) { }
	public int getWifiAPState() { return 1; }
	public boolean setWifiApEnabled(boolean enabled, String pwd) { return false; }
	public WifiConfiguration getWifiApConfiguration() { return null; }
	public int getCurrentNetworkId() { return -1; }
	public void connect(int networkId) { }
	public String getSSID() { return ""; }
	public String getBSSID() { return ""; }
}
