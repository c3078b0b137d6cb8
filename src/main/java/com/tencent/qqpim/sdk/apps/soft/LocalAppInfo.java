/*
 * Holds the details of one app or package file, from names, paths, version and size to store
 * listing fields and UI selection flags, mostly through plain getters and setters. Objects move
 * between components as a Parcel: writeToParcel and the Parcel constructor write and read the
 * fields in one fixed order, and CREATOR rebuilds them on the receiving side. copyFrom makes a
 * field-by-field shallow copy, and loadIcon fetches a fresh icon through the shared ContextHolder
 * context.
 */
package com.tencent.qqpim.sdk.apps.soft;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

import com.tencent.qqpim.sdk.context.ContextHolder;

/**
 * Parcelable record of an app or package file. Equality uses packageName only, and ordering uses
 * rating.
 */
public class LocalAppInfo implements Parcelable, Comparable {

    private String packageName = ""; // 包名
    private String displayName = ""; // 应用程序名称
    private Drawable icon;
    private String apkPath = ""; // APK绝对路径
    private String versionName = ""; // 版本号
    private int uid; // 版本号（versionCode）
    private String md5 = ""; // 文件MD5值
    private long size; // 文件大小（KiB）

    private long installTime; // 安装时间
    /**
     * It has no initializer, so it stays null until setExtras, copyFrom or a Parcel sets it.
     */
    private HashMap<String, String> extras;

    private boolean hasUpdate; // 是否有更新版本
    private String category = ""; // 软件分类
    /**
     * compareTo reads this field and no other.
     */
    private float rating; // 评分，用于排序
    private boolean selected; // 是否选中

    private String installerPackage = ""; // 安装器包名
    private String installSource = ""; // 安装来源
    private String extraInfo = "";

    /**
     * This field has no accessors; it is only copied and parcelled. In writeToParcel the int
     * parameter named flags hides it, which is why that code uses this.flags.
     */
    private int flags = 0;

    public String appName = "";
    private boolean checked = false;
    private boolean systemApp = false; // 是否系统软件
    private boolean onSdCard = false; // 是否安装在SD卡
    private boolean favorite = false; // 是否收藏
    private String signature = ""; // 签名
    private String sourceDir = ""; // 安装目录
    private String dataDir = ""; // 数据目录
    private int installType; // 安装类型
    private String iconUrl = ""; // 图标url
    /**
     * summary, language and screenshotUrl have getters but no setters, so they stay empty strings
     * unless copyFrom or the Parcel constructor fills them.
     */
    private String summary = ""; // 简介
    private String language = ""; // 语言
    private String screenshotUrl = ""; // 截图url
    /**
     * updateInfo has a setter but no getter; it is still copied and parcelled.
     */
    private String updateInfo = ""; // 更新信息
    /**
     * It has no setter, so it is filled only by copyFrom or from a Parcel, and it may be null.
     */
    private List<String> tags; // 标签
    /** 上传时使用的文件标题 */
    public String title = "";
    public int appType; // 内部软件分类
    public int appSubType; // 内部软件分类
    public String description = ""; // 描述信息
    public String remark = ""; // 备注信息

    /** 权限列表 */
    public List<String> permissions;

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this object.
     */
    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getInstallerPackage() {
        return this.installerPackage;
    }

    public void setInstallerPackage(String installerPackage) {
        this.installerPackage = installerPackage;
    }

    public String getInstallSource() {
        return installSource;
    }

