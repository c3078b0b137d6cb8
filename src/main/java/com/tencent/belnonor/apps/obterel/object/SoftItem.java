/*
 * Carries one app entry's display, download, tracking and safety attributes as public mutable
 * fields. It moves them between components through the copy constructor or through a Parcel. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so the two must
 * change together. Equality and hash code depend only on uniqueKey, while the natural ordering
 * ranks by rating, highest first. Every field except icon travels through the Parcel, whereas the
 * copy constructor also takes icon.
 */
package com.tencent.belnonor.apps.obterel.object;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.belnonor.apps.recommend.object.AppCategory;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ClassName    : SoftItem
 * <P>Description:
 * 应用对象
 */
public class SoftItem implements Parcelable, Comparable<Object> {

    /**
     * Android finds this field by the name CREATOR to rebuild items from a Parcel. It delegates to
     * the protected Parcel constructor and sizes arrays as asked.
     */
    public static final Creator<SoftItem> CREATOR = new Creator<SoftItem>() {
        @Override
        public SoftItem createFromParcel(Parcel in) {
            return new SoftItem(in);
        }

        @Override
        public SoftItem[] newArray(int size) {
            return new SoftItem[size];
        }
    };
    /**
     * extraFour and extraFive have no initializer, so they start as null. Both are written last
     * among the strings, just before extras.
     */
    @SuppressWarnings("unused")
    public String extraFour;
    @SuppressWarnings("unused")
    public String extraFive;
    /**
     * Empty by default. It is copied by the copy constructor and parceled right after md5.
     */
    @SuppressWarnings("unused")
    public String savePath = "";
    /**
     * 应用名称
     */
    @SuppressWarnings("unused")
    public String name = "";
    /**
     * 包名
     */
    @SuppressWarnings("unused")
    public String packageName = "";
    /**
     * 安装状态
     */
    @SuppressWarnings("unused")
    public int installType;
    /**
     * 图标链接
     */
    @SuppressWarnings("unused")
    public String iconUrl = "";
    /**
     * 版本名
     */
    @SuppressWarnings("unused")
    public String versionName = "";
    /**
     * 摘要
     */
    @SuppressWarnings("unused")
    public String summary = "";
    /**
     * 应用图标图片Drawable
     */
    @SuppressWarnings("unused")
    public Drawable icon;
    /**
     * 应用评分
     */
    @SuppressWarnings("unused")
    public float rating;//星级
    /**
     * 应用下载次数
     */
    @SuppressWarnings("unused")
    public int downloadCount;
    /**
     * 应用大小（字节）
     */
    @SuppressWarnings("unused")
    public long sizeBytes; //已使用到 (getSizeMb)
    /**
     * 用来区分相同的包唯一的信息
     */
    @SuppressWarnings("unused")
    public String uniqueKey = "";
    /**
     * 应用渠道
     */
    @SuppressWarnings("unused")
    public String channel = "";
    /**
     * 是否有升级包
     */
    @SuppressWarnings("unused")
    public boolean hasUpdate;
    /**
     * 版本号
     */
    @SuppressWarnings("unused")
    public int versionCode;
    @SuppressWarnings("unused")
    public int targetSdk;
    /**
     * 可见，控制是否展示
     */
    @SuppressWarnings("unused")
    public boolean visible = true;
    /**
     * 短描述
     */
    @SuppressWarnings("unused")
    public String shortDescription = "";
    /**
     * 描述
     */
    @SuppressWarnings("unused")
    public String description = "";
    @SuppressWarnings("unused")
    public boolean needsRoot;
    /**
     * 是否免费
     */
    @SuppressWarnings("unused")
    public boolean isFree;
    /**
     * 下载模式
     */
    @SuppressWarnings("unused")
    public DownloadStatus downloadMode = DownloadStatus.NORMAL;
    /**
     * 下载来源
     */
    @SuppressWarnings("unused")
    public DownloadScene downloadSource = DownloadScene.OBTEREL_SOFT_LIST;
    /**
     * Defaults to true, like visible, supported, pinned, recommended, autoInstall and
     * downloadable. A freshly constructed item therefore has all these flags set until something
     * clears them.
     */
    @SuppressWarnings("unused")
    public boolean enabled = true;
    @SuppressWarnings("unused")
    public String tagOne = "";
    @SuppressWarnings("unused")
    public String tagTwo = "";
    @SuppressWarnings("unused")
    public long publishTime = 0;
    // 开发者
    @SuppressWarnings("unused")
    public String developer = "";
    // 类别
    @SuppressWarnings("unused")
    public String category = "";
    // 语言
    @SuppressWarnings("unused")
    public String language = "";
    // 截图
    @SuppressWarnings("unused")
    public String screenshotUrl = "";
    // 其他
    @SuppressWarnings("unused")
    public String extraText = "";
    // md5
    @SuppressWarnings("unused")
    public String md5 = "";
    // 标签
    @SuppressWarnings("unused")
    public List<String> tags;
    @SuppressWarnings("unused")
    public boolean supported = true;

