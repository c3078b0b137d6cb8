/*
 * Static helpers that keep an in-memory task list and its NewFileCacheStore record in step. Each
 * add or remove changes the list and the cache under the matching key (uploading, finished,
 * init-limit or init) only when membership actually changes, except addFinishedTask, which always
 * adds. Membership is decided by list.contains, so UploadFileItem.equals defines duplicates.
 */
package app.upload;

import cache.NewFileCacheStore;

import java.util.concurrent.CopyOnWriteArrayList;

public class UploadListUtils {


    /**
     * Returns true only when the item was newly added; a duplicate returns false and touches
     * neither list nor cache, which is what doUpload checks for user calls.
     */
    public static boolean addUploadingTask(CopyOnWriteArrayList<UploadFileItem> list, UploadFileItem item) {
        boolean contains = containsTask(list, item);
        if (!contains) {
            list.add(item);
            NewFileCacheStore.getInstance().save("KEY_SAVE_UPLOADING_LIST", item);
        }
        return !contains;
    }

    public static void removeUploadingTask(CopyOnWriteArrayList<UploadFileItem> list, UploadFileItem item) {
        if (list.contains(item)) {
            list.remove(item);
            NewFileCacheStore.getInstance().remove("KEY_SAVE_UPLOADING_LIST", item);
        }
    }

    /**
     * No duplicate check; the newest item goes to index 0, so the list reads newest first.
     */
    public static void addFinishedTask(CopyOnWriteArrayList<UploadFileItem> list, UploadFileItem item) {
        list.add(0, item);
        NewFileCacheStore.getInstance().save("KEY_SAVE_UPLOAD_FINISH_LIST",item);
    }

    public static void removeFinishedTask(CopyOnWriteArrayList<UploadFileItem> list, UploadFileItem item) {
        if (list.contains(item)) {
            list.remove(item);
            NewFileCacheStore.getInstance().remove("KEY_SAVE_UPLOAD_FINISH_LIST",item);
        }
    }


    public static void removeInitLimitTask(CopyOnWriteArrayList<UploadFileItem> list, UploadFileItem item) {
        if (list.contains(item)) {
            list.remove(item);
            NewFileCacheStore.getInstance().remove("KEY_SAVE_UPLOAD_INIT_LIMIT_LIST",item);

        }
    }

    /**
     * Init placeholders live in the uploading list but are cached under their own init key, apart
     * from real uploading entries.
     */
    public static void addInitTask(CopyOnWriteArrayList<UploadFileItem> list, UploadFileItem item) {
        boolean contains = containsTask(list, item);
        if (!contains) {
            list.add(item);
            NewFileCacheStore.getInstance().save("KEY_SAVE_UPLOAD_INIT_LIST", item);
        }
    }
    public static void removeInitTask(CopyOnWriteArrayList<UploadFileItem> list, UploadFileItem item) {
        if (list.contains(item)) {
            list.remove(item);
            NewFileCacheStore.getInstance().remove("KEY_SAVE_UPLOAD_INIT_LIST",item);
        }
    }


    public static boolean containsTask(CopyOnWriteArrayList<UploadFileItem> list, UploadFileItem item) {
       return list.contains(item);
    }

    /**
     * Copies the state onto the first equal element only and never writes to the cache.
     */
    public static void updateTaskState(CopyOnWriteArrayList<UploadFileItem> list, UploadFileItem item) {
        for (UploadFileItem uploadFileItem : list) {
            if (uploadFileItem.equals(item)) {
                uploadFileItem.state = item.state;
                break;
            }
        }
    }
}
