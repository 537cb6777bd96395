package com.evteza.kkshare.ui.activitys;

import android.app.Activity;

/** (a later issue fills it) */
public class AcceptjoinDialog extends Activity {
}
