/*
 * Replays a saved step count to the server before the chain continues, failing the chain if that
 * sync fails.
 */
package healthsync;

import android.widget.Toast;

import app.AppContext;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import timecount.TimestampCount;
import health.steps.StepCounter;
import app.steps.sync.StepSyncHelper;
import app.util4.MainThread2;

public class SessionRestoreInterceptor implements Interceptor {
    @Override
    public void intercept(final Next next) {
        String stepCountString = SharedPrefsSettings.getInstance().getString("K_H_S_L_S_R", "");

        TimestampCount stepCount = TimestampCount.parse(stepCountString);
        // When parse returns null there is nothing to restore, and the step passes with its own
        // usage count.
        if (stepCount != null) {
            SoftUseUploadController.reportCount(35678, false);
            // Each branch reports a distinct usage count: 35678 when a sync starts, then 35679 or
            // 35680 for its outcome, and 35681 when nothing is saved.
            StepCounter.getInstance().syncStep(stepCount.count, new StepSyncHelper.StepSyncCallback() {
                @Override
                public void onSyncResult(int code) {
                    // Only code 0 counts as success; any other code shows a retry toast and fails
                    // the chain.
                    if (code == 0) {
                        SoftUseUploadController.reportCount(35679, false);
                        next.onResult(true);
                    } else {
                        SoftUseUploadController.reportCount(35680, false);
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppContext.context, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        next.onResult(false);
                    }
                }
            });
        } else {
            SoftUseUploadController.reportCount(35681, false);
            next.onResult(true);
        }
    }
}
