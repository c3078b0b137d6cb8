/*
 * Maps category titles to file lists and builds the per-category counts for app sources and file
 * types. getFilesByCategory compares the title against categoryNames. For most titles it rebuilds
 * FileListCache and filters it through FileFilterManager by source code or file-type code, while
 * two titles walk LocalUniqueIdMap's files directly. buildAppItems and buildTypeItems turn counts
 * into FileCategoryItem entries and skip any count that is not positive. sortGroupsByCount
 * reorders a list of AppDirRule groups in place by record count using GroupSortKey.
 */
package filecache;

import filescan.AppDirRule;
import filescan.ArrangeFileRecord;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.filescanner.FileScanManager;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import search.FileFilterManager;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * 文件分类
 */
public class FileCategoryHelper {
    /**
     * Titles are matched by position in getFilesByCategory and the build methods, so reordering or
     * inserting entries changes which filter a title selects: indexes 0-2 are app sources, 3-12
     * file types and 13-16 special views.
     */
    public static String[] categoryNames = new String[]{
            "QQ",
            "微信",
            "企业微信",
            "Word",
            "Excel",
            "PPT",
            "PDF",
            "ZIP",
            "TXT",
            "音乐",
            "XMind",
            "安装包",
            "其他",
            "智能分类",
            "其他app",
            "全部",
            "其他格式",
    };

    /**
     * Every filtered branch calls FileListCache.reloadAllFiles, so each call rebuilds the cache
     * and its per-type buckets. title must be non-null because equals is called on it. An unknown
     * title, and index 13, give a new empty list.
     */
    public static ArrayList<LocalFileInfo> getFilesByCategory(String title) {
        if (title.equals(categoryNames[0])) {
            // Source codes 3, 1 and 2 match the typeCode values that buildAppItems gives the same
            // titles.
            return FileFilterManager.getInstance().filterByFrom(FileListCache.reloadAllFiles(),
                    3);
        } else if (title.equals(categoryNames[1])) {
            return FileFilterManager.getInstance().filterByFrom(FileListCache.reloadAllFiles(),
                    1);
        } else if (title.equals(categoryNames[2])) {
            return FileFilterManager.getInstance().filterByFrom(FileListCache.reloadAllFiles(),
                    2);
        } else if (title.equals(categoryNames[3])) {
            // The type codes are the fileType values classifyFiles assigns: 1 Word, 2 spreadsheet,
            // 3 presentation, 4 PDF, 5 text, 6 archive, 7 audio, 8 mind map, 9 APK, 10 the rest.
            // ZIP (index 7) therefore uses 6 and TXT (index 8) uses 5.
            return FileFilterManager.getInstance().filterByType(FileListCache.reloadAllFiles(),
                    1);
        } else if (title.equals(categoryNames[4])) {
            return FileFilterManager.getInstance().filterByType(FileListCache.reloadAllFiles(),
                    2);
        } else if (title.equals(categoryNames[5])) {
            return FileFilterManager.getInstance().filterByType(FileListCache.reloadAllFiles(),
                    3);
        } else if (title.equals(categoryNames[6])) {
            return FileFilterManager.getInstance().filterByType(FileListCache.reloadAllFiles(),
                    4);
        } else if (title.equals(categoryNames[7])) {
            return FileFilterManager.getInstance().filterByType(FileListCache.reloadAllFiles(),
                    6);
        } else if (title.equals(categoryNames[8])) {
            return FileFilterManager.getInstance().filterByType(FileListCache.reloadAllFiles(),
                    5);
        } else if (title.equals(categoryNames[9])) {
            return FileFilterManager.getInstance().filterByType(FileListCache.reloadAllFiles(),
                    7);
        } else if (title.equals(categoryNames[10])) {
            return FileFilterManager.getInstance().filterByType(FileListCache.reloadAllFiles(),
                    8);
        } else if (title.equals(categoryNames[11])) {
            return FileFilterManager.getInstance().filterByType(FileListCache.reloadAllFiles(),
                    9);
        } else if (title.equals(categoryNames[12])) {
            return FileFilterManager.getInstance().filterByType(FileListCache.reloadAllFiles(),
                    10);
        } else if (title.equals(categoryNames[13])) {
            return new ArrayList<>();
        } else if (title.equals(categoryNames[14])) {
            ArrayList<LocalFileInfo> localFileInfos = new ArrayList<>();
            // Reads LocalUniqueIdMap instead of FileListCache and keeps source code 4, the same
            // from value that addCloudFile assigns.
            for (LocalFileInfo localFileInfo : LocalUniqueIdMap.getInstance().getLocalFiles()) {
                if (localFileInfo.from == 4) {
                    localFileInfos.add(localFileInfo);
                }
            }
            return localFileInfos;
        } else if (title.equals(categoryNames[15])) {
            FileListCache.markDirty();
            // Returns the cache's shared list itself, which the next reload clears and refills.
            return FileListCache.reloadAllFiles();
        } else if (title.equals(categoryNames[16])) {
            ArrayList<LocalFileInfo> localFileInfos = new ArrayList<>();
            for (LocalFileInfo localFileInfo : LocalUniqueIdMap.getInstance().getLocalFiles()) {
                // Keeps every file whose fileType is outside 1-4, so text, archives, audio and all
                // remaining types are returned together.
                if (localFileInfo.fileType != 1 && localFileInfo.fileType != 4
                        && localFileInfo.fileType != 2 && localFileInfo.fileType != 3) {
                    localFileInfos.add(localFileInfo);
                }
            }
            return localFileInfos;
        }
        return new ArrayList<>();
    }

