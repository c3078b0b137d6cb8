package com.tencent.qqpim.jumpcontroller;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;
import app.util.Md5Utils;
import com.tencent.wscl.wslib.platform.Base64Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 跳转URI处理类
 * 
 *
 */
public class JumpUriUtil {

    /** 本类名称 */
    private static final String TAG = JumpUriUtil.class.getSimpleName();

    /**
     * 配置专项跳转URI
     * 
     * @param uriParams 参数字符串
     * @return 专项跳转URI
     */
    public static Uri buildActivityUri(String uriParams) {
        // Stays null when uriParams is null, because encodeParam then returns null.
        Uri actUri = null;

        String base64 = encodeParam(uriParams);
        if (base64 == null) {
            return actUri;
        }
        actUri = Uri.parse("belnonor://activity?p=" + base64);

        return actUri;
    }

    /**
     * 编码参数字符串
     * 
     * @param param 参数字符串
     * @return 编码后的字符串
     */
    public static String encodeParam(String param) {
        // Null input gives null output.
        String base64 = null;
        if (param != null) {
            // String.getBytes() with no argument uses the platform default charset.
            byte[] bytes = param.getBytes();
            if (bytes != null) {
                byte[] encoded = Base64Util.encode(bytes);
                if (encoded != null) {
                    // The Base64 bytes are passed to Md5Utils.toHex, and that result is what
                    // buildActivityUri places after "p=".
                    base64 = Md5Utils.toHex(encoded);
                }
            }
        }
        return base64;
    }

    /**
     * 构建activity的URI字符串
     * 
     * @param activityName activity名称
     * @param extraParams 附带数据参数（例如形式：DATA1=data1;DATA2=data2）
     * @param action activity ACTION
     * @return activityUri URI
     */
    public static Uri buildFullActivityUri(String activityName, String extraParams, String action) {
        // Returns null for an empty name, or for a name that is neither mapped nor contains the
        // app package name.
        Uri activityUri = null;

        if (TextUtils.isEmpty(activityName)) {
            return activityUri;
        }

        // Looks the name up in JumpFuncModel's activityNames, which gives null before
        // JumpFuncModel.init has run.
        String fullActivityName = getFullActivityName(activityName);
        // 试试看是否已经是全限定类名
        if (TextUtils.isEmpty(fullActivityName)) {
            // ContextHolder.context must already be set. An unmapped name is used as-is only if it
            // contains the package name; no check is made that such a class exists.
            if (activityName.contains(ContextHolder.context.getPackageName())) {
                fullActivityName = activityName;
            } else {
                return activityUri;
            }
        }

        // Result layout: "activityname=<full>" then "&K=v" pairs, then "&action=<a>". For
        // "sms_backup" with no extras or action, this gives
        // "activityname=...OtherDataSyncActivity&DATA_TYPE=activity_type_sms&FROM=MAINUI".
        StringBuilder stringBuilder = new StringBuilder();
        //添加需要启动的Activity标识
        stringBuilder.append("activityname").append("=").append(fullActivityName);
        //添加参数
        String paramStr;
        // Caller parameters replace the defaults entirely; extraParams of "0" is non-empty, so no
        // defaults are used, yet buildExtraParams returns null and nothing is appended.
        if (!TextUtils.isEmpty(extraParams)) {
            paramStr = buildExtraParams(extraParams);
            if (paramStr != null) {
                stringBuilder.append(paramStr);
            }
        } else {
            // Defaults are looked up by the name the caller passed, so a name accepted only
            // through the package-name fallback gets no default parameters or action.
            paramStr = getDataParamString(activityName);
            if (paramStr != null) {
                stringBuilder.append(paramStr);
            }
        }
        //添加Action
        String actionStr;
        // A caller-supplied action replaces the one from actionNames.
        if (!TextUtils.isEmpty(action)) {
            stringBuilder.append("&").append("action").append("=").append(action);
        } else {
            actionStr = getActionParamString(activityName);
            if (actionStr != null) {
                stringBuilder.append(actionStr);
            }
        }

        String actUri = stringBuilder.toString();
        // Only a null string makes this null, and the builder never yields null, so a URI is
        // returned whenever resolution succeeded.
        activityUri = buildActivityUri(actUri);

        return activityUri;
    }

