/*
 * Promotion entry that carries app download details, built from type 4 rows.
 */
package app.syncinit;

import app.config.items.BannerItem;

/**
 * 推广位下载参数
 */
public class SyncInitDownloadParam extends SyncInitParam {
    public BannerItem downloadItem; //推荐位下载参数
}
