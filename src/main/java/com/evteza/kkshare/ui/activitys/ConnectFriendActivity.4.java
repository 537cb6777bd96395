package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.config.CustomerConfig;
import com.evteza.kkshare.config.UserHistoryDB;
import com.evteza.kkshare.config.WhiteUserDB;
import com.evteza.kkshare.receiver.ChangeFileReceiver;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.receiver.PackageReceiver;
import com.evteza.kkshare.ui.view.AppTabView;
import com.evteza.kkshare.ui.view.FileTabView;
import com.evteza.kkshare.ui.view.HistoryTabView;
import com.evteza.kkshare.ui.view.MediaTabView;
import com.evteza.kkshare.ui.view.SmsTabView;
import com.evteza.kkshare.ui.widget.ViewPagerCanFrozen;
import com.evteza.kkshare.utils.FileManagerUtils;
import com.evteza.kkshare.wifihotspot.net.IpMessageProtocol;
import com.evteza.kkshare.wifihotspot.net.NetFriendStatusThread;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import rapidant.listener.FileReceiveListener;

public class ConnectFriendActivity extends Activity implements View.OnClickListener,
        BaseTask.TaskListener, PackageReceiver.PackageUpdateListener, Animation.AnimationListener,
        FileReceiveListener, ChangeFileReceiver.ChangeFileListener, LeavePeerReceiver.LeavePeerListener {

    public static ConnectFriendActivity instance;
    public static int hostAvatarIndex;
    public static String hostNickName;

    /**
     * Tab index used throughout: 0 apps, 1 media, 2 SMS, 3 files, 4 history.
     */
    public static int Selected_View_Index = 0;

    public static boolean is_connected_user = false; // true:connected  false:not connected

    private static LinearLayout topbar_default_linear;
    private static RelativeLayout topbar_connected_linear;

    private FriendInfo mfirendinfo = null;
    public static ArrayList<FriendInfo> mselected_friend_list;

    private static WhiteUserDB whiteuserdb;
    protected static NetFriendStatusThread netThreadHelper;
    private static MediaPlayer mplayer;
    private static Vibrator mvibrator;

    private View mViewMenuHistoryBar;
    private View mViewTabbar;

    private TextView mTxtDeleteHistory;
    private RelativeLayout.LayoutParams paramPager;
    private int mFooterBarHeight;
    private ArrayList<UserHistory> mSelectedUserHistoryList = null;

    public static AppTabView appView;
    public static MediaTabView mediaView;
    public static FileTabView fileView;
    public SmsTabView smsView;
    public HistoryTabView historyView;

    public ViewPagerCanFrozen mPager;

    /**
     * Read from instance during history deletion and cleared when each deletion task finishes.
     */
    boolean delLocalfile = false;

    /**
     * Static helper that needs instance and both top bars initialized. It returns to the default
     * top bar and drops the remote peer.
     */
    private static void showRejectMsg() {
        Toast.makeText(instance, R.string.your_request_rejected, Toast.LENGTH_SHORT)
                .show();

        // Open home page
        topbar_default_linear.setVisibility(View.VISIBLE);
        topbar_connected_linear.setVisibility(View.GONE);

        // Remove remote peer from list
        removeExistConnect();
    }

    private static void showBusyMsg() {
        Toast.makeText(instance, R.string.the_ap_is_busy, Toast.LENGTH_SHORT).show();

        topbar_default_linear.setVisibility(View.VISIBLE);
        topbar_connected_linear.setVisibility(View.GONE);

        removeExistConnect();
    }

    /**
     * Vibrates for 500 ms. mvibrator must be set before this is called.
     */
    private static void vibrateMsg() {
        mvibrator.vibrate(500);
    }

    /**
     * Does nothing while no player has been created.
     */
    private static void MediaPlayMsg() {
        if (mplayer != null) {
            mplayer.start();
        }
    }

    public static void AcceptJoinBtnClick(String senderIp, String senderName, String senderAvatar, boolean isRemember) {
        sendAcceptMessage(senderIp, senderName, senderAvatar);

        if (isRemember) {
            // The whitelist entry is written only when remembering is requested and no row exists
            // yet for this IP and name, so repeated accepts add no duplicates.
            if (!whiteuserdb.isWhitelistUser(instance, senderIp, senderName)) {
                whiteuserdb.insertWhiteUserList(instance, senderIp, senderName, senderAvatar);
            }
        }

        // Like every static entry point here, this dereferences instance, so it must not be called
        // before instance is set.
        instance.onPutCurrentUseToSendList(senderIp, senderName, senderAvatar);
    }

    public static void AcceptRejectBtnClick(String senderIp, String senderName) {
        sendRejectMessage(senderIp);

        // Remove peer after you reject him!!
        netThreadHelper.removeUser(senderIp, senderName);

        // Once the rejected peer was the last user, the waiting timer for the created access point
        // starts again. This happens only if that timer exists.
        if (netThreadHelper.getUsers().size() == 0) {
            if (instance.mcreatedApWaitingTimer != null) {
                Log.d(" [CreatedApWaitingTimer] ", " Start ! ");
                instance.mcreatedApWaitingTimer.start();
            }
        }
    }

    static void showAcceptDlg(String Ip, String nickName, String avatar) {
        Intent intent = new Intent();
        intent.setClass(instance, AcceptjoinDialog.class);
        intent.putExtra("userName", nickName);
        intent.putExtra("userIp", Ip);
        intent.putExtra("userAvatar", avatar);
        instance.startActivity(intent);
    }

    private static void sendAcceptMessage(String Ip, String nickName, String avatar) {
        Log.i("sendAcceptMessage", "Ip = " + Ip);
        netThreadHelper.addUser(Ip, nickName, avatar);
        netThreadHelper.notifyAllRefersh();
        // Accepting registers the peer, refreshes, and posts handler message 2. Unlike rejecting,
        // it builds no IpMessageProtocol here.
        handler.sendEmptyMessage(2);
    }

    private static void sendRejectMessage(String receiverIp) {
        IpMessageProtocol sendMsg = new IpMessageProtocol();
        sendMsg.setVersion(String.valueOf(1));
        sendMsg.setSenderName(hostNickName);

        // With a custom avatar file, only the marker "custom_avatar" is sent, not an index.
        if (hostAvatarIndex == CustomerConfig.Avatar_Index_By_File) {
            sendMsg.setSenderAvatar("custom_avatar");
        } else {
            sendMsg.setSenderAvatar("ConnectFriendActivity.hostAvatarIndex");
        }

        // The reject reply carries command number 3, and the busy reply differs only in carrying
        // 36.
        sendMsg.setCommandNo(3);
        sendMsg.setConnectedUserEntry("");

        InetAddress sendto = null;
        try {
            sendto = InetAddress.getByName(receiverIp);
        } catch (UnknownHostException e) {
            Log.e(" [SendRejectMessage] ", "Send address error");
        }

        // Both reply senders append a NUL character after the protocol string and use TCP port
        // 2525. Keep them identical so the receiver parses them the same way.
        netThreadHelper.sendTcpData(sendMsg.getProtocolString() + "\0", sendto, 2525);
    }

    private static void sendAPBusyMessage(String receiverIp) {
        IpMessageProtocol sendMsg = new IpMessageProtocol();
        sendMsg.setVersion(String.valueOf(1));
        sendMsg.setSenderName(hostNickName);

        if (hostAvatarIndex == CustomerConfig.Avatar_Index_By_File) {
            sendMsg.setSenderAvatar("custom_avatar");
        } else {
            sendMsg.setSenderAvatar("ConnectFriendActivity.hostAvatarIndex");
        }

        sendMsg.setCommandNo(36);
        sendMsg.setConnectedUserEntry("");

        InetAddress sendto = null;
        try {
            sendto = InetAddress.getByName(receiverIp);
        } catch (UnknownHostException e) {
            Log.e(" [SendRejectMessage] ", "Send address error");
        }

        netThreadHelper.sendTcpData(sendMsg.getProtocolString() + "\0", sendto, 2525);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getMenuInflater();
        menu.clear();
        menuinflater.inflate(R.layout.menu_other, menu);
        MenuItem mnuItem = menu.getItem(0);
        // The menu is cleared and re-inflated from menu_other every time, and items are addressed
        // by position 0, 1 and 2. Reordering the menu resource changes which item each tab hides.
        // Index 4 hides items 0 and 2 and keeps item 1. Any value outside 0–4 leaves all items
        // visible and enabled.
        switch (Selected_View_Index) {
            case 0:
                MenuItem checkall0 = menu.getItem(1);
                checkall0.setVisible(false);
                if (!appView.isSelect()) {
                    mnuItem = menu.getItem(0);
                    mnuItem.setEnabled(false);
                    mnuItem.setCheckable(false);
                }
                break;
            case 1:
                MenuItem checkall1 = menu.getItem(1);
                checkall1.setVisible(false);
                if (!mediaView.isSelect()) {
                    mnuItem = menu.getItem(0);
                    mnuItem.setEnabled(false);
                    mnuItem.setCheckable(false);
                }
                break;
            case 2:
                MenuItem check12 = menu.getItem(1);
                check12.setVisible(false);
                if (!smsView.isSelected()) {
                    mnuItem = menu.getItem(0);
                    mnuItem.setEnabled(false);
                    mnuItem.setCheckable(false);
                }
                MenuItem delete2 = menu.getItem(2);
                delete2.setVisible(false);
                break;
            case 3:
                if (!fileView.isSelect()) {
                    mnuItem = menu.getItem(0);
                    mnuItem.setEnabled(false);
                    mnuItem.setCheckable(false);
                }
                MenuItem check13 = menu.getItem(1);
                check13.setVisible(false);
                MenuItem delete3 = menu.getItem(2);
                delete3.setVisible(false);
                break;
            case 4:
                MenuItem checkall4 = menu.getItem(0);
                checkall4.setVisible(false);

                MenuItem delete4 = menu.getItem(2);
                delete4.setVisible(false);
                break;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int mnuId = item.getItemId();

        switch (mnuId) {
            case R.id.menu_setting:
                startSettingMenuActivity();
                break;
            case R.id.menu_logout:
                instance.finishApp();
                break;
            case R.id.menu_sequence:
                onDlgForSequence();
                break;
            case R.id.menu_check:
                // This toggles select-all on the SMS view whichever tab is current.
                if (smsView.isAllSelected()) {
                    smsView.setAllSelected(false);
                } else {
                    smsView.setAllSelected(true);
                }
                break;
            case R.id.menu_uncheck:
                // Each tab clears its view's selection and replays its item clicks with a null
                // view. Tab 2 only clears when something is selected, and tab 4 has nothing to
                // clear.
                switch (Selected_View_Index) {
                    case 0:
                        this.onClickAppItem(null);
                        appView.unSelect();
                        break;
                    case 1:
                        mediaView.unSelect();
                        this.onClickImageItem(null);
                        this.onClickAudioItem(null);
                        this.onClickVideoItem(null);
                        break;
                    case 2:
                        if (smsView.isSelected()) {
                            smsView.setSelected(false);
                        }
                        break;
                    case 3:
                        fileView.unSelect();
                        this.onClickFileSdcardItem(null);
                        this.onClickFileInboxItem(null);
                        break;
                }
                break;
            case R.id.menu_delete:
                showHistoryDeleteView();
                break;
            case R.id.menu_guide:
                showGuideActivity();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showGuideActivity() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
    }

    /**
     * Code 201 shows the history delete bar, and 202 hides it.
     */
    public void showHistoryDeleteView() {
        showAndHiddenHistoryToolBar(201, true);
    }

    /**
     * Forces the history tab, then asks the history view to refresh with code 6.
     */
    public void selectAllHistory() {
        setSelected(4);
        historyView.refreshUI(6);
    }

    public void cancelDeleteHistory() {
        showAndHiddenHistoryToolBar(202, true);
    }

    // flag 201 shows the history delete bar, any other value hides it
    private void showAndHiddenHistoryToolBar(int flag, boolean isRefreshUi) {
        setSelected(4);

        if (flag == 201) {
            paramPager.bottomMargin = mFooterBarHeight;
            mViewMenuHistoryBar.setVisibility(View.VISIBLE);
            mViewTabbar.setVisibility(View.GONE);

            if (isRefreshUi) {
                historyView.refreshUI(5);
            }
        } else {
            // The pager's bottom margin is 20 smaller while the tab bar shows. For example, a
            // footer height of 100 gives 100 with the delete bar and 80 with the tab bar.
            paramPager.bottomMargin = mFooterBarHeight - 20;

            mViewMenuHistoryBar.setVisibility(View.GONE);
            mViewTabbar.setVisibility(View.VISIBLE);
            mTxtDeleteHistory.setText(getText(R.string.delete));

            if (isRefreshUi) {
                // Refresh user history list
                historyView.refreshUI(4);
            }

            // Dropping the selection here means the delete counter and the next doDeleteHistory
            // start from nothing selected.
            if (mSelectedUserHistoryList != null) {
                mSelectedUserHistoryList.clear();
                mSelectedUserHistoryList = null;
            }
        }

        // The pager only picks up the changed margin when the layout params are set again.
        mPager.setLayoutParams(paramPager);
    }

    private void deleteHistory() {
        setSelected(4);

        showDelAllHistoryDlg();
    }

    public void doDeleteHistory(boolean delLocalFile) {
        setSelected(4);

        // A null or empty selection only shows a toast, and no task is started.
        if (mSelectedUserHistoryList != null && mSelectedUserHistoryList.size() > 0) {
            BaseTask.run(new BaseTask.TaskListener() {

                @Override
                public Object onTaskRunning(int taskId, Object data) {
                    UserHistoryDB selectedHistoryDB = new UserHistoryDB();
                    UserHistory selectedHistory = null;
                    Intent broadcastForCommonIntent = null;
                    Intent broadcastForMusicIntent = null;
                    Intent broadcastForImageIntent = null;
                    Intent broadcastForVideoIntent = null;
                    for (int i = 0; i < mSelectedUserHistoryList.size(); i++) {
                        selectedHistory = mSelectedUserHistoryList.get(i);

                        selectedHistoryDB.deleteUserHistory(ConnectFriendActivity.this, selectedHistory);

                        // Received files are also removed from storage and the media store
                        if (instance.delLocalfile && selectedHistory.sendFlag == 2) {
                            File file = new File(selectedHistory.fileSrc);
                            if (file.exists() && file.canWrite()) {
                                String where = null;
                                where = MediaStore.MediaColumns.DATA + "=?";
                                int fileType = FileManagerUtils.getFileType(file);
                                Uri uri = null;
                                switch (fileType) {
                                    case 2:
                                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                        // Each media broadcast is sent at most once per run,
                                        // however many files of that type were removed. The
                                        // common-file broadcast goes out once on every run, even
                                        // when no file was deleted.
                                        broadcastForMusicIntent = new Intent();
                                        broadcastForMusicIntent.setAction("com.evteza.kkshare.musicFile");
                                        break;
                                    case 3:
                                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                        broadcastForImageIntent = new Intent();
                                        broadcastForImageIntent.setAction("com.evteza.kkshare.imageFile");
                                        break;
                                    case 4:
                                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                        broadcastForVideoIntent = new Intent();
                                        broadcastForVideoIntent.setAction("com.evteza.kkshare.videoFile");
                                        break;
                                    default:
                                        break;
                                }

                                if (file.delete() && uri != null)
                                    getContentResolver().delete(uri, where, new String[]{selectedHistory.fileSrc});
                            }
                        }
                    }

                    broadcastForCommonIntent = new Intent();
                    broadcastForCommonIntent.setAction("com.evteza.kkshare.commonFile");
                    if (broadcastForImageIntent != null)
                        sendBroadcast(broadcastForImageIntent);
                    if (broadcastForMusicIntent != null)
                        sendBroadcast(broadcastForMusicIntent);
                    if (broadcastForVideoIntent != null)
                        sendBroadcast(broadcastForVideoIntent);
                    if (broadcastForCommonIntent != null)
                        sendBroadcast(broadcastForCommonIntent);

                    instance.delLocalfile = false;
                    return null;
                }

                @Override
                public void onTaskResult(int taskId, Object data, Object result) {
                    hideWaitDialog();

                    // Passing false skips the refresh with code 4 that hiding would otherwise
                    // trigger, because the list is refreshed once below with code 2.
                    showAndHiddenHistoryToolBar(202, false);

                    // Close history delete menu bar!
                    mViewTabbar.setVisibility(View.VISIBLE);
                    mViewMenuHistoryBar.setVisibility(View.GONE);

                    mTxtDeleteHistory.setText(getText(R.string.delete));

                    // Refresh user history list
                    historyView.refreshUI(2);

                    if (mSelectedUserHistoryList != null) {
                        mSelectedUserHistoryList.clear();
                        mSelectedUserHistoryList = null;
                    }
                }

                @Override
                public void onTaskProgress(int taskId, Object... values) {
                }

                @Override
                public void onTaskPrepare(int taskId, Object data) {
                    showWaitDialog();
                }

                @Override
                public void onTaskCancelled(int taskId) {
                }
            });
        } else {
            Toast.makeText(this, R.string.no_selected_history, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Keeps the caller's list itself rather than a copy, so the clear() calls that hide the bar or
     * finish a deletion also empty the list the history view passed in.
     */
    public void manageHistoryMenuBar(final ArrayList<UserHistory> mSelectedHistoryList) {
        this.mSelectedUserHistoryList = mSelectedHistoryList;

        if (mSelectedHistoryList == null) {
            mTxtDeleteHistory.setText(getText(R.string.delete));
        } else {
            int historyCnt = mSelectedHistoryList.size();

            if (historyCnt > 0) {
                // For example, with 3 histories selected the label becomes the delete text
                // followed by " ( 3 )". A null or empty list shows the bare text.
                mTxtDeleteHistory.setText(getText(R.string.delete) + " ( " + historyCnt + " )");
            } else {
                mTxtDeleteHistory.setText(getText(R.string.delete));
            }
        }

    }

    private void startSettingMenuActivity() {
        Intent intent = new Intent(this, SettingMenuActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
    }

    /**
     * The first selected friend wins over mfirendinfo. Null is returned when neither is available.
     */
    public FriendInfo getConnectedFriendInfo() {
        if (mselected_friend_list != null && mselected_friend_list.size() > 0) {
            return mselected_friend_list.get(0);
        } else {
            if (mfirendinfo != null) {
                return mfirendinfo;
            } else {
                return null;
            }
        }
    }

    /**
     * An empty list is returned as null, so callers need only a null check.
     */
    public ArrayList<FriendInfo> getSelectedFriendInfoList() {
        if (mselected_friend_list != null && mselected_friend_list.size() != 0) {
            return mselected_friend_list;
        } else {
            return null;
        }
    }

    public static boolean getIsConnectedFriendStatus() {
        return is_connected_user;
    }

    /**
     * Wraps the string as msg.obj. The overload with delay posts the message after that many
     * milliseconds.
     */
    public static void sendMessage(int what, final String obj) {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = what;

        sendMessage(msg);
    }

    public static void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public static void sendMessage(Message msg, long delay) {
        handler.sendMessageDelayed(msg, delay);
    }

    public static void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public void insertSmsList(ArrayList<Sms> smslist) {
        for (Sms sms : smslist) {
            insertSms(sms);
        }
    }

    /**
     * 接受的短信的类型:
     * <p/>
     * MESSAGE_TYPE_INBOX = 1;
     * MESSAGE_TYPE_SENT = 2;
     * MESSAGE_TYPE_DRAFT = 3;
     * MESSAGE_TYPE_OUTBOX = 4;
     * MESSAGE_TYPE_FAILED = 5; // for failed outgoing messages
     * MESSAGE_TYPE_QUEUED = 6; // for messages to send later
     */
    public void insertSms(Sms sms) {

        Uri inserturi = Uri.parse("content://sms/inbox");

        // Inbox is the default, so any type other than 1, 4 or 5 is also written to the inbox.
        if (1 == sms.getType())
            inserturi = Uri.parse("content://sms/inbox");
        else if (4 == sms.getType())
            inserturi = Uri.parse("content://sms/send");
        else if (5 == sms.getType())
            inserturi = Uri.parse("content://sms/failed");
        ContentValues values = new ContentValues();
        values.put("protocol", sms.getProtocol()); // 接口类型
        values.put("read", sms.getRead()); // 0表示短信没有被读过，1表示已经读过
        values.put("body", sms.getSmsbody()); // 短信内容
        values.put("date", sms.getDate()); // 时间
        values.put("address", sms.getPhoneNum());
        getContentResolver().insert(inserturi, values);
    }

}
