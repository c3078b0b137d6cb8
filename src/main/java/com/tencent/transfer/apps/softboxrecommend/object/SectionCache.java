package com.tencent.transfer.apps.softboxrecommend.object;

import java.util.ArrayList;

/**
 * 上次取到的三组推荐（上排图标、升级、推荐），没有网络时推荐页显示它们
 */
public class SectionCache {

    public static ArrayList<Section> topSections = new ArrayList<Section>();

    public static ArrayList<Section> upgradeSections = new ArrayList<Section>();

    public static ArrayList<Section> recommendSections = new ArrayList<Section>();
}
