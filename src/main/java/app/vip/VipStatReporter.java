/*
 * Static helpers that send a stat event to the StatReporter service, either bare, with an int
 * value, or with a string list. Each call passes the same trailing constant 4.
 */
package app.vip;

import java.util.ArrayList;

import service.ServiceLocator;
import stats.StatReporter;

public class VipStatReporter {
    public static void reportEvent(int eventId) {
        ServiceLocator.get(StatReporter.class).report(eventId, 4);
    }

    public static void reportEventWithValue(int eventId, int value) {
        ServiceLocator.get(StatReporter.class).report(eventId, value, 4);
    }

    public static void reportEventWithList(int eventId, ArrayList<String> list) {
        ServiceLocator.get(StatReporter.class).report(eventId, list, 4);
    }
}
