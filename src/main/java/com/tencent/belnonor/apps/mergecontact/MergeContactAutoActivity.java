/*
 * Runs automatic contact merging through a MergeContactAutoController. initData reads where the
 * launch came from and whether it came from the contact arrangement screen, passes both to the
 * controller and starts the merge. onUIInitFinished then checks the contact permissions; if they
 * are missing, it requests them and calls startMerge again once they are granted. Back presses go
 * to the controller instead of closing the activity. onDestroy resets RunningState and unregisters
 * the controller from MergeCountLoader.
 */
package com.tencent.belnonor.apps.mergecontact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import app.contact.merge.MergeCountLoader;

import app.util4.MainThread2;

import app.report2.SoftUseUploadController;

import doctor.stats.RunningState;

public class MergeContactAutoActivity extends PimBaseActivity {

	private static final String logTag = MergeContactAutoActivity.class.getSimpleName(); 
	/**
	 * 从哪个产品过来
	 */
	public static final String INTENT_EXTRA_JUMPFROM = "INTENT_EXTRA_JUMPFROM";
	/**
	 * 跳去手动合并
	 */
	public static final int ToHandMerge = 101;
	public static final int DoSync = 102;

	/**
	 * Copied from the inherited jumpFromOut flag in initData.
	 */
	protected boolean autoMerge;
	
	/**
	 * Created in initData only when not already set, so a repeated initData reuses the same
	 * controller.
	 */
	private MergeContactAutoController timeMachineController;
	
	/**
	 * Read from IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY and passed to the controller through
	 * setPermissionCached.
	 */
	private boolean isFromArrangement = false;
	
	/**
	 * Launch source: the INTENT_EXTRA_JUMPFROM extra, or else product_package from the
	 * bundle_extras bundle; null when neither is present.
	 */
	private String jumpFrom = null;

	@Override
	protected void initData() {
		autoMerge = jumpFromOut;
		// The Intent must be read before the controller is configured, because setJumpFrom and
		// setPermissionCached use the fields it fills.
		readJumpFromIntent();
		setContentView(R.layout.layout_merge_contact_auto);
		
		if (timeMachineController == null) {
			FileLog.logInfo(logTag, "initUI,timeMachineController is null");
			timeMachineController = new MergeContactAutoController(this);
		}
		timeMachineController.setJumpFrom(jumpFrom);
		timeMachineController.setPermissionCached(isFromArrangement);
		timeMachineController.startMerge();


	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. The controller's goBack handles navigation and its loading
		// task is cancelled; this method never finishes the activity itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timeMachineController != null) {
				timeMachineController.goBack();
				timeMachineController.cancelLoadTask();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onUIInitFinished() {
		SoftUseUploadController.reportCount(30360, false);
		// With both contact permissions already granted nothing more happens here, since initData
		// has already started the merge.
		if (PermissionChecker.checkPermission("android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS")) {
			return;
		}

		PermissionRequest permissionRequest = new PermissionRequest.PermissionRequestBuilder()
				.with(this).permissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS")
				.callback(new PermissionRequest.IPermissionRequestCallback() {

					@Override
					public void onAllowed() {
						// The view change is posted to the main thread and skipped if the activity
						// is finishing. startMerge runs on whichever thread delivers the callback.
						MainThread2.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								if (!isFinishing()) {
									findViewById(R.id.merge_no_contact_text_view)
											.setVisibility(View.INVISIBLE);
								}
							}
						});
						timeMachineController.startMerge();
					}

					@Override
					public void onDenied(List<String> arg0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MergeContactAutoActivity.this, R.string.cannot_use_without_permission,
										Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
				}).rationaleTips(R.string.rationale_merge_contact).build();
		permissionRequest.request();
	}

	@Override
	protected void onDestroy() {
		// Dialogs, RunningState and the loader listener are cleared before the base class teardown
		// runs.
		DialogManager.dismissAll(MergeContactAutoActivity.class);
		RunningState.setRunning(false);
		MergeCountLoader.removeListener(timeMachineController);
		super.onDestroy();
	}

	private void readJumpFromIntent() {
		Intent intent = getIntent();
		if(intent != null) {
			// Any exception while reading extras or reporting is printed and ignored, leaving the
			// fields set up to that point.
			try {
				isFromArrangement = intent.getBooleanExtra("IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY", false);
				
				jumpFrom = intent.getStringExtra(INTENT_EXTRA_JUMPFROM);
				if(jumpFrom == null){
					Bundle bundleExtra = intent.getBundleExtra("bundle_extras");
					if(bundleExtra != null){
						jumpFrom = bundleExtra.getString("product_package");
					}
				}
				
				if (jumpFrom != null) {
					if (jumpFrom.equals("com.tencent.qqpimsecure")) {
						SoftUseUploadController.reportCount(30785, false);
					}
				}
				
				// A launch with the VIEW action reports three counters and triggers an immediate
				// upload.
				if (StringUtil.nullToEmpty(intent.getAction()).equals(Intent.ACTION_VIEW)) {
					SoftUseUploadController.reportCount(36804, false);
					SoftUseUploadController.reportCount(37637, false);
					SoftUseUploadController.reportCount(37749, false);
					SoftUseUploadManager.uploadImmediately();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 43 returning result code 0, RESULT_CANCELED, also closes this screen.
		if (43 == requestCode && 0 == resultCode) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
