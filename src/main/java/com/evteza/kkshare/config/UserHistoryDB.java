package com.evteza.kkshare.config;

import android.content.Context;
import com.evteza.kkshare.been.UserHistory;

/** The history table (issue 4 fills it). */
public class UserHistoryDB {
	public void deleteUserHistory(Context context, UserHistory history) { }
}
