/*
 * A process-wide singleton that runs a check over the registry's tasks, scores the results and
 * tells DoctorObservers about each stage through a Slot. The Slot's position field gives the
 * stage: 1 run start, 2 task start, 3 task end, 4 run end, 5 stop, and 6 a result that was
 * handled. Each visible result is kept in results and its status is subtracted both from its own
 * finalScore and from DoctorScorer; handling the result later adds it back to finalScore only.
 * beginDetect resets all state and starts the engine. Results are served only after a run has
 * finished with no new run in progress. At run end the class may set shortcut red-dot preferences.
 */
package doctor.logic;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.wscl.wslib.platform.FileLog;

import doctor.engine.DoctorAsyncEngine;
import doctor.engine.DoctorScorer;
import doctor.engine.EngineCallback;
import doctor.engine.TaskClickHandler;
import doctor.stats.RunningState;
import doctor.task.DoctorTask;
import doctor.task.DoctorTaskListener;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

import app.AppContext;
import app.shortcut.ActivityAliasManager;

import recommend.model.CardItem;
import recommend.model.ItemRegistry;
import recommend.model.Slot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sms.cleanup.SmsCleanupHelper;

public class DoctorLogic {

    private static volatile DoctorLogic instance;

    private ItemRegistry taskRegistry;

    private String tag = "DoctorLogic";

    private DoctorAsyncEngine asyncEngine = null;

    /**
     * logicRunning is true from beginDetect until the run ends or stopDetect is called. finished
     * becomes true only at run end; together they form isResultReady.
     */
    private boolean logicRunning = false;
    private boolean finished = false;

    long startTime;

    private DoctorScorer scorer;
    /**
     * Kept apart from DoctorScorer's score: it starts at 100 on each reset, is not clamped, and
     * can rise again when results are handled.
     */
    private int finalScore = 100;

    private TaskClickHandler clickHandler;

    /**
     * 成功点击之后留下的。
     */
    private List<CardItem> results = Collections.synchronizedList(new ArrayList<CardItem>());

    private List<DoctorObserver> observers = Collections.synchronizedList(new ArrayList<DoctorObserver>());

    private EngineCallback engineListener = new EngineCallback() {
        @Override
        public void onAllTaskStart() {
            // Recorded so that the run-end log can report how long the check took.
            startTime = System.currentTimeMillis();
            FileLog.logInfo(tag, "doctor_refactor onAllTaskStart()");
            Slot status = new Slot();
            status.position = 1;
            for (DoctorObserver o : snapshotObservers()) {
                o.onStateChanged(status);
            }
        }

        @Override
        public void onSingleTaskStart(int taskId) {
            FileLog.logInfo(tag, "DoctorLogic.onSingleTaskStart taskId = " + taskId);
            Slot status = new Slot();
            status.position = 2;
            status.item = new CardItem();
            status.item.code = taskId;
            for (DoctorObserver o : snapshotObservers()) {
                o.onStateChanged(status);
            }
        }

        /**
         * 每个任务结束都有机会去更新结果项
         */
        @Override
        public void onSingleTaskEnd(CardItem item) {

            // Null items are skipped, as are items already in results (compared with equals), so a
            // repeated end event does not deduct twice.
            if (item == null || results.contains(item))
                return;

            Slot status = new Slot();
            status.position = 3;
            status.item = item;
            // status is overwritten with the registry's count for the item's code, and that count
            // is the amount deducted. Example: a visible item with count 3 and finalScore 100
            // leaves finalScore at 97 and also deducts 3 in the scorer.
            status.item.status = taskRegistry.getItemCount(item.code);

            FileLog.logInfo(tag, "DoctorLogic.onSingleTaskEnd taskId = " + item.code + ":" + item.status);
            if (item.visible) {
                results.add(item);

                setFinalScore(item,finalScore - item.status);

            }
            // applyTaskScore repeats the visibility test, so hidden items change neither score.
            applyTaskScore(item);

            // Observers are told only after both scores are updated, so a listener reading
            // getFinalScore sees the new value.
            for (DoctorObserver o : snapshotObservers()) {
                o.onStateChanged(status);
            }
        }

        @Override
        public void onAllTaskEnd() {
            FileLog.logInfo(toString(), "doctor_refactor onAllTaskEnd, check consumes milliseconds " + (System.currentTimeMillis() - startTime));
            // The flags are set before observers and handleShortcutRedDot run, so isResultReady is
            // already true inside them.
            logicRunning = false;
            finished = true;

            RunningState.setRunning(false);

            Slot status = new Slot();
            status.position = 4;
            for (DoctorObserver o : snapshotObservers()) {
                o.onStateChanged(status);
            }

            handleShortcutRedDot();
        }

        @Override
        public void onStop() {
            FileLog.logInfo(tag, "onStop");
            Slot status = new Slot();
            status.position = 5;
            for (DoctorObserver o : snapshotObservers()) {
                o.onStateChanged(status);
            }
        }
    };

