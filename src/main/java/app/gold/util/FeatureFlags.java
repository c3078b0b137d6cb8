/*
 * Static shortcuts that forward a type and rule id to the registry config's isRangeEnabled and
 * isRangeAllowed checks.
 */
package app.gold.util;

import app.core.ManagerRegistry;

public class FeatureFlags {
	public static boolean isRuleEnabled(int type, int ruleId) {
		return ManagerRegistry.getInstance().getConfig().isRangeEnabled(type, ruleId);
	}

	public static boolean isRuleAllowed(int type, int ruleId) {
		return ManagerRegistry.getInstance().getConfig().isRangeAllowed(type, ruleId);
	}
}
