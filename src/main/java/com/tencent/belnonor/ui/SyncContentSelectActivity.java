/*
 * Settings screen with two toggles, one for software record backup and one for call log backup.
 * Their values are loaded from shared preferences under "N_B_S" and "N_B_CL" (both default on) and
 * written back on change. Turning the software record option off requires confirming a dialog, so
 * its state is changed and saved by hand. The call log toggle is saved through a checked-change
 * listener whenever its state changes.
 */
package com.tencent.belnonor.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

public class SyncContentSelectActivity extends PimBaseActivity {
	private static final String TAG = SyncContentSelectActivity.class.getSimpleName();

	//软件备份开关
	private ToggleButton softRecordSwitch = null;
	//call logs 开关
	private ToggleButton callLogSwitch = null;

	@Override
	protected void initData() {
		setContentView(R.layout.sync_content_select);

		jumpToBackUriIfNeeded();

		softRecordSwitch = (ToggleButton) findViewById(R.id.tb_soft_record_switch);
		softRecordSwitch.setOnCheckedChangeListener(checkedChangeListener);
		callLogSwitch = (ToggleButton) findViewById(R.id.tb_call_switch);
		callLogSwitch.setOnCheckedChangeListener(checkedChangeListener);
	}

	@Override
	protected void onUIInitFinished() {
		findViewById(R.id.tb_soft_record_switch).setOnClickListener(clickListener);
		findViewById(R.id.switcher_layout_calllog).setOnClickListener(clickListener);
		findViewById(R.id.switcher_layout_soft_record).setOnClickListener(clickListener);

		SettingsStore prefs = SharedPrefsSettings.getInstance();
		// A missing key counts as on.
		boolean softRecord = prefs.getBoolean("N_B_S", true);
		softRecordSwitch.setChecked(softRecord);

		boolean callLog = prefs.getBoolean("N_B_CL", true);
		// setChecked fires checkedChangeListener only if the state changes, so a changed call log
		// value is written back under the same key.
		callLogSwitch.setChecked(callLog);
	}

	private final void jumpToBackUriIfNeeded() {
		final AndroidLTopbar topbarLayout = (AndroidLTopbar) findViewById(R.id.library_topbar);
		topbarLayout.setTitleText(R.string.str_setting);
		topbarLayout.setStyle(4);
		topbarLayout.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Turning the option on happens at once; turning it off, when the switch is currently checked,
	 * first asks for confirmation.
	 */
	private void onSoftRecordSwitchClicked() {
		if (softRecordSwitch == null) {
			return;
		}
		if (softRecordSwitch.isChecked()) {
			showCloseSoftRecordConfirm();
		} else {
			enableSoftRecord();
		}
	}

	private void enableSoftRecord() {
		// Toggled and saved here, since checkedChangeListener handles only the call log switch and
		// would not persist this one.
		softRecordSwitch.toggle();
		boolean isChecked = softRecordSwitch.isChecked();
		FileLog.logInfo(TAG, "switcher_layout_soft_record isChecked = " + isChecked);
		SharedPrefsSettings.getInstance().putBoolean("N_B_S", isChecked);
	}

	private void showCloseSoftRecordConfirm() {
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(SyncContentSelectActivity.this,
				SyncContentSelectActivity.class);
		builder.setMessageRes(R.string.str_soft_record_close_confirm)
				.setMessage(getString(R.string.str_soft_record_close_tip))
				.setIconRes(android.R.drawable.ic_dialog_alert)
				.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm the switch goes from on to off and false is saved; cancelling
						// leaves both the switch and the preference unchanged.
						softRecordSwitch.toggle();
						boolean isChecked = softRecordSwitch.isChecked();
						FileLog.logInfo(TAG, "switcher_layout_soft_record isChecked = " + isChecked);
						SharedPrefsSettings.getInstance().putBoolean("N_B_S", isChecked);
					}
				}).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create(2).show();
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tb_soft_record_switch:
				if (softRecordSwitch != null) {
					// A click on a ToggleButton has already flipped it before this listener runs,
					// so this toggle undoes that flip and the confirm logic sees the state from
					// before the click.
					softRecordSwitch.toggle();
				}
				onSoftRecordSwitchClicked();
				break;
			case R.id.switcher_layout_calllog:
				if (callLogSwitch != null) {
					boolean isChecked = callLogSwitch.isChecked();
					FileLog.logInfo(TAG, "switcher_layout_calllog isChecked = " + isChecked);
					// Changing the checked state here lets checkedChangeListener save the new
					// value.
					callLogSwitch.setChecked(!isChecked);
				}
				break;
			case R.id.switcher_layout_soft_record:
				onSoftRecordSwitchClicked();
				break;
			default:
				break;
			}
		}
	};

	private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.tb_call_switch:
				FileLog.logInfo(TAG, "tb_call_switch isChecked = " + isChecked);
				// Only the call log switch is saved here; changes to the software record switch
				// are ignored by this listener.
				SharedPrefsSettings.getInstance().putBoolean("N_B_CL", isChecked);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogManager.dismissAll(getClass());
	}
}
