/*
 * Two-way map that pairs each key with one value and each value with one key, keeping a forward
 * and a reverse HashMap in step.
 */
package com.taltavik.newgameproject.screens;

import java.util.HashMap;
import java.util.Set;

public class BIMap<K, V>
{

	public HashMap forwardMap;
	public HashMap reverseMap;

	public BIMap()
	{
		forwardMap = new HashMap();
		reverseMap = new HashMap();
	}

	public void clear()
	{
		forwardMap.clear();
		reverseMap.clear();
	}

	public boolean containsKey(Object key)
	{
		return forwardMap.containsKey(key);
	}

	public boolean containsValue(Object value)
	{
		return reverseMap.containsKey(value);
	}

	public Object getValue(Object key)
	{
		return forwardMap.get(key);
	}

	public Set keySet()
	{
		return forwardMap.keySet();
	}

	/**
	 * Example: after put(a,1), put(a,2) drops 1 from the reverse map; a later put(b,2) then drops
	 * a from the forward map.
	 */
	public void put(Object key, Object value)
	{
		Object oldValue = forwardMap.put(key, value);
		if (oldValue != null)
		{
			reverseMap.remove(oldValue);
		}
		Object oldKey = reverseMap.put(value, key);
		if (oldKey != null && !oldKey.equals(key))
		{
			forwardMap.remove(oldKey);
		}
	}

	public void remove(Object key)
	{
		Object val = forwardMap.get(key);
		forwardMap.remove(key);
		if (val != null)
		{
			reverseMap.remove(val);
		}
	}

	public int size()
	{
		return forwardMap.size();
	}

}
