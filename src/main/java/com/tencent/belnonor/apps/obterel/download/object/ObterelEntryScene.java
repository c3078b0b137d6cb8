/*
 * Entry scenes, each with a fixed integer code that toInt returns and fromInt maps back to a
 * constant. fromInt uses a hand-written switch rather than searching values(), so each new
 * constant also needs its own case there. A code with no case, such as 24 or 31, comes back as
 * INIT.
 */
package com.tencent.belnonor.apps.obterel.download.object;

public enum ObterelEntryScene {
    INIT(0),//初始
    BANNER(1),//banner推荐
    RECOVER(2),//恢复使用
    MAINUI(3),
    SYNC_RESULT(4),//同步结果页
    MIUI_SOFT(5),//miui软件管理推荐
    BELNONOR_SECURE(6),//qqpim手机管家推荐
    MIUI_MAIN(7),//miui主页面推荐
    MORE(8),
    WEBVIEW(9),
    DOCTOR_DESKTOP(10),//点击桌面清理提醒通知跳转到清理体检页后点击推荐
    DOCTOR_DETECT(11),//点击清理提醒通知进行清理体检后点击推荐
    AUTO_BACKUP_DIALOG(12),//点击自动备份弹窗后点击推荐
    DOCTOR_RECOMMEND(13),//体检通知栏
    GAME_RESERVATION(14),//游戏预约
    DSK_DOWNLOADCENTER(15),//pc桌面下载中心
    MORE_DATA(16),//清理页面查看更多
    GENERAL_NOTIFICATION(17),
    GAME_NOTIFICATION(18),//游戏预约安装推荐通知
    RED_PACKAGE(19),//红包页
    INIT_RESULT_PAGE(20),//初始化结果页
    GAME_TOPIC(21),//游戏专区
    NEWS(22),//资讯
    LOGIN(23),//登录后置弹窗
    TRANSFER_REMIND_DIALOG(25),//迁移提醒弹窗
    DOWNLOAD_CENTER(26),//下载中心
    NEW_SOFTWARE_BOX(27),//全新设计的软件百宝箱
    OBTEREL_RECOVER(28), //新版本软件百宝箱管家恢复使用
    PUSH(29),//push
    CALL_IDENT(30),//通话识别
    OFFLINE_ALLIANCE(40), //离线联盟
    ;

    /**
     * Integer code of the scene. The codes skip 24 and 31 to 39, so they cannot be swapped for
     * ordinal(); OFFLINE_ALLIANCE has ordinal 29 but code 40.
     */
    final int flag;

    ObterelEntryScene(int flag) {
        this.flag = flag;
    }

    public int toInt() {
        return flag;
    }

    /**
     * Int code of INIT (0), the same scene that fromInt falls back to.
     */
    public static final int DEFAULT = ObterelEntryScene.INIT.toInt();


    /**
     * Turns a stored code back into a scene and never throws on an unknown value. For example,
     * fromInt(40) gives OFFLINE_ALLIANCE, while fromInt(24) and fromInt(-1) both give INIT.
     */
    public static ObterelEntryScene fromInt(int value) {
        switch (value) {
            case 0: return INIT;
            case 1: return BANNER;
            case 2: return RECOVER;
            case 3: return MAINUI;
            case 4: return SYNC_RESULT;
            case 5: return MIUI_SOFT;
            case 6: return BELNONOR_SECURE;
            case 7: return MIUI_MAIN;
            case 8: return MORE;
            case 9: return WEBVIEW;
            case 10: return DOCTOR_DESKTOP;
            case 11: return DOCTOR_DETECT;
            case 12: return AUTO_BACKUP_DIALOG;
            case 13: return DOCTOR_RECOMMEND;
            case 14: return GAME_RESERVATION;
            case 15: return DSK_DOWNLOADCENTER;
            case 16: return MORE_DATA;
            case 17: return GENERAL_NOTIFICATION;
            case 18: return GAME_NOTIFICATION;
            case 19: return RED_PACKAGE;
            case 20: return INIT_RESULT_PAGE;
            case 21: return GAME_TOPIC;
            case 22: return NEWS;
            case 23: return LOGIN;
            case 25: return TRANSFER_REMIND_DIALOG;
            case 26: return DOWNLOAD_CENTER;
            case 27: return NEW_SOFTWARE_BOX;
            case 28: return OBTEREL_RECOVER;
            case 29: return PUSH;
            case 30: return CALL_IDENT;
            case 40: return OFFLINE_ALLIANCE;
            // Every unlisted code folds into INIT, so a round trip through toInt and fromInt is
            // exact only for the codes listed above.
            default: return INIT;
        }
    }
}
