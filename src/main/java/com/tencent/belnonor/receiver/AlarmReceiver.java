/*
 * Logs each broadcast, then calls BgCmdAccessor.onAutoStartup with the same first value as the
 * boot and MMS receivers and 5 as the second; the intent is ignored.
 */
package com.tencent.belnonor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.FileLog;

@Deprecated
public class AlarmReceiver extends BroadcastReceiver{

	private static final String TAG = AlarmReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		FileLog.logInfo(TAG, "onReceive()");
		
		BgCmdAccessor.onAutoStartup(29360128, 5);
	}
}
