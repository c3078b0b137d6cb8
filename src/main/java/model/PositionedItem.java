/*
 * Bundles a DownloadItem2 with a boolean flag and a position. The constructor stores its newIndex
 * argument as position.
 */
package model;

import download.DownloadItem2;

public class PositionedItem {
    public DownloadItem2 item;
    public boolean flag;
    public int position;

    public PositionedItem(DownloadItem2 item, boolean flag, int newIndex) {
        this.item = item;
        this.flag = flag;
        this.position = newIndex;
    }
}
