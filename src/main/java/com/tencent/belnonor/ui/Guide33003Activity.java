/*
 * Shows a three-page guide in a ScrollFirst33003 view, with three dot indicators that follow the
 * current page through onTabChanged. The button tries two fixed component names for a
 * permission-management screen in order, opening the first one that resolves. If neither resolves,
 * or an error is thrown, the guide finishes instead.
 */
package com.tencent.belnonor.ui;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.BaseScrollView;
import com.tencent.belnonor.ui.components.ScrollFirst33003;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;

import java.util.List;

/**
 * Only onTabChanged does any work among the listener callbacks; onFoldFinish is left empty.
 */
public class Guide33003Activity extends PimBaseActivity implements BaseScrollView.OnFoldFinishListener{
	
	private ImageView dotIndicator1 = null;
	private ImageView dotIndicator2 = null;
	private ImageView dotIndicator3 = null;
	private ScrollFirst33003 guideScrollView = null;

	@Override
	protected void initData() {
		setContentView(R.layout.layout_33003_guide);
		dotIndicator1=(ImageView)findViewById(R.id.xiaomi_quanxian_dot_1);
		dotIndicator2=(ImageView)findViewById(R.id.xiaomi_quanxian_dot_2);
		dotIndicator3=(ImageView)findViewById(R.id.xiaomi_quanxian_dot_3);
		// Starts with dot 1 highlighted to match the first page before any onTabChanged call
		// arrives.
		dotIndicator1.setBackgroundResource(R.drawable.first_guide_on);
		dotIndicator2.setBackgroundResource(R.drawable.first_guide_off);
		dotIndicator3.setBackgroundResource(R.drawable.first_guide_off);
		
		findViewById(R.id.Button_xiaomi_quanxian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				blackListSetting();
			}
		});
		
		guideScrollView = (ScrollFirst33003) findViewById(R.id.components_33003_guide);
		guideScrollView.setOnFoldFinishListener(this);
	}
	
	/**
	 * The same Intent is reused, and setClassName replaces the target component each time.
	 * Returning after a successful start keeps the guide open underneath; finish() runs only when
	 * both targets are missing or something throws.
	 */
	private void blackListSetting(){
		try{
			// Try the MIUI security app first, then the system permission manager
			Intent intent = new Intent();
			intent.setClassName("com.lbe.security.miui", "com.lbe.security.ui.MainActivity");
			if (tryStartActivity(intent)) {
				return;
			}
			intent.setClassName("com.android.settings", "com.android.settings.permission.PermManageActivity");
			if (tryStartActivity(intent)) {
				return;
			}
		}catch(Throwable e){
		}
		finish();
	}
	
	/**
	 * Asks the package manager for matching activities first, so startActivity is called only when
	 * at least one activity resolves, avoiding an ActivityNotFoundException. Any exception is
	 * printed and reported as false.
	 */
	private boolean tryStartActivity(Intent intent) {
		try {
			List<ResolveInfo> resolveInfoList = PackageQueryUtil.queryIntentActivities(getApplicationContext(), intent, 0);
			if (resolveInfoList != null && resolveInfoList.size() > 0) {
				startActivity(intent);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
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
	public void onTabChanged(int index) {
		// All three dots are reset before one is turned on. The index is 1-based here, and any
		// value outside 1 to 3 leaves every dot off.
		dotIndicator1.setBackgroundResource(R.drawable.first_guide_off);
		dotIndicator2.setBackgroundResource(R.drawable.first_guide_off);
		dotIndicator3.setBackgroundResource(R.drawable.first_guide_off);
		switch (index) {
			case 1: {
				dotIndicator1.setBackgroundResource(R.drawable.first_guide_on);
				break;
			}
			case 2: {
				dotIndicator2.setBackgroundResource(R.drawable.first_guide_on);
				break;
			}
			case 3: {
				dotIndicator3.setBackgroundResource(R.drawable.first_guide_on);
				break;
			}
			default:
				break;
		}
	}
	
}
