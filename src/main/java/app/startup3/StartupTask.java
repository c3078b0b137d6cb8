package app.startup3;

/**
 * <p>文件功能: 启动任务接口, 用于启动任务化框架</p>
 *
 */
public interface StartupTask {
    String TAG = "a";

    /**
     * Called synchronously, in list order, on the thread that calls runTasks.
     */
    void run();
}
