/*
 * Supplies the policy hooks that the download core calls around DownloadItem batches. They decide
 * whether a batch goes through the accessibility guide or straight to its BatchReadyCallback, and
 * whether external storage and free space can hold it. They also fill the missing fields of an
 * added item and let a replacement item inherit an old item's state. Updated batches are sorted in
 * place by compareItems, which puts channel-flagged items first, then one fixed package, then the
 * smaller files. getItemKey builds the apk directory on external storage and falls back to
 * internal files. The only state held is one AccessibilityGuideLogic, reused across calls.
 */
package download.task;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.download.callback.DownloadEventListener;
import app.download.helper.DownloadTaskHelper;
import app.pelnevio.PelneVioUtil;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.pridano.SoftwareUtils;
import app.util.Md5Utils;

import com.tencent.belnonor.apps.accessibilityclick.logic.AccessibilityGuideLogic;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.common.galrodor.business.vivoinstaller.VivoInstallerUtil;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.qqpim.sdk.util.StorageUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 下载事件监听器
 *
 */
public class DownloadItemProcessor implements DownloadEventListener {

    /**
     * Receives the batch once it may proceed; its signature lets the storage exceptions escape,
     * and when it is called directly they propagate out of onBatchAddedWithOption.
     */
    public interface BatchReadyCallback {
        void onItemsReady(List<DownloadItem> items) throws StorageUnavailableException, InsufficientSpaceException;
    }

    /**
     * 无障碍引导
     */
    private AccessibilityGuideLogic accessibilityGuideLogic = new AccessibilityGuideLogic();

    /**
     * Either calls the callback at once or hands it, with the items and their count, to the guide
     * logic. The guide path is taken only when every item is autoInstall, none came from the
     * WEBVIEW entry, and the batch is neither a single HOME_UNINSTALL item nor led by the fixed
     * package name below. Callers must pass a non-empty list: an empty one leaves autoInstall true
     * and reaches items.get(0).
     */
    @Override
    public void onBatchAddedWithOption(List<DownloadItem> items, final BatchReadyCallback callback) throws StorageUnavailableException, InsufficientSpaceException {

        // 全部为自动安装且不是WEBVIEW入口时，才考虑无障碍引导
        boolean autoInstall = true;
        for (DownloadItem downloadItem : items) {
            // One item that is not auto-install, or that came from the WEBVIEW entry, is enough to
            // skip the guide for the whole batch.
            if (!downloadItem.autoInstall || (downloadItem.recoverMode != null && downloadItem.recoverMode == ObterelEntryScene.WEBVIEW)) {
                autoInstall = false;
                break;
            }
        }

        Log.i("AccessibilityTest", "mAccessibilityGuideLogic open : ");


        if (autoInstall) {
            // 首页卸载安装的单个下载项或QQ直接下载，不走引导
            boolean skipGuide = false;
            if (items.size() == 1 && items.get(0).scene == DownloadScene.HOME_UNINSTALL) {
                skipGuide = true;
            } else {
                // Only the first item's package is tested, so a mixed batch led by this package
                // also skips the guide.
                if ("com.tencent.mobileqq".equals(items.get(0).packageName)) {
                    skipGuide = true;
                }
            }
            if (skipGuide) {
                callback.onItemsReady(items);
            } else {
                // The guide logic receives the callback, the items and the item count; when
                // onItemsReady runs on this path is up to that logic.
                accessibilityGuideLogic.requestGuide(callback, items, items.size());
            }
        } else {
            callback.onItemsReady(items);
        }
    }

