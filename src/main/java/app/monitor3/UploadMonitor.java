/*
 * Measures how long the app keeps running after the screen turns off, and reports that period
 * together with a download completion rate. The singleton's constructor registers a screen
 * listener. The first screen-off event writes start and end times through SharedPrefsSettings,
 * sets running, and starts a background loop that refreshes the end time every 10 seconds. Once no
 * visible download is still active, the loop clears running and calls reportUploadStats. That
 * method sends the figures only when both stored times are positive and running is false, then
 * zeroes them so the same period is not sent twice.
 */
package app.monitor3;

import android.os.Build;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import executor.BackgroundExecutor;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import app.AppContext;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.List;

public class UploadMonitor {

    /**
     * 单例实例化
     *
     * @return 返回UploadMonitor的实例
     */
    public static UploadMonitor getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the volatile field makes the fully built instance visible to other threads.
        if (instance == null) {
            synchronized (UploadMonitor.class) {
                if (instance == null) {
                    instance = new UploadMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Reports the recorded background period together with the download completion rate.
     */
    public void reportUploadStats() {
        FileLog.logInfo(logTag, "uploadMonitor");
        long startTime = SharedPrefsSettings.getInstance().getLong("BACKGROUND_START_TIME", 0L);
        long endTime = SharedPrefsSettings.getInstance().getLong("BACKGROUND_END_TIME", 0L);
        FileLog.logInfo(logTag, "uploadMonitor startTime:" + startTime + " endTime:"+ endTime+" mIsRunning:" + running);
        // Zero means no recorded period, and a true running flag means the loop is still
        // measuring, so a call during an active period sends nothing.
        if (startTime > 0 && endTime > 0 && !running) {
            SharedPrefsSettings.getInstance().putLong("BACKGROUND_START_TIME", 0L);
            SharedPrefsSettings.getInstance().putLong("BACKGROUND_END_TIME", 0L);
            String manufacturer = "";
            try {
                manufacturer = Build.MANUFACTURER;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            List<DownloadItem> list = DownloadCenter.getInstance().getVisibleTasks();
            double rate = 0;
            // The rate is the share of visible tasks not in WIFI_WAITING, RUNNING, WAITING or
            // START, so 4 tasks with 1 waiting give 1 - 1/4 = 0.75, and an empty list counts as 1.
            if (list.size() > 0) {
                int waitingNum = 0;
                for (DownloadItem item : list) {
                    if (item.status == DownloadStatus.WIFI_WAITING || item.status == DownloadStatus.RUNNING
                            || item.status == DownloadStatus.WAITING || item.status == DownloadStatus.START) {
                        waitingNum ++;
                    }
                }
                rate = 1.0 - (waitingNum * 1.0) /(list.size());
            } else {
                rate = 1;
            }

            // Times are sent in seconds: a start of 1000000 ms and an end of 1030000 ms give a
            // duration of 30.
            SoftUseUploadController.reportStringParams(34967,
                    false, new String[] {manufacturer,
                    StringUtil.nullToEmpty(PlatformInfo.getModel()),
                    String.valueOf(PlatformInfo.getSdkVersion()),
                    String.valueOf((endTime - startTime) / 1000),
                    String.valueOf(rate),
                    String.valueOf(startTime / 1000),
                    String.valueOf(endTime / 1000)});
            SoftUseUploadManager.uploadImmediately();
            FileLog.logInfo(logTag, "厂商:" + manufacturer + ":机型:" +  StringUtil.nullToEmpty(PlatformInfo.getModel())
                    + ":SDK:" + String.valueOf(PlatformInfo.getSdkVersion()) + ":存活时长:" +  String.valueOf((endTime - startTime) / 1000)
                    + ":下载完成率:" + String.valueOf(rate) + ":开始时间:" +  String.valueOf(startTime / 1000)
                    + ":结束时间:" +  String.valueOf(endTime / 1000));
        }
    }

    /**
     * screen state Receiver.
     */
    private ScreenStateMonitor screenStateMonitor;
    /**
     * screen status change listener.
     */
    private ScreenStateMonitor.ScreenStateListener screenListener = new ScreenStateMonitor.ScreenStateListener() {
        @Override
        public void onScreenOn() {
            FileLog.logInfo(logTag, "onScreenOn");
        }

        @Override
        public void onScreenOff() {

            FileLog.logInfo(logTag, "onScreenOff:" + screenOff);
            // screenOff is set true below and is not cleared anywhere in this class, so only the
            // first screen-off event starts the loop.
            if (screenOff) {
                return;
            }

            FileLog.logInfo(logTag, "onScreenOff: monitor");
            screenOff = true;
            running = true;
            // Both times are written here, so each is already positive, which reportUploadStats
            // requires before it reports anything.
            SharedPrefsSettings.getInstance().putLong("BACKGROUND_START_TIME", System.currentTimeMillis());
            SharedPrefsSettings.getInstance().putLong("BACKGROUND_END_TIME", System.currentTimeMillis());
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Each pass sleeps 10 seconds before checking, so the recorded end time trails
                    // the real end by at most that much; an interrupted sleep is printed and the
                    // pass goes on.
                    do{
                        try {
                            Thread.sleep(10000);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        FileLog.logInfo(logTag, "增加10S:" + System.currentTimeMillis());
                        // Only the end time moves; the start time stays at the screen-off moment.
                        SharedPrefsSettings.getInstance().putLong("BACKGROUND_END_TIME", System.currentTimeMillis());
                        List<DownloadItem> list = DownloadCenter.getInstance().getVisibleTasks();
                        if (list.size() > 0) {
                            int waitingNum = 0;
                            for (DownloadItem item : list) {
                                if (item.status == DownloadStatus.WIFI_WAITING || item.status == DownloadStatus.RUNNING
                                        || item.status == DownloadStatus.WAITING || item.status == DownloadStatus.START) {
                                    waitingNum ++;
                                }
                            }
                            // running is cleared before the call because reportUploadStats skips
                            // the report while it is true.
                            if (waitingNum == 0) {
                                running = false;
                                reportUploadStats();
                                return;
                            }
                        } else {
                            running = false;
                            reportUploadStats();
                            return;
                        }
                    } while (true);
                }
            });
        }

        @Override
        public void onUserPresent() {
        }
    };

    /**
     * private constructor for Singleton
     */
    private UploadMonitor() {
        // The receiver is created and registered here; screen events reach this object only
        // through screenListener.
        screenStateMonitor = new ScreenStateMonitor(AppContext.context);
        screenStateMonitor.begin(screenListener);
    }

    private boolean screenOff;

    private boolean running;

    private static final String logTag = "a";

    private static volatile UploadMonitor instance;
}
