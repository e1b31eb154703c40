/*
 * Wraps an unsynchronized HashMap with untyped accessors, arrays of keys and values, a key
 * iterator and bulk copy from another ObjectMap. Every method reads or writes the public map
 * field: the arrays are copies taken at call time, while keyIterator wraps an iterator over the
 * live key set.
 */
package collections;

import support.ObjectIterator;

import util.AppUtils;

import java.util.HashMap;
import java.util.Iterator;

public class ObjectMap {

    public HashMap map;
    public boolean enabled = true;


    public ObjectMap() {

        map = new HashMap();
    }

    public void clear() {
        this.map.clear();
    }

    public boolean containsKey(Object key) {
        return this.map.containsKey(key);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    /**
     * Falls back to defaultValue for a missing key and also for a key mapped to null.
     */
    public Object getOrDefault(Object key, Object defaultValue) {
        Object data = this.map.get(key);
        if (data == null) {
            return defaultValue;
        }
        return data;
    }

    public Object[] keys() {
        Iterator itr = map.keySet().iterator();
        Object[] keys = new Object[map.size()];
        int i = 0;
        while (itr.hasNext()) {
            Object arrKey = itr.next();
            keys[i] = arrKey;
            i++;
        }
        return keys;
    }
    /**
     * On an unchanged map, values come out in the same HashMap order as keys() returns them, so
     * equal indices pair a key with its value.
     */
    public Object[] values() {
        Iterator itr = map.values().iterator();
        Object[] values = new Object[map.size()];
        int i = 0;
        while (itr.hasNext()) {
            if (i >= values.length) {
                values = AppUtils.growArray(values, 1);
            }
            Object arrValue = itr.next();
            values[i++] = arrValue;
        }
        return values;
    }

    public ObjectIterator keyIterator() {
        return new ObjectIterator(map.keySet().iterator());
    }

    public void put(Object key, Object value) {
        this.map.containsKey(key);
        this.map.put(key, value);
    }

    /**
     * Copies every entry of otherMap's map into this one; keys present in both end up with
     * otherMap's value.
     */
    public void putAll(ObjectMap otherMap) {
        this.map.putAll(otherMap.map);
    }

    public Object remove(Object key) {
        return this.map.remove(key);
    }

    public int size() {return this.map.size();}

    @Override
    public String toString() {
        return this.map.toString();
    }
}
