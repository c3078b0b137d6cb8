package com.tencent.qqpimsecure.pushcore.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * A push window shown as a panel over the top of the screen (a system overlay). The subclass
 * builds the content in getView; the panel is getPanelHeight() high, optionally on a rounded
 * white background, and closes itself after the auto-dismiss time. Without the overlay
 * permission the push is shown as a notification instead.
 */
public abstract class PushPanel extends PushWindow {

    private static final String TAG = "PushPanel";

    /** Panel height (dp) when the subclass gives none. */
    private static final float DEFAULT_PANEL_HEIGHT_DP = 80.0F;
    /** Auto-dismiss time when the subclass sets none. */
    private static final long DEFAULT_AUTO_DISMISS_MILLIS = 5000L;

    private long autoDismissMillis = DEFAULT_AUTO_DISMISS_MILLIS;
    private View panelView;
    private boolean showing;

    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss(false);
        }
    };

    /**
     * Builds the panel's content; called on the main thread when the panel shows.
     */
    protected abstract View getView();

    /**
     * Panel height in pixels.
     */
    protected int getPanelHeight() {
        return (int) (DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Whether the content is put on the panel's rounded white background.
     */
    protected boolean shouldWrapWithBackground() {
        return true;
    }

    /**
     * Time after which the shown panel closes itself as unhandled.
     */
    protected void setAutoDismissMillis(long millis) {
        this.autoDismissMillis = millis;
    }

    @Override
    protected void show() {
        View content;
        try {
            content = getView();
        } catch (Throwable t) {
            FileLog.logError(TAG, "getView " + t);
            content = null;
        }
        if (content == null) {
            requestNotification();
            return;
        }
        View view = content;
        if (shouldWrapWithBackground()) {
            FrameLayout wrapper = new FrameLayout(context);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFFFFFFFF);
            background.setCornerRadius(12.0F * context.getResources().getDisplayMetrics().density);
            wrapper.setBackground(background);
            wrapper.addView(content);
            view = wrapper;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = getPanelHeight();
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.addView(view, params);
        } catch (Throwable t) {
            // No overlay permission (or no window token): the push goes out as a notification.
            FileLog.logError(TAG, "addView " + t);
            requestNotification();
            return;
        }
        panelView = view;
        showing = true;
        sendResult(RESULT_SHOWN);
        mainHandler.postDelayed(autoDismiss, autoDismissMillis);
    }

    @Override
    public void dismiss(boolean handled) {
        mainHandler.removeCallbacks(autoDismiss);
        if (!showing) {
            return;
        }
        showing = false;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(panelView);
        } catch (Throwable t) {
            FileLog.logError(TAG, "removeView " + t);
        }
        panelView = null;
        if (!handled) {
            sendResult(RESULT_CLOSED);
        }
    }
}
