package com.taltavik.platform;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Utility;

/**
 * Draws a textured triangle mesh given as x, y, colour, u, v per vertex, with u and v from 0 to 1
 * over the bitmap. The vertices are scaled, turned about (pivotX, 0) by rotation degrees, moved
 * to (x, y) and tinted by the 0-255 colour.
 */
public class MeshRenderer {
    private float[] buffer = new float[0];
    private final Color vertexColor = new Color();

    public void drawMesh(PolygonSpriteBatch batch, float[] v, float x, float y, float pivotX, float rotation, float xScale, float yScale,
                         short[] ind, Bitmap texture, int r, int g, int b, int a) {
        drawMeshAt(batch, v, x, y, pivotX, rotation, xScale, yScale, ind, texture, r, g, b, a, 0, 0);
    }

    public void drawMeshAt(PolygonSpriteBatch batch, float[] v, float x, float y, float pivotX, float rotation, float xScale, float yScale,
                           short[] ind, Bitmap texture, int r, int g, int b, int a, float offsetX, float offsetY) {
        if (v == null) return;
        if (buffer.length < v.length) buffer = new float[v.length];
        float cos = Utility.cosDegrees(rotation), sin = Utility.sinDegrees(rotation);
        float u0 = texture.sprite.getU(), u1 = texture.sprite.getU2();
        float v0 = texture.sprite.getV(), v1 = texture.sprite.getV2();
        for (int i = 0; i + 4 < v.length; i += 5) {
            float px = (v[i] - pivotX) * xScale;
            float py = v[i + 1] * yScale;
            buffer[i] = x + offsetX + pivotX + px * cos - py * sin;
            buffer[i + 1] = y + offsetY + px * sin + py * cos;
            Color.abgr8888ToColor(vertexColor, v[i + 2]);
            buffer[i + 2] = Color.toFloatBits(vertexColor.r * r / 255f, vertexColor.g * g / 255f, vertexColor.b * b / 255f, vertexColor.a * a / 255f);
            buffer[i + 3] = u0 + v[i + 3] * (u1 - u0);
            buffer[i + 4] = v0 + v[i + 4] * (v1 - v0);
        }
        batch.draw(texture.texture, buffer, 0, v.length, ind, 0, ind.length);
    }
}
