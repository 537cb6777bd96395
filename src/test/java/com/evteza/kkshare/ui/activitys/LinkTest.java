/*
 * Drives the main screen's Wi-Fi link end to end under Robolectric. The app runs as one phone, and
 * its address is set on the shadow WifiManager. Each other phone is a Peer bound to its own
 * loopback address: it listens on the link port and sends protocol messages. A test opens the app
 * either as the hotspot host (a file picked and send pressed) or as a joiner. It then exchanges
 * JOIN, HELLO, BUSY, REJECT, LEAVE and SMS messages and checks the friends bar, the dialogs, the
 * broadcasts and the SMS provider. Peers go into a shared list so close() can release their
 * sockets after each test.
 */
package com.evteza.kkshare.ui.activitys;

import static com.evteza.kkshare.wifihotspot.net.IpMessageProtocol.BUSY;
import static com.evteza.kkshare.wifihotspot.net.IpMessageProtocol.HELLO;
import static com.evteza.kkshare.wifihotspot.net.IpMessageProtocol.JOIN;
import static com.evteza.kkshare.wifihotspot.net.IpMessageProtocol.LEAVE;
import static com.evteza.kkshare.wifihotspot.net.IpMessageProtocol.REJECT;
import static com.evteza.kkshare.wifihotspot.net.IpMessageProtocol.SMS;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.config.ConfigInfo;
import com.evteza.kkshare.config.CustomerConfig;
import com.evteza.kkshare.config.WhiteUserDB;
import com.evteza.kkshare.host.PhoneHost;
import com.evteza.kkshare.utils.FileSendUtils;
import com.evteza.kkshare.wifihotspot.net.IpMessageProtocol;
import com.evteza.kkshare.wifihotspot.net.NetFriendStatusThread;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import rapidant.SendManagerDaemon;

