package model.counter;

import java.io.Serializable;

/**
 * 计数器
 *
 */
public class FeatureCounts implements Serializable {
    public int value;
    public int reportedCount;
    public int totalCount;
    public int failedCount;
    /** The mission's name, shown after its id in the debug title of the gold-task cards. */
    public String name;

    @Override
    public String toString() {
        // Only value is printed; the other counters are left out.
        return "" + value;
    }
}
