/*
 * Gives screen sizes in pixels: width and height from the application's display metrics, the
 * navigation bar height from the framework dimension resource, and a full display height read
 * through reflection.
 */
package com.tencent.ep.splashAD.inner;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.ep.splashAD.adpublic.SplashAdProxy;
import com.tencent.qqpim.discovery.AdManager;

import java.lang.reflect.Method;

public class ScreenUtils {

	public static int getScreenWidth() {
		return SplashAdProxy.getAppContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Looks up the framework dimen by name; it returns 0 when the resource is missing (id 0) or
	 * when the lookup throws.
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int height = 0;
		try {
			int resourceId = resources.getIdentifier("navigation_bar_height",
					"dimen", "android");
			if (resourceId > 0) {
				height = resources.getDimensionPixelSize(resourceId);
			}
		} catch (Throwable e) {
		}
		return height;
	}

	public static int getScreenHeight() {
		return   SplashAdProxy.getAppContext().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Returns the getMetrics height when SDK_INT is 8 or lower, or when the getRealMetrics lookup throws.
	 */
	public static int getRealScreenHeight() {
		// Takes its context from AdManager, while the other methods use SplashAdProxy's.
		WindowManager windowManager = (WindowManager) AdManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        Display display = windowManager.getDefaultDisplay();

        // Starts from the getMetrics height, which is kept when the reflective call is skipped or
        // throws.
        int screenHeight = dm.heightPixels;
		try {
			// getRealMetrics is called through reflection and fills dm in place with the full
			// display size, including areas getMetrics can leave out, such as the navigation bar.
			Class<?> c = Class.forName("android.view.Display");
			Method method = null;
			if (Build.VERSION.SDK_INT > 8) {
				method = c.getMethod("getRealMetrics",
						new Class[] { DisplayMetrics.class });
				method.invoke(display, dm);
			}
			screenHeight = dm.heightPixels;
		} catch (Throwable e) {
		}
		return screenHeight;
	}
}
