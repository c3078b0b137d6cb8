/*
 * Decides whether to show the file conversion guide. VIP users never see it, and neither does
 * anyone within A_MONTH of the time stored under F_C_L_T. Otherwise it shows when any word, ppt,
 * pdf or excel file in FileListCache, checked in that order, was modified inside the same A_MONTH
 * window. It passes no parameters.
 */
package com.tencent.belnonor.common.configfile.localtask.task;

import androidx.annotation.NonNull;

import com.tencent.belnonor.common.configfile.localtask.AbConfigLocalTask;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

import storage.StorageManager2;

import prefs.SharedPrefsSettings;

import filecache.FileListCache;

public class VipFileConversionLocalTask extends AbConfigLocalTask {
    private static final String TAG = VipFileConversionLocalTask.class.getSimpleName();
    /**
     * 3 × 86,400,000 = 259,200,000 milliseconds, which is three days; it sets both the cooldown
     * and the file recency window.
     */
    private static final long A_MONTH = 3 *86400000L;

    @Override
    public boolean ifShow() {
        if (StorageManager2.getInstance().isVip()){
            Logger.i(TAG, "VIP ACCOUNT - false");
            return false;
        }
        // Time elapsed since the stored moment; a missing value reads as 0, so the elapsed time
        // equals now and the cooldown passes.
        long startTime = System.currentTimeMillis() - SharedPrefsSettings.getInstance().getLong("F_C_L_T", 0L);
        // Example: a stored time two days ago gives 172,800,000, which is below 259,200,000, so
        // the guide is suppressed.
        if (startTime < A_MONTH) {
            Logger.i(TAG, "file conversion with month ");
            return false;
        }
        // The lists are scanned in order and the first recent file ends the method; a null or
        // empty list is logged and skipped.
        List<LocalFileInfo> wordFiles = FileListCache.getWordFiles();
        if (wordFiles != null && wordFiles.size() > 0) {
            Logger.i(TAG, "wordList size : " + wordFiles.size());
            for (LocalFileInfo fileInfo : wordFiles) {
                Logger.i(TAG, fileInfo.name + "    time : " + fileInfo.time);
                if (filterFile(fileInfo)) {
                    return true;
                }
            }
        } else {
            Logger.i(TAG, "word file null ");
        }

        List<LocalFileInfo> pptFiles = FileListCache.getPptFiles();
        if (pptFiles != null && pptFiles.size() > 0) {
            Logger.i(TAG, "pptList size : " + pptFiles.size());
            for (LocalFileInfo fileInfo : pptFiles) {
                Logger.i(TAG, fileInfo.name + "    time : " + fileInfo.time);
                if (filterFile(fileInfo)) {
                    return true;
                }
            }
        } else {
            Logger.i(TAG, "ppt file null ");
        }

        List<LocalFileInfo> pdfFiles = FileListCache.getPdfFiles();
        if (pdfFiles != null && pdfFiles.size() > 0) {
            Logger.i(TAG, "pdfList size : " + pdfFiles.size());
            for (LocalFileInfo fileInfo : pdfFiles) {
                Logger.i(TAG, fileInfo.name + "    time : " + fileInfo.time);
                if (filterFile(fileInfo)) {
                    return true;
                }
            }
        } else {
            Logger.i(TAG, "pdf file null ");
        }

        List<LocalFileInfo> exlFiles = FileListCache.getExcelFiles();
        if (exlFiles != null && exlFiles.size() > 0) {
            Logger.i(TAG, "excelList size : " + exlFiles.size());
            for (LocalFileInfo fileInfo : exlFiles) {
                Logger.i(TAG, fileInfo.name + "    time : " + fileInfo.time);
                if (filterFile(fileInfo)) {
                    return true;
                }
            }
        } else {
            Logger.i(TAG, "excel file null ");
        }


        return false;
    }

    /**
     * True when the file time is strictly later than now minus A_MONTH; equal times fail. The time
     * is compared with currentTimeMillis, so it must be in epoch milliseconds.
     */
    private boolean filterFile(@NonNull LocalFileInfo fileInfo) {
        long startTime = System.currentTimeMillis() - A_MONTH;
        if (fileInfo.time > startTime) {
            Logger.i(TAG, "select file : " + fileInfo.name);
            return true;
        }
        return false;
    }

    @Override
    public List<String> getLocalParam() {
        return null;
    }
}
