/*
 * Null-tolerant string checks: isBlank is true for null or text that trims to empty, and
 * nullToEmpty maps null to "".
 */
package contact.vcard;

public class StringUtil {

    public static boolean isBlank(String val) {
        if (val == null || "".equals(val.trim())) {
            return true;
        }
        return false;
    }

    public static String nullToEmpty(String val) {
        return val == null ? "" : val;
    }
}
