package app.pref;

/**
 * Interface to notify selected listeners of an event.
 */
public interface EventNotifier {
    /**
     * Notify a listener that an event has occurred.
     */
    public void onEvent(final String eventName);
}
