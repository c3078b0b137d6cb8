/*
 * Base for parsers whose config file turns into named groups, each a list of string maps.
 * parseConfigFile2 loads the file through loadBaseInfo, which returns it only when verifyHeader
 * matches the stored MD5 text with the hex form of meta.content, then decodes the payload as
 * UTF-8. A body starting with "{" goes to parseJson, where each top-level key maps to an array of
 * objects. Any other body goes to parseSections, and its list is stored under the key "item".
 * getFileVersion reuses the same load and check.
 */
package app.configfile.parse;

import app.config2.ConfigMeta;
import app.config2.ConfigResult;
import app.config.ConfigFileMd5Store;
import app.config.ConfigFileStorage;
import app.util.Md5Utils;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置文件解析模板（分节列表格式）
 */
public abstract class AbsConfigFileParserV2 implements ConfigFileParser {


    /**
     * 解析配置文件为分组列表，非JSON格式时放在"item"下，结果为空时返回null
     */
    protected Map<String, List<Map<String, String>>> parseConfigFile2(int configFileId) {
        // This empty map is kept only on the plain-text path; the JSON path replaces it with
        // parseJson's result, which may be null.
        Map<String, List<Map<String, String>>> data = new HashMap<>();
        ConfigResult configFile = loadBaseInfo(configFileId);
        if (configFile == null) {
            return null;
        }
        try {
            String fileString = new String(configFile.data, "UTF-8");
            if (fileString.startsWith("{")) {
                FileLog.logInfo("AbsConfigFileParserV2", "parseJsonConfigFileBody");
                data = parseJson(fileString);
                if (data == null || data.size() == 0) {
                    FileLog.logInfo("AbsConfigFileParserV2", "parseJsonConfigFileBody : NULL");
                } else {
                    FileLog.logInfo("AbsConfigFileParserV2", "parseJsonConfigFileBody : " + data.toString());
                }
            } else {
                List<Map<String, String>> item = parseSections(fileString);
                if (null != item) {
                    // A body with at least one non-empty line always yields a list, so a text file
                    // with no valid pairs still returns {"item": [{}]} rather than null.
                    data.put("item", item);
                }
            }
            if (null != data && data.size() > 0) {
                return data;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Map<String, List<Map<String, String>>> parseJson(String fileString) {
        if (StringUtil.isBlank(fileString)) {
            return null;
        }
        Map<String, List<Map<String, String>>> appInfos = new HashMap<>();
        try {
            JSONObject array = new JSONObject(fileString);
            Iterator keys = array.keys();
            if (null != keys) {
                while (keys.hasNext()) {
                    String KEY = (String) keys.next();
                    // Each top-level value must be an array of objects; a non-array value or a
                    // non-object element throws, and the catch below returns null for the whole
                    // file.
                    JSONArray jsonArray = array.getJSONArray(KEY);
                    List<Map<String, String>> childList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Iterator iterator = jsonObject.keys();
                        Map<String, String> childMap = new HashMap<>();
                        while (iterator.hasNext()) {
                            String key = String.valueOf(iterator.next());
                            Object value = jsonObject.get(key);
                            FileLog.logInfo("AbsConfigFileParserV2", "KEY: " + key + " VALUE : " + value.toString());
                            // Values are stored through toString, so {"g":[{"n":1}]} becomes g ->
                            // [{n="1"}].
                            childMap.put(key, value.toString());
                        }
                        childList.add(childMap);
                    }
                    // Keys with an empty array are left out, so {"g":[]} yields an empty map,
                    // which parseConfigFile2 reports as null.
                    if (childList.size() > 0) {
                        appInfos.put(KEY, childList);
                    }
                }
            }
            return appInfos;
        } catch (Exception e) {
            FileLog.logInfo("AbsConfigFileParserV2", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    private static List<Map<String, String>> parseSections(String fileString) {
        if (fileString == null) {
            return null;
        }
        // Lines split on "\r\n" or bare "\n".
        String[] singleLines = fileString.split("\r?\n");
        if (singleLines.length <= 0) {
            return null;
        }
        List<Map<String, String>> result = new ArrayList<>();
        int firstPosition = 0;
        // Skips leading empty lines; only zero-length lines count as empty, so a line of spaces
        // stops the scan.
        while (TextUtils.isEmpty(singleLines[firstPosition])) {
            firstPosition++;
        }
        // 首个非空行不是小节头，说明没有小节
        if (!isSectionHeader(singleLines[firstPosition])) {
            Map<String, String> appInfos = new HashMap<>();
            // In flat mode each non-empty line, including later "#" lines, is tried as a pair and
            // all pairs share one map; e.g. "#x=1" gives key "#x".
            for (String singleLine : singleLines) {
                if (TextUtils.isEmpty(singleLine)) {
                    continue;
                }
                String[] keyValue = splitKeyValue(singleLine);
                if (keyValue == null || keyValue.length != 2) {
                    continue;
                }
                appInfos.put(keyValue[0].trim(), keyValue[1].trim());
            }
            result.add(appInfos);
        } else {
            Map<String, String> currentApp = null;
            for (String singleLine : singleLines) {
                if (TextUtils.isEmpty(singleLine)) {
                    continue;
                }
                // Trimming comes before the header test, so indented "#" lines open sections here.
                // Header text after "#" is dropped: "#a\nx=1\n#b\ny=2" gives [{x=1},{y=2}], and
                // two headers in a row add an empty map.
                singleLine = singleLine.trim();
                if (isSectionHeader(singleLine)) {
                    currentApp = new HashMap<>();
                    result.add(currentApp);
                } else {
                    // key-value对
                    String[] keyValue = splitKeyValue(singleLine);
                    if (keyValue == null || keyValue.length != 2) {
                        continue;
                    }
                    String key = keyValue[0].trim();
                    String value = keyValue[1].trim();
                    if (null != currentApp) {
                        currentApp.put(key, value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Any line starting with "#" is a header; there is no separate comment syntax.
     */
    private static boolean isSectionHeader(String singleLine) {
        return singleLine.startsWith("#");
    }

    /**
     * 获取配置文件版本
     *
     * @param configFileId 配置ID
     * @return int 无法加载时返回-1
     */
    public int getFileVersion(int configFileId) {
        // Shares loadBaseInfo's check, so a file that fails verification reports -1, the same as a
        // missing one; otherwise meta.flags is returned as the version.
        ConfigResult configFile = loadBaseInfo(configFileId);
        if (configFile == null) {
            return -1;
        }
        return configFile.meta.flags;
    }

    /**
     * 加载基础数据，头部校验失败时返回null
     */
    private ConfigResult loadBaseInfo(int configFileId) {
        FileLog.logInfo("AbsConfigFileParserV2", "parseBaseConfigFileCommon() fileId = " + configFileId);
        ConfigResult commInfo = ConfigFileStorage.getConfigFileData(configFileId);
        if (commInfo == null) {
            FileLog.logInfo("AbsConfigFileParserV2", "commInfo == null");
            return null;
        }
        if (!verifyHeader(configFileId, commInfo.meta)) {
            return null;
        }
        return commInfo;
    }

    private static String[] splitKeyValue(String paramPair) {
        int keyValueSeparator = paramPair.indexOf("=");
        // Same rule as the flat-map base: split at the first "=", and reject a line whose "=" is
        // at position 0 or at the end.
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
        // Returns false on a missing or empty stored MD5, empty meta content, a null hex result or
        // a case-sensitive mismatch with the hex form of meta.content.
        byte[] _md5String = ConfigFileMd5Store.getConfigFileMd52(configFileId);
        if (_md5String == null || _md5String.length <= 0) {
            return false;
        }
        String md5StringInLocal;
        try {
            md5StringInLocal = new String(_md5String, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        FileLog.logInfo("AbsConfigFileParserV2", "md5StringInLocal = " + md5StringInLocal);

        if (meta.content == null || meta.content.length <= 0) {
            return false;
        }
        String expectedMd5StringInLocal = Md5Utils.toHex(meta.content);
        if (expectedMd5StringInLocal == null) {
            return false;
        }
        if (!md5StringInLocal.equals(expectedMd5StringInLocal)) {
            return false;
        }
        FileLog.logInfo("AbsConfigFileParserV2", "checkoutHeader YES !");
        return true;
    }

    /**
     * 索引常量
     */
    protected final int index0 = 0;
    /**
     * Plain int constants from 0 to 6 that subclasses inherit; nothing in this class reads them.
     */
    protected final int index1 = 1;
    protected final int index2 = 2;
    protected final int index3 = 3;
    protected final int index4 = 4;
    protected final int index5 = 5;
    protected final int index6 = 6;
}
