/*
 * Keeps the scanned-file cache in static fields shared across the process. reloadAllFiles rebuilds
 * allFiles from the scanner's document, audio and other lists. classifyFiles stamps each file with
 * a fileType from 1 to 10 and appends it to the matching bucket, and the bucket getters return
 * these live lists, which stay empty until a reload. Scan tasks set the arrangement lists (big,
 * expired, pending, rubbish, unused, recent) under lock, while reload, lookup and removal hold the
 * class monitor. removeFile takes a file out of the scanner, its bucket, the app groups and every
 * arrangement list.
 */
package filecache;

import android.text.TextUtils;

import filescan.AppDirRule;
import filescan.ArrangeFileRecord;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.filescanner.FileExtensions;
import com.tencent.belnonor.filescanner.FileScanManager;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 全部扫描文件列表缓存
 */
public class FileListCache {

    /**
     * Null until the first reloadAllFiles. findFile iterates it without a null check, so at least
     * one reload must come first.
     */
    private static ArrayList<LocalFileInfo> allFiles;

    /**
     * Set by markDirty and cleared by each reloadAllFiles; nothing shown here reads it.
     */
    private static boolean dirty; // 缓存脏标志

    // 同类文件列表缓存
    private static ArrayList<LocalFileInfo> wordFiles = new ArrayList<>();
    private static ArrayList<LocalFileInfo> pptFiles = new ArrayList<>();

    private static ArrayList<LocalFileInfo> pdfFiles = new ArrayList<>();

    private static ArrayList<LocalFileInfo> musicFiles = new ArrayList<>();
    private static ArrayList<LocalFileInfo> zipFiles = new ArrayList<>();
    private static ArrayList<LocalFileInfo> xmindFiles = new ArrayList<>();

    private static ArrayList<LocalFileInfo> apkFiles = new ArrayList<>();

    private static ArrayList<LocalFileInfo> txtFiles = new ArrayList<>();

    private static ArrayList<LocalFileInfo> otherFiles = new ArrayList<>();

    private static ArrayList<LocalFileInfo> cloudFiles = new ArrayList<>();

    //整理相关缓存
    private static ArrayList<LocalFileInfo> unusedFiles; //长期没有使用
    private static ArrayList<LocalFileInfo> bigFiles;  //大文件
    private static ArrayList<LocalFileInfo> rubbishFiles; // 垃圾文件
    private static ArrayList<LocalFileInfo> recentFiles; // 最近操作文件
    private static ArrayList<LocalFileInfo> expireFiles; // 过期文件
    private static ArrayList<LocalFileInfo> pendingFiles; // 待整理文件

    /**
     * Copy held by setGroups; removeFile and sortGroups change this list in place.
     */
    private static ArrayList<AppDirRule> groups;

    private static ArrayList<LocalFileInfo> excelFiles = new ArrayList<>();

    /**
     * Guards only the six arrangement lists and is separate from the class monitor, so removeFile
     * holds both, taking the monitor first.
     */
    private static Object lock = new Object();

    /**
     * 标记文件列表发生变化
     */
    public static void markDirty() {
        dirty = true;
    }

    public static synchronized void removeFile(LocalFileInfo fileInfo) {

        FileScanManager.remove(fileInfo);

        // Dispatches on the fileType that classifyFiles assigned; a type outside 1-10 removes the
        // file from no bucket. ArrayList.remove uses equals and removes only the first equal
        // entry.
        switch (fileInfo.fileType) {
            case 1:
                wordFiles.remove(fileInfo);
                break;
            case 2:
                excelFiles.remove(fileInfo);
                break;
            case 3:
                pptFiles.remove(fileInfo);
                break;
            case 4:
                pdfFiles.remove(fileInfo);
                break;
            case 5:
                txtFiles.remove(fileInfo);
                break;
            case 6:
                zipFiles.remove(fileInfo);
                break;
            case 7:
                musicFiles.remove(fileInfo);
                break;
            case 8:
                xmindFiles.remove(fileInfo);
                break;
            case 9:
                apkFiles.remove(fileInfo);
                break;
            case 10:
                otherFiles.remove(fileInfo);
                break;
        }

        if (groups != null) {
            Iterator<AppDirRule> it = groups.iterator();
            ArrayList<ArrangeFileRecord> temp;
            groupLoop:
            while (it.hasNext()) {
                AppDirRule appDirRule = it.next();
                temp = appDirRule.fileRecords;
                if (temp != null) {
                    Iterator<ArrangeFileRecord> itChild = temp.iterator();
                    while (itChild.hasNext()) {
                        ArrangeFileRecord localFileInfo = itChild.next();
                        if (localFileInfo != null) {
                            // Group records keep name and extension apart, so they are joined with
                            // a dot and compared to the full file name. Only the first matching
                            // record across all groups is removed, and its group is dropped once
                            // it is empty.
                            String name = localFileInfo.name + "." + localFileInfo.extension;

                            if (name.equals(fileInfo.name)) {
                                itChild.remove();
                                if (appDirRule.fileRecords.isEmpty()) {
                                    it.remove();
                                }
                                // Leaving the group loop here still runs the arrange-list
                                // cleanup below.
                                break groupLoop;//移除完成退出
                            }
                        }
                    }
                }
            }
        }

        // An arrangement list can still be null if its scan has not run, hence each null check.
        synchronized (lock) {
            if (bigFiles != null && bigFiles.contains(fileInfo)) {
                bigFiles.remove(fileInfo);
            }

            if (expireFiles != null && expireFiles.contains(fileInfo)) {
                expireFiles.remove(fileInfo);
            }

            if (pendingFiles != null && pendingFiles.contains(fileInfo)) {
                pendingFiles.remove(fileInfo);
            }

            if (rubbishFiles != null && rubbishFiles.contains(fileInfo)) {
                rubbishFiles.remove(fileInfo);
            }

            if (unusedFiles != null && unusedFiles.contains(fileInfo)) {
                unusedFiles.remove(fileInfo);
            }

            if (recentFiles != null && recentFiles.contains(fileInfo)) {
                recentFiles.remove(fileInfo);
            }
        }
    }

