package com.evteza.kkshare.utils;

import java.io.File;

/** (issue 7 fills it) */
public class FileManagerUtils {
	public static int getFileType(File file) { return 0; }
}
