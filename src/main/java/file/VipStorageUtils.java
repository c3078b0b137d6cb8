/*
 * Answers storage and VIP questions from the StorageInfo that StorageManager2 returns.
 */
package file;

import android.util.Log;

import storage.StorageInfo;
import storage.StorageManager2;

/**
 * 用户可用云空间
 */
public class VipStorageUtils {

    /**
     * 用户云空间是否充足
     */
    public static boolean hasEnoughStorage(double backupFileSize) {
        StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
        if (storageInfo != null) {
            double storageEnough = storageInfo.currentStorage;
            double totalStorage = storageInfo.totalStorage;
            Log.i("FileCheckVipUtils", "storageEnough: " + storageEnough);
            Log.i("FileCheckVipUtils", "totalStorage: " + totalStorage);
            // Strict comparison: used 90, file 10 and total 100 give 100 < 100, so storage counts
            // as not enough.
            return ((storageEnough + backupFileSize) < totalStorage);
        }
        // Without storage info the check passes.
        return true;
    }

    /**
     * 是否为文件vip（等级1或2）
     */
    public static boolean isFileVip() {
        StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
        if (storageInfo != null) {
            StorageInfo.VipLevel vipLevel = storageInfo.vipLevel;
            Log.i("FileCheckVipUtils", "isFileVip vipLevel: " + vipLevel);
            // Only levels whose toInt is 1 or 2 count as file VIP; missing storage info returns
            // false.
            return vipLevel.toInt() == 1 || vipLevel.toInt() == 2;
        }
        return false;
    }

}
