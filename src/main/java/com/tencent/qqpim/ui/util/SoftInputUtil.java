/*
 * Shows and hides the soft keyboard through InputMethodManager, and does nothing when the activity
 * is null or finishing or the window or view is missing. Showing acts either on a given view after
 * a delay or at once on the window's focused view; hiding uses the focused view's window token.
 */
package com.tencent.qqpim.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 封装软键盘输入相关接口
 * 
 *
 */
public class SoftInputUtil {
	/**
	 * 延时显示软键盘
	 * @param activity 所在activity对像
	 * @param view  在view上显示软键盘 
	 */
	public static void showSoftInputDelayed(final Activity activity,final View view,int time){
		if (activity == null || activity.isFinishing() || view == null) {
			return;
		}
		
		final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// new Handler() binds to the calling thread's looper, so this must run on a thread
			// that has a looper, normally the UI thread; time is in milliseconds.
			Handler handler = new Handler();
			Runnable showInputRunnable = new Runnable() {
				@Override
				public void run() {
					if (view != null) {
						inputMethodManager.showSoftInput(view, 0);
					}
				}
			};
			handler.postDelayed(showInputRunnable, time);
		}
	}
	
	
	
	/**
	 * 显示软键盘
	 */
	public static void showSoftInput(Activity activity,Window window) {
		if(activity == null || activity.isFinishing() || window == null){
			return;
		}
		
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}

		View view = window.getCurrentFocus();
		// showSoftInput needs a focused view, so a missing or unfocused view is only logged.
		if (view == null || !view.isFocused()) {
			Logger.e("UITools", "showInputSoftKeyBoard() view null or no focuse");
		} else {
			if (!inputMethodManager.showSoftInput(view, 0)) {
				Logger.e("UITools", "showSoftInput false");
			}
		}
	}
	
	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Activity activity){
		hideSoftInputFromWindow(activity,activity.getWindow());
	}
	
	public static void hideSoftInputFromWindow(Activity activity,Window window){
		if(activity == null || activity.isFinishing() || window == null){
			return;
		}
		
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}
		
		View view = window.getCurrentFocus();
		if (view != null) {
			// Hiding works through the window token, so any focused view in the window will do.
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
			Logger.e("UITools", "view is null");
		}
	}
}
