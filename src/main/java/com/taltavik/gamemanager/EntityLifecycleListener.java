package com.taltavik.gamemanager;

/**
 * Told when an entity is created or destroyed, and of the events an entity raises (an event
 * code and the objects linked to it).
 */
public interface EntityLifecycleListener {
    void onEntityCreated(GameEntity entity);

    void onEntityDestroyed(GameEntity entity);

    void onEntityEvent(int eventCode, GameEntity entity, Object[] linkedObjects);
}
