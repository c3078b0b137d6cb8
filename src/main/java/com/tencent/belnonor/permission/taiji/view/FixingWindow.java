/*
 * Shows and removes a full-screen, non-focusable overlay window whose image spins continuously,
 * through one process-wide instance. show inflates the layout with the application context and
 * adds it to the WindowManager with a window type chosen by API level. It then posts the rotation
 * to the main looper. dismiss removes the view and posts the clearing of the animation. mView also
 * serves as the showing flag, so show does nothing while the view exists and dismiss must run
 * before the window can appear again.
 */
package com.tencent.belnonor.permission.taiji.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.tencent.belnonor.permission.R;

import pelmelix.common.module.pgsdk.PermissionGuide;

public class FixingWindow {

    /**
     * volatile so that the double-checked lazy creation in getInstance gives other threads a fully
     * constructed instance.
     */
    private volatile static FixingWindow mInstance;
    private View mView;
    private Handler mHandler;
    private ImageView mImg;
    private Runnable mRunnable;

    private FixingWindow() {
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static FixingWindow getInstance() {
        if (mInstance == null) {
            synchronized (FixingWindow.class) {
                if (mInstance == null) {
                    mInstance = new FixingWindow();
                }
            }
        }
        return mInstance;
    }

    /**
     * Show.
     *
     * @param context the context
     */
    public void show(Context context) {
        if (mView != null) {
            return;
        }
        // With the application context, the inflated view and the handler keep no reference to the
        // caller's context object.
        context = context.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        mView = inflater.inflate(R.layout.layout_fixing_window_root, null);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.type = createWindowType();
        // NOT_FOCUSABLE keeps key input going to the windows behind, and NOT_TOUCH_MODAL passes
        // touches outside this window's bounds on to them.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(mView, params);

        // 处理动画
        mImg = mView.findViewById(R.id.img_fixing);
        // The handler is bound to the main looper, so the animation is started and cleared on the
        // UI thread.
        mHandler = new Handler(context.getMainLooper());
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mImg != null) {
                    // One turn around the image's centre every 2000 ms, restarted indefinitely,
                    // with a linear interpolator so the speed stays constant.
                    RotateAnimation rotateAnim = new RotateAnimation(0, 360,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(2000);
                    rotateAnim.setRepeatMode(Animation.RESTART);
                    rotateAnim.setRepeatCount(Animation.INFINITE);
                    rotateAnim.setInterpolator(new LinearInterpolator());
                    mImg.startAnimation(rotateAnim);
                }
            }
        };
        mHandler.post(mRunnable);
    }

    /**
     * Dismiss.
     *
     * @param context the context
     */
    public void dismiss(Context context) {
        // Acts only while the view is attached; calling dismiss before show, or a second time,
        // does nothing.
        if (mView != null && mView.getParent() != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(mView);
            // mView is cleared before the posted runnable runs; the runnable reads mImg, which
            // still refers to the image, so the animation can still be cleared.
            mView = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mImg.clearAnimation();
                }
            });
        }
    }

    private int createWindowType() {
        // API 26 and above use the application overlay type. Below that, SYSTEM_ALERT is used when
        // the first element of checkPermissions(5) is 0, and TOAST is used in every other case.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (PermissionGuide.checkPermissions(5)[0] == 0) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (PermissionGuide.checkPermissions(37)[0] == 0) {
            return WindowManager.LayoutParams.TYPE_TOAST;
        }
        return WindowManager.LayoutParams.TYPE_TOAST;
    }
}
