package event;

/**
 * EventBus event: the user went from the storage dialog to the VIP purchase page.
 */
public class VipJumpEvent {
}
