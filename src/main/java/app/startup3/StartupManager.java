/*
 * Singleton that holds an ordered list of startup tasks and runs them synchronously on the calling
 * thread, logging each task before it runs.
 */
package app.startup3;

import com.tencent.wscl.wslib.platform.FileLog;

import startuptask.StartupTaskImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>文件功能: 启动任务管理, 同步有序执行启动任务</p>
 *
 */
public class StartupManager {

    private static final String TAG = "b";

    private volatile static StartupManager instance;

    private List<StartupTask> tasks;

    private StartupManager() {
        tasks = new ArrayList<>();
        // Tasks run in insertion order, so a task that depends on another must be added after it.
        tasks.add(new StartupTaskImpl());
        /*
         * 在这里添加启动任务
         */
    }

    public static StartupManager getInstance() {
        if (instance == null) {
            synchronized (StartupManager.class) {
                if (instance == null)
                    instance = new StartupManager();
            }
        }
        return instance;
    }

    /**
     * Nothing records a completed run, so each call runs every task again. synchronized keeps
     * concurrent callers from interleaving.
     */
    public synchronized void runTasks() {
        for (StartupTask task : tasks) {
            if (task != null) {
                FileLog.logInfo(TAG, task + " onCreate ");
                task.run();
            }
        }
    }

}
