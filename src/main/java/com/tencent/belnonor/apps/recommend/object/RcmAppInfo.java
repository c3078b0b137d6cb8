/*
 * Describes one recommendable app: store data from the server, locally filled display fields with
 * non-null defaults, and recommendation and reporting strings. Two instances are equal when their
 * package names match, and hashCode follows the same key. The copy constructor copies every field
 * but shares the list fields and presentInfo with its source. writeToParcel and the Parcel
 * constructor walk all fields in one fixed order after the BaseItemInfo part, so a new field must
 * go into the copy constructor and into both parcel methods at the same position.
 */
package com.tencent.belnonor.apps.recommend.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;

/**
 * 实体RcmAppInfo定义
 */
public class RcmAppInfo extends BaseItemInfo
{

    /**
     * Key for equals and hashCode; an app with a null package name equals only itself.
     */
    public String packageName;
    public String versionName;
    public String md5;
    /**
     * Parcelled with writeStringList, so a null list comes back null rather than empty; copies
     * share the same list.
     */
    public List<String> screenshotUrls;
    public String apkUrl;
    public String certSignature;
    public String bannerUrl;
    public long fileSize;
    public int versionCode;

    public float score;

    public String summary;
    public String appName;
    public String detailUrl;
    public String description;
    public String updateTime;
    public List<String> permissions;

    public String source;
    public String channel;

    /*本地初始化字段*/
    public String downloadUrl = "";
    /**
     * These defaults keep the fields non-null on a new object, but a null assigned later is
     * parcelled and restored as null.
     */
    public String iconUrl = "";
    public int downloadCount = 0;
    public String sizeText = "";
    /**
     * Both flags default to true and cross the Parcel as one byte each, 1 for true and 0 for
     * false.
     */
    public boolean autoInstall = true;
    public boolean visible = true;
    public String categoryName = "";
    public String developerName = "";
    public int ratingCount = 0;
    public String tagText = "";
    public int priority = 0;

    public String remark;
    /**
     * Shared, not cloned, by the copy constructor; parcelled as a nested Parcelable and read back
     * with AppPresentInfo's class loader.
     */
    public AppPresentInfo presentInfo;

    public String reason = "";

    public String extraInfo = "";

    public String logoUrl = "";
    public String uniqueId = "";
    public String updateUrl = "";
    public String thumbUrl = "";
    public String shortUrl = "";
    public int reviewCount = 0;
    public String channelUrl = "";
    public int appType = 0;
    /**
     * Starts as UNKNOWN but is null after unparceling when null was written, so both UNKNOWN and
     * null occur.
     */
    public AppCategory category = AppCategory.UNKNOWN;
    public String tag = "";
    public String appId = "";
    public String name = "";
    // 推荐与上报追踪信息，下载时带入 DownloadItem
    public String recommendId = "";
    public String traceId = "";
    public String trackExtra = "";
    public String reportId = "";
    public String reportInfo = "";
    // 下载方式：1 为不预下载
    public int downloadType = 0;
    // 上报上下文
    public String reportContext = "";
    // 标签列表（共享引用，同 screenshotUrls）
    public List<String> tags;
    // 副标题（卡片的说明行）与操作按钮文字
    public String subtitle = "";
    public String buttonText = "";
    // 云端扩展信息与上报上下文扩展（搜索结果带入 ObterelSearchItem / 下载任务）
    public String cloudExt = "";
    public String reportContextExt = "";
    // 恢复列表往返转换（ObterelRecoverLogic.toRcmAppInfo / toRecoverItem）保存的字段
    public String extraTag = "";
    public String displayName = "";
    public int buildNumber = 0;
    // 来源类型（来源枚举的序号，带入 DownloadItem.sourceType）
    public int sourceType = 0;
    // 所属专题、来源标记、所属分类、列表位置与跳转方式（带入 RecoverSoftItem）
    public String topicId = "";
    public String sourceTag = "";
    public String categoryId = "";
    /**
     * Defaults to -1, unlike the other int fields here, which default to 0.
     */
    public int position = -1;
    public int jumpType = 0;
    // 下载重试次数（带入 DownloadItem.retryCount）
    public int retryCount = 0;

