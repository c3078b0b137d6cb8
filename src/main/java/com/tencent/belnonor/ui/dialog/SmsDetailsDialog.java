/*
 * Shows one message's details, using the params' message as the title, the subtitle reduced to a
 * month-day date, and the secondary message as scrollable body text. Null texts become empty
 * strings. The negative button is always wired to the shared button listener. The positive one is
 * wired and coloured as enabled only when a positive listener is supplied; otherwise it gets the
 * disabled colour and no click handler.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class SmsDetailsDialog extends BaseDialog {

    /*
     * constructor
     */
    public SmsDetailsDialog(Context context, DialogParams mDialogParams) {
        super(context);
        this.mDialogParams = mDialogParams;
        setupView();
    }

    /*
     * setup view
     */
    private void setupView() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.color.transparent);
        mWindow.setContentView(R.layout.dialog_sms_details);

        TextView mTitleView = (TextView) mWindow.findViewById(R.id.dialog_title);
        TextView mSubTitleView = (TextView) mWindow.findViewById(R.id.dialog_date);
        TextView mMsgView = (TextView) mWindow.findViewById(R.id.dialog_message);
        // Lets a long body scroll inside its TextView instead of growing the dialog.
        mMsgView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_btn_positive);
        mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_btn_negative);

        mTitleView.setText(validateString(mDialogParams.message));
        String value = formatDateString(validateString(mDialogParams.subtitle));
        mSubTitleView.setText(value);
        mMsgView.setText(validateString(mDialogParams.secondaryMessage));
        mButtonNegative.setOnClickListener(mButtonListener);

        // setting positive button
        if (mDialogParams.positiveListener != null) {
            // Prepares the positive message, with the listener as its payload, before the button
            // is hooked up.
            mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveListener);
            mButtonPositive.setOnClickListener(mButtonListener);
            mButtonPositive.setTextColor(mContext.getResources().getColor(R.color.dialog_positive_enabled));
        } else {
            mButtonPositive.setTextColor(mContext.getResources().getColor(R.color.dialog_positive_disabled));
        }
    }

    private String validateString(CharSequence cs) {
        return (cs == null ? "" : cs.toString());
    }

    /**
     * 格式化时间字符串
     */
    private String formatDateString(String endValue) {
        if (TextUtils.isEmpty(endValue)) {
            return "";
        } else {
            // Only strings with a 'T' after the first character are formatted. Characters 4-5 and
            // 6-7 are joined with a dash, so an input shaped like yyyyMMddThhmmss yields MM-dd. A
            // 'T' at index 0, or no 'T' at all, gives an empty string.
            int index = endValue.indexOf('T');
            if (index > 0) {
                String month = endValue.substring(4, 6);
                String day = endValue.substring(6, 8);
                return month + "-" + day;
            } else {
                return "";
            }
        }
    }

}
