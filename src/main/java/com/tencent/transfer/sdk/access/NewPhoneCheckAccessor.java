/*
 * Checks whether this device is new and, if so, claims a running flag shared across hosts, tells
 * the caller and shows a notification or dialog. The cross-host running and processed flags are
 * read and written through MultiHostExclusion; the writes happen on throwaway threads. Two helpers
 * also build the intent that opens ChooseActivity with the SDK jump extras.
 */
package com.tencent.transfer.sdk.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.transfer.ui.ChooseActivity;
import com.tencent.transfer.apps.newphone.logic.INewPhoneCheckCallback;
import com.tencent.transfer.apps.newphone.logic.NewPhoneCheck;
import com.tencent.transfer.apps.newphone.multiHostcoorprate.MultiHostExclusion;
import com.tencent.transfer.ui.component.NewPhoneDialog;
import com.tencent.transfer.ui.component.NewPhoneNotification;

import com.tencent.belnonor.R;

public class NewPhoneCheckAccessor {

	static final String TAG = NewPhoneCheckAccessor.class.getSimpleName();

	/**
	 * This action is set only on the intent built by getChooseActivityIntent.
	 */
	private static final String CLICK_ACTION = "com.tencent.qqpimsecure.intent.action.OPEN";

	/**
	 * All checks run on a new thread. If another host is running or the check was already
	 * processed, nothing more happens and the callback is never called.
	 */
	public static void checkNewPhone(final Activity activity, final String productId, final int tipsStyle,
			final boolean uicomefromHost, final INewPhoneCheckCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!checkSDKRunning() && !checkSDKHasProcessed()) {
					doCheckNewPhone(activity, productId, tipsStyle, uicomefromHost, callback);
				}
			}
		}).start();
	}

	static void doCheckNewPhone(final Activity activity, final String productId, final int tipsStyle,
			final boolean uicomefromHost, final INewPhoneCheckCallback callback) {
		NewPhoneCheck newPhoneChecker = new NewPhoneCheck();
		newPhoneChecker.checkNewPhone(activity, productId, tipsStyle, new INewPhoneCheckCallback() {
			@Override
			public void onResult(boolean isNewPhone, int showTipsStyle) {// 是否新设备，提示方式
				new StringBuilder("isNewPhone / showTipsStyle = ").append(isNewPhone).append(" / ").append(showTipsStyle);

				if (!isNewPhone) {
					if (callback != null) {
						callback.onResult(false, showTipsStyle);
					}
				} else {// 新设备
					// A new device maps as follows: style 0 shows a notification, style 1 shows a
					// dialog, and any other style reports (false, -1). If the running flag is
					// already set by then, the result is (true, -1) and nothing is shown.
					switch (showTipsStyle) {
					case 0:// 通知提示
						if (!checkSDKRunning()) {
							// The flag is written on its own thread, so it may not be stored yet
							// when the callback below runs.
							setSDKHasRunning(true);
							if (callback != null) {
								callback.onResult(true, showTipsStyle);
							}
							// When uicomefromHost is true, only the callback learns the result and
							// no notification is shown from here.
							if (!uicomefromHost) {
								NewPhoneCheckAccessor.showNotification(activity, productId);
							}
						} else {
							if (callback != null) {
								callback.onResult(true, -1);
							}
						}
						break;
					case 1:// 弹框提示
						if (!checkSDKRunning()) {
							setSDKHasRunning(true);
							if (callback != null) {
								callback.onResult(true, showTipsStyle);
							}
							if (!uicomefromHost) {
								NewPhoneCheckAccessor.showDialog(activity, productId);
							}
						} else {
							if (callback != null) {
								callback.onResult(true, -1);
							}
						}
						break;
					default:
						if (callback != null) {
							callback.onResult(false, -1);
						}
						break;
					}
				}
			}
		});
	}

	/**
	 * runOnUiThread runs the block at once if the caller is already on the UI thread; otherwise it
	 * posts the block there.
	 */
	static void showNotification(final Activity activity, final String productId) {
		// 通知
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NewPhoneNotification.showNotification(activity, activity.getString(R.string.new_phone_notify_title),
						activity.getString(R.string.new_phone_notify_content),
						activity.getString(R.string.new_phone_notify_title), productId);
			}
		});

	}

	/**
	 * The content and button texts go over as resource ids, while the title is resolved to a
	 * string first.
	 */
	static void showDialog(final Activity activity, final String productId) {
		// 提示框
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NewPhoneDialog.showDialog(activity, activity.getString(R.string.new_phone_dialog_title),
						R.string.new_phone_dialog_content, R.string.new_phone_dialog_ok,
						R.string.new_phone_dialog_cancel, productId);
			}
		});
	}

	static boolean checkSDKRunning() {
		return MultiHostExclusion.checkSDKRunning();
	}

	/**
	 * This returns before the write happens, since the write runs on a new thread.
	 */
	public static void setSDKHasRunning(final boolean running) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MultiHostExclusion.setSDKRunning(running);
			}
		}).start();
	}

	static boolean checkSDKHasProcessed() {
		return MultiHostExclusion.checkSDKHasProcessed();
	}

	/**
	 * This always stores true. Once it is stored and checkSDKHasProcessed reports it,
	 * checkNewPhone does nothing.
	 */
	public static void setSDKHasProcessed() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MultiHostExclusion.setSDKHasProcessed(true);
			}
		}).start();
	}

	/**
	 * callingQqNumber is stored under "jump_product_id". FLAG_ACTIVITY_CLEAR_TOP closes any
	 * activities above an existing ChooseActivity in its task.
	 */
	public static void jumpToChooseActivity(Context context, String callingQqNumber, Bundle extraBundle) {
		Intent intent = new Intent(context, ChooseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The caller's extras go first, so the two jump keys below always keep their values.
		if (extraBundle != null) {
			intent.putExtras(extraBundle);
		}
		intent.putExtra("jump_from_key", "jump_from_sdk");
		intent.putExtra("jump_product_id", callingQqNumber);
		context.startActivity(intent);
	}

	/**
	 * This carries the same two jump extras but adds an action and a category, takes no caller
	 * extras, and returns the intent without starting it.
	 */
	public static Intent getChooseActivityIntent(Context context, String callingQqNumber) {
		Intent intent = new Intent(context, ChooseActivity.class);
		intent.setAction(CLICK_ACTION);
		intent.addCategory("com.tencent.transfer");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("jump_from_key", "jump_from_sdk");
		intent.putExtra("jump_product_id", callingQqNumber);
		return intent;
	}

}
