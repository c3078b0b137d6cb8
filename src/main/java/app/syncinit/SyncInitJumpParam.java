/*
 * Promotion entry that carries a jump key and its parsed parameters, built from type 0 rows.
 */
package app.syncinit;

import app.config.items.ParamItem;

/**
 * 推广位跳转参数
 */
public class SyncInitJumpParam extends SyncInitParam {
    public ParamItem jumpItem; //跳转参数
}
