/*
 * A lazily created singleton for the whole process that wraps one MonitorCore. It passes listener
 * registration to that MonitorCore and starts it. startMonitor() always logs first; on API 14 and
 * later it then queues a parse of local data on a background executor, sends background task 76,
 * and installs the monitor's hooks. Page and click listeners are ignored below API 14, but
 * activity-start listeners are not.
 */
package app.nordebex;

import android.os.Build;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import com.tencent.belnonor.common.nordebex.ext.store.LocalDataParser;
import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;
import app.AppContext;
import app.nordebex.hook.MonitorCore;

/**
 * 监视器
 * <p>
 * 目前从以下几个方面进行监控：
 * <li>界面
 * <li>View 点击
 *
 */
public final class NordeBex {

    /**
     * volatile is needed for the double-checked locking in getInstance(), so that other threads
     * never see a half-built instance.
     */
    private static volatile NordeBex instance;

    private MonitorCore monitor;

    private NordeBex() {
        monitor = new MonitorCore();
    }

    public static NordeBex getInstance() {
        if (instance == null) {
            synchronized (NordeBex.class) {
                // A second check under the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new NordeBex();
                }
            }
        }

        return instance;
    }

    /**
     * 添加页面监听
     */
    public void addPageListener(PageListener pageListener) {
        // Below ICE_CREAM_SANDWICH the listener is dropped without notice, so it will never be
        // called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        monitor.addPageListener(pageListener);
    }

    /**
     * 添加点击监听
     */
    public void addClickListener(ClickListener clickListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        monitor.addClickListener(clickListener);
    }

    /**
     * 添加 Activity 启动监听
     */
    public void addActivityStartListener(ActivityStartListener activityStartListener) {
        // There is no version check here, so this listener is stored on every API level, even
        // where startMonitor() installs nothing.
        monitor.addActivityStartListener(activityStartListener);
    }

    /**
     * 启动监视器
     */
    public void startMonitor() {
        FileLog.logInfo("NordeBex", "NordeBex.startMonitor()");
        // On older platforms nothing is started after the log line: no store parse, no background
        // task, no hooks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        // The parse only runs asynchronously, so it may still be running after monitor.start()
        // returns; nothing waits for it.
        initStore();
        startBackgroundTask();

        monitor.start();
    }

    /**
     * 异步解析本地数据
     */
    private void initStore() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LocalDataParser parser = new LocalDataParser();
                parser.parse(AppContext.context);
            }
        });
    }

    private void startBackgroundTask() {
        // Sends task id 76 with a null parameter object.
        BgCmdAccessor.sendTask(76, (BgTaskParam) null);
    }
}
