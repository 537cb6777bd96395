package com.evteza.kkshare.utils;

import android.os.Environment;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** What kind of file a transfer moves, and where the files made for sending are written. */
public class FileManagerUtils {
	public static final int TYPE_OTHER = 0;
	public static final int TYPE_APP = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_IMAGE = 3;
	public static final int TYPE_VIDEO = 4;
	public static final int TYPE_CONTACTS = 5;
	public static final int TYPE_SMS = 6;

	/** Names of the exported messages and contacts files, which are XML. */
	public static final String SMS_PREFIX = "sms_";
	public static final String CONTACTS_PREFIX = "contacts_";

	private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "aac", "amr", "m4a",
			"flac", "mid", "wma");
	private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv",
			"flv", "rmvb", "webm");

	/** 1 app, 2 audio, 3 image, 4 video, 5 exported contacts, 6 exported messages, 0 other. */
	public static int getFileType(File file) {
		String name = file.getName().toLowerCase(Locale.US);
		String ext = name.substring(name.lastIndexOf('.') + 1);
		if (ext.equals("xml") && name.startsWith(SMS_PREFIX)) {
			return TYPE_SMS;
		} else if (ext.equals("xml") && name.startsWith(CONTACTS_PREFIX)) {
			return TYPE_CONTACTS;
		} else if (ext.equals("apk")) {
			return TYPE_APP;
		} else if (AUDIO.contains(ext)) {
			return TYPE_AUDIO;
		} else if (IMAGE.contains(ext)) {
			return TYPE_IMAGE;
		} else if (VIDEO.contains(ext)) {
			return TYPE_VIDEO;
		}
		return TYPE_OTHER;
	}

	/**
	 * The folder of the exported messages and contacts and of the transfer manifests, hidden in
	 * external storage and apart from the received files in kkshare.
	 */
	public static File getExportDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), ".kkshare_export");
		dir.mkdirs();
		return dir;
	}
}
