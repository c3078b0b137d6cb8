/*
 * Each method only writes one debug log line; SensorDataTracker calls them when an activity
 * starts, when the app first becomes active and when it becomes inactive.
 */
package dralerex;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 传感器数据事件上报，目前只输出日志。
 */

public class SensorDataReporter {

    public static void reportAppStart() {
        Logger.d("SensorDataReporter", "reportAppStartEvent");
    }

    public static void reportAppStartEnd() {
        Logger.d("SensorDataReporter", "reportAppStartEndEvent");
    }

    public static void reportViewScreen() {
        Logger.d("SensorDataReporter", "reportAppViewScreenEvent");
    }
}
