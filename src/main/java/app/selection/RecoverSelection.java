package app.selection;

import java.util.ArrayList;
import java.util.List;

/**
 * The items chosen for a recovery run, in the order they were added. next() hands them out one
 * by one from the front, so each is recovered once.
 */
public class RecoverSelection {

    private final List<RecoverSelectionItem> items = new ArrayList<>();

    public void add(int index, int priority) {
        items.add(new RecoverSelectionItem(index, priority));
    }

    /** Number of items not handed out yet. */
    public int size() {
        return items.size();
    }

    /** Index of the item at position, without removing it. */
    public int getIndex(int position) {
        return items.get(position).index;
    }

    /** Priority of the item at position, without removing it. */
    public int getPriority(int position) {
        return items.get(position).priority;
    }

    /** Removes and returns the first item, null when none is left. */
    public RecoverSelectionItem next() {
        return items.isEmpty() ? null : items.remove(0);
    }
}
