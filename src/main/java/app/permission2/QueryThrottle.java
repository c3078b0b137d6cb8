/*
 * Keeps local contact queries and contact permission checks from overlapping, while calls of the
 * same kind may overlap each other. Both kinds share a one-permit semaphore: the first caller of a
 * kind to enter takes the permit and the last to exit gives it back, with one counter per kind
 * tracking how many are inside. Each enter must be matched by exactly one exit of the same kind.
 */
package app.permission2;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 本地联系人查询与权限检测共用一个信号量，两类操作不会同时进行
 */

public class QueryThrottle {
    final private static String TAG = "d";
    final private Object localContactLock = new Object();
    final private Object permissionCheckLock = new Object();
    /**
     * One permit, so only one kind of work holds it at a time.
     */
    private Semaphore semaphore = new Semaphore(1);
    private AtomicInteger localContactQueryCount = new AtomicInteger(0);
    private AtomicInteger permissionCheckCount = new AtomicInteger(0);
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile QueryThrottle instance = null;

    private QueryThrottle() {
    }

    public static QueryThrottle getInstance() {
        if (instance == null) {
            synchronized (QueryThrottle.class) {
                if (instance == null) {
                    instance = new QueryThrottle();
                }
            }
        }
        return instance;
    }

    public void enterLocalContactQuery() {
        // The lock guards this kind's counter, so a second caller of the same kind waits here
        // until the first one holds the permit and cannot run ahead of it.
        synchronized (localContactLock) {
            FileLog.logInfo(TAG, " incLocalContactQueryVictors   " + Integer.toString(localContactQueryCount.get()));
            // Only the step from 0 to 1 takes the permit: 0→1 acquires, 1→2 only increments.
            if (localContactQueryCount.getAndIncrement() == 0) {
                try {
                    semaphore.acquire();
                    FileLog.logInfo(TAG, "incLocalContactQueryVictors  semaphore.acquire ");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt does not skip the wait: the permit is still taken before the
                    // caller proceeds, and the interrupt status is kept.
                    semaphore.acquireUninterruptibly();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void exitLocalContactQuery() {
        synchronized (localContactLock) {
            FileLog.logInfo(TAG, " decLocalContactQueryVictors   " + Integer.toString(localContactQueryCount.get()));
            // Only the step from 1 to 0 releases: 2→1 keeps the permit, 1→0 gives it back.
            if (localContactQueryCount.decrementAndGet() == 0) {
                semaphore.release();
                FileLog.logInfo(TAG, "decLocalContactQueryVictors  semaphore.release ");
            }
        }
    }

    public void enterPermissionCheck() {
        synchronized (permissionCheckLock) {
            FileLog.logInfo(TAG, " incPermissionCheckVictors   " + Integer.toString(permissionCheckCount.get()));
            if (permissionCheckCount.getAndIncrement() == 0) {
                try {
                    semaphore.acquire();
                    FileLog.logInfo(TAG, "incPermissionCheckVictors  semaphore.acquire ");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    semaphore.acquireUninterruptibly();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void exitPermissionCheck() {
        synchronized (permissionCheckLock) {
            FileLog.logInfo(TAG, " decPermissionCheckVictors   " + Integer.toString(permissionCheckCount.get()));
            if (permissionCheckCount.decrementAndGet() == 0) {
                semaphore.release();
                FileLog.logInfo(TAG, "decPermissionCheckVictors  semaphore.release ");
            }
        }
    }

}