    /**
     * The registry has to be loaded first, because the scorer, the engine and the click handler
     * all hold it.
     */
    private DoctorLogic() {
        tag = toString();
        initTaskRegistry();
        scorer = new DoctorScorer(getTaskRegistry());
        asyncEngine = new DoctorAsyncEngine(taskRegistry, engineListener);
        clickHandler = new TaskClickHandler(taskRegistry);
    }

    /**
     * Double-checked locking on a volatile field builds the instance once, even when the first
     * calls come from several threads.
     */
    public static DoctorLogic getInstance() {
        if (instance == null) {
            synchronized (DoctorLogic.class) {
                if (instance == null) {
                    instance = new DoctorLogic();
                }
            }
        }
        return instance;
    }

    public List<CardItem> getReadyResults() {
        if (!isResultReady()) {
            // Returns null while a run is in progress, or before any run has finished since the
            // last reset. Otherwise it returns the live list.
            return null;
        }
        return results;
    }

    public void onHandleSuccess(CardItem clickedTask) {
        FileLog.logInfo(toString(), "doctor_refactor onHandleSucc " + clickedTask.code);
        // The contains check means only a result still in the list raises the score. Handling the
        // same result twice adds its status only once.
        if (results.contains(clickedTask)) {
            results.remove(clickedTask);

            setFinalScore(clickedTask,finalScore + clickedTask.status);
            notifyResultUpdated(clickedTask);
        }
    }

    private void notifyResultUpdated(CardItem clickedTask) {
        // Position 6 is sent only when the run has finished. Handling a result during a run
        // updates the score silently.
        if (isResultReady()) {
            for (DoctorObserver o : snapshotObservers()) {
                Slot status = new Slot();
                status.position = 6;
                status.item = clickedTask;
                o.onStateChanged(status);
            }
        }
    }

    private void setFinalScore(CardItem item,int score) {
        FileLog.logInfo(toString(), "setFinalScore " + score + " isResultReady=" + isResultReady() );
        finalScore = score;
    }

    public int getFinalScore() {
        return finalScore;
    }

    public boolean isResultReady() {
        FileLog.logInfo(toString(), "isResultReady " + (!logicRunning && finished) + " mLogicRunning=" + logicRunning + " mFinished=" + finished);
        return !logicRunning && finished;
    }

    public void addStateListener(DoctorObserver o) {
        FileLog.logInfo(toString(), "registerObserver " + o);
        if (o == null) {
            return;
        }
        // The same observer is never added twice, so each one gets each Slot once.
        if (!observers.contains(o)) {
            observers.add(o);
        }
    }

    public void unregisterObserver(DoctorObserver o) {
        if (o == null) {
            return;
        }
        observers.remove(o);
    }

