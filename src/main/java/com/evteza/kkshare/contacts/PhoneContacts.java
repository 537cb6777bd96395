package com.evteza.kkshare.contacts;

/** (issue 7 fills it) */
public class PhoneContacts {
}
