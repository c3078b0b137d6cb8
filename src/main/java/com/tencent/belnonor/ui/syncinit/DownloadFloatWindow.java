/*
 * Shows a full-width banner along the top of the screen that reports how many items failed, opens
 * the transfer center when tapped, and removes itself after three seconds. showDownloadFloat
 * builds the window parameters and inflates and labels the banner. It then adds the banner to the
 * window manager and posts its removal on a Handler tied to the calling thread. Failures when
 * adding or removing the banner are swallowed, so the method never throws for those steps.
 */
package com.tencent.belnonor.ui.syncinit;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;

import app.AppContext;

public class DownloadFloatWindow {

    public static void showDownloadFloat(final Activity activity, int failedNum) {
        final WindowManager windowManager = (WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the window underneath; not touch-modal, so
        // touches outside the banner pass through to other windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Converts 80 dp to pixels and rounds by adding 0.5 before truncating; at density 2.0 that
        // is 160 + 0.5 = 160.5, truncated to 160.
        layoutParams.height = (int) (80 * AppContext.context.getResources().getDisplayMetrics().density + 0.5f);

        final View view = LayoutInflater.from(AppContext.context).inflate(R.layout.soft_dismiss_download, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.notificationbar_title);
        // The failed count is concatenated in front of the resource string, e.g. 3 and the title
        // text give "3" followed by that text.
        titleTextView.setText(failedNum + view.getContext().getString(R.string.notificationbar_title));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransferCenterJumpUtils.start(activity, ObterelEntryScene.INIT);
            }
        });
        try {
            // If adding fails, no banner appears, but the removal below is still scheduled and its
            // own failure is ignored.
            windowManager.addView(view, layoutParams);
        } catch (Exception e) {
        }
        // new Handler() uses the current thread's Looper, so this method must run on a thread that
        // has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // removeViewImmediate throws when the view is not attached, e.g. after a
                    // failed add; the catch keeps that silent.
                    windowManager.removeViewImmediate(view);
                } catch (Exception e) {
                }
            }
        }, 3000);
    }
}
