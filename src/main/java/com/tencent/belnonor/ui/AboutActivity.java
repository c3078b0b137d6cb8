/*
 * Shows the about screen: a version line, privacy and license pages, account cancellation, an
 * optional offline entrance and a manual update check. onCreate builds the version text and wires
 * the entries to the shared clickListener. A tap on the update button shows a cancellable waiting
 * dialog and asks BackgroundServiceClient to check. The result comes back through updateObserver,
 * registered in onStart for type 8213, whose handlers dismiss updateDialog, set newUpdateBadge and
 * show a toast or prompt. A separate restore flow runs through ActivityHandler: a blocking dialog,
 * a rollback on a background thread, then dismissal on the handler's thread.
 */
package com.tencent.belnonor.ui;

import network.NetworkChecker;
import login.LoginHelper;
import callback.ActivityCallback;
import executor.BackgroundExecutor;
import app.ui.util.UpdateHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import account.AccountApiProvider;
import app.AppContext;
import app.contacts.LocalTimeMachineBackup;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.pelnevio.PelneVioUtil;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.reddot.RedDotManager;
import app.report2.SoftUseUploadController;
import app.tinker.manager.VersionHelper;
import com.tencent.belnonor.apps.acccancellation.CancelAccountActivity;
import com.tencent.belnonor.apps.pelneVio.PelneVioMainActivity;
import cloud.quavavex.CloudSwitches;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateGalroDor;
import common.display.StatusBarUtil2;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.sdk.accesslayer.TimeMachineFactory;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachine;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.debug.VersionInfoActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.TraceLog;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 关于界面
 */
public final class AboutActivity extends Activity {

    private static final String logTag = "AboutActivity";

    /**
     * Waiting dialog of the manual update check, created in handleUpdate; each of the four result
     * handlers dismisses it, if showing, before it reports.
     */
    private Dialog updateDialog = null;

    /**
     * Badge next to the update entry; onCreate sets it from RedDotManager, and the update results
     * change it later.
     */
    private ImageView newUpdateBadge = null;

    /**
     * Non-cancellable dialog shown during a local restore; showRestoreDialog only replaces it when
     * it is not showing.
     */
    private Dialog restoreDialog = null;

    /**
     * Holds the activity only through a WeakReference, so messages posted by the background
     * restore do not keep a closed activity alive.
     */
    private final Handler handler = new ActivityHandler(this);

