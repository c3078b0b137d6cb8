/*
 * Screen that finds duplicate contacts and shows them for merging. initData2 obtains the merge
 * manager from MergeFactory, and initUI2 wires the list and the merge button. onUIInitFinished2
 * starts MergeContactTask with argument 1, and showMergeResult later binds its results to the list
 * and enables the button. onCreateDialog builds the success dialog for id 1, and onDestroy
 * releases the merge manager.
 */
package com.tencent.qqpim.UI;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.adapter.MergeContactAdapter;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.qqpim.merge.IMerge;
import com.tencent.qqpim.merge.MergeFactory;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import add.LoadingDialogs;

/**
 * 通讯录合并功能
 */
public class MergeContactActivity extends PimBaseActivity {

	/**
	 * Assigned by showProgressDialog; it holds whatever the loading-dialog helper returns.
	 */
	ProgressDialog progressDialog = null;
	IMerge mergeManager = null;
	ListView contactList = null;
	private Button autoMergeButton = null;
	ArrayList mergeResults = null;
	int mergeResultCode = -1;

	@Override
	protected void initData2() {
		mergeManager = MergeFactory.create(this);
	}

	@Override
	protected void initUI2() {
		setContentView(R.layout.merge_contact);

		initTopBar();
		contactList = (ListView) findViewById(R.id.merge_contact_list);
		contactList.setDivider(null);
		autoMergeButton = (Button) findViewById(R.id.btn_merge_auto);
		autoMergeButton.setOnClickListener(autoMergeClickListener);
	}

	private final void initTopBar() {
		TopBar bar = (TopBar) findViewById(R.id.merge_contact_top_bar);
		bar.setTitleText(R.string.setting_merge);
		// The back button shares the merge button's listener instance, so a change to
		// MergeClickListener affects both buttons.
		bar.setLeftButton(true, autoMergeClickListener, R.drawable.bg_btn_back);
		bar.setLeftButtonText(R.string.str_back);
	}

	@Override
	protected void onUIInitFinished2() {
        // A single Integer 1 is passed as the task's only argument.
        new MergeContactTask(this).execute(new Integer[] {
        		Integer.valueOf(1)
        });
	}
	
	/**
	 * Instance initializers run at construction, so this listener exists before initUI2 and
	 * initTopBar attach it, even though it is declared below them.
	 */
	private final View.OnClickListener autoMergeClickListener = new MergeClickListener(this);

	static final int DIALOG_MERGE_SUCCESS = 1;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_MERGE_SUCCESS:
			dialog = createMergeSuccessDialog();
			break;
		}
		return dialog;
	}
	
	 final void showProgressDialog() {
		progressDialog = LoadingDialogs
				.showLoadingDialogSafe(this, getString(R.string.dialog_please_wait),
						true, false,
						null);
	}

	private Dialog createMergeSuccessDialog() {
		return DialogFactory.createDialog(this,
				getString(R.string.str_merge_contact_success),
				getString(R.string.str_merge_contact_success_suggest_backup), 0,
				getString(R.string.str_merge_finish_gotobackup),
				getString(R.string.str_merge_finish_notbackup),
				new MergeSuccessDialogListener(
				this), false, Gravity.CENTER);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is created in initData2 and released here after the base teardown.
		mergeManager.release();
	}

	final void showMergeResult(ArrayList results) {
		Logger.i("MergeContactActivity", "doSthWithRepeatContact()");
		
		// The button becomes visible and clickable only once results arrive; the results list
		// itself becomes the adapter's data.
		autoMergeButton.setVisibility(View.VISIBLE);
		autoMergeButton.setText(R.string.mergeContact);
		autoMergeButton.setClickable(true);
		contactList.setAdapter(new MergeContactAdapter(this,
				results));
	}

}
