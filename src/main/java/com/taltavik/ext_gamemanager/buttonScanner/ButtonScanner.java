/*
 * Finds on-screen clickable objects by probing the screen, builds a bounding Rect for each, and
 * keeps one of them selected with an animated highlight. update is the per-frame entry point:
 * every scanInterval calls it runs scan. scan asks ExtensionGDX.gameListener which object sits at
 * each probed point, grows one Rect per distinct object, and hands the new map to
 * resolveSelection. resolveSelection publishes that map as rectMap and keeps, replaces or clears
 * selectedObject, while select and updateSelectionTween move the focus and ease the values that
 * drawScanner paints. All state is static and shared, and initScreenBounds must run before the
 * first scan because scan and resolveSelection read screenBounds.
 */
package com.taltavik.ext_gamemanager.buttonScanner;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Iterator;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.ArrayList;

public class ButtonScanner {
    public static boolean enabled = true;
    /**
     * Number of update calls between scans; with 20, scan runs on the 20th call and frameCounter
     * then restarts.
     */
    public static int scanInterval = 20;
    public static boolean debugDraw = false;
    /**
     * Step in pixels between probes across empty space; cellHeight is the step between probe rows.
     */
    public static int cellWidth = 20;
    public static int cellHeight = 20;
    /**
     * Object-to-Rect map from the latest finished scan; scan fills a fresh map and swaps it in
     * only in resolveSelection, after every Rect is built and clamped.
     */
    public static DictionaryKeyValue rectMap;
    /**
     * Currently highlighted object; select and updateSelectionTween look up its Rect in rectMap.
     */
    public static Object selectedObject;
    /**
     * Pulse phase, advanced by 5 each frame and wrapped past 360; scale is its sine.
     */
    public static float angle;
    public static float scale;
    /**
     * Eased size and position of the highlight, which trail the selected Rect instead of jumping
     * to it.
     */
    public static float selectedWidth;
    public static float selectedHeight;
    public static float selectedX;
    public static float selectedY;
    /**
     * Area that is scanned, and the limits every Rect is clamped to; initScreenBounds sets it from
     * the ExtensionGDX size.
     */
    public static Rect screenBounds;
    public static int frameCounter;

    /**
     * Empties the published map in place and drops the selection; scan calls this when the
     * listener reports the feature as disabled.
     */
    public static void reset() {
        if (rectMap != null) {
            rectMap.clear();
        }
        selectedObject = null;
    }

    public static void clearSelection() {
        selectedObject = null;
    }

    /**
     * Returns the listed object whose Rect origin lies nearest the (0,0) corner and skips objects
     * that have no Rect. If no object has a Rect, the first entry is returned, so the list must
     * not be empty because get(0) runs before the loop.
     */
    public static Object findClosestButton(ArrayList buttonList, DictionaryKeyValue rectMap) {
        Object bestCandidate = buttonList.get(0);
        float minDistance = Float.MAX_VALUE;

        for (int i = 0; i < buttonList.size(); i++) {
            Rect rect = (Rect) rectMap.get(buttonList.get(i));
            if (rect != null) {
                float distance = PlatformService.distance(0.0f, 0.0f, rect.originX, rect.originY);
                if (distance < minDistance) {
                    bestCandidate = buttonList.get(i);
                    minDistance = distance;
                }
            }
        }

        return bestCandidate;
    }

    public static void initScreenBounds() {
        screenBounds = new Rect(0.0f, 0.0f, ExtensionGDX.getWidth(), ExtensionGDX.getHeight());
    }

