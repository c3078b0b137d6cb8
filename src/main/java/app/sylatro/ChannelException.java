package app.sylatro;

/**
 * Checked exception carrying only a message, with no cause attached.
 */
public class ChannelException extends Exception {
    public ChannelException(String detailMessage) {
        super(detailMessage);
    }
}
