/*
 * Turns a numbered config file into a SwitchConfig, but only while the current time lies inside
 * the file's start and end dates. getConfig reads the pairs through the inherited parseConfigFile3
 * and hands any non-empty map to parseData, which checks the time window first and then converts
 * each field.
 */
package app.switchconfig;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;
import configfile.util.ConfigFileUtil;

import java.util.Arrays;
import java.util.Map;

public class SwitchConfigParser extends AbsConfigFileParser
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

    private SwitchConfig parseData(Map<String, String> keyValueList)
    {
        FileLog.logInfo(TAG, "parseData  \uff1a " + keyValueList.toString());

        long l = System.currentTimeMillis();
        long l1 = ConfigFileUtil.parseDateToMillis(keyValueList.get("startTime"));
        long l2 = ConfigFileUtil.parseDateToMillis(keyValueList.get("endTime"));

        // Both bounds are inclusive: with startTime 1000 and endTime 2000, a clock reading of 2000
        // passes and 2001 is rejected.
        if ((l < l1) || (l > l2)) {
            FileLog.logInfo(TAG, "out of date!");
            return null;
        }

        SwitchConfig localSwitchConfig = new SwitchConfig();
        try {
            localSwitchConfig.startTime = l1;
            localSwitchConfig.endTime = l2;
            // Only the value 1 turns the switch on; a missing or non-numeric switchOn or
            // effectiveRange throws into the catch, and the method returns null.
            localSwitchConfig.switchOn = (Integer.valueOf(keyValueList.get("switchOn")).intValue() == 1);
            localSwitchConfig.effectiveRange = Integer.valueOf(keyValueList.get("effectiveRange")).intValue();
            // extraEffectivePkg holds package names separated by '|'
            if (!StringUtil.isBlank(keyValueList.get("extraEffectivePkg"))) {
                String[] arrayOfString = keyValueList.get("extraEffectivePkg").split("\\|");
                // split drops trailing empty strings, so "|" yields zero names and the empty
                // default list stays, while "a|b" gives [a, b].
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
