/*
 * Wraps one DownloadItem2 reference in a public field set at construction.
 */
package model;

import download.DownloadItem2;

public class FileItemHolder {
    public DownloadItem2 item;
    public FileItemHolder(DownloadItem2 item){
        this.item=item;
    }
}
