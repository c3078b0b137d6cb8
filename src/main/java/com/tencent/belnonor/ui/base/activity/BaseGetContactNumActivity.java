/*
 * Compares the local contact count with the cloud record count. startGetContactNum optionally
 * shows a loading dialog, reads the local count on a background thread, and starts a
 * ContactRecordCounter that reports back through getRecordNumFinished. That callback posts message
 * 1 (local count, server count) or message 2 (error code) to the handler. The handler dismisses
 * the dialog and then either hands the counts to sync init or handles the error. After onDestroy,
 * late messages are ignored.
 */
package com.tencent.belnonor.ui.base.activity;

import app.ui.util.SettingsLauncher;
import app.ui.util.SyncInitUtil;
import app.ui.util.UiTaskManager;

import account.login2.ContactRecordCounter;
import app.postlogin.ContactCountCompareTask;
import contact.vcard.ContactHelper;
import executor.BackgroundExecutor;
import login.LoginHelper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 获取云通讯录记录数
 */
public abstract class BaseGetContactNumActivity extends PimBaseActivity implements IGetRecordNumObserver {

    private static final String TAG = BaseGetContactNumActivity.class.getSimpleName();

    /**
     * This is non-null only between showLoadingDialog and a dismiss made while it is showing.
     */
    protected Dialog loadingDialog = null;

    /**
     * Written on the background thread just before the counter starts, so it is already set when
     * getRecordNumFinished reads it.
     */
    protected int contactCount;
    /**
     * The server-side count, copied from ContactRecordCounter once the request succeeds.
     */
    protected int recordCount;

    /**
     * Set in onDestroy so that messages still arriving afterwards touch no UI.
     */
    private boolean destroyed = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * results posted from the counter's thread are handled on that thread. Message 1 carries the
     * local count in arg1 and the server count in arg2. Message 2 carries the error code in arg1.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }

            switch (msg.what) {
                case 1: {
                    dismissLoadingDialog();
                    showResult(msg);
                    break;
                }
                case 2: {
                    dismissLoadingDialog();
                    handleGetFailed(msg);
                    break;
                }
                default:
                    break;
            }
        }
    };

    protected void showResult(Message msg) {
        // Hands on the local count and the server count, for example 120 and 95, then closes this
        // screen.
        SyncInitUtil.startSyncInitSilently(msg.arg1, msg.arg2, this);
        finish();
    }

    protected void handleGetFailed(Message msg) {
        FileLog.logError(TAG, "GET_CONTACT_NUM_FAILED error code = " + msg.arg1);
        // Code 2 restarts login, and 602 offers network settings. Any other code, such as 500, is
        // shown as a bare toast reading "500".
        switch (msg.arg1) {
            case 2: {
                exitWithError();
                break;
            }
            case 602: {
                showNetErrorDialog(msg.arg1);
                break;
            }
            default: {
                Toast.makeText(BaseGetContactNumActivity.this, "" + msg.arg1, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // The reference is cleared only when the dialog was showing; a dialog that is not
                // showing stays referenced.
                loadingDialog = null;
            }
        }
    }

    protected void showLoadingDialog() {
        DialogBuilder dialogBuilder = new DialogBuilder(this, BaseGetContactNumActivity.class);
        dialogBuilder.setSecondaryMessageRes(R.string.loading).setCancelable(false);
        loadingDialog = dialogBuilder.create(3);
        loadingDialog.show();
    }

    protected void showNetErrorDialog(int arg1) {
        DialogBuilder dialogBuilder = new DialogBuilder(this, BaseGetContactNumActivity.class);
        dialogBuilder.setSecondaryMessage(getString(R.string.dialog_net_access_err)).setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert);
        dialogBuilder.setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsLauncher.openSettings(BaseGetContactNumActivity.this);
            }
        });
        dialogBuilder.create(1).show();
    }

    protected void exitWithError() {
        // Records pending UI task 17 before starting login with a count-compare task, then closes
        // this screen.
        UiTaskManager.setTask(17);

        LoginHelper.getInstance().login(this, new ContactCountCompareTask());
        finish();
    }

    protected void startGetContactNum(boolean showLoading) {
        if (showLoading) {
            showLoadingDialog();
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The local count is taken before the counter starts so that it is ready for the
                // completion callback.
                contactCount = ContactHelper.getContactCount();
                new ContactRecordCounter(BaseGetContactNumActivity.this).start();
            }
        });
    }

    @Override
    public void getRecordNumFinished(Message message) {
        // A nonzero arg1 is an error code passed on as arg1 of message 2. Zero means success, and
        // the server count is then fetched from ContactRecordCounter.
        if (message.arg1 != 0) {
            handler.sendMessage(handler.obtainMessage(2, message.arg1, 0));
        } else {
            recordCount = ContactRecordCounter.getServerContactNum();
            handler.sendMessage(handler.obtainMessage(1, contactCount, recordCount));
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Drops queued results. The destroyed flag covers any that are posted later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Closes every dialog built with this class as its key, including the loading and
        // network-error dialogs.
        DialogManager.dismissAll(BaseGetContactNumActivity.class);
    }
}
