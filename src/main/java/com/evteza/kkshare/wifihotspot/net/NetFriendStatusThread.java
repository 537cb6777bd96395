/*
 * Keeps the map of known phones and runs two threads. A daemon listener accepts one connection per
 * message, reads it to the end, parses it and acts on it in onMessage. A single daemon sender
 * thread takes every outgoing message, one after another. message() builds each outgoing message
 * with this phone's nick name and avatar, and write() sends it from this phone's own address.
 * Events reach the screen as android Messages; startLister must run before any answer can arrive,
 * and connectServer calls it itself.
 */
package com.evteza.kkshare.wifihotspot.net;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.config.CustomerConfig;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;
import com.evteza.kkshare.utils.CommonUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The link between the phones of a hotspot. Every phone listens on TCP port 2525 for messages
 * (IpMessageProtocol, one a connection, ending at a NUL): the host gets join requests, hellos and
 * leave notices there, a joiner gets the host's answers (reject, busy, the user list) and leave
 * notices, and both get messages and history. The screen hears of them through
 * ConnectFriendActivity.sendMessage, the message's code being the command number (JOIN, REJECT,
 * HELLO for a new user list, LEAVE, BUSY, SMS, HISTORY) or SMS_SENT.
 */
public class NetFriendStatusThread {
	public static final int PORT = 2525;
	/** The screen's code for "the messages went out to msg.obj (an address)". */
	public static final int SMS_SENT = 42;
	private static final String TAG = "NetFriendStatusThread";

