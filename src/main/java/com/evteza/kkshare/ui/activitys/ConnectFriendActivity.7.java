package com.evteza.kkshare.ui.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.evteza.kkshare.R;
import com.evteza.kkshare.base.BaseTask;
import com.evteza.kkshare.been.Contact;
import com.evteza.kkshare.been.FileInfo;
import com.evteza.kkshare.been.FriendInfo;
import com.evteza.kkshare.been.Sms;
import com.evteza.kkshare.been.UserHistory;
import com.evteza.kkshare.config.ConfigInfo;
import com.evteza.kkshare.contacts.ConntactBackupSettings;
import com.evteza.kkshare.contacts.ContactManager;
import com.evteza.kkshare.contacts.ContactXMLFunctions;
import com.evteza.kkshare.contacts.PhoneContacts;
import com.evteza.kkshare.receiver.ChangeFileReceiver;
import com.evteza.kkshare.receiver.LeavePeerReceiver;
import com.evteza.kkshare.receiver.PackageReceiver;
import com.evteza.kkshare.ui.widget.CommonDialog;
import com.evteza.kkshare.utils.CommonUtils;
import com.evteza.kkshare.wifihotspot.tools.WifiAdmin;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import rapidant.listener.FileReceiveListener;

public class ConnectFriendActivity extends Activity implements
        View.OnClickListener, BaseTask.TaskListener, PackageReceiver.PackageUpdateListener, Animation.AnimationListener,
        FileReceiveListener, ChangeFileReceiver.ChangeFileListener, LeavePeerReceiver.LeavePeerListener {

    private static ImageView btn_title_invite_iv;
    private static TextView btn_title_invite_tv;
    public static ArrayList<FriendInfo> connected_friend_list;
    public static ConfigInfo mConfig;
    public static ArrayList<FriendInfo> mCurAdd_friend_list;
    public static WifiManager mWifiManager;
    private static RelativeLayout messenger_help_layout;
    public static WifiAdmin wifiAdmin;
    public static int Selected_View_Index = 0;
    public static int Selected_View_Index_last = 0;
    public static int mSelectedCnt = 0;

    public static ArrayList<Contact> mOnItemClickiForSendContactList;
    public static ArrayList<FileInfo> mOnItemClickiForSendList;
    public static ArrayList<Sms> mOnItemClickiForSmsSendList;
    public static boolean fileSendTaskFlag = false;
    private int IntentActionSendIndex = -1;
    public static boolean mPopupFlagForContactSending = false;

    private boolean mIsButttonFly = false;

    public boolean mIsSendHint = false;
    public CommonDialog mDlgSendHint = null;
    public CommonDialog mDlgSendBack = null;
    public CommonDialog mDlgReceiveBack = null;
    public boolean isOtherFileExceptSmsToReceive = false;


    public void onClickSendToCreateHotSpot()
    {
        // The fly animation starts only while no fly is already in progress.
        if(mIsButttonFly == false)
        { onFlyButtonBeforeSend();}
    }


    public void onCloseAllDlg()
    {
        // The main view is restored only when the send hint was actually up.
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

        // The history view is unlocked only if it is currently locked.
        if(Lock_history_view_flag==true){ unlockHistoryView();}

        // The three static item-click lists must already be assigned, or these clear() calls throw
        // NullPointerException. Resetting IntentActionSendIndex to -1 sends onAdjustSendItem back
        // to its selection-based branch.
        mSelectedAllFileInfoList.clear();
        mOnItemClickiForSmsSendList.clear();
        mOnItemClickiForSendContactList.clear();
        mOnItemClickiForSendList.clear();
        IntentActionSendIndex = -1;
    }

    public void onSetSendBtnShowOrHide()
    {
        // With no connected friend, the send button's visibility is left as it is.
        if(connected_friend_list.size() > 0)
        {
            String selfIP = GetConnectedHostIpAddress();

            // A non-empty IP that is not an AP address hides the send help. An empty or AP address
            // shows the send button, but only when no send task is running.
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

    public void onAdjustSendItem()
    {
        // Each send-intent index sets exactly one row to 1 and the rest to 0. 4 marks row 4, 21-23
        // row 2, 1 row 1, 31/32 row 3. The reset value -1 and any other index fall through to the
        // selection-based branch.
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
            // The per-type counts are shown only when mSelectedCnt is non-zero and none of the
            // three item-click lists holds anything. mSelectedCnt is only recomputed in
            // onDlgForSendHint, so that must run first, as the send-back dialog does.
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

                // While the history view (index 4) is showing, the hint marks the view the user
                // came from. If Selected_View_Index_last is also 4, the value stays 4, hits the
                // default case and all four rows stay at 0.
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

    public void onDlgForSendHint()
    {

        // The total is the sum of the four type counters, e.g. 2 apps + 3 media + 0 sms + 1 file
        // gives 6.
        mSelectedCnt = (app_cnt+media_cnt+sms_cnt+file_cnt);
        // The dialog is built only once per hint and only when there is something to send, either
        // counted items or item-click selections.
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


                                    // Quitting does nothing unless the AP state is 3 or Wi-Fi is
                                    // on. Because the dialog is non-cancelable, it then stays up.
                                    if(wifiAdmin.getWifiAPState()==3 || mWifiManager.isWifiEnabled())
                                    {
                                        onUnselectAllFile();
                                        setSelected(Selected_View_Index_last);
                                        mIsSendHint = false;
                                        closeHotSpot();
                                        unlockHistoryView();

                                        // Cancelability is restored before dismissing, because the
                                        // builder created the dialog with setCancelable(false).
                                        mDlgSendHint.setCancelable(true);
                                        dialog.dismiss();
                                    }


                                }
                            }).setCancelable(false);
            mDlgSendHint = customBuilder.create();

        }
    }


    private RadioGroup m_RadioGroupForSendBack;

    public void onDlgForSendAllFileBack()
    {
        // No send-back prompt is shown while a send task is running. Otherwise the list of friends
        // added this round is cleared first.
        if(fileSendTaskFlag) { return;}
        else if(fileSendTaskFlag==false) { mCurAdd_friend_list.clear();}

        // Only one send-back dialog exists at a time. It is set to null on click and in
        // onCloseAllDlg, so a later call can build a new one.
        if(mDlgSendBack == null)
        {
            // The alert sound plays only when the bell setting is exactly 1.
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
                                            // Order matters here: onDlgForSendHint refreshes
                                            // mSelectedCnt, which onAdjustSendItem reads.
                                            onDlgForSendHint();
                                            showWaitingForConnect();
                                            onAdjustSendItem();
                                            break;
                                        case R.id.RadioButton02:
                                            showMainView();
                                            onUnselectAllFile();
                                            unlockHistoryView();
                                            // Index 4 is skipped so the history view is not
                                            // reselected as the main view.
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

                                    // The field is cleared after dismissing so the null check
                                    // above lets the next prompt appear.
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

    public void onDlgForReceiveAllFileBack()
    {
        if(mDlgReceiveBack == null)
        {
            // The flag is reset each time a new receive-back prompt opens.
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
                                    // Both branches leave mDlgReceiveBack null, so the next call
                                    // to onDlgForReceiveAllFileBack builds a fresh dialog.
                                    mDlgReceiveBack = null;
                                    dialog.dismiss();

                                }
                            }).setCancelable(false);
            mDlgReceiveBack = customBuilder.create();
            mDlgReceiveBack.show();
        }
    }


    public static boolean Lock_history_view_flag = false;

    /**
     * Returns null for a null or empty list. user must not be null. The size is the total
     * toString() length of all messages, e.g. lengths 40 and 60 give 100. The id is the first
     * message's date followed by the friend's IP.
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
            history.fileType = 6;
            history.appPackageName = "";
            return history;
        }

        return null;
    }

    /**
     * Unlike the overload above, the count and size come from the caller and are not derived from
     * msgList. The start time is appended to the id, so repeated batches from the same host get
     * ids that differ by second.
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
            history.fileId += history.startTime;
            history.sendFlag = sendFlag;
            history.userAddr = host_ip;
            history.userName = host_nick_name;
            history.fileTitle = String.format(getString(R.string.total_sms_count), String.valueOf(msg_cnt));
            history.fileStatus = 11;
            history.fileSize = nMsgSize;
            history.fileName = getString(R.string.message);
            history.fileSrc = msgList.get(0).getPhoneNum();
            history.fileType = 6;
            history.appPackageName = "";
        }
        return history;
    }

    private PowerManager.WakeLock wakeLock = null;

    /**
     * wakeLock must be assigned before the first call. It is released only while held, since
     * releasing an unheld lock throws. Acquire has no timeout, so the lock stays held until a call
     * with false.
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


    public ArrayList<FileInfo> mSelectedAllFileInfoList = new ArrayList< FileInfo >();
    public ArrayList<Contact>  mSelectedContactInfoList = new ArrayList< Contact >();

    private TextView message1;
    private TextView message2;
    private TextView message3;
    private TextView message4;

    private int media_cnt = 0;
    private int app_cnt = 0;
    private int sms_cnt = 0;
    private int file_cnt = 0;






    /**
     * Returns the number of "contact" nodes in the file, not the number of contacts actually
     * created. A missing file returns 0 and imports nothing. The file is parsed twice, once to
     * count and once to read.
     */
    public int startImportContact(String received_contact_fleName) {
        int totalContactsImported = 0;
        final String received_contact_filename = received_contact_fleName;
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


    private static ProgressDialog exportDialog;
    private static String exportBackupName;
    private static int exportCounter;

    /**
     * Dialog, counter and backup name are static, so one export runs at a time. The dialog's
     * maximum is the list size including duplicates, and progress starts at 1.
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

        // Ids are deduplicated in first-seen order, e.g. ids 5, 7, 5 give "5", "7". The first
        // element is always added.
        for(int xj=0; xj<contactlist.size(); xj++)
        {
            if(xj==0){mContactIdList.add(String.valueOf(contactlist.get(xj).getId()));}
            else if(mContactIdList.contains(String.valueOf(contactlist.get(xj).getId()))==false){mContactIdList.add(String.valueOf(contactlist.get(xj).getId()));}
        }

        // Reading and writing contacts runs off the UI thread. Results reach the UI only through
        // progressHandler messages.
        new Thread() {
            public void run() {
                ArrayList<PhoneContacts> selected_phone_contact = ContactManager.getContacts(context.getContentResolver(), progressHandler, mContactIdList);

                // saved as "Contacts_" + date
                exportBackupName = "Contacts_" + (String) DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date());

                Boolean returnCode = ConntactBackupSettings.exportToXML(
                        ContactManager.contacts2XMLString(selected_phone_contact),
                        ConntactBackupSettings.getBackupXMLFilename(exportBackupName));

                // Message 0 is always sent first, then 3 on export failure or 2 on success.
                sendMessageToGuiHandler(0);
                if (!returnCode) {
                    sendMessageToGuiHandler(3);
                }
                else{sendMessageToGuiHandler(2);}
            }
        }.start();
    }

    /**
     * The message comes from progressHandler's pool and is handled on that handler's thread, so UI
     * work happens there and not on the export thread.
     */
    private static void sendMessageToGuiHandler(Integer value) {
        Message msg = progressHandler.obtainMessage();
        msg.what = value;
        progressHandler.sendMessage(msg);
    }

    private void onSendContact() {
        // An empty contact selection shows a toast instead of exporting. Exports started here
        // never request the popup.
        if(mSelectedContactInfoList.size()>0) {

            startExportContact(this, mSelectedContactInfoList,false);
        }
        else
        { Toast.makeText(this, R.string.nonfile_selected_error, Toast.LENGTH_SHORT).show();}
    }
}
