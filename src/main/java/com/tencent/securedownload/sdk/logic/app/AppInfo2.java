/*
 * Holds the data gathered for one installed app: label, package name, icon, APK size, version,
 * system flag and source path. Equality and hashing use only the package name, so two instances
 * for the same package match in sets and maps whatever their other fields hold.
 */
package com.tencent.securedownload.sdk.logic.app;

import android.graphics.drawable.Drawable;

/**
 * APP相关信息
 *
 */
public class AppInfo2 {
    private String appName;
    private String packageName;
    private Drawable icon;
    /**
     * Byte length of the file at sourceDir, read with File.length when ApplicationManager builds
     * the bean; 0 if that file is missing or unreadable.
     */
    private long fileSize;
    private int versionCode;
    private String versionName;
    /**
     * Set after construction by ApplicationManager.collectApps from the FLAG_SYSTEM bit, not by
     * either build method.
     */
    private boolean systemApp;
    private String sourceDir;
    private String category = "";
    private String summary = "";
    private int state = 0;
    public String key = "";
    private boolean selected = false;
    private boolean checked = false;
    private String extraName;

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public String getExtraName() {
        return extraName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }


    public void setIcon(Drawable icon) {
        this.icon = icon;
    }


    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }


    public String getVersionName() {
        return versionName;
    }


    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }


    public int getVersionCode() {
        return versionCode;
    }


    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }


    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Equal only to the same reference or to an AppInfo2 whose package name is non-null and equal
     * to this one's. Two distinct instances that both have a null package name are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o instanceof AppInfo2) {
            AppInfo2 another = (AppInfo2) o;

            // A null package name on the other object makes the result false even if this object's
            // package name is also null.
            if (another.getPackageName() != null) {
                return another.getPackageName().equals(this.packageName);
            }
        }

        return false;
    }

    /**
     * Matches equals by hashing the package name alone. A null name hashes to 0, so all such beans
     * share one bucket without being equal.
     */
    @Override
    public int hashCode() {
        if (packageName != null) {
            return packageName.hashCode();
        } else {
            return 0;
        }
    }
}
