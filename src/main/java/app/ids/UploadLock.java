/*
 * A process-wide gate that lets one upload run at a time. lock() takes a fair ReentrantLock, waits
 * while another operation is marked as running, then sets the flag. unlock2() clears the flag,
 * wakes one waiter and releases the lock.
 */
package app.ids;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 适用于统计上报的锁。
 *
 */
public final class UploadLock {

    private static final String TAG = "NewsMazuReportUploadLock";
    /**
     * Fair ordering makes waiting threads acquire the lock in arrival order.
     */
    private static final ReentrantLock lock = new ReentrantLock(true);
    private static final Condition condition = lock.newCondition();
    /**
     * Read and written only while the lock is held.
     */
    private static boolean operating = false;

    //阻塞方法
    public static boolean lock() {
        // On success the calling thread keeps holding the lock after this returns, so it must call
        // unlock2 itself; ReentrantLock allows unlock only from the owning thread.
        try {
            lock.lock();
            FileLog.logInfo(TAG, "sLock.lock() = " + lock.getHoldCount());
            while (operating) {
                FileLog.logInfo(TAG, "lock operating = ture");
                // await gives up the lock while waiting and takes it back before the flag is
                // checked again.
                condition.await();
            }
            FileLog.logInfo(TAG, "lock operating = false");
            operating = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the lock if anything fails after it was taken, and the method returns
            // false.
            unlock2();
            return false;
        }
    }

    /**
     * 解锁
     */
    public static void unlock2() {
        // Called from a thread that does not hold the lock, lock.unlock throws
        // IllegalMonitorStateException, which is caught and logged here; the flag has already been
        // cleared by then.
        try {
            FileLog.logInfo(TAG, "unlock() operating = false");
            operating = false;
            condition.signal();
            lock.unlock();
            FileLog.logInfo(TAG, "sLock.unlock() = " + lock.getHoldCount());
        } catch (Exception e) {
            FileLog.logError(TAG, "unlock() exception = " + e.getMessage());
            e.printStackTrace();
        }
    }
}
