/*
 * Base for parsers whose config file turns into a flat string-to-string map. parseConfigFile3 gets
 * the stored file from loadBaseInfo, which returns it only after verifyHeader matches the MD5 text
 * kept in ConfigFileMd5Store against the hex form of the file's meta.content. The payload is then
 * decoded as UTF-8 and sent to parseJson when it starts with "{", or to parseLines otherwise.
 * Subclasses pass their file id and read the map that comes back.
 */
package app.configfile.parse;

import app.config2.ConfigMeta;
import app.config2.ConfigResult;
import app.config.ConfigFileMd5Store;
import app.config.ConfigFileStorage;
import app.util.Md5Utils;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 配置文件解析模板（键值对格式）
 */
public abstract class AbsConfigFileParser implements ConfigFileParser {

    protected final String delimiter = "@@";

    /**
     * 解析配置文件为键值对，支持JSON和逐行key=value两种格式，结果为空时返回null
     */
    protected HashMap<String, String> parseConfigFile3(int configFileId) {
        HashMap<String, String> data = null;
        HashMap<String, String> paramPairs = null;
        ConfigResult configFile = loadBaseInfo(configFileId);
        if (configFile == null) {
            return null;
        }
        try {
            String fileString = new String(configFile.data, "UTF-8");
            // Only a leading "{" selects JSON; a body with whitespace before the brace goes to the
            // line parser.
            if (fileString.startsWith("{")) {
                FileLog.logInfo("AbsConfigFileParser", "parseJsonConfigFileBody");
                paramPairs = parseJson(fileString);
                if (paramPairs == null || paramPairs.size() == 0) {
                    FileLog.logInfo("AbsConfigFileParser", "parseJsonConfigFileBody : NULL");
                } else {
                    FileLog.logInfo("AbsConfigFileParser", "parseJsonConfigFileBody : " + paramPairs.toString());
                }
            } else {
                paramPairs = parseLines(fileString);
            }
            // An empty map becomes null, so callers get null for a missing file, a failed check,
            // an unparseable body and a body with no usable pairs alike.
            if (null != paramPairs && paramPairs.size() > 0) {
                data = paramPairs;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 加载基础数据，头部校验失败时返回null
     */
    protected ConfigResult loadBaseInfo(int configFileId) {
        FileLog.logInfo("AbsConfigFileParser", "parseBaseConfigFileCommon() fileId = " + configFileId);
        ConfigResult commInfo = ConfigFileStorage.getConfigFileData(configFileId);
        if (commInfo == null) {
            FileLog.logInfo("AbsConfigFileParser", "commInfo == null");
            return null;
        }
        // A file that is present but fails the MD5 check is treated the same as a missing one.
        if (!verifyHeader(configFileId, commInfo.meta)) {
            return null;
        }
        return commInfo;
    }

    private HashMap<String, String> parseLines(String fileString) {
        if (fileString == null) {
            return null;
        }
        // Lines split on "\r\n" or bare "\n".
        String[] singleLines = fileString.split("\r?\n");
        // A body made only of line breaks splits to an empty array, because split drops trailing
        // empty strings.
        if (singleLines.length <= 0) {
            return null;
        }

        HashMap<String, String> paramPairs = new HashMap<String, String>();
        for (String singleLine : singleLines) {
            if (null == singleLine) {
                continue;
            }

            // key-value对
            String[] keyValue = splitKeyValue(singleLine);
            // Blank lines and lines without a usable "=" come back null and are skipped; a
            // repeated key overwrites the earlier value.
            if (keyValue == null || keyValue.length != 2) {
                continue;
            }
            paramPairs.put(keyValue[0].trim(), keyValue[1].trim());
        }
        return paramPairs;
    }


    private HashMap<String, String> parseJson(String fileString) {
        if (StringUtil.isBlank(fileString)) {
            return null;
        }
        HashMap<String, String> appInfos = new HashMap<String, String>();
        try {
            // Each top-level value is stored through toString, so nested values become JSON text
            // and numbers lose their type, e.g. {"a":1,"b":[2]} gives a="1", b="[2]". Any JSON
            // error drops the whole map and returns null.
            JSONObject array = new JSONObject(fileString);
            Iterator keys = array.keys();
            while (keys.hasNext()) {
                String KEY = String.valueOf(keys.next());
                Object VALUE = array.get(KEY);
                FileLog.logInfo("AbsConfigFileParser", "KEY: " + KEY + " VALUE : " + VALUE.toString());
                appInfos.put(KEY, VALUE.toString());
            }
        } catch (Exception e) {
            FileLog.logInfo("AbsConfigFileParser", e.toString());
            e.printStackTrace();
            return null;
        }
        return appInfos;
    }


    protected String[] splitKeyValue(String paramPair) {
        // Splits at the first "=" only, so "k=a=b" gives key "k" and value "a=b". A line whose "="
        // is first or last, such as "=v" or "k=", returns null; "k= " passes, and the caller trims
        // its value to an empty string.
        int keyValueSeparator = paramPair.indexOf("=");
        if (keyValueSeparator != -1 && keyValueSeparator != 0 && keyValueSeparator != paramPair.length() - 1) {
            String[] keyValue = new String[2];
            keyValue[0] = paramPair.substring(0, keyValueSeparator);
            keyValue[1] = paramPair.substring(keyValueSeparator + 1);
            return keyValue;
        } else {
            return null;
        }
    }


    private boolean verifyHeader(int configFileId, ConfigMeta meta) {
        // Each failure path returns false: a missing or empty stored MD5, empty meta content, a
        // null hex result or a mismatch.
        byte[] _md5String = ConfigFileMd5Store.getConfigFileMd52(configFileId);
        if (_md5String == null || _md5String.length <= 0) {
            return false;
        }
        String md5StringInLocal = null;
        try {
            md5StringInLocal = new String(_md5String, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        FileLog.logInfo("AbsConfigFileParser", "md5StringInLocal = " + md5StringInLocal);

        if (meta.content == null || meta.content.length <= 0) {
            return false;
        }
        String expectedMd5StringInLocal = Md5Utils.toHex(meta.content);
        if (expectedMd5StringInLocal == null) {
            return false;
        }
        // Case-sensitive comparison of the stored text with the hex string Md5Utils.toHex derives
        // from meta.content, not from the payload bytes in data.
        if (!md5StringInLocal.equals(expectedMd5StringInLocal)) {
            return false;
        }
        FileLog.logInfo("AbsConfigFileParser", "checkoutHeader YES !");
        return true;
    }


}
