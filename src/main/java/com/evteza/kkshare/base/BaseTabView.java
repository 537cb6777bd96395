package com.evteza.kkshare.base;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A page of the main screen's pager. Its content is built by initUI, which the screen calls the
 * first time the page is shown.
 */
public abstract class BaseTabView extends LinearLayout {

	public BaseTabView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public abstract void initUI();
}
