/*
 * One-button dialog announcing a new version; as soon as it starts, it stores the K_H_N_N_V_T flag
 * that ChooseActivity checks, so ChooseActivity's own tip is not shown after it.
 */
package com.tencent.t4p;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.tencent.belnonor.R;

import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

public class NewVersionRemindDialog extends Dialog {

	private Window mWindow;

	public NewVersionRemindDialog(Context context) {
		super(context);
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is set on start rather than on confirm, so showing the dialog is enough to mark
		// it seen.
		SharedPrefsSettings.getInstance().putBoolean("K_H_N_N_V_T", true);
	}

	private void initViews() {
		mWindow = getWindow();
		if (mWindow != null) {
			mWindow.requestFeature(Window.FEATURE_NO_TITLE);
			mWindow.setBackgroundDrawableResource(R.color.transparent);
		}
		setContentView(R.layout.dialog_new_version_remind);
		findViewById(R.id.confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}
}
