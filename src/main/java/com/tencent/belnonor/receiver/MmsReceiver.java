/*
 * Logs each broadcast and calls BgCmdAccessor.onAutoStartup with second argument 3; the intent
 * contents are never examined.
 */
package com.tencent.belnonor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.FileLog;

public class MmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		FileLog.logInfo("MmsReceiver", "onReceive");
		
		BgCmdAccessor.onAutoStartup(29360128, 3);
		
	}
}
