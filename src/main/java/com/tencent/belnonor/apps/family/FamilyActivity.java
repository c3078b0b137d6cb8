/*
 * Finishes on every path after handing an external launch to background code. It starts the
 * uninstall daemon, requires the FAMILY action and a channel_id extra, parses that extra as an int
 * for BgCmdAccessor.onAutoStartup, and reports a separate count ID for each outcome.
 */
package com.tencent.belnonor.apps.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.service.background.BackgroundServiceClient;

import app.report2.SoftUseUploadController;

public class FamilyActivity extends Activity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BackgroundServiceClient.getInstance().startUninstallDaemon2(false);
		Intent intent = getIntent();
		if (intent == null) {
			SoftUseUploadController.reportCount(33930, false);
			finish();
			return;
		}
		try{
			String action = intent.getAction();
			
			if (!"com.tencent.belnonor.action.FAMILY".equals(action)) {
				SoftUseUploadController.reportCount(33931, false);

				finish();
				return;
			}
			String channeID = intent.getStringExtra("channel_id");
			
			if (TextUtils.isEmpty(channeID)) {
				
	
				// A missing or empty channel_id still triggers startup, with channel 0.
				BgCmdAccessor.onAutoStartup(42991616, 0);
				SoftUseUploadController.reportCount(33932, false);

				finish();
				return;
			}
		 int channelKind = 0;

			try {
				// A non-numeric value such as "abc" reports 33932, yet continues with channel 0
				// and puts the raw string in the 33929 report.
				channelKind = Integer.parseInt(channeID);
				
			} catch (Exception ex) {
				
				ex.printStackTrace();
				SoftUseUploadController.reportCount(33932, false);			
			}
			
			BgCmdAccessor.onAutoStartup(42991616, channelKind);
			SoftUseUploadController.reportStringParams(	33929,
					false, new String[]{channeID});
			finish();
		
		}catch(Exception e) {
			e.printStackTrace();
			finish();
		}
	}
}
