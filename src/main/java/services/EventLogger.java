package services;

/**
 * Event statistics service, found through the service locator. Events are keyed by the reporting
 * module (key), a category and an action.
 */
public interface EventLogger {

    void reportEvent(String key, String category, String action);

    /**
     * Event that happened count times.
     */
    void reportEventCount(String key, String category, String action, int count);

    /**
     * Event with a tag and a single key.
     */
    void reportEventSimple(String tag, String key);

    void reportErrorEvent(String key, String category, String action);

    /**
     * Event carrying a measured value, such as a cost in milliseconds.
     */
    void reportEventValue(String key, String category, String action, long value);
}
