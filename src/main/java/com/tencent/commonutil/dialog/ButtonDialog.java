/*
 * Builds a dialog with a title, a message, optional extra text and one or two buttons, all driven
 * by a DialogParams object. The constructor inflates the layout first, then fills the text views,
 * then wires the buttons. The buttons use the message-based click handling inherited from
 * BaseDialog, which delivers the chosen listener's click and then dismisses the dialog.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.tencent.belnonor.R;

public class ButtonDialog extends BaseDialog {

    public ButtonDialog(Context context, DialogParams dialogParams) {
        super(context);
        mDialogParams = dialogParams;
        // Must come first: both setup steps look up views in this layout, and the no-title feature
        // must be requested before setContentView.
        installContent();
        setupView();
        setupButton();
    }
    
    private void setupButton() {
        // Single-button mode shows one shared button. Positive text takes precedence, so the
        // negative listener is ignored whenever positiveText is set.
        if (mDialogParams.singleButton) {
            mWindow.findViewById(R.id.singleButtonLayout).setVisibility(View.VISIBLE);
            mWindow.findViewById(R.id.doubleButtonLayout).setVisibility(View.GONE);
            CharSequence p = mDialogParams.positiveText;
            if (p != null) {
                // The template message carries the listener as its obj; BaseDialog copies and
                // sends it on each click.
                mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
                        mDialogParams.positiveListener);
                mButtonPositive = (Button) mWindow.findViewById(R.id.singleButton);
                mButtonPositive.setText(p);
                mButtonPositive.setOnClickListener(mButtonListener);
            } else {
                CharSequence negative = mDialogParams.negativeText;
                if (negative != null) {
                    mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
                            mDialogParams.negativeListener);
                    mButtonNegative = (Button) mWindow.findViewById(R.id.singleButton);
                    mButtonNegative.setText(negative);
                    mButtonNegative.setOnClickListener(mButtonListener);
                }
            }
        } else {
            mWindow.findViewById(R.id.singleButtonLayout).setVisibility(View.GONE);
            mWindow.findViewById(R.id.doubleButtonLayout).setVisibility(View.VISIBLE);
            // In two-button mode each button is wired on its own; a null text leaves that button
            // unwired.
            CharSequence p = mDialogParams.positiveText;
            if (p != null) {
                mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
                        mDialogParams.positiveListener);
                mButtonPositive = (Button) mWindow.findViewById(R.id.positiveButton);
                mButtonPositive.setText(p);
                mButtonPositive.setOnClickListener(mButtonListener);
            }

            CharSequence negative = mDialogParams.negativeText;
            if (negative != null) {
                mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
                        mDialogParams.negativeListener);
                mButtonNegative = (Button) mWindow.findViewById(R.id.negativeButton);
                mButtonNegative.setText(negative);
                mButtonNegative.setOnClickListener(mButtonListener);
            }
        }
        // Only a non-null listener is installed, so a listener set earlier is not cleared.
        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }
    }

    public final void installContent() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.drawable.dialogBackground);
        mWindow.setContentView(R.layout.buttonDialog);
    }

    private void setupView() {

        /* Title View */
        CharSequence title = mDialogParams.title;
        // Size is in scaled pixels and applied only when positive; 0 keeps the layout's size.
        if (mDialogParams.titleTextSize > 0) {
            PatchedTextView text1 = (PatchedTextView) mWindow.findViewById(R.id.dialogTitle);
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, mDialogParams.titleTextSize);
        }
        if (title != null) {
            PatchedTextView text1 = (PatchedTextView) mWindow.findViewById(R.id.dialogTitle);
            // Gravity is set inside a try, so a failure only prints a stack trace and the text is
            // still set.
            if (mDialogParams.centerText) {
                try {
                    text1.setGravity(Gravity.CENTER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            text1.setText(title);
        }

        /* Message View */
        CharSequence message = mDialogParams.message;
        if (mDialogParams.messageTextSize > 0) {
            PatchedTextView text2 = (PatchedTextView) mWindow.findViewById(R.id.dialogMessage);
            text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, mDialogParams.messageTextSize);
        }

        // Whitespace-only text counts as empty: for example "  " trims to "", so the message view
        // is hidden and the spacer is shown instead.
        if ((message != null) && !message.toString().trim().equals("")) {
            PatchedTextView text2 = (PatchedTextView) mWindow.findViewById(R.id.dialogMessage);
            if (mDialogParams.centerText) {
                try {
                    text2.setGravity(Gravity.CENTER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            text2.setText(message);
            // The message click listener is attached only when a message is shown.
            if (mDialogParams.messageClickListener != null) {
                text2.setOnClickListener(mDialogParams.messageClickListener);
            }
        } else {
            mWindow.findViewById(R.id.dialogMessage).setVisibility(View.GONE);
            mWindow.findViewById(R.id.messageSpacer).setVisibility(View.VISIBLE);
        }

        CharSequence cusView = mDialogParams.customText;
        // The extra text view is made visible only when customText is given.
        if (cusView != null) {
            PatchedTextView text3 = (PatchedTextView) mWindow.findViewById(R.id.customText);
            text3.setVisibility(View.VISIBLE);
            if (mDialogParams.centerText) {
                try {
                    text3.setGravity(Gravity.CENTER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            text3.setText(cusView);
            // 0 means keep the layout's colour, so a fully transparent colour cannot be chosen
            // here.
            if (mDialogParams.customTextColor != 0) {
                text3.setTextColor(mDialogParams.customTextColor);
            }
        }
        // Applied last, after all views are filled.
        setCancelable(mDialogParams.cancelable);
    }
}
