package event;

/**
 * EventBus event with the number of conversion tasks selected in the task list's edit mode.
 */
public class SelectedCountEvent {

    public final int value;

    public SelectedCountEvent(int value) {
        this.value = value;
    }
}
