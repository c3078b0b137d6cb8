/*
 * Starts or stops the ANR monitor from a stored time window in epoch seconds. The test environment
 * always starts it.
 */
package diagnostics;

import com.tencent.feedback.anr.ANRReport;

import app.AppContext;
import app.device.ConfigFacade;
import prefs.SharedPrefsSettings;

public class AnrMonitorController {

    /**
     * 根据开关和时间窗口来控制监控
     */
    public synchronized void applyMonitorState() {
        if (ConfigFacade.isTestEnvironment()) {
            ANRReport.startANRMonitor(AppContext.context);
        } else {
            int start = SharedPrefsSettings.getInstance().getInt("A_M_SR_T", 0);
            int pause = SharedPrefsSettings.getInstance().getInt("A_M_SP_T", 0);
            int time = (int) (System.currentTimeMillis() / 1000);
            // The window is half-open. With start 100 and pause 200, a time of 150 starts the
            // monitor and 200 stops it. The stored defaults of 0 and 0 always stop it.
            if (start <= time && time < pause) {
                ANRReport.startANRMonitor(AppContext.context);
            } else {
                ANRReport.stopANRMonitor();
            }
        }
    }

    /**
     * 保存新的时间窗口并据此控制监控
     *
     * @param start 开始时间(秒)
     * @param pause 结束时间(秒)
     */
    public synchronized void setMonitorWindow(int start, int pause) {
        if (ConfigFacade.isTestEnvironment()) {
            ANRReport.startANRMonitor(AppContext.context);
        } else {
            // Both bounds are saved first, so a later applyMonitorState reuses this window.
            SharedPrefsSettings.getInstance().putInt("A_M_SR_T", start);
            SharedPrefsSettings.getInstance().putInt("A_M_SP_T", pause);
            int time = (int) (System.currentTimeMillis() / 1000);
            if (start <= time && time < pause) {
                ANRReport.startANRMonitor(AppContext.context);
            } else {
                ANRReport.stopANRMonitor();
            }
        }
    }
}
