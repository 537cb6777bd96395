/*
 * Writes and reads the manifest as XML. History2Xml puts each row under one root element as a
 * history element whose attributes are fileId, fileName, fileTitle, fileSize, fileType and
 * appPackageName, and Xml2History reads those attributes back into new rows. Only these six fields
 * travel, so a row read back has every other field at its default and the receiver fills in
 * addresses, times and statuses itself. Both methods open the file by path and close it in
 * finally, whether or not the read or write succeeded.
 */
package com.evteza.kkshare.utils;

import android.util.Xml;
import com.evteza.kkshare.been.UserHistory;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The "history_" manifest a sender sends before its files: one element per file with the fileId
 * its transfer carries, so the receiver can list every file before it arrives.
 */
public class HistoryParser {
	private static final String ROOT = "histories";
	private static final String ITEM = "history";

	/**
	 * Any element named history counts, at any depth, and the root's name is not checked. A
	 * missing or non-numeric fileSize or fileType makes parseLong or parseInt throw, and then the
	 * whole read fails instead of skipping that row.
	 */
	public static List<UserHistory> Xml2History(String path) throws Exception {
		ArrayList<UserHistory> list = new ArrayList<UserHistory>();
		InputStream in = new FileInputStream(path);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && ITEM.equals(parser.getName())) {
					UserHistory history = new UserHistory();
					history.fileId = parser.getAttributeValue(null, "fileId");
					history.fileName = parser.getAttributeValue(null, "fileName");
					history.fileTitle = parser.getAttributeValue(null, "fileTitle");
					history.fileSize = Long.parseLong(parser.getAttributeValue(null, "fileSize"));
					history.fileType = Integer.parseInt(parser.getAttributeValue(null, "fileType"));
					history.appPackageName = parser.getAttributeValue(null, "appPackageName");
					list.add(history);
				}
			}
		} finally {
			in.close();
		}
		return list;
	}

	/** Writes the manifest of these rows to path. */
	public static void History2Xml(List<UserHistory> list, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, ROOT);
			for (UserHistory history : list) {
				xml.startTag(null, ITEM);
				xml.attribute(null, "fileId", history.fileId);
				xml.attribute(null, "fileName", history.fileName);
				xml.attribute(null, "fileTitle", history.fileTitle);
				xml.attribute(null, "fileSize", String.valueOf(history.fileSize));
				xml.attribute(null, "fileType", String.valueOf(history.fileType));
				xml.attribute(null, "appPackageName", history.appPackageName);
				xml.endTag(null, ITEM);
			}
			xml.endTag(null, ROOT);
			xml.endDocument();
		} finally {
			out.close();
		}
	}
}
