/*
 * Runs the account cancellation screen and the dialogs around it. initData builds the view: an
 * agreement checkbox that gates the cancel button, a linked agreement text, and a to-do list that
 * starts hidden. Clicks on the activity's views and on the three confirm dialogs all reach
 * onClick, which dispatches on view id. It then either starts a status check through
 * CancelAccountHelper (requestCancel) or submits the cancellation and re-checks (cancelAccount).
 * Every check result returns through the helper's callback into handleCancelResult, which branches
 * on the result code. Once the to-do list is visible, the cancel button and the confirm dialog
 * both switch to the re-check path.
 */
package com.tencent.belnonor.apps.acccancellation;

import BELNONOR.ReportPushRequest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.jumpcontroller.JumpEntryController;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.qqyunlogin.ui.BeginScanActivity;
import com.tencent.belnonor.ui.LogoutActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

import app.filesearch.BackupManager;

import java.util.ArrayList;
import java.util.List;

import app.service.ServiceRegistry;

import storage.StorageInfo;
import storage.StorageManager2;

import app.activity.ActivityCallback;

import app.util4.MainThread2;

public class CancelAccountActivity extends PimBaseActivity {
    private AndroidLTopbar topbar;
    private View descriptionLayout;
    private View todoLayout;
    private View cancelWarnTip;
    private RecyclerView todoRecyclerView;
    private RecyclerView.Adapter todoAdapter;
    private TextView cancelAccountButton;
    private CheckBox acceptCheckBox;
    /**
     * Holds the enabled state the cancel button will get on the next checkbox click. It is
     * therefore always the opposite of the button's current state.
     */
    private boolean acceptChecked;
    private Dialog waitDialog;
    private CancelAccountConfirmDialog confirmDialog;
    private CancelAccountVipConfirmDialog vipConfirmDialog;
    /**
     * One list instance is kept for the life of the activity. Results replace its contents in
     * place because the adapter reads this field directly.
     */
    private List<AccountCancelCheck.CancelItem> todoItems = new ArrayList<>();
    private QuickCancelAccountConfirmDialog quickConfirmDialog = null;
    // 是否有列表产生
    private boolean listLoaded = false;
    /**
     * Created together with the activity, before initData runs. Its callback forwards every check
     * result to handleCancelResult.
     */
    private CancelAccountHelper cancelHelper = new CancelAccountHelper(new AccountCancelCheck.CancelCheckCallback() {
        @Override
        public void onResult(int resultCode, List<AccountCancelCheck.CancelItem> cancelItems) {
            handleCancelResult(resultCode, cancelItems);
        }
    });

