/*
 * Confirmation dialog shown when local history versions exceed the limit, with a checkbox whose
 * state goes back to the caller. OK sets RESULT_OK with the checked state under BTN_TYPE_CHECKBOX,
 * and cancel sets RESULT_CANCELED with no data; both then finish.
 */
package com.tencent.qqpim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.qqpim.ui.components.CheckBoxDialog;

public class LocalSyncDeleteHistoryVersionDialog extends CheckBoxDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkBox.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		// Texts, the unchecked state and the listener are reapplied on every resume, before the
		// base onResume runs, so the checkbox is unchecked again each time.
		initViews();
		super.onResume();
	}
		
	private void initViews() {
		setMessage(getString(R.string.str_local_history_exceed_max_count));
		setTitle(R.string.str_warmtip_title);
		setOkText(R.string.str_OK);
		setCancelText(R.string.str_CANCEL);
		setChecked(false);
		setButtonListener(clickListener);
	}
	
	/**
	 * 事件监听器
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			
			if (null == view) {
				return;
			}
			
			int id = view.getId();
			
			if (R.id.BtnOK == id) {
				Intent intent = new Intent();
				intent.putExtra("BTN_TYPE_CHECKBOX", isChecked());
				LocalSyncDeleteHistoryVersionDialog.this.setResult(RESULT_OK, intent);
				LocalSyncDeleteHistoryVersionDialog.this.finish();
			} else if (R.id.BtnCancel == id) {
				LocalSyncDeleteHistoryVersionDialog.this.setResult(RESULT_CANCELED, null);
				LocalSyncDeleteHistoryVersionDialog.this.finish();
			} 
			
		}
	};
	
}
