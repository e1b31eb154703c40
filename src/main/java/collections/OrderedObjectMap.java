/*
 * Keeps entries in a LinkedHashMap so keys() returns them in first-insertion order, and logs a
 * debug line whenever put replaces an existing key.
 */
package collections;

import com.taltavik.debug.Debug;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class OrderedObjectMap {
    public LinkedHashMap map;

    public OrderedObjectMap() {
        map = new LinkedHashMap();
    }

    public Object get(Object key) {
        return map.get(key);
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
     * Replacing a key updates its value but keeps its original place in the order.
     */
    public void put(Object key, Object value) {
        if (this.map.containsKey(key)) Debug.log("DictionaryKeyValue: key (" + key + ") exists already, replacing");
        this.map.put(key, value);
    }

    public int size() {return this.map.size();}
}
