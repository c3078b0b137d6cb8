/*
 * Holds one public mutable global switch, true by default, that any code in the process may read
 * or change.
 */
package rcmd;

public class FeatureFlags {

	public static boolean enabled = true;
}
