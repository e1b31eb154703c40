package com.taltavik.debug;

import com.badlogic.gdx.graphics.Texture;

/**
 * One sprite draw captured for the draw-call debug view (DebugConfig.drawCalls): the texture and
 * a copy of the sprite's vertices at that moment.
 */
public class DrawCall {
    public Texture texture;
    public float[] vertices;

    public DrawCall(Texture texture, float[] vertices) {
        this.texture = texture;
        this.vertices = vertices.clone();
    }
}
