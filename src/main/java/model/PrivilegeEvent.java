package model;

/**
 * Sticky EventBus event: the user's privileges (VIP state and cloud space) changed, so pages
 * showing the space reload it.
 */
public class PrivilegeEvent {
}
