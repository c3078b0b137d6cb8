/*
 * Runs posted tasks on a shared background executor and lazily creates one Looper on its own
 * single-thread executor. getLooper starts that looper once and blocks the caller until it exists.
 */
package sdk.bridge;

import android.os.Looper;

import app.pref.ThreadRunner;
import com.tencent.wscl.wslib.platform.FileLog;
import executor.BackgroundExecutor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台执行任务，并提供单线程池中线程的Looper
 *
 */
public class HandlerThreadProvider implements ThreadRunner {
    private Looper looper;
    private ExecutorService executor;

    public HandlerThreadProvider() {
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void post(Runnable runnable, String s) {
        // Tasks go to the shared BackgroundExecutor, not to this object's single-thread executor.
        BackgroundExecutor.getInstance().execute(runnable, s);
    }

    @Override
    public Looper getLooper(String tag) {
        FileLog.logInfo(toString(), "getHandlerThreadLooper " + tag);
        if (looper == null) {
            // The latch holds the caller until the worker thread has stored its looper, so the
            // field is set before it is returned.
            CountDownLatch latch = new CountDownLatch(1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Looper.prepare();
                    } catch (Exception e) {
                        FileLog.logError(toString(), e.toString());
                    }

                    looper = Looper.myLooper();
                    latch.countDown();
                    // loop blocks for the life of the looper, so the executor's only thread stays
                    // occupied by it.
                    Looper.loop();
                }
            });
            try {
                latch.await();
            } catch (Exception e) {
                FileLog.logError(toString(), e.toString());
            }
        }
        return looper;
    }
}
