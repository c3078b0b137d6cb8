/*
 * Runs single operations on download queues, maps and collections while holding a lock object the
 * caller supplies. Callers must pass the lock that every other user of that container synchronizes
 * on. The queue and collection helpers match apkMd5 ignoring case, while the map helpers use exact
 * keys.
 */
package app.download.helper;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadQueueUtil {

    /**
     * 从指定队列中安全移除指定的下载任务
     * 确保在同步块中操作以避免并发问题
     */
    public static void removeFromQueue(DownloadItem item,
                                        Object lock,
                                        Queue<DownloadItem> queue) {
        synchronized (lock) {
            // remove drops only the first element equal to item; an absent item leaves the queue
            // unchanged.
            queue.remove(item);
        }
    }

    /**
     * 通过名称从指定队列中安全移除下载任务
     * 查找名称匹配的任务并移除，确保并发安全
     */
    public static void removeFromQueueByName(String downloadItemName,
                                              Object lock,
                                              Queue<DownloadItem> queue) {
        synchronized (lock) {
           // Matches are collected first and removed afterwards, because removing from the queue
           // inside the for-each loop could throw ConcurrentModificationException.
           Queue<DownloadItem> tmp_queue = new LinkedList<>();
            for (DownloadItem item: queue) {
                // Matching ignores case and removes every match, not only the first. Each item
                // must have a non-null apkMd5 (its file name).
                if (item.apkMd5.equalsIgnoreCase(downloadItemName)) {
                    tmp_queue.add(item);
                }
            }
            queue.removeAll(tmp_queue);
        }
    }

    /**
     * 从指定Map中安全移除指定名称的下载项
     */
    public static void removeFromMap(Object lock,
                                     String downloadItemName,
                                     ConcurrentHashMap<String, DownloadItem> tmpMap) {
        synchronized (lock) {
            tmpMap.remove(downloadItemName);
        }
    }

    /**
     * 通过名称在指定列表中查找下载任务
     * 返回名称匹配的第一个任务
     */
    public static DownloadItem findByName(String names,
                                           Object lock,
                                           Collection<DownloadItem> tmpCollection) {
        synchronized (lock) {
            // Returns the first case-insensitive match in iteration order, or null when nothing
            // matches or the collection is empty.
            for (DownloadItem item : tmpCollection) {
                if (item.apkMd5.equalsIgnoreCase(names)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * 只有在Map中存在时才将任务添加到队列
     */
    public static void enqueueIfMapped(
            DownloadItem downloadItem,
            Object mapLock,
            ConcurrentHashMap<String, DownloadItem> tmpMap,
            Object queueLock,
            Queue<DownloadItem> tmpQueue) {

        // mapLock is released before addToQueue takes queueLock, so the two locks are never held
        // together. The lookup key is the item's apkMd5, matched exactly.
        boolean mapped;
        synchronized (mapLock) {
            mapped = tmpMap.get(downloadItem.apkMd5) != null;
        }
        if (mapped) {
            addToQueue(downloadItem, queueLock, tmpQueue);
        }
    }

    /**
     * 向指定队列添加下载任务，防止重复添加
     * 在同步块中检查以确保不会重复
     */
    public static void addToQueue(DownloadItem downloadItem,
                                   Object lock,
                                   Queue<DownloadItem> tmpQueue) {
        synchronized (lock) {
            // contains and add run under one lock, so callers sharing that lock never insert an
            // element equal to one already queued.
            if (!tmpQueue.contains(downloadItem)) {
                tmpQueue.add(downloadItem);
            }
        }
    }
}
