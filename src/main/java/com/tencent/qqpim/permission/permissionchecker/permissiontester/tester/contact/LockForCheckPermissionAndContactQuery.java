/*
 * Keeps contact counting and permission checks apart as two groups that share one single-permit
 * semaphore. The first thread to enter a group takes the permit and the last to leave returns it,
 * so calls within one group may overlap while the other group waits. An enter without its matching
 * leave keeps the permit held, and the other group then waits indefinitely.
 */
package com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.contact;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用来确保检查权限和获取联系人数量之间的安全
 */

public class LockForCheckPermissionAndContactQuery {

    private static final String TAG = LockForCheckPermissionAndContactQuery.class.getSimpleName();

    /**
     * Each group has its own monitor, so updating the counter and acquiring the permit happen as
     * one step. A thread joining a group waits on the monitor while the group's first entrant is
     * still waiting for the permit.
     */
    private final Object contactQueryLock = new Object();
    private final Object permissionCheckLock = new Object();
    private Semaphore semaphore = new Semaphore(1);

    private AtomicInteger localContactQueryVictors = new AtomicInteger(0);
    private AtomicInteger permissionCheckVictors = new AtomicInteger(0);

    private volatile static LockForCheckPermissionAndContactQuery instance;

    private LockForCheckPermissionAndContactQuery() {
    }

    /**
     * Double-checked lazy singleton; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static LockForCheckPermissionAndContactQuery getInstance() {
        if (instance == null) {
            synchronized (LockForCheckPermissionAndContactQuery.class) {
                if (instance == null) {
                    instance = new LockForCheckPermissionAndContactQuery();
                }
            }
        }
        return instance;
    }

    public void incLocalContactQueryVictors() {
        synchronized (contactQueryLock) {
            FileLog.logInfo(TAG, " incLocalContactQueryVictors   " + Integer.toString(localContactQueryVictors.get()));
            if (localContactQueryVictors.getAndIncrement() == 0) {
                try {
                    semaphore.acquire();
                    FileLog.logInfo(TAG, "incLocalContactQueryVictors  semaphore.acquire ");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    semaphore.acquireUninterruptibly();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void decLocalContactQueryVictors() {
        synchronized (contactQueryLock) {
            FileLog.logInfo(TAG, " decLocalContactQueryVictors   " + Integer.toString(localContactQueryVictors.get()));
            if (localContactQueryVictors.decrementAndGet() == 0) {
                semaphore.release();
                FileLog.logInfo(TAG, "decLocalContactQueryVictors  semaphore.release ");
            }
        }
    }

    public void incPermissionCheckVictors() {
        synchronized (permissionCheckLock) {
            FileLog.logInfo(TAG, " incPermissionCheckVictors   " + Integer.toString(permissionCheckVictors.get()));
            if (permissionCheckVictors.getAndIncrement() == 0) {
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

    public void decPermissionCheckVictors() {
        synchronized (permissionCheckLock) {
            FileLog.logInfo(TAG, " decPermissionCheckVictors   " + Integer.toString(permissionCheckVictors.get()));
            if (permissionCheckVictors.decrementAndGet() == 0) {
                semaphore.release();
                FileLog.logInfo(TAG, "decPermissionCheckVictors  semaphore.release ");
            }
        }
    }
}
