package com.evteza.kkshare.utils;

/** (issue 3 fills it) */
public class PinyinUtils {
	public static String getPinYin(String text) { return text; }
}
