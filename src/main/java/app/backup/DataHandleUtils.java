/*
 * Prepares restore lists for display. sortAndRank drops duplicate names, orders the items, numbers
 * their positions and copies in any download task state. isInstalledPackage checks a package
 * against the device's installed apps. sortAndRank is synchronized on the class, so concurrent
 * calls run one at a time; it returns a new list but modifies the items themselves.
 */
package app.backup;

import android.text.TextUtils;

import app.AppContext;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DataHandleUtils {
    /**
     * Returns null for a null list. Otherwise duplicates by SoftItem.name collapse to the first
     * one added, because a TreeSet keeps the existing element when compare gives 0; for the input
     * [b, a, b] the set holds a and b. A ConcurrentModificationException is logged, and whatever
     * rst holds at that moment is returned.
     */
    public static synchronized List<SelectableItem> sortAndRank(List<SelectableItem> mList) {
        List<SelectableItem> rst = null;
        if(mList == null) {
            return rst;
        }
        try {
            // 去重
            Set<SelectableItem> set = Collections.synchronizedSet(new TreeSet<SelectableItem>(new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareNames((SelectableItem) lhs, (SelectableItem) rhs);
                }

                public int compareNames(SelectableItem lhs, SelectableItem rhs) {
                    if (lhs == null || rhs == null) {
                        return 0;
                    }
                    if (lhs.getItem().name == null || rhs.getItem().name == null) {
                        // When exactly one name is null, the null one sorts first: null against
                        // "x" gives 0 - 1 = -1. Two null names compare equal and merge into one
                        // entry.
                        return (lhs.getItem().name == null ? 0 : 1) - (rhs.getItem().name == null ? 0 : 1);
                    }
                    return lhs.getItem().name.compareTo(rhs.getItem().name);
                }
            }));
            set.addAll(mList);
            rst = new ArrayList<>(set);
            // 排序
            Collections.sort(rst, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareAuthors((SelectableItem) lhs, (SelectableItem) rhs);
                }

                public int compareAuthors(SelectableItem lhs, SelectableItem rhs) {
                    if (lhs == null || rhs == null || lhs.getItem() == null || rhs.getItem() == null) {
                        return 0;
                    }
                    // A blank authorUrl is written back into the item as "0", so it sorts in the 0
                    // group and stays "0" afterwards.
                    if (StringUtil.isBlank(lhs.getItem().authorUrl)) {
                        lhs.getItem().authorUrl = "0";
                    }
                    if (StringUtil.isBlank(rhs.getItem().authorUrl)) {
                        rhs.getItem().authorUrl = "0";
                    }

                    int l;
                    long r;
                    try{
                        l = (int) (Long.valueOf(lhs.getItem().authorUrl) / 10000);
                        r = Long.valueOf(rhs.getItem().authorUrl) / 10000;
                    }catch (Exception e){
                        return 0;
                    }

                    return (int) r - l;
                }
            });
            //设置条目Position与下载状态
            int position = 0;
            // position counts only items that have a SoftItem, starting at 0, so it follows the
            // sorted order.
            for (SelectableItem item : rst) {
                if (item.getItem() != null) {
                    item.getItem().position = position;
                    position++;
                }
                fillDownloadState(item.getItem());
            }
        } catch (ConcurrentModificationException e) {
            FileLog.logInfo("DataHandleUtils", e.getMessage());
        }
        return rst;
    }

    /**
     * 读取下载状态
     *
     */
    public static void fillDownloadState(SoftItem item) {
        // Without a download task for uniqueKey, the item is left unchanged. Otherwise task fields
        // are copied into SoftItem fields with other names: savePath into channel, progress into
        // rank, attempts into downloadCount and sizeBytes into publishTime.
        DownloadInfo status = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
        if (status == null) {//没有下载任务,获取下载状态为初始状态(未下载)
            return;
        }
        item.channel = status.savePath;
        item.downloadMode = status.status;
        item.rank = status.progress;
        // A paused task with progress 3 is shown as WIFI_WAITING instead of PAUSE.
        if (status.status == DownloadStatus.PAUSE && status.progress == 3) {//只在wifi下载
            item.downloadMode = DownloadStatus.WIFI_WAITING;
        }
        item.downloadCount = status.attempts;
        item.publishTime = status.sizeBytes;
        // url and md5 fill language and screenshotUrl only when language is still empty, so
        // existing values are kept.
        if (TextUtils.isEmpty(item.language) && !TextUtils.isEmpty(status.url)) {
            item.language = status.url;
            item.screenshotUrl = status.md5;
        }
    }
    /**
     * A null or empty name returns false without scanning; otherwise the check is the same
     * exact-match scan as in BackUpRepository.isInstalled.
     */
    public static boolean isInstalledPackage(String packageName){
        if(TextUtils.isEmpty(packageName)){
            return false;
        }
        LocalAppScanner appScanner = new LocalAppScanner(AppContext.context);
        List<LocalAppInfo> localAppInfos = appScanner.getAppList(true,false,true,false,false);
        for(LocalAppInfo info:localAppInfos){
            if(info.getPackageName().equals(packageName)){
                return true;
            }
        }
        return false;
    }
}
