/*
 * Checks how WifiAdmin folds the platform's hotspot states onto the screen's four-step scale. It
 * also checks that WifiAroundActivity lists none of the scanned networks given here and shows its
 * empty text instead. Finally, it checks that the three waiting timers open no dialog once a
 * friend is connected. The tests advance the main looper by hand, so work posted to it runs before
 * each check.
 */
package com.evteza.kkshare.wifihotspot.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.host.PhoneHost;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;
import com.evteza.kkshare.ui.activitys.WifiAroundActivity;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

/** The rules under the hotspot jobs: the state scale, the marker filter, the timers' dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HotspotRulesTest {

	@Test
	public void platformApStatesComeDownToTheScreensScale() {
		assertEquals(0, WifiAdmin.toApState(WifiManager.WIFI_AP_STATE_DISABLING));
		assertEquals(1, WifiAdmin.toApState(WifiManager.WIFI_AP_STATE_DISABLED));
		assertEquals(2, WifiAdmin.toApState(WifiManager.WIFI_AP_STATE_ENABLING));
		assertEquals(3, WifiAdmin.toApState(WifiManager.WIFI_AP_STATE_ENABLED));
		// A failed start counts as disabled, on the same step as WIFI_AP_STATE_DISABLED.
		assertEquals(1, WifiAdmin.toApState(WifiManager.WIFI_AP_STATE_FAILED));
	}

	@Test
	public void aroundListsOnlyMarkedHotspotsAndSaysWhenThereIsNone() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		// Neither scanned network name passes the activity's filter, so the list must come out
		// empty.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:01", "", -50, 2412),
				ShadowScanResult.newInstance("KUC38712", "00:11:22:33:44:03", "", -50, 2412)));
		WifiAroundActivity around = Robolectric.buildActivity(WifiAroundActivity.class).setup().get();
		// Runs what the activity posted while starting, so the list and the empty text are filled
		// in before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) around.findViewById(R.id.around_list)).getAdapter().getCount());
		TextView empty = (TextView) around.findViewById(R.id.around_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(around.getString(R.string.around_none), empty.getText().toString());
	}

	@Test
	public void timersAskNothingOnceAFriendIsThere() {
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		FriendInfo friend = new FriendInfo();
		friend.setIp("192.168.43.100");
		// connected_friend_list is reached through the class, so the friend added here stays in it
		// for the rest of the process, not only for this test.
		ConnectFriendActivity.connected_friend_list.add(friend);
		screen.isWifiApConnectedStatus = true;
		// Each timer runs for 1000 ms with a tick every 500 ms; idling for two seconds lets all
		// three finish before the checks.
		new CreatedApWaitingTimer(screen, 1000, 500).start();
		new NoResponseWaitTimer(screen, 1000, 500).start();
		new ConnectApWaitingTimer(screen, 1000, 500).start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(screen.isshowNoConnectionUserDlg);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
