/*
 * Decides whether a timeline decoration tied to a parent, a path or a wave keeps updating, by
 * combining several tests against the camera rectangle. The path test builds the axis-aligned box
 * around the path's points and checks whether it overlaps the camera.
 */
package app.entities;
import com.taltavik.gamemanager.decorations.DecorationTimelineFX;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.SpawnerConfig;

public class ParentLinkedSpineEntity extends DecorationTimelineFX {
    public ParentLinkedSpineEntity(SpawnerConfig entityMapInfo) {
        super(entityMapInfo);
        ID = 99915;
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Any parent wave keeps the entity updating wherever it is.
        if (this.parentWave != null) {
            return true;
        }
        boolean updateObjectByParent = false;
        if (this.parent.ID != -1) {
            updateObjectByParent = this.parent.shouldUpdateObject(cameraRect);
        }
        boolean updateObjectByPath = false;
        // The path box is only computed when the parent test has not already said yes.
        if (!updateObjectByParent && this.pathWay != null) {
            updateObjectByPath = isPathInMap(cameraRect);
        }
        boolean updateObjectByEvent = false;
        if (this.currentEntityTimeLineManager != null) {
            updateObjectByEvent = this.currentEntityTimeLineManager.entity.shouldUpdateObject(cameraRect);
        }
        if (!updateObjectByParent && !updateObjectByPath && !updateObjectByEvent && !areObjectBoundsInsideRect(cameraRect)) {
            return false;
        }
        return true;
    }

    /** Whether the box around the path's points overlaps b. */
    private boolean isPathInMap(Rect b) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        // With no points the minimums stay at MAX_VALUE, so the overlap test below returns false.
        for (Point p : pathWay.points) {
            minX = Math.min(minX, p.x); maxX = Math.max(maxX, p.x); minY = Math.min(minY, p.y); maxY = Math.max(maxY, p.y);
        }
        return minX < b.getLeft() + b.getWidth() && maxX > b.getLeft() && minY < b.getBottom() && maxY > b.getTop();
    }
}
