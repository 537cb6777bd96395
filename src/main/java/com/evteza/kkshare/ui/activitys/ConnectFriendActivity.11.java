package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.Contact;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.config.SmsInfoDB;
import com.evteza.kkshare.receiver.ChangeFileReceiver;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.receiver.PackageReceiver;
import com.evteza.kkshare.ui.view.FileTabView;
import com.evteza.kkshare.ui.view.HistoryTabView;
import com.evteza.kkshare.ui.view.MediaTabView;
import com.evteza.kkshare.ui.view.SmsTabView;
import com.evteza.kkshare.ui.widget.CommonDialog;
import com.evteza.kkshare.utils.CommonUtils;
import com.evteza.kkshare.utils.DBUtil;
import com.evteza.kkshare.utils.FileManagerUtils;
import com.evteza.kkshare.utils.FileSendUtils;
import com.evteza.kkshare.utils.HistoryParser;
import com.evteza.kkshare.utils.SmsUtils;
import com.evteza.kkshare.utils.ThreadUtils;
import com.evteza.kkshare.wifihotspot.tools.WifiAdmin;

import java.io.File;
import java.util.ArrayList;
import rapidant.common.ClientAndFileInfo;
import rapidant.common.FileStatusInfo;
import rapidant.listener.FileReceiveListener;

/**
 * 连接好友显示界面
 * 
 */
