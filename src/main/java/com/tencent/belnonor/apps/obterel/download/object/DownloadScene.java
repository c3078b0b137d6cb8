/*
 * Lists the screens or entry points a download can start from, each tagged with an int code. toInt
 * returns the code and fromInt maps a code back, falling back to a default for unknown input.
 * Codes run 0 to 59 in declaration order, so each constant's code equals its ordinal; DownloadItem
 * parcels scenes by ordinal while toInt and fromInt use the code, and the two agree only while
 * that holds. A new constant needs both a code and a fromInt case, otherwise fromInt never returns
 * it.
 */
package com.tencent.belnonor.apps.obterel.download.object;

/**
 * 下载场景
 * Download scenes
 *
 */
public enum DownloadScene {
    /**
     * OTHER holds code 0, so a zero read back through fromInt maps to OTHER, not to the default.
     */
    OTHER(0), // 其它

    OBTEREL_SOFT_LIST(1), // 软件盒子列表区域下载

    UPDATE(2), // 升级
    TOPIC(3), // 专题
    MORE(4), // 更多
    OBTEREL_BANNER(5), // 软件盒子banner区域下载
    SYNC_INIT(6), // 同步初始化
    FRIEND_RCMD(7),//朋友推荐
    APP_INSTALL(8),
    WEBVIEW(9),
    OBTEREL_TOP_RECOMMEND(10), // 软件盒子排行榜列表下载
    SYNCINIT_SOFT_TOP_RECOMMEND(11), // 同步初始化排行榜列表下载
    OBTEREL_SINGLE_CARD(12), // 精选单个软件版本
    OBTEREL_TOPIC_CARD(13), // 精选专题版本
    OBTEREL_MOST_USEFUL(14), // 精选必备软件
    OBTEREL_PHONE_NEED(15), // 精选手机必备
    OBTEREL_TOOL_CLASSIFY(16), // 精选工具分类
    OBTEREL_LIFE_CLASSIFY(17), // 精选生活分类
    OBTEREL_SOCIAL_CLASSIFY(18), // 精选社交分类
    OBTEREL_GAME_CLASSIFY(19), // 精选游戏分类
    OBTEREL_SEARCH_RECOVER(20),//恢复搜索
    OBTEREL_SEARCH_SUGGESTION(21),//恢复搜索推荐
    OBTEREL_SEARCH_RESULT(22),//恢复搜索结果页
    OBTEREL_MOST_USEFUL_RECOVER(23), // 精选必备软件列表-恢复
    OBTEREL_MOST_USEFUL_UPDATE(24), // 精选必备软件列表-更新
    SYNCINIT_SECOND_PAGE_REJECT_RECOVER(25), // 同步初始化结果二页恢复推荐拒绝安装
    SYNCINIT_SECOND_PAGE_FINISH_RECOVER(26), // 同步初始化结果二页恢复推荐完成安装
    SYNCINIT_SECOND_PAGE_REJECT_RECOMMEND(27), // 同步初始化结果二页装机必备拒绝安装
    SYNCINIT_SECOND_PAGE_FINISH_RECOMMEND(28), // 同步初始化结果二页装机必备完成安装
    DOWNLOAD_CENTER_RECOMMEND(29), // 下载中心推荐
    AUTO_BACKUP_DIALOG_AD(30), // 自动备份弹窗广告
    DOWNLOAD_CENTER_BIG_RECOMMEND(31), // 下载中心重大专题
    OBTEREL_UPDATE_BIG_RECOMMEND(32), // 升级重大专题
    OBTEREL_MODEL_RECOMMEND(33), // 手机厂商专题
    OBTEREL_SPECIAL_MODEL_RECOMMEND(34), // 手机特殊厂商专题
    NEW_GAME(35), // 新游
    CALLBACK_GAME(36), // 召回游戏
    GENERAL_NOTIFICATION(37), // 通用通知
    SYNC_INIT_SPECIAL_REC(38),//同步初始化专项推荐

    /**
     * Constants without a comment still get a code and a fromInt case like the rest.
     */
    SALES_SYNC_INIT(39),
    GAME_TOPIC(40),//游戏专题
    YYB_PRESENT(41),//应用宝礼包

    SYNCINIT_SECOND_RCMD_PAGE(42),//初始化二页推荐列表下载
    SYNCINIT_SOFT_ALONE_RECOMMEND(43),
    OBTEREL_RECOVER(44),//恢复软件列表下载
    OBTEREL_RECOMMEND(45),//推荐页下载
    GIFT_CENTER_YYB(46),//礼品中心应用宝专区
    DOWNLOAD_CENTER_TOP_RECOMMEND(47), // 下载中心顶部推荐
    SYNCINIT_CATEGORY_RCMD(48), // 同步初始化分类推荐
    SYNCINIT_FOR_RECOVER_RECOMMEND(49), // 同步初始化恢复推荐
    SYNCINIT_FOR_SINGLE_GAME(50), // 同步初始化单游戏推荐
    SYNCINIT_RUNFLOW_RECOMMEND(51),
    SYNCINIT_RUNFLOW_RECOVER(52),
    HOME_UNINSTALL(53),//home页卸载