    /**
     * Parceled as its enum ordinal, or -1 when null, and reading maps -1 back to null. Reordering
     * AppCategory constants therefore changes what the stored ints mean.
     */
    @SuppressWarnings("unused")
    public AppCategory softCategory = AppCategory.TOOL;
    // 排名
    @SuppressWarnings("unused")
    public int rank = 0;
    // 截图列表
    @SuppressWarnings("unused")
    public List<String> screenshots;
    // 作者姓名
    @SuppressWarnings("unused")
    public String authorName;
    // 作者Url
    @SuppressWarnings("unused")
    public String authorUrl;

    @SuppressWarnings("unused")
    public String extraOne = "";
    @SuppressWarnings("unused")
    public String extraTwo = "";
    @SuppressWarnings("unused")
    public int flags = 0;
    /**
     * 置顶
     */
    @SuppressWarnings("unused")
    public boolean pinned = true;
    /**
     * 推荐
     */
    @SuppressWarnings("unused")
    public boolean recommended = true;

    /**
     * signature, sourceUrl and permissions start as null. writeString and readString carry a null
     * string through a Parcel as null.
     */
    @SuppressWarnings("unused")
    public String signature;
    @SuppressWarnings("unused")
    public String sourceUrl;

    @SuppressWarnings("unused")
    public String permissions;
    @SuppressWarnings("unused")
    public int minSdk;
    @SuppressWarnings("unused")
    public String extraThree;

    /**
     * score is a value separate from rating. compareTo ranks only by rating and never looks at
     * score.
     */
    @SuppressWarnings("unused")
    public float score;

    /**
     * Defaults to -1 rather than 0. The value is kept through both copying and parceling.
     */
    @SuppressWarnings("unused")
    public int position = -1;

    /**
     * 操作按钮上的文字，为空时按钮使用默认文字
     */
    @SuppressWarnings("unused")
    public String buttonText = "";

    /**
     * 等待Wi-Fi下载标志：0 为普通下载，3 为等待Wi-Fi后再下载
     */
    @SuppressWarnings("unused")
    public int wifiWaitMode = 0;

    /**
     * 已下载的字节数
     */
    @SuppressWarnings("unused")
    public long downloadedSize;

    /**
     * 下载完成后是否自动安装
     */
    @SuppressWarnings("unused")
    public boolean autoInstall = true;

    /**
     * 推荐与上报追踪信息（与 DownloadItem 同名字段互相带入）
     */
    @SuppressWarnings("unused")
    public String recommendId = "";
    /**
     * These tracking strings default to empty rather than null. If one is later set to null,
     * writeString and readString carry that null through a Parcel.
     */
    @SuppressWarnings("unused")
    public String traceId = "";
    @SuppressWarnings("unused")
    public String trackExtra = "";
    @SuppressWarnings("unused")
    public String reportId = "";
    @SuppressWarnings("unused")
    public String reportInfo = "";

