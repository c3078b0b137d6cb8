/*
 * All setup happens in initData: the top bar gets its title and a back arrow, the record text is
 * filled once right away, and each tap of the pull button fills it again 5 seconds later. The
 * delayed refresh goes through a Handler made when the activity is constructed, so it runs on that
 * thread's looper and updates infoText there. The refresh waits only for the fixed delay, not for
 * getPushV32 to finish.
 */
package com.tencent.belnonor.ui.debug;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.stat.GalroDorRecordLog;

/**
 * Debug screen that asks the background service for getPushV32 and lists the records
 * GalroDorRecordLog returns as valid, one per line.
 */
public class CmdDebugActivity extends PimBaseActivity {

	private static final String tag = CmdDebugActivity.class.getSimpleName();
	private TextView infoText;
	private Button pullButton; 
	private Handler handler = new Handler(); 
	
	@Override
	protected void initData() {
		// The layout must be set before jumpToBackUriIfNeeded and the findViewById calls, or those
		// lookups return null.
		setContentView(R.layout.cmd_debug_activity);
		jumpToBackUriIfNeeded();
		infoText = (TextView) findViewById(R.id.config_file_info_text);
		pullButton = (Button) findViewById(R.id.button_pull_file);
		pullButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BackgroundServiceClient.getInstance().getPushV32();
				// Each tap posts its own refresh, so quick repeated taps give several refreshes,
				// each 5000 ms after its own tap.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						FileLog.logInfo(tag, "refresh records");
						List<String> records = GalroDorRecordLog.getValidRecords();
						StringBuilder sb = new StringBuilder(); 
						if (null != records) {
							for (String s : records) {
								sb.append(s); 
								// Every record ends with CRLF, so records "a" and "b" give
								// "a\r\nb\r\n"; a null list leaves the text empty.
								sb.append("\r\n");
							}
						}
						infoText.setText(sb.toString());
					}
				}, 5000); 
			}
		});
		
		// First fill, so records already logged show before any pull.
		List<String> records = GalroDorRecordLog.getValidRecords();
		StringBuilder sb = new StringBuilder(); 
		if (null != records) {
			for (String s : records) {
				sb.append(s); 
				sb.append("\r\n");
			}
		}
		infoText.setText(sb.toString());
	}

	@Override
	protected void onUIInitFinished() {
		
	}
	
	/**
	 * Sets the top bar title and a back arrow whose click finishes this activity.
	 */
	private void jumpToBackUriIfNeeded() {
		AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.config_file_debug_top_bar);
		topbar.setTitleText(R.string.cmd_debug_activity);
		topbar.setLeftImageView(true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CmdDebugActivity.this.finish();
			}
		}, R.drawable.pimui_back_def_white);
	}
}
