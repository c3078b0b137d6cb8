/*
 * Static entry points that each ask ConfigParserFactory for a parser by a numeric config file id,
 * hand the same id and the Context to that parser's parse method, and cast the result to the
 * config type the caller expects. No state is kept between calls, and every call builds a fresh
 * parser. A null return means either that the factory knows no parser for the id or that the
 * parser itself produced nothing. Only the animation and local loaders log the missing-parser
 * case; the others return null silently.
 */
package com.tencent.qqpim.config.parse;

import android.content.Context;

import com.tencent.qqpim.config.cloud.GalroDorConfig;
import com.tencent.qqpim.config.local.DoctorConfigData;
import com.tencent.qqpim.core.config.parse.anim.AnimConfig;
import com.tencent.qqpim.config.recommend.MainRecommendConfig;
import com.tencent.qqpim.a.d.e.activity.ActivityConfig;
import com.tencent.qqpim.a.d.e.timed.TimedConfig;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 配置文件解析加载类
 */
public class ConfigLoader {
    private static final String TAG = ConfigLoader.class.getSimpleName();

    /**
     * 加载动画配置
     * 
     * @param context
     * @return
     */
    public static AnimConfig loadAnimConfig(Context context) {
        AnimConfig config = null;
        // In the factory, 100015 selects AnimConfigParser; the same id is passed to parse so it
        // can locate the file.
        ConfigParser parser = ConfigParserFactory
                .create(100015);
        if (parser == null) {
            Logger.i(TAG, "parser == null");
        } else {
            // A null parse result passes through the cast unchanged; a result of another subtype
            // would make the cast throw ClassCastException.
            config = (AnimConfig) parser.parse(context,
                    100015);
        }
        return config;
    }

    /**
     * 加载定时配置
     * 
     * @param context
     * @return
     */
    public static TimedConfig loadObteRelConfig(Context context) {
        // In the factory, 100016 selects TimedConfigLoader.
        ConfigParser parser = ConfigParserFactory
                .create(100016);
        if (parser == null) {
            return null;
        }
        return (TimedConfig) parser.parse(context,
                100016);
    }
    
     /**
     * 加载本地配置
     * 
     * @param context
     * @return
     */
    public static DoctorConfigData loadDoctorConfig(Context context) {
        DoctorConfigData doctorConfigData = null;
        // In the factory, 100013 selects LocalConfigParser.
        ConfigParser parser = ConfigParserFactory
                .create(100013);
        if (parser == null) {
            Logger.i(TAG, "parser == null");
        } else {
            doctorConfigData = (DoctorConfigData) parser.parse(context,
                    100013);
        }
        return doctorConfigData;
    }
    
    /**
     * 加载活动配置
     * 
     * @param context
     * @return
     */
    public static ActivityConfig loadSyncRecommendConfig(Context context) {
        // In the factory, 100014 selects ActivityConfigLoader.
        ConfigParser parser = ConfigParserFactory
                .create(100014);
        if (parser == null) {
            return null;
        }
        return (ActivityConfig) parser.parse(context,
                100014);
    }
    
    
    /**
     * 获取MainRecommend参数
     * 
     * @param context
     * @return
     */
    public static MainRecommendConfig loadMainRecommendConfig(Context context) {
    	Logger.i(TAG, "getMainRecommendConfigParam()");
    	// In the factory, 1600 selects MainRecommendParser.
    	ConfigParser parser = ConfigParserFactory
    			.create(1600);
    	if (parser == null) {
    		return null;
    	}
    	return (MainRecommendConfig) parser.parse(context,
    			100016);
    }
    
    /**
     * 加载云指令配置
     * 
     * @param context
     * @return
     */
    public static GalroDorConfig loadGlobalConfig(Context context) {
        // In the factory, 100017 selects GalroDorConfigParser.
        ConfigParser parser = ConfigParserFactory
                .create(100017);
        if (parser == null) {
            return null;
        }
        return (GalroDorConfig) parser.parse(context,
                100017);
    }
}
