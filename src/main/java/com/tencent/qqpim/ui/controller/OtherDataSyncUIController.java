/*
 * Builds and runs the backup and restore screen for one kind of non-contact data (SMS, call log or
 * software) inside a host activity. The constructor picks the data type from the launching intent
 * extras, or else from the current UI task. It then fills a DataItem with that type's title, icon
 * and background, inflates the layout and wires every button to one shared click listener that
 * reports the action to the OnSyncActionListener. Local and server counts are gathered off the
 * main thread into the volatile dataItem, and uiHandler copies them into the two number views when
 * it receives messages 100 or 101. initDataItem must run before initViews, because the views read
 * their resource ids from dataItem.
 */
package com.tencent.qqpim.ui.controller;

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

import com.tencent.qqpim.R;
import com.tencent.belnonor.bll.account.SyncProcessor;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.statistics.IStatisticsUtil;
import com.tencent.qqpim.sdk.apps.RecordNumProcessor;
import com.tencent.belnonor.sdk.apps.appmanager.ApplicationManager;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.config.SyncConfig;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.qqpim.ui.OtherDataSyncActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController;
import com.tencent.belnonor.ui.util.SmsPermissionHelper;
import com.tencent.belnonor.ui.util.SmsPermissionKitKat;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

public class OtherDataSyncUIController {

    /**
     * Host screen; the back-arrow handler and the permission dialog cast it to
     * OtherDataSyncActivity, so on those paths it must be that type.
     */
    private Activity activity = null;
    private OnSyncActionListener callback = null;

    private ImageView bigIconView;
    private TextView localDataNumberView;
    private TextView serverDataNumberView;
    private LinearLayout detailLayout;
    private Button restoreButton;

    /**
     * Volatile because counts are written from the pool thread and the counting thread and read on
     * the handler's thread.
     */
    private volatile DataItem dataItem = new DataItem();
    private Button privateSmsBtn;
    /**
     * Replaced in the constructor by resolveDataType(); the literal only matters before that.
     */
    private String dataType = "activity_type_sms";
    /**
     * Set to true by resolveDataType() when the ISTOPBAR extra is true; nothing here resets it to
     * false.
     */
    private boolean topBar = false;

    public String getDataType() {
        return dataType;
    }

    public boolean getTopBar() {
        return topBar;
    }

    public void setTopBar(boolean topBar) {
        this.topBar = topBar;
    }

    /**
     * Order matters: the type must be known before initDataItem, and dataItem must be filled
     * before initViews reads its title, icon and background.
     */
    public OtherDataSyncUIController(Activity activity, OnSyncActionListener callback) {
        this.activity = activity;
        this.callback = callback;
        dataType = resolveDataType();
        initDataItem(dataType);
        initViews(dataType);
    }

    /**
     * Priority: FROM equal to MAINUI uses DATA_TYPE; otherwise a non-null DATA_TYPE_FROM_PUSHCMD
     * is used; otherwise the UI task decides. It also sets topBar as a side effect, and the click
     * listener calls it again on every click.
     */
    private String resolveDataType() {
        String intentDataType = "activity_type_sms";

        // The do/while(false) lets each missing intent or extras break straight to the task-based
        // fallback below.
        do {
            Intent intent = activity.getIntent();
            if (intent == null) {
                break;
            }
            Bundle extras = intent.getExtras();
            if (extras == null) {
                break;
            }

            if (extras.getBoolean("ISTOPBAR", false)) {
                topBar = true;
            }

            String from = extras.getString("FROM");
            if (from != null && from.equals("MAINUI")) {
                Logger.i("OtherDataSyncUIController", "from.equals(VALUE_FROM_MAINUI)");
                intentDataType = extras.getString("DATA_TYPE");
                // Example: FROM=MAINUI with no DATA_TYPE extra gives "activity_type_software", not
                // the SMS default.
                if (TextUtils.isEmpty(intentDataType)) {
                    intentDataType = "activity_type_software";
                }
                return intentDataType;
            }

            intentDataType = extras.getString("DATA_TYPE_FROM_PUSHCMD");

            Logger.i("OtherDataSyncUIController", "bundle.getInt(KEY_DATA_TYPE, ISyncDef.SYNC_DATA_SMS) = " + intentDataType);

            // Any non-null value, even an empty string, is returned unchanged without being
            // checked against the known types.
            if (intentDataType != null) {
                return intentDataType;
            }
            // Reset so that a task not matched by the switch below falls back to SMS.
            intentDataType = "activity_type_sms";

        } while (false);

        // 根据当前任务类型决定展示的数据类型
        switch (UITaskManager.getTask()) {
            case 1:
            case 2: {
                intentDataType = "activity_type_software";
                break;
            }
            case 8:
            case 9:
            case 14: {
                intentDataType = "activity_type_sms";
                break;
            }

            case 10:
            case 11: {
                intentDataType = "activity_type_calllog";
                break;
            }

            // Any other task keeps the value already in intentDataType, which is
            // "activity_type_sms" on every path that reaches here.
            default: {
                // do nothing
                break;
            }
        }
        Logger.i("OtherDataSyncUIController", "getIntentDataType() dataType = " + intentDataType);
        return intentDataType;
    }

