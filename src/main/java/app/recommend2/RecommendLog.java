/*
 * Sends info-level Android log lines tagged RECOMMEND_SDK, formatted as [class][method] info, and
 * drops them while enabled is false.
 */
package app.recommend2;

import android.util.Log;

public class RecommendLog {

	private static boolean enabled;
	
	public static void log(String className, String methodDesc, String info) {
		if(!isEnabled()) {
			return;
		}
		
		Log.i("RECOMMEND_SDK", "[" + className + "][" + methodDesc + "] " + info);
	}

	public static boolean isEnabled() {
		return enabled;
	}

}
