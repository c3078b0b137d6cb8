/*
 * Static helpers that decode an image file into a drawable and test whether the current time falls
 * inside a window stored in shared preferences.
 */
package com.tencent.belnonor.apps.doctor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.AppContext;
import prefs.SharedPrefsSettings;

public class DoctorUiUtil {
	public static Drawable loadDrawableFromFile(String imgPath) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		// The bitmap is tagged as 320 dpi, which BitmapDrawable uses to size it against the
		// display density; RGB_565 drops alpha to use less memory. A failed decode returns null.
		option.inDensity = 320;
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, option);
		Drawable drawable = null;
		if (bitmap != null) {
			drawable = new BitmapDrawable(
					AppContext.context.getResources(), bitmap);
		}
		return drawable;
	}

	public static boolean isActivityPeriod() {
		long startTime = SharedPrefsSettings.getInstance().getLong("D_D_A_S_T_2", 0);
		long endTime = SharedPrefsSettings.getInstance().getLong("D_D_A_E_T_2", 0);
		long currentTime = System.currentTimeMillis();
		// Both bounds are exclusive; with neither key stored, both default to 0 and the result is
		// false.
		return currentTime > startTime && currentTime < endTime;
	}
}