    /**
     * Maps the type string to a numeric type and then sets that type's resources. A string that
     * matches none leaves type at its field default of 0, so the switch sets no title, icon or
     * background.
     */
    private void initDataItem(String dataType) {
        Logger.d("OtherDataSyncUIController", "initDataItem,dataType=" + dataType);
        // 4: 短信, 16: 通话记录, -1: 软件
        if ("activity_type_sms".equals(dataType)) {
            dataItem.setType(4);
        } else if ("activity_type_calllog".equals(dataType)) {
            dataItem.setType(16);
        } else if ("activity_type_software".equals(dataType)) {
            dataItem.setType(-1);
        }

        switch (dataItem.getType()) {
            case -1: {
                dataItem.setTitleRes(R.string.str_setting_sync_soft);
                // Both counts start at -1, which uiHandler treats as unknown and does not display.
                dataItem.setLocalCount(-1);
                dataItem.setServerCount(-1);
                dataItem.setIconRes(R.drawable.app);
                dataItem.setBackgroundRes(R.drawable.pic_app);
                break;
            }
            case 4: {
                dataItem.setTitleRes(R.string.str_setting_sync_sms);
                dataItem.setLocalCount(-1);
                dataItem.setServerCount(-1);
                dataItem.setIconRes(R.drawable.duanxin);
                dataItem.setBackgroundRes(R.drawable.pic_sms);
                break;
            }
            case 16: {
                dataItem.setTitleRes(R.string.str_setting_sync_call);
                dataItem.setLocalCount(-1);
                dataItem.setServerCount(-1);
                dataItem.setIconRes(R.drawable.tonghua);
                dataItem.setBackgroundRes(R.drawable.pic_tonghua);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 初始化view
     */
    public void initViews(String dataType) {
        Logger.d("OtherDataSyncUIController", "initViews");
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        activity.setContentView(R.layout.layout_other_data_sync_new);

        AndroidLTopbar topbar = (AndroidLTopbar) activity.findViewById(R.id.other_data_sync_top_bar);
        topbar.setTitleText(ContextHolder.context.getString(dataItem.getTitleRes()));
        // On the SMS screen, when SmsPermissionHelper is supported and the helper reports
        // isDefault2(), back shows the permission dialog instead of closing. In every other case
        // it finishes the activity.
        topbar.setLeftImageView(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SmsPermissionHelper.isSupported(activity) && "activity_type_sms".equals(OtherDataSyncUIController.this.dataType)) {
                    // Creates the activity's SmsPermissionKitKat on first use; the dialog's
                    // confirm button later calls restoreDefault() on this same instance.
                    if (((OtherDataSyncActivity) activity).smsHelper == null) {
                        ((OtherDataSyncActivity) activity).smsHelper = new SmsPermissionKitKat(activity);
                    }

                    if (((OtherDataSyncActivity) activity).smsHelper.isDefault2()) {
                        if ("activity_type_sms".equals(OtherDataSyncUIController.this.dataType)) {
                            if (((OtherDataSyncActivity) activity).smsHelper == null) {
                                ((OtherDataSyncActivity) activity).smsHelper = new SmsPermissionKitKat(activity);
                            }
                            if (((OtherDataSyncActivity) activity).smsHelper != null) {
                                // permissionDialog is static on the activity, so a new dialog is
                                // built only when none exists, the activity is gone or finishing,
                                // or the previous dialog is no longer showing.
                                if ((OtherDataSyncActivity.permissionDialog == null
                                        || activity == null || activity.isFinishing()
                                        || !OtherDataSyncActivity.permissionDialog.isShowing())) {

                                    OtherDataSyncActivity.permissionDialog = createPermissionDialog(R.string.str_sms_recover_permission_wording, R.string.str_sms_recover_permission_confirm);
                                    if (OtherDataSyncActivity.permissionDialog != null && activity != null && !activity.isFinishing()) {
                                        OtherDataSyncActivity.permissionDialog.show();
                                    }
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
        }, R.drawable.topbar_back_def);
        topbar.setBackgroundTransparent(true);

        localDataNumberView = (TextView) activity.findViewById(R.id.local_data_number);
        serverDataNumberView = (TextView) activity.findViewById(R.id.server_data_number);

        bigIconView = (ImageView) activity.findViewById(R.id.other_data_sync_bigicon);
        bigIconView.setImageResource(dataItem.getIconRes());

        detailLayout = (LinearLayout) activity.findViewById(R.id.relative_detail);
        detailLayout.setBackgroundResource(dataItem.getBackgroundRes());

        // The software type gets its own bottom bar with delete, backup and restore only when not
        // on the test server; on the test server it uses the generic bar, which has no delete
        // button.
        if (dataItem.getType() == -1 && !PreferenceStore.getTestServer()) {
            activity.findViewById(R.id.relative_bottom_soft).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.relative_bottom).setVisibility(View.GONE);
            Button button = (Button) activity.findViewById(R.id.other_data_sync_btn_del_soft);
            if (button != null) {
                button.setOnClickListener(clickListener);
            }
            ((Button) activity.findViewById(R.id.other_data_sync_btn_backup_soft)).setOnClickListener(clickListener);

            // restoreButton always refers to the restore button in the visible bar, so
            // setRestoreEnabled acts on the one the user sees.
            restoreButton = (Button) activity.findViewById(R.id.other_data_sync_btn_restore_soft);
            restoreButton.setOnClickListener(clickListener);
        } else {
            activity.findViewById(R.id.relative_bottom_soft).setVisibility(View.GONE);
            activity.findViewById(R.id.relative_bottom).setVisibility(View.VISIBLE);
            ((Button) activity.findViewById(R.id.other_data_sync_btn_backup)).setOnClickListener(clickListener);

            restoreButton = (Button) activity.findViewById(R.id.other_data_sync_btn_restore);
            restoreButton.setOnClickListener(clickListener);
            // The private-SMS button is shown only for type 4, when the platform supports private
            // SMS and not on the test server; otherwise privateSmsBtn stays null.
            if (dataItem.getType() == 4 && PlatformInfo.isPrivateSmsSupported() && !SyncConfig.getTestServer()) {
                privateSmsBtn = (Button) activity.findViewById(R.id.other_data_private_sms);
                privateSmsBtn.setVisibility(View.VISIBLE);
                privateSmsBtn.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Receives the user's actions from clickListener: backup calls onDone, and restore, delete and
     * private SMS each call their own method.
     */
    public interface OnSyncActionListener {
        public void onDone();

        public void onPrivateSms();

        public void onRestore();

        public void onDelete();
    }

    /**
     * Builds a one-button dialog whose message is chosen by the caller. Confirming calls
     * restoreDefault() on the activity's smsHelper, so that helper must already exist, as the
     * back-arrow handler ensures before calling this.
     */
    public Dialog createPermissionDialog(int messageResId, int btnConfirmResId) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitleRes(R.string.str_sms_request_permission_title).setMessageRes(messageResId).setIconRes(R.drawable.sms_request_permission)
                .setOneButton(true)
                .setPositiveButtonRes(R.string.str_sms_request_permission_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OtherDataSyncActivity) activity).smsHelper.restoreDefault();
                        dialog.dismiss();
                    }
                });
        return builder.create(8);
    }

    /**
     * Shared by all bottom buttons. Each click first records use for the type from a fresh
     * resolveDataType(), then dispatches on the view id; an id not listed does nothing further.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SyncContactUseUploadController.useUploadOnWorkForType(activity, resolveDataType());
            switch (v.getId()) {
                case R.id.other_data_sync_btn_backup:
                case R.id.other_data_sync_btn_backup_soft: {
                    // Only SMS (4) and call log (16) record a sync-flow event; software (-1) goes
                    // straight to the callback.
                    int type = getDataItem().getType();
                    if (type == 4) {
                        SyncFlowCollector.getInstance().onSyncButtonClicked(SyncProcessor.SyncType.SMS_BACKUP);
                    } else if (type == 16) {
                        SyncFlowCollector.getInstance().onSyncButtonClicked(SyncProcessor.SyncType.CALLLOG_BACKUP);
                    }
                    callback.onDone();
                    break;
                }

                case R.id.other_data_sync_btn_restore:
                case R.id.other_data_sync_btn_restore_soft: {
                    int type = getDataItem().getType();
                    if (type == 4) {
                        SyncFlowCollector.getInstance().onSyncButtonClicked(SyncProcessor.SyncType.SMS_RESTORE);
                    } else if (type == 16) {
                        SyncFlowCollector.getInstance().onSyncButtonClicked(SyncProcessor.SyncType.CALLLOG_RESTORE);
                    }
                    callback.onRestore();
                    break;
                }
                case R.id.other_data_sync_btn_del_soft: {
                    callback.onDelete();
                    break;
                }
                case R.id.other_data_private_sms: {
                    callback.onPrivateSms();
                    break;
                }
            }
        }
    };

    /**
     * 设置恢复按钮是否可用
     *
     * @param enabled
     */
    public void setRestoreEnabled(boolean enabled) {
        // restoreButton is assigned in initViews, so this is valid only after construction.
        restoreButton.setEnabled(enabled);
    }

    /**
     * 获取数据项
     */
    public DataItem getDataItem() {
        return dataItem;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the controller. This
     * lets the background threads post 100 or 101 here so the TextViews are updated on that
     * thread.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 101: 云端数量已更新
                case 101: {
                    if (serverDataNumberView != null) {
                        // A count of -1 leaves the view showing its previous text.
                        if (dataItem.getServerCount() != -1) {
                            serverDataNumberView.setText(dataItem.getServerCount() + "");
                        }
                    }
                    break;
                }
                // 100: 本地数量已更新
                case 100: {
                    if (localDataNumberView != null) {
                        if (dataItem.getLocalCount() != -1) {
                            localDataNumberView.setText(dataItem.getLocalCount() + "");
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Result callback for RecordNumProcessor: when what is 1 and arg1 is 0, it stores
     * RecordNumProcessor.getSmsNum() as the server count for types 4 and 16; any other result
     * leaves the count as it is.
     */
    private class RecordNumObserver implements IGetRecordNumObserver {

        @Override
        public void getRecordNumFinished(Message msg) {

            if (msg.what == 1) {
                if (msg.arg1 == 0) {
                    switch (dataItem.getType()) {
                        case 4: {
                            dataItem.setServerCount(RecordNumProcessor.getSmsNum());
                            break;
                        }
                        case 16: {
                            dataItem.setServerCount(RecordNumProcessor.getSmsNum());
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } else if (msg.arg1 == 2) {

                }
            }
        }

    }

    /**
     * 在线程池中获取云端记录数
     */
    public void fetchServerNumberAsync() {
        // Runs fetchServerNumber on the shared pool so that network and account checks stay off
        // the caller's thread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetchServerNumber();
            }
        });
    }

    /**
     * 获取云端记录数
     */
    public void fetchServerNumber() {
        // Needs both a network and a logged-in account; otherwise the server count becomes -1 and
        // no message is posted. SMS and call log go through RecordNumProcessor and its observer,
        // while software reads the count directly. Message 101 is then posted.
        if (NetworkUtil.isNetworkAvailable() && AccountInfoFactory.getAccountInfo().isLogined()) {
            switch (dataItem.getType()) {
                case 4: {
                    new RecordNumProcessor(new RecordNumObserver()).requestRecordNum();
                    break;
                }
                case 16: {
                    new RecordNumProcessor(new RecordNumObserver()).requestRecordNum();
                    break;
                }
                case -1: {
                    // For software, the server count comes from ApplicationManager.getAppCount()
                    // on this thread, with no observer involved.
                    dataItem.setServerCount(ApplicationManager.getAppCount());
                    break;
                }
                default: {
                    break;
                }
            }
            uiHandler.sendEmptyMessage(101);
        } else {
            dataItem.setServerCount(-1);
        }
    }

    /**
     * 统计本地数据
     */
    public void countLocalData() {
        // Starts a new named thread on each call. It counts local records for the current type,
        // stores the result in dataItem, then posts 100 so the UI shows it.
        new Thread("thread_static_data_local") {
            @Override
            public void run() {
                super.run();
                IStatisticsUtil statisticsUtil = StatisticsFactory.getStatisticsUtil();
                switch (dataItem.getType()) {
                    case 4: {
                        dataItem.setLocalCount(statisticsUtil.getLocalSmsNum(ContextHolder.context));
                        break;
                    }
                    case 16: {
                        dataItem.setLocalCount(statisticsUtil.getLocalCalllogNum(ContextHolder.context));
                        break;
                    }
                    case -1: {
                        dataItem.setLocalCount(ApplicationManager.countInstalledApps(ContextHolder.context));
                        break;
                    }
                    default: {
                        break;
                    }
                }
                uiHandler.sendEmptyMessage(100);

            }
        }.start();
    }

    /**
     * 数据项
     */
    public class DataItem {
        /**
         * 4 is SMS, 16 is call log and -1 is software; it stays 0 when initDataItem matches no
         * known type string.
         */
        private int type;
        private int titleRes;
        /**
         * -1 means not yet known, or unavailable when offline or logged out; uiHandler skips -1.
         */
        private int localCount = -1;
        private int serverCount = -1;
        /**
         * Resource ids stay 0 until initDataItem sets them for a recognised type.
         */
        private int iconRes = 0;
        private int backgroundRes = 0;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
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

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getBackgroundRes() {
            return backgroundRes;
        }

        public void setBackgroundRes(int backgroundRes) {
            this.backgroundRes = backgroundRes;
        }
    }

}
