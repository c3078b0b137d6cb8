package event;

/**
 * EventBus event sent whenever the number of running file conversions may have changed.
 */
public class ConversionCountEvent {

    /**
     * How many conversions are running.
     */
    public final int count;

    public ConversionCountEvent(int count) {
        this.count = count;
    }
}
