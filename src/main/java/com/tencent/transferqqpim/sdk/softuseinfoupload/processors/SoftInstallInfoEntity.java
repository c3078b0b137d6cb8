/*
 * Holds one app install record (package, version, file path, two source enums, recommendation,
 * position and CMS ids) and passes it between components as an Android Parcelable.
 * SoftInstallReportInfoDao fills these same public fields from the soft_install_info table and
 * writes them back to it. writeToParcel and the Parcel constructor handle the seventeen fields in
 * one identical order, because a Parcel carries no field names. The two enum fields travel as
 * ordinals, with -1 standing for null.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.processors;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem.FROM_WHICH;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem.SourceFrom;

public class SoftInstallInfoEntity implements Parcelable {
    
    /**
     * 下载安装触发方式
     */
    public static final int RECOMMEND_TYPE_OTHER = 0;  // 不是从如下方式
    public static final int RECOMMEND_TYPE_PARALLEL = 1;
    public static final int RECOMMEND_TYPE_SERIAL = 2;
    public static final int RECOMMEND_TYPE_TOPIC = 3;
    public static final int RECOMMEND_TYPE_MORE = 4 ;   // 更多应用
    
    /**
     * 安装方式
     */
    public static final int INSTALL_TYPE_NORMAL = 0; // 普通安装
    public static final int INSTALL_TYPE_ROOT = 1;   // root 安装
    
    /**
     * Row id from the table's autoincrement _id column. The DAO sets it when reading rows back,
     * but its insert never writes it, so the database assigns the value.
     */
    public int _id;
    public String packageName;
    public String versionName;
    public int    versionCode;
    public String filePath;
    public String extend;
    /**
     * The DAO stores this enum, and sourceForParam, through toInt() and fromInt(). A Parcel stores
     * them through ordinal() instead.
     */
    public DownloadItem.FROM_WHICH fromWhich;
    public int    recommendType;
    public int    installType;
    public int    position;
    public int    template;
    public DownloadItem.SourceFrom sourceForParam;
    public String topicId;
    public String cmsCategoryId;
    public String cmsTopicId;
    public String bussinessStream;
    public String cloudExt;
    
    
    public SoftInstallInfoEntity()
    {
        
    }
    
    public SoftInstallInfoEntity(String packageName)
    {
        this.packageName = packageName;
    }
    
    /**
     * Fills every field except _id and extend, which stay 0 and null.
     */
    public SoftInstallInfoEntity(String packageName, String versionName, int versionCode, String filePath,FROM_WHICH fromWhich , int recommendType , int installType, int position , int template , SourceFrom sourceForParam , String topicId ,String cmsCategoryId, String cmsTopicId, String bussinessStream, String cloudExt)
    {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.filePath    = filePath;
        this.fromWhich   = fromWhich;
        this.recommendType = recommendType;
        this.installType = installType;
        this.position = position;
        this.template = template;
        this.sourceForParam = sourceForParam;
        this.topicId = topicId;
        this.cmsCategoryId = cmsCategoryId;
        this.cmsTopicId = cmsTopicId;
        this.bussinessStream = bussinessStream;
        this.cloudExt = cloudExt;
    }
    
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout. Each write must be matched by a read of the same type
        // at the same step in the Parcel constructor, or every later field is read from the wrong
        // bytes.
        dest.writeInt(this._id);
        dest.writeString(this.packageName);
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        dest.writeString(this.filePath);
        dest.writeString(this.extend);
        dest.writeInt(this.position);
        // Null is written as -1; otherwise the constant's ordinal is written, so the third
        // declared constant becomes 2.
        dest.writeInt(this.sourceForParam == null ? -1 : this.sourceForParam.ordinal());
        dest.writeString(this.topicId);
        dest.writeInt(this.template);
        dest.writeInt(this.fromWhich == null ? -1 : this.fromWhich.ordinal());
        dest.writeInt(this.recommendType);
        dest.writeInt(this.installType);
        dest.writeString(this.cmsCategoryId);
        dest.writeString(this.cmsTopicId);
        dest.writeString(this.bussinessStream);
        dest.writeString(this.cloudExt);
    }

    /**
     * Rebuilds an entity by reading values in exactly the order writeToParcel wrote them.
     */
    protected SoftInstallInfoEntity(Parcel in) {
        this._id = in.readInt();
        this.packageName = in.readString();
        this.versionName = in.readString();
        this.versionCode = in.readInt();
        this.filePath = in.readString();
        this.extend = in.readString();
        this.position = in.readInt();
        int tmpSourceForParam = in.readInt();
        // -1 maps back to null. Any other value indexes values(), so it must be a valid ordinal in
        // the reader's enum, e.g. 2 yields the third constant.
        this.sourceForParam = tmpSourceForParam == -1 ? null : SourceFrom.values()[tmpSourceForParam];
        this.topicId = in.readString();
        this.template = in.readInt();
        int tmpFromWhich = in.readInt();
        this.fromWhich = tmpFromWhich == -1 ? null : FROM_WHICH.values()[tmpFromWhich];
        this.recommendType = in.readInt();
        this.installType = in.readInt();
        this.cmsCategoryId = in.readString();
        this.cmsTopicId = in.readString();
        this.bussinessStream = in.readString();
        this.cloudExt = in.readString();
    }

    /**
     * The framework calls CREATOR to rebuild single entities and arrays when unparcelling.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SoftInstallInfoEntity createFromParcel(Parcel source) {
            return new SoftInstallInfoEntity(source);
        }

        // Returns an array of nulls of the given size for the framework to fill.
        public SoftInstallInfoEntity[] newArray(int size) {
            return new SoftInstallInfoEntity[size];
        }
    };
}
