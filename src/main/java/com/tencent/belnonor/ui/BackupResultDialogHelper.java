/*
 * Builds the Android dialogs shown after a backup or restore finishes or fails, and when data is
 * locked, accounts conflict or local data is bad. It extends the shared DialogHelper. Each build
 * method fills a DialogManager.DialogBuilder for the stored activity and returns the created
 * Dialog without showing it. Counts and error codes come from the inherited host, which callers
 * set through setHost before building. With no host, counts stay zero and codes fall back to -1.
 * Button handlers reach back into the activity, the SyncAccessLayer passed in, login or a help
 * page. release drops all three references, so every build call must come before it.
 */
package com.tencent.belnonor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.ui.accesslayer.SyncAccessLayer;
import com.tencent.belnonor.ui.dialog.DialogManager;

import callback.ActivityCallback;
import login.LoginHelper;

/**
 * Every build method needs a non-null activity, because each one passes activity.getClass() to the
 * builder.
 */
public class BackupResultDialogHelper extends DialogHelper {

    /**
     * Receives the retry request from the sync error dialog; release clears it.
     */
    private SyncAccessLayer permissionListener = null;

    public BackupResultDialogHelper(final Activity activity, final SyncAccessLayer listener) {
        this.activity = activity;
        this.permissionListener = listener;
    }

    /**
     * Chooses between a plain success message and a per-change summary from the category and six
     * counts, then builds a one-button dialog whose OK only dismisses. Any category other than the
     * six handled cases gives a dialog with only the warm-tip message.
     */
    public Dialog buildSuccessDialog(int category, boolean isExchangePhone, boolean showMsg) {

        int contactsAddCount = 0;
        int contactsModifyCount = 0;
        int contactsRemoveCount = 0;
        int smsAddCount = 0;
        int smsModifyCount = 0;
        int smsRemoveCount = 0;

        // The counts come from six host getters in a fixed order. The first three feed the cases
        // marked as backups (13, 4, 6) and the last three feed the restores (2, 5, 7). Without a
        // host all counts stay zero, so every category takes its plain-message branch.
        if (host != null) {
            //获取返回的统计数
            contactsAddCount = host.getWindow();
            contactsModifyCount = host.getThreshold();
            contactsRemoveCount = host.getLimit();
            smsAddCount = host.getReadTimeout();
            smsModifyCount = host.getWriteTimeout();
            smsRemoveCount = host.getMaxPacket();
        }

        String titleStr = getString(R.string.str_warmtip_title);
        String contactRecyContact = null;
        String smsRecyContact = null;

        // Whatever the category, contactRecyContact becomes the dialog's secondary message and
        // smsRecyContact its title. A case sets one of them or both.
        switch (category) {
            case 13: // 联系人备份
                if (contactsAddCount > 0 || contactsModifyCount > 0 || contactsRemoveCount > 0) {
                    contactRecyContact = getString(R.string.contact_backup_succ_dialog_msg_add);
                    // Each non-zero count appends one formatted fragment and zero counts append
                    // nothing, so the summary lists only the kinds of change that happened.
                    String countStr = "";
                    if (contactsAddCount > 0) {
                        countStr += getString(R.string.contact_backup_or_restore_succ_add, contactsAddCount);
                    }
                    if (contactsModifyCount > 0) {
                        countStr += getString(R.string.contact_backup_or_restore_succ_mdf, contactsModifyCount);
                    }
                    if (contactsRemoveCount > 0) {
                        countStr += getString(R.string.contact_backup_or_restore_succ_del, contactsRemoveCount);
                    }
                    // Drops the last character of the joined fragments and appends the dot string.
                    // For example, add 3, modify 0 and remove 2 gives the add fragment plus the
                    // remove fragment, trimmed by one character and closed with the dot. countStr
                    // is never empty here, because the outer test ensures at least one count is
                    // above zero.
                    smsRecyContact = countStr.substring(0, countStr.length() - 1) + getString(R.string.backup_succ_dialog_msg_dot);
                } else {
                    contactRecyContact = getString(R.string.contact_backup_succ_dialog_msg);
                }
                break;
            case 2: // 联系人恢复
                // Builds the same summary as the contact backup case, but from the second trio of
                // counts.
                if (smsAddCount > 0 || smsModifyCount > 0 || smsRemoveCount > 0) {
                    contactRecyContact = getString(R.string.contact_restore_succ_dialog_msg_add);
                    String countStr = "";
                    if (smsAddCount > 0) {
                        countStr += getString(R.string.contact_backup_or_restore_succ_add, smsAddCount);
                    }
                    if (smsModifyCount > 0) {
                        countStr += getString(R.string.contact_backup_or_restore_succ_mdf, smsModifyCount);
                    }
                    if (smsRemoveCount > 0) {
                        countStr += getString(R.string.contact_backup_or_restore_succ_del, smsRemoveCount);
                    }
                    smsRecyContact = countStr.substring(0, countStr.length() - 1) + getString(R.string.backup_succ_dialog_msg_dot);
                } else {
                    contactRecyContact = getString(R.string.contact_restore_succ_dialog_msg);
                }
                break;
            // The single-count cases use only the add count. A positive value puts a formatted
            // count in the title. Otherwise a fixed message goes into the secondary text and the
            // title stays unset.
            case 4: // 短信备份
                if (contactsAddCount > 0) {
                    smsRecyContact = getString(R.string.sms_backup_succ_dialog_msg_add, contactsAddCount);
                } else {
                    contactRecyContact = getString(R.string.sms_backup_succ_dialog_msg);
                }
                break;
            case 5: // 短信恢复
                if (smsAddCount > 0) {
                    smsRecyContact = getString(R.string.sms_restore_succ_dialog_msg_add, smsAddCount);
                } else {
                    contactRecyContact = getString(R.string.sms_restore_succ_dialog_msg);
                }
                break;
            case 6: // 通话记录备份
                if (contactsAddCount > 0) {
                    smsRecyContact = getString(R.string.calllog_backup_succ_dialog_msg_add, contactsAddCount);
                } else {
                    contactRecyContact = getString(R.string.calllog_backup_succ_dialog_msg);
                }
                break;
            case 7: // 通话记录恢复
                if (smsAddCount > 0) {
                    smsRecyContact = getString(R.string.calllog_restore_succ_dialog_msg_add, smsAddCount);
                } else {
                    contactRecyContact = getString(R.string.calllog_restore_succ_dialog_msg);
                }
                break;
            default:
                break;
        }

        // The message is always the warm-tip title; the secondary message and the title below are
        // set only when a case filled them.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(titleStr)
                .setIconRes(0)
                .setNegativeButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        if (contactRecyContact != null) {
            builder.setSecondaryMessage(contactRecyContact);
        }

        if (smsRecyContact != null) {
            builder.setTitle(smsRecyContact);
        }
        return builder.create(1);
    }

