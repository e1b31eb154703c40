/*
 * Splits a rectangular world area into row-major cells, so that collider shapes and entities can
 * be filed under every cell their bounding box touches. It also turns camera-sized regions into
 * lists of cell indices. addPolygon, addEntity and insertEntity read or clamp a bounding box, ask
 * getCellIdsForBounds for the covered indices and hand the object to each GridCell. tempRect is
 * shared scratch space for the camera queries. deallocate walks cells, so it must run before
 * releaseResources, which nulls them.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import collision.ColliderShape;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.PlatformService;

public class Grid {
    public int cellWidth;
    public int cellHeight;
    public int rowCount = 1;
    public int columnCount = 1;
    public float gridX;
    public float gridY;
    public float gridHeight;
    public float gridWidth;
    public GridCell[] cells;
    public boolean isReleasing = false;

    public Grid(float x, float y, float width, float height) {

        this.cellWidth = (int) (GameManager.screenWidth * 1.2f);
        this.cellHeight = (int) (GameManager.screenHeight * 1.2f);

        this.gridX = x;
        this.gridY = y;
        this.gridHeight = height;
        this.gridWidth = width;
        // These replace the screen-based sizes set above. For any positive size each count becomes
        // 1: a width of 1000.5 gives cellWidth 1001 and columnCount ceil(1000.5 / 1001) = 1.
        cellHeight = (int) Math.ceil(height);
        cellWidth = (int) Math.ceil(width);
        rowCount = (int) Math.ceil((height / cellHeight));
        columnCount = (int) Math.ceil((width / cellWidth));
        cells = new GridCell[rowCount * columnCount];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new GridCell(i, columnCount, cellWidth, cellHeight, x, y);
        }
    }

    /**
     * The isReleasing flag makes a nested call return at once. Afterwards cells is null, so any
     * method that walks or indexes cells fails.
     */
    public void releaseResources() {
        if (isReleasing) {
            return;
        }
        isReleasing = true;
        cells = null;

        if (tempRect != null) {
            tempRect.releaseResources();
        }
        tempRect = null;
        isReleasing = false;
    }

    /**
     * Mutates the shape's bounds so they lie one unit inside the grid edges, stores the covered
     * indices in poly.boundIds and skips indices outside the cell array.
     */
    public void addPolygon(ColliderShape poly) {
        if (poly.minX < gridX) {
            poly.minX = gridX + 1;
        }
        if (poly.maxX > gridX + gridWidth) {
            poly.maxX = gridX + gridWidth - 1;
        }
        if (poly.minY < gridY) {
            poly.minY = gridY + 1;
        }
        if (poly.maxY > gridY + gridHeight) {
            poly.maxY = gridY + gridHeight - 1;
        }

        poly.boundIds = getCellIdsForBounds(poly.minX, poly.maxX, poly.minY, poly.maxY);
        for (int i = 0; i < poly.boundIds.length; i++) {
            int cellID = poly.boundIds[i];
            if (cellID >= 0 && cellID < cells.length) {
                cells[cellID].addPolygon(poly);
            }
        }
    }

    /**
     * Clamps the edges as addPolygon does. A negative index is skipped, and an index past the
     * array end throws; the exception is caught, logged and turned into setRemove(true).
     * entity.cellID receives every computed index, including skipped ones.
     */
    public void addEntity(GameEntity entity) {
        if (entity.left < gridX) {
            entity.left = gridX + 1;
        }
        if (entity.right > gridX + gridWidth) {
            entity.right = gridX + gridWidth - 1;
        }
        if (entity.top < gridY) {
            entity.top = gridY + 1;
        }
        if (entity.bottom > gridY + gridHeight) {
            entity.bottom = gridY + gridHeight - 1;
        }

        int[] cIDs = getCellIdsForBounds(entity.left, entity.right, entity.top, entity.bottom);
        for (int i = 0; i < cIDs.length; i++) {
            try {
                int cellID = cIDs[i];
                if (cellID >= 0) {
                    cells[cellID].addEntity(entity);
                }
            } catch (Exception e) {
                Debug.logInfo("Not inside grid Name " + entity.name);
                entity.setRemove(true);
            }
        }
        entity.cellID = cIDs;
    }

    /**
     * Unlike addEntity, this does not clamp the bounds. A huge box can make getCellIdsForBounds
     * request an enormous array; the OutOfMemoryError is caught and the entity keeps an empty
     * cellID array. cellID is assigned before the shouldAddGameObjectToCell check, so unregistered
     * entities still record their cells.
     */
    public void insertEntity(GameEntity gameObject) {
        int[] cellIds = new int[0];
        try {
            cellIds = getCellIdsForBounds(gameObject.left, gameObject.right, gameObject.top, gameObject.bottom);
        } catch (OutOfMemoryError e) {
            Debug.logInfo("getCellIDForPolygon ERROR: " + gameObject);
            GameError.logError("BoundingBox possibly missing: " + gameObject
                    + ", " + gameObject.animation.spineSkeleton.resources.name + ", anim: " + PlatformService.getStringFromID(gameObject.animation.currentAnimation));
            if (Game.isVerboseLogging) e.printStackTrace();
        }

        gameObject.cellID = cellIds;
        if (!gameObject.shouldAddGameObjectToCell()) {
            return;
        }
        for (int i = 0; i < cellIds.length; i++) {
            int cellID = cellIds[i];
            if (cellID >= 0 && cellID < cells.length) {
                cells[cellID].registerEntity(gameObject);
            }
        }
    }

    public void deallocate() {
        for (int i = 0; i < cells.length; i++) {
            cells[i].deallocate();
        }
    }

    public Rect tempRect = new Rect();

    /**
     * Keeps the camera rectangle's size but moves it to (x, y), returning the cells a camera-sized
     * view there would cover. It overwrites tempRect, which getCameraCellIds also uses.
     */
    public int[] getCellIdsAtPoint(float x, float y) {
        CameraController.fillCameraRect(tempRect);
        tempRect.setPosition(x, y);
        int IdsAtPoint[] = getCellIdsForBounds(tempRect.getLeft(), tempRect.getRight(), tempRect.getTop(), tempRect.getBottom());
        return IdsAtPoint;
    }

    public GridCell getCell(int index) {
        return cells[index];
    }

    /**
     * Row-major index with truncation toward zero. With gridX 0, cell size 100 and columnCount 4,
     * the point (250, 130) gives column 2, row 1 and index 2 + 1 * 4 = 6. An offset between -1 and
     * 0 also truncates to 0.
     */
    public int getCellIndex(float x, float y) {
        int cellX = (int) ((x - gridX) / cellWidth);
        int cellY = (int) ((y - gridY) / cellHeight);
        return cellX + (cellY * columnCount);
    }

    /**
     * Three corners are sampled, whatever the variable names say: the first is left-top, the
     * second left-bottom, the third right-top. The column span is the index gap between left-top
     * and right-top, and the row span is the left-top to left-bottom gap divided by columnCount.
     * Indices are emitted column by column. With columnCount 4, corners 1, 9 and 3 give resX 3,
     * resY 2 and [1, 5, 2, 6, 3, 7].
     */
    public int[] getCellIdsForBounds(float left, float right, float top, float bottom) {
        int topRightCellID = getCellIndex(left, top);// left top
        int bottomLeftCellID = getCellIndex(left, bottom); // bottom left
        int topBottomCellID = getCellIndex(right, top);
        if (topRightCellID == bottomLeftCellID && bottomLeftCellID == topBottomCellID) {
            return new int[]{topRightCellID};
        }
        int resX = Math.abs(topRightCellID - topBottomCellID) + 1;
        int resY = Math.abs(topRightCellID - bottomLeftCellID) / columnCount + 1;
        int resultLength = resX * resY;
        int[] resultIds = new int[resultLength];
        int count = 0;
        for (int i = 0; i < resX; i++) {
            resultIds[count] = topRightCellID;
            count++;
            int lastCellId = topRightCellID;
            for (int j = 1; j < resY; j++) {
                lastCellId += columnCount;
                resultIds[count] = lastCellId;
                count++;
            }
            topRightCellID += 1;//Next Cell
        }
        return resultIds;
    }

    public int[] getCameraCellIds() {
        CameraController.fillCameraRect(tempRect);
        int IdsAtPoint[] = getCellIdsForBounds(tempRect.getLeft(), tempRect.getRight(), tempRect.getTop(), tempRect.getBottom());
        return IdsAtPoint;
    }

    /**
     * Debug outline of every cell, shifted by zoomOffset.
     */
    public void paintCells(PolygonSpriteBatch polyBatch, Point zoomOffset) {
        for (int i = 0; i < cells.length; i++) {
            cells[i].drawBounds(polyBatch, zoomOffset);
        }

    }

}
