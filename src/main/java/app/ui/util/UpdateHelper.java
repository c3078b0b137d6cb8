/*
 * Shows the two update prompts for a SoftUpdateGalroDor command and carries an accepted update
 * through to download or install. showUpdate builds a non-cancelable forced prompt whose exit
 * button leaves the screen; showUpdateNotice an optional one whose cancel only reports. Both entry
 * points store the activity and command that later steps read, and pressing update first has an
 * ScdChecker double-check the command by its timeStamp. A confirmed or unverifiable check leads,
 * through restartApp or requestStoragePermission, to downloadOrInstall, while the static dialog
 * field keeps the forced prompt shown on the home screen so exit or update from AboutActivity can
 * dismiss it.
 */
package app.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateHelper;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.AboutActivity;
import com.tencent.belnonor.ui.MainUI3;
import com.tencent.belnonor.ui.components.AppUpdateNotifier;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.belnonor.ui.jalterio.JalteRioAuthActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.reddot.RedDotManager;
import app.pridano.SoftwareUtils;
import galrodor.engine.GalroDorReport;
import feature.flag.XiaomiDeviceChecker;
import feature.flags.FeatureFlags;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;
import scd.check.ScdCheckCallback;
import scd.check.ScdCheckManager;
import scd.check.ScdCheckResult;
import scd.check.ScdChecker;
import softupdate.check.SoftUpdateInstallCheck;

import java.util.List;

public class UpdateHelper {

    /**
     * Set by each public entry point and read by the button callbacks, so a second call on the
     * same instance redirects pending callbacks to the new command.
     */
    private SoftUpdateGalroDor cmd;
    private Activity activity;
    /**
     * Created lazily on the first update press and reused for later presses on this instance.
     */
    private ScdChecker checker;
    /**
     * Static, so it outlives this helper: holds the forced prompt created on the home activity
     * until an update or exit path clears or dismisses it.
     */
    private static Dialog dialog;

    public void showUpdate(Activity activity, SoftUpdateGalroDor softUpdateGalroDor) {
        this.activity = activity;
        this.cmd = softUpdateGalroDor;
        showUpdateDialog();
    }

