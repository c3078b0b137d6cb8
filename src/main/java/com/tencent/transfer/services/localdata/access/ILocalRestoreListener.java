/*
 * Callbacks a restore run reports through: start and finish of the whole run, start and end of
 * each data type with its LocalImportResult counts, progress as max and current per type, and
 * whether photos exist.
 */
package com.tencent.transfer.services.localdata.access;

public interface ILocalRestoreListener {

    /**
     * Result codes passed to onRestoreProcessFinish. Success is 0, cancel is 1 and failure is
     * negative.
     */
    public static final int RESTORE_CONTACT_SUCC = 0;

    public static final int RESTORE_CONTACT_CANCLE = 1;

    public static final int RESTORE_CONTACT_FAIL = -1;

    /**
     * 恢复过程开始
     */
    public void onRestoreProcessBegin();

    /**
     * 恢复过程完成时调用
     *
     * @param result RESTORE_CONTACT_SUCC、RESTORE_CONTACT_CANCLE、RESTORE_CONTACT_FAIL 之一
     */
    public void onRestoreProcessFinish(int result);

    public void setHasPhoto(boolean hasPhoto);

    /**
     * 开始恢复某类数据
     */
    public void onDataBegin(int dataType);

    public void onDataEnd(int dataType, LocalImportResult importResult);

    /**
     * 进度改变
     *
     * @param type    数据类型，见 ILocalDataType
     */
    public void onRestoreProgressChange(int max, int current, int type);
}