    /**
     * The buckets must be cleared before classifyFiles because it only appends; without that,
     * every reload would add each file again. The same allFiles object is cleared and refilled
     * each time, so a caller holding the returned list sees it change on the next reload.
     */
    public static synchronized ArrayList<LocalFileInfo> reloadAllFiles() {
        if (allFiles == null) {
            allFiles = new ArrayList<>();
        } else {
            allFiles.clear();
        }

        // The result lists document files first, then audio, then the rest, each in the order the
        // scanner returns them.
        allFiles.addAll(FileScanManager.getDocumentFiles());
        allFiles.addAll(FileScanManager.getAudioFiles());
        allFiles.addAll(FileScanManager.getOtherFiles());

        wordFiles.clear();
        excelFiles.clear();
        pptFiles.clear();
        txtFiles.clear();
        pdfFiles.clear();
        zipFiles.clear();
        musicFiles.clear();
        xmindFiles.clear();
        apkFiles.clear();
        otherFiles.clear();

        classifyFiles(allFiles);

        dirty = false;
        return allFiles;
    }

    /**
     * Needs an equal path and an exact size; returns null when no file matches.
     */
    public static synchronized LocalFileInfo findFile(String path, long size) {
        for (LocalFileInfo file : allFiles) {
            if (StringUtil.isStringEqual(file.path, path) && file.size == size) {
                return file;
            }
        }
        return null;
    }

    /**
     * Cloud entries get source code 4 and live outside allFiles, so reloads neither include nor
     * clear them. They are not classified, and no duplicate check is made.
     */
    public static void addCloudFile(CloudFileInfo cloudFile) {
        LocalFileInfo coudFile = new LocalFileInfo();
        coudFile.from = 4;
        coudFile.path = cloudFile.localPrefix;
        coudFile.name = cloudFile.filename;
        coudFile.time = cloudFile.modifyTime;
        coudFile.size = cloudFile.fileSize;

        cloudFiles.add(coudFile);
    }

    public static List<LocalFileInfo> getCloudFiles() {
        return cloudFiles;
    }

    /**
     * Builds a new list on each call: all spreadsheets, then the files from the catch-all bucket
     * (type 10) whose lower-cased name FileExtensions.isContact accepts.
     */
    public static synchronized List<LocalFileInfo> getExcelAndOtherFiles() {
        List<LocalFileInfo> excelAndOtherFiles = new ArrayList<>();
        excelAndOtherFiles.addAll(excelFiles);

        List<LocalFileInfo> contactFiles = new ArrayList<>();
        for (LocalFileInfo fileInfo : otherFiles) {
            String name = fileInfo.name.toLowerCase();
            if (FileExtensions.isContact(name)) {
                contactFiles.add(fileInfo);
            }
        }

        excelAndOtherFiles.addAll(contactFiles);

        return excelAndOtherFiles;
    }

    /**
     * Copies the caller's list, so later changes to it do not reach the cache, though the
     * AppDirRule objects themselves are shared.
     */
    public static void setGroups(ArrayList<AppDirRule> groups1) {
        groups = new ArrayList<>(groups1);
    }

    public static ArrayList<AppDirRule> getGroups() {
        return groups;
    }

    /**
     * Sorts the cached groups in place; a null list is left as it is.
     */
    public static void sortGroups() {
        new FileCategoryHelper().sortGroupsByCount(groups);
    }