    /**
     * 所属专题、横幅图、大小文字、应用id、详情页、更新时间、上报上下文、来源标签
     */
    @SuppressWarnings("unused")
    public String topicId = "";
    @SuppressWarnings("unused")
    public String bannerUrl = "";
    @SuppressWarnings("unused")
    public String sizeText = "";
    @SuppressWarnings("unused")
    public String appId = "";
    @SuppressWarnings("unused")
    public String detailUrl = "";
    @SuppressWarnings("unused")
    public String updateTime = "";
    @SuppressWarnings("unused")
    public String reportContext = "";
    @SuppressWarnings("unused")
    public String sourceTag = "";

    /**
     * 专题或卡片标题（应用名称见 name）
     */
    @SuppressWarnings("unused")
    public String title = "";

    /**
     * 附加说明文字（推荐卡片的描述行）
     */
    @SuppressWarnings("unused")
    public String extraData = "";

    /**
     * 当前下载速度（字节/秒）
     */
    @SuppressWarnings("unused")
    public long speed;

    /**
     * 是否为预下载（与 DownloadItem.predownload 互相拷贝）
     */
    @SuppressWarnings("unused")
    public boolean predownload = false;

    /**
     * 推荐扩展信息（与 DownloadItem.recommendExtra 互相拷贝）
     */
    @SuppressWarnings("unused")
    public String recommendExtra = "";

    /**
     * 来源引用（与 DownloadItem.referrer 互相拷贝）
     */
    @SuppressWarnings("unused")
    public String referrer = "";

    /**
     * 来源类型（来源枚举的序号，与 RcmAppInfo / DownloadItem 的 sourceType 相同）
     */
    @SuppressWarnings("unused")
    public int sourceType = 0;

    /**
     * 推荐理由（取自 RcmAppInfo.reason；详情页把它作为隐私政策链接打开）
     */
    @SuppressWarnings("unused")
    public String reason = "";

    /**
     * 标签3（tagOne、tagTwo 之后的第三个标签）
     */
    @SuppressWarnings("unused")
    public String tagThree = "";

    /**
     * 来源（取自 RcmAppInfo.source）
     */
    @SuppressWarnings("unused")
    public String source = "";

    /**
     * 配对标签（与 RcmAppInfo.extraTag 互相拷贝）
     */
    @SuppressWarnings("unused")
    public String extraTag = "";

    /**
     * 上报上下文扩展（与 RcmAppInfo / DownloadInfo 的 reportContextExt 相同）
     */
    @SuppressWarnings("unused")
    public String reportContextExt = "";

    /**
     * 云端扩展信息（与 RcmAppInfo / DownloadItem 的 cloudExt 相同）
     */
    @SuppressWarnings("unused")
    public String cloudExt = "";

    /**
     * 可否下载（RcmAppInfo.downloadType 为 1 时不可下载）
     */
    @SuppressWarnings("unused")
    public boolean downloadable = true;

    /**
     * 副标题（取自 RcmAppInfo.subtitle）
     */
    @SuppressWarnings("unused")
    public String subtitle = "";

    /**
     * 应用类型（取自 RcmAppInfo.appType）
     */
    @SuppressWarnings("unused")
    public int appType = 0;

    /**
     * 条目类型：1 为应用条目（同 LocationInfo.itemType），0 为专题、跳转等非应用条目
     */
    @SuppressWarnings("unused")
    public int itemType = 0;

    /**
     * 安装包校验的哈希类型
     */
    @SuppressWarnings("unused")
    public int hashType = 0;

    /**
     * 是否官方版本
     */
    @SuppressWarnings("unused")
    public boolean official = false;

    /**
     * 安全等级
     */
    @SuppressWarnings("unused")
    public int safeLevel = 0;

    /**
     * 安全提示
     */
    @SuppressWarnings("unused")
    public String safeTips = "";

