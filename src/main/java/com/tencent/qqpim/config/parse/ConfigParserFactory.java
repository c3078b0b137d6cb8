/*
 * Maps a numeric config file id to a new parser instance. An unknown id gives null, which each
 * ConfigLoader method checks before parsing. A new parser is created on every call, so no parser
 * state is carried from one call to the next.
 */
package com.tencent.qqpim.config.parse;

import com.tencent.qqpim.config.cloud.GalroDorConfigParser;
import com.tencent.qqpim.config.local.LocalConfigParser;
import com.tencent.qqpim.core.config.parse.anim.AnimConfigParser;
import com.tencent.qqpim.config.recommend.MainRecommendParser;
import com.tencent.qqpim.a.d.e.activity.ActivityConfigLoader;
import com.tencent.qqpim.a.d.e.local.LocalConfigLoader;
import com.tencent.qqpim.a.d.e.photo.PhotoConfigLoader;
import com.tencent.qqpim.a.d.e.timed.TimedConfigLoader;

/**
 * 配置文件解析器工厂方法
 */
public class ConfigParserFactory {

    /**
     * 创建解析器
     * 
     * @param configFileId
     * @return
     */
	public static ConfigParser create(int configFileId) {
        ConfigParser parser = null;
        // Eight ids are handled here; ConfigLoader calls the factory with six of them and never
        // passes 100012 or 100018.
        switch (configFileId) {

            case 100013:
                parser = new LocalConfigParser();
                break;
			case 100015:
				parser = new AnimConfigParser();
				break;
			case 100012:
				parser = new LocalConfigLoader();
				break;
			case 100016:
				parser = new TimedConfigLoader();
				break;
			case 100014:
				parser = new ActivityConfigLoader();
				break;
			case 100017:
				parser = new GalroDorConfigParser();
				break;
			case 100018:
				parser = new PhotoConfigLoader();
				break;
			case 1600:
				parser = new MainRecommendParser();
				break;
            default:
                break;
        }
        return parser;
    }
}
