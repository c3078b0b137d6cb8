/*
 * Runs one or two scan tasks on a background executor, then reports through FinishCallback whether
 * red-dot flags stored in RedDotManager are set. start fills a fresh queue, runTasks launches one
 * worker per queued task, workers drain the shared queue, and a counter guarded by this object's
 * lock lets only the last worker call handleAllFinish, on its executor thread.
 */
package app.reddot;

import com.tencent.wscl.wslib.platform.FileLog;
import weltelor.PelbeRenScanTask;
import weltelor.MeWelteLorTask;
import weltelor.ScanTask;
import executor.BackgroundExecutor;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 联系人清理、手机清理红点
 */
public class ContactCleanupRedDot {

	public interface FinishCallback {
		void onFinished(boolean isRedDot);
	}

	public void start(boolean includeContacts, final FinishCallback callback) {
		tasks = new LinkedBlockingQueue<ScanTask>();
		if (includeContacts) {
			// Set only on a true argument, so a later start(false) on the same object still sees
			// true.
			isIncludeContacts = includeContacts;
			tasks.add(new MeWelteLorTask());
		}
		tasks.add(new PelbeRenScanTask());
		final int queueSize = tasks.size();
		runTasks(callback, queueSize);
	}

	// 判断是否满足条件
	public boolean hasRedDot(boolean isContacts) {
		if (isContacts) {
			return RedDotManager.getInstance().isMainPluginRedDot();
		} else {
			return RedDotManager.getInstance().isMainChatRedDot()
					|| RedDotManager.getInstance().isMainPluginRedDot();
		}
	}

	// 任务列表
	private LinkedBlockingQueue<ScanTask> tasks;

	private void runTasks(final FinishCallback callback, final int run_cnt) {
		FileLog.logInfo("ContactCleanupRedDot", "doRunTask()");
		runningCnt = run_cnt;
		for (int i = 0; i < run_cnt; i++) {
			BackgroundExecutor.getInstance().execute(new Runnable() {
				public void run() {
					for (;;) {
						// Another worker can take the head item between peek and poll, so poll may
						// return null and the loop stops.
						if (tasks.peek() != null) {
							final ScanTask task = tasks.poll();
							if (task == null)
								break;
							task.scan();
						} else {
							break;
						}
					}

					// 只有最后一个才会进入这个分支
					final boolean isLast;
					// Decrementing under the lock lets exactly one worker see zero; with two tasks
					// the count goes 2, 1, 0 and the second finisher reports.
					synchronized (ContactCleanupRedDot.this) {
						runningCnt = runningCnt - 1;
						isLast = runningCnt == 0;
					}
					if (isLast) {
						handleAllFinish(callback);
					}
				}
			});
		}
	}

	// 初始化时的任务数
	private volatile int runningCnt;

	private void handleAllFinish(FinishCallback callback) {
		FileLog.logInfo("ContactCleanupRedDot", "handleAllFinish()");
		if (isIncludeContacts) {
			if (RedDotManager.getInstance().isMainChatRedDot()
					|| RedDotManager.getInstance().isMainPluginRedDot()) {
				FileLog.logInfo("ContactCleanupRedDot", "handleAllFinish() true");
				callback.onFinished(true);
			} else {
				FileLog.logInfo("ContactCleanupRedDot", "handleAllFinish() false");
				callback.onFinished(false);
			}
		} else {
			callback.onFinished(RedDotManager.getInstance().isMainPluginRedDot());
		}
	}

	private boolean isIncludeContacts;
}
