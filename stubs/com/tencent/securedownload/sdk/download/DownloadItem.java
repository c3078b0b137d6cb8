// Stand-in for the secure-download SDK's DownloadItem: one app in the list a download run reports.
package com.tencent.securedownload.sdk.download;

public class DownloadItem {

    public String appName;
}
