package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTabView;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.Contact;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.receiver.ChangeFileReceiver;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.receiver.PackageReceiver;
import com.evteza.kkshare.ui.view.QuickMenuAction;
import com.evteza.kkshare.ui.view.SmsTabView;
import com.evteza.kkshare.ui.widget.CommonDialog;
import com.evteza.kkshare.ui.widget.WaitDialog;
import com.evteza.kkshare.utils.CommonUtils;
import com.evteza.kkshare.utils.FileSendUtils;
import com.evteza.kkshare.wifihotspot.net.NetFriendStatusThread;
import com.evteza.kkshare.wifihotspot.tools.SetWifiAPTask;
import com.evteza.kkshare.wifihotspot.tools.WifiAdmin;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import rapidant.listener.FileReceiveListener;

public class ConnectFriendActivity extends Activity implements View.OnClickListener,
 BaseTask.TaskListener, PackageReceiver.PackageUpdateListener, Animation.AnimationListener, FileReceiveListener,
 ChangeFileReceiver.ChangeFileListener, LeavePeerReceiver.LeavePeerListener {
	private String LOG_TAG = ConnectFriendActivity.class
			.getSimpleName();

	/**
	 * Shared across the app through static access and null until assigned.
	 * RestoreNonConnectionStatus and sendSms dereference these lists directly.
	 */
	public static ArrayList<FriendInfo> connected_friend_list = null;
	public static ArrayList<FriendInfo> mselected_friend_list = null; // 已选择的朋友列表

	/**
	 * 主页几个选项卡的图标
	 */
	public int[] resImgNormalId;
	public int[] resImgPressedId;
	public int[] resImgLockId;

	public static WifiAdmin wifiAdmin = null;
	protected static NetFriendStatusThread netThreadHelper = null;
	public static boolean Lock_history_view_flag = false;
	public static boolean is_connected_user = false;

	private static boolean isHelloMsgSendStop = false;// 停止发hello包标识

	// 快捷方式
	public QuickMenuAction qma;

	private static Timer mSendHelloMsgTimer = null;

	// 发送文件
	public FileSendUtils mSendUtil;// 发送工具
	/**
	 * Read by sendSms to decide whether the back dialog may be shown right after SMS go out.
	 */
	public static boolean fileSendTaskFlag = false; // 文件传送状态开关

	/**
	 * 当前选中的热点ip
	 */
	private static String mHostIp = null;

	public static ConnectFriendActivity instance = null;
	public SmsTabView smsView;

	private static LinearLayout topbar_default_linear;
	private static RelativeLayout topbar_connected_linear;

	private static CommonDialog noConnectionUserDlg = null;

	private int mCurrentNetWorkId;
	public View mPopView;
	private PopupWindow mPopWin;

	private ArrayList<BaseTabView> pager_listViews;
	private RelativeLayout.LayoutParams paramPager;
	private ShakeDetector shakeDetecto;
	private LinearLayout waiting_for_connect;
	private LocalActivityManager manager = null;
	private MyPagerAdapter mpAdapter = null;
	private int IntentActionSendIndex = -1;
	public boolean IsShouldDelayIntentActionSend = false;
	private boolean mIsButttonFly = false;
	private boolean INIT_FLAG_APP_VIEW = false;
	private boolean INIT_FLAG_MEDIA_VIEW = false;
	private boolean INIT_FLAG_SMS_VIEW = false;
	private boolean INIT_FLAG_FILE_VIEW = false;
	private boolean INIT_FLAG_HISTORY_VIEW = false;
	public boolean mIsSendHint = false;
	public boolean mShouldLockHistory = false;
	public CommonDialog mDlgSendHint = null;
	public CommonDialog mDlgSendBack = null;
	public CommonDialog mDlgReceiveBack = null;
	public CommonDialog mDlgSequence = null;
	public boolean isPaused = false;
	public boolean isOtherFileExceptSmsToReceive = false;
	private WaitDialog mWaitDialog = null;
	private boolean mResourcesInit = false;
	private FriendInfo mfirendinfo = null;
	private String mHost_AP_SSID = "";
	public SetWifiAPTask setaptask = null;
	private String mSelected_AP_SSID = "";
	private String mConnected_AP_SSID = "";
	public boolean isWifiApCreatedStatus = false;
	public boolean isWifiApConnectedStatus = false;
	private int mApConnectCmd = 0;
	public boolean isConnectingTryUser = false;
	public boolean isshowNoConnectionUserDlg = false;
	private RadioGroup m_RadioGroupForSequence = null;
	private ArrayList<UserHistory> mSelectedUserHistoryList = null;
	private BaseTask checkUpdateTask = null;
	private BaseTask timeoutTask = null;
	public ProgressDialog mDownFileProgress = null;
	boolean mLvJoinGroupAnimaFlag = false;
	boolean mLvConnectGroupAnimaFlag = false;
	private PowerManager.WakeLock wakeLock = null;
	public UserHistory mHistorySend1 = null;
	public UserHistory mHistorySend2 = null;
	public UserHistory mHistorySend3 = null;
	public UserHistory mHistorySend4 = null;
	public String mSmsSendIp1 = "0";
	public String mSmsSendIp2 = "0";
	public String mSmsSendIp3 = "0";
	public String mSmsSendIp4 = "0";
	boolean delLocalfile = false;
	public ArrayList<FileInfo> mSelectedAllFileInfoList = new ArrayList<FileInfo>();
	public ArrayList<FileInfo> mSelectedAppFileInfoList = new ArrayList<FileInfo>();
	public ArrayList<FileInfo> mSelectedImageFileInfoList = new ArrayList<FileInfo>();
	public ArrayList<FileInfo> mSelectedMusicFileInfoList = new ArrayList<FileInfo>();
	public ArrayList<FileInfo> mSelectedVideoFileInfoList = new ArrayList<FileInfo>();
	public ArrayList<Contact> mSelectedContactInfoList = new ArrayList<Contact>();
	public ArrayList<FileInfo> mSelectedInboxFileInfoList = new ArrayList<FileInfo>();
	public ArrayList<FileInfo> mSelectedSdcardFileInfoList = new ArrayList<FileInfo>();
	public ArrayList<Sms> mSelectedInboxSmsList = new ArrayList<Sms>();
	public ArrayList<Sms> mSelectedSmsList = new ArrayList<Sms>();
	public ArrayList<FileInfo> mSelectedHistoryFileInfoList = new ArrayList<FileInfo>();
	public boolean mDlgshow = false;
	public Dialog mTipDlg = null;
	private int media_cnt = 0;
	private int image_cnt = 0;
	private int audio_cnt = 0;
	private int video_cnt = 0;
	private int app_cnt = 0;
	private int sms_cnt = 0;
	private int file_contact_cnt = 0;
	private int file_sms_cnt = 0;
	private int file_cnt = 0;
	private int file_inbox_cnt = 0;
	private int file_sdcard_cnt = 0;
	ArrayList<String> recFileIdList = new ArrayList<String>();
	private ArrayList<UserHistory> mReceiveUserHistoryList = new ArrayList<UserHistory>();
	String smsSrc = "";
	String contactSrc = "";
	UserHistory contactHistory = null;

	/**
	 * Runs on the Timer's own thread, so it only posts to helloMsgSendHandler instead of touching
	 * views. The stop flag is checked on every tick, so a tick that fires after a stop posts
	 * nothing.
	 */
	private static class SendHelloMsgTask extends TimerTask {
		@Override
		public void run() {
			if (!isHelloMsgSendStop)
				helloMsgSendHandler.sendEmptyMessage(0);
		}
	}

	public void showPopWin() {
		if (mPopWin == null) {
			View sendpop = LayoutInflater.from(this)
					.inflate(R.layout.uncheck_pop_windown, null);
			mPopWin = new PopupWindow(sendpop, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			// PopupWindow dismisses on an outside touch only when it has a background, so an empty
			// drawable is set. The window is built once and reused on later calls.
			mPopWin.setBackgroundDrawable(new BitmapDrawable());
			mPopWin.setOutsideTouchable(true);
			mPopWin.setFocusable(true);
		}

		if (mPopView != null) {
			// Shown 40 px right and 30 px above the anchor's bottom edge; nothing appears while
			// mPopView is null.
			mPopWin.showAsDropDown(mPopView, 40, -30);
		}
	}

	/**
	 * The static flag changes before message 24 is posted, so the handler already sees the locked
	 * state.
	 */
	public void lockHistoryView() {
		Lock_history_view_flag = true;
		Message msg = new Message();
		msg.what = 24;
		sendMessage(msg);
	}

	/**
	 * Mirrors lockHistoryView, with message 25.
	 */
	public void unlockHistoryView() {
		Lock_history_view_flag = false;
		Message msg = new Message();
		msg.what = 25;
		sendMessage(msg);
	}

	/**
	 * noConnectionUserDlg and instance must be set up before this is called, or it throws a
	 * NullPointerException.
	 */
	public void showNoConnectionUserDlg() {
		Log.d("  ", "[showNoConnectionUserDlg]");
		noConnectionUserDlg.show();
		instance.isshowNoConnectionUserDlg = true;
	}

	/**
	 * Stops the listener before asking; the peer did not answer, so no more packets are awaited.
	 */
	public void showNoResponseDlg() {
		Log.d("  ", "[showNoResponseDlg]");
		netThreadHelper.stopLister();
		new AlertDialog.Builder(this)
				.setMessage(R.string.noresponse_msg)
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
						// Back is swallowed so the dialog can only close through confirm, which
						// always restores the disconnected state.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				}).show();
	}

	public void showNoConnectApResponseDlg() {
		Log.d("  ", "[showNConnectApoResponseDlg]");

		new AlertDialog.Builder(this)
				.setMessage(R.string.connect_ap_timeout)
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
						// Same as above: only the confirm button may close this dialog, and it
						// resets the connection.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				}).show();
	}

	/**
	 * Starts the hello broadcast only when this device has a connected IP that CommonUtils.isApIp
	 * does not flag. Repeated calls never stack timers: a second one is created only once the
	 * field has been nulled.
	 */
	private static void startSendPacketServiceThread() {
		String selfIp = GetConnectedHostIpAddress();
		if (TextUtils.isEmpty(selfIp) || CommonUtils.isApIp(selfIp)) {
			return;
		}

		if (isHelloMsgSendStop) {
			isHelloMsgSendStop = false;
		}

		if (mSendHelloMsgTimer == null) {
			mSendHelloMsgTimer = new Timer();
			mSendHelloMsgTimer
					.schedule(new SendHelloMsgTask(), 0L, 10000L);
		}
	}

	// 重置连接信息
	private void RestoreNonConnectionStatus() {
		int i;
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
		if (mSendHelloMsgTimer != null) {
			// The flag is raised before cancel(), because cancel() does not interrupt a run
			// already in progress. That run then skips posting its message.
			isHelloMsgSendStop = true;
			mSendHelloMsgTimer.cancel();
			mSendHelloMsgTimer = null;
		}

		removeExistConnect();
		wifiAdmin.connect(mCurrentNetWorkId);
		topbar_default_linear.setVisibility(View.VISIBLE);
		topbar_connected_linear.setVisibility(View.GONE);
		netThreadHelper.stopLister();
		mSendUtil.stopFileSend();
		wifi_unlock();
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
		instance.onSetSendBtnHide();

		if (smsList.size() == 0) {
			String tip = instance.getString(R.string.select_sms_tip);
			Toast.makeText(instance, tip, Toast.LENGTH_SHORT).show();
			return;
		}

		String tip = instance.getString(R.string.send_sms);
		Toast.makeText(instance, tip, Toast.LENGTH_SHORT).show();

		// One send per selected friend. With no friends selected, nothing is sent but the success
		// toast still shows.
		for (FriendInfo user : mselected_friend_list) {
			instance.alertSmsSendStart(smsList, user);
			netThreadHelper.sendSms(user.getIp(), smsList);
		}

		tip = instance.getString(R.string.send_sms_succ);
		Toast.makeText(instance, tip, Toast.LENGTH_SHORT).show();

		//如果当前没有文件传出，显示退出对话框
		if (!fileSendTaskFlag) {
			instance.onDlgForSendAllFileBack();
		}
	}

	/********** 处理发送历史记录 ************/
	public static boolean sendHistory(ArrayList<UserHistory> historyList,
			String ip) {
		if (historyList.size() == 0 || ip.equals("")) {
			return false;
		}

		boolean succ = netThreadHelper.sendHistory(historyList, ip);
		return succ;
	}

}
