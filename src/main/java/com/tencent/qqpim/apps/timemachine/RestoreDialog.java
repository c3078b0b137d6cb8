/*
 * Two-button dialog with a title, a description and a close control, built from a shared button
 * layout. The constructor installs the window content before it looks up any view, so the text
 * setters work only after construction. Click handlers can be set or replaced at any time, because
 * each view's own listener reads the matching field only when tapped and does nothing while that
 * field is null.
 */
package com.tencent.qqpim.apps.timemachine;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.components.PatchedTextView;

public class RestoreDialog extends Dialog {

    private PatchedTextView mTvTitle;
    private PatchedTextView mTvDesc;
    private Button mBtnPositive;
    private Button mBtnNegative;

    private View.OnClickListener mPositiveButtonClick;
    private View.OnClickListener mNegativeButtonClick;
    private View.OnClickListener mCloseClick;

    public void setPositiveButtonClick(View.OnClickListener positiveButtonClick) {
        this.mPositiveButtonClick = positiveButtonClick;
    }

    public void setNegativeButtonClick(View.OnClickListener negativeButtonClick) {
        this.mNegativeButtonClick = negativeButtonClick;
    }

    public void setCloseClick(View.OnClickListener closeClick) {
        this.mCloseClick = closeClick;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setDesc(String desc) {
        mTvDesc.setText(desc);
    }

    public void setPositiveButtonText(String text) {
        mBtnPositive.setText(text);
    }

    public void setNegativeButtonText(String text) {
        mBtnNegative.setText(text);
    }

    public RestoreDialog(Context context) {
        super(context);
        installContent();
        setupView();
        setupButton();
    }


    /**
     * Must run before any findViewById call, because requestFeature is rejected once content has
     * been added to the window; the transparent background lets the layout draw its own frame.
     */
    public final void installContent() {
        final Window w = getWindow();
        w.requestFeature(Window.FEATURE_NO_TITLE);
        w.setBackgroundDrawableResource(R.color.pimui_transparent);
        w.setContentView(R.layout.pimui_ui_dialog_button);
    }

    private void setupView() {
        // The two-button group, the title and the message are all made visible here, so they show
        // even if the layout hides them by default.
        findViewById(R.id.dialog_two_button_layout).setVisibility(View.VISIBLE);
        mTvTitle = (PatchedTextView) findViewById(R.id.dialog_button_title);
        mTvTitle.setVisibility(View.VISIBLE);

        mTvDesc = (PatchedTextView) findViewById(R.id.dialog_button_message);
        mTvDesc.setVisibility(View.VISIBLE);

        mBtnNegative = (Button) findViewById(R.id.dialog_button_button2);
        mBtnPositive = (Button) findViewById(R.id.dialog_button_button1);
        mBtnPositive.setOnClickListener(view -> {
            if (mPositiveButtonClick != null) {
                mPositiveButtonClick.onClick(view);
            }
        });
        mBtnNegative.setOnClickListener(view -> {
            if (mNegativeButtonClick != null) {
                mNegativeButtonClick.onClick(view);
            }
        });

        findViewById(R.id.close).setOnClickListener(view -> {
            if (mCloseClick != null) {
                mCloseClick.onClick(view);
            }
        });
    }

    private void setupButton() {
    }
}
