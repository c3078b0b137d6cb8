/*
 * Shows how many contacts were exported, read from the "num" extra with 0 as the default. Back or
 * the OK button clears ContactExporter's stored contacts and returns to ImportAndExportActivity
 * with CLEAR_TOP, which closes the screens stacked above it. The how-to button also returns there
 * but does not clear the stored contacts.
 */
package com.tencent.qqpim.apps.importandexport.contactexport;

import common.display.StatusBarUtil2;

import app.ui.util.StatusBarUtil;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.apps.importandexport.contactexport.ContactExporter;

public class ExportSuccActivity extends PimBaseActivity {

	/**
	 * Intent extra key for the exported count shown in the title.
	 */
	public static final String EXTRA_NUM = "num";
	

	@Override
	protected void initData() {
		setContentView(R.layout.activity_export_succ);
		
		int num = getIntent().getIntExtra(EXTRA_NUM, 0);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.export_succ_count, num));
		
		if (Build.VERSION.SDK_INT >= 11) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
		
	}

	@Override
	protected void onUIInitFinished() {
	}

	@Override
	protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
	}
	
	
	public void onClick(View view) {
	    switch (view.getId()) {
        case R.id.export_succ_howto:
            Intent intent = new Intent(this, ImportAndExportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
            
        case R.id.export_succ_ok:
            onBackPressed();
            break;
        }
	}

	@Override
	public void onBackPressed() {
	    // The stored export contacts are cleared before returning to the import and export screen.
	    ContactExporter.clearContacts();
	    Intent intent = new Intent(this, ImportAndExportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
		super.onBackPressed();
	}
	
	
}
