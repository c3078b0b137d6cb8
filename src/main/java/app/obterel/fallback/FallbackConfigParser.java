package app.obterel.fallback;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;

public class FallbackConfigParser extends AbsConfigFileParser {

    private static final String TAG = "b";

    @Override
    public ConfigResult getConfig(int fileId) {
        return parseFileToConfig(fileId);
    }

    /**
     * 根据配置文件fileID读取文件并解析内容为config，如果出错则返回null
     */
    public DefaultObteRelConfig parseFileToConfig(int fileId) {
        FileLog.logInfo(TAG, "parseConfigFile() fileId = " + fileId);

        // Returns null only when the file cannot be read into a map. Any readable file yields an
        // empty DefaultObteRelConfig, whatever its keys.
        HashMap<String, String> map = parseConfigFile3(fileId);
        if (map == null) {
            return null;
        }

        return buildConfig(map);
    }

    /**
     * 根据配置map解析成DefaultObteRelConfig对象供外部调用
     */
    private DefaultObteRelConfig buildConfig(Map<String, String> map) {
        // The map contents are not read.
        return new DefaultObteRelConfig();
    }
}
