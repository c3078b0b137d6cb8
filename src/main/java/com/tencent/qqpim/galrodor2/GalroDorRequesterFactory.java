/*
 * Maps a GalroDorType to a requester: only CLOUD_CMD_3_0 produces a GalroDorRequesterImpl, while
 * OLD_CLOUD_CMD and null return null, so callers must check.
 */
package com.tencent.qqpim.galrodor2;

import android.content.Context;

public class GalroDorRequesterFactory {

	public static GalroDorRequester create(Context context ,GalroDorType type,GalroDorCallback callback) {
		GalroDorRequester requester = null;
		if (type == GalroDorType.CLOUD_CMD_3_0) {
			requester = new GalroDorRequesterImpl(context , callback);
		} else if (type == GalroDorType.OLD_CLOUD_CMD) {
			
		}
		return requester;
	}
}
