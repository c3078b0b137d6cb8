/*
 * Holds one static string. clearIfMatches resets it to an empty string only when the argument
 * equals it, with null compared as empty, so null matches both null and "".
 */
package app.util4;

import com.tencent.wscl.wslib.platform.StringUtil;

public class LastValueStore {

    public static String getValue() {
        return value;
    }

    public static void setValue(String value) {
        LastValueStore.value = value;
    }

    public static void clearIfMatches(String value) {
        if (StringUtil.nullToEmpty(value).equals(StringUtil.nullToEmpty(LastValueStore.value))) {
            LastValueStore.value = "";
        }
    }

    private static String value;

}
