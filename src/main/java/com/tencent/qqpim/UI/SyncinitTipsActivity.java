/*
 * Shows a static first-sync tips page. initUI2 sets up its single button and the top-bar title,
 * and the button's clicks go to a TipsClickListener built with this activity.
 */
package com.tencent.qqpim.UI;

import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.transfer.ui.component.TopBar;

public class SyncinitTipsActivity extends PimBaseActivity {

	private TopBar topBar = null;


	View.OnClickListener clickListener = new TipsClickListener(this);

	@Override
	protected void initData2() {

	}

	@Override
	protected void initUI2() {
		setContentView(R.layout.layout_syncinit_tips);

		initTopBar();


		findViewById(R.id.button_syncinit_tips).setOnClickListener(
				clickListener);
	}

	@Override
	protected void onUIInitFinished2() {
	}


	/**
	 * Caches the bar lookup; only the title is set, with no buttons.
	 */
	private void initTopBar() {

		if (topBar == null) {
			topBar = (TopBar) findViewById(R.id.syncinit_tips);
		}

		topBar.setTitleText(R.string.str_syncinit_exe_first_sync);
	}
}
