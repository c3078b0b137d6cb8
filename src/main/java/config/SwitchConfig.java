package config;

/**
 * Cloud switches of the push module, read by switch id (e.g. 5 for the in-app window, 8 for the
 * system notification, 37 for the toast style). A value of 0 means the feature is allowed. The
 * host registers one with ServiceLocator.
 */
public interface SwitchConfig {

    /** Current value of the switch with the given id. */
    int getValue(int switchId);
}
