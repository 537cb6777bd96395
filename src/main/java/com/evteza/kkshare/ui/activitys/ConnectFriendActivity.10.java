package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.Contact;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.config.ConfigInfo;
import com.evteza.kkshare.receiver.ChangeFileReceiver;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.receiver.PackageReceiver;
import com.evteza.kkshare.ui.view.AppTabView;
import com.evteza.kkshare.ui.view.FileTabView;
import com.evteza.kkshare.ui.view.HistoryTabView;
import com.evteza.kkshare.ui.view.MediaTabView;
import com.evteza.kkshare.ui.widget.DialogsHelper;
import com.evteza.kkshare.ui.widget.WaitDialog;
import com.evteza.kkshare.utils.CommonUtils;
import com.evteza.kkshare.utils.FileSendUtils;
import com.evteza.kkshare.wifihotspot.net.NetFriendStatusThread;
import com.evteza.kkshare.wifihotspot.tools.SetWifiAPTask;
import com.evteza.kkshare.wifihotspot.tools.WifiAdmin;
import com.evteza.kkshare.wifihotspot.tools.WifiApManager;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import rapidant.SendManagerDaemon;
import rapidant.listener.FileReceiveListener;

public class ConnectFriendActivity extends Activity implements View.OnClickListener,
        BaseTask.TaskListener, PackageReceiver.PackageUpdateListener, Animation.AnimationListener,
        FileReceiveListener, ChangeFileReceiver.ChangeFileListener, LeavePeerReceiver.LeavePeerListener
{
    /**
     * Static reference other classes use to reach this activity, for example in showTipDialog.
     */
    public static ConnectFriendActivity instance = null;

    protected static NetFriendStatusThread netThreadHelper = null; // 好友网息监听线程辅助类
    private WaitDialog mWaitDialog = null;

    public static WifiAdmin wifiAdmin = null;
    private String mHost_AP_SSID = "";
    public static ConfigInfo mConfig = null;
    public static WifiManager mWifiManager = null;

    public static AppTabView appView = null;
    private static TextView txt_create_group = null;
    private static ImageView view_create_group = null;
    public HistoryTabView historyView = null;
    public static MediaTabView mediaView = null;
    public static FileTabView fileView = null;

    // 文件发送
    public FileSendUtils mSendUtil = null;
    public TextView mTxtAppCount = null;
    public TextView mTxtMediaCount = null;
    public TextView mTxtSmsCount = null;

    private TextView connected_waiting_tv = null;

    public SetWifiAPTask setaptask = null;
    private String mSelected_AP_SSID = "";
    private String mConnected_AP_SSID = "";

    public boolean isWifiApCreatedStatus = false; // 本机是否成功创建热点
    private int mApConnectCmd = 0;

    public ArrayList<FileInfo> mSelectedAppFileInfoList = new ArrayList<FileInfo>();
    public ArrayList<FileInfo> mSelectedImageFileInfoList = new ArrayList<FileInfo>();
    public ArrayList<FileInfo> mSelectedMusicFileInfoList = new ArrayList<FileInfo>();
    public ArrayList<FileInfo> mSelectedVideoFileInfoList = new ArrayList<FileInfo>();
    public ArrayList<Contact> mSelectedContactInfoList = new ArrayList<Contact>();
    public ArrayList<FileInfo> mSelectedInboxFileInfoList = new ArrayList<FileInfo>();
    public ArrayList<FileInfo> mSelectedSdcardFileInfoList = new ArrayList<FileInfo>();
    public ArrayList<Sms> mSelectedInboxSmsList = new ArrayList<Sms>();
    public ArrayList<Sms> mSelectedSmsList = new ArrayList<Sms>();

    /**
     * Total selection count across apps, media, messages and files, shared statically.
     */
    public static int mSelectedCnt = 0; // 当前所选条目的总数

    public boolean mDlgshow = false;

    // app dialog
    public Dialog mTipDlg = null;

    // 显示选中元素的数目
    private int media_cnt = 0;
    private int image_cnt = 0;
    private int audio_cnt = 0;
    private int video_cnt = 0;
    private int app_cnt = 0;
    // 短信
    private int sms_cnt = 0;
    private int file_contact_cnt = 0;
    private int file_sms_cnt = 0;
    // 文件
    private int file_cnt = 0;
    private int file_inbox_cnt = 0;
    private int file_sdcard_cnt = 0;

    public static WifiApManager wifiAPmanager = null;
    /**
     * Static cache for GetConnectedHostIpAddress. null or "" forces a new lookup.
     */
    private static String mHostIp = null;
    private static int mDefaultMcc = -1;

    private SendManagerDaemon mSendManagerDaemon = null;
    private BaseTask mSendManagerServerTask = null;

    /**
     * Remembers the initial mcc and refreshes the resources with the current configuration.
     */
    public Resources applyConfigToResource()
    {
        Resources resources = super.getResources();
        Configuration conf = resources.getConfiguration();
        // -1 means not captured yet. Only the first call in the process records the mcc, because
        // the field is static.
        if (mDefaultMcc == -1)
        {
            mDefaultMcc = conf.mcc;
        }
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
        return resources;
    }

    public void showWaitDialog()
    {
        // Only one wait dialog exists at a time. Calling this while one is showing does nothing.
        if (mWaitDialog == null)
        {
            mWaitDialog = DialogsHelper.createWaitDialog(this, R.string.waiting);
            mWaitDialog.setCancelable(false);
            mWaitDialog.show();
        }
    }

    public void showWaitDialog(boolean isCanceled)
    {
        if (mWaitDialog == null)
        {
            mWaitDialog = DialogsHelper.createWaitDialog(this, R.string.waiting);
            // The cancelable flag applies only when a new dialog is created, not to one already
            // showing.
            mWaitDialog.setCancelable(isCanceled);
            mWaitDialog.show();
        }
    }

    public void hideWaitDialog()
    {
        if (mWaitDialog != null)
        {
            mWaitDialog.dismiss();
            // Set to null so the next showWaitDialog creates a new dialog.
            mWaitDialog = null;
        }
    }

    public void hideHotSpotCloseDialog()
    {
    }

    public void hideAppCloseDialog()
    {
    }

    @Override
    public void onTaskPrepare(int taskId, Object data)
    {
        // Only mApConnectCmd == 1 changes the waiting text. Other values leave it unchanged.
        if(mApConnectCmd == 1)
        {
            Log.d(" [SetWifiAPTask] ", ".onTaskPrepare HOTSPOT NEW CREATE");
            System.out.println("creating_connection 2");
            connected_waiting_tv.setText(R.string.creating_connection);
        }
    }

    @Override
    public Object onTaskRunning(int taskId, Object data)
    {
        return null;
    }

    @Override
    public void onTaskProgress(int taskId, Object... values)
    {
    }

    @Override
    public void onTaskResult(int taskId, Object data, Object result)
    {
        // Cleared before the result is handled, so a new SetWifiAPTask can be started even if a
        // branch below throws.
        setaptask = null;
        if (result != null)
        {
            // The result string picks the branch: "hotspot_created", "hotspot_closed", or the SSID
            // that was selected for joining. Any other non-null result is ignored.
            if ("hotspot_created".equals((String) result))
            { // create AP
                WifiConfiguration apConf = wifiAdmin
                        .getWifiApConfiguration();
                if (apConf == null)
                {
                    Log.e("[SetWifiAPTask]", "wifiApConfiguration is null");
                    DialogsHelper.showToast(ConnectFriendActivity.this,
                            R.string.create_ap_failed);
                    RestoreNonConnectionStatus();
                }
                else
                {
                    mHost_AP_SSID = apConf.SSID;
                    if (mHost_AP_SSID != null)
                    {
                        Log.d(" [SetWifiAPTask] HotSpot Created SSID = ",
                                mHost_AP_SSID);

                        // 取出 Ap 的 ip 地址
                        mHostIp = GetConnectedHostIpAddress();
                        Log.e(" [netThreadHelper] ", " mHostIp = " + mHostIp);
                        netThreadHelper.startLister();
                        Log.e(" [netThreadHelper] ", " startLister...");
                    }
                    else if (!WifiApManager.isHtc())
                    {
                        RestoreNonConnectionStatus();
                        DialogsHelper.showToast(ConnectFriendActivity.this,
                                R.string.create_ap_failed);
                    }
                    else
                    {
                        netThreadHelper.startLister();
                        Log.e(" [netThreadHelper] ", " startLister...");
                    }
                }
            }
            else if ("hotspot_closed".equals((String) result))
            { // close AP
                isWifiApCreatedStatus = false;
                // 热点关闭后重新打开 Wifi
                if (!mWifiManager.isWifiEnabled())
                {
                    mWifiManager.setWifiEnabled(true);
                }
                // stop thread
                netThreadHelper.stopLister();
                mSendUtil.stopFileSend();

                // release lock
                wifi_unlock();
                mHostIp = null;
            }
            else if (mSelected_AP_SSID.equals((String) result))
            { // Connect AP
                // The SSID actually connected to is read back, since the task result only names
                // the one that was requested.
                mConnected_AP_SSID = wifiAdmin.getSSID();
                if (mConnected_AP_SSID != null)
                {
                    Log.d(" [SetWifiAPTask] Connected At = ", mConnected_AP_SSID);
                    // 取出 AP 的 ip 地址
                    String apHostIpAddress = GetApHostIpAddress();
                    if (apHostIpAddress != null)
                    {
                        if (apHostIpAddress.contains("."))
                        {
                            Log.d(" [SetWifiAPTask]", "apHostIpAddress = "
                                    + apHostIpAddress);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTaskCancelled(int taskId)
    {
    }

    public static void createAp(String pwd)
    {
        wifiAdmin.setWifiApEnabled(true, pwd);
        Log.d("SetWifiAPTask", "hotspot_created");
    }

    public static int getWifiAPState()
    {
        Log.d("SetWifiAPTask", "hotspot_created");
        return wifiAdmin.getWifiAPState();
    }

    public static void closeAp()
    {
        wifiAdmin.setWifiApEnabled(false, "kksharec");
        Log.d("SetWifiAPTask", "hotspot_closed");
    }

    /**
     * Returns the cached host IP, or else the IP address of the current Wifi connection.
     */
    public static String GetConnectedHostIpAddress() 
    {
        if(!TextUtils.isEmpty(mHostIp)) 
        {
            return mHostIp;
        }
        // Set to "" before the lookup. If there is no Wifi info or the address is 0, "" is
        // returned and the next call tries again, because an empty value is not treated as cached.
        mHostIp = "";
        if(mWifiManager != null) {
            if(mWifiManager.getConnectionInfo() != null) {
                int ipaddress = mWifiManager.getConnectionInfo().getIpAddress();
                if(ipaddress != 0) {
                    mHostIp = Formatter.formatIpAddress(ipaddress);
                }
            }
        }
        return mHostIp;
    }

    /**
     * Returns the first non-loopback IPv4 address of the local network interfaces,
     * falling back to the Wifi connection's IP address.
     */
    public static String GetApHostIpAddress()
    {
        String hostIp="";
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        // Four address bytes means IPv4. IPv6 addresses (16 bytes) are skipped.
                        if (inetAddress.getAddress().length == 4)
                        {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            Log.e("GetApHostIpAddress", ex.toString());
        }
        
        if (TextUtils.isEmpty(hostIp) && wifiAPmanager != null)
        {
            int ipaddress = wifiAPmanager.getWifiManager().getConnectionInfo().getIpAddress();
            hostIp = Formatter.formatIpAddress(ipaddress);
        }
        
        return hostIp;
    }

    // 包监听 on 发送 app
    @Override
    public void updatedPackage()
    {
        appView.refreshUI();
        historyView.refreshUI(2);
        // Any package change drops the whole app selection, so app_cnt always ends at 0 here.
        if (mSelectedAppFileInfoList != null && mSelectedAppFileInfoList.size() > 0)
        {
            mSelectedAppFileInfoList.clear();
        }

        mTxtAppCount.setVisibility(View.GONE);
        mTxtAppCount.setText("");
        app_cnt = mSelectedAppFileInfoList.size();

        onUpdateSendBtn();
    }

    /**
     * Starts a SendManagerDaemon in a BaseTask. Received files go under the "kkshare" folder in
     * external storage, and this activity gets the receive callbacks.
     */
    private void startSendManagerServerTask()
    {
        mSendManagerServerTask = new BaseTask();
        mSendManagerServerTask.setListener(new BaseTask.TaskListener()
        {

            @Override
            public void onTaskResult(int taskId, Object data, Object result)
            {

            }

            @Override
            public Object onTaskRunning(int taskId, Object data)
            {
                try
                {
                    // Waits 2 s on the task's background thread before the server starts, not on
                    // the UI thread.
                    CommonUtils.sleep(2000L);
                    String preDirName = Environment
                            .getExternalStorageDirectory() + "/kkshare";
                    // Any exception is only printed. If startServer fails, the daemon is still
                    // assigned and has the listener set, so stopSendManagerServerTask will try to
                    // stop it.
                    mSendManagerDaemon = new SendManagerDaemon();
                    mSendManagerDaemon.setFileReceiveListener(ConnectFriendActivity.this);
                    mSendManagerDaemon.startServer(preDirName);
               }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
       
                return null;
            }

            @Override
            public void onTaskProgress(int taskId, Object... values)
            {

            }

            @Override
            public void onTaskPrepare(int taskId, Object data)
            {

            }

            @Override
            public void onTaskCancelled(int taskId)
            {

            }
        });
        mSendManagerServerTask.execute(new Integer[0]);
    }

    private void stopSendManagerServerTask()
    {
        if (mSendManagerDaemon != null)
        {
            try
            {
                // The session is stopped before the server. The daemon is nulled only if both
                // calls succeed.
                mSendManagerDaemon.stopServerSession();
                mSendManagerDaemon.stopServer();
                mSendManagerDaemon = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        if(mSendManagerServerTask != null)
        {
            // The task is cancelled and released only after the daemon is shut down.
            mSendManagerServerTask.cancel(true);
            mSendManagerServerTask.release();
            mSendManagerServerTask = null;
        }
    }

    /**
     * Ends only the current session. The server and its task keep running.
     */
    private void stopSendManagerSession()
    {
        if (mSendManagerDaemon != null)
        {
            try
            {
                mSendManagerDaemon.stopServerSession();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // ApplicationActivity
    public void onClickAppItem(ArrayList<FileInfo> items)
    {
        mSelectedAppFileInfoList = getCheckedFileInfoList(items);
        app_cnt = mSelectedAppFileInfoList.size();

        if (app_cnt == 0)
        {
            mTxtAppCount.setVisibility(View.GONE);
            mTxtAppCount.setText("");
        }
        else
        {
            mTxtAppCount.setText("" + app_cnt);
            mTxtAppCount.setVisibility(View.VISIBLE);
            appView.HidePopWindown();
        }

        // The send button reflects the total over all four categories, not just apps. With no
        // items selected it shows the gray hint state, otherwise the white send state.
        mSelectedCnt = app_cnt + media_cnt + sms_cnt + file_cnt;

        if (mSelectedCnt == 0)
        {
            view_create_group
                    .setBackgroundResource(R.drawable.kc_hotspot_create_btn1);
            txt_create_group.setText(R.string.i_send_hint);
            txt_create_group.setTextColor(getResources().getColor(R.color.gray));
            startLvJoinGroupAnimation();
        }
        else
        {
            view_create_group
                    .setBackgroundResource(R.drawable.kc_hotspot_create_btn);
            txt_create_group.setText(R.string.i_send);
            txt_create_group.setTextColor(getResources().getColor(R.color.white));
            startLvConnectGroupAnimation();
        }

        appView.refreshUIForSend();

        // 如果选中了应用，则发出提示框
        if (app_cnt >= 1)
        {
            showTipDialog();
        }
    }

    public void showTipDialog()
    {
        // Created lazily, so tip checks work even if mConfig was not set earlier.
        if (mConfig == null)
        {
            mConfig = new ConfigInfo(this);
        }

        // The static instance must be set before this runs. The tip dialog can only appear when
        // the device is neither connected to a friend nor hosting a hotspot.
        if (ConnectFriendActivity.getIsConnectedFriendStatus())
        {
            mConfig.getAppConnectTip();
        }
        else if (ConnectFriendActivity.instance.isWifiApCreatedStatus)
        { // 热点已创建
            mConfig.getAppCreateApTip();
        }
        else
        { // 热点未创建
            // The dialog shows only when the stored flag equals 1, and mDlgshow/mTipDlg keep track
            // of it.
            if (mConfig.getAppOtherTip() == 1)
            {
                mDlgshow = true;
                mTipDlg = DialogsHelper.createOtherTipDialog(this);
                mTipDlg.show();
            }
        }

    }

    // MediaActivity imageItem
    public void onClickImageItem(ArrayList<FileInfo> items)
    {
        mSelectedImageFileInfoList = getCheckedFileInfoList(items);
        image_cnt = mSelectedImageFileInfoList.size();
        doDisplayMediaCountTxt();
        mediaView.refreshImageUIForSend();

        // 如果有选中项，则发出提示框
        if (image_cnt >= 1)
        {
            showTipDialog();
        }
    }

    // MediaActivity musicItem
    public void onClickAudioItem(ArrayList<FileInfo> items)
    {
        mSelectedMusicFileInfoList = getCheckedFileInfoList(items);
        audio_cnt = mSelectedMusicFileInfoList.size();
        doDisplayMediaCountTxt();
        mediaView.refreshMusicUIForSend();

        // 如果有选中项，则发出提示框
        if (audio_cnt >= 1)
        {
            showTipDialog();
        }
    }

    // MediaActivity videoItem
    public void onClickVideoItem(ArrayList<FileInfo> items)
    {
        mSelectedVideoFileInfoList = getCheckedFileInfoList(items);
        video_cnt = mSelectedVideoFileInfoList.size();
        doDisplayMediaCountTxt();
        mediaView.refreshVideoUIForSend();

        // 如果有选中项，则发出提示框
        if (video_cnt >= 1)
        {
            showTipDialog();
        }
    }

    // MediaActivity select
    private void doDisplayMediaCountTxt()
    {
        // The media badge is the sum of the image, audio and video selections. Each count is a
        // list size, so the sum is never negative.
        media_cnt = image_cnt + audio_cnt + video_cnt;
        if (media_cnt == 0)
        {
            mTxtMediaCount.setVisibility(View.GONE);
            mTxtMediaCount.setText("");
        }
        else if (media_cnt > 0)
        {
            mTxtMediaCount.setText("" + media_cnt);
            mTxtMediaCount.setVisibility(View.VISIBLE);
        }

        mSelectedCnt = app_cnt + media_cnt + sms_cnt + file_cnt;
        if (mSelectedCnt == 0)
        {
            view_create_group
                    .setBackgroundResource(R.drawable.kc_hotspot_create_btn1);
            txt_create_group.setText(R.string.i_send_hint);
            txt_create_group.setTextColor(getResources().getColor(R.color.gray));
            startLvJoinGroupAnimation();
        }
        else
        {
            view_create_group
                    .setBackgroundResource(R.drawable.kc_hotspot_create_btn);
            txt_create_group.setText(R.string.i_send);
            txt_create_group.setTextColor(getResources().getColor(R.color.white));
            startLvConnectGroupAnimation();
        }
    }

    // 短信
    // #############################################################################################
    // ContactActivity
    // 如果选中的联系人是自己，只有在自己的名字和电话都已填写时才保留
    public void onClickContactItem(ArrayList<Contact> items)
    {
        Contact tempContact = new Contact();
        mSelectedContactInfoList = getCheckedContactInfoList(items);
        file_contact_cnt = mSelectedContactInfoList.size();
        for (int i = 0; i < mSelectedContactInfoList.size(); ++i)
        {
            // 是不是选择了自己
            if (mSelectedContactInfoList.get(i).getId()
                    .equals(mConfig.getMyId()))
            {
                // Removing at i and then breaking is safe, because no later index is read after
                // the list shifts. Only the first entry matching the own id is checked.
                tempContact = mSelectedContactInfoList.get(i);
                boolean isJindianban = true;
                if (isJindianban)
                {
                    // 名字或电话未填写
                    if (mConfig.getMyName() == null
                            || mConfig.getMyName().equals("")
                            || mConfig.getMyTelephone() == null
                            || mConfig.getMyTelephone().equals(""))
                    {
                        // 此时把这条删除
                        mSelectedContactInfoList.remove(i);
                        file_contact_cnt--;// 更新选择数量
                    }
                }
                break;
            }
        }
        doDisplayContactCountTxt();

        // 如果有选中项，则发出提示框
        if (file_contact_cnt >= 1)
        {
            showTipDialog();
        }
    }

    // 短信部分
    // SMSActivity
    public void onClickSmsItem(ArrayList<Sms> items)
    {
        mSelectedSmsList = getCheckedSmsList(items);
        file_sms_cnt = mSelectedSmsList.size();
        doDisplayContactCountTxt();

        // 如果有选中项，则发出提示框
        if (file_sms_cnt >= 1)
        {
            showTipDialog();
        }
    }

    // Contact
    private void doDisplayContactCountTxt()
    {
        // The message badge counts contacts plus SMS together.
        sms_cnt = file_contact_cnt + file_sms_cnt;
        if (sms_cnt == 0)
        {
            mTxtSmsCount.setVisibility(View.GONE);
            mTxtSmsCount.setText("");
        }
        else if (sms_cnt > 0)
        {
            mTxtSmsCount.setText("" + sms_cnt);
            mTxtSmsCount.setVisibility(View.VISIBLE);
        }

        mSelectedCnt = app_cnt + media_cnt + sms_cnt + file_cnt;
        if (mSelectedCnt == 0)
        {
            view_create_group
                    .setBackgroundResource(R.drawable.kc_hotspot_create_btn1);
            txt_create_group.setText(R.string.i_send_hint);
            txt_create_group.setTextColor(getResources().getColor(R.color.gray));
            startLvJoinGroupAnimation();
        }
        else
        {
            view_create_group
                    .setBackgroundResource(R.drawable.kc_hotspot_create_btn);
            txt_create_group.setText(R.string.i_send);
            txt_create_group.setTextColor(getResources().getColor(R.color.white));
            startLvConnectGroupAnimation();
        }
    }

    // 接收的短信
    public void onClickSmsInboxItem(ArrayList<Sms> items)
    {
        mSelectedInboxSmsList = getCheckedSmsList2(items);
        // Shares file_inbox_cnt with onClickFileInboxItem, so whichever of the two ran last sets
        // the inbox count.
        file_inbox_cnt = mSelectedInboxSmsList.size();
        doDisplayFileCountTxt();
        fileView.refreshUIInboxForSend();

        // 如果有选中项，则发出提示框
        if (file_inbox_cnt >= 1)
        {
            showTipDialog();
        }
    }

    /**
     * Copies every entry, including unchecked or null ones. getCheckedSmsList2 keeps only
     * non-null, checked entries.
     */
    private ArrayList<Sms> getCheckedSmsList(ArrayList<Sms> smsList)
    {
        ArrayList<Sms> appInfoList = new ArrayList<Sms>();
        if (smsList != null)
        {
            for (int i = 0; i < smsList.size(); i++)
            {
                Sms sms = smsList.get(i);
                appInfoList.add(sms);
            }
        }
        return appInfoList;
    }

    private ArrayList<Sms> getCheckedSmsList2(ArrayList<Sms> smsList)
    {
        ArrayList<Sms> appInfoList = new ArrayList<Sms>();
        if (smsList != null)
        {
            for (int i = 0; i < smsList.size(); i++)
            {
                Sms sms = smsList.get(i);
                if (sms != null && sms.getIsChecked())
                {
                    appInfoList.add(sms);
                }
            }
        }
        return appInfoList;
    }

    public void onClickFileInboxItem(ArrayList<FileInfo> items)
    {
        mSelectedInboxFileInfoList = getCheckedFileInfoList(items);
        file_inbox_cnt = mSelectedInboxFileInfoList.size();
        doDisplayFileCountTxt();
        fileView.refreshUIInboxForSend();

        // 如果有选中项，则发出提示框
        if (file_inbox_cnt >= 1)
        {
            showTipDialog();
        }
    }

    public void onClickFileSdcardItem(ArrayList<FileInfo> items)
    {
        mSelectedSdcardFileInfoList = getCheckedFileInfoList(items);
        file_sdcard_cnt = mSelectedSdcardFileInfoList.size();
        doDisplayFileCountTxt();
        fileView.refreshUISdcardForSend();

        // 如果有选中项，则发出提示框
        if (file_sdcard_cnt >= 1)
        {
            showTipDialog();
        }
    }

}