    private List<DoctorObserver> snapshotObservers() {
        // The copy is made while holding the list's own lock. Observers can then register or
        // unregister during a callback without breaking the loop.
        synchronized (observers) {
            return new ArrayList<DoctorObserver>(observers);
        }
    }

    public DoctorScorer getScorer() {
        return scorer;
    }

    private void initTaskRegistry() {
        taskRegistry = new ItemRegistry();
        taskRegistry.reload();
    }

    public synchronized void beginDetect() {
        FileLog.logInfo(toString(),"doctor_refactor beginDetect mLogicRunning=" + logicRunning);
        // The synchronized method and this guard ignore a second call while a run is active.
        if (logicRunning) {
            return;
        }
        RunningState.setRunning(true);
        // reset clears logicRunning and finished first, so the flag is set to true again right
        // after. During the run isResultReady is false.
        reset();
        logicRunning = true;
        asyncEngine.start();
    }

    public void reset() {
        FileLog.logInfo(toString(), "doctor_refactor reset");
        this.logicRunning = false;
        this.finished = false;
        this.finalScore = 100;
        scorer.reset();
        results.clear();
    }

    // 可见的体检项扣减分数
    private void applyTaskScore(@NonNull CardItem item) {
        // The scorer clamps its own value, so this deduction may leave it at 0 while finalScore
        // goes lower.
        if (item.visible) {
            scorer.deductFinalScore(item.status);
        }
    }

    /**
     * Stops the engine and ends the run at once, as the engine does; the executor reports position
     * 5 once it detects the stop.
     */
    public void stopDetect() {
        // finished is left false, so getReadyResults keeps returning null after a stop, while a
        // new beginDetect is accepted at once.
        if (asyncEngine == null) {
            return;
        }
        asyncEngine.stop();
        logicRunning = false;
        SmsCleanupHelper.onStart().setFinished(true);
    }

    public ItemRegistry getTaskRegistry() {
        return taskRegistry;
    }

    public void onClick(Activity activity, int id) {
        clickHandler.handleClick(activity, id);
    }

    // 两周弹出一次
    private static long resetIntervalMillis = 14 * 24 * 3600 * 1000;

    private void handleShortcutRedDot() {
        FileLog.logInfo(toString(), "handleShortcutRedDot");
        if (!isResultReady()) {
            return;
        }

        // With no stored time the default is 0, so the fourteen-day check passes.
        long lastTime = SharedPrefsSettings.getInstance().getLong("K_L_T_S_S_RD_F_D", 0);
        if (System.currentTimeMillis() - lastTime > resetIntervalMillis) { // 14天弹出一次
            int completed = 0;
            // Counts only visible download tasks whose status is FINISH.
            for (DownloadItem item : DownloadCenter.getInstance().getVisibleTasks()) {
                if (item.status == DownloadStatus.FINISH) {
                    completed++;
                }
            }
            boolean hadEnterSyncinitPage = SharedPrefsSettings.getInstance().getBoolean("HAD_ENTER_SYNCINIT_SOFT_PAGE", false);
            boolean hadShowDownloadCenterRedDot = SharedPrefsSettings.getInstance().getBoolean("HAD_SHOW_DOWNLOAD_CENTER_REDDOT", false);
            // A score under 80 takes priority over the download branch. Example: a score of 75
            // enables the aliases, sets two flags and notifies state listeners with true, even
            // when downloads have finished. At 80 or above the second branch needs a finished
            // download, the sync page already visited and its red dot not yet shown; it then marks
            // that dot as shown, so this branch does not run again.
            if (getFinalScore() < 80) {
                ActivityAliasManager.setAllAliasesEnabled(AppContext.context, 1);
                SharedPrefsSettings.getInstance().putBoolean("K_SC_R_F_D_S", true);
                SharedPrefsSettings.getInstance().putBoolean("K_MP_R_F_D_S", true);
                FileLog.logInfo(toString(), "handleShortcutRedDot，通讯录医生, 展示红点");
                notifyStateListeners(true);
            } else if (completed > 0 && hadEnterSyncinitPage && !hadShowDownloadCenterRedDot) {
                ActivityAliasManager.setAllAliasesEnabled(AppContext.context, 1);
                SharedPrefsSettings.getInstance().putBoolean("HAD_SHOW_DOWNLOAD_CENTER_REDDOT", true);
                SharedPrefsSettings.getInstance().putBoolean("HAD_SET_DOWNLOAD_CENTER_RED_DOT", true);
                SharedPrefsSettings.getInstance().putBoolean("K_SC_R_F_D_S", true);
                SoftUseUploadController.reportCount(35318, false);
                FileLog.logInfo(toString(), "handleShortcutRedDot, 下载中心红点");
            } else {
                FileLog.logInfo(toString(), "handleShortcutRedDot, 通讯录医生没问题而且下载中心没有下载完成的");
            }
        } else {
            FileLog.logInfo(toString(), "handleShortcutRedDot, 14天内不重复展示");

        }
    }

