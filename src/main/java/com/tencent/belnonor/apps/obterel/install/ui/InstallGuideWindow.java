/*
 * Shows a full-screen guide overlay added straight to the WindowManager, built once in the
 * constructor from the application context. showGuide attaches the view and removeGuide detaches
 * it; both use getParent() to tell whether it is attached, so repeated calls do nothing extra.
 * Each of the two buttons reports its own click count and then removes the overlay.
 */
package com.tencent.belnonor.apps.obterel.install.ui;

import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.belnonor.R;

import app.AppContext;
import app.report2.SoftUseUploadController;

public class InstallGuideWindow {

    /**
     * Inflated once and reused, so every showGuide reattaches this same view.
     */
    private View guideView = null;

    public InstallGuideWindow() {
        windowManager = (WindowManager) AppContext.context.getSystemService(AppContext.context.WINDOW_SERVICE);
        guideView = LayoutInflater.from(AppContext.context).inflate(R.layout.layout_install_guide, null, false);
        guideView.setBackgroundResource(R.color.installing_color);
        TextView t1 = (TextView) guideView.findViewById(R.id.continus_install_tv);
        t1.getPaint().setFakeBoldText(true);
        t1.setText(AppContext.context.getResources().getString(R.string.install_guide_tips_three));

        guideView.findViewById(R.id.install_guide_delete).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoftUseUploadController.reportCount(33477, false);
                        removeGuide();
                    }
                }
        );

        guideView.findViewById(R.id.install_guide_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoftUseUploadController.reportCount(33476, false);
                        removeGuide();
                    }
                }
        );
    }

    public void removeGuide() {
        try {
            if (guideView.getParent() != null) {

                windowManager.removeView(guideView);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void showGuide() {

        // The show count is reported even when the view is already attached and the method returns
        // early.
        SoftUseUploadController.reportCount(33475, false);
        if (guideView.getParent() != null) {
            return;
        }

        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.type = WindowManager.LayoutParams.TYPE_TOAST;

        param.x = 0;
        param.y = 0;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The window is translucent and covers the whole screen.
        param.format = PixelFormat.TRANSLUCENT;
        param.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // ORs in FLAG_NOT_FOCUSABLE instead of replacing FLAG_NOT_TOUCH_MODAL, so the window takes
        // no key focus and key input such as Back stays with the window underneath.
        param.flags = param.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // An addView failure is caught and printed, leaving the guide unshown.
        try {
            windowManager.addView(guideView, param);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private WindowManager windowManager = null;


}
