/*
 * Serializable game record with a no-argument constructor and a copy constructor. It hands a
 * game's display, download and report fields across components, for example as the info of a guide
 * dialog entry.
 */
package app.normeria;

import java.io.Serializable;
import java.util.List;

public class GameInfo implements Serializable {
    public String gameId;
    public String pkgName;
    public String versionName;
    public String subtitle;
    public String actionText;
    public String iconUrl;
    public List<String> tags;
    public String category;
    public String downloadUrl;
    public String size;
    public String downloadCount;
    public String sign;
    public String versionCode;

    public String extra = "";
    public boolean selected = false;

    public String appId = "";
    public long fileSize;
    public String reportContext = "";
    // 是否在提醒时静默预下载
    public boolean preDownload = false;

    public GameInfo() {
    }

    /**
     * Copies every field one by one; the copy is shallow, so both objects share the same tags
     * list.
     */
    public GameInfo(GameInfo ig) {
        gameId = ig.gameId;
        pkgName = ig.pkgName;
        versionName = ig.versionName;
        subtitle = ig.subtitle;
        actionText = ig.actionText;
        iconUrl = ig.iconUrl;
        tags = ig.tags;
        category = ig.category;
        downloadUrl = ig.downloadUrl;
        size = ig.size;
        downloadCount = ig.downloadCount;
        sign = ig.sign;
        versionCode = ig.versionCode;
        extra = ig.extra;
        selected = ig.selected;
        appId = ig.appId;
        fileSize = ig.fileSize;
        reportContext = ig.reportContext;
        preDownload = ig.preDownload;
    }
}
