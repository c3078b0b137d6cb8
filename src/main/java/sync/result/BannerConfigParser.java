/*
 * Builds a BannerConfig from a flat key-value config file, but only while the current time lies
 * inside its date window. getConfig fetches the map, and parseData checks the window, copies the
 * image URLs and parses the optional progress colors. When the game-recommend override is switched
 * on, it also reads the replacement card content and jump. Any parse failure in the copy step
 * yields null for the whole banner.
 */
package sync.result;

import android.graphics.Color;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import configfile.util.ConfigFileUtil;

import java.util.Map;

/**
 * 文件解析类
 */
public class BannerConfigParser extends AbsConfigFileParser {
    private static final String TAG = "a";

    @Override
    public ConfigResult getConfig(int fileId) {
        FileLog.logInfo(TAG, "parseConfigFile fileId :  " + fileId);
        Map<String, String> keyValueList = parseConfigFile3(fileId);
        // A missing or empty map yields null.
        if (null == keyValueList || keyValueList.size() <= 0) {
            FileLog.logInfo(TAG, "keyValueList is null");
            return null;
        }

        return parseData(keyValueList);
    }

    private BannerConfig parseData(Map<String, String> keyValueList) {
        FileLog.logInfo(TAG, "parseData : " + keyValueList.toString());
        long curTime = System.currentTimeMillis();
        // Dates go through parseDateToMillis rather than the parseDateTimeToMillis used for
        // recommend items; both ends of the window are inclusive.
        long start = ConfigFileUtil.parseDateToMillis(keyValueList.get("startTime"));
        long end = ConfigFileUtil.parseDateToMillis(keyValueList.get("endTime"));
        if (curTime < start || curTime > end) {
            FileLog.logInfo(TAG, "out of date!");
            return null;
        }

        BannerConfig bannerConfig = new BannerConfig();

        try {

            bannerConfig.startTime = start;
            bannerConfig.endTime = end;
            bannerConfig.mainBgUrl = keyValueList.get("mainBgUrl");
            bannerConfig.btnBgUrl = keyValueList.get("btnBgUrl");
            bannerConfig.btnDecorationUrl = keyValueList.get("btnDecorationUrl");
            bannerConfig.btnArrowUrl = keyValueList.get("btnArrowUrl");

            // Colors are set only as a pair; a value Color.parseColor rejects throws and drops the
            // whole config.
            if (!StringUtil.isBlank(keyValueList.get("syncProcessBgStartColor")) && !StringUtil.isBlank(keyValueList.get("syncProcessBgEndColor"))) {
                bannerConfig.syncProcessBgStartColor = Color.parseColor(keyValueList.get("syncProcessBgStartColor"));
                bannerConfig.syncProcessBgEndColor = Color.parseColor(keyValueList.get("syncProcessBgEndColor"));
            }
            if (!StringUtil.isBlank(keyValueList.get("coverSyncResultGameRecommend"))) {
                // Only a value of exactly 1 turns the override on; any other number leaves it
                // false and the content fields null.
                bannerConfig.coverGameRecommend = Integer.valueOf(keyValueList.get("coverSyncResultGameRecommend")) == 1;
            }

            if (bannerConfig.coverGameRecommend) {
                bannerConfig.picture = keyValueList.get("picture");
                bannerConfig.title = keyValueList.get("title");
                bannerConfig.desc = keyValueList.get("desc");
                bannerConfig.buttonWording = keyValueList.get("buttonWording");
                // jumpType is required once the override is on: a missing or non-numeric value
                // throws, and the method returns null.
                bannerConfig.jumpType = Integer.valueOf(keyValueList.get("jumpType"));
                bannerConfig.jumpTo = keyValueList.get("jumpTo");
                bannerConfig.jumpParamForNative = keyValueList.get("jumpParamForNative");
                bannerConfig.jumpParamForDownload = keyValueList.get("jumpParamForDownload");
            }

            return bannerConfig;
        } catch (Exception ex) {
            FileLog.logInfo(TAG, "parse exception");
            return null;
        }
    }
}
