package com.evteza.kkshare.utils;

import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.Sms;
import java.util.ArrayList;

/** (issue 7 fills it) */
public class SmsUtils {
	public static FileInfo exportSms2Xml(ArrayList<Sms> list) { return new FileInfo(); }
	public static ArrayList<Sms> jxXml(String path) { return new ArrayList<Sms>(); }
}