    /**
     * 是否测试版
     */
    @SuppressWarnings("unused")
    public boolean betaVersion = false;

    /**
     * 推荐生效时间
     */
    @SuppressWarnings("unused")
    public long startTime = 0L;

    /**
     * 推荐失效时间
     */
    @SuppressWarnings("unused")
    public long endTime = 0L;

    /**
     * 本地图标路径（同 DownloadItem.iconPath）
     */
    @SuppressWarnings("unused")
    public String iconPath = "";

    /**
     * 缩略图地址
     */
    @SuppressWarnings("unused")
    public String thumbnailUrl = "";

    /**
     * 横幅文字
     */
    @SuppressWarnings("unused")
    public String bannerText = "";

    /**
     * 短名称（同 SoftwareItem.shortName；SoftChecker / SoftConfigStore 读写）
     */
    @SuppressWarnings("unused")
    public String shortName = "";

    /**
     * Starts as an empty HashMap. It is parceled as an entry count followed by key and value
     * strings, and reading always builds a fresh HashMap.
     */
    @SuppressWarnings("unused")
    public Map<String, String> extras = new HashMap<>();

    /**
     * Leaves every field at its initializer: most strings empty, the enum fields NORMAL,
     * OBTEREL_SOFT_LIST and TOOL, and extras an empty map.
     */
    @SuppressWarnings("unused")
    public SoftItem() {

    }

    /**
     * A null source leaves all the defaults in place. Otherwise every field is assigned from the
     * source. tags, screenshots, extras and icon end up as the very same objects as in the source,
     * so adding to the copy's tags list or putting into its extras map also changes the source.
     */
    public SoftItem(SoftItem from) {
        if (from != null) {
            name = from.name;
            packageName = from.packageName;
            installType = from.installType;
            iconUrl = from.iconUrl;
            versionName = from.versionName;
            summary = from.summary;
            rating = from.rating;
            downloadCount = from.downloadCount;
            sizeBytes = from.sizeBytes;
            uniqueKey = from.uniqueKey;
            channel = from.channel;
            hasUpdate = from.hasUpdate;
            versionCode = from.versionCode;
            targetSdk = from.targetSdk;
            visible = from.visible;
            // icon is copied here even though writeToParcel never writes it, so only this path
            // keeps the drawable.
            icon = from.icon;
            shortDescription = from.shortDescription;
            description = from.description;
            needsRoot = from.needsRoot;
            isFree = from.isFree;
            downloadMode = from.downloadMode;
            downloadSource = from.downloadSource;
            enabled = from.enabled;
            tagOne = from.tagOne;
            tagTwo = from.tagTwo;
            publishTime = from.publishTime;
            developer = from.developer;
            category = from.category;
            language = from.language;
            screenshotUrl = from.screenshotUrl;
            extraText = from.extraText;

            md5 = from.md5;
            savePath = from.savePath;
            tags = from.tags;
            supported = from.supported;
            softCategory = from.softCategory;
            rank = from.rank;
            screenshots = from.screenshots;
            authorName = from.authorName;
            authorUrl = from.authorUrl;
            extraOne = from.extraOne;
            extraTwo = from.extraTwo;
            flags = from.flags;
            pinned = from.pinned;
            recommended = from.recommended;
            signature = from.signature;
            sourceUrl = from.sourceUrl;
            permissions = from.permissions;
            minSdk = from.minSdk;
            extraThree = from.extraThree;
            score = from.score;

            position = from.position;
            buttonText = from.buttonText;
            wifiWaitMode = from.wifiWaitMode;
            downloadedSize = from.downloadedSize;
            autoInstall = from.autoInstall;
            recommendId = from.recommendId;
            traceId = from.traceId;
            trackExtra = from.trackExtra;
            reportId = from.reportId;
            reportInfo = from.reportInfo;
            topicId = from.topicId;
            bannerUrl = from.bannerUrl;
            sizeText = from.sizeText;
            appId = from.appId;
            detailUrl = from.detailUrl;
            updateTime = from.updateTime;
            reportContext = from.reportContext;
            sourceTag = from.sourceTag;
            title = from.title;
            extraData = from.extraData;
            speed = from.speed;
            predownload = from.predownload;
            recommendExtra = from.recommendExtra;
            referrer = from.referrer;
            sourceType = from.sourceType;
            reason = from.reason;
            tagThree = from.tagThree;
            source = from.source;
            extraTag = from.extraTag;
            reportContextExt = from.reportContextExt;
            cloudExt = from.cloudExt;
            downloadable = from.downloadable;
            subtitle = from.subtitle;
            appType = from.appType;
            itemType = from.itemType;
            hashType = from.hashType;
            official = from.official;
            safeLevel = from.safeLevel;
            safeTips = from.safeTips;
            betaVersion = from.betaVersion;
            startTime = from.startTime;
            endTime = from.endTime;
            iconPath = from.iconPath;
            thumbnailUrl = from.thumbnailUrl;
            bannerText = from.bannerText;
            shortName = from.shortName;
            extraFour = from.extraFour;
            extraFive = from.extraFive;
            // The map is shared, not duplicated. Code that must edit extras independently of the
            // source has to assign a new map first.
            extras = from.extras;
        }
    }

