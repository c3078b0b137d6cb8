/*
 * After login, compares the logged-in account with the one saved under
 * LAST_LOGIN_ACCOUNT_IN_PAGE_DATAMANAGEMENT. When they differ, it reports a count and shows a
 * non-cancelable two-button dialog on the UI thread; otherwise it finishes the activity at once.
 * Each dialog button reports its own count and finishes the activity.
 */
package app.postlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import callback.ActivityCallback;

import account.AccountApiProvider;

import app.AppContext;
import app.share3.ShareTokenHandler;
import app.ui.util.SyncInitUtil;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

/**
 * 登陆后，如果有账号切换，弹确认框，引导跑同步初始化
 */
public class AccountChangeDialogTask implements ActivityCallback {

    private static final String TAG = "w";

    @Override
    public void run(final Activity targetActivity) {
        // Runs before the activity check, so the token fetch and bind happen even when the
        // activity is null or finishing.
        new ShareTokenHandler().fetchTokenAndBind();
        if (targetActivity == null || targetActivity.isFinishing()) {
            return;
        }
        if (isAccountChanged()) {  //账号切换了，引导跑初始化
            showSyncInitDialog(targetActivity);
        } else {
            targetActivity.finish();
        }
    }

    /**
     * When logged in, the current account is compared with equals against the saved value. With
     * nothing saved, the default empty string is compared, so any non-empty current account counts
     * as a change.
     */
    private boolean isAccountChanged() {
        if (AccountApiProvider.getAccount().isLogined()) {
            FileLog.logInfo(TAG, "CURRENT ACCOUNT : " + AccountApiProvider.getAccount().getAccount());
            FileLog.logInfo(TAG, "LAST ACCOUNT : " + SharedPrefsSettings.getInstance()
                    .getString("LAST_LOGIN_ACCOUNT_IN_PAGE_DATAMANAGEMENT", ""));
            return !AccountApiProvider.getAccount().getAccount().equals(
                    SharedPrefsSettings.getInstance().getString("LAST_LOGIN_ACCOUNT_IN_PAGE_DATAMANAGEMENT", ""));
        } else { //账号未登录，不算账号切换
            return false;
        }
    }

    private void showSyncInitDialog(final Activity activity) {
        // Counts the dialog being shown; this is reported on the calling thread, before the hop to
        // the UI thread.
        SoftUseUploadController.reportCount(35877, false);

        activity.runOnUiThread(new Runnable() { //注意切到主线程
            @Override
            public void run() {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                builder.setMessageRes(R.string.str_warmtip_title)
                        .setSecondaryMessageRes(R.string.str_login_and_guide_to_sync_init_tips)
                        .setPositiveButtonRes(R.string.str_login_and_guide_to_sync_init_positive_btn,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        SoftUseUploadController.reportCount(35878, false);
                                        // Starts sync init with the application context; the count
                                        // reported next depends on whether init sync is currently
                                        // flagged as needed.
                                        SyncInitUtil.startSyncInitActivity(AppContext.context);

                                        if (SyncInitUtil.isNeedRunInitSync()) {
                                            SoftUseUploadController.reportCount(35890, false);
                                        } else {
                                            SoftUseUploadController.reportCount(35889, false);
                                        }

                                        activity.finish();
                                    }
                                }).setNegativeButtonRes(R.string.str_login_and_guide_to_sync_init_negative_btn,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        SoftUseUploadController.reportCount(35879, false);
                                        activity.finish();
                                    }
                                });
                final Dialog d = builder.create(2);
                // The back key cannot dismiss the dialog, so the user must choose, and both
                // choices finish the activity.
                d.setCancelable(false);
                d.show();
            }
        });
    }
}
