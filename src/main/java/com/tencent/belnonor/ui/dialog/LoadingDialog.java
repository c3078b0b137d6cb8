/*
 * Shows a modal spinner with a line of text, and the spinner image rotates endlessly while the
 * dialog is visible. show() posts a runnable to a main-looper Handler that starts the rotation.
 * dismiss() posts the matching clearAnimation and drops the start runnable if it has not run yet.
 * The text comes from DialogParams.secondaryMessage at construction and can be replaced later with
 * setMessage.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 把载入框的加载窗口设为公用
 *
 */
public class LoadingDialog extends BaseDialog {

    public static final String TAG = "LoadingDialog";

    // 持续时间. 单位为ms
    private long mDuration = 80;
    // 当前角度
    private int mNowAngle = 0;
    // 每次转动的角度
    private final int ANGLE = -45;
    
    private Handler mHandler = null;

    /**
     * ImageView实体
     */
    private ImageView mImg = null;

    /**
     * Each run builds a fresh animation: one full turn every 2000 ms around the image centre,
     * linear and repeating until cleared.
     */
    private Runnable mRunnable = new Runnable() {

        public void run() {
            if (mImg != null) {
            	RotateAnimation mAnim = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF,0.5f);
            	mAnim.setDuration(2000);
            	mAnim.setRepeatMode(Animation.RESTART);
            	mAnim.setRepeatCount(Animation.INFINITE);
            	mAnim.setInterpolator(new LinearInterpolator());
            	mImg.startAnimation(mAnim);
            }
        }

    };

    public LoadingDialog(Context context, DialogParams param) {
        super(context);
        // The handler is bound to the main looper, so starting and clearing the animation both
        // happen on the UI thread, whichever thread calls show or dismiss.
        mHandler = new Handler(context.getMainLooper());
        mDialogParams = param;
        installContent();
        setupView();
    }

    private final void installContent() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.drawable.dialog_bg_white_round_shape);
        mWindow.setContentView(R.layout.loading_dialog_layout);
    }

    private final void setupView() {

        mImg = (ImageView) mWindow.findViewById(R.id.loading_img);
        CharSequence message = mDialogParams.secondaryMessage;
        // Null or empty text falls back to the shared wait string, so the text line always gets a
        // value here.
        if (null != message && !message.toString().equals("")) {
            TextView t = (TextView) mWindow.findViewById(R.id.loading_txt);
            t.setText(message);
        } else {
            TextView t = (TextView) mWindow.findViewById(R.id.loading_txt);
            t.setText(R.string.common_wait);
        }

        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }

        setCancelable(mDialogParams.cancelable);

    }

    @Override
    public void dismiss() {
        super.dismiss();

    	try {
            // Any exception from posting is swallowed, so the dismissal above still stands.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                	mImg.clearAnimation();
                }
            });
        } catch (Exception e) {
        }
        // This removes the start runnable if show posted it and it has not run, so a quick
        // show-then-dismiss does not start the spinner after the dialog is gone.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void show() {
        super.show();
        mHandler.post(mRunnable);
    }

    public void setMessage(String message){
    	((TextView) mWindow.findViewById(R.id.loading_txt)).setText(message);
    }
    
    /**
     * This overload takes a string resource id, not a number to display.
     */
    public void setMessage(int message){
        ((TextView) mWindow.findViewById(R.id.loading_txt)).setText(message);
    }
}
