package com.tencent.transfer.apps.softboxrecommend.object;

/**
 * 本机一个已装软件的信息
 */
public class SoftInfo {

    private String packageName;

    private String appName;

    private String versionName;

    private int versionCode;

    private String apkPath;

    private long appSize;

    private String certMd5;

    private boolean systemApp;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setCertMd5(String certMd5) {
        this.certMd5 = certMd5;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }
}
