/*
 * Keeps one process-wide static map from integer keys to integer counts.
 */
package push.core2;

import java.util.HashMap;
import java.util.Map;

public class CloseCountStore {
    public static Map<Integer, Integer> counts = new HashMap<>();
}
