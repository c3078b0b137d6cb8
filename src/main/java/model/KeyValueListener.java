/*
 * Groups a string key, a value of generic type T and an EntrySource, all set by the constructor.
 */
package model;

import app.entry.EntrySource;

public class KeyValueListener<T> {
    public String key;

    public T value;

    public EntrySource listener;

    public KeyValueListener(String key, T value, EntrySource listener) {
        this.key = key;
        this.value = value;
        this.listener=listener;
    }
}
