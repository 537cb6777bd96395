package com.evteza.kkshare;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/** The application: gives the app-wide context to code that has none of its own. */
public class KuaiChuanApplication extends Application {
	private static KuaiChuanApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * The intent of the background service the application runs, for finishApp to stop it. The
	 * app runs no such service, so there is none to stop.
	 */
	public static Intent getIntent() {
		return null;
	}
}
