/*
 * Shows a two-page guide with two dots that mark the current page and a button that closes the
 * screen. initViews lights the first dot and registers the activity as the fold-finish listener of
 * the guide scroll view. onPageChanged then moves the lit dot as pages change, while onDone and
 * onUIInitFinished do nothing.
 */
package com.tencent.qqpim.ui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.qqpim.ui.components.BaseScrollView;
import com.tencent.qqpim.ui.components.ScrollFirst33003;

public class WhyLoginQQActivity extends PimBaseActivity implements BaseScrollView.OnFoldFinishListener {

	private ImageView dotImageOne = null;
	private ImageView dotImageTwo = null;
	private ScrollFirst33003 guideScrollView = null;

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

		setContentView(R.layout.why_login_qq);

		// 底部导航点初始化
		dotImageOne = (ImageView) findViewById(R.id.xiaomi_quanxian_dot_1);
		dotImageTwo = (ImageView) findViewById(R.id.xiaomi_quanxian_dot_2);

		dotImageOne.setBackgroundResource(R.drawable.first_guide_on);
		dotImageTwo.setBackgroundResource(R.drawable.first_guide_off);


		findViewById(R.id.Button_xiaomi_quanxian).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		guideScrollView = (ScrollFirst33003) findViewById(R.id.components_33003_guide);
		guideScrollView.setOnFoldFinishListener(this);

	}

	@Override
	protected void onUIInitFinished() {

	}

	@Override
	public void onDone() {

	}

	@Override
	public void onPageChanged(int pageIndex) {

		// 更新底部的导航点
		dotImageOne.setBackgroundResource(R.drawable.first_guide_off);
		dotImageTwo.setBackgroundResource(R.drawable.first_guide_off);

		// Pages are numbered from 1: index 1 lights the first dot, index 2 the second, and any
		// other index leaves both off after the reset above.
		switch (pageIndex) {

			case 1 :
				dotImageOne.setBackgroundResource(R.drawable.first_guide_on);
				break;

			case 2 :
				dotImageTwo.setBackgroundResource(R.drawable.first_guide_on);
				break;

			default :
				break;
		}

	}
}
