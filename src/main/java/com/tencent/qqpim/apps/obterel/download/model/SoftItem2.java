/*
 * Mutable record describing one download task: identity, display data, file and size data, state,
 * install options and reporting context. The copy constructor duplicates every field, and equality
 * and hashing rest on taskKey alone, so lists and sets treat items with the same taskKey as one
 * task.
 */
package com.tencent.qqpim.apps.obterel.download.model;

import android.text.TextUtils;

import com.tencent.belnonor.apps.recommamd.AppRecommendActivity;
import com.tencent.belnonor.apps.recommamd.object.RecommendItem;

/**
 * 软件下载类定义
 * 
 */
public class SoftItem2 {

    /**
     * softId
     */
    public String softId = "";
    /**
     * 任务key
     */
    public String taskKey = "";
    /**
     * 软件名称
     */
    public String title = "";
    /**
     * 下载地址
     */
    public String url = "";
    /**
     * 图标地址
     */
    public String iconUrl = "";

    /**
     * 概要
     */
    public String summary = "";
    /**
     * 版本号
     */
    public String versionName = "";
    
    /**
     * 版本号
     */
    public int versionCode = 0;
    /**
     * 软件大小
     */
    public long totalSize = 0;

    /**
     * 文件MD5值
     */
    public String md5 = "";

    /**
     * Local path of the downloaded package; ObterelNotifier installs only when it is non-empty and
     * the file exists.
     */
    public String filePath = "";

    /**
     * 任务状态
     */
    public TaskState state = TaskState.WAITING;

    //用于任务排序
    public int sortOrder = 0;

    //额外信息
    public String extra = "";

    /**
     * 程序下载完成后是否需要进行安装
     */
    public boolean needInstall = false;

    public int retryCount = 0;

    /**
     * Read by ObterelNotifier.install when needInstall is set: 0 yields install operation 1 for
     * reporting, and any other value yields 2.
     */
    public int installType = 0;
    //是否支持断点续传
    public boolean resumable = true;
    //是否已暂停
    public boolean paused = false;
    //是否Root后自动安装
    public boolean autoInstall = true;

    public int priority = 0;
    //下载任务来源
    public SourceType source = SourceType.OBTEREL_SOFT_LIST;

    /**
     * Passed through to install reporting together with position, layoutType and extraInfo.
     */
    public AppRecommendActivity.Origin entryFrom = AppRecommendActivity.Origin.RECOVER;

    /**
     * 是否显示下载状态栏
     */
    public boolean showNotification = true;
    
    /**
     * 当前任务所在列表位置
     */
    public int position = 0;
    
    /**
     * 当前任务列表展现方式
     */
    public RecommendItem.ViewMode layoutType = RecommendItem.ViewMode.GRID;
    
    /**
     * 额外信息，用于上报数据
     */
    public String extraInfo = "";
    /**
     * 已下载大小
     */
    public long downloadedSize = 0;

    //错误码
    public int errorCode = 0;

    public SoftItem2() {

    }

    /**
     * Copies every field one by one; strings and enums are immutable, so later reassignments on
     * either item do not show in the other.
     */
    public SoftItem2(SoftItem2 another) {
        this.title = another.title;
        this.softId = another.softId;
        this.taskKey = another.taskKey;
        this.iconUrl = another.iconUrl;
        this.summary = another.summary;
        this.versionName = another.versionName;
        this.filePath = another.filePath;
        this.totalSize = another.totalSize;
        this.downloadedSize = another.downloadedSize;
        this.errorCode = another.errorCode;
        this.versionCode = another.versionCode;
        this.url = another.url;
        this.md5 = another.md5;
        this.state = another.state;
        this.sortOrder= another.sortOrder;
        this.extra = another.extra;
        this.needInstall = another.needInstall;
        this.retryCount = another.retryCount;
        this.installType = another.installType;
        this.resumable = another.resumable;
        this.paused = another.paused;
        this.autoInstall = another.autoInstall;
        this.priority = another.priority;
        this.source = another.source;
        this.entryFrom = another.entryFrom;
        this.showNotification = another.showNotification;
        this.position = another.position;
        this.layoutType = another.layoutType;
        this.extraInfo = another.extraInfo;
    }

    /**
     * Origin of a download task, each constant carrying a numeric code from 0 to 6 that fromCode
     * reverses.
     */
    public enum SourceType {
        OTHER (0),
        OBTEREL_SOFT_LIST(1),
        UPDATE(2),
        TOPIC (3),
        MORE(4),
        OBTEREL_BANNER (5),
        SYNC_INIT(6);

        /**
         * Package-visible and set once by the constructor from the declared number.
         */
        int code = 0;

        public static SourceType[] copyValues() {
            return (SourceType[]) values().clone();
        }

        public int getCode() {
            return code;
        }

        SourceType(int code) {
            this.code = code;
        }

        /**
         * Unknown codes map to OBTEREL_SOFT_LIST, the same value new items start with; for example
         * fromCode(9) returns OBTEREL_SOFT_LIST.
         */
        public static SourceType fromCode(int code) {
            switch (code){
                case 0:
                    return OTHER;
                case 1:
                    return OBTEREL_SOFT_LIST;
                case 2:
                    return UPDATE;
                case 3:
                    return TOPIC;
                case 4:
                    return MORE;
                case 5:
                    return OBTEREL_BANNER;
                case 6:
                    return SYNC_INIT;
                default:
                    return OBTEREL_SOFT_LIST;
            }
        }

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SoftItem2) {
            SoftItem2 item = (SoftItem2) obj;
            // Only a non-empty taskKey on the other item can match, so two distinct items with
            // empty keys are unequal.
            if (!TextUtils.isEmpty(item.taskKey)){
                return this.taskKey.equals(item.taskKey);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares, keeping equal items in the same hash bucket.
        return taskKey == null ? 0 : taskKey.hashCode();
    }



}
