/*
 * Caches the display's pixel width and height in static fields; readScreenSize refreshes them and
 * always returns true.
 */
package util.unit;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

final public class ScreenMetrics {
	/**
	 * Zero until readScreenSize has run.
	 */
	public static int screenWidth;
	public static int screenHeight;

	static public boolean readScreenSize(Context ctx) {
		Resources resource = ctx.getResources();
		DisplayMetrics dm = resource.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		return true;
	}
}
