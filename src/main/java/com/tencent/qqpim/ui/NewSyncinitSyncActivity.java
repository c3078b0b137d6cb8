/*
 * Drives a first-time contact sync wizard. It reads a sync type and contact counts from the
 * launching intent, lets the user pick a direction, runs SyncInitLogic, then shows a software
 * stage or an error page that offers one retry. SyncInitLogic reports back through onMessage,
 * which reposts each message to ActivityHandler, so the activity reacts on the handler's thread.
 * syncType holds both the chosen direction and the next command: 8 while running, 9 after success,
 * 11 after failure and 12 when an account page is needed. Password, authorization and login
 * screens return through onActivityResult and resume the direction saved in lastSyncType.
 */
package com.tencent.qqpim.ui;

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

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.qqpim.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.apps.recommamd.view.StatusImageView;
import com.tencent.belnonor.apps.recommamd.view.WizardFrameLayout;
import com.tencent.belnonor.bll.cloud.CloudDiffManager;
import com.tencent.belnonor.bll.account.SyncProcessor;
import com.tencent.qqpim.bll.sync.MessageListener;
import com.tencent.qqpim.bll.sync.SyncInitLogic;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.qqpim.sdk.apps.UserIdentityProcessor;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.h.usage.SoftUseSwitch;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.belnonor.ui.account.AccountIntents;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.qqpim.ui.controller.MainUiState;
import com.tencent.belnonor.ui.controller.RomInfoProvider;
import com.tencent.qqpim.ui.controller.SyncInitSoftController;
import com.tencent.belnonor.ui.object.ToggleState;
import com.tencent.qqpim.ui.securtauthorization.AuthorizationActivity;
import com.tencent.belnonor.ui.syncinit.SyncinitSyncResultLayout;
import com.tencent.belnonor.ui.syncinit.SyncinitTypeSelectLayout;
import com.tencent.qqpim.ui.util.ErrorDialogUtil;
import com.tencent.qqpim.ui.util.ImageDisplayer;
import com.tencent.qqpim.ui.util.SyncEntryHelper;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.qqpim.ui.util.WirelessSettingsUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import com.tencent.securedownload.sdk.util.LocaleUtil;

