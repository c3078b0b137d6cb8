package filetask;

import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;
import filecheck.ApkScanTask;
import filecheck.ExpiredFileScanTask;
import filecheck.ExpiredFileScanner;
import filecheck.ImportantFileScanTask;
import filecheck.LargeFileScanTask;
import filecheck.RubbishFileScanTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The file module's start-up tasks (the local file scans that fill the file lists: expired,
 * important, large, installation packages and rubbish). registerTasks sets the list up,
 * startTasks runs it once, in list order, on the serial background thread.
 */
public final class FileTaskScheduler {

    private static final String TAG = "FileTaskScheduler";

    private static final List<Runnable> tasks = new ArrayList<>();

    private FileTaskScheduler() {
    }

    /**
     * Replaces the registered tasks with the file scans, so registering twice does not run them
     * twice.
     */
    public static synchronized void registerTasks() {
        tasks.clear();
        tasks.add(new ExpiredFileScanner());
        tasks.add(new ImportantFileScanTask());
        tasks.add(new ExpiredFileScanTask());
        tasks.add(new LargeFileScanTask());
        tasks.add(new ApkScanTask());
        tasks.add(new RubbishFileScanTask());
    }

    /**
     * Runs the registered tasks one after another off the calling thread; a task that throws is
     * logged and the next one still runs. Nothing runs if registerTasks was not called.
     */
    public static synchronized void startTasks() {
        final List<Runnable> toRun = new ArrayList<>(tasks);
        BackgroundExecutor.getInstance().executeSerial(new Runnable() {
            @Override
            public void run() {
                for (Runnable task : toRun) {
                    try {
                        task.run();
                    } catch (Throwable e) {
                        FileLog.logError(TAG, "task " + task + " " + e.toString());
                    }
                }
            }
        });
    }
}
