/*
 * Runs a screen where the user picks data kinds and apps, then backs them up to local storage or
 * restores them from a saved backup record; the intent extras choose the mode and may preload
 * counts. initData reads the intent and builds the views, and onUIInitFinished fills the list and
 * starts background loads that post their results to a weak-referenced Handler. The sync button
 * starts a backup after a free-space check, or a restore after the default-SMS-app exchange.
 * Processor observer callbacks feed a MultipleVirtualProcessThread, and its messages become
 * handler messages that drive the progress and result dialogs. Dialogs asked for while the screen
 * is stopped are shown again on restart.
 */
package com.tencent.belnonor.ui;

import app.ui.util.DeviceCompat;
import app.ui.util.ClickThrottle;
import app.ui.util.SmsPermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.apps.soft.ApkInfo;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.sdk.accesslayer.LocalSyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreProcessor;
import com.tencent.belnonor.sdk.sync.datasync.dhw.MultipleVirtualProcessThread;
import com.tencent.belnonor.sdk.sync.datasync.dhw.VirtualProcessListener;
import com.tencent.belnonor.sdk.utils.SmsWritePermission;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogParams;
import com.tencent.belnonor.ui.dialog.ProgressDisplayDialog;
import com.tencent.belnonor.ui.object.SyncOptions;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.DeviceProps;

import com.tencent.belnonor.sdk.apps.backup.entity.BackupItem;
import com.tencent.belnonor.sdk.apps.backup.entity.BackupSummary;
import com.tencent.belnonor.sdk.apps.localprocessor.BackupTaskUtil;
import app.util4.MainThread2;
import doctor.stats.RunningState;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import ui.adapter.LocalSyncAdapter;
import executor.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本地同步界面
 */
public class LocalSyncActivity extends PimBaseActivity implements ExpandableListView.OnGroupClickListener, ILocalBackupObserver, ILocalRestoreObserver, VirtualProcessListener, ProgressDisplayDialog.ProgressObserver {

    private static final String TAG = "LocalSyncActivity";
    /* syncType:备份(0)或还原(1) */
    private int syncType = LOCAL_SYNC_TYPE_BACKUP;
    /* 备份计数 联系人、短信、通话记录、应用 */
    private int[] backupCounts = null;
    /* 待显示的本地数据 */
    private BackupSummary localData = null;
    /* 选择了还原项的还原数据 */
    private BackupItem backupRecord = null;
    /* 列表适配器 */
    private LocalSyncAdapter syncAdapter = null;
    /* syncItems 备份界面显示的本地选项列表；还原界面显示的具有还原内容的选项列表 */
    private ArrayList<SyncOptions> syncItems = null;
    /* installedApps 本地备份显示的本地已安装应用列表；还原显示的具有还原内容的应用列表 */
    private List<LocalAppInfo> installedApps = null;
    /* apk to be restored */
    private List<LocalAppInfo> restoreApps = null;
    /**
     * Stays -1 until the background app scan returns a non-null list. reportAndOpenApps sends one
     * extra report when this is zero or less, so a scan that has not finished counts the same as a
     * device with no apps.
     */
    private int appCount = -1;

    /**
     * Both context fields are set to this in initData; appContext goes to LocalAppScanner inside
     * background runnables, activityContext to the top-bar back handler and to apk installs.
     */
    private Context appContext = null;
    private Activity activityContext = null;

    /**
     * Found in initData; in backup mode it shows free space through updateSizeText, in restore
     * mode the backup record's time.
     */
    private TextView sizeTextView = null;
    private Button syncButton = null;
    private ExpandableListView syncListView = null;

    /**
     * Created by each begin callback, started by the first progress callback, then cleared and set
     * to null by the handler's finish message, so it exists only while an operation runs.
     */
    private MultipleVirtualProcessThread progressThread;
    /**
     * Guards progressThread.start() so it is called once per operation; the finish message resets
     * it so the next operation's new thread is started too.
     */
    private boolean progressStarted;
    private ProgressDisplayDialog progressDialog = null;
    /**
     * Non-cancelable "canceling" dialog from onUserStop; the handler dismisses it when the finish
     * message arrives.
     */
    private Dialog cancelDialog;

    /* names and types of the sync items */
    private String[] itemNames = null;
    /**
     * Parallel to itemNames by index: buildBackupItems and buildRestoreItems read both arrays with
     * the same index. The values are the item positions that the switches and getSelectedTypes
     * use, and -1 marks the apps entry whose count comes from the app list.
     */
    private int[] itemTypes = null;

    /**
     * Both processors are created on the first backup or restore and then reused, so onUserStop
     * can cancel whichever one is running.
     */
    private ILocalBackupProcessor backupProcessor;
    private ILocalRestoreProcessor restoreProcessor;

    /**
     * Message codes handled by LocalSyncHandler to ask for the matching read permission; the
     * handler is handed to LocalSyncAdapter in initData.
     */
    public static final int MSG_REQUEST_PERMISSION_CONTACT = 1;
    public static final int MSG_REQUEST_PERMISSION_SMS = 2;
    public static final int MSG_REQUEST_PERMISSION_CALLOG = 3;

    /**
     * Keys read by readIntentData; the type key defaults to 0, which is backup mode.
     */
    public static final String INTENT_EXTRA_LOCAL_SYNC_TYPE = "LOCAL_SYNC_TYPE";
    public static final String INTENT_EXTRA_LOCAL_SYNC_LOCAL_DATA = "INTENT_EXTRA_LOCAL_SYNC_LOCAL_DATA";
    public static final String INTENT_EXTRA_LOCAL_SYNC_BACKUPRECORD = "INTENT_EXTRA_LOCAL_SYNC_BACKUPRECORD";
    public static final String INTENT_EXTRA_LOCAL_SYNC_SD_AVAILABLE_SIZE = "INTENT_EXTRA_LOCAL_SYNC_SD_AVAILABLE_SIZE";

    public static final int LOCAL_SYNC_TYPE_BACKUP = 0;
    public static final int LOCAL_SYNC_TYPE_RESTORE = 1;

    /**
     * Free space in bytes, as updateSizeText's division by 1024 shows; it is set from the intent,
     * from loadBackupState and again just before a backup.
     */
    private long sdAvailableSize = 0;

