/*
 * Checks the history tab of ConnectFriendActivity. Rows come from mDBUtil or are added straight to
 * historyView; the tests cover their name and status text, delete mode with its pick count, the
 * confirm dialog and the back key. Helpers ask the list's adapter for a fresh view per position,
 * so the checks see what the adapter would draw. settle drains the main looper until a condition
 * holds. history builds rows with just the fields the tab reads and can create an empty file for a
 * row, so deletes can be seen on storage.
 */
package com.evteza.kkshare.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.config.UserHistoryDB;
import com.evteza.kkshare.host.PhoneHost;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;
import com.evteza.kkshare.utils.ThreadUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The history tab and its delete mode, and the history rows of a transfer. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {

	/**
	 * Tries up to 300 rounds of 10 ms, then idles once more and asserts. A condition that only
	 * turns true after that last idle still passes, and a timeout fails as a plain assertion.
	 */
	private static void settle(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private static ListView list(ConnectFriendActivity screen) {
		return (ListView) screen.historyView.findViewById(R.id.history_list);
	}

	private static View row(ConnectFriendActivity screen, int position) {
		ListView list = list(screen);
		// A null convertView makes the adapter build a new row view on each call, so no recycled
		// view hides a change.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(ConnectFriendActivity screen, int position, int id) {
		return ((TextView) row(screen, position).findViewById(id)).getText().toString();
	}

	/** "name status" of every row, top first. */
	private static String rows(ConnectFriendActivity screen) {
		// For example "f4 Sent;f3 Sent;", where each name is "f" plus the row's dbId.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
			s.append(text(screen, i, R.id.history_item_name)).append(' ')
					.append(text(screen, i, R.id.history_item_status)).append(';');
		}
		return s.toString();
	}

	private static UserHistory history(int dbId, int sendFlag, int fileStatus, File file) throws Exception {
		UserHistory h = new UserHistory();
		h.dbId = dbId;
		h.sendFlag = sendFlag;
		h.fileStatus = fileStatus;
		h.fileTitle = "f" + dbId;
		h.userName = "Ann";
		h.dbFlag = 1;
		if (file != null) {
			file.getParentFile().mkdirs();
			// Creates an empty file so delete tests can check whether it is removed.
			new FileOutputStream(file).close();
			h.fileSrc = file.getPath();
		}
		return h;
	}

	private static void pick(ConnectFriendActivity screen, int position) {
		ListView list = list(screen);
		// Passes the adapter's own item id, as a real tap on that row would.
		list.performItemClick(row(screen, position), position, list.getAdapter().getItemId(position));
	}

	private static void confirmDelete(final ConnectFriendActivity screen, boolean files) throws Exception {
		screen.findViewById(R.id.view_menu_delete_history).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Ticking the dialog checkbox makes the delete also remove received files from storage, as
		// the select-all test shows.
		if (files) {
			dialog.findViewById(R.id.dialog_checkbox).performClick();
		}
		dialog.findViewById(R.id.dialog_positive).performClick();
		// The delete bar hiding marks the end of delete mode.
		settle(() -> screen.findViewById(R.id.view_menu_history_bar).getVisibility() == View.GONE);
	}

	private static int checkBoxes(ConnectFriendActivity screen) {
		int shown = 0;
		for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
			// Adds 1 for each row whose checkbox is visible, which happens only in delete mode.
			shown += row(screen, i).findViewById(R.id.history_item_check).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void rowsSurviveReopenAndDeleteModePicksConfirmsAndCancels() throws Exception {
		File received = new File(Environment.getExternalStorageDirectory(), "kkshare/r.txt");
		ActivityController<ConnectFriendActivity> first = PhoneHost.launch();
		for (int id = 1; id <= 4; id++) {
			// Ids 1 to 4, all at status 2. Id 2 is a receive row with a file under kkshare, and
			// the rest are sends.
			first.get().mDBUtil.startManagerHistory(history(id, id == 2 ? 2 : 1, 2, id == 2 ? received : null));
		}
		// The full teardown means the rows seen after the next launch must come from the database.
		first.pause().stop().destroy();

		final ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		screen.findViewById(R.id.view_menu_history).performClick();
		settle(() -> list(screen).getAdapter().getCount() == 4);
		// Newest first by id. Status 2 reads Sent for a send row and Received for the receive row.
		assertEquals("f4 Sent;f3 Sent;f2 Received;f1 Sent;", rows(screen));

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.view_menu_history_bar).getVisibility());
		assertEquals(4, checkBoxes(screen));
		pick(screen, 0);
		pick(screen, 2);
		pick(screen, 1);
		// Picks positions 0 and 2, then toggles 1 on and off. That leaves f4 and f2, so the label
		// shows 2 and the delete leaves f3 and f1.
		pick(screen, 1);
		TextView label = (TextView) screen.findViewById(R.id.txt_delete_history);
		assertEquals(screen.getString(R.string.delete) + " ( 2 )", label.getText().toString());
		confirmDelete(screen, false);
		settle(() -> list(screen).getAdapter().getCount() == 2);
		assertEquals("f3 Sent;f1 Sent;", rows(screen));
		assertEquals(0, checkBoxes(screen));
		// Without the checkbox, the received file stays on storage.
		assertTrue(received.exists());
		assertEquals(2, new UserHistoryDB().getUserHistoryList(screen).size());

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
		pick(screen, 0);
		// Back in delete mode leaves the mode and unpicks, with the activity still open and the
		// rows unchanged.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, screen.findViewById(R.id.view_menu_history_bar).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.view_tabbar).getVisibility());
		assertEquals(0, checkBoxes(screen));
		assertEquals("f3 Sent;f1 Sent;", rows(screen));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void selectAllAndConfirmWithTheBoxDeletesOnlyTheReceivedFiles() throws Exception {
		final ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		File sent = new File(Environment.getExternalStorageDirectory(), "docs/s.txt");
		File received = new File(Environment.getExternalStorageDirectory(), "kkshare/r.txt");
		screen.historyView.addHistoryItemView(history(1, 1, 2, sent), false);
		screen.historyView.addHistoryItemView(history(2, 2, 12, received), false);

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
		screen.findViewById(R.id.view_menu_all_select_history).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.delete) + " ( 2 )",
				((TextView) screen.findViewById(R.id.txt_delete_history)).getText().toString());
		// With the checkbox, only the received row's file is removed. The sent row's file under
		// docs is kept.
		confirmDelete(screen, true);
		settle(() -> list(screen).getAdapter().getCount() == 0);
		assertTrue(sent.exists());
		assertFalse(received.exists());
	}

	@Test
	public void smsReceiveRowGoesFromStartedThroughProgressToFinished() throws Exception {
		final ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		Sms sms = new Sms();
		sms.setDate("1700000000000");
		sms.setPhoneNum("5550100");
		ArrayList<Sms> batch = new ArrayList<Sms>();
		batch.add(sms);

		screen.alertSmsRecieveStart(batch, 1, 40, "192.168.43.1", "Ann");
		// The batch of one message shows as "1 messages" with the Receiving status.
		settle(() -> rows(screen).equals("1 messages Receiving;"));
		assertEquals("From Ann", text(screen, 0, R.id.history_item_peer));
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.history_item_progress).getVisibility());
		screen.alertSmsSendStatus(12.5, screen.mHistoryRecieve.dbId);
		// A speed of 12.5 is shown as "12.5 KB/s" after the status.
		settle(() -> rows(screen).equals("1 messages Receiving 12.5 KB/s;"));
		screen.alertSmsRecieveFinish(screen.mHistoryRecieve);
		settle(() -> rows(screen).equals("1 messages Received;"));
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.history_item_progress).getVisibility());

		// The row is read from the database only after stopManagerHistory has run.
		screen.mDBUtil.stopManagerHistory();
		UserHistory stored = new UserHistoryDB().getUserHistoryList(screen).get(0);
		assertEquals(12, stored.fileStatus);
		assertEquals("192.168.43.1", stored.userAddr);
	}

	@Test
	public void statusCodesGiveEachRowItsStateAndProgress() throws Exception {
		final ConnectFriendActivity screen = PhoneHost.<ConnectFriendActivity>launch().get();
		// Triples of {dbId, sendFlag, fileStatus}. The assert below shows (1,11) Sending, (2,11)
		// Receiving, (2,15) Waiting, (1,2) Sent, (2,12) Received, and (1,3) and (2,13) both
		// Failed.
		int[][] rows = {{1, 1, 11}, {2, 2, 11}, {3, 2, 15}, {4, 1, 2}, {5, 2, 12}, {6, 1, 3}, {7, 2, 13}};
		for (int[] r : rows) {
			screen.historyView.addHistoryItemView(history(r[0], r[1], r[2], null), false);
		}
		rapidant.common.FileStatusInfo status = new rapidant.common.FileStatusInfo();
		status.progress = 40;
		status.speed = 300;
		// The update lands on f2, the row added with dbId 2, which sits at position 5 because the
		// list shows newest first.
		ThreadUtils.getThreadMoveFileStatus(screen, status, 2).start();
		settle(() -> text(screen, 5, R.id.history_item_status).equals("Receiving 300.0 KB/s"));
		assertEquals("f7 Failed;f6 Failed;f5 Received;f4 Sent;f3 Waiting;f2 Receiving 300.0 KB/s;f1 Sending;",
				rows(screen));
		android.widget.ProgressBar bar = (android.widget.ProgressBar) row(screen, 5).findViewById(R.id.history_item_progress);
		assertEquals(40, bar.getProgress());
		// Position 2 is f5, a finished receive, so its bar is hidden.
		assertEquals(View.GONE, row(screen, 2).findViewById(R.id.history_item_progress).getVisibility());
		assertEquals(7, screen.historyView.getLastHistoryIndex());
	}
}
