package app.update.data;

/**
 *
 * Bean representing update info for a downloaded app.
 * 更新结果对象
 */
public class AppUpdateEntry {
    /**
     * Must be non-null: DownloadItemUpdater calls equals on it for every visible task.
     */
    public String packageName;   // 包名
    public String apkUrl;        // 新的下载地址
    public String apkMd5;        // 新的md5
    public String sourceTag;     // 推荐源
}
