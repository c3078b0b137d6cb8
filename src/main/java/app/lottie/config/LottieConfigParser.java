/*
 * Builds a LottieConfig from a flat key-value config file: startTime and endTime are parsed as
 * dates, and the value of the lottie key is copied as the file name. getConfig passes on any
 * non-null map, so an empty map still yields a config with zero times and a null file.
 */
package app.lottie.config;

import android.text.TextUtils;

import app.configfile.parse.AbsConfigFileParser;
import app.config2.ConfigResult;
import configfile.util.ConfigFileUtil;

import java.util.HashMap;

public class LottieConfigParser extends AbsConfigFileParser {
    @Override
    public ConfigResult getConfig(final int fileId) {
        HashMap<String, String> keyValue = parseConfigFile3(fileId);
        if (keyValue == null) {
            return null;
        }
        return parseMap(keyValue);
    }

    /**
     * Empty or missing keys are skipped, so their fields keep their defaults. Nothing here
     * compares the window with the current time, and a date parse failure returns null for the
     * whole config.
     */
    private LottieConfig parseMap(HashMap<String, String> keyValue) {
        LottieConfig config = new LottieConfig();
        try {
            final String sTime = keyValue.get("startTime");
            if (!TextUtils.isEmpty(sTime)) {
                config.startTime = ConfigFileUtil.parseDateToMillis(sTime);
            }
            final String eTime = keyValue.get("endTime");
            if (!TextUtils.isEmpty(eTime)) {
                config.endTime = ConfigFileUtil.parseDateToMillis(eTime);
            }
            final String lottieFile = keyValue.get("lottie");
            if (!TextUtils.isEmpty(lottieFile)) {
                config.lottieFile = lottieFile;
            }
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
