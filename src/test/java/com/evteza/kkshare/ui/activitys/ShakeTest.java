/*
 * Feeds accelerometer events to the main screen's shake detector and checks what each shake does.
 * The helper takes the first registered sensor listener and uses reflection to reset its last
 * reading to zero and its last update to 100 ms ago. That way one sample's score depends only on
 * the given strength; the helper then idles the main looper. With a file picked, a shake creates
 * the hotspot; a strong enough shake opens WifiAroundActivity to receive, and lastShakeTime drops
 * shakes less than a second apart.
 */
package com.evteza.kkshare.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.host.PhoneHost;
import java.lang.reflect.Field;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

/** Shaking the phone, through the ShakeDetector the main screen registered. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

	/**
	 * One accelerometer sample that moved by strength from rest, 100 ms (by the wall clock, as the
	 * detector times samples) after the last one it took: it scores strength * 100.
	 */
	static void shake(ConnectFriendActivity screen, float strength) throws Exception {
		SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
		// Index 0 is taken to be the detector the screen registered first.
		SensorEventListener detector = shadowOf(sensors).getListeners().get(0);
		for (String name : new String[] {"mLastX", "mLastY", "mLastZ", "mLastUpdateTime"}) {
			Field field = detector.getClass().getDeclaredField(name);
			field.setAccessible(true);
			// The time field gets a Long and the position fields a Float, matching what each field
			// holds.
			field.set(detector, name.endsWith("Time") ? (Object) (System.currentTimeMillis() - 100) : (Object) 0f);
		}
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {strength, 0, 0}).setTimestamp(1).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickPhoto(ConnectFriendActivity screen) {
		// A checked FileInfo with nothing else set stands for the picked photo.
		FileInfo photo = new FileInfo();
		photo.setChecked(true);
		ArrayList<FileInfo> images = new ArrayList<FileInfo>();
		images.add(photo);
		screen.onClickImageItem(images);
	}

	/**
	 * Class name of the next started activity, or null when none was started; each call consumes
	 * the intent it reads.
	 */
	private static String started(ConnectFriendActivity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void shakeWithPickCreatesTheHotspot() throws Exception {
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		pickPhoto(screen);
		shake(screen, 15);
		TextView waiting = (TextView) screen.findViewById(R.id.connected_waiting_tv);
		// Hotspot creation runs off the main thread, so the wait allows 20 s for the waiting text
		// to read create_connect_success.
		Waits.until(() -> screen.getString(R.string.create_connect_success).equals(waiting.getText().toString()), 20000);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.waiting_for_connect).getVisibility());
		// The AP state 3 and history tab 4 are what the screen reports once the hotspot is up.
		assertEquals(3, ConnectFriendActivity.wifiAdmin.getWifiAPState());
		assertEquals(4, ConnectFriendActivity.Selected_View_Index);
	}

	@Test
	public void strengthPicksTheActionOnceASecond() throws Exception {
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		ConnectFriendActivity.mConfig.setRecieveTip(0);
		String receive = WifiAroundActivity.class.getName();

		shake(screen, 4); // 400: no shake
		// Below the threshold the shake is ignored and lastShakeTime stays 0.
		assertEquals(0, ConnectFriendActivity.lastShakeTime);
		shake(screen, 7.5f); // 750: a shake, too weak to receive with nothing picked
		assertNotEquals(0, ConnectFriendActivity.lastShakeTime);
		assertNull(started(screen));

		// Setting lastShakeTime to 0 lifts the one-second block, so the next shake counts.
		ConnectFriendActivity.lastShakeTime = 0;
		shake(screen, 15); // 1500 with nothing picked: receive
		assertEquals(receive, started(screen));
		shake(screen, 30); // within a second of the last: dropped
		assertNull(started(screen));

		ConnectFriendActivity.lastShakeTime = 0;
		pickPhoto(screen);
		shake(screen, 30); // 3000: receive even with a pick
		assertEquals(receive, started(screen));
	}
}
