package app.push;

import android.text.TextUtils;

import app.jce4.RootStruct;

import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.service.record.PushRecordManager;

import protocol.PushCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers of the push rules: client values as RootStructs, matching a rule condition against a
 * client value, server value maps as strings, building the PushData of a content and checking the
 * client-wide push conditions.
 */
public class PushRuleUtils {

    /**
     * Key of PushCondition.values that limits the pushes shown per hour.
     */
    public static final int CONDITION_MAX_PUSH_PER_HOUR = 45;

    /**
     * Hourly limit used when the conditions carry none.
     */
    public static final int DEFAULT_MAX_PUSH_PER_HOUR = 10;

    /**
     * Wraps each client value (rule id -> value text) in a one-element list of RootStruct whose
     * label is the text and, for a number, whose timestamp is its value. Null or empty input gives
     * an empty map; null values are skipped.
     */
    public static Map<Integer, ArrayList<RootStruct>> buildConditionValues(Map<Integer, String> params) {
        Map<Integer, ArrayList<RootStruct>> result = new HashMap<Integer, ArrayList<RootStruct>>();
        if (params == null || params.isEmpty()) {
            return result;
        }
        Iterator<Map.Entry<Integer, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, String> entry = it.next();
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            RootStruct struct = new RootStruct();
            struct.label = entry.getValue();
            Long number = parseLong(entry.getValue());
            if (number != null) {
                struct.timestamp = number;
            }
            ArrayList<RootStruct> list = new ArrayList<RootStruct>();
            list.add(struct);
            result.put(entry.getKey(), list);
        }
        return result;
    }

    /**
     * Matches the client value of a rule against the condition. value is the expected value,
     * optionally led by an operator (">=", "<=", "!=", ">", "<", "="; "=" when none); values
     * holds further expected values, any of which may match with the same operator. Two numbers
     * are compared as numbers, anything else as text (only "=" and "!=" apply to text).
     */
    public static boolean matchCondition(int ruleId, String value, RootStruct clientValue, ArrayList<String> values) {
        if (clientValue == null || TextUtils.isEmpty(value)) {
            return false;
        }
        String client = !TextUtils.isEmpty(clientValue.label) ? clientValue.label : String.valueOf(clientValue.timestamp);
        String op = operatorOf(value);
        if (compare(client, op, value.substring(op.length()).trim())) {
            return true;
        }
        if (values != null) {
            for (String v : values) {
                if (v != null && compare(client, op, v.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns each list of RootStruct into its values as text (see valueOf). Null input gives null.
     */
    public static Map<String, ArrayList<String>> buildStringValueMap(Map<String, ArrayList<RootStruct>> map) {
        if (map == null) {
            return null;
        }
        Map<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
        for (Map.Entry<String, ArrayList<RootStruct>> entry : map.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            ArrayList<String> list = new ArrayList<String>();
            if (entry.getValue() != null) {
                for (RootStruct struct : entry.getValue()) {
                    String text = valueOf(struct);
                    if (text != null) {
                        list.add(text);
                    }
                }
            }
            result.put(entry.getKey(), list);
        }
        return result;
    }

    /**
     * buildStringValueMap for each inner map. Null input gives null.
     */
    public static Map<String, Map<String, ArrayList<String>>> buildNestedValueMap(Map<String, Map<String, ArrayList<RootStruct>>> map) {
        if (map == null) {
            return null;
        }
        Map<String, Map<String, ArrayList<String>>> result = new HashMap<String, Map<String, ArrayList<String>>>();
        for (Map.Entry<String, Map<String, ArrayList<RootStruct>>> entry : map.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            result.put(entry.getKey(), buildStringValueMap(entry.getValue()));
        }
        return result;
    }

    /**
     * The PushData handed to the handlers for one content: its business id, the content itself,
     * the session (the trigger rule kept in content.content) and the push type. Null for null.
     */
    public static PushData buildPushHandle(ContentInfoForPush content) {
        if (content == null) {
            return null;
        }
        PushData data = new PushData();
        data.setBusinessId(content.businessId);
        data.setContentInfo(content);
        if (content.content != null) {
            data.getBundle().putString("key_session_id", content.content);
        }
        data.getBundle().putInt("key_push_type", content.type);
        return data;
    }

    /**
     * The client-wide conditions allow a push while fewer pushes than the hourly limit (key 45,
     * 10 when absent) were shown during the last hour.
     */
    public static boolean checkConditions(PushCondition condition) {
        if (condition == null || condition.values == null) {
            return true;
        }
        Integer limit = condition.values.get(CONDITION_MAX_PUSH_PER_HOUR);
        int max = (limit == null) ? DEFAULT_MAX_PUSH_PER_HOUR : limit;
        return PushRecordManager.getInstance().getShownCountInHour() < max;
    }

    private static String valueOf(RootStruct struct) {
        if (struct == null) {
            return null;
        }
        if (!TextUtils.isEmpty(struct.label)) {
            return struct.label;
        }
        if (struct.timestamp != 0L) {
            return String.valueOf(struct.timestamp);
        }
        return null;
    }

    private static String operatorOf(String value) {
        String v = value.trim();
        String[] ops = {">=", "<=", "!=", ">", "<", "="};
        for (String op : ops) {
            if (v.startsWith(op)) {
                return value.substring(0, value.indexOf(op) + op.length());
            }
        }
        return "";
    }

    private static boolean compare(String client, String op, String expected) {
        String o = op.trim();
        Long a = parseLong(client);
        Long b = parseLong(expected);
        if (a != null && b != null) {
            int c = a.compareTo(b);
            if (">=".equals(o)) {
                return c >= 0;
            } else if ("<=".equals(o)) {
                return c <= 0;
            } else if (">".equals(o)) {
                return c > 0;
            } else if ("<".equals(o)) {
                return c < 0;
            } else if ("!=".equals(o)) {
                return c != 0;
            }
            return c == 0;
        }
        if ("!=".equals(o)) {
            return !expected.equals(client);
        }
        if (o.isEmpty() || "=".equals(o)) {
            return expected.equals(client);
        }
        return false;
    }

    private static Long parseLong(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