    public void clearMainPageRedDot() {
        // Acts only when the main-page flag is set: it clears the flag, disables the aliases and
        // notifies state listeners with false.
        boolean showMainPageRedDot = SharedPrefsSettings.getInstance().getBoolean("K_MP_R_F_D_S", false);
        if (showMainPageRedDot) {
            FileLog.logInfo(DoctorLogic.class.getSimpleName(), "clearMainPageRedDot, 清除红点");
            SharedPrefsSettings.getInstance().putBoolean("K_MP_R_F_D_S", false);
            ActivityAliasManager.disableAllAliases(AppContext.context);
            notifyStateListeners(false);
        }
    }

    private synchronized void notifyStateListeners(boolean isRedDotVisible) {
        // Listeners are held weakly, so registering does not keep them alive; references already
        // cleared are skipped.
        for (WeakReference<StateListener> ref : stateListeners) {
            StateListener listener = ref.get();
            if (listener != null) {
                listener.onRunningChanged(isRedDotVisible);
            }
        }
    }

    private List<WeakReference<StateListener>> stateListeners = new ArrayList<WeakReference<StateListener>>();

    /**
     * Nothing checks for duplicates, so a listener added twice is notified twice.
     */
    public synchronized void addRunningListener(@NonNull StateListener stateListener) {
        WeakReference<StateListener> ref = new WeakReference<StateListener>(stateListener);
        stateListeners.add(ref);
    }

    public interface StateListener {
        void onRunningChanged(boolean isRedDotVisible);
    }

    /**
     * 处理一个医生结果项
     */
    public void startTasks(Activity activity, List<Integer> taskIds, int requestCode, Intent data, final DoctorTaskListener listener) {
        // Each id goes to its registered task, and unknown ids are skipped. The wrapper treats a
        // non-null item that comes back invisible as handled, so it calls onHandleSuccess before
        // passing the result on. Status notifications are discarded.
        for (int taskId : taskIds) {
            DoctorTask task = taskRegistry.getItem(taskId);
            if (task != null) {
                task.handleResult(activity, requestCode, data, new DoctorTaskListener() {
                    @Override
                    public void notifyResult(int taskId, CardItem item) {
                        if (item != null && !item.visible) {
                            onHandleSuccess(item);
                        }
                        listener.notifyResult(taskId, item);
                    }

                    @Override
                    public void notifyStatus(int status) {

                    }
                });
            }
        }
    }

    /* 1006 扩展成 同时计算1006和1003两项
    */
    public List<Integer> expandTaskIds(int taskId) {
        List<Integer> tasks = new ArrayList<Integer>();
        tasks.add(taskId);
        // Only 1006 expands: 1006 gives the list [1006, 1003], while any other id gives a
        // one-element list.
        if (taskId == 1006) {
            tasks.add(1003);
        }
        return tasks;
    }
}
