// Stand-in for the secure-download SDK's ShortCutInfo: one desktop shortcut (or shortcut group) the
// SDK puts on the launcher, with the app it offers.
package com.tencent.securedownload.sdk.model;

public class ShortCutInfo {

    public String appName;

    public String packageName;

    public String versionName;

    public int versionCode;

    public String title;

    public String content;

    public String button;

    public String picturePath;

    public String url;

    public String shortcutName;

    public String iconUri;

    public boolean isGroup;

    public String groupName;

    public String groupIconUri;

    public long fileSize;

    public String fileMd5;

    public int ruleId;

    public boolean isStartAfterInstall;

    public boolean isInstallAfterDownload;

    public boolean isAutoInstallAfterDownload;
}
