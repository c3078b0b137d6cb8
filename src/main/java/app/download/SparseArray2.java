package app.download;

/**
 * Maps int keys to values in parallel arrays kept sorted by key; only the first count slots are
 * live, and lookups binary-search them.
 */
public class SparseArray2<E> implements Cloneable {
    /*
     * Marker for deleted slots; compact() drops them when garbage is set.
     */
    private static final Object DELETED = new Object();
    private boolean garbage = false;
    private int[] keys;
    private Object[] values;

    // number of stored mappings
    private int count;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public SparseArray2(int initialCapacity) {
        // A zero capacity shares the empty arrays; any other capacity is rounded by
        // idealIntArraySize.
        if (initialCapacity == 0) {
            keys = ArrayUtils.EMPTY_INTS;
            values = ArrayUtils.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayUtils.idealIntArraySize(initialCapacity);
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        }
        count = 0;
    }

    public SparseArray2() {
        this(10);
    }

    public SparseArray2<E> copy() {
        SparseArray2<E> clone = null;
        try {
            // The arrays are cloned, but the stored values are shared with the original. clone
            // stays null only if super.clone throws.
            clone = (SparseArray2<E>) super.clone();
            // The Array instances can't be directly reused.
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException e) {
        }
        return clone;
    }

    public E get(int key) {
        return getOrDefault(key, null);
    }

    public E getOrDefault(int key, E valueIfKeyNotFound) {
        int i = ArrayUtils.binarySearch(keys, count, key);

        // A slot marked DELETED counts as absent.
        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) values[i];
        }
    }

    private void compact() {
        // remove all deleted items
        int n = this.count;
        int[] keys = this.keys;
        Object[] values = this.values;

        // o is the write index. Live entries slide down in order and vacated value slots are
        // nulled. For example, values [a, DELETED, b] become [a, b, null] with count 2.
        int o = 0;
        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }

        garbage = false;
        this.count = o;
    }

    /**
     * Associates the specified value with the specified key in this mapping.
     * If the mapping previously contained a mapping for this key, the old
     * value is replaced by the specified value.
     */
    public void put(int key, E value) {
        int i = ArrayUtils.binarySearch(keys, count, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            // ~i is the insertion point that keeps keys sorted.
            i = ~i;

            // A deleted slot at the insertion point is reused without shifting, since the new key
            // sorts into that same position.
            if (i < count && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            // Compacting only when the arrays are full frees room before any growth happens.
            if (garbage && count >= keys.length) {     // it's compact first :)
                compact();

                // Search again because indices may have changed.
                i = ~ArrayUtils.binarySearch(keys, count, key);
            }

            // expand memory
            if (count >= keys.length) {
                int n = ArrayUtils.idealIntArraySize(count + 1);
                int[] nk = new int[n];
                Object[] nv = new Object[n];

                System.arraycopy(keys, 0, nk, 0, keys.length);
                System.arraycopy(values, 0, nv, 0, values.length);

                keys = nk;
                values = nv;
            }

            // Shifts the tail right by one to open slot i. For example, inserting 7 into keys [2,
            // 5, 9] moves 9 and gives [2, 5, 7, 9].
            if (count - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, count - i);
                System.arraycopy(values, i, values, i + 1, count - i);
            }

            keys[i] = key;
            values[i] = value;
            count++;
        }
    }


    /**
     * Returns the number of key-value mappings that this SparseArray2
     * currently stores.
     */
    public int size() {
        if (garbage) {
            compact();
        }

        return count;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * SparseArray2 stores.
     */
    public int keyAt(int index) {
        if (garbage) {
            compact();
        }

        // The index is not checked against count; only 0..size()-1 holds live keys.
        return keys[index];
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * SparseArray2 stores.
     */
    public E valueAt(int index) {
        if (garbage) {
            compact();
        }

        return (E) values[index];
    }

    /**
     * Provides a representation of the mappings in this Map.
     */
    @Override
    public String toString() {
        // size() compacts first, so count below covers only live entries. A value equal to this
        // map prints as a marker instead of recursing.
        if (size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(count * 28);
        buffer.append('{');
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            E value = valueAt(i);
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
