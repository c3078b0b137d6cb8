/*
 * Callback receiving a status, a timestamp and lists of long values keyed by integer.
 */
package app.core;

import java.util.List;
import java.util.Map;

public interface TimeSlotCallback {
    void onTimeSlots(int status, long timestamp,
                     Map<Integer, List<Long>> data);
}
