/*
 * Holds the details of one app package as a mutable bean that can be sent through an Android
 * Parcel: identity, version, file data, store data and UI selection flags. writeToParcel and the
 * Parcel constructor must handle the fields in the same order. The icon is carried as a Bitmap
 * behind an int presence flag. equals and hashCode look only at packageName, so hash-based
 * collections keep one entry per package. The natural ordering sorts by rating, highest first.
 * copyFrom copies every field into an existing instance but shares the object-valued fields.
 */
package com.tencent.belnonor.sdk.apps.soft;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

/**
 * App信息
 *
 */
public class AppInfo implements Parcelable, Comparable {
    /**
     * 包名
     */
    private String packageName = "";
    /**
     * 应用名称
     */
    private String appName = "";
    /**
     * 图标
     */
    private Drawable icon;
    /**
     * 版本名称
     */
    private String versionName = "";
    /**
     * app文件路径
     */
    private String filePath = "";
    /**
     * md5
     */
    private String md5 = "";
    /**
     * 文件大小
     */
    private int size;
    /**
     * 最后修改时间
     */
    private long lastModified;
    /**
     * 分类
     */
    private String category = "";
    /**
     * 星级
     */
    private float rating;
    /**
     * 是否选中
     */
    private boolean checked;
    /**
     * 附加属性
     */
    private HashMap attributes;
    /**
     * 是否系统应用
     */
    private boolean system;
    /**
     * 图标下载地址
     */
    private String iconUrl = "";
    /**
     * 下载地址
     */
    private String downloadUrl = "";
    /**
     * 版本号
     */
    private int versionCode = 0;
    /**
     * 名称信息
     */
    public String title = "";
    /**
     * 实体类型
     */
    public int type;
    /**
     * 实体数目
     */
    public int count;
    /**
     * 是否安装
     */
    private boolean installed = false;
    /**
     * 是否选中
     */
    private boolean selected = false;
    /**
     * 下载本地路径
     */
    public String downloadPath = "";
    /**
     * 额外信息
     */
    public String extra = "";

    /**
     * This raw list is parceled with writeStringList, so its elements must be Strings. After
     * unparceling it is an ArrayList of String, or null if null was written.
     */
    public List permissions;

    /**
     * Returns the stored list itself, so a caller's changes appear in this object and in any
     * object that shares the list through copyFrom.
     */
    public List getPermissions() {
        return permissions;
    }

    public void setPermissions(List permissions) {
        this.permissions = permissions;
    }
    
    /**
     * Unlike the other string fields it starts as null rather than an empty string, and it is the
     * last value in the parcel layout.
     */
    private String description;

    public String getDescription() {
    	return description;
    }
    
    public void setDescription(String desc) {
    	description = desc;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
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

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    /**
     * packageName is the only key for equals and hashCode, and it starts as an empty string.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Renaming changes equality and the hash code, so do not rename an instance while it is in a
     * HashSet or is a HashMap key.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * The icon survives parceling only when it is a BitmapDrawable with a non-null bitmap; any
     * other Drawable comes back as null.
     */
    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Returns the live map, and copyFrom shares this same instance with the copy.
     */
    public HashMap getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap attributes) {
        this.attributes = attributes;
    }

    /**
     * title has no setter; it is a public field that is written directly.
     */
    public String getTitle() {
        return title;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * String fields keep their declared defaults, and icon, attributes, permissions and
     * description stay null.
     */
    public AppInfo() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Adding, dropping or moving a
     * field in only one of the two methods shifts every later read.
     */
    protected AppInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        // The flag tells whether a Bitmap follows. 0 leaves icon null; any other value reads the
        // Bitmap and wraps it in a BitmapDrawable.
        if (in.readInt() != 0) {
            Bitmap bitmap = in.readParcelable(getClass().getClassLoader());
            icon = new BitmapDrawable(bitmap);
        }
        versionName = in.readString();
        filePath = in.readString();
        md5 = in.readString();
        size = in.readInt();
        category = in.readString();
        rating = in.readFloat();
        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        checked = in.readByte() != 0;
        lastModified = in.readLong();
        attributes = (HashMap) in.readSerializable();
        system = in.readByte() != 0;
        iconUrl = in.readString();
        downloadUrl = in.readString();
        versionCode = in.readInt();
        title = in.readString();
        type = in.readInt();
        count = in.readInt();
        installed = in.readByte() != 0;
        selected = in.readByte() != 0;
        downloadPath = in.readString();
        extra = in.readString();
        permissions = in.createStringArrayList();
        description = in.readString();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) object;
            if (appInfo.getPackageName() != null) {
                return this.packageName.equals(appInfo.getPackageName());
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only packageName to match equals; a null name hashes to 0.
        return (packageName != null) ? packageName.hashCode() : 0;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * 属性复制
     *
     * @param appInfo
     */
    public void copyFrom(AppInfo appInfo) {
        if (appInfo != null) {
            this.packageName = appInfo.packageName;
            this.appName = appInfo.appName;
            this.icon = appInfo.icon;
            this.versionName = appInfo.versionName;
            this.filePath = appInfo.filePath;
            this.md5 = appInfo.md5;
            this.size = appInfo.size;
            this.lastModified = appInfo.lastModified;
            this.attributes = appInfo.attributes;
            this.system = appInfo.system;
            this.iconUrl = appInfo.iconUrl;
            this.downloadUrl = appInfo.downloadUrl;
            this.versionCode = appInfo.versionCode;
            this.title = appInfo.title;
            this.installed = appInfo.installed;
            this.rating = appInfo.rating;
            this.category = appInfo.category;
            this.checked = appInfo.checked;
            this.count = appInfo.count;
            this.type = appInfo.type;
            this.selected = appInfo.selected;
            this.downloadPath = appInfo.downloadPath;
            this.extra = appInfo.extra;
            this.permissions = appInfo.permissions;
            this.description = appInfo.description;
        }
    }

    @Override
    public int compareTo(Object another) {
        // The argument must be an AppInfo or the cast throws ClassCastException. Higher ratings
        // sort first: comparing 4.5 with 3.0 gives -1, so sorting puts the 4.5 entry ahead.
        AppInfo appInfo = (AppInfo) another;
        return rating > appInfo.rating ? -1 : rating == appInfo.rating ? 0 : 1;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        // For a non-BitmapDrawable icon the cast throws before anything is written. The catch then
        // writes flag 0, so the stream stays aligned and the icon is dropped.
        if (icon != null) {
            try {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
                    Bitmap bitmap = (bitmapDrawable).getBitmap();
                    dest.writeInt(1);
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
        dest.writeString(versionName);
        dest.writeString(filePath);
        dest.writeString(md5);
        dest.writeInt(size);
        dest.writeString(category);
        dest.writeFloat(rating);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeLong(lastModified);
        // attributes goes through Java serialization, so every key and value must be Serializable
        // or the write fails.
        dest.writeSerializable(attributes);
        dest.writeByte((byte) (system ? 1 : 0));
        dest.writeString(iconUrl);
        dest.writeString(downloadUrl);
        dest.writeInt(versionCode);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeInt(count);
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(downloadPath);
        dest.writeString(extra);
        dest.writeStringList(permissions);
        dest.writeString(description);
    }

    /**
     * Android rebuilds parceled AppInfo objects through this public static CREATOR field.
     */
    public static final Creator CREATOR = new AppInfoCreator();

}
