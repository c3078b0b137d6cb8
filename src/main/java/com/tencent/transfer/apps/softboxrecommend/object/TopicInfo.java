package com.tencent.transfer.apps.softboxrecommend.object;

import java.util.List;

/**
 * One recommended topic as the recommend server (or the built-in default list) gives it: its
 * texts, logo and picture, where and how it is shown, its id and page, and its apps
 * ({@link AppInfo}). A plain holder; the protocol handler fills it field by field.
 */
public class TopicInfo {

    public String mName;

    public String mLogoUrl;

    public String mPictureUrl;

    public String mOperation;

    public String mDescription;

    /** Whether the topic is placed at the top. */
    public boolean mIsUp;

    /** 2, 4 or 8, from the server's view type. */
    public int mViewType;

    /** 0, 1 or 3, from the server's recommend type. */
    public int mRecommamdType;

    public String mID;

    public int mPage;

    public boolean mHasMore;

    public List mAppInfos;
}
