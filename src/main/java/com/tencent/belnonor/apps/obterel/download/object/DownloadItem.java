/*
 * Mutable record of one app download, carrying app metadata, progress, status, scheduling flags
 * and reporting fields, that can be copied field by field and sent through an Android Parcel.
 * Identity is apkMd5: equals and hashCode use only it, so items with the same apkMd5 match in hash
 * sets and maps regardless of their other fields. Natural ordering sorts by rank, highest first.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them, and
 * enums travel as ordinals with -1 for null.
 */
package com.tencent.belnonor.apps.obterel.download.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.belnonor.apps.recommend.object.AppCategory;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载项
 */
public class DownloadItem implements Parcelable, Comparable {
    /**
     * These are AppCategory ordinals, so reordering that enum changes the numbers stored in
     * category; they are static but not final.
     */
    public static int CATEGORY_UNKNOWN = AppCategory.UNKNOWN.ordinal();
    public static int CATEGORY_LIFE = AppCategory.LIFE.ordinal();
    public static int CATEGORY_TOOL = AppCategory.TOOL.ordinal();
    public static int CATEGORY_SOCIAL = AppCategory.SOCIAL.ordinal();
    public static int CATEGORY_GAME = AppCategory.GAME.ordinal();

    /**
     * String fields default to empty strings, while iconPath, apkPath, savePath, channel, tags and
     * retryUrls start as null.
     */
    public String appName = "";
    public String packageName = "";
    /**
     * The identity key: equals and hashCode compare only this field.
     */
    public String apkMd5 = "";
    public String iconUrl = "";
    public String downloadUrl = "";
    public String versionName = "";
    public int versionCode;
    public long fileSize;
    public long downloadedSize;
    public int progress;

    public String pageTitle = "";
    public String sourceName = "";
    /**
     * New items start as WAITING, whereas DownloadInfo starts at NORMAL.
     */
    public DownloadStatus status = DownloadStatus.WAITING;
    public int errorCode;
    public String errorMessage = "";
    public boolean paused;
    public int retryCount;
    public int priority;
    public boolean autoInstall = true;
    public boolean deleteApk = false;
    public boolean wifiOnly = true;
    public int position = 0;
    public DownloadScene scene = DownloadScene.OBTEREL_SOFT_LIST;
    public ObterelEntryScene recoverMode = ObterelEntryScene.RECOVER;
    public boolean visible = true;
    public int sequence = -1;

    public RcmReportItem.DisplayStyle viewStyle = RcmReportItem.DisplayStyle.GRID;
    public String traceId = "";
    public String recommendId = "";
    public String salesId = "";
    public boolean checked = false;
    public String extraInfo = "";
    public String reportInfo = "";

    public List<String> tags;
    public String iconPath;
    public long createTime;
    public long startTime;
    public long finishTime;
    public String apkPath;
    public String savePath;

    /**
     * Holds one of the CATEGORY_ values above, that is an AppCategory ordinal.
     */
    public int category = CATEGORY_UNKNOWN;//应用类型
    /**
     * Sort key for compareTo; larger values sort first.
     */
    public int rank;//排序码
    public long installTime;
    public long lastReport;
    public long lastCheckTime;
    public String channel;
    /**
     * Written to the Parcel as a count followed by key and value pairs, so it must not be null
     * when the item is parceled.
     */
    public Map<String, String> extras = new HashMap<>();//扩展信息
    public int flagA;
    public int flagB;

    public String topicId = "";//所属专题
    public String categoryId = "";//所属分类
    public String certMd5 = "";//签名证书md5
    public boolean isUpdate = false;//是否为更新
    public boolean isRecommend = false;//是否为推荐
    public String description = "";//应用描述
    public int sourceType;//来源类型（来源枚举的序号）
    public int downloadMode;//下载模式：0 静默，1 普通，3 等待Wi-Fi
    public boolean isSilent = false;//是否为静默下载
    public String trackExtra = "";//追踪扩展信息
    public String reportId = "";//上报id
    public String reportContext = "";//上报上下文
    public int downloadType;//下载方式
    public boolean needReport = true;//是否上报下载过程
    public List<String> retryUrls;//备用下载地址
    public String cmsTopicId = "";//运营专题id
    public String cloudExt = "";//云端扩展信息
    public String bsLastModify = "";//后台最后修改时间
    public int softType;//软件类型
    public int businessType;//业务类型
    public long idTimestamp;//id时间戳
    public int consumingSecond;//下载耗时（秒）
    public long fileLastModifyTime;//文件最后修改时间
    public String fileMd5 = "";//安装包文件md5（apkMd5 是任务键/文件名）
    public boolean predownload = false;//是否为预下载
    public String recommendExtra = "";//推荐扩展信息
    public String referrer = "";//来源引用
    public String extraData = "";//附加数据
    public String businessId = "";//业务id（上报用）
    public int adId;//广告id（上报用）
    public int adPosition;//广告位置（上报用）

