package com.evteza.kkshare.contacts;

import android.util.Log;
import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

/** Reads a contacts XML file (see ContactManager.contacts2XMLString). */
public class ContactXMLFunctions {

	/** The parsed file, or null when it cannot be read. */
	public static Document getXMLDocumentFromXMLFile(String path) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		} catch (Exception e) {
			Log.e("ContactXMLFunctions", "getXMLDocumentFromXMLFile " + path, e);
			return null;
		}
	}

	/** The number of elements with this name; 0 without a document. */
	public static int countNodes(Document document, String name) {
		return document == null ? 0 : document.getElementsByTagName(name).getLength();
	}
}
