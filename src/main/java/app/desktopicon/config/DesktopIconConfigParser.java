/*
 * Reads a flat key-value config file and turns it into a DesktopIconConfig holding exactly one
 * DesktopIconConfigParam, but only while the current time lies inside the file's startTime to
 * endTime window. getConfig gets the map from parseConfigFile3 and passes only non-empty maps to
 * parseKeyValueMap. Every other outcome gives null, including a missing or empty map, an expired
 * window and a parse error.
 */
package app.desktopicon.config;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;
import com.tencent.wscl.wslib.platform.FileLog;
import configfile.util.ConfigFileUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DesktopIconConfigParser extends AbsConfigFileParser {
    private final static String TAG = "b";

    @Override
    public ConfigResult getConfig(final int fileId) {
        FileLog.logInfo(TAG, "DesktopIconConfigFileParser.parseConfigFile() fileId = "
                + fileId);
        HashMap<String, String> keyValue = parseConfigFile3(fileId);
        if (keyValue != null
                && keyValue.size() > 0) {
            return parseKeyValueMap(keyValue);
        }
        return null;
    }

    /**
     * Any exception is caught, logged and turned into null rather than a partial config; for
     * example, a missing or non-numeric negativeDays or logicType makes Integer.parseInt throw.
     */
    private DesktopIconConfig parseKeyValueMap(HashMap<String, String> keyValue) {
        DesktopIconConfig ret = new DesktopIconConfig();
        ret.params = new ArrayList<>();
        FileLog.logInfo(TAG, "keyValue = " + keyValue);
        try {
            long startTime = ConfigFileUtil.parseDateTimeToMillis(keyValue.get("startTime"));
            long endTime = ConfigFileUtil.parseDateTimeToMillis(keyValue.get("endTime"));
            long currentTime = System.currentTimeMillis();
            // Both ends of the window are inclusive. Outside it, the result is null, the same
            // value getConfig returns for an absent or empty map.
            if (currentTime >= startTime && currentTime <= endTime) {
                DesktopIconConfigParam param = new DesktopIconConfigParam();
                param.startTime = startTime;
                param.endTime = endTime;
                // Boolean.valueOf yields true only for the text true in any letter case, so a
                // missing or misspelled key gives false.
                param.iconSwitch = Boolean.valueOf(keyValue.get("iconSwitch"));
                param.brands = keyValue.get("brands");
                param.negativeDays = Integer.parseInt(keyValue.get("negativeDays"));
                param.logicType = Integer.parseInt(keyValue.get("logicType"));
                param.onlyShowOnce = Boolean.valueOf(keyValue.get("onlyShowOnce"));
                FileLog.logInfo(TAG, "parseData param = " + param);
                ret.params.add(param);
                return ret;
            } else {
                FileLog.logError(TAG, "expired 过期 !!!");
                return null;
            }
        } catch (Exception e) {
            FileLog.logInfo(TAG, e.getMessage());
            return null;
        }
    }
}
