package com.evteza.kkshare.config;

import android.content.Context;
import com.evteza.kkshare.been.Sms;

/** Received messages (issue 7 fills it). */
public class SmsInfoDB {
	public void insertSMSInfo(Context context, Sms sms) { }
}
