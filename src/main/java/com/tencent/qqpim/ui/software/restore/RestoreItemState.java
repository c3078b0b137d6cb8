/*
 * Lists the seven states one app row can be in during restore, which the restoring page sets and
 * counts; copyValues returns a clone of values().
 */
package com.tencent.qqpim.ui.software.restore;

/**
 * 软件恢复的状态
 */
public enum RestoreItemState {
    /** 恢复中 */
    RESTORING,
    /** 等待恢复 */
    RESTORING_WAITING,
    /** 恢复完成 */
    RESTOREING_FINISHED,
    /** 恢复失败 */
    RESTOREING_FAILED,
    /** 恢复空间不够 */
    RESTOREING_NOT_ENOUGH_SPACE,
    /** 取消恢复 */
    RESTOREING_CANCEL,
    /** 已经安装 */
    RESTOREING_INSTALLED;

    public static RestoreItemState[] copyValues() {
        return values().clone();
    }
}
