/*
 * Entry screen for local SD backup and restore. The static entry points set SyncSettings.enabled,
 * choosing "safe" mode for a logged-in account and otherwise asking the user through a dialog. In
 * safe mode, initData and onRestart show a waiting dialog and, unless skipDialogs is set, fetch a
 * guid in the background, check user identity and request a crypto key. messageHandler carries
 * each step back as message 1 (guid), 2 (failure) or 3 (key ready). refreshHistoryState checks
 * platform readiness, enables the buttons and counts backups up to 10. onResume recounts, updates
 * the label and snapshots free space and a backup summary in the background for the backup screen.
 */
package com.tencent.belnonor.ui;

import app.crypto.CryptoManager;
import login.LoginHelper;
import app.postlogin.ReturnOkAndFinishTask6;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.tencent.belnonor.sdk.apps.backup.entity.BackupItem;
import com.tencent.belnonor.sdk.apps.backup.entity.BackupSummary;
import com.tencent.belnonor.sdk.apps.localprocessor.BackupTaskUtil;
import app.settings.SyncSettings;
import executor.BackgroundExecutor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.NotificationHelper;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.DeviceProps;

import account.AccountApiProvider;
import account.AccountInfoApi;
import account.login2.UserIdentityProcessor;

import common.display.StatusBarUtil2;

import java.util.List;

public class LocalSyncTypeSelect extends PimBaseActivity {
    private final static String TAG = LocalSyncTypeSelect.class.getSimpleName();

    private Button backToSdButton = null;

    private Button recoverFromSdButton = null;

    private TextView tipsText = null;

    /**
     * Starts true and is overwritten by refreshHistoryState from BackupTaskUtil.isPlatformReady.
     */
    private boolean hasSdCardSafeAccess = true;

    /**
     * Written on a background thread in onResume and read on a button tap. It is still null if the
     * tap comes first, and then jumpToLocalSync leaves out the matching extra.
     */
    private DeviceProps.MemoryUsage sdAvailableInfo = null;

    private BackupSummary localSyncData = null;

    /**
     * Capped at 10 wherever it is computed.
     */
    private int historyVersionNum = 0;

