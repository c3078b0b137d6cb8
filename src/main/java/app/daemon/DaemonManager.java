package app.daemon;

import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.install.report2.ServiceTask;
import daemon.DaemonResurrector;

/**
 * Starts the uninstall daemon (the native keep-alive daemon process) on the background queue of
 * BooleanEventServer. The cloud switch uninstallDaemon ("openUninstallDaemon") decides whether it
 * may run at all.
 */
public class DaemonManager extends ServiceTask {

    private static final String TAG = "DaemonManager";

    /**
     * The flag the start request carried (BooleanEventServer's Boolean payload).
     */
    private final boolean isPowerOn;

    public DaemonManager(boolean isPowerOn) {
        this.isPowerOn = isPowerOn;
    }

    @Override
    public boolean shouldRun() {
        return ConfigStrategyFactory.getStrategy100017().getGlobalParams().uninstallDaemon;
    }

    @Override
    public void execute() {
        if (!shouldRun()) {
            FileLog.logInfo(TAG, "uninstall daemon switched off, isPowerOn = " + isPowerOn);
            notifyCallback();
            return;
        }
        FileLog.logInfo(TAG, "start uninstall daemon, isPowerOn = " + isPowerOn);
        try {
            DaemonResurrector.resurrect(AppContext.context);
        } catch (Throwable e) {
            FileLog.logError(TAG, e.toString());
        }
        notifyCallback();
    }

    /**
     * The start is a single synchronous call in execute, so there is no running work to stop.
     */
    @Override
    public void onStop() {
        FileLog.logInfo(TAG, "onStop");
    }
}
