package com.evteza.kkshare.wifihotspot.tools;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import com.evteza.kkshare.config.ConfigInfo;
import java.nio.charset.Charset;

/**
 * This phone's hotspot and its joins to a friend's hotspot, through WifiManager's own calls (the
 * soft-AP ones included). A hotspot of the app carries AP_MARKER in its SSID, after which the join
 * side and removeExistConnect look.
 */
public class WifiAdmin {
	public static final String AP_MARKER = "KUC387126";

	private final Context mContext;
	private final WifiManager mWifiManager;

	public WifiAdmin(Context context, WifiManager wifiManager) {
		mContext = context;
		mWifiManager = wifiManager;
	}

	/** The hotspot's state as the screen compares it: 0 disabling, 1 disabled, 2 enabling, 3 enabled. */
	public int getWifiAPState() {
		return toApState(mWifiManager.getWifiApState());
	}

	/** The platform's 10 (disabling) to 13 (enabled) come down by 10; a failed hotspot (14) is off. */
	static int toApState(int platformState) {
		int state = platformState >= 10 ? platformState - 10 : platformState;
		return state > 3 ? 1 : state;
	}

	/**
	 * Switches this phone's hotspot on, named AP_MARKER and the nickname and guarded by pwd (open
	 * when empty), or off. The radio serves either Wi-Fi or the hotspot, so Wi-Fi goes off first.
	 */
	public boolean setWifiApEnabled(boolean enabled, String pwd) {
		if (!enabled) {
			return mWifiManager.stopSoftAp();
		}
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = apSsid(new ConfigInfo(mContext).getNickName());
		if (TextUtils.isEmpty(pwd)) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = pwd;
		}
		mWifiManager.setWifiApConfiguration(config);
		return mWifiManager.startSoftAp(config);
	}

	/** An SSID holds at most 32 bytes: the nickname is cut to fit after the marker. */
	private static String apSsid(String nickName) {
		String ssid = AP_MARKER + (nickName == null ? "" : nickName);
		while (ssid.getBytes(Charset.forName("UTF-8")).length > 32) {
			ssid = ssid.substring(0, ssid.length() - 1);
		}
		return ssid;
	}

	public WifiConfiguration getWifiApConfiguration() {
		return mWifiManager.getWifiApConfiguration();
	}

	/** The saved network this phone is on now, -1 for none. */
	public int getCurrentNetworkId() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info == null ? -1 : info.getNetworkId();
	}

	/** Goes back to a saved network, as after leaving a friend's hotspot. */
	public void connect(int networkId) {
		if (networkId == -1) {
			return;
		}
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		mWifiManager.enableNetwork(networkId, true);
		mWifiManager.reconnect();
	}

	/** Joins the hotspot ssid at bssid with its password; true once the phone is on its way. */
	public boolean connectAp(String ssid, String bssid, String pwd) {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.BSSID = bssid;
		if (TextUtils.isEmpty(pwd)) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + pwd + "\"";
		}
		int networkId = mWifiManager.addNetwork(config);
		return networkId != -1 && mWifiManager.enableNetwork(networkId, true) && mWifiManager.reconnect();
	}

	/** The SSID of the network this phone is on, without the platform's quotes. */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return null;
		}
		String ssid = info.getSSID();
		return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")
				? ssid.substring(1, ssid.length() - 1) : ssid;
	}

	public String getBSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}
}
