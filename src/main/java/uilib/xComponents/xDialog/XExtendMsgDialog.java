/*
 * Builds a centered dialog with a title, an optional leading icon, a container that callers fill
 * with their own views, and up to two buttons. It builds on XPlugInDialog, which inflates the
 * layout and finds its children by id. Each button setter shows the button, sets its text and
 * listener, then calls checkButtonGap so the separator appears only when both buttons are visible.
 * The X button dismisses the dialog until a caller replaces its listener.
 */
package uilib.xComponents.xDialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class XExtendMsgDialog extends XPlugInDialog {

    public XExtendMsgDialog(Context context) {
        // No dialog type is assigned here, so mDialogType keeps whatever value the base class
        // gives it.
        super(context, com.tencent.belnonor.R.layout.EXTEND_MSG_DIALOG);
        this.setGravity(Gravity.CENTER);
        this.setCancelBtn(com.tencent.belnonor.R.id.CANCEL_BTN);
        // This is the default close action. setXButtonListener swaps it out, so a custom listener
        // has to call dismiss itself if the dialog should still close.
        this.getView(com.tencent.belnonor.R.id.X_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XExtendMsgDialog.this.dismiss();
            }
        });
    }

    public RelativeLayout getContainer() {
        // Callers add their own views to this container; the cast fails at runtime if CONTAINER is
        // not a RelativeLayout.
        return (RelativeLayout) this.getView(com.tencent.belnonor.R.id.CONTAINER);
    }

    public void setLeadingIcon(Drawable leadingDrawable) {
        ImageView intentImg = (ImageView) this.getView(com.tencent.belnonor.R.id.LEADING_ICON);
        // A null drawable leaves the icon's current image in place rather than clearing it.
        if (null != leadingDrawable) {
            intentImg.setImageDrawable(leadingDrawable);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Copies the title into the layout's TITLE view as well as handing it to the base dialog.
        this.setText(com.tencent.belnonor.R.id.TITLE, title);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolving the id once keeps the base dialog and the TITLE view in step.
        String title = getResString(titleId);
        super.setTitle(title);
        this.setText(com.tencent.belnonor.R.id.TITLE, title);
    }

    //set Buttons
    public void setPositiveButton(String postiveBtn, View.OnClickListener listener) {
        // The button is made visible before checkButtonGap runs, because that check reads the
        // current visibility of both buttons.
        this.getView(com.tencent.belnonor.R.id.POSITIVE_BTN).setVisibility(View.VISIBLE);
        this.setText(com.tencent.belnonor.R.id.POSITIVE_BTN, postiveBtn);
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
     * Reveals the button with its existing text and listener. Nothing in this class hides the
     * positive or cancel button again.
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
        // GONE removes the X button from the layout, so it takes no space.
        this.getView(com.tencent.belnonor.R.id.X_BUTTON).setVisibility(View.GONE);
    }


    /**
     * The gap becomes VISIBLE only when both buttons are VISIBLE. For example, after
     * setNegativeButton alone, while the positive button is not VISIBLE, the gap becomes GONE.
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
