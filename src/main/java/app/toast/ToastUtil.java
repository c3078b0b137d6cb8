/*
 * Shows a toast built from a custom layout with a tick, using the application context so that no
 * activity is needed. showToastRes resolves a string resource and hands the text to showToast.
 * showToast inflates the layout, sets its text view and shows a new Toast with the given duration.
 */
package app.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import app.AppContext;

import com.tencent.belnonor.R;

public class ToastUtil {
    
    /**
     * 弹Toast信息
     * @param resContent 提示内容
     * @param duration 时长
     */
    public static void showToastRes(@StringRes int resContent, int duration) {
        Context context = AppContext.context;
        String showContent = context.getString(resContent);
        showToast(showContent, duration);
    }

    /**
     * 定义Toast样式
     * 
     * @param showContent 提示内容
     * @param duration 时长
     */
    @SuppressLint("InflateParams")
    public static void showToast(String showContent, int duration) {
        Context context = AppContext.context;
        @SuppressWarnings("static-access")
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = null;

        layout = inflater.inflate(com.tencent.belnonor.R.layout.layout_toast_with_tick, null);

        TextView contentView = (TextView) layout.findViewById(com.tencent.belnonor.R.id.toast_tv);

        contentView.setText(showContent);

        // A new Toast carrying the custom view is created on every call, and duration is passed
        // straight to setDuration.
        Toast toast = new Toast(context);
        // Gravity.CENTER with zero offsets places the toast in the middle of the screen instead of
        // its default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
