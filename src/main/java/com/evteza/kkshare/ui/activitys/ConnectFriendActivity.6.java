package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.Contact;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.receiver.ChangeFileReceiver;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.receiver.PackageReceiver;
import com.evteza.kkshare.ui.view.AppTabView;
import com.evteza.kkshare.ui.view.FileTabView;
import com.evteza.kkshare.ui.view.MediaTabView;
import com.evteza.kkshare.ui.view.SmsTabView;
import com.evteza.kkshare.ui.widget.CommonDialog;
import com.evteza.kkshare.utils.CommonUtils;
import com.evteza.kkshare.utils.FileSendUtils;
import com.evteza.kkshare.utils.SmsUtils;
import com.nineoldandroids.view.ViewPropertyAnimator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import rapidant.listener.FileReceiveListener;

public class ConnectFriendActivity extends Activity implements View.OnClickListener, BaseTask.TaskListener,
        PackageReceiver.PackageUpdateListener, Animation.AnimationListener, FileReceiveListener,
        ChangeFileReceiver.ChangeFileListener, LeavePeerReceiver.LeavePeerListener {

    /**
     * Static: the send button views are shared across all instances of this activity.
     */
    private static ImageView view_create_group;

    private static TextView txt_create_group;

    public static AppTabView appView = null;

    public static FileTabView fileView = null;

    public static MediaTabView mediaView = null;

    public SmsTabView smsView = null;

    public TextView mTxtAppCount;

    public TextView mTxtMediaCount;

    public TextView mTxtSmsCount;

    public TextView mTxtFileCount;

    public FileSendUtils mSendUtil;

    /**
     * Static: when true, the other tabs show lock images; set by onLockMainView and cleared by
     * onUnLockMainView.
     */
    public static boolean Lock_history_view_flag = false;

    /**
     * Index 4 is the tab switched to when a send starts.
     */
    public static int Selected_View_Index = 0;

    public static int Selected_View_Index_last = 0;

    /**
     * Sum of app_cnt, media_cnt, sms_cnt and file_cnt, recomputed before each use.
     */
    public static int mSelectedCnt = 0;

    public static ArrayList<FileInfo> mOnItemClickiForSendList;

    public static ArrayList<Sms> mOnItemClickiForSmsSendList;

    public static ArrayList<Contact> mOnItemClickiForSendContactList;

    public static ArrayList<FriendInfo> mselected_friend_list;

    public static ArrayList<FriendInfo> mCurAdd_friend_list;

    private static LinearLayout lv_join_group;

    private static LinearLayout lv_connect_group;

    public static boolean fileSendTaskFlag = false;

    public ImageView[] mImgMenu;

    public TextView[] mTvMenu;

    public View[] mViewMenu;

    public int[] resImgLockId;

    public int[] resImgNormalId;

    public int[] resImgPressedId;

    private ImageView mImgMenuAppFly;

    private ImageView mImgMenuMediaFly;

    private ImageView mImgMenuSmsFly;

    private ImageView mImgMenuFileFly;

    private View mViewTabbarFly;

    public ImageView[] mImgMenuFly;

    /**
     * -1 until set; onUnselectAllFile resets it to -1.
     */
    private int IntentActionSendIndex = -1;

    /**
     * True only while the fly animation before a send is running.
     */
    private boolean mIsButttonFly = false;

    public boolean mIsSendHint = false;

    public CommonDialog mDlgSendHint = null;

    public CommonDialog mDlgSendBack = null;

    boolean mLvJoinGroupAnimaFlag = false;

    boolean mLvConnectGroupAnimaFlag = false;

    /**
     * Combined list handed to the send utility; it is reused as is while not empty.
     */
    public ArrayList<FileInfo> mSelectedAllFileInfoList = new ArrayList<FileInfo>();

    public ArrayList<FileInfo> mSelectedAppFileInfoList = new ArrayList<FileInfo>();

    public ArrayList<FileInfo> mSelectedImageFileInfoList = new ArrayList<FileInfo>();

    public ArrayList<FileInfo> mSelectedMusicFileInfoList = new ArrayList<FileInfo>();

    public ArrayList<FileInfo> mSelectedVideoFileInfoList = new ArrayList<FileInfo>();

    public ArrayList<Contact> mSelectedContactInfoList = new ArrayList<Contact>();

    public ArrayList<FileInfo> mSelectedInboxFileInfoList = new ArrayList<FileInfo>();

    public ArrayList<FileInfo> mSelectedSdcardFileInfoList = new ArrayList<FileInfo>();

    public ArrayList<Sms> mSelectedSmsList = new ArrayList<Sms>();

    /**
     * media_cnt groups image, audio and video; file_cnt groups inbox and sdcard; sms_cnt groups
     * contact and SMS file counts.
     */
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

    private AlphaAnimation mAlphaAnim;

    /**
     * Every fly icon heads for the left edge of the send button. An empty category gets duration
     * 0, so its icon jumps straight there and only categories with a selection are seen to fly.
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

        // 360 * 16 = 5760 degrees, sixteen full turns within the 1200 ms flight.
        ViewPropertyAnimator.animate(mImgMenuAppFly).rotationBy(360 * 16);
        // The target y is the negative of the tab bar's top, which moves the icon up by exactly
        // the tab bar's offset.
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
     * The selected tab shows its pressed image. The others show the lock image while the history
     * view is locked and the normal image otherwise.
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
     * The pressed and lock images are set first, then the icons are placed before they start
     * moving.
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
                // A 100 ms wait, then the flight, then 1500 ms, longer than the 1200 ms animation,
                // so the result step runs once the icons have arrived.
                CommonUtils.sleep(100);
                onMoveFlyButton();
                CommonUtils.sleep(1500);
                return null;
            }

            @Override
            public void onTaskResult(int taskid, Object param, Object result) {
                // The previous tab is saved before switching to index 4, so it still holds the tab
                // the user came from.
                mIsButttonFly = false;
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
     * The flag is set before the loop, so every tab but the selected one always gets the lock
     * image and lock colour.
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
     * The flag is cleared before the loop, so every tab but the selected one always gets the
     * normal image and title colour.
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
     * Runs only while a friend is connected. The selected friend list is duplicated first, and
     * onSendAllFile duplicates it again.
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
     * Replaces any earlier entry, so the current list holds at most this one user.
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
     * Sends to the just-added user in one of three states: the send-back dialog is open, the send
     * hint is shown, or a file send task is active. In any other state nothing is sent and the
     * user stays in the list.
     */
    private void onSendAllFileToCurrentUse() {
        if (mCurAdd_friend_list.size() > 0) {
            if (mDlgSendBack != null) {
                mDlgSendBack.setCancelable(true);
                mDlgSendBack.dismiss();
                // The dialog reference is cleared before sending, so this branch is taken only
                // once per dialog.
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
     * Sends the current selection to the given friends. Sources are tried in a fixed order:
     * clicked SMS, then clicked contacts, then clicked files, and only when all three are empty
     * the per-tab selection lists.
     */
    private void onSendAllFile(ArrayList<FriendInfo> friendInfoList) {

        // The total counts only the four top-level categories; the nested counters (image, audio,
        // inbox, contacts and so on) are already included in these.
        mSelectedCnt = app_cnt + media_cnt + sms_cnt + file_cnt;
        if ((mSelectedCnt > 0) || (mOnItemClickiForSmsSendList.size() > 0)
                || (mOnItemClickiForSendContactList.size() > 0) || (mOnItemClickiForSendList.size() > 0)) {
            if (Selected_View_Index != 4) {
                setSelected(4);
            }

            if (!Lock_history_view_flag) {
                lockHistoryView();
            }

            // The send utility and the export get duplicates, so the caller's friend list is never
            // the one handed on.
            ArrayList<FriendInfo> newFriendInfoList = new ArrayList<FriendInfo>();
            for (int i = 0; i < friendInfoList.size(); i++) {
                FriendInfo info = friendInfoList.get(i).duplicate();
                newFriendInfoList.add(info);
            }

            if (mOnItemClickiForSmsSendList.size() > 0) {
                // The clicked SMS are exported as one XML file and appended to the combined list,
                // which is then sent as a whole.
                mSelectedAllFileInfoList.add(SmsUtils.exportSms2Xml(mOnItemClickiForSmsSendList));
                mSendUtil.sendFile(mSelectedAllFileInfoList, newFriendInfoList);
            } else if (mOnItemClickiForSendContactList.size() > 0) {
                startExportContact(this, mOnItemClickiForSendContactList, false);
            } else if (mOnItemClickiForSendList.size() > 0) {
                mSendUtil.sendFile(mOnItemClickiForSendList, newFriendInfoList);
            } else {
                // A non-empty combined list is sent again as it stands, without rebuilding, so it
                // must be cleared (as onUnselectAllFile does) before a new selection is gathered.
                if (mSelectedAllFileInfoList.size() == 0) {
                    if (app_cnt != 0) {
                        for (int i = 0; i < mSelectedAppFileInfoList.size(); i++) {
                            FileInfo info = mSelectedAppFileInfoList.get(i).duplicate();
                            // Each file copy records the number of recipients, e.g. 3 friends
                            // gives a user count of 3.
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

                    // Selected SMS become one XML file added after all regular files.
                    if (file_sms_cnt != 0) {
                        mSelectedAllFileInfoList.add(SmsUtils.exportSms2Xml(mSelectedSmsList));
                    }
                    // When contacts are selected, onSendContact is called in place of sendFile
                    // here, so the files gathered above are not sent from this method.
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
     * The join and connect animations exclude each other. Each flag clears the other, and since
     * both share one AlphaAnimation it is first removed from the other layout before being
     * attached here. Calling again while already running does nothing.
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
     * With nothing selected the send button shows the grey hint and the join group pulses;
     * otherwise it shows the active button and the connect group pulses.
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
     * Clears every selection and resets the counters. Each parent counter is reset only after its
     * nested counters, e.g. media_cnt after image, audio and video.
     */
    public void onUnselectAllFile() {
        mSelectedCnt = app_cnt + media_cnt + sms_cnt + file_cnt;
        if (mSelectedCnt != 0) {
            if (app_cnt != 0) {
                // Items are unchecked before the list is cleared, and the tab refresh that follows
                // redraws them as unselected.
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

            // The SMS tab counter also covers selected contacts and SMS, so both are reset under
            // it.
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
        // These lists and the intent index are reset even when no counter was set, so a resend in
        // onSendAllFile cannot reuse a stale combined list.
        mSelectedAllFileInfoList.clear();
        mOnItemClickiForSmsSendList.clear();
        mOnItemClickiForSendContactList.clear();
        mOnItemClickiForSendList.clear();
        IntentActionSendIndex = -1;
        startLvJoinGroupAnimation();
    }
}
