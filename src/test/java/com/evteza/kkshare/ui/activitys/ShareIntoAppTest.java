/*
 * Shares items into the app the way another app's ACTION_SEND would, then checks the one item the
 * send flow keeps and the counts in the send-hint rows. Before each test a PhoneData provider is
 * registered for both the media and the contacts authorities, and it answers every query with a
 * made-up row. The first test launches the screen with the share intent. The second reuses one
 * screen and passes each share through SplashActivity.mBundleByIntent, which the screen's handling
 * sets back to null.
 */
package com.evteza.kkshare.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.been.Contact;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.host.PhoneHost;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** A share from another app reaches the send flow with the one item it holds. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {

	/** The phone's media store and contacts: one row per media uri, one contact with two numbers. */
	public static class PhoneData extends ContentProvider {
		/**
		 * Builds one row holding every column a caller might ask for, then copies out only the
		 * requested ones, with null for any unknown name. The name depends on whether the path
		 * mentions images. _id is the uri's last segment for the media authority and "7" for any
		 * other. For phone uris the row repeats with data1 set to each of two numbers, so a phone
		 * query yields two rows and any other query yields one.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String path = uri.getPath();
			String name = path.contains("images") ? "IMG_01.JPG" : "clip.MP4";
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("_id", uri.getAuthority().equals("media") ? uri.getLastPathSegment() : "7");
			row.put("_data", "/sdcard/" + name);
			row.put("_display_name", name);
			row.put("_size", 2048L);
			row.put("duration", 1000L);
			row.put("display_name", "Ann");
			row.put("contact_id", "7");
			// a vCard uri, queried whole, answers the OpenableColumns alone
			String[] columns = projection == null ? new String[] {"_display_name", "_size"} : projection;
			MatrixCursor cursor = new MatrixCursor(columns);
			for (String number : path.contains("phones") ? new String[] {"555-1", "555-2"} : new String[] {null}) {
				row.put("data1", number);
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					values[i] = row.get(columns[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void phoneData() {
		PhoneData data = new PhoneData();
		// Registered fresh before each test, and the same instance answers both authorities.
		ShadowContentResolver.registerProviderInternal("media", data);
		ShadowContentResolver.registerProviderInternal("com.android.contacts", data);
	}

	/** The counts the send-hint rows show: apps, media, SMS and contacts, files. */
	private static String rows(ConnectFriendActivity screen) {
		// Takes the text after ": " in each of the four rows and joins the parts, so a single
		// picked media item reads "0100".
		String rows = "";
		for (int id : new int[] {R.id.message1, R.id.message2, R.id.message3, R.id.message4}) {
			String row = ((TextView) screen.findViewById(id)).getText().toString();
			rows += row.substring(row.indexOf(": ") + 2);
		}
		return rows;
	}

	@Test
	public void sharedImageStartsTheSendWithIt() throws Exception {
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/5"));
		// The share goes in as the launch intent, and the screen moves to tab 4 once the send flow
		// starts.
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch(share).get();
		Waits.until(() -> ConnectFriendActivity.Selected_View_Index == 4, 10000);
		assertEquals("0100", rows(screen));
		assertEquals(1, ConnectFriendActivity.mOnItemClickiForSendList.size());
		FileInfo image = ConnectFriendActivity.mOnItemClickiForSendList.get(0);
		// The name comes from the provider row, the extension is its lower-cased suffix, and the
		// file id is the uri's last segment, 5.
		assertEquals("IMG_01.JPG jpg 5", image.getFileName() + " " + image.getExtraName() + " " + image.getFileId());
		// The shared bundle has been cleared once it was handled.
		assertNull(SplashActivity.mBundleByIntent);
	}

	private static void share(ConnectFriendActivity screen, String key, Object item) {
		// Closes open dialogs and puts the extras of an intent holding item under key where the
		// screen reads shared content. It then runs the handling and the item adjustment, and
		// every share must leave the bundle cleared.
		screen.onCloseAllDlg();
		// A Uri goes in as a parcelable extra and anything else is cast to String, so item must be
		// one of the two.
		SplashActivity.mBundleByIntent = item instanceof Uri
				? new Intent().putExtra(key, (Uri) item).getExtras() : new Intent().putExtra(key, (String) item).getExtras();
		screen.onIntentActionSend();
		screen.onAdjustSendItem();
		assertNull(SplashActivity.mBundleByIntent);
	}

	@Test
	public void eachSharedTypeBecomesItsOneItem() throws Exception {
		ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		String stream = Intent.EXTRA_STREAM;

		share(screen, stream, Uri.parse("content://media/external/video/media/8"));
		FileInfo video = ConnectFriendActivity.mOnItemClickiForSendList.get(0);
		// The video row gives the name, the lower-cased extension mp4, duration 1000 and size
		// 2048.
		assertEquals("clip.MP4 mp4 1000 2048", video.getFileName() + " " + video.getExtraName() + " "
				+ video.getFileDuration() + " " + video.getFileSize());
		assertEquals("0100", rows(screen));
		for (Cursor read : shadowOf(screen).getManagedCursors()) {
			assertFalse(read.isClosed()); // the screen would query it again on a restart
		}

		share(screen, stream, Uri.parse("content://com.android.contacts/contacts/as_vcard/0r7-Ann"));
		Contact ann = ConnectFriendActivity.mOnItemClickiForSendContactList.get(0);
		// The contact comes out with id 7 and name Ann, and the two numbers from the phones query
		// are joined with ≡.
		assertEquals("7 Ann 555-1≡555-2", ann.getId() + " " + ann.getName() + " " + ann.getPhone());
		assertEquals("0010", rows(screen));

		File pdf = new File(Environment.getExternalStorageDirectory(), "notes.pdf");
		// Nine zero bytes, so the size read from disk is 9.
		Files.write(pdf.toPath(), new byte[9]);
		share(screen, stream, Uri.fromFile(pdf));
		assertEquals(1, ConnectFriendActivity.mOnItemClickiForSendList.size());
		FileInfo file = ConnectFriendActivity.mOnItemClickiForSendList.get(0);
		assertEquals(pdf.getPath() + " notes.pdf 9", file.getFilePath() + " " + file.getFileName() + " " + file.getFileSize());
		assertEquals("0001", rows(screen));

		// An installed package labelled Zebra whose sourceDir is the pdf, so a shared text naming
		// that label resolves to the pdf's path and counts in the apps row.
		PackageInfo app = new PackageInfo();
		app.packageName = "org.example.zebra";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.nonLocalizedLabel = "Zebra";
		app.applicationInfo.sourceDir = pdf.getPath();
		shadowOf(screen.getPackageManager()).installPackage(app);
		share(screen, Intent.EXTRA_TEXT, "Zebra - Android应用程序");
		assertEquals(pdf.getPath(), ConnectFriendActivity.mOnItemClickiForSendList.get(0).getFilePath());
		assertEquals("1000", rows(screen));

		// Text that names no installed app leaves nothing to send.
		share(screen, Intent.EXTRA_TEXT, "Just some text");
		assertTrue(ConnectFriendActivity.mOnItemClickiForSendList.isEmpty());

		// The same screen still reaches tab 4 within 10 s after these shares.
		Waits.until(() -> ConnectFriendActivity.Selected_View_Index == 4, 10000);
	}
}
