/*
 * Callbacks for a local restore, reporting progress as index over total plus begin and finish
 * events for one restore and for the whole run. The RESTORE_CONTACT constants set success to 0,
 * failure to -1 and cancel to 1.
 */
package com.tencent.belnonor.sdk.accesslayer.interfaces.localsync;

/**
 * 本地同步的恢复的UI相关函数回调
 */
public interface ILocalRestoreObserver {

    /** 恢复联系人成功 */
    public static final int RESTORE_CONTACT_SUCC = 0;

    /** 恢复联系人失败 */
    public static final int RESTORE_CONTACT_FAIL = -1;

    /** 恢复联系人取消 */
    public static final int RESTORE_CONTACT_CANCLE = 1;

    public void onRestoreProgressChange(int index, int total);

    public void onRestoreProcessBegin();

    public void onRestoreProcessFinish(int ret);

    public void onAllRestoreProgressBegin();

    public void onAllRestoreFinish(int ret);
}
