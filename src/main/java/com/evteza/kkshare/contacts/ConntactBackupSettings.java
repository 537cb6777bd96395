package com.evteza.kkshare.contacts;

/** (issue 7 fills it) */
public class ConntactBackupSettings {
	public static String getBackupXMLFilename(String name) { return name; }
	public static Boolean exportToXML(String xml, String path) { return false; }
}
