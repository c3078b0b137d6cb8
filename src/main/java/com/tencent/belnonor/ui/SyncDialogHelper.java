/*
 * Builds the sync screen's dialogs: continuing a sync or going to the recycle view, permission
 * prompts, generic two-button choices, and lock, local-change, no-contact and account-mismatch
 * notices. Like the other helper it extends DialogHelper for string lookup and the host. It builds
 * with DialogManager.DialogBuilder on the stored activity and returns each dialog unshown. Several
 * buttons report back through onBusinessLogicEvent on the BusinessLogicListener given to the
 * constructor, passing a numeric code. release clears the activity and the host but keeps the
 * listener.
 */
package com.tencent.belnonor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.accesslayer.BusinessLogicListener;
import com.tencent.belnonor.ui.dialog.DialogManager;

import callback.ActivityCallback;
import login.LoginHelper;
import app.report2.SoftUseUploadController;

class SyncDialogHelper extends DialogHelper {

    private BusinessLogicListener accessCallback = null;

    /**
     * Relaunches the current activity class with FLAG_ACTIVITY_CLEAR_TOP when the accessibility
     * path reports back; the guide path does nothing. It does nothing once release has cleared the
     * activity.
     */
    CheckSolutionCallback solutionCallback = new CheckSolutionCallback() {
        @Override
        public void onAccessibilityCallback() {
            if (activity != null) {
                Intent intent = new Intent(activity, activity.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        }

        @Override
        public void onGuideCallback() {

        }
    };

    SyncDialogHelper(final Activity ref, final BusinessLogicListener callback) {
        this.activity = ref;
        this.accessCallback = callback;
    }

    /**
     * Continue sync dismisses and sends event 3. Going to the recycle view sends event 4 and opens
     * TimemachineAndRecycleFragmentActivity with two boolean extras set to true. Cancelling the
     * dialog also sends event 4.
     */
    Dialog buildContinueSyncDialog() {
        String titleStr = getString(R.string.str_warmtip_title);
        String leftBtn = getString(R.string.str_goto_recycle);
        String rightBtn = getString(R.string.str_continue_sync);
        String recyContact = getString(R.string.str_continue_sync_or_goto_recycle_wording);

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(titleStr).setSecondaryMessage(recyContact).setPositiveButton(rightBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (accessCallback != null) {
                    accessCallback.onBusinessLogicEvent(3);
                }
            }
        }).setNegativeButton(leftBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pausing use-state tracking and reporting the count happen before the activity
                // check, so both run even after release.
                UseStateTracker.getInstance().onPause();
                SoftUseUploadController.reportCount(30164, false);
                if (activity != null) {
                    accessCallback.onBusinessLogicEvent(4);
                    Intent i = new Intent(activity, TimemachineAndRecycleFragmentActivity.class);
                    i.putExtra("SHOW_RECYCLE_VIEW", true);
                    i.putExtra("BO_MA_DE_ON_LO", true);
                    activity.startActivity(i);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                accessCallback.onBusinessLogicEvent(4);
            }
        });
        return builder.create(2);
    }

    /**
     * Has a single positive button with text and listener from the caller. The title is the fixed
     * permission tip and the body is message.
     */
    Dialog buildPermissionDialog(final String message, final String btnMessage, final DialogInterface.OnClickListener listener) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.contact_permission_authorize_tips_title)
                .setSecondaryMessage(message)
                .setMaxHeight(R.drawable.permission_dialog_img)
                .setPositiveButton(btnMessage, listener);
        return builder.create(8);
    }

    /**
     * titleStr is shown as the secondary message under the fixed warm-tip heading. Messages and
     * listeners both come right first, then left, and right is the positive button.
     */
    Dialog buildTwoButtonDialog(String titleStr, String rightMessage, String leftMessage,
            DialogInterface.OnClickListener rightClickListener,
            DialogInterface.OnClickListener leftClickListener
    ) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessage(titleStr)
                .setPositiveButton(rightMessage, rightClickListener)
                .setNegativeButton(leftMessage, leftClickListener);
        return builder.create(2);
    }

    Dialog buildLockedDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessageRes(R.string.dialog_coflickt_tip_other_locking)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create(1);
    }

    /**
     * Unlike the backup helper's version, the positive button is labelled login, sends event 2 and
     * does not dismiss; Cancel only dismisses.
     */
    Dialog buildLocalChangedDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessage(getString(R.string.str_sync_datachange_local_changed, ""))
                .setPositiveButtonRes(R.string.str_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accessCallback.onBusinessLogicEvent(2);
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
     * OK opens IntroToTransferContactActivity without dismissing this dialog.
     */
    Dialog buildNoContactDialog() {

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessageRes(R.string.mainui_no_contact)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, IntroToTransferContactActivity.class));
                    }
                });
        return builder.create(1);
    }

    /**
     * The account names fill the mismatch text, local first. OK dismisses, then starts a login
     * with an empty callback.
     */
    Dialog buildAccountConflictDialog(final String localAcc, final String remoteAcc) {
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

    /**
     * accessCallback is kept, so handlers can still send events after this. The build methods need
     * the activity and must be called before release.
     */
    void release() {
        activity = null;
        host = null;
    }
}
