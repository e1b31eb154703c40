/*
 * Keeps a one-to-one map between keys and values in two raw HashMaps, forward from key to value
 * and reverse from value to key, so a lookup from either side is a single hash lookup.
 */
package app.screens;

import java.util.HashMap;
import java.util.Set;

public class BiHashMap
{
    /**
     * Both maps are public; code that edits forward or reverse directly must make the matching
     * change in the other map.
     */
    public HashMap forward = null;
    public HashMap reverse = null;

    public BiHashMap()
    {
        forward = new HashMap();
        reverse = new HashMap();
    }

    public void clear()
    {
        forward.clear();
        reverse.clear();
    }

    public boolean containsKey(Object key)
    {
        return forward.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
        return reverse.containsKey(value);
    }

    public Object get(Object key)
    {
        return forward.get(key);
    }

    public Set keySet()
    {
        return forward.keySet();
    }

    /**
     * Putting a pair evicts the key's old value from reverse and the value's old key from forward,
     * so each value stays tied to one key: put("a",1) then put("b",1) leaves only b mapped to 1.
     */
    public void put(Object key, Object value)
    {
        Object oldValue = forward.put(key, value);
        if(oldValue!=null)
            reverse.remove(oldValue);
        Object oldKey = reverse.put(value, key);
        if(oldKey!=null && !oldKey.equals(key))
            forward.remove(oldKey);
    }

    public void remove(Object key)
    {
        Object value = forward.get(key);
        forward.remove(key);
        if(value!=null)
            reverse.remove(value);
    }

    public int size()
    {
        return forward.size();
    }
}
