package com.taltavik.platform;

import java.util.LinkedHashMap;

/**
 * A DictionaryKeyValue that keeps its keys in the order they were first put.
 */
public class LinkedDictionaryKeyValue<K,V> extends DictionaryKeyValue<K,V>
{
	public LinkedDictionaryKeyValue()
	{
		map = new LinkedHashMap();
	}
}
