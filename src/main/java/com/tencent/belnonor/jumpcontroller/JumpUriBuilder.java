/*
 * Builds internal scheme URIs for jumping to activities, and parses and joins the parameter
 * strings used with them. buildActivityUri resolves a short name to a full class through
 * JumpFuncModel's name table. It then appends model parameters and an action as an ampersand
 * query. buildSchemeUri encrypts that text with EncryptTool's default key and hex-encodes it into
 * the single p parameter. Model parameters are semicolon-separated key=value strings, which
 * parseSemicolonParams splits and joinSemicolonParams rebuilds. Every lookup reads the
 * JumpFuncModel tables again on each call.
 */
package com.tencent.belnonor.jumpcontroller;

import app.AppContext;
import app.util.Md5Utils;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JumpUriBuilder {

    @SuppressWarnings("FieldCanBeLocal")
    private static final String logTag = "g";

    static Uri buildSchemeUri(String paramStr) {
        paramStr = encodeParam(paramStr);
        // A failed encoding gives a null Uri rather than an empty parameter, so callers must
        // handle null.
        return paramStr == null ? null : Uri.parse("belnonor://activity?p=" + paramStr);
    }

    public static String encodeParam(String paramStr) {
        if (paramStr == null) {
            return null;
        }
        // getBytes without an argument uses the platform default charset, so the decoding side
        // must use the same one.
        byte[] bs = paramStr.getBytes();
        bs = EncryptTool.encryptBytesWithDefaultKey(bs);
        return bs == null ? null : Md5Utils.toHex(bs);
    }

    /**
     * name may be a short entry key or already a full class name; a non-empty modelName or action
     * overrides the defaults looked up by name.
     */
    static Uri buildActivityUri(String name, String modelName, String action) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        String fullName = getFullActivityName(name);
        if (TextUtils.isEmpty(fullName)) {
            // A name without a table entry is used as is only if it contains this app's package
            // name, such as a fully qualified class of this app; otherwise no URI is built.
            if (!name.contains(AppContext.context.getPackageName())) {
                return null;
            }
            fullName = name;
        }

        StringBuilder builder = new StringBuilder();
        // Every later part starts with &, giving text such as activityname=X&a=1&action=Y before
        // encryption.
        builder.append("activityname").append("=").append(fullName);

        String tmp;
        // A non-empty modelName is parsed directly as semicolon pairs; otherwise the pairs stored
        // for name in the tab parameter table are used.
        if (!TextUtils.isEmpty(modelName)) {
            tmp = JumpUriBuilder.buildQueryFromMap(modelName);
            if (tmp != null) {
                builder.append(tmp);
            }
        } else {
            tmp = buildModelParams(name);
            if (tmp != null) {
                builder.append(tmp);
            }
        }

        if (!TextUtils.isEmpty(action)) {
            builder.append("&").append("action").append("=").append(action);
        } else {
            tmp = buildActionParam(name);
            if (tmp != null) {
                builder.append(tmp);
            }
        }
        return buildSchemeUri(builder.toString());
    }

    /**
     * "a=1;b=2" becomes "&a=1&b=2", in HashMap iteration order. Empty input and "0" give null, and
     * a string with no valid pair gives an empty string.
     */
    private static String buildQueryFromMap(String mapStr) {
        if (TextUtils.isEmpty(mapStr)) {
            return null;
        }

        if (mapStr.equals("0")) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        Map<String, String> map = parseSemicolonParams(mapStr);
        if (map != null) {
            Set<Map.Entry<String, String>> set = map.entrySet();
            for (Map.Entry<String, String> entry : set) {
                if (entry == null) {
                    continue;
                }

                String key = entry.getKey();
                String value = entry.getValue();
                if (key == null || value == null) {
                    continue;
                }

                builder.append("&")
                        .append(key)
                        .append("=")
                        .append(value);
            }
        }
        return builder.toString();
    }

    /**
     * Null for an empty name, a missing or empty table, or an unknown key.
     */
    public static String getFullActivityName(String name) {
        FileLog.logInfo(logTag, "getFullNameOfActivity()");
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Map<String, String> map = JumpFuncModel.getClassNames();
        if (map != null && map.size() > 0) {
            return map.get(name);
        }
        return null;
    }

    static boolean containsActivityName(String name) {
        if (name == null) {
            return false;
        }

        Map<String, String> map = JumpFuncModel.getClassNames();
        return map != null && map.size() > 0 && map.containsKey(name);
    }

    static boolean containsActivityValue(String value) {
        if (value == null) {
            return false;
        }

        Map<String, String> map = JumpFuncModel.getClassNames();
        return map != null && map.size() > 0 && map.containsValue(value);
    }

    /**
     * Null when name has no entry, but an empty string when the entry exists and yields no pairs;
     * neither adds anything to the URI.
     */
    private static String buildModelParams(String modelName) {
        StringBuilder builder = new StringBuilder();
        Map<String, String> table = JumpFuncModel.getTabParams();
        if (table != null && table.containsKey(modelName)) {
            String params = table.get(modelName);
            String tmp = buildQueryFromMap(params);
            if (tmp != null) {
                builder.append(tmp);
            }
            FileLog.logInfo(logTag, "queryParamsTable  modelName : " + modelName + "  -  " + builder.toString());
            return builder.toString();
        }
        return null;
    }

    /**
     * An entry mapped to a null action counts as absent, and null is returned.
     */
    static String buildActionParam(String name) {
        StringBuilder builder = new StringBuilder();
        Map<String, String> actions = JumpFuncModel.getActions();
        if (actions != null && actions.containsKey(name)) {
            String action = actions.get(name);
            if (action != null) {
                builder.append("&")
                        .append("action")
                        .append("=")
                        .append(action);
                return builder.toString();
            }
        }
        return null;
    }

    /**
     * Always returns a map, empty for empty input. Each part splits only at its first =, so
     * "a=1&b=x=y&c" gives a=1, b=x=y and c with an empty value; later duplicate keys overwrite
     * earlier ones.
     */
    public static Map<String, String> parseAmpParams(String pp) {
        Map<String, String> ppTable = new HashMap<>();
        if (TextUtils.isEmpty(pp)) {
            return ppTable;
        }

        try {
            pp = pp.trim();
            if (pp.endsWith("&")) {
                pp = pp.substring(0, pp.length() - 1);
            }

            String[] ents = pp.split("&");
            for (int i = 0; i < ents.length; ++i) {
                ents[i] = ents[i].replaceFirst("=", "@@");
                String[] nv = ents[i].split("@@");
                if (nv == null) {
                    continue;
                }
                if (nv.length == 2) {
                    ppTable.put(nv[0], nv[1]);
                } else if (nv.length == 1) {
                    ppTable.put(nv[0], "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ppTable;
    }

    /**
     * Unlike parseAmpParams, returns null for empty input and drops parts without a value:
     * "a=1;b;c=" yields only a=1.
     */
    public static Map<String, String> parseSemicolonParams(String pp) {
        if (TextUtils.isEmpty(pp)) {
            return null;
        }

        Map<String, String> ppTable = new HashMap<>();
        pp = pp.trim();
        if (pp.endsWith(";")) {
            pp = pp.substring(0, pp.length() - 1);
        }

        String[] ents = pp.split(";");
        for (int i = 0; i < ents.length; ++i) {
            ents[i] = ents[i].replaceFirst("=", "@@");
            String[] nv = ents[i].split("@@");
            if (nv == null || nv.length != 2) {
                continue;
            }
            ppTable.put(nv[0], nv[1]);
        }
        return ppTable;
    }

    /**
     * Inverse of parseSemicolonParams: {a=1, b=2} gives "a=1;b=2" in map order after the first
     * leading ; is cut off. Entries with an empty key or value are skipped, and null is returned
     * when nothing remains.
     */
    static String joinSemicolonParams(Map<String, String> map) {
        if (map == null || map.size() <= 0) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        Set<Entry<String, String>> ents = map.entrySet();
        for (Entry<String, String> entry : ents) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                builder.append(";")
                        .append(key)
                        .append("=")
                        .append(value);
            }
        }

        String result = builder.toString();
        if (TextUtils.isEmpty(result)) {
            return null;
        } else {
            return result.substring(1);
        }
    }

    /**
     * True only for a non-empty run of ASCII digits: "123" passes, "-1" and "1.5" do not.
     */
    static boolean isDigits(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
}
