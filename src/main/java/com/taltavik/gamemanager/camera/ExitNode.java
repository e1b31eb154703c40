package com.taltavik.gamemanager.camera;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A camera node made from a map node named "TeleportNode". Its belongsTo attribute names the
 * node it is the exit of: when the player leaves that node, this one takes the camera.
 */
public class ExitNode extends CamNode {

    public ExitNode(String name, Point origin, DictionaryKeyValue properties, DictionaryKeyValue attributes) {
        super(name, origin, properties, attributes);
    }
}
