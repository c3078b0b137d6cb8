package com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.externalstorage;

import android.os.Environment;

import com.tencent.qqpim.permission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;

/**
 * Judges READ_EXTERNAL_STORAGE by listing the root of the external storage.
 */
public class ReadExternalStorageTester implements IPermissionTester {

    private static final String TAG = ReadExternalStorageTester.class.getSimpleName();

    /**
     * Reports the permission as held when the storage is mounted and its root can be listed.
     * Without the permission list() returns null; any exception also counts as not held.
     */
    @Override
    public boolean test() { //android.permission.READ_EXTERNAL_STORAGE
        FileLog.logInfo(TAG, "test");
        try {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return false;
            }
            File root = Environment.getExternalStorageDirectory();
            return root != null && root.list() != null;
        } catch (SecurityException e) {
            FileLog.logError(TAG, e.getMessage());
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
        return false;
    }
}
