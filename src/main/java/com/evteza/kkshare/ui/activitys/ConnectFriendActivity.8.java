package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.evteza.kkshare.KuaiChuanApplication;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTabView;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.config.ConfigInfo;
import com.evteza.kkshare.config.CustomerConfig;
import com.evteza.kkshare.receiver.ChangeFileReceiver;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.receiver.PackageReceiver;
import com.evteza.kkshare.ui.view.AppTabView;
import com.evteza.kkshare.ui.view.FileTabView;
import com.evteza.kkshare.ui.view.FixedSpeedScroller;
import com.evteza.kkshare.ui.view.HistoryTabView;
import com.evteza.kkshare.ui.view.MediaTabView;
import com.evteza.kkshare.ui.view.SmsTabView;
import com.evteza.kkshare.ui.widget.CommonDialog;
import com.evteza.kkshare.ui.widget.DialogsHelper;
import com.evteza.kkshare.ui.widget.ViewPagerCanFrozen;
import com.evteza.kkshare.utils.CommonUtils;
import com.evteza.kkshare.utils.DBUtil;
import com.evteza.kkshare.utils.FileSendUtils;
import com.evteza.kkshare.utils.ThreadUtils;
import com.evteza.kkshare.wifihotspot.net.NetFriendStatusThread;
import com.evteza.kkshare.wifihotspot.tools.WifiAdmin;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import rapidant.listener.FileReceiveListener;

public class ConnectFriendActivity extends Activity implements View.OnClickListener, BaseTask.TaskListener, PackageReceiver.PackageUpdateListener, Animation.AnimationListener, FileReceiveListener, ChangeFileReceiver.ChangeFileListener, LeavePeerReceiver.LeavePeerListener {
    
    
    private static TextView txt_create_group;
    private static ImageView view_create_group;
    
    private static RelativeLayout topbar_connected_linear;
    private static LinearLayout topbar_default_linear;
    private static ImageView btn_title_invite_iv;
    private static TextView btn_title_invite_tv;
    private static LinearLayout connected_friends_linear;
    private static LinearLayout connected_waiting_linear;
    
    public static  ConfigInfo         mConfig;
    public         SmsTabView         smsView;
    public static  AppTabView         appView;
    public static  MediaTabView       mediaView;
    public static  FileTabView        fileView;
    public HistoryTabView historyView;
    
    public  ViewPagerCanFrozen mPager;
    private MyPagerAdapter     mpAdapter = null;
    private ArrayList<BaseTabView> pager_listViews;
    private CountDownTimer connectApWaitingTimer;
    public  CountDownTimer mcreatedApWaitingTimer;
    private CountDownTimer noResponseTimer;
    
    public static ConnectFriendActivity instance;
    
    public TextView[]  mTvMenu;
    public ImageView[] mImgMenu;
    public View[]      mViewMenu;
    
    public static WifiManager mWifiManager;
    public static WifiAdmin   wifiAdmin;
    protected static NetFriendStatusThread netThreadHelper;

    public int[] resImgPressedId;
    public int[] resImgNormalId;
    public int[] resImgLockId;

    public static boolean Lock_history_view_flag = false;
    private boolean mIsButttonFly      = false;
    public static int     Selected_View_Index      = 0;
    public static int     Selected_View_Index_last = 0;
    public static int mSelectedCnt        =0;
    private boolean INIT_FLAG_APP_VIEW 		= false;
    private boolean INIT_FLAG_MEDIA_VIEW 	= false;
    private boolean INIT_FLAG_SMS_VIEW 		= false;
    private boolean INIT_FLAG_FILE_VIEW 	= false;
    private boolean INIT_FLAG_HISTORY_VIEW 	= false;

    
    public boolean mIsSendHint =false;
    
    public FileSendUtils mSendUtil;
    private static Timer mSendHelloMsgTimer = null;
    private static String mHostIp = null;
    private static RelativeLayout messenger_help_layout;

    public  UserHistory mHistoryRecieve;
    public  UserHistory mHistorySend1     = null;
    public  UserHistory mHistorySend2     = null;
    public  UserHistory mHistorySend3     = null;
    public  UserHistory mHistorySend4     = null;
    public  String      mSmsSendIp1       = "0";
    public  String      mSmsSendIp2       = "0";
    public  String      mSmsSendIp3       = "0";
    public  String      mSmsSendIp4       = "0";
    
    public DBUtil mDBUtil;
    public boolean isConnectingTryUser = false;
    boolean delLocalfile = false;
    public ArrayList<FileInfo>mSelectedAllFileInfoList=new ArrayList<FileInfo>();
    private int  media_cnt = 0;
    private int  app_cnt = 0;
    private int  sms_cnt = 0;
    private int  file_cnt = 0;
    private int  mCurrentNetWorkId;

