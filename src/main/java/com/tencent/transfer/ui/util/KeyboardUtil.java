/*
 * Shows and hides the soft keyboard through InputMethodManager. Showing is delayed through a
 * Handler bound to the calling thread. Hiding uses the window token of the activity's focused
 * view. Both methods return quietly on null input or a missing service.
 */
package com.tencent.transfer.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.transferqqpim.sdk.utils.log.Plog;

/**
 * 键盘工具类
 */
public class KeyboardUtil {

    private static final String TAG = "KeyboardUtil";

    /**
     * 显示软键盘
     * 
     * @param context
     * @param view
     * @param showKeyboardTime
     */
    public static void showInputSoftKeyBoard(Context context, final View view, int showKeyboardTime) {
        if (context == null || view == null) {
            return;
        }
        final InputMethodManager systemService = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (systemService == null) {
            return;
        }

        // new Handler() binds to the calling thread's Looper, so the caller needs one, usually the
        // main thread. The delay is in milliseconds, and 0 still posts rather than running inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    // Flags 0 asks for a plain show request, with neither implicit nor forced
                    // mode.
                    systemService.showSoftInput(view, 0);
                }
            }
        }, showKeyboardTime);

    }

    /**
     * 隐藏小键盘
     */
    public static void hideSoftKeyBoard(Activity activity) {
        // A finishing activity is skipped, since its window is being torn down.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InputMethodManager systemService = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService == null) {
            return;
        }
        // Hiding needs a window token, taken from the focused view. Without focus it only logs and
        // the keyboard stays as it is.
        View currentFocus = activity.getWindow().getCurrentFocus();
        if (currentFocus != null) {
            systemService.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        } else {
            Plog.e(TAG, "view is null");
        }
    }

}
