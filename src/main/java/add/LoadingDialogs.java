/*
 * Builds and shows a ProgressDialog whose content is the inflated loading layout, with its
 * rotating image started and an optional message. Both methods follow the same steps. The second
 * omits the outside-touch setting and catches any Throwable, so it still returns the dialog,
 * possibly unshown, when an earlier step fails.
 */
package add;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.RotateImageView;

public class LoadingDialogs {

    public static ProgressDialog showLoadingDialog(Context context, String msg, boolean indeterminate, boolean cancelable, boolean isTouchOutSidedCancel, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View loadingLayout = inflater.inflate(R.layout.layout_loading, null);
        RotateImageView rotateImageView = (RotateImageView) loadingLayout.findViewById(R.id.loading_rotate_image);
        rotateImageView.startRotation(10);
        // A null, empty or all-whitespace message leaves the layout's own text view as inflated;
        // for example "  " trims to length 0 and is skipped.
        if (msg != null && msg.trim().length() > 0) {
            TextView textView = (TextView) loadingLayout.findViewById(R.id.loading_text);
            textView.setText(msg);
        }
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setCanceledOnTouchOutside(isTouchOutSidedCancel);
        dialog.show();
        // setContentView comes after show() so that the inflated layout replaces the content the
        // dialog installs when it is first shown.
        dialog.setContentView(loadingLayout);
        return dialog;
    }

    public static ProgressDialog showLoadingDialogSafe(Context context, String msg, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context, R.style.dialog);
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View loadingLayout = inflater.inflate(R.layout.layout_loading, null);
            RotateImageView rotateImageView = (RotateImageView) loadingLayout.findViewById(R.id.loading_rotate_image);
            rotateImageView.startRotation(10);
            if (msg != null && msg.trim().length() > 0) {
                TextView textView = (TextView) loadingLayout.findViewById(R.id.loading_text);
                textView.setText(msg);
            }
            dialog.setIndeterminate(indeterminate);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            dialog.show();
            dialog.setContentView(loadingLayout);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return dialog;
    }

}