    /**
     * Fills the first free slot of four send slots (mHistorySend1..4) and stores the friend's IP
     * beside it. When all four are taken, the history is still written and its thread still
     * starts, but no slot or IP keeps it.
     */
    public void alertSmsSendStart(ArrayList<Sms> mSelectSms, FriendInfo Send_User) {
    	Log.e("alertSmsSendStart","alertSmsSendStart");
    	
    	// The new record's id is one past the last history index, e.g. last index 7 gives dbId 8.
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
    		
    		
    		// sendFlag 1 marks a send and 2 a receive; dbFlag 1 is used when a transfer starts and
    		// 2 when it finishes.
    		userHistory.sendFlag = 1;
    		userHistory.dbFlag = 1;
    		mDBUtil.startManagerHistory(userHistory);
    		Thread receiveFileStart = ThreadUtils.getThreadReceiveFileStart(this, userHistory);
    		receiveFileStart.start();
    	}
    	
    }

    /**
     * There is only one receive slot, so a new incoming SMS transfer replaces mHistoryRecieve.
     */
    public void alertSmsRecieveStart(ArrayList<Sms> recieveSms,int Sms_Total_Size, int Sms_Recieve_Size, String IP,String NickName) {
    	int mHisID =instance.historyView.getLastHistoryIndex();
    	int mFlag = 2;//sms recieveFlag 2
		UserHistory userHistory = getUserHistoryBySms(recieveSms, Sms_Total_Size,Sms_Recieve_Size, mFlag, IP, NickName);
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
    
    /**
     * Each status update starts a new thread.
     */
    public void alertSmsSendStatus(double speed, int dbId) {
		Thread receiveFileStatus = ThreadUtils.getThreadMoveFileStatus(this, speed, dbId);
		receiveFileStatus.start();
    }

    @SuppressWarnings("static-access")
	private void onSendSms(ArrayList<Sms> mSelectSms) {

    	
    	
	}
    
    public void alertSmsSendFinish(UserHistory mUserHistory) {
    	if(mUserHistory !=null){
    		// Finished sends get fileStatus 2 and finished receives get 12; both are stamped with
    		// the current time.
    		mUserHistory.fileStatus=2;
			mUserHistory.finishTime = CommonUtils.getCurrentTimeByFormat("yyyy-MM-dd HH:mm:ss");
    		mUserHistory.sendFlag = 1;
    		mUserHistory.dbFlag = 2;
    		mDBUtil.startManagerHistory(mUserHistory);
    		Thread mThreadSendFileFinish = ThreadUtils.getThreadSendFileFinish(this, mUserHistory);
			mThreadSendFileFinish.start();
    	}
    }
    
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
	 * With nothing selected, only the app tab (index 0) reacts, by showing its popup. Otherwise
	 * the fly animation starts unless one is already running.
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

	public void startCreateHotSpot() {
		// If this device's AP is already enabled, only a toast is shown and no hotspot is created.
		if (wifiAdmin.getWifiAPState() == WifiManager.WIFI_STATE_ENABLED) {
			Toast.makeText(this, R.string.already_hotspot_create, Toast.LENGTH_SHORT).show();
		} else {
			top_title_view_visible(1);
			create_toggleWifi();
		}
	}
	
	public void onJoinHotSpotClick(View v) {
        if (mConfig == null) {
            mConfig = new ConfigInfo(this);
        }
        // A tip setting of 1 shows the tip dialog instead of opening the Wi-Fi list.
        if (mConfig.getRecieveTip() == 1) {
            DialogsHelper.createRecieveTipDialog(this).show();
        } else {
		    startWifiAroundActivity();
		}
	}
	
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
	 * Order matters here. The leave notice and the peer broadcast go out before the AP is shut
	 * down. Each Thread.sleep(200) blocks the calling thread.
	 */
	public void closeHotSpot() {
		
		showMainView();
		Message mgs = new Message();
		mgs.what= 35;
		sendMessage(mgs);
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
		// This branch runs only on the device that created the AP. Non-connected state is restored
		// 2000 ms after the AP toggle; on other devices it is restored at once.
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

		// The selection count is rebuilt from the four per-tab counts. Zero shows the gray hint
		// button and the join animation.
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
	
	public void onCloseHotSpotClick(View v){

		if ((wifiAdmin.getWifiAPState() == WifiManager.WIFI_STATE_ENABLED) 
				|| (mWifiManager.isWifiEnabled()) ) {
			showCloseHotSpotDialog();
		}
	}
	
	/**
	 * Does nothing unless a friend is connected. The send button is hidden only when something was
	 * selected.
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
	 * Pages are added in the order app, media, sms, file, history, which gives the page indexes 0
	 * to 4 used by uiSetSelect.
	 */
	private void InitViewPager() {
		pager_listViews = new ArrayList<BaseTabView>();

		mpAdapter = new MyPagerAdapter(pager_listViews);

		pager_listViews.add(appView);
		pager_listViews.add(mediaView);
		pager_listViews.add(smsView);
		pager_listViews.add(fileView);
		pager_listViews.add(historyView);

		mPager.setOffscreenPageLimit(1);
		mPager.setAdapter(mpAdapter);

		// Both branches open page 0.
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
			// getDeclaredField only searches ViewPagerCanFrozen itself. If it does not declare
			// "mScroller", the exception is caught and the pager keeps its default scroll speed
			// instead of the 150 ms scroller.
			Field mField;
			mField = ViewPagerCanFrozen.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(mPager
					.getContext(), new AccelerateInterpolator());
			mScroller.setmDuration(150);
			mField.set(mPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 1 shows the waiting bar with the complete button. 2 hides both bars. 3 and 4 both show the
	 * default bar.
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
	 * Only posts message 23 carrying the index; the UI work is done in uiSetSelect.
	 */
	public void setSelected(int index) {
		Message msg = new Message();
		msg.obj = index;
		msg.what = 23;
		sendMessage(msg);
	}
	
	/**
	 * Selected_View_Index_last keeps the previous raw index, including sub-indices.
	 */
	public void uiSetSelect(int index) {
		
		Selected_View_Index_last = Selected_View_Index;
		
		Selected_View_Index = index;
		int temp = Selected_View_Index;
		
		// Sub-indices 11, 12 and 13 map to the media tab (1), and 401 and 402 map to the file tab
		// (3), for highlighting and paging. mViewMenu must not be longer than the three icon
		// arrays.
		if (Selected_View_Index == 1 || Selected_View_Index == 11 || Selected_View_Index == 12 || Selected_View_Index == 13) {  //1---媒体视图
			temp = 1;  
		} else if(Selected_View_Index == 3 || Selected_View_Index == 401 || Selected_View_Index == 402){
			temp = 3;  //3---文件视图
		}
		
		for (int i = 0; i < mViewMenu.length; i++) {
			if (i == temp) {
				mViewMenu[i].setBackgroundResource(R.drawable.kc_menu_checked_btn);
				mImgMenu[i].setImageResource(resImgPressedId[i]);
				mTvMenu[i].setTextColor(getResources()
						.getColor(R.color.chartreuse));
			} else {
				mViewMenu[i].setBackgroundDrawable(null);
				// While Lock_history_view_flag is set, every tab except the selected one shows its
				// lock icon and lock color.
				if (!Lock_history_view_flag) {
					mImgMenu[i].setImageResource(resImgNormalId[i]);
					mTvMenu[i].setTextColor(getResources().getColor(R.color.title_text));
				} else {
					mImgMenu[i].setImageResource(resImgLockId[i]);
					mTvMenu[i].setTextColor(getResources().getColor(R.color.lockcolor));
				}
			}
		}
		
		// The history view is refreshed before its page is shown.
		if (temp == 4 ) {
			mPager.setVisibility(View.VISIBLE);
			historyView.refreshUI(1);
			mPager.setCurrentItem(temp);
		} else {
			mPager.setVisibility(View.VISIBLE);
			mPager.setCurrentItem(temp);
		}



		// This switch uses the raw index, so sub-indices fall to default and start no lazy init.
		// Each view's initUI runs only the first time its tab is chosen.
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
			// The size tip appears only on a return visit to the file view while its tab 1 is
			// current. The check runs before the init flag is set.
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
					// showMainView runs here and again inside closeHotSpot.
					mIsSendHint =false;
					showMainView();
					closeHotSpot();
					onUnselectAllFile();
					dialog.dismiss();	
				}
			}).create().show();
	}
	
	protected final void showDelAllHistoryDlg() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(R.string.del_history_title)
		.setMessage(R.string.delete_all_history)
		.setChkBoxStr(R.string.delete_local_recieve_file,new CommonDialog.OnChkBox() {
			@Override
			public void OnChkBox(boolean choiced) {
				// delLocalfile changes only through this callback, so confirming uses whatever
				// value it last held, even from an earlier dialog.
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
	 * Teardown order: stop sending, leave peers, stop hello messages and send the leave notice,
	 * then wait 200 ms. After that, close the AP if it is enabled or enabling, stop the listener
	 * and reconnect to mCurrentNetWorkId.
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
		
		// Notification id 0 is cancelled, and the service is stopped only if the application holds
		// its intent.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(0);
		finish();
		Log.i("= ConnectFriendActivity =", "close application");
		
		Intent intent = ((KuaiChuanApplication)getApplication()).getIntent();
		if(intent != null){
			((KuaiChuanApplication)getApplicationContext()).stopService(intent);
		}
		
		// Killing the process must come last; nothing after it runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Shows the notification and goes to the home screen. The activity is not finished.
	 */
	public void setHideApp() {
		showNotification();
		Intent it  =  new Intent(Intent.ACTION_MAIN);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.addCategory(Intent.CATEGORY_HOME);  
		startActivity(it);
	}
}