    /**
     * Filled by startBackup; onActivityResult later deletes from this same list.
     */
    private List<BackupItem> historyVersions = null;

    /* 该Activity被阻塞的状态 */
    private boolean paused = false;
    /* pendingDialog用于表示在被阻塞的状态中是否尝试过弹出Dialog */
    private boolean pendingDialog = false;
    /**
     * Only the most recent id asked for while paused is kept; earlier ones are lost.
     */
    private int pendingDialogId = -1;
    /**
     * Created lazily wherever it is first needed, so every SMS-related path checks it for null
     * first.
     */
    private SmsPermissionHelper smsPermissionHelper;
    private boolean smsPermissionRequested = false;
    /**
     * Gates the SMS handling in onResume; it is set in onUIInitFinished, in the top-bar back
     * handler and in startRestore.
     */
    private boolean smsFlowActive = false;
    /**
     * Saved by startRestore so onResume can run the restore once the app has become the default
     * SMS app.
     */
    ArrayList<Integer> selectedItemTypes = null;
    /**
     * Set when the user confirms restore success; onResume then goes to the type-select screen
     * instead of finishing.
     */
    private boolean restoreSucceeded = false;
    /**
     * Snapshot from onUIInitFinished; startRestore uses it to decide whether to ask for the SMS
     * role.
     */
    private boolean smsRoleGranted = false;

    @Override
    protected void initData() {
        appContext = this;
        activityContext = this;

        // itemTypes must have at least as many entries as this array, because buildBackupItems
        // indexes both with the same counter.
        itemNames = getResources().getStringArray(R.array.local_sync_backup_item);
        itemTypes = new int[]{1, 4, 16, -1};

        // Runs before setContentView and initTopBar so the top bar sees the final syncType; in
        // backup mode with preloaded data it already builds syncItems.
        readIntentData();

        // If the layout cannot be inflated, the activity finishes and returns so none of the view
        // lookups below run.
        try {
            setContentView(R.layout.layout_local_sync);
        } catch (Exception e) {
            finish();
            return;
        }
        initTopBar();

        sizeTextView = (TextView) findViewById(R.id.textview_sync_tip);
        syncButton = (Button) findViewById(R.id.btn_sync);
        // Disabled until readJumpFromIntent sees at least one selected type or app.
        syncButton.setEnabled(false);
        syncButton.setOnClickListener(syncClickListener);

        syncListView = (ExpandableListView) findViewById(R.id.listview_sync_item);
        syncListView.setGroupIndicator(null);
        // The adapter gets the handler so it can post the permission-request messages.
        syncAdapter = new LocalSyncAdapter(this, handler);
        syncListView.setAdapter(syncAdapter);
    }

