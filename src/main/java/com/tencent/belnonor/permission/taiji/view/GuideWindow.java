/*
 * Shows a guide as a floating TipsWindow through one process-wide instance. The window holds a
 * small circle view that expands the content when tapped, and a content view wrapping the guide
 * that GuideViewFactory builds from a GuideParam. show stores the parameters, builds both views,
 * and shows the TipsWindow. It then registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS that
 * calls dismiss. dismiss tears down the window and the receiver and clears the stored parameter,
 * and mTipsWindow serves as the showing flag.
 */
package com.tencent.belnonor.permission.taiji.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.tencent.belnonor.permission.R;
import com.tencent.belnonor.permission.taiji.ui.GuideParam;
import com.tencent.belnonor.permission.taiji.ui.GuideViewFactory;

import pelmelix.common.module.pgsdk.PermissionGuide;

public class GuideWindow {

    private GuideParam mGuideParam;
    private boolean mEnableOverlay;
    private BroadcastReceiver mReceiver;
    private TipsWindow mTipsWindow;
    /**
     * volatile so that the double-checked lazy creation in getInstance gives other threads a fully
     * constructed instance.
     */
    private volatile static GuideWindow mInstance;

    private GuideWindow() {
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static GuideWindow getInstance() {
        if (mInstance == null) {
            synchronized (GuideWindow.class) {
                if (mInstance == null) {
                    mInstance = new GuideWindow();
                }
            }
        }
        return mInstance;
    }

    /**
     * Show.
     *
     * @param context     the context
     * @param guideParam  the guide param
     * @param enableHider the enable hider
     */
    public void show(final Context context, @NonNull GuideParam guideParam, boolean enableHider) {
        // Only one guide is shown at a time: a second show while a TipsWindow exists is ignored,
        // together with its new parameters.
        if (mTipsWindow != null) {
            return;
        }
        // Both fields are stored before createContentView runs, because that method reads them
        // rather than taking them as arguments.
        this.mGuideParam = guideParam;
        this.mEnableOverlay = enableHider;

        LayoutInflater inflater = LayoutInflater.from(context);
        View circleView = inflater.inflate(R.layout.layout_guide_window_circle, null);
        // Tapping the circle expands the content; any exception from TipsWindow is printed instead
        // of being thrown into click dispatch.
        circleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mTipsWindow != null) {
                        mTipsWindow.showContent();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Exceptions while building or showing are discarded. If construction failed, mTipsWindow
        // stays null and the method returns before registering the receiver.
        try {
            View contentView = createContentView(context);
            mTipsWindow = new TipsWindow(context, contentView, circleView, createWindowType(), mEnableOverlay);
            mTipsWindow.show();
        } catch (Exception e) {
        }
        if (mTipsWindow == null) {
            return;
        }

        // The system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS when temporary system dialogs should
        // close, such as on a home press, and the guide is dismissed then as well. The receiver
        // passes the context given to show, which is the one it was registered on.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                dismiss(context);
            }
        };
        context.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Dismiss.
     *
     * @param context the context
     */
    public void dismiss(Context context) {
        // Each step checks for null first, so repeated calls or a call before show do nothing.
        // unregisterReceiver needs the same context used in show.
        if (mTipsWindow != null) {
            mTipsWindow.dismiss();
            mTipsWindow = null;
        }
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mGuideParam = null;
    }

    private View createContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.layout_guide_window_content_root, null);
        View view = GuideViewFactory.build(context, mGuideParam);
        LinearLayout contentLayout = contentView.findViewById(R.id.layout_content);
        contentLayout.addView(view);

        // The close button is wired only when the overlay flag is set. It calls hideContent rather
        // than dismiss, so the window and the receiver stay in place.
        if (mEnableOverlay) {
            View closeBtn = contentView.findViewById(R.id.img_close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mTipsWindow != null) {
                        mTipsWindow.hideContent();
                    }
                }
            });
        }
        return contentView;
    }

    private int createWindowType() {
        // Same choice as FixingWindow: application overlay from API 26, otherwise SYSTEM_ALERT
        // when the first element of checkPermissions(5) is 0, and TOAST in every other case.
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
