/*
 * Runs a list of interceptors one after another and reports the combined outcome to a final
 * callback.
 */
package healthsync;

import androidx.annotation.NonNull;

import com.tencent.belnonor.apps.health.HealthMainController;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

public class InterceptorChain {
    private List<Interceptor> interceptors;
    private int index = 0;
    private HealthMainController.CheckCallback finalCallback;

    public InterceptorChain(@NonNull List<Interceptor> interceptors, @NonNull HealthMainController.CheckCallback finalCallback) {
        FileLog.logInfo(toString(), "InterceptorChain");
        // The list is copied, so later changes to the caller's list don't alter the steps or the
        // size checked by hasNext.
        this.interceptors = new ArrayList<>(interceptors);
        this.finalCallback = finalCallback;
        FileLog.logInfo(toString(), "mInterceptors=" + this.interceptors);
    }

    /**
     * An empty list succeeds at once; otherwise one shared Next drives the run: each success
     * starts the next step, the first failure stops with false, and success after the last step
     * reports true. With three steps, index goes 0, 1, 2, 3 and hasNext fails at 3; the index is
     * never reset.
     */
    public void process() {
        FileLog.logInfo(toString(), "process");
        if (interceptors.isEmpty()) {
            finalCallback.onResult(true);
            return;
        }
        processNext(new Interceptor.Next() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    if (hasNext()) {
                        processNext(this);
                    } else {
                        finalCallback.onResult(true);
                    }
                } else {
                    finalCallback.onResult(false);
                }
            }
        });
    }

    private boolean hasNext() {
        return index < interceptors.size();
    }

    private void processNext(Interceptor.Next next) {
        FileLog.logInfo(toString(), "processNext mIndex=" + index);
        Interceptor interceptor = interceptors.get(index++);
        interceptor.intercept(next);
    }
}
