package app.pref;

/**
 * Switch that tells whether debug logging is enabled.
 */
public interface Toggle {
    /**
     * Checks if debug logging is enabled.
     */
    public boolean isEnabled();
}
