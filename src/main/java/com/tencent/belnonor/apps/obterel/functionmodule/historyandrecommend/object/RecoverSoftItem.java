package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.obterel.object.SoftItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the recover/recommend list. viewType picks the row layout, and container rows keep
 * their children in items.
 */
public class RecoverSoftItem extends SoftItem
{
    public enum RecoverCategory
    {
        CLASSIFY,
        FRIEND_USE,
        TOPIC_RECOMMEND,
    }

    public RecoverCategory category2 = RecoverCategory.CLASSIFY;

    @Override
    public String toString()
    {
        // A null name or developer prints as the text "null".
        return name + " " + developer;
    }

    public RecoverViewType viewType = RecoverViewType.DATA;

    /**
     * Row layouts. The int passed to each constant is the code that from(int) maps back.
     */
    public enum RecoverViewType
    {
        DATA(0), //普通数据
        USEFUL_TITLE(1), //好友在用 标题
        BANNER(2), //banner
        USERFUL_BTN(3), //好友在用展开按钮
        TOPIC_TITLE(4), //专题推荐标题
        SINGLE_CARD(5),  //单个卡片
        USEFUL_VIEW(6),  //item的容器
        FOOTER(7),
        LOADING(8),
        EMPTY(9),
        ;

        private RecoverViewType(int flag)
        {
            this.flag = flag;
        }
        private int flag;
        /**
         * Codes outside 0–9 fall back to DATA.
         */
        static public RecoverViewType from(int value)
        {
            switch (value){
                case 0:return DATA;
                case 1:return USEFUL_TITLE;
                case 2:return BANNER;
                case 3:return USERFUL_BTN;
                case 4:return TOPIC_TITLE;
                case 5:return SINGLE_CARD;
                case 6:return USEFUL_VIEW;
                case 7:return FOOTER;
                case 8:return LOADING;
                case 9:return EMPTY;
                default:return DATA; //其他都返回第0个
            }
        }
    }

    /**
     * Starts as an empty list, so callers can add to it without a null check.
     */
    public List<BaseItemInfo> items = new ArrayList<BaseItemInfo> ();

    /**
     * The fields below are filled by RecoverSoftModel's converters (from a DownloadItem, an
     * installed app or a recommendation) and are not parceled.
     */
    public boolean favorite;

    public int downloadFlag;

    public String versionInfo = "";

    public String channelExtra = "";

    /**
     * How a recommendation opens (RcmAppInfo.jumpType), and the link of a jump entry.
     */
    public int jumpType;

    public String jumpUrl = "";

    public String categoryId = "";
}
