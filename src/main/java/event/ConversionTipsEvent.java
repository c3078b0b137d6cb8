package event;

/**
 * EventBus event asking for the one-time tips dialog after the first conversion result is
 * saved.
 */
public class ConversionTipsEvent {
}
