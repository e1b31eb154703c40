package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * A view of the map: where the camera stands (position, the top-left) and at what scale
 * (screen width over view width). A node's view may name the exit node that takes the camera
 * when the player leaves the node.
 */
public class MapView {

    public Point position;
    public float scale = 1;
    public ExitNode exitNode;

    /** Outlines the view, seen from cameraPosition and moved by offset, in the given colour. */
    public void draw(PolygonSpriteBatch batch, Point cameraPosition, Point offset, int r, int g, int b, int a) {
        if (position == null)
            return;
        float width = GameManager.screenWidth / scale;
        Bitmap.drawRectFloat(batch, position.x - cameraPosition.x + offset.x, position.y - cameraPosition.y + offset.y,
                width, width / CamNode.aspectRatio, r, g, b, a, (int) CameraController.lineWidth);
    }

    public void dispose() {
        position = null;
        exitNode = null;
    }
}
