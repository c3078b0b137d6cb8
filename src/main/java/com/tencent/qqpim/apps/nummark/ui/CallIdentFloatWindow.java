/*
 * Shows a caller identification card as a draggable system overlay window. show() claims the
 * shared attached flag under a class-wide lock and builds fresh window parameters. It then posts
 * to the main thread, which fills title, subtitle, portrait and mark colours and adds the view to
 * the WindowManager. dismiss() clears the flag and removes the view if it has a parent. Because
 * attached is checked again just before addView, a dismiss() that runs before the posted work
 * keeps the window from being added. FloatWindowDragListener moves the window by shifting the
 * shared layoutParams x and y.
 */
package com.tencent.qqpim.apps.nummark.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.nummark.NumMarkUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

import app.util4.MainThread2;

public class CallIdentFloatWindow extends RelativeLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView rightBgView;
    private View backgroundView;
    /**
     * Created anew on every show(); the drag listener mutates its x and y in place, so it must be
     * set before any touch arrives.
     */
    private WindowManager.LayoutParams layoutParams = null;
    private WindowManager windowManager = null;
    /**
     * Set true as soon as show() claims the window, before the view is actually added; read and
     * written only under the CallIdentFloatWindow.class lock.
     */
    private boolean attached = false;


    public CallIdentFloatWindow(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_call_ident_float_window, this, true);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        iconView = findViewById(R.id.iv_call_ident_float_window_icon);
        titleView = findViewById(R.id.tv_call_ident_float_window_title);
        subtitleView = findViewById(R.id.tv_call_ident_float_window_subtitle);
        backgroundView = findViewById(R.id.cl_call_ident_float_window_background);
        rightBgView = findViewById(R.id.iv_call_ident_float_window_right_bg);

    }

    /**
     * Returns at once if a show is already claimed or on screen; otherwise view setup and addView
     * happen later on the main thread, not inside this call.
     */
    public synchronized void show(final CallIdentInfo info) {
        // The check and set happen under one lock, so of two concurrent show() calls only one
        // proceeds.
        synchronized (CallIdentFloatWindow.class) {
            if (attached) {
                return;
            } else {
                attached = true;
            }
        }
        layoutParams = new WindowManager.LayoutParams();
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for windows drawn over other
        // apps; older versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_FOCUSABLE leaves input focus with the app underneath, and NOT_TOUCH_MODAL lets
        // touches outside the card pass to windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        setOnTouchListener(new FloatWindowDragListener());
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Title falls back from real name to mark name to a generic string resource when
                // both are empty.
                String title = info.realName;
                if (TextUtils.isEmpty(title)) {
                    title = info.markName;
                }
                if (TextUtils.isEmpty(title)) {
                    title = getContext().getString(R.string.call_ident_normal_number);
                }
                // With no markInfo, tagDesc stays empty, so the subtitle is the number followed by
                // a single space.
                String tagDesc = "";
                if (info.markInfo != null) {
                    tagDesc = info.markInfo.tagName;
                }
                titleView.setText(title);
                subtitleView.setText(info.number + " " + tagDesc);
                // A portrait URL is loaded with Glide bound to this view; otherwise NumMarkUtil
                // picks a local drawable from the info.
                if (!TextUtils.isEmpty(info.portraitUrl)) {
                    Glide.with(CallIdentFloatWindow.this).load(info.portraitUrl).into(iconView);
                } else {
                    iconView.setImageResource(NumMarkUtil.getPortraitResId(info));
                }
                int tagColorRes = NumMarkUtil.getMarkColorRes(info.markInfo);
                int backgroundRes;
                int textColorRes;
                int rightBgRes = R.drawable.sync_circle_bg_orange;
                int descTextColor = R.color.gray_with_alpha;
                // Red and orange mark colours get a matching coloured card with white title; any
                // other colour gets a white card, black title and gray accents.
                switch (tagColorRes) {
                    case R.color.nm_red:
                        backgroundRes = R.drawable.card_smallcorner_red;
                        textColorRes = R.color.white;
                        break;
                    case R.color.nm_orange:
                        backgroundRes = R.drawable.card_smallcorner_orange;
                        textColorRes = R.color.white;
                        break;
                    default:
                        backgroundRes = R.drawable.white_card_with_corner;
                        textColorRes = R.color.black;
                        rightBgRes = R.drawable.sync_circle_bg_gray;
                        descTextColor = R.color.gray999999;
                        break;
                }
                backgroundView.setBackgroundResource(backgroundRes);
                titleView.setTextColor(getResources().getColor(textColorRes));
                subtitleView.setTextColor(getResources().getColor(descTextColor));
                rightBgView.setImageResource(rightBgRes);
                try {
                    // attached is false here if dismiss() ran after show() but before this
                    // runnable; the view is then not added.
                    synchronized (CallIdentFloatWindow.class) {
                        if (!attached) {
                            return;
                        }
                        windowManager.addView(CallIdentFloatWindow.this, layoutParams);
                    }
                    // The usage count is reported only after addView returned without throwing.
                    SoftUseUploadController.reportCount(37731, false);
                } catch (Exception e) {
                    // Clearing the flag after a failed addView lets a later show() try again.
                    synchronized (CallIdentFloatWindow.class) {
                        attached = false;
                    }
                    FileLog.logError(CallIdentFloatWindow.this.toString(), e.toString());
                }
            }
        });
    }

    /**
     * Does nothing when not attached. If the flag is set but the posted addView has not run yet,
     * getParent() is null, so only the flag is cleared and the pending runnable then skips adding.
     */
    public synchronized void dismiss() {
        synchronized (CallIdentFloatWindow.class) {
            if (attached) {
                attached = false;
                if (getParent() != null) {
                    windowManager.removeView(this);
                }
            } else {
                return;
            }
        }
    }


    /**
     * Moves the overlay by the finger's screen-space movement between successive touch events.
     */
    private class FloatWindowDragListener implements OnTouchListener {

        private int lastRawX;
        private int lastRawY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Returning true for ACTION_DOWN is what makes the following MOVE events reach
                // this listener.
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    // Raw coordinates are used because the view itself moves; for example, a down
                    // at (100, 200) followed by a move to (110, 195) shifts the window by x+10,
                    // y-5.
                    int dx = rawX - lastRawX;
                    int dy = rawY - lastRawY;
                    lastRawX = rawX;
                    lastRawY = rawY;
                    layoutParams.x += dx;
                    layoutParams.y += dy;
                    windowManager.updateViewLayout(v, layoutParams);
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
