/*
 * Tests the picking tabs of ConnectFriendActivity against a phone each test builds. Apps are
 * installed through the shadow package manager with apk files in the cache folder, and PhoneData
 * serves MediaStore, contacts and SMS rows. Other files are written to the storage card. Each test
 * fills this data first, then open launches the screen and clicks a tab. Helpers read names from
 * the tab's adapter, tap rows, and read the count badges and the send button's text. Picks are
 * checked on the badges and in the screen's mSelected*List fields, including how a sort, an
 * unselect, a newly installed app or a file change affects them.
 */
package com.evteza.kkshare.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.been.Contact;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.host.PhoneHost;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;
import com.evteza.kkshare.utils.SmsUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The picking tabs, on a phone whose apps, media, contacts, messages and files the tests give. */
@RunWith(RobolectricTestRunner.class)
public class PickTabsTest {

	/** The phone's MediaStore, contacts and messages: the rows a test puts under a URI. */
	public static class PhoneData extends ContentProvider {
		static final HashMap<String, Object[][]> TABLES = new HashMap<String, Object[][]>();

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are ignored, so any filtering or ordering a test
			// asserts comes from the app. A URI with no table would give null here, which is why
			// @Before fills the five URIs.
			Object[][] table = TABLES.get(uri.toString());
			MatrixCursor cursor = new MatrixCursor((String[]) table[0]);
			for (int i = 1; i < table.length; i++) {
				cursor.addRow(table[i]);
			}
			return cursor;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Columns for MediaStore rows. The same array also serves as the header of the empty tables.
	 */
	private static final String[] MEDIA = {"_id", "_display_name", "_data", "_size", "date_modified", "duration"};
	private final Application app = RuntimeEnvironment.getApplication();
	private ConnectFriendActivity screen;

	@Before
	public void phoneData() {
		PhoneData.TABLES.clear();
		for (String uri : new String[] {"content://media/external/images/media", "content://media/external/audio/media",
				"content://media/external/video/media", "content://com.android.contacts/data/phones", "content://sms"}) {
			// A header-only table, so each of these queries returns an empty cursor unless a test
			// puts rows in.
			PhoneData.TABLES.put(uri, new Object[][] {MEDIA});
		}
		for (String authority : new String[] {"media", "com.android.contacts", "sms"}) {
			Robolectric.setupContentProvider(PhoneData.class, authority);
		}
	}

	private File file(String path, int size, long time) throws IOException {
		// Apks go to the cache folder rather than the storage card, so they never show up in the
		// file tab's storage listing.
		File file = new File(path.endsWith(".apk") ? app.getCacheDir() : Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		file.setLastModified(time);
		return file;
	}

	private void installApp(String label, int size, long time) throws IOException {
		PackageInfo pkg = new PackageInfo();
		// The package name is the lowercased label, so "Zebra" becomes org.example.zebra, matching
		// the package: URI broadcast later.
		pkg.packageName = "org.example." + label.toLowerCase();
		pkg.lastUpdateTime = time;
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		pkg.applicationInfo.nonLocalizedLabel = label;
		// The apk's size and time are the values the app sort codes order by in the sort test.
		pkg.applicationInfo.sourceDir = file("apks/" + label + ".apk", size, time).getPath();
		shadowOf(app.getPackageManager()).installPackage(pkg);
	}

	private void open(int tabButton) {
		screen = PhoneHost.<ConnectFriendActivity>launch().get();
		click(tabButton);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void menu(int id) {
		shadowOf(screen).clickMenuItem(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AdapterView<?> list(View tab) {
		// The app tab hands in its grid itself. The other tabs keep their list under tab_list.
		return tab instanceof AdapterView ? (AdapterView<?>) tab : (AdapterView<?>) tab.findViewById(R.id.tab_list);
	}

	private static String names(View tab) {
		AdapterView<?> list = list(tab);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.item_name)).getText());
		}
		return names.toString();
	}

	private static void tap(View tab, int position) {
		AdapterView<?> list = list(tab);
		// The position is passed as the item id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String badge(TextView badge) {
		// A hidden badge reads as "", so "no picks" and "badge hidden" compare the same.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	private String sendText() {
		return ((TextView) screen.findViewById(R.id.txt_create_group)).getText().toString();
	}

