/*
 * Counts the files whose size is at least a static threshold; until setThreshold runs the
 * threshold is 0, so every file with a non-negative size counts.
 */
package app.filesearch;

import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.util.List;

/**
 * local file filter
 */

public class LocalFileFilter {
    private static long threshold;

    public static void setThreshold(long th) {
        threshold = th;
    }

    public static int countAboveThreshold(List<LocalFileInfo> localFileInfos){
        int count = 0;
        for (LocalFileInfo fi : localFileInfos) {
            if (fi.size >= threshold) {
                count++;
            }
        }
        return count;
    }

}
