package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.evteza.kkshare.R;
import com.evteza.kkshare.config.ConfigInfo;
import com.evteza.kkshare.config.CustomerConfig;
import com.evteza.kkshare.log.net.LogServer;
import com.evteza.kkshare.ui.view.AppGridView;
import com.evteza.kkshare.utils.WebServer;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Settings (menu_setting and the invite button): the nickname and avatar that the main screen
 * reloads on resume, and the check for a new version.
 */
public class SettingMenuActivity extends Activity {
	/** The new version's notes, lines parted by "%", as LogServer gets them from the server. */
	public static String updatecontent = "";

	/** How long the update check may take: the main screen gives it up after 30 s. */
	private static final int CHECK_WAIT_MS = 32000;
	private static final int CHECK_POLL_MS = 500;
	private static final int PICK_PICTURE = 1;

	private ConfigInfo mConfig;
	private EditText mNickName;
	private ImageView[] mAvatars;
	private int mAvatarIndex;
	private TextView mUpdateState;
	private final Handler mHandler = new Handler();
	private int mCheckWaited;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_menu);
		mConfig = new ConfigInfo(this);
		mNickName = (EditText) findViewById(R.id.setting_nickname);
		mNickName.setText(mConfig.getNickName());
		mAvatarIndex = mConfig.getAvatarIndex();
		LinearLayout avatars = (LinearLayout) findViewById(R.id.setting_avatars);
		mAvatars = new ImageView[CustomerConfig.AVATARS_ARRAY.length];
		for (int i = 0; i < mAvatars.length; i++) {
			final int index = i;
			mAvatars[i] = new ImageView(this);
			mAvatars[i].setImageResource(CustomerConfig.AVATARS_ARRAY[i]);
			mAvatars[i].setPadding(8, 8, 8, 8);
			mAvatars[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mAvatarIndex = index;
					showAvatarChoice();
				}
			});
			avatars.addView(mAvatars[i]);
		}
		showAvatarChoice();
		findViewById(R.id.setting_avatar_picture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
			}
		});
		mUpdateState = (TextView) findViewById(R.id.setting_update_state);
		findViewById(R.id.setting_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = mNickName.getText().toString().trim();
				if (name.length() > 0) {
					mConfig.setNickName(name);
				}
				mConfig.setAvatarIndex(mAvatarIndex);
				Toast.makeText(SettingMenuActivity.this, R.string.setting_saved, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		findViewById(R.id.setting_check_update).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkUpdate();
			}
		});
	}

	/**
	 * A picture of the user's own becomes the avatar (index Avatar_Index_By_File): it is kept where
	 * WebServer serves it to the friends' bars.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(WebServer.getAvatarFile(this));
			try {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			mAvatarIndex = CustomerConfig.Avatar_Index_By_File;
			showAvatarChoice();
		} catch (IOException e) {
			Toast.makeText(this, R.string.setting_picture_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/** The chosen avatar is framed in the highlight colour. */
	private void showAvatarChoice() {
		for (int i = 0; i < mAvatars.length; i++) {
			mAvatars[i].setBackgroundColor(i == mAvatarIndex
					? getResources().getColor(R.color.chartreuse) : 0);
		}
	}

	/**
	 * The main screen runs the check and shows a newer version (this screen then closes onto it);
	 * this screen says when there is no network, or that this version is the newest.
	 */
	private void checkUpdate() {
		mHandler.removeCallbacks(mWatchCheck);
		AppGridView.beUpdateVersion = false;
		if (!ConnectFriendActivity.instance.onUpdateVersionOnback()) {
			mUpdateState.setText(R.string.update_no_network);
			return;
		}
		mUpdateState.setText(R.string.update_checking);
		mCheckWaited = 0;
		mHandler.postDelayed(mWatchCheck, CHECK_POLL_MS);
	}

	private final Runnable mWatchCheck = new Runnable() {
		public void run() {
			mCheckWaited += CHECK_POLL_MS;
			if (AppGridView.beUpdateVersion && LogServer.productInfoList == null) {
				mUpdateState.setText(R.string.update_current);
			} else if (AppGridView.beUpdateVersion) {
				// the new-version dialog or the download is on the main screen
				finish();
			} else if (mCheckWaited >= CHECK_WAIT_MS) {
				mUpdateState.setText(R.string.update_failed);
			} else {
				mHandler.postDelayed(this, CHECK_POLL_MS);
			}
		}
	};

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mWatchCheck);
		super.onDestroy();
	}
}