    /**
     * Leaves every field at its declared default.
     */
    public DownloadItem() {

    }

    /**
     * Copies each field; tags, extras and retryUrls are assigned by reference, so the copy shares
     * those collections with item, and a change to one item's extras map shows in the other.
     */
    public DownloadItem(DownloadItem item) {
        appName = item.appName;
        packageName = item.packageName;
        apkMd5 = item.apkMd5;
        iconUrl = item.iconUrl;
        downloadUrl = item.downloadUrl;

        versionName = item.versionName;
        fileSize = item.fileSize;
        downloadedSize = item.downloadedSize;
        progress = item.progress;
        versionCode = item.versionCode;

        pageTitle = item.pageTitle;
        sourceName = item.sourceName;
        status = item.status;
        errorCode = item.errorCode;
        errorMessage = item.errorMessage;
        paused = item.paused;
        retryCount = item.retryCount;
        priority = item.priority;
        autoInstall = item.autoInstall;
        deleteApk = item.deleteApk;
        wifiOnly = item.wifiOnly;
        position = item.position;
        scene = item.scene;
        recoverMode = item.recoverMode;
        visible = item.visible;
        sequence = item.sequence;
        viewStyle = item.viewStyle;
        traceId = item.traceId;
        recommendId = item.recommendId;
        salesId = item.salesId;
        checked = item.checked;
        extraInfo = item.extraInfo;
        reportInfo = item.reportInfo;

        tags = item.tags;
        iconPath = item.iconPath;
        createTime = item.createTime;
        startTime = item.startTime;
        finishTime = item.finishTime;
        apkPath = item.apkPath;
        savePath = item.savePath;

        category = item.category;
        rank = item.rank;
        installTime = item.installTime;
        lastReport = item.lastReport;
        lastCheckTime = item.lastCheckTime;
        channel = item.channel;
        extras = item.extras;
        flagA = item.flagA;
        flagB = item.flagB;

        topicId = item.topicId;
        categoryId = item.categoryId;
        certMd5 = item.certMd5;
        isUpdate = item.isUpdate;
        isRecommend = item.isRecommend;
        description = item.description;
        sourceType = item.sourceType;
        downloadMode = item.downloadMode;
        isSilent = item.isSilent;
        trackExtra = item.trackExtra;
        reportId = item.reportId;
        reportContext = item.reportContext;
        downloadType = item.downloadType;
        needReport = item.needReport;
        retryUrls = item.retryUrls;
        cmsTopicId = item.cmsTopicId;
        cloudExt = item.cloudExt;
        bsLastModify = item.bsLastModify;
        softType = item.softType;
        businessType = item.businessType;
        idTimestamp = item.idTimestamp;
        consumingSecond = item.consumingSecond;
        fileLastModifyTime = item.fileLastModifyTime;
        fileMd5 = item.fileMd5;
        predownload = item.predownload;
        recommendExtra = item.recommendExtra;
        referrer = item.referrer;
        extraData = item.extraData;
        businessId = item.businessId;
        adId = item.adId;
        adPosition = item.adPosition;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance is equal to itself, even when apkMd5 is empty.
        if (this == o)
            return true;

        if (o instanceof DownloadItem) {
            DownloadItem item = (DownloadItem) o;

            // When the other item's apkMd5 is null or empty the result is false, so two distinct
            // items with empty apkMd5 never match; otherwise the strings are compared exactly,
            // case included.
            if (TextUtils.isEmpty(item.apkMd5) == false)
                return apkMd5.equals(item.apkMd5);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only apkMd5, matching equals: equal items share an apkMd5 and so a hash, and a null
        // key hashes to 0.
        return apkMd5 == null ? 0 : apkMd5.hashCode();
    }

    /**
     * Returns item.rank minus this.rank, so the larger rank comes first: for this.rank 5 and
     * item.rank 3 the result is -2, placing this before item.
     */
    public int compareRank(@NonNull DownloadItem item) {
        // 降序排列
        int diff = item.rank - rank;//rank值大的靠前
        return diff;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // The cast means comparing against anything other than a DownloadItem throws
        // ClassCastException.
        DownloadItem item = (DownloadItem) o;

        return compareRank(item);
    }

    @Override
    public String toString() {
        // For example, packageName "com.example.app" and versionName "1.2.0" give "com.example.app
        // 1.2.0".
        return packageName + " " + versionName;
    }

    /**
     * Reads fields in the exact sequence writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later read onto the wrong value.
     */
    protected DownloadItem(Parcel in) {
        appName = in.readString();
        packageName = in.readString();
        apkMd5 = in.readString();
        iconUrl = in.readString();
        downloadUrl = in.readString();

        versionName = in.readString();
        fileSize = in.readLong();
        downloadedSize = in.readLong();
        progress = in.readInt();
        versionCode = in.readInt();

        pageTitle = in.readString();
        sourceName = in.readString();

        int tmpStatus = in.readInt();
        // -1 marks a null status; other values are indexes into values(), that is ordinals, not
        // DownloadStatus.toInt codes, which differ from PRE_DOWNLOADED on (ordinal 12, code 13).
        status = tmpStatus == -1 ? null : DownloadStatus.values()[tmpStatus];

        errorCode = in.readInt();
        errorMessage = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false; any non-zero byte reads as
        // true.
        paused = in.readByte() != 0;
        retryCount = in.readInt();
        priority = in.readInt();
        autoInstall = in.readByte() != 0;
        deleteApk = in.readByte() != 0;
        wifiOnly = in.readByte() != 0;
        position = in.readInt();
        int tmpScene = in.readInt();
        // Same -1-or-ordinal scheme as status, applied to scene and recoverMode.
        scene = tmpScene == -1 ? null : DownloadScene.values()[tmpScene];
        int tmpRSE = in.readInt();
        recoverMode = tmpRSE == -1 ? null : ObterelEntryScene.values()[tmpRSE];
        visible = in.readByte() != 0;
        sequence = in.readInt();
        int tmpDS = in.readInt();
        // viewStyle is stored as a RcmReportItem.DisplayStyle ordinal, so both sides must declare
        // that enum's constants in the same order.
        viewStyle = tmpDS == -1 ? null : RcmReportItem.DisplayStyle.values()[tmpDS];
        traceId = in.readString();
        recommendId = in.readString();
        salesId = in.readString();
        checked = in.readByte() != 0;
        extraInfo = in.readString();
        reportInfo = in.readString();

        // createStringArrayList returns null when a null list was written, so a null tags or
        // retryUrls stays null across the Parcel.
        tags = in.createStringArrayList();
        iconPath = in.readString();
        createTime = in.readLong();
        startTime = in.readLong();
        finishTime = in.readLong();
        apkPath = in.readString();
        savePath = in.readString();

        // rank is read before installTime and category after it, mirroring the write order rather
        // than the field declaration order.
        rank = in.readInt();
        installTime = in.readLong();
        category = in.readInt();
        lastReport = in.readLong();
        lastCheckTime = in.readLong();
        channel = in.readString();
        // Rebuilds extras from a count followed by that many key and value strings; entry order in
        // the new HashMap need not match the sender's.
        int size = in.readInt();
        extras = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            extras.put(key, value);
        }
        flagA = in.readInt();
        flagB = in.readInt();

        topicId = in.readString();
        categoryId = in.readString();
        certMd5 = in.readString();
        isUpdate = in.readByte() != 0;
        isRecommend = in.readByte() != 0;
        description = in.readString();
        sourceType = in.readInt();
        downloadMode = in.readInt();
        isSilent = in.readByte() != 0;
        trackExtra = in.readString();
        reportId = in.readString();
        reportContext = in.readString();
        downloadType = in.readInt();
        needReport = in.readByte() != 0;
        retryUrls = in.createStringArrayList();
        cmsTopicId = in.readString();
        cloudExt = in.readString();
        bsLastModify = in.readString();
        softType = in.readInt();
        businessType = in.readInt();
        idTimestamp = in.readLong();
        consumingSecond = in.readInt();
        fileLastModifyTime = in.readLong();
        fileMd5 = in.readString();
        predownload = in.readByte() != 0;
        recommendExtra = in.readString();
        referrer = in.readString();
        extraData = in.readString();
        businessId = in.readString();
        adId = in.readInt();
        adPosition = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back; change both methods
        // together.
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeString(apkMd5);
        dest.writeString(iconUrl);
        dest.writeString(downloadUrl);

        dest.writeString(versionName);
        dest.writeLong(fileSize);
        dest.writeLong(downloadedSize);
        dest.writeInt(progress);
        dest.writeInt(versionCode);

        dest.writeString(pageTitle);
        dest.writeString(sourceName);

        // Writes the ordinal, or -1 for null, so the reader can index values() directly.
        dest.writeInt(status == null ? -1 : status.ordinal());

        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeByte((byte) (paused ? 1 : 0));
        dest.writeInt(retryCount);
        dest.writeInt(priority);
        dest.writeByte((byte) (autoInstall ? 1 : 0));
        dest.writeByte((byte) (deleteApk ? 1 : 0));
        dest.writeByte((byte) (wifiOnly ? 1 : 0));
        dest.writeInt(position);
        // Nullable enum fields share the -1 sentinel; a non-null enum never has a negative
        // ordinal, so the sentinel cannot clash with a real value.
        dest.writeInt(scene == null ? -1 : scene.ordinal());
        dest.writeInt(recoverMode == null ? -1 : recoverMode.ordinal());
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeInt(sequence);
        dest.writeInt(viewStyle == null ? -1 : viewStyle.ordinal());
        dest.writeString(traceId);
        dest.writeString(recommendId);
        dest.writeString(salesId);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(extraInfo);
        dest.writeString(reportInfo);

        dest.writeStringList(tags);
        dest.writeString(iconPath);
        dest.writeLong(createTime);
        dest.writeLong(startTime);
        dest.writeLong(finishTime);
        dest.writeString(apkPath);
        dest.writeString(savePath);

        dest.writeInt(rank);
        dest.writeLong(installTime);
        dest.writeInt(category);
        dest.writeLong(lastReport);
        dest.writeLong(lastCheckTime);
        dest.writeString(channel);

        // Throws NullPointerException when extras is null; the entries go out in HashMap iteration
        // order.
        dest.writeInt(extras.size());
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeInt(flagA);
        dest.writeInt(flagB);

        dest.writeString(topicId);
        dest.writeString(categoryId);
        dest.writeString(certMd5);
        dest.writeByte((byte) (isUpdate ? 1 : 0));
        dest.writeByte((byte) (isRecommend ? 1 : 0));
        dest.writeString(description);
        dest.writeInt(sourceType);
        dest.writeInt(downloadMode);
        dest.writeByte((byte) (isSilent ? 1 : 0));
        dest.writeString(trackExtra);
        dest.writeString(reportId);
        dest.writeString(reportContext);
        dest.writeInt(downloadType);
        dest.writeByte((byte) (needReport ? 1 : 0));
        dest.writeStringList(retryUrls);
        dest.writeString(cmsTopicId);
        dest.writeString(cloudExt);
        dest.writeString(bsLastModify);
        dest.writeInt(softType);
        dest.writeInt(businessType);
        dest.writeLong(idTimestamp);
        dest.writeInt(consumingSecond);
        dest.writeLong(fileLastModifyTime);
        dest.writeString(fileMd5);
        dest.writeByte((byte) (predownload ? 1 : 0));
        dest.writeString(recommendExtra);
        dest.writeString(referrer);
        dest.writeString(extraData);
        dest.writeString(businessId);
        dest.writeInt(adId);
        dest.writeInt(adPosition);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which consumes the fields in write order.
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            // Returns an array of nulls sized for the caller to fill.
            return new DownloadItem[size];
        }
    };

}
