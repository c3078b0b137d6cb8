package app.sylatro;

/**
 * Checked exception carrying only a message, with no cause attached.
 */
public class ProxyException extends Exception {
    public ProxyException(String detailMessage) {
        super(detailMessage);
    }
}
