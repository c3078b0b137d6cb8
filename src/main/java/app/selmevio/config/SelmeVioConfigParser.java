/*
 * Builds a SelmeVioConfig from a flat key-value config file: wording fields are copied as text,
 * and three interval fields are parsed as integers. getConfig returns null when no map is read and
 * otherwise returns parseMap's result, which is null whenever parsing throws.
 */
package app.selmevio.config;

import com.tencent.wscl.wslib.platform.FileLog;

import app.configfile.parse.AbsConfigFileParser;
import app.config2.ConfigResult;
import configfile.util.ConfigFileUtil;

import java.util.HashMap;
import java.util.Map;

public class SelmeVioConfigParser extends AbsConfigFileParser {
    private static final String TAG = "b";

    @Override
    public ConfigResult getConfig(final int fileId) {
        FileLog.logInfo(TAG, "parseConfigFile() fileId = " + fileId);
        HashMap<String, String> keyValue = parseConfigFile3(fileId);
        if (keyValue == null) {
            return null;
        }
        return parseMap(keyValue);
    }

    /**
     * Times are only null-checked, so an empty string goes to the date parser as is. A missing or
     * non-numeric selmeVioStandTime, noTidyTipsTimeInterval or noChangeSyncTimeInterval returns
     * null for the whole config. The text fields may stay null.
     */
    private SelmeVioConfig parseMap(Map<String, String> keyValue) {
        // deepConfig is returned only after every field assignment has succeeded; a caught
        // exception returns null instead of the partly filled object.
        SelmeVioConfig deepConfig = new SelmeVioConfig();
        try {
            String tmpStr = keyValue.get("startTime");
            if (tmpStr != null) {
                // parseDateToMillis is the same date parser that the lottie config uses, not the
                // date-time parser used for desktop icons.
                deepConfig.startTime = ConfigFileUtil.parseDateToMillis(tmpStr);
            }

            tmpStr = keyValue.get("endTime");
            if (tmpStr != null) {
                deepConfig.endTime = ConfigFileUtil.parseDateToMillis(tmpStr);
            }

            deepConfig.selmeVioStandTime = Integer.parseInt(keyValue.get("selmeVioStandTime"));
            deepConfig.selmeVioWording = keyValue.get("selmeVioWording");
            deepConfig.selmeVioBtnWording = keyValue.get("selmeVioBtnWording");
            deepConfig.noTidyTipsTimeInterval = Integer.parseInt(keyValue.get("noTidyTipsTimeInterval"));
            deepConfig.noTidyTips1 = keyValue.get("noTidyTips1");
            deepConfig.noTidyTips2 = keyValue.get("noTidyTips2");
            deepConfig.noChangeSyncTimeInterval = Integer.parseInt(keyValue.get("noChangeSyncTimeInterval"));
            deepConfig.successResultWhenNeedSoftware = keyValue.get("successResultWhenNeedSoftware");

            // Nothing here compares the window with the current time; the start and end times are
            // only carried along to the caller.
            return deepConfig;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
