/*
 * Drives a sync detail screen for one kind of data: SMS (sync type 4), call log (16) or installed
 * apps (-1). The kind is chosen from the launching intent or the current UI task. The constructor
 * resolves the type, fills a SyncItemState with its title, icon, background and blank counts, then
 * inflates the layout and wires the buttons, so those three steps must stay in that order. Local
 * and server counts are fetched on background threads and stored in the shared volatile syncItem;
 * posting 100 or 101 to a handler then shows them in the text views. Button taps go to an
 * OtherDataSyncListener, after an SMS default-app check and usage tracking.
 */
package com.tencent.belnonor.ui.accesslayer;

import app.AppContext;
import app.device.ConfigFacade;
import app.pridano.PridaNoEngine;
import app.ui.util.DeviceCompat;
import app.ui.util.SmsPermissionHelper;
import app.ui.util.UiTaskManager;

import account.AccountApiProvider;
import account.login2.ContactRecordCounter;

import executor.BackgroundExecutor;
import network.NetworkChecker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.statistics.IStatisticsUtil;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.lang.ref.WeakReference;

public class OtherDataSyncPresenter {

    private static final String logTag = "o";

    public OtherDataSyncPresenter(Activity activity, OtherDataSyncListener listener) {
        this.activity = activity;
        this.listener = listener;

        // getIntentDataType2 reads the intent through activity, so activity must be set first.
        // initDataItem needs the resolved type, and initViews needs the resources initDataItem
        // stores. fromTopBar set inside getIntentDataType2 survives because field initializers run
        // before this constructor body.
        this.dataType = getIntentDataType2();
        initDataItem(dataType);

        initViews();
    }

    private Activity activity = null;
    private OtherDataSyncListener listener = null;
    private TextView localNumView;
    private TextView serverNumView;
    private Button backupButton;
    private Button restoreButton;
    /**
     * Background count queries write this state and the handler reads it; volatile only makes the
     * reference visible across threads, and each count is a plain int that -1 marks as unknown.
     */
    private volatile SyncItemState syncItem = new SyncItemState();
    /**
     * The intent-level type string; the back button compares it with activity_type_sms, while the
     * click handler uses syncItem's numeric type instead.
     */
    private String dataType = "activity_type_sms";
    /**
     * Set either through setFromTopBar or by getIntentDataType2 when the intent extras carry
     * ISTOPBAR=true.
     */
    private boolean fromTopBar = false;

    public String getDataType() {
        return dataType;
    }

    public void setFromTopBar(boolean fromTopBar) {
        this.fromTopBar = fromTopBar;
    }

    /**
     * Built during construction without a looper argument, so it posts to the looper of the thread
     * that creates the presenter, where the views are updated.
     */
    private final Handler handler = new SyncMessageHandler(this);

    /**
     * Static, with a weak reference, so queued messages do not keep the presenter, and through it
     * the activity, alive; once the presenter is collected, messages are dropped.
     */
    public static final class SyncMessageHandler extends Handler {
        private WeakReference<OtherDataSyncPresenter> presenterRef;

        public SyncMessageHandler(OtherDataSyncPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            OtherDataSyncPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            switch (msg.what) {
                // Local count ready; -1 still means unknown, so the view keeps its current text
                // rather than showing -1.
                case 100: {
                    if (presenter.localNumView != null && presenter.syncItem.getLocalCount() != -1) {
                        presenter.localNumView.setText(String.valueOf(presenter.syncItem.getLocalCount()));
                    }
                }
                break;
                // Server count ready; it is read once into a local so the check and the display
                // use the same value even if a background thread changes it in between.
                case 101: {
                    int count = presenter.syncItem.getServerCount();
                    if (presenter.serverNumView != null && count != -1) {
                        presenter.serverNumView.setText(String.valueOf(count));
                    }
                }

                break;

                default:
                    break;
            }
        }
    }

