package com.tencent.transfer.apps.softboxrecommend.object;

import java.util.List;

/**
 * One recommended app as the recommend server (or the built-in default list) gives it: name,
 * package, version, apk size, MD5 and download URLs with their retry list, logo, screenshots,
 * the topic texts and pictures shown with it, and the ids and streams its download reports carry.
 * A plain holder; the protocol handler fills it field by field.
 */
public class AppInfo {

    public String mName;

    public String mPackage;

    public String mVersionName;

    /** The version code as a decimal string. */
    public String mVersionCode;

    /** MD5 of the signing certificate. */
    public String mSignature;

    public String mApkMD5;

    public long mApkSize;

    public String mApkUrl;

    /** Every URL to try for the apk, the preferred one first. */
    public List<String> mAllRetryUrlList;

    public String mLogoUrl;

    public List<String> mScreenshots;

    public String mPictureUrl;

    public String mOperation;

    public String mDescription;

    /** Whether the item is placed at the top of its topic. */
    public boolean mIsUp;

    public String mDownloadTimes;

    public String mCategoryId;

    public String mTopicId;

    /** 0 from the cloud, 1 and 2 from the other sources. */
    public int mFromSource;

    public String mBusinessStream;

    public String mCloudExt;
}
