/*
 * Shows the page that IPageService builds for id 17 full screen and relays each lifecycle,
 * new-intent, activity-result and key callback to it through one LifeCycleManager, so the activity
 * itself holds no page logic.
 */
package com.tencent.belnonor.ui.dococr.activity;

import bratetec.AppContextHolder;

import common.display.StatusBarUtil2;

import initializer.AppInitializer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ep.dococr.api.config.IPageService;
import com.tencent.ep.dococr.api.lifecycle.ILifeCycle;
import com.tencent.ep.dococr.api.lifecycle.LifeCycleManager;
import com.tencent.wscl.wslib.common.BaseActivity;

public class OcrDetailActivity extends BaseActivity {

	private LifeCycleManager lifeCycleManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil2.setStatusBarColor(this, Color.WHITE);
		// Runs before getPage, so app setup is done before the page is built.
		AppInitializer.init(AppContextHolder.context);
		ILifeCycle contentView = IPageService.getPage(17, this);
		lifeCycleManager = new LifeCycleManager();
		lifeCycleManager.add(contentView);
		// The page is added before onCreate is relayed, so it receives onCreate with the saved
		// state.
		lifeCycleManager.onCreate(savedInstanceState);
		setContentView((View) contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Neither super nor setIntent runs, so getIntent() keeps returning the launch intent.
		lifeCycleManager.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		lifeCycleManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		// Calls super first and then the page, so the page starts after the activity; the other
		// lifecycle overrides keep the same order.
		super.onStart();
		lifeCycleManager.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		lifeCycleManager.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		lifeCycleManager.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		lifeCycleManager.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lifeCycleManager.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (lifeCycleManager.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
