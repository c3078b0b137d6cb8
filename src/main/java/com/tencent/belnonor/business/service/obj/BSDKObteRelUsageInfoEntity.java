package com.tencent.belnonor.business.service.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app usage record (download, install, open...) as it is stored by the usage database and
 * sent to the server by the usage report. Parcelable so a task object can carry it to the report
 * service.
 */
public class BSDKObteRelUsageInfoEntity implements Parcelable {

    /** Usage type as stored in the database. */
    public int type;
    /** Usage action as reported to the server (1 to 8). */
    public int actionType;
    public int sourceType;
    /** State of the usage for the usage count report; 2 is not reported. */
    public int usageState;
    public String appName;
    public String softName;
    public String appId;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String certMd5;
    public boolean isRecommend;
    public String extend;
    public boolean fail;
    public boolean success;
    public long fileSize;
    public String url;
    public String downloadUrl;
    public String filePath;
    public String cmsCategoryId;
    public String cmsTopicId;
    public String categoryId;
    public String topicId;
    public String businessStream;
    public String cloudExt;
    public long idTimestamp;
    public String channelId;
    public String channel;
    public int position;
    public int consumingTime;
    public int retryTimes;
    public int consumingDay;
    public long downloadTime;
    public long installTime;
    public int netType;
    public String reportContext;
    public String remark;
    public long reportTime;
    public boolean isAppOpen;
    public long timeSpan;
    public String referName;
    public String referValue;
    public String algId;
    public String moduleId;
    public String positionId;
    public String hostModule;
    public int referClickPos;
    public int resultAppCount;
    public int matchType;

    public BSDKObteRelUsageInfoEntity() {
    }

    /**
     * A usage record as the report sender builds it. The usage type is the action, the sub type
     * the source, the name the app's name, the finish flag its success and the app position its
     * position; the report time is now.
     */
    public BSDKObteRelUsageInfoEntity(int usageType, int subType, String name, String packageName,
                                      String versionName, int versionCode, String filePath,
                                      boolean isAppOpen, boolean isFinishSuc,
                                      long timeSpan, String referName,
                                      String referValue, String algId, String moduleId,
                                      String positionId, String hostModule,
                                      int referClickPos, int resultAppCount, int appPos,
                                      int matchType) {
        this.type = usageType;
        this.actionType = usageType;
        this.sourceType = subType;
        this.appName = name;
        this.softName = name;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.filePath = filePath;
        this.isAppOpen = isAppOpen;
        this.success = isFinishSuc;
        this.fail = !isFinishSuc;
        this.timeSpan = timeSpan;
        this.referName = referName;
        this.referValue = referValue;
        this.algId = algId;
        this.moduleId = moduleId;
        this.positionId = positionId;
        this.hostModule = hostModule;
        this.referClickPos = referClickPos;
        this.resultAppCount = resultAppCount;
        this.position = appPos;
        this.matchType = matchType;
        this.reportTime = System.currentTimeMillis();
    }

    protected BSDKObteRelUsageInfoEntity(Parcel in) {
        // Read back in the order writeToParcel writes.
        type = in.readInt();
        actionType = in.readInt();
        sourceType = in.readInt();
        usageState = in.readInt();
        appName = in.readString();
        softName = in.readString();
        appId = in.readString();
        packageName = in.readString();
        versionName = in.readString();
        versionCode = in.readInt();
        certMd5 = in.readString();
        isRecommend = in.readInt() == 1;
        extend = in.readString();
        fail = in.readInt() == 1;
        success = in.readInt() == 1;
        fileSize = in.readLong();
        url = in.readString();
        downloadUrl = in.readString();
        filePath = in.readString();
        cmsCategoryId = in.readString();
        cmsTopicId = in.readString();
        categoryId = in.readString();
        topicId = in.readString();
        businessStream = in.readString();
        cloudExt = in.readString();
        idTimestamp = in.readLong();
        channelId = in.readString();
        channel = in.readString();
        position = in.readInt();
        consumingTime = in.readInt();
        retryTimes = in.readInt();
        consumingDay = in.readInt();
        downloadTime = in.readLong();
        installTime = in.readLong();
        netType = in.readInt();
        reportContext = in.readString();
        remark = in.readString();
        reportTime = in.readLong();
        isAppOpen = in.readInt() == 1;
        timeSpan = in.readLong();
        referName = in.readString();
        referValue = in.readString();
        algId = in.readString();
        moduleId = in.readString();
        positionId = in.readString();
        hostModule = in.readString();
        referClickPos = in.readInt();
        resultAppCount = in.readInt();
        matchType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(actionType);
        dest.writeInt(sourceType);
        dest.writeInt(usageState);
        dest.writeString(appName);
        dest.writeString(softName);
        dest.writeString(appId);
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(certMd5);
        dest.writeInt(isRecommend ? 1 : 0);
        dest.writeString(extend);
        dest.writeInt(fail ? 1 : 0);
        dest.writeInt(success ? 1 : 0);
        dest.writeLong(fileSize);
        dest.writeString(url);
        dest.writeString(downloadUrl);
        dest.writeString(filePath);
        dest.writeString(cmsCategoryId);
        dest.writeString(cmsTopicId);
        dest.writeString(categoryId);
        dest.writeString(topicId);
        dest.writeString(businessStream);
        dest.writeString(cloudExt);
        dest.writeLong(idTimestamp);
        dest.writeString(channelId);
        dest.writeString(channel);
        dest.writeInt(position);
        dest.writeInt(consumingTime);
        dest.writeInt(retryTimes);
        dest.writeInt(consumingDay);
        dest.writeLong(downloadTime);
        dest.writeLong(installTime);
        dest.writeInt(netType);
        dest.writeString(reportContext);
        dest.writeString(remark);
        dest.writeLong(reportTime);
        dest.writeInt(isAppOpen ? 1 : 0);
        dest.writeLong(timeSpan);
        dest.writeString(referName);
        dest.writeString(referValue);
        dest.writeString(algId);
        dest.writeString(moduleId);
        dest.writeString(positionId);
        dest.writeString(hostModule);
        dest.writeInt(referClickPos);
        dest.writeInt(resultAppCount);
        dest.writeInt(matchType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BSDKObteRelUsageInfoEntity> CREATOR = new Creator<BSDKObteRelUsageInfoEntity>() {
        @Override
        public BSDKObteRelUsageInfoEntity createFromParcel(Parcel in) {
            return new BSDKObteRelUsageInfoEntity(in);
        }

        @Override
        public BSDKObteRelUsageInfoEntity[] newArray(int size) {
            return new BSDKObteRelUsageInfoEntity[size];
        }
    };
}
