/*
 * Builds a RatioConfig from the file's "ratio" value and its semicolon-separated "packageList"
 * value, keeping the 0.5 default when parsing fails.
 */
package app.ratio;

import app.configfile.parse.AbsConfigFileParser;
import app.config2.ConfigResult;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Arrays;
import java.util.Map;

public class RatioConfigParser extends AbsConfigFileParser {
    @Override
    public ConfigResult getConfig(int fileId) {
        FileLog.logInfo(toString(),"parseConfigFile "+fileId);
        Map<String, String> map = parseConfigFile3(fileId);
        if (map == null) {
            return null;
        }
        RatioConfig config = new RatioConfig();
        try {
            float ratio = Float.valueOf(map.get("ratio"));
            String str = map.get("packageList");
            String[] packageList = str.split(";");
            FileLog.logInfo(toString(),ratio+" "+str);
            // Fields are assigned only after both values parse, so a missing key leaves ratio at
            // 0.5 and packageList null together. Example: "a;b;" yields [a, b].
            config.ratio = ratio;
            config.packageList =Arrays.asList(packageList);

        }catch (Exception e){
            FileLog.logError(toString(),e.toString());
        }
        return config;
    }
}
