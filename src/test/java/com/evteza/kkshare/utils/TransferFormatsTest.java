/*
 * Writes the transfer files and reads them back: a history manifest through HistoryParser,
 * messages through SmsUtils, and contacts through ContactManager and ConntactBackupSettings. It
 * then checks that the fields survive and that FileManagerUtils.getFileType classifies each
 * written file by its name. Each round trip also carries a second, nearly empty record. So fields
 * left null or lists left empty must be written and read without breaking the file or shifting the
 * records after them.
 */
package com.evteza.kkshare.utils;

import static org.junit.Assert.assertEquals;

import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.contacts.ConntactBackupSettings;
import com.evteza.kkshare.contacts.ContactManager;
import com.evteza.kkshare.contacts.ContactXMLFunctions;
import com.evteza.kkshare.contacts.PhoneContacts;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The formats a transfer rests on: the manifest, messages and contacts files and the type codes. */
@RunWith(RobolectricTestRunner.class)
public class TransferFormatsTest {
	/**
	 * Holds XML-special characters, both kinds of quote, a non-ASCII letter and a newline, so any
	 * text field that is not escaped, or is cut at a line break, fails to read back equal.
	 */
	private static final String ODD = "Tom & \"Jerry\" <ü> 'x'\nline 2";

	@Test
	public void manifestRoundTripKeepsWhatTheReceiverMatchesOn() throws Exception {
		UserHistory row = new UserHistory();
		row.fileId = "1700000000000-3";
		row.fileName = "Contacts_2024.xml";
		row.fileTitle = ODD;
		// Five billion is above Integer.MAX_VALUE (2147483647), so the size must stay a long all
		// the way through the manifest.
		row.fileSize = 5000000000L;
		row.fileType = FileManagerUtils.TYPE_CONTACTS;
		row.appPackageName = "com.example.notes";
		// Only its id is set and the rest stay null, yet it must still come back as the second
		// record, in order.
		UserHistory other = new UserHistory();
		other.fileId = "1700000000000-4";
		File path = new File(FileManagerUtils.getExportDir(), "history_1.xml");
		HistoryParser.History2Xml(Arrays.asList(row, other), path.getPath());

		List<UserHistory> read = HistoryParser.Xml2History(path.getPath());

		assertEquals(2, read.size());
		UserHistory back = read.get(0);
		assertEquals(Arrays.asList(row.fileId, row.fileName, row.fileTitle, row.fileSize, FileManagerUtils.TYPE_CONTACTS, row.appPackageName),
				Arrays.asList(back.fileId, back.fileName, back.fileTitle, back.fileSize, back.fileType, back.appPackageName));
		assertEquals(other.fileId, read.get(1).fileId);
	}

	@Test
	public void messagesRoundTripThroughTheirXmlFile() {
		Sms sms = new Sms();
		sms.setType(2);
		sms.setProtocol(0);
		sms.setRead(1);
		sms.setSmsbody(ODD);
		sms.setDate("1700000000000");
		sms.setPhoneNum("+15550100");
		FileInfo file = SmsUtils.exportSms2Xml(new ArrayList<Sms>(Arrays.asList(sms, new Sms())));

		ArrayList<Sms> read = SmsUtils.parseSmsXml(file.getFilePath());

		assertEquals(FileManagerUtils.TYPE_SMS, FileManagerUtils.getFileType(new File(file.getFilePath())));
		assertEquals(2, read.size());
		Sms back = read.get(0);
		assertEquals(Arrays.asList(2, 0, 1, ODD, "1700000000000", "+15550100"), Arrays.asList(back.getType(),
				back.getProtocol(), back.getRead(), back.getSmsbody(), back.getDate(), back.getPhoneNum()));
		// A file that does not exist yields an empty list rather than an exception.
		assertEquals(0, SmsUtils.parseSmsXml(new File("missing.xml").getPath()).size());
	}

	@Test
	public void contactsRoundTripThroughTheirXmlFile() {
		PhoneContacts ann = new PhoneContacts();
		ann.name = ODD;
		ann.phones.add(new String[] {"555-0101", "2"});
		ann.phones.add(new String[] {"555-0102", "1"});
		ann.emails.add(new String[] {"ann@example.com", "1"});
		String path = ConntactBackupSettings.getBackupXMLFilename("Contacts_2024-01-01-10-00-00");
		assertEquals(true, ConntactBackupSettings.exportToXML(
				ContactManager.contacts2XMLString(new ArrayList<PhoneContacts>(Arrays.asList(ann, new PhoneContacts()))), path));

		ArrayList<PhoneContacts> read = ContactManager.getContactsFromXMLFile(path);

		assertEquals(FileManagerUtils.TYPE_CONTACTS, FileManagerUtils.getFileType(new File(path)));
		// Both contacts are counted, so a contact with no name, phones or emails is still written
		// as a node of its own.
		assertEquals(2, ContactXMLFunctions.countNodes(ContactXMLFunctions.getXMLDocumentFromXMLFile(path), "contact"));
		assertEquals(ODD, read.get(0).name);
		// The second phone keeps its place and its type string, so entries are read back in the
		// order they were written.
		assertEquals("555-0102", read.get(0).phones.get(1)[0]);
		assertEquals("1", read.get(0).phones.get(1)[1]);
		assertEquals("ann@example.com", read.get(0).emails.get(0)[0]);
		assertEquals(0, read.get(1).phones.size());
		assertEquals(0, ContactXMLFunctions.countNodes(ContactXMLFunctions.getXMLDocumentFromXMLFile("missing.xml"), "contact"));
	}

	@Test
	public void fileTypeCodes() {
		String[] names = {"Notes.apk", "song.MP3", "a.jpg", "b.png", "clip.mp4", "Contacts_1.xml", "sms_1.xml",
				"history_1.xml", "notes.txt", "README"};
		// Upper-case song.MP3 still maps to 2, and history_1.xml maps to 0 although it is XML, so
		// the name and not only the extension decides the code.
		int[] codes = {1, 2, 3, 3, 4, 5, 6, 0, 0, 0};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], codes[i], FileManagerUtils.getFileType(new File("/sdcard/kkshare", names[i])));
		}
	}
}
