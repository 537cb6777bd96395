package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.config.ConfigInfo;
import com.evteza.kkshare.receiver.ChangeFileReceiver;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.receiver.PackageReceiver;
import com.evteza.kkshare.ui.view.AppTabView;
import com.evteza.kkshare.ui.view.FileTabView;
import com.evteza.kkshare.ui.view.HistoryTabView;
import com.evteza.kkshare.ui.view.HorizontialListView;
import com.evteza.kkshare.ui.view.MediaTabView;
import com.evteza.kkshare.ui.view.SmsTabView;
import com.evteza.kkshare.ui.widget.CommonDialog;
import com.evteza.kkshare.ui.widget.ViewPagerCanFrozen;
import com.evteza.kkshare.utils.DBUtil;
import com.nineoldandroids.view.ViewPropertyAnimator;
import java.util.ArrayList;
import rapidant.listener.FileReceiveListener;

/**
 * Activity for sharing files with connected friends: sets up the views, menus and tab pagers,
 * and handles sort choices in the sequence dialog.
 */
public class ConnectFriendActivity extends Activity implements
		View.OnClickListener, BaseTask.TaskListener, PackageReceiver.PackageUpdateListener,
		Animation.AnimationListener,  FileReceiveListener, ChangeFileReceiver.ChangeFileListener, LeavePeerReceiver.LeavePeerListener {

	private LocalActivityManager manager = null;
	public View[] mViewMenu;
	private View mViewTabbar;
	private View mViewMenuHistoryBar;
	private View mViewMenuBackHistory;
	private View mViewMenuDeleteHistory;
	private TextView mTxtDeleteHistory;
	private View mMenuApp;
	private View mMenuMedia;
	private View mMenuSms;
	private View mMenuFile;
	private View mMenuHistory;
	private View mViewLine;
	public TextView mTxtAppCount;
	public TextView mTxtMediaCount;
	public TextView mTxtSmsCount;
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
	public TextView[] mTvMenu;
	private View mViewBottombar;
	private View mViewTabbarFly;
	public ImageView[] mImgMenuFly;
	// Menu Fly Image
	private ImageView mImgMenuAppFly;
	private ImageView mImgMenuMediaFly;
	private ImageView mImgMenuSmsFly;
	private ImageView mImgMenuFileFly;
	public ImageView[] mImgMenu;
	private int mFooterBarHeight;
	private RelativeLayout.LayoutParams paramPager;

	public int[] resImgNormalId;
	public int[] resImgPressedId;

	public int[] resImgLockId;

	public ViewPagerCanFrozen mPager;

	// pagers views
	public static AppTabView appView;
	public static MediaTabView mediaView;
	public SmsTabView smsView;
	public static FileTabView fileView;
	public  HistoryTabView historyView;

	private boolean INIT_FLAG_APP_VIEW     = false;
	private boolean INIT_FLAG_HISTORY_VIEW = false;

	private LinearLayout waiting_for_connect;
	private ImageView mImgIcShake;
	private AnimationDrawable animDrawable;

	private TextView message1 = null;
	private TextView message2 = null;
	private TextView message3 = null;
	private TextView message4 = null;
	
	private static LinearLayout lv_join_group = null;
	private static LinearLayout lv_connect_group = null;

	private static LinearLayout topbar_default_linear = null;
	private static RelativeLayout topbar_connected_linear = null;

	private static ImageView view_create_group = null;
	private static TextView txt_create_group = null;
	private static RelativeLayout messenger_help_layout=null;

	private static ImageView btn_title_invite_iv = null;
	private static TextView btn_title_invite_tv = null;

	public static ArrayList<FriendInfo> connected_friend_list;
	private static LinearLayout connected_friends_linear = null;
	private HorizontialListView connected_friends_listview=null;

	private static LinearLayout connected_waiting_linear = null;
	private TextView connected_waiting_tv = null;

  	public static ConfigInfo mConfig; 
  	private AlphaAnimation mAlphaAnim;
  	
  	public DBUtil mDBUtil;
  	
  	// sequence flag
	public  static  int Selected_View_Index = 0;
	public  CommonDialog mDlgSequence = null;
	private int mApConnectCmd = 0;
 
	//应用的单选按钮
	private RadioGroup 	m_RadioGroupForSequence = null;
	// selected app files
	public  ArrayList<FileInfo> mSelectedAppFileInfoList 	= new ArrayList<FileInfo>(); 

	public RelativeLayout main_view;
	// files count
	private int media_cnt  = 0;
 	private int image_cnt  = 0;
 	private int audio_cnt  = 0;
 	private int video_cnt  = 0;
 	private int app_cnt    = 0;
	/**
	 * 初始化UI
	 */
	protected void initUI(Bundle savedInstanceState) {
		super.setContentView(R.layout.base_activity);
		
		// state1 separate views
		waiting_for_connect  = (LinearLayout)findViewById(R.id.waiting_for_connect);
		
		main_view=(RelativeLayout)findViewById(R.id.main_view);
		
		// Tab Bar
		mViewTabbar = (View)findViewById(R.id.view_tabbar);
		// History Menu Bar
		mViewMenuHistoryBar = (View)findViewById(R.id.view_menu_history_bar);
		mViewMenuBackHistory = (View)findViewById(R.id.view_menu_all_select_history);
		mViewMenuDeleteHistory = (View)findViewById(R.id.view_menu_delete_history);
		mTxtDeleteHistory = (TextView)findViewById(R.id.txt_delete_history);
		mViewMenuBackHistory.setOnClickListener(this);
		mViewMenuDeleteHistory.setOnClickListener(this);
		// Footer Bar
		mMenuApp = (View)findViewById(R.id.view_menu_app);
		mMenuMedia = (View)findViewById(R.id.view_menu_media);
		mMenuSms = (View)findViewById(R.id.view_menu_sms);
		mMenuFile = (View)findViewById(R.id.view_menu_file);
		mMenuHistory = (View)findViewById(R.id.view_menu_history);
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
		mViewLine = (View)findViewById(R.id.view_line);
		mTxtAppCount = (TextView)findViewById(R.id.txt_app_count);
		mTxtMediaCount = (TextView)findViewById(R.id.txt_media_count);
		mTxtSmsCount = (TextView)findViewById(R.id.txt_sms_count);
		mTxtFileCount = (TextView)findViewById(R.id.txt_file_count);
		mMenuApp.setOnClickListener(this);
		mMenuMedia.setOnClickListener(this);
		mMenuSms.setOnClickListener(this);
		mMenuFile.setOnClickListener(this);
		mMenuHistory.setOnClickListener(this);

		mViewBottombar = (View)findViewById(R.id.bottombar_view);
		// menu fly
		mViewTabbarFly = (View)findViewById(R.id.view_tabbar_fly);
		mImgMenuAppFly = (ImageView)findViewById(R.id.img_menu_app_fly);
		mImgMenuMediaFly = (ImageView)findViewById(R.id.img_menu_media_fly);
		mImgMenuSmsFly = (ImageView)findViewById(R.id.img_menu_sms_fly);
		mImgMenuFileFly = (ImageView)findViewById(R.id.img_menu_file_fly);
		// A zero duration makes the alpha change take effect at once, so the fly icons start
		// hidden without a visible fade.
		ViewPropertyAnimator.animate(mImgMenuAppFly).setDuration(0);
		ViewPropertyAnimator.animate(mImgMenuAppFly).alpha(0);
		ViewPropertyAnimator.animate(mImgMenuMediaFly).setDuration(0);
		ViewPropertyAnimator.animate(mImgMenuMediaFly).alpha(0);
		ViewPropertyAnimator.animate(mImgMenuSmsFly).setDuration(0);
		ViewPropertyAnimator.animate(mImgMenuSmsFly).alpha(0);
		ViewPropertyAnimator.animate(mImgMenuFileFly).setDuration(0);
		ViewPropertyAnimator.animate(mImgMenuFileFly).alpha(0);

		// These arrays are index-aligned as app, media, sms, file, history, and the resource id
		// arrays below use the same order.
		mViewMenu = new View[]{
				mMenuApp, mMenuMedia, mMenuSms, mMenuFile, mMenuHistory
		};
		mImgMenu = new ImageView[]{
				mImgMenuApp, mImgMenuMedia, mImgMenuSms, mImgMenuFile, mImgMenuHistory
		};
		// The fly array has only four entries and no history image, so index 4 is valid in the
		// other arrays but not here.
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
		// Passing savedInstanceState lets the manager restore state for its embedded activities.
		manager.dispatchCreate(savedInstanceState);

		// init pager views
		appView     = new AppTabView(  this);
		mediaView   = new MediaTabView(this);
		smsView     = new SmsTabView(  this);
		fileView    = new FileTabView( this);
		historyView = new HistoryTabView(this);

		// The pager is set up only after all five tab views exist, which it presumably uses as
		// pages.
		InitViewPager();

		// Only the app and history views are initialized here; the flags record that this was
		// done.
		appView.initUI();
  		INIT_FLAG_APP_VIEW = true;

		historyView.initUI();
		INIT_FLAG_HISTORY_VIEW = true;

		mAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
		mAlphaAnim.setDuration(500);
		// This fades fully out and back in forever, giving a 1-second cycle made of two 500 ms
		// halves.
		mAlphaAnim.setRepeatCount(Animation.INFINITE);
		mAlphaAnim.setRepeatMode(Animation.REVERSE);
		
		mImgIcShake = (ImageView) findViewById(R.id.ic_shake);
		mImgIcShake.setBackgroundResource(R.drawable.waiting_shake);
		// The waiting_shake resource must be an animation drawable, or this cast throws.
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
		lv_join_group.setAnimation(mAlphaAnim);
		mAlphaAnim.start();
		txt_create_group = (TextView) findViewById(R.id.txt_create_group);
		
		messenger_help_layout = (RelativeLayout)findViewById(R.id.messenger_help);
		messenger_help_layout.setVisibility(View.GONE);
		
		btn_title_invite_iv = (ImageView)findViewById(R.id.btn_title_invite_iv);
		btn_title_invite_tv = (TextView)findViewById(R.id.btn_title_invite_tv);
		
		connected_friends_linear =(LinearLayout)findViewById(R.id.connected_friends_linear);
		connected_friends_listview = (HorizontialListView)findViewById(R.id.connected_friends_listview);
		connected_friends_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
 			@Override
			public void onItemClick(AdapterView<?> _av, View v, int position, long id) {
   				// The position indexes the shared static friend list, so that list must stay in
   				// step with what the list view shows.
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
		// The pager stops 20 pixels short of the tab bar's height, so it overlaps the bar by 20.
		// For example, a bar of 100 gives a margin of 80. The bar's height must be a fixed size in
		// the layout, because MATCH_PARENT or WRAP_CONTENT would produce a negative margin.
		paramPager.bottomMargin = mFooterBarHeight - 20;
		mPager.setLayoutParams(paramPager);
   	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		// The AP connect command starts at 0 each time data is initialized.
		mApConnectCmd = 0;
		// The database helper gets the application context rather than this activity.
		mDBUtil = new DBUtil(getApplicationContext());
	}
  
	// refresh UI for the sort
	public void onRefreshAppForSort(){
		// Re-sorting rebuilds the app list, so earlier selections are discarded and the count
		// badge is hidden.
		appView.refreshUI();
		// The list is created with the field, so the null check only matters if another class
		// replaces it.
		if ( mSelectedAppFileInfoList != null && mSelectedAppFileInfoList.size() > 0 )
			mSelectedAppFileInfoList.clear();
		mTxtAppCount.setVisibility(View.GONE);
		mTxtAppCount.setText("");
		// The list was just cleared, so this always sets app_cnt to 0 before the send button is
		// updated.
		app_cnt  = mSelectedAppFileInfoList.size();
		onUpdateSendBtn();
	}
	
	public void onRefreshImageFile(){
		mediaView.refreshImageUI(true);
		// The media total is rebuilt from audio and video only, so images selected before this
		// refresh no longer count toward it; image_cnt itself is left as it was.
		media_cnt = audio_cnt + video_cnt;
		onUpdateSendBtn();	
	}		

	public void onRefreshMusicFile(){
		mediaView.refreshMusicUI(true);
		// Same rule as for images: music selections are dropped from the media total and the other
		// two counts are kept.
		media_cnt = image_cnt + video_cnt;
		onUpdateSendBtn();	
	}		

	public void onRefreshVideoFile(){
		mediaView.refreshVideoUI(true);
		// Same rule again: video selections are dropped from the media total.
		media_cnt = image_cnt + audio_cnt;
		onUpdateSendBtn();		
	}		
	
	public void onDlgForSequence(){
		View layout = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.kdialog_sequence, null);
		// The group is kept in a field because the OK handler reads it; opening a new dialog
		// replaces it.
		m_RadioGroupForSequence = (RadioGroup)layout.findViewById(R.id.RadioGroup01);
		// Sort codes map to buttons out of order: 1 is RadioButton01, 2 is RadioButton03 and 3 is
		// RadioButton02. The OK handler below applies the inverse mapping, so both places must
		// change together.
		if ( Selected_View_Index == 0 ){
			m_RadioGroupForSequence.clearCheck();
			// mConfig is static and must be set before this dialog is opened.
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
		// For any other view index the radio group keeps whatever the inflated layout checks by
		// default.
		if ( Selected_View_Index == 1 ){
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
								// This reverses the mapping used when the dialog opens:
								// RadioButton01 stores 1, RadioButton02 stores 3 and RadioButton03
								// stores 2. With nothing checked the id is -1, so no setting
								// changes and the dialog just closes.
								switch (m_RadioGroupForSequence.getCheckedRadioButtonId()) {  
						            case R.id.RadioButton01:
						            	// Only view index 0 (apps) and 1 (media) store a sort; any
						            	// other index falls to default and only dismisses the
						            	// dialog.
						            	switch ( Selected_View_Index ){
							            	case 0:    //App List
						            			mConfig.setSortApp(1);
						            			onRefreshAppForSort();
						            			break;
							            	case 1:    //Media List
							            		// Media tab indexes are 0 for images, 1 for music
							            		// and 2 for video, matching how the dialog
							            		// preselects its button.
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
									// The reference is cleared so that a null mDlgSequence means
									// no sort dialog is showing.
									mDlgSequence = null;
							}
						});
		mDlgSequence = customBuilder.create();
		mDlgSequence.show();		
 	}
	
}
