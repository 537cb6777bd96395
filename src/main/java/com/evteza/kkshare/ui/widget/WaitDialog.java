package com.evteza.kkshare.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;
import com.evteza.kkshare.R;

/** A small dialog with a spinner and a message, shown while the screen works. */
public class WaitDialog extends Dialog {

	public WaitDialog(Context context, int message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wait_dialog);
		((TextView) findViewById(R.id.wait_message)).setText(message);
	}
}