    public RcmAppInfo() {
    }

    /**
     * Shallow copy: strings and numbers are copied, while screenshotUrls, permissions, tags and
     * presentInfo point at the same objects as the source, so editing those lists through the copy
     * also changes the source. A field left out here would keep its declared default in the copy.
     */
    public RcmAppInfo(RcmAppInfo rcmAppInfo) {
        super(rcmAppInfo);
        this.packageName = rcmAppInfo.packageName;
        this.versionName = rcmAppInfo.versionName;
        this.md5 = rcmAppInfo.md5;
        this.screenshotUrls = rcmAppInfo.screenshotUrls;
        this.apkUrl = rcmAppInfo.apkUrl;
        this.certSignature = rcmAppInfo.certSignature;
        this.bannerUrl = rcmAppInfo.bannerUrl;
        this.fileSize = rcmAppInfo.fileSize;
        this.versionCode = rcmAppInfo.versionCode;
        this.score = rcmAppInfo.score;
        this.summary = rcmAppInfo.summary;
        this.appName = rcmAppInfo.appName;
        this.detailUrl = rcmAppInfo.detailUrl;
        this.description = rcmAppInfo.description;
        this.updateTime = rcmAppInfo.updateTime;
        this.extraInfo = rcmAppInfo.extraInfo;
        this.permissions = rcmAppInfo.permissions;
        this.source = rcmAppInfo.source;
        this.channel = rcmAppInfo.channel;
        this.downloadUrl = rcmAppInfo.downloadUrl;
        this.iconUrl = rcmAppInfo.iconUrl;
        this.downloadCount = rcmAppInfo.downloadCount;
        this.autoInstall = rcmAppInfo.autoInstall;
        this.visible = rcmAppInfo.visible;
        this.sizeText = rcmAppInfo.sizeText;
        this.categoryName = rcmAppInfo.categoryName;
        this.developerName = rcmAppInfo.developerName;
        this.ratingCount = rcmAppInfo.ratingCount;
        this.tagText = rcmAppInfo.tagText;
        this.priority = rcmAppInfo.priority;

        this.remark = rcmAppInfo.remark;
        this.presentInfo = rcmAppInfo.presentInfo;
        this.reason = rcmAppInfo.reason;
        this.logoUrl = rcmAppInfo.logoUrl;
        this.uniqueId = rcmAppInfo.uniqueId;
        this.updateUrl = rcmAppInfo.updateUrl;
        this.thumbUrl = rcmAppInfo.thumbUrl;
        this.shortUrl = rcmAppInfo.shortUrl;
        this.reviewCount = rcmAppInfo.reviewCount;
        this.channelUrl = rcmAppInfo.channelUrl;
        this.appType = rcmAppInfo.appType;
        this.category = rcmAppInfo.category;
        this.tag = rcmAppInfo.tag;
        this.appId = rcmAppInfo.appId;
        this.name = rcmAppInfo.name;
        this.recommendId = rcmAppInfo.recommendId;
        this.traceId = rcmAppInfo.traceId;
        this.trackExtra = rcmAppInfo.trackExtra;
        this.reportId = rcmAppInfo.reportId;
        this.reportInfo = rcmAppInfo.reportInfo;
        this.downloadType = rcmAppInfo.downloadType;
        this.reportContext = rcmAppInfo.reportContext;
        this.tags = rcmAppInfo.tags;
        this.subtitle = rcmAppInfo.subtitle;
        this.buttonText = rcmAppInfo.buttonText;
        this.cloudExt = rcmAppInfo.cloudExt;
        this.reportContextExt = rcmAppInfo.reportContextExt;
        this.extraTag = rcmAppInfo.extraTag;
        this.displayName = rcmAppInfo.displayName;
        this.buildNumber = rcmAppInfo.buildNumber;
        this.sourceType = rcmAppInfo.sourceType;
        this.topicId = rcmAppInfo.topicId;
        this.sourceTag = rcmAppInfo.sourceTag;
        this.categoryId = rcmAppInfo.categoryId;
        this.position = rcmAppInfo.position;
        this.jumpType = rcmAppInfo.jumpType;
        this.retryCount = rcmAppInfo.retryCount;
    }