    private void showUpdateDialog() {
        // A null command shows nothing, though the activity is still stored.
        if (cmd == null) {
            return;
        }
        DialogBuilder alert = new DialogBuilder(activity, activity.getClass());
        DialogBuilder msgBuilder;
        // Without tips info the generic new-feature text is used and no title is set; otherwise
        // the tips content and title replace it, and cmd.title always goes in the secondary
        // message.
        if (cmd.tipsInfo == null) {
            msgBuilder = alert.setMessageRes(R.string.str_update_new_feature);
        } else {
            msgBuilder = alert.setMessage(cmd.tipsInfo.content);
            msgBuilder.setTitle(cmd.tipsInfo.title);
        }
        msgBuilder.setSecondaryMessage(cmd.title)
                .setPositiveButtonRes(R.string.str_update_now, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checker == null) {
                            checker = new ScdCheckManager();
                        }
                        // The check is keyed by the command's timeStamp, and the reply is matched
                        // against it again below.
                        checker.requestScdCheck(cmd.timeStamp, new ScdCheckCallback() {
                            @Override
                            public void onResult(ScdCheckResult doubleCheck) {
                                if (doubleCheck == null) {
                                    // 无法进行双确认时默认强制更新
                                    FileLog.logInfo("UpdateUtil", "doubleCheck == null");
                                    restartApp();
                                    return;
                                }
                                FileLog.logInfo("UpdateUtil",
                                        "doubleCheck.taskId:mSoftUpdateGalroDor.taskId = "
                                                + doubleCheck.taskNo + ":" + cmd.timeStamp);
                                // A reply for a different task number is ignored entirely: no
                                // update, no toast and no report.
                                if (doubleCheck.taskNo == cmd.timeStamp) {
                                    // Any nonzero retCode is treated like an unavailable check and
                                    // still goes on to the update.
                                    if (doubleCheck.retCode == 0) {
                                        if (doubleCheck.res == 1) {
                                            FileLog.logInfo("UpdateUtil",
                                                    "EDCheckRes._E_DCHECK_RES_YES");
                                            restartApp();
                                        } else if (doubleCheck.res == 0) {
                                            FileLog.logError("UpdateUtil",
                                                    "EDCheckRes._E_DCHECK_RES_NO");
                                            // reset version check cmd
                                            SoftUpdateHelper.clearCache();
                                            showLatestToast();
                                        }
                                    } else {
                                        restartApp();
                                    }
                                }
                            }
                        });
                    }
                }).setNegativeButtonRes(R.string.str_update_exit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit is reported with code 10 before leaving the screen.
                        reportResult2(10);
                        // JalteRioAuthActivity simply closes. Every other screen returns to the
                        // home activity, which receives the cancel flag.
                        if (activity instanceof JalteRioAuthActivity) {
                            activity.finish();
                        } else {
                            // CLEAR_TOP with the home activity class removes screens above an
                            // existing home instance, which then reads the extra.
                            Intent intent = new Intent(activity, MiuiJumpUtil.getHomeActivityClass());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("exit_app_force_update_cancel", true);
                            // Only AboutActivity sits above the home activity's dialog, so only
                            // there is the stored dialog dismissed; on the home screen it is cleared.
                            if (activity instanceof AboutActivity && UpdateHelper.dialog != null) {
                                FileLog.logInfo("UpdateUtil", "MainUI3 dialog dismiss");
                                UpdateHelper.dialog.dismiss();
                                UpdateHelper.dialog = null;
                            } else if (activity instanceof BelnoNorHomeActivity || activity instanceof MainUI3) {
                                // On the home screen the stored dialog was created on the activity
                                // being finished, so only the reference is dropped.
                                UpdateHelper.dialog = null;
                            }
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                });

        final Dialog dlg = msgBuilder.create(Gravity.CENTER);
        // Which home activity class owns the stored dialog depends on FeatureFlags.enabled:
        // BelnoNorHomeActivity when set, MainUI3 when not; prompts on other screens are never
        // stored.
        if (FeatureFlags.enabled) {
            if (activity instanceof BelnoNorHomeActivity) {
                dialog = dlg;
            }
        } else {
            if (activity instanceof MainUI3) {
                dialog = dlg;
            }
        }
        // A null result from create or a finishing activity skips showing; the static reference
        // set above is not undone.
        if (dlg != null && !activity.isFinishing()) {
            // Non-cancelable so the back key or an outside tap cannot dismiss the forced prompt;
            // only its buttons close it.
            dlg.setCancelable(false);
            // Showing is posted to the UI thread, so the entry point may be called from another
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dlg.show();
                }
            });
        }
    }

    /**
     * Forced-update continuation: records the current version, reports code 1, then on the UI
     * thread starts the download or install with fromAbout true and leaves the screen the same way
     * the exit button does, but with the ok flag and the command's softUpdateId as the download
     * address.
     */
    private void restartApp() {
        SoftUpdateInstallCheck.recordCurrentVersionAsync();
        reportResult2(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof JalteRioAuthActivity) {
                    // downloadOrInstall may open the market page through activity, so it runs
                    // before finish.
                    downloadOrInstall(cmd, true);
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, MiuiJumpUtil.getHomeActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    downloadOrInstall(cmd, true);
                    intent.putExtra("exit_app_force_update_ok", true);
                    intent.putExtra("force_update_url", cmd.softUpdateId);  //下载地址
                    if (activity instanceof AboutActivity && dialog != null) {
                        FileLog.logInfo("UpdateUtil", "MainUI3 dialog dismiss");
                        UpdateHelper.dialog.dismiss();
                        UpdateHelper.dialog = null;
                    } else if (activity instanceof BelnoNorHomeActivity || activity instanceof MainUI3) {
                        UpdateHelper.dialog = null;
                    }
                    activity.startActivity(intent);
                    activity.finish();
                }

            }
        });
    }

    public void showUpdateNotice(Activity activity, SoftUpdateGalroDor softUpdateGalroDor) {
        this.activity = activity;
        this.cmd = softUpdateGalroDor;
        buildNoticeDialog();
    }

    private void buildNoticeDialog() {
        if (cmd == null) {
            return;
        }
        SettingsStore ss = SharedPrefsSettings.getInstance();
        // Stores the time this notice was built, whether or not the dialog ends up shown.
        ss.putLong("L_N_S_T", System.currentTimeMillis());
        DialogBuilder alert = new DialogBuilder(activity, activity.getClass());
        DialogBuilder msgBuilder;
        if (cmd.tipsInfo == null) {
            msgBuilder = alert.setMessageRes(R.string.str_update_new_feature);
        } else {
            msgBuilder = alert.setMessage(cmd.tipsInfo.content);
            msgBuilder.setTitle(cmd.tipsInfo.title);
        }
        msgBuilder.setSecondaryMessage(cmd.title)
                .setPositiveButtonRes(R.string.str_update_now, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checker == null) {
                            checker = new ScdCheckManager();
                        }
                        checker.requestScdCheck(cmd.timeStamp, new ScdCheckCallback() {
                            @Override
                            public void onResult(ScdCheckResult doubleCheck) {
                                if (doubleCheck == null) {
                                    // 无法进行双确认时默认更新
                                    FileLog.logInfo("UpdateUtil", "doubleCheck == null");
                                    requestStoragePermission();
                                    return;
                                }
                                FileLog.logInfo("UpdateUtil",
                                        "doubleCheck.taskId:mSoftUpdateGalroDor.taskId = "
                                                + doubleCheck.taskNo + ":" + cmd.timeStamp);
                                if (doubleCheck.taskNo == cmd.timeStamp) {
                                    if (doubleCheck.retCode == 0) {
                                        if (doubleCheck.res == 1) {
                                            FileLog.logInfo("UpdateUtil",
                                                    "EDCheckRes._E_DCHECK_RES_YES");
                                            requestStoragePermission();
                                        } else if (doubleCheck.res == 0) {
                                            FileLog.logError("UpdateUtil",
                                                    "EDCheckRes._E_DCHECK_RES_NO");
                                            // reset version check cmd
                                            SoftUpdateHelper.clearCache();
                                            // toast
                                            showLatestToast();
                                        }
                                    } else {
                                        // A nonzero retCode also proceeds, as in the forced
                                        // prompt.
                                        requestStoragePermission();
                                    }
                                }
                            }
                        });
                    }
                }).setNegativeButtonRes(R.string.str_update_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only reports code 10; the activity stays.
                        reportResult2(10);
                    }
                });

        final Dialog dlg = msgBuilder.create(Gravity.CENTER);
        // This prompt is left cancelable and is never stored in the static field.
        if (dlg != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dlg.show();
                }
            });
        }
    }

    /**
     * Records the current version, then asks for storage and phone-state permissions with a
     * rationale; once all are granted the download runs on the UI thread, with fromAbout true only
     * from AboutActivity. A denial does nothing, so the update simply stops.
     */
    private void requestStoragePermission() {
        SoftUpdateInstallCheck.recordCurrentVersionAsync();
        new PermissionRequest.PermissionRequestBuilder()
                .permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.READ_PHONE_STATE")
                .rationaleTips(R.string.str_update_permission_deny)
                .with(activity)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity instanceof AboutActivity) {
                                    FileLog.logInfo("UpdateUtil", "mActivity instanceof AboutActivity");
                                    downloadOrInstall(cmd, true);
                                } else {
                                    downloadOrInstall(cmd, false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onDenied(List<String> permissionDeniedList) {
                    }
                })
                .build()
                .request();
    }

    /**
     * Decides how to deliver the update: if both the device and market-app checks pass, the store
     * detail page is opened and nothing else happens. Otherwise it tests for an installed package
     * named after the app plus the numeric version, then either opens the download URL, shows a
     * download notification, or shows one marked ready together with a toast.
     */
    private void downloadOrInstall(SoftUpdateGalroDor ct, boolean fromAbout) {
        if (XiaomiDeviceChecker.isXiaomiCompatible() && MiuiJumpUtil.isMiuiMarketInstalled(AppContext.context)) {
            MiuiJumpUtil.openMarketDetail(activity, "com.tencent.belnonor");
            return;
        }

        FileLog.logInfo("UpdateUtil",
                "UpdateNotification.DOWNLOADING = " + AppUpdateNotifier.downloadingFlag.get());
        // Digits are concatenated, not added: pversion 3, cversion 2, hotfix 1 give "321", then
        // 321, and the package checked is the app's name followed by ".321".
        String versionString = "" + ct.newVersion.pversion + ct.newVersion.cversion + ct.newVersion.hotfix;
        FileLog.logInfo("UpdateUtil", "versionIntString = " + versionString);
        int versionInt = Integer.parseInt(versionString);
        FileLog.logInfo("UpdateUtil", "versionCode = " + versionInt);
        boolean isInstalled = SoftwareUtils.isPackageInstalled(AppContext.context, AppContext.context.getPackageName() + "." + versionInt);
        if (!isInstalled) {
            FileLog.logInfo("UpdateUtil", "sdcard space enough false");
            if (fromAbout) {
                // From AboutActivity or the forced path, a null or empty softUpdateId ends here
                // with no report; otherwise it is opened as a view intent in a new task, since the
                // application context has no task of its own, and code 1 is reported.
                if (ct.softUpdateId == null || ct.softUpdateId.length() == 0) {
                    return;
                }
                Uri uri = Uri.parse(ct.softUpdateId);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.context.startActivity(intent);
                reportResult2(1);
            } else {
                // The shared downloading flag keeps a second notification from starting while one
                // download runs.
                if (!AppUpdateNotifier.downloadingFlag.get()) {
                    new AppUpdateNotifier().showUpdateNotification(ct, false, false);
                }
            }
        } else {
            FileLog.logInfo("UpdateUtil", "sdcard space enough true");
            if (!AppUpdateNotifier.downloadingFlag.get()) {
                // The third argument is true only on this branch, where the versioned package was
                // found.
                new AppUpdateNotifier().showUpdateNotification(ct, fromAbout, true);
                Toast.makeText(AppContext.context,
                        AppContext.context.getString(R.string.update_toast),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a dotted version such as "3.2.1" and, only when it differs from the stored one (empty
     * if none), turns on the three red-dot states, sets the stored flag and remembers the version;
     * the same version twice has no further effect.
     */
    public void saveVersion(SoftUpdateGalroDor ct) {
        String version = ct.newVersion.pversion + "." + ct.newVersion.cversion + "." + ct.newVersion.hotfix;
        SettingsStore ss = SharedPrefsSettings.getInstance();
        if (!version.equals(ss.getString("A_K_N_U_V", ""))) {
            RedDotManager.getInstance().setMainLeftRedDot(true);
            RedDotManager.getInstance().setSearchRedDot(true);
            RedDotManager.getInstance().setAlreadyKnowNewUpdate(true);
            // 设置红点
            ss.putBoolean("D_N_S_R_D_O_M_M", true);
            // 保存新版本的版本号
            ss.putString("A_K_N_U_V", version);
        }
    }

    /**
     * Only the cloud_quavavex_3_0 strategy reports, always under 200. cloud_quavavex_1_0 only logs, and any
     * other strategy does nothing.
     */
    private void reportResult2(int errorCode) {
        // Names are compared ignoring case, so CLOUD_QUAVAVEX_3_0 also matches.
        String stratey = ConfigStrategyFactory.getStrategy100017().getGlobalParams().galroDorVersion;
        if (stratey.equalsIgnoreCase("cloud_quavavex_3_0")) {
            FileLog.logInfo("UpdateUtil", "reportResult() CLOUD_CMD_3_0");
            GalroDorReport.reportCmdExecResult(200, errorCode);
        } else if (stratey.equalsIgnoreCase("cloud_quavavex_1_0")) {
            FileLog.logInfo("UpdateUtil", "reportResult() CLOUD_CMD_1_0");
        }
    }

    /**
     * Posted through runOnUiThread because it is reached from the double-check callback.
     */
    private void showLatestToast() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastByResId(R.string.str_update_the_latest, Toast.LENGTH_LONG);
            }
        });
    }

}
