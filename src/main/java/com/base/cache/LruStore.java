package com.base.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map bounded by its entry count: once full, each put drops the least recently used entry.
 * Null values are kept. Every method is synchronized, since the ad queues are read and written
 * from pool threads and a get reorders the entries.
 */
public class LruStore<K, V> {
    private final LinkedHashMap<K, V> map;

    public LruStore(final int maxEntries) {
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxEntries;
            }
        };
    }

    public synchronized V get(Object key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized V remove(Object key) {
        return map.remove(key);
    }

    public synchronized void clear() {
        map.clear();
    }
}
