package com.evteza.kkshare.utils;

import android.content.Context;
import com.evteza.kkshare.been.UserHistory;

/** Writes history rows on a worker thread (issue 4 fills it). */
public class DBUtil {
	public DBUtil(Context context) { }
	public void startManagerHistory(UserHistory history) { }
	public void stopManagerHistory() { }
}
