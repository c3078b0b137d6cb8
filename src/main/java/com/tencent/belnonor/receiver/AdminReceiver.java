/*
 * Device admin receiver that keeps the base class handling of every broadcast and only adds an
 * info log line for each one received.
 */
package com.tencent.belnonor.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.wscl.wslib.platform.FileLog;

public class AdminReceiver extends DeviceAdminReceiver {
	
	private static final String TAG = AdminReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		FileLog.logInfo(TAG, "onReceive()");
	}

}
