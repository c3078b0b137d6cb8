/*
 * Promotion entry holding share details, built from type 2 rows.
 */
package app.syncinit;

import app.config.items.LinkItem;

/**
 * 推广位微信分享跳转
 */
public class SyncInitWxShareParam extends SyncInitParam {
    public LinkItem wxShareItem; //分享参数
}
