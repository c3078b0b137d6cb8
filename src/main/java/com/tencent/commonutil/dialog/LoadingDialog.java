/*
 * Shows a loading dialog whose image spins while it is visible and whose message falls back to a
 * default string. show posts a runnable to a handler on the context's main looper, and that
 * runnable starts an endlessly repeating two-second linear rotation of the image. dismiss posts a
 * task that clears the animation and removes any start runnable still queued. Either setMessage
 * overload changes the text later.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.Logger;

public class LoadingDialog extends BaseDialog {

    public static final String TAG = "LoadingDialog";
    private ImageView mImg;
    private long mDuration = 80;
    private int mNowAngle = 0;
    private final int ANGLE = -45;
    private Handler mHandler;
    private Runnable mRunnable;

    public LoadingDialog(Context context, DialogParams params) {
        super(context);
        // Bound to the main looper so the animation starts and stops on the UI thread, whichever
        // thread calls show or dismiss.
        mHandler = new Handler(context.getMainLooper());
        mRunnable = new Runnable() {

            @Override
            public void run() {
                if (mImg != null) {
                    // Rotates 0 to 360 degrees with pivots at half the width and height, so the
                    // image turns in place.
                    RotateAnimation an = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    an.setDuration(2000);
                    an.setRepeatMode(Animation.RESTART);
                    an.setRepeatCount(RotateAnimation.INFINITE);
                    an.setInterpolator(new LinearInterpolator());
                    mImg.startAnimation(an);
                }
            }
        };
        mDialogParams = params;
        installContent();
        setupView();
    }

    private final void installContent() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
        mWindow.setContentView(R.layout.loading_dialog);
    }

    private final void setupView() {
        mImg = (ImageView) mWindow.findViewById(R.id.loading_image);
        CharSequence message = mDialogParams.message;
        // Both null and empty messages use the default string resource.
        if (message != null && !message.toString().equals("")) {
            ((TextView) mWindow.findViewById(R.id.loading_message)).setText(message);
        } else {
            ((TextView) mWindow.findViewById(R.id.loading_message)).setText(R.string.loading_default_message);
        }
        if (mDialogParams.onCancelListener != null) {
            setOnCancelListener(mDialogParams.onCancelListener);
        }
        setCancelable(mDialogParams.cancelable);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mImg.clearAnimation();
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
        // Cancels a start runnable posted by show that has not run yet, so a quick
        // show-then-dismiss never starts the rotation.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void show() {
        super.show();
        // Posted after super.show so the rotation starts once the dialog is showing; the runnable
        // does nothing if the image view was not found.
        mHandler.post(mRunnable);
    }

    /**
    * @Description: 设置加载提示文字
     */
    public void setMessage(String message) {
        ((TextView) mWindow.findViewById(R.id.loading_message)).setText(message);
    }

    /**
    * @Description: 通过字符串资源设置加载提示文字
     */
    public void setMessage(int message) {
        ((TextView) mWindow.findViewById(R.id.loading_message)).setText(message);
    }
}
