package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTabView;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.config.ConfigInfo;
import com.evteza.kkshare.config.CustomerConfig;
import com.evteza.kkshare.receiver.ChangeFileReceiver;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.receiver.PackageReceiver;
import com.evteza.kkshare.ui.view.AppTabView;
import com.evteza.kkshare.ui.view.FileTabView;
import com.evteza.kkshare.ui.view.HistoryTabView;
import com.evteza.kkshare.ui.view.MediaTabView;
import com.evteza.kkshare.ui.view.QuickMenuAction;
import com.evteza.kkshare.ui.view.SmsTabView;
import com.evteza.kkshare.ui.widget.ViewPagerCanFrozen;
import com.evteza.kkshare.utils.CommonUtils;
import com.evteza.kkshare.utils.ImageDownloadTask;
import com.evteza.kkshare.wifihotspot.net.NetFriendStatusThread;
import java.util.ArrayList;
import java.util.TimerTask;
import rapidant.listener.FileReceiveListener;

/**
 * Connected friend main page
 */
public class ConnectFriendActivity extends Activity implements View.OnClickListener,
		BaseTask.TaskListener,PackageReceiver.PackageUpdateListener, Animation.AnimationListener ,
		FileReceiveListener,ChangeFileReceiver.ChangeFileListener,LeavePeerReceiver.LeavePeerListener{

    public static ConnectFriendActivity instance = null;
    private LocalActivityManager manager = null;
    private ArrayList<BaseTabView> pager_listViews;
    public static AppTabView appView;
    public static MediaTabView mediaView;
    public SmsTabView smsView;
    public QuickMenuAction qma;
    public static FileTabView fileView;
	public HistoryTabView historyView;
	public static boolean Lock_history_view_flag = false ;

	private TextView connected_waiting_tv;
    public static WifiManager mWifiManager;
    public static ConfigInfo mConfig;
	protected static NetFriendStatusThread netThreadHelper;
    private CountDownTimer connectApWaitingTimer=null;
    private CountDownTimer noResponseTimer =null;
    private String mConnected_AP_SSID="";
	/**
	 * Last address returned by GetConnectedHostIpAddress; it may be null.
	 */
	private static String mHostIp = null;
	/**
	 * Last shake score from onSensorChanged, shared through a static field.
	 */
	public static float delta = 0.00f;
	private MyPagerAdapter mpAdapter = null;
	public static int hostAvatarIndex = 0;
    /**
     * Set after the first handled CONNECTED broadcast for a friend's hotspot.
     */
    public boolean isWifiApConnectedStatus = false;

    private static boolean isHelloMsgSendStop = false;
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

	        // With an empty list the inflated row is returned unbound.
	        if(friend_connect_list == null || friend_connect_list.size() == 0) return view;

	        FriendInfo user = friend_connect_list.get(position);

        	// A "custom_avatar" value downloads the image from the peer on port 8888 and records
        	// the index as file-based under the key "name_ip". A one-character value indexes
        	// AVATARS_ARRAY. Anything else shows the default avatar.
        	if(user.getAvatar().equals("custom_avatar")){
        		ImageDownloadTask downtask = new ImageDownloadTask(mContext,
                    friend_info_Avatar_Iv);
            	String imagemodifiedUrl = "http://"+user.getIp()+":8888/?type=modified";
            	String imageUrl= "http://"+user.getIp()+":8888/?type=avatar&id=" + user.getUserName();
            	     downtask.execute(user.getUserName(),user.getIp(),imagemodifiedUrl,imageUrl);
                mConfig.setOtherAvatarIndex(user.getUserName()+"_"+user.getIp(), CustomerConfig.Avatar_Index_By_File);
        	}else if(user.getAvatar().length()==1){
                friend_info_Avatar_Iv.setBackgroundResource(CustomerConfig.AVATARS_ARRAY[Integer.parseInt(user.getAvatar())]);
                mConfig.setOtherAvatarIndex(user.getUserName()+"_"+user.getIp(), Integer.parseInt(user.getAvatar()));
            }else{
                friend_info_Avatar_Iv.setImageDrawable(res.getDrawable(R.drawable.friend_avatar_1));
            }

	       // Both branches set visibility, so a recycled row does not keep another friend's
	       // selection frame.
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

		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPagerCanFrozen) arg0).removeView(mListViews.get(arg1));
		}

		public void finishUpdate(View arg0) {
		}

		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Inserts at child index 0 and returns the page view itself. That is why isViewFromObject
		 * can compare by identity. The container must be a ViewPagerCanFrozen or the cast fails.
		 */
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPagerCanFrozen) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved, so pages are rebuilt from mListViews.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}

	}

	/**
	 * WiFi Connected Receiver
	 */

	private class NetWorkStatusReceiver extends BroadcastReceiver {
		public void onReceive(Context ctx, Intent intent) {

			String action = intent.getAction();
			Log.d(" NetWorkStatusReceiver action= " , action) ;
            ConnectivityManager conMan = (ConnectivityManager) ConnectFriendActivity.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo.State wifistate = conMan
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

			Log.d(" NetWorkStatusReceiver wifistate= " ,  wifistate.name()) ;
			Log.d(" NetWorkStatusReceiver connectionInfo= " , mWifiManager.getConnectionInfo().toString()) ;

			// A missing connection info or SSID counts as a disconnect. Cleanup runs only if a
			// hotspot connection was established earlier, so repeated disconnect broadcasts are
			// ignored.
			if(mWifiManager.getConnectionInfo()==null ||
                mWifiManager.getConnectionInfo().getSSID()==null ||
                wifistate == NetworkInfo.State.DISCONNECTED){
			    if(isWifiApConnectedStatus ){
                    Log.d(" [NetWorkStatusReceiver] ", " HotSpot Closed ");
                    RestoreNonConnectionStatus();
                    // Reaches the timer through the static instance, so instance must be set while
                    // this receiver is registered.
                    if(instance.noResponseTimer!=null){
                        Log.d(" [NoResponseWaitTimer] ", " Cancel ! ");
                        instance.noResponseTimer.cancel();
                    }
                    broadcastForPeerAllLeave();
                }
                return;
            }

			// Only acts while the joining text is on screen and visible. Broadcasts outside a
			// connection attempt fall through without effect.
			boolean iswaiting_connecting = connected_waiting_tv.getText().equals(getString(R.string.joining_connection))&&connected_waiting_tv.isShown();
			String ssid = mWifiManager.getConnectionInfo().getSSID();
			if(ssid!=null)Log.d(" [NetWorkStatusReceiver] connected is = " , ssid+",wifistate = "+wifistate+", is waiting = "+iswaiting_connecting);
			if(mConnected_AP_SSID!=null)Log.d(" [NetWorkStatusReceiver] connected is = " , mConnected_AP_SSID);
			// Only networks whose SSID contains this marker are treated as a friend's hotspot.
			if (ssid!=null&&ssid.contains("KUC387126") && iswaiting_connecting) {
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
                            // The status flag makes this block run once per connection, even
                            // though CONNECTED broadcasts can repeat. The avatar index is sent
                            // before connecting.
                            if (!isWifiApConnectedStatus) {
                                netThreadHelper.setMyAvatarIndex(hostAvatarIndex);
                                // No server connection is made when the derived hotspot address
                                // equals this device's own address.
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

    public interface OnShakeListener {
        void onShake();
    }
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Resumes the embedded activities and closes any open quick menu on every page change,
		 * even when the history lock is set.
		 */
		public void onPageSelected(int arg0) {
			manager.dispatchResume();
			if (ConnectFriendActivity.this.qma != null) {
				ConnectFriendActivity.this.qma.dismiss();
			}
			// While the history lock is set, tab highlighting and the page refresh are skipped.
			// Positions 0 to 4 map to app, media, sms, file and history. Each case puts the view
			// currently held in its field back into the list before refreshing.
			if (!Lock_history_view_flag){
				switch (arg0) {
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

    /**
     *  Send Hello Message Handle Task
     */

    private static class SendHelloMsgTask extends TimerTask{
        /**
         * Runs on the timer thread and only posts a message. Setting isHelloMsgSendStop stops the
         * posts while the timer keeps firing.
         */
        public void run() {
            if(!isHelloMsgSendStop){
                helloMsgSendHandler.sendEmptyMessage(0);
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

        static final int UPDATE_INTERVAL = 100;

        public ShakeDetector(Context context) {
            mContext = context;
            mSensorManager = (SensorManager) mContext
            .getSystemService(Context.SENSOR_SERVICE);
            mListeners = new ArrayList<OnShakeListener>();
        }

        /**
         * A listener already present is not added again, so it is notified once per shake.
         */
        public void registerOnShakeListener(OnShakeListener listener) {
            if (!mListeners.contains(listener)) mListeners.add(listener);
        }

        public void unregisterOnShakeListener(OnShakeListener listener) {
            mListeners.remove(listener);
        }

        /**
         * Throws UnsupportedOperationException if there is no sensor service or accelerometer, or
         * registration fails. Callers must catch it to run without shake support.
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
         * Computes a shake score from the change in acceleration since the last accepted sample,
         * per millisecond, scaled by 10000. A vector change of 6 over 100 ms gives 6 / 100 * 10000
         * = 600, which passes the 500 threshold. At the 100 ms minimum spacing, the change must
         * exceed 5.
         */
        public void onSensorChanged(SensorEvent event) {
            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - mLastUpdateTime;
            // Samples closer than UPDATE_INTERVAL are dropped without updating the last values, so
            // each delta spans at least 100 ms. The first sample compares against zero with a huge
            // diffTime, so its score stays near zero.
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
