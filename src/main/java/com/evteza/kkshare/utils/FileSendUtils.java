package com.evteza.kkshare.utils;

import android.content.Context;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import java.io.File;
import java.util.ArrayList;
import rapidant.common.ClientAndFileInfo;

/** Sends the picked files to friends (issue 7 fills it). */
public class FileSendUtils {
	public FileSendUtils(Context context, LeavePeerReceiver receiver) { }
	public void startFileSend() { }
	public void stopFileSend() { }
	public void sendFile(ArrayList<FileInfo> files, ArrayList<FriendInfo> friends) { }
	public void allLeavePeer() { }
	public static FileInfo getFileInfoByFile(File file) { return new FileInfo(); }
	public static UserHistory getUserHistoryByFileInfo(ClientAndFileInfo info) { return new UserHistory(); }
}
