package com.tencent.qqpim.sdk.apps.soft;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

/**
 * Parcelable record of an app or package file. Equality uses packageName only, and ordering uses
 * score.
 */
public class LocalAppInfo implements Parcelable, Comparable {

    /**
     * Fields default to empty strings, but strings read back from a parcel are null wherever null
     * was written.
     */
    private String packageName = ""; // 包名
    private String label = ""; // 应用程序名称
    private Drawable icon;
    private String apkPath = ""; // APK绝对路径
    private String version = ""; // 版本号
    private String md5 = ""; // 文件MD5值
    private int size; // 文件大小

    private long installTime; // 安装时间
    private HashMap<String, String> properties;

    private boolean hasUpdate; // 是否有更新版本
    private String category = ""; // 软件分类
    private float score; // 评分，用于排序
    private boolean selected; // 是否选中

    private String installerName = ""; // 安装器包名
    private String extraInfo = "";

    /**
     * Distinct from the flags parameter of writeToParcel, which is why that method writes
     * this.flags.
     */
    private int flags = 0;

    public String appName = "";
    private boolean checked = false;
    private boolean system = false; // 是否系统软件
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

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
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

    public String getInstallerName() {
        return this.installerName;
    }

    public void setInstallerName(String installerName) {
        this.installerName = installerName;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public String getAppName() {
        return this.appName;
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

    /**
     * Equal by package name alone, and a null name on the other object is never equal. hashCode
     * returns 0 for a null name to stay consistent.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof LocalAppInfo) {
            LocalAppInfo appInfo = (LocalAppInfo) obj;
            if (appInfo.getPackageName() != null)
                return packageName.equals(appInfo.getPackageName());
        }
        return false;
    }

    public int hashCode() {
        return (packageName != null) ? packageName.hashCode() : 0;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setSystem(boolean isSystemApp) {
        this.system = isSystemApp;
    }

    public boolean isSystem() {
        return this.system;
    }

    /**
     * Shallow copy: icon, properties and permissions are shared with the source, so changing the
     * map or list affects both objects. A null source leaves this object unchanged.
     */
    public void copyFrom(LocalAppInfo aInfo) {
        if (null != aInfo) {
            this.packageName = aInfo.packageName;
            this.label = aInfo.label;
            this.icon = aInfo.icon;
            this.apkPath = aInfo.apkPath;
            this.version = aInfo.version;
            this.md5 = aInfo.md5;
            this.size = aInfo.size;
            this.installTime = aInfo.installTime;
            this.properties = aInfo.properties;
            this.hasUpdate = aInfo.hasUpdate;
            this.installerName = aInfo.installerName;
            this.extraInfo = aInfo.extraInfo;
            this.flags = aInfo.flags;
            this.appName = aInfo.appName;
            this.checked = aInfo.checked;
            this.score = aInfo.score;
            this.category = aInfo.category;
            this.selected = aInfo.selected;
            this.appSubType = aInfo.appSubType;
            this.appType = aInfo.appType;
            this.appName = aInfo.appName;
            this.description = aInfo.description;
            this.remark = aInfo.remark;
            this.permissions = aInfo.permissions;
            this.tag = aInfo.tag;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field must change both methods together, or every later field is misread.
     */
    protected LocalAppInfo(Parcel in) {
        packageName = in.readString();
        label = in.readString();
        // An int marker comes before the icon: 1 means a Bitmap follows, and 0 means there is no
        // icon.
        if (in.readInt() != 0) {
            Bitmap bitMap = (Bitmap) in.readParcelable(getClass().getClassLoader());
            icon = new BitmapDrawable(bitMap);
        }
        apkPath = in.readString();
        version = in.readString();
        md5 = in.readString();
        size = in.readInt();
        category = in.readString();
        score = in.readFloat();
        selected = in.readByte() != 0;
        installTime = in.readLong();
        // Written with writeSerializable, so the map round-trips as a HashMap, and null comes back
        // as null.
        properties = (HashMap<String, String>) in.readSerializable();
        hasUpdate = in.readByte() != 0;
        installerName = in.readString();
        extraInfo = in.readString();
        flags = in.readInt();
        appName = in.readString();
        appType = in.readInt();
        appSubType = in.readInt();
        checked = in.readByte() != 0;
        system = in.readByte() != 0;
        description = in.readString();
        remark = in.readString();
        // A null list written by writeStringList comes back as null.
        permissions = in.createStringArrayList();
        tag = in.readString();
    }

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
     * Sorts by descending score, so a higher score gives -1 and comes first. Equal scores give 0
     * even when the packages differ, so this ordering does not match equals.
     */
    @Override
    public int compareTo(Object arg0) {
        LocalAppInfo item = (LocalAppInfo) arg0;
        if (score > item.score) {
            return -1;
        } else if (score == item.score) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format read back by LocalAppInfo(Parcel).
        dest.writeString(packageName);
        dest.writeString(label);
        // Only a BitmapDrawable with a bitmap is sent. Any other Drawable fails the cast and the
        // exception is caught, so the icon is dropped and the reader sees marker 0.
        if (null != icon) {
            try {
                BitmapDrawable bd = (BitmapDrawable) icon;
                if (null != bd && null != bd.getBitmap()) {
                    Bitmap bitmap = bd.getBitmap();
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
        dest.writeString(apkPath);
        dest.writeString(version);
        dest.writeString(md5);
        dest.writeInt(size);
        dest.writeString(category);
        dest.writeFloat(score);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeLong(installTime);
        dest.writeSerializable(properties);
        dest.writeByte((byte) (hasUpdate ? 1 : 0));
        dest.writeString(installerName);
        dest.writeString(extraInfo);
        dest.writeInt(this.flags);
        dest.writeString(appName);
        dest.writeInt(appType);
        dest.writeInt(appSubType);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (system ? 1 : 0));
        dest.writeString(description);
        dest.writeString(remark);
        dest.writeStringList(permissions);
        dest.writeString(tag);
    }
}
