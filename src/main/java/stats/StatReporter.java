package stats;

import java.util.ArrayList;

/**
 * Counts feature statistics by event id for a module (the last argument, e.g. 4 for the VIP and
 * push pages). The host registers one with ServiceLocator.
 */
public interface StatReporter {

    /** Counts one occurrence of eventId. */
    void report(int eventId, int module);

    /** Counts eventId with one number attached. */
    void report(int eventId, int value, int module);

    /** Counts eventId with the given texts attached. */
    void report(int eventId, ArrayList<String> values, int module);
}
