package app.config.items;

/**
 * Download entry of a recommended app: where to get it, how to show it and how to check it.
 */
public class BannerItem extends TimedItem {
    public String downloadUrl;
    public String logoUrl;
    public String desIcon;
    public String appName;
    public String versionName;
    public String packageName;
    public String cid;
    public String businessStream;
    public String certMd5;
    public boolean isDownloadNow = false;

}