    /**
     * 下载项被替换。在老下载内容更新
     */
    @Override
    public void onItemReplaced(DownloadItem newItem, DownloadItem oldItem) {

        // Copies progress, downloaded size, checked state, iconUrl and tags from the old item, so
        // the replacement continues from the old download's state. It then decides whether
        // extraInfo and iconPath come from the old or the new item, reading iconPath as a
        // millisecond time.
        FileLog.logInfo("SoftProcessReportStrategy", newItem.packageName + ":新串" + newItem.iconPath);
        FileLog.logInfo("SoftProcessReportStrategy", newItem.packageName + ":老串" + oldItem.iconPath);
        // 保留进度相关数据
        newItem.progress = oldItem.progress;
        newItem.downloadedSize = oldItem.downloadedSize;
        newItem.checked = oldItem.checked;
        newItem.iconUrl = oldItem.iconUrl;
        // 保留tags
        newItem.tags = oldItem.tags;
        // A zero or negative size counts as unknown.
        if (newItem.fileSize <= 0) {// 新项没有文件大小时沿用老数据
            newItem.fileSize = oldItem.fileSize;
        }

        // 新串为空而老串不为空时，沿用老串
        if (!TextUtils.isEmpty(oldItem.extraInfo) && TextUtils.isEmpty(newItem.extraInfo)) {
            // reportInfo is carried over only in this branch; the other branches leave the new
            // item's reportInfo as it was.
            newItem.extraInfo = oldItem.extraInfo;
            newItem.reportInfo = oldItem.reportInfo;
            newItem.iconPath = oldItem.iconPath;
            FileLog.logInfo("SoftProcessReportStrategy", "新串为空，老串不为空，使用老的");
        } else if (StringUtil.nullToEmpty(oldItem.extraInfo).equals(StringUtil.nullToEmpty(newItem.extraInfo))) {
            newItem.iconPath = oldItem.iconPath;
            FileLog.logInfo("SoftProcessReportStrategy", "两个串一样");
        } else {
            // The strings differ. Each item's iconPath is parsed as a millisecond time, and an
            // empty or unparsable value gives 0; oldExtraInfoTime is read from newItem.iconPath,
            // and newExtraInfoTime from oldItem.iconPath.
            long oldExtraInfoTime = 0;
            if (!TextUtils.isEmpty(newItem.iconPath)) {
                try {
                    oldExtraInfoTime = Long.valueOf(newItem.iconPath);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            long newExtraInfoTime = 0;
            if (!TextUtils.isEmpty(oldItem.iconPath)) {
                try {
                    newExtraInfoTime = Long.valueOf(oldItem.iconPath);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // The old item has no time but the new one does, so the new item keeps its own
            // extraInfo and iconPath.
            if (newExtraInfoTime == 0 && oldExtraInfoTime != 0) {
                FileLog.logInfo("SoftProcessReportStrategy", "老串为空，用新串");
            } else {
                // Only the old item has a time. The old values win unless that time is at least
                // two whole days from now, in either direction. Example: 47 hours gives diff /
                // 86,400,000 = 1, so the old values are kept; 49 hours gives 2, and the new item
                // keeps its own.
                if (newExtraInfoTime != 0 && oldExtraInfoTime == 0) {
                    long diff = Math.abs(System.currentTimeMillis() - newExtraInfoTime);
                    long Days = diff / (1000 * 60 * 60 * 24);
                    if (Days >= 2) {
                        FileLog.logInfo("SoftProcessReportStrategy", "老串已经超时，用新串");
                    } else {
                        newItem.extraInfo = oldItem.extraInfo;
                        newItem.iconPath = oldItem.iconPath;
                        FileLog.logInfo("SoftProcessReportStrategy", "使用老串");
                    }
                } else {
                    // Both times are set, or both are 0. The item with the larger time keeps its
                    // values; on a tie, including both 0, the new item keeps its own.
                    if (newExtraInfoTime > oldExtraInfoTime) {
                        newItem.extraInfo = oldItem.extraInfo;
                        newItem.iconPath = oldItem.iconPath;
                        FileLog.logInfo("SoftProcessReportStrategy", "老串更新，使用老串");
                    } else {
                        FileLog.logInfo("SoftProcessReportStrategy", "新串更新，用新串");
                    }
                }
            }
        }
    }

    /**
     * 下载项被添加到列表中。
     *
     * @param item 被添加的下载项。
     */
    @Override
    public void onItemAdded(DownloadItem item) {
        // Turns each string field it touches from null to empty and makes sure tags is a list, so
        // later code can call methods on these fields directly.
        item.appName = StringUtil.nullToEmpty(item.appName);
        item.packageName = StringUtil.nullToEmpty(item.packageName);
        item.iconUrl = StringUtil.nullToEmpty(item.iconUrl);
        // 文件名为空时，由url的md5或当前时间生成，并加".apk"
        if (TextUtils.isEmpty(item.apkMd5)) {
            // iconUrl was normalised just above, so null and empty both take the time-based name:
            // the current time in milliseconds followed by .apk.
            if (TextUtils.isEmpty(item.iconUrl)) {
                item.apkMd5 = System.currentTimeMillis() + ".apk";
            } else {
                // The same iconUrl always yields the same apkMd5 file name, so two items with one
                // URL map to the same file.
                item.apkMd5 = Md5Utils.md5HexUtf8(item.iconUrl) + ".apk";
            }
        }
        // An existing tags list is left as it is.
        if (item.tags == null) {
            item.tags = new ArrayList<>();
        }
        item.downloadUrl = StringUtil.nullToEmpty(item.downloadUrl);
        item.versionName = StringUtil.nullToEmpty(item.versionName);
        item.pageTitle = StringUtil.nullToEmpty(item.pageTitle);
        item.sourceName = StringUtil.nullToEmpty(item.sourceName);
        item.errorMessage = StringUtil.nullToEmpty(item.errorMessage);
        item.traceId = StringUtil.nullToEmpty(item.traceId);
    }

    /**
     * 一批下载项被添加到列表中。
     *
     * @param items 被添加的一批下载项。
     * @throws StorageUnavailableException 外部存储不可用
     * @throws InsufficientSpaceException  空间不足。
     */
    @Override
    public void onBatchAdded(List<DownloadItem> items) throws StorageUnavailableException, InsufficientSpaceException {

        // 检查外部存储。
        if (!FileUtils.isExternalStorageMounted()) {
            // This check comes before the space test, so even a null or empty list fails when
            // external storage is not mounted.
            throw new StorageUnavailableException();
        }

        // 检查空间。
        if (items != null && items.size() > 0) {

            // 如果空闲空间小于10M+批量文件总大小则抛出。
            long total = 0;
            // Free space is read once, and each item's fileSize is summed; an item whose size is
            // unknown (0) adds nothing to the total.
            long availableSize = StorageUtil.getAvailableExternalStorage();
            for (DownloadItem item : items) {
                total += item.fileSize;
            }

            // Requires 10 MiB (10,485,760 bytes) beyond the batch total. Example: two 50 MiB files
            // need at least 110 MiB free, so 109 MiB free throws InsufficientSpaceException.
            if (availableSize < total + 10 * 1024 * 1024) {
                throw new InsufficientSpaceException();
            }
        }
    }

    /**
     * Sorts the caller's own list in place; a null list is ignored.
     */
    @Override
    public void onBatchUpdated(List<DownloadItem> items) {
        if (items != null) {
            // 按优先级排序：
            Collections.sort(items, new Comparator() {
                // The raw Comparator casts each element to DownloadItem, and compareDownloadItems
                // only routes the pair to the outer compareItems.
                @Override
                public int compare(Object a, Object b) {
                    DownloadItem d1 = (DownloadItem)a;
                    DownloadItem d2 = (DownloadItem)b;
                    return compareDownloadItems(d1, d2);
                }

                public int compareDownloadItems(DownloadItem d1, DownloadItem d2) {
                    return DownloadItemProcessor.this.compareItems(d1, d2);
                }
            });
        }
    }

    /**
     * Orders items in three tiers: items whose channel passes hasInstallableSuffixByName come
     * first, then items of the fixed transfer package, then the rest. Within the first and last
     * tiers the smaller fileSize comes first. Example: a flagged 80 MB item comes before an
     * unflagged 1 MB one; two plain items of 5 MB and 3 MB are ordered 3 MB first.
     */
    @Override
    public int compareItems(DownloadItem item1, DownloadItem item2) {
        boolean flagged1 = isFlagged(item1);
        boolean flagged2 = isFlagged(item2);

        // 带标识的优先级最高。
        if (flagged1) {
            // 都是带标识的，则比较文件大小。
            if (flagged2) {
                return Long.compare(item1.fileSize, item2.fileSize);
            }
            // item1是带标识的，则为较小方。
            else {
                return -1;
            }
        } else {
            // item2带标识，则item1为较大方。
            if (flagged2) {
                return 1;
            }
            // 没有标识，比较包名是否为“com.tencent.transfer”
            else {
                boolean containsT1 = isTransferApp(item1);
                boolean containsT2 = isTransferApp(item2);
                // 包名为“com.tencent.transfer”的优先级较高。
                if (containsT1) {
                    return -1;
                } else {
                    if (containsT2) {
                        return 1;
                    }
                    // 都不是“com.tencent.transfer”的，比较文件大小。
                    else {
                        return Long.compare(item1.fileSize, item2.fileSize);
                    }
                }
            }
        }
    }

    /**
     * 判断item是否是“transfer“
     *
     * @param item 待判断的下载项。
     * @return 如果包名为com.tencent.transfer，返回true，否则返回false。
     */
    private boolean isTransferApp(DownloadItem item) {
        if (item == null) {
            return false;
        }
        // nullToEmpty keeps a null packageName from throwing; it simply fails to match.
        return StringUtil.nullToEmpty(item.packageName).equals("com.tencent.transfer");
    }

    /**
     * 判断item是否带标识
     *
     * @param item 待判断的下载项。
     * @return 如果channel带标识，返回true，否则返回false。
     */
    private boolean isFlagged(DownloadItem item) {
        // A null item is never flagged, and the test looks at the channel string, not the package.
        if (item != null) {
            return DownloadTaskHelper.hasInstallableSuffixByName(item.channel);
        }
        return false;
    }

    /**
     * 获取保存路径
     *
     * @return apk保存目录
     */
    @Override
    public String getItemKey() {

        // Returns a directory path, not a key. If getExternalStorageDirectory throws any
        // Throwable, sdcardDir stays null and the internal files directory is used instead.
        File sdcardDir = null;
        try {
            sdcardDir = Environment.getExternalStorageDirectory();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        String rootDir;
        // Both roots get the same belnonor/apks suffix, plus SoftwareUtils.apkSubDir when either
        // of the two checks returns true. The path has no trailing separator.
        if (sdcardDir != null) {
            rootDir = sdcardDir.getAbsolutePath() + File.separator + "belnonor" + File.separator + "apks"
                + (PelneVioUtil.isOfflineEnabled() || VivoInstallerUtil.isInstallEnabled() ? SoftwareUtils.apkSubDir : "");
        } else {
            rootDir = FileUtils.getInternalFilesDir() + File.separator + "belnonor" + File.separator + "apks"
                + (PelneVioUtil.isOfflineEnabled() || VivoInstallerUtil.isInstallEnabled() ? SoftwareUtils.apkSubDir : "");
        }
        return rootDir;
    }
}
