package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import com.evteza.kkshare.KuaiChuanApplication;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.Contact;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.config.ConfigInfo;
import com.evteza.kkshare.config.WhiteUserDB;
import com.evteza.kkshare.receiver.ChangeFileReceiver;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.receiver.PackageReceiver;
import com.evteza.kkshare.ui.view.HorizontialListView;
import com.evteza.kkshare.ui.widget.CommonDialog;
import com.evteza.kkshare.ui.widget.DialogsHelper;
import com.evteza.kkshare.utils.FileSendUtils;
import com.evteza.kkshare.utils.WebServer;
import com.evteza.kkshare.wifihotspot.net.NetFriendStatusThread;
import com.evteza.kkshare.wifihotspot.tools.ConnectApWaitingTimer;
import com.evteza.kkshare.wifihotspot.tools.CreatedApWaitingTimer;
import com.evteza.kkshare.wifihotspot.tools.NoResponseWaitTimer;
import com.evteza.kkshare.wifihotspot.tools.WifiAdmin;
import java.io.IOException;
import java.util.ArrayList;
import rapidant.listener.FileReceiveListener;

public class ConnectFriendActivity extends Activity implements View.OnClickListener, BaseTask.TaskListener, PackageReceiver.PackageUpdateListener, Animation.AnimationListener, FileReceiveListener, ChangeFileReceiver.ChangeFileListener, LeavePeerReceiver.LeavePeerListener {
    public static boolean Lock_history_view_flag = false;// 连接流程中，锁住 划动，点击事件
    public static int Selected_View_Index_last = 0;
    public static ConnectFriendActivity instance;

    // beans
    public static ConfigInfo mConfig;

    public static int hostAvatarIndex;
    public static String hostNickName;
    private HorizontialListView connected_friends_listview;
    //连接ListView适配器
    private static ConnectedFirendListAdapter connect_friend_adapter;
    public static ArrayList<FriendInfo> connected_friend_list; //当前已经连接好友列表(全部)
    public static ArrayList<FriendInfo> mselected_friend_list; //选中已经连接好友列表(当前选择)
    public static ArrayList<FriendInfo> mCurAdd_friend_list;//当前新增的已连接好友列表(当前新增)
    public static ArrayList<FileInfo> mOnItemClickiForSendList; //选中的需要发送的文件
    public static ArrayList<Sms> mOnItemClickiForSmsSendList;//选中的需要发送的短信
    public static ArrayList<Contact> mOnItemClickiForSendContactList;//选中的需要发送的联系人
    public LeavePeerReceiver mLeavePeerReceiverForFileSend;
    public LeavePeerReceiver mLeavePeerReceiverForFileReceive;
    /**
     * 收到Intent 发送文件时，进行相关的暂停 处理
     */
    public boolean IsShouldDelayIntentActionSend = false;

    /**
     * 标识是否正在处理按钮飞动画 ,true 是---正在飞动画
     */
    private boolean mIsButttonFly = false;
    public boolean mIsSendHint = false;

    public CommonDialog mDlgSendHint = null;// 发送时锁定 隐藏的对话框

    public CommonDialog mDlgSendBack = null;// 发送时 反悔 并激活的对话框

    public boolean isPaused = false;
    // service

    private ChangeFileReceiver mChangeFileReceiver;
    private ApStatusReceiver mApStatusReceiver;
    private PackageReceiver mPackageReceiver;
    public FileSendUtils mSendUtil;

    protected static NetFriendStatusThread netThreadHelper;  // 更新连接好友状态的线程

    private NotificationManager mNotificationManager;
    private static WhiteUserDB whiteuserdb;

    public boolean isWifiApCreatedStatus = false; //是否判断 创建热点并未连接用户的状态

    public CountDownTimer mcreatedApWaitingTimer;
    private CountDownTimer noResponseTimer;
    private CountDownTimer connectApWaitingTimer;
    private static CommonDialog noConnectionUserDlg;
    public boolean isshowNoConnectionUserDlg = false;
    public boolean mDlgshow = false;
    public Dialog mTipDlg = null;
    public static WifiManager mWifiManager;
    public static WifiAdmin wifiAdmin; // 获得WIFI连接管理对象
    public static int mSelectedCnt = 0;
    private int mCurrentNetWorkId;

    public static WebServer embedServer;

    private static MediaPlayer mplayer;
    private static Vibrator mvibrator;
    // 上一次摇一摇处理的时间
    static long nextTime = 0L;
    public static float delta = 0.0F;
    private ShakeDetector shakeDetecto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set before anything else, because the dialog callbacks below and other classes reach
        // this screen through the static instance rather than a captured reference.
        instance = this;
        whiteuserdb = new WhiteUserDB();

        mConfig = new ConfigInfo(this);
        hostNickName = mConfig.getNickName();
        hostAvatarIndex = mConfig.getAvatarIndex();

