/*
 * Static helpers that change a caller's CopyOnWriteArrayList of DownloadItem2 and mirror each
 * change into NewFileCacheStore under one of three keys: the active list, the init list and the
 * finished-record list. Duplicate checks and most removals rely on DownloadItem2.equals, while
 * removeInitDownload and updateState match on fileInfo.equals instead.
 */
package download;

import java.util.concurrent.CopyOnWriteArrayList;

import cache.NewFileCacheStore;

public class DownloadListHelper {

    public static boolean addDownload(CopyOnWriteArrayList<DownloadItem2> list, DownloadItem2 item) {
        //防止重复添加的补丁
        boolean contains = containsItem(list, item);
        // Saves to the store only on a real add; the return value lets createTask tell a new
        // download from one already listed.
        if (!contains) {
            list.add(item);
            NewFileCacheStore.getInstance().save("KEY_SAVE_DOWNLOAD_LIST", item);
            return true;
        } else {
            return false;
        }
    }

    public static void addInitDownload(CopyOnWriteArrayList<DownloadItem2> list, DownloadItem2 item) {
        //防止重复添加的补丁
        boolean contains = containsItem(list, item);
        if (!contains) {
            list.add(item);
            NewFileCacheStore.getInstance().save("KEY_SAVE_DOWNLOAD_INIT_LIST", item);
        }
    }

    public static void removeInitDownload(CopyOnWriteArrayList<DownloadItem2> list, DownloadItem2 item) {
        for (DownloadItem2 element : list) {
            if (element.fileInfo.equals(item.fileInfo)) {
                // Removing inside the for-each is fine because a CopyOnWriteArrayList iterator
                // walks a snapshot; break stops after the first match.
                list.remove(element);
                break;
            }
        }
        // Runs even when no listed element matched, so the persisted init entry is dropped either
        // way.
        NewFileCacheStore.getInstance().remove("KEY_SAVE_DOWNLOAD_INIT_LIST", item);
    }

    public static void removeDownload(CopyOnWriteArrayList<DownloadItem2> list, DownloadItem2 item) {
        if (list.contains(item)) {
            list.remove(item);
            NewFileCacheStore.getInstance().remove("KEY_SAVE_DOWNLOAD_LIST", item);
        }
    }

    public static void removeFromList(CopyOnWriteArrayList<DownloadItem2> list, DownloadItem2 item) {
        if (list.contains(item)) {
            list.remove(item);
            NewFileCacheStore.getInstance().remove("KEY_SAVE_DOWNLOAD_LIST", item);
        }
    }

    public static void removeRecord(CopyOnWriteArrayList<DownloadItem2> list, DownloadItem2 item) {
        if (list.contains(item)) {
            list.remove(item);
            NewFileCacheStore.getInstance().remove("KEY_SAVE_DOWNLOAD_RECORD", item);
        }
    }

    public static void updateState(CopyOnWriteArrayList<DownloadItem2> list, DownloadItem2 item) {
        for (DownloadItem2 downloadItem : list) {
            // Copies state onto the first listed element with an equal fileInfo, which may be a
            // different object from item when createTask ran with isAdd false; every listed
            // element needs a non-null fileInfo.
            if (downloadItem.fileInfo.equals(item.fileInfo)) {
                downloadItem.state = item.state;
                break;
            }
        }
    }

    public static boolean containsItem(CopyOnWriteArrayList<DownloadItem2> list, DownloadItem2 item) {
        return list.contains(item);
    }
}
