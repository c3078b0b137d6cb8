/*
 * Dialog with a title, content text, optional extra text, a single action button and an optional
 * small close icon, all configured from DialogParams. The constructor is package-private, so
 * instances are built only from this package. It inflates the layout, then fills the views and
 * wires the button.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.BaseDialog;
import com.tencent.belnonor.ui.dialog.DialogParams;

public class ContactAuthorizeDialog extends BaseDialog {

    ContactAuthorizeDialog(Context context, DialogParams dialogParams) {
        super(context);
        mDialogParams = dialogParams;
        installContent();
        setupView();
        setupButton();
    }

    private SpannableString mContentStr;

    public final void installContent() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.drawable.dialogBackground);
        mWindow.setContentView(R.layout.contactAuthorizeDialog);
    }

    /**
     * A null content is ignored; otherwise it replaces any message text set from the params.
     */
    public void setContent(SpannableString content) {
        if (content == null)
            return;
        TextView text1 = (TextView) mWindow.findViewById(R.id.contactContent);
        text1.setText(content);
    }

    private void setupView() {
        /* Title View */
        CharSequence title = mDialogParams.title;
        if (title != null) {
            TextView text1 = (TextView) mWindow.findViewById(R.id.contactTitle);
            text1.setText(title);
        }
        CharSequence message = mDialogParams.message;
        // Whitespace-only messages count as empty, as in ButtonDialog.
        if ((message != null) && !message.toString().trim().equals("")) {
            TextView text2 = (TextView) mWindow.findViewById(R.id.contactContent);
            text2.setText(message);
            if (mDialogParams.messageClickListener != null) {
                text2.setOnClickListener(mDialogParams.messageClickListener);
            }
        } else {
            mWindow.findViewById(R.id.dialogMessage).setVisibility(View.GONE);
            mWindow.findViewById(R.id.messageSpacer).setVisibility(View.VISIBLE);
        }

        CharSequence cusView = mDialogParams.customText;
        if (cusView != null) {
            TextView text3 = (TextView) mWindow.findViewById(R.id.customText);
            text3.setVisibility(View.VISIBLE);
            text3.setText(cusView);
        }
        // Cancelability from the params covers back-key cancelling; the small icon below works
        // regardless of it.
        setCancelable(mDialogParams.cancelable);
        // The small close icon is shown and wired only when a cancel listener is given; otherwise
        // it keeps its layout visibility.
        ImageView smallCancel = (ImageView) mWindow.findViewById(R.id.smallCancelButton);
        if (mDialogParams.cancelListener != null) {
            smallCancel.setVisibility(View.VISIBLE);
            smallCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses, then calls the listener directly with this dialog instead of
                    // going through cancel().
                    dismiss();
                    mDialogParams.cancelListener.onCancel(ContactAuthorizeDialog.this);
                }
            });
        }
    }

    private void setupButton() {
        CharSequence p = mDialogParams.positiveText;
        // One button serves both roles: positive text wins, and the negative text and listener are
        // used only when positiveText is null.
        if (p != null) {
            mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
                    mDialogParams.positiveListener);
            mButtonPositive = (Button) mWindow.findViewById(R.id.contactButton);
            mButtonPositive.setText(p);
            mButtonPositive.setOnClickListener(mButtonListener);
        } else {
            CharSequence negative = mDialogParams.negativeText;
            if (negative != null) {
                mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
                        mDialogParams.negativeListener);
                mButtonNegative = (Button) mWindow.findViewById(R.id.contactButton);
                mButtonNegative.setText(negative);
                mButtonNegative.setOnClickListener(mButtonListener);
            }
        }

    }

}
