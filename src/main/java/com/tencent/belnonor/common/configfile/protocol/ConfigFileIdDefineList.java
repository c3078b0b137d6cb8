/*
 * Integer ids naming config files. Every value here is distinct. ConfigFileProtocolV2 uses a
 * requested id both as the code in its request entry and as the key for the MD5 and timestamp kept
 * in ConfigFileMd5Store. A reused value would therefore mix two files' stored state, and changing
 * a value cuts it off from what was stored under the old one.
 */
package com.tencent.belnonor.common.configfile.protocol;

import app.configfile.annotation.ConfigFileAnnotation;

/**
 * 配置文件id定义
 */
@ConfigFileAnnotation
public final class ConfigFileIdDefineList {

    public static final int START_RECEIVER_CONFIG_FILE_ID = 40304;
    public static final int TAG_CONFIG_FILE_ID            = 40309;                        // 标签config的文件id
    public static final int JS_API_HOST_CONTROL = 40910;
    public static final int PERMISSION_TIPS = 40820;

    public static final int SPLASH_CONFIG_FILE_ID = 40307;                            // SPLASH config的文件id
    
    /**
     * The ids fall into two numeric ranges, five-digit values and the six-digit values that start
     * here; the shown code does not rely on which range a constant is in.
     */
    public static final int SMS_CONFIG_FILE_ID = 100012;                            // sms的config的文件id

    public static final int DOCTOR_CONFIG_FILE_ID = 100013;

    public static final int SOFT_BOX_CONFIG_FILE_ID = 100014;

    public static final int SYNC_RECOMMENT_CONFIG_FILE_ID = 100016;

    public static final int BELNONOR_GLOBAL_CONFIG_FILE_ID = 100017;

    public static final int WEBVIEW_JS_CONFIG_FILE_ID = 100018;
    
    public static final int KILL_PROCESS_WHITE_BLACK_PKG      = 40429;
    
    public static final int SHORTCUT_FORBID                   = 40449;
    
    public static final int DOCTOR_DESKTOP_ANIMATION           = 40434;

    public static final int DSK_DOCTOR_PARAM                  = 40437;

    public static final int DOCTOR_RESULT = 40467;

    public static final int WEBVIEW_INTERCEPTION_JS = 40586;

    public static final int MY_MORE_PAGE_ADD_ITEM_ID = 40640;                  // 新增"更多"标识
    /**
     * 声明同步初始化结果
     */
    public static final int SYNC_INIT_RESULT_CONFIG_FILE_ID   = 40356;    // 同步初始化结果
    /**
     * 声明更多数据同步
     */
    public static final int SYNC_MORE_DATA_V2_CONFIG_FILE_ID  = 40517;    // 更多数据同步

    public static final int INSTALL_PULL_LIVE  = 40747;

    public static final int APP_PRESENT_CONTROLL              = 40688;

    public static final int APP_INSTALL_MAGIC = 40598;

    public static final int THIRD_PARTY_INSTALLER = 40655;

    public static final int DESKTOP_ICON = 40887;

    public static final int FILE_BACKUP_SCAN_RULE = 40819;

    /**
     * 系统下载中心的包接入
     */
    public static final int SYSTEM_DOWNLOAD_PKG_CONFIG_FILE_ID = 40653;
    /**
     * This id is separate from SYSTEM_DOWNLOAD_PKG_CONFIG_FILE_ID despite the adjacent value, so
     * each one is requested and stored under its own key.
     */
    public static final int SYSTEM_DOWNLOAD_PKG_NOTIFICATION_CONFIG_FILE_ID = 40654;

    public static final int SYNC_MAIN_RECOMMEND_FILE_ID = 40698;

    public static final int SYNC_MAIN_SKIN_FILE_ID = 40651;

    public static final int SYNC_INIT_DOWNLOAD_CENTER_RCMD = 40679;

    public static final int SYNC_MAIN_PAGE_RECOMMEND_ACTIVITY = 40883;

    public static final int OFFLINE_ALLIANCE_APPS_REMIND_DETAIL = 40687;

    public static final int OFFLINE_ACTIVATE_REMIND_PACKAGE_LIST = 40782;

    public static final int MANU_PACKAGE_NAMES = 40893;

    public static final int SYNCINIT_DOWNLOAD_DETAIL = 40769;

    public static final int SYNC_INIT_FINISH = 40837;

    public static final int GALLERY_TRANSITSTATION = 40823;

    /**
     * A new id goes before the closing brace and must avoid every value already listed.
     */
    public static final int VIP_PAY_COUPON_SCENE_SHOW_CONTROL = 40888;

}
