/*
 * Reads a key/value config file into a SceneParam through parseConfigFile3 and buildParam, and
 * returns null only when the file gives no map.
 */
package app.scene;

import com.tencent.wscl.wslib.platform.FileLog;

import app.configfile.parse.AbsConfigFileParser;
import app.config2.ConfigResult;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 负责数据的解析
 * @see {@link app.configfile.parse.AbsConfigFileParser}
 */
public class SceneParamParser extends AbsConfigFileParser {
    private static final String TAG = "a";

    @Override
    public ConfigResult getConfig(int fileId) {
        FileLog.logInfo(TAG, "parseConfigFile() fileId = " + fileId);
        HashMap<String, String> map = parseConfigFile3(fileId);
        if (map == null) {
            return null;
        }
        return buildParam(map);
    }

    private SceneParam buildParam(Map<String, String> map) {
        SceneParam param = new SceneParam();
        try {
            // Both fields are read in one try. A missing or non-numeric "scenes" leaves NONE and
            // probability 0, while a bad "probability" alone keeps the parsed scene. The param is
            // returned either way.
            param.scene = SceneParam.Scene.fromInt(Integer.valueOf(map.get("scenes")));
            param.probability = Integer.valueOf(map.get("probability"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return param;
    }
}
