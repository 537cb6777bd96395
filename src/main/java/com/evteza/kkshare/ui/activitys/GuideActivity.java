package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.os.Bundle;
import com.evteza.kkshare.R;

/** The guide (menu_guide): how to send and how to receive. */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
	}
}
