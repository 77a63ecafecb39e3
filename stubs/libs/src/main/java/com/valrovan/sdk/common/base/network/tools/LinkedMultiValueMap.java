/*
 * Stand-in for NoHttp (a relocated HTTP request library); not the library itself.
 * It keeps only the members the SDK calls and hands each request to the relocated OkHttp.
 */
package com.valrovan.sdk.common.base.network.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Keys in insertion order, each with its list of values. */
public class LinkedMultiValueMap<K, V> implements MultiValueMap<K, V> {

    private final Map<K, List<V>> mSource = new LinkedHashMap<>();

    public void add(K key, V value) {
        List<V> values = mSource.get(key);
        if (values == null) {
            values = new ArrayList<>(1);
            mSource.put(key, values);
        }
        values.add(value);
    }

    public void set(K key, V value) {
        mSource.remove(key);
        add(key, value);
    }

    public void remove(K key) {
        mSource.remove(key);
    }

    public V getFirstValue(K key) {
        List<V> values = mSource.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    @Override
    public Set<Map.Entry<K, List<V>>> entrySet() {
        return mSource.entrySet();
    }

    @Override
    public String toString() {
        return mSource.toString();
    }
}
