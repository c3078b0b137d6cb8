/*
 * Builds a confirmation dialog that sits at the bottom of the screen, with a title, a message and
 * up to two buttons. It builds on XPlugInDialog, which inflates the layout and looks up child
 * views by id. Callers construct the dialog, then fill in the text and buttons through the
 * setters. Each setter that shows a button then calls checkButtonGap, so the separator between the
 * buttons matches their visibility. The X button dismisses the dialog unless a caller replaces its
 * listener.
 */
package uilib.xComponents.xDialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class XConfirmMsgDialog extends XPlugInDialog {

    public XConfirmMsgDialog(Context context) {
        // The layout must contain TITLE, MESSAGE, POSITIVE_BTN, CANCEL_BTN, X_BUTTON and
        // BUTTON_GAP, because the methods below fetch these views and use them without null
        // checks.
        super(context, com.tencent.belnonor.R.layout.CONFIRM_MSG_DIALOG);
        mDialogType = XPlugInDialog.DialogType.CONFIRM_MSG;
        // Anchors the dialog at the bottom with no horizontal offset and a vertical offset of
        // whatever DensityUtils.dip2px returns for 36 on this context.
        this.setGravity(Gravity.BOTTOM, 0, DensityUtils.dip2px(context, 36.0f));
        this.setCancelBtn(com.tencent.belnonor.R.id.CANCEL_BTN);
        // This is the default close action. setXButtonListener replaces it, so a custom listener
        // must call dismiss itself if the dialog should still close.
        this.getView(com.tencent.belnonor.R.id.X_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XConfirmMsgDialog.this.dismiss();
            }
        });

    }

    //set Title
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Besides handing the title to the base dialog, this copies it into the layout's TITLE
        // view so the visible text matches.
        this.setText(com.tencent.belnonor.R.id.TITLE, title);
    }

    @Override
    public void setTitle(int titleId) {
        // The id is resolved once so that the base dialog and the TITLE view receive the same
        // string.
        String title = getResString(titleId);
        super.setTitle(title);
        this.setText(com.tencent.belnonor.R.id.TITLE, title);
    }

    //set Message
    public TextView getMsgView() {
        // Lets callers style the message beyond plain text; the cast requires MESSAGE to be a
        // TextView.
        return (TextView) this.getView(com.tencent.belnonor.R.id.MESSAGE);
    }

    public void setMessage(CharSequence message) {
        this.setText(com.tencent.belnonor.R.id.MESSAGE, message);
    }

    public void setMessage(int messageId) {
        // The resolved string ends up in MESSAGE through both the direct setText call and the
        // delegation to setMessage(CharSequence).
        String message = getResString(messageId);
        this.setText(com.tencent.belnonor.R.id.MESSAGE, message);
        setMessage(message);
    }

    //set Buttons
    public void setPositiveButton(String positiveBtn, View.OnClickListener listener) {
        // Visibility must be set before checkButtonGap runs, because that check reads the current
        // visibility of both buttons.
        this.getView(com.tencent.belnonor.R.id.POSITIVE_BTN).setVisibility(View.VISIBLE);
        this.setText(com.tencent.belnonor.R.id.POSITIVE_BTN, positiveBtn);
        // A View keeps a single click listener, so this replaces any earlier listener on the
        // positive button.
        this.getView(com.tencent.belnonor.R.id.POSITIVE_BTN).setOnClickListener(listener);
        checkButtonGap();
    }

    public void setPositiveButton(int positiveBtn, View.OnClickListener listener) {
        String positive = getResString(positiveBtn);
        this.setPositiveButton(positive, listener);
    }

    public void setNegativeButton(String negativeBtn, View.OnClickListener listener) {
        this.getView(com.tencent.belnonor.R.id.CANCEL_BTN).setVisibility(View.VISIBLE);
        this.setText(com.tencent.belnonor.R.id.CANCEL_BTN, negativeBtn);
        // Replaces any click listener already on CANCEL_BTN, including one that setCancelBtn may
        // have attached in the constructor.
        this.getView(com.tencent.belnonor.R.id.CANCEL_BTN).setOnClickListener(listener);
        checkButtonGap();
    }

    public void setNegativeButton(int negativeBtn, View.OnClickListener listener) {
        String negative = getResString(negativeBtn);
        this.setNegativeButton(negative, listener);
    }

    /**
     * Shows the button with whatever text and listener it already has. This class never hides the
     * positive or cancel button, so their visibility only moves toward VISIBLE.
     */
    public void showNegativeButton() {
        getView(com.tencent.belnonor.R.id.CANCEL_BTN).setVisibility(View.VISIBLE);
        checkButtonGap();
    }

    public void showPositiveButton() {
        getView(com.tencent.belnonor.R.id.POSITIVE_BTN).setVisibility(View.VISIBLE);
        checkButtonGap();
    }

    public void setXButtonListener(View.OnClickListener listener) {
        getView(com.tencent.belnonor.R.id.X_BUTTON).setOnClickListener(listener);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the X button takes no space in the layout.
     */
    public void hideXButton() {
        this.getView(com.tencent.belnonor.R.id.X_BUTTON).setVisibility(View.GONE);
    }


    /**
     * The gap is VISIBLE only when cancel and positive are both VISIBLE. For example, after
     * setPositiveButton alone, the cancel button keeps its layout state, and unless that state is
     * VISIBLE the gap becomes GONE, leaving no separator beside a single button.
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
}
