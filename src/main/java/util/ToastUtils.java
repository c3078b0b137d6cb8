package util;

import android.widget.Toast;

import app.AppContext;

/**
 * Shows a string resource as a toast; duration 1 is long, others short.
 */
public class ToastUtils {
    public static void show(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void show(int resId, int duration) {
        Toast.makeText(AppContext.context, resId, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
