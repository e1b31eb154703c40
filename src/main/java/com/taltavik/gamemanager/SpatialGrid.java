/*
 * Describes one rectangular cell of a grid and the entities placed in it. The constructor derives
 * the cell's row, column and edges from a linear cell index. addObject stages entities in lists,
 * registerObject files them into lookup maps keyed by UID, and rebuildArrays turns the staged
 * lists into the arrays that getCount and getObject read. The getters return the live collections,
 * and paintCell draws the cell's outline relative to the camera.
 */
package com.taltavik.gamemanager;

import collision.ColliderShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class SpatialGrid {
    public boolean dirty = false;
    public ArrayList allList = new ArrayList();
    public ArrayList specialList = new ArrayList();
    public ArrayList enemies = new ArrayList();
    public DictionaryKeyValue pendingHits = new DictionaryKeyValue();
    public DictionaryKeyValue cellObjects = new DictionaryKeyValue();
    public DictionaryKeyValue targetables = new DictionaryKeyValue();
    public DictionaryKeyValue id309Map = new DictionaryKeyValue();
    public DictionaryKeyValue clickables = new DictionaryKeyValue();
    /**
     * These arrays stay null until rebuildArrays first runs, so getCount, getObject and their
     * secondary forms must not be called before it.
     */
    public GameEntity[] objects;
    public GameEntity[] secondaryObjects;
    public int totalWidth;
    public int columnCount;
    public int remainder;
    public float left;
    public float right;
    public float top;
    public float bottom;
    public float centerX;
    public float centerY;

    public SpatialGrid(int cellIndex, int columns, int cellWidth, int cellHeight, float originX, float originY) {
        // cellIndex is split row-major, and columns must not be zero: totalWidth keeps the index
        // itself, columnCount gets the row and remainder gets the column. Example: index 7, 3
        // columns, 100x50 cells and origin (0, 0) give row 2, column 1, left 100, right 200, top
        // 100, bottom 150 and centre (150, 125).
        this.totalWidth = cellIndex;
        int row = cellIndex / columns;
        this.columnCount = row;
        int column = cellIndex % columns;
        this.remainder = column;
        float cellLeft = originX + ((float) (column * cellWidth));
        this.left = cellLeft;
        this.right = cellLeft + ((float) cellWidth);
        float cellTop = originY + ((float) (row * cellHeight));
        this.top = cellTop;
        this.bottom = cellTop + ((float) cellHeight);
        // The half sizes use integer division, so a 101-unit-wide cell puts centerX 50 units from
        // the left edge.
        this.centerX = cellLeft + ((float) (cellWidth / 2));
        this.centerY = cellTop + ((float) (cellHeight / 2));
    }

    public void addCollision(ColliderShape colliderShape) {
        // Shapes are keyed by collider id, so a later shape with the same id replaces the earlier
        // one.
        this.pendingHits.put(colliderShape.id, colliderShape);
    }

    public void addObject(GameEntity gameEntity) {
        this.allList.add(gameEntity);
        if (gameEntity.ID == 99913) {
            this.specialList.add(gameEntity);
        }
    }

    public void registerObject(GameEntity gameEntity) {
        // A clickable entity never reaches cellObjects. Clickables and targetables store the
        // entity's gameObject, while the other collections store the entity itself.
        if (gameEntity.isClickable) {
            this.clickables.put(Integer.valueOf(gameEntity.UIDInteger), gameEntity.gameObject);
        } else if (!gameEntity.isBullet && gameEntity.shouldAddGameObjectToCell()) {
            this.cellObjects.put(Integer.valueOf(gameEntity.UIDInteger), gameEntity);
        }
        if (gameEntity.targetable) {
            this.targetables.put(Integer.valueOf(gameEntity.UIDInteger), gameEntity.gameObject);
        }
        if (gameEntity.ID == 309) {
            // This map is keyed by UID, while the other maps use UIDInteger.
            this.id309Map.put(gameEntity.UID, gameEntity);
        }
        if (gameEntity.isEnemy) {
            // enemies is a list, so registering the same enemy twice lists it twice, whereas the
            // maps just overwrite the entry.
            this.enemies.add(gameEntity);
        }
    }

    public void rebuildArrays() {
        this.objects = new GameEntity[this.allList.size()];
        int secondaryIndex = 0;
        int index = 0;
        while (true) {
            GameEntity[] objectArray = this.objects;
            if (index >= objectArray.length) {
                break;
            }
            objectArray[index] = (GameEntity) this.allList.get(index);
            index++;
        }
        // Each rebuild holds only what was added since the previous one because the staging lists
        // are cleared: adding three entities and rebuilding gives a count of 3, then adding one
        // more and rebuilding gives 1.
        this.allList.clear();
        this.secondaryObjects = new GameEntity[this.specialList.size()];
        while (true) {
            GameEntity[] secondaryArray = this.secondaryObjects;
            if (secondaryIndex < secondaryArray.length) {
                secondaryArray[secondaryIndex] = (GameEntity) this.specialList.get(secondaryIndex);
                secondaryIndex++;
            } else {
                this.specialList.clear();
                return;
            }
        }
    }

    public DictionaryKeyValue getClickables() {
        return this.clickables;
    }

    public DictionaryKeyValue getPendingHits() {
        return this.pendingHits;
    }

    public GameEntity getSecondaryObject(int index) {
        return this.secondaryObjects[index];
    }

    public GameEntity getObject(int index) {
        return this.objects[index];
    }

    public int getSecondaryCount() {
        return this.secondaryObjects.length;
    }

    public int getCount() {
        return this.objects.length;
    }

    public ArrayList getEnemies() {
        return this.enemies;
    }

    public DictionaryKeyValue getId309Map() {
        return this.id309Map;
    }

    public DictionaryKeyValue getCellObjects() {
        return this.cellObjects;
    }

    public DictionaryKeyValue getTargetables() {
        return this.targetables;
    }

    public void paintCell(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Each call draws one edge, with the line width taken from CameraController.lineWidth
        // truncated to int and every coordinate shifted by the camera point.
        Bitmap.drawLine(polygonSpriteBatch, this.left - point.x, this.top - point.y, this.left - point.x, this.bottom - point.y, (int) CameraController.lineWidth, 255, 69, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, this.right - point.x, this.top - point.y, this.right - point.x, this.bottom - point.y, (int) CameraController.lineWidth, 255, 69, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, this.right - point.x, this.top - point.y, this.left - point.x, this.top - point.y, (int) CameraController.lineWidth, 255, 69, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, this.right - point.x, this.bottom - point.y, this.left - point.x, this.bottom - point.y, (int) CameraController.lineWidth, 255, 69, 0, 255);
    }
}
