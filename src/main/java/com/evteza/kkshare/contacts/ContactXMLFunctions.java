package com.evteza.kkshare.contacts;

import org.w3c.dom.Document;

/** (issue 7 fills it) */
public class ContactXMLFunctions {
	public static Document getXMLDocumentFromXMLFile(String path) { return null; }
	public static int countNodes(Document document, String name) { return 0; }
}
