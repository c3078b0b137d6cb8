package com.tencent.transfer.services.dataprovider.object;

import android.graphics.drawable.Drawable;

/**
 * One app as the transfer side handles it: an installed app read from the package manager
 * (package, name, version, size, apk path, system flag, icon, first install time, signing
 * certificate MD5) or an app the recommend server returns for download (download and logo URLs,
 * score and the report streams). The recommend protocol sends the installed ones to the server.
 */
public class AppInfo {

    private String pkgName;
    private String appName;
    private String version;
    private int versionCode;
    private long size;
    private String apkPath;
    private boolean sysApp;
    private boolean checked;
    private String certMD5;
    private String apkFileMd5;
    private Drawable appIcon;
    private long firstInstallTime;
    private String fileUrl;
    private String logoUrl;
    private float loveScore;
    private String businessStream;
    private String cloudExt;

    /**
     * Copies every field of other into this object; the icon is shared, not copied.
     */
    public void setAppInfo(AppInfo other) {
        this.pkgName = other.pkgName;
        this.appName = other.appName;
        this.version = other.version;
        this.versionCode = other.versionCode;
        this.size = other.size;
        this.apkPath = other.apkPath;
        this.sysApp = other.sysApp;
        this.checked = other.checked;
        this.certMD5 = other.certMD5;
        this.apkFileMd5 = other.apkFileMd5;
        this.appIcon = other.appIcon;
        this.firstInstallTime = other.firstInstallTime;
        this.fileUrl = other.fileUrl;
        this.logoUrl = other.logoUrl;
        this.loveScore = other.loveScore;
        this.businessStream = other.businessStream;
        this.cloudExt = other.cloudExt;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /** The version name. */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /** Size of the apk in bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public boolean isSysApp() {
        return sysApp;
    }

    public void setSysApp(boolean sysApp) {
        this.sysApp = sysApp;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** MD5 of the signing certificate. */
    public String getCertMD5() {
        return certMD5;
    }

    public void setCertMD5(String certMD5) {
        this.certMD5 = certMD5;
    }

    /** MD5 of the apk file itself. */
    public String getApkFileMd5() {
        return apkFileMd5;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    /** Time of the first install, in milliseconds. */
    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setLoveScore(float loveScore) {
        this.loveScore = loveScore;
    }

    public void setBusinessStream(String businessStream) {
        this.businessStream = businessStream;
    }

    public void setCloudExt(String cloudExt) {
        this.cloudExt = cloudExt;
    }
}
