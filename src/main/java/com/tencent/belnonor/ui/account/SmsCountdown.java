/*
 * Keeps one shared 30-second countdown. A DelayedCallback fires after 1000 ms, and each firing
 * decrements the count and reschedules itself. The single registered listener hears every tick and
 * the finish.
 */
package com.tencent.belnonor.ui.account;

import com.tencent.belnonor.sdk.utils.DelayedCallback;

import app.callback3.TimeoutListener;

public class SmsCountdown {

	private static volatile SmsCountdown instance;

	private int remainingSeconds = 30;

	private TimeoutListener tickListener = new TimeoutListener() {

		@Override
		public void onTimeout(int type) {
			// Counting down from 30, the ticks report 29 to 1. The thirtieth firing reaches 0,
			// restores 30, cancels the timer and calls onFinished.
			remainingSeconds--;
			if (remainingSeconds <= 0) {
				resetCountdown();
				stopTimer();

				if (listener != null) {
					listener.onFinished();
				}
			} else {
				if (listener != null) {
					listener.onTick(remainingSeconds);
				}

				startTimer();
			}
		}
	};

	private DelayedCallback timer = new DelayedCallback(tickListener);

	private CountdownListener listener;

	private SmsCountdown() {
	}

	public static SmsCountdown getInstance() {
		// Double-checked locking; because instance is volatile, the unsynchronized first read sees
		// a fully built object.
		if (instance == null) {
			synchronized (SmsCountdown.class) {
				if (instance == null) {
					instance = new SmsCountdown();
				}
			}
		}
		return instance;
	}

	public void startTimer() {
		timer.schedule(1000);
	}

	public void stopTimer() {
		timer.cancel();
	}

	public int getRemainingSeconds() {
		return remainingSeconds;
	}

	public void resetCountdown() {
		remainingSeconds = 30;
	}

	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}

	public interface CountdownListener {

		void onTick(int remainingSeconds);

		void onFinished();
	}
}
