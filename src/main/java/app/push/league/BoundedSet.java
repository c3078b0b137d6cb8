/*
 * Insertion-ordered set with a size cap, guarded by the object's lock, that drops its oldest entry
 * to make room for a new one.
 */
package app.push.league;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class BoundedSet<T> {
    private int capacity = -1;
    private LinkedHashSet<T> items = new LinkedHashSet<T>();

    public BoundedSet(int capacity) {
        super();
        this.capacity = capacity;
    }

    public synchronized T pollFirst() {
        if (items != null)
        {
            Iterator it = items.iterator();
            if (it != null && it.hasNext())
            {
                T poll = (T)it.next();
                items.remove(poll);
                return poll;
            }
        }

        return null;
    }


    public synchronized void addItem(T item) {
        // Evicts before adding: with capacity 2 and holding a and b, adding c removes a first and
        // leaves b and c.
        if (items.size() >= capacity) {
            pollFirst();
        }
        items.add(item);
    }

    public synchronized boolean containsItem(T item) {
        return items.contains(item);
    }
}
