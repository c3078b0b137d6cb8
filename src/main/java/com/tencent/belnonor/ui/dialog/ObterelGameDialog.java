/*
 * Builds a borderless dialog with a transparent background around an image and an optional
 * caller-supplied view, all driven by the DialogParams passed in. The constructor inflates the
 * layout first and only then looks up views and attaches the cancel listener, since both need the
 * inflated content. If both an image resource id (maxHeight) and a drawable are given, the
 * drawable wins because it is applied second.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.tencent.belnonor.R;

public class ObterelGameDialog extends BaseDialog {

    public ObterelGameDialog(Context context, DialogParams mDialogParams) {
        super(context);
        this.mDialogParams = mDialogParams;
        installContent();
        setupView();
        setupButton();
    }

    /*
     * setup button
     */
    private void setupButton() {
        if (mDialogParams.cancelListener != null) {
            this.setOnCancelListener(mDialogParams.cancelListener);
        }

    }

    /*
     * install content view
     */
    public final void installContent() {
        // requestFeature has to come before setContentView, because Android rejects window
        // features requested after content is added.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.color.transparent);
        mWindow.setContentView(R.layout.dialog_obterel_game);
    }

    /*
     * setup view
     */
    private void setupView() {
        // image resource
        if (mDialogParams.maxHeight != 0) {
            ((ImageView) mWindow.findViewById(R.id.dialog_image)).setBackgroundResource(mDialogParams.maxHeight);
        }
        // image drawable
        if (mDialogParams.drawable != null) {
            ((ImageView) mWindow.findViewById(R.id.dialog_image)).setBackground(mDialogParams.drawable);
        }

        // install custom view
        if (mDialogParams.customView != null) {
            View mCustomPanel = mWindow.findViewById(R.id.dialog_custom_panel);
            View mCustomPanel1 = mCustomPanel.findViewById(R.id.dialog_custom_view);
            ViewGroup mCustomPanel2 = (ViewGroup) mCustomPanel;

            // The custom view takes the placeholder's slot. If the placeholder is child 1 of the
            // panel, the custom view is inserted at index 1, so its siblings keep their order.
            int index = mCustomPanel2.indexOfChild(mCustomPanel1);
            mCustomPanel2.removeView(mCustomPanel1);
            mCustomPanel2.addView(mDialogParams.customView, index);
        }

        setCancelable(mDialogParams.cancelable);
    }
}
