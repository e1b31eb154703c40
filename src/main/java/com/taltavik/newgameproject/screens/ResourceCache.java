/*
 * Keeps loaded resources by name in two generations, active and inactive, each a one-to-one name
 * and resource BIMap. put makes an entry active. moveActiveToInactive disposes the old inactive
 * generation and demotes every active entry. So a resource that is not put again between two such
 * calls is disposed on the second. get looks in active first, then inactive, and does not promote
 * what it finds.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.debug.Debug;

public class ResourceCache<T> {
    public BIMap activeEntries;
    public BIMap inactiveEntries;

    public String cacheName; // for debugging

    public ResourceCache(Class clazz) {
        try {
            // If the simple name cannot be read, the cache is labelled "NA" in toString.
            cacheName = clazz.getSimpleName();
        } catch(Exception e) {
            cacheName = "NA";
        }


        activeEntries = new BIMap();
        inactiveEntries = new BIMap();
    }

    public boolean containsValue(Object o) {
        return activeEntries.containsValue(o) || inactiveEntries.containsValue(o);
    }

    public boolean containsKey(String name) {
        return activeEntries.containsKey(name) || inactiveEntries.containsKey(name);
    }

    /**
     * Only TextureAtlas and Texture values are disposed; any other value, such as SkeletonData, is
     * just dropped with its map. Failures while disposing are printed and ignored.
     */
    public final void disposeEntry(String name, Object value) {
        Debug.noopTrace("cache miss.. disposing: " + name + " " + value);
        if (value instanceof TextureAtlas) {
            try {
                ((TextureAtlas) value).dispose();
            } catch(Exception e) {
                e.printStackTrace();
            }

        } else if (value instanceof Texture) {
            try {
                ((Texture) value).dispose();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clear() {
        for (Object name : inactiveEntries.keySet() ) {
            disposeEntry((String) name, inactiveEntries.getValue(name));
        }
        inactiveEntries.clear();
        for (Object name : activeEntries.keySet() ) {
            disposeEntry((String) name, activeEntries.getValue(name));
        }
        activeEntries.clear();
    }

    public Object get(String name) {
        if (activeEntries.containsKey(name)) {
             return activeEntries.getValue(name);
        }

        if (inactiveEntries.containsKey(name))
        {
            return inactiveEntries.getValue(name);
        }

        return null;
    }

    /**
     * Removing the name from inactive keeps the next demotion from disposing it; since BIMap is
     * one-to-one, a resource already stored under another name loses that old name.
     */
    public void put (String name, Object res) {
        activeEntries.put(name, res);
        inactiveEntries.remove(name);
    }

    /**
     * Example: a resource put once and never again is inactive after the first call and disposed
     * on the second.
     */
    public void moveActiveToInactive() {
        for (Object name : inactiveEntries.keySet() ) {
            disposeEntry((String) name, inactiveEntries.getValue(name));
        }
        inactiveEntries.clear();

        for (Object name : activeEntries.keySet() ) {
            inactiveEntries.put((String) name, activeEntries.getValue(name));
        }
        activeEntries.clear();
    }

    @Override
    public String toString() {
        return "ResCache: " + cacheName + " " + activeEntries.size() + " " + inactiveEntries.size();
    }
}
