/*
 * Plain input record naming one app to download: source URL, file name and extra data.
 */
package com.tencent.wscl.wsdownloader.download;

public class DownloadItem {

    public String downloadUrl;
    public String appName;
    public String extra;
}
