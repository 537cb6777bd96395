package com.evteza.kkshare.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.ui.activitys.ConnectFriendActivity;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import rapidant.FileSendClient;
import rapidant.common.ClientAndFileInfo;
import rapidant.common.FileStatusInfo;
import rapidant.listener.FileSendListener;

/**
 * Sends the picked files to friends: to each friend one transfer (rapidant's FileSendClient) that
 * carries first a "history_" manifest listing the files with their fileIds, then the files. Each
 * file gets a history row (sendFlag 1; fileStatus 1 sending, 2 sent, 3 failed).
 */
public class FileSendUtils implements LeavePeerReceiver.LeavePeerListener {
	private static final String TAG = "FileSendUtils";
	private static int sLastId = 0;

	private final Context mContext;
	private final LeavePeerReceiver mLeavePeerReceiver;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The transfers in progress; used on the main thread only. */
	private final ArrayList<FileSendClient> mClients = new ArrayList<FileSendClient>();

	public FileSendUtils(Context context, LeavePeerReceiver receiver) {
		mContext = context;
		mLeavePeerReceiver = receiver;
	}

	/** Listens for peers leaving on the receiver the screen gave for sending. */
	public void startFileSend() {
		mLeavePeerReceiver.setLeavePeerListener(this);
	}

	/** Ends every transfer in progress; the files not received yet are marked failed. */
	public void stopFileSend() {
		stopClients(null);
	}

	public void sendFile(ArrayList<FileInfo> files, ArrayList<FriendInfo> friends) {
		final ConnectFriendActivity activity = (ConnectFriendActivity) mContext;
		for (FriendInfo friend : friends) {
			final ArrayList<ClientAndFileInfo> items = new ArrayList<ClientAndFileInfo>();
			final HashMap<ClientAndFileInfo, UserHistory> rows = new HashMap<ClientAndFileInfo, UserHistory>();
			ArrayList<UserHistory> manifest = new ArrayList<UserHistory>();
			int last = 0;
			for (FileInfo file : files) {
				ClientAndFileInfo item = getClientAndFileInfo(file);
				UserHistory history = getUserHistoryByFileInfo(item);
				history.userAddr = friend.getIp();
				history.userName = friend.getUserName();
				history.fileStatus = 1;
				// ids keep increasing within the batch, whatever the view reports
				history.dbId = Math.max(activity.historyView.getLastHistoryIndex() + 1, last + 1);
				last = history.dbId;
				activity.addHistoryItemViewAndDB(history);
				items.add(item);
				rows.put(item, history);
				manifest.add(history);
			}
			String id = newFileId();
			File list = new File(FileManagerUtils.getExportDir(), "history_" + id + ".xml");
			try {
				HistoryParser.History2Xml(manifest, list.getPath());
			} catch (IOException e) {
				// the manifest's send then fails, and with it every row
				Log.e(TAG, "manifest " + list, e);
			}
			ClientAndFileInfo listItem = new ClientAndFileInfo();
			listItem.fileId = id;
			listItem.fileName = list.getName();
			listItem.fileTitle = list.getName();
			listItem.fileSize = list.length();
			listItem.fileSrc = list.getPath();
			items.add(0, listItem);

			final FileSendClient client = new FileSendClient(friend.getIp(), ConnectFriendActivity.hostNickName,
					new FileSendListener() {
						public void alertFileSendStatus(ClientAndFileInfo info, FileStatusInfo status) {
							UserHistory history = rows.get(info);
							if (history != null) {
								ThreadUtils.getThreadMoveFileStatus(activity, status, history.dbId).start();
							}
						}

						public void alertFileSendFinish(ClientAndFileInfo info, final boolean success) {
							final UserHistory history = rows.get(info);
							if (history == null) {
								return;
							}
							mHandler.post(new Runnable() {
								public void run() {
									history.fileStatus = success ? 2 : 3;
									history.finishTime = CommonUtils.getCurrentTimeByFormat("yyyy-MM-dd HH:mm:ss");
									history.sendFlag = 1;
									history.dbFlag = 2;
									activity.mDBUtil.startManagerHistory(history);
									ThreadUtils.getThreadSendFileFinish(activity, history).start();
								}
							});
						}
					});
			mClients.add(client);
			ConnectFriendActivity.fileSendTaskFlag = true;
			new Thread("FileSend-" + friend.getIp()) {
				@Override
				public void run() {
					client.send(items);
					mHandler.post(new Runnable() {
						public void run() {
							mClients.remove(client);
							// the last transfer done, the send-back dialog asks what next
							if (mClients.isEmpty()) {
								ConnectFriendActivity.fileSendTaskFlag = false;
								if (!client.isStopped()) {
									activity.onDlgForSendAllFileBack();
								}
							}
						}
					});
				}
			}.start();
		}
	}

	/** Every peer left: their transfers end. */
	@Override
	public void allLeavePeer() {
		stopClients(null);
	}

	@Override
	public void leavePeer(String ipAddr, String nickName) {
		stopClients(ipAddr);
	}

	private void stopClients(String ip) {
		for (FileSendClient client : mClients) {
			if (ip == null || ip.equals(client.getHost())) {
				client.stop();
			}
		}
	}

	public static FileInfo getFileInfoByFile(File file) {
		FileInfo info = new FileInfo();
		String name = file.getName();
		info.setFileName(name);
		info.setFilePath(file.getPath());
		info.setFileSize(file.length());
		info.setExtraName(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		return info;
	}

	/** The row of a file in transfer (fileStatus 11, receiving; a sender sets its own). */
	public static UserHistory getUserHistoryByFileInfo(ClientAndFileInfo info) {
		UserHistory history = new UserHistory();
		history.fileId = info.fileId;
		history.startTime = CommonUtils.getCurrentTimeByFormat("yyyy-MM-dd HH:mm:ss");
		history.finishTime = history.startTime;
		history.userAddr = text(info.clientAddr);
		history.userName = text(info.clientName);
		history.fileTitle = text(info.fileTitle);
		history.fileStatus = 11;
		history.fileSize = info.fileSize;
		history.fileName = text(info.fileName);
		history.fileSrc = text(info.fileSrc);
		history.fileType = FileManagerUtils.getFileType(new File(history.fileName));
		history.appPackageName = text(info.appPackagename);
		return history;
	}

	/**
	 * What a picked item travels as. An app's item is titled with its label: it is sent as
	 * label.apk, with the package name of the installed app whose APK it is.
	 */
	private ClientAndFileInfo getClientAndFileInfo(FileInfo file) {
		File source = new File(file.getFilePath());
		String name = source.getName();
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
		ClientAndFileInfo item = new ClientAndFileInfo();
		item.fileId = newFileId();
		item.fileTitle = file.getFileName() == null ? name : file.getFileName();
		item.fileName = item.fileTitle.toLowerCase(Locale.US).endsWith(ext.toLowerCase(Locale.US))
				? item.fileTitle : item.fileTitle + ext;
		item.fileSize = source.length();
		item.fileSrc = source.getPath();
		item.appPackagename = "";
		if (FileManagerUtils.getFileType(source) == FileManagerUtils.TYPE_APP) {
			for (ApplicationInfo app : mContext.getPackageManager().getInstalledApplications(0)) {
				if (source.getPath().equals(app.sourceDir)) {
					item.appPackagename = app.packageName;
				}
			}
		}
		return item;
	}

	private static synchronized String newFileId() {
		return System.currentTimeMillis() + "-" + (++sLastId);
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
