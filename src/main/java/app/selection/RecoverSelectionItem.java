package app.selection;

/**
 * One item chosen for recovery: its index in the recover list and its priority.
 */
public class RecoverSelectionItem {
    public int index;
    public int priority;

    public RecoverSelectionItem(int index, int priority) {
        this.index = index;
        this.priority = priority;
    }
}
