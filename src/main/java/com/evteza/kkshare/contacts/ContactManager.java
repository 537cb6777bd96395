/*
 * Moves contacts between the phone's contacts provider and XML in both directions. getContacts
 * reads the Data rows for the given contact ids into PhoneContacts, and contacts2XMLString writes
 * them as XML. getContactsFromXMLFile parses such a file back, and createRawContact inserts one
 * parsed contact as a new raw contact, with one Data row for the name and one for each number and
 * address. Each phone or e-mail travels as a two-element array, value first and type code second,
 * and every step keeps that order.
 */
package com.evteza.kkshare.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.util.Xml;
import java.io.StringWriter;
import java.util.ArrayList;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Contacts between the phone's address book and the XML that carries them:
 * &lt;contacts&gt;&lt;contact&gt;&lt;name/&gt;&lt;phone type=""/&gt;&lt;email type=""/&gt;&lt;/contact&gt;&lt;/contacts&gt;.
 */
public class ContactManager {
	private static final String TAG = "ContactManager";

	/** Reads the contacts with these ids, telling handler (what 1, arg1 = count so far) after each. */
	public static ArrayList<PhoneContacts> getContacts(ContentResolver resolver, Handler handler, ArrayList<String> ids) {
		ArrayList<PhoneContacts> list = new ArrayList<PhoneContacts>();
		for (String id : ids) {
			PhoneContacts contact = new PhoneContacts();
			// Each id gets one query over all of its Data rows: DATA1 holds the value, which for a
			// name row is the display name, and DATA2 holds the type code.
			Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] {Data.MIMETYPE, Data.DATA1, Data.DATA2},
					Data.CONTACT_ID + "=?", new String[] {id}, null);
			// When the cursor is null an empty contact is still added, so the result has one entry
			// per id, in the order of ids.
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						String mime = cursor.getString(0);
						String[] value = new String[] {cursor.getString(1), cursor.getString(2)};
						if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
							// If a contact has several name rows, the last one read wins.
							contact.name = value[0];
						} else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
							contact.phones.add(value);
						} else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
							contact.emails.add(value);
						}
					}
				} finally {
					cursor.close();
				}
			}
			list.add(contact);
			// arg1 counts the contacts read so far; with three ids the handler gets 1, 2 and then
			// 3. handler must not be null.
			Message msg = handler.obtainMessage(1);
			msg.arg1 = list.size();
			handler.sendMessage(msg);
		}
		return list;
	}

	public static String contacts2XMLString(ArrayList<PhoneContacts> contacts) {
		StringWriter writer = new StringWriter();
		try {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(writer);
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "contacts");
			for (PhoneContacts contact : contacts) {
				xml.startTag(null, "contact");
				// A null value is written as empty text, never as a missing element.
				xml.startTag(null, "name").text(text(contact.name)).endTag(null, "name");
				writeItems(xml, "phone", contact.phones);
				writeItems(xml, "email", contact.emails);
				xml.endTag(null, "contact");
			}
			xml.endTag(null, "contacts");
			xml.endDocument();
		} catch (Exception e) {
			Log.e(TAG, "contacts2XMLString", e);
		}
		return writer.toString();
	}

	private static void writeItems(XmlSerializer xml, String tag, ArrayList<String[]> items) throws Exception {
		for (String[] item : items) {
			// For example, {"5550100", "2"} becomes <phone type="2">5550100</phone>.
			xml.startTag(null, tag).attribute(null, "type", text(item[1])).text(text(item[0])).endTag(null, tag);
		}
	}

	public static ArrayList<PhoneContacts> getContactsFromXMLFile(String path) {
		ArrayList<PhoneContacts> list = new ArrayList<PhoneContacts>();
		Document document = ContactXMLFunctions.getXMLDocumentFromXMLFile(path);
		// A missing or unreadable file gives an empty list instead of an exception.
		if (document == null) {
			return list;
		}
		// getElementsByTagName searches all descendants, so contact elements are found at any
		// depth.
		NodeList nodes = document.getElementsByTagName("contact");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			PhoneContacts contact = new PhoneContacts();
			NodeList names = node.getElementsByTagName("name");
			// Only the first name element counts; a contact without one keeps the default empty
			// name.
			if (names.getLength() > 0) {
				contact.name = names.item(0).getTextContent();
			}
			readItems(node, "phone", contact.phones);
			readItems(node, "email", contact.emails);
			list.add(contact);
		}
		return list;
	}

	private static void readItems(Element node, String tag, ArrayList<String[]> items) {
		NodeList nodes = node.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element item = (Element) nodes.item(i);
			// A missing type attribute reads as the empty string, and insertData then leaves the
			// type unset.
			items.add(new String[] {item.getTextContent(), item.getAttribute("type")});
		}
	}

	/** Adds the contact to the phone's address book as a new raw contact (path: the file it came from). */
	public static void createRawContact(ContentResolver resolver, PhoneContacts contact, String path) {
		ContentValues values = new ContentValues();
		// With a null account type and name, the raw contact is stored on the device and tied to
		// no sync account.
		values.putNull(RawContacts.ACCOUNT_TYPE);
		values.putNull(RawContacts.ACCOUNT_NAME);
		Uri raw = resolver.insert(RawContacts.CONTENT_URI, values);
		// Without a raw contact id no data row can be attached, so none are written.
		if (raw == null) {
			Log.e(TAG, "createRawContact: not created from " + path);
			return;
		}
		long rawId = ContentUris.parseId(raw);
		// The name row is inserted even when the name is empty.
		insertData(resolver, rawId, StructuredName.CONTENT_ITEM_TYPE, contact.name, null);
		for (String[] phone : contact.phones) {
			insertData(resolver, rawId, Phone.CONTENT_ITEM_TYPE, phone[0], phone[1]);
		}
		for (String[] email : contact.emails) {
			insertData(resolver, rawId, Email.CONTENT_ITEM_TYPE, email[0], email[1]);
		}
	}

	private static void insertData(ContentResolver resolver, long rawId, String mime, String value, String type) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, mime);
		values.put(Data.DATA1, value);
		// A type that is not an integer makes parseInt throw NumberFormatException out of
		// createRawContact; any rows already inserted for this contact remain.
		if (type != null && type.length() > 0) {
			values.put(Data.DATA2, Integer.parseInt(type));
		}
		resolver.insert(Data.CONTENT_URI, values);
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
