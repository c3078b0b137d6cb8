/*
 * Configuration contract made of getters only. The shown code reads getAppTag, getChannel,
 * getRegion, getSource, getMaxCount and the range checks through ManagerRegistry.
 */
package gold.config;

import java.util.List;

public interface AppConfig {
	int getVersion();

	int getRetryCount();

	String getAppTag();

	String getChannel();

	String getRegion();

	String getSource();

	List<RuleData> getItems();

	int[] getTypeIds();

	int getMaxCount();

	boolean isActive();

	boolean isTypeEnabled(int type);

	boolean isTypeAllowed(int type);
	int getMinVersion();

	boolean isRangeEnabled(int type, int ruleId);

	boolean isRangeAllowed(int type, int ruleId);
}
