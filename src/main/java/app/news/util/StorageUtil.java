/*
 * Reports external storage as {total bytes, available bytes}. Both stay 0 when storage is not
 * mounted or the query throws.
 */
package app.news.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {
    private static final String logTag = "a";

    public static long[] getStorageSizes() {
        long[] sizes = new long[]{0, 0};

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                long blockSize;
                long blockCount;
                long availableBlockCount;
                File sdcardPath = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(sdcardPath.getPath());
                blockSize = stat.getBlockSize();
                blockCount = stat.getBlockCount();
                availableBlockCount = stat.getAvailableBlocks();
                // The products are computed in long arithmetic. For example, 4096-byte blocks
                // times 1,000,000 blocks gives 4,096,000,000 bytes.
                sizes[0] = blockSize * blockCount;
                sizes[1] = blockSize * availableBlockCount;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return sizes;
    }
}
