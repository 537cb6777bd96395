/*
 * Turns a list of messages into an XML file in the export folder and back again. Each message is
 * one sms element: its attributes hold the type, protocol, read flag, date and address, and its
 * text is the body. exportSms2Xml returns the file as a FileInfo ready to send, and parseSmsXml
 * rebuilds the messages from such a file.
 */
package com.evteza.kkshare.utils;

import android.util.Log;
import android.util.Xml;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.Sms;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** Messages travel as an XML file ("sms_…xml", file type 6): one element per message. */
public class SmsUtils {
	private static final String TAG = "SmsUtils";

	/** Writes the messages to a new file in the export folder (a failed write is logged). */
	public static FileInfo exportSms2Xml(ArrayList<Sms> list) {
		String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		// The sms_ prefix plus a millisecond stamp plus .xml makes FileManagerUtils.getFileType
		// return type 6, and exports made in different milliseconds get different files.
		File file = new File(FileManagerUtils.getExportDir(), FileManagerUtils.SMS_PREFIX + stamp + ".xml");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				XmlSerializer xml = Xml.newSerializer();
				xml.setOutput(out, "UTF-8");
				xml.startDocument("UTF-8", true);
				xml.startTag(null, "smses");
				for (Sms sms : list) {
					xml.startTag(null, "sms");
					xml.attribute(null, "type", String.valueOf(sms.getType()));
					xml.attribute(null, "protocol", String.valueOf(sms.getProtocol()));
					xml.attribute(null, "read", String.valueOf(sms.getRead()));
					// A null date or address is written as an empty attribute, so it comes back
					// from parseSmsXml as "" and not null.
					xml.attribute(null, "date", sms.getDate() == null ? "" : sms.getDate());
					xml.attribute(null, "address", sms.getPhoneNum() == null ? "" : sms.getPhoneNum());
					xml.text(sms.getSmsbody() == null ? "" : sms.getSmsbody());
					xml.endTag(null, "sms");
				}
				xml.endTag(null, "smses");
				xml.endDocument();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "exportSms2Xml", e);
		}
		// The FileInfo is built even when the write failed, from whatever file is on disk.
		return FileSendUtils.getFileInfoByFile(file);
	}

	/** Reads a file written by exportSms2Xml; what cannot be read is left out. */
	public static ArrayList<Sms> parseSmsXml(String path) {
		ArrayList<Sms> list = new ArrayList<Sms>();
		try {
			InputStream in = new FileInputStream(path);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && "sms".equals(parser.getName())) {
						Sms sms = new Sms();
						sms.setType(Integer.parseInt(parser.getAttributeValue(null, "type")));
						sms.setProtocol(Integer.parseInt(parser.getAttributeValue(null, "protocol")));
						sms.setRead(Integer.parseInt(parser.getAttributeValue(null, "read")));
						sms.setDate(parser.getAttributeValue(null, "date"));
						sms.setPhoneNum(parser.getAttributeValue(null, "address"));
						// nextText takes the element's text as the body.
						sms.setSmsbody(parser.nextText());
						list.add(sms);
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A missing or non-numeric number attribute, or bad XML, ends the whole read here, so
			// only the messages read before it are returned.
			Log.e(TAG, "parseSmsXml " + path, e);
		}
		return list;
	}
}
