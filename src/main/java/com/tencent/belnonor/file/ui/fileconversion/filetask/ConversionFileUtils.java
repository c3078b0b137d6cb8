/*
 * Picks a free name for a conversion result and maps file names and entry indexes to type labels
 * and codes. ensureUniqueFileName checks the conversion directory and the result names held by
 * ConversionManager. On a clash it passes the base name and extension to makeUniqueName, which
 * retries with a numbered suffix and counts its retries in the static duplicateCount that every
 * caller shares.
 */
package com.tencent.belnonor.file.ui.fileconversion.filetask;

import android.util.Log;

import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionManager;
import com.tencent.belnonor.filescanner.FileExtensions;

import java.io.File;
import java.util.List;

import app.util4.CollectionUtils;
import download.DownloadPaths;

/**
 * 转换结果文件的重名处理及文件类型工具
 */
public class ConversionFileUtils {

    /**
     * Clashes found so far in the current search; at 0 the name is tried unchanged, and any higher
     * value puts a number on the name.
     */
    private static int duplicateCount = 0;


    private static boolean isConversionItemExists(String fileName) {
        boolean exists = false;
        List<ConversionItem> list = ConversionManager.getInstance().getItems(true);
        if (!CollectionUtils.isCollectionEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (fileName.equals(list.get(i).resultFileName)) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    public static String ensureUniqueFileName(String fileName) {
        File file = new File(DownloadPaths.CONVERSION_DIR, fileName);
        if (file.exists() || isConversionItemExists(fileName)) {
            // Splits at the last dot, so "a.b.pdf" gives "a.b" and ".pdf"; the name must contain a
            // dot, or substring throws.
            String namePart = fileName.substring(0, fileName.lastIndexOf("."));
            String tailPart = fileName.substring(fileName.lastIndexOf("."));
            String uniqueName = makeUniqueName(DownloadPaths.CONVERSION_DIR, namePart, tailPart);
            fileName = uniqueName + tailPart;
        }
        return fileName;
    }

    public static String makeUniqueName(String dir, String fileName, String tailPart) {
        try {
            // Example with report.pdf taken: at count 0 "report" is tried as is, found taken, and
            // the call recurses with count 1, which appends "(1)"; if report(1).pdf is taken too,
            // count 2 finds the trailing "(1)" and bumps it to "(2)".
            if (duplicateCount != 0) {
                if (fileName.endsWith(")") && fileName.contains("(")) {
                    try {
                        // Parses the number between the last "(" and ")"; a non-numeric part such
                        // as "a(b)" lands in the catch and gets "(count)" appended instead.
                        int tempCount = Integer.valueOf(fileName.substring(fileName.lastIndexOf("(") + 1, fileName.lastIndexOf(")")));
                        fileName = fileName.replace("(" + tempCount + ")", "(" + (tempCount + 1) + ")");
                    } catch (NumberFormatException e) {
                        Log.i("FileTypeTransferUtils", "NumberFormatException: " + e.getMessage());
                        fileName = fileName + "(" + duplicateCount + ")";
                    }
                } else {
                    fileName = fileName + "(" + duplicateCount + ")";
                }
            }
            File file = new File(dir + File.separator + fileName + tailPart);
            // A name clashes if it exists on disk or matches a result name listed by
            // ConversionManager.
            if (file.exists() || isConversionItemExists(fileName + tailPart)) {
                duplicateCount++;
                return makeUniqueName(dir, fileName, tailPart);
            }
            // Reset so the next search starts from the unchanged name; the result has no
            // extension, which ensureUniqueFileName adds back.
            duplicateCount = 0;
            return fileName;
        } catch (Throwable e) {
            Log.i("FileTypeTransferUtils", "Exception: " + e.getMessage());
        }

        return fileName;
    }

    public static String getFileTypeName(String name) {
        // Checks run in order Word, spreadsheet, presentation, PDF, and the first match wins; a
        // name matching none gives an empty string.
        return FileExtensions.isWordDoc(name) ? "Word"
                : FileExtensions.isSpreadsheet(name) ? "Excel"
                : FileExtensions.isPresentation(name) ? "PPT" : FileExtensions.isPdf(name) ? "PDF" : "";
    }


    // 将入口序号映射为转换类型
    public static int toConversionType(int fileType) {
        int conversionType;
        // Index 0 maps to 1, titled "PDF转Word" by FileConvertUtils, and 4 maps to 12, titled
        // "Word转PDF"; an unknown index gives 0, which those helpers turn into empty strings.
        switch (fileType) {
            case 0:
                conversionType = 1;
                break;
            case 1:
                conversionType = 5;
                break;
            case 2:
                conversionType = 8;
                break;
            case 3:
                conversionType = 11;
                break;
            case 4:
                conversionType = 12;
                break;
            case 5:
                conversionType = 13;
                break;
            case 6:
                conversionType = 14;
                break;
            default:
                conversionType = 0;
        }
        return conversionType;
    }


}
