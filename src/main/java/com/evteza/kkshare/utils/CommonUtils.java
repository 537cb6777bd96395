package com.evteza.kkshare.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

	/** The hotspot's host is the first address of its subnet: x.y.z.1. */
	public static boolean isApIp(String ip) {
		return ip != null && ip.endsWith(".1");
	}

	/** The hotspot host's address in the subnet of the given address. */
	public static String GetApAddress(String ip) {
		if (ip == null || ip.lastIndexOf('.') < 0) {
			return ip;
		}
		return ip.substring(0, ip.lastIndexOf('.')) + ".1";
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static String getCurrentTimeByFormat(String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
	}
}
