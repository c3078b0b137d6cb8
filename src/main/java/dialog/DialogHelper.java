package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Shows one dialog at a time over an activity, built from a layout; a tap on it closes it. A
 * later show replaces the dialog shown before.
 */
public class DialogHelper {

    private final Activity activity;
    private Dialog dialog = null;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(int layoutResId) {
        if (activity.isFinishing()) {
            return;
        }
        dismiss();
        View content = LayoutInflater.from(activity).inflate(layoutResId, null);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
