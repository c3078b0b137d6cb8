/*
 * Returns the given string, or an empty string when it is null.
 */
package pelmelix.common.device;

public class StringUtil {
	public static String nullToEmpty(String str) {
		String ret = "";
		if (str != null) {
			ret = str;
		}
		return ret;
	}
}
