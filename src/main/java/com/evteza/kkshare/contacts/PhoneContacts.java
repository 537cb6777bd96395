package com.evteza.kkshare.contacts;

import java.util.ArrayList;

/** One contact as it is exported and imported: its name, numbers and e-mail addresses. */
public class PhoneContacts {
	public String name = "";
	/** {number, ContactsContract Phone.TYPE} pairs. */
	public ArrayList<String[]> phones = new ArrayList<String[]>();
	/** {address, ContactsContract Email.TYPE} pairs. */
	public ArrayList<String[]> emails = new ArrayList<String[]>();
}
