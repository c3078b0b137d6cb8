/*
 * Turns a parsed config file into a CydaNixConfig. getConfig asks the base class to parse the file
 * into named lists of key-value rows and hands the rows under item to parseItems, which makes one
 * CydaNix per row, keyed by its sceneId.
 */
package cydanix;

import app.configfile.parse.AbsConfigFileParserV2;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.config2.ConfigResult;
import configfile.util.ConfigFileUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CydaNixConfigParser extends AbsConfigFileParserV2 {

    private static String TAG = "b";

    @Override
    public ConfigResult getConfig(int fileId) {
        FileLog.logInfo(TAG, "parseConfigFile() fileId = " + fileId);
        Map<String, List<Map<String, String>>> mapParas = null;
        mapParas = parseConfigFile2(fileId);

        // A missing or empty result, or one without item rows, gives null rather than an empty
        // config.
        if (mapParas == null || mapParas.size() <= 0 || mapParas.get("item") == null
                || mapParas.get("item").size() <= 0) {
            FileLog.logInfo(TAG, "parseConfigFile() data null ");
            return null;
        }
        return parseItems(mapParas.get("item"));
    }

    private CydaNixConfig parseItems(List<Map<String, String>> listParas) {
        CydaNixConfig mConfig = new CydaNixConfig();
        mConfig.scenes = new HashMap<String, CydaNix>();
        try {
            for (Map<String, String> map : listParas) {
                FileLog.logInfo(TAG, map.toString());

                String timeStart = map.get("startTime");
                String timeEnd = map.get("endTime");

                long startTime = ConfigFileUtil.parseDateToMillis(timeStart);
                long endTime = ConfigFileUtil.parseDateToMillis(timeEnd);
                String sceneId = map.get("sceneId");
                // Rows with a blank sceneId are skipped silently, after their dates have been
                // parsed.
                if (StringUtil.isBlank(sceneId)) {
                    continue;
                }

                CydaNix coupon = new CydaNix();
                coupon.sceneId = sceneId;
                coupon.startTime = startTime;
                coupon.endTime = endTime;
                // Integer.valueOf throws NumberFormatException for a missing or non-numeric
                // showTimes, showFrequency or switch, and the catch below then discards the whole
                // config, not just this row.
                coupon.showTimes = Integer.valueOf(map.get("showTimes"));
                coupon.showFrequency = Integer.valueOf(map.get("showFrequency"));
                // Only switch equal to 1 enables the scene; 0, 2 or any other number leaves it
                // off.
                coupon.enabled = Integer.valueOf(map.get("switch")) == 1 ? true
                        : false;

                // A repeated sceneId replaces the earlier row's scene.
                mConfig.scenes.put(sceneId, coupon);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mConfig;
    }
}
