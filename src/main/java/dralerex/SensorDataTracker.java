package dralerex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 统计App启动与页面展示,运行在Handler的子线程中。
 *
 */
public class SensorDataTracker {
    // 维持当前的App状态
    private AtomicInteger activeCount = new AtomicInteger();
    // 持有sensor_sp存储
    private SensorPrefsHolder sensorPrefs = new SensorPrefsHolder();
    // 用于统计页面可以见性装状态
    private Handler handler;

    public static SensorDataTracker getInstance() {
        return SensorDataTracker.InstanceHolder.instance;
    }

    /**
     * Messages are dropped only if the handler thread could not provide a looper, because handler
     * is then still null.
     */
    public void sendStartMessage(Activity activity) {
        if (handler != null) {
            handler.sendEmptyMessage(100);
        }
    }

    public void sendStopMessage(Activity activity) {
        if (handler != null) {
            handler.sendEmptyMessage(200);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    public void onResume(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    public void onSaveState(Activity activity, Bundle outState) {

    }

    public void onDestroy(Activity activity) {

    }

    private void handleStart(Message msg) {
        // 汇报进入某一个Activity的状态。
        SensorDataReporter.reportViewScreen();

        // activeCount counts activities started but not yet stopped. Only the 0 to 1 step reports
        // an app start; for example, two started activities give a count of 2 but one start
        // report.
        if (activeCount.getAndIncrement() == 0) {
            // 汇报App的启动次数。
            SensorDataReporter.reportAppStart();
        }
    }

    private void handleStop(Message msg) {
        // Only the step from 1 to 0, when the last activity stops, reports the end.
        if (activeCount.getAndDecrement() == 1) {
            SensorDataReporter.reportAppStartEnd();
        }
    }

    private SensorDataTracker() {
        // The handler is bound to the new thread's looper before the constructor returns, so start
        // and stop are handled one at a time in the order they were sent.
        HandlerThread thread = new HandlerThread("SENSORS_DATA_THREAD");
        thread.start();
        Looper looper = thread.getLooper();
        if (looper == null) return;

        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        handleStart(msg);
                        break;
                    case 200:
                        handleStop(msg);
                        break;
                }
            }
        };
    }

    private static final class InstanceHolder {
        private static final SensorDataTracker instance = new SensorDataTracker();
    }

}
