package com.tencent.belnonor.sdk.apps.appmanager;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * An installed (or backed-up) app: what ApplicationManager reads from the package manager plus
 * the state the backup, recovery and update flows keep on it. The size is in KiB. Two items are
 * equal when their package names are; lists of them sort by app name.
 */
public class SoftwareItem implements Comparable<SoftwareItem> {

    /**
     * Message of the server's check for this app, set by the backup flow.
     */
    public String checkMessage;

    private String name;
    private String packageName;
    private String shortName;
    private String versionName;
    private int versionCode;
    private long size;
    private String apkPath;
    private Drawable icon;
    private String iconUrl;
    private String downloadUrl;
    private String updateUrl;
    private String md5;
    private String signature;
    private String fileId;
    private float rating;
    private boolean hasUpdate;
    private boolean systemApp;
    private boolean hidden;
    private boolean selected;
    private boolean backupEnabled;
    private boolean recommended;
    private int recommendType;
    private int softType;
    private HashMap<String, String> metaData;
    /**
     * Where a backed-up app came from and when it was backed up, as the server's recover record
     * gives them.
     */
    private int source;
    private long backupTime;

    /**
     * Copies every field of the other item into this one. The icon and the meta data map are
     * shared, not copied.
     */
    public void copyFrom(SoftwareItem other) {
        checkMessage = other.checkMessage;
        name = other.name;
        packageName = other.packageName;
        shortName = other.shortName;
        versionName = other.versionName;
        versionCode = other.versionCode;
        size = other.size;
        apkPath = other.apkPath;
        icon = other.icon;
        iconUrl = other.iconUrl;
        downloadUrl = other.downloadUrl;
        updateUrl = other.updateUrl;
        md5 = other.md5;
        signature = other.signature;
        fileId = other.fileId;
        rating = other.rating;
        hasUpdate = other.hasUpdate;
        systemApp = other.systemApp;
        hidden = other.hidden;
        selected = other.selected;
        backupEnabled = other.backupEnabled;
        recommended = other.recommended;
        recommendType = other.recommendType;
        softType = other.softType;
        metaData = other.metaData;
        source = other.source;
        backupTime = other.backupTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Short hash of the APK file that identifies this build of the app.
     */
    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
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

    /**
     * @return the APK size in KiB
     */
    public long getSize() {
        return size;
    }

    /**
     * @param size the APK size in KiB
     */
    public void setSize(long size) {
        this.size = size;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * MD5 of the signing certificate.
     */
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Id of the uploaded APK file in the cloud.
     */
    public String getFileId() {
        return fileId;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isBackupEnabled() {
        return backupEnabled;
    }

    public void setBackupEnabled(boolean backupEnabled) {
        this.backupEnabled = backupEnabled;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public void setSoftType(int softType) {
        this.softType = softType;
    }

    public void setMetaData(HashMap<String, String> metaData) {
        this.metaData = metaData;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setBackupTime(long backupTime) {
        this.backupTime = backupTime;
    }

    /**
     * Orders by app name; an item without a name comes first.
     */
    @Override
    public int compareTo(SoftwareItem other) {
        if (name == null) {
            return other.name == null ? 0 : -1;
        }
        if (other.name == null) {
            return 1;
        }
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SoftwareItem)) {
            return false;
        }
        String otherPackage = ((SoftwareItem) o).packageName;
        return packageName == null ? otherPackage == null : packageName.equals(otherPackage);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
