/*
 * Holds one cell's edges and the objects filed under it. It keeps a raw entity list and a sublist
 * of entities whose ID equals 99913; both are later frozen into arrays. It also keeps maps of
 * polygons, clickables, targetables and entities by UID, plus a set of enemies. Grid.addEntity
 * feeds the lists and Grid.insertEntity feeds the maps through registerEntity. cacheEntityArrays
 * must run before getEntity, getEntityCount or their special counterparts, because the arrays stay
 * null until then.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.camera.CameraController;
import collision.ColliderShape;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import java.util.HashSet;

public class GridCell {
    public int index;
    public int row;
    public int column;
    public float left;
    public float right;
    public float top;
    public float bottom;
    public float centerX;
    public float centerY;
    public boolean isReleasing = false;
    public ArrayList allEntities = new ArrayList();
    public ArrayList specialEntityList = new ArrayList();
    public GameEntity[] entities;
    public GameEntity[] specialEntities;
    public HashSet enemies = new HashSet();
    public DictionaryKeyValue polygons = new DictionaryKeyValue();
    public DictionaryKeyValue entitiesByUid = new DictionaryKeyValue();

    public DictionaryKeyValue targetables = new DictionaryKeyValue();
    public DictionaryKeyValue uidEntities = new DictionaryKeyValue();

    public DictionaryKeyValue getClickables() {
        return clickables;
    }

    public DictionaryKeyValue clickables = new DictionaryKeyValue();

    /**
     * Row and column come from the row-major index: index 6 with 4 columns is row 1, column 2.
     * Halving uses integer division, so a width of 101 puts centerX at left + 50.
     */
    public GridCell(int index, int cols, int cellWidth, int cellHeight, float gridX, float gridY) {
        this.index = index;
        row = index / cols;
        column = index % cols;
        left = gridX + (column * cellWidth);
        right = left + cellWidth;
        top = gridY + (row * cellHeight);
        bottom = top + cellHeight;
        centerX = left + (cellWidth / 2);
        centerY = top + (cellHeight / 2);

    }

    public void addPolygon(ColliderShape poly) {
        polygons.put(poly.id, poly);
    }

    public void addEntity(GameEntity entity) {
        allEntities.add(entity);
        if (entity.ID == 99913) {
            specialEntityList.add(entity);
        }
    }

    /**
     * A clickable entity goes to clickables and never to entitiesByUid; any other non-bullet
     * entity goes to entitiesByUid when shouldAddGameObjectToCell holds. Clickables and
     * targetables store entity.gameObject rather than the entity. The remaining checks are
     * independent, so one entity can land in several collections. The enemy set ignores a repeated
     * add.
     */
    public void registerEntity(GameEntity entity) {
        // special entities added to gridCell
        if (entity.isClickable) {
            clickables.put(entity.UIDInteger, entity.gameObject);
        } else if (!entity.isBullet) {
            if (entity.shouldAddGameObjectToCell()) {
                entitiesByUid.put(entity.UIDInteger, entity);
            }
        }
        if (entity.targetable) {
            targetables.put(entity.UIDInteger, entity.gameObject);
        }

        if (entity.ID == 309) {
            uidEntities.put(entity.UID, entity);
        }

        if (entity.isEnemy) {
            enemies.add(entity);
        }
    }

    /**
     * Snapshots both lists into arrays and empties the lists. Entities added afterwards appear
     * only after the next call, and a call with nothing added leaves empty arrays.
     */
    public void cacheEntityArrays() {
        entities = new GameEntity[allEntities.size()];
        for (int i = 0; i < entities.length; i++) {
            entities[i] = (GameEntity) allEntities.get(i);
        }
        allEntities.clear();

        specialEntities = new GameEntity[specialEntityList.size()];
        for (int i = 0; i < specialEntities.length; i++) {
            specialEntities[i] = (GameEntity) specialEntityList.get(i);
        }
        specialEntityList.clear();
    }

    /**
     * polygons, uidEntities, entitiesByUid and targetables are cleared and then nulled, so their
     * getters return null afterwards. clickables is only cleared; the enemy set, the lists and the
     * arrays are left as they are.
     */
    public void deallocate() {
        if (polygons != null) {
            polygons.clear();
        }
        polygons = null;
        if (entitiesByUid != null) {
            entitiesByUid.clear();
        }
        if (uidEntities != null) {
            uidEntities.clear();
        }
        if (targetables != null) {
            targetables.clear();
        }
        if (clickables != null) {
            clickables.clear();
        }
        uidEntities = null;
        entitiesByUid = null;
        targetables = null;
    }

    public DictionaryKeyValue getPolygons() {
        return polygons;
    }

    public GameEntity getSpecialEntity(int index) {
        return specialEntities[index];
    }

    public GameEntity getEntity(int index) {
        return entities[index];
    }

    public int getSpecialEntityCount() {
        return specialEntities.length;
    }

    // here we are returning all non interactable objects
    public int getEntityCount() {
        return entities.length;
    }

    public HashSet getEnemies() {
        return enemies;
    }

    public DictionaryKeyValue getUidEntities() {
        return uidEntities;
    }

    public DictionaryKeyValue getEntitiesByUid() {
        return entitiesByUid;
    }

    public DictionaryKeyValue getTargetables() {
        return targetables;
    }

    /**
     * Draws the cell's four edges shifted by zoomOffset, using the camera's line width.
     */
    public void drawBounds(PolygonSpriteBatch polyBatch, Point zoomOffset) {

        Bitmap.drawLine(polyBatch, left - zoomOffset.x, top - zoomOffset.y,
                (left - zoomOffset.x), (bottom - zoomOffset.y),
                (int) CameraController.lineWidth, 255, 69, 0, 255);

        Bitmap.drawLine(polyBatch, (right - zoomOffset.x), (top - zoomOffset.y),
                (right - zoomOffset.x), (bottom - zoomOffset.y),
                (int) CameraController.lineWidth, 255, 69, 0, 255);

        Bitmap.drawLine(polyBatch, right - zoomOffset.x, top - zoomOffset.y,
                left - zoomOffset.x, top - zoomOffset.y,
                (int) CameraController.lineWidth, 255, 69, 0, 255);

        Bitmap.drawLine(polyBatch, (right - zoomOffset.x), (bottom - zoomOffset.y),
                (left - zoomOffset.x), (bottom - zoomOffset.y),
                (int) CameraController.lineWidth, 255, 69, 0, 255);
    }
}