    /**
     * App items come first, then type items. buildAppItems must run first because its reload fills
     * the buckets that buildTypeItems counts.
     */
    public static ArrayList<FileCategoryItem> getCategoryItems() {
        ArrayList<FileCategoryItem> categoryItems = new ArrayList<>();
        FileCategoryHelper helper = new FileCategoryHelper();
        categoryItems.addAll(helper.buildAppItems());
        categoryItems.addAll(helper.buildTypeItems());
        return categoryItems;

    }

    public static ArrayList<LocalFileInfo> getWordFiles() {
        return wordFiles;
    }

    public static ArrayList<LocalFileInfo> getExcelFiles() {
        return excelFiles;
    }

    public static ArrayList<LocalFileInfo> getPptFiles() {
        return pptFiles;
    }

    public static ArrayList<LocalFileInfo> getPdfFiles() {
        return pdfFiles;
    }
    /**
     * Appends only, so the buckets must be cleared first, as reloadAllFiles does. Null entries and
     * files with empty names are skipped and keep whatever fileType they had. The checks run in a
     * fixed order and the first match wins, so a name accepted by two checks goes to the earlier
     * bucket; anything unmatched gets type 10.
     */
    public static void classifyFiles(List<LocalFileInfo> allFiles) {
        for (LocalFileInfo localFileInfo : allFiles) {
            if (localFileInfo == null) {
                continue;
            }

            String name = localFileInfo.name;
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            name = name.toLowerCase();
            if (FileExtensions.isWordDoc(name)) {
                localFileInfo.fileType = 1;
                wordFiles.add(localFileInfo);
            } else if (FileExtensions.isSpreadsheet(name)) {
                localFileInfo.fileType = 2;
                excelFiles.add(localFileInfo);
            } else if (FileExtensions.isPresentation(name)) {
                localFileInfo.fileType = 3;
                pptFiles.add(localFileInfo);
            } else if (FileExtensions.isPdf(name)) {
                localFileInfo.fileType = 4;
                pdfFiles.add(localFileInfo);
            } else if (FileExtensions.isText(name)) {
                localFileInfo.fileType = 5;
                txtFiles.add(localFileInfo);
            } else if (FileExtensions.isArchive(name)) {
                localFileInfo.fileType = 6;
                zipFiles.add(localFileInfo);
            } else if (FileExtensions.isAudio(name)) {
                localFileInfo.fileType = 7;
                musicFiles.add(localFileInfo);
            } else if (FileExtensions.isMindMap(name)) {
                localFileInfo.fileType = 8;
                xmindFiles.add(localFileInfo);
            } else if (FileExtensions.isApk(name)) {
                localFileInfo.fileType = 9;
                apkFiles.add(localFileInfo);
            } else {
                localFileInfo.fileType = 10;
                otherFiles.add(localFileInfo);
            }
        }
    }

    /**
     * Returns the stored list itself, or null before setBigFiles; the lock covers only reading the
     * reference, not later use of the list.
     */
    public static ArrayList<LocalFileInfo> getBigFiles() {
        synchronized (lock) {
            return bigFiles;
        }
    }

    /**
     * Stores the caller's list reference, not a copy, so the setter's caller and removeFile work
     * on the same list.
     */
    public static void setBigFiles(ArrayList<LocalFileInfo> bigFiles) {
        synchronized (lock) {
            FileListCache.bigFiles = bigFiles;
        }
    }

    public static ArrayList<LocalFileInfo> getExpireFiles() {
        synchronized (lock) {
            return expireFiles;
        }
    }

    public static void setExpireFiles(ArrayList<LocalFileInfo> expireFiles) {
        synchronized (lock) {
            FileListCache.expireFiles = expireFiles;
        }
    }

    public static ArrayList<LocalFileInfo> getPendingFiles() {
        synchronized (lock) {
            return pendingFiles;
        }
    }

    public static void setPendingFiles(ArrayList<LocalFileInfo> pendingFiles) {
        synchronized (lock) {
            FileListCache.pendingFiles = pendingFiles;
        }
    }

    public static ArrayList<LocalFileInfo> getRubbishFiles() {
        synchronized (lock) {
            return rubbishFiles;
        }
    }

    public static void setRubbishFiles(ArrayList<LocalFileInfo> rubbishFiles) {
        synchronized (lock) {
            FileListCache.rubbishFiles = rubbishFiles;
        }
    }

    public static ArrayList<LocalFileInfo> getUnusedFiles() {
        synchronized (lock) {
            return unusedFiles;
        }
    }

    public static void setUnusedFiles(ArrayList<LocalFileInfo> unusedFiles) {
        synchronized (lock) {
            FileListCache.unusedFiles = unusedFiles;
        }
    }

    public static ArrayList<LocalFileInfo> getRecentFiles() {
        synchronized (lock) {
            return recentFiles;
        }
    }

    public static void setRecentFiles(ArrayList<LocalFileInfo> recentFiles) {
        synchronized (lock) {
            FileListCache.recentFiles = recentFiles;
        }
    }
}
