/*
 * Links loaded game objects to their parents by name and later releases them. attachAll first
 * stores the name index that parent lookups read, so attachToParent depends on it having run. It
 * then passes every object from the array, the list and the map through attachToParent, skipping
 * null entries in the array and list. release deallocates each object still in the name index and
 * drops both static references.
 */
package com.taltavik.gamemanager;

import core.ObjectArray;
import core.ObjectIterator;
import core.ObjectList;
import core.ObjectMap;
import log.DebugLog;

public abstract class ObjectGraph {

    public static ObjectArray objects;
    public static ObjectMap nameIndex;

    public static void attachAll(ObjectArray allObjects,
                                 ObjectMap allNoIdObjects,
                                 ObjectList idObjects,
                                 ObjectMap idObjectsMap)
    {
        objects = allObjects;
        nameIndex = allNoIdObjects;

        for (int i = 0; i < allObjects.size(); i++)
        {
            GameObject obj = (GameObject) allObjects.get(i);

            if (obj == null)
            {
                continue;
            }
            attachToParent(obj);
        }
        for (int i = 0; i < idObjects.size(); i++)
        {
            GameObject obj = (GameObject) idObjects.get(i);

            if (obj == null)
            {
                continue;
            }
            attachToParent(obj);
        }
        ObjectIterator itr = idObjectsMap.keyIterator();
        while (itr.hasNext())
        {
            GameObject obj = (GameObject) idObjectsMap.get((String) itr.next());
            attachToParent(obj);
        }
    }

    /**
     * Objects with no parentNameFromMap are left alone. A found parent whose name equals the
     * child's is skipped. A missing parent, or one whose ID is -1, is logged as an error instead
     * of attached.
     */
    public static void attachToParent(GameObject child)
    {
        if (child.parentNameFromMap != null)
        {
            GameObject parent = (GameObject) nameIndex.get(child.parentNameFromMap);
            if (parent != null && parent.name.equals(child.name))
            {
                return;
            }
            if (parent != null && parent.ID != -1) {
                parent.addChild(child);
                DebugLog.debug(child + " added as child for " + child.parent);
            } else {
                DebugLog.error("NO PARENT FOUND WITH NAME " + child.parentNameFromMap, (short) 2);
            }
        }
    }

    public static void release()
    {
        objects = null;
        if (nameIndex != null)
        {
            ObjectIterator itr = nameIndex.keyIterator();

            while (itr.hasNext())
            {
                Object key = itr.next();
                // Null values are skipped; the map is cleared only after the key iterator has
                // finished walking it.
                if (nameIndex.get(key) != null)
                    ((GameObject) nameIndex.get(key))._deallocateClass();
            }
            nameIndex.clear();
        }
        nameIndex = null;
    }
}
