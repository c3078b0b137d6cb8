/*
 * Builds a SwitchConfigLegacy from a numbered config file, but only while the current time falls
 * within the file's start and end dates. getConfig fetches the pairs with parseConfigFile3 and
 * passes a non-empty map to parseData, which rejects an out-of-window file before converting any
 * field.
 */
package app.valrovo;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;
import configfile.util.ConfigFileUtil;

import java.util.Arrays;
import java.util.Map;

public class SwitchConfigLegacyParser extends AbsConfigFileParser
{
    private static final String TAG = "a";

    @Override
    public ConfigResult getConfig(int version) {
        FileLog.logInfo(TAG, "parseConfigFile fileId : " + Integer.toString(version));

        Map keyValueList = parseConfigFile3(version);

        if ((keyValueList != null) && (keyValueList.size() > 0))
            return parseData(keyValueList);

        FileLog.logInfo(TAG, "keyValueList is null");
        return null;
    }

    private SwitchConfigLegacy parseData(Map<String, String> keyValueList)
    {
        FileLog.logInfo(TAG, "parseData  \uff1a " + keyValueList.toString());

        long l = System.currentTimeMillis();
        long l1 = ConfigFileUtil.parseDateToMillis(keyValueList.get("startTime"));
        long l2 = ConfigFileUtil.parseDateToMillis(keyValueList.get("endTime"));

        // The window includes both ends: with startTime 1000 and endTime 2000, a time of 2000 is
        // accepted and 2001 returns null.
        if ((l < l1) || (l > l2)) {
            FileLog.logInfo(TAG, "out of date!");
            return null;
        }

        SwitchConfigLegacy localSwitchConfig = new SwitchConfigLegacy();
        try {
            localSwitchConfig.startTime = l1;
            localSwitchConfig.endTime = l2;
            // switchOn is true only for the value 1; a missing or non-numeric switchOn or
            // effectiveRange throws, and the catch returns null.
            localSwitchConfig.switchOn = (Integer.valueOf(keyValueList.get("switchOn")).intValue() == 1);
            localSwitchConfig.effectiveRange = Integer.valueOf(keyValueList.get("effectiveRange")).intValue();
            // extraEffectivePkg holds package names separated by '|'
            if (!StringUtil.isBlank(keyValueList.get("extraEffectivePkg"))) {
                String[] arrayOfString = keyValueList.get("extraEffectivePkg").split("\\|");
                // Trailing empty pieces are dropped by split, so "|" leaves the empty default list
                // while "x|y" gives [x, y].
                if (arrayOfString.length > 0) {
                    localSwitchConfig.extraEffectivePkgs = Arrays.asList(arrayOfString);
                }
            }
            localSwitchConfig.minSize = StringUtil.isBlank(keyValueList.get("minSize")) ? -1 : Integer.valueOf(keyValueList.get("minSize")).intValue();

            return localSwitchConfig;
        } catch (Exception e) {
            FileLog.logInfo(TAG, "parse exception");
        }

        return null;
    }
}
