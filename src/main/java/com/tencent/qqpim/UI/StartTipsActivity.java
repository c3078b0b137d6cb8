/*
 * Shows a start-tip dialog with OK and cancel buttons. OK returns RESULT_OK, and cancel returns
 * RESULT_CANCELED.
 */
package com.tencent.qqpim.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.tencent.qqpim.R;
import prefs.SharedPrefsSettings;
import com.tencent.qqpim.sdk.interfaces.PrefKey;

public class StartTipsActivity extends Activity implements View.OnClickListener{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_tip_dialog);
		
		View btn = findViewById(R.id.btn_start_tip_ok);
		btn.setOnClickListener(this);
		
		btn = findViewById(R.id.btn_start_tip_cancel);
		btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_start_tip_ok:
			CheckBox chkbox = (CheckBox) findViewById(R.id.chkbox_no_tip);
			// If the no-tip box is checked, START_TIPS is stored as false before finishing. An
			// unchecked box leaves the stored preference as it was.
			if(chkbox.isChecked())
			{
				SharedPrefsSettings.getInstance().putBoolean(PrefKey.START_TIPS, false);
			}
			setResult(RESULT_OK, null);
			finish();
			break;
		case R.id.btn_start_tip_cancel:
			// Cancel ignores the checkbox, so the preference is never changed on this path.
			setResult(RESULT_CANCELED, null);			
			finish();
			break;
		}
	}
}
