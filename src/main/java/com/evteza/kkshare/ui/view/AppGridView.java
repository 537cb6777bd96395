package com.evteza.kkshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The grid of installed apps. */
public class AppGridView extends GridView {
	/** Set once an update check has answered. */
	public static boolean beUpdateVersion = false;

	public AppGridView(Context context) {
		super(context);
	}

	public AppGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
