package com.tencent.belnonor.permission.taiji.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;

import com.obvidor.service.monitor.AccessibilityDispatcher;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.taiji.PermissionAdapter;
import com.tencent.belnonor.permission.taiji.view.GuideWindow;

/**
 * Opens the accessibility settings and polls until the service is on, or until CHECK_TIME_OUT
 * milliseconds pass.
 */
public class CheckAccessibilityManager {
    private static HandlerThread thread;
    private static final long CHECK_TIME_OUT = 15000;

    public static void check(Context context, final CheckSolutionCallback solutionCallback, final CheckAbCallback abCallback) {
        // A non-null thread means a check is running. A second call returns without invoking any
        // callback.
        if (thread != null) {
            return;
        }
        // If the service is already enabled, only abCallback is told. solutionCallback is not
        // called.
        if (AccessibilityDispatcher.isServiceRunning()) {
            if (abCallback != null) {
                abCallback.onCallback(true);
            }
        } else {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            context.startActivity(intent);

            GuideParam param = new GuideParam.Builder(Style.TEXT)
                    .guideStr("找到“QQ同步助手”，开启辅助点击功能")
                    .build();
            // The text guide overlays the settings screen. cancel() removes it.
            GuideWindow.getInstance().show(PermissionAdapter.getContext(), param, true);
            loopCheck(solutionCallback, abCallback);
        }
    }

    /**
     * Quits the polling thread and clears it so a new check can start. The window is dismissed
     * even when no check is running.
     */
    public static void cancel() {
        if (thread != null && thread.isAlive()) {
            thread.quit();
            thread = null;
        }
        GuideWindow.getInstance().dismiss(PermissionAdapter.getContext());
    }

    private static void loopCheck(final CheckSolutionCallback solutionCallback, final CheckAbCallback abCallback) {
        thread = new HandlerThread("CheckAccessibility");
        thread.start();
        final long startTime = System.currentTimeMillis();
        final Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // On timeout the check stops without invoking either callback.
                if (System.currentTimeMillis() - startTime > CHECK_TIME_OUT) {
                    cancel();
                } else {
                    if (AccessibilityDispatcher.isServiceRunning()) {
                        // cancel() runs first, so a callback can start a new check. Both callbacks
                        // run on the CheckAccessibility thread, not the main thread.
                        cancel();
                        if (solutionCallback != null) {
                            solutionCallback.onAccessibilityCallback();
                        }
                        if (abCallback != null) {
                            abCallback.onCallback(true);
                        }
                    } else {
                        // Re-checks every 100 ms.
                        sendEmptyMessageDelayed(0, 100);
                    }
                }
            }
        };
        handler.sendEmptyMessage(0);
    }

    public interface CheckAbCallback {
        void onCallback(boolean enable);
    }
}
