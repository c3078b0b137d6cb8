/*
 * Looks for a document modified in the last seven days, checking the word, ppt, pdf and excel
 * lists from FileListCache in that order and stopping at the first match. The match's type tag and
 * name are kept in instance fields that getLocalParam later returns. Both calls must therefore use
 * the same instance, with ifShow first.
 */
package com.tencent.belnonor.common.configfile.localtask.task;

import androidx.annotation.NonNull;

import com.tencent.belnonor.common.configfile.localtask.AbConfigLocalTask;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

import filecache.FileListCache;

public class VipFileBackupLocalTask extends AbConfigLocalTask {
    private static final String TAG = VipFileBackupLocalTask.class.getSimpleName();


    private static final String TAG_WORD = "word";
    private static final String TAG_PPT  = "ppt";
    private static final String TAG_PDF  = "pdf";
    private static final String TAG_EXCEL = "excel";
    /**
     * These stay empty strings until filterFile accepts a file.
     */
    private String fileType = "";
    private String fileName = "";
    /**
     * Seven days in milliseconds: 604,800,000.
     */
    private static final long TIME_LIMIT = 7 *24 * 60 * 60 * 1000L;

    @Override
    public boolean ifShow() {
        // A null or empty list only logs and falls through to the next type.
        List<LocalFileInfo> wordFiles = FileListCache.getWordFiles();
        if (wordFiles != null && wordFiles.size() > 0) {
            Logger.i(TAG, "wordList size : " + wordFiles.size());
            for (LocalFileInfo fileInfo : wordFiles) {
                Logger.i(TAG, fileInfo.name + "    time : " + fileInfo.time);
                if (filterFile(fileInfo, TAG_WORD)) {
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
                if (filterFile(fileInfo, TAG_PPT)) {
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
                if (filterFile(fileInfo, TAG_PDF)) {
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
                if (filterFile(fileInfo, TAG_EXCEL)) {
                    return true;
                }
            }
        } else {
            Logger.i(TAG, "excel file null ");
        }


        return false;
    }

    /**
     * Accepts a file whose time is strictly after now minus seven days, and records it as a side
     * effect. Example: now at 1,000,000,000,000 gives a cut-off of 999,395,200,000; a file at
     * 999,400,000,000 passes, and one exactly at the cut-off does not. The time is compared with
     * currentTimeMillis, so it must be in epoch milliseconds.
     */
    private boolean filterFile(@NonNull LocalFileInfo fileInfo, @NonNull String tag) {
        long startTime = System.currentTimeMillis() - TIME_LIMIT;
        if (fileInfo.time > startTime) {
            this.fileType = tag;
            this.fileName = fileInfo.name;
            Logger.i(tag, "select file : " + fileInfo.name);
            return true;
        }
        return false;
    }

    @Override
    public List<String> getLocalParam() {
        // 文件类型
        // 文件名
        List<String> result = new ArrayList<>();
        // Always two entries, type first and then name; both are empty when ifShow found nothing
        // or was not called.
        result.add(fileType);
        result.add(fileName);
        return result;
    }
}
