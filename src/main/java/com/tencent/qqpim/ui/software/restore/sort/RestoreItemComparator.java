/*
 * Orders software restore items for display by restore state. Items not installed or needing a
 * download come first, then installed items whose version differs from the network one, and plain
 * installed items come last. compare casts both arguments and passes them to compareItems.
 * compareItems handles nulls and then picks a helper by the first item's state, and each helper
 * places the second item relative to that state. Items in the same group compare as 0.
 */
package com.tencent.qqpim.ui.software.restore.sort;

import com.tencent.qqpim.ui.software.restore.SoftRestoreItem;

import java.util.Comparator;

/**
 * 软件列表比较器，用于排序展示
 * 
 */
public class RestoreItemComparator implements Comparator {
    @Override
    public int compare(Object o, Object o2) {
        // The raw Comparator passes Object, so both arguments are cast here; an argument that is
        // neither null nor a SoftRestoreItem throws ClassCastException.
        return compareItems((SoftRestoreItem) o, (SoftRestoreItem) o2);
    }

    /**
     * 按恢复状态，比较
     */
    public int compareItems(SoftRestoreItem itemReminder, SoftRestoreItem itemInQuestion) {
        // Two nulls compare equal. A single null sorts after a non-null item.
        if (itemReminder == null && itemInQuestion == null) {
            return 0;//两个都为null
        } else if (itemReminder != null && itemInQuestion == null) {
            return -1;
        } else if (itemReminder == null && itemInQuestion != null) {//itemReminder为空
            return 1;
        }
        // Picks a helper by the first item's state, and a first-item state not listed here yields
        // 0. Example: NOT_EXIST_NEED_DOWNLOAD against INSTALLED goes to compareNotExist, which
        // returns -1, so the download item sorts first.
        switch (itemReminder.state3) {
            case RESTORE_INSTALLED:
                return compareInstalled(itemInQuestion);
            case RESTORE_INSTALLED_VERSION_GREATER_THAN_NET:
                return compareInstalledVersion(itemInQuestion);
            case RESTORE_INSTALLED_VERSION_LOWER_THAN_NET:
                return compareInstalledVersion(itemInQuestion);
            case RESTORE_NOT_EXIST_NEED_DOWNLOAD:
                return compareNotExist(itemInQuestion);
            case RESTORE_NOT_INSTALL_NO_NEED_DOWNLOAD:
                return compareNotInstalled(itemInQuestion);
            default:
                return 0;
        }
    }

    /**
     * 相同返回0，其余返回1
     * @param item2
     */
    private int compareInstalled(SoftRestoreItem item2) {
        // An installed item equals only another installed item and sorts after every other state,
        // unlisted ones included.
        switch (item2.state3) {
            case RESTORE_INSTALLED:
                return 0;
            case RESTORE_NOT_INSTALL_NO_NEED_DOWNLOAD:
                return 1;
            case RESTORE_NOT_EXIST_NEED_DOWNLOAD:
                return 1;
            case RESTORE_INSTALLED_VERSION_LOWER_THAN_NET:
                return 1;
            case RESTORE_INSTALLED_VERSION_GREATER_THAN_NET:
                return 1;
            default:
                return 1;
        }
    }

    /**
     * 相同返回0，item2之前返回1，之后返回-1
     * @param item2
     */
    private int compareInstalledVersion(SoftRestoreItem item2) {
        // The version-mismatch group sits in the middle. It comes before installed items and after
        // not-installed and download-needed items, and it equals either mismatch state whatever
        // the direction of the difference.
        switch (item2.state3) {
            case RESTORE_INSTALLED:
                return -1;
            case RESTORE_NOT_INSTALL_NO_NEED_DOWNLOAD:
                return 1;
            case RESTORE_NOT_EXIST_NEED_DOWNLOAD:
                return 1;
            case RESTORE_INSTALLED_VERSION_LOWER_THAN_NET:
                return 0;
            case RESTORE_INSTALLED_VERSION_GREATER_THAN_NET:
                return 0;
            default:
                return 1;
        }
    }

    /**
     * 相同返回0，item2之前返回1，之后返回-1
     * @param item2
     */
    private int compareNotInstalled(SoftRestoreItem item2) {
        // Not-installed shares the first group with download-needed, so the two compare as 0; it
        // sorts before installed items and before both mismatch states.
        switch (item2.state3) {
            case RESTORE_INSTALLED:
                return -1;
            case RESTORE_NOT_INSTALL_NO_NEED_DOWNLOAD:
                return 0;
            case RESTORE_NOT_EXIST_NEED_DOWNLOAD:
                return 0;
            case RESTORE_INSTALLED_VERSION_LOWER_THAN_NET:
                return -1;
            case RESTORE_INSTALLED_VERSION_GREATER_THAN_NET:
                return -1;
            default:
                return 0;
        }
    }

    /**
     * 相同返回0，item2之前返回1，之后返回-1
     * @param item2
     */
    private int compareNotExist(SoftRestoreItem item2) {
        // Returns the same results as compareNotInstalled, so the two first-group states give
        // matching answers in either order.
        switch (item2.state3) {
            case RESTORE_INSTALLED:
                return -1;
            case RESTORE_NOT_INSTALL_NO_NEED_DOWNLOAD:
                return 0;
            case RESTORE_NOT_EXIST_NEED_DOWNLOAD:
                return 0;
            case RESTORE_INSTALLED_VERSION_LOWER_THAN_NET:
                return -1;
            case RESTORE_INSTALLED_VERSION_GREATER_THAN_NET:
                return -1;
            default:
                return 0;
        }
    }

}