    /**
     * Paints the highlight around the selection, with its size multiplied by 1 plus a tenth of
     * scale, so a scale of 0.5 gives 1.05. With debugDraw it also prints the selection and
     * outlines and labels every Rect in rectMap. Exceptions are caught and printed, so a drawing
     * failure does not reach the caller.
     */
    public static void drawScanner(PolygonSpriteBatch polygonSpriteBatch) {
        try {
            if (selectedObject != null) {
                float scaleFactor = 1f + (scale * 0.1f);
                Bitmap.drawHighlight(polygonSpriteBatch, selectedX, selectedY, selectedHeight * scaleFactor, selectedWidth * scaleFactor);
                if (debugDraw) {
                    String className = selectedObject.getClass().getSimpleName();
                    String text = className + " :: " + selectedObject;
                    Bitmap.drawText(polygonSpriteBatch, "selected: " + text + " :: (" + selectedX + ", " + selectedY + ")", 0.0f, 0.0f, 72, 140, 0, 255, 0.7f);
                }
            }

            if (debugDraw && rectMap != null) {
                Iterator iterator = rectMap.keys();
                while (iterator.hasNext()) {
                    Object scannedObject = iterator.next();
                    Rect rect = (Rect) rectMap.get(scannedObject);
                    rect.paint(polygonSpriteBatch);
                    String cName = scannedObject.getClass().getSimpleName();
                    // The hex hash code appended to the class name tells apart several objects of
                    // the same class.
                    cName = cName + "@" + Integer.toHexString(scannedObject.hashCode());
                    Bitmap.drawLabel(polygonSpriteBatch, "" + cName, rect.getX(), rect.getY() + 30, Point.ZERO, 0.5f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one full pass: probes from the top-left of screenBounds row by row until currentY
     * reaches the bottom, then resolves the selection from what was found.
     */
    public static void scan() {
        // When the listener turns the feature off, the published map and the selection are wiped
        // and no scan runs.
        if (!ExtensionGDX.gameListener.isFeatureEnabled()) {
            reset();
            return;
        }

        ArrayList buttonList = new ArrayList();
        DictionaryKeyValue tempRectMap = new DictionaryKeyValue();

        int screenCellX = cellWidth;
        int screenCellY = cellHeight;
        int numHorizontalCells = ExtensionGDX.gameListener.getScreenWidth() / screenCellX;
        int numVerticalCells = ExtensionGDX.gameListener.getScreenHeight() / screenCellX;

        int currentX = 0, currentY = 0;
        currentX = (int) screenBounds.getLeft();
        currentY = (int) screenBounds.getTop();
        Object objectAtCoord;

        do {
            // The object at a point comes from createImage, or from createBitmap if that returns
            // null; a null result or the string "-999" counts as empty space.
            objectAtCoord = ExtensionGDX.gameListener.createImage(0, currentX, currentY);

            if (objectAtCoord == null) {
                objectAtCoord = ExtensionGDX.gameListener.createBitmap(0, currentX, currentY);
            }

            // If Object Is Something Other Than Null Or -999, Extend The Button Rect Bounds
            if (objectAtCoord != null && !objectAtCoord.equals("-999")) {
                Rect rect = (Rect) tempRectMap.get(objectAtCoord);

                // If The Object Is Found For The First Time
                if (rect == null) {
                    // On the first hit of an object, its Rect starts at this point and grows one
                    // pixel at a time left, right, up and down while the probe returns the very
                    // same instance (== identity) inside screenBounds. Only the row and column
                    // through this point are walked; hits in lower rows widen the Rect later
                    // through include.
                    rect = new Rect();
                    rect.originX = currentX;
                    rect.originY = currentY;
                    rect.setObject(objectAtCoord);

                    if (debugDraw) {
                        rect.color = Rect.colorFromHash(objectAtCoord.hashCode());
                    }

                    tempRectMap.put(objectAtCoord, rect);
                    buttonList.add(objectAtCoord);

                    // Scan Left
                    int offset = currentX - 1;
                    Object objectAtCoordR;
                    objectAtCoordR = ExtensionGDX.gameListener.createImage(0, offset, currentY);

                    if (objectAtCoordR == null) {
                        objectAtCoordR = ExtensionGDX.gameListener.createBitmap(0, offset, currentY);
                    }

                    // The walk stops at the first pixel whose probe gives another object or null,
                    // or that lies outside the horizontal bounds.
                    while (objectAtCoordR != null && objectAtCoordR == objectAtCoord && offset >= screenBounds.getLeft() && offset <= screenBounds.getRight()) {
                        rect.include((float) offset, (float) currentY);
                        offset--;
                        objectAtCoordR = ExtensionGDX.gameListener.createImage(0, offset, currentY);
                        if (objectAtCoordR == null) {
                            objectAtCoordR = ExtensionGDX.gameListener.createBitmap(0, offset, currentY);
                        }
                    }

                    // Scan Right
                    offset = currentX + 1;
                    objectAtCoordR = ExtensionGDX.gameListener.createImage(0, offset, currentY);

                    if (objectAtCoordR == null) {
                        objectAtCoordR = ExtensionGDX.gameListener.createBitmap(0, offset, currentY);
                    }

                    while (objectAtCoordR != null && objectAtCoordR == objectAtCoord && offset >= screenBounds.getLeft() && offset <= screenBounds.getRight()) {
                        rect.include((float) offset, (float) currentY);
                        offset++;
                        objectAtCoordR = ExtensionGDX.gameListener.createImage(0, offset, currentY);
                        if (objectAtCoordR == null) {
                            objectAtCoordR = ExtensionGDX.gameListener.createBitmap(0, offset, currentY);
                        }
                    }

                    // Scan Up
                    offset = currentY - 1;
                    objectAtCoordR = ExtensionGDX.gameListener.createImage(0, currentX, offset);

                    if (objectAtCoordR == null) {
                        objectAtCoordR = ExtensionGDX.gameListener.createBitmap(0, currentX, offset);
                    }

                    while (objectAtCoordR != null && objectAtCoordR == objectAtCoord && offset >= screenBounds.getTop() && offset <= screenBounds.getBottom()) {
                        rect.include((float) currentX, (float) offset);
                        offset--;
                        objectAtCoordR = ExtensionGDX.gameListener.createImage(0, currentX, offset);
                        if (objectAtCoordR == null) {
                            objectAtCoordR = ExtensionGDX.gameListener.createBitmap(0, currentX, offset);
                        }
                    }

                    // Scan Down
                    offset = currentY + 1;
                    objectAtCoordR = ExtensionGDX.gameListener.createImage(0, currentX, offset);

                    if (objectAtCoordR == null) {
                        objectAtCoordR = ExtensionGDX.gameListener.createBitmap(0, currentX, offset);
                    }

                    while (objectAtCoordR != null && objectAtCoordR == objectAtCoord && offset >= screenBounds.getTop() && offset <= screenBounds.getBottom()) {
                        rect.include((float) currentX, (float) offset);
                        offset++;
                        objectAtCoordR = ExtensionGDX.gameListener.createImage(0, currentX, offset);
                        if (objectAtCoordR == null) {
                            objectAtCoordR = ExtensionGDX.gameListener.createBitmap(0, currentX, offset);
                        }
                    }

                } else {
                    // If The Object Already Exists In The Rect Map, Just Extend The Existing Rect's Bounds
                    rect.include(currentX, currentY);
                }

                // Set Next Coordinate
                currentX = (int) (rect.getRight() + 1);
                // Probing resumes just past the Rect's right edge, which skips pixels the Rect
                // already covers; past the right bound, the scan wraps to the left edge of the
                // next row, cellHeight lower.
                if (currentX > screenBounds.getRight()) {
                    currentX = (int) screenBounds.getLeft();
                    currentY += screenCellY;
                }

            }

            // If The Object Returned Was Null Or -999. Indicating Empty Space
            else {
                // Empty space advances by cellWidth: with cellWidth 20 and a right bound of 100, x
                // takes 0, 20, ... 100, and 120 wraps back to x 0 on the next row.
                currentX += screenCellX;
                if (currentX > screenBounds.getRight()) {
                    currentX = 0;
                    currentY += screenCellY;
                }
            }

        } while (currentY < screenBounds.getBottom());

        // Now Try To Resolve Selection
        resolveSelection(tempRectMap, buttonList, ExtensionGDX.gameListener.getExtraObject());
    }

    /**
     * Clamps every found Rect to screenBounds, publishes the map as rectMap, and keeps the current
     * selection if the scan found it again. Otherwise the selection is cleared. If preferredObject
     * is non-null, that object is selected when it was scanned, or else the button nearest (0,0)
     * is selected. With a null preferredObject nothing is selected.
     */
    public static void resolveSelection(DictionaryKeyValue tempRectMap, ArrayList buttonList, Object preferredObject) {
        Object[] tempRects = tempRectMap.valuesToArray();
        for (int i = 0; i < tempRects.length; i++) {
            ((Rect) tempRects[i]).clampTo(screenBounds);
        }

        // This must come before the lookups below, because select reads the chosen object's Rect
        // from rectMap.
        rectMap = tempRectMap;

        // If Current Selection Is Still Valid. Keep It
        // Otherwise Clear The Selection
        Rect rect = (Rect) rectMap.get(selectedObject);
        if (selectedObject == null || rect == null) {
            clearSelection();

            if (preferredObject != null) {
                if (tempRectMap.containsKey(preferredObject)) {
                    select(preferredObject);
                } else if (buttonList.count() > 0) {
                    select(findClosestButton(buttonList, tempRectMap));
                }
            }
        }
    }

    /**
     * Makes object the selection, restarts the pulse, snaps the highlight's size and position to
     * its Rect, and moves the focus there. The object must be a key of rectMap, because its Rect
     * is dereferenced directly.
     */
    public static void select(Object object) {
        clearSelection();
        if (object != null) {
            selectedObject = object;
            angle = 0;

            Rect rect = (Rect) rectMap.get(object);
            selectedWidth = rect.getWidth();
            selectedHeight = rect.getHeight();

            selectedX = rect.getX();
            selectedY = rect.getY();

            ExtensionGDX.moveFocusTo(rect.getX(), rect.getY());
        }

    }

    public static void update() {
        // frameCounter is raised before the test, so with a scanInterval of 20 the first scan
        // happens on the 20th call.
        if (++frameCounter == scanInterval) {
            scan();
            frameCounter = 0;
        }
        // Easing runs every frame, while scans run only every scanInterval frames.
        updateSelectionTween();
    }

    /**
     * Each frame moves the focus to the selected Rect, advances the pulse, and eases the highlight
     * size toward the Rect with factor 0.1. The position uses factor 1 when the Rect has a
     * linkedObject and 0.1 otherwise. Nothing happens without a selection or a published map.
     */
    public static void updateSelectionTween() {
        if (selectedObject != null && rectMap != null) {
            Rect rect = (Rect) rectMap.get(selectedObject);
            ExtensionGDX.moveFocusTo(rect.getX(), rect.getY());
            angle = angle + 5;
            // Keeps angle within (0, 360]: a value of 360 stays, and the next step, 365, becomes
            // 5.
            if (angle > 360) angle = angle - 360;
            scale = PlatformService.sin(angle);
            selectedWidth = PlatformService.lerp(selectedWidth, rect.getWidth(), 0.1f);
            selectedHeight = PlatformService.lerp(selectedHeight, rect.getHeight(), 0.1f);
            if (rect.linkedObject != null) {
                selectedX = PlatformService.lerp(selectedX, rect.getX(), 1f);
                selectedY = PlatformService.lerp(selectedY, rect.getY(), 1f);
            } else {
                selectedX = PlatformService.lerp(selectedX, rect.getX(), 0.1f);
                selectedY = PlatformService.lerp(selectedY, rect.getY(), 0.1f);
            }
        }

    }
}