	/** address → phone: on the host its joiners, on a joiner the host and everyone in the list. */
	private final Map<String, FriendInfo> users = new ConcurrentHashMap<String, FriendInfo>();
	/**
	 * A single thread sends every message in the order it was queued, with one connection open at
	 * a time; it is a daemon, so it does not keep the process running.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable task) {
			Thread thread = new Thread(task, TAG + " sender");
			thread.setDaemon(true);
			return thread;
		}
	});
	private ServerSocket server;
	private int myAvatarIndex = ConnectFriendActivity.hostAvatarIndex;

	public static NetFriendStatusThread newInstance() {
		return new NetFriendStatusThread();
	}

	/** Listens on this phone's own address (any address while it has none), once. */
	public synchronized void startLister() {
		// A second call keeps the first listener and returns.
		if (server != null) {
			return;
		}
		try {
			String self = ConnectFriendActivity.GetConnectedHostIpAddress();
			final ServerSocket socket = new ServerSocket();
			// Set before bind, so the port can be bound again right after stopLister closed it.
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(TextUtils.isEmpty(self) ? null : InetAddress.getByName(self), PORT));
			server = socket;
			Thread listener = new Thread(new Runnable() {
				public void run() {
					listen(socket);
				}
			}, TAG);
			listener.setDaemon(true);
			listener.start();
		} catch (IOException e) {
			Log.e(TAG, "cannot listen on " + PORT + ": " + e);
		}
	}

	public synchronized void stopLister() {
		if (server != null) {
			try {
				// Closing makes the blocked accept in listen throw, and listen then ends because
				// the socket is closed.
				server.close();
			} catch (IOException e) {
				Log.w(TAG, e.toString());
			}
			server = null;
		}
	}

	/** A joiner asks the host at apIp to let it in; the answer comes to this phone's listener. */
	public void connectServer(String apIp) {
		// The listener must be up before JOIN goes out, since the host's answer comes as a new
		// connection to this port.
		startLister();
		send(IpMessageProtocol.JOIN, "", apIp);
	}

	public void setMyAvatarIndex(int index) {
		myAvatarIndex = index;
	}

	/** Adds the phone, or renames an existing one keeping its selection. */
	public void addUser(String ip, String name, String avatar) {
		FriendInfo user = users.get(ip);
		if (user == null) {
			user = new FriendInfo();
			user.setIp(ip);
			users.put(ip, user);
		}
		user.setUserName(name);
		user.setAvatar(avatar);
	}

	public void removeUser(String ip, String name) {
		FriendInfo user = users.get(ip);
		// The phone is removed only while its name still matches, so a phone now known by another
		// name at that address stays.
		if (user != null && TextUtils.equals(user.getUserName(), name)) {
			users.remove(ip);
		}
	}

	public Map<String, FriendInfo> getUsers() {
		return users;
	}

	/** The link is down: nobody is left. */
	public void refreshUsers() {
		users.clear();
	}

	/** The host sends the user list to every joiner. */
	public void notifyAllRefersh() {
		// The list is built once, and each joiner gets the same text as a HELLO with a non-empty
		// entry, which the joiner reads as the new list.
		String list = userList();
		for (String ip : users.keySet()) {
			send(IpMessageProtocol.HELLO, list, ip);
		}
	}

	private String userList() {
		JSONArray list = new JSONArray();
		try {
			for (FriendInfo user : users.values()) {
				list.put(new JSONObject().put("ip", user.getIp()).put("name", user.getUserName())
						.put("avatar", user.getAvatar()));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return list.toString();
	}

	/** Sends in the background, in order. */
	public void sendTcpData(final String data, final InetAddress address, final int port) {
		if (address == null) {
			return;
		}
		sender.execute(new Runnable() {
			public void run() {
				write(data, address, port);
			}
		});
	}

	/** Tells every other phone that the phone at ip leaves. */
	public void noticeLeave(String ip) {
		for (String peer : users.keySet()) {
			if (!peer.equals(ip)) {
				// A null ip sends an empty entry, which the receiver reads as the sender itself
				// leaving.
				send(IpMessageProtocol.LEAVE, ip == null ? "" : ip, peer);
			}
		}
	}

	public void sendSms(final String ip, ArrayList<Sms> smsList) {
		JSONArray list = new JSONArray();
		try {
			for (Sms sms : smsList) {
				list.put(new JSONObject().put("type", sms.getType()).put("protocol", sms.getProtocol())
						.put("read", sms.getRead()).put("body", sms.getSmsbody()).put("date", sms.getDate())
						.put("address", sms.getPhoneNum()));
			}
			final String data = message(IpMessageProtocol.SMS, list.toString());
			final InetAddress to = InetAddress.getByName(ip);
			sender.execute(new Runnable() {
				public void run() {
					// SMS_SENT reaches the screen only when the write succeeded; a failure is only
					// logged.
					if (write(data, to, PORT)) {
						ConnectFriendActivity.sendMessage(SMS_SENT, ip);
					}
				}
			});
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} catch (UnknownHostException e) {
			Log.e(TAG, "sendSms: " + e);
		}
	}

	/** Sends the rows and waits for them to go out. */
	public boolean sendHistory(ArrayList<UserHistory> historyList, String ip) {
		try {
			JSONArray list = new JSONArray();
			for (UserHistory history : historyList) {
				JSONObject row = new JSONObject();
				// Every public field of UserHistory becomes a key of the same name. org.json drops
				// a key whose value is null, and the receiver then leaves that field at its
				// default.
				for (Field field : UserHistory.class.getFields()) {
					row.put(field.getName(), field.get(history));
				}
				list.put(row);
			}
			final String data = message(IpMessageProtocol.HISTORY, list.toString());
			final InetAddress to = InetAddress.getByName(ip);
			// get() blocks the caller until the sender thread has done every send queued before
			// this one and then this one. Any failure, an interrupted wait included, returns
			// false.
			return sender.submit(new Callable<Boolean>() {
				public Boolean call() {
					return write(data, to, PORT);
				}
			}).get();
		} catch (Exception e) {
			Log.e(TAG, "sendHistory: " + e);
			return false;
		}
	}

	private String message(int command, String entry) {
		IpMessageProtocol msg = new IpMessageProtocol();
		msg.setVersion(String.valueOf(1));
		msg.setSenderName(ConnectFriendActivity.hostNickName);
		// The custom picture is sent as "custom_avatar", and any other avatar as its index in
		// text.
		msg.setSenderAvatar(myAvatarIndex == CustomerConfig.Avatar_Index_By_File ? "custom_avatar"
				: String.valueOf(myAvatarIndex));
		msg.setCommandNo(command);
		msg.setConnectedUserEntry(entry);
		return msg.getProtocolString() + "\0";
	}

	private void send(int command, String entry, String ip) {
		try {
			sendTcpData(message(command, entry), InetAddress.getByName(ip), PORT);
		} catch (UnknownHostException e) {
			Log.e(TAG, "bad address " + ip);
		}
	}

	/** Sends from this phone's own address, so that the other phone knows who speaks. */
	private static boolean write(String data, InetAddress address, int port) {
		Socket socket = new Socket();
		try {
			String self = ConnectFriendActivity.GetConnectedHostIpAddress();
			if (!TextUtils.isEmpty(self)) {
				// Port 0 lets the system choose the local port. Only the address matters, because
				// listen takes the sender from the connection's remote address.
				socket.bind(new InetSocketAddress(InetAddress.getByName(self), 0));
			}
			socket.connect(new InetSocketAddress(address, port), 5000);
			OutputStream out = socket.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.flush();
			// Closing the socket in finally ends the stream, and that is how the listener knows
			// the message is complete.
			return true;
		} catch (IOException e) {
			Log.w(TAG, "send to " + address + ": " + e);
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				Log.w(TAG, e.toString());
			}
		}
	}

	private void listen(ServerSocket socket) {
		while (!socket.isClosed()) {
			try {
				Socket peer = socket.accept();
				try {
					// If a sender neither writes nor closes within 5000 ms, read throws and that
					// message is dropped with a log line.
					peer.setSoTimeout(5000);
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					InputStream in = peer.getInputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						data.write(buffer, 0, n);
					}
					onMessage(peer.getInetAddress().getHostAddress(), new IpMessageProtocol(data.toString("UTF-8")));
				} finally {
					peer.close();
				}
			} catch (IOException e) {
				// After stopLister this failure is expected and not logged; the loop condition
				// then ends the thread.
				if (!socket.isClosed()) {
					Log.w(TAG, "receive: " + e);
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "not a message: " + e);
			} catch (JSONException e) {
				Log.w(TAG, "bad entry: " + e);
			}
		}
	}

	private void onMessage(String ip, IpMessageProtocol msg) throws JSONException, IOException {
		String entry = msg.getConnectedUserEntry();
		int command = msg.getCommandNo();
		switch (command) {
			case IpMessageProtocol.JOIN:
				// A join request leaves the map alone: the screen gets a new FriendInfo for the
				// asker and decides.
				post(command, friend(ip, msg.getSenderName(), msg.getSenderAvatar()), 0);
				break;
			case IpMessageProtocol.REJECT:
			case IpMessageProtocol.BUSY:
				post(command, null, 0);
				break;
			case IpMessageProtocol.HELLO:
				// An empty entry is a joiner's hello, and only a phone already in the map gets the
				// list back; a non-empty entry is the host's list.
				if (entry.length() == 0) {
					// a joiner's hello: the host answers with the list, which keeps its bar
					if (users.containsKey(ip)) {
						send(command, userList(), ip);
					}
					break;
				}
				// The list replaces the map: the host that sent it and every listed phone are
				// added or renamed, and retainAll drops every other address. Example: the map
				// holds A, B and C, and the host lists B and D, so the map becomes the host, B and
				// D.
				JSONArray list = new JSONArray(entry);
				Set<String> listed = new HashSet<String>();
				addUser(ip, msg.getSenderName(), msg.getSenderAvatar());
				listed.add(ip);
				for (int i = 0; i < list.length(); i++) {
					JSONObject user = list.getJSONObject(i);
					addUser(user.getString("ip"), user.getString("name"), user.getString("avatar"));
					listed.add(user.getString("ip"));
				}
				users.keySet().retainAll(listed);
				post(command, null, 0);
				break;
			case IpMessageProtocol.LEAVE:
				// An empty entry means the sender itself leaves.
				String leaver = entry.length() > 0 ? entry : ip;
				boolean known = users.remove(leaver) != null;
				String self = ConnectFriendActivity.GetConnectedHostIpAddress();
				if (CommonUtils.isApIp(leaver)) {
					users.clear(); // the hotspot goes with its host
				} else if (known && (TextUtils.isEmpty(self) || CommonUtils.isApIp(self))) {
					// When this phone has no address or its address ends in .1, it acts as the
					// host and sends the shortened list to the joiners left.
					notifyAllRefersh();
				}
				if (known) {
					// Leavers that were not in the map are not reported; the screen gets the
					// sender's name and the leaver's address.
					post(command, new String[] {msg.getSenderName(), leaver}, 0);
				}
				break;
			case IpMessageProtocol.SMS:
				// The screen gets an array of the sender as a FriendInfo and the message list,
				// with the entry's length in arg1.
				JSONArray sms = new JSONArray(entry);
				ArrayList<Sms> smsList = new ArrayList<Sms>();
				for (int i = 0; i < sms.length(); i++) {
					JSONObject row = sms.getJSONObject(i);
					Sms one = new Sms();
					// A missing type, protocol or read key makes getInt throw and drops the whole
					// message; a missing body, date or address becomes null.
					one.setType(row.getInt("type"));
					one.setProtocol(row.getInt("protocol"));
					one.setRead(row.getInt("read"));
					one.setSmsbody(row.optString("body", null));
					one.setDate(row.optString("date", null));
					one.setPhoneNum(row.optString("address", null));
					smsList.add(one);
				}
				post(command, new Object[] {friend(ip, msg.getSenderName(), msg.getSenderAvatar()), smsList},
						entry.length());
				break;
			case IpMessageProtocol.HISTORY:
				JSONArray rows = new JSONArray(entry);
				ArrayList<UserHistory> historyList = new ArrayList<UserHistory>();
				for (int i = 0; i < rows.length(); i++) {
					UserHistory history = new UserHistory();
					for (Field field : UserHistory.class.getFields()) {
						// opt gives null for an absent key, and then the field keeps its default.
						// A number is narrowed to long for a long field and to int otherwise, and
						// a string is set as it is.
						Object value = rows.getJSONObject(i).opt(field.getName());
						try {
							if (value instanceof Number) {
								field.set(history, field.getType() == long.class ? (Object) ((Number) value).longValue()
										: (Object) ((Number) value).intValue());
							} else if (value instanceof String) {
								field.set(history, value);
							}
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
					historyList.add(history);
				}
				post(command, historyList, 0);
				break;
			default:
				Log.w(TAG, "unknown command " + command + " from " + ip);
		}
	}

	private static FriendInfo friend(String ip, String name, String avatar) {
		FriendInfo user = new FriendInfo();
		user.setIp(ip);
		user.setUserName(name);
		user.setAvatar(avatar);
		return user;
	}

	/**
	 * Called from the listener or sender thread; every event reaches the screen through
	 * ConnectFriendActivity.sendMessage.
	 */
	private static void post(int what, Object obj, int arg1) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg1;
		ConnectFriendActivity.sendMessage(msg);
	}
}
