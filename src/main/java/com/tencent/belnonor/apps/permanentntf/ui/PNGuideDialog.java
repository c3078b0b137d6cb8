/*
 * Shows a full-width guide dialog whose title, description and confirm-button text come from the
 * public fields, and reports taps on its close and confirm views to a single
 * DialogInterface.OnClickListener. The fields are read once, in onCreate through setupView, so
 * they must be assigned before the dialog is first shown; later changes do not reach the views.
 */
package com.tencent.belnonor.apps.permanentntf.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 引导授权弹窗
 */
public class PNGuideDialog extends Dialog {

    public String title;
    public String desc;
    public String positiveButton;
    private DialogInterface.OnClickListener mListener;

    public PNGuideDialog(Context context) {
        super(context);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The no-title feature has to be requested before setContentView, which Android enforces
        // by throwing otherwise; the transparent background leaves the layout's own drawing
        // visible.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        setContentView(R.layout.pimui_dialog_perm_ntf_guide);
        // Width is widened to MATCH_PARENT after the content is set so the dialog spans the screen
        // horizontally.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        setupView();
    }

    private void setupView() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(PNGuideDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                // The close view reports BUTTON_NEGATIVE first and then goes through
                // onBackPressed, so the dialog is cancelled the same way as with the back key.
                onBackPressed();
            }
        });

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm view only reports BUTTON_POSITIVE and does not dismiss, so closing
                // after a positive tap is up to the listener.
                if (mListener != null) {
                    mListener.onClick(PNGuideDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.desc)).setText(desc);
        ((TextView) findViewById(R.id.btn)).setText(positiveButton);
    }
}
