package com.tencent.transfer.ui.component;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.OldBaseDialog;

/**
 * 按钮对话框 (DialogManager's one- and two-button types): title, message and the buttons of the
 * params; hideNegativeButton shows the single-button row.
 */
public class ButtonDialog extends OldBaseDialog {

    public ButtonDialog(Context context, DialogParams dialogParams) {
        super(context);
        mDialogParams = dialogParams;
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setContentView(R.layout.buttondialog);
        setupView();
        setupButton();
    }

    private void setupView() {
        TextView title = (TextView) mWindow.findViewById(R.id.dialogTitle);
        if (mDialogParams.title != null) {
            title.setText(mDialogParams.title);
        } else {
            title.setVisibility(View.GONE);
        }
        TextView message = (TextView) mWindow.findViewById(R.id.dialogMessage);
        if (mDialogParams.message != null) {
            message.setText(mDialogParams.message);
            if (mDialogParams.messageOnClickListener != null) {
                message.setOnClickListener(mDialogParams.messageOnClickListener);
            }
        } else {
            message.setVisibility(View.GONE);
        }
        mWindow.findViewById(R.id.dialogSecondaryMessage).setVisibility(View.GONE);
        setCancelable(mDialogParams.cancelable);
        if (mDialogParams.onCancelListener != null) {
            setOnCancelListener(mDialogParams.onCancelListener);
        }
    }

    private void setupButton() {
        boolean single = mDialogParams.hideNegativeButton;
        mWindow.findViewById(R.id.singleButtonLayout).setVisibility(single ? View.VISIBLE : View.GONE);
        mWindow.findViewById(R.id.doubleButtonLayout).setVisibility(single ? View.GONE : View.VISIBLE);
        if (mDialogParams.positiveButtonText != null) {
            mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
                    mDialogParams.positiveButtonListener);
            mButtonPositive = (Button) mWindow.findViewById(single ? R.id.singleButton : R.id.positiveButton);
            mButtonPositive.setText(mDialogParams.positiveButtonText);
            mButtonPositive.setOnClickListener(mButtonListener);
        }
        if (!single && mDialogParams.negativeButtonText != null) {
            mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
                    mDialogParams.negativeButtonListener);
            mButtonNegative = (Button) mWindow.findViewById(R.id.negativeButton);
            mButtonNegative.setText(mDialogParams.negativeButtonText);
            mButtonNegative.setOnClickListener(mButtonListener);
        }
    }
}