    /**
     *外露接口：构建附带的数据参数串
     *
     * @param dataParms 附带的数据参数（例如形式：DATA1=data1;DATA2=data2）
     * @return 附带的数据参数串（例如形式：&amp;DATA1=data1&amp;DATA2=data2）
     */
    public static String buildExtraParams(String dataParms) {
        // Returns null for empty input or for "0", and an empty string when no pair survives
        // parsing.
        String extraPrams = null;
        StringBuilder builder = new StringBuilder();
        // The literal "0" is treated as no parameters.
        if (!TextUtils.isEmpty(dataParms) && !dataParms.equals("0")) {
            // 解析
            Map<String, String> kvMap = parseSemicolonParams(dataParms);
            // 组装bundle
            if (kvMap != null) {
                // HashMap iteration order, so the pair order in the output is not fixed.
                Set<Entry<String, String>> entrySet = kvMap.entrySet();
                for (Entry<String, String> entry : entrySet) {
                    if (entry == null) {
                        continue;
                    }
                    String key = entry.getKey();
                    String val = entry.getValue();
                    if (key != null && val != null) {
                        builder.append("&").append(key).append("=").append(val);
                    }
                }
            }
            // Example: "A=1;B=2" gives "&A=1&B=2", in either order.
            extraPrams = builder.toString();
        }
        return extraPrams;
    }

    /**
     * 获取Activity类名全称
     *
     * @param activityName Activity类名
     * @return Activity类名全称
     */
    public static String getFullActivityName(String activityName) {
        // Logs on every call, even when nothing is found.
        Logger.i(TAG, "getFullNameOfActivity()");

        String fullActivityName = null;
        if (!TextUtils.isEmpty(activityName)) {
            Map<String, String> map = JumpFuncModel.getActivityNames();
            // An empty map, which is the case before init, gives null instead of a lookup.
            if (map != null && map.size() > 0) {
                fullActivityName = (String) map.get(activityName);
            }
        }
        return fullActivityName;
    }

    /**
     * 检测专项跳转
     *
     * @param activityName Activity类名
     * @return 专项跳转
     */
    public static boolean hasFullActivityName(String activityName) {
        // Unlike getFullActivityName, only null is rejected here; an empty string is still looked
        // up as a key.
        boolean hasFullActivityName = false;
        if (activityName != null) {
            Map<String, String> map = JumpFuncModel.getActivityNames();
            if (map != null && map.size() > 0) {
                hasFullActivityName = map.containsKey(activityName);
            }
        }
        return hasFullActivityName;
    }

    /**
     * 获取数据参数字符串
     *
     * @param activityName 专项类型
     * @return 数据参数字符串
     */
    public static String getDataParamString(String activityName) {
        // Reads the per-name defaults from JumpFuncModel's dataParams.
        StringBuilder stringBuilder = new StringBuilder();
        Map<String, String> map = JumpFuncModel.getDataParams();
        if (map != null && map.containsKey(activityName)) {
            String extraParams = buildExtraParams(map.get(activityName));
            if (extraParams != null) {
                stringBuilder.append(extraParams);
            }
            // A name that has defaults gives a string (empty if no pair parsed); a name without
            // defaults gives null, which lets callers tell the two apart.
            return stringBuilder.toString();
        }
        return null;
    }

    /**
     * 获取Action字符串
     * 
     * @param activityName 专项类型
     * @return Action字符串
     */
    public static String getActionParamString(String activityName) {
        // Returns "&action=<value>" for a name in actionNames, otherwise null.
        StringBuilder stringBuilder = new StringBuilder();
        Map<String, String> map = JumpFuncModel.getActionNames();
        if (map != null && map.containsKey(activityName)) {
            String action = map.get(activityName);
            if (action != null) {
                stringBuilder.append("&").append("action").append("=").append(action);
                return stringBuilder.toString();
            }
        }
        return null;
    }

