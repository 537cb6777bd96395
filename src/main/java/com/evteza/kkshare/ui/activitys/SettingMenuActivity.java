package com.evteza.kkshare.ui.activitys;

import android.app.Activity;

/** Settings (issue 8 fills it). */
public class SettingMenuActivity extends Activity {
	public static String updatecontent = "";
}
