/*
 * Checks the main screen's tab bar under Robolectric. Each test launches the screen through
 * PhoneHost and moves between tabs by bottom-bar clicks, by pager changes or through the history
 * lock. After each action it idles the main looper so posted updates run before the checks. The
 * selection shows in the static Selected_View_Index, in the pager's current item, and in each
 * tab's text colour and drawable resource.
 */
package com.evteza.kkshare.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.host.PhoneHost;
import com.evteza.kkshare.ui.widget.ViewPagerCanFrozen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start and tabs, through the launcher as the start command opens the app. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Resolves a colour resource through the screen, so expected values match what the views were
	 * given.
	 */
	private static int color(ConnectFriendActivity screen, int id) {
		return screen.getResources().getColor(id);
	}

	/**
	 * Gives the resource id the shown drawable was created from, using Robolectric's shadow, so a
	 * tab image can be compared with R.drawable ids.
	 */
	private static int shownDrawable(ConnectFriendActivity screen, int imageId) {
		ImageView image = (ImageView) screen.findViewById(imageId);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherOpensMainScreenWithTopBarPagerAndFiveTabs() {
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();

		assertEquals(View.VISIBLE, screen.findViewById(R.id.topbar_default_title_view).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.topbar_connected_title_view).getVisibility());
		ViewPagerCanFrozen pager = (ViewPagerCanFrozen) screen.findViewById(R.id.view_pager);
		// Five pages, starting on page 0, the apps tab, which is drawn in chartreuse with its
		// pressed image.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.view_tabbar).getVisibility());
		assertEquals(color(screen, R.color.chartreuse),
				((TextView) screen.findViewById(R.id.txt_menu_app)).getCurrentTextColor());
		assertEquals(R.drawable.kc_menu_app_pressed_btn, shownDrawable(screen, R.id.img_menu_app));
	}

	@Test
	public void bottomBarAndSwipeSelectTabs() {
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		ViewPagerCanFrozen pager = (ViewPagerCanFrozen) screen.findViewById(R.id.view_pager);

		// The file tab is index 3; once the looper idles, the apps tab goes back to the title_text
		// colour.
		screen.findViewById(R.id.view_menu_file).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ConnectFriendActivity.Selected_View_Index);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(color(screen, R.color.chartreuse),
				((TextView) screen.findViewById(R.id.txt_menu_file)).getCurrentTextColor());
		assertEquals(color(screen, R.color.title_text),
				((TextView) screen.findViewById(R.id.txt_menu_app)).getCurrentTextColor());

		// Setting the pager directly, as a swipe would, also moves the tab bar: page 1 is media,
		// which shows its pressed image while file returns to normal.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ConnectFriendActivity.Selected_View_Index);
		assertEquals(R.drawable.kc_menu_media_pressed_btn, shownDrawable(screen, R.id.img_menu_media));
		assertEquals(R.drawable.kc_menu_file_normal_btn, shownDrawable(screen, R.id.img_menu_file));
	}

	@Test
	public void lockedScreenKeepsItsTabAndShowsLockImages() {
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		// Locking switches the media tab to its lock image, and clicking it no longer changes the
		// selected index.
		screen.lockHistoryView();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.kc_menu_media_lock_btn, shownDrawable(screen, R.id.img_menu_media));

		screen.findViewById(R.id.view_menu_media).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(1, ConnectFriendActivity.Selected_View_Index);

		// History, index 4, stays reachable while the screen is locked.
		screen.findViewById(R.id.view_menu_history).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ConnectFriendActivity.Selected_View_Index);

		screen.unlockHistoryView();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.kc_menu_media_normal_btn, shownDrawable(screen, R.id.img_menu_media));
		// After unlocking, the media click is handled (performClick returns true) and selects
		// index 1.
		assertTrue(screen.findViewById(R.id.view_menu_media).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ConnectFriendActivity.Selected_View_Index);
	}
}
