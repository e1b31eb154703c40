package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * A textured polygon of the map: one or more parts, each a triangle mesh over its own bitmap, as
 * SpawnerConfig.loadPolygon reads them. Vertices are relative to position. Like DecorationImage it
 * shifts with the camera by its depth (parallax) unless locked on an axis.
 */
public class DecorationPolygon extends GameEntity {
    /** Polygons made since the last onAllCreated. */
    public static ArrayList created = new ArrayList();

    /** Per part: x, y, packed colour, u, v for every vertex, x and y relative to position. */
    public float[][] meshVertices;
    public short[][] meshTriangles;
    public Bitmap[] region;
    public float[][][] vertices;
    public int[][] triangles;
    /** Offsets of the left, top, right and bottom edges from position. */
    public float[] bounds;
    /** The map's decoOverlapPlayerCollider outline, relative to the polygon (ColliderShape.processPlayerOverlaps). */
    public Point[] overlapVertices;
    public float parallaxFactor;
    /** The turn the polygon is drawn at, kept as cos and sin by the moving subclass. */
    public float cosRotation = 1, sinRotation = 0;
    public boolean lockX, lockY;
    public boolean isDeallocating = false;
    private float[] drawBuffer = new float[0];

    public DecorationPolygon(SpawnerConfig entityMapInfo) {
        super(entityMapInfo);
        region = entityMapInfo.bitmaps;
        vertices = entityMapInfo.vertices;
        triangles = entityMapInfo.triangles;
        bounds = entityMapInfo.bounds;
        // Same depth rule as DecorationImage: beyond a depth of 20 the factor is -depth / 1000.
        parallaxFactor = Math.abs(entityMapInfo.position[2]) > 20 ? -entityMapInfo.position[2] / 1000 : 0;
        lockX = "true".equals(entityMapInfo.attributes.getOrDefault("lockX", "false")) || isGUIEntity;
        lockY = "true".equals(entityMapInfo.attributes.getOrDefault("lockY", "false")) || isGUIEntity;
        if (vertices != null) buildMeshes(entityMapInfo);
        if (bounds != null) {
            left = position.x + bounds[0];
            top = position.y + bounds[1];
            right = position.x + bounds[2];
            bottom = position.y + bounds[3];
        }
        created.add(this);
    }

    private void buildMeshes(SpawnerConfig info) {
        meshVertices = new float[vertices.length][];
        meshTriangles = new short[vertices.length][];
        for (int p = 0; p < vertices.length; p++) {
            float[][] part = vertices[p];
            Bitmap bitmap = region[Math.min(p, region.length - 1)];
            float u0 = bitmap.sprite.getU(), u1 = bitmap.sprite.getU2();
            float v0 = bitmap.sprite.getV(), v1 = bitmap.sprite.getV2();
            float[] mesh = new float[part.length * 5];
            for (int i = 0; i < part.length; i++) {
                float[] uv = info.uvs[p][i];
                float[] tint = info.tintVertices != null ? info.tintVertices[p][i]
                        : info.tintColors != null ? info.tintColors[p] : info.tintColor;
                mesh[i * 5] = part[i][0];
                mesh[i * 5 + 1] = part[i][1];
                mesh[i * 5 + 2] = Color.toFloatBits(tint[0], tint[1], tint[2], tint.length > 3 ? tint[3] : 1f);
                mesh[i * 5 + 3] = u0 + uv[0] * (u1 - u0);
                mesh[i * 5 + 4] = v0 + uv[1] * (v1 - v0);
            }
            meshVertices[p] = mesh;
            meshTriangles[p] = new short[triangles[p].length];
            for (int i = 0; i < triangles[p].length; i++) meshTriangles[p][i] = (short) triangles[p][i];
        }
    }

    /**
     * Called by the map once every object is made: the polygons take their draw order from their
     * bottom edge, as images do, and the list starts again for the next map.
     */
    public static void onAllCreated() {
        for (int i = 0; i < created.size(); i++) {
            ((DecorationPolygon) created.get(i)).setDrawOrderAccToBottom();
        }
        created.clear();
    }

    @Override
    public float getLeftWithParallax() {
        return left + (PolygonMap.updateRect.getCameraX() - position.x) * (lockX ? 0 : parallaxFactor);
    }

    @Override
    public float getRightWithParallax() {
        return right + (PolygonMap.updateRect.getCameraX() - position.x) * (lockX ? 0 : parallaxFactor);
    }

    @Override
    public float getTopWithParallax() {
        return top + (PolygonMap.updateRect.getCameraY() - position.y) * (lockY ? 0 : parallaxFactor);
    }

    @Override
    public float getBottomWithParallax() {
        return bottom + (PolygonMap.updateRect.getCameraY() - position.y) * (lockY ? 0 : parallaxFactor);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (hide || meshVertices == null) return;
        float x = position.x + (PolygonMap.updateRect.getCameraX() - position.x) * (lockX ? 0 : parallaxFactor) - cameraPosition.x;
        float y = position.y + (PolygonMap.updateRect.getCameraY() - position.y) * (lockY ? 0 : parallaxFactor) - cameraPosition.y;
        for (int p = 0; p < meshVertices.length; p++) {
            float[] mesh = meshVertices[p];
            if (drawBuffer.length < mesh.length) drawBuffer = new float[mesh.length];
            System.arraycopy(mesh, 0, drawBuffer, 0, mesh.length);
            for (int i = 0; i < mesh.length; i += 5) {
                drawBuffer[i] = x + mesh[i] * cosRotation - mesh[i + 1] * sinRotation;
                drawBuffer[i + 1] = y + mesh[i] * sinRotation + mesh[i + 1] * cosRotation;
            }
            batch.draw(region[Math.min(p, region.length - 1)].texture, drawBuffer, 0, mesh.length, meshTriangles[p], 0, meshTriangles[p].length);
        }
    }

    @Override
    public void update() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int trackIndex, float value, String name) {
    }

    @Override
    public void animationStateComplete(int animIndex) {
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        created.remove(this);
        meshVertices = null;
        meshTriangles = null;
        super._deallocateClass();
        isDeallocating = false;
    }
}