    /**
     * Equal when it is the same object, or when obj is an RcmAppInfo and both package names are
     * non-null and match; versions, names and every other field are ignored. Example: two records
     * for package "a.b" with versionCode 3 and 5 are equal, while two records whose packageName is
     * null are not, unless they are the same object.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        } else if (obj instanceof RcmAppInfo)
        {
            RcmAppInfo another = (RcmAppInfo) obj;
            if (packageName != null && another.packageName != null)
            {
                return packageName.equals(another.packageName);
            }
        }
        return false;
    }

    /**
     * Uses the same key as equals, with 0 for a null package name, so equal objects always hash
     * alike.
     */
    @Override
    public int hashCode()
    {
        if (packageName != null)
        {
            return packageName.hashCode();
        } else
        {
            return 0;
        }
    }

    /**
     * Gives the package name, a space, then the app name, with the text "null" for a missing part.
     */
    @Override
    public String toString()
    {
        return packageName + " " + appName;
    }

    /**
     * Writes the BaseItemInfo part first, then every field in a fixed order with fixed types; the
     * Parcel constructor must read the same sequence, since a Parcel carries no field names and
     * one out-of-step read misaligns every later value.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeString(this.packageName);
        out.writeString(this.versionName);
        out.writeString(this.md5);
        // writeStringList records null distinctly from an empty list.
        out.writeStringList(this.screenshotUrls);
        out.writeString(this.apkUrl);
        out.writeString(this.certSignature);
        out.writeString(this.bannerUrl);
        out.writeLong(this.fileSize);
        out.writeInt(this.versionCode);
        out.writeFloat(this.score);
        out.writeString(this.summary);
        out.writeString(this.appName);
        out.writeString(this.detailUrl);
        out.writeString(this.description);
        out.writeString(this.updateTime);
        out.writeStringList(this.permissions);
        out.writeString(this.source);
        out.writeString(this.channel);
        out.writeString(this.downloadUrl);
        out.writeString(this.iconUrl);
        out.writeInt(this.downloadCount);
        out.writeString(this.sizeText);
        out.writeByte(this.autoInstall ? (byte) 1 : (byte) 0);
        out.writeByte(this.visible ? (byte) 1 : (byte) 0);
        out.writeString(this.categoryName);
        out.writeString(this.developerName);
        out.writeInt(this.ratingCount);
        out.writeString(this.tagText);
        out.writeInt(this.priority);
        out.writeString(this.remark);
        // Writes the nested object with its class name so the reader can rebuild it; null is
        // allowed and reads back as null.
        out.writeParcelable(this.presentInfo, flags);
        out.writeString(this.reason);
        out.writeString(this.extraInfo);
        out.writeString(this.logoUrl);
        out.writeString(this.uniqueId);
        out.writeString(this.updateUrl);
        out.writeString(this.thumbUrl);
        out.writeString(this.shortUrl);
        out.writeInt(this.reviewCount);
        out.writeString(this.channelUrl);
        out.writeInt(this.appType);
        // The category travels as its ordinal, -1 for none.
        out.writeInt(this.category == null ? -1 : this.category.ordinal());
        out.writeString(this.tag);
        out.writeString(this.appId);
        out.writeString(this.name);
        out.writeString(this.recommendId);
        out.writeString(this.traceId);
        out.writeString(this.trackExtra);
        out.writeString(this.reportId);
        out.writeString(this.reportInfo);
        out.writeInt(this.downloadType);
        out.writeString(this.reportContext);
        out.writeStringList(this.tags);
        out.writeString(this.subtitle);
        out.writeString(this.buttonText);
        out.writeString(this.cloudExt);
        out.writeString(this.reportContextExt);
        out.writeString(this.extraTag);
        out.writeString(this.displayName);
        out.writeInt(this.buildNumber);
        out.writeInt(this.sourceType);
        out.writeString(this.topicId);
        out.writeString(this.sourceTag);
        out.writeString(this.categoryId);
        out.writeInt(this.position);
        out.writeInt(this.jumpType);
        out.writeInt(this.retryCount);
    }

    /**
     * Mirror of writeToParcel: super(in) consumes the BaseItemInfo part, then each read matches
     * the write at the same position and with the same type.
     */
    protected RcmAppInfo(Parcel in)
    {
        super(in);
        this.packageName = in.readString();
        this.versionName = in.readString();
        this.md5 = in.readString();
        this.screenshotUrls = in.createStringArrayList();
        this.apkUrl = in.readString();
        this.certSignature = in.readString();
        this.bannerUrl = in.readString();
        this.fileSize = in.readLong();
        this.versionCode = in.readInt();
        this.score = in.readFloat();
        this.summary = in.readString();
        this.appName = in.readString();
        this.detailUrl = in.readString();
        this.description = in.readString();
        this.updateTime = in.readString();
        this.permissions = in.createStringArrayList();
        this.source = in.readString();
        this.channel = in.readString();
        this.downloadUrl = in.readString();
        this.iconUrl = in.readString();
        this.downloadCount = in.readInt();
        this.sizeText = in.readString();
        // Any non-zero byte reads as true.
        this.autoInstall = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.categoryName = in.readString();
        this.developerName = in.readString();
        this.ratingCount = in.readInt();
        this.tagText = in.readString();
        this.priority = in.readInt();
        this.remark = in.readString();
        this.presentInfo = in.readParcelable(AppPresentInfo.class.getClassLoader());
        this.reason = in.readString();
        this.extraInfo = in.readString();
        this.logoUrl = in.readString();
        this.uniqueId = in.readString();
        this.updateUrl = in.readString();
        this.thumbUrl = in.readString();
        this.shortUrl = in.readString();
        this.reviewCount = in.readInt();
        this.channelUrl = in.readString();
        this.appType = in.readInt();
        // Turns the ordinal back into a constant through AppCategory.values(). Example: TOOL is
        // written as 2 and read back as values()[2], which is TOOL, while a null category is
        // written as -1 and read back as null. Ordinals follow declaration order, so inserting a
        // constant before others changes which constant a given number maps to.
        int categoryOrdinal = in.readInt();
        this.category = categoryOrdinal < 0 ? null : AppCategory.values()[categoryOrdinal];
        this.tag = in.readString();
        this.appId = in.readString();
        this.name = in.readString();
        this.recommendId = in.readString();
        this.traceId = in.readString();
        this.trackExtra = in.readString();
        this.reportId = in.readString();
        this.reportInfo = in.readString();
        this.downloadType = in.readInt();
        this.reportContext = in.readString();
        // The tags come back as a new list, so the reader no longer shares the writer's list
        // instance.
        this.tags = in.createStringArrayList();
        this.subtitle = in.readString();
        this.buttonText = in.readString();
        this.cloudExt = in.readString();
        this.reportContextExt = in.readString();
        this.extraTag = in.readString();
        this.displayName = in.readString();
        this.buildNumber = in.readInt();
        this.sourceType = in.readInt();
        this.topicId = in.readString();
        this.sourceTag = in.readString();
        this.categoryId = in.readString();
        this.position = in.readInt();
        this.jumpType = in.readInt();
        this.retryCount = in.readInt();
    }

    /**
     * The create helpers only forward; createFromParcel goes through the Parcel constructor, and
     * newArray gives a null-filled array of the requested size.
     */
    public static final Parcelable.Creator<RcmAppInfo> CREATOR = new Parcelable.Creator<RcmAppInfo>()
    {
        public RcmAppInfo create(Parcel parcel)
        {
            return new RcmAppInfo(parcel);
        }

        public RcmAppInfo[] create(int size)
        {
            return new RcmAppInfo[size];
        }

        @Override
        public RcmAppInfo createFromParcel(Parcel parcel)
        {
            return create(parcel);
        }

        @Override
        public RcmAppInfo[] newArray(int size)
        {
            return create(size);
        }

    };

    @Override
    public int describeContents()
    {
        return 0;
    }

}
