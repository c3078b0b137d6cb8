package event;

/**
 * EventBus event posted when a login started from the file module has finished and the cloud
 * file list was refreshed for the new account.
 */
public class CloudFileLoginEvent {

    /**
     * Whether the cloud file list could be loaded after the login.
     */
    public final boolean success;

    public CloudFileLoginEvent(boolean success) {
        this.success = success;
    }
}
