/*
 * Keeps process-wide state for a file scan screen in a lazily created singleton: nine file groups
 * in fixed slots 0 to 8, plus maps of per-file check marks and keyed boolean settings.
 * getCategories builds any missing group from scanner or cache data on first call and returns
 * those that hold files, while getCategory and setCategory read or replace a slot directly.
 * getSelectedFiles and getAllFiles merge the built groups into one list without duplicates.
 * loadFileList reloads the cached file list, uploads it, and stores the returned rules for
 * getResults. clear drops every map and group so the next calls rebuild them, but leaves the
 * stored rules in place.
 */
package com.tencent.belnonor.file.ui.search.init;

import android.util.Log;

import androidx.annotation.Nullable;

import filescan.AppDirRule;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.filescanner.WeChatFileScanner;
import filecache.FileListCache;
import scanner.ScannedFileUploader;
import app.util4.CollectionUtils;
import app.util4.MainThread2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ScanSettings {
    /**
     * Volatile is what makes the double-checked locking in getInstance sound under the Java memory
     * model, so no thread sees the reference before the constructor has finished.
     */
    private static volatile ScanSettings instance;

    /**
     * Keyed by file path with the group index appended, e.g. "/sdcard/a.pdf" in group 3 gives
     * "/sdcard/a.pdf3"; a missing key reads as unchecked.
     */
    private HashMap<String, Boolean> checkedFlags;
    /**
     * The settings maps use keys of group index, underscore and a numeric code, such as "2_101",
     * and get default entries for indices 0 to 3 only when first created by their getter.
     */
    private HashMap<String, Boolean> switchFlags;
    private HashMap<String, Boolean> optionFlags;
    private HashMap<String, Boolean> ruleFlags;
    /**
     * Visited flags keyed by group index rather than by string.
     */
    private HashMap<Integer, Boolean> visitedCategories;

    /**
     * One slot per group index 0 to 8; null means not built yet, and getCategories fills any null
     * slot.
     */
    private FileGroupInfo wechatCategory;
    private FileGroupInfo qqCategory;
    private FileGroupInfo enterpriseCategory;
    private FileGroupInfo mixedCategory;
    private FileGroupInfo category4;
    private FileGroupInfo xmindCategory;
    private FileGroupInfo category6;
    private FileGroupInfo category7;
    private FileGroupInfo category8;

    /**
     * Starts as an empty list and is only replaced with non-null upload data, so getResults never
     * returns null.
     */
    private List<AppDirRule> results = new ArrayList<>();

    /**
     * Each map is nulled rather than just emptied, so the lazy getters below seed their default
     * entries again on the next read; nulling the group slots makes getCategories rescan. results
     * is left as it was.
     */
    public void clear() {
        if (checkedFlags != null) {
            checkedFlags.clear();
            checkedFlags = null;
        }
        if (switchFlags != null) {
            switchFlags.clear();
            switchFlags = null;
        }
        if (optionFlags != null) {
            optionFlags.clear();
            optionFlags = null;
        }
        if (ruleFlags != null) {
            ruleFlags.clear();
            ruleFlags = null;
        }
        if (visitedCategories != null) {
            visitedCategories.clear();
            visitedCategories = null;
        }
        wechatCategory = null;
        qqCategory = null;
        enterpriseCategory = null;
        mixedCategory = null;
        category4 = null;
        xmindCategory = null;
        category6 = null;
        category7 = null;
        category8 = null;
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static ScanSettings getInstance() {
        if (instance == null) {
            synchronized (ScanSettings.class) {
                if (instance == null) {
                    instance = new ScanSettings();
                }
            }
        }
        return instance;
    }


    /**
     * The reload and the upload both run inside a runnable given to MainThread2.runOnMainThread,
     * so this method returns before results changes and a getResults call made right after may
     * still see the earlier list.
     */
    public void loadFileList() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<LocalFileInfo> list = FileListCache.reloadAllFiles();
                Log.i("FileNameTest", "SM DATA: " + list.size());
                new ScannedFileUploader().uploadFileList(list, new ScannedFileUploader.UploadCallback() {
                    @Override
                    public void onFailure() {
                        Log.i("FileNameTest", "onFail: ");
                    }

                    @Override
                    public void onSuccess(@Nullable ArrayList<AppDirRule> data) {
                        // A failure or a null payload leaves the previous results list in place.
                        if (data != null) {
                            Log.i("FileNameTest", "onSuccess: " + data.size());
                            results = data;
                        }
                    }
                });
            }
        });
    }

    /**
     * Any index outside 0 to 8 returns null, as does a slot that has not been built yet.
     */
    public FileGroupInfo getCategory(int index) {
        FileGroupInfo result = null;
        switch (index) {
            case 0:
                result = wechatCategory;
                break;
            case 1:
                result = qqCategory;
                break;
            case 2:
                result = enterpriseCategory;
                break;
            case 3:
                result = mixedCategory;
                break;
            case 4:
                result = category4;
                break;
            case 5:
                result = xmindCategory;
                break;
            case 6:
                result = category6;
                break;
            case 7:
                result = category7;
                break;
            case 8:
                result = category8;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * An index outside 0 to 8 is ignored. Setting a slot to null makes getCategories rebuild it on
     * its next call, and a group whose expanded is false is left out of that list.
     */
    public void setCategory(int index, FileGroupInfo group) {
        switch (index) {
            case 0:
                wechatCategory = group;
                break;
            case 1:
                qqCategory = group;
                break;
            case 2:
                enterpriseCategory = group;
                break;
            case 3:
                mixedCategory = group;
                break;
            case 4:
                category4 = group;
                break;
            case 5:
                xmindCategory = group;
                break;
            case 6:
                category6 = group;
                break;
            case 7:
                category7 = group;
                break;
            case 8:
                category8 = group;
                break;
            default:
                break;
        }
    }

    /**
     * Walks slots 0 to 8 in order, creating each missing group once, and returns only groups whose
     * expanded flag is true, which the creators set when the group has at least one file. Built
     * groups stay cached, so later calls do not rescan. An exception stops the walk and is only
     * printed: if slot 2's scan throws, the list holds at most slots 0 and 1, and slots 2 to 8
     * stay null until the next call.
     */
    public List<FileGroupInfo> getCategories() {
        List<FileGroupInfo> categories = new ArrayList<>();
        try {
            if (wechatCategory == null) {
                wechatCategory = createWeChatCategory();
            }
            if (wechatCategory.expanded) {
                categories.add(wechatCategory);
            }

            if (qqCategory == null) {
                qqCategory = createQQCategory();
            }
            if (qqCategory.expanded) {
                categories.add(qqCategory);
            }

            if (enterpriseCategory == null) {
                enterpriseCategory = createEnterpriseCategory();
            }
            if (enterpriseCategory.expanded) {
                categories.add(enterpriseCategory);
            }

            if (mixedCategory == null) {
                mixedCategory = createMixedCategory();
            }
            if (mixedCategory.expanded) {
                categories.add(mixedCategory);
            }

            if (category4 == null) {
                category4 = createCategory4();
            }
            if (category4.expanded) {
                categories.add(category4);
            }

            if (xmindCategory == null) {
                xmindCategory = createXmindCategory();
            }
            if (xmindCategory.expanded) {
                categories.add(xmindCategory);
            }

            if (category6 == null) {
                category6 = createCategory6();
            }
            if (category6.expanded) {
                categories.add(category6);
            }

            if (category7 == null) {
                category7 = createCategory7();
            }
            if (category7.expanded) {
                categories.add(category7);
            }

            if (category8 == null) {
                category8 = createCategory8();
            }
            if (category8.expanded) {
                categories.add(category8);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return categories;
    }

    /**
     * For each built group, keeps the entries of selectedItems whose check mark, looked up with
     * that group's own index, is set, so a file counts only if it was checked in the group it is
     * listed under. The HashSet merges files that are equal across groups by LocalFileInfo's
     * equals and hashCode, and the result follows the set's order, not the slots. Unbuilt slots
     * add nothing.
     */
    public List<LocalFileInfo> getSelectedFiles() {
        HashSet<LocalFileInfo> files = new HashSet<>();
        if (wechatCategory != null) {
            for (int i = 0; i < wechatCategory.selectedItems.size(); i++) {
                LocalFileInfo item = wechatCategory.selectedItems.get(i);
                if (isChecked(item.path, 0)) {
                    files.add(item);
                }
            }
        }
        if (qqCategory != null) {
            for (int i = 0; i < qqCategory.selectedItems.size(); i++) {
                LocalFileInfo item = qqCategory.selectedItems.get(i);
                if (isChecked(item.path, 1)) {
                    files.add(item);
                }
            }
        }
        if (enterpriseCategory != null) {
            for (int i = 0; i < enterpriseCategory.selectedItems.size(); i++) {
                LocalFileInfo item = enterpriseCategory.selectedItems.get(i);
                if (isChecked(item.path, 2)) {
                    files.add(item);
                }
            }
        }
        if (mixedCategory != null) {
            for (int i = 0; i < mixedCategory.selectedItems.size(); i++) {
                LocalFileInfo item = mixedCategory.selectedItems.get(i);
                if (isChecked(item.path, 3)) {
                    files.add(item);
                }
            }
        }
        if (category4 != null) {
            for (int i = 0; i < category4.selectedItems.size(); i++) {
                LocalFileInfo item = category4.selectedItems.get(i);
                if (isChecked(item.path, 4)) {
                    files.add(item);
                }
            }
        }
        if (xmindCategory != null) {
            for (int i = 0; i < xmindCategory.selectedItems.size(); i++) {
                LocalFileInfo item = xmindCategory.selectedItems.get(i);
                if (isChecked(item.path, 5)) {
                    files.add(item);
                }
            }
        }
        if (category6 != null) {
            for (int i = 0; i < category6.selectedItems.size(); i++) {
                LocalFileInfo item = category6.selectedItems.get(i);
                if (isChecked(item.path, 6)) {
                    files.add(item);
                }
            }
        }
        if (category7 != null) {
            for (int i = 0; i < category7.selectedItems.size(); i++) {
                LocalFileInfo item = category7.selectedItems.get(i);
                if (isChecked(item.path, 7)) {
                    files.add(item);
                }
            }
        }
        if (category8 != null) {
            for (int i = 0; i < category8.selectedItems.size(); i++) {
                LocalFileInfo item = category8.selectedItems.get(i);
                if (isChecked(item.path, 8)) {
                    files.add(item);
                }
            }
        }
        return new ArrayList<>(files);
    }

    /**
     * Unions the full items of every built group, ignoring check marks and selections; equal files
     * are merged the same way and order is not kept.
     */
    public List<LocalFileInfo> getAllFiles() {
        HashSet<LocalFileInfo> files = new HashSet<>();
        if (wechatCategory != null) {
            files.addAll(wechatCategory.items);
        }
        if (qqCategory != null) {
            files.addAll(qqCategory.items);
        }
        if (enterpriseCategory != null) {
            files.addAll(enterpriseCategory.items);
        }
        if (mixedCategory != null) {
            files.addAll(mixedCategory.items);
        }
        if (category4 != null) {
            files.addAll(category4.items);
        }
        if (xmindCategory != null) {
            files.addAll(xmindCategory.items);
        }
        if (category6 != null) {
            files.addAll(category6.items);
        }
        if (category7 != null) {
            files.addAll(category7.items);
        }
        if (category8 != null) {
            files.addAll(category8.items);
        }
        return new ArrayList<>(files);
    }

    /**
     * Slot 0 takes the scanner's files, passes them through
     * FileInitHelper.filterOutCloudDuplicates, then asks selectAndMarkFiles for a selection with
     * index 0. A non-empty selection sets hidden, switches folderPath to the first label and
     * becomes selectedItems; otherwise every file is selectedItems. Example: 10 files with 3
     * chosen gives count 10, hidden true and 3 selectedItems; 10 files with none chosen gives
     * hidden false and all 10 as selectedItems.
     */
    private FileGroupInfo createWeChatCategory() {
        FileGroupInfo result = new FileGroupInfo();
        List<LocalFileInfo> files = WeChatFileScanner.getAllFiles();
        files = FileInitHelper.filterOutCloudDuplicates(files);
        List<LocalFileInfo> selectedFiles = FileInitHelper.selectAndMarkFiles(files, 0);
        boolean hidden = !CollectionUtils.isCollectionEmpty(selectedFiles);
        result.hidden = hidden;
        result.folderPath = hidden ? "已精选最近3个月内重要文件" : "微信接收、收藏的文件";
        result.subtitle = "微信接收、收藏的文件";
        result.items = files;
        result.count = files.size();
        // expanded decides whether getCategories lists this group, so an empty scan keeps it out
        // of the list.
        result.expanded = files.size() != 0;
        result.selectedItems = hidden ? selectedFiles : files;
        result.checked = true;
        result.displayName = "";
        result.selectedIndex = 0;
        return result;
    }

    /**
     * Slot 1 repeats the slot 0 steps with index 1, its own scanner and labels; items and count
     * hold the whole filtered list, not the selection.
     */
    private FileGroupInfo createQQCategory() {
        FileGroupInfo result = new FileGroupInfo();
        List<LocalFileInfo> files = com.tencent.belnonor.filescanner.QqFileScanner.getAllFiles();
        files = FileInitHelper.filterOutCloudDuplicates(files);

        List<LocalFileInfo> selectedFiles = FileInitHelper.selectAndMarkFiles(files, 1);
        boolean hidden = !CollectionUtils.isCollectionEmpty(selectedFiles);
        result.hidden = hidden;
        result.folderPath = hidden ? "已精选最近3个月内重要文件" : "QQ接收、收藏的文件";
        result.subtitle = "QQ接收、收藏的文件";
        result.items = files;
        result.count = files.size();
        result.selectedItems = hidden ? selectedFiles : files;
        result.expanded = files.size() != 0;
        result.checked = true;
        result.displayName = "";
        result.selectedIndex = 1;
        return result;
    }

    /**
     * Slot 2 repeats the same steps with index 2 and also sets a non-empty displayName.
     */
    private FileGroupInfo createEnterpriseCategory() {
        FileGroupInfo result = new FileGroupInfo();
        List<LocalFileInfo> files = com.tencent.belnonor.filescanner.WeworkFileScanner.getAllFiles();
        files = FileInitHelper.filterOutCloudDuplicates(files);

        List<LocalFileInfo> selectedFiles = FileInitHelper.selectAndMarkFiles(files, 2);
        boolean hidden = !CollectionUtils.isCollectionEmpty(selectedFiles);
        result.hidden = hidden;
        result.folderPath = hidden ? "已精选最近3个月内重要文件" : "企业微信接收、收藏的文件";
        result.subtitle = "企业微信接收、收藏的文件";
        result.items = files;
        result.count = files.size();
        result.selectedItems = hidden ? selectedFiles : files;
        result.expanded = files.size() != 0;
        result.checked = true;
        result.displayName = "企业微信文件";
        result.selectedIndex = 2;
        return result;
    }

    /**
     * Slot 3 joins four FileListCache lists with addAll, word, spreadsheet, slide and PDF files in
     * that order, before the same filtering and selection with index 3; with no selection,
     * folderPath and subtitle are empty strings.
     */
    private FileGroupInfo createMixedCategory() {
        FileGroupInfo result = new FileGroupInfo();
        List<LocalFileInfo> files = new ArrayList<>();
        files.addAll(FileListCache.getWordFiles());
        files.addAll(FileListCache.getExcelFiles());
        files.addAll(FileListCache.getPptFiles());
        files.addAll(FileListCache.getPdfFiles());
        files = FileInitHelper.filterOutCloudDuplicates(files);

        List<LocalFileInfo> selectedFiles = FileInitHelper.selectAndMarkFiles(files, 3);
        boolean hidden = !CollectionUtils.isCollectionEmpty(selectedFiles);
        result.hidden = hidden;
        result.folderPath = hidden ? "已精选最近3个月内重要文件" : "";
        result.subtitle = "";
        result.items = files;
        result.selectedItems = hidden ? selectedFiles : files;
        result.count = files.size();
        result.expanded = files.size() != 0;
        result.checked = true;
        result.displayName = "";
        result.selectedIndex = 3;
        return result;
    }

    /**
     * Slots 4 to 8 take a list straight from FileInitHelper.getFilesByCategory with a code that
     * differs from the slot number, here 7 for slot 4, skip the filtering and selection steps, and
     * leave selectedItems and checked at FileGroupInfo's initial values.
     */
    private FileGroupInfo createCategory4() {
        FileGroupInfo result = new FileGroupInfo();
        List<LocalFileInfo> files = FileInitHelper.getFilesByCategory(7);
        result.folderPath = "";
        result.items = files;
        result.count = files.size();
        result.expanded = files.size() != 0;
        result.hidden = false;
        result.displayName = "";
        result.selectedIndex = 4;
        return result;
    }

    /**
     * Slot 5 uses code 8 and is the only one of slots 4 to 8 with a displayName.
     */
    private FileGroupInfo createXmindCategory() {
        FileGroupInfo result = new FileGroupInfo();
        List<LocalFileInfo> files = FileInitHelper.getFilesByCategory(8);
        result.folderPath = "";
        result.items = files;
        result.count = files.size();
        result.expanded = files.size() != 0;
        result.hidden = false;
        result.displayName = "Xmind";
        result.selectedIndex = 5;
        return result;
    }

    /**
     * Slot 6 uses code 6.
     */
    private FileGroupInfo createCategory6() {
        FileGroupInfo result = new FileGroupInfo();
        List<LocalFileInfo> files = FileInitHelper.getFilesByCategory(6);
        result.folderPath = "";
        result.items = files;
        result.count = files.size();
        result.expanded = files.size() != 0;
        result.hidden = false;
        result.displayName = "";
        result.selectedIndex = 6;
        return result;
    }

    /**
     * Slot 7 uses code 9.
     */
    private FileGroupInfo createCategory7() {
        FileGroupInfo result = new FileGroupInfo();
        List<LocalFileInfo> files = FileInitHelper.getFilesByCategory(9);
        result.folderPath = "";
        result.items = files;
        result.count = files.size();
        result.expanded = files.size() != 0;
        result.hidden = false;
        result.displayName = "";
        result.selectedIndex = 7;
        return result;
    }

    /**
     * Slot 8 uses code 10.
     */
    private FileGroupInfo createCategory8() {
        FileGroupInfo result = new FileGroupInfo();
        List<LocalFileInfo> files = FileInitHelper.getFilesByCategory(10);
        result.folderPath = "";
        result.items = files;
        result.count = files.size();
        result.expanded = files.size() != 0;
        result.hidden = false;
        result.displayName = "";
        result.selectedIndex = 8;
        return result;
    }

    /**
     * Because the key is path plus index, one file keeps a separate mark per group: "/d/x.pdf"
     * checked in group 0 still reads false for group 3. A key never set returns false instead of
     * unboxing a null Boolean.
     */
    public boolean isChecked(String path, int categoryIndex) {
        if (checkedFlags == null) {
            checkedFlags = new HashMap<>();
        }
        if (checkedFlags.get(path + categoryIndex) == null) {
            return false;
        }
        return checkedFlags.get(path + categoryIndex);
    }

    /**
     * Writes under the same concatenated key isChecked reads; unchecking stores false rather than
     * removing the entry.
     */
    public void setChecked(String path, int categoryIndex, boolean checked) {
        if (checkedFlags == null) {
            checkedFlags = new HashMap<>();
        }
        checkedFlags.put(path + categoryIndex, checked);
    }

    /**
     * On first creation seeds keys "0_100" through "3_102" with false, true and false for codes
     * 100, 101 and 102. Any other key returns null, so a caller unboxing to boolean must ask for a
     * seeded or set key. If setSwitch runs before the first getSwitch, the map already exists and
     * the defaults are never seeded.
     */
    public Boolean getSwitch(String key) {
        if (switchFlags == null) {
            switchFlags = new HashMap<>();

            for (int i = 0; i <= 3; i++) {
                switchFlags.put(i + "_100", false);
                switchFlags.put(i + "_101", true);
                switchFlags.put(i + "_102", false);
            }
        }
        return switchFlags.get(key);
    }

    public void setSwitch(String key, boolean enabled) {
        if (switchFlags == null) {
            switchFlags = new HashMap<>();
        }
        switchFlags.put(key, enabled);
    }

    /**
     * For group indices 0 to 3, seeds code 20 off, codes 1, 2, 3, 4 and 7 on, and codes 5, 6, 8, 9
     * and 10 off; e.g. getOption("1_3") is true on first read. Unseeded keys return null, and as
     * with switches, an earlier setOption skips the seeding.
     */
    public Boolean getOption(String key) {
        if (optionFlags == null) {
            optionFlags = new HashMap<>();
            for (int i = 0; i <= 3; i++) {
                optionFlags.put(i + "_20", false);
                optionFlags.put(i + "_1", true);
                optionFlags.put(i + "_2", true);
                optionFlags.put(i + "_3", true);
                optionFlags.put(i + "_4", true);
                optionFlags.put(i + "_7", true);
                optionFlags.put(i + "_5", false);
                optionFlags.put(i + "_8", false);
                optionFlags.put(i + "_6", false);
                optionFlags.put(i + "_9", false);
                optionFlags.put(i + "_10", false);
            }
        }
        return optionFlags.get(key);
    }

    /**
     * Turns code 20 on and codes 1 to 10 off for one group index, the reverse of the seeded
     * pattern for most codes. It writes only when the map exists, so before any getOption or
     * setOption it does nothing, and a later getOption then seeds the defaults instead.
     */
    public void disableOptions(int categoryIndex) {
        if (optionFlags != null) {
            optionFlags.put(categoryIndex + "_20", true);
            optionFlags.put(categoryIndex + "_1", false);
            optionFlags.put(categoryIndex + "_2", false);
            optionFlags.put(categoryIndex + "_3", false);
            optionFlags.put(categoryIndex + "_4", false);
            optionFlags.put(categoryIndex + "_7", false);
            optionFlags.put(categoryIndex + "_5", false);
            optionFlags.put(categoryIndex + "_6", false);
            optionFlags.put(categoryIndex + "_8", false);
            optionFlags.put(categoryIndex + "_9", false);
            optionFlags.put(categoryIndex + "_10", false);
        }
    }

    /**
     * Writes one key as given; the getters only seed keys in the index_code form.
     */
    public void setOption(String key, boolean enabled) {
        if (optionFlags == null) {
            optionFlags = new HashMap<>();
        }
        optionFlags.put(key, enabled);
    }

    /**
     * Seeds only code 31 as true for indices 0 to 3; other keys return null, and an earlier
     * setRule skips the seeding.
     */
    public Boolean getRule(String key) {
        if (ruleFlags == null) {
            ruleFlags = new HashMap<>();

            for (int i = 0; i <= 3; i++) {
                ruleFlags.put(i + "_31", true);
            }
        }
        return ruleFlags.get(key);
    }

    public void setRule(String key, boolean enabled) {
        if (ruleFlags == null) {
            ruleFlags = new HashMap<>();
        }
        ruleFlags.put(key, enabled);
    }

    /**
     * The seeded false entries for 0 to 3 read the same as an absent index, since both return
     * false; only markCategoryVisited turns a group to true.
     */
    public boolean isCategoryVisited(int categoryIndex) {
        if (visitedCategories == null) {
            visitedCategories = new HashMap<>();
            for (int i = 0; i <= 3; i++) {
                visitedCategories.put(i, false);
            }
        }
        if (visitedCategories.get(categoryIndex) == null) {
            return false;
        }
        return visitedCategories.get(categoryIndex);
    }

    /**
     * Creates the map without seeds if needed; apart from clear, which drops every flag, nothing
     * here sets a group back to unvisited.
     */
    public void markCategoryVisited(int categoryIndex) {
        if (visitedCategories == null) {
            visitedCategories = new HashMap<>();
        }
        visitedCategories.put(categoryIndex, true);
    }

    /**
     * Returns the stored list itself, not a copy; a later successful upload replaces the whole
     * reference rather than changing this list.
     */
    public List<AppDirRule> getResults() {
        return results;
    }
}
