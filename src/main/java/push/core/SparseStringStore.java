package push.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide client values by rule id as the latest trigger gathered them (TriggerManager puts
 * them). PushFilter merges a snapshot into its own values, so rules still see them when a later
 * match runs without a trigger.
 */
public class SparseStringStore {

    private final Map<Integer, String> values = new HashMap<Integer, String>();

    private SparseStringStore() {
    }

    public static SparseStringStore getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Adds the values, replacing those stored under the same ids. Null input does nothing.
     */
    public void putAll(Map<Integer, String> params) {
        if (params == null) {
            return;
        }
        synchronized (values) {
            values.putAll(params);
        }
    }

    /**
     * A copy of the stored values; changing it does not change the store.
     */
    public Map<Integer, String> snapshot() {
        synchronized (values) {
            return new HashMap<Integer, String>(values);
        }
    }

    private interface Holder {
        SparseStringStore INSTANCE = new SparseStringStore();
    }
}
