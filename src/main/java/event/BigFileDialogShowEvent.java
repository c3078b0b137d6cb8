package event;

/**
 * EventBus event: the dialog about the size limit for big files has been shown.
 */
public class BigFileDialogShowEvent {
}
