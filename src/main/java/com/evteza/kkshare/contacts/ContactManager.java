package com.evteza.kkshare.contacts;

import android.content.ContentResolver;
import android.os.Handler;
import java.util.ArrayList;

/** (issue 7 fills it) */
public class ContactManager {
	public static ArrayList<PhoneContacts> getContacts(ContentResolver resolver, Handler handler, ArrayList<String> ids) { return new ArrayList<PhoneContacts>(); }
	public static String contacts2XMLString(ArrayList<PhoneContacts> contacts) { return ""; }
	public static ArrayList<PhoneContacts> getContactsFromXMLFile(String path) { return new ArrayList<PhoneContacts>(); }
	public static void createRawContact(ContentResolver resolver, PhoneContacts contact, String path) { }
}
