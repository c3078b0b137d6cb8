/*
 * Promotion entry that carries a wap URL and its time window, built from type 1 rows.
 */
package app.syncinit;

import app.config.items.WapItem;

/**
 * 推广位wap跳转参数
 */
public class SyncInitWapParam extends SyncInitParam {
    public WapItem wapItem; //wap跳转参数

    @Override
    public String toString() {
        // Calls toString on wapItem and promote directly, so it throws NullPointerException if
        // either field is null.
        return "SyncInitResultWapParam{" +
                "wapItem=" + wapItem.toString() +
                ", promoteParam=" + promote.toString() +
                '}';
    }
}
