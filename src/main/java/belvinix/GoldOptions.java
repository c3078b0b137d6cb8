/*
 * Fixed configuration handed to CoreInitializer: version 3, null tags and items, inactive, zero
 * counts and no type ids. Every type is allowed but none is enabled.
 */
package belvinix;

import gold.config.AppConfig;
import gold.config.RuleData;

import java.util.List;

public class GoldOptions implements AppConfig {
    @Override
    public String getAppTag() {
        return null;
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public String getRegion() {
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public int getMinVersion() {
        return 0;
    }

    @Override
    public boolean isTypeAllowed(int type) {
        return true;
    }

    @Override
    public boolean isTypeEnabled(int type) {
        return false;
    }

    @Override
    public boolean isRangeAllowed(int from, int to) {
        // Only from is tested: (1, 5) is allowed and not enabled, (2, 5) is enabled and not
        // allowed; to is ignored.
        return from == 0x1;
    }

    @Override
    public boolean isRangeEnabled(int from, int to) {
        // Defined as the negation of isRangeAllowed, so for any range exactly one of the two
        // holds.
        return !isRangeAllowed(from, to);
    }

    @Override
    public int getMaxCount() {
        return 0;
    }

    @Override
    public int[] getTypeIds() {
        return new int[0];
    }

    @Override
    public List<RuleData> getItems() {
        // Returns null rather than an empty list.
        return null;
    }

}
