/*
 * Wraps the static RcmdSdk behind a lazily created singleton. getInstance initializes the SDK once
 * before the first instance exists, and stop destroys it and clears the instance. Requests, report
 * registration and report flushing go to the SDK directly.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.List;

import app.process.ProcessInfo2;
import rcmd.PullListener;
import rcmd.RcmdItem;
import rcmd.RcmdReport;
import rcmd.RcmdRequest;
import rcmd.RcmdSdk;

public class TaskScheduler {

    private static volatile TaskScheduler instance = null;

    private TaskScheduler() {
    }

    /**
     * Double-checked locking on a volatile field makes RcmdSdk.init5 run once per instance
     * lifetime, even with concurrent callers.
     */
    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    RcmdSdk.init5(ProcessInfo2.getAppContext());
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    public int schedule(ArrayList<Integer> ids, PullListener listener) {
        List<RcmdRequest> requests = new ArrayList<>();
        // Each id becomes one RcmdRequest in list order. A null list or a null element throws
        // while unboxing or iterating.
        for (int id : ids) {
            requests.add(new RcmdRequest(id));
        }
        // Passes -1L to getRecommend and returns its result unchanged.
        return RcmdSdk.getRecommend(requests, listener, -1L);
    }

    public void register(RcmdItem item, RcmdReport report) {
        RcmdSdk.addReport2(item, report);
    }

    public void start() {
        RcmdSdk.doReport2();
    }

    /**
     * Holds the class lock shared with getInstance. Clearing the instance means the next
     * getInstance initializes the SDK again.
     */
    public void stop() {
        synchronized (TaskScheduler.class) {
            RcmdSdk.destroy2();
            instance = null;
        }
    }
}