    /**
     * 解析URL中的附带数据参数
     *
     * @param urlStr 含有参数字符串的URL
     * @return Map<String,String>数据对
     */
    public static Map<String, String> parseAmpParams(String urlStr) {
        // Never returns null: empty input or a parse failure gives an empty or partly filled map.
        Map<String, String> kvpMap = new HashMap<String, String>();
        if (TextUtils.isEmpty(urlStr)) {
            return kvpMap;
        }
        try {
            urlStr = urlStr.trim();
            //去掉最后一个分割符
            if (urlStr.endsWith("&")) {
                urlStr = urlStr.substring(0, urlStr.length() - 1);
            }
            String[] dataParams = urlStr.split("&");
            String[] kv = null;
            for (int i = 0; i < dataParams.length; i++) {
                // "a=1" gives two parts and is stored; "a" or "a=" gives one part and is stored
                // with an empty value; "a=1=2" gives three parts and is dropped.
                kv = dataParams[i].split("=");
                if (kv != null) {
                    //有值
                    if (kv.length == 2) {
                        kvpMap.put(kv[0], kv[1]);
                    }
                    //无值（也保存）
                    else if (kv.length == 1) {
                        kvpMap.put(kv[0], "");
                    }
                }
            }
        } catch (Exception e) {
            // The exception is only printed, and the pairs parsed so far are still returned.
            e.printStackTrace();
        }
        return kvpMap;
    }

    /**
     * 解析参数字符串中的数据对
     *
     * @param parmsStr 参数字符串（形式：DATA1=1234;DATA2=5678）
     * @return Map<String,String>数据对
     */
    public static Map<String, String> parseSemicolonParams(String parmsStr) {
        // Unlike parseAmpParams, empty input returns null rather than an empty map.
        if (TextUtils.isEmpty(parmsStr)) {
            return null;
        }
        Map<String, String> kvpMap = new HashMap<String, String>();
        String[] dataParams = null;
        String[] kv = null;
        parmsStr = parmsStr.trim();
        //去掉最后一个分割符
        if (parmsStr.endsWith(";")) {
            parmsStr = parmsStr.substring(0, parmsStr.length() - 1);
        }
        dataParams = parmsStr.split(";");
        for (int i = 0; i < dataParams.length; i++) {
            kv = dataParams[i].split("=");
            // Only exact "key=value" pieces are kept; "a=", "a" and "a=1=2" are dropped, and a
            // later duplicate key overwrites an earlier one.
            if (kv != null && kv.length == 2) {
                kvpMap.put(kv[0], kv[1]);
            }
        }
        return kvpMap;
    }

    /**
     * 拼接成URI参数串
     * 
     * @param entrys 键值对集合
     * @return URI参数串
     */
    public static String joinSemicolonParams(Map<String, String> entrys) {
        // Returns null for a null or empty map, or when no entry has both a non-empty key and a
        // non-empty value.
        String paramStr = null;
        if (entrys != null && entrys.size() > 0) {
            StringBuilder builder = new StringBuilder();
            Set<Entry<String, String>> set = entrys.entrySet();
            for (Entry<String, String> entry : set) {
                if (entry == null) {
                    continue;
                }
                String key = entry.getKey();
                String log = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(log)) {
                    builder.append(";").append(key).append("=").append(log);
                }
            }
            String ret = builder.toString();
            // Removes the leading ";", so {A=1, B=2} gives "A=1;B=2", with the order set by map
            // iteration.
            paramStr = TextUtils.isEmpty(ret) ? null : ret.substring(1);
        }
        return paramStr;
    }

    /** 判断一个字符串是否可为数字 */
    public static boolean isNumeric(String str) {
        // Empty or null input is rejected here, even though the pattern would match an empty
        // string.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // matches() must cover the whole string, so "007" is true while "-1" and "1.5" are false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Returns null for empty input; otherwise a map, which may be empty.
     */
    public static Map<String, String> parseAtParams(String urlPanrams){
        HashMap<String, String> result = null;
        if (!TextUtils.isEmpty(urlPanrams)) {
            // "a=1@@b=2" gives {a=1, b=2}; pieces without exactly one "=" are skipped.
            String [] pairs = urlPanrams.split("@@");
            if (pairs != null && pairs.length > 0) {
                result = new HashMap<String, String>();
                for (String pair : pairs) {
                    if (!TextUtils.isEmpty(pair)) {
                        String [] kv = pair.split("=");
                        if (kv != null && kv.length == 2) {
                            // Every accepted key and value is written to the log.
                            Logger.i(TAG, "key / val = " + kv[0] + " / " + kv[1]);
                            result.put(kv[0], kv[1]);
                        }
                    }
                }
            }
        }
        return result;
    }
}
