/*
 * Builds a bitmask of reasons automatic backup should not run: 0x1 when outside the backup period,
 * 0x2 when auto-run is not allowed, and 0x4 when contact permission is denied. getValidityFlags
 * reads cached permission state and returns at once. checkValidityAsync waits for a background
 * contact-permission check and hands the mask to a ValidityCallback. isValid then judges either
 * mask.
 */
package app.autobackup;

import android.os.Looper;

import app.autorun.AutoRunHelper;

import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.wscl.wslib.platform.FileLog;

public class AutoBackupValidity {
    /**
     * Bits are ORed together, so being outside the period with contact permission denied gives 0x1
     * | 0x4 = 5.
     */
    public static int getValidityFlags() {
        boolean isInBackupPeriod = AutoBackupManager.isInBackupPeriod();
        int flags = 0;
        if (!isInBackupPeriod) {
            flags |= 0x1;
        }
        if (!AutoRunHelper.isAutoRunAllowed()) {
            flags |= 0x2;
        }

        FileLog.logInfo("CheckAutoBackupValidDefUtils", "wtf isValidByCache isMain="
                + (Thread.currentThread() == Looper.getMainLooper().getThread()));
        if (ContactPermissionCheckUtil.checkContactPermisionDenyByCache()) {
            // 0100. 没有通讯录权限
            flags |= 0x4;
        }
        return flags;
    }

    public interface ValidityCallback {
        void onResult(int flags);
    }

    /**
     * With a null callback it returns without starting the permission check. Otherwise the mask is
     * built and delivered inside ContactDenyCallback.onResult, and the logged isMain value records
     * which thread that was.
     */
    public static void checkValidityAsync(final ValidityCallback callback,
                                                     final boolean isTory) {
        if(callback == null){
            return;
        }
        ContactPermissionCheckUtil.checkContactPermissionDenyInBackground(new ContactPermissionCheckUtil.ContactDenyCallback() {
            @Override
            public void onResult(boolean deny) {
                int flags = 0;
                if (deny) {
                    // 0100. 没有通讯录权限
                    flags |= 0x4;
                }
                if (!AutoBackupManager.isInBackupPeriod()) {
                    flags |= 0x1;
                }
                // When isTory is true, bit 0x2 comes from the same isAutoRunAllowed check that
                // getValidityFlags uses. Otherwise it comes from isAutoRunAllowedDetail.
                if(isTory){
                    if (!AutoRunHelper.isAutoRunAllowed()) {
                        flags |= 0x2;
                    }
                }else{
                    if (!AutoRunHelper.isAutoRunAllowedDetail()) {
                        flags |= 0x2;
                    }
                }
                FileLog.logInfo("CheckAutoBackupValidDefUtils", "wtf isValidByCache isMain="
                        + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                callback.onResult(flags);
            }
        },false);
    }

    /**
     * 当前是否合法
     *
     * @param flagResult
     * @return true：合法；false：不合法
     */
    public static boolean isValid(int flagResult) {
        // Only bits 0x2 and 0x4 are tested, so a mask of 1 (outside the period only) is valid,
        // while 2, 4 or 6 are not.
        return (flagResult & 0x2) != 0x2 && (flagResult & 0x4) != 0x4;
    }

}
