/*
 * Stand-in for the phone's Wi-Fi hotspot, a device Robolectric lacks: a shadow of WifiManager's
 * soft-AP calls (startSoftAp, stopSoftAp, getWifiApState, isWifiApEnabled, getWifiApConfiguration,
 * setWifiApConfiguration) that keeps the hotspot's state and configuration, one hotspot a phone,
 * and sends android.net.wifi.WIFI_AP_STATE_CHANGED on each change of state, as the system does.
 * The rest of Wi-Fi (scan results, saved networks, connection info) stays Robolectric's own.
 * Named in robolectric.properties, so the start command and the tests run with it.
 */
package com.evteza.kkshare.host;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowWifiHotspot extends ShadowWifiManager {
	private static Application phone;
	private static int apState;
	private static WifiConfiguration apConfig;

	/** The hotspot belongs to the phone: a new phone (application) starts with it off. */
	private static synchronized void forThisPhone() {
		Application app = RuntimeEnvironment.getApplication();
		if (phone != app) {
			phone = app;
			apState = WifiManager.WIFI_AP_STATE_DISABLED;
			apConfig = null;
		}
	}

	private static void changeState(int state) {
		int previous = apState;
		apState = state;
		final Intent intent = new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state);
		intent.putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_AP_STATE, previous);
		final Application app = phone;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				app.sendBroadcast(intent);
			}
		});
	}

	@Implementation
	protected boolean startSoftAp(WifiConfiguration config) {
		synchronized (ShadowWifiHotspot.class) {
			forThisPhone();
			if (config != null) {
				apConfig = config;
			}
			if (apState == WifiManager.WIFI_AP_STATE_ENABLED || apConfig == null) {
				return false;
			}
			changeState(WifiManager.WIFI_AP_STATE_ENABLING);
			changeState(WifiManager.WIFI_AP_STATE_ENABLED);
			return true;
		}
	}

	@Implementation
	protected boolean stopSoftAp() {
		synchronized (ShadowWifiHotspot.class) {
			forThisPhone();
			if (apState != WifiManager.WIFI_AP_STATE_ENABLED) {
				return false;
			}
			changeState(WifiManager.WIFI_AP_STATE_DISABLING);
			changeState(WifiManager.WIFI_AP_STATE_DISABLED);
			return true;
		}
	}

	@Implementation
	protected int getWifiApState() {
		synchronized (ShadowWifiHotspot.class) {
			forThisPhone();
			return apState;
		}
	}

	@Implementation
	protected boolean isWifiApEnabled() {
		return getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED;
	}

	@Implementation
	@Override
	protected WifiConfiguration getWifiApConfiguration() {
		synchronized (ShadowWifiHotspot.class) {
			forThisPhone();
			return apConfig;
		}
	}

	@Implementation
	@Override
	protected boolean setWifiApConfiguration(WifiConfiguration config) {
		synchronized (ShadowWifiHotspot.class) {
			forThisPhone();
			apConfig = config;
			return true;
		}
	}
}
