package com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.externalstorage;

import android.os.Environment;

import com.tencent.qqpim.permission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;

/**
 * Judges WRITE_EXTERNAL_STORAGE by creating a sample file in the root of the external storage
 * and deleting it again.
 */
public class WriteExternalStorageTester implements IPermissionTester {

    private static final String TAG = WriteExternalStorageTester.class.getSimpleName();

    private static final String SAMPLE_FILE = ".permission_test_" + System.currentTimeMillis();

    /**
     * Only a file that could be created counts as success; it is removed right after. Any
     * exception, including SecurityException, makes it report false.
     */
    @Override
    public boolean test() { //android.permission.WRITE_EXTERNAL_STORAGE
        FileLog.logInfo(TAG, "test");
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return false;
            }
            File sample = new File(Environment.getExternalStorageDirectory(), SAMPLE_FILE);
            if (sample.createNewFile()) {
                sample.delete();
                return true;
            }
        } catch (SecurityException e) {
            FileLog.logError(TAG, e.getMessage());
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
        return false;
    }
}
