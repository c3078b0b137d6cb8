/*
 * Shows or hides the soft keyboard for an activity through InputMethodManager. Each method does
 * nothing when the activity is missing or finishing, or when the manager is unavailable. When no
 * suitable focused view is found, the show and hide methods report it through FileLog.logError.
 */
package com.tencent.wscl.wslib.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入法显示与隐藏的辅助方法
 */
public class KeyboardUtil {
	
	public static void showSoftInputDelayed(final Activity act, final View input_view, int delay) {

		if (act == null || act.isFinishing() || input_view == null) {
			return;
		}

		final InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm == null) {
			return;
		}

		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, normally the UI thread; delay is in milliseconds.
		Handler handler = new Handler();

		Runnable run = new Runnable() {
			public void run() {
				if (input_view != null) {
					imm.showSoftInput(input_view, 0);
				}
			}
		};

		handler.postDelayed(run, delay);
	}

	/**
	 * 弹出输入法
	 */
	public static void showSoftInput(Activity act, Window window) {
		if (act == null || act.isFinishing() || window == null) {
			return;
		} // end if

		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}

		View etv_subject = window.getCurrentFocus();
		// Only a view that is both the window's current focus and still focused is asked to show
		// the keyboard; a false answer from the manager is logged.
		if (etv_subject != null && etv_subject.isFocused()) {
			if (!imm.showSoftInput(etv_subject, 0)) {
				FileLog.logError("UITools", "showSoftInput false");
			}
		} else {
			FileLog.logError("UITools", "showInputSoftKeyBoard() view null or no focuse");
		} // end if-else
	} // end method

	/**
	 * 隐藏输入法窗口
	 * 
	 * @param activity
	 */
	public static void hideSoftInput(Activity activity) {
		// activity must be non-null here, because its window is fetched before
		// hideSoftInputInWindow checks anything.
		hideSoftInputInWindow(activity, activity.getWindow());
	} // end method

	/**
	 * 隐藏输入法窗口
	 * 
	 * @param activity
	 */
	public static void hideSoftInputInWindow(Activity activity, Window window) {
		if (activity == null || activity.isFinishing() || window == null) {
			return;
		} // end if

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		} // end if

		View localView = window.getCurrentFocus();
		if (localView != null) {
			// Hiding needs only the focused view's window token; with no focused view, nothing is
			// hidden.
			imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
		} else {
			FileLog.logError("UITools", "view is null");
		} // end if-else
	} // end method
	
}
