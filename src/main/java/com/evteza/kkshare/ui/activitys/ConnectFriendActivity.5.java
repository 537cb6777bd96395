package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynamic.shell.DShell;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.config.ConfigInfo;
import com.evteza.kkshare.config.CustomerConfig;
import com.evteza.kkshare.log.net.LogServer;
import com.evteza.kkshare.receiver.ChangeFileReceiver;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.receiver.PackageReceiver;
import com.evteza.kkshare.ui.view.AppGridView;
import com.evteza.kkshare.ui.widget.CommonDialog;
import com.evteza.kkshare.utils.CommonUtils;
import com.evteza.kkshare.wifihotspot.net.IpMessageProtocol;
import com.evteza.kkshare.wifihotspot.net.NetFriendStatusThread;
import com.evteza.kkshare.wifihotspot.tools.WifiAdmin;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import rapidant.listener.FileReceiveListener;

public class ConnectFriendActivity extends Activity implements View.OnClickListener ,BaseTask.TaskListener,PackageReceiver.PackageUpdateListener,
Animation.AnimationListener,FileReceiveListener,ChangeFileReceiver.ChangeFileListener,LeavePeerReceiver.LeavePeerListener{

	public static boolean is_connected_user = false;
	public static boolean  fileSendTaskFlag = false;
	public static ArrayList<FriendInfo> connected_friend_list;
	public static ArrayList<FriendInfo> mselected_friend_list;
	public static String hostNickName;
	public static int hostAvatarIndex ;
	public static ConnectFriendActivity instance = null;
	public static WifiAdmin wifiAdmin;
	protected static NetFriendStatusThread netThreadHelper;
	private ImageView mImgMenuApp;
	private ImageView mImgMenuMedia;
	private ImageView mImgMenuSms;
	private ImageView mImgMenuFile;
	private ImageView mImgMenuAppFly;
	private ImageView mImgMenuMediaFly;
	private ImageView mImgMenuSmsFly;
	private ImageView mImgMenuFileFly;
	private View mViewTabbar;
	private View mViewBottombar;
	private View mViewTabbarFly;
	private View mMenuMedia;
	private View mMenuSms;
	private View mMenuFile;
	private static LinearLayout connected_waiting_linear;
	private static LinearLayout connected_friends_linear;
	private static RelativeLayout messenger_help_layout;
	private static TextView btn_title_invite_tv;
	private static ImageView btn_title_invite_iv;
	private static RelativeLayout topbar_connected_linear;//单个连接控制
	private static LinearLayout topbar_default_linear;//非连接控制
	private static ConnectedFirendListAdapter connect_friend_adapter;
	private static boolean isHelloMsgSendStop = false;
	private static Timer mSendHelloMsgTimer = null;
	private static CommonDialog noConnectionUserDlg;
	
	public static ConfigInfo mConfig = null;
	private FriendInfo mfirendinfo = null;
	public boolean isWifiApCreatedStatus = false;
	public boolean isWifiApConnectedStatus = false;
	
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
	private static void sendHelloMessage(){
		IpMessageProtocol ipmsgSend = new IpMessageProtocol();
		ipmsgSend.setVersion(String.valueOf(1));
		ipmsgSend.setSenderName(hostNickName);
		if( hostAvatarIndex == CustomerConfig.Avatar_Index_By_File){
			ipmsgSend.setSenderAvatar("custom_avatar");
		}else{
			ipmsgSend.setSenderAvatar("ConnectFriendActivity.hostAvatarIndex");
		}
		int refreshCmd = 5;
		ipmsgSend.setCommandNo(refreshCmd);
		ipmsgSend.setConnectedUserEntry("\0");
		try {
			InetAddress ip = InetAddress.getByName(CommonUtils.GetApAddress(ConnectFriendActivity.GetConnectedHostIpAddress()));	
			netThreadHelper.sendTcpData(ipmsgSend.getProtocolString()+"\0", ip,2525);
		} catch (IOException e) {
			Log.e(" [sendHelloMessage error] ", e.toString());
		}				
	}
	/** 模拟refresh刷新connected Friend列表data **/
	private static void refreshViews(){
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
			if(!instance.isWifiApCreatedStatus && wifiAdmin.getWifiAPState() != 3){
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
	
	private BaseTask checkUpdateTask = null;
	private BaseTask timeoutTask = null;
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
	
	public ProgressDialog  mDownFileProgress = null;
	public void onDownFile(final String url){
		if(instance.mDownFileProgress!=null)
			mDownFileProgress.show();
		new Thread(){
			@Override
			public void run(){
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long filelength = entity.getContentLength();
					InputStream is   = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						int count = 0;
						String preDirName = Environment.getExternalStorageDirectory() + "/kkshare";
						File file;
						if(LogServer.productInfoList!=null)
						    file = new File(preDirName , LogServer.productInfoList.get(0).getFilename());
						else
							file = new File(preDirName , "com.evteza.kkshare-1.apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] b = new byte[1024];
						long receive = 0;
						long receiveonetime = 0;
						int charb = -1;
						while ((charb = is.read(b)) != -1) 
						{
							fileOutputStream.write(b, 0, charb);
							count += charb;
							receive+=charb;
							receiveonetime+=charb;
							if(receiveonetime >= 20*1024)
							{
							    Message message = new Message();
							    message.arg1 = (int) (100*receive/filelength);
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
				} 
			}
		}.start();
	}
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
    	if(!isSignedLikeSelf(apkFile)){
    		Log.w("InstalPark", "package signature does not match installed application");
    		apkFile.delete();
    		return;
    	}
    	intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
       	startActivity(intent);
	}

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
					if(((String) result).equals("1"))
					{
						AppGridView.beUpdateVersion = true;
						mConfig.setUpdateVersionDate(
								System.currentTimeMillis());
						return;
					}
					if(((String) result).equals("0"))
					{
						if(LogServer.productInfoList==null)
							return;
						onDownFile(LogServer.productInfoList.get(0).getFilepath());
						AppGridView.beUpdateVersion = true;
						mConfig.setUpdateVersionDate(
								System.currentTimeMillis());
						return;
					}
					
					while(ConnectFriendActivity.this.isWifiApConnectedStatus
							||ConnectFriendActivity.this.isWifiApCreatedStatus)
					{
						CommonUtils.sleep(10000);
					}

					showDialogNewUpdate((String)result);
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
	
	public void onInitFlyButton(){
		   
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

}
