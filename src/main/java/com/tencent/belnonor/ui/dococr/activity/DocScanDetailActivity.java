/*
 * Shows the page that IPageService builds for id 10 full screen and relays each lifecycle,
 * new-intent, activity-result and key callback to it through one LifeCycleManager.
 * jumpDocScanDetailActivity starts it at once when ContactManager is available. Otherwise it waits
 * for AutoDetectViewModel.runWhenReady, whose callback finishes the activity it receives and
 * starts this one from the caller, with no extras.
 */
package com.tencent.belnonor.ui.dococr.activity;

import bratetec.AppContextHolder;

import callback.ActivityCallback;

import initializer.AppInitializer;

import common.display.StatusBarUtil2;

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

public class DocScanDetailActivity extends BaseActivity {
	/**
	 * Set in onCreate and used by every other override.
	 */
	private LifeCycleManager lifeCycleManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil2.setStatusBarColor(this, Color.WHITE);
		AppInitializer.init(AppContextHolder.context);
		ILifeCycle contentView = IPageService.getPage(10, this);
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

	/**
	 * Uses the same deferral as the camera launch, written as an anonymous ActivityCallback;
	 * currentActivity is final so the callback can capture it.
	 */
	public static void jumpDocScanDetailActivity(final Activity currentActivity) {
		if (!ContactManager.getInstance().isAvailable()) {
			AutoDetectViewModel.getInstance().runWhenReady(currentActivity, new ActivityCallback() {
				@Override
				public void run(Activity activity) {
					// A missing, finishing or destroyed activity from the callback ends the
					// attempt with no effect.
					if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
						return;
					}
					// If ContactManager is still unavailable when the callback fires, nothing is
					// launched and the request is not retried here.
					if (!ContactManager.getInstance().isAvailable()) {
						return;
					}
					// Finished before the caller is checked, so this activity closes even if the
					// start below is skipped.
					activity.finish();
					if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
						return;
					}
					Intent intent = new Intent(currentActivity, DocScanDetailActivity.class);
					currentActivity.startActivity(intent);
				}
			});
		} else {
			// Already available, so the activity starts immediately without waiting.
			Intent intent = new Intent(currentActivity, DocScanDetailActivity.class);
			currentActivity.startActivity(intent);
		}
	}
}
