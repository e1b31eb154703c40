/*
 * Links loaded entities to their parents by name. linkParents stores the entity list and the
 * name-to-entity map in static fields, then links each entity of the main list, the debug list and
 * the UI map. linkParent looks parents up in that stored map, so linkParents must set it first.
 * clearAll deallocates every mapped entity before dropping both references, while deallocate only
 * drops the references.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.ArrayList;

public class ChildParentManager {
    public static ArrayList entityList;
    public static DictionaryKeyValue entityMap;

    public static void clearAll() {
        entityList = null;
        if (entityMap != null) {
            Iterator i = entityMap.iterator2();
            while (i.hasNext()) {
                Object key = i.next();
                // Null values are skipped, and entities are deallocated before the map is cleared
                // so each one still receives _deallocateClass.
                if (entityMap.get(key) != null) {
                    ((GameEntity) entityMap.get(key))._deallocateClass();
                }
            }
            entityMap.clear();
        }
        entityMap = null;
    }

    public static void linkParents(ArrayList entityList, DictionaryKeyValue entityMap, ArrayList debugEntities, DictionaryKeyValue uiEntities) {
        ChildParentManager.entityList = entityList;
        ChildParentManager.entityMap = entityMap;
        for (int i = 0; i < entityList.size(); i++) {
            GameEntity entity = (GameEntity) entityList.get(i);
            if (entity != null) {
                linkParent(entity);
            }
        }

        for (int i = 0; i < debugEntities.size(); i++) {
            GameEntity entity = (GameEntity) debugEntities.get(i);
            if (entity != null) {
                linkParent(entity);
            }
        }

        Iterator i = uiEntities.iterator2();
        while (i.hasNext()) {
            GameEntity uiEntity = (GameEntity) uiEntities.get((String) i.next());
            linkParent(uiEntity);
        }
    }

    public static void linkParent(GameEntity entity) {
        String parentNameFromMap = entity.parentNameFromMap;
        // Entities without a parent name are left unlinked.
        if (parentNameFromMap != null) {
            GameEntity parent = ((GameEntity) entityMap.get(parentNameFromMap));
            if (parent != null) {
                // If the found parent has the same name as the entity, nothing is linked, so a
                // name is never attached under itself.
                if (parent.name.equals(entity.name)) {
                    return;
                }
            }
            // Only a found parent whose ID is not -1 receives the child; otherwise the miss is
            // logged at level 2.
            if (parent != null && (parent.ID != -1)) {
                parent.addChild(entity);
                Debug.logInfo(entity + " added as child for " + entity.parent);
            } else {
                Debug.logWithLevel("NO PARENT FOUND WITH NAME " + entity.parentNameFromMap, (short) 2);
            }
        }
    }

    public static void deallocate() {
        entityList = null;
        entityMap = null;
    }
}
