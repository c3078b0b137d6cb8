// Stands in for com.tencent.qqpimsecure.wechatclean.scanner.ConvertUtil of the WeChat-clean SDK (no
// registry serves it): number parsing of rule keys.
package com.tencent.qqpimsecure.wechatclean.scanner;

public class ConvertUtil {

    /**
     * The decimal number in text; 0 when text is null or no number.
     */
    public static int stringToInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
