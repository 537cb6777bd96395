/*
 * Drives the main screen's options menu and its key handling. Menu items are clicked through the
 * activity's shadow, and each started activity is checked by class and then built from its intent.
 * The settings test pauses the main screen while settings is in front and resumes it after saving,
 * before reading the static nickname and avatar fields. The key test depends on real wall-clock
 * time passing between back presses.
 */
package com.evteza.kkshare.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.host.PhoneHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The menu's settings, guide and exit; the back key's exit timing and the home key. */
@RunWith(RobolectricTestRunner.class)
public class MenusAndExitTest {

	/**
	 * Clicks the menu item, takes the next started intent and checks it names opens; the caller
	 * then builds that activity from the returned intent.
	 */
	private static Intent choose(ConnectFriendActivity screen, int menuId, Class<?> opens) {
		shadowOf(screen).clickMenuItem(menuId);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(opens.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void settingsSavesNicknameAndAvatarGuideOpensExitEndsApp() {
		ActivityController<ConnectFriendActivity> main = PhoneHost.launch();
		ConnectFriendActivity screen = main.get();

		SettingMenuActivity settings = Robolectric.buildActivity(SettingMenuActivity.class,
				choose(screen, R.id.menu_setting, SettingMenuActivity.class)).setup().get();
		// The main screen is paused while settings is in front and resumed after the save, before
		// its fields are read.
		main.pause();
		((EditText) settings.findViewById(R.id.setting_nickname)).setText("Ann");
		((ViewGroup) settings.findViewById(R.id.setting_avatars)).getChildAt(2).performClick();
		settings.findViewById(R.id.setting_save).performClick();
		assertTrue(settings.isFinishing());
		main.resume();
		assertEquals("Ann", ConnectFriendActivity.hostNickName);
		assertEquals(2, ConnectFriendActivity.hostAvatarIndex);

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
				choose(screen, R.id.menu_guide, GuideActivity.class)).setup().get();
		// The guide's first page holds a group whose second child shows the guide_send text.
		ViewGroup page = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(guide.getText(R.string.guide_send),
				((TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(1)).getText().toString());

		// Logout finishes the screen and kills the process, which ShadowProcess records instead of
		// ending the run.
		shadowOf(screen).clickMenuItem(R.id.menu_logout);
		assertTrue(screen.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		main.pause().stop().destroy();
	}

	@Test
	public void homeNotifiesBackExitsOnlyWhenPressedAgainWithinTwoSeconds() throws InterruptedException {
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		// Home posts notification 0, whose ticker is the app name.
		screen.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		assertEquals(screen.getText(R.string.app_name), shadowOf(nm).getNotification(0).tickerText);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows close_app_tip. After more than two
		// seconds, the next press counts as a first press again. So only the press right after it
		// finishes the screen, and finishing removes the notification.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(screen.getString(R.string.close_app_tip), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // the screen times the presses by the wall clock
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(screen.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(nm).getNotification(0));
	}
}