    /**
     * Static, so it is shared by every instance. startActivity sets it before launching, and
     * initData and onRestart read it to skip the guid and key steps.
     */
    private static boolean skipDialogs = false;
    private Dialog waitingDialog = null;

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that built the activity. Background callbacks post here instead of touching views.
     * Message 1 with an empty guid and message 2 both toast, close the waiting dialog and finish.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String guid = (String) msg.obj;
                    if (TextUtils.isEmpty(guid)) {
                        Toast.makeText(LocalSyncTypeSelect.this, "数据获取异常，请重试", Toast.LENGTH_SHORT).show();
                        dismissWaitingDialog();
                        LocalSyncTypeSelect.this.finish();
                    } else {
                        ensureLoggedIn(guid);
                    }
                    break;
                }
                case 2: {
                    Toast.makeText(LocalSyncTypeSelect.this, "数据获取异常，请重试", Toast.LENGTH_SHORT).show();
                    dismissWaitingDialog();
                    LocalSyncTypeSelect.this.finish();
                    break;
                }
                case 3: {
                    // close popup dialog
                    dismissWaitingDialog();

                    refreshHistoryState();
                    FileLog.logInfo(TAG, "GET_ACCOUNT_KEY_SUCC");

                    break;
                }
                default:
                    break;
            }
        }
    };


    public static void jump2Me(Context context) {
        jumpOrAskSafe(context, false);
    }

    /**
     * A logged-in account always goes to safe mode. Otherwise the choice dialog appears only when
     * isLoginBack is false, so a call from onActivityResult with no account does nothing.
     */
    private static void jumpOrAskSafe(final Context context, boolean isLoginBack) {
        AccountInfoApi account = AccountApiProvider.getAccount();
        if (account != null && account.isLogined()) {
            jumpToSafe(context);
        } else {
            DialogInterface.OnClickListener allow2safe = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jumpToSafe(context);
                }
            };
            DialogInterface.OnClickListener allow2nsafe = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jumpToNotSafe(context);
                }
            };
            if (!isLoginBack) {
                showSdCardSafeDialog(context, allow2safe, allow2nsafe);
            }
        }
    }

    private static void showSdCardSafeDialog(final Context context, DialogInterface.OnClickListener allow2safe, DialogInterface.OnClickListener allow2nsafe) {
        // The dialog is keyed by the caller's class, so DialogManager files it with that screen's
        // dialogs.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, context.getClass());
        builder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessageRes(R.string.sd_card_safe_msg)
                .setPositiveButtonRes(R.string.sd_card_safe, allow2safe)
                .setNegativeButtonRes(R.string.sd_card_not_safe, allow2nsafe);
        builder.create(2).show();
    }

    private static void jumpToNotSafe(Context context) {
        // SyncSettings.enabled is static and is set before the launch, so the new instance reads
        // the chosen mode in initData.
        SyncSettings.enabled = false;
        startActivityWithFlags(context);
    }

    private static void jumpToSafe(Context context) {
        FileLog.logInfo(TAG, "jump2Safe");
        SyncSettings.enabled = true;
        startActivityWithFlags(context);
    }

    private static void startActivityWithFlags(Context context) {
        // SINGLE_TOP reuses an instance already on top instead of stacking another. Passing false
        // clears skipDialogs, so the guid path runs in safe mode.
        startActivity(context, Intent.FLAG_ACTIVITY_SINGLE_TOP, false);
    }

    public static void startActivity(Context context, int flags, boolean userOraccount) {
        FileLog.logInfo(TAG, "startActivity");
        Intent intent = new Intent();
        intent.setClass(context, LocalSyncTypeSelect.class);
        intent.setFlags(flags);

        // Set before the launch so the started instance sees it. It persists until the next
        // startActivity call.
        skipDialogs = userOraccount;

        // A failed launch is only logged; the caller is not told.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }

    }

    /**
     * A successful identity check goes on to the key request. Otherwise login starts with request
     * code 103, and its result returns through onActivityResult.
     */
    private void ensureLoggedIn(String guid) {
        UserIdentityProcessor.getInstance().getUserIdentity3(guid,
                new UserIdentityProcessor.ResultListener() {
                    @Override
                    public void onResult(int arg0) {
                        UserIdentityProcessor processor = UserIdentityProcessor.getInstance();
                        if (processor.isResultOk()) {
                            jumpToBackUriIfNeeded();
                        } else {
                            LoginHelper.getInstance()
                                    .login(LocalSyncTypeSelect.this, 103,
                                            new ReturnOkAndFinishTask6());
                        }
                    }
                });
    }

    // check key exist
    private void jumpToBackUriIfNeeded() {
        // The callback is installed before requestKey so the result has a receiver. Success maps
        // to message 3 and failure to message 2, so dialog and UI work happen on the handler's
        // thread.
        CryptoManager.getInstance().setCallback(new CryptoManager.KeyCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    LocalSyncTypeSelect.this.messageHandler.sendEmptyMessage(3);
                } else {
                    messageHandler.sendEmptyMessage(2);
                }
            }
        });
        CryptoManager.getInstance().requestKey();
    }


    // 去回取guid
    private void loadSafeData() {
        FileLog.logInfo(TAG, "handleSafe");
        // The guid request starts from the background executor. Its result, possibly empty, is
        // sent as message 1.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        Message m = messageHandler.obtainMessage();
                        m.what = 1;
                        m.obj = guid;
                        messageHandler.sendMessage(m);
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        FileLog.logInfo(TAG, "initData()");

        // check safe access
        if (SyncSettings.enabled) {
            // In safe mode the waiting dialog opens first; with skipDialogs it is closed at once
            // and the history is read directly.
            showWaitingDialog();
            if (skipDialogs) {
                dismissWaitingDialog();
                refreshHistoryState();
            } else {
                loadSafeData();
            }
        } else {
            // not require safe access
            refreshHistoryState();
        }

        setContentView(R.layout.layout_localsync_type_select);
        setupTopBar();
        ((ImageView) findViewById(R.id.sdcard_sync_bigicon)).setImageResource(R.drawable.sdcard_logo);
        backToSdButton = (Button) findViewById(R.id.buttonBackToSD);
        recoverFromSdButton = (Button) findViewById(R.id.buttonRecoverFromSd);
        tipsText = (TextView) findViewById(R.id.local_sync_type_select_tips);

        backToSdButton.setOnClickListener(buttonClickListener);
        recoverFromSdButton.setOnClickListener(buttonClickListener);

        // A positive count is appended after the label's preset text, while zero replaces that
        // text with the no-history string.
        if (historyVersionNum > 0) {
            ((TextView) findViewById(R.id.sdcard_local_history_version_num)).append(String.valueOf(historyVersionNum));
        } else {
            ((TextView) findViewById(R.id.sdcard_local_history_version_num)).setText(R.string.str_has_no_history_version);
        }
    }

    @Override
    protected void onRestart() {
        FileLog.logInfo(TAG, "onRestart");
        super.onRestart();
        if (SyncSettings.enabled) {
            showWaitingDialog();

            if (skipDialogs) {
                dismissWaitingDialog();
                refreshHistoryState();
            } else {
                loadSafeData();
            }

        } else {
            refreshHistoryState();
        }
    }

    private void refreshHistoryState() {
        this.hasSdCardSafeAccess = BackupTaskUtil.isPlatformReady();
        updateButtonState();
        if (hasSdCardSafeAccess) {
            try {
                List<BackupItem> versionList = BackupTaskUtil.listBackups();
                // A null list marks unreadable SD content; here the previous count is kept, unlike
                // onResume, which resets it to 0.
                if (null == versionList) {
                    // 表示当前Sd卡内容异常
                } else {
                    List<BackupItem> listEntry = getHistoryVersions();
                    historyVersionNum = listEntry.size();
                    // For example, 14 backups count as 10 and 3 stay 3.
                    historyVersionNum = (historyVersionNum < 10) ? historyVersionNum : 10;
                    FileLog.logInfo(TAG, "history version num:" + historyVersionNum);
                }
            } catch (Exception e) {
                FileLog.logError(TAG, "read history version num error");
            }
        }
    }

    private void updateButtonState() {
        // tipsText is still null when refreshHistoryState runs from initData before the views are
        // bound. In that case the update is skipped, and onUIInitFinished applies the same rule.
        if (tipsText != null) {
            if (this.hasSdCardSafeAccess) {
                tipsText.setVisibility(View.GONE);
                backToSdButton.setEnabled(true);
                recoverFromSdButton.setEnabled(true);
            } else {
                tipsText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onUIInitFinished() {
        if (hasSdCardSafeAccess) {
            backToSdButton.setEnabled(true);
            recoverFromSdButton.setEnabled(true);
        } else {
            tipsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Synchronized on the activity instance.
     */
    @Override
    synchronized protected void onResume() {
        super.onResume();

        FileLog.logInfo(TAG, "onResume");

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Both values are read later by jumpToLocalSync. Until this runs they stay null,
                // or hold the previous resume's values.
                sdAvailableInfo = BackupTaskUtil.createPlatformSnapshot();
                localSyncData = BackupTaskUtil.buildBackupSummary(false);
            }
        });

        // 显示正在上传短信的通知栏
        if (OtherDataSyncActivity.mUserSyncingSMS && NotificationHelper.notifying) {
            NotificationHelper.showNotification(getString(R.string.str_sms_notification_text),
                    getString(R.string.str_sms_notification_title),
                    getString(R.string.str_sms_notification_text));
        }

        OtherDataSyncActivity.mUserSyncingSMS = false;
        try {
            List<BackupItem> versionList = BackupTaskUtil.listBackups();
            if (null == versionList) {
                // 表示当前Sd卡内容异常
                historyVersionNum = 0;
            } else {
                List<BackupItem> listEntry = getHistoryVersions();
                historyVersionNum = listEntry.size();
                historyVersionNum = (historyVersionNum < 10) ? historyVersionNum : 10;
            }
            FileLog.logInfo(TAG, "history version num:" + historyVersionNum);
        } catch (Exception e) {
            FileLog.logInfo(TAG, "read history version num error" + e.toString());
        }

        if (historyVersionNum > 0) {
            // 可恢复文本
            ((TextView) findViewById(R.id.sdcard_local_history_version_num)).setText(getString(R.string.str_has_history_version_num) + String.valueOf(historyVersionNum));
        } else {
            FileLog.logInfo(TAG, "num is 0");
            // 没有历史版本数据可恢复
            ((TextView) findViewById(R.id.sdcard_local_history_version_num)).setText(getString(R.string.str_has_no_history_version));
        }
    }

    /**
     * 设置标题栏
     */
    private void setupTopBar() {
        AndroidLTopbar mAndroidLTopbar = (AndroidLTopbar) findViewById(R.id.localsync_type_select);
        mAndroidLTopbar.setStyle(3);

        mAndroidLTopbar.setTitleText(R.string.str_local_sd_sync);

        mAndroidLTopbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalSyncTypeSelect.this.finish();
            }
        });
        StatusBarUtil2.setStatusBarColor(this, R.color.topbar_bg);

    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonBackToSD:
                    jumpToLocalSync();
                    break;
                case R.id.buttonRecoverFromSd:
                    // 使页面跳转到恢复界面
                    OtherDataSyncActivity.mUserSyncingSMS = true;
                    Intent intent = new Intent();
                    intent.setClass(LocalSyncTypeSelect.this, HistoryVersionActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 跳转到本地备份
     */
    private void jumpToLocalSync() {
        // Always requests LOCAL_SYNC_TYPE 0. The size and summary extras are added only when the
        // background snapshot has finished. Any exception or error is printed, and no screen
        // opens.
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("LOCAL_SYNC_TYPE", 0);
            if (sdAvailableInfo != null)
                bundle.putLong("INTENT_EXTRA_LOCAL_SYNC_SD_AVAILABLE_SIZE", sdAvailableInfo.available);
            if (localSyncData != null)
                bundle.putSerializable("INTENT_EXTRA_LOCAL_SYNC_LOCAL_DATA", localSyncData);
            intent.putExtras(bundle);
            intent.setClass(LocalSyncTypeSelect.this, LocalSyncActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns BackupTaskUtil.listBackups() as is, null included.
     */
    private List<BackupItem> getHistoryVersions() {
        List<BackupItem> list = BackupTaskUtil.listBackups();
        if (list == null) {
            return null;
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK for login request 103 retries the mode choice with isLoginBack true. Any
        // non-OK result, from any request, finishes the screen. The waiting dialog is dismissed in
        // every case.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 103) {
                jumpOrAskSafe(LocalSyncTypeSelect.this, true);
            }
        } else {
            // error return, finish
            finish();
        }
        dismissWaitingDialog();
    }

    private void showWaitingDialog() {
        // Returns early if a dialog is already showing, so repeated onRestart calls do not stack
        // dialogs.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            return;
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, LocalSyncTypeSelect.class);
        builder.setSecondaryMessageRes(R.string.private_sms_check_install_success);
        builder.setCancelable(false);

        waitingDialog = builder.create(3);
        // The builder marks it non-cancelable, but the created dialog is then made cancelable, and
        // cancelling it finishes the activity.
        waitingDialog.setCancelable(true);
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                finish();
            }
        });
        waitingDialog.show();
    }

    private void dismissWaitingDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }
}
