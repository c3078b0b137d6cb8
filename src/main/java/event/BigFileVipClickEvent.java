package event;

/**
 * EventBus event: the user chose to become VIP in the big-file limit dialog.
 */
public class BigFileVipClickEvent {
}
