/*
 * Runs the main screen of a phone-to-phone sharing app. The user picks apps, media, messages,
 * contacts and files on five pager tabs, then either creates a Wi-Fi hotspot and waits for peers
 * or joins another phone's hotspot, and the picks go to the checked peers through FileSendUtils.
 * Peer packets (join, reject, busy, hello, leave, messages, history rows) reach the screen as
 * messages on the static handler, and the activity posts its own tab and dialog changes there too,
 * so most view work runs on the main looper. Received files come through the SendManagerDaemon
 * callbacks: a history XML is parsed into rows first, then each later file updates its row and
 * ends in processFileReceiveFinish, which also imports received messages and contacts. Much state
 * is static and reached through instance, which onCreate sets before creating the shared lists,
 * handlers and helpers; closeHotSpot and RestoreNonConnectionStatus end a session, and finishApp
 * ends the process.
 */
package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.dynamic.shell.DShell;
import com.evteza.kkshare.KuaiChuanApplication;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTabView;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.Contact;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.config.ConfigInfo;
import com.evteza.kkshare.config.CustomerConfig;
import com.evteza.kkshare.config.SmsInfoDB;
import com.evteza.kkshare.config.UserHistoryDB;
import com.evteza.kkshare.config.WhiteUserDB;
import com.evteza.kkshare.contacts.ConntactBackupSettings;
import com.evteza.kkshare.contacts.ContactManager;
import com.evteza.kkshare.contacts.ContactXMLFunctions;
import com.evteza.kkshare.contacts.PhoneContacts;
import com.evteza.kkshare.log.net.LogServer;
import com.evteza.kkshare.receiver.ChangeFileReceiver;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.receiver.PackageReceiver;
import com.evteza.kkshare.ui.view.AppGridView;
import com.evteza.kkshare.ui.view.AppTabView;
import com.evteza.kkshare.ui.view.FileTabView;
import com.evteza.kkshare.ui.view.FixedSpeedScroller;
import com.evteza.kkshare.ui.view.HistoryTabView;
import com.evteza.kkshare.ui.view.HorizontialListView;
import com.evteza.kkshare.ui.view.MediaTabView;
import com.evteza.kkshare.ui.view.QuickMenuAction;
import com.evteza.kkshare.ui.view.SmsTabView;
import com.evteza.kkshare.ui.widget.CommonDialog;
import com.evteza.kkshare.ui.widget.DialogsHelper;
import com.evteza.kkshare.ui.widget.ViewPagerCanFrozen;
import com.evteza.kkshare.ui.widget.WaitDialog;
import com.evteza.kkshare.utils.CommonUtils;
import com.evteza.kkshare.utils.DBUtil;
import com.evteza.kkshare.utils.FileManagerUtils;
import com.evteza.kkshare.utils.FileSendUtils;
import com.evteza.kkshare.utils.HistoryParser;
import com.evteza.kkshare.utils.ImageDownloadTask;
import com.evteza.kkshare.utils.PinyinUtils;
import com.evteza.kkshare.utils.SmsUtils;
import com.evteza.kkshare.utils.ThreadUtils;
import com.evteza.kkshare.utils.WebServer;
import com.evteza.kkshare.wifihotspot.net.IpMessageProtocol;
import com.evteza.kkshare.wifihotspot.net.NetFriendStatusThread;
import com.evteza.kkshare.wifihotspot.tools.ConnectApWaitingTimer;
import com.evteza.kkshare.wifihotspot.tools.CreatedApWaitingTimer;
import com.evteza.kkshare.wifihotspot.tools.NoResponseWaitTimer;
import com.evteza.kkshare.wifihotspot.tools.SetWifiAPTask;
import com.evteza.kkshare.wifihotspot.tools.WifiAdmin;
import com.evteza.kkshare.wifihotspot.tools.WifiApManager;
import com.nineoldandroids.view.ViewPropertyAnimator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import rapidant.SendManagerDaemon;
import rapidant.common.ClientAndFileInfo;
import rapidant.common.FileStatusInfo;
import rapidant.listener.FileReceiveListener;

/**
 * Besides the tab-bar clicks, this class is the listener of SetWifiAPTask (the onTask* methods at
 * the end), of package installs, of media-file changes, of peer departures and of the receive
 * daemon, so one object answers every asynchronous source of the screen.
 */
public class ConnectFriendActivity extends Activity implements View.OnClickListener,
 BaseTask.TaskListener, PackageReceiver.PackageUpdateListener, Animation.AnimationListener, FileReceiveListener,
 ChangeFileReceiver.ChangeFileListener, LeavePeerReceiver.LeavePeerListener {
	/**
	 * Tag used by the receive, selection and history log lines further down.
	 */
	private String LOG_TAG = ConnectFriendActivity.class
			.getSimpleName();

	/**
	 * Every peer of the current session except this phone, rebuilt by refreshViews from the net
	 * thread's user map. The friend list adapter wraps this same list object, so it is cleared and
	 * refilled rather than replaced.
	 */
	public static ArrayList<FriendInfo> connected_friend_list = null;
 //当前已经连接好友列表(全部)
    public static ArrayList<FriendInfo> mselected_friend_list;
 // 已选择的朋友列表

	/**
	 * 主页几个选项卡的图标
	 */
	public int[] resImgNormalId;

    /**
     * Pressed and locked variants of the tab icons, indexed like resImgNormalId in the order app,
     * media, messages, files, history; the four fly icons use only the first four entries.
     */
    public int[] resImgPressedId;

    /**
     * Lock icons are shown on every unselected tab while Lock_history_view_flag is set.
     */
    public int[] resImgLockId;

    /**
     * Created in onCreate and then used statically for hotspot state, switching the hotspot on and
     * off and reconnecting; createAp, closeAp and getWifiAPState all go through it.
     */
    public static WifiAdmin wifiAdmin = null;

    /**
     * Peer link helper from NetFriendStatusThread.newInstance(), assigned in onCreate; the handler
     * cases, refreshViews, the reject and hello senders and the teardown paths all read it
     * statically.
     */
    protected static NetFriendStatusThread netThreadHelper = null;

    /**
     * True while a send or receive holds the screen on the history tab. Tab clicks, page swipes
     * and shakes are ignored while it is set, and the unselected tab icons show their lock
     * variant.
     */
    public static boolean Lock_history_view_flag = false;

    /**
     * True only while at least one connected peer is checked; refreshViews and onFriendListClicked
     * keep it in step with the checks, and the send paths read it through
     * getIsConnectedFriendStatus.
     */
    public static boolean is_connected_user = false;

    /**
     * Read by SendHelloMsgTask on every tick. Each path that cancels the hello timer sets it
     * first, so a tick already running posts nothing after the cancel.
     */
    private static boolean isHelloMsgSendStop = false;
// 停止发hello包标识

	// 快捷方式
	public QuickMenuAction qma;
    /**
     * Non-null only while hellos are scheduled. startSendPacketServiceThread creates it once;
     * RestoreNonConnectionStatus and refreshViews cancel it and set it back to null so a later
     * join can create a new one.
     */
    private static Timer mSendHelloMsgTimer = null;

    // 文件发送
    public FileSendUtils mSendUtil = null;
// 发送工具
	public static boolean fileSendTaskFlag = false;
    /**
     * Cache for GetConnectedHostIpAddress. An empty string means the address is not known yet and
     * is looked up again on the next call; teardown sets it to null for the same effect.
     */
    private static String mHostIp = null;
    /**
     * Set at the very start of onCreate. The static methods and the handlers reach the activity
     * only through this field, and handler and progressHandler drop their messages while it is
     * null.
     */
    public static ConnectFriendActivity instance = null;
    /**
     * The messages and contacts tab, created in initUI; unlike the other tab views it is an
     * instance field, and the contact import posts its refresh to it.
     */
    public         SmsTabView         smsView;
 // true:connected  false:not connected

    private static LinearLayout topbar_default_linear;
    
    /**
     * The two top bars are static so static paths such as showRejectMsg and refreshViews can
     * switch them: the default bar when idle, the connected bar while creating, joining or
     * connected.
     */
    private static RelativeLayout topbar_connected_linear;

	/**
	 * Built once in onCreate and shown by showNoConnectionUserDlg when the hotspot has waited
	 * without anyone joining; isshowNoConnectionUserDlg mirrors whether it is up.
	 */
	private static CommonDialog noConnectionUserDlg = null;
    /**
     * The Wi-Fi network this phone used before sharing, read at the end of onCreate;
     * RestoreNonConnectionStatus and finishApp reconnect to it.
     */
    private int  mCurrentNetWorkId;
	/**
	 * Anchor view for showPopWin; the pop-up appears only once this has been set.
	 */
	public View mPopView;
	/**
	 * Created on the first showPopWin call and reused afterwards.
	 */
	public PopupWindow mPopWin;
    /**
     * The pager's pages in tab order, filled by InitViewPager and wrapped by mpAdapter.
     */
    private ArrayList<BaseTabView> pager_listViews;
    /**
     * The pager's layout params, kept so the bottom margin can switch between the tab bar height
     * less 20 px and the full history delete bar height.
     */
    private RelativeLayout.LayoutParams paramPager;
    /**
     * Accelerometer listener started in onCreate and stopped in onDestroy.
     */
    private ShakeDetector shakeDetecto;

	/**
	 * Full-screen waiting panel; showWaitingForConnect and showMainView swap it with main_view and
	 * start or stop the shake animation with it.
	 */
	private LinearLayout waiting_for_connect;
    /**
     * Local activity manager created in initUI; only dispatchCreate and dispatchResume are called
     * on it.
     */
    private LocalActivityManager manager = null;
    private MyPagerAdapter     mpAdapter = null;
	
	/**
	 * Which kind of shared item onIntentActionSend queued: 1 app, 4 other file, 21 audio, 22
	 * video, 23 image, 31 contact, and -1 for none. onAdjustSendItem picks the hint row from it,
	 * and onUnselectAllFile and onCloseAllDlg reset it to -1.
	 */
	private int IntentActionSendIndex = -1;
    /**
     * 收到Intent 发送文件时，进行相关的暂停 处理
     */
    public boolean IsShouldDelayIntentActionSend = false;

    /**
     * True from the start of onFlyButtonBeforeSend until its task result; it blocks a second fly,
     * and a shake during the flight calls onSendFile.
     */
    private boolean mIsButttonFly = false;

	/**
	 * One build flag per tab: uiSetSelect calls a tab's initUI only while its flag is false.
	 * initUI builds the app and history tabs at once and sets their flags there.
	 */
	private boolean INIT_FLAG_APP_VIEW     = false;
    private boolean INIT_FLAG_MEDIA_VIEW 	= false;
    private boolean INIT_FLAG_SMS_VIEW 		= false;
    private boolean INIT_FLAG_FILE_VIEW 	= false;
    private boolean INIT_FLAG_HISTORY_VIEW 	= false;

    
    /**
     * True while the send hint dialog (mDlgSendHint) is open; onDlgForSendHint opens a new one
     * only when this is false.
     */
    public boolean mIsSendHint =false;
    public boolean mShouldLockHistory = false;

    /**
     * Non-cancellable hint shown after the fly animation while waiting for a peer; every path that
     * closes it makes it cancellable before dismissing.
     */
    public CommonDialog mDlgSendHint = null;
// 发送时锁定 隐藏的对话框

    public CommonDialog mDlgSendBack = null;
    /**
     * Asks what to do after a receive. Handler message 34 closes it when another receive starts,
     * and onCloseAllDlg closes it when the hotspot goes.
     */
    public CommonDialog mDlgReceiveBack = null;
	/**
	 * The sort order dialog; its OK handler sets this back to null after storing the choice.
	 */
	public  CommonDialog mDlgSequence = null;
// 发送时 反悔 并激活的对话框

    public boolean isPaused = false;
    public boolean isOtherFileExceptSmsToReceive = false;
 // 好友网息监听线程辅助类
    private WaitDialog mWaitDialog = null;

	/**
	 * Makes getResources run applyConfigToResource on its first call only.
	 */
	private boolean mResourcesInit = false;

    /**
     * The peer last tapped in the friend list; getConnectedFriendInfo falls back to it when no
     * peer is checked.
     */
    private FriendInfo mfirendinfo = null;
    /**
     * SSID of this phone's own hotspot, set when SetWifiAPTask reports creation and cleared by
     * RestoreNonConnectionStatus and close_toggleWifi.
     */
    private String mHost_AP_SSID = "";

    /**
     * The hotspot create, close or join task now running. Each new request cancels the running one
     * first, and onTaskResult sets this back to null.
     */
    public SetWifiAPTask setaptask = null;
    /**
     * SSID chosen in WifiAroundActivity; onTaskResult recognises a join result by comparing the
     * task result with it.
     */
    private String mSelected_AP_SSID = "";
    private String mConnected_AP_SSID = "";

    /**
     * True once ApStatusReceiver sees the hotspot enabled, false again after a close or a forced
     * switch-off. The update download and the update offer both wait while this or
     * isWifiApConnectedStatus is set.
     */
    public boolean isWifiApCreatedStatus = false;
    /**
     * True after NetWorkStatusReceiver sees the join complete; it keeps the connect steps there
     * from running twice and makes a later disconnect reset the session.
     */
    public boolean isWifiApConnectedStatus = false;

	/**
	 * Command of this screen's own hotspot task: 1 create, 2 close, 0 none; onTaskPrepare shows
	 * the creating text only for 1. A join passes its scan result (3) to the task directly and
	 * leaves this field alone.
	 */
	private int mApConnectCmd = 0;
    /**
     * Set true by refreshViews when peers are present and false while the host waits or a session
     * closes.
     */
    public boolean isConnectingTryUser = false;
    /**
     * Mirrors whether noConnectionUserDlg is up, so refreshViews and ApStatusReceiver dismiss it
     * only when it is; the dialog's buttons and dismiss clear it.
     */
    public boolean isshowNoConnectionUserDlg = false;
 
	//应用的单选按钮
	private RadioGroup 	m_RadioGroupForSequence = null;
    /**
     * History rows ticked in delete mode, handed over by manageHistoryMenuBar; it is cleared and
     * set to null whenever delete mode ends.
     */
    private ArrayList<UserHistory> mSelectedUserHistoryList = null;
	
	/**
	 * The update check and its 30 s watchdog; whichever finishes first releases both, and
	 * releasing sets these fields back to null.
	 */
	private BaseTask checkUpdateTask = null;
	private BaseTask timeoutTask = null;
	
	/**
	 * Progress dialog of the update download; the download thread, onDownFileProgressHandler and
	 * InstalPark read it, and it is null while no download is shown.
	 */
	public ProgressDialog  mDownFileProgress = null;

    /**
     * Which of the two groups currently blinks with mAlphaAnim; at most one flag is true, so
     * asking for the group that already blinks does nothing.
     */
    boolean mLvJoinGroupAnimaFlag = false;

    boolean mLvConnectGroupAnimaFlag = false;

    /**
     * Screen wake lock created in initData; activateWakeLock acquires and releases it.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Four slots for message sends awaiting confirmation, each a history row paired with the
     * address it went to in mSmsSendIp1 to mSmsSendIp4. An address of "0" marks a free slot;
     * alertSmsSendStart fills the first free slot and the SMS_SENT handler case frees the slot
     * whose address matches.
     */
    public  UserHistory mHistorySend1     = null;
    public  UserHistory mHistorySend2     = null;
    public  UserHistory mHistorySend3     = null;
    public  UserHistory mHistorySend4     = null;
    public  String      mSmsSendIp1       = "0";
    public  String      mSmsSendIp2       = "0";
    public  String      mSmsSendIp3       = "0";
    public  String      mSmsSendIp4       = "0";

    /**
     * State of the delete-history dialog's check box; doDeleteHistory reads it to decide whether
     * received files are removed from storage, and clears it after the delete.
     */
    boolean delLocalfile = false;

    /**
     * The batch handed to FileSendUtils. onSendAllFile fills it from the per-tab lists only while
     * it is empty and otherwise sends it again as it is; onUnselectAllFile, onCloseAllDlg and
     * closeHotSpot empty it.
     */
    public ArrayList<FileInfo> mSelectedAllFileInfoList = new ArrayList<FileInfo>();
	// selected app files
	public  ArrayList<FileInfo> mSelectedAppFileInfoList 	= new ArrayList<FileInfo>();

    /**
     * Checked items per tab and sub-tab. Each click callback replaces its list with a new one from
     * getCheckedFileInfoList, and the list sizes give the counts below.
     */
    public ArrayList<FileInfo> mSelectedImageFileInfoList = new ArrayList<FileInfo>();

    public ArrayList<FileInfo> mSelectedMusicFileInfoList = new ArrayList<FileInfo>();

    public ArrayList<FileInfo> mSelectedVideoFileInfoList = new ArrayList<FileInfo>();
    /**
     * Checked contacts; onClickContactItem may drop this phone's own entry from it.
     */
    public ArrayList<Contact>  mSelectedContactInfoList = new ArrayList< Contact >();

    public ArrayList<FileInfo> mSelectedInboxFileInfoList = new ArrayList<FileInfo>();

    public ArrayList<FileInfo> mSelectedSdcardFileInfoList = new ArrayList<FileInfo>();
    public ArrayList<Sms> mSelectedInboxSmsList = new ArrayList<Sms>();

    /**
     * Checked messages, exported to XML by onSendAllFile when file_sms_cnt is non-zero.
     */
    public ArrayList<Sms> mSelectedSmsList = new ArrayList<Sms>();
	public ArrayList<FileInfo> mSelectedHistoryFileInfoList = new ArrayList<FileInfo>();
 // 当前所选条目的总数

    public boolean mDlgshow = false;

    // app dialog
    public Dialog mTipDlg = null;

    /**
     * Media badge total, image_cnt + audio_cnt + video_cnt whenever it is recomputed; the sort and
     * change callbacks zero one part and rebuild it from the other two.
     */
    private int media_cnt = 0;

    private int image_cnt = 0;

    private int audio_cnt = 0;

    private int video_cnt = 0;
 	private int app_cnt    = 0;
    // 短信
    private int sms_cnt = 0;

    /**
     * The messages badge total sms_cnt is file_contact_cnt + file_sms_cnt, set in
     * doDisplayContactCountTxt.
     */
    private int file_contact_cnt = 0;

    private int file_sms_cnt = 0;
    // 文件
    private int file_cnt = 0;

    /**
     * The file badge total file_cnt is file_inbox_cnt + file_sdcard_cnt, set in
     * doDisplayFileCountTxt; file_inbox_cnt is set from inbox files or from inbox messages,
     * whichever callback ran last.
     */
    private int file_inbox_cnt = 0;

    private int file_sdcard_cnt = 0;
    /**
     * Ids of files whose receive started after a history XML was parsed; when another history XML
     * arrives, rows with these ids are left out of it.
     */
    ArrayList<String> recFileIdList = new ArrayList<String>();
    /**
     * Rows of receives in progress. A row leaves the list when its file finishes, and an empty
     * list after a finish means the whole batch is done.
     */
    private ArrayList<UserHistory> mReceiveUserHistoryList = new ArrayList<UserHistory>();
    /**
     * Path of the last completely received file, set by processFileReceiveFinish.
     */
    String smsSrc = "";
    /**
     * The last received contacts file and its row, set by processFileReceiveFinish before the
     * import thread starts.
     */
    String contactSrc = "";
    UserHistory contactHistory = null;

    /**
     *  Send Hello Message Handle Task
     */

    private static class SendHelloMsgTask extends TimerTask{
        /**
         * Runs on the Timer's own thread, so it only posts message 0 to helloMsgSendHandler, which
         * sends the packet on the main looper.
         */
        public void run() {
            if(!isHelloMsgSendStop){
                helloMsgSendHandler.sendEmptyMessage(0);
            }
        }
    }

	/**
	 * Builds the pop-up once; the empty BitmapDrawable background together with outside-touchable
	 * lets a touch outside close it. It appears below mPopView, 40 px right and 30 px up.
	 */
	public void showPopWin() {
		if (mPopWin == null) {
			View sendpop = LayoutInflater.from(this)
					.inflate(R.layout.uncheck_pop_windown, null);
			mPopWin = new PopupWindow(sendpop, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			mPopWin.setBackgroundDrawable(new BitmapDrawable());
			mPopWin.setOutsideTouchable(true);
			mPopWin.setFocusable(true);
		}

		if (mPopView != null) {
			mPopWin.showAsDropDown(mPopView, 40, -30);
		}
	}

	/**
	 * Sets the flag at once but repaints the tab bar through handler message 24, so it can be
	 * called from any thread.
	 */
	public void lockHistoryView() {
		Lock_history_view_flag = true;
		Message msg = new Message();
		msg.what = 24;
		sendMessage(msg);
	}

	/**
	 * Clears the flag and repaints through handler message 25, the counterpart of lockHistoryView.
	 */
	public void unlockHistoryView() {
		Lock_history_view_flag = false;
		Message msg = new Message();
		msg.what = 25;
		sendMessage(msg);
	}

	/**
	 * Relies on onCreate having built the dialog; the mark set here is cleared again by the
	 * dialog's buttons and its dismiss listener.
	 */
	public void showNoConnectionUserDlg() {
		Log.d("  ", "[showNoConnectionUserDlg]");
		noConnectionUserDlg.show();
		instance.isshowNoConnectionUserDlg = true;
	}

	/**
	 * Stops the peer listener before asking. Back is swallowed and the dialog can't be cancelled,
	 * so the confirm button, which restores the non-connected state, is the only way out.
	 */
	public void showNoResponseDlg() {
		Log.d("  ", "[showNoResponseDlg]");
		netThreadHelper.stopLister();
		new AlertDialog.Builder(this)
				.setMessage(R.string.noresponse_msg)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								RestoreNonConnectionStatus();
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returning true consumes back so the dialog stays until confirmed.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				}).show();
	}

	/**
	 * Same dialog for a join that timed out, with the join-timeout text and without stopping the
	 * listener first.
	 */
	public void showNoConnectApResponseDlg() {
		Log.d("  ", "[showNConnectApoResponseDlg]");

		new AlertDialog.Builder(this)
				.setMessage(R.string.connect_ap_timeout)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								RestoreNonConnectionStatus();
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				}).show();
	}

	/**
	 * Starts the 10 000 ms hello timer on a phone that joined someone's hotspot. A phone with no
	 * Wi-Fi address, or whose address CommonUtils.isApIp accepts as a hotspot address, sends none;
	 * the first hello goes out at once, with delay 0.
	 */
	private static void startSendPacketServiceThread() {
		String selfIp = GetConnectedHostIpAddress();
		if (TextUtils.isEmpty(selfIp) || CommonUtils.isApIp(selfIp)) {
			return;
		}

		// Clears a stop left from an earlier session so the new timer's ticks get posted.
		if (isHelloMsgSendStop) {
			isHelloMsgSendStop = false;
		}

		// Only one timer at a time: a HELLO arriving while hellos already run doesn't add another.
		if (mSendHelloMsgTimer == null) {
			mSendHelloMsgTimer = new Timer();
			mSendHelloMsgTimer
					.schedule(new SendHelloMsgTask(), 0L, 10000L);
		}
	}

	// 重置连接信息
	private void RestoreNonConnectionStatus() {
		int i;
		// Returns the screen to the idle, non-connected state: peer lists emptied, SSIDs and flags
		// cleared, hello timer stopped, saved hotspot networks removed, the former network
		// reconnected, the default bar shown, the listener and sends stopped, the Wi-Fi lock
		// released and the cached IP dropped.
		if (connected_friend_list.size() > 0) {
			connected_friend_list.clear();
			for (i = 0; i < connected_friend_list.size(); i++) {
				connected_friend_list.remove(i);
			}
		}

		if (mselected_friend_list.size() > 0) {
			mselected_friend_list.clear();
			for (i = 0; i < mselected_friend_list.size(); i++) {
				mselected_friend_list.remove(i);
			}
		}

		netThreadHelper.refreshUsers();

		mHost_AP_SSID = "";
		mConnected_AP_SSID = "";
		isWifiApConnectedStatus = false;
		is_connected_user = false;
		// Cancels and nulls the timer so the next join can create a fresh one through
		// startSendPacketServiceThread.
		if (mSendHelloMsgTimer != null) {
			isHelloMsgSendStop = true;
			mSendHelloMsgTimer.cancel();
			mSendHelloMsgTimer = null;
		}

		// Saved networks whose SSID carries the app's hotspot marker are forgotten before the
		// network recorded in onCreate is reconnected.
		removeExistConnect();
		wifiAdmin.connect(mCurrentNetWorkId);
		topbar_default_linear.setVisibility(View.VISIBLE);
		topbar_connected_linear.setVisibility(View.GONE);
		netThreadHelper.stopLister();
		mSendUtil.stopFileSend();
		wifi_unlock();
		// Null makes the next GetConnectedHostIpAddress read the Wi-Fi connection afresh.
		mHostIp = null;
	}

	/********** 动画处理 ************/

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/********** 处理发送短信 ************/
	public static void sendSms(ArrayList<Sms> smsList) {
		// The send prompt is hidden first, even when the list turns out to be empty.
		instance.onSetSendBtnHide();

		if (smsList.size() == 0) {
			String tip = instance.getString(R.string.select_sms_tip);
			Toast.makeText(instance, tip, Toast.LENGTH_SHORT).show();
			return;
		}

		String tip = instance.getString(R.string.send_sms);
		Toast.makeText(instance, tip, Toast.LENGTH_SHORT).show();

		// Each checked peer gets its own history row, in one of the four send slots, before the
		// messages go to its address. The success toast appears once all are queued, before any
		// SMS_SENT confirmation arrives.
		for (FriendInfo user : mselected_friend_list) {
			instance.alertSmsSendStart(smsList, user);
			netThreadHelper.sendSms(user.getIp(), smsList);
		}

		tip = instance.getString(R.string.send_sms_succ);
		Toast.makeText(instance, tip, Toast.LENGTH_SHORT).show();

		//如果当前没有文件传出，显示退出对话框
		if (!fileSendTaskFlag) {
			// With no file transfer running, the send-back dialog follows straight away.
			instance.onDlgForSendAllFileBack();
		}
	}

	/********** 处理发送历史记录 ************/
	public static boolean sendHistory(ArrayList<UserHistory> historyList,
			String ip) {
		// An empty list or an empty address gives false without sending anything; otherwise the
		// net thread's result is returned.
		if (historyList.size() == 0 || ip.equals("")) {
			return false;
		}

		return netThreadHelper.sendHistory(historyList, ip);
	}
