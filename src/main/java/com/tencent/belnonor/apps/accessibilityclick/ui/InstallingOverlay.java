package com.tencent.belnonor.apps.accessibilityclick.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.WakeLockUtil;

import app.AppContext;

/**
 * Lazily created singleton full-screen overlay; a wake lock is held while it is attached.
 */
public class InstallingOverlay {
    private View rootView = null;
    private WindowManager windowManager = null;
    private ImageView loadingIcon;
    private TextView count;
    private TextView desc;

    private Animation spinAnimation;

    /**
     * volatile is required for the double-checked locking in getInstance.
     */
    private static volatile InstallingOverlay instance;

    private InstallingOverlay() {
        windowManager = (WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE);
        // A single view, inflated with the application context and no parent, is reused for every
        // show.
        rootView = LayoutInflater.from(AppContext.context).inflate(R.layout.layout_accssibility_installing, null, false);
        loadingIcon = (ImageView) rootView.findViewById(R.id.accessibility_roating);
        desc = (TextView) rootView.findViewById(R.id.accessibility_desc);
        count = (TextView) rootView.findViewById(R.id.accessibility_text);
        spinAnimation = AnimationUtils.loadAnimation(AppContext.context, R.anim.pimui_loading_animation);
        loadingIcon.startAnimation(spinAnimation);
        rootView.setBackgroundResource(R.color.installing_color);
    }

    public static InstallingOverlay getInstance() {
        if (instance == null) {
            synchronized (InstallingOverlay.class) {
                if (instance == null) {
                    instance = new InstallingOverlay();
                }
            }
        }
        return instance;
    }

    /**
     * The count text changes only for values above zero; otherwise the previous text stays.
     */
    public void showClickCount(int clickCount) {
        show();
        if (clickCount > 0) {
            String text = AppContext.context.getString(R.string.str_accessibility_click_time, clickCount);
            count.setText(text);
        }

    }

    public void dismiss() {
        try {
            // A non-null parent means the view is attached; the wake lock is released only then,
            // pairing it with the acquire in show.
            if (rootView.getParent() != null) {
                windowManager.removeView(rootView);
                WakeLockUtil.releaseAccessibilityLock();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void show() {
        // Already attached, so nothing is done; repeated calls neither add the view twice nor take
        // the lock twice.
        if (rootView.getParent() != null) {
            return;
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for windows like this; older releases
        // use TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.format = PixelFormat.TRANSLUCENT;
        // The overlay never takes input focus, so key events go to the window below.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // The spin animation is restarted on every show.
        loadingIcon.clearAnimation();
        loadingIcon.startAnimation(spinAnimation);
        try {
            windowManager.addView(rootView, lp);
            // The lock is taken only after addView succeeds, so a failed add does not hold it.
            WakeLockUtil.acquireAccessibilityLock(AppContext.context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
