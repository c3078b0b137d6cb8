/*
 * Gathers the integer ids of configuration files as public constants in a final class marked with
 * the runtime ConfigFile annotation. The values fall into two bands, a five-digit 40xxx series and
 * a six-digit series from 100012 to 100018, and every constant holds a distinct number. Each is a
 * static final int initialised with a literal, so Java copies the value into every class that
 * reads it, and changing a number needs those callers recompiled.
 */
package com.tencent.belnonor.configfile.protocol;

import com.tencent.belnonor.configfile.engine.annotation.ConfigFile;

/**
 * ConfigFile is retained at runtime, so its presence on this class can be checked by reflection.
 */
@ConfigFile
public final class ConfigFileIdDefineList {


    /**
     * 三方安装控制
     */
    public static final int THIRD_PARTY_INSTALLER = 40655;

    /**
     * 新增更新空间配置json文件id。
     */
    public static final int BELNONOR_GLOBAL_CONFIG_FILE_ID = 100017;

    /**
     * Together with the other six-digit ids, this band covers 100012 to 100018, with 100015 not
     * used in this class.
     */
    public static final int SMS_CONFIG_FILE_ID = 100012;  //短信清理相关配置ID

    public static final int SOFT_BOX_CONFIG_FILE_ID = 100014;  //盒子请求接口回来的频率控制

    public static final int DOCTOR_CONFIG_FILE_ID = 100013;//优化加速

    public static final int START_RECEIVER_CONFIG_FILE_ID = 40304;//start receiver config

    /**
     * splash启动页显示、白名单
     */
    public static final int SPLASH_CONFIG_FILE_ID = 40307;//splash config


    /**
     * 外链（canvas）接口控制
     */
    public static final int JS_API_HOST_CONTROL = 40910;

    /**
     * tag
     */
    public static final int TAG_CONFIG_FILE_ID = 40309;


    /**
     * Webview拦截js注入
     */
    public static final int WEBVIEW_INTERCEPTION_JS = 40586;

    /**
     * Only the name describes this id, which sits in the six-digit band, unlike
     * WEBVIEW_INTERCEPTION_JS above.
     */
    public static final int WEBVIEW_JS_CONFIG_FILE_ID = 100018;

    public static final int SYNC_RECOMMENT_CONFIG_FILE_ID = 100016;
    /**
     * It sits beside SYNC_RECOMMENT_CONFIG_FILE_ID but comes from the 40xxx band, so neighbouring
     * constants here need not share a band.
     */
    public static final int SYNC_INIT_RESULT_CONFIG_FILE_ID = 40356;


    public static final int APP_PRESENT_CONTROLL = 40688;         // 游戏赠送参与口令

    public static final int APP_INSTALL_MAGIC = 40598;

    public static final int SYNC_MORE_DATA_V2_CONFIG_FILE_ID = 40517;  //版本管理引导


    /**
     * 套路省电相关服务依赖信息
     */
    public static final int KILL_PROCESS_WHITE_BLACK_PKG = 40429;  //套路省电相关服务依赖信息
    /**
     * 套路省电相关进程于页面白名单信息
     */
    public static final int DSK_DOCTOR_PARAM = 40437;  //套路省电无安全或微信页相关进程于页面白名单信息

    /**
     * olddesk ;  缩短桌面上桌面服务进程activity名单
     */

    public static final int SHORTCUT_FORBID = 40449;

    /**
     * 安装应用等兜底拉活信息
     */
    public static final int INSTALL_PULL_LIVE = 40747;

    /**
     * 桌面动画ID
     */
    public static final int DOCTOR_DESKTOP_ANIMATION = 40434;
    /**
     * 桌面动画ID
     */
    public static final int DOCTOR_RESULT = 40467;

    /**
     * 各渠道桌面图标
     */
    public static final int DESKTOP_ICON = 40887;

    /**
     * A new id should be checked against all values in this class, since nothing here detects two
     * constants sharing a number.
     */
    public static final int MANU_PACKAGE_NAMES = 40893;

    /**
     * 无网摇一摇应用列表
     */
    public static final int OFFLINE_ACTIVATE_REMIND_PACKAGE_LIST = 40782;

    /**
     * 同步式网络请求  sync阻断下载站外链任务 白名单控制
     */

    public static final int SYNCINIT_DOWNLOAD_DETAIL = 40769;

    /**
     *  无网策略字段，确定推荐应用的包名
     */
    public static final int OFFLINE_ALLIANCE_APPS_REMIND_DETAIL = 40687;

    /**
     * 首屏推荐总开关
     */
    public static final int SYNC_INIT_DOWNLOAD_CENTER_RCMD = 40679;

    /**
     * 优化加速，更多功能页面接入
     */
    public static final int MY_MORE_PAGE_ADD_ITEM_ID = 40640;

    /**
     * VIP点金手小场景通知展示频控对照表
     */
    public static final int VIP_PAY_COUPON_SCENE_SHOW_CONTROL = 40888;

    /**
     * pim main page recommend activity
     * fh, start_time, end_time, pic_url, desc, text_color, action, opt_type, start_icon, start_text,
     * end_icon, end_text, quit_icon, quit_text, package_name, dead_line, forced
     */
    public static final int SYNC_MAIN_PAGE_RECOMMEND_ACTIVITY = 40883;

    /**
     * 首启动banner推荐配置
     */
    public static final int SYNC_MAIN_RECOMMEND_FILE_ID = 40698;

    /**
     * sync 主页皮肤配置文件
     */
    public static final int SYNC_MAIN_SKIN_FILE_ID = 40651;

    /**
     * V2自有包下载管理配置
     */
    public static final int SYSTEM_DOWNLOAD_PKG_CONFIG_FILE_ID = 40653;

    /**
     * 自有包下载（Download）推送通知的建议文案,
     * 该策略不需要频率字段，需要适配消息变活后的频控，再加,本期不需要适配点击事件
     */

    public static final int SYSTEM_DOWNLOAD_PKG_NOTIFICATION_CONFIG_FILE_ID = 40654;

    /**
     * 文件备份扫描规则
     */
    public static final int FILE_BACKUP_SCAN_RULE = 40819;

    /**
     * 通知栏开启辅助通道
     */
    public static final int PERMISSION_TIPS = 40820;

    /**
     * H5游戏中心
     */
    public static final int GALLERY_TRANSITSTATION = 40823;

    /**
     * 同步启动结果页
     */
    public static final int SYNC_INIT_FINISH = 40837;
}
