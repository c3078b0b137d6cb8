package com.tencent.transfer.apps.softboxrecommend.object;

import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;

import java.io.Serializable;

/**
 * 宝箱推荐的一项软件：显示信息和它的下载状态，经 Intent 传给详情页
 */
public class AppItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 显示信息：名称|标题|简介|图标，以“|”分隔 */
    public String displayInfo;

    public String appName;

    public String packageName;

    public String versionName;

    public int versionCode;

    public String iconUrl;

    public String downloadUrl;

    /** 下载任务ID */
    public String taskId;

    public String productId;

    public String channelId;

    public String categoryId;

    public String recommendId;

    public String contextInfo;

    public String cardInfo;

    public boolean forceInstall;

    /** 安装包大小（KB） */
    public long sizeKb;

    /** 安装包文件名，也是下载任务的ID */
    public String fileName;

    public String desc;

    public String tag;

    public String certMd5;

    public int category;

    public int subType;

    public boolean isRecommended;

    public boolean fromServer;

    public String sourceTag;

    public String cardId;

    public String cardPosition;

    public String extData;

    public String traceId;

    /** 升级列表里是否选中 */
    public boolean isChecked;

    /** 锁定的项不响应点击 */
    public boolean locked;

    public long downloadedSize;

    /** 推荐页下载完成的安装包路径 */
    public String apkPath;

    public DownloadStatus state = DownloadStatus.NORMAL;

    public int progress;

    /** 下载完成的安装包路径 */
    public String filePath;
}
