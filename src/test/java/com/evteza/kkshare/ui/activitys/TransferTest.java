/*
 * Runs whole transfers through ConnectFriendActivity by sending to a friend at 127.0.0.1. Every
 * file goes out and comes back in the same process. Setup launches the screen and replaces its
 * DBUtil with a subclass that records each history row and can fire onReceiving. It then registers
 * the friend as connected and picked, and waits until the receiving daemon accepts connections.
 * Each test picks items through the screen's onClick*Item methods, clicks send and polls with
 * await. The poll checks the rows' (sendFlag, fileStatus) counts and fileSendTaskFlag before the
 * test checks received bytes, provider writes or dialogs.
 */
package com.evteza.kkshare.ui.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import com.evteza.kkshare.R;
import com.evteza.kkshare.been.Contact;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.host.PhoneHost;
import com.evteza.kkshare.utils.DBUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import rapidant.SendManagerDaemon;

/**
 * Send and receive: the screen sends to a friend at this machine's address, where its own
 * SendManagerDaemon receives, so each transfer is seen from both ends.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	/**
	 * Kept so close can destroy the activity this test launched.
	 */
	private ActivityController<ConnectFriendActivity> controller;
	private ConnectFriendActivity screen;
	/**
	 * Each distinct history row in first-seen order. count reads the rows' fields when it is
	 * called, not when they were added, so a row that moves on to a later status is counted under
	 * its latest status.
	 */
	private final List<UserHistory> rows = new ArrayList<UserHistory>();
	/**
	 * Fired from startManagerHistory when a receive-side row (sendFlag 2) arrives with fileStatus
	 * 11, which the history tab shows as Receiving. Null means nothing runs.
	 */
	private Runnable onReceiving = null;

	/** The phone's messages and contacts: contact 7 is Ann Lee; inserts are kept. */
	public static class PhoneData extends ContentProvider {
		/**
		 * Synchronized because the test thread reads the size in await while the app writes
		 * received items through the provider, possibly from another thread.
		 */
		static final List<Object[]> inserts = Collections.synchronizedList(new ArrayList<Object[]>());

		public boolean onCreate() { return true; }

		/**
		 * Every URI is answered the same way. Only a first selection argument of "7" yields rows:
		 * a name row, then a phone row with data2 "2". Any other id yields an empty cursor with
		 * the same three columns.
		 */
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"mimetype", "data1", "data2"});
			if ("7".equals(args[0])) {
				cursor.addRow(new Object[] {StructuredName.CONTENT_ITEM_TYPE, "Ann Lee", null});
				cursor.addRow(new Object[] {Phone.CONTENT_ITEM_TYPE, "555-0101", "2"});
			}
			return cursor;
		}

		public Uri insert(Uri uri, ContentValues values) {
			inserts.add(new Object[] {uri.toString(), values});
			// The id appended is the insert count: the first insert returns id 1, the second id 2,
			// and so on.
			return ContentUris.withAppendedId(uri, inserts.size());
		}

		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void openWithFriend() throws Exception {
		controller = PhoneHost.launch();
		screen = controller.get();
		// Intercepts history recording on the live screen so the test sees every row a transfer
		// writes, while super still does the normal save.
		screen.mDBUtil = new DBUtil(screen) {
			@Override
			public void startManagerHistory(UserHistory history) {
				// List.contains goes through equals, so a row reported again for each status
				// change is stored once.
				if (!rows.contains(history)) rows.add(history);
				// Runs before super, so the hook acts while a receive is just starting. The
				// peer-leaving test uses this to cut a transfer mid-file.
				if (history.sendFlag == 2 && history.fileStatus == 11 && onReceiving != null) onReceiving.run();
				super.startManagerHistory(history);
			}
		};
		FriendInfo friend = new FriendInfo();
		friend.setIp("127.0.0.1");
		friend.setUserName("friend");
		friend.setChecked(true);
		// Marks the loopback friend as connected and picked, so the send button targets this
		// machine.
		ConnectFriendActivity.connected_friend_list.add(friend);
		ConnectFriendActivity.mselected_friend_list.add(friend);
		ConnectFriendActivity.is_connected_user = true;
		// The daemon field is private, so it is read by reflection. Setup holds until the field is
		// set and a socket to SendManagerDaemon.PORT connects, so the receiver is listening before
		// any test sends.
		Field daemon = ConnectFriendActivity.class.getDeclaredField("mSendManagerDaemon");
		daemon.setAccessible(true);
		await(() -> {
			try {
				if (daemon.get(screen) == null) return false;
				new Socket("127.0.0.1", SendManagerDaemon.PORT).close();
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@After
	public void close() {
		controller.destroy();
	}

	/**
	 * Polls done, draining the main looper between tries so UI work posted by the transfer threads
	 * runs. It fails with "timed out" after 20 s. Unlike Waits.until it uses idle, which runs due
	 * tasks without moving the looper's clock on.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static File file(String path, int size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		// Seeding with the size makes the bytes repeatable per size. The sizes within each test
		// differ, so no two picked files share content and a mixed-up file fails the byte
		// comparison.
		new Random(size).nextBytes(data);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	/**
	 * Builds a checked one-item list like the ones the tabs hand the screen. name decides the
	 * received name: the app picked as "Notes" lands as Notes.apk.
	 */
	private static ArrayList<FileInfo> picked(File file, String name) {
		FileInfo info = new FileInfo();
		info.setFileName(name);
		info.setFilePath(file.getPath());
		info.setFileSize(file.length());
		info.setChecked(true);
		return new ArrayList<FileInfo>(Arrays.asList(info));
	}

	private static File received(String name) {
		return new File(Environment.getExternalStorageDirectory(), "kkshare/" + name);
	}

	/**
	 * Counts the stored rows currently at this side and status. For example, (1, 2) counts
	 * finished sends and (2, 12) finished receives.
	 */
	private int count(int sendFlag, int fileStatus) {
		int n = 0;
		for (UserHistory row : rows) {
			if (row.sendFlag == sendFlag && row.fileStatus == fileStatus) n++;
		}
		return n;
	}

	private void send() {
		screen.findViewById(R.id.messenger_help).performClick();
	}

	@Test
	public void pickedAppImagesAndFileArriveWholeAndRowsEndFinished() throws Exception {
		// Distinct sizes (300000, 200000, 100000, 5000), so each received file can only match its
		// own source.
		File apk = file("app/base.apk", 300000);
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.notes";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		app.applicationInfo.sourceDir = apk.getPath();
		// sourceDir points at the written file, so picking the app sends these exact bytes.
		shadowOf(screen.getPackageManager()).installPackage(app);
		File image1 = file("DCIM/a.jpg", 200000);
		File image2 = file("DCIM/b.png", 100000);
		File doc = file("Download/notes.txt", 5000);
		screen.onClickAppItem(picked(apk, "Notes"));
		ArrayList<FileInfo> images = picked(image1, "a.jpg");
		images.addAll(picked(image2, "b.png"));
		screen.onClickImageItem(images);
		screen.onClickFileSdcardItem(picked(doc, "notes.txt"));

		send();
		// Four items each end with a sent row at 2 and a received row at 12. The size check of 8
		// below shows no item got a second row.
		await(() -> count(1, 2) == 4 && count(2, 12) == 4 && !ConnectFriendActivity.fileSendTaskFlag);

		assertEquals(8, rows.size());
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(received("Notes.apk").toPath()));
		assertArrayEquals(Files.readAllBytes(image1.toPath()), Files.readAllBytes(received("a.jpg").toPath()));
		assertArrayEquals(Files.readAllBytes(image2.toPath()), Files.readAllBytes(received("b.png").toPath()));
		assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(received("notes.txt").toPath()));
		for (UserHistory row : rows) {
			// The apk's row carries the package name of the installed PackageInfo.
			if (row.fileName.equals("Notes.apk")) assertEquals("com.example.notes", row.appPackageName);
		}
		assertTrue(screen.mDlgSendBack.isShowing());
	}

	@Test
	public void pickedMessagesAndContactsArriveAndAreWrittenToThePhone() throws Exception {
		// Both authorities use the one PhoneData class, so SMS and contact writes all land in the
		// single static inserts list.
		Robolectric.setupContentProvider(PhoneData.class, "sms");
		Robolectric.setupContentProvider(PhoneData.class, "com.android.contacts");
		// inserts is static and outlives earlier tests, so it is emptied before the wait counts to
		// five. The asserts below check four of those five.
		PhoneData.inserts.clear();
		Sms sms = new Sms();
		sms.setType(1);
		sms.setRead(1);
		// The <, > and & in the body show that such characters arrive unchanged.
		sms.setSmsbody("See you at 6 <ok> & bye");
		sms.setDate("1700000000000");
		sms.setPhoneNum("+15550100");
		sms.setIsChecked(true);
		Sms outgoing = new Sms();
		// Type 4 is written under sms/outbox, while type 1 above goes to sms/inbox, as the asserts
		// show.
		outgoing.setType(4);
		outgoing.setSmsbody("On my way");
		outgoing.setDate("1700000000001");
		outgoing.setPhoneNum("+15550100");
		outgoing.setIsChecked(true);
		screen.onClickSmsItem(new ArrayList<Sms>(Arrays.asList(sms, outgoing)));
		Contact contact = new Contact();
		// Id "7" is the one PhoneData answers, so the sender can read this contact's name and
		// phone.
		contact.setId("7");
		contact.setName("Ann Lee");
		contact.setChecked(true);
		screen.onClickContactItem(new ArrayList<Contact>(Arrays.asList(contact)));

		send();
		await(() -> count(2, 12) == 2 && PhoneData.inserts.size() == 5);

		List<String> written = new ArrayList<String>();
		for (Object[] insert : PhoneData.inserts) {
			ContentValues values = (ContentValues) insert[1];
			// Each write becomes "uri body+address+data1+data2". getAsString gives null for a
			// missing key and concatenation prints it as "null". So an SMS line ends in "nullnull"
			// and a contact line starts with it.
			written.add(insert[0] + " " + values.getAsString("body") + values.getAsString("address")
					+ values.getAsString("data1") + values.getAsString("data2"));
		}
		assertTrue(written.toString(), written.contains("content://sms/inbox See you at 6 <ok> & bye+15550100nullnull"));
		assertTrue(written.toString(), written.contains("content://sms/outbox On my way+15550100nullnull"));
		assertTrue(written.toString(), written.contains("content://com.android.contacts/data nullnullAnn Leenull"));
		assertTrue(written.toString(), written.contains("content://com.android.contacts/data nullnull555-01012"));
		assertTrue(screen.mDlgReceiveBack.isShowing());
	}

	@Test
	public void receiverShortOfSpaceRefusesTheFile() throws Exception {
		// Gives the storage root a single block of space, less than the 8 KiB file below, so the
		// receiver has no room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 1, 1);
		File doc = file("Download/big.bin", 8 * 1024);
		screen.onClickFileSdcardItem(picked(doc, "big.bin"));

		send();
		// The sender's row ends at 3, and the receiver's at 13 (checked below); the history tab
		// shows both as Failed.
		await(() -> count(1, 3) == 1 && !ConnectFriendActivity.fileSendTaskFlag);

		assertEquals(screen.getString(R.string.donot_save_file), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(2, 13));
		// The refused file leaves nothing behind on the receiving side.
		assertFalse(received("big.bin").exists());
	}

	@Test
	public void peerLeavingMidTransferEndsRowsFailed() throws Exception {
		// 1 MiB, so the first file is still moving when the leave is delivered.
		File first = file("Download/first.bin", 1024 * 1024);
		ArrayList<FileInfo> files = picked(first, "first.bin");
		files.addAll(picked(file("Download/second.bin", 1000), "second.bin"));
		screen.onClickFileSdcardItem(files);
		// the phone delivers the leave to both receivers while the first file's start is handled
		onReceiving = () -> {
			// Cleared first so the leave is delivered only once, although later rows may again
			// reach receive status 11.
			onReceiving = null;
			Intent leave = new Intent("com.evteza.kkshare.allLeave");
			screen.mLeavePeerReceiverForFileSend.onReceive(screen, leave);
			screen.mLeavePeerReceiverForFileReceive.onReceive(screen, leave);
		};

		send();
		// Both files fail on both sides: two sends at 3 and two receives at 13, four rows in all.
		await(() -> count(1, 3) == 2 && count(2, 13) == 2 && !ConnectFriendActivity.fileSendTaskFlag);

		assertEquals(4, rows.size());
		// The cut-off receive leaves a partial file shorter than its source.
		assertTrue(received("first.bin").length() < first.length());
	}
}
