/*
 * Static helpers that turn the scanned local file list into what the file-init screen shows and
 * pre-selects. Files are classified by extension into fileType codes 1 to 10. Files already
 * present in the cloud list (matching size, parent folder and name) are dropped. The rest are
 * filtered by age, per-type choices and app keyword rules, all read from ScanSettings under keys
 * built as category plus a suffix. selectAndMarkFiles chains these filters and writes checked
 * flags back to ScanSettings. Other helpers build labels, category chips, size totals, date
 * strings and a size limit that is cached once read.
 */
package com.tencent.belnonor.file.ui.search.init;

import android.text.TextUtils;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.belnonor.filescanner.FileExtensions;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;

import app.util.TextCodec;
import filescan.AppDirRule;
import filecache.FileCategoryHelper;
import filecache.FileListCache;
import prefs.SharedPrefsSettings;
import search.KeyWordItem;
import app.util4.CollectionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class FileInitHelper {
    /**
     * Null until the first getSizeLimit call, which fills it. Nothing shown here clears it again.
     */
    static Long sizeLimit = null;

    /**
     * Case-sensitive substring checks against known music download folders. The first match wins,
     * and the result is an empty string when nothing matches.
     */
    public static String getMusicSourceLabel(String path) {
        if (path.contains("kgmusic/download")) {
            return "来自 酷狗音乐";
        }

        if (path.contains("KuwoMusic/music")) {
            return "来自 酷我音乐";
        }

        if (path.contains("qqmusic/song")) {
            return "来自 QQ音乐";
        }

        if (path.contains("netease/cloudmusic/Music")) {
            return "来自 网易云音乐";
        }

        return "";
    }

    /**
     * 通过年龄规则筛选
     * Filter by age rules
     */
    public static List<LocalFileInfo> filterByAgeRule(List<LocalFileInfo> list, int category) {
        if (CollectionUtils.isCollectionEmpty(list)) {
            return new ArrayList<>();
        }

        // Keys join the category and a suffix, for example category 1 gives "1_100", "1_101" and
        // "1_102".
        Boolean NONE = ScanSettings.getInstance().getSwitch(category + "_100");
        Boolean THREE = ScanSettings.getInstance().getSwitch(category + "_101");
        Boolean THREE_LATER = ScanSettings.getInstance().getSwitch(category + "_102");
        // If any of the three switches is unset, the result is an empty list, not the input.
        if (NONE == null || THREE == null || THREE_LATER == null) {
            return new ArrayList<>();
        }
        // The list is returned unfiltered when NONE is true, or when both other switches are true.
        // Otherwise, THREE true or THREE_LATER false keeps files newer than 90 days, and the
        // single remaining case (THREE false, THREE_LATER true) keeps older ones. A file exactly
        // 90 days old passes neither strict test.
        if (!NONE && (!THREE_LATER || !THREE)) {
            List<LocalFileInfo> r = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                LocalFileInfo e = list.get(i);
                if (THREE || !THREE_LATER) {
                    // 90 days is 7,776,000,000 ms. The L suffix on the last factor makes the final
                    // multiplication long, and the int product before it (7,776,000) fits.
                    if (System.currentTimeMillis() - e.time < 90 * 24 * 60 * 60 * 1000L) {
                        r.add(e);
                    }
                } else {
                    if (System.currentTimeMillis() - e.time > 90 * 24 * 60 * 60 * 1000L) {
                        r.add(e);
                    }
                }
            }
            return r;
        }
        return list;
    }

    public static List<LocalFileInfo> filterByUserChoice(List<LocalFileInfo> list, int category) {
        if (CollectionUtils.isCollectionEmpty(list)) {
            return new ArrayList<>();
        }
        // Suffix "_20" means "all types": the input list itself is returned. Otherwise, a file is
        // kept only if the option "category_fileType" is true, for example category 3 with
        // fileType 4 reads "3_4".
        Boolean userChoiceAll = ScanSettings.getInstance().getOption(category + "_20");
        List<LocalFileInfo> r;
        if (userChoiceAll != null && userChoiceAll) {
            return list;
        } else {
            r = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                LocalFileInfo e = list.get(i);
                Boolean o = ScanSettings.getInstance().getOption(category + "_" + e.fileType);
                if (o != null && o) {
                    r.add(e);
                }
            }
            return r;
        }
    }

    /**
     * 判断文件是否已存在于云空间
     */
    public static boolean isInCloud(LocalFileInfo localFileInfo) {
        // Derives the parent folder to compare with the cloud entry's localPrefix. Path
        // "/sdcard/Download/a.pdf" with name "a.pdf" gives "/sdcard/Download". If the path does
        // not end with "/name", every occurrence of "/name" is removed instead.
        String path = localFileInfo.path;
        String nameSuffix = File.separatorChar + localFileInfo.name;
        String localPrefix = path.endsWith(nameSuffix)
                ? path.substring(0, path.length() - nameSuffix.length())
                : path.replace(nameSuffix, "");
        boolean isInCloud = false;
        // Every call fetches the whole cloud file list and scans it linearly, so checking n files
        // performs n full scans.
        List<CloudFileInfo> list2 = FileOperateRepo.getInstance().getAllFiles();
        if (!CollectionUtils.isCollectionEmpty(list2)) {
            for (int i = 0; i < list2.size(); i++) {
                CloudFileInfo e = list2.get(i);
                // A match needs all three to agree exactly: byte size, parent folder, and file
                // name.
                if (localFileInfo.size == e.fileSize && localPrefix.equals(e.localPrefix) && e.filename.equals(localFileInfo.name)) {
                    isInCloud = true;
                    break;
                }
            }
        }
        return isInCloud;
    }

    /**
     * 过滤出云空间不存在的文件
     */
    public static List<LocalFileInfo> filterOutCloudDuplicates(List<LocalFileInfo> list) {
        // Keeps files that are not in the cloud and whose source code is positive. It then
        // reclassifies the kept entries in place, overwriting their fileType.
        List<LocalFileInfo> rs = new ArrayList<>();
        for (LocalFileInfo e : list) {
            boolean res = isInCloud(e);
            if (!res && e.from > 0) {
                rs.add(e);
            }
        }
        classifyFiles(rs);
        return rs;
    }

    public static List<LocalFileInfo> getFilesByCategory(int category) {
        // Compares fileType as stored by the cache. Nothing is reclassified here, unlike
        // filterOutCloudDuplicates.
        List<LocalFileInfo> result = FileListCache.reloadAllFiles();
        List<LocalFileInfo> targetCategoryResult = new ArrayList<>();
        for (LocalFileInfo e : result) {
            boolean res = isInCloud(e);
            if (e.fileType == category && !res && e.from > 0) {
                targetCategoryResult.add(e);
            }
        }
        return targetCategoryResult;
    }

    /**
     * 根据后缀分类
     */
    public static void classifyFiles(List<LocalFileInfo> list) {
        // Mutates each entry in place. Predicates are tried in order and the first hit wins. Codes
        // run 1 to 9 through the checks below, and 10 means "other". Null entries and entries with
        // empty names are skipped, keeping their previous fileType.
        for (LocalFileInfo info : list) {
            if (info == null) continue;

            String name = info.name;
            if (TextUtils.isEmpty(name)) continue;

            // Lowercased so extension checks see one case, for example "REPORT.DOCX" is tested as
            // "report.docx".
            name = name.toLowerCase();
            if (FileExtensions.isWordDoc(name)) {
                info.fileType = 1;

            } else if (FileExtensions.isSpreadsheet(name)) {
                info.fileType = 2;

            } else if (FileExtensions.isPresentation(name)) {
                info.fileType = 3;

            } else if (FileExtensions.isPdf(name)) {
                info.fileType = 4;

            } else if (FileExtensions.isText(name)) {
                info.fileType = 5;
            } else if (FileExtensions.isArchive(name)) {
                info.fileType = 6;

            } else if (FileExtensions.isAudio(name)) {
                info.fileType = 7;

            } else if (FileExtensions.isMindMap(name)) {
                info.fileType = 8;

            } else if (FileExtensions.isApk(name)) {
                info.fileType = 9;
            } else {
                info.fileType = 10;
            }
        }
    }

    /**
     * Applies age, then user choice, then app rule, and marks every survivor checked for this
     * category. Files that are filtered out are not unchecked. Unlike getFilesForDisplay, the app
     * rule is always applied here.
     */
    public static List<LocalFileInfo> selectAndMarkFiles(List<LocalFileInfo> stringListHashMap, int category) {
        List<LocalFileInfo> list3 = FileInitHelper.filterByAgeRule(stringListHashMap, category);
        List<LocalFileInfo> list4 = FileInitHelper.filterByUserChoice(list3, category);
        List<LocalFileInfo> list5 = FileInitHelper.filterByAppRule(list4);
        for (LocalFileInfo e : list5) {
            ScanSettings.getInstance().setChecked(e.path, category, true);
        }
        return list5;
    }

    /**
     * 得到扫描结果
     * Get scan results
     *
     */
    public static List<LocalFileInfo> getFilesForDisplay(List<LocalFileInfo> list, int category, boolean isAppSelected) {
        // The app rule narrows the result only when the "_31" rule is on and the caller passes
        // isAppSelected true. Otherwise, the age and user-choice result is returned.
        List<LocalFileInfo> list2 = filterByAgeRule(list, category);
        List<LocalFileInfo> result = filterByUserChoice(list2, category);
        if (ScanSettings.getInstance().getRule(category + "_31")) {
            if (isAppSelected) {
                return filterByAppRule(result);
            } else {
                return result;
            }
        } else {
            return result;
        }
    }

    /**
     * 按应用规则过滤
     */
    public static List<LocalFileInfo> filterByAppRule(List<LocalFileInfo> originList) {
        // An empty input gives a new empty list. Because matchesAppRule rejects everything when
        // ScanSettings holds no rules, no rules also yields an empty list.
        if (CollectionUtils.isCollectionEmpty(originList)) {
            return new ArrayList<>();
        }
        List<LocalFileInfo> list = new ArrayList<>();
        for (int i = 0; i < originList.size(); i++) {
            LocalFileInfo fileInfo = originList.get(i);
            if (matchesAppRule(fileInfo)) {
                list.add(fileInfo);
            }
        }
        return list;
    }

    /**
     * A file matches when its name contains any rule keyword as a case-sensitive substring. The
     * rule list is re-read from ScanSettings for each file.
     */
    private static boolean matchesAppRule(LocalFileInfo fileInfo) {
        List<AppDirRule> rules = ScanSettings.getInstance().getResults();
        if (CollectionUtils.isCollectionEmpty(rules)) {
            return false;
        }
        for (int i = 0; i < rules.size(); i++) {
            AppDirRule r = rules.get(i);
            if (fileInfo.name.contains(r.keyword)) {
                return true;
            }
        }
        return false;
    }

    public static int countOversized(List<LocalFileInfo> combinedFiles) {
        if (CollectionUtils.isCollectionEmpty(combinedFiles)) {
            return 0;
        }
        int c = 0;
        for (int i = 0; i < combinedFiles.size(); i++) {
            LocalFileInfo e = combinedFiles.get(i);
            // Strictly greater, so a file exactly at the limit is not counted. getSizeLimit is
            // cheap after its first call.
            if (e.size > getSizeLimit()) {
                c++;
            }
        }
        return c;
    }

    /**
     *  计算最新的空间大小
     * @param list 存量文件
     * @param removeSize 去除文件大小
     * @param addSize 新增文件大小
     * @return 新增文件后，存量文件总大小
     */
    public static long calcTotalSizeDelta(List<LocalFileInfo> list, long removeSize, long addSize) {
        // Sums all sizes, then adds addSize and subtracts removeSize. Sizes 10 and 20 with remove
        // 5 and add 7 give 32. An empty list returns 0 regardless of the two deltas.
        if (CollectionUtils.isCollectionEmpty(list)) {
            return 0L;
        }
        long o = 0;
        for (int i = 0; i < list.size(); i++) {
            LocalFileInfo e = list.get(i);
            o += e.size;
        }
        return o + addSize - removeSize;
    }

    public static long getSizeLimit() {
        if (sizeLimit == null) {
            // The stored value is decoded with TextCodec, then decrypted, then parsed as a long.
            String sizeString = SharedPrefsSettings.getInstance().getString("F_I_L_E_B_A_C_K_U_P_S_I_Z_E_L_I_M_I_T", "");
            if (!TextUtils.isEmpty(sizeString) && sizeString.length() > 0) {
                String sizeStringDecrypt = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(sizeString));
                try {
                    sizeLimit = Long.valueOf(sizeStringDecrypt);
                } catch (Throwable thr) {
                    thr.printStackTrace();
                }
            } else {
                // Default 30 MiB: 30 × 1024 × 1024 = 31,457,280 bytes.
                sizeLimit = 30 * 1024 * 1024L;
            }
            // Null or non-positive values also fall back to the default. Once set, the value is
            // cached and the preference is not read again.
            if (sizeLimit == null || sizeLimit <= 0) {
                sizeLimit = 30 * 1024 * 1024L;
            }
        }
        return sizeLimit;
    }

    /**
     * Get the category of the file
     */
    public static List<KeyWordItem> getCategoryItems() {
        // Only fileType 1 to 4 yield items, and their order follows HashSet iteration. Each item's
        // count holds the type code, not a number of files.
        List<KeyWordItem> r = new ArrayList<>();

        List<LocalFileInfo> list = ScanSettings.getInstance().getAllFiles();
        HashSet<Integer> o = new HashSet<>();
        for (LocalFileInfo e : list) {
            o.add(e.fileType);
        }

        String s = "";
        for (Integer type : o) {
            switch (type) {
                case 1:
                    s = FileCategoryHelper.categoryNames[3];
                    break;
                case 3:
                    s = FileCategoryHelper.categoryNames[5];
                    break;
                case 4:
                    s = FileCategoryHelper.categoryNames[6];
                    break;
                case 2:
                    s = FileCategoryHelper.categoryNames[4];
                    break;
                default:
                    s = "";
                    break;
            }

            // The item is built even for an empty name, but only added when the name is non-empty.
            KeyWordItem item = new KeyWordItem(s);
            if (!TextUtils.isEmpty(s)) {
                item.setCount(type);
                r.add(item);
            }
        }
        return r;
    }

    /**
     * Unlike getCategoryItems, this covers all codes and emits them in a fixed order: 1, 3, 2, 4,
     * 5, 7, 8, 6, 9, 10. Each maps to categoryNames index 3, 5, 4, 6, 8, 9, 10, 7, 11, 12, and
     * each count again stores the type code.
     */
    public static List<KeyWordItem> buildCategoryItems(List<LocalFileInfo> files) {
        List<KeyWordItem> items = new ArrayList<>();

        HashSet<Integer> types = new HashSet<>();
        for (LocalFileInfo file : files) {
            types.add(file.fileType);
        }
        // 依次添加不同类别的关键字项
        // Add keyword items for different categories
        if (types.contains(1)) {
            String keyword = FileCategoryHelper.categoryNames[3];
            KeyWordItem item = new KeyWordItem(keyword);
            item.setCount(1);
            items.add(item);
        }

        if (types.contains(3)) {
            String keyword = FileCategoryHelper.categoryNames[5];
            KeyWordItem item = new KeyWordItem(keyword);
            item.setCount(3);
            items.add(item);
        }

        if (types.contains(2)) {
            String keyword = FileCategoryHelper.categoryNames[4];
            KeyWordItem item = new KeyWordItem(keyword);
            item.setCount(2);
            items.add(item);
        }

        if (types.contains(4)) {
            String keyword = FileCategoryHelper.categoryNames[6];
            KeyWordItem item = new KeyWordItem(keyword);
            item.setCount(4);
            items.add(item);
        }

        if (types.contains(5)) {
            String keyword = FileCategoryHelper.categoryNames[8];
            KeyWordItem item = new KeyWordItem(keyword);
            item.setCount(5);
            items.add(item);
        }
        if (types.contains(7)) {
            String keyword = FileCategoryHelper.categoryNames[9];
            KeyWordItem item = new KeyWordItem(keyword);
            item.setCount(7);
            items.add(item);
        }

        if (types.contains(8)) {
            String keyword = FileCategoryHelper.categoryNames[10];
            KeyWordItem item = new KeyWordItem(keyword);
            item.setCount(8);
            items.add(item);
        }


        if (types.contains(6)) {
            String keyword = FileCategoryHelper.categoryNames[7];
            KeyWordItem item = new KeyWordItem(keyword);
            item.setCount(6);
            items.add(item);
        }

        if (types.contains(9)) {
            String keyword = FileCategoryHelper.categoryNames[11];
            KeyWordItem item = new KeyWordItem(keyword);
            item.setCount(9);
            items.add(item);
        }

        if (types.contains(10)) {
            String keyword = FileCategoryHelper.categoryNames[12];
            KeyWordItem item = new KeyWordItem(keyword);
            item.setCount(10);
            items.add(item);
        }

        return items;
    }

    /**
     * Sorts the caller's list in place, newest first. Equal times return 0, and Collections.sort
     * is stable, so ties keep their previous relative order.
     */
    public static void sortByModifiedDesc(List<LocalFileInfo> temp) {
        Collections.sort(temp, new Comparator<LocalFileInfo>() {
            @Override
            public int compare(LocalFileInfo fileInfo1, LocalFileInfo fileInfo2) {
                // 比较两个FileInfo对象的修改时间
                return compareByTime(fileInfo1, fileInfo2);
            }

            // 按照修改时间进行比较，较新的排在前面
            public int compareByTime(LocalFileInfo fileInfo1, LocalFileInfo fileInfo2) {
                // Wrapping in Date gives the same ordering as comparing the raw millisecond
                // values.
                Date date1 = new Date(fileInfo1.time);
                Date date2 = new Date(fileInfo2.time);
                if (date1.before(date2)) {
                    return 1;
                } else if (date2.before(date1)) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Builds a new formatter per call and renders year-month-day in the device's default locale
     * and time zone.
     */
    public static String formatDate(long localFileInfo) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(new Date(localFileInfo));
    }

    /**
     * Maps source codes 1, 2 and 3 to labels. Any other code gives an empty string, which the
     * adapter treats as blank and replaces with the path-based music label.
     */
    public static String getSourceLabelByType(int from) {
        String label = "";
        switch (from) {
            case 1:
                label = "来自 微信";
                break;
            case 2:
                label = "来自 企业微信";
                break;
            case 3:
                label = "来自 QQ";
                break;
        }
        return label;
    }
}
