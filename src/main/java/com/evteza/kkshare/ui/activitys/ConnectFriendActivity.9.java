package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.evteza.kkshare.KuaiChuanApplication;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.Contact;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.config.ConfigInfo;
import com.evteza.kkshare.receiver.ChangeFileReceiver;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.receiver.PackageReceiver;
import com.evteza.kkshare.ui.view.AppTabView;
import com.evteza.kkshare.ui.widget.ViewPagerCanFrozen;
import com.evteza.kkshare.utils.DBUtil;
import com.evteza.kkshare.utils.FileSendUtils;
import com.evteza.kkshare.utils.PinyinUtils;
import com.evteza.kkshare.utils.WebServer;
import com.evteza.kkshare.wifihotspot.net.NetFriendStatusThread;
import com.evteza.kkshare.wifihotspot.tools.SetWifiAPTask;
import com.evteza.kkshare.wifihotspot.tools.WifiAdmin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import rapidant.listener.FileReceiveListener;

public class ConnectFriendActivity extends Activity implements View.OnClickListener, BaseTask.TaskListener,
		PackageReceiver.PackageUpdateListener, Animation.AnimationListener, FileReceiveListener,
		ChangeFileReceiver.ChangeFileListener, LeavePeerReceiver.LeavePeerListener {

	/**
	 * Restored through setSelected on every resume.
	 */
	public static int Selected_View_Index = 0;

	private AnimationDrawable animDrawable;

	private View mViewMenuHistoryBar;

	public static ArrayList<FileInfo> mOnItemClickiForSendList;
	
	public static ConnectFriendActivity instance;
	public static AppTabView appView;
	protected static NetFriendStatusThread netThreadHelper;
	public static boolean is_connected_user = false;
	public RelativeLayout main_view;
	private LinearLayout waiting_for_connect;
	private TextView connected_waiting_tv;
	private CountDownTimer connectApWaitingTimer;

	public static ConfigInfo mConfig;

	public ViewPagerCanFrozen mPager;

	public static int hostAvatarIndex;
	public static String hostNickName;
	private long mExitTime;

	private static WifiManager.WifiLock wifiLock = null;

	private ApStatusReceiver mApStatusReceiver;
	private NetWorkStatusReceiver mNetWorkStatusReceiver;
	private ChangeFileReceiver mChangeFileReceiver;
	public LeavePeerReceiver mLeavePeerReceiverForFileSend; // 离开监听接收器，用于发送文件
	public LeavePeerReceiver mLeavePeerReceiverForFileReceive; // 离开监听接收器，用于接收文件
	private PackageReceiver mPackageReceiver;
	private ShakeDetector shakeDetecto;

	public static WifiAdmin wifiAdmin;
	private static MediaPlayer mplayer;
	public static WifiManager mWifiManager;
	public static WebServer embedServer;
	
	public static ArrayList<Contact> mOnItemClickiForSendContactList;

	public DBUtil mDBUtil;
	public FileSendUtils mSendUtil;
	
	public static boolean Lock_history_view_flag = false;

	public boolean isPaused = false;
	private String mHost_AP_SSID = "";
	public SetWifiAPTask setaptask = null;
	private String mSelected_AP_SSID = "";
	public boolean isWifiApCreatedStatus = false;
	public boolean isWifiApConnectedStatus = false;

	private NotificationManager mNotificationManager; 
    public void showNotification() { 
        CharSequence text = getText(R.string.app_name); 
        Intent intent = new Intent(KuaiChuanApplication.getContext(), ConnectFriendActivity.class); 
        // Request code 0 and notification id 0 are fixed, so each call replaces the previous
        // notification.
        PendingIntent contentIntent = PendingIntent.getActivity(KuaiChuanApplication.getContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK); 
        Notification notification = new Notification(R.drawable.kuaichuan, text, System.currentTimeMillis()); 
        notification.flags |= Notification.FLAG_AUTO_CANCEL; //点击通知时转移内容到contentIntent，该通知自动取消 
        CharSequence contentTitle = getText(R.string.app_name); 
        CharSequence contentText = getText(R.string.kc_app_running); 
        notification.setLatestEventInfo(KuaiChuanApplication.getContext(), contentTitle, contentText, contentIntent); 
        mNotificationManager.notify(0, notification); 
    } 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While the history delete bar is visible, Back only cancels the deletion and never
			// counts toward exiting.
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
			// Other keys return false so the default handling still runs. Handled keys return
			// true.
			return false;
		}
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		// The embedded server is stopped and dropped, and the wifi lock is released when the
		// activity finishes.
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
	
	@Override
	protected void onResume() {
		super.onResume(); 
		// Nickname and avatar are reloaded on each resume, so edits made in other screens show up.
		hostNickName = mConfig.getNickName();
		hostAvatarIndex = mConfig.getAvatarIndex();
		setSelected(Selected_View_Index);
		updateStatusDisplay();
		mApConnectCmd = 0;
		isPaused = false;
	}

	/**
	 * The lock is created and acquired only while the field is null, so repeated calls take it
	 * once. Being reference counted, that one acquire is matched by the one release in
	 * wifi_unlock. It needs instance to be set.
	 */
	private static void wifi_lock() {
		if (wifiLock == null) {
			Log.d("connect_friend", "Acquiring wake wifi lock");
			wifiLock = ((WifiManager) instance.getSystemService(Context.WIFI_SERVICE)).createWifiLock("wifilock");
			wifiLock.setReferenceCounted(true);
			wifiLock.acquire();
		}
	}

	/**
	 * Releases only a held lock and clears the field, so the next wifi_lock builds a fresh one.
	 */
	private static void wifi_unlock() {
		Log.d("connect_friend", "unlock wifi lock");
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
			wifiLock = null;
		}
	}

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
	 * Command passed to SetWifiAPTask: 0 none, 1 create hotspot, 2 close hotspot. onActivityResult
	 * passes 3 to join. It is reset to 0 on every resume.
	 */
	private int mApConnectCmd = 0;
	public void create_toggleWifi() {
		// AP state 3: hotspot enabled
		Boolean enable = wifiAdmin.getWifiAPState() == 3 ? true : false;
		// The waiting view is shown even when the hotspot is already on. In that case no task is
		// started.
		showWaitingForConnect();
		if(!enable) {	
			// 打开热点
			System.out.println("creating_connection 1");
			connected_waiting_tv.setText(R.string.creating_connection);
			// Any running task is cancelled first so only one SetWifiAPTask acts on the hotspot at
			// a time. Its result comes back through this activity as listener.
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK && data!=null)
		{
			int scan_result = data.getExtras().getInt("around_scan_result");  
			// Result 1 creates our own hotspot and 3 joins the chosen one. Any other value is
			// ignored.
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
				// The receiver is registered before the join task starts, so network state changes
				// caused by the join are delivered.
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
				// The timeout countdown starts only if the timer was already created. Otherwise
				// the join has no timeout here.
				if (connectApWaitingTimer!=null) {
					Log.d(" [ConnectApWaitingTimer] ", " Start ! ");
					connectApWaitingTimer.start();
				}
			}
		}
	}
	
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
		// Hotspot status flags are reset so a new instance starts from "not created, not
		// connected".
		isWifiApCreatedStatus = false;
		isWifiApConnectedStatus = false;
		// Only receivers that were actually created are unregistered.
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
		embedServer.stopServer();
		embedServer = null;
		if(shakeDetecto!=null) shakeDetecto.stop();
	}
	
	private static void removeExistConnect()
	{
		if(mWifiManager!=null)
		{
			List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
			if(existingConfigs!=null) {
				for (WifiConfiguration existingConfig : existingConfigs) {
					// Removes every saved network whose SSID contains this marker. Nothing happens
					// without a WifiManager or saved configs.
					if(!TextUtils.isEmpty(existingConfig.SSID) && existingConfig.SSID.contains("KUC387126")) {
						mWifiManager.removeNetwork(existingConfig.networkId);
					}
			    }
			}
		}
	}

	public void close_toggleWifi() { 
		Boolean enable = wifiAdmin.getWifiAPState() == 3 ? true : false; 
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
		// The connected flag and host SSID are reset even when the hotspot was already off.
		is_connected_user = false;
		mHost_AP_SSID = "";
	}
	
	/**
	 * Set just before onClickSendToCreateHotSpot to mark what the share holds: 23 image, 22 video,
	 * 21 audio, 31 contact, 4 other file, 1 app. -1 means nothing has been set.
	 */
	private int IntentActionSendIndex = -1;
	public boolean IsShouldDelayIntentActionSend = false;
	public void onIntentActionSend() {
		// 第三方分享进来
		if(SplashActivity.mBundleByIntent!=null && !IsShouldDelayIntentActionSend) {
			if(SplashActivity.mBundleByIntent.containsKey(Intent.EXTRA_STREAM)) {
				Uri uri = (Uri)SplashActivity.mBundleByIntent.get(Intent.EXTRA_STREAM);
				String filePath = uri.getPath();
				FileInfo fileInfo = new FileInfo();
				// The kind of item is chosen by the media path segment of the shared uri. Anything
				// unmatched is treated as a plain file path.
				if(filePath.contains("/external/images/media")) {
					String[] mCursorCols =
			                new String[] {"_id", "_data", "_display_name",
			        		"_size", "mime_type", "title"};
					Cursor cursor = null;
					try {
					    CursorLoader loader = new CursorLoader(this, uri, mCursorCols, null, null, null);
					    cursor = loader.loadInBackground();
					    // Only the first row is used. An empty cursor queues nothing, but the
					    // bundle is still cleared afterwards.
					    if(cursor.getCount()>0) {
					    	cursor.moveToFirst();
					    	String fileid = cursor.getString(cursor.getColumnIndex("_id"));
							String filename = cursor.getString(cursor.getColumnIndex("_display_name"));
							String storagepath = cursor.getString(cursor.getColumnIndex("_data"));
							int id = Integer.parseInt(fileid);
							long fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
							// The extension is the text after the last dot, lowercased.
							// "IMG_01.JPG" gives "jpg". A name with no dot gives lastIndexOf -1,
							// so the whole name is used.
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
					    cursor = managedQuery(uri,mCursorCols, null, null, null);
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
								// The video's micro thumbnail becomes the list icon.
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
					    cursor = managedQuery(uri,mCursorCols, null, null, null);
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
							int IdIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
							String id = cur.getString(IdIndex);
							if(id.length() >0) {
								Cursor phonesCursor = getContentResolver().query(
											ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
											mCursorCols,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",new String[]{id},null);
									// Column order follows mCursorCols: 0 contact id, 1 name, 2
									// number, 3 photo id, 4 row id.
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
						// The list is cleared so exactly one contact is sent. The contact is added
						// even when no id or phone row was found.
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
				// Shared text carrying this marker is matched to an app by name. Nothing is queued
				// when no app matches.
				if(AppInfo.length()>0 && AppInfo.contains("Android应用程序")) {
					FileInfo AppFileInfo = appView.CheckAppByName(AppInfo);
					if(AppFileInfo!=null) {
						mOnItemClickiForSendList.add(AppFileInfo);
						IntentActionSendIndex = 1;
						onClickSendToCreateHotSpot();
					}
				}
			}
			// The shared bundle is cleared after handling, so the same share is not queued again
			// on the next resume. While IsShouldDelayIntentActionSend is true the bundle is kept
			// for a later call.
			SplashActivity.mBundleByIntent=null;
		}
	}

	/**
	 * With the hotspot up (state 3), this only shows success. Otherwise any pending share is
	 * processed.
	 */
	public void updateStatusDisplay() { 
		if (wifiAdmin.getWifiAPState() == 3) {
			connected_waiting_tv.setText(R.string.create_connect_success);
		} else {
			onIntentActionSend();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// While history is locked, tabs 0 to 3 are blocked. The history tab and its select and
		// delete actions still work.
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

	private boolean mResourcesInit = false;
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

}
