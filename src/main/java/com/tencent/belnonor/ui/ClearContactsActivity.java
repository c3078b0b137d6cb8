/*
 * Lets the user delete every local contact and contact group after a confirmation and a runtime
 * contacts-permission request. On first show it checks whether contact access is denied and, if
 * so, opens a permission tips screen. A result for request 43 with code 0 closes this screen. The
 * deletion runs on BackgroundExecutor behind a progress dialog, and its outcome is kept in
 * clearSucceeded. The paused and resultPending flags carry that outcome across a stop, so a result
 * that arrives while the activity is stopped is shown on the next onResume.
 */
package com.tencent.belnonor.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionTipsActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import app.AppContext;
import app.contact.merge.MergeCountLoader;
import app.reddot.RedDotManager;
import app.startup.task.ContactChangeRefreshTask;
import app.util4.MainThread2;
import account.login2.ContactDataCleaner;
import executor.BackgroundExecutor;
import doctor.stats.RunningState;
import app.report2.SoftUseUploadController;

public class ClearContactsActivity extends PimBaseActivity {
    /**
     * Created on the UI thread by showProgressDialog and dismissed at the end of the background
     * deletion.
     */
    private Dialog progressDialog = null;

    /**
     * The delete button opens the confirmation dialog through jumpToBackUriIfNeeded; the topbar
     * back control just finishes.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.btn_del_all_contacts:
                    jumpToBackUriIfNeeded();
                    break;
                case R.id.left_edge_image_relative:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        setContentView(R.layout.layout_del_all_contacts);
        // Configures the topbar, so it must run after setContentView.
        readJumpFromIntent();
        this.findViewById(R.id.btn_del_all_contacts).setOnClickListener(clickListener);
    }

    @Override
    protected void onUIInitFinished() {
        // Starts the permission check only once the UI is shown, so the tips screen can open on
        // top of it.
        checkContactPermission(1);
    }

    private final void readJumpFromIntent() {
        final AndroidLTopbar mAndroidLTopbar = (AndroidLTopbar) findViewById(R.id.clear_contacts_top_bar);
        mAndroidLTopbar.setTitleText(R.string.str_setting_del_all_contacts);
        mAndroidLTopbar.setStyle(3);
        mAndroidLTopbar.setBackClickListener(clickListener);

    }

    private void jumpToBackUriIfNeeded() {
        showConfirmDialog();
    }

    private void deleteAllContacts() {
        FileLog.logVerbose("ClearContactsActivity", "delAllContacts start");
        // The progress dialog is posted to the UI thread and is not cancelable, so it stays up for
        // the whole deletion.
        showProgressDialog();
        SoftUseUploadController.reportCount(30007, false);
        SoftUseUploadController.reportCount(30187, false);
        SoftUseUploadController.reportCount(30143, false);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                // RunningState is true only while the deletion runs, and is set back to false
                // before the result is handled.
                RunningState.setRunning(true);
                boolean clearSucce = false;
                // Any Throwable is caught and logged; clearSucce then stays false, so the failure
                // dialog is shown.
                try {
                    clearSucce = registerHomeReceiver(ClearContactsActivity.this);
                } catch (Throwable t) {
                    t.printStackTrace();
                    FileLog.logError("ClearContactsActivity", "doDelAllContacts err t:" + t.toString());
                }
                clearSucceeded = clearSucce;
                // The count read after clearing is only logged and does not affect the result.
                int numAfterClear = getContactCount();
                //检测是否真的清除了
                FileLog.logVerbose("ClearContactsActivity", "delAllContacts end numAfterClear:" + numAfterClear + " clearSucc:" + clearSucceeded);

                RunningState.setRunning(false);
                dismissProgressDialog();
                MergeCountLoader.reset();

                // While the activity is stopped, the result is only marked as pending and onResume
                // shows it. Otherwise it is posted to the UI thread now.
                if (paused) {
                    resultPending = true;
                } else {
                    resultPending = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showResultDialog(clearSucceeded);
                        }
                    });
                }
                // After success, both red dots are cleared and a ContactChangeRefreshTask is
                // queued on the executor.
                if (clearSucceeded) {
                    RedDotManager.getInstance().setMainChatRedDot(false);
                    RedDotManager.getInstance().setMainPluginRedDot(false);

                    BackgroundExecutor.getInstance().execute(new ContactChangeRefreshTask());
                }
            }
        });
    }

    /**
     * Clears contacts, and clears contact groups only if that succeeded. The return value is the
     * contact result alone; the group result is only logged.
     */
    private boolean registerHomeReceiver(final Context context) {
        boolean clearSucc = false;
        final ContactDataCleaner contactDataCleaner = new ContactDataCleaner();
        //联系人
        clearSucc = contactDataCleaner.clearContacts(context);

        FileLog.logVerbose("ClearContactsActivity", "delAllContacts clearSucc:" + clearSucc);
        if (!clearSucc) {
            return clearSucc;
        }

        boolean clearGroupSucc = contactDataCleaner.clearContactGroups(context);
        FileLog.logVerbose("ClearContactsActivity", "delAllContacts clearGroup:" + clearGroupSucc);

        return clearSucc;
    }

