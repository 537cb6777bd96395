package com.evteza.kkshare.config;

import android.content.Context;

/** The remembered joiners (issue 6 fills it). */
public class WhiteUserDB {
	public boolean isWhitelistUser(Context context, String ip, String name) { return false; }
	public void insertWhiteUserList(Context context, String ip, String name, String avatar) { }
}
