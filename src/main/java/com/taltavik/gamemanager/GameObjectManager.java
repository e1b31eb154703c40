/*
 * Holds the shared object list and message queue as static fields and frees them between uses.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

public class GameObjectManager {
    static public ArrayList objects;
    static public MessageQueue messageQueue;

    public static void clearReferences() {
        objects = null;
        messageQueue = null;
    }

    /**
     * Frees each non-null entry, which must be a GameObject, through _deallocateClass, then drops
     * both fields. clearReferences only drops the fields without freeing anything.
     */
    public static void deallocateObjects() {
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i) != null) {
                    ((GameObject) objects.get(i))._deallocateClass();
                }
            }
            objects.clear();
        }
        objects = null;

        if (messageQueue != null) {
            messageQueue.clear();
        }
        messageQueue = null;
    }

    public void deallocate() {
        // Unlike deallocateObjects, this keeps the emptied objects list and needs both fields to
        // be non-null.
        objects.clear();
        messageQueue.primaryQueue.clear();
        messageQueue = null;
    }
}
