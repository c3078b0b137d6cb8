package app.download.notify;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

/**
 * A present package that comes with a recommended download (AppPackageDb keeps them): the
 * download it belongs to, the present's app name, package and summary, its own description,
 * download URL, version and size, and the times and byte counts AppPackageDb stores with it.
 */
public class PresentItem {
    public DownloadItem item;
    public String appName;
    public String packageName;
    public String summary;
    public String description;
    public String downloadUrl;
    public String version;
    public long fileSize;
    public long downloadedBytes;
    public long totalBytes;
    public long timestamp;
}
