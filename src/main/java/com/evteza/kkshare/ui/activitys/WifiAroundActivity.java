package com.evteza.kkshare.ui.activitys;

import android.app.Activity;

/** (a later issue fills it) */
public class WifiAroundActivity extends Activity {
}
