/*
 * Finds a file name that is free both on disk in a destination directory and among queued
 * downloads, adding a numbered suffix until one fits. reNameFile tests each candidate against the
 * directory and, through isInQueue, against the list last passed to setDownloadItems. On a clash
 * it increments the static renameIndex and recurses on the new candidate. That counter is shared
 * by all calls and is reset to 0 whenever a name is returned.
 */
package com.tencent.cos;

import android.util.Log;

import fp.DownloadItem;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.CollectionUtil;

public class FileRenameUtils {
    private static final String TAG = "FileRenameUtils";
    /**
     * Zero means the name is tried unchanged, and any higher value means a suffix is added.
     */
    private static int renameIndex = 0;
    private static CopyOnWriteArrayList<DownloadItem> mDownloadItems;

    public static void setDownloadItems(CopyOnWriteArrayList<DownloadItem> downloadItems) {
        mDownloadItems = downloadItems;
    }

    private static boolean isInQueue(String name) {
        if (!CollectionUtil.isEmpty(mDownloadItems)) {
            for (DownloadItem item : mDownloadItems) {
                // Exact, case-sensitive match on the queued file name only; directories are not
                // compared.
                if (name.equals(item.info.fileName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String reNameFile(String destinationDir, String originName) {
        String dstName = originName;
        try {
            if (renameIndex != 0) {
                if (originName.contains(".")) {
                    String head = originName.substring(0, originName.lastIndexOf("."));
                    String prefix = originName.substring(originName.lastIndexOf(".") + 1);
                    // A name already ending in (n) before the extension gets n+1 in place, so
                    // a(1).jpg becomes a(2).jpg rather than a(1)(2).jpg.
                    if (head.endsWith(")") && originName.contains("(")) {
                        try {
                            int bindex = Integer.valueOf(originName.substring(originName.lastIndexOf("(") + 1,
                                originName.lastIndexOf(")"))).intValue();
                            dstName = originName.replace("(" + bindex + ")", "(" + (bindex + 1) + ")");
                        } catch (NumberFormatException e) {
                            Log.i(TAG, "NumberFormatException: " + e.getMessage());
                            // Parentheses without a number, as in a(x).jpg at index 1, put the
                            // suffix after the whole name: a(x).jpg(1).
                            dstName = originName + "(" + renameIndex + ")";
                        }
                    } else {
                        Log.i(TAG, "reNameFile head: " + head);
                        Log.i(TAG, "reNameFile prefix: " + prefix);
                        dstName = head + "(" + renameIndex + ")." + prefix;
                    }
                } else {
                    dstName = originName + "(" + renameIndex + ")";
                }
            }
            if (!new File(destinationDir + File.separator + dstName).exists() && !isInQueue(dstName)) {
                // Reset before returning so the next, unrelated rename first tries its name
                // unchanged.
                renameIndex = 0;
                Log.i(TAG, "reNameFile: " + dstName);
                return dstName;
            }
            renameIndex++;
            // Each retry builds on the previous candidate, not the original name: a.jpg, then
            // a(1).jpg, then a(2).jpg.
            return reNameFile(destinationDir, dstName);
        } catch (Throwable e2) {
            Log.i(TAG, "Exception: " + e2.getMessage());
            renameIndex = 0;
            return dstName;
        }
    }
}