    /**
     * Reads fields in exactly the order, and with the same types, that writeToParcel wrote them. A
     * field added, removed or retyped in one method and not the other shifts every later read.
     * icon is not read and stays null.
     */
    @SuppressWarnings("unchecked")
    protected SoftItem(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        installType = in.readInt();
        iconUrl = in.readString();
        versionName = in.readString();
        summary = in.readString();
        rating = in.readFloat();
        downloadCount = in.readInt();
        // sizeBytes travels as a long, so sizes above 2 GiB survive the round trip for getSizeMb.
        sizeBytes = in.readLong();
        uniqueKey = in.readString();
        channel = in.readString();
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        hasUpdate = in.readByte() != 0;
        versionCode = in.readInt();
        targetSdk = in.readInt();
        visible = in.readByte() != 0;
        shortDescription = in.readString();
        description = in.readString();
        needsRoot = in.readByte() != 0;
        isFree = in.readByte() != 0;
        int tmpDownloadMode = in.readInt();
        // An ordinal of -1 means null was written. Any other value indexes values(), so an
        // out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        downloadMode = tmpDownloadMode == -1 ? null : DownloadStatus.values()[tmpDownloadMode];
        int tmpDownloadSource = in.readInt();
        // A -1 here leaves downloadSource null, instead of the OBTEREL_SOFT_LIST default that the
        // field initializer gives.
        downloadSource = tmpDownloadSource == -1 ? null : DownloadScene.values()[tmpDownloadSource];
        enabled = in.readByte() != 0;
        tagOne = in.readString();
        tagTwo = in.readString();
        publishTime = in.readLong();
        developer = in.readString();
        category = in.readString();
        language = in.readString();
        screenshotUrl = in.readString();
        extraText = in.readString();
        md5 = in.readString();
        savePath = in.readString();
        // createStringArrayList returns null when writeStringList wrote a null list, so tags and
        // screenshots may be null after reading.
        tags = in.createStringArrayList();
        supported = in.readByte() != 0;
        int tmpSoftCategory = in.readInt();
        softCategory = tmpSoftCategory == -1 ? null : AppCategory.values()[tmpSoftCategory];
        rank = in.readInt();
        screenshots = in.createStringArrayList();
        authorName = in.readString();
        authorUrl = in.readString();
        extraOne = in.readString();
        extraTwo = in.readString();
        flags = in.readInt();
        pinned = in.readByte() != 0;
        recommended = in.readByte() != 0;
        signature = in.readString();
        sourceUrl = in.readString();
        permissions = in.readString();
        minSdk = in.readInt();
        extraThree = in.readString();
        score = in.readFloat();
        position = in.readInt();
        buttonText = in.readString();
        wifiWaitMode = in.readInt();
        downloadedSize = in.readLong();
        autoInstall = in.readByte() != 0;
        recommendId = in.readString();
        traceId = in.readString();
        trackExtra = in.readString();
        reportId = in.readString();
        reportInfo = in.readString();
        topicId = in.readString();
        bannerUrl = in.readString();
        sizeText = in.readString();
        appId = in.readString();
        detailUrl = in.readString();
        updateTime = in.readString();
        reportContext = in.readString();
        sourceTag = in.readString();
        title = in.readString();
        extraData = in.readString();
        speed = in.readLong();
        predownload = in.readByte() != 0;
        recommendExtra = in.readString();
        referrer = in.readString();
        sourceType = in.readInt();
        reason = in.readString();
        tagThree = in.readString();
        source = in.readString();
        extraTag = in.readString();
        reportContextExt = in.readString();
        cloudExt = in.readString();
        downloadable = in.readByte() != 0;
        subtitle = in.readString();
        appType = in.readInt();
        itemType = in.readInt();
        hashType = in.readInt();
        official = in.readByte() != 0;
        safeLevel = in.readInt();
        safeTips = in.readString();
        betaVersion = in.readByte() != 0;
        startTime = in.readLong();
        endTime = in.readLong();
        iconPath = in.readString();
        thumbnailUrl = in.readString();
        bannerText = in.readString();
        shortName = in.readString();
        extraFour = in.readString();
        extraFive = in.readString();
        // The count written by writeToParcel sizes the new map, and then that many key and value
        // string pairs are read in order. A count of 0 yields an empty map.
        int size = in.readInt();
        extras = new HashMap<>(size);
        for (int i = 0; i < size; ++i) {
            String key = in.readString();
            String value = in.readString();
            extras.put(key, value);
        }

    }