        // A bundle left by SplashActivity means the app was opened to send something, so that send
        // is held back until this screen is ready.
        if (SplashActivity.mBundleByIntent != null) {
            IsShouldDelayIntentActionSend = true;
        }

        initUI(savedInstanceState);
        initData();
        // 初始化wifi热点广播 注册
        if (null == mApStatusReceiver) {
            mApStatusReceiver = new ApStatusReceiver();
        }
        // Wi-Fi hotspot state changes arrive under this action string, so the screen can follow
        // the hotspot it creates or closes.
        registerReceiver(mApStatusReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        /**
         * application change and install 监听
         */
        if (null == mPackageReceiver) {
            mPackageReceiver = new PackageReceiver();
            mPackageReceiver.setPackageUpdateListener(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
            registerReceiver(mPackageReceiver, filter);
        }

        /**
         * ChangeFileReceiver feedback function
         */
        if (null == mChangeFileReceiver) {
            mChangeFileReceiver = new ChangeFileReceiver();
            mChangeFileReceiver.setChangeFileListener(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evteza.kkshare.imageFile");
            filter.addAction("com.evteza.kkshare.musicFile");
            filter.addAction("com.evteza.kkshare.videoFile");
            filter.addAction("com.evteza.kkshare.commonFile");
            registerReceiver(mChangeFileReceiver, filter);
        }

        //send
        if (null == mLeavePeerReceiverForFileSend) {
            mLeavePeerReceiverForFileSend = new LeavePeerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evteza.kkshare.allLeave");
            filter.addAction("com.evteza.kkshare.leave");
            registerReceiver(mLeavePeerReceiverForFileSend, filter);
        }
        //receive
        if (null == mLeavePeerReceiverForFileReceive) {
            mLeavePeerReceiverForFileReceive = new LeavePeerReceiver();
            mLeavePeerReceiverForFileReceive.setLeavePeerListener(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evteza.kkshare.allLeave");
            filter.addAction("com.evteza.kkshare.leave");
            registerReceiver(mLeavePeerReceiverForFileReceive, filter);
        }

        // 初始化连接上的好友列表，更新线程
        startSendManagerServerTask();
        embedServer = new WebServer(this);
        embedServer.startServer();

        // 获得WIFI连接管理对象
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        wifiAdmin = new WifiAdmin(this, mWifiManager);
        // A hotspot already running at start is switched off and Wi-Fi is turned back on, so the
        // phone can scan for or join a friend's hotspot.
        if (!isWifiApCreatedStatus) {
            if (wifiAdmin.getWifiAPState() == WifiManager.WIFI_STATE_ENABLED) {
                wifiAdmin.setWifiApEnabled(false, "kksharec");
                if (!mWifiManager.isWifiEnabled())
                    mWifiManager.setWifiEnabled(true);
            }
        }
        shakeDetecto = new ShakeDetector(this);
        shakeDetecto.registerOnShakeListener(new OnShakeListener() {

            public void onShake() {
                long thisTime = System.currentTimeMillis();
                // Shakes are handled at most once per second; a shake inside that window is
                // dropped entirely.
                if (thisTime > nextTime + 1000) {//震动需间隔1秒
                    if (mTipDlg != null) {
                        mTipDlg.dismiss();
                        ConnectFriendActivity.instance.mDlgshow = false;
                    }
                    // The time is stamped before the lock and pause checks, so a shake ignored
                    // during a locked flow still starts a new one-second window.
                    nextTime = thisTime;

                    if (Lock_history_view_flag || isPaused)
                        return;
                    //已有连接好友，或者正在处理按钮飞动画时，发送文件

                    if (getIsConnectedFriendStatus() || mIsButttonFly) {
                        onSendFile();
                        return;
                    }
                    float delta = ConnectFriendActivity.delta;
                    // Shake strength picks the action. With files selected, a delta above 500 and
                    // below 2000 creates a hotspot to send. A delta of 2000 or more, or above 1000
                    // with nothing selected, goes to receiving. Both branches cannot run for one
                    // shake: for example, 1500 with 3 files selected only creates the hotspot, and
                    // 1500 with none selected only receives. Exactly 500 does nothing.
                    if (ConnectFriendActivity.delta > 500 && ConnectFriendActivity.delta < 2000) {
                        if (mSelectedCnt > 0)
                            onClickSendToCreateHotSpot();
                    }
                    if (ConnectFriendActivity.delta >= 2000
                            || (mSelectedCnt == 0 && ConnectFriendActivity.delta > 1000)) {

                        // The config is rebuilt if the static was cleared, because getRecieveTip
                        // decides between the tip dialog and going straight to the Wi-Fi search.
                        if (mConfig == null)
                            mConfig = new ConfigInfo(instance);
                        if (mConfig.getRecieveTip() == 1) {
                            DialogsHelper.createRecieveTipDialog(instance).show();
                        } else
                            startWifiAroundActivity();
                    }

                }
            }
        });

        shakeDetecto.start();

        // The send side gets the leave receiver that has no listener set here, so peer departures
        // during a send are seen by mSendUtil.
        mSendUtil = new FileSendUtils(this, mLeavePeerReceiverForFileSend);
        mSendUtil.startFileSend();

        netThreadHelper = NetFriendStatusThread.newInstance();
        connected_friend_list = new ArrayList<FriendInfo>();
        mselected_friend_list = new ArrayList<FriendInfo>();
        mCurAdd_friend_list = new ArrayList<FriendInfo>();
        mOnItemClickiForSendList = new ArrayList<FileInfo>();
        mOnItemClickiForSmsSendList = new ArrayList<Sms>();
        mOnItemClickiForSendContactList = new ArrayList<Contact>();

        connect_friend_adapter = new ConnectedFirendListAdapter(this, connected_friend_list);
        connected_friends_listview.setAdapter(connect_friend_adapter);

        mvibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

        // The sound player is static and built once for every instance of this screen.
        if (mplayer == null) {
            mplayer = MediaPlayer.create(this, R.raw.msg);
            if (mplayer != null) {
                try {
                    // Errors from prepare are swallowed, so a sound that cannot be prepared never
                    // stops the screen from opening.
                    mplayer.prepare();
                } catch (IllegalStateException e) {
                } catch (IOException e) {
                }
            }
        }

        // With no application context there is no notification manager, and later users must cope
        // with null.
        if (KuaiChuanApplication.getContext() != null) {
            mNotificationManager = (NotificationManager) KuaiChuanApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        } else {
            mNotificationManager = null;
        }

        // The hotspot wait timer is kept as a CountDownTimer so that the Wait button and the back
        // key can start it again.
        mcreatedApWaitingTimer = new CreatedApWaitingTimer(this, 120000, 500);

        CommonDialog.Builder customBuilder = new CommonDialog.Builder(this);
        customBuilder.setTitle(R.string.love_tip).setShow(new CommonDialog.OnShow() {

                    public void OnShow() {
                    }
                }).setDismiss(new CommonDialog.OnDismiss() {

                    public void OnDismiss() {
                    }
                }).setKeyDown(new CommonDialog.OnKeyDown() {

                    // Pressing back on the no-user dialog keeps waiting, the same as pressing
                    // Wait.
                    public void onKeyDown(int keyCode, KeyEvent event) {
                        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                            instance.mcreatedApWaitingTimer.start();
                        }
                    }
                }).setMessage(R.string.no_connected_user)
                .setNegativeButton(R.string.dis_connect, new android.content.DialogInterface.OnClickListener() {

                    // Disconnect undoes whichever mode is active. In send mode it unlocks the
                    // view, drops the hint dialog, clears the selection and returns to the last
                    // tab. Otherwise it clears the send-back dialog and its selection. Both paths
                    // then close the hotspot.
                    public void onClick(DialogInterface dialog, int which) {
                        showMainView(); // 恢复按钮 到初始位置
                        if (instance.mIsSendHint) { // 如果是发送模式
                            instance.unlockHistoryView();
                            if (instance.mDlgSendHint != null) {
                                instance.mDlgSendHint.setCancelable(true);
                                instance.mDlgSendHint.dismiss();
                                instance.mIsSendHint = false;
                            }
                            instance.onUnselectAllFile();
                            instance.setSelected(Selected_View_Index_last);
                        } else {//如果在普通的flip模式下
                            // 反悔 并激活 的对话框
                            if (instance.mDlgSendBack != null) {
                                instance.onUnselectAllFile();
                                instance.mDlgSendBack.setCancelable(true);
                                instance.mDlgSendBack.dismiss();
                                instance.mDlgSendBack = null;
                            }
                        }

                        // The hotspot is closed only after the dialogs are handled, so the screen
                        // is already back in its idle layout.
                        instance.closeHotSpot();
                        dialog.dismiss();
                        instance.isshowNoConnectionUserDlg = false;

                    }
                })
                .setPositiveButton(R.string.wait, new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        instance.mcreatedApWaitingTimer.start();
                        dialog.dismiss();
                        instance.isshowNoConnectionUserDlg = false;
                    }
                });
        // The dialog is built once and kept static. isshowNoConnectionUserDlg must be cleared on
        // every exit path, which both buttons do.
        noConnectionUserDlg = customBuilder.create();

        noResponseTimer = new NoResponseWaitTimer(this, 20000, 5000);
        connectApWaitingTimer = new ConnectApWaitingTimer(this, 30000, 5000);
        // 记录当前连接的wifi网络id
        mCurrentNetWorkId = wifiAdmin.getCurrentNetworkId();
        Log.i("[CurrentNetworkId]", "" + mCurrentNetWorkId);
    }


    /**
     * ShakeListener回调接口
     */
    public interface OnShakeListener {
        /**
         * Called by ShakeDetector once for each detected shake; filtering by time and strength
         * happens in the listener.
         */
        public void onShake();
    }
}
