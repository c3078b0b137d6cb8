package com.tencent.belnonor.apps.recommend.object;

/**
 * 应用类别
 */
public enum AppCategory
{
    /**
     * Declaration order fixes each constant's ordinal; reordering changes any ordinal that was
     * stored.
     */
    UNKNOWN, //未知
    LIFE, //生活
    TOOL, //工具
    SOCIAL, //社交通讯
    GAME, //游戏休闲
}
