/*
 * A key-value cache whose whole HashMap sits behind one SoftReference, so the garbage collector
 * may drop every entry at once under memory pressure. Reads take the read lock and writes the
 * write lock, and put creates a new empty map when the old one is gone.
 */
package app.recommend2;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SoftCache<K, V> {
    private SoftReference<Map<K, V>> cache;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    private SoftReference<Map<K, V>> createMap() {
        return new SoftReference(new HashMap());
    }

    public SoftCache() {
        cache = createMap();
    }

    public V get(K key) {
        V value = null;
        lock.readLock().lock();
        // A collected map reads as empty, so get returns null just as it does for a missing key.
        Map<K, V> map = (Map) cache.get();
        if (map != null) {
            value = map.get(key);
        }
        lock.readLock().unlock();
        return value;
    }

    public Set<Map.Entry<K, V>> entries() {
        lock.readLock().lock();
        Map<K, V> map = (Map) cache.get();
        Set<Map.Entry<K, V>> set = new HashSet<Map.Entry<K, V>>();
        if (map != null) {
            // This is the map's own entry view, not a copy, so later puts and removes show through
            // it; with no map, a new empty set is returned.
            set = map.entrySet();
        }
        lock.readLock().unlock();
        return set;
    }

    public void put(K key, V value) {
        // Null values are ignored, so a null from get always means absent or collected.
        if (value == null) {
            return;
        }
        lock.writeLock().lock();
        Map<K, V> map = (Map) cache.get();
        if (map == null) {
            cache = createMap();
            // The fresh map is held only through the soft reference, so it is checked again before
            // use.
            map = cache.get();
        }
        if (map != null) {
            map.put(key, value);
        }
        lock.writeLock().unlock();
    }

    public V remove(K key) {
        V value = null;
        lock.writeLock().lock();
        Map<K, V> map = (Map) cache.get();
        if (map != null) {
            value = map.remove(key);
        }
        lock.writeLock().unlock();
        return value;
    }

    @Override
    public String toString() {
        // Runs without the lock and returns null, not text, once the map has been collected.
        if (cache == null) {
            return null;
        }
        Map<K, V> map = (Map) cache.get();
        if (map == null) {
            return null;
        }
        return map.toString();
    }
}
