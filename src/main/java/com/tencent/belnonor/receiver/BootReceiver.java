/*
 * Logs each broadcast at error level and calls BgCmdAccessor.onAutoStartup with second argument 1,
 * ignoring the intent's action and extras.
 */
package com.tencent.belnonor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.FileLog;

@Deprecated
public class BootReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		FileLog.logError("BootReceiver", "onReceive");
		
		BgCmdAccessor.onAutoStartup(29360128, 1);		
	}
	
}
