/*
 * Pairs a BackupEvents source with an enabled flag; instances come only from create, which sets
 * both fields.
 */
package app.filesearch;

/**
 * 过滤器状态
 */
public class FilterState {
    private FilterState() {
    }
    public static FilterState create(BackupEvents s, boolean e) {
        FilterState ret =new FilterState();
        ret.source = s ;
        ret.enabled = e ;
        return ret;
    }
    BackupEvents source ;//事件来源
    boolean enabled  = true;//状态为是否有效
}