// 连接流程中，锁住 划动，点击事件
    public static int Selected_View_Index_last = 0;

    // beans
    public static ConfigInfo mConfig;

    /**
     * This phone's nickname and avatar index, read in onCreate and again in onResume so a change
     * made in settings reaches the next packet. The index CustomerConfig.Avatar_Index_By_File is
     * sent as "custom_avatar", any other index as its decimal digits.
     */
    public static int hostAvatarIndex;
    public static String hostNickName;
	/**
	 * Horizontal list of connected peers; tapping an item toggles its check through
	 * onFriendListClicked.
	 */
	private HorizontialListView connected_friends_listview=null;
    //连接ListView适配器
    private static ConnectedFirendListAdapter connect_friend_adapter;
 //选中已经连接好友列表(当前选择)
    public static ArrayList<FriendInfo> mCurAdd_friend_list;
//当前新增的已连接好友列表(当前新增)
    public static ArrayList<FileInfo> mOnItemClickiForSendList;
 //选中的需要发送的文件
    public static ArrayList<Sms> mOnItemClickiForSmsSendList;
//选中的需要发送的短信
    public static ArrayList<Contact> mOnItemClickiForSendContactList;
//选中的需要发送的联系人
    public LeavePeerReceiver mLeavePeerReceiverForFileSend;
 // 离开监听接收器，用于发送文件
	public LeavePeerReceiver mLeavePeerReceiverForFileReceive;
    // service

    private ChangeFileReceiver mChangeFileReceiver;
    /**
     * Registered in onCreate for the hotspot state broadcast and unregistered in onDestroy.
     */
    private ApStatusReceiver mApStatusReceiver;
 // 离开监听接收器，用于接收文件
	private PackageReceiver mPackageReceiver;
  // 更新连接好友状态的线程

    private NotificationManager mNotificationManager;

    /**
     * Remembered peers. A join from an address and name pair found here is accepted without
     * showing the dialog.
     */
    private static WhiteUserDB whiteuserdb;
 //是否判断 创建热点并未连接用户的状态

    public CountDownTimer mcreatedApWaitingTimer;
    /**
     * The 20 000 ms wait after a join completes, started by NetWorkStatusReceiver and cancelled by
     * the host's first HELLO or by teardown.
     */
    private CountDownTimer noResponseTimer =null;
    /**
     * The 30 000 ms wait for the join itself, started with the join task and cancelled once the
     * connection is made or the session closes.
     */
    private CountDownTimer connectApWaitingTimer=null;
    public static WifiManager mWifiManager = null;

    /**
     * Total picks, app_cnt + media_cnt + sms_cnt + file_cnt. Each path recomputes it before use;
     * the shake handler and onCreateHotSpotClick compare it with zero.
     */
    public static int mSelectedCnt = 0;

    /**
     * Local web server started in onCreate and stopped in finish; the friend adapter fetches a
     * peer's custom avatar from that peer's server on WebServer.PORT.
     */
    public static WebServer embedServer;

    /**
     * Alert sound created once per process and shared by every instance; onDestroy releases it and
     * sets it to null.
     */
    private static MediaPlayer mplayer;
    private static Vibrator mvibrator;
    // 上一次摇一摇处理的时间
    static long lastShakeTime = 0L;
	/**
	 * The last movement figure from ShakeDetector; onShake reads it to decide what the shake does.
	 */
	public static float delta = 0.00f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // instance must be set before anything below, because the listeners, handlers and static
        // helpers reach the activity through it.
        instance = this;
        whiteuserdb = new WhiteUserDB();

        mConfig = new ConfigInfo(this);
        hostNickName = mConfig.getNickName();
        hostAvatarIndex = mConfig.getAvatarIndex();

        // A share from another app came in through SplashActivity. The flag makes
        // onIntentActionSend ignore it until the posted runnable clears the flag and calls
        // updateStatusDisplay.
        if (SplashActivity.mBundleByIntent != null) {
            IsShouldDelayIntentActionSend = true;
            // Released once the screen is laid out, which the fly animation of the send needs.
            getWindow().getDecorView().post(new Runnable() {
                public void run() {
                    IsShouldDelayIntentActionSend = false;
                    updateStatusDisplay();
                }
            });
        }

        // initUI creates the views and the tab objects, so it has to run before initData, the
        // adapters and the listeners that use them.
        initUI(savedInstanceState);
        initData();
        // 初始化wifi热点广播 注册
        if (null == mApStatusReceiver) {
            mApStatusReceiver = new ApStatusReceiver();
        }
        // ApStatusReceiver reads the hotspot state from wifiAdmin itself, so only the action
        // string matters here.
        registerReceiver(mApStatusReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        /**
         * application change and install 监听
         */
        if (null == mPackageReceiver) {
            mPackageReceiver = new PackageReceiver();
            mPackageReceiver.setPackageUpdateListener(this);
            IntentFilter filter = new IntentFilter();
            // An install makes the app tab reload through updatedPackage; the package data scheme
            // is needed for these actions to match.
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
            filter.addDataScheme("package");
            registerReceiver(mPackageReceiver, filter);
        }

        /**
         * ChangeFileReceiver feedback function
         */
        if (null == mChangeFileReceiver) {
            // These four actions are the ones doDeleteHistory broadcasts after removing files, so
            // the media and file tabs reload and drop their picks through the change callbacks.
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
            // Two receivers for the same leave actions: this one is handed to FileSendUtils for
            // the sending side, the next one reports to this activity as its LeavePeerListener.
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
        // The receive daemon starts on a background task 2 000 ms later; the web server starts
        // right here.
        embedServer = new WebServer(this);
        embedServer.startServer();

        // 获得WIFI连接管理对象
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        wifiAdmin = new WifiAdmin(this, mWifiManager);
        wifiAPmanager = new WifiApManager(this);
        // A hotspot still on from an earlier run, not created by this screen, is switched off and
        // Wi-Fi is turned back on.
        if (!isWifiApCreatedStatus) {
            if (wifiAdmin.getWifiAPState() == WifiManager.WIFI_STATE_ENABLED) {
                wifiAdmin.setWifiApEnabled(false, SetWifiAPTask.AP_PASSWORD);
                if (!mWifiManager.isWifiEnabled())
                    mWifiManager.setWifiEnabled(true);
            }
        }
        // Shake handling; the listener below runs on the sensor callback of ShakeDetector.
        shakeDetecto = new ShakeDetector(this);
        shakeDetecto.registerOnShakeListener(new OnShakeListener() {

            // Acts on at most one shake per 1 000 ms. Any open tip dialog is closed first, and
            // nothing else happens while the screen is locked or paused. With a peer checked, or
            // during the fly animation, the picks are sent. Otherwise a medium shake (delta above
            // 500 and below 2 000) with picks starts the hotspot, and a strong one (2 000 or more,
            // or above 1 000 with nothing picked) opens the join flow, through the receive tip
            // first when the config asks for it.
            public void onShake() {
                long thisTime = System.currentTimeMillis();
                if (thisTime > lastShakeTime + 1000) {//震动需间隔1秒
                    if (mTipDlg != null) {
                        mTipDlg.dismiss();
                        ConnectFriendActivity.instance.mDlgshow = false;
                    }
                    // The time is stored before the lock check, so a shake while locked still
                    // starts a new 1 000 ms gap.
                    lastShakeTime = thisTime;

                    if (Lock_history_view_flag || isPaused)
                        return;
                    //已有连接好友，或者正在处理按钮飞动画时，发送文件

                    if (getIsConnectedFriendStatus() || mIsButttonFly) {
                        // Sends to every checked peer; during the flight no peer may be checked
                        // yet, in which case onSendAllFileToAllUse does nothing.
                        onSendFile();
                        return;
                    }
                    // Example: delta 1 200 with 3 picks starts the hotspot; delta 1 200 with no
                    // picks takes the join branch below instead; delta 800 with no picks does
                    // nothing.
                    if (ConnectFriendActivity.delta > 500 && ConnectFriendActivity.delta < 2000) {
                        if (mSelectedCnt > 0)
                            onClickSendToCreateHotSpot();
                    }
                    // Both thresholds can hold at once only for delta 2 000 or more, which the
                    // first test excludes, so a shake never both creates and joins.
                    if (ConnectFriendActivity.delta >= 2000
                            || (mSelectedCnt == 0 && ConnectFriendActivity.delta > 1000)) {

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

        // Throws UnsupportedOperationException when no accelerometer can be registered; it is
        // called here without a catch.
        shakeDetecto.start();

        // FileSendUtils gets the sending-side leave receiver and starts its send service here.
        mSendUtil = new FileSendUtils(this, mLeavePeerReceiverForFileSend);
        mSendUtil.startFileSend();

        netThreadHelper = NetFriendStatusThread.newInstance();
        // The shared peer and shared-item lists are created fresh each time the activity is
        // created.
        connected_friend_list = new ArrayList<FriendInfo>();
        mselected_friend_list = new ArrayList<FriendInfo>();
        mCurAdd_friend_list = new ArrayList<FriendInfo>();
        mOnItemClickiForSendList = new ArrayList<FileInfo>();
        mOnItemClickiForSmsSendList = new ArrayList<Sms>();
        mOnItemClickiForSendContactList = new ArrayList<Contact>();

        // The adapter wraps connected_friend_list itself, so refreshViews only needs
        // notifyDataSetChanged after refilling it.
        connect_friend_adapter = new ConnectedFirendListAdapter(this, connected_friend_list);
        connected_friends_listview.setAdapter(connect_friend_adapter);

        mvibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

        // The sound is created once per process; MediaPlayer.create returns null when the resource
        // can't be played, which leaves the alerts silent.
        if (mplayer == null) {
            mplayer = MediaPlayer.create(this, R.raw.msg);
            if (mplayer != null) {
                try {
                    mplayer.prepare();
                } catch (IllegalStateException e) {
                } catch (IOException e) {
                }
            }
        }

        if (KuaiChuanApplication.getContext() != null) {
            mNotificationManager = (NotificationManager) KuaiChuanApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        } else {
            mNotificationManager = null;
        }

        // The host's wait for a first peer: 120 000 ms with 500 ms ticks, restarted from several
        // places when the last peer goes.
        mcreatedApWaitingTimer = new CreatedApWaitingTimer(this, 120000, 500);

        // Asked when the hotspot has waited with nobody joining: back or the wait button restart
        // the 120 000 ms timer, the disconnect button abandons the send and closes the hotspot.
        CommonDialog.Builder customBuilder = new CommonDialog.Builder(this);
        customBuilder.setTitle(R.string.love_tip).setShow(new CommonDialog.OnShow() {

                    public void OnShow() {
                    }
                }).setDismiss(new CommonDialog.OnDismiss() {

                    // However the dialog closes, the next wait may ask again.
                    public void OnDismiss() {
                        instance.isshowNoConnectionUserDlg = false;
                    }
                }).setKeyDown(new CommonDialog.OnKeyDown() {

                    // Back is not consumed here; it only restarts the wait timer.
                    public void onKeyDown(int keyCode, KeyEvent event) {
                        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                            instance.mcreatedApWaitingTimer.start();
                        }
                    }
                }).setMessage(R.string.no_connected_user)
                .setNegativeButton(R.string.dis_connect, new android.content.DialogInterface.OnClickListener() {

                    // Undoes the send in whichever mode it was in: in hint mode the hint closes,
                    // the tabs unlock, the picks are cleared and the earlier tab comes back;
                    // otherwise an open send-back dialog is closed with the picks cleared. The
                    // hotspot closes in both cases.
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

                        instance.closeHotSpot();
                        dialog.dismiss();
                        instance.isshowNoConnectionUserDlg = false;

                    }
                })
                .setPositiveButton(R.string.wait, new android.content.DialogInterface.OnClickListener() {

                    // Restarts the full 120 000 ms wait.
                    public void onClick(DialogInterface dialog, int which) {
                        instance.mcreatedApWaitingTimer.start();
                        dialog.dismiss();
                        instance.isshowNoConnectionUserDlg = false;
                    }
                });
        // The dialog is built once and kept static. isshowNoConnectionUserDlg must be cleared on
        // every exit path: both buttons and the dismiss do.
        noConnectionUserDlg = customBuilder.create();

        // 20 000 ms after a join with 5 000 ms ticks; the HELLO handler case cancels it.
        noResponseTimer = new NoResponseWaitTimer(this, 20000, 5000);
        // 30 000 ms for the join itself with 5 000 ms ticks.
        connectApWaitingTimer = new ConnectApWaitingTimer(this, 30000, 5000);
        // 记录当前连接的wifi网络id
        mCurrentNetWorkId = wifiAdmin.getCurrentNetworkId();
        Log.i("[CurrentNetworkId]", "" + mCurrentNetWorkId);
    }


    /**
     * ShakeListener回调接口
     */
    public interface OnShakeListener {
        public void onShake();
    }
    /**
     * Tab buttons in index order app, media, messages, files, history; mImgMenu, mTvMenu and the
     * resImg arrays follow the same order.
     */
    public View[]      mViewMenu;
    /**
     * The bottom tab bar; its layout height sets mFooterBarHeight.
     */
    private View mViewTabbar;

    /**
     * Bar shown in place of the tab bar while deleting history; back and a finished delete close
     * it.
     */
    private View mViewMenuHistoryBar;
	private View mViewMenuBackHistory;
	private View mViewMenuDeleteHistory;

    /**
     * Label of the delete button, showing the ticked count set by manageHistoryMenuBar.
     */
    private TextView mTxtDeleteHistory;
	private View mMenuApp;
	private View mMenuMedia;
	private View mMenuSms;
	private View mMenuFile;
	private View mMenuHistory;
	private View mViewLine;
    /**
     * Badges over the tabs showing the pick counts, hidden at zero.
     */
    public TextView mTxtAppCount = null;
    public TextView mTxtMediaCount = null;
    public TextView mTxtSmsCount = null;

    public TextView mTxtFileCount;
	private ImageView mImgMenuApp;
	private ImageView mImgMenuMedia;
	private ImageView mImgMenuSms;
	private ImageView mImgMenuFile;
	private ImageView mImgMenuHistory;
	private TextView mTvMenuApp;
	private TextView mTvMenuMedia;
	private TextView mTvMenuSms;
	private TextView mTvMenuFile;
	private TextView mTvMenuHistory;
    
    public TextView[]  mTvMenu;
	private View mViewBottombar;

    /**
     * Layer of the fly icons; their target positions are worked out relative to its top.
     */
    private View mViewTabbarFly;

    /**
     * Fly icons for the first four tabs only; history has none.
     */
    public ImageView[] mImgMenuFly;
	// Menu Fly Image
	private ImageView mImgMenuAppFly;

    private ImageView mImgMenuMediaFly;

    private ImageView mImgMenuSmsFly;

    private ImageView mImgMenuFileFly;

    public ImageView[] mImgMenu;
    /**
     * Height of the tab bar from its layout params, used for the pager's bottom margin.
     */
    private int mFooterBarHeight;
    
    /**
     * Pager holding the five tab views; uiSetSelect moves it to the selected tab.
     */
    public  ViewPagerCanFrozen mPager;

	// pagers views
	public static AppTabView appView;

    public static MediaTabView mediaView = null;

    public static FileTabView fileView = null;
    public HistoryTabView historyView = null;
	/**
	 * Image whose background is the waiting animation, started and stopped with the waiting panel.
	 */
	private ImageView mImgIcShake;

	private AnimationDrawable animDrawable;

	/**
	 * The four rows of the send hint, counting apps, media, messages and contacts, and files;
	 * onAdjustSendItem fills them.
	 */
	private TextView message1 = null;
	private TextView message2 = null;
	private TextView message3 = null;
	private TextView message4 = null;
	
	/**
	 * The join and create groups, one of which blinks with mAlphaAnim: the join group while
	 * nothing is picked, the create group otherwise.
	 */
	private static LinearLayout lv_join_group = null;
	private static LinearLayout lv_connect_group = null;

    /**
     * The create button; its background and text follow the pick count, and the fly icons land on
     * its left edge.
     */
    private static ImageView view_create_group;
    
    
    private static TextView txt_create_group;
	/**
	 * The prompt in the connected bar, shown on the hotspot side when peers are present and no
	 * file send runs.
	 */
	private static RelativeLayout messenger_help_layout=null;

	private static ImageView btn_title_invite_iv = null;
	private static TextView btn_title_invite_tv = null;
	private static LinearLayout connected_friends_linear = null;

	/**
	 * Waiting bar, shown in place of the friend list while no peer is connected.
	 */
	private static LinearLayout connected_waiting_linear = null;

    /**
     * Status text of the waiting bar; NetWorkStatusReceiver compares it with the joining text to
     * tell that a join is in progress.
     */
    private TextView connected_waiting_tv = null;

    /**
     * Endless 500 ms fade from 1 to 0 and back, shared by the join and create groups.
     */
    private AlphaAnimation mAlphaAnim;
    
    /**
     * History writer. The calls in this class pass dbFlag 1 for new rows and dbFlag 2 for updates
     * of existing rows.
     */
    public DBUtil mDBUtil;

    /**
     * The tab shown: 0 app, 1 media, 2 messages, 3 files, 4 history; sub-view values 11 to 13 and
     * 401 to 402 fold onto tabs 1 and 3.
     */
    public static int Selected_View_Index = 0;
 

	public RelativeLayout main_view;
	/**
	 * 初始化UI
	 */
	protected void initUI(Bundle savedInstanceState) {
		// Inflates the layout and looks up every view. The tab objects are created before
		// InitViewPager adds them; the app and history tabs are built now, the others on their
		// first selection in uiSetSelect.
		super.setContentView(R.layout.base_activity);
		
		// state1 separate views
		waiting_for_connect  = (LinearLayout)findViewById(R.id.waiting_for_connect);
		
		main_view=(RelativeLayout)findViewById(R.id.main_view);
		
		// Tab Bar
		mViewTabbar = findViewById(R.id.view_tabbar);
		// History Menu Bar
		mViewMenuHistoryBar = findViewById(R.id.view_menu_history_bar);
		// The history bar's select-all and delete buttons; both clicks go to onClick.
		mViewMenuBackHistory = findViewById(R.id.view_menu_all_select_history);
		mViewMenuDeleteHistory = findViewById(R.id.view_menu_delete_history);
		mTxtDeleteHistory = (TextView)findViewById(R.id.txt_delete_history);
		mViewMenuBackHistory.setOnClickListener(this);
		mViewMenuDeleteHistory.setOnClickListener(this);
		// Footer Bar
		mMenuApp = findViewById(R.id.view_menu_app);
		mMenuMedia = findViewById(R.id.view_menu_media);
		mMenuSms = findViewById(R.id.view_menu_sms);
		mMenuFile = findViewById(R.id.view_menu_file);
		mMenuHistory = findViewById(R.id.view_menu_history);
		mImgMenuApp = (ImageView)findViewById(R.id.img_menu_app);
		mImgMenuMedia = (ImageView)findViewById(R.id.img_menu_media);
		mImgMenuSms = (ImageView)findViewById(R.id.img_menu_sms);
		mImgMenuFile = (ImageView)findViewById(R.id.img_menu_file);
		mImgMenuHistory = (ImageView)findViewById(R.id.img_menu_history);
		mTvMenuApp = (TextView)findViewById(R.id.txt_menu_app);
		mTvMenuMedia = (TextView)findViewById(R.id.txt_menu_media);
		mTvMenuSms = (TextView)findViewById(R.id.txt_menu_sms);
		mTvMenuFile = (TextView)findViewById(R.id.txt_menu_file);
		mTvMenuHistory = (TextView)findViewById(R.id.txt_menu_history);
		mViewLine = findViewById(R.id.view_line);
		mTxtAppCount = (TextView)findViewById(R.id.txt_app_count);
		mTxtMediaCount = (TextView)findViewById(R.id.txt_media_count);
		mTxtSmsCount = (TextView)findViewById(R.id.txt_sms_count);
		mTxtFileCount = (TextView)findViewById(R.id.txt_file_count);
		mMenuApp.setOnClickListener(this);
		mMenuMedia.setOnClickListener(this);
		mMenuSms.setOnClickListener(this);
		mMenuFile.setOnClickListener(this);
		mMenuHistory.setOnClickListener(this);

		mViewBottombar = findViewById(R.id.bottombar_view);
		// menu fly
		mViewTabbarFly = findViewById(R.id.view_tabbar_fly);
		mImgMenuAppFly = (ImageView)findViewById(R.id.img_menu_app_fly);
		mImgMenuMediaFly = (ImageView)findViewById(R.id.img_menu_media_fly);
		mImgMenuSmsFly = (ImageView)findViewById(R.id.img_menu_sms_fly);
		mImgMenuFileFly = (ImageView)findViewById(R.id.img_menu_file_fly);
		// The fly icons start invisible; duration 0 before alpha makes the change immediate.
		ViewPropertyAnimator.animate(mImgMenuAppFly).setDuration(0);
		ViewPropertyAnimator.animate(mImgMenuAppFly).alpha(0);
		ViewPropertyAnimator.animate(mImgMenuMediaFly).setDuration(0);
		ViewPropertyAnimator.animate(mImgMenuMediaFly).alpha(0);
		ViewPropertyAnimator.animate(mImgMenuSmsFly).setDuration(0);
		ViewPropertyAnimator.animate(mImgMenuSmsFly).alpha(0);
		ViewPropertyAnimator.animate(mImgMenuFileFly).setDuration(0);
		ViewPropertyAnimator.animate(mImgMenuFileFly).alpha(0);

		// These arrays are indexed by tab number; the loops in uiSetSelect, onLockMainView and
		// onUnLockMainView need all three to have five entries.
		mViewMenu = new View[]{
				mMenuApp, mMenuMedia, mMenuSms, mMenuFile, mMenuHistory
		};
		mImgMenu = new ImageView[]{
				mImgMenuApp, mImgMenuMedia, mImgMenuSms, mImgMenuFile, mImgMenuHistory
		};
		mImgMenuFly = new ImageView[]{
				mImgMenuAppFly, mImgMenuMediaFly, mImgMenuSmsFly, mImgMenuFileFly
		};
		mTvMenu = new TextView[]{
				mTvMenuApp, mTvMenuMedia, mTvMenuSms, mTvMenuFile, mTvMenuHistory
		};

		resImgNormalId = new int[]{
				R.drawable.kc_menu_app_normal_btn,
				R.drawable.kc_menu_media_normal_btn,
				R.drawable.kc_menu_sms_invite_normal_btn,
				R.drawable.kc_menu_file_normal_btn,
				R.drawable.kc_menu_history_mormal_btn
		};
		resImgPressedId = new int[]{
				R.drawable.kc_menu_app_pressed_btn,
				R.drawable.kc_menu_media_pressed_btn,
				R.drawable.kc_menu_sms_invite_pressed_btn,
				R.drawable.kc_menu_file_pressed_btn,
				R.drawable.kc_menu_history_pressed_btn
		};

		resImgLockId = new int[]{
				R.drawable.kc_menu_app_lock_btn,
				R.drawable.kc_menu_media_lock_btn,
				R.drawable.kc_menu_sms_invite_lock_btn,
				R.drawable.kc_menu_file_lock_btn,
				R.drawable.kc_menu_history_lock_btn
		};

		mPager = (ViewPagerCanFrozen) findViewById(R.id.view_pager);
		// tabs views
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		// init pager views
		appView     = new AppTabView(  this);
		mediaView   = new MediaTabView(this);
		smsView     = new SmsTabView(  this);
		fileView    = new FileTabView( this);
		historyView = new HistoryTabView(this);

		// InitViewPager reads mConfig and the five tab views, so it runs after both exist.
		InitViewPager();

		appView.initUI();
  		INIT_FLAG_APP_VIEW = true;

		historyView.initUI();
		INIT_FLAG_HISTORY_VIEW = true;

		// A full cycle lasts one second: 500 ms fading out and 500 ms back.
		mAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
		mAlphaAnim.setDuration(500);
		mAlphaAnim.setRepeatCount(Animation.INFINITE);
		mAlphaAnim.setRepeatMode(Animation.REVERSE);
		
		mImgIcShake = (ImageView) findViewById(R.id.ic_shake);
		mImgIcShake.setBackgroundResource(R.drawable.waiting_shake);
		animDrawable = (AnimationDrawable) mImgIcShake.getBackground();
		
		message1 = (TextView) findViewById(R.id.message1);
		message2 = (TextView) findViewById(R.id.message2);
		message3 = (TextView) findViewById(R.id.message3);
		message4 = (TextView) findViewById(R.id.message4);
		lv_join_group = (LinearLayout)findViewById(R.id.lv_join_group);
		lv_connect_group = (LinearLayout)findViewById(R.id.lv_connect_group);
		topbar_default_linear = (LinearLayout)findViewById(R.id.topbar_default_title_view);
		topbar_connected_linear = (RelativeLayout)findViewById(R.id.topbar_connected_title_view);
		
		view_create_group = (ImageView) findViewById(R.id.view_create_group);
		// The join group blinks at start because nothing is picked yet.
		lv_join_group.setAnimation(mAlphaAnim);
		mAlphaAnim.start();
		txt_create_group = (TextView) findViewById(R.id.txt_create_group);
		
		messenger_help_layout = (RelativeLayout)findViewById(R.id.messenger_help);
		messenger_help_layout.setVisibility(View.GONE);
		
		btn_title_invite_iv = (ImageView)findViewById(R.id.btn_title_invite_iv);
		btn_title_invite_tv = (TextView)findViewById(R.id.btn_title_invite_tv);
		
		connected_friends_linear =(LinearLayout)findViewById(R.id.connected_friends_linear);
		connected_friends_listview = (HorizontialListView)findViewById(R.id.connected_friends_listview);
		// A tap reads the peer at the tapped position from connected_friend_list, which the
		// adapter also shows.
		connected_friends_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
 			@Override
			public void onItemClick(AdapterView<?> _av, View v, int position, long id) {
   				FriendInfo info = connected_friend_list.get(position);
 				onFriendListClicked(v,info);
 			}
 		});
  		
		connected_waiting_linear =(LinearLayout)findViewById(R.id.connected_waiting_linear);
		connected_waiting_tv  =(TextView)findViewById(R.id.connected_waiting_tv);

		// bottom bar effects
		RelativeLayout.LayoutParams layoutParamFooterBarHeight = (RelativeLayout.LayoutParams) mViewTabbar.getLayoutParams();
		mFooterBarHeight = layoutParamFooterBarHeight.height;

		paramPager = (RelativeLayout.LayoutParams)mPager.getLayoutParams();
		paramPager.bottomMargin = mFooterBarHeight - 20;
		mPager.setLayoutParams(paramPager);
   	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		// 0 means no hotspot task of this screen is pending.
		mApConnectCmd = 0;
		mDBUtil = new DBUtil(getApplicationContext());
		// Kept for activateWakeLock, which holds the screen on while a transfer runs.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "kkshare:transfer");
		// Not reference counted, so one release undoes any number of acquires made through
		// activateWakeLock.
		wakeLock.setReferenceCounted(false);
	}
  
	// refresh UI for the sort
	public void onRefreshAppForSort(){
		appView.refreshUI();
		// After a new app sort the app picks are cleared, the badge hidden and the send button
		// brought in line with the new total.
		if ( mSelectedAppFileInfoList != null && mSelectedAppFileInfoList.size() > 0 )
			mSelectedAppFileInfoList.clear();
		mTxtAppCount.setVisibility(View.GONE);
		mTxtAppCount.setText("");
		app_cnt  = mSelectedAppFileInfoList.size();
		onUpdateSendBtn();
	}
	
	public void onRefreshImageFile(){
		// Called with true after a sort; changeImageFile calls the same refresh with false.
		mediaView.refreshImageUI(true);
		// The media total is rebuilt from audio and video only, so images selected before this
		// refresh no longer count toward it, nor are they sent.
		mSelectedImageFileInfoList.clear();
		image_cnt = 0;
		media_cnt = audio_cnt + video_cnt;
		onUpdateSendBtn();	
	}
		

	public void onRefreshMusicFile(){
		mediaView.refreshMusicUI(true);
		// Same rule as for images: music selections are dropped and the other two counts are
		// kept.
		mSelectedMusicFileInfoList.clear();
		audio_cnt = 0;
		media_cnt = image_cnt + video_cnt;
		onUpdateSendBtn();	
	}
		

	public void onRefreshVideoFile(){
		mediaView.refreshVideoUI(true);
		// Same rule again: video selections are dropped.
		mSelectedVideoFileInfoList.clear();
		video_cnt = 0;
		media_cnt = image_cnt + audio_cnt;
		onUpdateSendBtn();		
	}
		
	
	/**
	 * Opens the sort dialog for the app tab or the current media sub-tab, presets the stored order
	 * and stores the checked one on OK. Stored order 1 is button 01, order 3 is button 02 and
	 * order 2 is button 03, in both directions: a stored 2 shows button 03 checked, and picking
	 * button 02 stores 3. On the messages, files and history tabs nothing is preset and OK stores
	 * nothing.
	 */
	public void onDlgForSequence(){
		View layout = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.kdialog_sequence, null);
		m_RadioGroupForSequence = (RadioGroup)layout.findViewById(R.id.RadioGroup01);
		if ( Selected_View_Index == 0 ){
			m_RadioGroupForSequence.clearCheck();
			switch (mConfig.getSortApp()){
				case 1:
					m_RadioGroupForSequence.check(R.id.RadioButton01);
					break;
				case 2:
					m_RadioGroupForSequence.check(R.id.RadioButton03);
					break;
				case 3:
					m_RadioGroupForSequence.check(R.id.RadioButton02);
					break;
			}
		}		
		if ( Selected_View_Index == 1 ){
			// Media sub-tabs 0, 1 and 2 are images, music and video, here and in the OK handler
			// below.
			switch (mediaView.getCurrentTab()){
				case 0:
					m_RadioGroupForSequence.clearCheck();
					switch (mConfig.getSortImage()){
						case 1:
							m_RadioGroupForSequence.check(R.id.RadioButton01);
							break;
						case 2:
							m_RadioGroupForSequence.check(R.id.RadioButton03);
							break;
						case 3:
							m_RadioGroupForSequence.check(R.id.RadioButton02);
							break;
					}
					break;
					
				case 1:
					m_RadioGroupForSequence.clearCheck();
					switch (mConfig.getSortMusic()){
						case 1:
							m_RadioGroupForSequence.check(R.id.RadioButton01);
							break;
						case 2:
							m_RadioGroupForSequence.check(R.id.RadioButton03);
							break;
						case 3:
							m_RadioGroupForSequence.check(R.id.RadioButton02);
							break;
					}
					break;
	
				case 2:
					m_RadioGroupForSequence.clearCheck();
					switch (mConfig.getSortVideo()){
						case 1:
							m_RadioGroupForSequence.check(R.id.RadioButton01);
							break;
						case 2:
							m_RadioGroupForSequence.check(R.id.RadioButton03);
							break;
						case 3:
							m_RadioGroupForSequence.check(R.id.RadioButton02);
							break;
					}
					break;
			}
		}
		CommonDialog.Builder customBuilder = new CommonDialog.Builder(this);
		customBuilder.setTitle(R.string.menu_sequence_hint)
				.setContentView(layout)
				.setNegativeButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// With nothing checked the id is -1, which matches no case, so OK
								// only closes the dialog.
								switch (m_RadioGroupForSequence.getCheckedRadioButtonId()) {  
						            case R.id.RadioButton01:
						            	switch ( Selected_View_Index ){
							            	case 0:    //App List
						            			mConfig.setSortApp(1);
						            			onRefreshAppForSort();
						            			break;
							            	case 1:    //Media List
							            		switch (mediaView.getCurrentTab()){
							    					case 0:	//图片
							    						mConfig.setSortImage(1);
							    						onRefreshImageFile();
							    						break;
							    					case 1:	//音乐
							    						mConfig.setSortMusic(1);
							    						onRefreshMusicFile();
							    						break;
							    					case 2:	//视频
							    						mConfig.setSortVideo(1);
							    						onRefreshVideoFile();
							    						break;
							    				}
												break;
		
							            	default:
							            		break;
						            	}							            	
						                break;
						            case R.id.RadioButton02:
						            	switch ( Selected_View_Index ){
							            	case 0:    //App List
						            			mConfig.setSortApp(3);
						            			onRefreshAppForSort();												
						            			break;
						            			
							            	case 1:    //Media List
							            		switch (mediaView.getCurrentTab()){
							    					case 0:	//图片
							    						mConfig.setSortImage(3);
							    						onRefreshImageFile();
							    						break;
							    					case 1:	//音乐
							    						mConfig.setSortMusic(3);
							    						onRefreshMusicFile();
							    						break;
							    					case 2:	//视频
							    						mConfig.setSortVideo(3);
							    						onRefreshVideoFile();
							    						break;
							    				}													
												break;
											
											
							            	default:
							            		break;
						            	}							            	
						                break;
						            case R.id.RadioButton03:
						            	switch ( Selected_View_Index ){
							            	case 0:    //App List
						            			mConfig.setSortApp(2);
						            			onRefreshAppForSort();												
						            			break;
							            	case 1:    //Media List
							            		switch (mediaView.getCurrentTab()){
							    					case 0:	//图片
							    						mConfig.setSortImage(2);
							    						onRefreshImageFile();
							    						break;
							    					case 1:	//音乐
							    						mConfig.setSortMusic(2);
							    						onRefreshMusicFile();
							    						break;
							    					case 2:	//视频
							    						mConfig.setSortVideo(2);
							    						onRefreshVideoFile();
							    						break;
							    				}												
												break;									
											
							            	default:
							            		break;
						            	}							            	
						                break;
						            }
									dialog.dismiss();	
									mDlgSequence = null;
							}
						});
		mDlgSequence = customBuilder.create();
		mDlgSequence.show();		
 	}

    /**
     * The host refused: a toast, the default bar back, and the saved hotspot networks removed;
     * Wi-Fi itself is left as it is.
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

    /**
     * The host is busy with another joiner; handled the same way as a refusal.
     */
    private static void showBusyMsg() {
        Toast.makeText(instance, R.string.the_ap_is_busy, Toast.LENGTH_SHORT).show();

        topbar_default_linear.setVisibility(View.VISIBLE);
        topbar_connected_linear.setVisibility(View.GONE);

        removeExistConnect();
    }

    /**
     * One 500 ms buzz for a join request.
     */
    private static void vibrateMsg() {
        mvibrator.vibrate(500);
    }

    /**
     * Plays the alert only when the sound could be created in onCreate.
     */
    private static void MediaPlayMsg() {
        if (mplayer != null) {
            mplayer.start();
        }
    }

    /**
     * Accept from the join dialog: the joiner is added and message 2 queued, the pair is
     * remembered once when asked, and the joiner becomes the only newly added peer. When this runs
     * on the main thread, message 2 is handled after it returns, so onSendAllFileToCurrentUse
     * finds the joiner already in mCurAdd_friend_list.
     */
    public static void AcceptJoinBtnClick(String senderIp, String senderName, String senderAvatar, boolean isRemember) {
        sendAcceptMessage(senderIp, senderName, senderAvatar);

        if (isRemember) {
            if (!whiteuserdb.isWhitelistUser(instance, senderIp, senderName)) {
                whiteuserdb.insertWhiteUserList(instance, senderIp, senderName, senderAvatar);
            }
        }

        instance.onPutCurrentUseToSendList(senderIp, senderName, senderAvatar);
    }

    /**
     * Refuses the joiner and removes it from the net thread's users; if none remain, the 120 000
     * ms wait for a peer starts again.
     */
    public static void AcceptRejectBtnClick(String senderIp, String senderName) {
        sendRejectMessage(senderIp);

        // Remove peer after you reject him!!
        netThreadHelper.removeUser(senderIp, senderName);

        if (netThreadHelper.getUsers().size() == 0) {
            if (instance.mcreatedApWaitingTimer != null) {
                Log.d(" [CreatedApWaitingTimer] ", " Start ! ");
                instance.mcreatedApWaitingTimer.start();
            }
        }
    }

    /**
     * Opens AcceptjoinDialog with the joiner's name, address and avatar as extras.
     */
    static void showAcceptDlg(String Ip, String nickName, String avatar) {
        Intent intent = new Intent();
        intent.setClass(instance, AcceptjoinDialog.class);
        intent.putExtra("userName", nickName);
        intent.putExtra("userIp", Ip);
        intent.putExtra("userAvatar", avatar);
        instance.startActivity(intent);
    }

    /**
     * Acceptance is local: the joiner is added to the net thread's users, notifyAllRefersh is
     * called, and message 2 refreshes the views and sends pending picks.
     */
    private static void sendAcceptMessage(String Ip, String nickName, String avatar) {
        Log.i("sendAcceptMessage", "Ip = " + Ip);
        netThreadHelper.addUser(Ip, nickName, avatar);
        netThreadHelper.notifyAllRefersh();
        handler.sendEmptyMessage(2);
    }

    /**
     * Builds a version-1 REJECT packet with this phone's name and avatar and an empty user entry,
     * and sends it over TCP to the refused phone on NetFriendStatusThread.PORT with a NUL
     * character at the end.
     */
    private static void sendRejectMessage(String receiverIp) {
        IpMessageProtocol sendMsg = new IpMessageProtocol();
        sendMsg.setVersion(String.valueOf(1));
        sendMsg.setSenderName(hostNickName);

        // A custom avatar travels as "custom_avatar", any other index as its digits; the friend
        // adapter reads both forms back.
        if (hostAvatarIndex == CustomerConfig.Avatar_Index_By_File) {
            sendMsg.setSenderAvatar("custom_avatar");
        } else {
            sendMsg.setSenderAvatar(String.valueOf(hostAvatarIndex));
        }

        sendMsg.setCommandNo(IpMessageProtocol.REJECT);
        sendMsg.setConnectedUserEntry("");

        // If the address can't be resolved the error is logged, sendto stays null and is passed on
        // as it is.
        InetAddress sendto = null;
        try {
            sendto = InetAddress.getByName(receiverIp);
        } catch (UnknownHostException e) {
            Log.e(" [SendRejectMessage] ", "Send address error");
        }

        netThreadHelper.sendTcpData(sendMsg.getProtocolString() + "\0", sendto, NetFriendStatusThread.PORT);
    }

    /**
     * The same packet with BUSY, sent when a join arrives while the accept dialog is already open
     * for another phone.
     */
    private static void sendAPBusyMessage(String receiverIp) {
        IpMessageProtocol sendMsg = new IpMessageProtocol();
        sendMsg.setVersion(String.valueOf(1));
        sendMsg.setSenderName(hostNickName);

        if (hostAvatarIndex == CustomerConfig.Avatar_Index_By_File) {
            sendMsg.setSenderAvatar("custom_avatar");
        } else {
            sendMsg.setSenderAvatar(String.valueOf(hostAvatarIndex));
        }

        sendMsg.setCommandNo(IpMessageProtocol.BUSY);
        sendMsg.setConnectedUserEntry("");

        InetAddress sendto = null;
        try {
            sendto = InetAddress.getByName(receiverIp);
        } catch (UnknownHostException e) {
            Log.e(" [SendRejectMessage] ", "Send address error");
        }

        netThreadHelper.sendTcpData(sendMsg.getProtocolString() + "\0", sendto, NetFriendStatusThread.PORT);
    }

    /**
     * Rebuilds the menu from menu_other on every open. Item 0 is disabled on tabs 0 to 3 when that
     * tab has nothing selected and hidden on history; item 1 stays visible only on history; item 2
     * only on the app and media tabs.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getMenuInflater();
        menu.clear();
        menuinflater.inflate(R.layout.menu_other, menu);
        MenuItem mnuItem = menu.getItem(0);
        switch (Selected_View_Index) {
            case 0:
                menu.getItem(1).setVisible(false);
                if (!appView.isSelect()) {
                    mnuItem = menu.getItem(0);
                    mnuItem.setEnabled(false);
                    mnuItem.setCheckable(false);
                }
                break;
            case 1:
                menu.getItem(1).setVisible(false);
                if (!mediaView.isSelect()) {
                    mnuItem = menu.getItem(0);
                    mnuItem.setEnabled(false);
                    mnuItem.setCheckable(false);
                }
                break;
            case 2:
                menu.getItem(1).setVisible(false);
                if (!smsView.isSelected()) {
                    mnuItem = menu.getItem(0);
                    mnuItem.setEnabled(false);
                    mnuItem.setCheckable(false);
                }
                menu.getItem(2).setVisible(false);
                break;
            case 3:
                if (!fileView.isSelect()) {
                    mnuItem = menu.getItem(0);
                    mnuItem.setEnabled(false);
                    mnuItem.setCheckable(false);
                }
                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(false);
                break;
            case 4:
                menu.getItem(0).setVisible(false);

                menu.getItem(2).setVisible(false);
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
                // On the messages tab this toggles select-all.
                if (smsView.isAllSelected()) {
                    smsView.setAllSelected(false);
                } else {
                    smsView.setAllSelected(true);
                }
                break;
            // Unchecking passes null to the tab's click callbacks, which getCheckedFileInfoList
            // turns into empty lists, so the counts and badges drop to zero.
            case R.id.menu_uncheck:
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

    public void showHistoryDeleteView() {
        showAndHiddenHistoryToolBar(201, true);
    }

    public void selectAllHistory() {
        setSelected(4);
        historyView.refreshUI(6);
    }

    public void cancelDeleteHistory() {
        showAndHiddenHistoryToolBar(202, true);
    }

    // flag 201 shows the history delete bar, any other value hides it
    private void showAndHiddenHistoryToolBar(int flag, boolean isRefreshUi) {
        // Always moves to the history tab first. Showing the bar gives the pager the full bar
        // height as bottom margin; hiding restores bar height less 20 px, resets the delete label
        // and forgets the ticked rows.
        setSelected(4);

        if (flag == 201) {
            paramPager.bottomMargin = mFooterBarHeight;
            mViewMenuHistoryBar.setVisibility(View.VISIBLE);
            mViewTabbar.setVisibility(View.GONE);

            if (isRefreshUi) {
                historyView.refreshUI(5);
            }
        } else {
            paramPager.bottomMargin = mFooterBarHeight - 20;

            mViewMenuHistoryBar.setVisibility(View.GONE);
            mViewTabbar.setVisibility(View.VISIBLE);
            mTxtDeleteHistory.setText(getText(R.string.delete));

            if (isRefreshUi) {
                // Refresh user history list
                historyView.refreshUI(4);
            }

            if (mSelectedUserHistoryList != null) {
                mSelectedUserHistoryList.clear();
                mSelectedUserHistoryList = null;
            }
        }

        mPager.setLayoutParams(paramPager);
    }

    /**
     * The delete button asks for confirmation through showDelAllHistoryDlg before anything is
     * removed.
     */
    private void deleteHistory() {
        setSelected(4);

        showDelAllHistoryDlg();
    }

    /**
     * Deletes the ticked rows on a BaseTask with the wait dialog up; with none ticked only a toast
     * appears. Received rows (sendFlag 2) also lose their file when the box was ticked, and the
     * file's media store row goes only if the deletion worked and its type is audio, image or
     * video. The result step closes delete mode and reloads history.
     */
    public void doDeleteHistory(boolean delLocalFile) {
        setSelected(4);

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
                                    case FileManagerUtils.TYPE_AUDIO:
                                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                        broadcastForMusicIntent = new Intent();
                                        broadcastForMusicIntent.setAction("com.evteza.kkshare.musicFile");
                                        break;
                                    case FileManagerUtils.TYPE_IMAGE:
                                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                        broadcastForImageIntent = new Intent();
                                        broadcastForImageIntent.setAction("com.evteza.kkshare.imageFile");
                                        break;
                                    case FileManagerUtils.TYPE_VIDEO:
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

                    // One broadcast per media type touched, plus the common one that always goes;
                    // these are the actions mChangeFileReceiver was registered for in onCreate, so
                    // the affected tabs reload.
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

                    // Reset so the next delete starts from an unticked box.
                    instance.delLocalfile = false;
                    return null;
                }

                @Override
                public void onTaskResult(int taskId, Object data, Object result) {
                    hideWaitDialog();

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
     * Takes the ticked rows from the history tab and labels the delete button with the count.
     */
    public void manageHistoryMenuBar(final ArrayList<UserHistory> mSelectedHistoryList) {
        this.mSelectedUserHistoryList = mSelectedHistoryList;

        if (mSelectedHistoryList == null) {
            mTxtDeleteHistory.setText(getText(R.string.delete));
        } else {
            int historyCnt = mSelectedHistoryList.size();

            if (historyCnt > 0) {
                // Three ticked rows show the delete text followed by " ( 3 )"; null or an empty
                // list shows the plain text.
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
     * The first checked peer, otherwise the last tapped one, otherwise null.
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
     * Gives null rather than an empty list when nothing is checked.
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
     * Static senders to handler; they work from any thread because handler runs on the main
     * looper.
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

    /**
     * The screen's UI thread handler: the static senders above, the tab bar, the link
     * (NetFriendStatusThread) and the transfers reach the views through it.
     */
    static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before onCreate sets instance are dropped.
            if (instance == null) {
                return;
            }
            switch (msg.what) {
                case 2: // a join request was accepted
                    refreshViews();
                    instance.onSendAllFileToCurrentUse();
                    break;
                case 21: // the last receive is done
                    instance.onDlgForReceiveAllFileBack();
                    break;
                case 23:
                    // msg.obj is the boxed index placed by setSelected.
                    instance.uiSetSelect((Integer) msg.obj);
                    break;
                case 24:
                    instance.onLockMainView();
                    break;
                case 25:
                    instance.onUnLockMainView();
                    break;
                case 34: // a receive starts while the receive-back dialog shows
                    if (instance.mDlgReceiveBack != null) {
                        instance.mDlgReceiveBack.setCancelable(true);
                        instance.mDlgReceiveBack.dismiss();
                        instance.mDlgReceiveBack = null;
                    }
                    break;
                case 35: // the hotspot is closing
                    instance.onCloseAllDlg();
                    break;
                case IpMessageProtocol.JOIN: // a join request (NetFriendStatusThread): obj is the joiner
                    FriendInfo joiner = (FriendInfo) msg.obj;
                    // Only one accept dialog at a time: a second joiner meanwhile is told the host
                    // is busy.
                    if (AcceptjoinDialog.isShowing()) {
                        sendAPBusyMessage(joiner.getIp());
                    } else if (whiteuserdb.isWhitelistUser(instance, joiner.getIp(), joiner.getUserName())) {
                        sendAcceptMessage(joiner.getIp(), joiner.getUserName(), joiner.getAvatar());
                        instance.onPutCurrentUseToSendList(joiner.getIp(), joiner.getUserName(), joiner.getAvatar());
                    } else {
                        showAcceptDlg(joiner.getIp(), joiner.getUserName(), joiner.getAvatar());
                        vibrateMsg();
                        // The bell plays only when the device alarm setting is 1; the vibration
                        // always happens.
                        if (mConfig.getDeviceAlarmBell() == 1) {
                            MediaPlayMsg();
                        }
                    }
                    break;
                case IpMessageProtocol.REJECT: // the host rejected this phone
                    showRejectMsg();
                    break;
                case IpMessageProtocol.BUSY: // the host is busy
                    showBusyMsg();
                    break;
                case IpMessageProtocol.HELLO: // the host sent the user list
                    refreshViews();
                    // startSendPacketServiceThread returns at once on the hotspot side, so only a
                    // joined phone starts its hellos here; the HELLO also ends the 20 000 ms
                    // no-response wait and takes the Wi-Fi lock.
                    startSendPacketServiceThread();
                    wifi_lock();
                    if (instance.noResponseTimer != null) {
                        instance.noResponseTimer.cancel();
                    }
                    break;
                case IpMessageProtocol.LEAVE: // a phone left: obj is {nickname, address}
                    refreshViews();
                    instance.broadcastForPeerLeave((String[]) msg.obj);
                    break;
                case IpMessageProtocol.SMS: // messages arrived: obj is {sender, messages}, arg1 their size
                    // obj holds the sender and the messages; arg1 is passed on as the received
                    // size.
                    FriendInfo from = (FriendInfo) ((Object[]) msg.obj)[0];
                    @SuppressWarnings("unchecked")
                    ArrayList<Sms> smsList = (ArrayList<Sms>) ((Object[]) msg.obj)[1];
                    // The row is recorded as started, the messages written into the phone's
                    // message store, and then that same row, kept in mHistoryRecieve, is marked
                    // finished.
                    instance.alertSmsRecieveStart(smsList, smsList.size(), msg.arg1, from.getIp(), from.getUserName());
                    instance.insertSmsList(smsList);
                    instance.alertSmsRecieveFinish(instance.mHistoryRecieve);
                    break;
                case IpMessageProtocol.HISTORY: // history rows arrived: what the other phone sent, this one received
                    @SuppressWarnings("unchecked")
                    ArrayList<UserHistory> rows = (ArrayList<UserHistory>) msg.obj;
                    for (UserHistory row : rows) {
                        // 3 - sendFlag swaps 1 and 2: a row the other phone stored as sent (1) is
                        // stored here as received (2), and the reverse.
                        row.sendFlag = 3 - row.sendFlag;
                        // dbFlag 1 stores each row as a new one.
                        row.dbFlag = 1;
                        instance.mDBUtil.startManagerHistory(row);
                    }
                    break;
                case NetFriendStatusThread.SMS_SENT: // the messages went out to the address in obj
                    UserHistory sent = null;
                    // Finds the slot whose address matches, hands its row to alertSmsSendFinish
                    // and frees the slot; with no match sent stays null and alertSmsSendFinish
                    // does nothing. Only the first match is freed, so two sends to one address
                    // finish one message at a time.
                    if (msg.obj.equals(instance.mSmsSendIp1)) {
                        sent = instance.mHistorySend1;
                        instance.mHistorySend1 = null;
                        instance.mSmsSendIp1 = "0";
                    } else if (msg.obj.equals(instance.mSmsSendIp2)) {
                        sent = instance.mHistorySend2;
                        instance.mHistorySend2 = null;
                        instance.mSmsSendIp2 = "0";
                    } else if (msg.obj.equals(instance.mSmsSendIp3)) {
                        sent = instance.mHistorySend3;
                        instance.mHistorySend3 = null;
                        instance.mSmsSendIp3 = "0";
                    } else if (msg.obj.equals(instance.mSmsSendIp4)) {
                        sent = instance.mHistorySend4;
                        instance.mHistorySend4 = null;
                        instance.mSmsSendIp4 = "0";
                    }
                    instance.alertSmsSendFinish(sent);
                    break;
                default:
                    break;
            }
        }
    };

    /** Posted every 10 s by SendHelloMsgTask while this phone is joined to a hotspot. */
    static final Handler helloMsgSendHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only one SendHelloMsgTask posts.
            if (msg.what == 0) {
                sendHelloMessage();
            }
        }
    };

    /** The contacts export: 1 progress, 0 done, 2 send the exported file, 3 failed. */
    static final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (instance == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (exportDialog != null) {
                        exportDialog.dismiss();
                        exportDialog = null;
                    }
                    break;
                case 1:
                    if (exportDialog != null) {
                        exportDialog.setProgress(msg.arg1);
                    }
                    break;
                case 2:
                    // Adds the exported XML to the pending batch and sends the batch to copies of
                    // the currently checked peers, whatever list onSendAllFile was given.
                    instance.mSelectedAllFileInfoList.add(FileSendUtils.getFileInfoByFile(
                            new File(ConntactBackupSettings.getBackupXMLFilename(exportBackupName))));
                    ArrayList<FriendInfo> friends = new ArrayList<FriendInfo>();
                    for (FriendInfo friend : mselected_friend_list) {
                        friends.add(friend.duplicate());
                    }
                    instance.mSendUtil.sendFile(instance.mSelectedAllFileInfoList, friends);
                    break;
                case 3:
                    Toast.makeText(instance, R.string.contact_export_failed, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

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

        // Type 1 goes to the inbox, 4 to the outbox, 5 to failed; any other type, including 2,
        // also goes to the inbox.
        Uri inserturi = Uri.parse("content://sms/inbox");

        if (1 == sms.getType())
            inserturi = Uri.parse("content://sms/inbox");
        else if (4 == sms.getType())
            inserturi = Uri.parse("content://sms/outbox");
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
	
	/**
	 * Moves the update progress bar; an arg1 of 0 is ignored, so nothing here sets the bar back to
	 * zero.
	 */
	static final Handler onDownFileProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			if(ConnectFriendActivity.instance.mDownFileProgress!=null&&msg.arg1!= 0)
			{
				ConnectFriendActivity.instance.mDownFileProgress.setProgress(msg.arg1);	
			}
		}
	};
	/**
	 * Sends a version-1 HELLO with this phone's name and avatar and a NUL user entry to the
	 * hotspot address that CommonUtils.GetApAddress derives from this phone's IP; a failure is
	 * only logged, and the next tick tries again.
	 */
	private static void sendHelloMessage(){
		IpMessageProtocol ipmsgSend = new IpMessageProtocol();
		ipmsgSend.setVersion(String.valueOf(1));
		ipmsgSend.setSenderName(hostNickName);
		if( hostAvatarIndex == CustomerConfig.Avatar_Index_By_File){
			ipmsgSend.setSenderAvatar("custom_avatar");
		}else{
			ipmsgSend.setSenderAvatar(String.valueOf(hostAvatarIndex));
		}
		ipmsgSend.setCommandNo(IpMessageProtocol.HELLO);
		ipmsgSend.setConnectedUserEntry("\0");
		try {
			InetAddress ip = InetAddress.getByName(CommonUtils.GetApAddress(ConnectFriendActivity.GetConnectedHostIpAddress()));	
			netThreadHelper.sendTcpData(ipmsgSend.getProtocolString()+"\0", ip,NetFriendStatusThread.PORT);
		} catch (IOException e) {
			Log.e(" [sendHelloMessage error] ", e.toString());
		}				
	}
	/** 模拟refresh刷新connected Friend列表data **/
	private static void refreshViews(){
		// Rebuilds the peer lists from a copy of the net thread's users, leaving out this phone's
		// own address. With peers it shows them, checks a lone peer, recomputes the checked list
		// and stops the 120 000 ms wait. Without peers it resets the bar on a joined phone that
		// lost its host, or shows the waiting bar on the host, and in both cases stops hellos and
		// broadcasts that everyone left.
		connected_friend_list.clear();
		mselected_friend_list.clear();
		Map<String, FriendInfo> currentUsers = new HashMap<String, FriendInfo>();
		currentUsers.putAll(netThreadHelper.getUsers());
		Iterator<String> iterator = currentUsers.keySet().iterator();
		String self = ConnectFriendActivity.GetConnectedHostIpAddress();
		while (iterator.hasNext()) {
			FriendInfo user = currentUsers.get(iterator.next());
			String ip =  user.getIp();
			if( TextUtils.isEmpty(self) ){
				self = CommonUtils.GetApAddress(ip);
			}
			if(TextUtils.isEmpty(ip)
					 || ip.equals(self)
					){
				continue;		
			}
			System.out.println("refreshViews ip = "+ip + " , self = "+self);
			connected_friend_list.add(user);
		}
		if(connected_friend_list.size() > 0){
			String connectUSer = " ONLINE "+currentUsers.size()+"个用户";
			Log.d(" [Connected ] ", connectUSer);
			ConnectFriendActivity.is_connected_user = true;
			// A single peer is checked automatically, so a one-to-one session needs no tap.
			if(connected_friend_list.size() == 1){
				connected_friend_list.get(0).setChecked(true);
			}
			mselected_friend_list = ConnectFriendActivity.getCheckedFriendInfoList(connected_friend_list);
			if(mselected_friend_list.size() == 0){
				ConnectFriendActivity.is_connected_user = false;
			}else{
				ConnectFriendActivity.is_connected_user = true;
			}	
			connected_waiting_linear.setVisibility(View.GONE);
			connected_friends_linear.setVisibility(View.VISIBLE);
			String selfIP = "";
			selfIP = ConnectFriendActivity.GetConnectedHostIpAddress();
			// Only the hotspot side (no address, or one CommonUtils.isApIp accepts) offers the
			// send prompt, and only while no file send runs.
			if(TextUtils.isEmpty(selfIP) || CommonUtils.isApIp(selfIP)){
				if(ConnectFriendActivity.fileSendTaskFlag){
					messenger_help_layout.setVisibility(View.GONE);
				}else{
					messenger_help_layout.setVisibility(View.VISIBLE);
					btn_title_invite_iv.setBackgroundResource(R.drawable.title_send_iv);
					btn_title_invite_tv.setText(R.string.messenger_send);
				}
			}else{
				messenger_help_layout.setVisibility(View.GONE);
			}	
			connect_friend_adapter.notifyDataSetChanged();
			instance.isConnectingTryUser = true;		//打开检测确认对方线程
			if(instance.mcreatedApWaitingTimer != null){
				Log.d(" [CreatedApWaitingTimer] ", " Cancel ! ");
				instance.mcreatedApWaitingTimer.cancel();
				if(instance.isshowNoConnectionUserDlg){
					noConnectionUserDlg.dismiss();
					instance.isshowNoConnectionUserDlg=false;
				}
				
			}
			
		}else{
			// 3 is the enabled state of the hotspot
			if(!instance.isWifiApCreatedStatus && wifiAdmin.getWifiAPState() != WifiManager.WIFI_STATE_ENABLED){
				// is_connected_user still holds the previous state here; it is set false only
				// after this branch.
				if(is_connected_user){
					topbar_default_linear.setVisibility(View.VISIBLE);
					topbar_connected_linear.setVisibility(View.GONE);
				}
			}else{
				connected_friends_linear.setVisibility(View.GONE);
				connected_waiting_linear.setVisibility(View.VISIBLE);
				messenger_help_layout.setVisibility(View.GONE);
				btn_title_invite_iv.setBackgroundResource(R.drawable.title_complete_iv);
				btn_title_invite_tv.setText(R.string.complete);
				instance.isConnectingTryUser = false;		//关闭检测确认对方线程
				if(instance.mcreatedApWaitingTimer != null){
					Log.d(" [CreatedApWaitingTimer] ", " Start ! ");
					instance.mcreatedApWaitingTimer.start();
				}
			}	
			ConnectFriendActivity.is_connected_user = false;	

			if(mSendHelloMsgTimer != null){
				isHelloMsgSendStop = true;
				mSendHelloMsgTimer.cancel();
				mSendHelloMsgTimer = null;
			}
			//广播所有人退出了聊天
			instance.broadcastForPeerAllLeave();
		}
	}
	
	/**
	 * The app's private data directory, or an empty string when the package lookup fails.
	 */
	public static String getAppDataDir()
	{
		String dataDir="";
		try {
			PackageManager pm = instance.getApplicationContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
			dataDir = pi.applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("getVersionName()", e.toString());
		}
		return dataDir;
	}
	
	/**
	 * 好友列表item点击事件 ,控制好友是否被选中
	 * @param v
	 * @param friendinfo
	 */
	private void onFriendListClicked(View v,FriendInfo friendinfo){
		// Toggles the tapped peer, except that the only checked peer can't be unchecked: with
		// exactly one selected, tapping it again changes nothing. The checked list and
		// is_connected_user are then recomputed from the checks.
		mfirendinfo =friendinfo;
		ImageView friendselectedImg = (ImageView) v.findViewById(R.id.connected_friend_frame_iv);
		if(friendinfo.getChecked()){
			if(mselected_friend_list.size()!=1){
				Log.d("[Select Friend]", friendinfo.getUserName()+" non slected ");
				friendinfo.setChecked(false);
				friendselectedImg.setVisibility(View.GONE);
			}
		}else{
			Log.d("[Select Friend]", friendinfo.getUserName()+" slected ");
			friendinfo.setChecked(true);
			friendselectedImg.setVisibility(View.VISIBLE);
			friendselectedImg.setImageResource(R.drawable.kc_app_clicked_bg);
		}
		mselected_friend_list = ConnectFriendActivity.getCheckedFriendInfoList(connected_friend_list);
		if(mselected_friend_list.size() == 0){
			ConnectFriendActivity.is_connected_user = false;
		}else{
			ConnectFriendActivity.is_connected_user = true;
		}
	}

	
	public void onSendFile(){
		onSendAllFileToAllUse();
	}
	/**
	 * Cancels the task if it still runs and releases it; a second call finds null and does
	 * nothing.
	 */
	private void releaseUpdateTask() {
		if (checkUpdateTask != null) {
			if(!checkUpdateTask.isCancelled()){
				checkUpdateTask.cancel(true);
			}
			checkUpdateTask.release();
			checkUpdateTask = null;
		}
	}
	private void releaseTimeoutTask(){
		if (timeoutTask != null) {
			if(!timeoutTask.isCancelled()){
				timeoutTask.cancel(true);
			}
			timeoutTask.release();
			timeoutTask = null;
		}
	}
	
	//弹出更新通知框
	public void showDialogNewUpdate(final String url){
		// The update notes use % for line breaks, so "a%b" shows on two lines. The later button
		// only closes; the now button builds a non-cancellable 0 to 100 progress dialog and starts
		// the download.
		String expressed= SettingMenuActivity.updatecontent.replaceAll("%", "\n");
		new CommonDialog.Builder(this)
                .setTitle(R.string.new_update)
                .setMessage(expressed)
                .setNegativeButton(R.string.update_late, new DialogInterface.OnClickListener() {    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    	return;
                    }
                })  
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {              
                    @Override
                    public void onClick(DialogInterface dialog, int which) { 
					    dialog.dismiss();
                    	mDownFileProgress = new ProgressDialog(instance);
                    	mDownFileProgress.setTitle(R.string.waiting);
                    	mDownFileProgress.setMessage(getString(R.string.downloadversion));
                    	mDownFileProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    	mDownFileProgress.setMax(100);
                    	mDownFileProgress.setCancelable(false);
                    	mDownFileProgress.setProgress(0);
					    onDownFile(url);                  
                    }
                }).create().show();
        return;
	}
	/**
	 * Downloads url on a new thread into the kkshare folder of external storage, named after the
	 * first product entry from LogServer or com.evteza.kkshare-1.apk when there is none. Progress
	 * is reported about every 20 × 1024 bytes and only when the percentage rose; e.g. 40 960 of 1
	 * 000 000 bytes gives 100 × 40 960 / 1 000 000 = 4. Bytes left after the last report send 100,
	 * and downfileComplete takes over.
	 */
	public void onDownFile(final String url){
		if(instance.mDownFileProgress!=null)
			mDownFileProgress.show();
		new Thread(){
			@Override
			public void run(){
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long filelength = entity.getContentLength();
					is   = entity.getContent();
					if (is != null) {
						int count = 0;
						String preDirName = Environment.getExternalStorageDirectory() + "/kkshare";
						File file;
						if(LogServer.productInfoList!=null)
						    file = new File(preDirName , LogServer.productInfoList.get(0).getFilename());
						else
							file = new File(preDirName , "com.evteza.kkshare-1.apk");
						file.getParentFile().mkdirs();
						fileOutputStream = new FileOutputStream(file);
						byte[] b = new byte[1024];
						long receive = 0;
						long receiveonetime = 0;
						int bytesRead = -1;
						while ((bytesRead = is.read(b)) != -1) 
						{
							fileOutputStream.write(b, 0, bytesRead);
							count += bytesRead;
							receive+=bytesRead;
							receiveonetime+=bytesRead;
							if(receiveonetime >= 20*1024)
							{
							    Message message = new Message();
							    // With no length given (-1) the bar waits for the end.
							    message.arg1 = filelength > 0 ? (int) (100*receive/filelength) : 0;
							    if(ConnectFriendActivity.this.mDownFileProgress!=null
							    		&& message.arg1>ConnectFriendActivity.this.mDownFileProgress.getProgress())
							    {
								     Log.d("tag",""+message.arg1);
								     Log.d("tag",""+ConnectFriendActivity.this.mDownFileProgress.getProgress());
								     onDownFileProgressHandler.sendMessage(message);
							    }
							    receiveonetime = 0;
							}
						}
						if(receiveonetime!=0)
						{
							Message message = new Message();
							message.arg1 = 100;
							onDownFileProgressHandler.sendMessage(message);
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					downfileComplete();
				} 
				catch (Exception e) {
					e.printStackTrace();
					// A failed download closes its progress dialog, which can't be cancelled.
					if(mDownFileProgress!=null)
					{
						mDownFileProgress.dismiss();
						mDownFileProgress = null;
					}
				} 
				finally {
					try {
						if (is != null) is.close();
						if (fileOutputStream != null) fileOutputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}.start();
	}
	/**
	 * Polls every 10 000 ms on a new thread until neither the hosting nor the joined flag is set,
	 * then calls InstalPark from that thread.
	 */
	public void downfileComplete()
	{
		new Thread()
		{
			public void run()
			{
				while(ConnectFriendActivity.this.isWifiApConnectedStatus||ConnectFriendActivity.this.isWifiApCreatedStatus)
				{
					CommonUtils.sleep(10000);
				}
				InstalPark();
			}
		}.start();
	}
	/**
	 * Closes the progress dialog and opens the package installer for the downloaded file, choosing
	 * the name the same way onDownFile did.
	 */
	public void InstalPark() {
		if(mDownFileProgress!=null)
		{
			mDownFileProgress.dismiss();
			mDownFileProgress = null;
		}
    	Intent intent = new Intent("android.intent.action.VIEW");
    	String preDirName = Environment.getExternalStorageDirectory() + "/kkshare";
    	File apkFile;
    	if(LogServer.productInfoList!=null)
    		apkFile = new File(preDirName , LogServer.productInfoList.get(0).getFilename());
    	else
    		apkFile = new File(preDirName , "com.evteza.kkshare-1.apk");
    	// The file is deleted instead of installed when its signers differ from this app's.
    	if(!isSignedLikeSelf(apkFile)){
    		Log.w("InstalPark", "package signature does not match installed application");
    		apkFile.delete();
    		return;
    	}
    	intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
       	startActivity(intent);
	}

	/**
	 * True only when the archive carries at least one signature and its signature array equals the
	 * installed package's, element by element in order; a missing piece or a failed lookup gives
	 * false.
	 */
	private boolean isSignedLikeSelf(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| self.signatures == null) {
				return false;
			}
			return Arrays.equals(archive.signatures, self.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * 检查版本更新
	 */
	private void onCheckVersionOnback() {
		// Asks LogServer for an update on a BaseTask, padding the request to at least 3 000 ms,
		// and starts a 30 000 ms watchdog. Result "1" only records the check; "0" downloads the
		// first product's file at once; any other non-null result is taken as a URL whose offer
		// waits until the hotspot is closed. A null result does nothing.
		checkUpdateTask = new BaseTask();
		checkUpdateTask.setListener(new BaseTask.TaskListener() {
			@Override
			public void onTaskPrepare(int taskId, Object data) {
				
			}

			@Override
			public Object onTaskRunning(int taskId, Object data) {
				long time = System.currentTimeMillis();
				LogServer logServer = new LogServer(instance);
				String log = logServer.postCheckUpdateVersionRequest();
				// E.g. an answer after 1 200 ms sleeps another 1 800 ms.
				if ((System.currentTimeMillis() - time) < 3000) {
					CommonUtils.sleep(3000 - (System.currentTimeMillis() - time));
				}
				return log;
			}

			@Override
			public void onTaskProgress(int taskId, Object... values) {
			}

			@Override
			public void onTaskResult(int taskId, Object data, Object result) {
				instance.releaseTimeoutTask();
				instance.releaseUpdateTask();
				if (result != null) {
					if(result.equals("1"))
					{
						AppGridView.beUpdateVersion = true;
						mConfig.setUpdateVersionDate(
								System.currentTimeMillis());
						return;
					}
					if(result.equals("0"))
					{
						if(LogServer.productInfoList==null)
							return;
						onDownFile(LogServer.productInfoList.get(0).getFilepath());
						AppGridView.beUpdateVersion = true;
						mConfig.setUpdateVersionDate(
								System.currentTimeMillis());
						return;
					}
					
					final String url = (String) result;
					// The offer waits for the hotspot to close on a thread of its own, not on
					// the main thread.
					new Thread()
					{
						public void run()
						{
							while(ConnectFriendActivity.this.isWifiApConnectedStatus
									||ConnectFriendActivity.this.isWifiApCreatedStatus)
							{
								CommonUtils.sleep(10000);
							}
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									showDialogNewUpdate(url);
								}
							});
						}
					}.start();
					AppGridView.beUpdateVersion = true;
					mConfig.setUpdateVersionDate(
							System.currentTimeMillis());
				}
			}

			@Override
			public void onTaskCancelled(int taskId) {
			}
		});
		checkUpdateTask.execute();
		timeoutTask = new BaseTask();
		timeoutTask.setListener(new BaseTask.TaskListener(){

			@Override
			public void onTaskPrepare(int taskId, Object data) {
			}

			@Override
			public Object onTaskRunning(int taskId, Object data) {
				CommonUtils.sleep(30*1000);
				return null;
			}

			@Override
			public void onTaskProgress(int taskId, Object... values) {
			}

			@Override
			public void onTaskResult(int taskId, Object data, Object result) {
				// The watchdog releases both tasks only if the check has not finished and released
				// them already.
				if(checkUpdateTask!=null&&!checkUpdateTask.isCancelled()){
					instance.releaseUpdateTask();
					instance.releaseTimeoutTask();
				}
			}

			@Override
			public void onTaskCancelled(int taskId) {
			}});
		timeoutTask.execute();
	}
	
	/**
	 * 主动发起检查更新请求
	 */
	public boolean onUpdateVersionOnback()
	{
		// With no network reported by DShell it returns false without checking; otherwise it
		// starts the check on a new thread and returns true at once, before any answer.
		boolean ret = true;
		if (DShell.getInstance().isNetworkConnected(this)) {	//网络可用
		    new Thread()
			{
				@Override
				public void run()
				{
					onCheckVersionOnback();
				}
			}.start();
		}
		else{
		    ret = false;
		}
		return ret;
	}
	
	/**
	 * Puts the four fly icons, fully opaque, exactly over their tab icons with no animation.
	 */
	public void onInitFlyButton(){
		   
		   // Turns a tab icon's top into fly-layer coordinates: tab bar top plus bottom bar top
		   // minus fly layer top; e.g. 0 + 1 700 - 1 650 gives 50. Media, messages and files also
		   // add their menu item's left, the app icon takes only its own.
		   int offset = mViewTabbar.getTop() + mViewBottombar.getTop()
				   - mViewTabbarFly.getTop();
		   mViewTabbarFly.getTop();
		   mImgMenuAppFly.getTop();
		   mImgMenuAppFly.getLeft();
		   
		   ViewPropertyAnimator.animate(mImgMenuAppFly).setDuration(0);
		   ViewPropertyAnimator.animate(mImgMenuMediaFly).setDuration(0);
		   ViewPropertyAnimator.animate(mImgMenuSmsFly).setDuration(0);
		   ViewPropertyAnimator.animate(mImgMenuFileFly).setDuration(0);
           ViewPropertyAnimator.animate(mImgMenuAppFly).alpha(1.0f);
           ViewPropertyAnimator.animate(mImgMenuMediaFly).alpha(1.0f);
           ViewPropertyAnimator.animate(mImgMenuSmsFly).alpha(1.0f);
           ViewPropertyAnimator.animate(mImgMenuFileFly).alpha(1.0f);
           ViewPropertyAnimator.animate(mImgMenuAppFly)
           .x(mImgMenuApp.getLeft())
           .y(mImgMenuApp.getTop()+ offset);
           ViewPropertyAnimator.animate(mImgMenuMediaFly)
           .x(mImgMenuMedia.getLeft() + mMenuMedia.getLeft())
           .y(mImgMenuMedia.getTop()+ offset);
           ViewPropertyAnimator.animate(mImgMenuSmsFly)
           .x(mImgMenuSms.getLeft() + mMenuSms.getLeft())
           .y(mImgMenuSms.getTop()+ offset);
           ViewPropertyAnimator.animate(mImgMenuFileFly)
           .x(mImgMenuFile.getLeft() + mMenuFile.getLeft())
           .y(mImgMenuFile.getTop()+ offset);
   }

    /**
     * Sends all four icons to the create button's left edge at the top of the screen. Categories
     * with picks fly over 1 200 ms; the others use duration 0 and jump there at once.
     */
    public void onMoveFlyButton() {

        if (app_cnt > 0) {
            ViewPropertyAnimator.animate(mImgMenuAppFly).setDuration(1200);
        } else {
            ViewPropertyAnimator.animate(mImgMenuAppFly).setDuration(0);
        }
        if (media_cnt > 0) {
            ViewPropertyAnimator.animate(mImgMenuMediaFly).setDuration(1200);
        } else {
            ViewPropertyAnimator.animate(mImgMenuMediaFly).setDuration(0);
        }
        if (sms_cnt > 0) {
            ViewPropertyAnimator.animate(mImgMenuSmsFly).setDuration(1200);
        } else {
            ViewPropertyAnimator.animate(mImgMenuSmsFly).setDuration(0);
        }

        if (file_cnt > 0) {
            ViewPropertyAnimator.animate(mImgMenuFileFly).setDuration(1200);
        } else {
            ViewPropertyAnimator.animate(mImgMenuFileFly).setDuration(0);
        }

        // 360 × 16 = 5 760 degrees, sixteen turns during the flight; y is minus the fly layer's
        // top, the top edge of the screen layout.
        ViewPropertyAnimator.animate(mImgMenuAppFly).rotationBy(360 * 16);
        ViewPropertyAnimator.animate(mImgMenuAppFly).x(view_create_group.getLeft())
                .y(0 - mViewTabbarFly.getTop());

        ViewPropertyAnimator.animate(mImgMenuMediaFly).rotationBy(360 * 16);
        ViewPropertyAnimator.animate(mImgMenuMediaFly).x(view_create_group.getLeft())
                .y(0 - mViewTabbarFly.getTop());

        ViewPropertyAnimator.animate(mImgMenuSmsFly).rotationBy(360 * 16);
        ViewPropertyAnimator.animate(mImgMenuSmsFly).x(view_create_group.getLeft())
                .y(0 - mViewTabbarFly.getTop());

        ViewPropertyAnimator.animate(mImgMenuFileFly).rotationBy(360 * 16);
        ViewPropertyAnimator.animate(mImgMenuFileFly).x(view_create_group.getLeft())
                .y(0 - mViewTabbarFly.getTop());

    }

    /**
     * Gives the current tab's fly icon its pressed image and the others their normal or lock
     * image; only indexes 0 to 3 exist here, so a history selection leaves all four unpressed.
     */
    public void onAdjustFlyButton() {

        for (int i = 0; i < mImgMenuFly.length; i++) {
            if (i == Selected_View_Index) {
                mImgMenuFly[i].setImageResource(resImgPressedId[i]);
            } else {
                if (!Lock_history_view_flag) {
                    mImgMenuFly[i].setImageResource(resImgNormalId[i]);
                } else {
                    mImgMenuFly[i].setImageResource(resImgLockId[i]);
                }
            }
        }
    }

    /**
     * Runs the send animation and then enters send mode: the icons fly 100 ms after being placed,
     * and 1 500 ms later, longer than the 1 200 ms flight, the task result switches to history,
     * locks the tabs, shows the send hint, fills its rows and starts the hotspot.
     */
    public void onFlyButtonBeforeSend() {
        mIsButttonFly = true;
        onAdjustFlyButton();
        onInitFlyButton();
        BaseTask.run(new BaseTask.TaskListener() {

            @Override
            public void onTaskProgress(int taskid, Object... values) {

            }

            @Override
            public Object onTaskRunning(int taskid, Object param) {
                CommonUtils.sleep(100);
                onMoveFlyButton();
                CommonUtils.sleep(1500);
                return null;
            }

            @Override
            public void onTaskResult(int taskid, Object param, Object result) {
                mIsButttonFly = false;
                // Stored before setSelected(4) so an abandoned send can return to this tab.
                Selected_View_Index_last = Selected_View_Index;
                setSelected(4);
                lockHistoryView();
                onDlgForSendHint();
                onAdjustSendItem();
                startCreateHotSpot();
            }

            @Override
            public void onTaskPrepare(int taskid, Object param) {

            }

            @Override
            public void onTaskCancelled(int taskid) {

            }
        });
    }

    /**
     * Runs on handler message 24. The flag is set before the loop, so every unselected tab shows
     * its lock icon and colour.
     */
    private void onLockMainView() {
        Lock_history_view_flag = true;
        for (int i = 0; i < mViewMenu.length; i++) {
            if (i == Selected_View_Index) {
                mViewMenu[i].setBackgroundResource(R.drawable.kc_menu_checked_btn);
                mImgMenu[i].setImageResource(resImgPressedId[i]);
                mTvMenu[i].setTextColor(this.getResources().getColor(R.color.chartreuse));
            } else {
                mViewMenu[i].setBackgroundDrawable(null);
                if (!Lock_history_view_flag) {
                    mImgMenu[i].setImageResource(resImgNormalId[i]);
                    mTvMenu[i].setTextColor(this.getResources().getColor(R.color.title_text));
                } else {
                    mImgMenu[i].setImageResource(resImgLockId[i]);
                    mTvMenu[i].setTextColor(this.getResources().getColor(R.color.lockcolor));
                }
            }
        }
    }

    /**
     * Runs on handler message 25. The flag is cleared first, so every unselected tab gets its
     * normal icon and colour back.
     */
    private void onUnLockMainView() {
        Lock_history_view_flag = false;
        for (int i = 0; i < mViewMenu.length; i++) {
            if (i == Selected_View_Index) {
                mViewMenu[i].setBackgroundResource(R.drawable.kc_menu_checked_btn);
                mImgMenu[i].setImageResource(resImgPressedId[i]);
                mTvMenu[i].setTextColor(this.getResources().getColor(R.color.chartreuse));
            } else {
                mViewMenu[i].setBackgroundDrawable(null);
                if (!Lock_history_view_flag) {
                    mImgMenu[i].setImageResource(resImgNormalId[i]);
                    mTvMenu[i].setTextColor(this.getResources().getColor(R.color.title_text));
                } else {
                    mImgMenu[i].setImageResource(resImgLockId[i]);
                    mTvMenu[i].setTextColor(this.getResources().getColor(R.color.lockcolor));
                }
            }
        }
    }

    public void onCreatHotSpot() {

        new Thread() {
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("creat_hotspot_time", CommonUtils.getCurrentTimeByFormat("yyyy-MM-dd HH:mm:ss"));
            }
        }.start();
    }

    public void onJoinHotSpot() {

        new Thread() {
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("join_hotspot_time", CommonUtils.getCurrentTimeByFormat("yyyy-MM-dd HH:mm:ss"));
            }
        }.start();
    }

    public void onSendEvent(String startTime, String finishTime, String toName,
            String fileName, long fileSize, int fileType, String sucOrFail) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Receive_start_time", startTime);
        map.put("Receive_finish_time", finishTime);
        map.put("send_to", toName);
        map.put("send_file_name", fileName);
        map.put("send_file_size", String.valueOf(fileSize));
        map.put("send_file_type", String.valueOf(fileType));
        map.put("send_success", sucOrFail);
    }

    public void onReceiveEvent(String startTime, String finishTime, String fromName,
            String fileName, long fileSize, int fileType, String sucOrFail) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Receive_start_time", startTime);
        map.put("Receive_finish_time", finishTime);
        map.put("Receive_from", fromName);
        map.put("Receive_file_name", fileName);
        map.put("Receive_file_size", String.valueOf(fileSize));
        map.put("Receive_file_type", String.valueOf(fileType));
        map.put("Receive_success", sucOrFail);

    }

    /**
     * Sends the picks to copies of every checked peer; nothing happens unless a peer is checked.
     */
    private void onSendAllFileToAllUse() {
        if (getIsConnectedFriendStatus()) {
            ArrayList<FriendInfo> newFriendInfoList = new ArrayList<FriendInfo>();
            for (int i = 0; i < mselected_friend_list.size(); i++) {
                FriendInfo info = mselected_friend_list.get(i).duplicate();
                newFriendInfoList.add(info);
            }
            onSendAllFile(newFriendInfoList);
        }
    }

    /**
     * The just-accepted joiner becomes the only entry of mCurAdd_friend_list.
     */
    private void onPutCurrentUseToSendList(String Ip, String nickName, String avatar) {
        FriendInfo user = new FriendInfo();
        user.setIp(Ip);
        user.setUserName(nickName);
        user.setAvatar(avatar);
        mCurAdd_friend_list.clear();
        mCurAdd_friend_list.add(user);
    }

    /**
     * Sends the picks to a peer that has just joined. An open send-back dialog is closed first; an
     * open send hint is closed with the main view shown; otherwise it sends only while a file send
     * already runs. The list is emptied after any send.
     */
    private void onSendAllFileToCurrentUse() {
        if (mCurAdd_friend_list.size() > 0) {
            if (mDlgSendBack != null) {
                mDlgSendBack.setCancelable(true);
                mDlgSendBack.dismiss();
                mDlgSendBack = null;
                onSendAllFile(mCurAdd_friend_list);
                mCurAdd_friend_list.clear();
            } else if (mIsSendHint) {
                showMainView();
                mDlgSendHint.setCancelable(true);
                mDlgSendHint.dismiss();
                mIsSendHint = false;
                mDlgSendHint = null;
                onSendAllFile(mCurAdd_friend_list);
                mCurAdd_friend_list.clear();
            } else {
                if (fileSendTaskFlag) {
                    onSendAllFile(mCurAdd_friend_list);
                    mCurAdd_friend_list.clear();
                }
            }
        }
    }

    /**
     * Chooses what to send to copies of the given peers, in this order: messages shared from
     * another app (exported to XML), a shared contact (exported, then sent by progressHandler), a
     * shared file, and otherwise the tab picks. With nothing picked only a toast appears;
     * otherwise it switches to history and locks the tabs first.
     */
    private void onSendAllFile(ArrayList<FriendInfo> friendInfoList) {

        mSelectedCnt = app_cnt + media_cnt + sms_cnt + file_cnt;
        if ((mSelectedCnt > 0) || (mOnItemClickiForSmsSendList.size() > 0)
                || (mOnItemClickiForSendContactList.size() > 0) || (mOnItemClickiForSendList.size() > 0)) {
            if (Selected_View_Index != 4) {
                setSelected(4);
            }

            if (!Lock_history_view_flag) {
                lockHistoryView();
            }

            ArrayList<FriendInfo> newFriendInfoList = new ArrayList<FriendInfo>();
            for (int i = 0; i < friendInfoList.size(); i++) {
                FriendInfo info = friendInfoList.get(i).duplicate();
                newFriendInfoList.add(info);
            }

            if (mOnItemClickiForSmsSendList.size() > 0) {
                mSelectedAllFileInfoList.add(SmsUtils.exportSms2Xml(mOnItemClickiForSmsSendList));
                mSendUtil.sendFile(mSelectedAllFileInfoList, newFriendInfoList);
            } else if (mOnItemClickiForSendContactList.size() > 0) {
                startExportContact(this, mOnItemClickiForSendContactList, false);
            } else if (mOnItemClickiForSendList.size() > 0) {
                mSendUtil.sendFile(mOnItemClickiForSendList, newFriendInfoList);
            } else {
                // An empty batch is built from the tab lists, each item a copy whose user count is
                // the number of peers; e.g. 2 apps and 3 images for 2 peers give 5 entries with
                // user count 2. A non-empty batch left from before is sent again as it is.
                if (mSelectedAllFileInfoList.size() == 0) {
                    if (app_cnt != 0) {
                        for (int i = 0; i < mSelectedAppFileInfoList.size(); i++) {
                            FileInfo info = mSelectedAppFileInfoList.get(i).duplicate();
                            info.setUserCnt(newFriendInfoList.size());
                            mSelectedAllFileInfoList.add(info);
                        }
                    }

                    if (media_cnt != 0) {
                        if (image_cnt != 0) {
                            for (int i = 0; i < mSelectedImageFileInfoList.size(); i++) {
                                FileInfo info = mSelectedImageFileInfoList.get(i).duplicate();
                                info.setUserCnt(newFriendInfoList.size());
                                mSelectedAllFileInfoList.add(info);
                            }
                        }

                        if (audio_cnt != 0) {
                            for (int i = 0; i < mSelectedMusicFileInfoList.size(); i++) {
                                FileInfo info = mSelectedMusicFileInfoList.get(i).duplicate();
                                info.setUserCnt(newFriendInfoList.size());
                                mSelectedAllFileInfoList.add(info);
                            }
                        }

                        if (video_cnt != 0) {
                            for (int i = 0; i < mSelectedVideoFileInfoList.size(); i++) {
                                FileInfo info = mSelectedVideoFileInfoList.get(i).duplicate();
                                info.setUserCnt(newFriendInfoList.size());
                                mSelectedAllFileInfoList.add(info);
                            }
                        }
                    }

                    if (file_cnt != 0) {
                        if (file_inbox_cnt != 0) {
                            for (int i = 0; i < mSelectedInboxFileInfoList.size(); i++) {
                                FileInfo info = mSelectedInboxFileInfoList.get(i).duplicate();
                                info.setUserCnt(newFriendInfoList.size());
                                mSelectedAllFileInfoList.add(info);
                            }
                        }

                        if (file_sdcard_cnt != 0) {
                            for (int i = 0; i < mSelectedSdcardFileInfoList.size(); i++) {
                                FileInfo info = mSelectedSdcardFileInfoList.get(i).duplicate();
                                info.setUserCnt(newFriendInfoList.size());
                                mSelectedAllFileInfoList.add(info);
                            }
                        }
                    }

                    if (file_sms_cnt != 0) {
                        mSelectedAllFileInfoList.add(SmsUtils.exportSms2Xml(mSelectedSmsList));
                    }
                    // With contacts picked the batch is not sent here: onSendContact exports them,
                    // and progressHandler adds the XML and sends the whole batch.
                    if (file_contact_cnt != 0) {
                        onSendContact();
                    } else {
                        if (mSelectedAllFileInfoList.size() > 0) {
                            mSendUtil.sendFile(mSelectedAllFileInfoList, newFriendInfoList);
                        }
                    }
                } else {
                    mSendUtil.sendFile(mSelectedAllFileInfoList, newFriendInfoList);
                }
            }
        } else {
            Toast.makeText(this, R.string.nonfile_selected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the blink to the join group unless it already has it.
     */
    void startLvJoinGroupAnimation() {
        if (!mLvJoinGroupAnimaFlag) {
            mLvJoinGroupAnimaFlag = true;
            mLvConnectGroupAnimaFlag = false;
            lv_connect_group.clearAnimation();
            lv_join_group.setAnimation(mAlphaAnim);
            mAlphaAnim.start();
        }
    }

    /**
     * Moves the blink to the create group unless it already has it.
     */
    void startLvConnectGroupAnimation() {
        if (!mLvConnectGroupAnimaFlag) {
            mLvConnectGroupAnimaFlag = true;
            mLvJoinGroupAnimaFlag = false;
            lv_join_group.clearAnimation();
            lv_connect_group.setAnimation(mAlphaAnim);
            mAlphaAnim.start();
        }
    }

    /**
     * Recomputes the total; zero shows the grey hint state with the join group blinking, anything
     * else the active send state with the create group blinking.
     */
    public void onUpdateSendBtn() {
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
     * Clears every pick: items are unchecked, lists emptied, counts and badges zeroed and each
     * touched tab refreshed. The batch and the shared-item lists are emptied and
     * IntentActionSendIndex reset even when no counts were set.
     */
    public void onUnselectAllFile() {
        mSelectedCnt = app_cnt + media_cnt + sms_cnt + file_cnt;
        if (mSelectedCnt != 0) {
            if (app_cnt != 0) {
                for (int i = 0; i < mSelectedAppFileInfoList.size(); i++) {
                    mSelectedAppFileInfoList.get(i).setChecked(false);
                }
                mSelectedAppFileInfoList.clear();
                app_cnt = 0;
                mTxtAppCount.setVisibility(View.GONE);
                mTxtAppCount.setText("");
                appView.refreshUIForSend();
            }
            if (media_cnt != 0) {
                if (image_cnt != 0) {
                    for (int i = 0; i < mSelectedImageFileInfoList.size(); i++) {
                        mSelectedImageFileInfoList.get(i).setChecked(false);
                    }
                    mSelectedImageFileInfoList.clear();
                    image_cnt = 0;
                    mediaView.refreshImageUIForSend();
                }

                if (audio_cnt != 0) {
                    for (int i = 0; i < mSelectedMusicFileInfoList.size(); i++) {
                        mSelectedMusicFileInfoList.get(i).setChecked(false);
                    }
                    mSelectedMusicFileInfoList.clear();
                    audio_cnt = 0;
                    mediaView.refreshMusicUIForSend();
                }

                if (video_cnt != 0) {
                    for (int i = 0; i < mSelectedVideoFileInfoList.size(); i++) {
                        mSelectedVideoFileInfoList.get(i).setChecked(false);
                    }
                    mSelectedVideoFileInfoList.clear();
                    video_cnt = 0;
                    mediaView.refreshVideoUIForSend();

                }
                media_cnt = 0;
                mTxtMediaCount.setVisibility(View.GONE);
                mTxtMediaCount.setText("");
            }

            if (file_cnt != 0) {
                if (file_inbox_cnt != 0) {
                    for (int i = 0; i < mSelectedInboxFileInfoList.size(); i++) {
                        mSelectedInboxFileInfoList.get(i).setChecked(false);
                    }
                    mSelectedInboxFileInfoList.clear();
                    file_inbox_cnt = 0;
                    fileView.refreshUIInboxForSend();
                }

                if (file_sdcard_cnt != 0) {
                    for (int i = 0; i < mSelectedSdcardFileInfoList.size(); i++) {
                        mSelectedSdcardFileInfoList.get(i).setChecked(false);
                    }
                    mSelectedSdcardFileInfoList.clear();
                    file_sdcard_cnt = 0;
                    fileView.refreshUISdcardForSend();
                }

                file_cnt = 0;
                mTxtFileCount.setVisibility(View.GONE);
                mTxtFileCount.setText("");
            }

            // The messages tab holds both contacts and messages; its setSelected(false) clears
            // them there while the contact picks are dropped here.
            if (sms_cnt != 0) {
                this.smsView.setSelected(false);
                if (file_contact_cnt != 0) {
                    if (mSelectedContactInfoList != null) {
                        mSelectedContactInfoList.clear();
                    }
                    file_contact_cnt = 0;
                }

                if (file_sms_cnt != 0) {
                    file_sms_cnt = 0;
                }

                sms_cnt = 0;
                mTxtSmsCount.setVisibility(View.GONE);
                mTxtSmsCount.setText("");
            }

            mSelectedCnt = 0;
        }
        mSelectedAllFileInfoList.clear();
        mOnItemClickiForSmsSendList.clear();
        mOnItemClickiForSendContactList.clear();
        mOnItemClickiForSendList.clear();
        IntentActionSendIndex = -1;
        startLvJoinGroupAnimation();
    }
    public static boolean mPopupFlagForContactSending = false;


    /**
     * Ignored while the fly animation runs, so a repeated shake or tap starts it only once.
     */
    public void onClickSendToCreateHotSpot()
    {
        if(mIsButttonFly == false)
        { onFlyButtonBeforeSend();}
    }


    /**
     * Handler message 35: closes every send and receive dialog, unlocks the tabs and drops the
     * batch and shared items; the tab picks stay.
     */
    public void onCloseAllDlg()
    {
        if(mIsSendHint == true && mDlgSendHint!=null)
        {
            showMainView();
            mDlgSendHint.setCancelable(true);
            mDlgSendHint.dismiss();
            mDlgSendHint = null;
            mIsSendHint = false;
        }
        if(mDlgSendBack!=null)
        {
            mDlgSendBack.setCancelable(true);
            mDlgSendBack.dismiss();
            mDlgSendBack=null;
        }
        if( mDlgReceiveBack!=null)
        {
            mDlgReceiveBack.setCancelable(true);
            mDlgReceiveBack.dismiss();
            mDlgReceiveBack= null;
        }

        if(Lock_history_view_flag==true){ unlockHistoryView();}

        mSelectedAllFileInfoList.clear();
        mOnItemClickiForSmsSendList.clear();
        mOnItemClickiForSendContactList.clear();
        mOnItemClickiForSendList.clear();
        IntentActionSendIndex = -1;
    }

    /**
     * Same rule as in refreshViews: with peers, the prompt shows only on the hotspot side while no
     * file send runs.
     */
    public void onSetSendBtnShowOrHide()
    {
        if(connected_friend_list.size() > 0)
        {
            String selfIP = GetConnectedHostIpAddress();

            if(!TextUtils.isEmpty(selfIP) && !CommonUtils.isApIp(selfIP))
            {
                messenger_help_layout.setVisibility(View.GONE);
            }
            else
            {
                if(!fileSendTaskFlag)
                {
                    messenger_help_layout.setVisibility(View.VISIBLE);

                    btn_title_invite_iv.setBackgroundResource(R.drawable.title_send_iv);
                    btn_title_invite_tv.setText(R.string.messenger_send);
                }
                else
                {
                    messenger_help_layout.setVisibility(View.GONE);
                }
            }
        }
    }


    public void onSetSendBtnHide()
    {
        messenger_help_layout.setVisibility(View.GONE);
    }

    /**
     * Fills the four hint rows (apps, media, messages and contacts, files). A shared item shows 1
     * in its row: 4 in files, 21 to 23 in media, 1 in apps, 31 or 32 in messages. Tab picks alone
     * show their counts; a mix shows zeros plus 1 in the row of the tab the item came from.
     */
    public void onAdjustSendItem()
    {
        if(IntentActionSendIndex==4 )
        {
            message1.setText(String.format(getString(R.string.send_hint_item1),0));
            message2.setText(String.format(getString(R.string.send_hint_item2),0));
            message3.setText(String.format(getString(R.string.send_hint_item3),0));
            message4.setText(String.format(getString(R.string.send_hint_item4),1));
        }
        else if(IntentActionSendIndex==21 ||
                IntentActionSendIndex==22 ||
                IntentActionSendIndex==23)
        {
            message1.setText(String.format(getString(R.string.send_hint_item1),0));
            message2.setText(String.format(getString(R.string.send_hint_item2),1));
            message3.setText(String.format(getString(R.string.send_hint_item3),0));
            message4.setText(String.format(getString(R.string.send_hint_item4),0));

        }
        else if(IntentActionSendIndex==1 )
        {
            message1.setText(String.format(getString(R.string.send_hint_item1),1));
            message2.setText(String.format(getString(R.string.send_hint_item2),0));
            message3.setText(String.format(getString(R.string.send_hint_item3),0));
            message4.setText(String.format(getString(R.string.send_hint_item4),0));
        }
        else if(IntentActionSendIndex==31 ||
                IntentActionSendIndex==32)
        {
            message1.setText(String.format(getString(R.string.send_hint_item1),0));
            message2.setText(String.format(getString(R.string.send_hint_item2),0));
            message3.setText(String.format(getString(R.string.send_hint_item3),1));
            message4.setText(String.format(getString(R.string.send_hint_item4),0));
        }
        else
        {
            if(mSelectedCnt!=0 && mOnItemClickiForSendList.size() <=0 && mOnItemClickiForSmsSendList.size() <=0 && mOnItemClickiForSendContactList.size()<=0 )
            {
                message1.setText(String.format(getString(R.string.send_hint_item1),app_cnt));
                message2.setText(String.format(getString(R.string.send_hint_item2),media_cnt));
                message3.setText(String.format(getString(R.string.send_hint_item3),sms_cnt));
                message4.setText(String.format(getString(R.string.send_hint_item4),file_cnt));
            }
            else
            {
                message1.setText(String.format(getString(R.string.send_hint_item1),0));
                message2.setText(String.format(getString(R.string.send_hint_item2),0));
                message3.setText(String.format(getString(R.string.send_hint_item3),0));
                message4.setText(String.format(getString(R.string.send_hint_item4),0));

                // On history the previous tab counts; e.g. history with last tab 12 folds to 1 and
                // message2 shows 1, and last tab 401 folds to 3 and message4 shows 1.
                int nSelectView = Selected_View_Index==4?Selected_View_Index_last:Selected_View_Index;
                // fold sub-view indexes into the four hint rows
                switch(nSelectView==1
                        || nSelectView==11
                        || nSelectView==12
                        || nSelectView==13?1:
                        nSelectView==3
                        || nSelectView==401
                        || nSelectView==402?3:
                        nSelectView==2
                        || nSelectView==31
                        || nSelectView==32?2:
                        nSelectView)
                {

                    case 0:
                        message1.setText(String.format(getString(R.string.send_hint_item1),1));
                        break;
                    case 1:
                        message2.setText(String.format(getString(R.string.send_hint_item2),1));
                        break;
                    case 2:
                        message3.setText(String.format(getString(R.string.send_hint_item3),1));
                        break;
                    case 3:
                        message4.setText(String.format(getString(R.string.send_hint_item4),1));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Opens the non-cancellable waiting hint only when it isn't open and something is picked or
     * shared.
     */
    public void onDlgForSendHint()
    {

        mSelectedCnt = (app_cnt+media_cnt+sms_cnt+file_cnt);
        if(mIsSendHint==false && (mSelectedCnt>0
                || mOnItemClickiForSendList.size()>0 || mOnItemClickiForSmsSendList.size()>0 || mOnItemClickiForSendContactList.size()>0))
        {
            mIsSendHint = true;
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.kdialog_one, null);

            CommonDialog.Builder customBuilder = new CommonDialog.Builder(
                    this);
            customBuilder
                    .setTitle(R.string.send_hint_title)
                    .setContentView(contentView)
                    .setNegativeButton(R.string.send_hint_quit,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {


                                    // Quit works only while the hotspot or Wi-Fi is on; it then
                                    // clears the picks, restores the earlier tab, closes the
                                    // hotspot and unlocks the tabs.
                                    if(wifiAdmin.getWifiAPState()==WifiManager.WIFI_STATE_ENABLED || mWifiManager.isWifiEnabled())
                                    {
                                        onUnselectAllFile();
                                        setSelected(Selected_View_Index_last);
                                        mIsSendHint = false;
                                        closeHotSpot();
                                        unlockHistoryView();

                                        mDlgSendHint.setCancelable(true);
                                        dialog.dismiss();
                                    }


                                }
                            }).setCancelable(false);
            mDlgSendHint = customBuilder.create();
            mDlgSendHint.show();

        }
    }


    private RadioGroup m_RadioGroupForSendBack;

    /**
     * Shown after a send when no file send runs, otherwise it returns; the newly added peers are
     * forgotten first. Button 01 waits for more peers with the hint up, 02 keeps the session and
     * returns to the tabs without picks, 03 ends the session and closes the hotspot; with nothing
     * checked the dialog only closes.
     */
    public void onDlgForSendAllFileBack()
    {
        if(fileSendTaskFlag) { return;}
        else if(fileSendTaskFlag==false) { mCurAdd_friend_list.clear();}

        if(mDlgSendBack == null)
        {
            if(mConfig.getDeviceAlarmBell()==1){MediaPlayMsg();}

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.kdialog_two, null);
            m_RadioGroupForSendBack = (RadioGroup)contentView.findViewById(R.id.RadioGroup01);
            CommonDialog.Builder customBuilder = new CommonDialog.Builder(this);
            customBuilder
                    .setTitle(R.string.sendback_hint_title)
                    .setContentView(contentView)
                    .setNegativeButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int which)
                                {
                                    switch(m_RadioGroupForSendBack.getCheckedRadioButtonId())
                                    {
                                        case R.id.RadioButton01:
                                            onDlgForSendHint();
                                            showWaitingForConnect();
                                            onAdjustSendItem();
                                            break;
                                        case R.id.RadioButton02:
                                            showMainView();
                                            onUnselectAllFile();
                                            unlockHistoryView();
                                            if(Selected_View_Index_last!=4){setSelected(Selected_View_Index_last);}
                                            onSetSendBtnShowOrHide();
                                            break;
                                        case R.id.RadioButton03:
                                            showMainView();
                                            onUnselectAllFile();
                                            unlockHistoryView();
                                            closeHotSpot();
                                            break;
                                        default:
                                            break;
                                    }

                                    mDlgSendBack.setCancelable(true);
                                    dialog.dismiss();
                                    mDlgSendBack=null;
                                }
                            }).setCancelable(false);
            mDlgSendBack = customBuilder.create();
            mDlgSendBack.show();
        }
    }



    private RadioGroup m_RadioGroupForReceiveBack;

    /**
     * Shown through message 21 when the last receive of a batch finishes, at most one at a time.
     * Button 01 keeps history locked to wait for more, 02 unlocks and closes the hotspot; any
     * choice closes the dialog.
     */
    public void onDlgForReceiveAllFileBack()
    {
        if(mDlgReceiveBack == null)
        {
            isOtherFileExceptSmsToReceive = false;
            if(mConfig.getDeviceAlarmBell()==1){MediaPlayMsg();}

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.kdialog_three, null);
            m_RadioGroupForReceiveBack = (RadioGroup)contentView.findViewById(R.id.RadioGroup01);
            CommonDialog.Builder customBuilder = new CommonDialog.Builder(this);
            customBuilder
                    .setTitle(R.string.receiveback_hint_title)
                    .setContentView(contentView)
                    .setNegativeButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int which)
                                {
                                    switch(m_RadioGroupForReceiveBack.getCheckedRadioButtonId())
                                    {
                                        case R.id.RadioButton01:
                                            lockHistoryView();
                                            break;
                                        case R.id.RadioButton02:
                                            if(mDlgReceiveBack!=null){mDlgReceiveBack.setCancelable(true);mDlgReceiveBack=null;}

                                            unlockHistoryView();
                                            closeHotSpot();
                                            break;
                                        default:
                                            break;
                                    }
                                    mDlgReceiveBack = null;
                                    dialog.dismiss();

                                }
                            }).setCancelable(false);
            mDlgReceiveBack = customBuilder.create();
            mDlgReceiveBack.show();
        }
    }

    /**
     * Builds a status 11 row for messages sent to user, or null for a null or empty list. The id
     * joins the first message's date with the peer's address, and the size is the total length of
     * the messages' toString texts; e.g. texts of 40 and 60 characters give 100.
     */
    public UserHistory getUserHistoryBySms(ArrayList<Sms> msgList,int sendFlag,FriendInfo user)
    {

        if(msgList!=null && msgList.size()!=0)
        {

            int nMsgSize = 0;

            for(Sms info:msgList){ nMsgSize += info.toString().length();}

            UserHistory history = new UserHistory();
            history.fileId = (msgList.get(0).getDate()+user.getIp());
            history.startTime = CommonUtils.getCurrentTimeByFormat("yyyy-MM-dd HH:mm:ss");
            history.finishTime = history.startTime;
            history.sendFlag = sendFlag;
            history.userAddr = user.getIp();
            history.userName = user.getUserName();
            history.fileTitle = String.format(getString(R.string.total_sms_count), String.valueOf(msgList.size()));
            history.fileStatus = 11;
            history.fileSize = nMsgSize;
            history.fileName = getString(R.string.message);
            history.fileSrc = msgList.get(0).getPhoneNum();
            history.fileType = FileManagerUtils.TYPE_SMS;
            history.appPackageName = "";
            return history;
        }

        return null;
    }

    /**
     * Same row for messages received from host_ip, with count and size supplied by the caller.
     */
    public UserHistory getUserHistoryBySms(ArrayList<Sms> msgList,int msg_cnt,int nMsgSize,int sendFlag,String host_ip,String host_nick_name)
    {
        UserHistory history = null;
        if(msgList!=null && msgList.size()!=0)
        {
            history = new UserHistory();
            history.fileId = (msgList.get(0).getDate()+host_ip);
            history.startTime = CommonUtils.getCurrentTimeByFormat("yyyy-MM-dd HH:mm:ss");
            history.finishTime = history.startTime;
            // The start time is appended to the id, so two batches beginning with the same message
            // in different seconds get different ids.
            history.fileId += history.startTime;
            history.sendFlag = sendFlag;
            history.userAddr = host_ip;
            history.userName = host_nick_name;
            history.fileTitle = String.format(getString(R.string.total_sms_count), String.valueOf(msg_cnt));
            history.fileStatus = 11;
            history.fileSize = nMsgSize;
            history.fileName = getString(R.string.message);
            history.fileSrc = msgList.get(0).getPhoneNum();
            history.fileType = FileManagerUtils.TYPE_SMS;
            history.appPackageName = "";
        }
        return history;
    }

    /**
     * Releasing is skipped when the lock isn't held; acquiring again while held has no further
     * effect because the lock isn't reference counted.
     */
    @SuppressWarnings("deprecation")
    public void activateWakeLock(Boolean activate) {
        if (!activate) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } else {
            wakeLock.acquire();
        }
    }






    /**
     * Returns the number of contact nodes in the XML and creates a raw contact for each contact
     * ContactManager parses from it; a missing file gives 0.
     */
    public int startImportContact(String received_contact_filename) {
        int totalContactsImported = 0;
        File file = new File(received_contact_filename);
        if (file.exists()) {
            totalContactsImported = ContactXMLFunctions.countNodes(
                    ContactXMLFunctions.getXMLDocumentFromXMLFile(received_contact_filename), "contact");
            System.out.println("startImportContact : " + totalContactsImported);
            Iterator<PhoneContacts> it = ContactManager.getContactsFromXMLFile(received_contact_filename).iterator();

            while (it.hasNext()) {
                PhoneContacts contact_entity = it.next();
                ContactManager.createRawContact(getContentResolver(), contact_entity, received_contact_filename);
            }
        }

        return totalContactsImported;
    }


    /**
     * State of the one contacts export at a time, shared with progressHandler: the dialog, the
     * backup name and the number of contacts asked for.
     */
    private static ProgressDialog exportDialog;
    private static String exportBackupName;
    private static int exportCounter;

    /**
     * Shows a progress dialog sized to the list, then on a new thread reads the contacts for the
     * unique ids, writes them to a backup XML named Contacts_ plus the time, and reports done (0)
     * and then send (2) or failure (3) to progressHandler.
     */
    public static void startExportContact(final Context context, final ArrayList<Contact> contactlist,boolean popupFlag) {
        mPopupFlagForContactSending = popupFlag;
        exportCounter = contactlist.size();

        exportDialog = new ProgressDialog(context);
        exportDialog.setTitle(R.string.waiting);
        exportDialog.setMessage(context.getString(R.string.contact_exporting));
        exportDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        exportDialog.setCancelable(false);
        exportDialog.setMax(exportCounter);
        exportDialog.setProgress(1);
        exportDialog.show();

        final ArrayList<String> mContactIdList = new ArrayList<String>();

        // Ids are kept once each in first-seen order: ids 5, 7, 5 give "5", "7", while the
        // dialog's maximum still counts 3.
        for(int xj=0; xj<contactlist.size(); xj++)
        {
            if(xj==0){mContactIdList.add(String.valueOf(contactlist.get(xj).getId()));}
            else if(mContactIdList.contains(String.valueOf(contactlist.get(xj).getId()))==false){mContactIdList.add(String.valueOf(contactlist.get(xj).getId()));}
        }

        new Thread() {
            public void run() {
                ArrayList<PhoneContacts> selected_phone_contact = ContactManager.getContacts(context.getContentResolver(), progressHandler, mContactIdList);

                // saved as "Contacts_" + date
                exportBackupName = "Contacts_" + DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date());

                Boolean returnCode = ConntactBackupSettings.exportToXML(
                        ContactManager.contacts2XMLString(selected_phone_contact),
                        ConntactBackupSettings.getBackupXMLFilename(exportBackupName));

                sendMessageToGuiHandler(0);
                if (!returnCode) {
                    sendMessageToGuiHandler(3);
                }
                else{sendMessageToGuiHandler(2);}
            }
        }.start();
    }

    private static void sendMessageToGuiHandler(Integer value) {
        Message msg = progressHandler.obtainMessage();
        msg.what = value;
        progressHandler.sendMessage(msg);
    }

    private void onSendContact() {
        if(mSelectedContactInfoList.size()>0) {

            startExportContact(this, mSelectedContactInfoList,false);
        }
        else
        { Toast.makeText(this, R.string.nonfile_selected_error, Toast.LENGTH_SHORT).show();}
    }

    /**
     * Row of the last messages received, finished by the SMS handler case right after the import.
     */
    public  UserHistory mHistoryRecieve;

    /**
     * Records a send row with the next history id and puts it in the first free of the four slots
     * with the peer's address. With all four taken the row is still stored and started but takes
     * no slot.
     */
    public void alertSmsSendStart(ArrayList<Sms> mSelectSms, FriendInfo Send_User) {
    	Log.e("alertSmsSendStart","alertSmsSendStart");
    	
    	int mHisID =instance.historyView.getLastHistoryIndex();
    	int mFlag = 1;//sms sendFlag 1
    	UserHistory userHistory = getUserHistoryBySms(mSelectSms, mFlag, Send_User);
    	if(userHistory != null){
    		userHistory.dbId=mHisID+1;
    		if (mHistorySend1 == null) {
    			mHistorySend1 = userHistory;
    			mSmsSendIp1 = Send_User.getIp();
    		}else if (mHistorySend2 == null) {
    			mHistorySend2 = userHistory;
    			mSmsSendIp2 = Send_User.getIp();
    		}else if (mHistorySend3 == null) {
    			mHistorySend3 = userHistory;
    			mSmsSendIp3 = Send_User.getIp();
    		}else if (mHistorySend4 == null) {
    			mHistorySend4 = userHistory;
    			mSmsSendIp4 = Send_User.getIp();
    		}
    		
    		
    		userHistory.sendFlag = 1;
    		userHistory.dbFlag = 1;
    		mDBUtil.startManagerHistory(userHistory);
    		Thread receiveFileStart = ThreadUtils.getThreadReceiveFileStart(this, userHistory);
    		receiveFileStart.start();
    	}
    	
    }

    /**
     * Records a receive row with the next history id and keeps it in mHistoryRecieve for the
     * finish step.
     */
    public void alertSmsRecieveStart(ArrayList<Sms> recieveSms,int Sms_Count, int Sms_Recieve_Size, String IP,String NickName) {
    	int mHisID =instance.historyView.getLastHistoryIndex();
    	int mFlag = 2;//sms recieveFlag 2
		UserHistory userHistory = getUserHistoryBySms(recieveSms, Sms_Count,Sms_Recieve_Size, mFlag, IP, NickName);
		if (userHistory != null) {
			userHistory.dbId = mHisID + 1;
			mHistoryRecieve = userHistory;
			userHistory.sendFlag = 2;
			userHistory.dbFlag = 1;
			mDBUtil.startManagerHistory(userHistory);
			Thread receiveFileStart = ThreadUtils.getThreadReceiveFileStart(this, userHistory);
			receiveFileStart.start();
		}
    }
    
    public void alertSmsSendStatus(double speed, int dbId) {
		Thread receiveFileStatus = ThreadUtils.getThreadMoveFileStatus(this, speed, dbId);
		receiveFileStatus.start();
    }

    @SuppressWarnings("static-access")
	private void onSendSms(ArrayList<Sms> mSelectSms) {

    	
    	
	}
    
    /**
     * Marks a send row status 2 with the finish time and updates it with dbFlag 2; null is
     * ignored.
     */
    public void alertSmsSendFinish(UserHistory mUserHistory) {
    	if(mUserHistory !=null){
    		mUserHistory.fileStatus=2;
			mUserHistory.finishTime = CommonUtils.getCurrentTimeByFormat("yyyy-MM-dd HH:mm:ss");
    		mUserHistory.sendFlag = 1;
    		mUserHistory.dbFlag = 2;
    		mDBUtil.startManagerHistory(mUserHistory);
    		Thread mThreadSendFileFinish = ThreadUtils.getThreadSendFileFinish(this, mUserHistory);
			mThreadSendFileFinish.start();
    	}
    }
    
    /**
     * Marks a received-messages row status 12 with the finish time and updates it; null is
     * ignored.
     */
    public void alertSmsRecieveFinish(UserHistory mUserHistory) {
    	if(mUserHistory !=null){
    		mUserHistory.fileStatus=12;
			mUserHistory.finishTime = CommonUtils.getCurrentTimeByFormat("yyyy-MM-dd HH:mm:ss");
    		mUserHistory.sendFlag = 2;
    		mUserHistory.dbFlag = 2;
    		mDBUtil.startManagerHistory(mUserHistory);
    		Thread mThreadSendFileFinish = ThreadUtils.getThreadSendFileFinish(this, mUserHistory);
			mThreadSendFileFinish.start();
    	}
    }

	// Returns the checked friends, or null when the list is null
	private static ArrayList<FriendInfo> getCheckedFriendInfoList(ArrayList<FriendInfo> friendList) {
		// The result holds the same objects, not copies, so changing a check changes it in both
		// lists.
		ArrayList<FriendInfo> checkedfriendList;
		if (friendList == null) {
			checkedfriendList = null;
		} else {
			checkedfriendList = new ArrayList<FriendInfo>();
			for (int i = 0; i < friendList.size(); i++) {
				FriendInfo info = friendList.get(i);
				if (info.getChecked()) {
					checkedfriendList.add(friendList.get(i));
				}
			}
		}
		return checkedfriendList;
	}
    
	/**
	 * With nothing picked, the app tab shows its hint pop-up; with picks, the fly animation starts
	 * unless one already runs.
	 */
	public void onCreateHotSpotClick(View v){
		if (mSelectedCnt == 0) {
			if (Selected_View_Index == 0) {
				appView.ShowPopWindown();
			}
		} else {
            if (mConfig == null) {
                mConfig = new ConfigInfo(this);
            }
			if (!mIsButttonFly) {
				onFlyButtonBeforeSend();
			} 
		}
	}

	/**
	 * An already enabled hotspot only gets a toast; otherwise the connected bar appears in waiting
	 * mode and the create task starts.
	 */
	public void startCreateHotSpot() {
		if (wifiAdmin.getWifiAPState() == WifiManager.WIFI_STATE_ENABLED) {
			Toast.makeText(this, R.string.already_hotspot_create, Toast.LENGTH_SHORT).show();
		} else {
			top_title_view_visible(1);
			create_toggleWifi();
		}
	}
	
	/**
	 * Shows the receive tip first when the config flag is 1, otherwise goes straight to
	 * WifiAroundActivity.
	 */
	public void onJoinHotSpotClick(View v) {
        if (mConfig == null) {
            mConfig = new ConfigInfo(this);
        }
        if (mConfig.getRecieveTip() == 1) {
            DialogsHelper.createRecieveTipDialog(this).show();
        } else {
		    startWifiAroundActivity();
		}
	}
	
	/**
	 * Request code 0; onActivityResult reads the scan result it returns.
	 */
	public void startWifiAroundActivity() {
		Intent intent=new Intent(this,WifiAroundActivity.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
	}
	
	public void onInviteFriendClick(View v) {
        Intent intent=new Intent(this,SettingMenuActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
	}
	
	/**
	 * Ends the session from either side. A joined phone (Wi-Fi on) stops hellos, tells the host it
	 * leaves and pauses 200 ms; a host (hotspot on) does the same, closes the hotspot through
	 * SetWifiAPTask and restores the idle state 2 000 ms later, while a phone that isn't hosting
	 * restores at once. All wait timers then stop and the send button matches the picks left.
	 */
	public void closeHotSpot() {
		
		showMainView();
		Message msg = new Message();
		msg.what= 35;
		sendMessage(msg);
		mSelectedAllFileInfoList.clear();
				
		if (mWifiManager.isWifiEnabled()) {  //判断wifi是否开启
			Log.d("connect_friend", "send offline message");
			helloMsgSendHandler.removeMessages(0);
			netThreadHelper.noticeLeave(GetConnectedHostIpAddress());
			broadcastForPeerAllLeave();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(mSendHelloMsgTimer != null){
			mSendHelloMsgTimer.cancel();
		}
		if (wifiAdmin.getWifiAPState() == WifiManager.WIFI_STATE_ENABLED) { //判断是否是创建者
			Log.d("connect_friend", "send offline message" + " ---");
			helloMsgSendHandler.removeMessages(0);
			netThreadHelper.noticeLeave(GetConnectedHostIpAddress());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.d("connect_friend", "close ap" + " ---");
			broadcastForPeerAllLeave();
			close_toggleWifi();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					RestoreNonConnectionStatus();
				}
			}, 2000);
		} else {
			RestoreNonConnectionStatus();
		}
		
		instance.isConnectingTryUser = false;
		if (mcreatedApWaitingTimer != null) {
			Log.d(" [CreatedApWaitingTimer] ", " Cancel ! ");
			mcreatedApWaitingTimer.cancel();
		}
		if (noResponseTimer != null) {
			Log.d(" [NoResponseWaitTimer] ", " Cancel ! ");
			noResponseTimer.cancel();
		}
		if (connectApWaitingTimer != null) {
			Log.d(" [ConnectApWaitingTimer] ", " Cancel ! ");
			connectApWaitingTimer.cancel();
		}

		mSelectedCnt=app_cnt + media_cnt + sms_cnt + file_cnt;
		if (mSelectedCnt == 0) {
			view_create_group.setBackgroundResource(R.drawable.kc_hotspot_create_btn1);
			txt_create_group.setText(R.string.i_send_hint);
			txt_create_group.setTextColor(getResources().getColor(R.color.gray));
			
			startLvJoinGroupAnimation();
		}else{
			view_create_group.setBackgroundResource(R.drawable.kc_hotspot_create_btn);
			txt_create_group.setText(R.string.i_send);
			txt_create_group.setTextColor(getResources().getColor(R.color.white));
			
			startLvConnectGroupAnimation();
		}
	}
	
	/**
	 * Asks for confirmation only when the hotspot or Wi-Fi is on.
	 */
	public void onCloseHotSpotClick(View v){

		if ((wifiAdmin.getWifiAPState() == WifiManager.WIFI_STATE_ENABLED) 
				|| (mWifiManager.isWifiEnabled()) ) {
			showCloseHotSpotDialog();
		}
	}
	
	/**
	 * Sends only with a peer checked, then hides the prompt if there were picks.
	 */
	public void onCompleteHotSpotClick(View v){
		
		if (!ConnectFriendActivity.getIsConnectedFriendStatus()) {
			return;
		}
		onSendFile();
		if (mSelectedCnt>0) {
			onSetSendBtnHide();
		}
	}
	
	/**
	 * Adds the five tabs in index order; both branches of the first-start check start on the app
	 * tab.
	 */
	private void InitViewPager() {
		pager_listViews = new ArrayList<BaseTabView>();

		mpAdapter = new MyPagerAdapter(pager_listViews);

		pager_listViews.add(appView);
		pager_listViews.add(mediaView);
		pager_listViews.add(smsView);
		pager_listViews.add(fileView);
		pager_listViews.add(historyView);

		// One page kept on each side of the current one.
		mPager.setOffscreenPageLimit(1);
		mPager.setAdapter(mpAdapter);

		if (mConfig.getLocalAppFirstStartStatus() == CustomerConfig.First_Time
									&& mConfig.getLocalShareFirstStartStatus() == CustomerConfig.First_Time) {
			mPager.setCurrentItem(0);
			Selected_View_Index = 0;
		} else {
			mPager.setCurrentItem(0);
			Selected_View_Index = 0;
		}

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		try {
			// ViewPager itself declares "mScroller" (getDeclaredField does not search a subclass's
			// parents), so the 150 ms scroller replaces it.
			Field mField;
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(mPager
					.getContext(), new AccelerateInterpolator());
			// 150 ms per page change.
			mScroller.setmDuration(150);
			mField.set(mPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 1 shows the connected bar in waiting mode, 2 hides both bars, 3 and 4 show the default bar.
	 */
	public void top_title_view_visible(int Index){
		switch (Index) {
		case 1:
			this.topbar_default_linear.setVisibility(View.GONE);  //未选择时的topbar
			
			this.topbar_connected_linear.setVisibility(View.VISIBLE);
			this.connected_friends_linear.setVisibility(View.GONE);
			this.connected_waiting_linear.setVisibility(View.VISIBLE);
			
			this.messenger_help_layout.setVisibility(View.GONE);
			
			this.btn_title_invite_iv.setBackgroundResource(R.drawable.title_complete_iv);
			this.btn_title_invite_tv.setText(R.string.complete);
			break;
		case 2:
			this.topbar_default_linear.setVisibility(View.GONE);  //未选择时的topbar
			this.topbar_connected_linear.setVisibility(View.GONE);
			break;
		case 3:
			this.topbar_default_linear.setVisibility(View.VISIBLE);  //未选择时的topbar	
			this.topbar_connected_linear.setVisibility(View.GONE);  
			break;
		case 4:
			this.topbar_default_linear.setVisibility(View.VISIBLE);  //未选择时的topbar	
			this.topbar_connected_linear.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts message 23 so uiSetSelect runs on the main looper whatever thread calls this.
	 */
	public void setSelected(int index) {
		Message msg = new Message();
		msg.obj = index;
		msg.what = 23;
		sendMessage(msg);
	}
	
	/**
	 * Highlights the folded tab, moves the pager there and builds the tab on first use; history
	 * also reloads.
	 */
	public void uiSetSelect(int index) {
		
		Selected_View_Index_last = Selected_View_Index;
		
		Selected_View_Index = index;
		int tab = Selected_View_Index;
		
		// Sub-view indexes fold onto their tab: 11 to 13 show media, 401 and 402 show files.
		if (Selected_View_Index == 1 || Selected_View_Index == 11 || Selected_View_Index == 12 || Selected_View_Index == 13) {  //1---媒体视图
			tab = 1;  
		} else if(Selected_View_Index == 3 || Selected_View_Index == 401 || Selected_View_Index == 402){
			tab = 3;  //3---文件视图
		}
		
		for (int i = 0; i < mViewMenu.length; i++) {
			if (i == tab) {
				mViewMenu[i].setBackgroundResource(R.drawable.kc_menu_checked_btn);
				mImgMenu[i].setImageResource(resImgPressedId[i]);
				mTvMenu[i].setTextColor(getResources()
						.getColor(R.color.chartreuse));
			} else {
				mViewMenu[i].setBackgroundDrawable(null);
				if (!Lock_history_view_flag) {
					mImgMenu[i].setImageResource(resImgNormalId[i]);
					mTvMenu[i].setTextColor(getResources().getColor(R.color.title_text));
				} else {
					mImgMenu[i].setImageResource(resImgLockId[i]);
					mTvMenu[i].setTextColor(getResources().getColor(R.color.lockcolor));
				}
			}
		}
		
		if (tab == 4 ) {
			mPager.setVisibility(View.VISIBLE);
			historyView.refreshUI(1);
			mPager.setCurrentItem(tab);
		} else {
			mPager.setVisibility(View.VISIBLE);
			mPager.setCurrentItem(tab);
		}



		// The build-once switch keys on the raw index, so only the plain values 0 to 4 build a tab
		// here.
		switch (index) {
		case 0:
			if (!INIT_FLAG_APP_VIEW){
				appView.initUI();
			}
			INIT_FLAG_APP_VIEW = true;
			break;
			
		case 1:
			if (!INIT_FLAG_MEDIA_VIEW){
				mediaView.initUI();
			}
			INIT_FLAG_MEDIA_VIEW = true;
			break;
		
		case 2:
			if (!INIT_FLAG_SMS_VIEW){
				smsView.initUI();
			}
			INIT_FLAG_SMS_VIEW = true;
			break;
			
		case 3:
			// Coming back to the built file tab on its second sub-tab shows the size tip again.
			if (fileView.getCurrentTab()==1&&INIT_FLAG_FILE_VIEW) {
				fileView.showSizeTip();
			}

			if (!INIT_FLAG_FILE_VIEW){
				fileView.initUI();
			}
			INIT_FLAG_FILE_VIEW = true;
			break;
			
		case 4:
			if (!INIT_FLAG_HISTORY_VIEW) {
				historyView.initUI();
			}
			INIT_FLAG_HISTORY_VIEW = true;
			
			historyView.needShowWaitingDialog();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * On OK the hotspot is closed first and the picks are cleared afterwards.
	 */
	protected final void showCloseHotSpotDialog(){
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(R.string.love_tip).setMessage(R.string.close_connection)
			.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
				}
			})
			.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mIsSendHint =false;
					showMainView();
					closeHotSpot();
					onUnselectAllFile();
					dialog.dismiss();	
				}
			}).create().show();
	}
	
	/**
	 * The check box's state goes straight into delLocalfile, which doDeleteHistory reads.
	 */
	protected final void showDelAllHistoryDlg() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(R.string.del_history_title)
		.setMessage(R.string.delete_all_history)
		.setChkBoxStr(R.string.delete_local_recieve_file,new CommonDialog.OnChkBox() {
			@Override
			public void OnChkBox(boolean choiced) {
				delLocalfile = choiced;
			}
		})
		.setChkBox(false)
		.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				instance.doDeleteHistory(delLocalfile);
				dialog.dismiss();
			}
		}).create().show();
	}
	
	public void hideDelAllHistoryDlg(){
	}
	
	
	protected final void showCloseDialog() {
		 CommonDialog.Builder customBuilder = new CommonDialog.Builder(this);
		 customBuilder.setTitle(R.string.notice_app_exit).setMessage(R.string.notice_app_exit)
		  .setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				    dialog.dismiss();
			   }
		  }).setPositiveButton(R.string.confirm,  new android.content.DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				   instance.finishApp();
			   }
		  }).create().show();	 
	}
	
	/**
	 * Shuts everything down and kills the process: sends stop, peers are told to leave, the
	 * hotspot is closed if on or turning on, the listener and Wi-Fi lock are released, the earlier
	 * network reconnected, notification 0 cancelled and the application's service stopped. It
	 * pauses 200 ms after the leave notice and after reconnecting.
	 */
	public void finishApp(){
		
		Log.d(" [ConnectFriendActivity] ", " finishApp ");
		
		mSendUtil.stopFileSend();
		mSendUtil.allLeavePeer();
		
		helloMsgSendHandler.removeMessages(0);
		netThreadHelper.noticeLeave(GetConnectedHostIpAddress());
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (wifiAdmin.getWifiAPState() == WifiManager.WIFI_STATE_ENABLED
				|| wifiAdmin.getWifiAPState() == WifiManager.WIFI_STATE_ENABLING) {
			ConnectFriendActivity.closeAp();
		}
		
		netThreadHelper.stopLister();
		wifi_unlock();

		mHostIp = null;
		wifiAdmin.connect(mCurrentNetWorkId);
		
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(0);
		finish();
		Log.i("= ConnectFriendActivity =", "close application");
		
		Intent intent = ((KuaiChuanApplication)getApplication()).getIntent();
		if(intent != null){
			getApplicationContext().stopService(intent);
		}
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Posts the running notification and goes to the home screen, leaving this screen alive.
	 */
	public void setHideApp() {
		showNotification();
		Intent it  =  new Intent(Intent.ACTION_MAIN);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.addCategory(Intent.CATEGORY_HOME);  
		startActivity(it);
	}
	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long mExitTime;

	/**
	 * Wi-Fi lock taken on the first HELLO and released by wifi_unlock.
	 */
	private static WifiManager.WifiLock wifiLock = null;
	/**
	 * Registered only when a join is chosen, and unregistered in onDestroy.
	 */
	private NetWorkStatusReceiver mNetWorkStatusReceiver;
 
    /**
     * Id 0 matches the cancel in finishApp; tapping the notification reopens this screen.
     */
    public void showNotification() { 
        CharSequence text = getText(R.string.app_name); 
        Intent intent = new Intent(KuaiChuanApplication.getContext(), ConnectFriendActivity.class); 
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(KuaiChuanApplication.getContext(), 0, intent, 0); 
        Notification notification = new Notification(R.drawable.kuaichuan, text, System.currentTimeMillis()); 
        notification.flags |= Notification.FLAG_AUTO_CANCEL; //点击通知时转移内容到contentIntent，该通知自动取消 
        CharSequence contentTitle = getText(R.string.app_name); 
        CharSequence contentText = getText(R.string.kc_app_running); 
        notification.setLatestEventInfo(KuaiChuanApplication.getContext(), contentTitle, contentText, contentIntent); 
        mNotificationManager.notify(0, notification); 
    }
 
	
	/**
	 * Back first closes delete mode; otherwise two presses within 2 000 ms exit, e.g. presses at 0
	 * s and 1.5 s exit, presses at 0 s and 2.5 s only show the toast again. Other keys return
	 * false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(mViewMenuHistoryBar.getVisibility()==View.VISIBLE)
			{
				cancelDeleteHistory();
			} else
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, instance.getString(R.string.close_app_tip), Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finishApp();
			}
			break;
		case KeyEvent.KEYCODE_HOME:
			showNotification();
			break;	
		default:
			return false;
		}
		return true;
	}

	/**
	 * Also stops the receive daemon and the web server and drops the Wi-Fi lock; onDestroy then
	 * finds embedServer null.
	 */
	@Override
	public void finish() {
		super.finish();
		stopSendManagerServerTask();
		embedServer.stopServer();
		embedServer = null;
		wifi_unlock(); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}
	
	/**
	 * Rereads name and avatar, reselects the current tab, lets a pending share be handled and
	 * marks the screen active again.
	 */
	@Override
	protected void onResume() {
		super.onResume(); 
		hostNickName = mConfig.getNickName();
		hostAvatarIndex = mConfig.getAvatarIndex();
		setSelected(Selected_View_Index);
		updateStatusDisplay();
		mApConnectCmd = 0;
		isPaused = false;
	}

	/**
	 * Created and acquired only when none exists, so repeated HELLOs take it once; wifi_unlock
	 * releases it and sets it to null.
	 */
	private static void wifi_lock() {
		if (wifiLock == null) {
			Log.d("connect_friend", "Acquiring wake wifi lock");
			wifiLock = ((WifiManager) instance.getSystemService(Context.WIFI_SERVICE)).createWifiLock("wifilock");
			wifiLock.setReferenceCounted(true);
			wifiLock.acquire();
		}
	}

	private static void wifi_unlock() {
		Log.d("connect_friend", "unlock wifi lock");
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
			wifiLock = null;
		}
	}

	/**
	 * Shows the waiting panel in place of the main view and starts its animation if it isn't
	 * running.
	 */
	public void showWaitingForConnect() {
		waiting_for_connect.setVisibility(View.VISIBLE);
		if (!animDrawable.isRunning())
			animDrawable.start();
		main_view.setVisibility(View.GONE);
	}
	
	public void showMainView() {
		waiting_for_connect.setVisibility(View.GONE);
		if (animDrawable.isRunning())
			animDrawable.stop();
		main_view.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the waiting panel; when the hotspot isn't on, any running hotspot task is cancelled
	 * and a create task (command 1) started with the current SSID and BSSID.
	 */
	public void create_toggleWifi() {
		// AP state 3: hotspot enabled
		Boolean enable = wifiAdmin.getWifiAPState() == WifiManager.WIFI_STATE_ENABLED ? true : false;
		showWaitingForConnect();
		if(!enable) {	
			// 打开热点
			System.out.println("creating_connection 1");
			connected_waiting_tv.setText(R.string.creating_connection);
			if (setaptask!=null)
			{
				setaptask.cancel(true);
				setaptask = null;
			}
			mApConnectCmd = 1;
			setaptask = new SetWifiAPTask(mApConnectCmd, wifiAdmin.getSSID(), wifiAdmin.getBSSID());
			setaptask.setListener(this);
			setaptask.execute(); 
		}
	}
	
	/**
	 * Reads around_scan_result from WifiAroundActivity: 1 creates a hotspot, 3 joins the returned
	 * SSID and BSSID. A join registers the network receiver, sets the joining text that
	 * NetWorkStatusReceiver checks, starts a join task with command 3 and starts the 30 000 ms
	 * join timer; a missing SSID or BSSID stops before any of that.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK && data!=null)
		{
			int scan_result = data.getExtras().getInt("around_scan_result");  
			if(scan_result == 1)
			{
				top_title_view_visible(1);
				create_toggleWifi();
			} else
			if(scan_result == 3)
			{
				String connect_ssid = data.getExtras().getString("result_ssid");
				String connect_bssid = data.getExtras().getString("result_bssid");
				if(connect_ssid==null || connect_bssid==null) return;
				if(mNetWorkStatusReceiver==null) mNetWorkStatusReceiver = new NetWorkStatusReceiver();
				registerReceiver(mNetWorkStatusReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
				mSelected_AP_SSID = connect_ssid;
				top_title_view_visible(1);
				connected_waiting_tv.setText(R.string.joining_connection);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {e.printStackTrace();}
				if (setaptask!=null)
				{
					setaptask.cancel(true);
					setaptask = null;
				}
				setaptask = new SetWifiAPTask(scan_result, connect_ssid, connect_bssid);
				setaptask.setListener(this);
				setaptask.execute(); 
				if (connectApWaitingTimer!=null) {
					Log.d(" [ConnectApWaitingTimer] ", " Start ! ");
					connectApWaitingTimer.start();
				}
			}
		}
	}
	
	/**
	 * Unregisters every receiver that was created and stops the daemon, the history writer, the
	 * listener, the sends, the server and the shake detector.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		wifi_unlock();
		hideWaitDialog();
		hideAppCloseDialog();
		if (mplayer != null) {
			mplayer.release();
			mplayer = null;
		}
		isWifiApCreatedStatus = false;
		isWifiApConnectedStatus = false;
		if(mApStatusReceiver!=null) unregisterReceiver(mApStatusReceiver);
		if(mNetWorkStatusReceiver!=null) unregisterReceiver(mNetWorkStatusReceiver);
		if(mPackageReceiver!=null) unregisterReceiver(mPackageReceiver);
		if(mChangeFileReceiver!=null) unregisterReceiver(mChangeFileReceiver);
		if(mLeavePeerReceiverForFileSend!=null) unregisterReceiver(mLeavePeerReceiverForFileSend);
		if(mLeavePeerReceiverForFileReceive!=null) unregisterReceiver(mLeavePeerReceiverForFileReceive);
		stopSendManagerServerTask();
		mDBUtil.stopManagerHistory();
		netThreadHelper.stopLister();
		mSendUtil.stopFileSend();
		// finish() has already stopped and dropped the server when the screen was closed.
		if(embedServer!=null) embedServer.stopServer();
		embedServer = null;
		if(shakeDetecto!=null) shakeDetecto.stop();
	}
	
	/**
	 * Forgets every saved network whose SSID contains WifiAdmin.AP_MARKER; networks without the
	 * marker are kept.
	 */
	private static void removeExistConnect()
	{
		if(mWifiManager!=null)
		{
			List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
			if(existingConfigs!=null) {
				for (WifiConfiguration existingConfig : existingConfigs) {
					if(!TextUtils.isEmpty(existingConfig.SSID) && existingConfig.SSID.contains(WifiAdmin.AP_MARKER)) {
						mWifiManager.removeNetwork(existingConfig.networkId);
					}
			    }
			}
		}
	}

	/**
	 * Starts a close task (command 2) when the hotspot is on, and in any case clears the connected
	 * flag and the own SSID.
	 */
	public void close_toggleWifi() { 
		Boolean enable = wifiAdmin.getWifiAPState() == WifiManager.WIFI_STATE_ENABLED ? true : false; 
		// 如已打开则关闭
		if(enable) {
			connected_waiting_tv.setText(R.string.connection_closing);
			if (setaptask!=null)
			{
				setaptask.cancel(true);
				setaptask = null;
			}
			mApConnectCmd = 2;
			setaptask = new SetWifiAPTask(mApConnectCmd, wifiAdmin.getSSID(), wifiAdmin.getBSSID());
			setaptask.setListener(this);
			setaptask.execute();
		}
		is_connected_user = false;
		mHost_AP_SSID = "";
	}
	/**
	 * Turns a share from another app into one queued item and starts the send animation.
	 * EXTRA_STREAM is sorted by uri path: images (index 23), video (22), audio (21), a contact
	 * vCard (31), anything else taken as a file (4); EXTRA_TEXT with the marker text names an app
	 * (1). Nothing happens while the delay flag is set, and the bundle is cleared afterwards.
	 */
	public void onIntentActionSend() {
		// 第三方分享进来
		if(SplashActivity.mBundleByIntent!=null && !IsShouldDelayIntentActionSend) {
			if(SplashActivity.mBundleByIntent.containsKey(Intent.EXTRA_STREAM)) {
				Uri uri = (Uri)SplashActivity.mBundleByIntent.get(Intent.EXTRA_STREAM);
				String filePath = uri.getPath();
				FileInfo fileInfo = new FileInfo();
				if(filePath.contains("/external/images/media")) {
					String[] mCursorCols =
			                new String[] {"_id", "_data", "_display_name",
			        		"_size", "mime_type", "title"};
					Cursor cursor = null;
					try {
					    CursorLoader loader = new CursorLoader(this, uri, mCursorCols, null, null, null);
					    cursor = loader.loadInBackground();
					    if(cursor.getCount()>0) {
					    	cursor.moveToFirst();
					    	String fileid = cursor.getString(cursor.getColumnIndex("_id"));
							String filename = cursor.getString(cursor.getColumnIndex("_display_name"));
							String storagepath = cursor.getString(cursor.getColumnIndex("_data"));
							int id = Integer.parseInt(fileid);
							long fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
							// The extension is what follows the last dot, lowercased: "Clip.MP4"
							// gives "mp4", and a name without a dot gives the whole name.
							String extraName = filename.substring(filename.lastIndexOf(".") + 1);
							extraName=extraName.toLowerCase();
							fileInfo.setFileId(id);
							fileInfo.setFileName(filename);
							fileInfo.setFilePath(storagepath); 
							fileInfo.setFileSize(fileSize);
							fileInfo.setExtraName(extraName);
							mOnItemClickiForSendList.add(fileInfo);
							IntentActionSendIndex=23;
							onClickSendToCreateHotSpot();
					    }
					} finally {
					    if (cursor != null && !cursor.isClosed()) {
						try {
							cursor.close();
					    } catch (Exception e) {
						}
					    }
					}					
				} else
				if(filePath.contains("/external/video/media")) {
					String filename;
					String[] mCursorCols = new String[] { 
				               MediaStore.Video.Media._ID,
				               MediaStore.Video.Media.DISPLAY_NAME,
				               MediaStore.Video.Media.DATA,
				               MediaStore.Video.Media.DURATION,
				               MediaStore.Video.Media.MIME_TYPE,
				               MediaStore.Video.Media.SIZE,
				               MediaStore.Video.Media.MINI_THUMB_MAGIC};  
					Cursor cursor = null;
					try {
					    cursor = getContentResolver().query(uri,mCursorCols, null, null, null);
					    if(cursor.getCount()>0) {
					    	cursor.moveToFirst();
					    	filename = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
							if(filename!=null) {
								String storagepath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
								String fileid = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
								int id = Integer.parseInt(fileid);
								long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
								long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
								String extraName = filename.substring(filename.lastIndexOf(".") + 1);
								extraName=extraName.toLowerCase();
								BitmapFactory.Options mOption = new BitmapFactory.Options();
								fileInfo.setFileId(id);
								fileInfo.setFileName(filename);
								fileInfo.setFilePath(storagepath);
								fileInfo.setFileDuration(duration);
								fileInfo.setFileSize(fileSize);
								fileInfo.setExtraName(extraName);
								fileInfo.setIcon(MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND,mOption));
								mOnItemClickiForSendList.add(fileInfo);
								IntentActionSendIndex=22;
								onClickSendToCreateHotSpot();
							} else {
								return;
							}
					    }
					} finally {
					    if (cursor != null && !cursor.isClosed()) {
						try {
							cursor.close();
					    } catch (Exception e) {}
					    }
					}					
				} else
				if(filePath.contains("/external/audio/media")) {
					String filename;
					String[] mCursorCols = new String[] { 
				               MediaStore.Audio.Media._ID,
				               MediaStore.Audio.Media.DISPLAY_NAME,
				               MediaStore.Audio.Media.DATA,
				               MediaStore.Audio.Media.DURATION,
				               MediaStore.Audio.Media.MIME_TYPE,
				               MediaStore.Audio.Media.SIZE};  
					Cursor cursor = null;
					try {
					    cursor = getContentResolver().query(uri,mCursorCols, null, null, null);
					    if(cursor.getCount()>0) {
					    	cursor.moveToFirst();
					    	String fileid = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
							filename = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
							String storagepath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
							int id = Integer.parseInt(fileid);
							long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
							long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
							String extraName = filename.substring(filename.lastIndexOf(".") + 1);
							extraName=extraName.toLowerCase();
							fileInfo.setFileId(id);
							fileInfo.setFileName(filename);
							fileInfo.setFilePath(storagepath);
							fileInfo.setFileDuration(duration);
							fileInfo.setExtraName(extraName);
							fileInfo.setFileSize(fileSize);
							mOnItemClickiForSendList.add(fileInfo);
							IntentActionSendIndex=21;
							onClickSendToCreateHotSpot();
					    }
					} finally {
					    if (cursor != null && !cursor.isClosed()) {
						try {
							cursor.close();
					    } catch (Exception e) {
						}
					    }
					}					
				} else
				if(filePath.contains("/contacts/as_vcard")) {
					String[] mCursorCols =  new String[]{ 
						 ContactsContract.CommonDataKinds.Phone.CONTACT_ID,    
						 ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,  
						 ContactsContract.CommonDataKinds.Phone.NUMBER, 
						 ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
						 ContactsContract.CommonDataKinds.Phone._ID
					};
					Cursor cur = null;
					Contact contact = new Contact();
					try {
						ContentResolver content = getContentResolver();
						cur = content.query(uri, null, null, null, null);
						if(cur!=null && cur.moveToFirst()) {
							// A vCard uri answers only its file name and size: the contact comes
							// from the lookup key that ends it.
							Uri contactUri = ContactsContract.Contacts.lookupContact(content,
									ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon().appendPath(uri.getLastPathSegment()).build());
							String id = contactUri == null ? "" : String.valueOf(ContentUris.parseId(contactUri));
							if(id.length() >0) {
								Cursor phonesCursor = getContentResolver().query(
											ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
											mCursorCols,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",new String[]{id},null);
									if (phonesCursor !=null && phonesCursor.moveToFirst()) {
										String id1 = phonesCursor.getString(0); 
										String name = phonesCursor.getString(1);
										String phoneNumber = phonesCursor.getString(2); 
										long photoId = phonesCursor.getLong(3); 
										long phoneId = phonesCursor.getLong(4); 
										contact.setId(id1);
										contact.setAlias(PinyinUtils.getPinYin(name));
										contact.setName(name);
										contact.setPhone(phoneNumber);
										contact.setPhotoId(photoId);
										contact.setPhoneId(phoneId);
										contact.setLocalFlag(true);
										// further numbers of the same contact are appended with a separator
										while(phonesCursor.moveToNext()){
											phoneNumber = phonesCursor.getString(2); 
											// E.g. numbers 123 and 456 end up stored as "123≡456".
											contact.setPhone(contact.getPhone()+"≡"+phoneNumber);
									    }	
									}
									if(phonesCursor != null && !phonesCursor.isClosed()) {
										try {
											phonesCursor.close();
									    } catch (Exception e) {}
									}					
							}
						}
						mOnItemClickiForSendContactList.clear();
						mOnItemClickiForSendContactList.add(contact);
						IntentActionSendIndex=31;
						onClickSendToCreateHotSpot();
					} finally {
					    if (cur != null && !cur.isClosed()) {
							try {
								cur.close();
						    } catch (Exception e) {
							}
						}
					}						
				} else {
					File file = new File(filePath);
					if(file!=null) {
						 mOnItemClickiForSendList.add(FileSendUtils.getFileInfoByFile(file));
						 IntentActionSendIndex = 4;
						 onClickSendToCreateHotSpot();
					}
				}
			} else
			if(SplashActivity.mBundleByIntent.containsKey(Intent.EXTRA_TEXT)) {
				String AppInfo = (String)SplashActivity.mBundleByIntent.get(Intent.EXTRA_TEXT);
				// Only text containing the marker string is looked up as an app by name.
				if(AppInfo.length()>0 && AppInfo.contains("Android应用程序")) {
					FileInfo AppFileInfo = appView.CheckAppByName(AppInfo);
					if(AppFileInfo!=null) {
						mOnItemClickiForSendList.add(AppFileInfo);
						IntentActionSendIndex = 1;
						onClickSendToCreateHotSpot();
					}
				}
			}
			// Cleared so a share is handled once, even when nothing could be queued from it.
			SplashActivity.mBundleByIntent=null;
		}
	}

	/**
	 * With the hotspot on only the status text changes; otherwise a pending share is handled.
	 */
	public void updateStatusDisplay() { 
		if (wifiAdmin.getWifiAPState() == WifiManager.WIFI_STATE_ENABLED) {
			connected_waiting_tv.setText(R.string.create_connect_success);
		} else {
			onIntentActionSend();
		}
	}

	/**
	 * While locked only the history tab and the history bar buttons react.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (!Lock_history_view_flag) mPager.setVisibility(View.VISIBLE);
		switch (id) {
		case R.id.view_menu_app:
			if (!Lock_history_view_flag) setSelected(0);
			break;
		case R.id.view_menu_media:
			if (!Lock_history_view_flag) setSelected(1);
			break;
		case R.id.view_menu_sms:
			if (!Lock_history_view_flag) setSelected(2);
			break;
		case R.id.view_menu_file:
			if (!Lock_history_view_flag) setSelected(3);
			break;
		case R.id.view_menu_history:
			setSelected(4);
			break;
		case R.id.view_menu_all_select_history:
			selectAllHistory();
			break;
		case R.id.view_menu_delete_history:
			deleteHistory();
			break;
		}
	}
	@Override
	public Resources getResources() {
		// the first call applies the configured resources
		if (!mResourcesInit) {
			mResourcesInit = true;
			return applyConfigToResource();
		} else {
			return super.getResources();
		}
	}

    /**
     * Used only as the fallback in GetApHostIpAddress.
     */
    public static WifiApManager wifiAPmanager = null;
    /**
     * The first mobile country code seen; -1 until applyConfigToResource records it.
     */
    private static int mDefaultMcc = -1;

    /**
     * Receive daemon, created on the background task and stopped by stopSendManagerServerTask.
     */
    private SendManagerDaemon mSendManagerDaemon = null;
    private BaseTask mSendManagerServerTask = null;

    /**
     * Remembers the initial mcc and refreshes the resources with the current configuration.
     */
    public Resources applyConfigToResource()
    {
        // Records the first mcc in mDefaultMcc and applies the current configuration back to the
        // resources unchanged.
        Resources resources = super.getResources();
        Configuration conf = resources.getConfiguration();
        if (mDefaultMcc == -1)
        {
            mDefaultMcc = conf.mcc;
        }
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Only one wait dialog at a time; a call while one is up does nothing.
     */
    public void showWaitDialog()
    {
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
            mWaitDialog.setCancelable(isCanceled);
            mWaitDialog.show();
        }
    }

    public void hideWaitDialog()
    {
        if (mWaitDialog != null)
        {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    public void hideHotSpotCloseDialog()
    {
    }

    public void hideAppCloseDialog()
    {
    }

    /**
     * SetWifiAPTask callback; the class is the task's listener.
     */
    @Override
    public void onTaskPrepare(int taskId, Object data)
    {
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

    /**
     * Handles the three results of SetWifiAPTask: "hotspot_created", "hotspot_closed", or the SSID
     * just joined. A created hotspot without an AP config, or without an SSID on a non-HTC phone,
     * resets the state with a toast; otherwise the host address is cached and the peer listener
     * started. A closed hotspot turns Wi-Fi back on and stops the listener, sends and Wi-Fi lock.
     * A join only logs; NetWorkStatusReceiver does the rest.
     */
    @Override
    public void onTaskResult(int taskId, Object data, Object result)
    {
        setaptask = null;
        if (result != null)
        {
            if ("hotspot_created".equals(result))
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
            else if ("hotspot_closed".equals(result))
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
            else if (mSelected_AP_SSID.equals(result))
            { // Connect AP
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

    /**
     * Switches the hotspot on with the given password.
     */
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
        wifiAdmin.setWifiApEnabled(false, SetWifiAPTask.AP_PASSWORD);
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
        // Interfaces are taken in the order the system lists them, and a 4-byte address means
        // IPv4.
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
        
        // Reached only when no interface gave an IPv4 address.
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
        // A package was installed: the app and history tabs reload, the app picks are cleared and
        // the send button updated.
        appView.refreshUI();
        historyView.refreshUI(2);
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
     * Starts the receive daemon on a BaseTask after a 2 000 ms pause, storing into the kkshare
     * folder of external storage with this activity as its receive listener; failures are printed
     * and leave mSendManagerDaemon unchanged.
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
                    CommonUtils.sleep(2000L);
                    String preDirName = Environment
                            .getExternalStorageDirectory() + "/kkshare";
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

    /**
     * Stops the daemon's session and server, then cancels and releases the task.
     */
    private void stopSendManagerServerTask()
    {
        if (mSendManagerDaemon != null)
        {
            try
            {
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
            mSendManagerServerTask.cancel(true);
            mSendManagerServerTask.release();
            mSendManagerServerTask = null;
        }
    }

    /**
     * Stops only the current receive session, leaving the daemon object in place.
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
        // Callback from the app tab with its whole list; null clears the app picks. Any pick
        // closes the app tab's hint pop-up and may show a tip.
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

    /**
     * The tip is shown only while neither connected nor hosting, and only when the config flag is
     * 1.
     */
    public void showTipDialog()
    {
        if (mConfig == null)
        {
            mConfig = new ConfigInfo(this);
        }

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
        // Each media callback replaces its list with the checked items, then rebuilds the media
        // badge and the send button.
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
        // E.g. 2 images, 1 song and 0 videos show 3 on the media badge.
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
        // This phone's own contact is the entry whose id equals mConfig.getMyId(); only the first
        // such entry is looked at.
        Contact tempContact = new Contact();
        mSelectedContactInfoList = getCheckedContactInfoList(items);
        file_contact_cnt = mSelectedContactInfoList.size();
        for (int i = 0; i < mSelectedContactInfoList.size(); ++i)
        {
            // 是不是选择了自己
            if (mSelectedContactInfoList.get(i).getId()
                    .equals(mConfig.getMyId()))
            {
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
        // Messages picked in the messages tab count with the contacts on its badge.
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
        // E.g. 2 contacts and 3 messages show 5 on the messages badge.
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
        // Inbox messages picked in the file tab count toward file_inbox_cnt and the file badge.
        mSelectedInboxSmsList = getCheckedSmsList2(items);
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
     * Keeps only non-null, checked entries, as getCheckedSmsList2 does.
     */
    private ArrayList<Sms> getCheckedSmsList(ArrayList<Sms> smsList)
    {
        ArrayList<Sms> checkedSmsList = new ArrayList<Sms>();
        if (smsList != null)
        {
            for (int i = 0; i < smsList.size(); i++)
            {
                Sms sms = smsList.get(i);
                if (sms != null && sms.getIsChecked())
                {
                    checkedSmsList.add(sms);
                }
            }
        }
        return checkedSmsList;
    }

    private ArrayList<Sms> getCheckedSmsList2(ArrayList<Sms> smsList)
    {
        ArrayList<Sms> checkedSmsList = new ArrayList<Sms>();
        if (smsList != null)
        {
            for (int i = 0; i < smsList.size(); i++)
            {
                Sms sms = smsList.get(i);
                if (sms != null && sms.getIsChecked())
                {
                    checkedSmsList.add(sms);
                }
            }
        }
        return checkedSmsList;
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
    /**
     * True after a history XML has been parsed in this batch. Until then alertFileReceiveStart
     * ignores file starts; the batch end sets it false again.
     */
    public static boolean receiveHistory = false;
    /**
     * True from a file start or status report until the batch ends.
     */
    public static boolean fileReceiveFlag = false;

    /**
     * E.g. 1 inbox and 4 sdcard picks show 5 on the file badge.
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
     * Keeps checked, non-null entries in order; null gives an empty list, which lets callers pass
     * null to clear.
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
     * Keeps only the checked contacts. A null list gives an empty result.
     */
    private ArrayList<Contact> getCheckedContactInfoList(ArrayList<Contact> contactInfoList) {
        Log.i(LOG_TAG, "getCheckedContactInfoList");
        ArrayList<Contact> checkedContactInfoList = new ArrayList<Contact>();
        if (contactInfoList != null) {
            for (int i = 0; i < contactInfoList.size(); i++) {
                if (contactInfoList.get(i).getChecked()) {
                    checkedContactInfoList.add(contactInfoList.get(i));
                }
            }
            return checkedContactInfoList;
        } else {
            return checkedContactInfoList;
        }
    }

    /**
     * Records a sent row (sendFlag 1, insert) and shows it in history at once.
     */
    public void addHistoryItemViewAndDB(UserHistory history) {
        Log.i(LOG_TAG, "addHistoryItemViewAndDB");
        history.sendFlag = 1;
        history.dbFlag = 1;
        mDBUtil.startManagerHistory(history);
        historyView.addHistoryItemView(history, false);
    }

    /**
     * A file starts. History XML files, and any file before a history XML was parsed, are ignored;
     * while not connected the session is stopped. Without enough space the receive is refused and
     * the batch ends. A file listed by the history XML has its row updated with dbFlag 2; an
     * unlisted one gets a new row with the next id and marks its sender as receiving.
     */
    @Override
    public void alertFileReceiveStart(ClientAndFileInfo clientAndFileInfo) { // 接收开始
        Log.i(LOG_TAG, "alertFileReceiveStart");
        UserHistory history = null;
        if (!receiveHistory || clientAndFileInfo.fileName.contains("history_")) {
            return;
        }
        fileReceiveFlag = true;
        // An open receive-back dialog is closed through message 34.
        if (mDlgReceiveBack != null) {
            Message msg = new Message();
            msg.what = 34;
            ConnectFriendActivity.sendMessage(msg);
        }
        mShouldLockHistory = true;
        Log.i(LOG_TAG, "is_connected_user = " + is_connected_user);
        if (!is_connected_user) {
            stopSendManagerSession();
        } else {
            boolean bExit = false;
            history = getHistory(clientAndFileInfo.fileId);
            if (history != null) {
                bExit = true;
            }
            // The size is compared in units of 1 024 bytes: a 5 242 880-byte file compares 5 120
            // with getAval(), and the receive is refused when getAval() is not larger.
            if (historyView.getAval() <= clientAndFileInfo.fileSize / 1024) {
                Toast.makeText(ConnectFriendActivity.this, R.string.donot_save_file, Toast.LENGTH_SHORT).show();
                stopSendManagerSession();
                for (int index = 0; index < mReceiveUserHistoryList.size(); index++) {
                    history = mReceiveUserHistoryList.get(index);
                    processFileReceiveFinish(history);
                }
                mReceiveUserHistoryList.clear();
                receiveHistory = false;
                fileReceiveFlag = false;
                return;
            }
            // The row was inserted when the history XML was parsed, so it is updated rather than
            // added.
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

                int index = instance.historyView.getLastHistoryIndex();
                history = FileSendUtils.getUserHistoryByFileInfo(clientAndFileInfo);
                if (history != null) {
                    history.dbId = index + 1;
                } else {
                    return;
                }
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
                recFileIdList.add(history.fileId);
            }

        }
    }

    /**
     * The first pending row with this id, or null.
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

    /**
     * Three cases: while not connected the session stops; during a batch a normal file finishes
     * its pending row; otherwise the finished file is taken as a history XML and, when complete by
     * length, parsed into rows that get status 15, the sender's address and name, new ids and
     * start threads, after which receiveHistory turns on. Parse errors are printed and leave the
     * flag off.
     */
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

            File file = new File(clientAndFileInfo.fileSrc);
            if (file.length() == clientAndFileInfo.fileSize) {
                try {
                    ArrayList<UserHistory> list = (ArrayList<UserHistory>) HistoryParser
                            .Xml2History(clientAndFileInfo.fileSrc);

                    UserHistory history = null;
                    // Rows whose files already started are left out of this history.
                    for (int i = 0; i < recFileIdList.size(); i++) {
                        history = getHistory(recFileIdList.get(i), list);
                        list.remove(history);
                    }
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
                        // E.g. if getLastHistoryIndex() returns 10 for both rows of a batch, the
                        // first gets 11 and the second is moved from 11 to 12.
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
                    receiveHistory = true;
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes progress to the pending row found by id; ids not pending are skipped, and a null
     * status counts only as a keep-alive.
     */
    @Override
    public void alertFileReceiveStatus(FileStatusInfo fileStatusInfo, String fileid) {
        Log.i(LOG_TAG, "alertFileReceiveStatus");
        fileReceiveFlag = true;
        if (!is_connected_user) {
            stopSendManagerSession();
        } else if (fileid != null) {
            if (fileStatusInfo != null) {
                int dbindex = -1;
                for (int i = 0; i < mReceiveUserHistoryList.size(); i++) {
                    UserHistory tempHistory = mReceiveUserHistoryList.get(i);
                    if (fileid.equals(tempHistory.fileId)) {
                        dbindex = tempHistory.dbId;
                        break;
                    }
                }
                if (dbindex != -1) {
                    Thread thread = ThreadUtils.getThreadMoveFileStatus(this, fileStatusInfo, dbindex);
                    thread.start();
                }
            } else {
                Log.d("keep-alive", "success");
            }
        }
    }

    /**
     * Ends a receive row: the sender's receiving mark is cleared, and the row gets status 12 when
     * the file length equals the expected size, 13 otherwise, then its finish time and an update.
     * Complete message files are imported into the message store on a thread; complete contact
     * files are imported on a thread, with contactCnt -1 until done and the contacts tab refreshed
     * when any were added.
     */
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

        File file = new File(history.fileSrc);
        if (file.length() == history.fileSize) {
            smsSrc = history.fileSrc;
            history.fileStatus = 12;
            int type = FileManagerUtils.getFileType(file);
            if (type == FileManagerUtils.TYPE_SMS) {
                // import received SMS messages
                final String smsFile = smsSrc;
                new Thread() {
                    @Override
                    public void run() {
                        // The thread reads its own copy of the path, so a later finish can't
                        // change it.
                        ArrayList<Sms> smslist = SmsUtils.parseSmsXml(smsFile);
                        for (int i = 0; i < smslist.size(); i++) {
                            SmsInfoDB smsInfoDB = new SmsInfoDB();
                            smsInfoDB.insertSMSInfo(instance, smslist.get(i));
                            instance.insertSms(smslist.get(i));
                        }
                    }
                }.start();
            } else if (history.fileType == FileManagerUtils.TYPE_CONTACTS) {
                // import received contacts
                history.contactCnt = -1;
                contactSrc = history.fileSrc;
                contactHistory = history;
                final UserHistory importHistory = history;
                new Thread() {
                    @Override
                    public void run() {
                        importHistory.contactCnt = instance.startImportContact(importHistory.fileSrc);
                        if (importHistory.contactCnt > 0) {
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
        // An empty pending list ends the batch through message 21; from the loops in allLeavePeer
        // and alertFileReceiveStart the list is cleared only after the loop, so message 21 isn't
        // sent from there.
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
        // Image files were just refreshed unpicked, so images count as zero in the media total.
        mSelectedImageFileInfoList.clear();
        image_cnt = 0;
        media_cnt = audio_cnt + 0 + video_cnt;
        onUpdateSendBtn();
    }

    /**
     * Same as changeImageFile for music: the music picks drop and the media total is rebuilt from
     * images and video.
     */
    @Override
    public void changeMusicFile() {
        Log.i(LOG_TAG, "changeMusicFile");
        mediaView.refreshMusicUI(false);
        mSelectedMusicFileInfoList.clear();
        audio_cnt = 0;
        media_cnt = image_cnt + 0 + video_cnt;
        onUpdateSendBtn();
    }

    /**
     * Same as changeImageFile for video: the video picks drop and the media total is rebuilt from
     * images and music.
     */
    @Override
    public void changeVideoFile() {
        Log.i(LOG_TAG, "changeVideoFile");
        mediaView.refreshVideoUI(false);
        mSelectedVideoFileInfoList.clear();
        video_cnt = 0;
        media_cnt = image_cnt + audio_cnt + 0;
        onUpdateSendBtn();
    }

    @Override
    public void changeCommonFile() {
        Log.i(LOG_TAG, "changeCommonFile");
        fileView.refreshUI();
        // Zeroed here; doDisplayFileCountTxt rebuilds it from the inbox and sdcard counts, whose
        // picks the file tab keeps.
        file_cnt = 0;
        doDisplayFileCountTxt();
        onUpdateSendBtn();
    }

    /**
     * Both leave receivers registered in onCreate get this action, with empty address and nickname
     * extras.
     */
    private void broadcastForPeerAllLeave() {
        Intent intent = new Intent();
        intent.setAction("com.evteza.kkshare.allLeave");
        String temp = "";
        intent.putExtra("ipAddr", temp);
        intent.putExtra("nickName", temp);
        instance.sendBroadcast(intent);
    }

    /**
     * str holds the nickname and then the address, as the LEAVE handler case passes it.
     */
    private void broadcastForPeerLeave(String[] str) {
        Log.i(LOG_TAG, "broadcastForPeerLeave");
        Intent intent = new Intent();
        intent.setAction("com.evteza.kkshare.leave");
        intent.putExtra("nickName", str[0]);
        intent.putExtra("ipAddr", str[1]);
        instance.sendBroadcast(intent);
    }

    /**
     * Everyone left: the session stops, each pending receive is finished as it stands, the batch
     * state is reset, and a host that still has picks and no peers goes back to the waiting panel.
     */
    @Override
    public void allLeavePeer() {
        Log.i(LOG_TAG, "allLeavePeer");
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
        if (connected_friend_list.size() == 0) {
            if (instance.isWifiApCreatedStatus == true && mSelectedCnt > 0) {
                showWaitingForConnect();
            }
        }
    }

    /**
     * One peer left; a host with picks and no peers left goes back to the waiting panel.
     */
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
        /**
         * Reads the hotspot state from wifiAdmin, not from the intent. While hosting, disabled
         * means the hotspot was switched off from outside: the session is reset, Wi-Fi re-enabled,
         * the wait stopped, the dialogs closed through message 35 and the tabs told everyone left;
         * enabling and disabling only change texts. When not yet hosting, an enabled state makes
         * this phone the host and starts the 120 000 ms wait.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = ConnectFriendActivity.wifiAdmin.getWifiAPState();
            if (isWifiApCreatedStatus == true) {
                if (state == WifiManager.WIFI_STATE_DISABLED) {
                    Log.d(" [ApStatusReceiver] ", " HotSpot Forced Disabled ");
                    isWifiApCreatedStatus = false;
                    if (ConnectFriendActivity.mWifiManager.isWifiEnabled() == false) {
                        ConnectFriendActivity.mWifiManager.setWifiEnabled(true);
                    }
                    RestoreNonConnectionStatus();
                    instance.isConnectingTryUser = false;
                    if (mcreatedApWaitingTimer != null) {
                        Log.d(" [CreatedApWaitingTimer] ", " Cancel ! ");
                        mcreatedApWaitingTimer.cancel();
                        if (isshowNoConnectionUserDlg) {
                            noConnectionUserDlg.dismiss();
                            isshowNoConnectionUserDlg = false;
                        }
                    }
                    Message msg = new Message();
                    msg.what = 35;
                    ConnectFriendActivity.sendMessage(msg);
                    broadcastForPeerAllLeave();
                } else if (state == WifiManager.WIFI_STATE_ENABLING) {
                    System.out.println("creating_connection 3");
                    connected_waiting_tv.setText(R.string.creating_connection);
                } else if (state == WifiManager.WIFI_STATE_ENABLED) {

                    connected_waiting_tv.setText(R.string.create_connect_success);
                    Log.d(" [ApStatusReceiver] ", " WIFI_AP_STATE_ENABLED ");

                    if (connected_friend_list.size() == 0) {
                        top_title_view_visible(1);
                    }
                } else if (state == WifiManager.WIFI_STATE_DISABLING) {
                    connected_waiting_tv.setText(R.string.connection_closing);
                    Message msg = new Message();
                    msg.what = 35;
                    ConnectFriendActivity.sendMessage(msg);
                }

            } else {
                if (state == WifiManager.WIFI_STATE_ENABLED) {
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
    /**
	 * This is a custom Connected Friend list adapter
	 */
	private class ConnectedFirendListAdapter extends BaseAdapter{

	   private Context mContext;
	   private TextView friend_info_tv;
	   private ImageView friend_info_Avatar_Iv;
	   private ImageView friend_info_Select_Iv;
	   protected Resources res;
	   ArrayList<FriendInfo> friend_connect_list = new ArrayList<FriendInfo>();

	    /**
	     * Keeps the caller's list object itself, so changes to connected_friend_list show after
	     * notifyDataSetChanged.
	     */
	    public ConnectedFirendListAdapter(Context context,ArrayList<FriendInfo> list) {
	        mContext = context;
	        friend_connect_list = list;
	        res = context.getResources();
	    }

	    public int getCount() {
	        return friend_connect_list.size();
	    }

	    public Object getItem(int position) {
	        return friend_connect_list.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Binds the peer's name, avatar and check frame to the row being shown, recycled or new.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = convertView;

	        if (view == null) {
	            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(R.layout.connected_friends_list_item,parent,false);
	        }
	        // look up the child views of the row actually being bound, recycled or not
	        friend_info_tv =  (TextView) view.findViewById(R.id.connected_friend_name_tv);
	        friend_info_Avatar_Iv = (ImageView)view.findViewById(R.id.connected_friend_avatar_iv);
	        friend_info_Select_Iv = (ImageView)view.findViewById(R.id.connected_friend_frame_iv);

	        if(friend_connect_list == null || friend_connect_list.size() == 0) return view;

	        FriendInfo user = friend_connect_list.get(position);

        	if(user.getAvatar().equals("custom_avatar")){
        		ImageDownloadTask downtask = new ImageDownloadTask(mContext,
                    friend_info_Avatar_Iv);
            	String imagemodifiedUrl = "http://"+user.getIp()+":" + WebServer.PORT + "/?type=modified";
            	String imageUrl= "http://"+user.getIp()+":" + WebServer.PORT + "/?type=avatar&id=" + user.getUserName();
            	     downtask.execute(user.getUserName(),user.getIp(),imagemodifiedUrl,imageUrl);
                mConfig.setOtherAvatarIndex(user.getUserName()+"_"+user.getIp(), CustomerConfig.Avatar_Index_By_File);
        	}else if(user.getAvatar().length()==1){
                friend_info_Avatar_Iv.setImageDrawable(null);
                friend_info_Avatar_Iv.setBackgroundResource(CustomerConfig.AVATARS_ARRAY[Integer.parseInt(user.getAvatar())]);
                mConfig.setOtherAvatarIndex(user.getUserName()+"_"+user.getIp(), Integer.parseInt(user.getAvatar()));
            }else{
                friend_info_Avatar_Iv.setImageDrawable(res.getDrawable(R.drawable.friend_avatar_1));
            }

	       if(user.getChecked()){
	             friend_info_Select_Iv.setVisibility(View.VISIBLE);
	             friend_info_Select_Iv.setImageResource(R.drawable.kc_app_clicked_bg);
	        }else{
	             friend_info_Select_Iv.setVisibility(View.GONE);
	        }

	       friend_info_tv.setText(user.getUserName());

	        return view;
	    }
	}


	/**
	 *  ViewPage Adapter
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public ArrayList<BaseTabView> mListViews;

		public MyPagerAdapter(ArrayList<BaseTabView> mListViews) {
			this.mListViews = mListViews;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPagerCanFrozen) container).removeView(mListViews.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the page at child index 0 and returns the view itself, which isViewFromObject
		 * compares by identity.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPagerCanFrozen) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}

	}

	/**
	 * WiFi Connected Receiver
	 */

	private class NetWorkStatusReceiver extends BroadcastReceiver {
		/**
		 * Watches Wi-Fi during a join. A lost connection while joined resets the session, stops
		 * the 20 000 ms wait and tells the tabs everyone left. A CONNECTED state on an SSID with
		 * the app's marker, while the joining text shows, completes the join once: the host IP is
		 * cached, the hotspot address derived, the net thread connects to it unless it equals this
		 * phone's own address, the join timer stops and the wait for the host's HELLO starts.
		 */
		public void onReceive(Context ctx, Intent intent) {

			String action = intent.getAction();
			Log.d(" NetWorkStatusReceiver action= " , action) ;
            ConnectivityManager conMan = (ConnectivityManager) ConnectFriendActivity.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo.State wifistate = conMan
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

			Log.d(" NetWorkStatusReceiver wifistate= " ,  wifistate.name()) ;
			Log.d(" NetWorkStatusReceiver connectionInfo= " , mWifiManager.getConnectionInfo().toString()) ;

			if(mWifiManager.getConnectionInfo()==null ||
                mWifiManager.getConnectionInfo().getSSID()==null ||
                wifistate == NetworkInfo.State.DISCONNECTED){
			    if(isWifiApConnectedStatus ){
                    Log.d(" [NetWorkStatusReceiver] ", " HotSpot Closed ");
                    RestoreNonConnectionStatus();
                    // The timer of the activity that registered this receiver.
                    if(noResponseTimer!=null){
                        Log.d(" [NoResponseWaitTimer] ", " Cancel ! ");
                        noResponseTimer.cancel();
                    }
                    broadcastForPeerAllLeave();
                }
                return;
            }

			boolean iswaiting_connecting = connected_waiting_tv.getText().equals(getString(R.string.joining_connection))&&connected_waiting_tv.isShown();
			String ssid = mWifiManager.getConnectionInfo().getSSID();
			if(ssid!=null)Log.d(" [NetWorkStatusReceiver] connected is = " , ssid+",wifistate = "+wifistate+", is waiting = "+iswaiting_connecting);
			if(mConnected_AP_SSID!=null)Log.d(" [NetWorkStatusReceiver] connected is = " , mConnected_AP_SSID);
			// Both conditions are needed: a marker SSID alone could be a network this phone joined
			// earlier, outside a join started here.
			if (ssid!=null&&ssid.contains(WifiAdmin.AP_MARKER) && iswaiting_connecting) {
				if(wifistate == NetworkInfo.State.CONNECTING )
					connected_waiting_tv.setText(R.string.joining_connection);
				else if(wifistate == NetworkInfo.State.CONNECTED){
					Log.d(" [NetWorkStatusReceiver] ", " CONNECTED received  " );
					String hostIp= GetConnectedHostIpAddress();
					mHostIp = hostIp;
					if(hostIp!=null)
                        try {
                            String connectedhotspotIp=CommonUtils.GetApAddress(hostIp);
                            Log.d(" [Connected Success Host IP = ] ", hostIp);
                            Log.d(" [Connected Success HotSpot IP = ] ", connectedhotspotIp);
                            if (!isWifiApConnectedStatus) {
                                netThreadHelper.setMyAvatarIndex(hostAvatarIndex);
                                if(!connectedhotspotIp.equals(hostIp)){
                                    netThreadHelper.connectServer(connectedhotspotIp);
                                    Log.e(" [netThreadHelper] ", " connectServer "+connectedhotspotIp);
                                }
                                isWifiApConnectedStatus = true;
                                if (connectApWaitingTimer != null){
                                    Log.d(" [ConnectApWaitingTimer] ", " Cancel ! ");
                                    connectApWaitingTimer.cancel();
                                }
                                if (noResponseTimer != null){
                                    Log.d(" [NoResponseWaitTimer] ", " Start ! ");
                                    noResponseTimer.start();
                                }
                            }
                        }catch (IndexOutOfBoundsException e){
                            Log.e("",e.toString());
                        }
				}
			}

		}
	}
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * A swipe selects the tab unless the tabs are locked, in which case the selection and tab
		 * bar are left as they are.
		 */
		public void onPageSelected(int position) {
			manager.dispatchResume();
			if (ConnectFriendActivity.this.qma != null) {
				ConnectFriendActivity.this.qma.dismiss();
			}
			if (!Lock_history_view_flag){
				switch (position) {
					case 0:
						setSelected(0);
						pager_listViews.set(0, appView);
						mpAdapter.notifyDataSetChanged();
						break;
					case 1:
						setSelected(1);
						pager_listViews.set(1, mediaView);
						mpAdapter.notifyDataSetChanged();
						break;
					case 2:
						setSelected(2);
						pager_listViews.set(2, smsView);
						mpAdapter.notifyDataSetChanged();
						break;
					case 3:
						setSelected(3);
						pager_listViews.set(3, fileView);
						mpAdapter.notifyDataSetChanged();
						break;
					case 4:
						setSelected(4);
						pager_listViews.set(4, historyView);
						mpAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			}
		}

	}

    private class ShakeDetector implements SensorEventListener {
        Context mContext;
        ArrayList<OnShakeListener> mListeners;
        SensorManager mSensorManager;

        float mLastX;
        float mLastY;
        float mLastZ;
        long mLastUpdateTime;

        /**
         * Readings closer than 100 ms to the last one used are skipped.
         */
        static final int UPDATE_INTERVAL = 100;

        public ShakeDetector(Context context) {
            mContext = context;
            mSensorManager = (SensorManager) mContext
            .getSystemService(Context.SENSOR_SERVICE);
            mListeners = new ArrayList<OnShakeListener>();
        }

        /**
         * Each listener is added only once.
         */
        public void registerOnShakeListener(OnShakeListener listener) {
            if (!mListeners.contains(listener)) mListeners.add(listener);
        }

        public void unregisterOnShakeListener(OnShakeListener listener) {
            mListeners.remove(listener);
        }

        /**
         * Throws UnsupportedOperationException when there is no sensor service, no accelerometer,
         * or registration fails.
         */
        public void start() {
            if (mSensorManager == null) {
            throw new UnsupportedOperationException();
            }

            Sensor sensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor == null) {
            throw new UnsupportedOperationException();
            }

            boolean success = mSensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);

            if (!success) {
            throw new UnsupportedOperationException();
            }

        }

        public void stop() {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * delta is the change in acceleration since the last used reading, divided by the
         * milliseconds between them, times 10 000. E.g. changes of 3, 4 and 0 over 100 ms give 5 /
         * 100 × 10 000 = 500, not enough; 6, 8 and 0 give 1 000 and notify. The first reading
         * divides by the whole clock value, since mLastUpdateTime starts at 0, so delta is near
         * zero and nothing fires.
         */
        public void onSensorChanged(SensorEvent event) {
            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - mLastUpdateTime;
            if (diffTime < UPDATE_INTERVAL) {
            return;
            }
            mLastUpdateTime = currentTime;

            float x = event.values[SensorManager.DATA_X];
            float y = event.values[SensorManager.DATA_Y];
            float z = event.values[SensorManager.DATA_Z];

            float deltaX = x - mLastX;
            float deltaY = y - mLastY;
            float deltaZ = z - mLastZ;

            mLastX = x;
            mLastY = y;
            mLastZ = z;
            // delta is static, so onShake reads the value computed just before notifyListeners.
            delta = 0.00f;
            
            delta = (FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                    * deltaZ)/ diffTime) * 10000;

            if (delta > 500) {
            notifyListeners();
            }
        }

        private void notifyListeners() {
            for (OnShakeListener listener : mListeners) {
                listener.onShake();
            }
        }
    }
}
