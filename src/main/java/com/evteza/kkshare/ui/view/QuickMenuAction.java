package com.evteza.kkshare.ui.view;

import android.content.Context;
import android.widget.PopupWindow;

/** A quick-action popup; the screen closes it when the page changes. */
public class QuickMenuAction extends PopupWindow {

	public QuickMenuAction(Context context) {
		super(context);
	}
}
