package com.evteza.kkshare.wifihotspot.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * One message of the link between phones, as text: "version:senderName:senderAvatar:commandNo:entry".
 * The name and the avatar are URL-encoded, the entry (the user list, the messages, the leaver's
 * address) is the rest of the line. A message ends at its first NUL.
 */
public class IpMessageProtocol {
	/** A joiner asks the host to let it in. */
	public static final int JOIN = 1;
	public static final int REJECT = 3;
	/** A joiner's hello (no entry); the host's answer carries the user list. */
	public static final int HELLO = 5;
	/** A phone leaves; the entry is its address. */
	public static final int LEAVE = 6;
	public static final int BUSY = 36;
	public static final int SMS = 40;
	public static final int HISTORY = 41;

	private String version = "1";
	private String senderName = "";
	private String senderAvatar = "";
	private int commandNo;
	private String connectedUserEntry = "";

	public IpMessageProtocol() {
	}

	/** Reads a message back; throws IllegalArgumentException when it is not one. */
	public IpMessageProtocol(String protocolString) {
		int end = protocolString.indexOf('\0');
		String[] parts = (end < 0 ? protocolString : protocolString.substring(0, end)).split(":", 5);
		if (parts.length < 4) {
			throw new IllegalArgumentException("not a message: " + protocolString);
		}
		version = parts[0];
		senderName = decode(parts[1]);
		senderAvatar = decode(parts[2]);
		commandNo = Integer.parseInt(parts[3]);
		connectedUserEntry = parts.length > 4 ? parts[4] : "";
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSenderName(String name) {
		this.senderName = name;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderAvatar(String avatar) {
		this.senderAvatar = avatar;
	}

	public String getSenderAvatar() {
		return senderAvatar;
	}

	public void setCommandNo(int commandNo) {
		this.commandNo = commandNo;
	}

	public int getCommandNo() {
		return commandNo;
	}

	public void setConnectedUserEntry(String entry) {
		this.connectedUserEntry = entry;
	}

	public String getConnectedUserEntry() {
		return connectedUserEntry;
	}

	public String getProtocolString() {
		return version + ":" + encode(senderName) + ":" + encode(senderAvatar) + ":" + commandNo + ":"
				+ connectedUserEntry;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
