/*
 * Holds category ids as numeric strings from 5000008 to 5000015. As compile-time constants they
 * are inlined into other classes, so those classes must be recompiled if a value changes.
 */
package com.tencent.transfer.background.softwaredownload.object;

public class CategoryIdDefineList {
    /**
     * 软件更新
     */
    public static final String SOFT_UPDATE = "5000008";
    /**
     * 更多应用
     */
    public static final String MORE = "5000009";

    /**
     * 通信录推荐
     */
    public static final String FRIEND_RECOMMEND = "5000010";

    /**
     * Banner推荐
     */
    public static final String BANNER = "5000011";
    
    /**
     * 迁移报告
     */
    public static final String SYNC_RESULT = "5000014";
    
    public final static String HTML_DOWNLOAD = "5000015";

}
