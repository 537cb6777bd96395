package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher's entry. A share from another app (ACTION_SEND) leaves its extras in
 * mBundleByIntent, which the main screen sends once it is ready; then the main screen opens.
 */
public class SplashActivity extends Activity {
	public static Bundle mBundleByIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getExtras() != null) {
			mBundleByIntent = intent.getExtras();
		}
		Intent main = new Intent(this, ConnectFriendActivity.class);
		main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(main);
		finish();
	}
}
