/*
 * Sends usage-reporting events through SoftUseUploadController after a file scan, each made of an
 * event id and an array of string parameters. reportScan runs four steps in order: totals of the
 * result against all scanned files, the filter selections, the time and item options per category,
 * and one event per result file. Categories and option switches are read from the ScanSettings
 * singleton on every call. summarize, buildTimeOptions and collectItemNames turn that state into
 * parameter arrays.
 */
package app.filesearch;

import app.report2.SoftUseUploadController;
import com.tencent.belnonor.file.ui.search.init.FileGroupInfo;
import com.tencent.belnonor.file.ui.search.init.FileInitHelper;
import com.tencent.belnonor.file.ui.search.init.ScanSettings;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import file.StorageCountUtils;
import search.KeyWordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据打点
 */
public class SearchStatReporter {

    /**
     * 扫描后，打点
     */
    public static void reportScan(List<LocalFileInfo> result) {

        // 扫描结果
        SoftUseUploadController.reportStringParams(36722, false, summarize(result, ScanSettings.getInstance().getAllFiles()));

        // 筛选项
        reportFilters();

        // 各大类的时间和类型选项
        reportCategories();

        // 记录每个文件的名称和大小
        reportFiles(result);
    }

    /**
     * Sends one event per category, with the event id chosen by selectedIndex. Only indexes 0 to 3
     * have an id, so other categories send nothing. Each event lists the enabled time options
     * first, then the selected item names.
     */
    public static void reportCategories() {
        List<FileGroupInfo> categories = ScanSettings.getInstance().getCategories();

        for (FileGroupInfo item : categories) {
            switch (item.selectedIndex) {
                case 0: {
                    List<String> arr = new ArrayList<>();
                    arr.addAll(buildTimeOptions(item));
                    arr.addAll(collectItemNames(item));
                    SoftUseUploadController.reportStringParams(36735, false, arr.toArray(new String[0]));
                    break;
                }
                case 1: {
                    List<String> arr = new ArrayList<>();
                    arr.addAll(buildTimeOptions(item));
                    arr.addAll(collectItemNames(item));
                    SoftUseUploadController.reportStringParams(36736, false, arr.toArray(new String[0]));
                    break;
                }
                case 2: {
                    List<String> arr = new ArrayList<>();
                    arr.addAll(buildTimeOptions(item));
                    arr.addAll(collectItemNames(item));
                    SoftUseUploadController.reportStringParams(36737, false, arr.toArray(new String[0]));
                    break;
                }
                case 3: {
                    List<String> arr = new ArrayList<>();
                    arr.addAll(buildTimeOptions(item));
                    arr.addAll(collectItemNames(item));
                    SoftUseUploadController.reportStringParams(36738, false, arr.toArray(new String[0]));
                    break;
                }
            }
        }
    }

    /**
     * Sends one event per file with its name and formatted size; an empty result sends nothing.
     */
    public static void reportFiles(List<LocalFileInfo> result) {
        for (LocalFileInfo file : result) {
            String size = StorageCountUtils.formatSizeSpaced(file.size);
            SoftUseUploadController.reportStringParams(36733, false, file.name, size);
        }
    }

