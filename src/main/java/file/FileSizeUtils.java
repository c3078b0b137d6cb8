/*
 * Helpers that format a byte count for display and total a list of items.
 */
package file;

import app.cloud.model.ItemInfo;
import app.util4.CollectionUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 文件大小相关工具类
 */
public class FileSizeUtils {

    /**
     * 格式化文件大小
     */
    public static String formatSize(long sizeBytes) {
        // Zero or negative sizes print as a bare 0 with no unit.
        if (sizeBytes <= 0) {
            return "0";
        }

        String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // Picks the power of 1024 from the base-1024 logarithm: 1536 bytes gives 1.06, truncated
        // to 1, so the output is "1.5 kB".
        int digitGroups = (int) (Math.log10(sizeBytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(
                sizeBytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static long sumSize(List<ItemInfo> itemInfos) {
        long size = 0;
        // A null or empty list totals 0; otherwise each item's duration field is added.
        if (CollectionUtils.isCollectionEmpty(itemInfos)) {
            return size;
        }

        for (ItemInfo itemInfo : itemInfos) {
            size += itemInfo.duration;
        }
        return size;
    }
}