public class NewSyncinitSyncActivity extends PimBaseActivity
        implements MessageListener {
    private static final String TAG = "SyncinitSyncActivity";
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult. They must
     * stay distinct so each returning screen reaches its own follow-up: resume the sync, close the
     * activity, or rerun handleSyncCommand.
     */
    private static final int REQUEST_CODE_OF_AUTHORIZATION = 0;
    private static final int REQUEST_CODE_FOR_PIM_PWD      = 1;
    private static final int REQUEST_CODE_FOR_COUNT        = 2;
    private static final int REQUEST_CODE_FOR_ACCOUNT_NEW  = 3;

    /**
     * Contact counts taken from the intent extras, defaulting to 0, and handed to
     * typeSelectLayout.showCounts. startSync also records an extra stat when localContactNum is
     * exactly 1.
     */
    private int localContactNum = 0;
    private int netContactNum = 0;

    /**
     * Stay at -1 until handleSyncResult copies the server skip and conflict figures from a
     * finished result.
     */
    private int resultLocalCount = -1;
    private int resultNetCount = -1;

    private Context context;
    /**
     * Set from the SYNCINIT_TYPE extra, or to 0, 1 or 2 by the onLocalCoverNet, onNetCoverLocal
     * and onMerge callbacks. Afterwards it is rewritten to 8 while a sync runs and to 9, 11 or 12
     * by handleSyncResult, so handleSyncCommand(syncType) then picks the follow-up action.
     */
    private int syncType;

    private WizardFrameLayout wizardFrame;
    private SyncinitTypeSelectLayout typeSelectLayout;
    private SyncinitSyncResultLayout syncResultLayout;
    private SyncInitSoftController syncController;

    /**
     * Kept so showSyncConfirm can see that a confirm dialog is already showing and not stack a
     * second one.
     */
    private Dialog warmTipDialog;

    private SyncInitLogic syncTask = null;
    /**
     * Guard against starting a second sync. It is set only in startSync and cleared by
     * handleSyncResult, resetSyncState, resetSyncStateOnError and the authorization, login and
     * password detours.
     */
    private boolean isSyncing = false;
    private boolean isProgressHidden = false;

    /**
     * Holds the direction that was really started, because startSync overwrites syncType with 8.
     * Every path that interrupts a sync copies it back into syncType so the retry or resume uses
     * the same direction.
     */
    private int lastSyncType;
    /**
     * Post-incremented by onSyncDone. On the first call it reads 0, so that call retries; later
     * calls leave the wizard. handleSyncResult shows extra error detail once this is at least 1.
     */
    private int retryCount = 0;

    /**
     * True when the last result's getServerMerge2 was 33003. onSyncDone then opens a guide screen
     * before retrying.
     */
    private boolean needGuide = false;

    /**
     * ActivityHandler holds only a weak reference, so messages still queued after the activity is
     * collected are dropped instead of touching dead views.
     */
    private final Handler handler = new ActivityHandler(this);
    private final View.OnClickListener navClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_edge_image_relative: {
                    // When MainUiState's network-ready flag is set, the flag is cleared and the
                    // doctor detect screen is relaunched, with true only when syncType is 9. The
                    // activity closes in every case.
                    if (MainUiState.isNetworkReady()) {
                        MainUiState.setNetworkReady(false);
                        if (syncType == 9) {
                            DoctorDetectNewActivity.launch(
                                    NewSyncinitSyncActivity.this, true);
                        } else {
                            DoctorDetectNewActivity.launch(
                                    NewSyncinitSyncActivity.this, false);
                        }
                    }
                    finish();
                }
                break;
                case R.id.right_button: {
                    // Same flag check as the left button, except that with the flag unset it goes
                    // to the main UI rather than just finishing.
                    if (MainUiState.isNetworkReady()) {
                        MainUiState.setNetworkReady(false);
                        DoctorDetectNewActivity.launch(
                                NewSyncinitSyncActivity.this, false);
                        finish();
                    } else {
                        navigateToMainUI();
                    }
                }
                break;
            }
        }
    };

    @Override
    protected void initData() {
        // onDone reads the extras first, because initViews hands syncType and both counts to
        // typeSelectLayout. The activity is passed to SyncInitLogic both as context and as the
        // MessageListener that receives its progress.
        context = this;
        onDone();

        Logger.e(TAG, "clear removeTask 这里");
        UITaskManager.clearTask();
        syncTask = new SyncInitLogic(this, this);
    }

    @Override
    protected void initViews() {
        Logger.i(TAG, "initUI");
        // Starts at the SYNC stage with the type selection visible. The software controller is
        // built here, so onDestroy's release call depends on this method having run.
        setContentView(R.layout.activity_new_syncinit_sync_v3);

        wizardFrame = (WizardFrameLayout) findViewById(R.id
                .wizardFrameLayout_syncinit);

        typeSelectLayout = (SyncinitTypeSelectLayout) findViewById(R.id
                .layout_syncinit_type_select);
        typeSelectLayout.setSyncType(syncType);
        typeSelectLayout.showCounts(localContactNum, netContactNum);
        typeSelectLayout.setCallback(typeSelectListener);

        syncResultLayout = (SyncinitSyncResultLayout) findViewById(R.id
                .layout_syncinit_syncresult);
        syncResultLayout.setCallback(resultListener);

        syncController = new SyncInitSoftController(this);
        showStage(WizardFrameLayout.Stage.SYNC, StatusImageView.Status.ACTIVE);
    }

    @Override
    protected void onUIInitFinished() {
        // The stat counts are recorded before the auto-start below. Types 3, 4 and 5 skip the
        // selection step and run handleSyncCommand immediately, while every other type waits for
        // the user's choice.
        PerfStatsDelegate.recordCount(30090);
        if (syncType == 3 || syncType == 4 || syncType == 5) {
            PerfStatsDelegate.recordCount(30091);
        }

        if (syncType == 5) {
            PerfStatsDelegate.recordCount(30092);
            PerfStatsDelegate.recordCount(30097);
            PerfStatsDelegate.recordCount(30141);
        }
        PerfStatsDelegate.stopTiming();

        // 触发同步
        if (syncType == 3 || syncType == 4 || syncType == 5) {
            handleSyncCommand(syncType);
        }
    }

    // show page according to Stage and its Status
    private void showStage(WizardFrameLayout.Stage stage,
            StatusImageView.Status status) {
        Logger.i(TAG, "showUiFromStatus() " + "stage = " +
                stage + " status:" + status);
        switch (stage) {
            case SYNC: {
                wizardFrame.setWizardStage(stage, status);
                typeSelectLayout.setVisibility(View.VISIBLE);
                syncController.hideContentLayout();
                syncResultLayout.setVisibility(View.GONE);
            }
            break;
            case SOFTWARE: {
                syncController.attachListener(syncListener);
                wizardFrame.setWizardStage(stage, status);
                typeSelectLayout.setVisibility(View.GONE);
                syncController.showContentLayout();
                syncController.refreshStatus();
                syncResultLayout.setVisibility(View.GONE);
            }
            break;
            case RESULT: {
                wizardFrame.setWizardStage(stage, status);
                typeSelectLayout.setVisibility(View.GONE);
                syncController.hideContentLayout();
                syncResultLayout.setVisibility(View.VISIBLE);
            }
            break;
            case SYNCERROR: {
                wizardFrame.setWizardStage(stage, status);
                typeSelectLayout.setVisibility(View.GONE);
                syncController.hideContentLayout();
                syncResultLayout.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    private void onDone() {
        // With no intent or no extras the fields keep their initial values, so syncType stays 0. A
        // bundle without SYNCINIT_TYPE gives 2.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                syncType = bundle.getInt("SYNCINIT_TYPE", 2);
                localContactNum = bundle.getInt("LOCAL_CONTACT_NUM", 0);
                netContactNum = bundle.getInt("NET_CONTACT_NUM", 0);
            }
        }
    }

    private void handleSyncCommand(int cmd) {
        // Switches the header to loading before any branch runs, so even an unknown command leaves
        // the SYNC stage showing loading. For example, a merge confirmation arrives with cmd 2,
        // passes checkNetAndSync(true), and startSync then stores 2 in lastSyncType and sets
        // syncType to 8.
        showStage(WizardFrameLayout.Stage.SYNC, StatusImageView.Status.LOADING);
        switch (cmd) {
            case 0:
            case 1:
            case 2: {
                checkNetAndSync(true);
                if (cmd == 0) {
                    PerfStatsDelegate.recordCount(30138);
                    PerfStatsDelegate.recordCount(30092);
                } else if (cmd == 1) {
                    PerfStatsDelegate.recordCount(30137);
                    PerfStatsDelegate.recordCount(30092);
                } else if (cmd == 2) {
                    PerfStatsDelegate.recordCount(30139);
                    PerfStatsDelegate.recordCount(30092);
                }
            }
            break;
            case 3: {
                checkNetAndSync(true);
                PerfStatsDelegate.recordCount(30134);
                PerfStatsDelegate.recordCount(30092);
            }
            break;
            case 4: {
                checkNetAndSync(true);
                PerfStatsDelegate.recordCount(30135);
                PerfStatsDelegate.recordCount(30092);
            }
            break;
            case 5: {
                // Type 5 does not sync. It hands over to the transfer introduction, which clears
                // the stack above it and closes this screen.
                SyncFlowCollector.getInstance().onLocalNetError();
                navigateToTransferIntro();
            }
            break;
            case 9: {
                // Command 9 follows a successful sync. It drops the cloud diff cache, then returns
                // to the doctor detect screen if the network-ready flag is set, or else to the
                // main UI.
                CloudDiffManager.clearCache();
                if (MainUiState.isNetworkReady()) {
                    MainUiState.setNetworkReady(false);
                    DoctorDetectNewActivity.launch(
                            NewSyncinitSyncActivity.this, true);
                    finish();
                } else {
                    navigateToMainUI();
                }
            }
            break;
            case 11: {
                // Command 11 follows a failed or reset sync and goes through the retry logic.
                // Command 12 follows a result of 1 and opens the account page without waiting for
                // a result.
                onSyncDone();
            }
            break;
            case 12: {
                openAccountPage();
            }
            break;
        }
    }

    private void onSyncDone() {
        // retryCount++ compares the old value: 0 on the first call, so only that call retries. Any
        // later call leaves the wizard, to the doctor detect screen when the network-ready flag is
        // set and to the main UI otherwise.
        if (retryCount++ > 0) {
            if (MainUiState.isNetworkReady()) {
                MainUiState.setNetworkReady(false);
                DoctorDetectNewActivity.launch(NewSyncinitSyncActivity.this,
                        false);
                finish();
            } else {
                navigateToMainUI();
            }
        } else {
            // 判断33003
            if (needGuide) {
                PerfStatsDelegate.recordCount(30132);
                RomInfoProvider romInfoProvider = new RomInfoProvider();
                ToggleState mToggleState = romInfoProvider.getRomInfo();
                Intent intent = new Intent();
                // The ROM toggle chooses between the native guide activity and a web page whose
                // query carries the language code, device model and manufacturer. Either way the
                // retry below still runs after the guide opens.
                if (mToggleState.isEnabled()) {
                    intent.setClass(this, Guide33003Activity.class);
                } else {
                    intent.setClass(this, WebUI.class);
                    intent.putExtra("IS_NEED_JS", true);
                    intent.putExtra("url",
                            "http://redirect.example:8080/forward.jsp?bid=1102&hl="
                            + (int) LocaleUtil.getLanguageCode() +
                            "&Model=" + PlatformInfo.getModel() + "&Manufaturer=" +
                            PlatformInfo.getManufacturer());
                }
                startActivity(intent);
            }
            if (!NetworkUtil.isNetworkAvailable()) {
                // Offline: arg1 1 is DIALOG_STRICT, so the handler shows the network settings
                // dialog and no sync starts.
                handler.sendMessage(handler.obtainMessage(ActivityHandler
                        .NETWORK_NOT_READY, 1, 0));
            } else {
                // BEFORE_SYNC only resets the local progress to 0, and the handler reads neither
                // argument. syncType must be restored from lastSyncType before startSync, since
                // startSync copies syncType into lastSyncType. Unlike the first start, this one
                // passes ignoreUserStatus as false.
                handler.sendMessage(handler.obtainMessage(
                        ActivityHandler.BEFORE_SYNC, 11, lastSyncType));
                syncType = lastSyncType;
                SyncFlowCollector.getInstance().onSyncButtonClicked(
                        SyncProcessor.SyncType.SYNC_FIRST);
                startSync(false);
            }
        }
    }

    private void startSync(boolean ignoreUserStatus) {
        // syncType becomes 8 after the guard. onKeyDown treats 8 as running and swallows back,
        // while the real direction goes to syncTask.startSync through lastSyncType.
        lastSyncType = syncType;

        isProgressHidden = false;
        if (isSyncing) {
            Logger.i(TAG, "beginSync() isSyncing return;");
            SyncFlowCollector.getInstance().onSyncingConflict();
            return;
        }
        isSyncing = true;
        syncType = 8;

        typeSelectLayout.showProgress();
        syncTask.startSync(lastSyncType, ignoreUserStatus);

        if (localContactNum == 1) {
            PerfStatsDelegate.recordCount(30100);
        }
    }

    private void checkNetAndSync(boolean ignoreUserStatus) {
        // The network is checked at call time. When it is missing, the NETWORK_NOT_READY message
        // carries dialog id 1 and error code 0 to handleDialogAction.
        if (!NetworkUtil.isNetworkAvailable()) {
            handler.sendMessage(handler.obtainMessage(ActivityHandler
                    .NETWORK_NOT_READY, 1, 0));
            return;
        }
        startSync(ignoreUserStatus);
    }

    private void showPwdDialog() {
        Logger.i(TAG, "createPwdDialog()");
        // Not shown once the activity is finishing. The dialog activity's answer comes back under
        // REQUEST_CODE_FOR_PIM_PWD.
        if (isFinishing()) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, PimPwdDialogActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FOR_PIM_PWD);
    }

    private void handleDialogAction(int dialogId, int errCode) {
        // dialogId and errCode arrive as arg1 and arg2 of a NETWORK_NOT_READY message. Ids missing
        // from this switch do nothing.
        switch (dialogId) {
            case ActivityHandler.DIALOG_STRICT: {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                        this, NewSyncinitSyncActivity.class);
                builder.setMessageRes(R.string.dialog_net_access_err)
                        .setTitleRes(R.string.str_warmtip_title).setIconRes
                        (android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_view_net_setting,
                                new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                WirelessSettingsUtil.openWirelessSettings(
                                        NewSyncinitSyncActivity.this);
                            }
                        });

                builder.create(1)
                        .show();
            }
            break;
            case ActivityHandler.DIALOG_ACCOUNT: {
                // The busy state is released and the direction restored before asking for the
                // password. That way, after RESULT_OK, checkNetAndSync(false) restarts the same
                // sync instead of hitting the isSyncing guard.
                isSyncing = false;
                syncType = lastSyncType;
                showPwdDialog();
            }
            break;
            case ActivityHandler.DIALOG_MAINTAIN: {
                ErrorDialogUtil.showServiceMaintainDialog(this);
            }
            break;
            case ActivityHandler.DIALOG_VERSION: {
                ErrorDialogUtil.showVersionLimitDialog(this);
            }
            break;
            case ActivityHandler.DIALOG_ARGUMENT: {
                ErrorDialogUtil.showArgumentErrorDialog(this);
            }
            break;
            case ActivityHandler.DIALOG_UNKNOWN_W_CODE: {
                // The only dialog that uses errCode, passing the message's arg2 through to the
                // shown error.
                ErrorDialogUtil.showErrorWithCode(this, errCode);
            }
            break;
        }
    }

    private void startAuthorization() {
        // A RESULT_OK from this screen resumes the sync through checkNetAndSync(true). Any other
        // result leaves the wizard idle.
        Intent intent = new Intent(this, AuthorizationActivity.class);
        startActivityForResult(intent, REQUEST_CODE_OF_AUTHORIZATION);
    }

    private void startAccountLogin() {
        Intent intent = AccountIntents.loginIntentNoJump(this);
        // Task 16 is set before login starts. On RESULT_OK, onActivityResult clears the task and
        // reruns handleSyncCommand with the direction that NEED_LOGIN restored.
        UITaskManager.setTask(16);
        startActivityForResult(intent, REQUEST_CODE_FOR_ACCOUNT_NEW);
    }

    private void showLocalCount(int localCount) {
        // Local progress is ignored while isProgressHidden is set, and for counts of 0 or less.
        // Net counts below pass through even when 0.
        if (typeSelectLayout != null && !isProgressHidden && localCount > 0) {
            typeSelectLayout.updateProgress(true, localCount);
        }
    }

    private void showNetCount(int netCount) {
        if (typeSelectLayout != null) {
            typeSelectLayout.updateProgress(false, netCount);
        }
    }

    private void clearPending() {
    }

    private void onSyncAllFinished(Object obj) {
        Logger.i(TAG, "initSync ESTATE_SYNC_ALL_FINISHED");
        if (isFinishing()) {
            return;
        }
        // Drops the keep-screen-on flag that BEFORE_RUNNING_FLAG added. Only the first
        // DataSyncResult in the list is used, and a null obj leaves the sync state untouched.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (null != obj) {
            List<DataSyncResult> results = (List<DataSyncResult>) obj;
            handleSyncResult(results.get(0));
        }
    }

    private void resetSyncState() {
        // Sets syncType to 11, so back is swallowed and the next handleSyncCommand(syncType) goes
        // to the retry logic in onSyncDone.
        isSyncing = false;
        syncType = 11;
    }

    private void resetSyncStateOnError(int errCode) {
        isSyncing = false;
        syncType = 11;
    }

    private void handleSyncResult(DataSyncResult result) {
        // isSyncing is cleared before the null check, so even a null result frees the start guard.
        isSyncing = false;
        if (null == result) {
            return;
        }
        if (result.getServerMerge2() == 33003) {
            needGuide = true;
        } else {
            needGuide = false;
        }

        //统计
        if (result.getResult() == 0) {
            SyncFlowCollector.getInstance().onSyncSucc(result.getSyncType());
        } else {
            SyncFlowCollector.getInstance().onSyncFail(result.getSyncType(),
                    result.getServerMerge2());
        }
        // The result picks the next command. 0 gives 9, which clears the first-run flags, enables
        // the soft-use switch and stores the current local contact count under
        // LAST_SYNC_CONTACT_NUM. 1 gives 12, the account page. Every other value gives 11, the
        // retry.
        switch (result.getResult()) {
            case -1:
                syncType = 11;
                break;
            case 0: {
                SyncEntryHelper.setSyncInitShown(false);
                SyncEntryHelper.setFastSyncRun(false);
                SoftUseSwitch.getInstance().setEnabled(true);
                syncType = 9;
                int count = StatisticsFactory.getStatisticsUtil()
                        .getLocalContactNum(this);
                PreferenceStore.getInstance().putInt("LAST_SYNC_CONTACT_NUM",
                        count);
            }
            break;
            case 1:
                syncType = 12;
                break;
            case 2:
                syncType = 11;
                break;
            case 3:
                syncType = 11;
                break;
            case 5:
                syncType = 11;
                break;
            case 6:
                syncType = 11;
                break;
            case 7:
                syncType = 11;
                break;
            default:
                syncType = 11;
        }
        resultLocalCount = result.getServerSkip();
        resultNetCount = result.getServerConflict();

        PerfStatsDelegate.stopTiming();
        // The view changes run through runOnUiThread. The network-ready flag only sets result code
        // 513 here, and the actual hand-off waits for onFinish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainUiState.isNetworkReady()) {
                    Logger.i(TAG,
                            "handleSyncResult() " + "jumpFromDoctorDetect"
                    );
                    UITaskManager.setResultCode(513);
                }
                // Saved for onFinish, which picks result code 513 or 514 from it.
                syncErrorCode = result.getServerMerge2();

                // Server code 0 moves on to the SOFTWARE stage. Any other code shows the error
                // page. For example, a first failure with retryCount 0 shows the code only; after
                // onRetry has raised retryCount to 1, a second failure also calls showError.
                if (result.getServerMerge2() == 0) {
                    showStage(WizardFrameLayout.Stage.SOFTWARE,
                            StatusImageView.Status.ACTIVE);
                } else {
                    showStage(WizardFrameLayout.Stage.SYNCERROR,
                            StatusImageView.Status.DISABLE);
                    if (syncResultLayout != null) {
                        syncResultLayout.showResult(result
                                .getServerMerge2());

                        if (retryCount >= 1) {
                            syncResultLayout.showError();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        Logger.i(TAG, "onActivityResult requestCode:" +
                requestCode + ",resultCode:" + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_OF_AUTHORIZATION: {
                if (resultCode == RESULT_OK) {
                    PerfStatsDelegate.recordCount(30096);
                    Logger.e("JORDAN", "_EMID_BELNONOR_ConversionRate_SmsCheckSuc"
                    );
                    // A successful authorization resumes with ignoreUserStatus true, while the
                    // password path below resumes with false after clearing the account flag.
                    checkNetAndSync(true);
                }
            }
            break;
            case REQUEST_CODE_FOR_PIM_PWD: {
                if (resultCode == RESULT_OK) {
                    PerfStatsDelegate.recordCount(30094);
                    Logger.e("JORDAN", "_EMID_BELNONOR_ConversionRate_CheckPimPswSuc"
                    );
                    UserIdentityProcessor.getInstance().setAccountFlag(false);

                    checkNetAndSync(false);
                } else if (resultCode == RESULT_CANCELED) {
                    Logger.i(TAG,
                            "onActivityResult():" + "REQUEST_CODE_FOR_PIM_PWD,RESULT_CANCELED"
                    );
                    // Cancelling the password prompt closes the whole wizard.
                    finish();
                }
            }
            break;
            case REQUEST_CODE_FOR_COUNT: {
                // A missing count array is passed on as null rather than skipped.
                if (resultCode == RESULT_OK && null != data) {
                    int[] count = data.getIntArrayExtra("count");
                    if (null != count) {
                        handleSyncCounts(count);
                    } else {
                        handleSyncCounts(null);
                    }
                }
            }
            break;
            case REQUEST_CODE_FOR_ACCOUNT_NEW: {
                if (resultCode == RESULT_OK) {
                    Logger.e(TAG, "clear removeTask 这里");
                    // Runs handleSyncCommand with syncType, which NEED_LOGIN set back to
                    // lastSyncType before the login screen opened.
                    UITaskManager.clearTask();
                    handleSyncCommand(syncType);
                }
            }
            break;
        }
    }

    private void handleSyncCounts(int[] counts) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back is swallowed while a sync is running or its result is pending
        if ((isSyncing || syncType == 8
                || syncType == 9
                || syncType == 10
                || syncType == 11)
                && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // Outside those states, when the network-ready flag is set, back clears it and returns to
        // the doctor detect screen instead of the default back handling.
        if (MainUiState.isNetworkReady() && keyCode ==
                KeyEvent.KEYCODE_BACK) {
            MainUiState.setNetworkReady(false);
            if (syncType == 9) {
                DoctorDetectNewActivity.launch(NewSyncinitSyncActivity.this,
                        true);
                finish();
            } else {
                DoctorDetectNewActivity.launch(NewSyncinitSyncActivity.this,
                        false);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void navigateToMainUI() {
        Intent intent = new Intent();
        intent.setClass(this, MainUI3.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing main screen forward and removes the
        // activities above it. This activity then finishes itself as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void navigateToTransferIntro() {
        Intent intent = new Intent(this, IntroToTransferContactActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openAccountPage() {
        // Unlike startAccountLogin, this sets no UI task and expects no result, so nothing resumes
        // the sync afterwards.
        Intent intent = AccountIntents.loginIntentNoJump(this);
        startActivity(intent);
    }

    @Override
    public void onMessage(Message msg) {
        // SyncInitLogic delivers progress here. Handing the message to the handler means every
        // state change runs on the thread the handler was built on, the one that constructed the
        // activity.
        if (null != handler) {
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialogs DialogManager still holds for this class, then releases the software
        // controller and the image displayer.
        DialogManager.dismissAll(NewSyncinitSyncActivity.class);
        syncController.release();
        ImageDisplayer.getInstance(NewSyncinitSyncActivity.this).destroy();
    }

    private void showSyncConfirm(String tips) {
        if (isFinishing()) {
            return;
        }
        // Returns early while the activity is finishing or a confirm dialog is already up. The
        // dialog cannot be cancelled, so the user must choose.
        if (warmTipDialog != null && warmTipDialog.isShowing()) {
            return;
        }

        String title = getString(R.string.str_warmtip_title);

        String negative = getString(R.string.str_CANCEL);
        String positive = getString(R.string.str_OK);

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setTitle(title).setMessage(tips)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The network is checked again at the moment OK is tapped. When offline, the
                // selection is reset and the settings dialog shown. Otherwise handleSyncCommand
                // receives the syncType the selection callback set just before opening this
                // dialog.
                if (!NetworkUtil.isNetworkAvailable()) {
                    typeSelectLayout.reset();
                    showNetErrorDialog();
                    return;
                }
                handleSyncCommand(syncType);
            }
        }).setNegativeButton(negative, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel only resets the selection and leaves syncType as the callback set it.
                typeSelectLayout.reset();
            }
        });

        warmTipDialog = builder.create(2);
        warmTipDialog.setCancelable(false);
        warmTipDialog.show();
    }

    private void showNetErrorDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,
                getClass());
        builder.setMessageRes(R.string.dialog_net_access_err)
                .setTitleRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface
                        .OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the context field, which initData sets to this activity.
                                WirelessSettingsUtil.openWirelessSettings(context);
                            }
                        });

        builder.create(1).show();
    }

    private SyncinitTypeSelectLayout.TypeSelectCallback typeSelectListener =
            new SyncinitTypeSelectLayout.TypeSelectCallback() {
        @Override
        public void onMerge() {
            PerfStatsDelegate.recordCount(30043);
            PerfStatsDelegate.recordCount(30091);
            syncType = 2;
            showSyncConfirm(getString(R.string.str_syncinit_confirm_net_merge_local));
        }

        @Override
        public void onLocalCoverNet() {
            PerfStatsDelegate.recordCount(30044);
            PerfStatsDelegate.recordCount(30091);
            syncType = 0;
            showSyncConfirm(getString(R.string.str_syncinit_confirm_local_to_net));
        }

        @Override
        public void onNetCoverLocal() {
            PerfStatsDelegate.recordCount(30045);
            PerfStatsDelegate.recordCount(30091);
            syncType = 1;
            showSyncConfirm(getString(R.string.str_syncinit_confirm_net_to_local));
        }

        @Override
        public void onNext() {
            showStage(WizardFrameLayout.Stage.SOFTWARE, StatusImageView.Status
                    .ACTIVE);
        }
    };

    private SyncInitSoftController.ObterelStatusListener syncListener = new
            SyncInitSoftController.ObterelStatusListener() {
        @Override
        public void onNextClicked() {
            // Both callbacks are posted to the handler, so the view changes happen on its thread.
            // onNextClicked detaches the listener, so later status changes no longer update the
            // header after the RESULT stage is shown with code 0.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showStage(WizardFrameLayout.Stage.RESULT,
                            StatusImageView.Status.SUCCESS);
                    syncController.detachListener();
                    syncResultLayout.showResult(0);
                }
            });
        }

        @Override
        public void onStatusChanged(final StatusImageView.Status status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    wizardFrame.setWizardStage(WizardFrameLayout.Stage
                            .SOFTWARE, status);
                }
            });
        }
    };

    private SyncinitSyncResultLayout.ResultCallback resultListener = new
            SyncinitSyncResultLayout.ResultCallback() {
        @Override
        public void onRetry() {
            showStage(WizardFrameLayout.Stage.SYNC,
                    StatusImageView.Status.LOADING);
            onSyncDone();
        }

        @Override
        public void onFinish() {
            // With the network-ready flag set, the last server code picks result code 513 and a
            // true launch for 0, or 514 and false for anything else. Without the flag the wizard
            // just closes.
            if (MainUiState.isNetworkReady()) {
                if (syncErrorCode == 0) {
                    UITaskManager.setResultCode(513);
                    DoctorDetectNewActivity.launch(
                            NewSyncinitSyncActivity.this, true);
                } else {
                    UITaskManager.setResultCode(514);
                    DoctorDetectNewActivity.launch(
                            NewSyncinitSyncActivity.this, false);
                }
            } else {
                finish();
            }
        }
    };

    /**
     * The last getServerMerge2 value seen by handleSyncResult. It is 0 before any result arrives.
     */
    private int syncErrorCode = 0;

    /**
     * Static, so a pending message keeps no strong reference to the activity. handleMessage reads
     * the activity through the weak reference, ignores messages once it is gone, and dispatches on
     * msg.what.
     */
    private static final class ActivityHandler extends Handler {
        private WeakReference<NewSyncinitSyncActivity> activityRef;

        public ActivityHandler(NewSyncinitSyncActivity activity) {
            activityRef = new WeakReference<NewSyncinitSyncActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewSyncinitSyncActivity activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    case ActivityHandler.NETWORK_NOT_READY: {
                        activity.handleDialogAction(msg.arg1, msg.arg2);
                    }
                    break;
                    case ActivityHandler.NEED_AUTHORIZATION: {
                        // Authorization and login both release the start guard and restore the
                        // saved direction before leaving, so the returning onActivityResult can
                        // restart that same sync.
                        activity.isSyncing = false;
                        activity.syncType = activity.lastSyncType;
                        activity.startAuthorization();
                    }
                    break;
                    case ActivityHandler.NEED_LOGIN: {
                        activity.isSyncing = false;
                        activity.syncType = activity.lastSyncType;
                        activity.startAccountLogin();
                    }
                    break;
                    case ActivityHandler.BEFORE_SYNC: {
                        if (null != activity.typeSelectLayout) {
                            activity.typeSelectLayout.updateProgress(
                                    true, 0);
                        }
                    }
                    break;
                    case ActivityHandler.RESET_PROGRESS: {
                        if (null != activity.typeSelectLayout) {
                            activity.typeSelectLayout.updateProgress(
                                    true, 0);
                        }
                    }
                    break;
                    case ActivityHandler.BEFORE_RESET: {
                        activity.resetSyncState();
                    }
                    break;
                    case ActivityHandler.BEFORE_RUNNING_FLAG: {
                        // Marks a sync as running and keeps the screen on.
                        // ESTATE_SYNC_ALL_FINISHED undoes both, clearing the running mark before
                        // the result is handled.
                        RunningStateChecker.setRunning(true);
                        activity.getWindow().addFlags(
                                WindowManager.LayoutParams
                                        .FLAG_KEEP_SCREEN_ON);
                    }
                    break;
                    case ActivityHandler.ESTATE_SYNCING: {
                        // arg1 carries the local or cloud contact count for the progress display.
                        activity.showLocalCount(msg.arg1);
                    }
                    break;
                    case ActivityHandler.SYNCINIT_SYNCING_NET: {
                        activity.showNetCount(msg.arg1);
                    }
                    break;
                    case ActivityHandler.ESTATE_SYNC_ALL_FINISHED: {
                        RunningStateChecker.setRunning(false);
                        activity.onSyncAllFinished(msg.obj);
                    }
                    break;
                    case ActivityHandler.DIALOG_S_ERROR: {
                        activity.resetSyncStateOnError(msg.arg1);
                    }
                    break;
                    case ActivityHandler.BEFORE_SAVE_DATA: {
                        activity.clearPending();
                    }
                    break;
                }
            }
        }

        // dialog ids, passed as arg1 of NETWORK_NOT_READY
        private static final int DIALOG_STRICT = 1;
        private static final int DIALOG_ACCOUNT = 2;
        private static final int DIALOG_MAINTAIN = 4;
        private static final int DIALOG_VERSION = 6;
        private static final int DIALOG_ARGUMENT = 7;
        private static final int DIALOG_UNKNOWN_W_CODE = 8;

        /**
         * Compared against msg.what. These values must match the codes carried by messages
         * delivered through onMessage, and this activity posts NETWORK_NOT_READY and BEFORE_SYNC
         * itself.
         */
        private static final int NETWORK_NOT_READY = 17;
        private static final int NEED_AUTHORIZATION = 18;
        private static final int NEED_LOGIN = 19;
        private static final int BEFORE_SYNC = 20;
        private static final int RESET_PROGRESS = 23;
        private static final int BEFORE_RESET = 24;
        private static final int BEFORE_RUNNING_FLAG = 33;
        private static final int ESTATE_SYNCING = 34;
        private static final int SYNCINIT_SYNCING_NET = 35;
        private static final int ESTATE_SYNC_ALL_FINISHED = 36;
        private static final int DIALOG_S_ERROR = 38;
        private static final int BEFORE_SAVE_DATA = 39;
    }
}
