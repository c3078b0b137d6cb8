/*
 * Returns a new StatisticsUtilAdapter on each call, exposed only through the IStatisticsUtil
 * interface.
 */
package com.tencent.belnonor.sdk.accesslayer;

import com.tencent.belnonor.sdk.accesslayer.interfaces.statistics.IStatisticsUtil;

import app.sdk.stats.StatisticsUtilAdapter;

/**
 * 统计工具
 *
 */
public class StatisticsFactory {

    /**
     * 获取统计工具实例
     */
    public static IStatisticsUtil getStatisticsUtil() {
        return new StatisticsUtilAdapter();
    }
}
