/*
 * A payment-success dialog picks its title and description by whether the payer is a normal user.
 * Its stay button just closes it, and its back button forwards to a listener the caller supplies.
 * Callers chain isNormalUserPaySuccess and setClickListener before showing it, because the layout
 * and texts are built once in onCreate. Creation and each button press record a usage count.
 */
package com.tencent.vipcenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.report2.SoftUseUploadController;

/*
 * 支付成功dialog
 */
public class PaySuccessDialog extends Dialog {

    private TextView mBackTv;
    private TextView mStayTv;
    private TextView mTitleTv;
    private TextView mDescTv;

    /**
     * Read only when onCreate builds the view, so setting it after the dialog is first shown
     * leaves the texts as they were; it defaults to false, which picks the other-user texts.
     */
    private boolean mIsNormalUserPaySuccess;
    private DialogClickListener mDialogClickListener;

    public PaySuccessDialog(@NonNull Context context) {
        this(context,R.style.PaySuccessDialogTheme);
    }

    public PaySuccessDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        SoftUseUploadController.reportCount(37757, false);
    }

    public PaySuccessDialog isNormalUserPaySuccess(boolean isNormal) {
        this.mIsNormalUserPaySuccess = isNormal;
        return this;
    }

    public PaySuccessDialog setClickListener(@NonNull DialogClickListener clickListener) {
        this.mDialogClickListener = clickListener;
        return this;
    }

    private void init() {
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_pay_success);
        mBackTv = (TextView) findViewById(R.id.pay_success_back);
        mStayTv = (TextView) findViewById(R.id.pay_success_stay);
        mTitleTv = (TextView) findViewById(R.id.pay_success_title);
        mDescTv = (TextView) findViewById(R.id.pay_success_desc);

        mTitleTv.setText(mIsNormalUserPaySuccess ? R.string.pay_success_title_normal : R.string.pay_success_title_other);
        mDescTv.setText(mIsNormalUserPaySuccess ? R.string.pay_success_desc_normal : R.string.pay_success_desc_other);

        mStayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftUseUploadController.reportCount(37759, false);
                dismiss();
            }
        });
        // The back button does not dismiss the dialog itself, so closing it is up to the listener;
        // with no listener set, a press only records its count.
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftUseUploadController.reportCount(37758, false);
                if (mDialogClickListener != null) {
                    mDialogClickListener.onButtonClick();
                }
            }
        });
    }


    public interface DialogClickListener {

        void onButtonClick();

    }

}
