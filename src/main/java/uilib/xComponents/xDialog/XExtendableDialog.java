/*
 * Builds a centered, animated dialog whose middle area is a container that callers fill with one
 * custom view at a time, framed by an X button and up to two buttons. The container is looked up
 * once in the constructor and kept in mContainerRoot. addCustomView and setContentView both clear
 * the container before adding, so the latest view replaces the previous one. The X and positive
 * buttons dismiss the dialog by default. Each button setter replaces that behaviour, then calls
 * checkButtonGap so the separator shows only when both buttons are visible.
 */
package uilib.xComponents.xDialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class XExtendableDialog extends XPlugInDialog {

    /**
     * Holds the content area that every custom view is added to; it is looked up once after the
     * layout is inflated.
     */
    private RelativeLayout mContainerRoot;

    public XExtendableDialog(Context context) {
        super(context, com.tencent.belnonor.R.layout.EXTENDABLE_DIALOG);
        mDialogType = XPlugInDialog.DialogType.EXTENDABLE_DIALOG;
        this.setGravity(Gravity.CENTER);
        this.setAnimationsStyle(com.tencent.belnonor.R.anim.DIALOG_ENTER_ANIM);
        // This must run after super(), which supplies the inflated layout. The cast requires
        // CONTENT_CONTAINER to be a RelativeLayout.
        mContainerRoot = (RelativeLayout) getView(com.tencent.belnonor.R.id.CONTENT_CONTAINER);
        this.setCancelBtn(com.tencent.belnonor.R.id.CANCEL_BTN);
        this.getView(com.tencent.belnonor.R.id.X_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XExtendableDialog.this.dismiss();
            }
        });
        // By default the positive button only closes the dialog. setPositiveButton replaces this
        // listener, so a custom listener must call dismiss if the dialog should still close.
        getView(com.tencent.belnonor.R.id.POSITIVE_BTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XExtendableDialog.this.dismiss();
            }
        });
    }


    public void addCustomView(View contentView, ViewGroup.LayoutParams layoutParams) {
        // Clearing first keeps at most one custom view in the container; after two calls, only the
        // second view remains.
        this.mContainerRoot.removeAllViews();
        this.mContainerRoot.addView(contentView, layoutParams);
    }

    public void setContentView(View contentView, ViewGroup.LayoutParams layoutParams, boolean removePadding) {
        // The zeroed padding is never restored, so later calls with removePadding set to false
        // still find zero padding.
        if (removePadding) {
            mContainerRoot.setPadding(0, 0, 0, 0);
        }
        this.mContainerRoot.removeAllViews();
        this.mContainerRoot.addView(contentView, layoutParams);
    }

    //set Buttons
    public void setPositiveButton(String postiveBtn, View.OnClickListener listener) {
        this.getView(com.tencent.belnonor.R.id.POSITIVE_BTN).setVisibility(View.VISIBLE);
        this.setText(com.tencent.belnonor.R.id.POSITIVE_BTN, postiveBtn);
        // This replaces the dismiss listener the constructor put on the positive button.
        this.getView(com.tencent.belnonor.R.id.POSITIVE_BTN).setOnClickListener(listener);
        checkButtonGap();
    }

    public void setPositiveButton(int postiveBtn, View.OnClickListener listener) {
        String posBtn = getResString(postiveBtn);
        this.setPositiveButton(posBtn, listener);
    }

    public void setNegativeButton(String negativeBtn, View.OnClickListener listener) {
        this.getView(com.tencent.belnonor.R.id.CANCEL_BTN).setVisibility(View.VISIBLE);
        this.setText(com.tencent.belnonor.R.id.CANCEL_BTN, negativeBtn);
        // Replaces any listener already on CANCEL_BTN, including one that setCancelBtn may have
        // set in the constructor.
        this.getView(com.tencent.belnonor.R.id.CANCEL_BTN).setOnClickListener(listener);
        checkButtonGap();
    }

    public void setNegativeButton(int negativeBtn, View.OnClickListener listener) {
        String negBtn = getResString(negativeBtn);
        this.setNegativeButton(negBtn, listener);
    }

    /**
     * Shows the button with whatever text and listener it already has, then re-evaluates the
     * separator.
     */
    public void showNegativeButton() {
        this.getView(com.tencent.belnonor.R.id.CANCEL_BTN).setVisibility(View.VISIBLE);
        checkButtonGap();
    }

    public void showPositiveButton() {
        this.getView(com.tencent.belnonor.R.id.POSITIVE_BTN).setVisibility(View.VISIBLE);
        checkButtonGap();
    }

    public void setXButtonListener(View.OnClickListener listener) {
        getView(com.tencent.belnonor.R.id.X_BUTTON).setOnClickListener(listener);
    }

    public void hideXButton() {
        this.getView(com.tencent.belnonor.R.id.X_BUTTON).setVisibility(View.GONE);
    }

    /**
     * The separator is VISIBLE only when cancel and positive are both VISIBLE. If either is GONE
     * or INVISIBLE, for example when only setPositiveButton has been called and the cancel
     * button's layout state is not VISIBLE, the gap becomes GONE.
     */
    private void checkButtonGap() {
        View buttonGap = this.getView(com.tencent.belnonor.R.id.BUTTON_GAP);
        View cancelBtn = this.getView(com.tencent.belnonor.R.id.CANCEL_BTN);
        View posBtn = this.getView(com.tencent.belnonor.R.id.POSITIVE_BTN);

        if (cancelBtn.getVisibility() == View.VISIBLE && posBtn.getVisibility() == View.VISIBLE) {
            buttonGap.setVisibility(View.VISIBLE);
        } else {
            buttonGap.setVisibility(View.GONE);
        }
    }

    /**
     * 获取button group的View。
     */
    public View getButtonViewGroup() {
        // Returned as a plain View, so callers that need ViewGroup methods must cast it.
        return this.getView(com.tencent.belnonor.R.id.BUTTON_GROUP);
    }
}
