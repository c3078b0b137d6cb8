package com.tencent.transfer.apps.softboxrecommend.object;

import java.io.Serializable;

/**
 * 一组推荐里的一个软件
 */
public class RecommendInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appName;

    public String packageName;

    public String versionName;

    /** 版本号，文本形式 */
    public String versionCode;

    public String iconUrl;

    public String downloadUrl;

    /** 安装包大小（KB） */
    public long sizeKb;

    public String certMd5;

    public String tag;

    public String desc;

    /** 上排图标下的短简介 */
    public String shortDesc;

    public String cardId;

    public String cardPosition;

    public String extData;

    public String traceId;
}
