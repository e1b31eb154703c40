/*
 * Callbacks for game objects being added, being removed, or firing numbered events with arguments.
 */
package com.taltavik.gamemanager;

public interface GameObjectListener {
    void onObjectAdded(GameObject obj);
    void onObjectRemoved(GameObject obj);
    void onEventFired(int eventID, GameObject emitter, Object[] args);
}
