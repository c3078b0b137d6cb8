package fileevent;

/**
 * EventBus event posted when the cloud file list is being refreshed (e.g. after a login that was
 * asked for to back up files), so open file pages can reload what they show.
 */
public class CloudRefreshEvent<T> {
}
