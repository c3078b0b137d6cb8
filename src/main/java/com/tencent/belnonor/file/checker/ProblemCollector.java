/*
 * Turns the cached scan results from FileListCache into FileGroup objects, one per problem type,
 * and returns only the groups that have files. The four collectors differ in which cached lists
 * they read and in the order they append groups, which becomes the display order for callers such
 * as the result screen. Each call reads the cache afresh, so the groups reflect it at call time.
 * The remaining helpers sum file counts across groups and pick title or day-count strings by type.
 */
package com.tencent.belnonor.file.checker;

import android.content.Context;

import app.util4.CollectionUtils;
import com.tencent.belnonor.file.R;
import filecheck.ExpiredFileScanner;
import filecache.FileListCache;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.util.ArrayList;
import java.util.List;

public class ProblemCollector {


    /**
     * Appends in the order WXEXPIRE (recent files), WECHAT_IMPORT (pending files), APK (unused
     * files), EXPIRE (expire files), BIG, RUBBISH. For example, if only rubbish and pending files
     * exist, the result is [WECHAT_IMPORT, RUBBISH].
     */
    public static List<FileGroup> collectAllProblems() {
        final ArrayList<LocalFileInfo> bigfiles = FileListCache.getBigFiles();
        // bigprofiles holds the getExpireFiles list and becomes the EXPIRE_FILE group, not a
        // big-file group.
        final ArrayList<LocalFileInfo> bigprofiles = FileListCache.getExpireFiles();
        final ArrayList<LocalFileInfo> wxFiles = FileListCache.getPendingFiles();
        final ArrayList<LocalFileInfo> rubbishFiles = FileListCache.getRubbishFiles();
        final ArrayList<LocalFileInfo> apkFiles = FileListCache.getUnusedFiles();
        final ArrayList<LocalFileInfo> recentFiles = FileListCache.getRecentFiles();

        final FileGroup wxImportGroup = new FileGroup(FileGroupType.WECHAT_IMPORT_FILE, wxFiles);
        final FileGroup apkGroup = new FileGroup(FileGroupType.APK_FILE, apkFiles);
        final FileGroup expireGroup = new FileGroup(FileGroupType.EXPIRE_FILE, bigprofiles);
        final FileGroup bigFileGroup = new FileGroup(FileGroupType.BIG_FILE, bigfiles);
        final FileGroup rubbishGroup = new FileGroup(FileGroupType.RUBBISH_FILE, rubbishFiles);
        final FileGroup wxExpireGroup = new FileGroup(FileGroupType.WXEXPIRE_FILE, recentFiles);
        //将不为空的问题收集在返回队列中
        final List<FileGroup> groups = new ArrayList<>();
        // Groups with no files are skipped, so callers never receive an empty group, and an empty
        // cache yields an empty list.
        if (!CollectionUtils.isCollectionEmpty(wxExpireGroup.files)) {
            groups.add(wxExpireGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(wxImportGroup.files)) {
            groups.add(wxImportGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(apkGroup.files)) {
            groups.add(apkGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(expireGroup.files)) {
            groups.add(expireGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(bigFileGroup.files)) {
            groups.add(bigFileGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(rubbishGroup.files)) {
            groups.add(rubbishGroup);
        }
        return groups;
    }

    /**
     * Leaves out the recent-file and pending-file groups and appends APK, EXPIRE, BIG, RUBBISH in
     * that order.
     */
    public static List<FileGroup> collectNonWechatProblems() {
        final ArrayList<LocalFileInfo> bigfiles = FileListCache.getBigFiles();
        final ArrayList<LocalFileInfo> bigprofiles = FileListCache.getExpireFiles();

        final ArrayList<LocalFileInfo> rubbishFiles = FileListCache.getRubbishFiles();
        final ArrayList<LocalFileInfo> apkFiles = FileListCache.getUnusedFiles();

        final FileGroup apkGroup = new FileGroup(FileGroupType.APK_FILE, apkFiles);
        final FileGroup expireGroup = new FileGroup(FileGroupType.EXPIRE_FILE, bigprofiles);
        final FileGroup bigFileGroup = new FileGroup(FileGroupType.BIG_FILE, bigfiles);
        final FileGroup rubbishGroup = new FileGroup(FileGroupType.RUBBISH_FILE, rubbishFiles);
        //将不为空的问题收集在返回队列中
        final List<FileGroup> groups = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(apkGroup.files)) {
            groups.add(apkGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(expireGroup.files)) {
            groups.add(expireGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(bigFileGroup.files)) {
            groups.add(bigFileGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(rubbishGroup.files)) {
            groups.add(rubbishGroup);
        }
        return groups;
    }


    /**
     * Same six groups as collectAllProblems, but RUBBISH moves up to second: WXEXPIRE, RUBBISH,
     * WECHAT_IMPORT, APK, EXPIRE, BIG.
     */
    public static List<FileGroup> collectProblemsOrdered() {
        final ArrayList<LocalFileInfo> bigfiles = FileListCache.getBigFiles();
        final ArrayList<LocalFileInfo> bigprofiles = FileListCache.getExpireFiles();
        final ArrayList<LocalFileInfo> apkFiles = FileListCache.getUnusedFiles();
        final ArrayList<LocalFileInfo> wxFiles = FileListCache.getPendingFiles();
        final ArrayList<LocalFileInfo> rubbishFiles = FileListCache.getRubbishFiles();
        final ArrayList<LocalFileInfo> recentfiles = FileListCache.getRecentFiles();
        //将这些问题集合按序包装入新的集合。
        final FileGroup rubbishGroup = new FileGroup(FileGroupType.RUBBISH_FILE, rubbishFiles);
        final FileGroup wxImportGroup = new FileGroup(FileGroupType.WECHAT_IMPORT_FILE, wxFiles);
        final FileGroup apkGroup = new FileGroup(FileGroupType.APK_FILE, apkFiles);
        final FileGroup expireGroup = new FileGroup(FileGroupType.EXPIRE_FILE, bigprofiles);
        final FileGroup bigFileGroup = new FileGroup(FileGroupType.BIG_FILE, bigfiles);
        final FileGroup wxExpireGroup = new FileGroup(FileGroupType.WXEXPIRE_FILE, recentfiles);
        //将不为空的问题收集在返回队列中
        final List<FileGroup> groups = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(wxExpireGroup.files)) {
            groups.add(wxExpireGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(rubbishGroup.files)) {
            groups.add(rubbishGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(wxImportGroup.files)) {
            groups.add(wxImportGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(apkGroup.files)) {
            groups.add(apkGroup);
        }

        if (!CollectionUtils.isCollectionEmpty(expireGroup.files)) {
            groups.add(expireGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(bigFileGroup.files)) {
            groups.add(bigFileGroup);
        }
        return groups;
    }
    /**
     * Reads only the recent, pending, rubbish and unused lists and appends WXEXPIRE,
     * WECHAT_IMPORT, RUBBISH, APK; big and expire files are not read at all.
     */
    public static List<FileGroup> collectWechatProblems() {
        final ArrayList<LocalFileInfo> recentfiles = FileListCache.getRecentFiles();
        final ArrayList<LocalFileInfo> wxFiles = FileListCache.getPendingFiles();
        final ArrayList<LocalFileInfo> rubbishFiles = FileListCache.getRubbishFiles();
        final ArrayList<LocalFileInfo> apkFiles = FileListCache.getUnusedFiles();
        //将这些问题集合按序包装入新的集合。
        final FileGroup rubbishGroup = new FileGroup(FileGroupType.RUBBISH_FILE, rubbishFiles);
        final FileGroup wxImportGroup = new FileGroup(FileGroupType.WECHAT_IMPORT_FILE, wxFiles);
        final FileGroup apkGroup = new FileGroup(FileGroupType.APK_FILE, apkFiles);

        final FileGroup wxExpireGroup = new FileGroup(FileGroupType.WXEXPIRE_FILE, recentfiles);
        //将不为空的问题收集在返回队列中
        final List<FileGroup> groups = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(wxExpireGroup.files)) {
            groups.add(wxExpireGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(wxImportGroup.files)) {
            groups.add(wxImportGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(rubbishGroup.files)) {
            groups.add(rubbishGroup);
        }
        if (!CollectionUtils.isCollectionEmpty(apkGroup.files)) {
            groups.add(apkGroup);
        }
        return groups;
    }

    //计算问题组合中的文件数量
    public static int countProblemFiles(final List<FileGroup> fileGroups) {
        // Counts files, not groups: groups of 3 and 5 files give 8, and an empty group list gives
        // 0.
        if (CollectionUtils.isCollectionEmpty(fileGroups)) {
            return 0;
        }
        int fileCount = 0;
        for (final FileGroup group : fileGroups) {
            // Every group needs a non-null files list, since size() is called on each.
            fileCount += group.files.size();
        }
        return fileCount;
    }

    /**
     * Compares against each enum's toInt value. Only BIG, WECHAT_IMPORT and EXPIRE have their own
     * titles; any other int, including APK, RUBBISH, WXEXPIRE or an unknown value, gets
     * problem_title_other.
     */
    public static String getProblemTitle(Context context, int type) {
        if (type == FileGroupType.BIG_FILE.toInt())
            return context.getResources().getString(R.string.problem_title_big_file);
        else if (type == FileGroupType.WECHAT_IMPORT_FILE.toInt()) {
            return context.getResources().getString(R.string.problem_title_wechat_import);
        } else if (type == FileGroupType.EXPIRE_FILE.toInt()) {
            return context.getResources().getString(R.string.problem_title_expire_file);
        } else
            return context.getResources().getString(R.string.problem_title_other);
    }

    /**
     * mtime goes to ExpiredFileScanner.daysUntilExpire, and the day count is inserted as a string
     * into expire_days_text, so the text is about days, not a size.
     */
    public static String getSizeText(final Context context, final long mtime) {
        final int time = ExpiredFileScanner.daysUntilExpire(mtime);
        return context.getString(R.string.expire_days_text, String.valueOf(time));
    }
}
