/*
 * Holds the data for one recovery section: an optional recommended entry, seven item lists for the
 * separate parts of the page, and two flags. Each list starts empty rather than null, so readers
 * can iterate without checks.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;

import java.util.ArrayList;
import java.util.List;

public class RecoverSectionData
{
    /**
     * Not initialised here, so it stays null until a caller assigns it.
     */
    public ObterelYyEntry entry; //应用宝推荐项
    public List<BaseItemInfo> classifyItems = new ArrayList<BaseItemInfo> (); //分类数据
    public List<BaseItemInfo> friendItems = new ArrayList<BaseItemInfo> (); //好友在用数据
    public List<BaseItemInfo> topicItems = new ArrayList<BaseItemInfo> (); //专题推荐
    public List<BaseItemInfo> usefulItems = new ArrayList<BaseItemInfo> (); //好友在用小卡片
    public List<BaseItemInfo> bannerItems = new ArrayList<BaseItemInfo> (); //BANNER
    public List<BaseItemInfo> footerItems = new ArrayList<BaseItemInfo> (); //FOOTER
    public List<BaseItemInfo> loadingItems = new ArrayList<BaseItemInfo> (); //loading
    public boolean hasMore; //好友在用，查看更多软件
    public boolean loaded; //是否已经完成了加载
}
