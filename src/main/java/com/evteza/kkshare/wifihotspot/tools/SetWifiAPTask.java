package com.evteza.kkshare.wifihotspot.tools;

import com.evteza.kkshare.base.BaseTask;

/** Creates, closes or joins a hotspot in the background (issue 5 fills it). */
public class SetWifiAPTask extends BaseTask {
	public SetWifiAPTask(int cmd, String ssid, String bssid) { }
}
