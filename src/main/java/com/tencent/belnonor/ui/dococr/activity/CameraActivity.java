/*
 * Hosts the page that IPageService builds for id 11 as the whole screen and relays every
 * lifecycle, new-intent, activity-result and key callback to it through one LifeCycleManager.
 * Callers use jumpCameraActivity. When ContactManager is available, the activity starts at once.
 * Otherwise the start waits for AutoDetectViewModel.runWhenReady, whose callback finishes the
 * activity it receives and then starts this one from the original caller. The scan mode is passed
 * as the int extra "SCAN_MODE".
 */
package com.tencent.belnonor.ui.dococr.activity;

import bratetec.AppContextHolder;

import initializer.AppInitializer;

import common.display.StatusBarUtil2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import autodetect.AutoDetectViewModel;

import com.tencent.ep.dococr.api.config.IPageService;
import com.tencent.ep.dococr.api.lifecycle.ILifeCycle;
import com.tencent.ep.dococr.api.lifecycle.LifeCycleManager;
import com.tencent.wscl.wslib.common.BaseActivity;

import contact.ContactManager;

public class CameraActivity extends BaseActivity {

	private LifeCycleManager lifeCycleManager;

	/**
	 * 存储卡读写、相机权限
	 */
	private static final String[] permissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA
	};

	/**
	 * Either launches now or queues finishAndRelaunch. In the queued case nothing starts until
	 * runWhenReady calls back, and nothing starts at all if the checks there fail.
	 */
	public static void jumpCameraActivity(Activity fromActivity, int scanMode) {
		if (!ContactManager.getInstance().isAvailable()) {
			AutoDetectViewModel.getInstance().runWhenReady(fromActivity, activity -> finishAndRelaunch(fromActivity, scanMode, activity));
		} else {
			launchCamera(fromActivity, scanMode);
		}
	}

	private static void finishAndRelaunch(Activity fromActivity, int scanMode, Activity currentActivity) {
		// Gives up when the callback gets no activity, or one that is finishing or destroyed, so a
		// stale callback does nothing.
		if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
			return;
		}
		// Availability is checked again because it was false when the request was queued; if it is
		// still false, nothing is launched.
		if (!ContactManager.getInstance().isAvailable()) {
			return;
		}
		// The waiting activity is finished before fromActivity is checked, so it closes even when
		// the launch below is skipped.
		currentActivity.finish();
		if (fromActivity == null || fromActivity.isFinishing() || fromActivity.isDestroyed()) {
			return;
		}
		launchCamera(fromActivity, scanMode);
	}

	private static void launchCamera(Activity fromActivity, int scanMode) {
		Intent intent = new Intent(fromActivity, CameraActivity.class);
		intent.putExtra("SCAN_MODE", scanMode);
		fromActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil2.setStatusBarColor(this, Color.WHITE);
		AppInitializer.init(AppContextHolder.context);
		ILifeCycle contentView = IPageService.getPage(11, this);
		lifeCycleManager = new LifeCycleManager();
		lifeCycleManager.add(contentView);
		lifeCycleManager.onCreate(savedInstanceState);
		setContentView((View) contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onNewIntent(Intent intent) {
		lifeCycleManager.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		lifeCycleManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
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
