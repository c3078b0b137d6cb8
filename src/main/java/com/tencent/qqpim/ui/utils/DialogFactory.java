package com.tencent.qqpim.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;

/**
 * Static creators of the button dialogs of the older screens, built with
 * {@link DialogBuilder}: type 1 is the one-button dialog, type 2 the OK/Cancel pair. The dialogs
 * are returned unshown and are grouped for {@link com.tencent.belnonor.ui.dialog.DialogManager#dismissAll}
 * under the class of the context. Loading dialogs come from add.LoadingDialogs and
 * com.tencent.transfer.ui.util.DialogUtil instead.
 */
public class DialogFactory {

    private DialogFactory() {
    }

    /**
     * One-button dialog with the message and an OK button that only closes it.
     */
    public static Dialog createMessageDialog(Context context, String message) {
        DialogBuilder builder = new DialogBuilder(context, context.getClass());
        builder.setMessage(message)
                .setPositiveButton(context.getString(R.string.str_OK), null)
                .setCancelable(true);
        return builder.create(1);
    }

    /**
     * OK/Cancel dialog. Both buttons report to listener (BUTTON_POSITIVE or BUTTON_NEGATIVE) and
     * then close the dialog; a null listener only closes it. cancelListener hears the back key.
     */
    public static Dialog createDialog(Context context, String title, String message,
            DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener,
            boolean cancelable) {
        DialogBuilder builder = new DialogBuilder(context, context.getClass());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.str_OK), listener)
                .setNegativeButton(context.getString(R.string.str_CANCEL), listener)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener);
        return builder.create(2);
    }

    /**
     * Dialog with the given button texts. An empty or null negativeText gives a one-button dialog
     * with only the positive button. Both buttons report to listener. Gravity.CENTER centres the
     * title and message; any other gravity keeps the layout's alignment.
     */
    public static Dialog createDialog(Context context, String title, String message, int iconRes,
            String positiveText, String negativeText, DialogInterface.OnClickListener listener,
            boolean cancelable, int gravity) {
        boolean single = TextUtils.isEmpty(negativeText);
        DialogBuilder builder = new DialogBuilder(context, context.getClass());
        builder.setTitle(title)
                .setMessage(message)
                .setIconRes(iconRes)
                .setPositiveButton(positiveText, listener)
                .setCancelable(cancelable)
                .setCentered(gravity == Gravity.CENTER);
        if (!single) {
            builder.setNegativeButton(negativeText, listener);
        }
        return builder.create(single ? 1 : 2);
    }

    /**
     * Dialog with title, subtitle and message. informational gives one button (positiveText only);
     * otherwise both buttons show. Both report to listener; cancelListener hears the back key and,
     * for a cancelable dialog, a touch outside. An empty title or subtitle is left out.
     */
    public static Dialog createMessageDialog(Context context, String title, String subtitle,
            String message, int iconRes, String positiveText, String negativeText,
            DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener,
            boolean cancelable, boolean informational, int gravity) {
        DialogBuilder builder = new DialogBuilder(context, context.getClass());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(subtitle)) {
            builder.setSubtitle(subtitle);
        }
        builder.setMessage(message)
                .setIconRes(iconRes)
                .setPositiveButton(positiveText, listener)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener)
                .setCentered(gravity == Gravity.CENTER);
        if (!informational) {
            builder.setNegativeButton(negativeText, listener);
        }
        return builder.create(informational ? 1 : 2);
    }
}
