/*
 * Config result holding the promotion entries left after filtering by time window and resolving
 * position conflicts.
 */
package app.syncinit;

import app.config2.ConfigResult;

import java.util.List;

/**
 * 请求同步初始化的结果
 */
public class SyncInitResult extends ConfigResult {

    public List<SyncInitParam> items; //此次更新请求的结构化数据
}