	private void sortBy(int button) {
		menu(R.id.menu_sequence);
		// Checks the button and then presses dialog_negative, which applies the choice, as the
		// config asserts after each sortBy show.
		ShadowDialog.getLatestDialog().<RadioGroup>findViewById(R.id.RadioGroup01).check(button);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appsArePickedWithBadgeSendButtonTipAndHint() throws IOException {
		installApp("Zebra", 300, 1000);
		// Zebra is older and larger, Alpha newer and smaller. The grid still lists Alpha first.
		installApp("Alpha", 100, 2000);
		open(R.id.view_menu_app);
		View grid = ConnectFriendActivity.appView.getChildAt(0);
		assertEquals("Alpha,Zebra", names(grid));

		click(R.id.lv_connect_group);
		// With nothing picked, clicking the send button brings up a hint popup.
		PopupWindow hint = shadowOf(app).getLatestPopupWindow();
		assertTrue(hint.isShowing());

		// Picking Zebra turns the send text to i_send, closes the hint and shows a dialog.
		tap(grid, 1);
		assertEquals("1", badge(screen.mTxtAppCount));
		assertEquals(screen.getString(R.string.i_send), sendText());
		assertFalse(hint.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(screen.mSelectedAppFileInfoList.get(0).getFilePath().endsWith("Zebra.apk"));
	}

	@Test
	public void installedAppIsListedAndThePicksDropped() throws IOException {
		installApp("Alpha", 100, 2000);
		open(R.id.view_menu_app);
		View grid = ConnectFriendActivity.appView.getChildAt(0);
		tap(grid, 0);
		assertEquals("1", badge(screen.mTxtAppCount));

		installApp("Zebra", 300, 3000);
		// The install broadcast reloads the grid with Zebra and drops the earlier pick, as the
		// empty badge shows.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.zebra")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Alpha,Zebra", names(grid));
		assertEquals("", badge(screen.mTxtAppCount));
	}

	@Test
	public void mediaTabsListMediaStoreAndCountTogether() {
		// Each row is {id, name, path, size, date, duration}. Images have no duration.
		PhoneData.TABLES.put("content://media/external/images/media", new Object[][] {MEDIA,
				{1, "b.jpg", "/p/b.jpg", 10, 5, null}, {2, "a.jpg", "/p/a.jpg", 20, 6, null}});
		PhoneData.TABLES.put("content://media/external/audio/media", new Object[][] {MEDIA,
				{3, "song.mp3", "/p/song.mp3", 30, 7, 125000}});
		open(R.id.view_menu_media);
		View media = ConnectFriendActivity.mediaView;
		assertEquals("a.jpg,b.jpg", names(media));
		tap(media, 0);
		assertEquals("1", badge(screen.mTxtMediaCount));
		assertEquals("/p/a.jpg", screen.mSelectedImageFileInfoList.get(0).getFilePath());

		// tab_1 is the music list. The media badge adds picks from both lists: one image plus one
		// song gives 2.
		media.findViewById(R.id.tab_1).performClick();
		assertEquals(1, ConnectFriendActivity.mediaView.getCurrentTab());
		assertEquals("song.mp3", names(media));
		tap(media, 0);
		assertEquals("2", badge(screen.mTxtMediaCount));
		// The duration column reaches the picked FileInfo.
		assertEquals(125000, screen.mSelectedMusicFileInfoList.get(0).getFileDuration());
	}

	private void contactsAndMessages() {
		String[] phone = {"contact_id", "display_name", "data1", "photo_id", "_id"};
		PhoneData.TABLES.put("content://com.android.contacts/data/phones", new Object[][] {phone,
				{"2", "张三", "111", 0, 20}, {"1", "Bob", "222", 0, 10}, {"1", "Bob", "333", 0, 11}});
		PhoneData.TABLES.put("content://sms", new Object[][] {new String[] {"type", "protocol", "read", "body", "date", "address"},
				{2, 0, 1, "yo", "2000", "111"}, {1, 0, 1, "hi", "1000", "222"}});
	}

	@Test
	public void contactsAndMessagesArePickedAndSelectedAll() {
		contactsAndMessages();
		open(R.id.view_menu_sms);
		View sms = screen.smsView;
		assertEquals("Bob,张三", names(sms));
		tap(sms, 0);
		assertEquals("1", badge(screen.mTxtSmsCount));
		// Bob's two numbers are joined with "≡" into one phone string.
		assertEquals("222≡333", screen.mSelectedContactInfoList.get(0).getPhone());

		sms.findViewById(R.id.tab_1).performClick();
		// On the messages list, menu_check selects all. The badge of 3 counts the picked contact
		// plus both messages, and "yo" is first in the list.
		menu(R.id.menu_check);
		assertTrue(screen.smsView.isAllSelected());
		assertEquals("3", badge(screen.mTxtSmsCount));
		assertEquals("yo", screen.mSelectedSmsList.get(0).getSmsbody());

		// menu_uncheck clears contacts and messages alike, and the send button goes back to its
		// hint.
		menu(R.id.menu_uncheck);
		assertEquals("", badge(screen.mTxtSmsCount));
		assertEquals(screen.getString(R.string.i_send_hint), sendText());

		// of a list handed in whole, only the checked ones are taken
		Sms message = new Sms();
		message.setIsChecked(true);
		// The first Sms is unchecked, so only the checked one is kept.
		screen.onClickSmsItem(new ArrayList<Sms>(Arrays.asList(new Sms(), message)));
		assertEquals(Arrays.asList(message), screen.mSelectedSmsList);
		Contact contact = new Contact();
		contact.setId("9");
		contact.setChecked(true);
		screen.onClickContactItem(new ArrayList<Contact>(Arrays.asList(new Contact(), contact)));
		assertEquals(Arrays.asList(contact), screen.mSelectedContactInfoList);
	}

	@Test
	public void ownContactIsSentOnlyWithOwnNameAndPhone() {
		contactsAndMessages();
		// my_id "1" marks Bob as the phone's own contact, so tapping him at position 0 picks
		// nothing.
		app.getSharedPreferences("kkshare_config", Context.MODE_PRIVATE).edit().putString("my_id", "1").commit();
		open(R.id.view_menu_sms);
		View sms = screen.smsView;
		tap(sms, 0);
		assertEquals("", badge(screen.mTxtSmsCount));
		tap(sms, 1);
		assertEquals("1", badge(screen.mTxtSmsCount));
		// Position 1 is the other contact, id "2".
		assertEquals("2", screen.mSelectedContactInfoList.get(0).getId());

		app.getSharedPreferences("kkshare_config", Context.MODE_PRIVATE).edit()
				.putString("my_name", "Bob").putString("my_telephone", "222").commit();
		tap(sms, 1);
		tap(sms, 1);
		// The badge is recomputed by toggling the second contact off and on. Once the own name and
		// phone are stored it counts two picks, against one before.
		assertEquals("2", badge(screen.mTxtSmsCount));
	}

	@Test
	public void filesAreReceivedOnesAndTheStorageCard() throws IOException {
		file("kkshare/b.txt", 5, 1000000);
		file("kkshare/sub/a.jpg", 6, 2000000);
		// history_1.xml sits in kkshare but is not among the names listed below.
		file("kkshare/history_1.xml", 7, 3000000);
		file("docs/c.pdf", 8, 1000000);
		Sms sms = new Sms();
		sms.setPhoneNum("555");
		sms.setSmsbody("hi");
		File xml = new File(SmsUtils.exportSms2Xml(new ArrayList<Sms>(Arrays.asList(sms))).getFilePath());
		// The export folder is removed once emptied, so the storage listing holds only docs and
		// kkshare.
		assertTrue(xml.renameTo(new File(Environment.getExternalStorageDirectory(), "kkshare/" + xml.getName()))
				&& xml.getParentFile().delete());
		open(R.id.view_menu_file);
		View files = ConnectFriendActivity.fileView;
		// The moved SMS export is listed by its message's phone number, and a.jpg is found inside
		// the sub folder.
		assertEquals("555,a.jpg,b.txt", names(files));
		tap(files, 0);
		assertEquals("1", badge(screen.mTxtFileCount));
		// Tapping the export picks the messages it holds into mSelectedInboxSmsList.
		assertEquals("hi", screen.mSelectedInboxSmsList.get(0).getSmsbody());
		tap(files, 2);

		files.findViewById(R.id.tab_1).performClick();
		// Switching to the storage-card list shows a free-space toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Free space"));
		assertEquals("docs,kkshare", names(files));
		tap(files, 0);
		// Entering docs adds a ".." row first, which goes back up when tapped.
		assertEquals("..,c.pdf", names(files));
		tap(files, 1);
		tap(files, 0);
		assertEquals("2", badge(screen.mTxtFileCount));
		assertTrue(screen.mSelectedSdcardFileInfoList.get(0).getFilePath().endsWith("docs/c.pdf"));

		// files changed, as a history delete tells: the picks the tab keeps are still to be sent
		screen.sendBroadcast(new Intent("com.evteza.kkshare.commonFile"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.i_send), sendText());
	}

	@Test
	public void unselectClearsTheTabAndThenEverything() throws IOException {
		installApp("Alpha", 100, 2000);
		file("docs/c.pdf", 8, 1000000);
		open(R.id.view_menu_file);
		ConnectFriendActivity.fileView.findViewById(R.id.tab_1).performClick();
		tap(ConnectFriendActivity.fileView, 0);
		// Enters docs and then picks c.pdf at position 1.
		tap(ConnectFriendActivity.fileView, 1);
		click(R.id.view_menu_app);
		tap(ConnectFriendActivity.appView.getChildAt(0), 0);

		// With the app tab showing, menu_uncheck clears only the app picks, and the file pick
		// survives.
		menu(R.id.menu_uncheck);
		assertEquals("", badge(screen.mTxtAppCount));
		assertFalse(ConnectFriendActivity.appView.isSelect());
		assertEquals("1", badge(screen.mTxtFileCount));

		// onUnselectAllFile then clears the file tab too.
		screen.onUnselectAllFile();
		assertEquals("", badge(screen.mTxtFileCount));
		assertFalse(ConnectFriendActivity.fileView.isSelect());
	}

	@Test
	public void sortDialogReordersAppsByEachCode() throws IOException {
		installApp("Alpha", 100, 2000);
		installApp("Beta", 300, 1000);
		installApp("Gamma", 200, 3000);
		open(R.id.view_menu_app);
		View grid = ConnectFriendActivity.appView.getChildAt(0);
		// Listed by name by default.
		assertEquals("Alpha,Beta,Gamma", names(grid));
		tap(grid, 0);

		sortBy(R.id.RadioButton03);
		assertEquals(2, ConnectFriendActivity.mConfig.getSortApp());
		// Sort code 2 orders by size, largest first: 300, 200, 100 gives Beta, Gamma, Alpha. A
		// sort also drops the picks.
		assertEquals("Beta,Gamma,Alpha", names(grid));
		assertEquals("", badge(screen.mTxtAppCount));
		assertFalse(ConnectFriendActivity.appView.isSelect());

		sortBy(R.id.RadioButton02);
		assertEquals(3, ConnectFriendActivity.mConfig.getSortApp());
		// Code 3 orders by time, newest first: 3000, 2000, 1000 gives Gamma, Alpha, Beta.
		assertEquals("Gamma,Alpha,Beta", names(grid));
		menu(R.id.menu_sequence);
		// The dialog reopens with the current sort's button checked.
		assertEquals(R.id.RadioButton02,
				ShadowDialog.getLatestDialog().<RadioGroup>findViewById(R.id.RadioGroup01).getCheckedRadioButtonId());
	}

	@Test
	public void eachMediaTabKeepsItsOwnSort() {
		PhoneData.TABLES.put("content://media/external/images/media", new Object[][] {MEDIA,
				{1, "b.jpg", "/p/b.jpg", 10, 5, null}, {2, "a.jpg", "/p/a.jpg", 20, 6, null}});
		PhoneData.TABLES.put("content://media/external/audio/media", new Object[][] {MEDIA,
				{3, "x.mp3", "/p/x.mp3", 30, 7, 1}, {4, "y.mp3", "/p/y.mp3", 90, 8, 1}});
		open(R.id.view_menu_media);
		View media = ConnectFriendActivity.mediaView;
		media.findViewById(R.id.tab_1).performClick();
		tap(media, 0); // shown unpicked after the sort, so not sent either
		sortBy(R.id.RadioButton03);
		// Music sorted by size, largest first: 90 before 30. The image sort stays at its code 1.
		assertEquals("y.mp3,x.mp3", names(media));
		assertEquals(2, ConnectFriendActivity.mConfig.getSortMusic());
		assertEquals(1, ConnectFriendActivity.mConfig.getSortImage());
		media.findViewById(R.id.tab_0).performClick();
		assertEquals("a.jpg,b.jpg", names(media));
		tap(media, 0);
		assertEquals("1", badge(screen.mTxtMediaCount));
		// The music pick was dropped by the music sort, while the image pick counts.
		assertTrue(screen.mSelectedMusicFileInfoList.isEmpty());
	}
}
