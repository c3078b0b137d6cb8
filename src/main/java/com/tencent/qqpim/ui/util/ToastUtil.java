package com.tencent.qqpim.ui.util;

import android.view.Gravity;
import android.widget.Toast;

import com.tencent.qqpim.sdk.context.ContextHolder;

public class ToastUtil {

	/**
	 * @param text
	 * @param duration Toast 时长(Toast. LENGTH_SHORT 或 Toast. LENGTH_LONG)
	 */
	public static void showToast(String text, int duration) {
		// Uses the application context, so no Activity is needed. Text and duration are applied
		// afterwards.
		Toast toast = Toast.makeText(ContextHolder.context, "", Toast.LENGTH_SHORT);
		toast.setText(text);
		toast.setDuration(duration);
		// Bottom-centred, raised 60 pixels from the bottom edge.
		toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 60);
	    toast.show();
	}
	
	/**
	 * @param stringId 文本资源id
	 * @param duration Toast 时长(Toast. LENGTH_SHORT 或 Toast. LENGTH_LONG)
	 */
	public static void showToastRes(int stringId, int duration) {
        // stringId must name a string resource, or getString throws.
        showToast(ContextHolder.context.getString(stringId), duration);
    }
}
