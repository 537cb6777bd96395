/*
 * Calls the main screen's public helpers one after another on a single launched screen. The wake
 * lock is taken and released, the wait dialog is shown twice and hidden, and the popup is shown.
 * Hiding the app must start the home screen, and the app data directory must equal the application
 * info's.
 */
package com.evteza.kkshare.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.PopupWindow;
import com.evteza.kkshare.host.PhoneHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** The calls other parts of the app make on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	@Test
	public void wakeLockWaitDialogPopupAndHiding() {
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();

		screen.activateWakeLock(true);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		screen.activateWakeLock(false);
		assertFalse(lock.isHeld());

		screen.showWaitDialog();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// A second show, with true, reuses the same dialog rather than creating another one.
		screen.showWaitDialog(true);
		assertSame(wait, ShadowDialog.getLatestDialog());
		screen.hideWaitDialog();
		assertFalse(wait.isShowing());

		screen.showPopWin(); // anchored where the apps tab has set it
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());

		screen.setHideApp();
		// Hiding the app starts an activity in the home category.
		assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(screen.getApplicationInfo().dataDir, ConnectFriendActivity.getAppDataDir());
	}
}
