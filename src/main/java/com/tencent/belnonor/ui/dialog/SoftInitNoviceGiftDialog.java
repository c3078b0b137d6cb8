/*
 * Shows a gift popup whose fetch button sends the positive message built from the params'
 * positiveButtonListener, while a close icon just dismisses the dialog. The window feature is
 * requested before the layout is set, as Android requires.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.belnonor.R;
import com.tencent.transfer.ui.component.DialogParams;

public class SoftInitNoviceGiftDialog extends OldBaseDialog {

    public SoftInitNoviceGiftDialog(Context context, DialogParams mDialogParams) {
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
        mWindow.setContentView(R.layout.layout_novice_gift_dialog);
        ImageView close = (ImageView) mWindow.findViewById(R.id.new_customer_close);

        // setting positive button
        mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveButtonListener);
        // The positive message carries the positive button listener.
        mButtonPositive = (Button) mWindow.findViewById(R.id.fetch_gift);
        mButtonPositive.setOnClickListener(mButtonListener);


        // Closing goes straight to dismiss and never sends the positive message.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
