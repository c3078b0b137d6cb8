/*
 * Promotion entry whose URL is stored as text, built from type 3 rows.
 */
package app.syncinit;

import app.config.items.TextItem;

/**
 * 推广位微信直接跳转
 */
public class SyncInitWapUrlParam extends SyncInitParam {
    public TextItem wapUrlItem; //wap跳转参数
}
