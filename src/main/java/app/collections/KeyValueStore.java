/*
 * Wraps a ConcurrentHashMap behind get, put and clear, and adds a keys method that returns every
 * key in sorted order.
 */
package app.collections;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class KeyValueStore
{
	public ConcurrentHashMap entries;

	public KeyValueStore()
	{
		entries = new ConcurrentHashMap();
	}

	public void clear()
	{
		entries.clear();
	}

	public Object get(Object key)
	{
		return entries.get(key);
	}

	public Object[] keys()
	{
		// Copying the entries into a TreeMap sorts the keys by their natural order, so the stored
		// keys must be mutually Comparable or this copy throws ClassCastException.
		TreeMap sortedMap = new TreeMap(entries);
		Iterator iter = sortedMap.keySet().iterator();
		Object[] keys = new Object[sortedMap.size()];

		int index = 0;

		while (iter.hasNext())
		{
			Object key = iter.next();
			keys[index++] = key;
		}
		return keys;
	}

	public void put(Object key, Object value)
	{
		entries.put(key, value);
	}

	@Override
	public String toString()
	{
		return entries.toString();
	}
}
