/*
 * Counts local contacts through the contact DAO in two variants. One holds the contact-query group
 * of LockForCheckPermissionAndContactQuery while it queries, and the other takes no lock. Both
 * return 0 when no DAO is available and keep 0 when the query throws.
 */
package com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.contact;

import android.content.Context;

import com.tencent.wscl.wslib.platform.FileLog;

import dao.DaoFactory;

import app.transfer.ContactDao;

/**
 * 联系人数量
 */

public class ContactNumUtil {

    public static int getLocalContactNum(Context context) {
        LockForCheckPermissionAndContactQuery.getInstance().incLocalContactQueryVictors();

        int localContactNum = 0;
        ContactDao mLocalDao = DaoFactory.createDao(1);
        if (mLocalDao == null) {
            // Leaving the query group on this early return keeps the counter balanced, so the
            // semaphore is released when the last query ends.
            LockForCheckPermissionAndContactQuery.getInstance().decLocalContactQueryVictors();
            return 0;
        }

        try {
            localContactNum = mLocalDao.queryNumber();
        } catch (Exception e) {
            // pass
        }

        FileLog.logInfo("LockForCheckPermissionAndContactQuery", "getLocalContactNum over ");
        LockForCheckPermissionAndContactQuery.getInstance().decLocalContactQueryVictors();
        return localContactNum;
    }

    public static int getLocalContactNumForWithoutLockForPermission(Context context) {
        FileLog.logInfo("LockForCheckPermissionAndContactQuery", "getLocalContactNumForPermissionCheck");

        int localContactNum = 0;
        ContactDao mLocalDao = DaoFactory.createDao(1);
        if (mLocalDao == null) {
            return 0;
        }

        try {
            localContactNum = mLocalDao.queryNumber();
        } catch (Exception e) {
            // pass
        }

        return localContactNum;
    }
}
