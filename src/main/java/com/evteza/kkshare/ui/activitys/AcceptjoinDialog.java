/*
 * Shows the joiner's name and avatar, then hands the host's answer to ConnectFriendActivity's
 * static accept or reject handler and closes. The static showing flag goes up in onCreate and down
 * on either button or in onDestroy, so isShowing tells whether such a dialog is open.
 */
package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.config.CustomerConfig;
import com.evteza.kkshare.utils.ImageDownloadTask;
import com.evteza.kkshare.utils.WebServer;

/**
 * Asks the host whether the joiner (extras userName, userIp, userAvatar) may join; "remember"
 * lets it in without asking next time. While it shows, the host is busy for other joiners.
 */
public class AcceptjoinDialog extends Activity implements View.OnClickListener {
	private static boolean showing = false;
	private String userName;
	private String userIp;
	private String userAvatar;
	private CheckBox remember;

	public static boolean isShowing() {
		return showing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accept_join_dialog);
		// A touch outside does not close it, so the host has to answer with a button.
		setFinishOnTouchOutside(false);
		showing = true;
		userName = getIntent().getStringExtra("userName");
		userIp = getIntent().getStringExtra("userIp");
		userAvatar = getIntent().getStringExtra("userAvatar");

		((TextView) findViewById(R.id.accept_join_name_tv)).setText(getString(R.string.link_join_request, userName));
		ImageView avatar = (ImageView) findViewById(R.id.accept_join_avatar_iv);
		if ("custom_avatar".equals(userAvatar)) {
			// The avatar is fetched from the joiner's own WebServer, at its address and port.
			new ImageDownloadTask(this, avatar).execute(userName, userIp, "http://" + userIp + ":" + WebServer.PORT + "/?type=modified",
					"http://" + userIp + ":" + WebServer.PORT + "/?type=avatar&id=" + userName);
		} else if (userAvatar != null && userAvatar.length() == 1) {
			// A one-character value is an index into the built-in avatars, e.g. "2" shows
			// AVATARS_ARRAY[2].
			avatar.setBackgroundResource(CustomerConfig.AVATARS_ARRAY[Integer.parseInt(userAvatar)]);
		} else {
			// A missing or longer value falls back to the first built-in avatar.
			avatar.setBackgroundResource(R.drawable.friend_avatar_1);
		}
		remember = (CheckBox) findViewById(R.id.accept_join_remember_cb);
		findViewById(R.id.accept_join_accept_btn).setOnClickListener(this);
		findViewById(R.id.accept_join_reject_btn).setOnClickListener(this);
	}

	public void onClick(View v) {
		showing = false;
		if (v.getId() == R.id.accept_join_accept_btn) {
			ConnectFriendActivity.AcceptJoinBtnClick(userIp, userName, userAvatar, remember.isChecked());
		} else {
			ConnectFriendActivity.AcceptRejectBtnClick(userIp, userName);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// A close without a button, such as the back key, also clears the flag; neither handler is
		// called then.
		showing = false;
		super.onDestroy();
	}
}
