/*
 * Reports the device's Android SDK level from the platform build constants.
 */
package pelmelix.common.device;

import android.os.Build;

public final class BuildInfo {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
