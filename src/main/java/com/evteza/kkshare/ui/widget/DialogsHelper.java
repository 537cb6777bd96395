/*
 * Builds the screen's dialogs on CommonDialog.Builder and shows short toasts. Both tip dialogs
 * save their check box state in ConfigInfo: checked saves 0 and unchecked saves 1. Because the
 * check box callback also runs at create with its unchecked default, building either tip dialog
 * saves 1 before the user does anything.
 */
package com.evteza.kkshare.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;
import com.evteza.kkshare.R;
import com.evteza.kkshare.config.ConfigInfo;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;

/** The screen's ready-made dialogs and toasts. */
public class DialogsHelper {

	/** How to receive; OK goes on to the search for a friend's hotspot. */
	public static Dialog createRecieveTipDialog(final Context context) {
		final ConfigInfo config = new ConfigInfo(context);
		return new CommonDialog.Builder(context)
				.setTitle(R.string.love_tip)
				.setMessage(R.string.recieve_tip)
				.setChkBoxStr(R.string.no_more_tip, new CommonDialog.OnChkBox() {
					public void OnChkBox(boolean choiced) {
						// Runs once during create with false, saving 1, and again on every toggle.
						config.setRecieveTip(choiced ? 0 : 1);
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Dismissing first closes the tip before the hotspot search screen starts;
						// Cancel has no listener, so it only dismisses.
						dialog.dismiss();
						ConnectFriendActivity.instance.startWifiAroundActivity();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	/** After a pick: how to send what is picked. */
	public static Dialog createOtherTipDialog(final Context context) {
		final ConfigInfo config = new ConfigInfo(context);
		return new CommonDialog.Builder(context)
				.setTitle(R.string.love_tip)
				.setMessage(R.string.send_tip)
				.setChkBoxStr(R.string.no_more_tip, new CommonDialog.OnChkBox() {
					public void OnChkBox(boolean choiced) {
						config.setAppOtherTip(choiced ? 0 : 1);
					}
				})
				.setPositiveButton(R.string.ok, null)
				.create();
	}

	public static WaitDialog createWaitDialog(Context context, int message) {
		return new WaitDialog(context, message);
	}

	public static void showToast(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
