package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A camera node placed in the map (type CAMNODE). The zone that names it in belongsTo gives its
 * view: where the camera stands and at what scale. While the node holds the camera, each update
 * eases cameraRect towards that view, moved by the node's offsets. The map's ';'-separated
 * key=value attributes set the follow settings, e.g. "offsetY=-100;lerp=0.2;lockScrollX=true".
 */
public class CamNode {

    public static String[] scrollFunctionNames = {"linear", "easeIn", "easeOut", "easeInOut"};
    /** Shared by all nodes: how far the running transition has got, 0 to 1. */
    public static float transitionProgress;
    /** Screen width over screen height; a view is as high as its width over this. */
    public static float aspectRatio = 720f / 1280f;

    /** One set of follow settings. */
    public static class Config {
        public float offsetX, offsetY;
        public float lerp = 0.1f;
        public float scaleMax = 1;
        public boolean isTrapPlayerX, isTrapPlayerY;
        /** 1 locks scrolling on that axis, -1 leaves it free. */
        public byte lockScrollX = -1, lockScrollY = -1;
        public int scrollFunction;

        public void set(Config c) {
            offsetX = c.offsetX;
            offsetY = c.offsetY;
            lerp = c.lerp;
            scaleMax = c.scaleMax;
            isTrapPlayerX = c.isTrapPlayerX;
            isTrapPlayerY = c.isTrapPlayerY;
            lockScrollX = c.lockScrollX;
            lockScrollY = c.lockScrollY;
            scrollFunction = c.scrollFunction;
        }
    }

    /** state 1: the camera stands still on this node's view; 0: a transition is moving it. */
    public static class Tracker {
        public int state = 1;
    }

    public String name;
    public int type;
    public Point origin;
    public DictionaryKeyValue properties;
    /** This node's own view; targetView is the one the camera eases to. */
    public MapView view = new MapView();
    public MapView targetView = view;
    /** The centre of the rect the camera is heading for. */
    public Point focus = new Point();
    public Rect startRect = new Rect(), currentRect = new Rect(), outputRect = new Rect();
    private final Rect area = new Rect();
    public float scale = 1;
    public boolean transitioning, leaving;
    public Config currentConfig = new Config();
    public Config targetConfig = new Config();
    public final Tracker tracker = new Tracker();

    public CamNode(String name, Point origin, DictionaryKeyValue properties, DictionaryKeyValue attributes) {
        this.name = name;
        this.origin = origin;
        this.properties = properties;
        type = Integer.parseInt((String) attributes.get("type", "0"));
        targetConfig.offsetX = Float.parseFloat((String) attributes.get("offsetX", "0"));
        targetConfig.offsetY = Float.parseFloat((String) attributes.get("offsetY", "0"));
        targetConfig.lerp = Float.parseFloat((String) attributes.get("lerp", "0.1"));
        targetConfig.scaleMax = Float.parseFloat((String) attributes.get("scaleMax", "1"));
        targetConfig.isTrapPlayerX = "true".equalsIgnoreCase((String) attributes.get("isTrapPlayerX"));
        targetConfig.isTrapPlayerY = "true".equalsIgnoreCase((String) attributes.get("isTrapPlayerY"));
        targetConfig.lockScrollX = (byte) ("true".equalsIgnoreCase((String) attributes.get("lockScrollX")) ? 1 : -1);
        targetConfig.lockScrollY = (byte) ("true".equalsIgnoreCase((String) attributes.get("lockScrollY")) ? 1 : -1);
        currentConfig.set(targetConfig);
    }

    /**
     * Puts the view rect of v, moved by the current offsets, into r: v.position is its top-left,
     * its width is the screen width over v.scale.
     */
    public void viewRect(MapView v, Rect r) {
        float width = GameManager.screenWidth / v.scale;
        r.set(v.position.x + currentConfig.offsetX, v.position.y + currentConfig.offsetY, width, width / aspectRatio);
    }

    /** The first node takes the camera at once, with no transition. */
    public void activate(CamNode previous) {
        aspectRatio = (float) GameManager.screenWidth / GameManager.screenHeight;
        targetView = view;
        viewRect(view, outputRect);
        currentRect.set(outputRect);
        transitioning = false;
        scale = view.scale;
        CameraController.setActiveNode(this);
        CameraController.cameraRect = outputRect.clone();
    }

    /** Whether the player stands in this node's view; a trapped axis always counts as inside. */
    public boolean isPlayerInside(Rect cameraRect, Point playerPosition) {
        if (view.position == null || playerPosition == null)
            return false;
        Rect r = area;
        viewRect(view, r);
        boolean insideX = currentConfig.isTrapPlayerX || (playerPosition.x >= r.left && playerPosition.x <= r.right);
        boolean insideY = currentConfig.isTrapPlayerY || (playerPosition.y >= r.top && playerPosition.y <= r.bottom);
        return insideX && insideY;
    }

