/*
 * Runs the login check and passes or fails the chain with its result, reporting a usage count for
 * each outcome and showing a toast on failure.
 */
package healthsync;

import android.widget.Toast;

import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.util4.MainThread2;

public class LoginInterceptor implements Interceptor {
    @Override
    public void intercept(final Next next) {
        FileLog.logInfo(toString(), "handleCheckLogin");
        // next is called only from inside the login callback, so the chain waits for the login to
        // finish.
        HealthLoginManager.getInstance().checkAndLogin(AppContext.context, new HealthLoginManager.LoginCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    SoftUseUploadController.reportCount(35677, false);
                    next.onResult(true);
                } else {
                    SoftUseUploadController.reportCount(35682, false);
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.context, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The toast is queued on the main thread; the failure is reported right away.
                    next.onResult(false);
                }
            }
        });
    }
}
