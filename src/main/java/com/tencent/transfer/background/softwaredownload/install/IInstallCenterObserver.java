package com.tencent.transfer.background.softwaredownload.install;

/**
 * IInstallCenterObserver.java
 * 通知监听器
 */

public interface IInstallCenterObserver {

    /**
     * (多线程) 通知拥有了root权限
     */
    public void notifyHaveRootPermission();

    /**
     * (多线程) 通知没有root权限
     */
    public void notifyDontHavaRootPermission();

    /**
     * (多线程) 通知静默安装成功
     * 
     * @param packageName 要静默安装的包名
     */
    public void notifyRootInstallSuccess(String packageName);

    /**
     * (多线程) 通知静默安装失败
     * 
     * @param packageName 要静默安装的包名
     */
    public void notifyRootInstallFail(String packageName);

    /**
     * (多线程) 获取root权限成功
     */
    public void notifyGetRootPermissionSuccess();

    /**
     * (多线程) 获取root权限失败
     */
    public void notifyGetRootPermissionFail();
}
