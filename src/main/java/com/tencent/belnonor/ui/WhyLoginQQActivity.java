/*
 * Shows a two-step guide screen: the scroll view's tab changes drive a pair of indicator dots, and
 * the button closes the screen.
 */
package com.tencent.belnonor.ui;

import android.view.View;
import android.widget.ImageView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.BaseScrollView;
import com.tencent.belnonor.ui.components.ScrollFirst33003;

public class WhyLoginQQActivity extends PimBaseActivity implements BaseScrollView.OnFoldFinishListener {

	private ImageView firstDot = null;
	private ImageView secondDot = null;
	
	private ScrollFirst33003 guideScrollView = null;
	@Override
	protected void initData() {
		// The layout must be set before the findViewById calls below, which would otherwise find
		// nothing.
		setContentView(R.layout.why_login_qq);
		this.firstDot = (ImageView)findViewById(R.id.xiaomi_quanxian_dot_1);
		this.secondDot = (ImageView)findViewById(R.id.xiaomi_quanxian_dot_2);
		// The screen starts with the first dot lit and the second off.
		firstDot.setBackgroundResource(R.drawable.first_guide_on);
		secondDot.setBackgroundResource(R.drawable.first_guide_off);
		findViewById(R.id.Button_xiaomi_quanxian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		guideScrollView = (ScrollFirst33003)findViewById(R.id.components_33003_guide);
		// Registers this activity as the scroll view's fold-finish listener.
		guideScrollView.setOnFoldFinishListener(this);
	}


	@Override
	protected void onUIInitFinished() {

	}

	public boolean onRightEndToFinish() {
		return false;
	}

	@Override
	public void onFoldFinish() {
		
		
	}

	@Override
	public void onTabChanged(int mode) {
		// Both dots are turned off first, then mode 1 or 2 lights one of them; any other mode
		// leaves both off.
		firstDot.setBackgroundResource(R.drawable.first_guide_off);
		secondDot.setBackgroundResource(R.drawable.first_guide_off);
		switch(mode)
		{
		case 1:
			firstDot.setBackgroundResource(R.drawable.first_guide_on);
			break;
		case 2:
			secondDot.setBackgroundResource(R.drawable.first_guide_on);
			break;	
		}	
	}
}
