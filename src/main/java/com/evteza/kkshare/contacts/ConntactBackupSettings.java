package com.evteza.kkshare.contacts;

import android.util.Log;
import com.evteza.kkshare.utils.FileManagerUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Where exported contacts are written, and the writing. */
public class ConntactBackupSettings {

	/** The path of the export named name: name.xml in the export folder. */
	public static String getBackupXMLFilename(String name) {
		return new File(FileManagerUtils.getExportDir(), name + ".xml").getPath();
	}

	/** Writes xml to path; false when that fails. */
	public static Boolean exportToXML(String xml, String path) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(xml.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Log.e("ConntactBackupSettings", "exportToXML " + path, e);
			return false;
		}
	}
}
