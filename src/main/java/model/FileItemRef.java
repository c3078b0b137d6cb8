/*
 * Holds one DownloadItem2 reference in a public field assigned by the constructor.
 */
package model;

import download.DownloadItem2;

public class FileItemRef {
    public DownloadItem2 item;
    public FileItemRef(DownloadItem2 item){
        this.item=item;
    }
}
