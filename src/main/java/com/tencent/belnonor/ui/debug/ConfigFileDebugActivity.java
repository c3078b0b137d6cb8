/*
 * Debug screen built around one config file id typed by the user. The decrypt button reports ok
 * when ConfigFileStorage returns non-null data for that id and fail otherwise. The pull button
 * passes the id to CloudConfigFileManager.onConfigFilePush and refreshes the record list 3 seconds
 * later. Both buttons check the input the same way first: blank text and text that is not an int
 * each show a toast and stop. The list from ConfigFileRecordLog is also shown once when the screen
 * is built, one record per CRLF-ended line.
 */
package com.tencent.belnonor.ui.debug;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import configfile.pull.CloudConfigFileManager;
import configfile.record.ConfigFileRecordLog;
import app.config.ConfigFileStorage;

public class ConfigFileDebugActivity extends PimBaseActivity {

	private static final String tag = ConfigFileDebugActivity.class.getSimpleName();
	private EditText fileIdInput; 
	private Button pullButton; 
	private TextView infoText;
	private Button decryptButton; 
	
	/**
	 * Created with the activity, so it posts to the looper of the thread that built it, and the
	 * delayed refresh touches infoText on that thread.
	 */
	private Handler handler = new Handler(); 
	
	@Override
	protected void initData() {
		// Must come before jumpToBackUriIfNeeded and the findViewById calls, which look up views
		// in this layout.
		setContentView(R.layout.config_file_debug_activity);
		jumpToBackUriIfNeeded();
		infoText = (TextView) findViewById(R.id.config_file_info_text);
		fileIdInput = (EditText) findViewById(R.id.file_id_input);
		pullButton = (Button) findViewById(R.id.button_pull_file);
		decryptButton = (Button) findViewById(R.id.button_decrypt_file);
		
		decryptButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank input stops here with a prompt toast; the text is read again below rather
				// than kept.
				if (StringUtil.isBlank(fileIdInput.getText().toString())) {
					Toast.makeText(AppContext.context, R.string.config_file_input_config_file_id, Toast.LENGTH_SHORT).show();
					return;
				}
				Integer fileId = null;
				try {
					// parseInt rejects text such as "12a", "1.5" or a value past Integer.MAX_VALUE
					// such as "3000000000"; each ends in the catch with the wrong-id toast.
					fileId = Integer.parseInt(fileIdInput.getText().toString());
				} catch (Exception e) {
					Toast.makeText(AppContext.context, R.string.config_file_input_config_file_id_wrong, Toast.LENGTH_SHORT).show();
					return;
				}
				// Shown before the lookup, so it appears ahead of the ok or fail toast.
				Toast.makeText(AppContext.context, R.string.config_file_decrypt_file_now, Toast.LENGTH_SHORT).show();
				// Only a null or non-null result is checked, so any null, whatever its cause,
				// shows fail.
				if (ConfigFileStorage.getConfigFileData(fileId) != null) {
					Toast.makeText(AppContext.context, R.string.config_file_decrypt_file_ok, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AppContext.context, R.string.config_file_decrypt_file_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		pullButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtil.isBlank(fileIdInput.getText().toString())) {
					Toast.makeText(AppContext.context, R.string.config_file_input_config_file_id, Toast.LENGTH_SHORT).show();
					return;
				}
				Integer fileId = null;
				try {
					fileId = Integer.parseInt(fileIdInput.getText().toString());
				} catch (Exception e) {
					Toast.makeText(AppContext.context, R.string.config_file_input_config_file_id_wrong, Toast.LENGTH_SHORT).show();
					return;
				}
				// onConfigFilePush takes a list, so the single id is wrapped in a one-element
				// list.
				List<Integer> ids = new ArrayList<Integer>();
				ids.add(fileId);
				CloudConfigFileManager.getInstance().onConfigFilePush(ids);
				// Waits a fixed 3000 ms, not for the pull to complete, so a slower pull may not
				// yet appear in the refreshed list.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						FileLog.logInfo(tag, "refresh records");
						List<String> records = ConfigFileRecordLog.getValidConfigRecords();
						StringBuilder sb = new StringBuilder(); 
						if (null != records) {
							for (String s : records) {
								sb.append(s); 
								sb.append("\r\n");
							}
						}
						infoText.setText(sb.toString());
					}
				}, 3000); 
			}
		});
		
		// First fill, so existing records show before any pull.
		List<String> records = ConfigFileRecordLog.getValidConfigRecords();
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
		topbar.setTitleText(R.string.config_file_debug_activity);
		topbar.setLeftImageView(true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfigFileDebugActivity.this.finish();
			}
		}, R.drawable.pimui_back_def_white);
	}
}