public class ConnectFriendActivity extends Activity implements View.OnClickListener, BaseTask.TaskListener,
        PackageReceiver.PackageUpdateListener, Animation.AnimationListener, FileReceiveListener,
        ChangeFileReceiver.ChangeFileListener, LeavePeerReceiver.LeavePeerListener {
    private String LOG_TAG = ConnectFriendActivity.class.getSimpleName();
    /**
     * Static handle used by the background threads and the static senders below. It must be set
     * before any callback arrives.
     */
    public static ConnectFriendActivity instance = null;
    /**
     * Iterated without a null check by the receive callbacks, so it must be non-null by then.
     */
    public static ArrayList<FriendInfo> connected_friend_list;
    public static WifiAdmin wifiAdmin;
    public boolean mShouldLockHistory = false;
    public CommonDialog mDlgReceiveBack = null;
    private static CommonDialog noConnectionUserDlg;
    public boolean isWifiApCreatedStatus = false;
    public boolean isConnectingTryUser = false;
    public boolean isshowNoConnectionUserDlg = false;
    public CountDownTimer mcreatedApWaitingTimer;

    private static TextView txt_create_group;
    private static ImageView view_create_group;
    private TextView connected_waiting_tv;

    public SmsTabView smsView;
    public HistoryTabView historyView;
    public static MediaTabView mediaView;
    public static FileTabView fileView;

    private int media_cnt = 0;
    private int image_cnt = 0;
    private int audio_cnt = 0;
    private int video_cnt = 0;

    private int app_cnt = 0;

    private int sms_cnt = 0;

    private int file_cnt = 0;
    private int file_inbox_cnt = 0;
    private int file_sdcard_cnt = 0;
    public static int mSelectedCnt = 0;
    public static boolean is_connected_user = false;
    public static boolean receiveHistory = false;
    public static boolean fileReceiveFlag = false;
    public TextView mTxtFileCount;
    public static WifiManager mWifiManager = null;
    public DBUtil mDBUtil;
    /**
     * Ids of files whose receive started before the manifest was parsed.
     */
    ArrayList<String> recFileIdList = new ArrayList<String>();
    /**
     * Receives in progress. Emptying it is what clears receiveHistory and fileReceiveFlag.
     */
    private ArrayList<UserHistory> mReceiveUserHistoryList = new ArrayList<UserHistory>();
    /**
     * Paths and history handed to the background SMS and contact import threads.
     */
    String smsSrc = "";
    String contactSrc = "";
    UserHistory contactHistory = null;

    /**
     * The file badge is hidden at zero. The send button turns grey with the hint text when nothing
     * of any kind is selected.
     */
    private void doDisplayFileCountTxt() {
        file_cnt = file_inbox_cnt + file_sdcard_cnt;
        if (file_cnt == 0) {
            mTxtFileCount.setVisibility(View.GONE);
            mTxtFileCount.setText("");
        } else {
            mTxtFileCount.setVisibility(View.VISIBLE);
            mTxtFileCount.setText("" + file_cnt);
        }
        // Static so the total selection can be read without this instance.
        mSelectedCnt = app_cnt + media_cnt + sms_cnt + file_cnt;
        if (mSelectedCnt == 0) {
            view_create_group.setBackgroundResource(R.drawable.kc_hotspot_create_btn1);
            txt_create_group.setText(R.string.i_send_hint);
            txt_create_group.setTextColor(getResources().getColor(R.color.gray));
            startLvJoinGroupAnimation();
        } else {
            view_create_group.setBackgroundResource(R.drawable.kc_hotspot_create_btn);
            txt_create_group.setText(R.string.i_send);
            txt_create_group.setTextColor(getResources().getColor(R.color.white));
            startLvConnectGroupAnimation();
        }

    }

    /**
     * Never returns null. Null entries and unchecked entries are skipped.
     */
    private ArrayList<FileInfo> getCheckedFileInfoList(ArrayList<FileInfo> fileInfoList) {
        Log.i(LOG_TAG, "getCheckedFileInfoList");
        ArrayList<FileInfo> checkedFileInfoList = new ArrayList<FileInfo>();
        if (fileInfoList != null) {
            for (int i = 0; i < fileInfoList.size(); i++) {
                FileInfo fileInfo = fileInfoList.get(i);
                if (fileInfo != null && fileInfo.getChecked()) {
                    checkedFileInfoList.add(fileInfoList.get(i));
                }
            }
            return checkedFileInfoList;
        } else {
            return checkedFileInfoList;
        }
    }

    /**
     * Copies every contact without looking at a checked state. A null list gives an empty result.
     */
    private ArrayList<Contact> getCheckedContactInfoList(ArrayList<Contact> contactInfoList) {
        Log.i(LOG_TAG, "getCheckedContactInfoList");
        ArrayList<Contact> checkedContactInfoList = new ArrayList<Contact>();
        if (contactInfoList != null) {
            for (int i = 0; i < contactInfoList.size(); i++) {
                checkedContactInfoList.add(contactInfoList.get(i));
            }
            return checkedContactInfoList;
        } else {
            return checkedContactInfoList;
        }
    }

    /**
     * dbFlag 1 inserts, as the insert logs show. sendFlag 1 is used here, while received entries
     * use 2.
     */
    public void addHistoryItemViewAndDB(UserHistory history) {
        Log.i(LOG_TAG, "addHistoryItemViewAndDB");
        history.sendFlag = 1;
        history.dbFlag = 1;
        mDBUtil.startManagerHistory(history);
        historyView.addHistoryItemView(history, false);
    }

    @Override
    public void alertFileReceiveStart(ClientAndFileInfo clientAndFileInfo) { // 接收开始
        Log.i(LOG_TAG, "alertFileReceiveStart");
        UserHistory history = null;
        // Only non-manifest files are tracked here, and only after a received manifest has set
        // receiveHistory. Files whose name contains "history_" are handled when they finish, in
        // alertFileReceiveFinish.
        if (!receiveHistory || clientAndFileInfo.fileName.contains("history_")) {
            return;
        }
        fileReceiveFlag = true;
        // Message 34 is sent only while the receive-back dialog exists.
        if (mDlgReceiveBack != null) {
            Message msg = new Message();
            msg.what = 34;
            ConnectFriendActivity.sendMessage(msg);
        }
        mShouldLockHistory = true;
        Log.i(LOG_TAG, "is_connected_user = " + is_connected_user);
        // Any receive callback arriving while no user is connected stops the send session instead.
        if (!is_connected_user) {
            stopSendManagerSession();
        } else {
            boolean bExit = false;
            history = getHistory(clientAndFileInfo.fileId);
            if (history != null) {
                bExit = true;
            }
            // Size in kilobytes, rounded down, e.g. 5,000,000 bytes gives 4882. Space equal to the
            // size is also refused because the test uses <=.
            long fileSizes = (clientAndFileInfo.fileSize / 1024);
            if (historyView.getAval() <= fileSizes) {
                Toast.makeText(ConnectFriendActivity.this, R.string.donot_save_file, Toast.LENGTH_SHORT).show();
                // Every pending receive is closed through processFileReceiveFinish. That method
                // leaves the list alone, so the list is cleared and the flags reset here
                // afterwards.
                for (int index = 0; index < mReceiveUserHistoryList.size(); index++) {
                    history = mReceiveUserHistoryList.get(index);
                    processFileReceiveFinish(history);
                }
                mReceiveUserHistoryList.clear();
                receiveHistory = false;
                fileReceiveFlag = false;
                return;
            }
            // An entry already added from the received manifest is updated (dbFlag 2) rather than
            // inserted a second time.
            if (bExit) {
                history.startTime = CommonUtils.getCurrentTimeByFormat("yyyy-MM-dd HH:mm:ss");
                history.finishTime = history.startTime;
                history.sendFlag = 2;
                history.userAddr = clientAndFileInfo.clientAddr;
                history.userName = clientAndFileInfo.clientName;
                history.fileTitle = clientAndFileInfo.fileTitle;
                history.fileStatus = 11;
                history.fileSize = clientAndFileInfo.fileSize;
                history.fileName = clientAndFileInfo.fileName;
                history.fileSrc = clientAndFileInfo.fileSrc;
                history.appPackageName = clientAndFileInfo.appPackagename;
                history.dbFlag = 2;
                Log.i(LOG_TAG, "DB_HISTORY_UPDATE");
                mDBUtil.startManagerHistory(history);
                ThreadUtils.getThreadReceiveFileStart2(instance, history).start();
                return;
            }
            if (clientAndFileInfo != null) {

                // The new row takes the id after the last one the history view knows of.
                int index = instance.historyView.getLastHistoryIndex();
                history = FileSendUtils.getUserHistoryByFileInfo(clientAndFileInfo);
                if (history != null) {
                    history.dbId = index + 1;
                } else {
                    return;
                }
                // Only the first friend whose IP matches is marked as receiving.
                for (int i = 0; i < connected_friend_list.size(); i++) {
                    FriendInfo client = connected_friend_list.get(i);
                    if (client.getIp().equals(clientAndFileInfo.clientAddr)) {
                        client.setReceiveFlag(true);
                        break;
                    }
                }

                history.sendFlag = 2;
                history.dbFlag = 1;
                Log.i(LOG_TAG, "DB_HISTORY_INSERT");
                mDBUtil.startManagerHistory(history);

                mReceiveUserHistoryList.add(history);
                Thread thread = ThreadUtils.getThreadReceiveFileStart(this, history);
                thread.start();
                // Remembers ids started before the manifest arrives so the manifest pass does not
                // add them again.
                recFileIdList.add(history.fileId);
            }

        }
    }

    /**
     * Returns the first match. Entries must have a non-null fileId.
     */
    public UserHistory getHistory(String fileId) {
        if (!mReceiveUserHistoryList.isEmpty()) {
            for (UserHistory history : mReceiveUserHistoryList) {
                if (history.fileId.equals(fileId)) {
                    return history;
                }
            }
        }
        return null;
    }

    /**
     * The list must not be null.
     */
    public UserHistory getHistory(String fileId, ArrayList<UserHistory> list) {
        if (!list.isEmpty()) {
            for (UserHistory history : list) {
                if (history.fileId.equals(fileId)) {
                    return history;
                }
            }
        }
        return null;
    }

    @Override
    public void alertFileReceiveFinish(ClientAndFileInfo clientAndFileInfo) {
        Log.i(LOG_TAG, "alertFileReceiveFinish");
        if (!is_connected_user) {
            stopSendManagerSession();
        } else if (receiveHistory && !clientAndFileInfo.fileName.contains("history_")) {
            UserHistory history = null;
            if (clientAndFileInfo != null) {
                history = getHistory(clientAndFileInfo.fileId);
                if (history != null) {
                    mReceiveUserHistoryList.remove(history);
                    processFileReceiveFinish(history);
                }
            }

        } else {

            // The manifest is parsed only when its length on disk equals the announced size.
            // Otherwise it is silently ignored.
            File file = new File(clientAndFileInfo.fileSrc);
            if (file.length() == clientAndFileInfo.fileSize) {
                try {
                    ArrayList<UserHistory> list = (ArrayList<UserHistory>) HistoryParser
                            .Xml2History(clientAndFileInfo.fileSrc);

                    UserHistory history = null;
                    // Entries already being received are dropped from the parsed list.
                    // ArrayList.remove(null) does nothing when no match is found.
                    for (int i = 0; i < recFileIdList.size(); i++) {
                        history = getHistory(recFileIdList.get(i), list);
                        list.remove(history);
                    }
                    // If getLastHistoryIndex returns 7 for every entry, the ids come out 8, 9, 10
                    // instead of 8 three times.
                    int last = 0;
                    for (int i = 0; i < list.size(); i++) {
                        int index = 0;
                        history = list.get(i);
                        index = instance.historyView.getLastHistoryIndex();
                        history.startTime = CommonUtils.getCurrentTimeByFormat("yyyy-MM-dd HH:mm:ss");
                        history.finishTime = history.startTime;
                        history.userAddr = clientAndFileInfo.clientAddr;
                        history.userName = clientAndFileInfo.clientName;
                        history.fileStatus = 15;
                        history.sendFlag = 2;
                        history.dbId = index + 1;
                        // keep database ids increasing within this batch
                        if (history.dbId <= last) {
                            history.dbId = last + 1;
                        }
                        last = history.dbId;
                        history.dbFlag = 1;
                        Log.i(LOG_TAG, "DB_HISTORY_INSERT");
                        mDBUtil.startManagerHistory(history);

                        mReceiveUserHistoryList.add(history);
                        Thread thread = ThreadUtils.getThreadReceiveFileStart(this, history);
                        thread.start();
                    }
                    // Later start callbacks for the listed files now find their entries through
                    // getHistory and take the update branch.
                    receiveHistory = true;
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void alertFileReceiveStatus(FileStatusInfo fileStatusInfo, String fileid) {
        Log.i(LOG_TAG, "alertFileReceiveStatus");
        // Set before the connection check, so it is raised even when the session is then stopped.
        fileReceiveFlag = true;
        if (!is_connected_user) {
            stopSendManagerSession();
        } else if (fileid != null) {
            // A null status with a non-null id is treated as a keep-alive and only logged.
            if (fileStatusInfo != null) {
                int dbindex = -1;
                for (int i = 0; i < mReceiveUserHistoryList.size(); i++) {
                    UserHistory tempHistory = mReceiveUserHistoryList.get(i);
                    if (fileid.equals(tempHistory.fileId)) {
                        dbindex = tempHistory.dbId;
                        break;
                    }
                }
                // Status is forwarded only for files tracked in mReceiveUserHistoryList, keyed by
                // their database id.
                if (dbindex != -1) {
                    Thread thread = ThreadUtils.getThreadMoveFileStatus(this, fileStatusInfo, dbindex);
                    thread.start();
                }
            } else {
                Log.d("keep-alive", "success");
            }
        }
    }

    private void processFileReceiveFinish(UserHistory history) {
        Log.i(LOG_TAG, "processFileReceiveFinish");
        for (int i = 0; i < connected_friend_list.size(); i++) {
            FriendInfo client = connected_friend_list.get(i);
            if (client.getIp().equals(history.userAddr)) {
                client.setReceiveFlag(false);
                break;
            }
        }
        if (history.fileStatus != 13 && history.fileStatus != 12) {
            history.fileStatus = 3;
        }

        // A receive counts as complete (12) only when the file length equals the announced size.
        // Otherwise it is 13.
        File file = new File(history.fileSrc);
        if (file.length() == history.fileSize) {
            smsSrc = history.fileSrc;
            history.fileStatus = 12;
            int type = FileManagerUtils.getFileType(file);
            // The SMS case is decided by FileManagerUtils.getFileType on the file, the contact
            // case by the history's own fileType.
            if (type == 6) {
                // import received SMS messages
                new Thread() {
                    @Override
                    public void run() {
                        // The thread reads the path through the instance field smsSrc, not a local
                        // copy.
                        ArrayList<Sms> smslist = SmsUtils.jxXml(instance.smsSrc);
                        for (int i = 0; i < smslist.size(); i++) {
                            SmsInfoDB smsInfoDB = new SmsInfoDB();
                            smsInfoDB.insertSMSInfo(instance, smslist.get(i));
                            instance.insertSms(smslist.get(i));
                        }
                    }
                }.start();
            } else if (history.fileType == 5) {
                // import received contacts
                history.contactCnt = -1;
                contactSrc = history.fileSrc;
                contactHistory = history;
                new Thread() {
                    @Override
                    public void run() {
                        instance.contactHistory.contactCnt = instance.startImportContact(instance.contactSrc);
                        if (instance.contactHistory.contactCnt > 0) {
                            // The contact view is refreshed on its own thread via post, and only
                            // when at least one contact was imported.
                            instance.smsView.post(new Runnable() {
                                @Override
                                public void run() {
                                    instance.smsView.refreshContactUIForImport();
                                }
                            });
                        }
                    }
                }.start();
            }
        } else {
            history.fileStatus = 13;
        }
        history.finishTime = CommonUtils.getCurrentTimeByFormat("yyyy-MM-dd HH:mm:ss");
        history.sendFlag = 2;
        history.dbFlag = 2;
        Thread thread = ThreadUtils.getThreadReceiveFileFinish(this, history);
        thread.start();
        mDBUtil.startManagerHistory(history);
        // Flags are reset and message 21 is sent only once the last pending receive has been
        // removed. allLeavePeer and the low-space path call this before clearing the list, so they
        // reset the flags themselves.
        if (mReceiveUserHistoryList != null) {
            if (mReceiveUserHistoryList.size() == 0) {
                receiveHistory = false;
                fileReceiveFlag = false;
                Message msg = new Message();
                msg.what = 21;
                ConnectFriendActivity.sendMessage(msg);
            }
        }
    }

    @Override
    public void changeImageFile() {
        Log.i(LOG_TAG, "changeImageFile");
        mediaView.refreshImageUI(false);
        // Image files were just refreshed, so images count as zero in the media total.
        media_cnt = audio_cnt + 0 + video_cnt;
        onUpdateSendBtn();
    }

    @Override
    public void changeMusicFile() {
        Log.i(LOG_TAG, "changeMusicFile");
        mediaView.refreshMusicUI(false);
        media_cnt = image_cnt + 0 + video_cnt;
        onUpdateSendBtn();
    }

    @Override
    public void changeVideoFile() {
        Log.i(LOG_TAG, "changeVideoFile");
        mediaView.refreshVideoUI(false);
        media_cnt = image_cnt + audio_cnt + 0;
        onUpdateSendBtn();
    }

    @Override
    public void changeCommonFile() {
        Log.i(LOG_TAG, "changeCommonFile");
        fileView.refreshUI();
        // Zeroed here; doDisplayFileCountTxt rebuilds it from the inbox and sdcard counts.
        file_cnt = 0;
        onUpdateSendBtn();
    }

    private void broadcastForPeerAllLeave() {
        Intent intent = new Intent();
        intent.setAction("com.evteza.kkshare.allLeave");
        // Both extras are empty because the broadcast covers every peer.
        String temp = "";
        intent.putExtra("ipAddr", temp);
        intent.putExtra("nickName", temp);
        instance.sendBroadcast(intent);
    }

    /**
     * Expects at least two elements: nickname first, IP second.
     */
    private void broadcastForPeerLeave(String[] str) {
        Log.i(LOG_TAG, "broadcastForPeerLeave");
        Intent intent = new Intent();
        intent.setAction("com.evteza.kkshare.leave");
        intent.putExtra("nickName", str[0]);
        intent.putExtra("ipAddr", str[1]);
        instance.sendBroadcast(intent);
    }

    @Override
    public void allLeavePeer() {
        Log.i(LOG_TAG, "allLeavePeer");
        // The session is stopped before the pending receives are closed and the tracking lists are
        // cleared.
        stopSendManagerSession();
        for (int index = 0; index < mReceiveUserHistoryList.size(); index++) {
            UserHistory tempHistory = mReceiveUserHistoryList.get(index);
            processFileReceiveFinish(tempHistory);
        }
        mReceiveUserHistoryList.clear();
        recFileIdList.clear();
        receiveHistory = false;
        fileReceiveFlag = false;
        mSelectedCnt = app_cnt + media_cnt + sms_cnt + file_cnt;
        // The waiting prompt returns only when nobody is left, the hotspot is up and something is
        // still selected.
        if (connected_friend_list.size() == 0) {
            if (instance.isWifiApCreatedStatus == true && mSelectedCnt > 0) {
                showWaitingForConnect();
            }
        }
    }

    @Override
    public void leavePeer(String ipAddr, String nickName) {
        Log.i(LOG_TAG, "leavePeer:" + ipAddr + ":" + nickName);
        mSelectedCnt = app_cnt + media_cnt + sms_cnt + file_cnt;
        if (connected_friend_list.size() == 0) {
            if (instance.isWifiApCreatedStatus == true && mSelectedCnt > 0) {
                showWaitingForConnect();
            }
        }
    }

    // Hotspot state change broadcast
    private class ApStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            int state = ConnectFriendActivity.wifiAdmin.getWifiAPState();
            // While the hotspot counts as created, state 1 is logged as a forced disable. Wi-Fi is
            // turned back on, the waiting timer is cancelled and every peer is reported as gone.
            if (isWifiApCreatedStatus == true) {
                if (state == 1) {
                    Log.d(" [ApStatusReceiver] ", " HotSpot Forced Disabled ");
                    if (ConnectFriendActivity.mWifiManager.isWifiEnabled() == false) {
                        ConnectFriendActivity.mWifiManager.setWifiEnabled(true);
                    }
                    RestoreNonConnectionStatus();
                    instance.isConnectingTryUser = false;
                    if (mcreatedApWaitingTimer != null) {
                        Log.d(" [CreatedApWaitingTimer] ", " Cancel ! ");
                        mcreatedApWaitingTimer.cancel();
                        // The no-connection dialog is dismissed only when the timer exists and the
                        // dialog is flagged as shown.
                        if (isshowNoConnectionUserDlg) {
                            noConnectionUserDlg.dismiss();
                            isshowNoConnectionUserDlg = false;
                        }
                    }
                    Message msg = new Message();
                    msg.what = 35;
                    ConnectFriendActivity.sendMessage(msg);
                    broadcastForPeerAllLeave();
                } else if (state == 2) {
                    System.out.println("creating_connection 3");
                    connected_waiting_tv.setText(R.string.creating_connection);
                } else if (state == 3) {

                    connected_waiting_tv.setText(R.string.create_connect_success);
                    Log.d(" [ApStatusReceiver] ", " WIFI_AP_STATE_ENABLED ");

                    // The title view is switched only when nobody is connected yet.
                    if (connected_friend_list.size() == 0) {
                        top_title_view_visible(1);
                    }
                } else if (state == 0) {
                    connected_waiting_tv.setText(R.string.connection_closing);
                    Message msg = new Message();
                    msg.what = 35;
                    ConnectFriendActivity.sendMessage(msg);
                }

            } else {
                // Before creation only state 3 matters. It marks the hotspot as created and starts
                // the waiting timer, so the timer starts once per creation.
                if (state == 3) {
                    connected_waiting_tv.setText(R.string.create_connect_success);
                    Log.d(" [ApStatusReceiver] ", " WIFI_AP_STATE_ENABLED ");
                    top_title_view_visible(1);
                    isWifiApCreatedStatus = true;
                    if (mcreatedApWaitingTimer != null) {
                        Log.d(" [CreatedApWaitingTimer] ", " Start ! ");
                        mcreatedApWaitingTimer.start();
                    }
                }
            }

        }
    }
}
