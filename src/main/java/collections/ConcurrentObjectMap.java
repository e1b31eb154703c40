/*
 * Wraps a ConcurrentHashMap in untyped accessors and copies its keys or values into plain arrays
 * on request. Every method, including the keyArray and getAllKeys aliases of keys, works directly
 * on the public map field, so code using the field and code using the methods share one state.
 * ConcurrentHashMap refuses null keys and values, so put, get and containsKey throw
 * NullPointerException on null.
 */
package collections;

import com.taltavik.platform.PlatformService;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentObjectMap<K, V> {
    public ConcurrentHashMap map;

    public ConcurrentObjectMap() {
        map = new ConcurrentHashMap();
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

    public Object[] keyArray() { return keys(); }

    public Object[] getAllKeys() { return keys(); }

    /**
     * The array is sized from map.size() before iterating, but the iterator is weakly consistent:
     * entries added meanwhile take the grow branch, and entries removed meanwhile leave trailing
     * null slots.
     */
    public Object[] keys() {
        Iterator itr = map.keySet().iterator();
        Object[] keys = new Object[map.size()];
        int i = 0;
        while (itr.hasNext()) {
            Object arrKey = itr.next();
            if (i >= keys.length) {
                keys = PlatformService.growArray(keys, 1);
            }
            keys[i] = arrKey;
            i++;
        }
        return keys;
    }
    public Object[] values() {
        Iterator itr = map.values().iterator();
        Object[] values = new Object[map.size()];
        int i = 0;
        while (itr.hasNext()) {
            if (i >= values.length) {
                values = PlatformService.growArray(values, 1);
            }
            Object arrValue = itr.next();
            values[i++] = arrValue;
        }
        return values;
    }

    public void put(Object key, Object value) {
        this.map.put(key, value);
    }

    public Object remove(Object key) {
        if(this.map.containsKey(key)) {
            return this.map.remove(key);
        }
        return null;
    }

    @Override
    public String toString() {
        return this.map.toString();
    }
}