    /**
     * OK only dismisses. The other button opens a help page in BelnoNorWebViewActivity and leaves
     * the dialog open.
     */
    public Dialog buildInvalidContactDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessageRes(R.string.str_local_exist_invalid_conatct)
                .setIconRes(0)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonRes(R.string.str_local_exist_invalid_conatct_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The page address travels in the bundle under the key "url".
                        Bundle bundle = new Bundle();
                        bundle.putString("url",
                                "http://help.example/html/questions/invalid_contact.html?hl=2052");
                        BelnoNorWebViewActivity.jumpToMe(activity, bundle);
                    }
                });
        return builder.create(2);
    }

    /**
     * The body is the restart text, then the error-code label, then the host's retry value, or -1
     * when no host is set. Retry calls the SyncAccessLayer without dismissing; Cancel only
     * dismisses.
     */
    public Dialog buildSyncErrorDialog() {
        int err = -1;
        if (host != null) {
            err = host.getRetries();
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessage(getString(R.string.str_error_message_to_restart) + getString(R.string.str_warmtip_err_code) + err)
                .setPositiveButtonRes(R.string.str_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the listener from the constructor, which release sets to null, so
                        // this button must only be pressed before release.
                        permissionListener.dispatchPendingAction();
                    }
                })
                .setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create(2);
    }

    /**
     * Formats the host's retry value into the client-error text, using -1 when there is no host.
     * OK starts the permission handling flow and then dismisses.
     */
    public Dialog buildClientErrorDialog() {
        int err = -1;
        if (host != null) {
            err = host.getRetries();
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        String errorCode = getString(R.string.str_sync_client_err, err);
        builder.setSecondaryMessage(errorCode)
                .setMessageRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback given here relaunches this activity's class when the
                        // accessibility path reports back; the guide path does nothing.
                        PermissionEntrance.handle33003Error(activity, new CheckSolutionCallback() {
                            @Override
                            public void onAccessibilityCallback() {
                                if (activity != null) {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, activity.getClass());
                                    // FLAG_ACTIVITY_CLEAR_TOP makes Android close any activities
                                    // above an existing instance of this activity in the task,
                                    // instead of stacking another copy on top.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(intent);
                                }
                            }

                            @Override
                            public void onGuideCallback() {

                            }
                        }, 3, 14);
                        // The dialog is dismissed right after the permission flow is started, not
                        // when its callback fires.
                        dialog.dismiss();
                    }
                });
        return builder.create(1);
    }

    public Dialog buildLockedDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setSecondaryMessageRes(R.string.dialog_coflickt_tip_other_locking)
                .setMessageRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create(1);
    }

    /**
     * Both buttons only dismiss the dialog.
     */
    public Dialog buildLocalChangedDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        // The format argument is an empty string, so the resource's placeholder is filled with
        // nothing.
        builder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessage(getString(R.string.str_sync_datachange_local_changed, ""))
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create(2);
    }

    /**
     * Clears the activity, listener and host references. Every build method and the sync-error
     * retry must be used before this call.
     */
    public void release() {
        activity = null;
        permissionListener = null;
        host = null;
    }

    /**
     * leftMessage goes on the negative button and rightMessage on the positive one. The listener
     * parameters come right first, then left, the reverse of the message parameters.
     */
    public Dialog buildCustomDialog(
            String titleStr,
            String recyContact,
            String leftMessage,
            String rightMessage,
            DialogInterface.OnClickListener rightClickListener,
            DialogInterface.OnClickListener leftClickListener,
            DialogInterface.OnCancelListener cancelListener
    ) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(titleStr)
                .setSecondaryMessage(recyContact)
                .setPositiveButton(rightMessage, rightClickListener)
                .setNegativeButton(leftMessage, leftClickListener)
                .setOnCancelListener(cancelListener);
        return builder.create(2);
    }

    /**
     * Fills the mismatch text with the local account, then the remote one. OK dismisses and starts
     * a login with an empty completion callback; Cancel only dismisses.
     */
    public Dialog buildAccountConflictDialog(final String localAcc, final String remoteAcc) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessage(getString(R.string.account_no_same, localAcc, remoteAcc))
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LoginHelper.getInstance().login(activity, new ActivityCallback() {
                            @Override
                            public void run(Activity act) {

                            }
                        });
                    }
                })
                .setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create(2);
    }
}