    /**
     * One listener serves every button; the soft-bar and normal-bar variants of backup and restore
     * take the same path, so the app item differs only by its delete button.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.other_data_sync_btn_backup:
                case R.id.other_data_sync_btn_backup_soft:

                    int dataType = getSyncItem().getSyncType();
                    // SMS item only: on an API level above 28 or on the three listed device
                    // models, backup first requires this app to be the default SMS app.
                    if (dataType == 4) {

                        //>= 29
                        String model = PlatformInfo.getModel();
                        if (PlatformInfo.getSdkVersion() > 28
                                || model.equals("V1813A")
                                || model.equals("Redmi 8")
                                || model.equals("Redmi Note 8 Pro")) {
                            // The helper lives on the activity and is created lazily, so the back
                            // handler and the permission dialog share the same instance.
                            if (((OtherDataSyncActivity) activity).mSMSPermission == null) {
                                ((OtherDataSyncActivity) activity).mSMSPermission = new SmsPermissionHelper(activity);
                            }
                            // When not the default, a fresh helper records the current default and
                            // asks for the role, then returns without starting backup; the user
                            // has to tap backup again once the role is held.
                            if (!((OtherDataSyncActivity) activity).mSMSPermission.isDefaultSmsApp()) {
                                ((OtherDataSyncActivity) activity).mSMSPermission = new SmsPermissionHelper(activity);
                                ((OtherDataSyncActivity) activity).mSMSPermission.saveDefaultSmsApp();
                                ((OtherDataSyncActivity) activity).mSMSPermission.requestDefaultSmsApp();
                                return;
                            }
                        }
                        // Usage codes are recorded only after the permission gate passes, so a tap
                        // that only triggers the role request is not counted.
                        UseStateTracker.getInstance().onCode(4);
                    } else if (dataType == 16) {
                        // 统计备份通话记录次数
                        UseStateTracker.getInstance().onCode(6);
                    }
                    listener.onBackupBtnClicked();
                    break;
                case R.id.other_data_sync_btn_restore:
                case R.id.other_data_sync_btn_restore_soft:
                    // Restore has no default-SMS-app check; it records the usage code for SMS or
                    // call log and delegates.
                    int dataType2 = getSyncItem().getSyncType();
                    if (dataType2 == 4) {
                        UseStateTracker.getInstance().onCode(5);
                    } else if (dataType2 == 16) {
                        UseStateTracker.getInstance().onCode(7);
                    }
                    listener.onRestoreBtnClicked();
                    break;
                case R.id.other_data_private_sms:
                    listener.onOpenQQSecurePrivateSms();
                    break;
                case R.id.other_data_sync_btn_del_soft:
                    listener.onDelSoftBtnClicked();
                    break;
                case R.id.other_data_sync_btn_sms_clean:
                    listener.onOpenSmsCLean();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Must run after initDataItem, because the title, icon and background come from syncItem. It
     * assigns localNumView, serverNumView, backupButton and restoreButton, which the handler and
     * setRestoreEnabled rely on.
     */
    public void initViews() {
        FileLog.logInfo(logTag, "initViews");
        activity.setContentView(R.layout.layout_other_data_sync_new);
        AndroidLTopbar topBar = (AndroidLTopbar) activity.findViewById(R.id.other_data_sync_top_bar);

        topBar.setTitleText(AppContext.context.getString(syncItem.getTitleRes()));
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On supported devices, leaving the SMS screen while this app holds the default
                // SMS role shows a dialog instead of finishing, so the role can be handed back; in
                // every other case back finishes the activity.
                if (DeviceCompat.isDeviceSupported(activity) && "activity_type_sms".equals(dataType)) {
                    if (((OtherDataSyncActivity) activity).mSMSPermission == null) {
                        ((OtherDataSyncActivity) activity).mSMSPermission = new SmsPermissionHelper(activity);
                    }
                    if (((OtherDataSyncActivity) activity).mSMSPermission.isDefaultSmsApp()) {
                        if ("activity_type_sms".equals(dataType)) {
                            if (((OtherDataSyncActivity) activity).mSMSPermission == null) {
                                ((OtherDataSyncActivity) activity).mSMSPermission = new SmsPermissionHelper(activity);
                            }
                            if (((OtherDataSyncActivity) activity).mSMSPermission != null) {
                                // recoverDialog is static on the activity, so a tap while it is
                                // already showing returns instead of stacking a second dialog.
                                if (OtherDataSyncActivity.recoverDialog != null && activity != null && !activity.isFinishing() && OtherDataSyncActivity.recoverDialog.isShowing()) {
                                    return;
                                }
                                OtherDataSyncActivity.recoverDialog = showPermissionDialog(R.string.str_sms_recover_permission_wording);
                                if (OtherDataSyncActivity.recoverDialog != null && activity != null && !activity.isFinishing()) {
                                    OtherDataSyncActivity.recoverDialog.show();
                                }
                            }
                        } else {
                            activity.finish();
                        }
                    } else {
                        activity.finish();
                    }

                } else {
                    activity.finish();
                }
            }
        });

        topBar.setStyle(3);

        localNumView = (TextView) activity.findViewById(R.id.local_data_number);
        serverNumView = (TextView) activity.findViewById(R.id.server_data_number);
        ImageView bigIcon = (ImageView) activity.findViewById(R.id.other_data_sync_bigicon);
        bigIcon.setImageResource(syncItem.getIconRes());

        LinearLayout relativeDetail = (LinearLayout) activity.findViewById(R.id.relative_detail);
        relativeDetail.setBackgroundResource(syncItem.getBackgroundRes());
        Button smsClean = (Button) activity.findViewById(R.id.other_data_sync_btn_sms_clean);
        // The clean button is wired for every item but made visible only in the SMS branch below;
        // for the app item it keeps the visibility the layout gives it.
        smsClean.setOnClickListener(clickListener);

        // The app item (-1) uses a second bottom bar that adds a delete button. When
        // ConfigFacade.isGooglePlay() is true it uses the normal bar instead. backupButton and
        // restoreButton point at the buttons of whichever bar is visible.
        if (syncItem.getSyncType() == -1 && !ConfigFacade.isGooglePlay()) {
            //应用面板增加删除应用按钮
            activity.findViewById(R.id.relative_bottom_soft).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.relative_bottom).setVisibility(View.GONE);

            Button delSoftView = (Button) activity.findViewById(R.id.other_data_sync_btn_del_soft);
            if (delSoftView != null) {
                delSoftView.setOnClickListener(clickListener);
            }

            backupButton = ((Button) activity.findViewById(R.id.other_data_sync_btn_backup_soft));
            backupButton.setOnClickListener(clickListener);

            restoreButton = ((Button) activity.findViewById(R.id.other_data_sync_btn_restore_soft));
            restoreButton.setOnClickListener(clickListener);
        } else {
            activity.findViewById(R.id.relative_bottom_soft).setVisibility(View.GONE);
            activity.findViewById(R.id.relative_bottom).setVisibility(View.VISIBLE);

            backupButton = (Button) activity.findViewById(R.id.other_data_sync_btn_backup);
            backupButton.setOnClickListener(clickListener);

            restoreButton = (Button) activity.findViewById(R.id.other_data_sync_btn_restore);
            restoreButton.setOnClickListener(clickListener);
        }

        // Only SMS and call log get type-specific labels; the app item keeps the button texts from
        // the layout.
        if (syncItem.getSyncType() == 4) {//短信单项   
            backupButton.setText(R.string.str_other_data_sms_backup);
            restoreButton.setText(R.string.str_other_data_sms_restore);
            smsClean.setVisibility(View.VISIBLE);
        } else if (syncItem.getSyncType() == 16) {
            backupButton.setText(R.string.backuping_calllog_dialog_title);
            restoreButton.setText(R.string.restoring_calllog_dialog_title);
            smsClean.setVisibility(View.GONE);
        }
    }

    /**
     * Builds but does not show the dialog; the back handler stores it in the activity's static
     * recoverDialog and shows it. The confirm button calls restoreDefaultSmsApp on the activity's
     * helper, which the back handler creates before calling this, then dismisses.
     */
    private Dialog showPermissionDialog(int stringId) {
        Dialog messageDlg = null;
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(activity, activity.getClass());
        messageDlg = dialogBuilder.setMessageRes(R.string.str_sms_request_permission_title).setSecondaryMessageRes(stringId).setMaxHeight(R.drawable.sms_dialog_img).setOutlined(true).setPositiveButtonRes(R.string.str_sms_request_permission_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                ((OtherDataSyncActivity) activity).mSMSPermission.restoreDefaultSmsApp();
                dialog.dismiss();
            }
        }).create(8);
        return messageDlg;
    }

    public static interface OtherDataSyncListener {
        void onBackupBtnClicked();

        void onRestoreBtnClicked();

        void onOpenSmsCLean();

        void onOpenQQSecurePrivateSms();

        void onDelSoftBtnClicked();
    }

    /**
     * restoreButton is assigned in initViews, which the constructor runs, so this works on any
     * constructed presenter.
     */
    public void setRestoreEnabled(boolean enabled) {
        restoreButton.setEnabled(enabled);
    }

    public SyncItemState getSyncItem() {
        return syncItem;
    }

    /**
     * 根据传入的type初始化数据项
     *
     * @param type 数据项类型
     */
    private void initDataItem(String type) {
        FileLog.logInfo(logTag, "initDataItem,dataType=" + type);
        // Any other string leaves syncType at its field default 0, which no case below matches, so
        // the resource fields keep their initial values.
        if ("activity_type_sms".equals(type)) {
            syncItem.setSyncType(4);
        } else if ("activity_type_calllog".equals(type)) {
            syncItem.setSyncType(16);
        } else if ("activity_type_software".equals(type)) {
            syncItem.setSyncType(-1);
        }

        switch (syncItem.getSyncType()) {
            case -1:  //应用
                syncItem.setTitleRes(R.string.str_setting_sync_soft);
                // Each known type resets both counts to -1, so the handler leaves the number views
                // untouched until a query stores a real value.
                syncItem.setLocalCount(-1);
                syncItem.setServerCount(-1);
                syncItem.setIconRes(R.drawable.app);
                syncItem.setBackgroundRes(R.drawable.pic_app);
                break;

            case 4: {
                syncItem.setTitleRes(R.string.str_setting_sync_sms);
                syncItem.setLocalCount(-1);
                syncItem.setServerCount(-1);
                syncItem.setIconRes(R.drawable.duanxin);
                syncItem.setBackgroundRes(R.drawable.pic_sms);
            }
            break;
            case 16: {
                syncItem.setTitleRes(R.string.str_setting_sync_call);
                syncItem.setLocalCount(-1);
                syncItem.setServerCount(-1);
                syncItem.setIconRes(R.drawable.tonghua);
                syncItem.setBackgroundRes(R.drawable.pic_tonghua);
                break;
            }

            default:
                break;
        }
    }

    /**
     * 获取当前项目的数据类型
     *
     * @return activity_type_* 数据类型
     */
    private String getIntentDataType2() {

        // Resolution order is intent extras, then the current UI task, with SMS as the fallback.
        // Example: FROM=MAINUI with no DATA_TYPE yields activity_type_software; any other FROM
        // with DATA_TYPE_FROM_PUSHCMD=activity_type_calllog returns that string.
        String dataType = "activity_type_sms";
        try {
            Intent intent = activity.getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Recorded before any early return, so it is set whichever branch decides the
                    // type.
                    if (bundle.getBoolean("ISTOPBAR", false)) {
                        fromTopBar = true;
                    }

                    String from = bundle.getString("FROM");
                    if (from != null && from.equals("MAINUI")) {
                        FileLog.logDebug(logTag, "from.equals(VALUE_FROM_MAINUI)");

                        dataType = bundle.getString("DATA_TYPE");
                        if (TextUtils.isEmpty(dataType)) {
                            dataType = "activity_type_software";
                        }
                        return dataType;
                    } else {
                        // A push-command value is returned as given, without checking it against
                        // the known activity_type_* strings.
                        dataType = bundle.getString("DATA_TYPE_FROM_PUSHCMD");
                        FileLog.logDebug(logTag, "bundle.getInt(KEY_DATA_TYPE, ISyncDef.SYNC_DATA_SMS) = " + dataType);

                        if (dataType != null) {
                            return dataType;
                        }
                        // No push type: go back to the SMS fallback and let the UI task decide
                        // below.
                        dataType = "activity_type_sms";
                    }
                }
            }

            // Reached with no intent, no extras, or extras from a source other than MAINUI that
            // lack the push-command key. Task 10 or 11 picks call log, 8, 9 or 14 picks SMS, 1 or
            // 2 picks apps; any other value keeps SMS.
            int taskType = UiTaskManager.getNormalTask();
            switch (taskType) {
                case 10:
                case 11:
                    dataType = "activity_type_calllog";
                    break;

                case 8:
                case 9:
                case 14:
                    dataType = "activity_type_sms";
                    break;

                case 1:
                case 2:
                    dataType = "activity_type_software";
                    break;

                default:
                    break;
            }

            FileLog.logDebug(logTag, "getIntentDataType() dataType = " + dataType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataType;
    }

    /**
     * Per-screen state: the resources chosen by initDataItem and the two counts, where -1 means
     * unknown. It is not synchronized; background queries write the counts and the handler reads
     * them through the volatile syncItem reference.
     */
    public class SyncItemState {
        private int iconRes = 0;
        private int titleRes;
        private int syncType;
        private int localCount = -1;
        private int serverCount = -1;
        private int backgroundRes = 0;

        private boolean backup = false;
        private boolean restore;

        public int getSyncType() {
            return syncType;
        }

        public void setSyncType(int syncType) {
            this.syncType = syncType;
        }

        public void setBackup(boolean backup) {
            this.backup = backup;
        }

        public void setRestore(boolean restore) {
            this.restore = restore;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public void setTitleRes(int titleRes) {
            this.titleRes = titleRes;
        }

        public int getLocalCount() {
            return localCount;
        }

        public void setLocalCount(int localCount) {
            this.localCount = localCount;
        }

        public int getServerCount() {
            return serverCount;
        }

        public void setServerCount(int serverCount) {
            this.serverCount = serverCount;
        }

        public int getIconRes() {
            return iconRes;
        }

        void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setBackgroundRes(int backgroundRes) {
            this.backgroundRes = backgroundRes;
        }

        public int getBackgroundRes() {
            return backgroundRes;
        }

    }

    /**
     * Only the server count is queried here; the local count needs a separate queryLocalCount
     * call. queryServerCount checks the network and the account, so it runs on the background
     * executor.
     */
    public void loadCounts() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                queryServerCount();
            }
        });
    }

    /**
     * Runs on the calling thread. When offline or logged out it sets the server count to -1 and
     * returns before posting 101, so the view keeps whatever it last showed.
     */
    public void queryServerCount() {
        if (!NetworkChecker.isNetworkAvailable(AppContext.context) || !AccountApiProvider.getAccount().isLogined()) {
            syncItem.setServerCount(-1);
            return;
        }
        int dataType = syncItem.getSyncType();
        switch (dataType) {
            case 4:
            case 16: {
                // SMS and call log counts come back through RecordNumObserver, which stores the
                // count and posts 101 again; the 101 posted right after start may find the count
                // still at -1 and then changes nothing.
                ContactRecordCounter numberUtil = new ContactRecordCounter(new RecordNumObserver());
                numberUtil.start();
                break;
            }

            case -1:

                // The app item takes its count straight from PridaNoEngine.getCheckNum, so the 101
                // posted below already carries it.
                syncItem.setServerCount(PridaNoEngine.getCheckNum());

                break;

            default:
                break;
        }
        handler.sendEmptyMessage(101);
    }

    /**
     * Counts on a background thread from the source that matches the sync type (SMS, call log, or
     * installed apps through LocalAppScanner), then posts 100. An unknown type leaves the count
     * unchanged but still posts.
     */
    public void queryLocalCount() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                IStatisticsUtil statUtil = StatisticsFactory.getStatisticsUtil();
                int dataType = syncItem.getSyncType();
                switch (dataType) {
                    case 4: {
                        syncItem.setLocalCount(statUtil.getLocalSmsNum(AppContext.context));

                        break;
                    }
                    case 16: {
                        syncItem.setLocalCount(statUtil.getLocalCalllogNum(AppContext.context));

                        break;
                    }
                    case -1:
                        syncItem.setLocalCount(LocalAppScanner.countApps(AppContext.context));
                        break;

                    default:
                        break;
                }
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * Callback for ContactRecordCounter, handling only msg.what == 1. With arg1 0 it copies the
     * current type's server count from ContactRecordCounter's static getters, and arg1 2 is only
     * logged. Any other arg1 leaves the count as it is, and every handled message posts 101.
     */
    private class RecordNumObserver implements IGetRecordNumObserver {

        @Override
        public void getRecordNumFinished(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 == 0) {
                    int dataType = syncItem.getSyncType();
                    switch (dataType) {
                        case 4:
                            syncItem.setServerCount(ContactRecordCounter.getServerSmsNum());
                            break;
                        case 16:
                            syncItem.setServerCount(ContactRecordCounter.getServerCallLogNum());
                            break;
                        default:
                            break;
                    }

                } else if (msg.arg1 == 2) {
                    FileLog.logInfo(logTag, "RESULT_TYPE._RESULT_LOGINKEY_EXPIRED");
                }

                handler.sendEmptyMessage(101);
            }
        }

    }
}