    private int getContactCount() {
        return StatisticsFactory.getStatisticsUtil().getLocalContactNum(ClearContactsActivity.this);
    }

    /**
     * Written by the background deletion and read when the result dialog is shown, either directly
     * or from onResume.
     */
    private boolean clearSucceeded = false;

    /**
     * Shows success or failure text. OK dismisses the dialog, and the activity finishes only after
     * success, so the user stays here after a failure.
     */
    private void showResultDialog(boolean clearSucceeded) {
        int id = clearSucceeded ? R.string.str_clearcontacts_ret_succ : R.string.str_clearcontacts_ret_failed;
        // The parameter is copied into a final local so the anonymous click listener can use it.
        final boolean clearSucceeded2 = clearSucceeded;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ClearContactsActivity.class);
        builder.setSecondaryMessageRes(id).setMessageRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (clearSucceeded2) {
                            ClearContactsActivity.this.finish();
                        }
                    }
                });
        builder.create(1).show();
    }

    /**
     * Confirming requests READ_CONTACTS and WRITE_CONTACTS with a rationale. If allowed, the
     * deletion starts; if denied, a short toast is posted to the main thread. Cancel only
     * dismisses the dialog.
     */
    private void showConfirmDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ClearContactsActivity.class);
        builder.setMessageRes(R.string.str_warmtip_title).setSecondaryMessageRes(R.string.str_clearcontacts_del_local_contacts_confirm)
                .setPositiveButtonRes(R.string.str_clearcontacts_confirme_del, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new PermissionRequest.PermissionRequestBuilder().with(ClearContactsActivity.this).permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS).
                                callback(new PermissionRequest.IPermissionRequestCallback() {
                                    @Override
                                    public void onAllowed() {
                                        deleteAllContacts();
                                    }

                                    @Override
                                    public void onDenied(final List<String> deniedPermissions) {
                                        FileLog.logInfo("ClearContactsActivity    PERMISSION", "onDenied : " + deniedPermissions);
                                        MainThread2.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(ClearContactsActivity.this, R.string.str_permission_denied, Toast.LENGTH_SHORT);
                                                toast.show();
                                            }
                                        });

                                    }
                                }).rationaleTips(R.string.str_management_contact_permission_rationale).build().request();
                    }

                }).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.create(2).show();
    }

    private void showProgressDialog() {
        // Returns early when finishing. Otherwise it posts to the UI thread, so it can be called
        // from any thread.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(ClearContactsActivity.this, ClearContactsActivity.class);
                builder.setSecondaryMessageRes(R.string.dialog_now_processing).setCancelable(false);
                progressDialog = builder.create(3);
                progressDialog.show();
            }
        });
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            // Exceptions from dismiss are printed and ignored.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set to true in onStop and back to false in onResume, so a paused but still visible activity
     * counts as not paused.
     */
    private boolean paused = false;
    /**
     * True when a result arrived while the activity was stopped and has not been shown yet.
     */
    private boolean resultPending = false;

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Shows the deferred result once, then clears the flag.
        if (resultPending) {
            showResultDialog(clearSucceeded);
            resultPending = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.dismissAll(ClearContactsActivity.class);
    }

    private void checkContactPermission(int step) {
        // When launched with this extra set to true, the cached deny flags are read directly.
        // Otherwise a background check runs first, and its callback also reads the cached flags
        // through handlePermissionFromCache.
        if (getIntent().getBooleanExtra("IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY", false)) {
            FileLog.logInfo("ClearContactsActivity", "ContactPermissionCheckUtil : handlePermissionResultFromCache");
            handlePermissionFromCache();
        } else {
            ContactPermissionCheckUtil.checkContactPermissionDenyInBackground(new ContactPermissionCheckUtil.ContactDenyCallback() {
                @Override
                public void onResult(boolean currentStatus) {
                    new ContactPermissionCallback().onResult(currentStatus);
                }
            }, false);
        }
    }

    private void handlePermissionFromCache() {
        // Reads both cached flags on the calling thread, then opens the tips screen on the UI
        // thread if either read or write/delete access is denied.
        final boolean denyRead = ContactPermissionCheckUtil.isContactReadDeny();
        final boolean denyWrite = ContactPermissionCheckUtil.isContactWriteAndDeleteDeny();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (denyRead || denyWrite) {
                    openPermissionTips();
                }
            }
        });
    }

    private void openPermissionTips() {
        Context context = AppContext.context;
        // The tips text is this screen's title, read through the application context.
        String tips = context.getString(R.string.str_setting_del_all_contacts);
        PermissionTipsActivity.jump2Me(ClearContactsActivity.this, tips, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity result code 0 is RESULT_CANCELED; for request 43 it closes this screen before
        // the superclass handles the result.
        if (requestCode == 43) {
            if (resultCode == 0) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes the background check's callback to handlePermissionFromCache.
     */
    private class ContactPermissionCallback implements ContactPermissionCheckUtil.ContactDenyCallback {

        @Override
        public void onResult(boolean currentStatus) {
            handlePermissionFromCache();
        }
    }
}