    GOLD_OBTEREL_DOWNLOAD(54),
    SOFT_BOX_CATEGORY(55),//软件盒子分类下载
    SYNC_INIT_TRANSFER_MORE_DATA(56), // 同步初始化导入应用卡片
    SYNC_INIT_TRANSFER_LESS_DATA(57), // 同步初始化导入应用卡片
    CEBIANLAN_TRANSFER_MORE_DATA(58), // 侧边栏
    /**
     * The semicolon ends the constant list; codes must stay unique, since duplicate case labels in
     * fromInt's switch do not compile.
     */
    CEBIANLAN_TRANSFER_LESS_DATA(59); // 侧边栏


    /**
     * Assigned by the constructor; package-private, so code in this package can read it directly
     * as well as through toInt.
     */
    int flag;

    /**
     * Returns the declared code, for example 12 for OBTEREL_SINGLE_CARD; for every constant here
     * it equals ordinal().
     */
    public int toInt() {
        return flag;
    }

    /**
     * Enum constructors run once per constant when the class initializes, storing the number given
     * in parentheses.
     */
    DownloadScene(int i) {
        flag = i;
    }

    /**
     * Inverse of toInt: fromInt(s.toInt()) returns s for each of the 60 constants, because the
     * cases cover 0 to 59 with one constant each. Negative or larger inputs, such as -1 or 60,
     * return the default below.
     */
    public static DownloadScene fromInt(int v) {
        switch (v) {
            // Cases follow code order; a code missing from the switch would silently map to the
            // default rather than fail.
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
            case 7:
                return FRIEND_RCMD;
            case 8:
                return APP_INSTALL;
            case 9:
                return WEBVIEW;
            case 10:
                return OBTEREL_TOP_RECOMMEND;
            case 11:
                return SYNCINIT_SOFT_TOP_RECOMMEND;
            case 12:
                return OBTEREL_SINGLE_CARD;
            case 13:
                return OBTEREL_TOPIC_CARD;
            case 14:
                return OBTEREL_MOST_USEFUL;
            case 15:
                return OBTEREL_PHONE_NEED;
            case 16:
                return OBTEREL_TOOL_CLASSIFY;
            case 17:
                return OBTEREL_LIFE_CLASSIFY;
            case 18:
                return OBTEREL_SOCIAL_CLASSIFY;
            case 19:
                return OBTEREL_GAME_CLASSIFY;
            case 20:
                return OBTEREL_SEARCH_RECOVER;
            case 21:
                return OBTEREL_SEARCH_SUGGESTION;
            case 22:
                return OBTEREL_SEARCH_RESULT;
            case 23:
                return OBTEREL_MOST_USEFUL_RECOVER;
            case 24:
                return OBTEREL_MOST_USEFUL_UPDATE;
            case 25:
                return SYNCINIT_SECOND_PAGE_REJECT_RECOVER;
            case 26:
                return SYNCINIT_SECOND_PAGE_FINISH_RECOVER;
            case 27:
                return SYNCINIT_SECOND_PAGE_REJECT_RECOMMEND;
            case 28:
                return SYNCINIT_SECOND_PAGE_FINISH_RECOMMEND;
            case 29:
                return DOWNLOAD_CENTER_RECOMMEND;
            case 30:
                return AUTO_BACKUP_DIALOG_AD;
            case 31:
                return DOWNLOAD_CENTER_BIG_RECOMMEND;
            case 32:
                return OBTEREL_UPDATE_BIG_RECOMMEND;
            case 33:
                return OBTEREL_MODEL_RECOMMEND;
            case 34:
                return OBTEREL_SPECIAL_MODEL_RECOMMEND;
            case 35:
                return NEW_GAME;
            case 36:
                return CALLBACK_GAME;
            case 37:
                return GENERAL_NOTIFICATION;
            case 38:
                return SYNC_INIT_SPECIAL_REC;
            case 39:
                return SALES_SYNC_INIT;
            case 40:
                return GAME_TOPIC;
            case 41:
                return YYB_PRESENT;
            case 42:
                return SYNCINIT_SECOND_RCMD_PAGE;
            case 43:
                return SYNCINIT_SOFT_ALONE_RECOMMEND;
            case 44:
                return OBTEREL_RECOVER;
            case 45:
                return OBTEREL_RECOMMEND;
            case 46:
                return GIFT_CENTER_YYB;
            case 47:
                return DOWNLOAD_CENTER_TOP_RECOMMEND;
            case 48:
                return SYNCINIT_CATEGORY_RCMD;
            case 49:
                return SYNCINIT_FOR_RECOVER_RECOMMEND;
            case 50:
                return SYNCINIT_FOR_SINGLE_GAME;
            case 51:
                return SYNCINIT_RUNFLOW_RECOMMEND;
            case 52:
                return SYNCINIT_RUNFLOW_RECOVER;
            case 53:
                return HOME_UNINSTALL;
            case 54:
                return GOLD_OBTEREL_DOWNLOAD;
            case 55:
                return SOFT_BOX_CATEGORY;
            case 56:
                return SYNC_INIT_TRANSFER_MORE_DATA;
            case 57:
                return SYNC_INIT_TRANSFER_LESS_DATA;
            case 58:
                return CEBIANLAN_TRANSFER_MORE_DATA;
            // 59 is the highest code; anything above it reaches the default.
            case 59:
                return CEBIANLAN_TRANSFER_LESS_DATA;
            // Unknown values fall back to OBTEREL_SOFT_LIST, the same default DownloadItem gives a
            // new item's scene.
            default:
                return OBTEREL_SOFT_LIST;
        }
    }
}