    /**
     * Walks every category once, collecting the names of checked categories and sending a
     * selection summary when selectedIndex is 0 to 8. A category with another index gets no
     * summary, but its name is still collected if checked.
     */
    public static void reportFilters() {
        List<FileGroupInfo> categories = ScanSettings.getInstance().getCategories();
        List<String> checkedCategoryNames = new ArrayList<>();

        for (FileGroupInfo item : categories) {
            if (item.checked) checkedCategoryNames.add(item.displayName);
            switch (item.selectedIndex) {
                case 0: {
                    // Compares the category's selected files with all of its files, as count and
                    // size of each.
                    SoftUseUploadController.reportStringParams(36724, false, summarize(item.selectedItems, item.items));
                    break;
                }
                case 1: {
                    SoftUseUploadController.reportStringParams(36725, false, summarize(item.selectedItems, item.items));
                    break;
                }
                case 2: {
                    SoftUseUploadController.reportStringParams(36726, false, summarize(item.selectedItems, item.items));
                    break;
                }
                case 3: {
                    SoftUseUploadController.reportStringParams(36727, false, summarize(item.selectedItems, item.items));
                    break;
                }
                case 4: {
                    SoftUseUploadController.reportStringParams(36728, false, summarize(item.selectedItems, item.items));
                    break;
                }
                case 5: {
                    SoftUseUploadController.reportStringParams(36729, false, summarize(item.selectedItems, item.items));
                    break;
                }
                case 6: {
                    SoftUseUploadController.reportStringParams(36730, false, summarize(item.selectedItems, item.items));
                    break;
                }
                case 7: {
                    SoftUseUploadController.reportStringParams(36731, false, summarize(item.selectedItems, item.items));
                    break;
                }
                case 8: {
                    SoftUseUploadController.reportStringParams(36732, false, summarize(item.selectedItems, item.items));
                    break;
                }
            }
        }

        // Sent once after the loop, with names in category order; if nothing is checked, the array
        // is empty.
        SoftUseUploadController.reportStringParams(36723, false, checkedCategoryNames.toArray(new String[0]));
    }

    /**
     * Returns labels for the enabled time switches, read under keys built from the category index;
     * for example, index 2 gives 2_100, 2_101 and 2_102.
     */
    private static List<String> buildTimeOptions(FileGroupInfo item) {
        List<String> options = new ArrayList<>();

        Boolean all = ScanSettings.getInstance().getSwitch(item.selectedIndex + "_100");
        Boolean month = ScanSettings.getInstance().getSwitch(item.selectedIndex +  "_101");
        Boolean quart = ScanSettings.getInstance().getSwitch(item.selectedIndex +  "_102");

        // If any of the three switches is unset, no label is added, even when the others are on.
        if (all != null && month != null && quart != null) {
            if (all) options.add("全部");
            if (month) options.add("三个月内");
            if (quart) options.add("三个月前");
        }

        return options;
    }

    /**
     * Returns the keywords whose option is on, checking a leading all-items entry and then the
     * category's keyword items.
     */
    private static List<String> collectItemNames(FileGroupInfo item) {
        List<KeyWordItem> items = new ArrayList<>();
        List<String> selectedFileNames = new ArrayList<>();
        KeyWordItem allItem = new KeyWordItem("全部");
        // The count becomes the option key suffix, so for category 1 this entry is looked up as
        // 1_20.
        allItem.setCount(20);
        items.add(allItem);

        // Index 3 takes its keywords from getCategoryItems; other indexes build them from the
        // category's own items.
        if (item.selectedIndex == 3) {
            items.addAll(FileInitHelper.getCategoryItems());
        } else {
            items.addAll(FileInitHelper.buildCategoryItems(item.items));
        }

        for (int i = 0; i < items.size(); i++) {
            KeyWordItem keyWordItem = items.get(i);
            // The key joins category index and item count, so index 0 and count 5 give 0_5; an
            // unset option counts as off.
            Boolean opt = ScanSettings.getInstance().getOption(item.selectedIndex + "_" + keyWordItem.getCount());
            if (opt != null && opt) {
                selectedFileNames.add(keyWordItem.getKeyWord());
            }
        }

        return selectedFileNames;
    }

    /**
     * Sums sizes in a long over both lists. For a result of files of 100 and 200 bytes, out of
     * three files totalling 1000, the result is 2, 300 formatted, 3 and 1000 formatted.
     */
    private static String[] summarize(List<LocalFileInfo> result, List<LocalFileInfo> allFiles) {
        long size = 0;
        long allSize = 0;

        for (LocalFileInfo file : result) {
            size += file.size;
        }

        for (LocalFileInfo file : allFiles) {
            allSize += file.size;
        }

        return new String[]{String.valueOf(result.size()), StorageCountUtils.formatSizeSpaced(size), String.valueOf(allFiles.size()), StorageCountUtils.formatSizeSpaced(allSize)};
    }
}
