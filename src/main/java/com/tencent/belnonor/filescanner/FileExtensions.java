/*
 * Groups file extensions by kind and tests names against them. Every test lowercases the name and
 * checks its suffix, so "Report.DOCX" counts as a word document. categorize tries the kinds in a
 * fixed order and returns a code from 1 to 10. The scanners read the arrays directly, and their
 * directory filters call isImage and isVideo.
 */
package com.tencent.belnonor.filescanner;

/**
 * 文件分类
 */
public class FileExtensions {

    static final String[] wordExts = { ".docx", ".doc", ".dotx", ".dot", ".rtf", ".docm", ".pages", ".dotm" };

    static final String[] presentationExts = { ".ppt", ".potx", ".pot", ".odp", ".ppsx", ".pps", ".pptm", ".potm", ".ppsm", ".key", ".pptx" };

    static final String[] spreadsheetExts = { ".xlsx", ".xls", ".csv", ".xltx", ".xlt", ".xlsm", ".xlsb", ".numbers" };

    static final String[] pdfExts = { ".pdf" };

    static final String[] textExts = { ".txt" };

    static final String[] archiveExts = { ".tar", ".gzip", ".zip", ".7zip", ".7z", ".rar" };

    static final String[] audioExts = { ".wav", ".flac", ".aac", ".ogg", ".ape", ".alac", ".wv", ".wma", ".mp3" };

    /**
     * Not read by categorize or by any is-method in this class, so "memo.amr" categorizes as 10.
     */
    public static final String[] amrExts = { ".amr" };

    static final String[] imageExts = { ".jpeg", ".png", ".heif", ".heic", ".tiff", ".webp", ".jpg", ".gif", ".bmp" };

    static final String[] videoExts = { ".mp4", ".mov", ".m4v", ".3gp", ".avi", ".wmv", ".asf", ".asx", ".rmvb", ".mkv", ".flv" };

    /**
     * ExternalFileScanner files names with this extension under its archive list.
     */
    static final String[] apkExts = { ".apk" };

    static final String[] mindMapExts = { ".xmind", ".xmap" };
    
    /**
     * "card.vcf.bz" matches the first entry and "card.vcf" the second. Neither is a kind in
     * categorize, so both return 10 there.
     */
    static final String[] contactExts = { ".vcf.bz", ".vcf"};

    /**
     * Holds exactly the entries of the word, spreadsheet, presentation, PDF and text arrays, so a
     * suffix match here agrees with isDocument. The scanners use it to pick their document list.
     */
    public static final String[] officeDocExts = { ".pdf", ".docx", ".doc", ".dotx", ".dot", ".rtf", ".docm", ".pages", ".dotm", ".xlsx",
            ".xls", ".csv", ".xltx", ".xlt", ".xlsm", ".xlsb", ".numbers", ".ppt", ".potx", ".pot", ".odp", ".ppsx", ".pps", ".pptm", ".potm",
            ".ppsm", ".key", ".pptx", ".txt" };

    // 返回文件类型编号（1-9 为已知类型，10 为其他）
    public static int categorize(String fileName) {
        // Order decides the code: word 1, spreadsheet 2, presentation 3, PDF 4, text 5, archive 6,
        // audio 7, mind map 8, APK 9. For example "budget.CSV" gives 2 and "notes.txt" gives 5.
        if (isWordDoc(fileName)) {
            return 1;
        } else if (isSpreadsheet(fileName)) {
            return 2;
        } else if (isPresentation(fileName)) {
            return 3;
        } else if (isPdf(fileName)) {
            return 4;
        } else if (isText(fileName)) {
            return 5;
        } else if (isArchive(fileName)) {
            return 6;
        } else if (isAudio(fileName)) {
            return 7;
        } else if (isMindMap(fileName)) {
            return 8;
        } else if (isApk(fileName)) {
            return 9;
        } else {
            return 10;
        }
    }
    
    /**
     * Like every is-method below, it lowercases the name and returns true on the first suffix
     * match. A null name throws NullPointerException.
     */
    public static boolean isContact(String fileName) {
        for (String ext : contactExts) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True exactly for the kinds that categorize numbers 1 to 5.
     */
    public static boolean isDocument(String fileName) {
        return isWordDoc(fileName) || isPresentation(fileName) || isSpreadsheet(fileName) || isPdf(fileName) || isText(fileName);
    }

    /**
     * Also used in the scanners' directory filters, where it hides any entry whose name ends in an
     * image extension.
     */
    public static boolean isImage(String fileName) {
        for (String ext : imageExts) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVideo(String fileName) {
        for (String ext : videoExts) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWordDoc(String fileName) {
        for (String ext : wordExts) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSpreadsheet(String fileName) {
        for (String ext : spreadsheetExts) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPresentation(String fileName) {
        for (String ext : presentationExts) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPdf(String fileName) {
        for (String ext : pdfExts) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isText(String fileName) {
        for (String ext : textExts) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMindMap(String fileName) {
        for (String ext : mindMapExts) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isApk(String fileName) {
        for (String ext : apkExts) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAudio(String fileName) {
        for (String ext : audioExts) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isArchive(String fileName) {
        for (String ext : archiveExts) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
