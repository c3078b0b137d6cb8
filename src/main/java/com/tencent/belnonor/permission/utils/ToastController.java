package com.tencent.belnonor.permission.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.sharpP.SharpPImageView;

/**
 * The guide toast shown over a system settings page after it is opened: a title and the guide
 * animation of the permission to turn on. The bundle carries the animation's raw resource under
 * "RAW_ID" and the title under "TITLE". Only one guide toast is kept at a time.
 */
public final class ToastController {

    private static final String KEY_RAW_ID = "RAW_ID";
    private static final String KEY_TITLE = "TITLE";

    private static Toast currentToast;
    private static SharpPImageView currentAnimation;

    private ToastController() {
    }

    /**
     * Builds the guide toast; the caller shows it. An earlier guide toast is cancelled first, so
     * a new guide replaces the old one instead of queueing behind it.
     */
    public static synchronized Toast make(Context context, Bundle data) {
        release();
        Context appContext = context.getApplicationContext();
        int rawId = data == null ? 0 : data.getInt(KEY_RAW_ID, 0);
        String title = data == null ? null : data.getString(KEY_TITLE);

        LinearLayout content = new LinearLayout(appContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(appContext, 12);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xE6000000);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(appContext);
            titleView.setText(title);
            titleView.setTextColor(0xFFFFFFFF);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleView.setGravity(Gravity.CENTER);
            content.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (rawId != 0) {
            // An empty attribute set: the view is built in code, and the animation is started
            // below instead of from layout attributes.
            SharpPImageView animation = new SharpPImageView(appContext, Xml.asAttributeSet(Xml.newPullParser()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(appContext, 8);
            content.addView(animation, params);
            // Guide animations are made for 320 dpi and loop until the toast goes away.
            animation.setSharpPImage(rawId, 320, -1);
            currentAnimation = animation;
        }

        Toast toast = new Toast(appContext);
        toast.setView(content);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp(appContext, 48));
        currentToast = toast;
        return toast;
    }

    /**
     * Cancels the guide toast still on screen and stops its animation.
     */
    public static synchronized void release() {
        if (currentAnimation != null) {
            currentAnimation.stopAnimation();
            currentAnimation = null;
        }
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
