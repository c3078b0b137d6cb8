/*
 * Removes every character other than ASCII letters, digits and dots; null or empty input returns
 * "". For example, "My App-2.0" becomes "MyApp2.0".
 */
package app.util3;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 */
public class StringSanitizer {

    /**
     * Removes any invalid character sequences
     */
    public static String sanitizeName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String regEx = "[^a-zA-Z0-9\\.]"; // 只允许字母、数字和点
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        return m.replaceAll("").trim();
    }
}
