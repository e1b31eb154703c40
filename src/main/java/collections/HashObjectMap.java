/*
 * Wraps an unsynchronized HashMap with untyped accessors, a null-aware default lookup, a key
 * snapshot array and a wrapped iterator over the live key set, all acting on the public map field.
 */
package collections;



import java.util.HashMap;
import java.util.Iterator;

public class HashObjectMap {

    public HashMap map;
    public boolean enabled;
    public boolean flag;
    public HashObjectMap() {
        this.enabled = true;
        this.flag = false;
        this.map = new HashMap();
    }

    /**
     * capacity becomes the HashMap's initial capacity; a negative value makes HashMap throw
     * IllegalArgumentException.
     */
    public HashObjectMap(int capacity){
        this.enabled = true;
        this.flag = false;
        this.map = new HashMap(capacity);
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
     * Returns defaultValue both when the key is absent and when it is stored with a null value,
     * unlike Map.getOrDefault, which would return the stored null.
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

    public com.taltavik.platform.Iterator keyIterator() {
        return new com.taltavik.platform.Iterator(map.keySet().iterator());
    }

    public void put(Object key, Object value) {
        this.map.put(key, value);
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
