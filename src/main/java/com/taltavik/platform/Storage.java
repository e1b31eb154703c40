/*
 * Persists string values through libGDX Preferences split over two files. Keys listed in localKeys
 * go to the local file and are flushed on each write; all others are put into the main file
 * without flushing, marked dirty, and cached until flushCache writes that file. init must run
 * before any other call, and disabled blocks writes, removals and flushes but not reads.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.newgameproject.Game;

import java.util.HashMap;
import java.util.Map;

public class Storage
{
	public static Preferences prefs, localPrefs;
	public static java.util.HashSet localKeys;
	public static boolean dirty;
	public static boolean disabled;

	/**
	 * Holds main-file values saved since the last flushCache; getString checks it first.
	 */
	public static HashMap cache = new HashMap();

	/**
	 * The cached values stay readable after clearing, since saveString already put them in prefs.
	 */
	public static void flushCache()
	{
		if (disabled) return;
		prefs.flush();
		cache.clear();
	}

	/**
	 * Returns the main file's entries only, or null when reading them fails.
	 */
	public static Map getAllEntries()
	{
		Map all = null;

		try
		{
			all =  prefs.get();
		}
		catch (Exception e)
		{
			if (Game.isVerboseLogging) e.printStackTrace();
		}
		return all;
	}

	/**
	 * Creates a fresh cache and an empty local-key set, so no key is local until callers add one,
	 * and opens the main file and the local one named with a _local suffix.
	 */
	public static void init()
	{
		cache = new HashMap();
		localKeys = new java.util.HashSet();

		String appName = "CafeStory".replace(" ", "_");
		prefs = Gdx.app.getPreferences("com.taltavik." + appName);
		localPrefs = Gdx.app.getPreferences("com.taltavik." + appName +"_local");
	}

	/**
	 * Reads keys in localKeys from the local file, others from the main file.
	 */
	public static String getString(String key, String defaultValue)
	{
		// A local key never hits the cache, because saveString caches only main-file keys.
		if (cache.containsKey(key)) return (String) cache.get(key);
		if (localKeys.contains(key)) return localPrefs.getString(key, defaultValue);
		return prefs.getString(key, defaultValue);
	}

	/**
	 * Unlike saveString, removal flushes whichever file holds the key at once.
	 */
	public static void remove(String dataKey)
	{
		if (disabled) return;
		cache.remove(dataKey);
		if (localKeys.contains(dataKey))
		{
			localPrefs.remove(dataKey);
			localPrefs.flush();
		}
		else
		{
			prefs.remove(dataKey);
			prefs.flush();
		}
	}
	
	// Names the callers use for getString and saveString
	public static String get(String key, String defaultValue) { return getString(key, defaultValue); }
	public static String getValue(String key, String defaultValue) { return getString(key, defaultValue); }
	public static String load(String key, String defaultValue) { return getString(key, defaultValue); }
	public static void save(String key, String value) { saveString(key, value); }
	public static void setValue(String key, String value) { saveString(key, value); }

	/**
	 * A main-file write waits in memory until flushCache; a local-key write reaches disk at once.
	 */
	public static void saveString(String key, String value)
	{
		if (disabled) return;
		
		System.out.println("STORAGE_DEbug: saveData"+key);
		if (localKeys.contains(key))
		{
			localPrefs.putString(key, value);
			localPrefs.flush();
		}
		else
		{
			prefs.putString(key, value);
			dirty = true;
			cache.put(key, value);
		}
	}


}
