package com.tencent.qqpim.apps.obterel.install;

public interface InstallCallback {
    /**
     * Root用户自动安装成功
     *
     * @param packageName 包名
     */
    public void onInstallSuccess2(String packageName);

    /**
     * Root用户自动安装失败
     *
     * @param packageName 包名
     */
    public void onInstallFail(String packageName);

    /**
     * 用户允许Root
     */
    public void onRootGranted();

    /**
     * 用户拒绝Root
     */
    public void onRootDenied();
}
