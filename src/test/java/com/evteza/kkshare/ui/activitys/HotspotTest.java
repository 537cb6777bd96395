/*
 * Drives ConnectFriendActivity through Robolectric's Wi-Fi and connectivity shadows: sending
 * creates a hotspot, joining picks a friend's hotspot from the scan list, closing asks first, and
 * a hotspot can also be forced off. idle advances the main looper's fake clock so the screen's
 * CountDownTimers fire. waitUntil polls setaptask, which the tests treat as cleared once a hotspot
 * task has answered. openAround and returnFrom carry the WifiAroundActivity request and its result
 * between the two screens. Every helper works on the application's single WifiManager, so shadow
 * settings made in one place are seen by the screen.
 */
package com.evteza.kkshare.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.host.PhoneHost;
import com.evteza.kkshare.wifihotspot.net.IpMessageProtocol;
import com.evteza.kkshare.wifihotspot.tools.WifiAdmin;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** Create to send, join, close and hotspot forced off, on the hotspot stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
	/**
	 * The name starts with the app's marker, so the around list shows this hotspot under the rest
	 * of the name, "Tom".
	 */
	private static final String FRIEND_AP = WifiAdmin.AP_MARKER + "Tom";

	/**
	 * Runs every main-looper message that falls due within this many seconds of fake time, timer
	 * finishes included.
	 */
	static void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The hotspot tasks run on threads of their own: the main looper runs until they answer. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Gives up after at most 500 rounds of 20 ms, about 10 s of sleep, the same span
		// SetWifiAPTask allows a hotspot to change state. Each round idles the looper so the
		// screen can handle whatever the task has posted.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A timeout fails here instead of returning as if the task had answered.
		assertTrue(done.getAsBoolean());
	}

	static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View dialogRoot) {
		return ((TextView) dialogRoot.findViewById(R.id.dialog_message)).getText().toString();
	}

	static boolean waitingSays(Activity screen, int string) {
		return text(screen, R.id.connected_waiting_tv).equals(screen.getString(string));
	}

	static int shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	/** Join: the receive tip's OK opens the list of hotspots around. */
	static WifiAroundActivity openAround(ConnectFriendActivity screen) {
		screen.findViewById(R.id.lv_join_group).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// peek leaves the recorded start in place, so returnFrom can still take it later.
		Intent intent = shadowOf(screen).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(WifiAroundActivity.class, intent).setup().get();
	}

	static void returnFrom(ConnectFriendActivity screen, WifiAroundActivity around) {
		// Taking the start that openAround peeked pairs it with the around screen's result code
		// and intent, which reach the screen as an activity result.
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(asked, shadowOf(around).getResultCode(), shadowOf(around).getResultIntent());
	}

	static ConnectFriendActivity pickFriendsHotspot() throws Exception {
		// HomeNet has no marker and must not be listed; the friend's hotspot uses WPA2, matching
		// the shared hotspot password.
		shadowOf(wifi()).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:01", "", -50, 2412),
				ShadowScanResult.newInstance(FRIEND_AP, "00:11:22:33:44:02", "[WPA2-PSK]", -40, 2437)));
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		WifiAroundActivity around = openAround(screen);
		ListView list = (ListView) around.findViewById(R.id.around_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Tom", list.getAdapter().getItem(0));
		// Clicks list position 0 with no view and id 0, which picks Tom.
		list.performItemClick(null, 0, 0);
		returnFrom(screen, around);
		waitUntil(() -> screen.setaptask == null);
		// connectAp wraps the SSID in quotes, so the saved network holds the quoted form.
		assertEquals("\"" + FRIEND_AP + "\"", wifi().getConfiguredNetworks().get(0).SSID);
		assertTrue(waitingSays(screen, R.string.joining_connection));
		return screen;
	}

	static ConnectFriendActivity createOwnHotspot() throws Exception {
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		WifiAroundActivity around = openAround(screen);
		// Asks to create a hotspot instead of picking one; the screen then runs the create task.
		around.findViewById(R.id.around_create).performClick();
		returnFrom(screen, around);
		waitUntil(() -> screen.setaptask == null);
		assertTrue(waitingSays(screen, R.string.create_connect_success));
		assertTrue(wifi().isWifiApEnabled());
		return screen;
	}

	/**
	 * Selecting an app and pressing send creates the hotspot. The no-user dialog then keeps coming
	 * back until its negative button closes the hotspot.
	 */
	@Test
	public void sendCreatesHotspotAndAsksWhenNobodyJoins() throws Exception {
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		FileInfo app = new FileInfo();
		app.setFileName("Notes");
		app.setChecked(true);
		screen.onClickAppItem(new ArrayList<FileInfo>(Arrays.asList(app)));
		screen.findViewById(R.id.lv_connect_group).performClick();
		// The send hint dialog shows up while the hotspot is still being created.
		waitUntil(() -> screen.mDlgSendHint != null && screen.mDlgSendHint.isShowing());
		waitUntil(() -> screen.setaptask == null);
		assertTrue(waitingSays(screen, R.string.create_connect_success));
		assertTrue(wifi().isWifiApEnabled());
		assertTrue(wifi().getWifiApConfiguration().SSID.startsWith(WifiAdmin.AP_MARKER));
		assertEquals(View.VISIBLE, shown(screen, R.id.waiting_for_connect));

		// 120 s is past the created-hotspot wait, and no friend has joined, so the no-user dialog
		// shows.
		idle(120);
		Dialog noUser = ShadowDialog.getLatestDialog();
		assertTrue(noUser.isShowing());
		assertEquals(screen.getString(R.string.no_connected_user), text(noUser.getWindow().getDecorView()));
		// The positive button hides the dialog and the wait starts over; it reappears after
		// another 120 s.
		noUser.findViewById(R.id.dialog_positive).performClick();
		assertFalse(noUser.isShowing());
		idle(120);
		assertTrue(noUser.isShowing());
		noUser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // waits too
		noUser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Lets the key-up dismissal be handled before visibility is checked.
		idle(1);
		assertFalse(noUser.isShowing());
		idle(120);
		assertTrue(noUser.isShowing());

		// The negative button runs the close task and then restores the main screen with Wi-Fi
		// switched back on.
		noUser.findViewById(R.id.dialog_negative).performClick();
		waitUntil(() -> screen.setaptask == null);
		assertFalse(wifi().isWifiApEnabled());
		idle(3);
		assertEquals(View.VISIBLE, shown(screen, R.id.main_view));
		assertEquals(View.VISIBLE, shown(screen, R.id.topbar_default_title_view));
		assertFalse(screen.mIsSendHint);
		assertTrue(wifi().isWifiEnabled());
	}

	@Test
	public void joinConnectsToThePickedHotspotsAddress() throws Exception {
		ConnectFriendActivity screen = pickFriendsHotspot();
		LinkTest.Peer friend = new LinkTest.Peer("127.0.0.1", "Tom"); // the hotspot's host
		try {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(FRIEND_AP);
			shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
			// Sets on the screen's own static WifiManager that the phone is on the friend's SSID
			// at 127.0.0.2.
			shadowOf(ConnectFriendActivity.mWifiManager).setConnectionInfo(info);
			ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The network must read as connected for the state-change broadcast to count as a
			// finished join.
			shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			screen.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
			IpMessageProtocol join = friend.next();
			assertEquals(IpMessageProtocol.JOIN, join.getCommandNo());
			assertEquals(ConnectFriendActivity.hostNickName, join.getSenderName());
			assertTrue(screen.isWifiApConnectedStatus);
		} finally {
			// Closing the peer leaves the friend unable to answer.
			friend.server.close();
		}

		// connected, so no join timeout; the friend never answers, so the no-response dialog
		idle(30);
		// The message is taken from the latest AlertDialog, which has to be the no-response one
		// and not the join timeout.
		assertEquals(screen.getString(R.string.noresponse_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void joinThatNeverConnectsTimesOut() throws Exception {
		ConnectFriendActivity screen = pickFriendsHotspot();
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"HomeNet\"";
		// A saved home network exists next to the friend's, so the cleanup after the timeout can
		// be checked.
		wifi().addNetwork(home);
		idle(30);
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.connect_ap_timeout), shadowOf(timeout).getMessage().toString());
		// The touch is delivered outside the dialog's bounds.
		timeout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50, -50, 0)); // a tap beside it
		assertTrue(timeout.isShowing());
		timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
		assertEquals(View.VISIBLE, shown(screen, R.id.topbar_default_title_view));
		// After OK only HomeNet is still saved; the network saved for the friend's hotspot is
		// gone.
		assertEquals(1, wifi().getConfiguredNetworks().size());
		assertEquals("\"HomeNet\"", wifi().getConfiguredNetworks().get(0).SSID);
	}

	@Test
	public void closeAsksThenClosesTheHotspot() throws Exception {
		ConnectFriendActivity screen = createOwnHotspot();
		screen.findViewById(R.id.btn_close_hotspot).performClick();
		// Closing happens only after the confirmation dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitUntil(() -> screen.setaptask == null);
		assertFalse(wifi().isWifiApEnabled());
		idle(3);
		assertFalse(screen.isWifiApCreatedStatus);
		assertTrue(wifi().isWifiEnabled());
		assertEquals(View.VISIBLE, shown(screen, R.id.topbar_default_title_view));
	}

	@Test
	public void hotspotForcedOffRestoresTheScreenAndANewOneWaitsAgain() throws Exception {
		ConnectFriendActivity screen = createOwnHotspot();
		// Switches the hotspot off behind the screen's back, as the system might.
		wifi().stopSoftAp();
		idle(1);
		assertTrue(wifi().isWifiEnabled());
		assertEquals(View.VISIBLE, shown(screen, R.id.topbar_default_title_view));

		// A new hotspot must start the created-hotspot wait again, so the no-user dialog is
		// flagged 120 s later.
		screen.create_toggleWifi();
		waitUntil(() -> screen.setaptask == null);
		idle(120);
		assertTrue(screen.isshowNoConnectionUserDlg);
	}
}
