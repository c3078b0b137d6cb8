// Stand-in for the gallery photo-backup SDK's FileUtils (no registry serves it): file sizes
// written for people.
package com.tencent.gallerymanager.gtssdk.internal.util;

import java.util.Locale;

public final class FileUtils {
    private FileUtils() {
    }

    /** 1023 -> "1023B", 1536 -> "1.50KB", 5 << 20 -> "5.00MB"; steps of 1024 up to TB. */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
