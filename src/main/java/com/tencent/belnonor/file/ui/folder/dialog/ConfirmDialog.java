/*
 * A confirmation dialog whose title, message, button labels and button click handlers are all
 * filled in after construction. The constructor calls init, which sets up the window and then
 * inflates the layout into mView. Each setter finds its child view inside mView, so the setters
 * depend on init having run first. This class sets no click handling of its own, so closing the
 * dialog is left to the listeners passed in.
 */
package com.tencent.belnonor.file.ui.folder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.belnonor.file.R;

import common.display.ScreenUtil;

public class ConfirmDialog
        extends Dialog {
    private final Context mContext;
    private View mView;

    public ConfirmDialog(Context context) {
        super(context);
        this.mContext = context;
        this.init();
    }

    public void setTitle(String text) {
        ((TextView) this.mView.findViewById(R.id.title)).setText(text);
    }

    public void setContent(String text) {
        ((TextView) this.mView.findViewById(R.id.content)).setText(text);
    }

    public void setConfirmText(String text) {
        ((TextView) this.mView.findViewById(R.id.confirm)).setText(text);
    }

    public void setCancelText(String text) {
        ((TextView) this.mView.findViewById(R.id.cancel)).setText(text);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        this.mView.findViewById(R.id.cancel).setOnClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.mView.findViewById(R.id.confirm).setOnClickListener(listener);
    }

    private void init() {
        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been set.
        this.requestWindowFeature(1);
        Window window = this.getWindow();
        if (window != null) {
            // Color 0 is fully transparent, so the default dialog window background is not drawn
            // behind the inflated layout.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Multiplying before dividing keeps more precision in integer math: a 1000 px wide
            // screen gives 5000 / 6 = 833, where 1000 / 6 * 5 would give 830.
            attributes.width = ScreenUtil.getScreenWidth() * 5 / 6;
            window.setAttributes(attributes);
        }

        // With a null parent, layout_* attributes on the root element of the layout file are not
        // applied. The window attributes set above control the size instead.
        this.mView = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_confirm, null);
        this.setContentView(this.mView);
    }
}
