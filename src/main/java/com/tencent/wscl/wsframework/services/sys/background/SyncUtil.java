package com.tencent.wscl.wsframework.services.sys.background;

/**
 * Turns an asynchronous result into a blocking one: one thread waits in waitResult until another
 * hands the result to setResult, or until the timeout (seconds) passes, when null comes back.
 * reset clears a result left from an earlier round.
 */
public class SyncUtil {

    private Object result = null;
    private boolean hasResult = false;
    private int timeoutSec = 0;

    public synchronized void reset() {
        result = null;
        hasResult = false;
    }

    /**
     * 0 or less waits without a limit.
     */
    public synchronized void setTimeout(int seconds) {
        timeoutSec = seconds;
    }

    public synchronized void setResult(Object obj) {
        result = obj;
        hasResult = true;
        notifyAll();
    }

    public synchronized Object waitResult() {
        long end = System.currentTimeMillis() + timeoutSec * 1000L;
        while (!hasResult) {
            long left = end - System.currentTimeMillis();
            if (timeoutSec > 0 && left <= 0) {
                return null;
            }
            try {
                wait(timeoutSec > 0 ? left : 0);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return result;
    }
}
