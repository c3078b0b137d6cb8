/*
 * Lists the five possible outcomes of comparing an app on the device with its backed-up copy;
 * copyValues returns a clone of the values() array.
 */
package com.tencent.qqpim.ui.software.restore;

/**
 * 设备上的软件与备份的软件进行比较之后的结果
 */
public enum RestoreCheckResult {

    /** 软件未安装需要下载 */
    RESTORE_NOT_EXIST_NEED_DOWNLOAD,
    /** 软件未安装本地有 */
    RESTORE_NOT_INSTALL_NO_NEED_DOWNLOAD,
    /** 相同版本并安装过 */
    RESTORE_INSTALLED,
    /** 安装过且安装的版本高于网上版本 */
    RESTORE_INSTALLED_VERSION_GREATER_THAN_NET,
    /** 安装过且安装的版本小于网上版本 */
    RESTORE_INSTALLED_VERSION_LOWER_THAN_NET;

    public static RestoreCheckResult[] copyValues() {
        return values().clone();
    }
}