    /**
     * 构建APP类型类型分类统计信息
     */
    ArrayList<FileCategoryItem> buildAppItems() {
        // The total comes from a fresh reload, but the three source counts come from
        // FileScanManager, so other is only the remainder. If the source counts exceed the total
        // it goes negative and that item is skipped. Example: 100 files with 40, 10 and 30 by
        // source gives other = 20.
        int all = FileListCache.reloadAllFiles().size();
        int wx = FileScanManager.getWeChatCount();
        int wxwork = FileScanManager.getWeworkCount();
        int qq = FileScanManager.getQqCount();
        int other = all - wx - wxwork - qq;

        ArrayList<FileCategoryItem> list = new ArrayList<>();

        // Entries are appended in a fixed order (all, the three sources, then the remainder) and
        // only when their count is positive, so a source with no files leaves no entry.
        if (all > 0) {
            FileCategoryItem item = new FileCategoryItem();
            item.count = all;
            item.title = categoryNames[15];
            list.add(item);
        }

        if (wx > 0) {
            FileCategoryItem item = new FileCategoryItem();
            item.typeCode = 1;
            item.count = wx;
            item.title = categoryNames[1];
            list.add(item);
        }

        if (qq > 0) {
            FileCategoryItem item = new FileCategoryItem();
            item.typeCode = 3;
            item.count = qq;
            item.title = categoryNames[0];
            list.add(item);
        }

        if (wxwork > 0) {
            FileCategoryItem item = new FileCategoryItem();
            item.typeCode = 2;
            item.count = wxwork;
            item.title = categoryNames[2];
            list.add(item);
        }

        if (other > 0) {
            FileCategoryItem item = new FileCategoryItem();
            item.count = other;
            item.title = categoryNames[14];
            list.add(item);
        }
        return list;
    }

    /**
     * 构建文件类型分类统计信息
     */
    ArrayList<FileCategoryItem> buildTypeItems() {

        // These sizes read the buckets filled by the last reloadAllFiles. getCategoryItems calls
        // buildAppItems first, and that call reloads, so the buckets are current here. Without any
        // earlier reload all four are 0.
        int word = FileListCache.getWordFiles().size();
        int pdf = FileListCache.getPdfFiles().size();
        int excel = FileListCache.getExcelFiles().size();
        int ppt = FileListCache.getPptFiles().size();

        ArrayList<FileCategoryItem> list = new ArrayList<>();

        // word 贴在开头
        if (word > 0) {
            FileCategoryItem item = new FileCategoryItem();
            item.typeCode = 4;
            item.count = word;
            item.title = categoryNames[3];
            list.add(item);
        }

        // pdf 贴在第二
        if (pdf > 0) {
            FileCategoryItem item = new FileCategoryItem();
            item.typeCode = 7;
            item.count = pdf;
            item.title = categoryNames[6];
            list.add(item);
        }

        if (excel > 0) {
            FileCategoryItem item = new FileCategoryItem();
            item.typeCode = 5;
            item.title = categoryNames[4];
            item.count = excel;
            list.add(item);
        }

        if (ppt > 0) {
            FileCategoryItem item = new FileCategoryItem();
            item.typeCode = 6;
            item.count = ppt;
            item.title = categoryNames[5];
            list.add(item);
        }

        // Remainder after the four document types, taken from the same reload. Example: 50 files
        // with 10 Word, 5 PDF, 3 spreadsheet and 2 presentation give 30.
        int other = FileListCache.reloadAllFiles().size()
                - word - pdf - excel - ppt;
        if (other > 0) {
            FileCategoryItem item = new FileCategoryItem();
            item.count = other;
            item.title = categoryNames[16];
            list.add(item);
        }
        return list;

    }


    /**
     * 按文件条数降序排序 List 中的元素。
     */
    void sortGroupsByCount(ArrayList<AppDirRule> groups) {
        // Null or empty input is left untouched.
        if (groups == null || groups.isEmpty()) {
            return;
        }

        // Keys sort by GroupSortKey: more records first, then the higher original index first.
        // Indexes are unique, so the set drops no key. Example: record counts 2, 5, 2 at indexes
        // 0, 1, 2 come out as indexes 1, 2, 0.
        TreeSet<GroupSortKey> tree = new TreeSet<>();
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            AppDirRule group = groups.get(i);
            ArrayList<ArrangeFileRecord> records = group.fileRecords;
            if (records != null && !records.isEmpty()) {
                GroupSortKey key = new GroupSortKey();
                key.index = i;
                key.count = records.size();
                tree.add(key);
            } else {
                // A group with null or empty records still gets a key, with count 0, so it stays
                // in the list and sorts after groups that have records.
                GroupSortKey key = new GroupSortKey();
                key.index = i;
                key.count = 0;
                tree.add(key);
            }
        }

        // 按序从原始 List 中取出元素
        ArrayList<AppDirRule> sorted = new ArrayList<>(size);
        for (GroupSortKey key : tree) {
            sorted.add(groups.get(key.index));
        }

        // The caller's list object is refilled in place, so every holder of that reference sees
        // the new order.
        groups.clear();
        groups.addAll(sorted);
    }
}
