package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Static camera of the level map. camRect is the part of the world the screen shows, in world
 * units; its width sets the zoom (screen width over camRect width). The map's CAMRECT objects
 * are kept in cameraRects by name and the first one becomes the camera; CAMNODE objects become
 * CamNodes, and the current node says how the camera follows its target. Every frame update moves
 * camRect, writes the map offset and tells the listeners.
 */
public class CameraController {

    /** Tracker state 1: the camera did not move in the last update; 0: it moved. */
    public static class Tracker {
        public int state = 1;
    }

    private static final CameraController instance = new CameraController();
    public final Tracker tracker = new Tracker();

    public static PolygonMap polygonMap;
    /** The map camera rects by name, in the order they were added. */
    public static DictionaryKeyValue cameraRects = new DictionaryKeyValue();
    /** The map camera rect in use (the first CAMRECT); camera is the same rect. */
    public static Rect camera, activeCamera;
    /** What the screen shows, in world units. */
    public static Rect camRect;
    /** The view rect of a recording being played back. */
    public static Rect viewBounds;
    public static DictionaryKeyValue nodes = new DictionaryKeyValue();
    public static CamNode currentNode;
    public static GameEntity followTarget;
    public static ArrayList listeners = new ArrayList();

    public static boolean enabled = true, locked, tracking = true, manualControl;
    public static boolean showDebug;
    /** Debug outlines stay about 2 screen pixels wide whatever the zoom. */
    public static float lineWidth = 2, lineThickness = 2;
    /** Extra zoom on top of camRect, changed by the debug zoom keys. */
    public static float zoom = 1;
    public static int pendingKey = -1;

    private static long shakeStart, shakeEnd;
    private static float shakeMagnitude, shakeOffset;
    private static int shakeDirection = 1;

    public static CameraController getInstance() {
        return instance;
    }

    /**
     * A CAMRECT object: position plus the box around its vertices. The first rect added becomes
     * the camera and what the screen shows.
     */
    public static void addCameraRect(float[] position, DictionaryKeyValue polyMap) {
        float[][] vertices = Utility.parseFloatMatrix(Utility.splitBy((String) polyMap.get("vertices"), "),("));
        Rect rect = new Rect();
        rect.set(position[0] + vertices[0][0], position[1] + vertices[0][1], 0, 0);
        for (int i = 1; i < vertices.length; i++) {
            rect.include(position[0] + vertices[i][0], position[1] + vertices[i][1]);
        }
        String name = (String) polyMap.get("name");
        cameraRects.put(name == null ? "camRect" + cameraRects.size() : name, rect);
        if (camera == null) {
            camera = activeCamera = rect;
            camRect = rect.clone();
            polygonMap = PolygonMap.getInstance();
        }
    }

    public static CamNode addNode(float[] position, DictionaryKeyValue polyMap) {
        return putNode(new CamNode((String) polyMap.get("name"), CamNode.TYPE_NODE, position, polyMap));
    }

    public static CamNode addTeleportNode(float[] position, DictionaryKeyValue polyMap) {
        return putNode(new CamNode((String) polyMap.get("name"), CamNode.TYPE_TELEPORT, position, polyMap));
    }

    public static CamNode addLevelSelectNode(float[] position, DictionaryKeyValue polyMap) {
        return putNode(new CamNode((String) polyMap.get("name"), CamNode.TYPE_LEVEL_SELECT, position, polyMap));
    }

    private static CamNode putNode(CamNode node) {
        nodes.put(node.name, node);
        // The first node takes charge.
        if (currentNode == null) currentNode = node;
        return node;
    }

    public static CamNode getNode(String name) {
        return (CamNode) nodes.get(name);
    }

    public static CamNode getCurrentNode() {
        return currentNode;
    }

    /** Jumps to the node whose name has the given id (PlatformService.stringToId). */
    public static void moveToAnchor(int nameId, String debugInfo) {
        Object[] all = nodes.valueArray();
        for (int i = 0; i < all.length; i++) {
            CamNode node = (CamNode) all[i];
            if (PlatformService.stringToId(node.name) == nameId) {
                node.switchFrom(currentNode);
                if (camRect != null) {
                    camRect.setPosition(node.position.x - camRect.getWidth() / 2, node.position.y - camRect.getHeight() / 2);
                }
                if (debugInfo != null) Debug.log("Camera anchor " + node.name + " " + debugInfo);
                return;
            }
        }
    }

