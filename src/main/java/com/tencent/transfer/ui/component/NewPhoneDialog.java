/*
 * Shows a two-button dialog over an activity through DialogManager, and does nothing when the
 * activity is null or finishing. The positive button opens the choose screen for the given product
 * id through NewPhoneCheckAccessor. The negative button marks the SDK as not running. Both buttons
 * dismiss the dialog themselves.
 */
package com.tencent.transfer.ui.component;

import android.app.Activity;
import android.content.DialogInterface;

import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.transfer.sdk.access.NewPhoneCheckAccessor;

public class NewPhoneDialog
{
    private NewPhoneDialog()
    {
        // cannot be instantiated
    }

    /**
     * The title is a string, while the message and both button labels are resource ids.
     */
    public static void showDialog(final Activity activity, String title, int messageId, int positiveBtnResourceId,
            int negativeBtnResourceId, final String productId)
    {
        if (activity == null || activity.isFinishing())
        {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(title).setMessageRes(messageId)
                .setPositiveButtonRes(positiveBtnResourceId, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The third argument is passed as null; only the activity and product id
                        // are given.
                        NewPhoneCheckAccessor.jumpToChooseActivity(activity,
                                                                   productId,
                                                                   null);
                        dialog.dismiss();
                    }
                }).setNegativeButtonRes(negativeBtnResourceId, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        NewPhoneCheckAccessor.setSDKHasRunning(false);
                        dialog.dismiss();
                    }
                });
        builder.create(2).show();
    }
}