/**
 * The app on one phone (its Wi-Fi address given through the shadow
 * WifiManager), the other phones played over loopback with the link's own protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	/**
	 * HOST is the address the app takes when it runs the hotspot, and the one peers send to in
	 * those tests.
	 */
	private static final String HOST = "127.0.0.1";
	/**
	 * ME is the app's own address when it joins, and Ann's address when the app hosts.
	 */
	private static final String ME = "127.0.0.2";
	private ConnectFriendActivity screen;
	/**
	 * Every Peer made through peer() lands here so close() can shut its listening socket; a Peer
	 * built directly would stay bound after the test.
	 */
	private final List<Peer> peers = new ArrayList<Peer>();

	/**
	 * Launches the main screen, then gives the shadow WifiManager a connection info carrying ip,
	 * so the screen's WifiManager reports ip as this phone's address.
	 */
	private void open(String ip) throws IOException {
		screen = PhoneHost.<ConnectFriendActivity>launch().get();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(ConnectFriendActivity.mWifiManager).setConnectionInfo(info);
	}

	/** The app as the hotspot's host: a file picked, send pressed, the hotspot comes up and listens. */
	private void openHost() throws Exception {
		open(HOST);
		// A nine-byte file on external storage; the first test later checks that the same nine
		// bytes arrive under kkshare.
		File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		Files.write(notes.toPath(), "the notes".getBytes(UTF_8));
		FileInfo info = FileSendUtils.getFileInfoByFile(notes);
		info.setChecked(true);
		// Hands the screen the one checked file as if it were picked on the SD card list; pressing
		// the group row afterwards starts the hotspot setup.
		screen.onClickFileSdcardItem(new ArrayList<FileInfo>(Arrays.asList(info)));
		screen.findViewById(R.id.lv_connect_group).performClick();
		// Uses HotspotTest's wait until the send hint is up and the setup task field has been
		// cleared again.
		HotspotTest.waitUntil(() -> screen.mIsSendHint && screen.setaptask == null);
		await(() -> { // the app's own receiver is up, 2 s after the screen
			// A connection that succeeds shows the receiver is accepting on its port; a refused
			// connect returns false, and await polls again until its 5 s run out.
			try (Socket probe = new Socket(HOST, SendManagerDaemon.PORT)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	/**
	 * Runs after each test. It stops the app's link listener and closes every peer's server
	 * socket, which also ends each peer's accept thread through the IOException that accept then
	 * throws.
	 */
	@After
	public void close() throws IOException {
		ConnectFriendActivity.netThreadHelper.stopLister();
		for (Peer peer : peers) {
			peer.server.close();
		}
	}

	/**
	 * Polls done through Waits.until for up to 5000 ms, the same limit Peer.next uses.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		Waits.until(done, 5000);
	}

	/**
	 * Polls until the screen starts an activity, then checks that it is the AcceptjoinDialog. The
	 * one-element array lets the lambda keep the intent it found. getNextStartedActivity consumes
	 * each intent, so a later call sees only a newer start.
	 */
	private Intent awaitAsked() throws InterruptedException {
		Intent[] asked = new Intent[1];
		await(() -> (asked[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(AcceptjoinDialog.class.getName(), asked[0].getComponent().getClassName());
		return asked[0];
	}

	/**
	 * Creating the Peer binds ip on the link port at once; registering it lets close() release it.
	 */
	private Peer peer(String ip, String name) throws IOException {
		Peer peer = new Peer(ip, name);
		peers.add(peer);
		return peer;
	}

	/** A remembered joiner comes in without the dialog and gets the user list. */
	private Peer joined(String ip, String name) throws Exception {
		// Stores ip and name in the white-user database before the JOIN, so the host accepts
		// without asking; the last argument "2" is stored as given.
		new WhiteUserDB().insertWhiteUserList(screen, ip, name, "2");
		Peer peer = peer(ip, name);
		peer.send(HOST, JOIN, "");
		// The HELLO sent back carries the user list; only its command is checked here.
		assertEquals(HELLO, peer.next().getCommandNo());
		return peer;
	}

	/**
	 * Reads the names in the rows the bar currently has as children, each followed by a comma: two
	 * friends read "Ann,Bob," and an empty bar reads "".
	 */
	private String barNames() {
		AdapterView<?> bar = screen.findViewById(R.id.connected_friends_listview);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			names.append(((TextView) bar.getChildAt(i).findViewById(R.id.connected_friend_name_tv)).getText()).append(',');
		}
		return names.toString();
	}

	@Test
	public void joinRequestIsAskedAcceptedRememberedRejectedOrBusy() throws Exception {
		openHost();
		Peer ann = peer(ME, "Ann");
		Peer bob = peer("127.0.0.3", "Bob");

		// Ann is not in the white-user list, so her JOIN starts the AcceptjoinDialog with her ip
		// and name as extras.
		ann.send(HOST, JOIN, "");
		Intent asked = awaitAsked();
		assertEquals(ME, asked.getStringExtra("userIp"));
		assertEquals("Ann", asked.getStringExtra("userName"));
		// Building the dialog from that intent plays the system starting it, and the host stays in
		// the asking state while it is open.
		AcceptjoinDialog dialog = Robolectric.buildActivity(AcceptjoinDialog.class, asked).setup().get();

		// A second JOIN while the dialog is pending is answered BUSY without a dialog, and that
		// reply carries avatar "0".
		bob.send(HOST, JOIN, "");
		IpMessageProtocol busy = bob.next();
		assertEquals(BUSY, busy.getCommandNo());
		assertEquals("0", busy.getSenderAvatar());

		((CheckBox) dialog.findViewById(R.id.accept_join_remember_cb)).setChecked(true);
		dialog.findViewById(R.id.accept_join_accept_btn).performClick();
		IpMessageProtocol list = ann.next();
		assertEquals(HELLO, list.getCommandNo());
		// The HELLO entry is a JSON array whose first object holds Ann's own ip.
		assertEquals(ME, new JSONArray(list.getConnectedUserEntry()).getJSONObject(0).getString("ip"));
		await(() -> barNames().equals("Ann,"));
		// the picked file goes to the friend just accepted (here the app's own daemon receives it)
		File got = new File(Environment.getExternalStorageDirectory(), "kkshare/notes.txt");
		// Nine is the UTF-8 byte length of "the notes", so the wait ends once the whole file has
		// been written.
		await(() -> got.length() == 9);
		assertEquals("the notes", new String(Files.readAllBytes(got.toPath()), UTF_8));

		// A repeated JOIN from the remembered Ann gets HELLO straight back and starts no activity.
		ann.send(HOST, JOIN, "");
		assertEquals(HELLO, ann.next().getCommandNo());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Bob is not remembered, so he is asked about. Rejecting him sends REJECT and leaves Ann
		// alone in the bar.
		bob.send(HOST, JOIN, "");
		dialog = Robolectric.buildActivity(AcceptjoinDialog.class, awaitAsked()).setup().get();
		dialog.findViewById(R.id.accept_join_reject_btn).performClick();
		assertEquals(REJECT, bob.next().getCommandNo());
		assertEquals("Ann,", barNames());
	}

	@Test
	public void joinerIsToldBusyThenSeesItsFriendsAndSelectsThem() throws Exception {
		// Here the app is the joiner at ME, and the Peer at HOST plays the hotspot.
		open(ME);
		Peer host = peer(HOST, "Host");
		// connectServer sends the host one message, which host.next() reads and drops; BUSY in
		// reply makes the screen show the the_ap_is_busy toast.
		ConnectFriendActivity.netThreadHelper.connectServer(HOST);
		host.next();
		host.send(ME, BUSY, "");
		await(() -> screen.getString(R.string.the_ap_is_busy).equals(ShadowToast.getTextOfLatestToast()));

		ConnectFriendActivity.netThreadHelper.connectServer(HOST);
		host.next();
		String users = "[{ip:'127.0.0.2',name:me,avatar:'0'},{ip:'127.0.0.3',name:Bob,avatar:'3'}]";
		host.send(ME, HELLO, users);
		await(() -> ConnectFriendActivity.connected_friend_list.size() == 2);
		// Either order passes, so the check does not depend on where the screen places the host
		// among the listed users.
		assertTrue(barNames(), barNames().matches("(Host,Bob,|Bob,Host,)"));
		// The app answers the host's HELLO with a HELLO of its own whose entry is empty.
		IpMessageProtocol hello = host.next();
		assertEquals(HELLO, hello.getCommandNo());
		assertEquals("", hello.getConnectedUserEntry());

		AdapterView<?> bar = screen.findViewById(R.id.connected_friends_listview);
		// Row 0, row 1, then row 0 again. The second click on row 0 deselects it, which leaves
		// only the friend at list index 1 selected and hides row 0's frame image.
		bar.getChildAt(0).performClick();
		bar.getChildAt(1).performClick();
		bar.getChildAt(0).performClick();
		assertEquals(1, ConnectFriendActivity.mselected_friend_list.size());
		assertEquals(ConnectFriendActivity.connected_friend_list.get(1), ConnectFriendActivity.mselected_friend_list.get(0));
		assertEquals(View.GONE, bar.getChildAt(0).findViewById(R.id.connected_friend_frame_iv).getVisibility());
		// A fresh list that renames Bob redraws the bar but keeps the single selection.
		host.send(ME, HELLO, users.replace("Bob", "Bobby"));
		await(() -> barNames().contains("Bobby,"));
		assertEquals(1, ConnectFriendActivity.mselected_friend_list.size());

		// A LEAVE from the host, with the host's ip as its entry, empties both the screen's friend
		// list and the helper's users.
		host.send(ME, LEAVE, HOST);
		await(() -> ConnectFriendActivity.connected_friend_list.isEmpty());
		assertTrue(ConnectFriendActivity.netThreadHelper.getUsers().isEmpty());
	}

	@Test
	public void aLeavingPeerDropsOutAndClosingTellsTheOthers() throws Exception {
		openHost();
		// Both joins are accepted without a dialog because joined() adds each one to the
		// white-user list first.
		Peer ann = joined(ME, "Ann");
		Peer bob = joined("127.0.0.3", "Bob");
		bob.send(HOST, LEAVE, bob.ip);
		// The first message still queued for Ann lists two users; the next one, sent for Bob's
		// leave, lists only her.
		assertEquals(2, new JSONArray(ann.next().getConnectedUserEntry()).length());
		IpMessageProtocol list = ann.next();
		assertEquals(1, new JSONArray(list.getConnectedUserEntry()).length());
		await(() -> barNames().equals("Ann,"));
		// The leave is also broadcast inside the app with action com.evteza.kkshare.leave, with
		// the leaving ip as ipAddr.
		Intent left = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.evteza.kkshare.leave".equals(i.getAction())).findFirst().get();
		assertEquals(bob.ip, left.getStringExtra("ipAddr"));

		// Closing the hotspot sends each remaining peer a LEAVE with the host's ip as entry, and
		// it clears both friend lists.
		screen.closeHotSpot();
		IpMessageProtocol closed = ann.next();
		assertEquals(LEAVE, closed.getCommandNo());
		assertEquals(HOST, closed.getConnectedUserEntry());
		await(() -> ConnectFriendActivity.connected_friend_list.isEmpty());
		assertTrue(ConnectFriendActivity.netThreadHelper.getUsers().isEmpty());
	}

	/** The user's own picture: chosen in settings, served by the phone's WebServer, fetched into a bar. */
	@Test
	public void ownPictureFromSettingsIsFetchedIntoAFriendsBar() throws Exception {
		// Only the screen is opened here; no hotspot is started.
		open(HOST);
		SettingMenuActivity settings = Robolectric.buildActivity(SettingMenuActivity.class).setup().get();
		// The avatar click starts a picker. Feeding it RESULT_OK with a file uri of one of the
		// app's own drawables plays the user choosing that image.
		settings.findViewById(R.id.setting_avatar_picture).performClick();
		File picture = new File("src/main/res/drawable/friend_avatar_2.png");
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		// Saving records the avatar index as Avatar_Index_By_File, which ConfigInfo reads back.
		settings.findViewById(R.id.setting_save).performClick();
		assertEquals(CustomerConfig.Avatar_Index_By_File, new ConfigInfo(screen).getAvatarIndex());

		// a friend showing its own picture: here the phone's own WebServer answers for it
		ConnectFriendActivity.netThreadHelper.addUser(ME, "Ann", "custom_avatar");
		ConnectFriendActivity.sendEmptyMessage(HELLO);
		await(() -> barNames().equals("Ann,"));
		ImageView avatar = screen.findViewById(R.id.connected_friend_avatar_iv);
		await(() -> avatar.getDrawable() != null);

		// the row bound again to a friend with a built-in avatar shows that one alone
		AdapterView<?> bar = screen.findViewById(R.id.connected_friends_listview);
		// The adapter rebinds the same row view for avatar "3", and the picture fetched earlier
		// must not stay in it.
		ConnectFriendActivity.connected_friend_list.get(0).setAvatar("3");
		bar.getAdapter().getView(0, bar.getChildAt(0), bar);
		assertNull(avatar.getDrawable());
	}

	/**
	 * Stands in for the phone's SMS provider at authority "sms". Each insert is recorded in order,
	 * and the uri comes back with the row count appended, so the first insert answers ".../1". The
	 * other operations do nothing.
	 */
	public static class SmsProvider extends ContentProvider {
		/**
		 * Inserted rows in arrival order, read by the SMS test.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void messagesGoBothWaysOverTheLink() throws Exception {
		// The provider is registered before the screen opens, so the app's SMS writes reach it.
		SmsProvider phoneSms = Robolectric.setupContentProvider(SmsProvider.class, "sms");
		openHost();
		Peer ann = joined(ME, "Ann");
		// Waits until joining has put Ann in the selected-friend list before any message is sent.
		await(() -> ConnectFriendActivity.mselected_friend_list.size() == 1);

		// Ann sends one SMS as a JSON array, and the app writes it into the SMS provider with its
		// body and address.
		ann.send(HOST, SMS, "[{type:1,protocol:0,read:1,body:'see you: 8',date:'1700000000000',address:'555'}]");
		await(() -> phoneSms.rows.size() == 1);
		assertEquals("see you: 8", phoneSms.rows.get(0).getAsString("body"));
		assertEquals("555", phoneSms.rows.get(0).getAsString("address"));

		Sms sms = new Sms();
		sms.setType(1);
		sms.setSmsbody("on my way");
		sms.setDate("1700000000001");
		sms.setPhoneNum("556");
		ArrayList<Sms> out = new ArrayList<Sms>();
		out.add(sms);
		// sendSms sets mHistorySend1 before returning. It delivers an SMS message to Ann whose
		// entry is a JSON array, and it clears the field again afterwards.
		ConnectFriendActivity.sendSms(out);
		assertTrue(screen.mHistorySend1 != null);
		IpMessageProtocol got = ann.next();
		assertEquals(SMS, got.getCommandNo());
		assertEquals("on my way", new JSONArray(got.getConnectedUserEntry()).getJSONObject(0).getString("body"));
		await(() -> screen.mHistorySend1 == null);
	}

	/** Another phone at ip: listens on its port 2525 and speaks the link's protocol. */
	static final class Peer {
		final String ip;
		final String name;
		/**
		 * Left unbound by its initializer; the constructor binds it to ip on the link port.
		 */
		final ServerSocket server = new ServerSocket();
		/**
		 * Filled by the accept thread and drained by next(), one entry per connection.
		 */
		final BlockingQueue<IpMessageProtocol> got = new LinkedBlockingQueue<IpMessageProtocol>();

		Peer(String ip, String name) throws IOException {
			this.ip = ip;
			this.name = name;
			// Address reuse lets a later test bind the same address and port soon after close()
			// released it.
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(ip, NetFriendStatusThread.PORT));
			// Each connection carries one message, read until the sender closes its side and then
			// parsed. The loop ends when close() shuts the server socket and accept throws.
			Thread thread = new Thread(() -> {
				while (true) {
					try (Socket socket = server.accept()) {
						got.add(new IpMessageProtocol(new String(socket.getInputStream().readAllBytes(), UTF_8)));
					} catch (IOException e) {
						return;
					}
				}
			});
			// A daemon thread, so a peer's blocked accept cannot keep the JVM running.
			thread.setDaemon(true);
			thread.start();
		}

		/**
		 * Sends one message from this peer's own address. Binding the local side to ip with any
		 * port makes the app see the message as coming from ip.
		 */
		void send(String to, int command, String entry) throws IOException {
			IpMessageProtocol msg = new IpMessageProtocol();
			msg.setSenderName(name);
			msg.setSenderAvatar("2");
			msg.setCommandNo(command);
			msg.setConnectedUserEntry(entry);
			try (Socket socket = new Socket()) {
				socket.bind(new InetSocketAddress(ip, 0));
				socket.connect(new InetSocketAddress(to, NetFriendStatusThread.PORT));
				// The protocol string is followed by a NUL, and closing the socket after the write
				// ends the message for the reader.
				socket.getOutputStream().write((msg.getProtocolString() + "\0").getBytes(UTF_8));
			}
		}

		/** The next message that reaches this phone, while the app's main looper runs. */
		IpMessageProtocol next() throws InterruptedException {
			// Polls 10 ms at a time for up to 5 s. Between polls it advances the paused main
			// looper by 10 ms so the app's handlers can run and answer; past the deadline the
			// assertion fails naming the ip.
			long end = System.currentTimeMillis() + 5000;
			IpMessageProtocol msg;
			while ((msg = got.poll(10, TimeUnit.MILLISECONDS)) == null) {
				assertTrue("nothing came to " + ip, System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			}
			return msg;
		}
	}
}