    @Override
    protected void onUIInitFinished() {
        String syncName = null;
        // Restore mode needs backupRecord from the intent here, because its time is read without a
        // null check.
        if (syncType == LOCAL_SYNC_TYPE_BACKUP) {
            syncName = getResources().getString(R.string.str_local_export_button);
        } else {
            syncName = getResources().getString(R.string.str_local_import_button);

            // Minute precision, using the device's default locale and time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(backupRecord.getTime());
            sizeTextView.setText(format.format(date));
        }

        // Still null when backup mode had no preloaded summary, and always null in restore mode;
        // restore building reads backupCounts, so it depends on readIntentData having found a
        // record.
        if (syncItems == null) {
            FileLog.logInfo(TAG, "onUIInitFinished localData is null");
            syncItems = buildItemList();
        }
        syncButton.setText(syncName);
        syncAdapter.setGroups(syncItems);
        syncAdapter.notifyDataSetChanged();

        // Sets the button state and size text from what is known now; the background loads below
        // call it again when they post.
        readJumpFromIntent();

        // Both loads run on BackgroundExecutor and post 1114122 when done, so the list and button
        // refresh later on the main thread.
        loadBackupState();
        loadAppList();
        if (DeviceCompat.isDeviceSupported(this)) {
            if (smsPermissionHelper == null) {
                smsPermissionHelper = new SmsPermissionHelper(this);
            }
            // Records whether this app is already the default SMS app; that starts the SMS flow
            // that onResume handles.
            smsFlowActive = smsPermissionHelper.isDefaultSmsApp();
            smsRoleGranted = SmsWritePermission.isSmsPermissionGranted(this);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // While stopped, the id is remembered and null is returned, so nothing is shown; onRestart
        // calls showDialog again with the saved id.
        if (paused) {
            pendingDialog = true;
            pendingDialogId = id;
            return null;
        }
        Dialog dialog = null;
        // By their messages, ids 0 and 1 are backup success and failure, 2 and 3 restore success
        // and failure, 5 restore after cancel, and 6 not enough space; any other id gets a bare
        // Dialog.
        switch (id) {
            case 0:
                FileLog.logInfo(TAG, "back success show dialog");
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, LocalSyncActivity.class);
                // OK goes back to LocalSyncTypeSelect and the second button opens
                // HistoryVersionActivity, both with CLEAR_TOP so this screen is removed from the
                // stack.
                builder.setTitleRes(R.string.str_local_operation_result).setMessageRes(R.string.str_local_backup_success).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        Intent intent = new Intent();
                        intent.setClass(LocalSyncActivity.this, LocalSyncTypeSelect.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }).setNegativeButtonRes(R.string.str_local_see_backup_detail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        Intent intent = new Intent();
                        intent.setClass(LocalSyncActivity.this, HistoryVersionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                dialog = builder.create(2);
                break;
            case 1:
                builder = new DialogManager.DialogBuilder(this, LocalSyncActivity.class);
                builder.setMessageRes(R.string.str_local_backup_to_sd_fail).setTitleRes(R.string.str_warmtip_title).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create(1);
                break;
            case 2:
                builder = new DialogManager.DialogBuilder(this, LocalSyncActivity.class);
                builder.setMessageRes(R.string.str_local_restore_success).setTitleRes(R.string.str_local_operation_result).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        // Set before the branch, so that when the SMS role is handed back,
                        // onResume navigates instead of finishing.
                        restoreSucceeded = true;
                        // In the SMS flow the user is first offered to hand the default SMS role
                        // back; if the default did not change, this click only sets the flag.
                        if (smsFlowActive && DeviceCompat.isDeviceSupported(LocalSyncActivity.this)) {
                            if (smsPermissionHelper == null) {
                                smsPermissionHelper = new SmsPermissionHelper(LocalSyncActivity.this);
                            }
                            if (smsPermissionHelper.hasDefaultSmsChanged()) {
                                Dialog perssionDialog = showRecoverPermissionDialog(
                                        com.tencent.belnonor.R.string.str_sms_recover_permission_wording,
                                        com.tencent.belnonor.R.string.str_sms_recover_permission_confirm);
                                if (!LocalSyncActivity.this.isFinishing() && perssionDialog != null) {
                                    perssionDialog.show();
                                }
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(LocalSyncActivity.this, LocalSyncTypeSelect.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });
                dialog = builder.create(1);
                break;
            case 3:
                builder = new DialogManager.DialogBuilder(this, LocalSyncActivity.class);
                builder.setMessageRes(R.string.str_local_restore_fail).setTitleRes(R.string.str_local_operation_result).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create(1);
                break;
            case 5:
                builder = new DialogManager.DialogBuilder(this, LocalSyncActivity.class);
                builder.setMessageRes(R.string.str_local_restore_operation_after_cancel).setTitleRes(R.string.str_warmtip_title).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create(1);
                break;
            case 6:
                builder = new DialogManager.DialogBuilder(this, LocalSyncActivity.class);
                builder.setMessageRes(R.string.str_local_sdcard_size_not_enough).setTitleRes(R.string.str_warmtip_title).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create(1);
                break;
            default:
                dialog = new Dialog(this);
                break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result that has extras is taken as consent from the history-limit dialog started
        // by startBackup with request code 3.
        if (resultCode == RESULT_OK) {
            Bundle b = data.getExtras();
            if (b == null) {
                FileLog.logError(TAG, "onActivityResult(): intent null");
            } else {
                boolean deleteAll = b.getBoolean("BTN_TYPE_CHECKBOX");
                // historyVersions was filled by startBackup before that dialog was launched;
                // deleteBackups receives the list and its size minus one.
                BackupTaskUtil.deleteBackups(historyVersions, historyVersions.size() - 1);
                // The checkbox stores the don't-remind flag, so the next time the limit is reached
                // startBackup deletes without asking.
                if (deleteAll) {
                    SharedPrefsSettings.getInstance().putBoolean("LOCAL_BACKUP_DONOT_REMIND_HISTORY_VERSION_EXCEED_MAX", true);
                }
                // Calls startBackup again, so the history count is listed and checked once more
                // after the deletion.
                startBackup();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles two kinds of return from system screens during the SMS flow; outside it, each
        // resume only refreshes the button and size text.
        if (smsFlowActive && DeviceCompat.isDeviceSupported(this)) {
            if (smsPermissionHelper == null) {
                smsPermissionHelper = new SmsPermissionHelper(this);
            }
            // Coming back from the default-SMS request: if the app is now default, the restore
            // runs with the types saved in selectedItemTypes; otherwise a tip explains that the
            // permission is needed.
            if (smsPermissionHelper.isRequesting()) {
                smsPermissionHelper.finishRequest();
                if (smsPermissionHelper.isDefaultSmsApp()) {
                    restoreFromSdCard(selectedItemTypes);
                } else {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, LocalSyncActivity.class);
                    builder.setMessageRes(R.string.str_sms_tip_request_permission).setTitleRes(R.string.str_warmtip_title).setPositiveButtonRes(R.string.str_OK,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int witch) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create(1).show();
                }
            }
            // Coming back from handing the role back: if the default is still changed, a tip is
            // shown; otherwise the screen leaves, to type select after a success or by finishing.
            if (smsPermissionHelper.isRestoring()) {
                smsPermissionHelper.finishRestore();
                if (smsPermissionHelper.hasDefaultSmsChanged()) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, LocalSyncActivity.class);
                    builder.setMessageRes(R.string.str_sms_tip_request_recover).setTitleRes(R.string.str_warmtip_title).setPositiveButtonRes(R.string.str_OK,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int witch) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create(1).show();
                } else {
                    if (restoreSucceeded) {
                        Intent intent = new Intent();
                        intent.setClass(this, LocalSyncTypeSelect.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                }
            }
        } else {
            readJumpFromIntent();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // paused is cleared before showDialog, otherwise onCreateDialog would defer the dialog
        // again.
        paused = false;
        if (pendingDialog) {
            showDialog(pendingDialogId);
            pendingDialog = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In restore mode, while the default SMS app is still changed, back offers to restore it
        // and consumes the key instead of leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK && DeviceCompat.isDeviceSupported(this) && syncType == LOCAL_SYNC_TYPE_RESTORE) {
            if (smsPermissionHelper == null) {
                smsPermissionHelper = new SmsPermissionHelper(this);
            }
            if (smsPermissionHelper.hasDefaultSmsChanged()) {
                Dialog dialog = showRecoverPermissionDialog(com.tencent.belnonor.R.string.str_sms_recover_permission_wording,
                        com.tencent.belnonor.R.string.str_sms_recover_permission_confirm);
                if (dialog != null && !LocalSyncActivity.this.isFinishing()) {
                    dialog.show();
                }

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void jumpToBackUriIfNeeded() {
        if (DeviceCompat.isDeviceSupported(LocalSyncActivity.this)) {
            if (smsPermissionHelper == null) {
                smsPermissionHelper = new SmsPermissionHelper(LocalSyncActivity.this);
            }
            // Asks the helper to give the default SMS role back; on unsupported devices nothing
            // happens.
            smsPermissionHelper.restoreDefaultSmsApp();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set in onStop rather than onPause, so dialogs requested while the screen is only partly
        // covered are still shown.
        paused = true;
    }

    @Override
    protected void onDestroy() {
        FileLog.logDebug(TAG, "onDestroy");
        // Dismisses every dialog registered under this class and the progress dialog, so none
        // outlives the activity's window.
        DialogManager.dismissAll(LocalSyncActivity.class);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive;
     * when the reference is cleared the message is dropped.
     */
    private static class LocalSyncHandler extends Handler {
        /** 持有该Activity的弱引用 */
        private WeakReference<LocalSyncActivity> activityRef;

        LocalSyncHandler(LocalSyncActivity activity) {
            this.activityRef = new WeakReference<LocalSyncActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            LocalSyncActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REQUEST_PERMISSION_CONTACT:
                    // Permission requests are skipped once the activity is finishing or destroyed,
                    // since they are built on it.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.requestPermission(Manifest.permission.READ_CONTACTS,
                                R.string.sdcard_export_contact_tips);
                    }
                    break;
                case MSG_REQUEST_PERMISSION_SMS:
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.requestPermission(Manifest.permission.READ_SMS,
                                R.string.sdcard_export_sms_tips);
                    }
                    break;
                case MSG_REQUEST_PERMISSION_CALLOG:
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.requestPermission(Manifest.permission.READ_CALL_LOG,
                                R.string.sdcard_export_callog_tips);
                    }
                    break;
                // backup begin
                case 1114113:
                    // RunningState stays true from the begin message until the matching finish
                    // message.
                    RunningState.setRunning(true);
                    activity.showProgressDialog(R.string.str_local_backup_to_sd, R.string.str_local_backup_operation);
                    break;
                // backup progress
                case 1114115:
                    // arg1 is the percent forwarded by notifyVirtualProcessMessage.
                    if (activity.progressDialog != null) {
                        activity.progressDialog.setProgress(msg.arg1);
                    }
                    break;
                // backup finish
                case 1114114:
                    // Finish sequence: restore the screen timeout, close the progress and cancel
                    // dialogs, and release the thread. arg1 1 shows the success dialog, 2 shows
                    // nothing, and any other value shows the failure dialog.
                    RunningState.setRunning(false);
                    activity.dismissProgressDialog();
                    activity.progressStarted = false;
                    if (activity.cancelDialog != null && activity.cancelDialog.isShowing()) {
                        activity.cancelDialog.dismiss();
                        activity.cancelDialog = null;
                    }
                    // progressThread is non-null here because its own message led to this case;
                    // setting it to null makes late progress callbacks return early.
                    activity.progressThread.clearPending();
                    activity.progressThread = null;
                    if (msg.arg1 == 1) {
                        activity.showDialog(0);
                    } else if (msg.arg1 != 2) {
                        activity.showDialog(1);
                    }
                    activity.syncAdapter.clearSelection();
                    activity.readJumpFromIntent();
                    break;
                // backup software
                case 1114116:
                    break;
                // restore begin
                case 1114118:
                    RunningState.setRunning(true);
                    activity.showProgressDialog(R.string.str_local_recover_from_sd, R.string.str_local_restore_operation);
                    break;
                // restore progress
                case 1114120:
                    if (activity.progressDialog != null) {
                        activity.progressDialog.setProgress(msg.arg1);
                    }
                    break;
                // restore finish
                case 1114119:
                    // For restore, arg1 1 shows success and 0 shows failure, and both then install
                    // the selected apps; 2 shows the after-cancel dialog. Any other value only
                    // does the cleanup.
                    RunningState.setRunning(false);
                    activity.dismissProgressDialog();
                    activity.progressStarted = false;
                    if (activity.cancelDialog != null && activity.cancelDialog.isShowing()) {
                        activity.cancelDialog.dismiss();
                        activity.cancelDialog = null;
                    }
                    activity.progressThread.clearPending();
                    activity.progressThread = null;
                    if (msg.arg1 == 1) {
                        activity.showDialog(2);
                        activity.reportAndOpenApps(activity.restoreApps);
                    } else if (msg.arg1 == 0) {
                        // removeDialog makes the Activity call onCreateDialog again instead of
                        // reusing a failure dialog cached by an earlier showDialog(3).
                        activity.removeDialog(3);
                        activity.showDialog(3);
                        activity.reportAndOpenApps(activity.restoreApps);
                    } else if (msg.arg1 == 2) {
                        if (activity.cancelDialog != null) {
                            activity.cancelDialog.dismiss();
                        }
                        activity.showDialog(5);
                    }
                    activity.syncAdapter.clearSelection();
                    activity.readJumpFromIntent();
                    break;
                // item list updated
                case 1114122:
                    // Background loaders changed the item and app data; this redraws the list and
                    // re-checks the button.
                    activity.syncAdapter.notifyDataSetChanged();
                    activity.readJumpFromIntent();
                    break;
                // available size updated
                case 1114123:
                    activity.readJumpFromIntent();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built when the activity object is constructed, so it is bound to the main thread's looper
     * and can update views.
     */
    private final Handler handler = new LocalSyncHandler(this);

    private void readIntentData() {
        Intent intent = getIntent();
        // Without an intent or extras, the defaults stay: backup mode with no preloaded data.
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {return;}
        syncType = extras.getInt(INTENT_EXTRA_LOCAL_SYNC_TYPE);
        if (syncType == LOCAL_SYNC_TYPE_BACKUP) {
            // With no size in the extras it stays 0, and updateSizeText shows no figure until
            // loadBackupState updates it.
            sdAvailableSize = extras.getLong(INTENT_EXTRA_LOCAL_SYNC_SD_AVAILABLE_SIZE, 0);
            localData = (BackupSummary) extras.getSerializable(INTENT_EXTRA_LOCAL_SYNC_LOCAL_DATA);
            if (localData != null) {
                FileLog.logInfo(TAG, "getIntentData localData not null");
                // Builds the list, then fills counts from the summary: position 1 from getTotal, 4
                // from getAdded, 16 from getFailed, and the entry shows when the count is above 0.
                // For example, getAdded returning 3 makes the position-4 item show with index 3;
                // the -1 apps entry is left alone.
                syncItems = buildItemList();
                for (SyncOptions item : syncItems) {
                    int position = item.getPosition();
                    int index;
                    switch (position) {
                        case 1:
                            index = localData.getTotal();
                            item.setIndex(index);
                            if (index > 0) {
                                item.setVisible(true);
                            }
                            break;
                        case 4:
                            index = localData.getAdded();
                            item.setIndex(index);
                            if (index > 0) {
                                item.setVisible(true);
                            }
                            break;
                        case 16:
                            index = localData.getFailed();
                            item.setIndex(index);
                            if (index > 0) {
                                item.setVisible(true);
                            }
                            break;
                        default:
                            break;
                    }
                }

            }
        } else if (syncType == LOCAL_SYNC_TYPE_RESTORE) {
            backupRecord = (BackupItem) extras.getSerializable(INTENT_EXTRA_LOCAL_SYNC_BACKUPRECORD);
            // Without a record, backupCounts stays null.
            if (backupRecord == null) {
                return;
            }
            // Four slots parallel to itemNames and itemTypes; buildRestoreItems leaves out any
            // slot that is 0.
            backupCounts = new int[]{0, 0, 0, 0};
            backupCounts[0] = backupRecord.getCount();
            backupCounts[1] = backupRecord.getStatus();
            backupCounts[2] = backupRecord.getType();
            backupCounts[3] = backupRecord.getVersion();
        }
    }

    private void loadAppList() {
        // Scans on a background thread; only the first load fills installedApps, and later calls
        // only update appCount.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                LocalAppScanner localAppScanner = new LocalAppScanner(appContext);
                List<LocalAppInfo> tmpAppList = localAppScanner.getAppList(
                        false, false, true, true, true);
                if (tmpAppList != null) {
                    appCount = tmpAppList.size();
                }

                if (installedApps == null) {
                    // Backup lists the apps installed now; restore lists the apks held in the
                    // backup record, each added as a LocalAppInfo.
                    if (syncType == LOCAL_SYNC_TYPE_BACKUP) {
                        installedApps = tmpAppList;
                    } else {
                        List<ApkInfo> apkList = BackupTaskUtil.listSoftware(backupRecord);
                        installedApps = new ArrayList<LocalAppInfo>();
                        for (ApkInfo info : apkList) {
                            installedApps.add(info);
                        }
                    }
                    syncAdapter.setApps(installedApps);
                    // The apps entry (position -1) takes the app count; for example, a record
                    // listing 5 apks gives it index 5.
                    if (syncItems != null && syncItems.size() > 0) {
                        for (SyncOptions item : syncItems) {
                            if (item.getPosition() == -1) {
                                item.setIndex(installedApps.size());
                            }
                        }
                    }
                    // Posts the list-updated message, so the adapter refresh and button check run
                    // on the main thread.
                    handler.sendEmptyMessage(1114122);
                }
            }
        });
    }

    private void initTopBar() {
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.history_version_top_bar);
        // Title follows the mode, so syncType must already be read, which initData does first.
        if (syncType == LOCAL_SYNC_TYPE_BACKUP) {
            topbar.setTitleText(R.string.str_local_backup_to_sd);
        } else {
            topbar.setTitleText(R.string.str_local_recover_from_sd);
        }

        topbar.setStyle(4);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In restore mode on a supported device, creating the helper here also marks the
                // SMS flow active, so onResume handles the return from the system screen.
                if (DeviceCompat.isDeviceSupported(activityContext) && syncType == LOCAL_SYNC_TYPE_RESTORE) {
                    if (smsPermissionHelper == null) {
                        smsPermissionHelper = new SmsPermissionHelper(activityContext);
                        smsFlowActive = true;
                    }
                    // While this app holds the default SMS role, back offers to hand it back
                    // instead of leaving; otherwise the screen finishes.
                    if (smsPermissionHelper.isDefaultSmsApp()) {
                        Dialog perssionDialog = null;
                        if (smsPermissionHelper != null) {
                            perssionDialog = showRecoverPermissionDialog(com.tencent.belnonor.R.string.str_sms_recover_permission_wording,
                                    com.tencent.belnonor.R.string.str_sms_recover_permission_confirm);
                            if (!LocalSyncActivity.this.isFinishing() && perssionDialog != null) {
                                perssionDialog.show();
                            }
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }

        });
    }

    private ArrayList<SyncOptions> buildItemList() {
        if (syncType == LOCAL_SYNC_TYPE_BACKUP) {
            return buildBackupItems();
        } else {
            return buildRestoreItems();
        }
    }

    /**
     * Index is not set here, so the visibility test rests on SyncOptions' starting index. The apps
     * entry (-1) is always hidden, and counts are filled later by readIntentData, loadBackupState
     * and loadAppList.
     */
    private ArrayList<SyncOptions> buildBackupItems() {
        ArrayList<SyncOptions> list = new ArrayList<SyncOptions>();
        for (int itemType = 0; itemType < itemNames.length; itemType++) {
            SyncOptions item = new SyncOptions();
            item.setLabel(itemNames[itemType]);
            item.setPosition(itemTypes[itemType]);
            if (item.getIndex() <= 0 || item.getPosition() == -1) {
                item.setVisible(false);
            } else {
                // 有数据时展示给用户
                item.setVisible(true);
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Example: backupCounts {12, 0, 3, 2} gives three entries, at positions 1, 16 and -1; the 0
     * slot is skipped and the -1 apps entry is hidden although it has a count.
     */
    private ArrayList<SyncOptions> buildRestoreItems() {
        ArrayList<SyncOptions> list = new ArrayList<SyncOptions>();
        for (int itemType = 0; itemType < backupCounts.length; itemType++) {
            if (backupCounts[itemType] == 0) {
                continue;
            }
            SyncOptions item = new SyncOptions();
            item.setLabel(itemNames[itemType]);
            item.setPosition(itemTypes[itemType]);
            item.setIndex(backupCounts[itemType]);
            if (item.getPosition() == -1) {
                item.setVisible(false);
            } else {
                item.setVisible(true);
            }
            list.add(item);
        }
        return list;
    }

    private void loadBackupState() {
        // Only runs in backup mode once the item list exists.
        if (syncItems == null || syncType != LOCAL_SYNC_TYPE_BACKUP) {
            return;
        }
        // Rebuilds the summary off the main thread; an item with data is shown and checked, and
        // one without data is checked only if its read permission is already granted.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                localData = BackupTaskUtil.buildBackupSummary(false);
                if (localData != null) {
                    for (SyncOptions item : syncItems) {
                        int position = item.getPosition();
                        int index;
                        switch (position) {
                            case 1:
                                index = localData.getTotal();
                                item.setIndex(index);
                                if (index > 0) {
                                    item.setVisible(true);
                                    item.setChecked(true);
                                } else {
                                    item.setChecked(PermissionChecker.checkPermission(
                                            Manifest.permission.READ_CONTACTS));
                                }
                                break;
                            case 4:
                                index = localData.getAdded();
                                item.setIndex(index);
                                if (index > 0) {
                                    item.setVisible(true);
                                    item.setChecked(true);
                                } else {
                                    item.setChecked(PermissionChecker.checkPermission(
                                            Manifest.permission.READ_SMS));
                                }
                                break;
                            case 16:
                                index = localData.getFailed();
                                item.setIndex(index);
                                if (index > 0) {
                                    item.setVisible(true);
                                    item.setChecked(true);
                                } else {
                                    item.setChecked(PermissionChecker.checkPermission(
                                            Manifest.permission.READ_CALL_LOG));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The list refresh is posted first; the storage snapshot and the size-updated
                // message follow, so the size text changes after the counts.
                handler.sendEmptyMessage(1114122);
                DeviceProps.MemoryUsage status = BackupTaskUtil.createPlatformSnapshot();
                if (status != null) {
                    sdAvailableSize = status.available;
                }
                handler.sendEmptyMessage(1114123);
            }
        });

    }

    private void showProgressDialog(int title, int context) {
        // Keeps the screen on while an operation runs; dismissProgressDialog clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A new determinate dialog is built only when none is showing, so repeated begin messages
        // reuse the open one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDisplayDialog(this, new DialogParams());
            progressDialog.setObserverAndType(this, 1);
            progressDialog.setTitleRes(title, context);
            progressDialog.setCancelButtonVisibility(View.VISIBLE);
            // Back cannot dismiss it; the visible cancel button reaches onUserStop through the
            // ProgressObserver.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

    /**
     * Replaces any showing progress dialog with a spinner that has no cancel button; startBackup
     * uses it while old backups are deleted.
     */
    private void showIndeterminateProgress(int title, int context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(LocalSyncActivity.this,
                LocalSyncActivity.class);
        progressDialog = new ProgressDisplayDialog(this, new DialogParams());
        progressDialog.setObserverAndType(this, 1);
        progressDialog.setTitleRes(title, context);
        progressDialog.setCancelButtonVisibility(View.GONE);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * 关闭进度提示框
     */
    private void dismissProgressDialog() {
        // Clears the keep-screen-on flag even when no dialog is showing.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Action handler section
     */
    private final View.OnClickListener syncClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 防止快速点击触发多次
            if (ClickThrottle.checkThrottle(1000)) {
                return;
            }

            // Backup needs the external storage permissions; a denial does nothing.
            if (syncType == LOCAL_SYNC_TYPE_BACKUP) {
                new PermissionRequest.PermissionRequestBuilder().with(LocalSyncActivity.this)
                        .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Free space is read again right before the check so it
                                        // matches the current storage.
                                        DeviceProps.MemoryUsage status = BackupTaskUtil.createPlatformSnapshot();
                                        if (status != null) {
                                            sdAvailableSize = status.available;
                                        }
                                        // Needs the selected size plus 10 MiB of headroom; for
                                        // example, 50 MiB selected with 55 MiB free gives 60 MiB >
                                        // 55 MiB, so dialog 6 is shown.
                                        if (syncAdapter.selectedSize + 10 * 1024 * 1024 > sdAvailableSize) {
                                            showDialog(6);
                                        } else {
                                            startBackup();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                            }
                        }).rationaleTips(R.string.sdcard_export_storage_tips)
                        .build().request();
            } else {
                // Restore goes straight to the SMS-role checks without asking for storage
                // permission.
                startRestore();
            }

        }
    };

    private void startBackup() {
        historyVersions = BackupTaskUtil
                .listBackups();
        // With no listing or fewer than 10 saved backups, the backup starts at once; otherwise old
        // versions must be deleted first.
        if (historyVersions == null || historyVersions.size() < 10) {
            // Selections are captured as final values before the hand-off, so the background run
            // uses the selection as it stood at the click.
            final List<LocalAppInfo> apps = getSelectedApps();
            final ArrayList<Integer> types = getSelectedTypes();
            if (backupProcessor == null) {
                backupProcessor = LocalSyncProcessorFactory.getLocalBackupProcessor(this);
            }
            // backup2SDCard runs off the main thread; its observer callbacks then drive the
            // progress UI.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    backupProcessor.backup2SDCard(types, apps);
                }
            });
        } else {
            // With the don't-remind flag set, deletion runs on the calling thread between showing
            // and dismissing the spinner, then startBackup calls itself to list and check again.
            if (SharedPrefsSettings.getInstance().getBoolean("LOCAL_BACKUP_DONOT_REMIND_HISTORY_VERSION_EXCEED_MAX", false)) {
                showIndeterminateProgress(R.string.str_local_before_bakcup_delete_history_tips, R.string.str_local_before_bakcup_delete_history_tips);
                BackupTaskUtil
                        .deleteBackups(historyVersions,
                                historyVersions.size() - 1);
                dismissProgressDialog();
                startBackup();
            } else {
                Intent intent = new Intent();
                intent.setClass(this, LocalSyncDeleteHistoryVersionDialog.class);
                // Otherwise the user is asked first; onActivityResult continues on an OK result.
                startActivityForResult(intent, 3);
            }
        }
    }

    public Dialog showTipsDialog(int promptResId, int confirmResId) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,
                LocalSyncActivity.class);
        builder.setTitleRes(R.string.str_sms_request_permission_title).
                setMessageRes(promptResId).
                setIconRes(R.drawable.sms_dialog_img).
                setSingleButton(true).setPositiveButtonRes(confirmResId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int witch) {
                        // Confirming sets the flag and asks the system to make this app the
                        // default SMS app; onResume sees the helper's requesting state on return.
                        smsPermissionRequested = true;
                        if (smsPermissionHelper == null) {
                            smsPermissionHelper = new SmsPermissionHelper(
                                    LocalSyncActivity.this);
                        }
                        // Set default sms app
                        smsPermissionHelper.requestDefaultSmsApp();
                        dialog.dismiss();
                    }
                });
        return builder.create(8);
    }

