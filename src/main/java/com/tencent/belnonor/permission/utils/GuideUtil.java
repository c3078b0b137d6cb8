/*
 * Maps a permission name to a numeric code and calls the guide callback at once for every code
 * except 3 and 4, which return without calling it.
 */
package com.tencent.belnonor.permission.utils;

import android.content.Context;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.belnonor.apps.mpermission.utils.SolutionUtils;

public class GuideUtil {

	private static final String TAG = "GuideUtil";

	private static int REQUEST_CODE = 111;

	public interface IGuideCallback {
		void onGuideCallBack();

	}

	public static void guide(String permission, Context context, IGuideCallback guideCallback) {

		FileLog.logInfo(TAG, "guide :  permission " + permission);

		// Without a callback there is nothing to notify, so nothing past the log runs.
		if (guideCallback == null) {
			return;
		}

		int taijiPermission = SolutionUtils.changeToTaijiPermission(permission);

		if (taijiPermission == -1) {
			guideCallback.onGuideCallBack();
			return;
		}

		switch (taijiPermission) {
		case 3:
		case 4:
			break;
		default:
			guideCallback.onGuideCallBack();
		}

	}
}