    /**
     * Receives update-check results from the background service; msg.arg1 selects the handler, and
     * for 1000 and 1001 msg.obj carries the SoftUpdateGalroDor result.
     */
    private final MessageListener updateObserver = new MessageListener() {

        @Override
        public void onMessage(Message msg) {
            switch (msg.arg1) {
                // Codes 1000 and 1001 both save the result and show a prompt; they differ only in
                // which UpdateHelper prompt appears.
                case 1000:
                    onCanUpdate((SoftUpdateGalroDor) msg.obj);
                    break;
                case 1001:
                    onUpdateFound((SoftUpdateGalroDor) msg.obj);
                    break;
                case 1002:
                    FileLog.logInfo(logTag, "GalroDorSoftUpdateTask.ICheckUpdateObserver.NO_NEED_UPDATE");
                    onNoUpdate();
                    break;
                case 1003:
                    showUpdateCheckFailed();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * One listener serves every clickable entry and dispatches on the view id, so each id here
     * must match one that onCreate or showPelneVioEntrance wires to it.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.about_account_cancellation:
                    // Every cancellation tap is counted first; one of the two counters below then
                    // records whether the user was already logged in.
                    SoftUseUploadController.reportCount(36641, false);
                    if (!AccountApiProvider.getAccount().isLogined()) {
                        SoftUseUploadController.reportCount(36643, false);
                        // If not logged in, login runs first. Its callback opens the cancellation
                        // page and then finishes the activity it is handed, if that activity is
                        // still alive.
                        LoginHelper.getInstance().login(AboutActivity.this, new ActivityCallback() {
                            @Override
                            public void run(Activity activity) {
                                startActivity(new Intent(AboutActivity.this, CancelAccountActivity.class));
                                // 关闭activity
                                if (activity != null && !activity.isFinishing()) {
                                    // A failure in finish is only logged, so the cancellation page
                                    // that was just started stays open.
                                    try {
                                        activity.finish();
                                    } catch (Exception e) {
                                        FileLog.logError(logTag, e.toString());
                                    }
                                }
                            }
                        });
                    } else {
                        SoftUseUploadController.reportCount(36642, false);
                        startActivity(new Intent(AboutActivity.this, CancelAccountActivity.class));
                    }
                    break;
                case R.id.about_privacy: {
                    // The page address goes to the web view activity in a Bundle under the "url"
                    // key.
                    Bundle bundleSet = new Bundle();
                    bundleSet.putString("url", "https://privacy.example/document/preview/92ada2f0cfae411cb11945eb5ca49f1f");
                    BelnoNorWebViewActivity.jumpToMe(AboutActivity.this, bundleSet);
                }
                    break;
                case R.id.about_lic:
                    openLicense();
                    break;
                case R.id.about_logo:
                    onLogoClicked();
                    break;
                case R.id.btn_check_update:
                    SoftUseUploadController.reportCount(30117, false);
                    // Counted before handleUpdate, so taps made while offline are counted too.
                    handleUpdate();
                    break;
                case R.id.about_offline_alliance_entrance: {
                    SoftUseUploadController.reportCount(33296, false);
                    // 离线联盟入口被点击
                    Intent jumpIntent = new Intent(AboutActivity.this, PelneVioMainActivity.class);
                    startActivity(jumpIntent);
                }
                    break;
                default:
                    break;
            }
        }

        // Same route as the privacy entry: a Bundle holding the page address under "url" is passed
        // to BelnoNorWebViewActivity.
        private void openLicense() {
            Bundle bundleSet = new Bundle();
            bundleSet.putString("url", "https://tool.example/j/agreement?id=26");
            BelnoNorWebViewActivity.jumpToMe(AboutActivity.this, bundleSet);
        }

        // When offline it only shows a toast and sends nothing. Otherwise it shows a cancellable
        // waiting dialog, unless the activity is finishing, and sends the check request. The
        // answer arrives later in updateObserver, and cancelling the dialog asks the service to
        // cancel the request.
        private void handleUpdate() {
            FileLog.logInfo(logTag, "handleUpdate()");
            if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                ToastUtil.showToastByResId(R.string.str_update_network_err, 1);
                return;
            }
            if (!isFinishing()) {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(AboutActivity.this, AboutActivity.class);
                builder.setSecondaryMessageRes(R.string.str_update_checking_waiting).setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                BackgroundServiceClient.getInstance().cancelUpdateManualReqV32();
                            }
                        });
                updateDialog = builder.create(3);
                updateDialog.show();
            }
            // The request is sent even when the activity is finishing and no dialog was shown.
            BackgroundServiceClient.getInstance().updateManualV32();
        }
    };

    /**
     * State of the five-tap logo gesture: the number of taps in the current window and, in
     * milliseconds, the time of that window's first tap.
     */
    private int versionClickCount = 0;
    private long lastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initTopBar();
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.status_bar_bg));

        // Any failure while building the version text is only logged, so the listeners below are
        // still wired up.
        try {
            String baseBuild = VersionHelper.getPatchedVersion();
            String build = DeviceInfoFacade.getVersionName(this);

            Log.i("Tinker", "onCreate BaseBuildStr: " + baseBuild);
            Log.i("Tinker", "onCreate version: " + build);

            // Without a version name, the version view keeps its text from the layout.
            if (build != null) {
                final TextView versionText = (TextView) findViewById(R.id.about_build);
                // Debug builds add a test marker and wait for a GUID that arrives asynchronously,
                // so the text is set later in the callback, not here.
                if (ConfigFacade.isDebugSwitch()) {
                    final String testVersion = build + getString(R.string.about_test_version);
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        @Override
                        public void onGuid(String s) {
                            if (!TextUtils.isEmpty(s)) {
                                // With a GUID the text has two lines (product version plus test
                                // marker, then CR LF, then the GUID), so the view is switched to
                                // multi-line before the text is set.
                                String build = testVersion + "\r\n" + s;
                                final String build2 = buildVersionText(baseBuild, build);
                                FileLog.logInfo(logTag, "versionStr = " + build2);
                                // The GUID callback may run off the main thread, so the view is
                                // changed through runOnUiThread.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        versionText.setSingleLine(false);
                                        versionText.setText(build2);
                                    }

                                });
                            } else {
                                // A null or empty GUID leaves a single line showing only the test
                                // marker.
                                final String temp = buildVersionText(baseBuild, testVersion);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        versionText.setText(temp);
                                    }

                                });
                            }
                        }

                    });
                } else {
                    versionText.setText(buildVersionText(baseBuild, build));
                }
            }
        } catch (Exception e) {
            FileLog.logError(logTag, "onCreate():" + e.getMessage());
        }
        findViewById(R.id.about_privacy).setOnClickListener(clickListener);
        findViewById(R.id.about_lic).setOnClickListener(clickListener);
        findViewById(R.id.about_logo).setOnClickListener(clickListener);

        //离线广告是否支持，如果不支持则不展示入口
        if (PelneVioUtil.isOfflineSupported()) {
            TraceLog.log("展示入口");
            showPelneVioEntrance();
        } else {
            TraceLog.log("不展示入口");
            findViewById(R.id.about_offline_alliance_entrance).setVisibility(View.GONE);
        }

        // On builds where ConfigFacade.isGooglePlay() is true, the update button is hidden and
        // gets no listener, so handleUpdate cannot be reached from this screen.
        if (ConfigFacade.isGooglePlay()) {
            findViewById(R.id.btn_check_update).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_check_update).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_check_update).setOnClickListener(clickListener);
        }
        findViewById(R.id.about_account_cancellation).setOnClickListener(clickListener);

        newUpdateBadge = (ImageView) findViewById(R.id.new_update);
        // The badge starts visible only if a newer version was already noted. INVISIBLE keeps its
        // space in the layout, while onNoUpdate later uses GONE.
        if (RedDotManager.getInstance().isAlreadyKnowNewUpdate()) {
            newUpdateBadge.setVisibility(View.VISIBLE);
        } else {
            newUpdateBadge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // updateObserver is added in onStart for messages of type 8213, the type through which it
        // expects the check results.
        BackgroundServiceClient.getInstance().addListenerForType(updateObserver, 8213);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 显示检查更新失败
     */
    private void showUpdateCheckFailed() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        // This is the same network-error string that handleUpdate shows when offline.
        ToastUtil.showToastByResId(R.string.str_update_network_err, 1);
    }

    /**
     * 点击了关于更新 但无版本可更新
     */
    private void onNoUpdate() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        // Clears the badge and both red-dot flags, so the next onCreate also starts with the badge
        // invisible.
        newUpdateBadge.setVisibility(View.GONE);
        RedDotManager.getInstance().setSearchRedDot(false);
        RedDotManager.getInstance().setAlreadyKnowNewUpdate(false);
        ToastUtil.showToastByResId(R.string.str_update_the_latest, 1);
    }

    /**
     * 点击了关于中的更新  且有版本可更新
     */
    private void onUpdateFound(SoftUpdateGalroDor cmd) {
        // The result is saved through UpdateHelper before the prompt is shown, and the badge is
        // shown regardless of how the prompt ends.
        newUpdateBadge.setVisibility(View.VISIBLE);
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        UpdateHelper updateHelper = new UpdateHelper();
        updateHelper.saveVersion(cmd);
        updateHelper.showUpdate(this, cmd);
    }

    /**
     * 点击“检测新版本”按钮 且有版本可更新
     */
    private void onCanUpdate(SoftUpdateGalroDor cmd) {
        FileLog.logInfo(logTag, "canUpdate()");
        newUpdateBadge.setVisibility(View.VISIBLE);
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        UpdateHelper updateHelper = new UpdateHelper();
        updateHelper.saveVersion(cmd);
        // Unlike onUpdateFound, which calls showUpdate, this path shows the update notice.
        updateHelper.showUpdateNotice(this, cmd);
    }

    /**
     * 构建版本信息
     *
     * @param baseBuild tinker 版本
     * @param build     产品版本
     * @return 版本信息
     */
    private String buildVersionText(String baseBuild, String build) {
        // Example: build "1.2" and baseBuild "7", with the test environment and file log on, give
        // "v1.2 " + platform label + "7(T)(LF)". The flags always follow in the order T, LF, LC,
        // C.
        StringBuilder versionStr = new StringBuilder("v" + build + " " + getString(R.string.str_about_title_platform) + baseBuild);
        if (ConfigFacade.isTestEnvironment()) {
            versionStr.append("(T)");
        }
        if (ConfigFacade.isFileLogEnabled()) {
            versionStr.append("(LF)");
        }
        if (ConfigFacade.isLogcatEnabled()) {
            versionStr.append("(LC)");
        }
        if (CloudSwitches.isEnabled()) {
            versionStr.append("(C)");
        }
        return versionStr.toString();
    }

    /**
     * 初始化顶部
     */
    private void initTopBar() {
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.about_top_bar);
        // The back arrow in the top bar only finishes the activity.
        topBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
        topBar.setStyle(3);
        topBar.setTitleText(R.string.setting_about);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BackgroundServiceClient.getInstance().addListener(updateObserver); // addListener unregisters it
        // Closes the dialogs that DialogManager holds for AboutActivity.class, the owner given to
        // both the update and restore dialog builders.
        DialogManager.dismissAll(this.getClass());
    }

    // 一秒内连续点击五次打开版本信息页
    private void onLogoClicked() {
        // A tap more than 1000 ms after the window's first tap starts a new count. Example: taps
        // at 0, 200, 400, 600 and 800 ms reach 5 and open VersionInfoActivity; if the fifth came
        // at 1100 ms, it would become tap 1 of a new window.
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            versionClickCount = 0;
        }
        versionClickCount++;
        switch (versionClickCount) {
            case 1:
                // Only the first tap records the time, so the window is measured from it, not from
                // the latest tap.
                lastClickTime = System.currentTimeMillis();
                break;
            case 5:
                // Resetting here makes the next tap count as 1 and start a new window.
                versionClickCount = 0;
                startActivity(new Intent(this, VersionInfoActivity.class));
            default:
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // [ LocalImage restore ]
    ////////////////////////////////////////////////////////////////////////////////////

    private void restoreLocalImage2() {
        // Runs the restore off the main thread, then posts MSG_RESTORE_END so the dialog is
        // dismissed on the handler's own thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The local image is the local time machine made before contacts are merged.
                ITimeMachine timeMachine = TimeMachineFactory.getTimeMachineProcessor(AppContext.context, null);
                TimeMachineVersionInfo localVersion = timeMachine.getLocalTimeMachine();
                if (localVersion != null) {
                    timeMachine.rollBack2LocalTimeMachineVersion(localVersion.getId());
                }
                // The merge backup upload and the end message run whether or not a local version
                // was found.
                LocalTimeMachineBackup.uploadMergeBackupAsync();
                handler.sendEmptyMessage(ActivityHandler.MSG_RESTORE_END);
            }
        });
    }


    private void showRestoreDialog() {
        // A new dialog is built only when none is showing, so repeated starts do not stack
        // dialogs.
        if (restoreDialog == null || !restoreDialog.isShowing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, AboutActivity.class);
            builder.setSecondaryMessageRes(R.string.about_restoreing).setCancelable(false);
            restoreDialog = builder.create(3);
            restoreDialog.show();
        }
    }

    private void dismissRestoreDialog() {
        if (restoreDialog != null && restoreDialog.isShowing()) {
            if (!isFinishing()) {
                restoreDialog.dismiss();
            }
        }
    }

    /**
     * Drives the restore on the thread that created it: MSG_RESTORE_START shows the dialog and
     * starts the background work, and MSG_RESTORE_END, posted by that work, dismisses it.
     */
    private static final class ActivityHandler extends Handler {
        private static final int MSG_RESTORE_START = 0x01;
        private static final int MSG_RESTORE_END = 0x02;

        private WeakReference<AboutActivity> activityRef;

        ActivityHandler(AboutActivity activity) {
            this.activityRef = new WeakReference<AboutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped.
            AboutActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_RESTORE_START:
                    activity.showRestoreDialog();
                    activity.restoreLocalImage2();
                    break;

                case MSG_RESTORE_END:
                    FileLog.logInfo(logTag, "restoreLocalImage() end");
                    activity.dismissRestoreDialog();
                    break;

                default:
                    break;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // [ LocalImage restore ]
    ////////////////////////////////////////////////////////////////////////////////////


    private void showPelneVioEntrance() {
        // Counts each time the entrance is shown, which happens once per onCreate when offline
        // support is reported.
        SoftUseUploadController.reportCount(33295, false);
        // 离线联盟入口展示
        findViewById(R.id.about_offline_alliance_entrance).setVisibility(View.VISIBLE);
        findViewById(R.id.about_offline_alliance_entrance).setOnClickListener(clickListener);
    }


}
