/*
 * Shows an id, a captcha input, a confirm button and a retry button that the shared
 * VerifyCountdown ticker gates. One click listener sends the buttons to the CaptchaCallback. The
 * countdown listener keeps retry disabled and shows the tick value while it counts, then enables
 * retry when it finishes. That listener is registered while the dialog is attached and cleared on
 * detach; if the dialog is attached again, the countdown restarts.
 */
package com.tencent.belnonor.apps.pelneVio.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.AppContext;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.account.VerifyCountdown;

public class CaptchaDialog extends Dialog {

    private Window mWindow;
    private TextView mIdTV;
    private EditText mCaptchaET;
    private TextView mConfirmTV;
    private TextView mRetryTV;
    private CaptchaCallback mCallback;
    private String mId;
    private VerifyCountdown.CountdownListener mCountdownListener;
    private boolean mDetached;

    /**
     * Dispatches by view id. Close dismisses. Confirm needs non-empty input before it calls
     * onConfirm. Retry notifies the callback, then resets and restarts the countdown, which
     * disables retry again on the next tick.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.close) {
                dismiss();
            } else if (id == R.id.confirm) {
                String code = mCaptchaET.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(AppContext.context, R.string.plz_input, Toast.LENGTH_SHORT).show();
                    return;
                }
                mCallback.onConfirm(code);
            } else if (id == R.id.retry) {
                mCallback.onRetry();
                VerifyCountdown.getInstance().resetRemaining();
                VerifyCountdown.getInstance().startTicker();
            }
        }
    };

    public CaptchaDialog(Context context, @NonNull CaptchaCallback callback) {
        super(context);
        this.mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWindow = this.getWindow();
        if (mWindow != null) {
            // requestFeature has to come before setContentView, or Android throws.
            mWindow.requestFeature(Window.FEATURE_NO_TITLE);
            mWindow.setBackgroundDrawableResource(R.color.transparent);
        }
        this.setContentView(R.layout.layout_offline_alliance_verify_code_dialog);
        this.setCanceledOnTouchOutside(false);
        mIdTV = findViewById(R.id.sales_id);
        mCaptchaET = findViewById(R.id.captcha);
        mRetryTV = findViewById(R.id.retry);
        // Retry stays disabled until the countdown's onFinished enables it.
        mRetryTV.setClickable(false);
        mConfirmTV = findViewById(R.id.confirm);
        // mId is read only here, so setSalesId must be called before the dialog is first created.
        mIdTV.setText(mId);
        mConfirmTV.setOnClickListener(mListener);
        mRetryTV.setOnClickListener(mListener);
        findViewById(R.id.close).setOnClickListener(mListener);
        VerifyCountdown.getInstance().resetRemaining();
        mCountdownListener = new VerifyCountdown.CountdownListener() {
            @Override
            public void onFinished() {
                mRetryTV.setText(getContext().getString(R.string.str_reget_verifycod));
                mRetryTV.setClickable(true);
            }

            @Override
            public void onTick(int tick) {
                mRetryTV.setText(getContext().getString(R.string.countdown, tick + ""));
                mRetryTV.setClickable(false);
            }
        };
        VerifyCountdown.getInstance().setListener(mCountdownListener);
        VerifyCountdown.getInstance().startTicker();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only when the dialog is attached again after a detach; the first attach relies on
        // the setup in onCreate. Stopping before starting leaves a single ticker running.
        if (mDetached) {
            mDetached = false;
            mRetryTV.setClickable(false);
            VerifyCountdown.getInstance().resetRemaining();
            VerifyCountdown.getInstance().setListener(mCountdownListener);
            VerifyCountdown.getInstance().stopTicker();
            VerifyCountdown.getInstance().startTicker();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDetached = true;
        // Clears the singleton's listener so ticks stop reaching this dialog's views while it is
        // detached.
        VerifyCountdown.getInstance().setListener(null);
    }

    public void setSalesId(final String id) {
        this.mId = id;
    }

    public interface CaptchaCallback {
        void onRetry();

        void onConfirm(String captcha);
    }
}
