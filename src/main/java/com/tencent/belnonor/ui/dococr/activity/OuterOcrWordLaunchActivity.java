/*
 * Opens the page that IPageService builds for id 16, the same one EditOcrActivity shows, for an
 * image passed in by an ACTION_EDIT or ACTION_SEND intent, but only after privacy consent.
 * onCreate builds the page at once when PrivacyDialogActivity.hasAllowed() is true. Otherwise it
 * starts the consent screen, and setPage runs later from onActivityResult. Image Uri extras are
 * added to the intent before the page is built and again for each new intent.
 */
package com.tencent.belnonor.ui.dococr.activity;

import bratetec.AppContextHolder;

import common.display.StatusBarUtil2;

import initializer.AppInitializer;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ep.dococr.api.config.IPageService;
import com.tencent.ep.dococr.api.lifecycle.ILifeCycle;
import com.tencent.ep.dococr.api.lifecycle.LifeCycleManager;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.wscl.wslib.common.BaseActivity;

public class OuterOcrWordLaunchActivity extends BaseActivity {

	private LifeCycleManager lifeCycleManager;
	private Bundle pageBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil2.setStatusBarColor(this, Color.WHITE);
		pageBundle = savedInstanceState;
		// Created even while the page waits for consent, so the lifecycle overrides never
		// dereference null in the meantime.
		lifeCycleManager = new LifeCycleManager();
		if (PrivacyDialogActivity.hasAllowed()) {
			setPage();
		} else {
			// Started for a result; the answer arrives in onActivityResult under
			// OCR_WORD_REQUEST_CODE.
			PrivacyDialogActivity.jumpToMeWithResultFromOcrWord(this);
		}
	}

	/**
	 * Each call adds one more page to the manager. It is called from onCreate when consent already
	 * exists, and otherwise from the consent result.
	 */
	public void setPage() {
		AppInitializer.init(AppContextHolder.context);
		// Extras go onto the activity's intent before getPage, so they are present when the page
		// is built.
		addPicUriExtras(getIntent());
		ILifeCycle contentView = IPageService.getPage(16, this);
		lifeCycleManager.add(contentView);
		lifeCycleManager.onCreate(pageBundle);
		setContentView((View) contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onNewIntent(Intent intent) {
		addPicUriExtras(intent);
		lifeCycleManager.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		lifeCycleManager.onActivityResult(requestCode, resultCode, data);
		// Handled after forwarding. Any result other than an allowed RESULT_CODE closes
		// the activity.
		if (requestCode == PrivacyDialogActivity.OCR_WORD_REQUEST_CODE) {
			if (resultCode == PrivacyDialogActivity.RESULT_CODE && PrivacyDialogActivity.hasAllowed()) {
				setPage();
				// The activity's onStart already ran while the page did not exist, so it is
				// relayed once more to reach the new page.
				lifeCycleManager.onStart();
			} else {
				finish();
			}
		}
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

	private void addPicUriExtras(Intent intent) {
		Uri uri = null;
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		switch (action) {
			case Intent.ACTION_EDIT:
				uri = intent.getData();
				break;
			case Intent.ACTION_SEND:
				uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				break;
		}
		if (uri != null) {
			Bundle ocrWordBundle = new Bundle();
			ocrWordBundle.putInt("LAUNCH_FROM", 1);
			ocrWordBundle.putString("OCR_WORD_PIC_URI", uri.toString());
			intent.putExtras(ocrWordBundle);
		}
	}
}
