/*
 * Base of each doctor check: subclasses set taskType and implement executeCheck and
 * startResultActivity. runCheckTask and runFixTask hand a CheckRequest to the Checker given at
 * construction. A subclass brackets long work with scheduleTimeout and cancelTimeout. If cancel
 * does not come within 60 seconds, the handler calls onTimeout, which does nothing unless
 * overridden.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.model.CheckRequest;
import com.tencent.qqpim.apps.doctor.model.FlowControl;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * Base for doctor check tasks. All instances share one minimum-priority HandlerThread, so
 * onTimeout runs on that thread and not on the caller's.
 */
public abstract class DoctorTask {
	
	private static final String TAG = DoctorTask.class.getSimpleName();

	protected Checker mTaskRunner;
	protected Handler mHandler;
	protected int taskType;

	private static HandlerThread sTimeoutThread;

	/**
	 * Synchronized so two tasks built at once cannot start two threads. The thread is started once
	 * and never quit, so every later task reuses its looper.
	 */
	private static synchronized Looper getTimeoutLooper() {
		if (null == sTimeoutThread) {
			sTimeoutThread = new HandlerThread("AbsBaseTask");
			sTimeoutThread.setPriority(Thread.MIN_PRIORITY);
			sTimeoutThread.start();
		}
		return sTimeoutThread.getLooper();
	}

	public DoctorTask(Checker runnable) {
		this.mTaskRunner = runnable;
		// getLooper waits for the started thread to prepare its looper. If it still returns null,
		// mHandler stays null and both timeout methods do nothing.
		Looper looper = getTimeoutLooper();
		if (null == looper) {
			Logger.e(TAG, "looper == null");
		} else {
			mHandler = new TimeoutHandler(looper);
		}
	}

	protected void scheduleTimeout() {
		Logger.i(TAG, "prevRun()");
		if (null != mHandler) {
			// 60,000 ms. The code 999 here must match the one removed in cancelTimeout and in
			// handleMessage.
			mHandler.sendEmptyMessageDelayed(999, 60 * 1000);
		}
	}

	protected void cancelTimeout() {
		Logger.i(TAG, "postRun()");
		if (null != mHandler) {
			mHandler.removeMessages(999);
		}
	}

	private final class TimeoutHandler extends Handler {

		public TimeoutHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Logger.e(TAG, "msg.what == MSG_TIMEOUT");
			// Clears any other pending timeout, so two scheduleTimeout calls without a cancel
			// still lead to a single onTimeout.
			removeMessages(999);
			onTimeout();
		}

	}

	public void onTimeout() {
	}

	public FlowControl runCheckTask(CheckRequest request) {
		// With no Checker, both runners return null instead of calling anything.
		return mTaskRunner != null ? mTaskRunner.check(request) : null;
	}

    public FlowControl runFixTask(CheckRequest request) {
        return mTaskRunner != null ? mTaskRunner.repair(request) : null;
	}
    public abstract void startResultActivity(Activity activity, int requestCode);
    public abstract CheckContext executeCheck();
}
