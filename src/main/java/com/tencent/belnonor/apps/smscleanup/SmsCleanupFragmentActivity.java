/*
 * Hosts the SMS cleanup flow in one fragment container and moves between the notice, selection and
 * result pages through onReplaceWith. onCreate asks for READ_SMS; on grant it picks the selection
 * page or a one-time notice, and on denial it finishes. Deleting needs either the default SMS app
 * role or SMS write permission: requestPermissionAndDelete asks for the role when neither is held,
 * and onActivityResult then resumes deletion or finishes with a result. While the app holds the
 * default SMS role, the back key opens a dialog whose confirm button calls
 * restoreDefaultSmsAppForResult instead of leaving.
 */
package com.tencent.belnonor.apps.smscleanup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.AppContext;

import ui.callback.FragmentCallback;
import ui.callback.KeyEventListener;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.sdk.utils.SmsWritePermission;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import common.display.StatusBarUtil;

import app.report2.SoftUseUploadController;

import java.util.List;

import app.notification.NotificationController;

import prefs.SharedPrefsSettings;

import app.util4.MainThread2;

import app.ui.util.DeviceCompat;
import app.ui.util.SmsPermissionHelper;

/**
 * Sms 清理
 */

public class SmsCleanupFragmentActivity extends PimBaseFragmentActivity
        implements SMSPermissionNoticeFragment.OnClickOpenListener, FragmentCallback {

    /**
     * Set from the fragment passed to onReplaceWith when it implements KeyEventListener, otherwise
     * cleared; it sees back-key events before the base activity does.
     */
    private KeyEventListener backHandler;
    /**
     * Set only by showSelection; deleteSms and the result for request code 22 reach the current
     * selection page through it.
     */
    private SmsCleanupSelectionFragment selectionFragment;
    /**
     * Created together with the activity, so posted runnables run on the main thread's looper.
     */
    private Handler uiHandler = new Handler();
    /**
     * Set in onDestroy so that onReplaceWith ignores requests arriving afterwards, such as a late
     * permission callback.
     */
    private boolean activityDestroyed = false;
    /**
     * Static, so it is shared by all instances; onDestroy dismisses and clears it.
     */
    public static Dialog recoverDialog = null;

    /**
     * Created lazily; read it through getPermissionHelper, never directly.
     */
    private SmsPermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_smscleanup);
        setStatusBarColor(R.color.timemachine_bg);
        StatusBarUtil.setStatusBarDarkMode(SmsCleanupFragmentActivity.this, true);

        // 申请权限
        PermissionRequest smsPermission = new PermissionRequest.PermissionRequestBuilder()
                .permissions(Manifest.permission.READ_SMS).with(SmsCleanupFragmentActivity.this)
                .rationaleTips(R.string.str_rubbish_sms_clean_permission_rationale).callback(
                        new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                // Posted to the main thread because the chosen path commits a
                                // fragment transaction.
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doctorDetectLoginReturnNeedSync2();
                                    }
                                });

                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Finishing before the toast still works, because the
                                        // toast uses the application context and not this
                                        // activity.
                                        finish();
                                        Toast.makeText(AppContext.context,
                                                R.string.str_permission_denied, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                            }
                        }).build();
        smsPermission.request();

        activityDestroyed = false;

        // A launch through a VIEW intent is counted with three reports and then flushed with
        // uploadImmediately; a null action is treated as an empty string, so it never matches.
        if (getIntent() != null
                && (StringUtil.nullToEmpty(getIntent().getAction())).equals("android.intent.action.VIEW")) {
            SoftUseUploadController.reportCount(36805, false);
            SoftUseUploadController.reportCount(37637, false);
            SoftUseUploadController.reportCount(37749, false);

            SoftUseUploadManager.uploadImmediately();
        }


    }

    /**
     * Example: without write permission on a first run the flag is false, so it is set to true and
     * the notice is shown; on each later run the flag is already true and the selection page opens
     * directly. With write permission the flag is never read or written.
     */
    private void doctorDetectLoginReturnNeedSync2() {
        boolean granted = SmsWritePermission.isSmsPermissionGranted(this);
        if (granted) {
            showSelection();
        } else {
            if (SharedPrefsSettings.getInstance().getBoolean(
                    "S_P_H_B_S", false)) {
                showSelection();
            } else {
                SharedPrefsSettings.getInstance().putBoolean("S_P_H_B_S",
                        true);
                showNotice();
            }
        }
    }

    private void showSelection() {
        // A new selection fragment is made each time and replaces the one shown, so the field
        // always points at the current page.
        selectionFragment = SmsCleanupSelectionFragment.newInstance(this);
        onReplaceWith(selectionFragment, null, false);
    }

    private void showNotice() {
        onReplaceWith(SMSPermissionNoticeFragment.newInstance(), null, false);
    }

    @Override
    public void onReplaceWith(Fragment fragment, Bundle data, boolean addToBackStack) {
        // Requests after finish or destruction are dropped, and the notification refresh at the
        // end is skipped as well.
        if (isFinishing() || activityDestroyed) {
            return;
        }

        if (fragment != null) {
            // The back handler follows whichever fragment was placed last; a fragment that does
            // not listen clears it, so back keys never reach a page that was replaced.
            if (fragment instanceof KeyEventListener) {
                this.backHandler = (KeyEventListener) fragment;
            } else {
                this.backHandler = null;
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (data != null) {
                // Arguments are set only when data is given; passing null leaves the fragment's
                // existing arguments alone.
                fragment.setArguments(data);
            }

            ft.replace(R.id.sms_cleanup_fragment, fragment);

            if (addToBackStack) {
                // Add to back stack
                ft.addToBackStack(fragment.getClass().getSimpleName());
            }
            // Allowing state loss lets the replace go through even after the activity's state was
            // saved, for example when a permission callback returns in the background; such a
            // change can be lost on restore.
            ft.commitAllowingStateLoss();
        } else {
            // A null fragment means leave the flow: data, when present, becomes the RESULT_OK
            // extras; without data, finish returns the default canceled result.
            if (data != null) {
                Intent intent = new Intent();
                intent.putExtras(data);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        NotificationController.getInstance().requestRefresh();
    }

    @Override
    public void runAtUiThread(Runnable runnable) {
        // Runnables are dropped once finishing; otherwise they run later on the main thread, never
        // inline.
        if (isFinishing()) {
            return;
        }

        if (uiHandler != null && runnable != null) {
            uiHandler.post(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        activityDestroyed = true;
        // The dialog field is static, so it is dismissed and cleared here to keep it from
        // outliving this activity or being seen by the next instance.
        if (recoverDialog != null) {
            recoverDialog.dismiss();
            recoverDialog = null;
        }
        super.onDestroy();
    }

    private Dialog createRecoverDialog(int wordingRes, int confirmRes) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,
                OtherDataSyncActivity.class);
        builder.setMessageRes(R.string.str_sms_request_permission_title)
                .setSecondaryMessageRes(wordingRes).setMaxHeight(R.drawable.sms_dialog_img)
                .setOutlined(true)
                .setPositiveButtonRes(confirmRes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The role request is made before the dialog is dismissed; its outcome
                        // comes back in onActivityResult.
                        requestSmsPermission();
                        dialog.dismiss();
                    }
                });
        return builder.create(8);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FileLog.logDebug("SmsCleanupFragmentActivity", "onKeyDown()");

        // While the app is the default SMS app, back is always consumed; a new dialog is built
        // only when none is showing, so repeated presses do not stack dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NotificationController.getInstance().requestRefresh();
            if (getPermissionHelper().isDefaultSmsApp()) {
                if (recoverDialog == null || isFinishing() || !recoverDialog.isShowing()) {
                    recoverDialog = createRecoverDialog(R.string.str_sms_recover_permission_wording,
                            R.string.str_sms_recover_permission_confirm);
                    // If building failed or the activity is finishing, the key is still consumed
                    // and nothing is shown.
                    if (recoverDialog == null || isFinishing()) {
                        return true;
                    } else {
                        recoverDialog.show();
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        // Otherwise the current fragment gets the key first, and the base activity only if the
        // fragment did not consume it.
        if (backHandler != null) {
            if (backHandler.onKeyEvent(keyCode, event)) {
                return true;
            }
        }
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }
        return false;
    }

    public void requestPermissionAndDelete() {
        // Below API 19 there is no default SMS app role, so deletion runs directly.
        if (PlatformInfo.getSdkVersion() >= 19) {
            boolean permissionGranted = SmsWritePermission.isSmsPermissionGranted(this);
            if (!getPermissionHelper().isDefaultSmsApp() && !permissionGranted) {
                // The current default app is saved before the role is requested; the request's
                // result arrives in onActivityResult.
                getPermissionHelper().saveDefaultSmsApp();
                getPermissionHelper().requestDefaultSmsAppForResult(this);
            } else {
                // 是默认短信应用或拥有短信读写权限，可以操作
                deleteSms();
            }
        } else {
            deleteSms();
        }
    }

    public void deleteSms() {
        // Deletion needs a selection page and either the default role or the SMS write permission.
        if (selectionFragment != null && (getPermissionHelper().isDefaultSmsApp()
                || SmsWritePermission.isSmsPermissionGranted(this))) {
            selectionFragment.startDelete();
        }
    }

    private void requestSmsPermission() {
        boolean isSupportedDevice = DeviceCompat.isDeviceSupported(this);
        // On an unsupported device nothing is requested, and the dialog simply closes.
        if (isSupportedDevice){
            getPermissionHelper().restoreDefaultSmsAppForResult(SmsCleanupFragmentActivity.this);
        }
    }

    /**
     * Builds the helper on first use and returns the same instance afterwards.
     */
    private SmsPermissionHelper getPermissionHelper() {
        if (permissionHelper == null) {
            permissionHelper = new SmsPermissionHelper(this);
        }
        return permissionHelper;
    }

    /**
     * Reached from the notice page's button; it opens the selection page without checking
     * permissions again.
     */
    @Override
    public void onClickOpen() {
        showSelection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 21 the outcome is judged by the role itself, not by resultCode:
        // deletion starts only if the app is now the default SMS app, otherwise a failure toast is
        // shown.
        if (requestCode == 21) {
            if (getPermissionHelper().isDefaultSmsApp()) {
                // 成为默认短信应用，开始删除
                deleteSms();
            } else {
                ToastUtil.showToastByResId(R.string.clean_sms_fail, Toast.LENGTH_LONG);
            }
        } else if (requestCode == 22) {
            // For request code 22 only RESULT_OK finishes the activity; both extras hold
            // hasStartedDelete, and with no selection page the result carries an empty bundle.
            boolean recoverSucc = resultCode == Activity.RESULT_OK;
            if (recoverSucc) {
                Intent intent = new Intent();
                Bundle data2 = new Bundle();
                if (selectionFragment != null) {
                    data2.putBoolean("cleanupresult", selectionFragment.hasStartedDelete());
                    data2.putBoolean("cleanupoperated", selectionFragment.hasStartedDelete());
                }
                intent.putExtras(data2);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

        // The base class still receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
