/*
 * Pairs a DownloadItem2 with a checked state, both set by the constructor and publicly mutable.
 */
package model;

import download.DownloadItem2;

public class CheckedItem {
    public DownloadItem2 item;
    public boolean isChecked;

    public CheckedItem(DownloadItem2 item, boolean isChecked) {
        this.item = item;
        this.isChecked = isChecked;
    }
}
