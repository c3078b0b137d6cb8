/*
 * Passes boolean results from one thread to a waiter that polls a queue once per second, for a
 * bounded number of tries. Call setMaxPolls before each wait; it also discards results queued
 * earlier.
 */
package app.util3;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ResultWaiter {

    public static final String TAG = "g";

    private final LinkedBlockingQueue<Boolean> results = new LinkedBlockingQueue<Boolean>();
    private int maxPolls;

    public void setMaxPolls(int maxPolls) {
        this.results.clear();
        this.maxPolls = maxPolls;
    }

    public void addResult2(boolean result) {
        FileLog.logInfo(TAG, "addResult(), result=" + result);
        results.add(result);
    }

    /**
     * Each try waits up to one second, and an interrupt counts as an empty try. With maxPolls 3
     * and no result, it returns defaultResult after about three seconds; a result taken on the
     * last try is still returned. A maxPolls of 0 or 1 gives a single try.
     */
    public boolean waitResult(boolean defaultResult) {
        int count = 0;
        Boolean ret = null;
        do {
            count++;
            try {
                ret = results.poll(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (count >= this.maxPolls) {
                FileLog.logError(TAG, "getResult() timeout");
                break;
            }
        } while (ret == null);
        if (ret == null) {
            return defaultResult;
        }
        return ret.booleanValue();
    }

}
