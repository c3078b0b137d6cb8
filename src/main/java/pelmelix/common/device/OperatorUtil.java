/*
 * Maps an IMSI prefix to an integer code 0, 1 or 2, returning -1 for a null IMSI or any unmatched
 * prefix.
 */
package pelmelix.common.device;

public class OperatorUtil {
	public static int getOperatorType(String imsi) {

		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")
					|| imsi.startsWith("46007")) {
				return 0;
			}
			if (imsi.startsWith("46001")) {
				return 1;
			}
			if (imsi.startsWith("46003")) {
				return 2;
			}
		}

		return -1;
	}

}
