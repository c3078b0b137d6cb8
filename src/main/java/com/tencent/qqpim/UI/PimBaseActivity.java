/*
 * Base activity that hides the title, marks the UI as launched, runs subclass data setup then UI
 * setup, and schedules delayed work 80 ms later.
 */
package com.tencent.qqpim.UI;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.tencent.qqpim.sdk.utils.AppEnvironment;

/**
 * 提供延时加载机制
 */
public abstract class PimBaseActivity extends Activity {
	protected abstract void initData2();
	protected abstract void initUI2();
	protected abstract void onUIInitFinished2();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Comes first because Android rejects window features once content exists, which initUI2
		// may create.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppEnvironment.uiLaunched = true;
		initData2();
		initUI2();
		// The Handler binds to the calling thread's looper, so the task runs there after onCreate
		// returns.
		new Handler().postDelayed(new DelayedInitTask(this), 80);
		super.onCreate(savedInstanceState);
	}

}
