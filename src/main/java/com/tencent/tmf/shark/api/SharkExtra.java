/*
 * Holds string key-value extras in a concurrent map and carries them across Android Parcels.
 * writeToParcel writes the map as it stands, and CREATOR reads it back into a temporary HashMap.
 * That map then goes through putAll, which the map constructor also uses, so null keys and values
 * are dropped before storage.
 */
package com.tencent.tmf.shark.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extras are simple key-value strings.
 */
public class SharkExtra implements Parcelable {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why putAll filters them out.
     */
    private ConcurrentHashMap<String, String> entries = new ConcurrentHashMap<>();

    /**
     * write the map to the parcel. (see {@link Parcel#writeMap(Map)
     * Parcel.writeMap(Map)});
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(entries);
    }

    public static final Parcelable.Creator<SharkExtra> CREATOR = new Parcelable.Creator<SharkExtra>() {
        @Override
        public SharkExtra createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public SharkExtra[] newArray(int size) {
            return new SharkExtra[size];
        }
    };

    private static SharkExtra fromParcel(Parcel source) {
        HashMap<String, String> map = new HashMap<>();
        // Reading into a plain HashMap first lets putAll drop any null entries, so the concurrent
        // map never receives them.
        source.readMap(map, map.getClass().getClassLoader());
        return new SharkExtra().putAll(map);
    }

    public SharkExtra() {
    }

    /**
     * construct a SharkExtra object based upon a map
     */
    public SharkExtra(Map<String, String> map) {
        this.putAll(map);
    }

    /**
     * Adds every entry of the map whose key and value are both non-null.
     *
     * @return this
     */
    public SharkExtra putAll(Map<String, String> map) {
        // A null or empty map leaves the entries unchanged, and returning this allows chaining, as
        // fromParcel does.
        if (map != null && map.size() != 0) {
            Iterator<Entry<String, String>> iterator = map.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    this.entries.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return this;
    }

    public Map<String, String> getEntries() {
        // Returns the live backing map rather than a copy, so changes a caller makes show up here.
        return this.entries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
