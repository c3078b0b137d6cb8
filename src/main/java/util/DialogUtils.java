package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import callback.ConfirmCallback;

/**
 * The gallery SDK's plain dialogs: a tip with one button, and a question whose positive button
 * confirms.
 */
public class DialogUtils {

    public static void showTipDialog(Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String positive,
            String negative, final ConfirmCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton(negative, null).show();
    }
}
