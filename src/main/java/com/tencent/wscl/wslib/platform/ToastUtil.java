/*
 * Shows toast messages through the app-wide context, setting text and duration after the toast is
 * made.
 */
package com.tencent.wscl.wslib.platform;

import android.view.Gravity;
import android.widget.Toast;

import app.AppContext;

/**
 * 文本消息提示框辅助类
 * 
 */
public class ToastUtil {
	public static void showToast(String content, int duration) {
		try {
			Toast toast = Toast.makeText(AppContext.context, "", Toast.LENGTH_SHORT);

			toast.setText(content);
			toast.setDuration(duration);
			// Places the toast at the bottom centre, lifted 60 px; any failure in showToast is
			// caught and only printed.
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 60);
			toast.show();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public static void showToastByResId(int resId, int duration) {
		showToast(AppContext.context.getString(resId), duration);
	}

	/**
	 * Unlike showToast, errors here reach the caller, and the gravity has no offset.
	 */
	public static void showToastWithGravity(String content, int duration, int gravity) {
		Toast toast = Toast.makeText(AppContext.context, "", Toast.LENGTH_SHORT);

		toast.setText(content);
		toast.setDuration(duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/**
	 * Ignores its argument and shows nothing.
	 */
	public static void showToastStub(String content) {
		return;
	}
}
