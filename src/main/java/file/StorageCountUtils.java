/*
 * Totals cloud and local file sizes, and formats byte counts in a spaced style or a compact style.
 */
package file;

import android.util.Log;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 云空间
 */
public class StorageCountUtils {

    /**
     * Adds each file's fileSize and logs the total; an empty list gives 0, and the list must not
     * be null.
     */
    public static long sumCloudSize(List<CloudFileInfo> backupFiles) {
        long storageSize = 0;

        for (CloudFileInfo cloudFileInfo : backupFiles) {
            storageSize += cloudFileInfo.fileSize;
        }
        Log.i("StorageCountUtils", "getStorageSize: " + storageSize);
        return storageSize;
    }

    /**
     * Same as sumCloudSize, but over the local size field.
     */
    public static long sumLocalSize(List<LocalFileInfo> backupFiles) {
        long storageSize = 0;

        for (LocalFileInfo localFileInfo : backupFiles) {
            storageSize += localFileInfo.size;
        }
        Log.i("StorageCountUtils", "getStorageSize: " + storageSize);
        return storageSize;
    }

    /**
     *  两种格式：带空格、保留一位小数；紧凑、只保留整数
     */
    public static final String formatSizeSpaced(final long sizeBytes) {

        if (sizeBytes <= 0)
        {
            return "0";
        }

        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        // Picks the power of 1024 the same way as FileSizeUtils.formatSize: 1536 bytes gives "1.5
        // kB".
        final int digitGroups = (int) (Math.log10((double) sizeBytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#")
                .format(sizeBytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static final String formatSizeCompact(final long sizeBytes) {

        if (sizeBytes <= 0)
        {
            return "0";
        }

        // Prints whole numbers with no space before the unit. DecimalFormat rounds half-even, so
        // 1536 bytes (1.5) becomes "2kB" and 2560 bytes (2.5) becomes "2kB".
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        final int digitGroups = (int) (Math.log10((double) sizeBytes) / Math.log10(1024));
        return new DecimalFormat("#,##0")
                .format(sizeBytes / Math.pow(1024, digitGroups)) + units[digitGroups];
    }
}
