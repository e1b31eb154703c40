package com.taltavik.gamemanager;

import collision.ColliderShape;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Makes the game's own objects while PolygonMap reads a map: custom objects, GUI entities and
 * game objects from their map entries, and it is told of each entity and collider created.
 */
public interface PolygonMapEntityCreator {
    void createCustomObject(PolygonMap map, DictionaryKeyValue<String, String> entityData, String type);

    void createGUIEntity(PolygonMap map, DictionaryKeyValue<String, String> entityData, String name);

    void createGameObject(PolygonMap map, DictionaryKeyValue<String, String> entityData);

    void onColliderCreatedEvent(ColliderShape collider, DictionaryKeyValue<String, String> entityData);

    void onEntityCreatedEvent(PolygonMap map, GameEntity entity);
}
