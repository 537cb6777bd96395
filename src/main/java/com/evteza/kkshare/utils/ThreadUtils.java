package com.evteza.kkshare.utils;

import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;
import rapidant.common.FileStatusInfo;

/** The threads that update history rows (issue 4 fills it). */
public class ThreadUtils {
	public static Thread getThreadReceiveFileStart(ConnectFriendActivity activity, UserHistory history) { return new Thread(); }
	public static Thread getThreadReceiveFileStart2(ConnectFriendActivity activity, UserHistory history) { return new Thread(); }
	public static Thread getThreadMoveFileStatus(ConnectFriendActivity activity, double speed, int dbId) { return new Thread(); }
	public static Thread getThreadMoveFileStatus(ConnectFriendActivity activity, FileStatusInfo status, int dbId) { return new Thread(); }
	public static Thread getThreadSendFileFinish(ConnectFriendActivity activity, UserHistory history) { return new Thread(); }
	public static Thread getThreadReceiveFileFinish(ConnectFriendActivity activity, UserHistory history) { return new Thread(); }
}
