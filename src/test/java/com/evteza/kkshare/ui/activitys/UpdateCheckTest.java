/*
 * Runs the update check from the settings screen against an UpdateServer serving a temporary
 * folder. The system property kkshare.update.server points the app at it and is cleared after each
 * test. What the folder holds decides the result: a version-1 apk alone gives update_current,
 * while a version-2 apk with a .txt gives an offer showing that text. The tests then follow the
 * download through screen.mDownFileProgress to check how a bad or unwritable download ends.
 */
package com.evteza.kkshare.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.host.PhoneHost;
import com.evteza.kkshare.host.UpdateServer;
import com.evteza.kkshare.ui.view.AppGridView;
import com.evteza.kkshare.utils.CommonUtils;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update check from the settings screen against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private Path folder;
	private UpdateServer server;

	@Before
	public void startServer() throws Exception {
		folder = Files.createTempDirectory("updates");
		// Port 0 lets the server take a free port. getPort then gives the one actually used for
		// the URL.
		server = new UpdateServer(folder.toFile(), 0);
		server.start();
		System.setProperty("kkshare.update.server", "http://localhost:" + server.getPort() + "/");
	}

	@After
	public void stopServer() {
		server.stop();
		// Cleared so no later test points at this stopped server.
		System.clearProperty("kkshare.update.server");
	}

	private static String state(SettingMenuActivity settings) {
		return ((TextView) settings.findViewById(R.id.setting_update_state)).getText().toString();
	}

	@Test
	public void checkSaysCurrentOrOffersNewerVersionAndRefusesForeignPackage() throws Exception {
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(screen).clickMenuItem(R.id.menu_setting);
		SettingMenuActivity settings = Robolectric.buildActivity(SettingMenuActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();

		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the state reads update_no_network straight after the click, so no
		// wait is needed.
		shadowOf(cm).setActiveNetworkInfo(null);
		settings.findViewById(R.id.setting_check_update).performClick();
		assertEquals(settings.getString(R.string.update_no_network), state(settings));

		shadowOf(cm).setActiveNetworkInfo(online);
		Files.write(folder.resolve("com.evteza.kkshare-1.apk"), new byte[10]);
		settings.findViewById(R.id.setting_check_update).performClick();
		Waits.until(() -> state(settings).equals(settings.getString(R.string.update_current)), 15000);

		Files.write(folder.resolve("com.evteza.kkshare-2.apk"), new byte[300 * 1024]);
		// The text's trailing newline is not shown in the offer message asserted below.
		Files.write(folder.resolve("com.evteza.kkshare-2.txt"), "Faster\nNew guide\n".getBytes());
		settings.findViewById(R.id.setting_check_update).performClick();
		// The settings screen finishes once the offer is up, which is the signal to read the
		// latest dialog.
		Waits.until(settings::isFinishing, 15000);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("Faster\nNew guide",
				((TextView) offer.findViewById(R.id.dialog_message)).getText().toString());

		offer.findViewById(R.id.dialog_positive).performClick();
		ProgressDialog progress = screen.mDownFileProgress;
		assertTrue(progress.isShowing());
		File apk = new File(Environment.getExternalStorageDirectory(), "kkshare/com.evteza.kkshare-2.apk");
		long end = System.currentTimeMillis() + 15000;
		// Sleeps without running the looper, so the main-thread message that ends the download
		// stays queued. The loop stops once mDownFileProgress is cleared and the apk is gone, or
		// after 15 s.
		while ((screen.mDownFileProgress != null || apk.exists()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The ending message is still queued until the idle below runs it and closes the progress
		// dialog.
		assertTrue(ConnectFriendActivity.onDownFileProgressHandler.hasMessages(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertFalse(apk.exists());
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The 300 KiB of zeros is not opened with ACTION_VIEW.
		assertTrue(next == null || !Intent.ACTION_VIEW.equals(next.getAction()));
	}

	@Test
	public void offerWaitsForTheHotspotOffTheMainThreadAndAFailedDownloadEnds() throws Exception {
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		Files.write(folder.resolve("com.evteza.kkshare-2.apk"), new byte[10]);
		// While this flag is on, the offer is held back. The thread below would clear it only
		// after 12 s.
		screen.isWifiApCreatedStatus = true;
		new Thread(() -> { // closes the hotspot late, should the main thread wait for it
			CommonUtils.sleep(12000);
			screen.isWifiApCreatedStatus = false;
		}).start();
		Dialog before = ShadowDialog.getLatestDialog();
		AppGridView.beUpdateVersion = false;
		// The call returns true at once, and beUpdateVersion turns on within the wait while the
		// hotspot flag is still set. This shows the hold happens off the main thread, with no new
		// dialog shown yet.
		assertTrue(screen.onUpdateVersionOnback());
		Waits.until(() -> AppGridView.beUpdateVersion, 15000);
		assertTrue(screen.isWifiApCreatedStatus);
		assertSame(before, ShadowDialog.getLatestDialog());

		screen.isWifiApCreatedStatus = false;
		// Clearing the flag lets the held offer appear as a new dialog.
		Waits.until(() -> ShadowDialog.getLatestDialog() != before, 15000);
		File apk = new File(Environment.getExternalStorageDirectory(), "kkshare/com.evteza.kkshare-2.apk");
		assertTrue(apk.mkdirs()); // the download can't be written
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		ProgressDialog progress = screen.mDownFileProgress;
		assertTrue(progress.isShowing());
		// The progress dialog closes even though the write fails.
		Waits.until(() -> !progress.isShowing(), 15000);
		// Delete succeeds only while the directory is still there, so the failed download left
		// that path as it was.
		assertTrue(apk.delete());
	}
}