    public Dialog showRecoverPermissionDialog(int promptResId, int confirmResId) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,
                LocalSyncActivity.class);
        builder.setTitleRes(R.string.str_sms_request_permission_title).
                setMessageRes(promptResId).
                setIconRes(R.drawable.sms_dialog_img).
                setSingleButton(true).setPositiveButtonRes(confirmResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int witch) {
                // Recover default sms app
                jumpToBackUriIfNeeded();
                dialog.dismiss();
            }
        });
        return builder.create(8);
    }

    private void startRestore() {
        // Kept in fields because the restore may only run later, from onResume, after the SMS role
        // is granted.
        selectedItemTypes = getSelectedTypes();
        restoreApps = getSelectedApps();

        if (selectedItemTypes != null && selectedItemTypes.size() > 0) {
            boolean isNeedPermission = false;
            for (int index = 0; index < selectedItemTypes.size(); index++) {
                // Position 4 is the item whose permission check is READ_SMS; from API 19 on,
                // writing SMS needs this app to be the default SMS app.
                if (selectedItemTypes.get(index) == 4 && PlatformInfo.getSdkVersion() >= 19) {
                    // 需要短信权限
                    isNeedPermission = true;
                    break;
                }
            }

            if (DeviceCompat.isDeviceSupported(this)) {
                // Example: SMS selected on API 19 or later, helper present but not default, and
                // smsRoleGranted false. isNeedPermission is true and defaultSmsChanged false, so
                // the current default is saved and the tips dialog is shown; the restore then
                // waits for onResume.
                if (smsPermissionHelper == null || !smsPermissionHelper.isDefaultSmsApp()) {
                    if (smsPermissionHelper == null) {
                        smsPermissionHelper = new SmsPermissionHelper(this);
                    }

                    boolean defaultSmsChanged = smsPermissionHelper.isDefaultSmsApp();
                    if ((isNeedPermission && !smsRoleGranted) || defaultSmsChanged) {
                        smsFlowActive = true;
                        // Saving the current default first lets restoreDefaultSmsApp give the role
                        // back later.
                        smsPermissionHelper.saveDefaultSmsApp();
                        if (!defaultSmsChanged && !smsRoleGranted) {
                            // Show permission dialog here
                            Dialog sdialog = showTipsDialog(
                                    com.tencent.belnonor.R.string.str_sms_request_permission_wording,
                                    com.tencent.belnonor.R.string.str_sms_request_permission_confirm);
                            if (!LocalSyncActivity.this.isFinishing() && sdialog != null) {
                                sdialog.show();
                            }
                        } else {
                            restoreFromSdCard(selectedItemTypes);
                        }
                    } else {
                        // Start restore directly if sms no need to restore or sms permission already granted
                        restoreFromSdCard(selectedItemTypes);
                    }
                } else {
                    restoreFromSdCard(selectedItemTypes);
                }
            } else {
                restoreFromSdCard(selectedItemTypes);
            }

        } else {
            // With no data types selected, only the chosen apps are installed and the selection is
            // cleared.
            reportAndOpenApps(restoreApps);
            syncAdapter.clearSelection();
        }
    }

    private void restoreFromSdCard(final ArrayList<Integer> types) {
        if (restoreProcessor == null) {
            // Created once and reused; restoreFromSDCard runs off the main thread for backupRecord
            // with the given types, and progress comes back through the onAllRestore callbacks.
            restoreProcessor = LocalSyncProcessorFactory.getLocalRestoreProcessor(this);
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                restoreProcessor.restoreFromSDCard(backupRecord, types);
            }
        });
    }

    private void reportAndOpenApps(List<LocalAppInfo> resultApps) {
        // A null or empty list does nothing; otherwise fixed usage reports are sent and an install
        // is started for each apk path.
        if (resultApps != null && resultApps.size() != 0) {
            LocalAppScanner appScanner = new LocalAppScanner(appContext);
            SoftUseUploadController.reportPair(30015, 1);
            SoftUseUploadController.reportCount(30184, false);
            SoftUseUploadController.reportCount(30143, false);
            // Also sent when the app scan has not finished, since appCount is then still -1.
            if (appCount <= 0) {
                SoftUseUploadController.reportPair(30019, 1);
            }
            for (int i = 0; i < resultApps.size(); i++) {
                LocalAppInfo app = resultApps.get(i);
                appScanner.installApk(app.getApkPath(), activityContext, false);
            }
        } else {
            return;
        }
    }

    private ArrayList<Integer> getSelectedTypes() {
        // Returns null when the list is missing or empty; otherwise the position of each item
        // whose isVisible() is true, so the hidden apps entry never appears here.
        if (syncItems == null || syncItems.size() < 1) {
            return null;
        }
        ArrayList<Integer> types = new ArrayList<Integer>();
        for (SyncOptions item : syncItems) {
            if (item.isVisible()) {
                int itemType = item.getPosition();
                types.add(Integer.valueOf(itemType));
            }
        }
        return types;
    }

    private List<LocalAppInfo> getSelectedApps() {
        // Returns null when no apps are loaded; otherwise each selected non-null entry is copied
        // into a new LocalAppInfo with copyFrom.
        if (installedApps == null || installedApps.size() == 0) {
            return null;
        }
        List<LocalAppInfo> resultApps = new ArrayList<LocalAppInfo>();
        for (LocalAppInfo info : installedApps) {
            if (info == null) {
                continue;
            }
            if (info.isSelected()) {
                LocalAppInfo saveInfo = new LocalAppInfo();
                saveInfo.copyFrom(info);
                resultApps.add(saveInfo);
            }
        }
        return resultApps;
    }

    private void requestPermission(final String permission,
                                   @StringRes final int tipsRes) {
        new PermissionRequest.PermissionRequestBuilder()
                .with(this)
                .permissions(permission)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        // On grant, loadBackupState runs again, so the newly readable item is
                        // counted and checked; a denial leaves the list as it is.
                        loadBackupState();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                    }
                }).rationaleTips(tipsRes)
                .build().request();
    }

    protected void readJumpFromIntent() {
        List<LocalAppInfo> apps = getSelectedApps();
        ArrayList<Integer> types = getSelectedTypes();
        // The button is enabled when at least one app or one type is selected; in backup mode the
        // free-space text is refreshed too.
        if ((apps == null || apps.size() == 0)
                && (types == null || types.size() == 0)) {
            syncButton.setEnabled(false);
        } else {
            syncButton.setEnabled(true);
        }

        if (syncType == LOCAL_SYNC_TYPE_BACKUP) {
            updateSizeText();
        }
    }

    private void updateSizeText() {
        String sizeDesc = "";
        // Above 1 GiB the size is shown in GB, otherwise in MB, rounded to two decimals;
        // 3,221,225,472 bytes gives "3.0GB", 524,288,000 gives "500.0MB", exactly 1 GiB gives
        // "1024.0MB", and 0 gives no figure.
        if (sdAvailableSize / 1024f / 1024f / 1024f > 1) {
            sizeDesc = Math.round(sdAvailableSize / 1024f / 1024f / 1024f * 100) / 100f + "GB";
        } else if (sdAvailableSize != 0) {
            sizeDesc = Math.round(sdAvailableSize / 1024f / 1024f * 100) / 100f + "MB";
        }
        sizeTextView.setText(getResources().getString(R.string.str_local_sdcard_available_size) + sizeDesc);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Returning false leaves expand and collapse to the ExpandableListView's default handling.
        return false;
    }

    @Override
    public void onBackupProcessBegin() {
        // The begin message opens the progress dialog; the thread is created now but only started
        // by the first progress callback.
        handler.sendEmptyMessage(1114113);
        progressThread = new MultipleVirtualProcessThread(this, 0, 100, 50);
    }

    @Override
    public void onBackupProcessFinish(BackupItem record, int resultCode) {
        // The count given to the thread depends on the result: 2 with finished set when resultCode
        // is 1, 0 with finished set when there is no record, and 1 otherwise; then all steps are
        // marked added.
        if (resultCode == 1) {
            progressThread.setTotalCount(2);
            progressThread.setFinished(true);
        } else if (record == null) {
            progressThread.setTotalCount(0);
            progressThread.setFinished(true);
        } else {
            progressThread.setTotalCount(1);
        }
        progressThread.setAllAdded(true);
    }

    @Override
    public void onBackupProgressChange(int process, int currentCount, int totalCount) {
        // Returns early when no operation thread exists or the total is zero, which also avoids
        // dividing by zero.
        if (progressThread == null) {return;}
        if (totalCount == 0) {return;}
        int progress = 0;
        // Counts become a percent, for example 30 of 120 gives 25.
        progress = currentCount * 100 / totalCount;
        // The first step also starts the thread, once per operation.
        progressThread.addStep(process, progress, null, false);
        if (!progressStarted) {
            progressStarted = true;
            progressThread.start();
        }
    }

    @Override
    public void onRestoreProcessBegin() {
    }

    @Override
    public void onRestoreProcessFinish(int resultCode) {
    }

    @Override
    public void onAllRestoreProgressBegin() {
        handler.sendEmptyMessage(1114118);
        progressThread = new MultipleVirtualProcessThread(this, 0, 100, 50);
    }

    @Override
    public void onAllRestoreFinish(int resultCode) {
        FileLog.logInfo(TAG, "onRestoreProcessFinish " + resultCode);
        // Any result other than 1 marks the thread finished; the result code itself is given as
        // the total count.
        if (resultCode != 1) {
            progressThread.setFinished(true);
        }
        progressThread.setTotalCount(resultCode);
        progressThread.setAllAdded(true);
    }

    @Override
    public void onRestoreProgressChange(int process, int progress) {
        if (progressThread == null) {return;}
        // Unlike backup, the progress value is passed on as received, without converting counts.
        progressThread.addStep(process, progress, null, false);
        if (!progressStarted) {
            progressStarted = true;
            progressThread.start();
        }
    }

    @Override
    public void onBackupSoftware(String pkgname) {
        // Posts the package name; the handler's case for this code does nothing with it.
        Message softwareChangeMessage = new Message();
        softwareChangeMessage.what = 1114116;
        softwareChangeMessage.obj = pkgname;
        handler.sendMessage(softwareChangeMessage);
    }

    @Override
    public void onUserCancel(int arg0, boolean arg1) {
    }

    @Override
    public void onUserStop(int type) {

        if (syncType == LOCAL_SYNC_TYPE_BACKUP) {
            // Cancels whichever processor matches the mode; one exists because the progress dialog
            // showing the cancel button only appears after an operation starts.
            backupProcessor.userCancel();
        } else {
            restoreProcessor.userCancel();
        }
        // The dialog is dismissed but the field keeps its reference, so dismissProgressDialog's
        // isShowing check later skips it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(LocalSyncActivity.this,
                LocalSyncActivity.class);
        // Shown until the finish message dismisses it, so the user cannot leave while the cancel
        // completes.
        builder.setMessageRes(R.string.str_CANCELING).setCancelable(false);
        cancelDialog = builder.create(3);
        cancelDialog.show();

        if (progressThread != null) {
            progressThread.setTotalCount(2);
        } else {
            FileLog.logError(TAG, "mVirtualProcessThread null");
        }
    }

    @Override
    public void notifyVirtualProcessMessage(PMessage msg) {
        // msgId 1 becomes a progress message and any other id becomes a finish message, chosen by
        // mode; posting through handler moves the work onto the main looper whatever thread calls
        // this.
        if (msg.msgId == 1) {
            Message softwareChangeMessage = new Message();
            if (syncType == LOCAL_SYNC_TYPE_RESTORE) {
                softwareChangeMessage.what = 1114120;
            } else {
                softwareChangeMessage.what = 1114115;
            }
            softwareChangeMessage.arg1 = msg.arg1;
            softwareChangeMessage.obj = 100;
            handler.sendMessage(softwareChangeMessage);
        } else {
            Message softwareChangeMessage = new Message();
            if (syncType == LOCAL_SYNC_TYPE_RESTORE) {
                softwareChangeMessage.what = 1114119;
            } else {
                softwareChangeMessage.what = 1114114;
            }
            softwareChangeMessage.arg1 = msg.arg1;
            handler.sendMessage(softwareChangeMessage);
        }
    }
}