    /** The player is still inside: once he steps out, the node is left. */
    public void stay() {
        leaving = true;
    }

    /** The player has stepped out; an exit node assigned to this node takes the camera. */
    public void leave() {
        leaving = false;
        if (view.exitNode != null)
            view.exitNode.takeOverFrom(this);
    }

    /**
     * Takes the camera from previous: the settings start from previous's and ease to this
     * node's own, and the camera moves from where it stands to this node's view.
     */
    public void takeOverFrom(CamNode previous) {
        if (previous == this)
            return;
        if (previous != null) {
            previous.leaving = false;
            currentConfig.set(previous.currentConfig);
        }
        targetView = view;
        CameraController.setActiveNode(this);
        startTransition(CameraController.cameraRect);
    }

    public void startTransition(Rect fromRect) {
        startRect.set(fromRect);
        currentRect.set(fromRect);
        transitioning = true;
    }

    /** Moves each edge a lerp step towards the target view; ends when within half a unit. */
    public void updateTransition() {
        Rect newRect = new Rect();
        viewRect(targetView, newRect);
        focus.set(newRect.getCenterX(), newRect.getCenterY());
        float lerp = currentConfig.lerp;
        currentRect.set(currentRect.left + (newRect.left - currentRect.left) * lerp,
                currentRect.top + (newRect.top - currentRect.top) * lerp,
                currentRect.getWidth() + (newRect.getWidth() - currentRect.getWidth()) * lerp,
                currentRect.getHeight() + (newRect.getHeight() - currentRect.getHeight()) * lerp);
        if (Math.abs(currentRect.left - newRect.left) < 0.5f && Math.abs(currentRect.top - newRect.top) < 0.5f
                && Math.abs(currentRect.getWidth() - newRect.getWidth()) < 0.5f) {
            currentRect.set(newRect);
            transitioning = false;
        }
        outputRect.set(currentRect);
        scale = targetView.scale;
    }

    /**
     * Per-frame step while this node holds the camera: the offsets ease to the target ones, the
     * transition (or the view itself) gives outputRect, and cameraRect follows it on each axis
     * whose scrolling is not locked.
     */
    public void update() {
        currentConfig.offsetX += (targetConfig.offsetX - currentConfig.offsetX) * targetConfig.lerp;
        currentConfig.offsetY += (targetConfig.offsetY - currentConfig.offsetY) * targetConfig.lerp;
        currentConfig.lerp = targetConfig.lerp;
        currentConfig.scaleMax = targetConfig.scaleMax;
        currentConfig.isTrapPlayerX = targetConfig.isTrapPlayerX;
        currentConfig.isTrapPlayerY = targetConfig.isTrapPlayerY;
        currentConfig.lockScrollX = targetConfig.lockScrollX;
        currentConfig.lockScrollY = targetConfig.lockScrollY;
        currentConfig.scrollFunction = targetConfig.scrollFunction;
        if (transitioning)
            updateTransition();
        else if (targetView.position != null)
            viewRect(targetView, outputRect);
        tracker.state = transitioning ? 0 : 1;

        Rect camera = CameraController.cameraRect;
        float x = currentConfig.lockScrollX == 1 ? camera.left : outputRect.left;
        float y = currentConfig.lockScrollY == 1 ? camera.top : outputRect.top;
        camera.set(x, y, outputRect.getWidth(), outputRect.getHeight());
    }

    /** Outlines this node's view and marks its origin. */
    public void drawDebug(PolygonSpriteBatch batch, Point cameraPosition) {
        if (view.position != null)
            view.draw(batch, cameraPosition, new Point(0, 0), 0, 255, 0, 255);
        Bitmap.drawRectFloat(batch, origin.x - cameraPosition.x - 10, origin.y - cameraPosition.y - 10, 20, 20,
                this == CameraController.activeNode ? 255 : 0, 255, 0, 255, (int) CameraController.lineWidth);
    }

    /** Screen-space notes on the node holding the camera. */
    public void drawOverlay(PolygonSpriteBatch batch) {
        Bitmap.drawString(batch, "CamNode: " + name + (transitioning ? " (moving)" : ""), 0, 480, 66, 133, 244, 255);
    }

    public void dispose() {
        if (view != null)
            view.dispose();
        view = targetView = null;
        focus = null;
        startRect = currentRect = outputRect = null;
    }

    public static void deallocateStatic() {
        transitionProgress = 0;
    }
}