    public static void addListener(CameraEventListerner listener) {
        listeners.add(listener);
    }

    public static void setFollowTarget(GameEntity target) {
        followTarget = target;
    }

    public static void setTargetObject(GameEntity target) {
        setFollowTarget(target);
    }

    public static void setPlayer(GameEntity player) {
        setFollowTarget(player);
    }

    public static void setTracking(boolean on) {
        tracking = on;
    }

    public static void setManualControl(boolean on) {
        manualControl = on;
    }

    public static void lockCamera() {
        locked = true;
    }

    public static void unlockCamera() {
        locked = false;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static boolean isInitialized() {
        return camRect != null;
    }

    public static boolean isReady() {
        return isInitialized();
    }

    public static boolean isEnabled() {
        return enabled && isInitialized();
    }

    public static boolean isActive() {
        return isEnabled() && !locked;
    }

    /**
     * Shakes the view up and down: after delayMs, for durationMs, with an amplitude falling from
     * magnitude to 0.
     */
    public static void shake(int delayMs, float magnitude, int durationMs) {
        shakeStart = PlatformService.currentTimeMillis() + delayMs;
        shakeEnd = shakeStart + durationMs;
        shakeMagnitude = magnitude;
    }

    /** A short shake started by a Spine event; direction 1 or -1 picks the first way it moves. */
    public static void spineShake(float magnitude, int direction, String debugInfo) {
        shakeDirection = direction;
        shake(0, magnitude, 300);
        if (debugInfo != null) Debug.log("spineShake " + debugInfo);
    }

    /**
     * Per-frame step. The current node eases its settings; when tracking a target, the view
     * centre moves a lerp step towards the target plus the node offset on each axis that is not
     * locked. Then the shake is added, the map offset is set so that camRect fills the screen,
     * and the listeners follow.
     */
    public static void update() {
        if (camRect == null) return;
        float oldX = camRect.left, oldY = camRect.top;
        if (currentNode != null) currentNode.update();
        if (!locked && tracking && !manualControl && followTarget != null && followTarget.position != null) {
            CamNode.Config config = currentNode != null ? currentNode.currentConfig : null;
            float lerp = config != null ? config.lerp : 0.1f;
            float targetX = followTarget.position.x + (config != null ? config.offsetX : 0);
            float targetY = followTarget.position.y + (config != null ? config.offsetY : 0);
            float x = camRect.getCenterX(), y = camRect.getCenterY();
            if (config == null || config.lockScrollX != 1) x += (targetX - x) * lerp;
            if (config == null || config.lockScrollY != 1) y += (targetY - y) * lerp;
            camRect.setPosition(x - camRect.getWidth() / 2, y - camRect.getHeight() / 2);
        }
        instance.tracker.state = (camRect.left == oldX && camRect.top == oldY) ? 1 : 0;

        long now = PlatformService.currentTimeMillis();
        float shakeY = 0;
        if (now >= shakeStart && now < shakeEnd) {
            float progress = (float) (now - shakeStart) / (shakeEnd - shakeStart);
            shakeDirection = -shakeDirection;
            shakeY = shakeDirection * shakeMagnitude * (1 - progress);
        }
        shakeOffset = shakeY;

        updateZoom();
        PolygonMap map = PolygonMap.getInstance();
        if (map != null && map.mapOffset != null) {
            map.mapOffset.x = camRect.getCenterX() - GameManager.textX / 2f;
            map.mapOffset.y = camRect.getCenterY() - GameManager.frameCounter / 2f + shakeOffset;
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((CameraEventListerner) listeners.get(i)).updateFollowCamera();
        }
    }

    public static void updateCamera() {
        update();
    }

    /** Held debug keys 108 and 107 zoom in and out by 1% a frame. */
    private static void updateZoom() {
        if (pendingKey != -1 && Debug.debugEnabled) {
            if (pendingKey == 108) zoom *= 1.01f;
            else if (pendingKey == 107) zoom *= 0.99f;
        }
        lineWidth = lineThickness = Math.max(1, (int) (2.0f / getScale()));
    }

    /** Screen pixels per world unit. */
    public static float getScale() {
        return camRect == null || camRect.getWidth() == 0 ? 1 : GameManager.textX / camRect.getWidth() * zoom;
    }

    public static void onKeyPressed(int keyCode) {
        if (!Debug.debugEnabled) return;
        if (keyCode == 104) showDebug = !showDebug;
        else pendingKey = keyCode;
    }

    public static void onKeyReleased(int keyCode) {
        if (keyCode == pendingKey) pendingKey = -1;
    }

    /** Puts the camera view into r. */
    public static void copyCameraRect(Rect r) {
        if (camRect != null) r.set(camRect);
    }

    public static void fillCameraRect(Rect r) {
        copyCameraRect(r);
    }

    public static void getBounds(Rect r) {
        copyCameraRect(r);
    }

    public static void copyBoundsTo(Rect r) {
        copyCameraRect(r);
    }

    /** The view shows bounds from now on. */
    public static void setBounds(Rect bounds) {
        if (camRect == null) camRect = new Rect();
        camRect.set(bounds);
    }

    /** Widens r by the debug zoom, about its centre, so it covers what the zoomed screen shows. */
    public static void applyZoom(Rect r) {
        if (zoom != 1) r.scaleBy(1 / zoom);
    }

    public static void applyZoomTo(Rect r) {
        applyZoom(r);
    }

    public static float getLeft() { return camRect.left; }
    public static float getTop() { return camRect.top; }
    public static float getRight() { return camRect.right; }
    public static float getBottom() { return camRect.bottom; }
    public static float getWidth() { return camRect.getWidth(); }
    public static float getHeight() { return camRect.getHeight(); }
    public static float getCenterX() { return camRect.getCenterX(); }
    public static float getCenterY() { return camRect.getCenterY(); }
    public static float getX() { return getLeft(); }
    public static float getY() { return getTop(); }
    public static float getPositionX() { return getLeft(); }
    public static float getPosY() { return getTop(); }
    public static float getViewY() { return getTop(); }
    public static float getLeftX() { return getLeft(); }
    public static float getTopY() { return getTop(); }
    public static float getBottomY() { return getBottom(); }
    public static float getMinX() { return getLeft(); }
    public static float getMaxX() { return getRight(); }
    public static float getMinY() { return getTop(); }
    public static float getMaxY() { return getBottom(); }
    public static float getLeftEdge() { return getLeft(); }
    public static float getRightEdge() { return getRight(); }
    public static float getTopEdge() { return getTop(); }
    public static float getBottomEdge() { return getBottom(); }
    public static float getViewWidth() { return getWidth(); }
    public static float getViewHeight() { return getHeight(); }
    public static float getCameraX() { return getLeft(); }
    public static float getCameraY() { return getTop(); }
    public static float getCameraLeft() { return getLeft(); }
    public static float getCameraRight() { return getRight(); }
    public static float getCameraTop() { return getTop(); }
    public static float getCameraBottom() { return getBottom(); }
    public static float getCameraWidth() { return getWidth(); }
    public static float getCameraHeight() { return getHeight(); }
    public static float getCameraCenterX() { return getCenterX(); }
    public static float getCameraCenterY() { return getCenterY(); }

    /** With debug on, the view outline in world space (drawn through the map offset). */
    public static void paint(PolygonSpriteBatch batch) {
        if (showDebug && camRect != null && PolygonMap.getInstance() != null) {
            renderDebug(batch, PolygonMap.getInstance().mapOffset);
        }
    }

    public static void renderDebug(PolygonSpriteBatch batch, Point offset) {
        if (camRect == null) return;
        Bitmap.drawRectFloat(batch, camRect.left - offset.x, camRect.top - offset.y, camRect.getWidth(), camRect.getHeight(), 0, 0, 255, 255, (int) lineWidth);
        Object[] all = nodes.valueArray();
        for (int i = 0; i < all.length; i++) {
            CamNode node = (CamNode) all[i];
            Bitmap.drawRectFloat(batch, node.position.x - offset.x - 10, node.position.y - offset.y - 10, 20, 20, node == currentNode ? 255 : 0, 255, 0, 255, (int) lineWidth);
        }
    }

    /** Forgets the level's camera, nodes, target and listeners. */
    public static void deallocate() {
        cameraRects = new DictionaryKeyValue();
        nodes = new DictionaryKeyValue();
        listeners = new ArrayList();
        camera = activeCamera = camRect = null;
        currentNode = null;
        followTarget = null;
        polygonMap = null;
        locked = manualControl = false;
        tracking = true;
        zoom = 1;
        shakeEnd = 0;
    }

    public static void deallocateStatic() {
        deallocate();
    }
}
