/*
 * Shows a guide for turning on the accessibility service: setup hands the service a callback
 * binder and then asks it to check that it is alive, and destroy asks it to drop that callback.
 * Service calls reach the AIDL stub, which posts message codes to a handler that holds the
 * activity weakly; code 1 shows a connected toast. Back is ignored, and the screen closes itself
 * whenever it is restarted.
 */
package com.tencent.belnonor.apps.accessibilityclick.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.belnonor.apps.accessibilityclick.aidl.AccessibilityCallbackProxy;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityForNfcCallBack;
import com.tencent.belnonor.apps.accessibilityclick.service.BelnoNorAccessibilityForNfcService;
import com.tencent.transfer.ui.BaseActivity;

import java.lang.ref.WeakReference;

import app.AppContext;
import com.tencent.belnonor.R;

/**
 * 无障碍辅助功能开启引导界面
 *
 */
public class AccessibilityForNfcOpenGuideDialogActivity extends BaseActivity {
	
	WeakHandler handler;
	/**
	 * Holds the activity only through a weak reference, so queued messages do not keep a destroyed
	 * activity alive; if it has been collected, the toast is skipped.
	 */
	static final class WeakHandler extends Handler {
		private final WeakReference<AccessibilityForNfcOpenGuideDialogActivity> activityRef;

		WeakHandler(AccessibilityForNfcOpenGuideDialogActivity activity) {
			activityRef = new WeakReference<AccessibilityForNfcOpenGuideDialogActivity>(activity);
		}

		@Override
		public final void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				AccessibilityForNfcOpenGuideDialogActivity mainActivity = activityRef.get();
				if (mainActivity != null) {
					Toast.makeText(AppContext.context, mainActivity.getString(R.string.accessibilityServiceConnected),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	@Override
	protected final void initData() {
		handler = new WeakHandler(AccessibilityForNfcOpenGuideDialogActivity.this);
	}

	@Override
	protected final void initUI() {
		this.setContentView(R.layout.accessibilityForNfcOpenGuideDialog);

		findViewById(R.id.guideButtonFirst).setOnClickListener(clickListener);
		findViewById(R.id.guideButtonSecond).setOnClickListener(clickListener);

		try {
			final Intent service = new Intent(this, BelnoNorAccessibilityForNfcService.class);
			// Wraps the stub's binder in a parcelable so it can travel in the intent's bundle and
			// let the service call back into this screen.
			final AccessibilityCallbackProxy callbackProxy = new AccessibilityCallbackProxy(callback.asBinder());
			service.setAction("ACTION_INIT_SERVICE");
			final Bundle bundle1 = new Bundle();
			bundle1.setClassLoader(BelnoNorAccessibilityForNfcService.class.getClassLoader());
			bundle1.putParcelable("accessibility_callback", callbackProxy);
			service.putExtra("accessibility_bundle", bundle1);
			startService(service);

			// Sent as a second command after init, so the service gets the callback before it is
			// asked to check liveness.
			final Intent service2 = new Intent(this, BelnoNorAccessibilityForNfcService.class);
			service2.setAction("ACTION_CHECK_SERVICE_ALIVE");
			startService(service2);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this stopped screen, for example after the settings page, closes it
		// instead of showing the guide again.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			final Intent service = new Intent(this, BelnoNorAccessibilityForNfcService.class);
			// Built over the same binder that was sent in initUI, so the service receives the
			// callback it was given and can remove it.
			final AccessibilityCallbackProxy callbackProxy = new AccessibilityCallbackProxy(callback.asBinder());
			service.setAction("ACTION_REMOVE_CALLBACK");
			final Bundle bundle1 = new Bundle();
			bundle1.setClassLoader(BelnoNorAccessibilityForNfcService.class.getClassLoader());
			bundle1.putParcelable("accessibility_callback", callbackProxy);
			service.putExtra("accessibility_bundle", bundle1);
			startService(service);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected final void onUIInitFinished() {

	}

	private View.OnClickListener clickListener = new ButtonClickListener(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the back key, so this guide cannot be dismissed with back; other keys get
			// the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The stub methods do no UI work themselves; they post a message code, and the handler's
	 * thread does the work.
	 */
	private IAccessibilityForNfcCallBack callback = new IAccessibilityForNfcCallBack.Stub() {

		@Override
		public void onServiceUnbind() {
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onServiceDestroyed() {
		}

		@Override
		public void onServiceConnected() {
			handler.sendEmptyMessage(1);
		}
	};

	// 显示引导提示并打开系统无障碍设置页，打不开时关闭本界面
	static void openAccessibilitySettings(AccessibilityForNfcOpenGuideDialogActivity activity) {
		AccessibilityGuideTip guideTip = new AccessibilityGuideTip(AppContext.context,
				AppContext.context.getString(R.string.accessibilityGuideTip));
		guideTip.prepare();
		guideTip.show();
		Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
		// NO_HISTORY keeps the settings page out of the back stack once it is left, and CLEAR_TASK
		// with NEW_TASK starts it in a cleared task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			activity.finish();
		}
	}

}
