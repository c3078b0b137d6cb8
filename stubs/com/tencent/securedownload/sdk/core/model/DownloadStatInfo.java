// Stand-in for the secure-download SDK's DownloadStatInfo: the statistics of one finished download
// that go into result reports and stat lines.
package com.tencent.securedownload.sdk.core.model;

public class DownloadStatInfo {

    public String appName;

    public String packageName;

    public String url;

    public String fileName;

    public String fileMd5;

    public String md5;

    public long fileSize;

    public int versionCode;

    public String extraInfo;

    public int averageSpeed;

    public int peakSpeed;

    public boolean progress;

    public long downloadSeconds;

    public long downloadedBytes;

    public int retryCount;

    public int state;

    public int priority;

    public int flags;
}
