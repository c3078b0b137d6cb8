/*
 * Shows a debug screen with four toggles, each set on creation from SdkConfig: server choice, the
 * I_S_T_M_V flag, location and log file. All four toggles share one click listener built with this
 * activity.
 */
package com.tencent.qqpim.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ToggleButton;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.config.settings.SdkConfig;

public class DebugActivity extends Activity {
	/**
	 * Not private, unlike the other toggles, so code in the same package can read it.
	 */
	ToggleButton serverToggle;
	private ToggleButton miuiVersionToggle;
	private ToggleButton locationToggle;
	private ToggleButton logFileToggle;

	View.OnClickListener clickListener = new DebugClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_debug);

		// 服务器的切换
		serverToggle = (ToggleButton) this.findViewById(R.id.togglebutton_debug_server);
		serverToggle.setOnClickListener(this.clickListener);
		// Checked means not the official server, so the toggle shows the inverse of
		// isOfficialServer.
		if (SdkConfig.getInstance().isOfficialServer()) {
			serverToggle.setChecked(false);
		} else {
			serverToggle.setChecked(true);
		}

		// miuiVersion 信息记录
		miuiVersionToggle = (ToggleButton) this.findViewById(R.id.togglebutton_debug_miuiversion);
		miuiVersionToggle.setOnClickListener(this.clickListener);
		if (SdkConfig.getInstance().getBoolean("I_S_T_M_V",  /* default value */
		false)) {
			miuiVersionToggle.setChecked(true);
		} else {
			miuiVersionToggle.setChecked(false);
		}

		// 定位模块控制
		locationToggle = (ToggleButton) this.findViewById(R.id.togglebutton_debug_locat);
		locationToggle.setOnClickListener(this.clickListener);
		// This toggle and the log toggle are inverted: checked means the feature is on, and
		// unchecked means SdkConfig reports it off.
		if (SdkConfig.getInstance().isLocationOff()) {
			locationToggle.setChecked(false);
		} else {
			locationToggle.setChecked(true);
		}

		// 日志文件保存控制
		logFileToggle = (ToggleButton) this.findViewById(R.id.togglebuton_debug_logfile);
		logFileToggle.setOnClickListener(this.clickListener);
		if (SdkConfig.getInstance().isLogFileOff()) {
			logFileToggle.setChecked(false);
		} else {
			logFileToggle.setChecked(true);
		}

	}
}