    /**
     * Builds the screen in its starting state: the description is shown, the to-do list is hidden,
     * and the cancel button stays disabled until the checkbox is clicked.
     */
    @Override
    protected void initData() {
        setContentView(R.layout.activity_account_cancellation);
        topbar = (AndroidLTopbar) findViewById(R.id.acc_cancellation_topbar);
        topbar.setStyle(4);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelAccountActivity.this.onBackPressed();
            }
        });
        topbar.setTitleText(R.string.cancel_acc_title);
        acceptCheckBox = (CheckBox) findViewById(R.id.accept_checkbox);
        PatchedTextView policyTextView = findViewById(R.id.account_cancellation_agreement);
        String policyStr = "同意《QQ同步助手帐号注销协议》";
        SpannableString ss = new SpannableString(policyStr);
        // The agreement string has 16 characters. Indices 2 to 16 skip the two-character word
        // before the opening bracket and cover everything from the bracket to the end. Changing
        // the text needs new indices, since out-of-range ones make setSpan throw.
        ss.setSpan(new PrivacyLinkSpan(this), 2, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        policyTextView.setText(ss);
        // A transparent highlight keeps a tapped link from leaving a colored block behind.
        policyTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod routes taps on the text to the clickable spans inside it.
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        cancelAccountButton = findViewById(R.id.cancel_account_button);
        cancelAccountButton.setClickable(false);
        cancelAccountButton.setEnabled(false);
        acceptChecked = true;
        descriptionLayout = findViewById(R.id.description_layout);
        descriptionLayout.setVisibility(View.VISIBLE);
        todoLayout = findViewById(R.id.todo_layout);
        todoLayout.setVisibility(View.GONE);
        cancelWarnTip = findViewById(R.id.cancel_warn_tip);
        todoRecyclerView = findViewById(R.id.todo_rv);
        todoRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        todoAdapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancel_acc_todo_item, parent, false);
                return new TodoViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                AccountCancelCheck.CancelItem cancelItem = todoItems.get(position);
                TodoViewHolder todoViewHolder = (TodoViewHolder) holder;
                todoViewHolder.titleView.setText(cancelItem.title);
                todoViewHolder.descView.setText(cancelItem.content);
                todoViewHolder.buttonView.setText("去处理");
                // A listener is set in both branches on every bind, so a recycled row never keeps
                // the previous item's action.
                if (!TextUtils.isEmpty(cancelItem.extra)) {
                    todoViewHolder.buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse(cancelItem.extra);
                            if (uri == null || TextUtils.isEmpty(uri.getHost())) {
                                JumpRouter.jumpToModel(cancelItem.extra, "", null, null);
                            } else {
                                JumpEntryController.handleUri(Uri.parse(cancelItem.extra), null);
                            }
                        }
                    });
                } else {
                    todoViewHolder.buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Items without an extra fall back to the prompt that sends the user
                            // to the web.
                            readJumpFromIntent();
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                return todoItems == null ? 0 : todoItems.size();
            }
        };
        todoRecyclerView.setAdapter(todoAdapter);
    }

    /**
     * Shows a tip whose HTML message comes from delete_on_web. Its positive button starts
     * BeginScanActivity with CANCEL_ACCOUNT under JUMP_FROM and then closes the tip.
     */
    private void readJumpFromIntent() {
        new DialogManager.DialogBuilder(this, CancelAccountActivity.class)
                .setTitleRes(R.string.str_tips)
                .setMessage(Html.fromHtml(getString(R.string.delete_on_web)))
                .setPositiveButtonRes(R.string.scan_to_login_web, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(CancelAccountActivity.this, BeginScanActivity.class);
                        intent.putExtra(BeginScanActivity.JUMP_FROM, BeginScanActivity.CANCEL_ACCOUNT);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .create(1).show();
    }

    /**
     * Switches the screen to the to-do list only when there are items: it hides the description
     * and the warning, relabels the button as a retry, refreshes the list and shows a toast. With
     * an empty list nothing changes. runOnUiThread runs the block at once when already on the UI
     * thread, as it is when called from handleCancelResult.
     */
    private void jumpToBackUriIfNeeded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (todoItems != null && !todoItems.isEmpty()) {
                    descriptionLayout.setVisibility(View.GONE);
                    cancelWarnTip.setVisibility(View.GONE);
                    todoLayout.setVisibility(View.VISIBLE);
                    cancelAccountButton.setText(R.string.cancel_account_retry);
                    todoAdapter.notifyDataSetChanged();
                    Toast.makeText(CancelAccountActivity.this, "尚有资料未清空，请清空后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a fresh confirm dialog on each call after closing any one still on screen, so two
     * never stack and the account details are read anew.
     */
    private void showConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = new CancelAccountConfirmDialog(this, clickListener);
        confirmDialog.show();
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Closes any VIP dialog still showing and opens a new one wired to clickListener.
     */
    private void showVipConfirmDialog() {
        if (vipConfirmDialog != null && vipConfirmDialog.isShowing()) {
            vipConfirmDialog.dismiss();
        }
        vipConfirmDialog = new CancelAccountVipConfirmDialog(this, clickListener);
        vipConfirmDialog.show();
    }

    private void dismissVipConfirmDialog() {
        if (vipConfirmDialog != null && vipConfirmDialog.isShowing()) {
            vipConfirmDialog.dismiss();
        }
    }

    /**
     * Returns early while a wait dialog is already showing. This way the repeated calls on the
     * confirm path, first in onClick and then in cancelAccount, leave only one dialog.
     */
    private void showWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            return;
        }
        waitDialog = new DialogManager.DialogBuilder(this, CancelAccountActivity.class)
                .setMessageRes(com.tencent.belnonor.R.string.please_wait)
                .create(3);
        waitDialog.show();
    }

    /**
     * Does nothing when no wait dialog was created or it is already closed. handleCancelResult
     * calls this for every result.
     */
    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Any earlier quick dialog is dismissed before a new one is built.
     */
    private void showQuickConfirmDialog() {
        if (quickConfirmDialog != null) {
            quickConfirmDialog.dismiss();
        }
        quickConfirmDialog = new QuickCancelAccountConfirmDialog(this, clickListener);
        quickConfirmDialog.show();
    }

    private void dismissQuickConfirmDialog() {
        if (quickConfirmDialog != null && quickConfirmDialog.isShowing()) {
            quickConfirmDialog.dismiss();
        }
    }

    /**
     * Shared by all three confirm dialogs, so their buttons land in the same onClick switch as the
     * activity's own views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CancelAccountActivity.this.onClick(v);
        }
    };

    /**
     * Dispatches by view id. Ids that are not listed do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accept_checkbox:
                // Applies the pending state, then flips it. Starting from true, the first click
                // enables the button and leaves false; the second click disables it and leaves
                // true.
                cancelAccountButton.setClickable(acceptChecked);
                cancelAccountButton.setEnabled(acceptChecked);
                acceptChecked = !acceptChecked;
                break;
            case R.id.confirm:
                SoftUseUploadController.reportCount(36645, false);
                showWaitDialog();
                // With the to-do list shown, confirm re-checks the status instead of submitting.
                // Otherwise cancelAccount submits, and its success callback closes the confirm
                // dialog.
                if (todoLayout.getVisibility() == View.VISIBLE) {
                    requestCancel(false);
                    dismissConfirmDialog();
                } else {
                    cancelAccount();
                }
                break;
            case R.id.cancel:
                dismissConfirmDialog();
                break;
            case R.id.cancel_account_button:
                // From the to-do screen the button asks for confirmation. On the first screen, VIP
                // accounts first refresh their storage info, and all other accounts start a check
                // with isForce true right away.
                if (todoLayout.getVisibility() == View.VISIBLE) {
                    showConfirmDialog();
                } else {
                    if (StorageManager2.getInstance().isVip()) {
                        // vip账户，先判断是否自动传输
                        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
                            @Override
                            public void result(StorageInfo storageInfo) {
                                ReportPushRequest cloudInfo = StorageManager2.getInstance().getCloudInfo();
                                // A missing cloud info record counts as no automatic transfer, and
                                // any nonzero transmitFlag counts as on.
                                boolean isAutoTransmit = cloudInfo != null && cloudInfo.transmitFlag != 0L;
                                if (isAutoTransmit) {
                                    // Both outcomes open a dialog, so they are posted to the main
                                    // thread, where UI work must run.
                                    MainThread2.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTransmitDialog(R.string.cancel_account_vip_auto_title, R.string.cancel_account_vip_auto_msg);
                                        }
                                    });
                                } else {
                                    MainThread2.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CancelAccountActivity.this.showVipConfirmDialog();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        requestCancel(true);
                    }
                }
                break;
            case R.id.quick_confirm:
                SoftUseUploadController.reportCount(36644, false);
                dismissQuickConfirmDialog();
                // VIP accounts submit the cancellation straight away, while others get the regular
                // confirm dialog first.
                if (StorageManager2.getInstance().isVip()) {
                    cancelAccount();
                    break;
                } else {
                    showConfirmDialog();
                }
                break;
            case R.id.manual_clean:
                dismissQuickConfirmDialog();
                // Manual cleaning shows the wait dialog and re-checks with isForce false. The
                // result comes back through handleCancelResult.
                showWaitDialog();
                requestCancel(false);
                break;
            case R.id.vip_cancellation_confirm:
                dismissVipConfirmDialog();
                // Confirming the VIP dialog starts the check with isForce true, the same call that
                // non-VIP accounts make from the cancel button.
                requestCancel(true);
                break;
            case R.id.vip_cancellation_cancel:
                dismissVipConfirmDialog();
                break;
        }
    }

    /**
     * Asks about the automatic transfer with a dialog built as non-cancelable. Neither button
     * continues the cancellation from here: confirm closes the dialog and calls onReady on the
     * ActivityCallback service from ServiceRegistry, and the other button only closes it.
     */
    private void showTransmitDialog(int title, int msgId) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, BackupManager.class);
        builder.setMessageRes(msgId)
                .setTitleRes(title)
                .setPositiveButtonRes(R.string.str_confirm_transmit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ServiceRegistry.getInstance().getService(ActivityCallback.class).onReady();
                    }
                })
                .setNegativeButtonRes(R.string.str_cancel_transmit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.create(2).show();
    }

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * Holds a row's title, description and button views. They are found once when the row is
     * created, so binding does not look them up again.
     */
    private static class TodoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descView;
        TextView buttonView;

        public TodoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.desc);
            buttonView = itemView.findViewById(R.id.button);
        }
    }

    /**
     * Turns a check result into screen changes on the UI thread, closing the wait dialog first for
     * every code. Code 2 finishes through a login run by the helper. Codes 0 and 4 log out, open
     * CancelAccountResultActivity and close this screen. Code 1 shows a server error and stays.
     * Code 3 stores and shows the to-do list. Code 5 opens the quick dialog. Code 6 submits for
     * VIP accounts and asks for confirmation otherwise. Any other code only closes the wait
     * dialog.
     */
    private void handleCancelResult(int resultCode, List<AccountCancelCheck.CancelItem> cancelItems) {
        // 处理结果
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitDialog();
                switch (resultCode) {
                    case 2:
                        SoftUseUploadController.reportCount(36660, false);
                        cancelHelper.finishActivity(CancelAccountActivity.this);
                        break;
                    case 0:
                    case 4:
                        SoftUseUploadController.reportCount(36649, false);
                        // The extra report is sent only if no to-do list arrived during this
                        // screen's life.
                        if (!listLoaded) {
                            SoftUseUploadController.reportCount(36647, false);
                        }
                        // Logout happens before the result screen starts, and this activity is
                        // then finished.
                        LogoutActivity.doLogout(false);
                        Intent intent = new Intent(CancelAccountActivity.this, CancelAccountResultActivity.class);
                        startActivity(intent);
                        CancelAccountActivity.this.finish();
                        break;
                    case 1:
                        SoftUseUploadController.reportCount(36648, false);
                        Toast.makeText(CancelAccountActivity.this, R.string.cancel_acc_server_error, Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        listLoaded = true;
                        SoftUseUploadController.reportCount(36646, false);
                        // The list is replaced rather than appended to, so a retry shows only the
                        // items still pending. cancelItems must be non-null here, since addAll
                        // throws on null.
                        todoItems.clear();
                        todoItems.addAll(cancelItems);
                        jumpToBackUriIfNeeded();
                        break;
                    case 5:
                        showQuickConfirmDialog();
                        break;
                    case 6:
                        if (StorageManager2.getInstance().isVip()) {
                            cancelAccount();
                        } else {
                            showConfirmDialog();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Starts an asynchronous status check and passes isForce through unchanged. The outcome
     * arrives later in handleCancelResult.
     */
    private void requestCancel(boolean isForce) {
        cancelHelper.startCancel(isForce);
    }

    /**
     * Shows the wait dialog and submits the cancellation. It then re-checks with isForce false
     * whether the submit succeeds or fails, so the next screen state is decided by
     * handleCancelResult. The wait dialog stays up until that result arrives.
     */
    private void cancelAccount() {
        showWaitDialog();

        AccountCancelSubmit.requestCancel(new AccountCancelSubmit.CancelSubmitCallback() {
            @Override
            public void onSuccess() {
                dismissConfirmDialog();
                FileLog.logInfoByObject(CancelAccountActivity.this, "清除成功！");
                requestCancel(false);
            }

            @Override
            public void onFailure() {
                requestCancel(false);
                FileLog.logInfoByObject(CancelAccountActivity.this, "清除失败！");
            }
        });
    }
}
