// Stand-in for the gallery photo-backup SDK's LoadingDialog (no registry serves it): a small
// dialog with a spinner and a message line.
package com.tencent.gallerymanager.gtssdk.internal.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.gallerymanager.gtssdk.internal.ui.dialog.base.CallbackDialog;

public class LoadingDialog extends CallbackDialog {
    private final TextView messageView;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        messageView.setVisibility(View.GONE);
        content.addView(messageView);
        setContentView(content);
    }

    /** Shows message next to the spinner; an empty message hides the line. */
    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
