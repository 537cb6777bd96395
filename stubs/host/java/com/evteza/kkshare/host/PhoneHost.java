/*
 * The host side of the app's runs under Robolectric: it plays the phone the app runs on (an
 * accelerometer, as a phone has) and opens the app the way the launcher does, through
 * SplashActivity, for the start command and the tests.
 */
package com.evteza.kkshare.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;
import com.evteza.kkshare.ui.activitys.SplashActivity;
import com.evteza.kkshare.wifihotspot.net.NetFriendStatusThread;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Timer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import rapidant.SendManagerDaemon;

public final class PhoneHost {
	private PhoneHost() {
	}

	/**
	 * Robolectric keeps the app's static fields from one test to the next, where a phone starts a
	 * new process: the screens' statics are set back to their start values.
	 */
	public static void freshProcess() {
		// The previous run's process ends: the sockets and threads its screen left open close.
		ConnectFriendActivity old = ConnectFriendActivity.instance;
		if (old != null && !old.isDestroyed()) {
			try {
				Method stopDaemon = ConnectFriendActivity.class.getDeclaredMethod("stopSendManagerServerTask");
				stopDaemon.setAccessible(true);
				stopDaemon.invoke(old);
				Field link = ConnectFriendActivity.class.getDeclaredField("netThreadHelper");
				link.setAccessible(true);
				((NetFriendStatusThread) link.get(null)).stopLister();
				Field hello = ConnectFriendActivity.class.getDeclaredField("mSendHelloMsgTimer");
				hello.setAccessible(true);
				if (hello.get(null) != null) ((Timer) hello.get(null)).cancel();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			old.mSendUtil.stopFileSend();
			old.mDBUtil.stopManagerHistory();
			if (ConnectFriendActivity.embedServer != null) ConnectFriendActivity.embedServer.stopServer();
		}
		for (Class<?> type : new Class<?>[] {ConnectFriendActivity.class, SplashActivity.class}) {
			for (Field field : type.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
					continue;
				}
				try {
					field.setAccessible(true);
					Class<?> t = field.getType();
					field.set(null, !t.isPrimitive() ? null : t == boolean.class ? (Object) false
							: t == long.class ? (Object) 0L : t == float.class ? (Object) 0f : (Object) 0);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		try {
			Field mcc = ConnectFriendActivity.class.getDeclaredField("mDefaultMcc");
			mcc.setAccessible(true);
			mcc.set(null, -1);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives the phone's external storage 1 GB of free space (4096-byte blocks). */
	public static void addFreeStorage() {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 19, 1 << 18, 1 << 18);
	}

	/** Gives the phone its accelerometer. */
	public static void addAccelerometer() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
	}

	/**
	 * Opens the app as the launcher does (or with a share, when given an ACTION_SEND intent):
	 * SplashActivity starts, and the screen it opens is created, shown and returned.
	 */
	public static <T extends Activity> ActivityController<T> launch(Intent launcherIntent) {
		freshProcess();
		addAccelerometer();
		addFreeStorage();
		ActivityController<SplashActivity> splash =
				Robolectric.buildActivity(SplashActivity.class, launcherIntent).setup();
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<T> screen;
		try {
			screen = (Class<T>) Class.forName(next.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		awaitFileReceiver();
		return controller;
	}

	/**
	 * The screen starts its file receiver 2 s after it opens; the app is taken as started once it
	 * listens, so that a run ends no sooner and the next fresh process can close it.
	 */
	private static void awaitFileReceiver() {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), SendManagerDaemon.PORT)) {
				return;
			} catch (IOException e) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException stop) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		throw new IllegalStateException("the app's file receiver did not start");
	}

	public static <T extends Activity> ActivityController<T> launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}
}
