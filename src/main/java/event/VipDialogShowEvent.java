package event;

/**
 * EventBus event: the dialog offering more cloud storage (VIP) has been shown.
 */
public class VipDialogShowEvent {
}
