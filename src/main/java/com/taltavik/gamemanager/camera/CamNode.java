package com.taltavik.gamemanager.camera;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A camera node placed in the map (type CAMNODE). It holds how the camera follows its target
 * while the node is in charge: an offset from the target, the lerp per frame, the largest
 * scale, whether the player is kept inside the view and which axes may scroll. Switching to a
 * node eases the current settings towards its target settings.
 */
public class CamNode {

    public static final int TYPE_NODE = 0, TYPE_TELEPORT = 1, TYPE_LEVEL_SELECT = 2;
    public static String[] scrollFunctionNames = {"linear", "easeIn", "easeOut", "easeInOut"};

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

    public String name;
    public int type;
    public Point position;
    public Config currentConfig = new Config();
    public Config targetConfig = new Config();

    /**
     * attributes is the map's ';'-separated key=value list, e.g. "offsetX=0;lerp=0.2;lockScrollX=true".
     */
    public CamNode(String name, int type, float[] pos, DictionaryKeyValue polyMap) {
        this.name = name;
        this.type = type;
        this.position = new Point(pos[0], pos[1], pos.length > 2 ? pos[2] : 0);
        String attributes = polyMap == null ? null : (String) polyMap.get("attributes");
        if (attributes != null && attributes.length() > 0) {
            DictionaryKeyValue values = Utility.parseKeyValues(Utility.splitBy(attributes, ";"), "=");
            targetConfig.offsetX = Float.parseFloat((String) values.get("offsetX", "0"));
            targetConfig.offsetY = Float.parseFloat((String) values.get("offsetY", "0"));
            targetConfig.lerp = Float.parseFloat((String) values.get("lerp", "0.1"));
            targetConfig.scaleMax = Float.parseFloat((String) values.get("scaleMax", "1"));
            targetConfig.isTrapPlayerX = "true".equalsIgnoreCase((String) values.get("isTrapPlayerX"));
            targetConfig.isTrapPlayerY = "true".equalsIgnoreCase((String) values.get("isTrapPlayerY"));
            targetConfig.lockScrollX = (byte) ("true".equalsIgnoreCase((String) values.get("lockScrollX")) ? 1 : -1);
            targetConfig.lockScrollY = (byte) ("true".equalsIgnoreCase((String) values.get("lockScrollY")) ? 1 : -1);
        }
        currentConfig.set(targetConfig);
    }

    /**
     * Takes charge of the camera from previous. The offsets start from the previous node's, and
     * update eases them to this node's own.
     */
    public void switchFrom(CamNode previous) {
        if (previous != null && previous != this) {
            currentConfig.set(previous.currentConfig);
        }
        CameraController.currentNode = this;
    }

    /** Moves the current offsets a lerp step towards the target ones. */
    public void update() {
        currentConfig.offsetX += (targetConfig.offsetX - currentConfig.offsetX) * targetConfig.lerp;
        currentConfig.offsetY += (targetConfig.offsetY - currentConfig.offsetY) * targetConfig.lerp;
        currentConfig.scaleMax = targetConfig.scaleMax;
        currentConfig.lerp = targetConfig.lerp;
        currentConfig.isTrapPlayerX = targetConfig.isTrapPlayerX;
        currentConfig.isTrapPlayerY = targetConfig.isTrapPlayerY;
        currentConfig.lockScrollX = targetConfig.lockScrollX;
        currentConfig.lockScrollY = targetConfig.lockScrollY;
        currentConfig.scrollFunction = targetConfig.scrollFunction;
    }

    public static void deallocateStatic() {
        CameraController.currentNode = null;
    }
}
