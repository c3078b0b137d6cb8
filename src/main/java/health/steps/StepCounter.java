/*
 * Turns hardware step-counter readings into today's step count and pushes it to registered
 * listeners, backed by a cloud step service. Sensor events go through StepHandler on the main
 * looper, which limits processing to one reading per loopDelayMs. handleNewStepStamp saves each
 * processed reading to preferences and, at most once per syncIntervalMs while logged in, uploads
 * it. After a good upload it derives today's steps from the cloud-supplied baseStep. The
 * singleton's fields baseStep, todayStep and lastSyncTime are shared by the sensor path, cloud
 * queries and onLogout, and an expired-login result from any request calls handleLoginExpired.
 */
package health.steps;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.AppContext;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.steps.sync.DailyStep;
import app.steps.sync.StepSyncHelper;
import app.steps.sync.StepSyncHelper.HistoryStepsCallback;
import app.steps.sync.StepSyncHelper.StepInfoCallback;
import app.steps.sync.StepSyncHelper.StepSyncCallback;
import account.AccountApiProvider;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.belnonor.apps.health.missions.WalkMission;
import com.tencent.belnonor.apps.health.ui.HealthMainActivity;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import com.tencent.wscl.wslib.platform.FileLog;
import app.report2.SoftUseUploadController;
import timecount.TimestampCount;
import prefs.SharedPrefsSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class StepCounter {

	public interface StepListener {
		void onStepChanged(int step);
	}

	/**
	 * Double-checked singleton: volatile makes the instance built inside getInstance's lock
	 * visible to threads that skip the lock.
	 */
	private static volatile StepCounter instance = null;
	private static final String K_H_S_L_S_R = "K_H_S_L_S_R";
	private static final String K_H_WE_ST_D_S = "K_H_WE_ST_D_S";
	private List<StepListener> listeners;
	/**
	 * Static timing values shared by every StepHandler message; useFastSampling and
	 * useNormalSampling switch them at run time.
	 */
	private static int loopDelayMs = 10000;
	private static int syncIntervalMs = 1 * 60000;
	private StepHandler handler;

	/**
	 * Throttles readings: the first reading is handled at once and starts a MSG_LOOP timer, and
	 * readings arriving before the timer fires only replace pendingRecord, so the latest wins.
	 * With loopDelayMs 10000 and readings at 0s, 3s and 7s, the 0s reading is handled at once, the
	 * 7s reading at 10s, and the 3s reading is never handled.
	 */
	public static class StepHandler extends Handler {

		private TimestampCount pendingRecord;

		public StepHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			synchronized (StepCounter.class) {
				switch (msg.what) {
				case MSG_ADD_RECORD:
					if (msg.obj == null)
						return;
					pendingRecord = (TimestampCount) msg.obj;
					// A pending MSG_LOOP means the timer is running, so the reading waits for it
					// instead of being handled twice inside one delay.
					if (hasMessages(MSG_LOOP)) {
						FileLog.logInfoByObject(StepCounter.class, "MSG_ADD_RECORD, wait for next loop");
					} else {
						FileLog.logInfoByObject(StepCounter.class, "MSG_ADD_RECORD, realAddLocalRecord");
						StepCounter.getInstance().handleNewStepStamp(pendingRecord);
						pendingRecord = null;
						sendEmptyMessageDelayed(MSG_LOOP, loopDelayMs);
					}
					break;
				case MSG_LOOP:
					// With no new reading since the last tick the loop is not rescheduled, so the
					// next MSG_ADD_RECORD goes down the immediate path again.
					if (pendingRecord == null) {
						FileLog.logInfoByObject(StepCounter.class, "MSG_LOOP STOP");
					} else {
						FileLog.logInfoByObject(StepCounter.class, "MSG_LOOP realAddLocalRecord");
						StepCounter.getInstance().handleNewStepStamp(pendingRecord);
						pendingRecord = null;
						sendEmptyMessageDelayed(MSG_LOOP, loopDelayMs);
					}
					break;
				}
			}
		}
	}



	/**
	 * Clears the sync state so the next account starts with no base and its first reading triggers
	 * an immediate sync.
	 */
	public void onLogout() {
		FileLog.logInfoByObject(StepCounter.class, "wtfhealthy onLogout");
		baseStep = -1;
		baseStep = 0;
		lastSyncTime = 0;
		SharedPrefsSettings.getInstance().putBoolean(K_H_WE_ST_D_S, false);
	}

	private StepCounter() {
		FileLog.logInfo(toString(), "wtfhealth constructor");
		handler = new StepHandler();
		// Synchronized list plus the locks in register, unregister and notify keep listener
		// changes and iteration from overlapping.
		listeners = Collections.synchronizedList(new ArrayList<StepCounter.StepListener>());
		// Registered before any cloud query, while todayStep is still -1, so it gets no immediate
		// replay and only sees later notifications.
		registerThresholdListener();
	}

	public static StepCounter getInstance() {
		if (instance == null) {
			synchronized (StepCounter.class) {
				if (instance == null) {
					instance = new StepCounter();
				}
			}
		}
		FileLog.logInfoByObject(StepCounter.class, "this=" + instance);
		return instance;
	}

	public int getTodayStep() {
		return todayStep;
	}

	private WeakReference<Activity> foregroundActivity;

	public void onActivityResumed(Activity fragment) {
		foregroundActivity = new WeakReference<Activity>(fragment);
	}

	/**
	 * Clears the reference only if the paused activity is the one stored, so pausing an older
	 * activity does not drop a newer one.
	 */
	public void onActivityPaused(Activity fragment) {
		if (foregroundActivity != null && foregroundActivity.get() == fragment) {
			foregroundActivity = null;
		}
	}

	private void registerThresholdListener() {
		registerStepListener(new StepListener() {
			@Override
			public void onStepChanged(int step) {
				// The higher target is tested first, and each flag sends task 95 at most once. A
				// single jump past both targets sends the task for the second target, then a later
				// notification reaches the else branch and sends it once more for the first
				// target.
				if (step >= WalkMission.defaultSecondTarget && !notifiedThreshold2.get()) {
					FileLog.logInfo(StepCounter.this.toString(), "满足步数，检查通知栏" + WalkMission.defaultSecondTarget);
					notifiedThreshold2.set(true);
					BgCmdAccessor.sendTask(95, (BgTaskParam) null);
				} else if (step >= WalkMission.defaultFirstTarget && !notifiedThreshold1.get()) {
					FileLog.logInfo(StepCounter.this.toString(), "满足步数，检查通知栏" + WalkMission.defaultFirstTarget);
					notifiedThreshold1.set(true);
					BgCmdAccessor.sendTask(95, (BgTaskParam) null);
				}
			}
		});
	}

	private class StepSensorListener implements SensorEventListener {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
				FileLog.logInfo(StepCounter.this.toString(), "onSensorChanged " + event.values[0]);
				// Cumulative counter values arrive as floats and are truncated to whole steps.
				int hwNow = (int) event.values[0];
				if (currentStep == null) {
					currentStep = new AtomicInteger(hwNow);
				} else {
					currentStep.set(hwNow);
				}
				long time = System.currentTimeMillis();
				TimestampCount stepStamp = new TimestampCount(time, hwNow);
				Message msg = Message.obtain();
				msg.what = MSG_ADD_RECORD;
				msg.obj = stepStamp;
				// Hands the reading to the main-looper handler, where all processing of readings
				// and timer ticks happens.
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	}

	private AtomicInteger currentStep = null;
	private int baseStep = 0;
	/**
	 * -1 means no value has been obtained yet; registerStepListener skips its immediate replay
	 * while it holds -1.
	 */
	private int todayStep = -1;
	private static final int MSG_LOOP = 2;
	private static final int MSG_ADD_RECORD = 1;
	private long lastSyncTime = 0;

	private SensorEventListener sensorListener = new StepSensorListener();
	private AtomicBoolean pendingFlag = new AtomicBoolean(false);
	private AtomicBoolean querying = new AtomicBoolean(false);
	private AtomicBoolean notifiedThreshold1 = new AtomicBoolean(false);
	private AtomicBoolean notifiedThreshold2 = new AtomicBoolean(false);

	private void addLocalRecord(TimestampCount newStepStamp) {
		if (newStepStamp == null)
			return;
		FileLog.logInfo(toString(), "realAddLocalRecord " + newStepStamp);
		// Saves only the latest reading as "timestamp count", overwriting the previous one.
		String v = newStepStamp.timestamp + " " + newStepStamp.count;
		SharedPrefsSettings.getInstance().putString(K_H_S_L_S_R, v);
	}

	public void syncStep(final int stepStamp, @NonNull final StepSyncCallback callback) {
		FileLog.logInfoByObject(StepCounter.class, "healthyheinz syncStep... " + stepStamp);
		// Set before the request is sent, so the throttle in handleNewStepStamp counts from the
		// attempt, whether or not it succeeds.
		lastSyncTime = System.currentTimeMillis();
		SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
			@Override
			public void onGuid(String guid) {
				StepSyncHelper.syncSteps(guid, stepStamp, new StepSyncCallback() {
					@Override
					public void onSyncResult(int result) {
						FileLog.logInfoByObject(StepCounter.this, "healthyheinz syncStep...done result=" + result + " stepStamp=" + stepStamp);
						switch (result) {
						// Result 2 marks an expired login; the result still reaches the caller
						// after re-login handling starts.
						case 2: // login expired
							handleLoginExpired();
							break;
						default:
							break;
						}
						callback.onSyncResult(result);
					}
				});
			}
		});
	}

	private int pendingMode = 0;

	public void markModeOne() {
		pendingMode = 1;
	}

	public void markModeTwo() {
		pendingMode = 2;
	}

	public void markModeThree() {
		pendingMode = 3;
	}

	private AtomicBoolean waitingFlag = new AtomicBoolean(false);

	public void markWaiting() {
		waitingFlag.set(true);
	}
	
	public boolean isWaiting() {
		return waitingFlag.get();
	}

	/**
	 * pendingMode, set beforehand by one of the markMode methods, picks which counters to report
	 * and is then reset to 0, so each mark is used by one call only. A zero step value is reported
	 * but never synced.
	 */
	public void onWechatSyncDone(final int wechatStep) {
		waitingFlag.set(false);
		switch (pendingMode) {
		case 1:
			SoftUseUploadController.reportCount(35697, false);
			if (wechatStep == 0) {
				SoftUseUploadController.reportCount(35698, false);
			}
			break;
		case 2:
			SoftUseUploadController.reportCount(35700, false);
			if (wechatStep == 0) {
				SoftUseUploadController.reportCount(35701, false);
			}
			break;
		case 3:
			SoftUseUploadController.reportCount(35703, false);
			break;
		}
		pendingMode = 0;
		if (wechatStep == 0) {
			return;
		}
		syncWithWechatStep(wechatStep, new StepSyncCallback() {
			@Override
			public void onSyncResult(int result) {
				FileLog.logInfo(StepCounter.this.toString(), "syncWithWechatStep onNewsResult " + result + " " + wechatStep);
			}
		});
	}

	public void syncWithWechatStep(final int wechatStep, final StepSyncCallback callback) {
		FileLog.logInfo(toString(), "syncWithWechatStep... " + wechatStep);
		SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
			@Override
			public void onGuid(String guid) {
				StepSyncHelper.syncStepsWithOffset(guid, wechatStep, new StepSyncCallback() {
					@Override
					public void onSyncResult(int result) {
						FileLog.logInfoByObject(StepCounter.this, "healthyheinz syncWithWechatStep...done result=" + result + " wechatStep=" + wechatStep);
						switch(result) {
						case 2: // login expired
							handleLoginExpired();
							break;
						// After a successful offset sync the cloud total has changed, so today's
						// steps are fetched again.
						case 0:
							FileLog.logInfoByObject(StepCounter.this, "healthyheinz syncWithWechatStep succ " + wechatStep);
							queryCloudStep();
							break;
						}
						callback.onSyncResult(result);
					}
				});
			}
		});
	}

	public void queryCloudStep() {
		FileLog.logInfoByObject(this, "healthyheinz queryCloudStep...");
		// compareAndSet lets only one query run at a time; fetchCloudStep clears the flag when any
		// response arrives.
		if (!querying.compareAndSet(false, true)) {
			FileLog.logInfoByObject(this, "now getting stepStamp, no need to query twice");
			return;
		}
		fetchCloudStep(new StepQueryCallback() {
			@Override
			public void onStepResult(int steps) {
				// fetchCloudStep reports -1 on failure, which becomes 0 here, so a failed query
				// sets todayStep to 0 and notifies it.
				if (steps < 0) {
					steps = 0;
				}
				todayStep = steps;
				notifyTodayStep(todayStep);
			}
		});
	}

	/**
	 * Does not check or set the querying flag, so it can run alongside queryCloudStep; the given
	 * listener is called before the registered ones.
	 */
	public void queryCloudStepAndNotify(final StepListener listener) {
		fetchCloudStep(new StepQueryCallback() {
			@Override
			public void onStepResult(int steps) {
				if (steps < 0) {
					steps = 0;
				}
				todayStep = steps;
				listener.onStepChanged(todayStep);
				notifyTodayStep(todayStep);
			}
		});
	}

	private interface StepQueryCallback {
		void onStepResult(int steps);
	}

	private void fetchCloudStep(final StepQueryCallback callback) {
		SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
			@Override
			public void onGuid(String guid) {
				StepSyncHelper.getStep(guid, new StepInfoCallback() {
					@Override
					public void onStepResult(int errCode, int step, int base) {
						FileLog.logInfoByObject(StepCounter.this, "healthyheinz queryCloudStep...onNewsResult ret=" + errCode + " step=" + step + " baseStep=" + base);
						querying.set(false);
						switch (errCode) {
						// Only a successful query updates baseStep, which later readings subtract
						// from.
						case 0:
							baseStep = base;
							todayStep = step;
							callback.onStepResult(todayStep);
							break;
						case 2: // login expired
							handleLoginExpired();
							// fall through
						default:
							callback.onStepResult(-1);
							break;
						}
					}
				});
			}
		});
	}

	/**
	 * Logs out and clears the account, then re-login is tried only through a foreground activity
	 * that is not finishing. The login callback opens the main health screen whether or not login
	 * succeeded.
	 */
	private void handleLoginExpired() {
		HealthLoginManager.getInstance().logout();
		AccountApiProvider.getAccount().setAccount("");
		if (foregroundActivity != null) {
			Activity activity = foregroundActivity.get();
			if (activity != null && !activity.isFinishing()) {
				HealthLoginManager.getInstance().checkAndLogin(activity, new HealthLoginManager.LoginCallback() {
					@Override
					public void onResult(boolean isSuccess) {
						FileLog.logInfo(StepCounter.this.toString(), "登录失效重登 " + isSuccess);
						HealthMainActivity.jumpToMe(AppContext.context);
					}
				});
			}
		} else {
			FileLog.logError(toString(), "fg is not available, cannot handle expire");
		}
	}

	public void useFastSampling() {
		loopDelayMs = 2000;
		syncIntervalMs = 5000;
	}

	public void useNormalSampling() {
		loopDelayMs = 10000;
		syncIntervalMs = 60000;
	}

	public void queryStepRecords(final HistoryStepsCallback callback) {
		SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
			@Override
			public void onGuid(String guid) {
				StepSyncHelper.getHistorySteps(guid, new HistoryStepsCallback() {
					@Override
					public void onHistoryResult(int aRet, List<DailyStep> aSteps) {
						switch (aRet) {
						case 0:
							// On success the caller gets its own copy, empty rather than null when
							// the service returned no list; other results pass the list through as
							// received.
							List<DailyStep> copy = new ArrayList<DailyStep>();
							if (aSteps != null) {
								copy.addAll(aSteps);
							}
							callback.onHistoryResult(aRet, copy);
							break;
						case 2: // login expired
							handleLoginExpired();
							// fall through
						default:
							callback.onHistoryResult(aRet, aSteps);
							break;
						}
					}
				});
			}
		});
	}

	public void registerStepListener(StepListener listener) {
		synchronized (this) {
			if (listener == null) {
				return;
			}
			if (listeners.contains(listener)) {
				return;
			}
			listeners.add(listener);
			FileLog.logInfo(toString(), "wtfhealthy registerStepListener " + listener + " " + listeners + " " + this);
			// A listener added after a value is known gets it immediately instead of waiting for
			// the next change.
			if (todayStep != -1) {
				listener.onStepChanged(todayStep);
			}
		}
	}

	public void unregisterStepListener(StepListener listener) {
		synchronized (this) {
			if (listener == null) {
				return;
			}
			listeners.remove(listener);
			FileLog.logInfo(toString(), "wtfhealthy unregisterStepListener " + listener + " " + listeners + " " + this);
		}
	}

	private void notifyTodayStep(int todayStep) {
		// Counters are reported for the highest target reached only, for example the second
		// target's pair and not the first's.
		if (todayStep >= WalkMission.defaultSecondTarget) {
			SoftUseUploadController.reportCount(35560, true);
			SoftUseUploadController.reportCount(35743, true);
		} else if (todayStep >= WalkMission.defaultFirstTarget) {
			SoftUseUploadController.reportCount(35559, true);
			SoftUseUploadController.reportCount(35742, true);
		}
		synchronized (this) {
			FileLog.logInfo(toString(), "wtfhealthy doNotifyTodayStep " + listeners + " " + this);
			for (StepListener listener : listeners) {
				listener.onStepChanged(todayStep);
			}
		}
	}

	/**
	 * Runs on the main looper under the handler's class lock; this instance lock also orders it
	 * against listener changes.
	 */
	private synchronized void handleNewStepStamp(final TimestampCount newStepStamp) {
		FileLog.logInfo(toString(), "healthyheinz handleNewStepStamp " + newStepStamp + " mTodayBaseStep=" + baseStep);
		addLocalRecord(newStepStamp);
		long currentTimeMillis = System.currentTimeMillis();
		// Uploads only when more than syncIntervalMs has passed since the last attempt and the
		// user is logged in; other readings are just saved locally.
		if (currentTimeMillis - lastSyncTime > syncIntervalMs) {
			if (HealthLoginManager.getInstance().isLoggedIn()) {
				syncStep(newStepStamp.count, new StepSyncCallback() {
					@Override
					public void onSyncResult(int result) {
						if (result != 0) {
							return;
						}
						// A base of 0 means none is known, for example after onLogout, so today's
						// steps are taken from the cloud instead of computed.
						if (baseStep == 0) {
							fetchCloudStep(new StepQueryCallback() {
								@Override
								public void onStepResult(int steps) {
									if (steps < 0) {
										steps = 0;
									}
									notifyTodayStep(steps);
								}
							});
						} else {
							// Today's steps are the cumulative reading minus the day's base, e.g.
							// 10500 - 4000 = 6500. A reading below the base would go negative and
							// is clamped to 0.
							int todayStep = newStepStamp.count - baseStep;
							if (todayStep < 0) {
								FileLog.logError(toString(), "todayStep=" + todayStep + " " + newStepStamp.count + " " + baseStep);
								todayStep = 0;
							}
							StepCounter.this.todayStep = todayStep;
							notifyTodayStep(todayStep);
						}
					}
				});
			}
		}
	}

}