    /**
     * 按评分从高到低排序
     */
    @Override
    public int compareTo(Object o) {
        // Only SoftItem arguments work. Any other object makes the cast throw ClassCastException,
        // and a null argument throws NullPointerException when its rating is read.
        SoftItem si = (SoftItem) o;
        // A higher rating sorts first. Comparing 4.5 with 3.0 returns -1 and 3.0 with 4.5 returns
        // 1, so Collections.sort puts the best-rated item at index 0.
        if (this.rating > si.rating) {
            return -1;
        } else if (this.rating == si.rating) {
            // Equal ratings give 0 even when the uniqueKeys differ. Collections.sort is stable, so
            // such items keep their input order.
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * @return 以MB计的应用大小
     */
    public long getSizeMb() {
        // Integer division truncates toward zero. 5,767,168 bytes (5.5 MiB) give 5, and anything
        // under 1,048,576 bytes gives 0.
        return sizeBytes / (1024 * 1024);
    }

    @Override
    public String toString() {
        // Returns name alone, so anything that relies on toString shows the app name, or null if
        // name was set to null.
        return this.name;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance is always equal to itself, even with an empty uniqueKey.
        if (this == o) {
            return true;
        }
        if (o instanceof SoftItem) {
            SoftItem si = (SoftItem) o;
            // Otherwise the argument must be a SoftItem whose uniqueKey is non-empty and equal to
            // this one's. Two different items whose keys are both empty or null are never equal.
            if (!TextUtils.isEmpty(si.uniqueKey)) {
                return si.uniqueKey.equals(this.uniqueKey);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes uniqueKey alone, with 0 for null, which matches equals: items that equals accepts
        // share a uniqueKey and therefore a hash code.
        return uniqueKey == null ? 0 : uniqueKey.hashCode();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field except icon, in the order the Parcel constructor reads them. The
        // flags argument is not used.
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeInt(installType);
        dest.writeString(iconUrl);
        dest.writeString(versionName);
        dest.writeString(summary);
        dest.writeFloat(rating);
        dest.writeInt(downloadCount);
        dest.writeLong(sizeBytes);
        dest.writeString(uniqueKey);
        dest.writeString(channel);
        dest.writeByte((byte) (hasUpdate ? 1 : 0));
        dest.writeInt(versionCode);
        dest.writeInt(targetSdk);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeString(shortDescription);
        dest.writeString(description);
        dest.writeByte((byte) (needsRoot ? 1 : 0));
        dest.writeByte((byte) (isFree ? 1 : 0));
        // Enums are written as their ordinal, with -1 standing for null, matching the mapping in
        // the Parcel constructor.
        dest.writeInt(downloadMode == null ? -1 : downloadMode.ordinal());
        dest.writeInt(downloadSource == null ? -1 : downloadSource.ordinal());
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(tagOne);
        dest.writeString(tagTwo);
        dest.writeLong(publishTime);
        dest.writeString(developer);
        dest.writeString(category);
        dest.writeString(language);
        dest.writeString(screenshotUrl);
        dest.writeString(extraText);
        dest.writeString(md5);
        dest.writeString(savePath);
        dest.writeStringList(tags);
        dest.writeByte((byte) (supported ? 1 : 0));
        dest.writeInt(softCategory == null ? -1 : softCategory.ordinal());
        dest.writeInt(rank);
        dest.writeStringList(screenshots);
        dest.writeString(authorName);
        dest.writeString(authorUrl);
        dest.writeString(extraOne);
        dest.writeString(extraTwo);
        // this.flags names the field. The bare name flags here would be the method's parameter,
        // which shadows it.
        dest.writeInt(this.flags);
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeByte((byte) (recommended ? 1 : 0));
        dest.writeString(signature);
        dest.writeString(sourceUrl);
        dest.writeString(permissions);
        dest.writeInt(minSdk);
        dest.writeString(extraThree);
        dest.writeFloat(score);
        dest.writeInt(position);
        dest.writeString(buttonText);
        dest.writeInt(wifiWaitMode);
        dest.writeLong(downloadedSize);
        dest.writeByte((byte) (autoInstall ? 1 : 0));
        dest.writeString(recommendId);
        dest.writeString(traceId);
        dest.writeString(trackExtra);
        dest.writeString(reportId);
        dest.writeString(reportInfo);
        dest.writeString(topicId);
        dest.writeString(bannerUrl);
        dest.writeString(sizeText);
        dest.writeString(appId);
        dest.writeString(detailUrl);
        dest.writeString(updateTime);
        dest.writeString(reportContext);
        dest.writeString(sourceTag);
        dest.writeString(title);
        dest.writeString(extraData);
        dest.writeLong(speed);
        dest.writeByte((byte) (predownload ? 1 : 0));
        dest.writeString(recommendExtra);
        dest.writeString(referrer);
        dest.writeInt(sourceType);
        dest.writeString(reason);
        dest.writeString(tagThree);
        dest.writeString(source);
        dest.writeString(extraTag);
        dest.writeString(reportContextExt);
        dest.writeString(cloudExt);
        dest.writeByte((byte) (downloadable ? 1 : 0));
        dest.writeString(subtitle);
        dest.writeInt(appType);
        dest.writeInt(itemType);
        dest.writeInt(hashType);
        dest.writeByte((byte) (official ? 1 : 0));
        dest.writeInt(safeLevel);
        dest.writeString(safeTips);
        dest.writeByte((byte) (betaVersion ? 1 : 0));
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(iconPath);
        dest.writeString(thumbnailUrl);
        dest.writeString(bannerText);
        dest.writeString(shortName);
        dest.writeString(extraFour);
        dest.writeString(extraFive);
        // The entry count comes first so the reader knows how many key and value pairs follow. The
        // map's iteration order decides the pair order, and the reader does not depend on it.
        dest.writeInt(extras.size());
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

}