    public void setInstallSource(String installSource) {
        this.installSource = installSource;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * The version code of the app.
     */
    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Loads the icon of the installed package from the package manager; null when there is no
     * context yet or the package is not installed. The loaded icon is not stored.
     */
    public Drawable loadIcon() {
        // The null check on packageName is needed because setPackageName accepts null.
        if (ContextHolder.context == null || packageName == null) {
            return null;
        }
        try {
            return ContextHolder.context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    /**
     * Returns the live map, so changes through it change this object and any object that shares it
     * after copyFrom.
     */
    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTitle() {
        return title;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean getOnSdCard() {
        return onSdCard;
    }

    public void setOnSdCard(boolean onSdCard) {
        this.onSdCard = onSdCard;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public String getDataDir() {
        return dataDir;
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

    public int getInstallType() {
        return installType;
    }

    public void setInstallType(int installType) {
        this.installType = installType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getLanguage() {
        return language;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public LocalAppInfo() {
    }
    
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof LocalAppInfo) {
            LocalAppInfo appInfo = (LocalAppInfo) obj;
            // Only the other object's name is checked for null, and a null there gives false even
            // when this name is null too. A null name here against a non-null name there also
            // gives false, through String.equals. A subclass such as ApkInfo passes the instanceof
            // test and is compared here by package name.
            if (appInfo.getPackageName() != null)
                return appInfo.getPackageName().equals(packageName);
        }
        return false;
    }

    public int hashCode() {
        // A null name hashes to 0, and equal package names give equal hashes, as equals requires.
        return (packageName != null) ? packageName.hashCode() : 0;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setSystemApp(boolean isSystemApp) {
        this.systemApp = isSystemApp;
    }

    public boolean isSystemApp() {
        return this.systemApp;
    }

    /**
     * Shallow copy: icon, extras, tags and permissions are shared with the source, so changing the
     * map or list affects both objects. A null source leaves this object unchanged.
     */
    public void copyFrom(LocalAppInfo aInfo) {
        if (null != aInfo) {
            this.packageName = aInfo.packageName;
            this.displayName = aInfo.displayName;
            this.icon = aInfo.icon;
            this.apkPath = aInfo.apkPath;
            this.versionName = aInfo.versionName;
            this.uid = aInfo.uid;
            this.md5 = aInfo.md5;
            this.size = aInfo.size;
            this.installTime = aInfo.installTime;
            this.extras = aInfo.extras;
            this.hasUpdate = aInfo.hasUpdate;
            this.installerPackage = aInfo.installerPackage;
            this.installSource = aInfo.installSource;
            this.extraInfo = aInfo.extraInfo;
            this.flags = aInfo.flags;
            this.appName = aInfo.appName;
            this.checked = aInfo.checked;
            this.rating = aInfo.rating;
            this.category = aInfo.category;
            this.selected = aInfo.selected;
            this.appSubType = aInfo.appSubType;
            this.appType = aInfo.appType;
            this.appName = aInfo.appName;
            this.description = aInfo.description;
            this.remark = aInfo.remark;
            this.permissions = aInfo.permissions;
            this.tag = aInfo.tag;
            this.systemApp = aInfo.systemApp;
            this.onSdCard = aInfo.onSdCard;
            this.favorite = aInfo.favorite;
            this.signature = aInfo.signature;
            this.sourceDir = aInfo.sourceDir;
            this.dataDir = aInfo.dataDir;
            this.installType = aInfo.installType;
            this.iconUrl = aInfo.iconUrl;
            this.summary = aInfo.summary;
            this.language = aInfo.language;
            this.screenshotUrl = aInfo.screenshotUrl;
            this.updateInfo = aInfo.updateInfo;
            this.tags = aInfo.tags;
            this.title = aInfo.title;
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field
     * means changing both methods the same way; otherwise every later read picks up the wrong
     * value.
     */
    protected LocalAppInfo(Parcel in) {
        packageName = in.readString();
        displayName = in.readString();
        // The int marker written before the icon: 1 means a Bitmap follows, and 0 means no icon,
        // which leaves icon null.
        if (in.readInt() != 0) {
            Bitmap bitMap = (Bitmap) in.readParcelable(getClass().getClassLoader());
            // The received icon is always a BitmapDrawable, because the sender writes only
            // BitmapDrawable bitmaps.
            icon = new BitmapDrawable(bitMap);
        }
        apkPath = in.readString();
        versionName = in.readString();
        md5 = in.readString();
        size = in.readLong();
        category = in.readString();
        rating = in.readFloat();
        selected = in.readByte() != 0;
        installTime = in.readLong();
        // An unchecked cast of the serialized map; an extras field written as null reads back as
        // null.
        extras = (HashMap<String, String>) in.readSerializable();
        hasUpdate = in.readByte() != 0;
        installerPackage = in.readString();
        extraInfo = in.readString();
        flags = in.readInt();
        appName = in.readString();
        appType = in.readInt();
        appSubType = in.readInt();
        checked = in.readByte() != 0;
        systemApp = in.readByte() != 0;
        description = in.readString();
        remark = in.readString();
        // createStringArrayList is the counterpart of writeStringList and returns null for a list
        // that was written as null, here and for tags below.
        permissions = in.createStringArrayList();
        tag = in.readString();
        uid = in.readInt();
        installSource = in.readString();
        onSdCard = in.readByte() != 0;
        favorite = in.readByte() != 0;
        signature = in.readString();
        sourceDir = in.readString();
        dataDir = in.readString();
        installType = in.readInt();
        iconUrl = in.readString();
        summary = in.readString();
        language = in.readString();
        screenshotUrl = in.readString();
        updateInfo = in.readString();
        tags = in.createStringArrayList();
        title = in.readString();
    }

    /**
     * Required by Parcelable. createFromParcel always builds a plain LocalAppInfo, even for data
     * written by a subclass such as ApkInfo.
     */
    public static final Creator<LocalAppInfo> CREATOR = new Creator<LocalAppInfo>() {
        @Override
        public LocalAppInfo createFromParcel(Parcel in) {
            return new LocalAppInfo(in);
        }

        @Override
        public LocalAppInfo[] newArray(int size) {
            return new LocalAppInfo[size];
        }
    };

    /**
     * Sorts by descending rating, so a higher rating gives -1 and comes first. Equal ratings give 0
     * even when the packages differ, so this ordering does not match equals.
     */
    @Override
    public int compareTo(Object arg0) {
        // The raw Comparable accepts any Object, so a non-LocalAppInfo argument throws
        // ClassCastException here. For example, ratings 4.5 and 3.0 give -1, so Collections.sort
        // puts the 4.5 item first. A NaN rating on either side fails both tests and gives 1.
        LocalAppInfo item = (LocalAppInfo) arg0;
        if (rating > item.rating) {
            return -1;
        } else if (rating == item.rating) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int describeContents() {
        // Declares no special contents, such as file descriptors, in the written data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(displayName);
        // Only a BitmapDrawable that has a bitmap is sent. Any other Drawable fails the cast,
        // reaches the catch and is written as the 0 marker, so the receiver gets no icon.
        if (null != icon) {
            try {
                BitmapDrawable bd = (BitmapDrawable) icon;
                if (null != bd && null != bd.getBitmap()) {
                    Bitmap bitmap = bd.getBitmap();
                    dest.writeInt(1);
                    // Passes the caller's flags on to the Bitmap's own parcelling.
                    dest.writeParcelable(bitmap, flags);
                } else {
                    dest.writeInt(0);
                }
            } catch (Exception e) {
                dest.writeInt(0);
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeString(apkPath);
        dest.writeString(versionName);
        dest.writeString(md5);
        dest.writeLong(size);
        dest.writeString(category);
        dest.writeFloat(rating);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeLong(installTime);
        // extras is sent as a Serializable, so every key and value must be serializable; Strings
        // here are.
        dest.writeSerializable(extras);
        dest.writeByte((byte) (hasUpdate ? 1 : 0));
        dest.writeString(installerPackage);
        dest.writeString(extraInfo);
        dest.writeInt(this.flags);
        dest.writeString(appName);
        dest.writeInt(appType);
        dest.writeInt(appSubType);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (systemApp ? 1 : 0));
        dest.writeString(description);
        dest.writeString(remark);
        dest.writeStringList(permissions);
        dest.writeString(tag);
        dest.writeInt(uid);
        dest.writeString(installSource);
        dest.writeByte((byte) (onSdCard ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeString(signature);
        dest.writeString(sourceDir);
        dest.writeString(dataDir);
        dest.writeInt(installType);
        dest.writeString(iconUrl);
        dest.writeString(summary);
        dest.writeString(language);
        dest.writeString(screenshotUrl);
        dest.writeString(updateInfo);
        dest.writeStringList(tags);
        dest.writeString(title);
    }
}
