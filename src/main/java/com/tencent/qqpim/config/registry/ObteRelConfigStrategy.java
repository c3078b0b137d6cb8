/*
 * Supplies the software-box config. execute only logs. getObteRelConfigParam loads the saved
 * TimedConfig through ConfigLoader with the global ContextHolder context, and uses a built-in
 * default whenever the loader returns null.
 */
package com.tencent.qqpim.config.registry;

import com.tencent.qqpim.config.parse.ConfigLoader;
import com.tencent.qqpim.a.d.e.timed.TimedConfig;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 软件盒子的配置策略 
 */
public class ObteRelConfigStrategy implements ConfigStrategy {
    private static final String TAG = ObteRelConfigStrategy.class.getSimpleName();


    /**
     * 处理软件盒子配置策略函数
     */
    @Override
    public void execute() {
        Logger.i(TAG, "execConfigFileStrategy()");
    }
    
    /**
     * 得到软件盒子配置参数对象
     * @return 软件盒子配置参数对象
     */
    public TimedConfig getObteRelConfigParam() {
        Logger.i(TAG, "getObteRelConfigParam()");


        // 1，读取配置信息
        TimedConfig obteRelConfigParam = ConfigLoader.loadObteRelConfig(ContextHolder.context);

        // 2，配置信息为空时使用默认配置
        if (obteRelConfigParam == null) {
            Logger.i(TAG, "obteRelConfigParam = null");

            // The default is built as a new object on each call, so a caller that changes it does
            // not affect later calls.
            obteRelConfigParam = createDefaultObteRelConfigParam();
        }

        return obteRelConfigParam;
    }

    /**
     * 生成默认软件盒子配置参数对象
     * @return 默认软件盒子配置参数对象
     */
    private TimedConfig createDefaultObteRelConfigParam() {
        // Defaults: zero start and end time, soft-update tab and notification-bar tips off, and
        // banner hiding on with the MIUI-only flag also set.
        TimedConfig obteRelConfigParam = new TimedConfig();

        obteRelConfigParam.startTime = 0;

        obteRelConfigParam.endTime = 0;

        obteRelConfigParam.rootTipsTimeInterval = 3888000000L;

        obteRelConfigParam.softUpdateTabVisible = false;

        // 提示开关
        obteRelConfigParam.notifyBarTipsOpen = false;

        obteRelConfigParam.notifyBarTipsTimeInterval = 1209600000L;

        // 默认隐藏广告
        obteRelConfigParam.isHideBanner = true;

        //默认只有在MIUI上隐藏广告
        obteRelConfigParam.justHideMiuiBanner = true;

        return obteRelConfigParam;
    }

}
