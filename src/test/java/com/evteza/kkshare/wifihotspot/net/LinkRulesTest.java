/*
 * Turns an IpMessageProtocol into its wire string and parses that back, checking that fields
 * survive and that malformed text is refused. Also checks that the WhiteUserDB whitelist matches
 * an entry only when both the address and the name agree.
 */
package com.evteza.kkshare.wifihotspot.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.evteza.kkshare.config.WhiteUserDB;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the link: its messages read back as sent, the whitelist matches address and name. */
@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {

	@Test
	public void messageReadsBackAsSentUpToItsNul() {
		IpMessageProtocol msg = new IpMessageProtocol();
		msg.setVersion("1");
		msg.setSenderName("Zoë: 100% & co");
		// The sender name carries a colon, a percent sign and an ampersand, and must still read
		// back whole next to the other fields.
		msg.setSenderAvatar("custom_avatar");
		msg.setCommandNo(IpMessageProtocol.SMS);
		msg.setConnectedUserEntry("[{\"body\":\"at 10:30\"}]");
		// Parsing must stop at the appended NUL, so nothing after it leaks into the last field.
		IpMessageProtocol back = new IpMessageProtocol(msg.getProtocolString() + "\0");
		assertEquals("Zoë: 100% & co", back.getSenderName());
		assertEquals("custom_avatar", back.getSenderAvatar());
		assertEquals(IpMessageProtocol.SMS, back.getCommandNo());
		assertEquals("[{\"body\":\"at 10:30\"}]", back.getConnectedUserEntry());

		msg.setCommandNo(IpMessageProtocol.HELLO);
		msg.setConnectedUserEntry("\0");
		// An entry that is only a NUL reads back as the empty string, since everything from the
		// NUL on is dropped.
		assertEquals("", new IpMessageProtocol(msg.getProtocolString() + "\0").getConnectedUserEntry());
		// Text not in the message's form is refused with IllegalArgumentException rather than read
		// as a message, even when it is split by colons.
		assertThrows(IllegalArgumentException.class, () -> new IpMessageProtocol("GET / HTTP/1.1"));
		assertThrows(IllegalArgumentException.class, () -> new IpMessageProtocol("1:a:0:join:"));
	}

	@Test
	public void whitelistMatchesAddressAndName() {
		Context context = RuntimeEnvironment.getApplication();
		WhiteUserDB db = new WhiteUserDB();
		assertFalse(db.isWhitelistUser(context, "127.0.0.2", "O'Neil"));
		// The apostrophe in the name must be stored and matched as it is.
		db.insertWhiteUserList(context, "127.0.0.2", "O'Neil", "1");
		assertTrue(db.isWhitelistUser(context, "127.0.0.2", "O'Neil"));
		assertFalse(db.isWhitelistUser(context, "127.0.0.2", "Ann"));
		assertFalse(db.isWhitelistUser(context, "127.0.0.3", "O'Neil"));
	}
}
