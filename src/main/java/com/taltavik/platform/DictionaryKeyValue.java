/*
 * Wraps an untyped HashMap with get and put helpers, several aliases for them, and static
 * conversion to and from text of the form {key=value, key=value}. Writing goes through
 * toStringDelimited and reading through parseDelimited; the comma and '=' variants are defaults
 * over them. finish sets locked, which makes release a no-op; otherwise release drops the map.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;

import java.util.HashMap;
import java.util.Set;

public class DictionaryKeyValue<K,V>
{
	public HashMap map;
	/**
	 * Set by finish; while true, release leaves the map in place.
	 */
	public boolean locked = false;				// Flag used to specify the safety of DictionaryKeyValue.
	
	public DictionaryKeyValue()
	{
		map = new HashMap ();
	}
	
	public DictionaryKeyValue(int capacity)
	{
		map = new HashMap (capacity);
	}
	
	public void release()
	{
		if (locked) return;
		map = null;
		locked = false;
	}
	
	public void clear()
	{
		map.clear ();
	}
	
	public boolean containsKey(Object key)
	{
		return map.containsKey (key);
	}

    /**
     * Shallow copy: the new map holds the same key and value objects.
     */
    public DictionaryKeyValue copy()
    {
        DictionaryKeyValue copy = new DictionaryKeyValue();
        Iterator it = iterator2();
        while(it.hasNext())
        {
        	Object k = it.next();
            copy.put (k, get (k));
        }
        return copy;
    }
	
	public V get(Object key)
	{
		return (V) map.get (key);
	}

	public V get(Object key, Object _default) { return getOrDefault(key, _default); }

	/**
	 * A key mapped to null returns the default just as an absent key does.
	 */
	public V getOrDefault(Object key, Object _default)
	{
		Object  o = map.get(key);
		return (V) (o == null ? _default  : o);
	}

	public Object[] keyArray ()
	{
		return map.keySet ().toArray ()  ;
	}

	public Object[] valueArray ()
	{
		// Sized from the map at the start; if the iterator yields more values than that, the array
		// grows one slot per extra value.
		Object[] array = new Object[map.size ()];
		java.util.Iterator items = map.values().iterator();
		for (int i = 0; items.hasNext(); i++) {
			Object o = items.next();
			if (i >= array.length) array = PlatformService.growArray(array, 1); 
			array[i] = o;
		}
		return array;
	}

	public Iterator iterator2()
	{
		return new Iterator (map.keySet().iterator());
	}

	public Iterator keys() { return iterator2(); }

	// Names the callers use for the members above
	public Object[] toArray() { return valueArray(); }

	public Object[] toValueArray() { return valueArray(); }

	public Object[] valuesToArray() { return valueArray(); }

	public Object[] getKeys() { return keyArray(); }

	public void deallocate() { release(); }

	/** Marks the dictionary as complete: release will no longer clear it. */
	public void finish() { locked = true; }

	public Iterator iterator() { return iterator2(); }

	public Object[] values() { return valueArray(); }

	public Iterator keyIterator() { return iterator2(); }

	public Object[] getAllKeys() { return keyArray(); }
	
	/** Pretty prints the dictionary elements on Debug output */
	public void print()
	{
		Object[] keys = keyArray();
		for(int i = 0; i < keys.length; i++) {
			Debug.log(keys[i] + " ==> " + get(keys[i]), (short)1);
		}
	}

	public void put(Object key, Object value)
	{
		map.put (key, value);
	}
	
	public void putAll(DictionaryKeyValue other)
	{
		map.putAll(other.map);
	}

	public Object remove(Object key)
	{
		return map.remove (key);
	}

	public int size()
	{
		return map.size();
	}

	public String toString()
	{
		return map.toString ();
	}

    public static String toStringComma(DictionaryKeyValue d){
        return toStringWithSeparator(d,",");
    }

    public static String toStringWithSeparator(DictionaryKeyValue d, String separator){

        return toStringDelimited(d,separator,"=");
    }

    /**
     * Keys and values are cast to String and trimmed. Example: entries a=1 and b=2 with separator
     * "," give "{a=1, b=2}", in HashMap iteration order.
     */
    public static String toStringDelimited(DictionaryKeyValue d, String separator, String delimiter){
        if(d == null){
            return "{}";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        String separatorWithSpace = separator + " ";
        Set<String> keys = (Set<String>) d.map.keySet();
        for(String key: keys){
            sb.append(key.trim() + delimiter + ((String) d.map.get(key)).trim() + separatorWithSpace);
        }

        // Every entry was followed by separator plus space; the last one is cut here, so an empty
        // map yields "{}".
        if(d.size() > 0){
            sb.delete(sb.length() - separatorWithSpace.length(), sb.length());
        }
        sb.append("}");
        return sb.toString();
    }

    public static String serialize(DictionaryKeyValue d) { return toStringComma(d); }

    public static String serialize(DictionaryKeyValue d, String separator) { return toStringWithSeparator(d, separator); }

    public static DictionaryKeyValue deserialize(String source) { return parseComma(source); }

    public static DictionaryKeyValue parseComma(String source){

        return parseWithSeparator(source,",");
    }

    public static DictionaryKeyValue parseWithSeparator(String source, String separator){

        return parseDelimited(source, separator,"=");
    }

    public static DictionaryKeyValue parseDelimited(String source, String separator, String delimiter){
        DictionaryKeyValue d = new DictionaryKeyValue();
        if(source == null || source.equals("") || source.equals("{}"))
            return d;
        // Every brace is removed, including any inside keys or values.
        source = source.replace("{","");
        source = source.replace("}","");
        // String.split treats separator as a regular expression; the space written after each
        // separator is removed later by trim.
        String[] pairs  = source.split(separator);
        for(int i = 0; i< pairs.length; i++){
            // Limit -1 keeps an empty value, so "a=" gives key a with value "".
            String[] keyValue = pairs[i].split(delimiter, -1);
            d.put(keyValue[0].trim(),keyValue[1].trim());
        }
        return d;
    }
}
