/*
 * Holds loaded assets by name in two generations, current and previous, and disposes the ones that
 * go unused. put stores an asset in the current generation, and get looks in current first, then
 * previous, without moving anything. rotate disposes everything still in previous, then moves all
 * current entries into previous. So an asset not put again between two rotations is disposed on
 * the second one. clearAll disposes both generations at once.
 */
package app.screens;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import core.DebugLog;

public class ResCache
{
    public BiHashMap currentCache = null;
    public BiHashMap previousCache = null;
    public String name;

    /**
     * The name appears only in toString; it falls back to "NA" if the class name cannot be read.
     */
    public ResCache(Class c)
    {
        try
        {
            name = c.getSimpleName();
        } catch (Exception e)
        {
            name = "NA";
        }
        currentCache = new BiHashMap();
        previousCache = new BiHashMap();
    }


    /**
     * Checks the object as a value through each map's reverse side, so the lookup is by object
     * equality rather than by name.
     */
    public boolean contains(Object obj)
    {
        if (currentCache.containsValue(obj))
            return true;
        if (previousCache.containsValue(obj))
            return true;
        return false;
    }

    public boolean containsKey(String name)
    {
        if (currentCache.containsKey(name))
            return true;
        if (previousCache.containsKey(name))
            return true;
        return false;
    }

    /**
     * Disposes only TextureAtlas and Texture objects; any other object, such as skeleton data, is
     * logged and left alone. Exceptions from dispose are printed and swallowed, so one failure
     * never stops a sweep.
     */
    public final void disposeAsset(String name, Object obj)
    {
        DebugLog.print("cache miss.. disposing: " + name + " " + obj);
        if (obj instanceof TextureAtlas)
        {
            try
            {
                TextureAtlas ta = (TextureAtlas) obj;
                ta.dispose();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (obj instanceof Texture)
        {
            try
            {
                Texture t = (Texture) obj;
                t.dispose();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    //ends the cache here
    public void clearAll()
    {
        //clear previous cache
        for (Object name : previousCache.keySet())
        {
            String st = (String) name;
            Object o = previousCache.get(name);
            disposeAsset(st, o);
        }
        previousCache.clear();

        //clear current cache
        for (Object name : currentCache.keySet())
        {
            String st = (String) name;
            Object o = currentCache.get(name);
            disposeAsset(st, o);
        }
        currentCache.clear();
    }

    public Object get(String name)
    {
        if (currentCache.containsKey(name))
            return currentCache.get(name);
        if (previousCache.containsKey(name))
            return previousCache.get(name);
        return null;
    }

    /**
     * Removing the name from previous keeps the next rotate from disposing an asset that is in use
     * again.
     */
    public void put(String name, Object obj)
    {
        currentCache.put(name, obj);
        previousCache.remove(name);
    }

    public void rotate()
    {
        //making previous cache blank
        //need to dispose the non used textures and atlases
        for (Object name : previousCache.keySet())
        {
            String st = (String) name;
            Object o = previousCache.get(name);
            disposeAsset(st, o);
        }
        previousCache.clear();

        for (Object name : currentCache.keySet())
        {
            previousCache.put(name, currentCache.get(name));
        }
        currentCache.clear();
    }

    public String toString()
    {
        return "ResCache: " + name + " " + currentCache.size() + " " + previousCache.size();
    }
}
