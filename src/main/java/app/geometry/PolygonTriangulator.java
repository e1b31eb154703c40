/*
 * Splits a simple polygon, given as a flat x,y float list, into triangles by ear clipping, and can
 * then regroup a triangle index list into larger pieces. triangulate keeps a shrinking ring of
 * vertex indices with one flag per vertex, clips one ear per pass, recomputes the two neighbours'
 * flags, and writes index triples into tempIndices. decompose fans consecutive triangles that
 * share a first vertex into one polygon while the orientation tests agree, merges matching
 * three-index pieces onto those polygons, then drops the emptied pieces. Every working and result
 * array is a field reused by the next call.
 */
package app.geometry;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ShortArray;

/**
 * Ear clipping triangulator that can also merge the resulting triangles
 * into convex polygons.
 */
public class PolygonTriangulator {
    /**
     * Pieces built by decompose, taken from floatArrayPool and handed back to it at the start of
     * the next decompose call, so a caller must copy any piece it keeps.
     */
    public final Array<FloatArray> polygons = new Array<FloatArray>(false, 16);
    /**
     * Parallel to polygons: entry k lists the vertices of piece k, stored as vertex index times
     * two, the offset of the x value.
     */
    public final Array<ShortArray> polygonIndices = new Array<ShortArray>(false, 16);
    /**
     * Working ring for triangulate, edited in place as ears are removed; it is not the result.
     */
    public final ShortArray triangles = new ShortArray();
    /**
     * Kept in step with the ring; each entry holds isReflex for the vertex at that ring position.
     */
    public final BooleanArray vertexFlags = new BooleanArray();
    public final ShortArray tempIndices = new ShortArray();

    public final Pool<FloatArray> floatArrayPool = new Pool<FloatArray>() {
        @Override
        public FloatArray newObject() {
            return new FloatArray(16);
        }
    };

    public final Pool<ShortArray> shortArrayPool = new Pool<ShortArray>() {
        @Override
        public ShortArray newObject() {
            return new ShortArray(16);
        }
    };

    /**
     * Triangulates the given polygon using ear clipping algorithm.
     */
    public ShortArray triangulate(FloatArray vertices) {
        float[] verts = vertices.items;
        // Two floats per vertex, so 8 floats give 4 vertices.
        int vCount = vertices.size >> 1;

        ShortArray indices = triangles;
        indices.clear();
        // poly is the backing array of indices, so the removeIndex calls below shift poly too; it
        // starts as the ring 0..vCount-1.
        short[] poly = indices.setSize(vCount);
        for (short i = 0; i < vCount; i++)
            poly[i] = i;

        BooleanArray convexFlags = vertexFlags;
        boolean[] isConvex = convexFlags.setSize(vCount);
        for (int i = 0; i < vCount; i++)
            isConvex[i] = isReflex(i, vCount, verts, poly);

        ShortArray triOutput = tempIndices;
        triOutput.clear();
        // Math.max keeps the reservation at zero for two or fewer vertices; 5 vertices reserve 12
        // slots.
        triOutput.ensureCapacity(Math.max(0, vCount - 2) << 2);

        int remaining = vCount;

        // Each pass clips one ear, so the ring shrinks by one until three remain.
        while (remaining > 3) {
            int index = 0, prev = remaining - 1, next = 1;
            while (true) {
                if (!isConvex[index]) {
                    int p1 = poly[prev] << 1;
                    int p2 = poly[index] << 1;
                    int p3 = poly[next] << 1;
                    float ax = verts[p1], ay = verts[p1 + 1];
                    float bx = verts[p2], by = verts[p2 + 1];
                    float cx = verts[p3], cy = verts[p3 + 1];
                    boolean earValid = true;

                    // Walks the ring from next+1 to prev, so the candidate's own corners are never
                    // tested; unflagged vertices are skipped.
                    for (int i = (next + 1) % remaining; i != prev; i = (i + 1) % remaining) {
                        if (!isConvex[i])
                            continue;
                        int pi = poly[i] << 1;
                        float px = verts[pi], py = verts[pi + 1];
                        // A vertex blocks the ear when all three edge tests return true; since
                        // zero counts as true, points on an edge block it too.
                        if (isCounterClockwise(cx, cy, ax, ay, px, py)
                                && isCounterClockwise(ax, ay, bx, by, px, py)
                                && isCounterClockwise(bx, by, cx, cy, px, py)) {
                            earValid = false;
                            break;
                        }
                    }

                    if (earValid)
                        break;
                }
                // next wrapping to 0 means no valid ear was found in a full scan; index steps back
                // to the nearest unflagged position, or stops at 0, and that vertex is clipped so
                // the loop still ends.
                if (next == 0) {
                    do {
                        if (!isConvex[index])
                            break;
                        index--;
                    } while (index > 0);
                    break;
                }
                prev = index;
                index = next;
                next = (next + 1) % remaining;
            }

            // Neighbours are recomputed from index because prev and next no longer match it after
            // the fallback walk.
            triOutput.add(poly[(remaining + index - 1) % remaining]);
            triOutput.add(poly[index]);
            triOutput.add(poly[(index + 1) % remaining]);

            indices.removeIndex(index);
            convexFlags.removeIndex(index);
            remaining--;

            // After removal the old neighbours sit at index - 1 and index; if the last position
            // was clipped, index wraps to 0. Example: 5 entries, index 4 clipped, gives remaining
            // 4, reflexNext 3, index 0.
            int reflexNext = (remaining + index - 1) % remaining;
            if (index == remaining)
                index = 0;

            isConvex[reflexNext] = isReflex(reflexNext, remaining, verts, poly);
            isConvex[index] = isReflex(index, remaining, verts, poly);
        }

        // Written as 2, 0, 1, the same cyclic order as 0, 1, 2.
        if (remaining == 3) {
            triOutput.add(poly[2]);
            triOutput.add(poly[0]);
            triOutput.add(poly[1]);
        }

        return triOutput;
    }

    /**
     * Decomposes the given triangulated polygon into a series of non-overlapping
     * convex polygons.
     */
    public Array<FloatArray> decompose(FloatArray vertices, ShortArray triangles) {
        float[] verts = vertices.items;
        Array<FloatArray> polys = polygons;
        // Pieces from the last call go back to the pools before the lists are cleared.
        floatArrayPool.freeAll(polys);
        polys.clear();
        Array<ShortArray> indicesList = polygonIndices;
        shortArrayPool.freeAll(indicesList);
        indicesList.clear();

        ShortArray indices = shortArrayPool.obtain();
        indices.clear();

        FloatArray polygon = floatArrayPool.obtain();
        polygon.clear();

        short[] tris = triangles.items;
        int triCount = triangles.size;
        // freeTriangle is the doubled first index of the triangle that opened the current polygon,
        // -1 before any; edgeSign is that triangle's orientation, which each added vertex must
        // match.
        int freeTriangle = -1, edgeSign = 0;

        for (int i = 0; i < triCount; i += 3) {
            int p1 = tris[i] << 1;
            int p2 = tris[i + 1] << 1;
            int p3 = tris[i + 2] << 1;

            // Cache vertex coordinates
            float v1x = verts[p1], v1y = verts[p1 + 1];
            float v2x = verts[p2], v2y = verts[p2 + 1];
            float v3x = verts[p3], v3y = verts[p3 + 1];

            // The new third vertex is fanned on only if the turn from the polygon's last edge into
            // it and from it into the first edge both equal edgeSign.
            if (freeTriangle == p1) {
                int n = polygon.size;
                float[] polyArr = polygon.items;
                // Check last edge
                int e0 = orientation(polyArr[n - 4], polyArr[n - 3], polyArr[n - 2], polyArr[n - 1], v3x, v3y);
                // Check first edge
                int e1 = orientation(v3x, v3y, polyArr[0], polyArr[1], polyArr[2], polyArr[3]);

                if ((e0 == edgeSign && e1 == edgeSign)) {
                    // Merge current triangle
                    polygon.add(v3x);
                    polygon.add(v3y);
                    indices.add(p3);
                    continue;
                }
            }

            // The open polygon cannot grow, so it is committed and fresh pooled arrays replace it.
            if (polygon.size > 0) {
                polys.add(polygon);
                indicesList.add(indices);
                polygon = floatArrayPool.obtain();
                indices = shortArrayPool.obtain();
            }

            polygon.clear();
            polygon.add(v1x);
            polygon.add(v1y);
            polygon.add(v2x);
            polygon.add(v2y);
            polygon.add(v3x);
            polygon.add(v3y);

            indices.clear();
            indices.add(p1);
            indices.add(p2);
            indices.add(p3);

            freeTriangle = p1;
            edgeSign = orientation(v1x, v1y, v2x, v2y, v3x, v3y);
        }

        if (polygon.size > 0) {
            polys.add(polygon);
            indicesList.add(indices);
        }

        Object[] iItems = indicesList.items;
        Object[] pItems = polys.items;
        int pCount = polys.size;

        // Looks for three-index pieces whose first index equals this polygon's first and whose
        // second equals its last, so they share the closing edge.
        for (int i = 0; i < pCount; i++) {
            ShortArray npis = (ShortArray) iItems[i];
            if (npis.size == 0)
                continue;

            short start = npis.first();
            short end = npis.get(npis.size - 1);
            FloatArray poly = (FloatArray) pItems[i];
            int polySize = poly.size;
            float[] polyArr = poly.items;

            float endX = polyArr[polySize - 4];
            float endY = polyArr[polySize - 3];
            float curX = polyArr[polySize - 2];
            float curY = polyArr[polySize - 1];
            float lastX = polyArr[0];
            float lastY = polyArr[1];
            float nextX = polyArr[2];
            float nextY = polyArr[3];
            int direction = orientation(endX, endY, curX, curY, lastX, lastY);

            for (int j = 0; j < pCount; j++) {
                if (j == i)
                    continue;

                ShortArray nnpis = (ShortArray) iItems[j];
                if (nnpis.size != 3)
                    continue;

                short s2 = nnpis.first();
                short m2 = nnpis.get(1);
                short e2 = nnpis.get(2);
                FloatArray poly2 = (FloatArray) pItems[j];

                float x = poly2.get(poly2.size - 2);
                float y = poly2.get(poly2.size - 1);

                if (s2 != start || m2 != end)
                    continue;

                // Look before
                int or1 = orientation(endX, endY, curX, curY, x, y);
                // Look after
                int or2 = orientation(x, y, lastX, lastY, nextX, nextY);
                if (or1 != direction || or2 != direction)
                    continue;

                // Empty the other triangle, it becomes part of the current polygon
                poly2.clear();
                nnpis.clear();

                // And add the single point to the current polygon
                poly.add(x);
                poly.add(y);
                npis.add(e2);

                // The added vertex becomes the last one, so the next candidate is tested against
                // the new last edge.
                endX = curX;
                endY = curY;
                curX = x;
                curY = y;

                // Search all other triangles again
                j = 0;
            }
        }

        // Both lists are unordered, so removeIndex moves the last entry into the gap; walking
        // backward means that entry was already checked, and removing from both lists keeps them
        // paired.
        for (int i = polys.size - 1; i >= 0; i--) {
            FloatArray npis = (FloatArray) pItems[i];
            if (npis.size == 0) {
                polys.removeIndex(i);
                floatArrayPool.free(npis);
                ShortArray polyIndices = indicesList.removeIndex(i);
                shortArrayPool.free(polyIndices);
            }
        }

        return polys;
    }

    /**
     * Reads the ring neighbours of position i with wrap-around, where position 0's previous is n -
     * 1, and negates isCounterClockwise for that corner.
     */
    public static boolean isReflex(int i, int n, float[] v, short[] order) {
        int prev = order[(n + i - 1) % n] << 1, curr = order[i] << 1, next = order[(i + 1) % n] << 1;
        return !isCounterClockwise(v[prev], v[prev + 1], v[curr], v[curr + 1], v[next], v[next + 1]);
    }

    /**
     * True when the sum is zero or more. Example: a=(0,0), b=(1,0), c=(0,1) gives 1*(0-1) = -1, so
     * false; collinear points give 0, so true.
     */
    public static boolean isCounterClockwise(float ax, float ay, float bx, float by, float cx, float cy) {
        return (ax * (cy - by) + bx * (ay - cy) + cx * (by - ay)) >= 0;
    }

    /**
     * Equals (px - ax) * dy - (py - ay) * dx, mapped to 1 or -1, with zero counted as 1. Example:
     * a=(0,0), b=(1,0), p=(0,1) gives -1.
     */
    public static int orientation(float ax, float ay, float bx, float by, float px, float py) {
        float dx = bx - ax, dy = by - ay;
        return px * dy - py * dx + dx * ay - ax * dy >= 0 ? 1 : -1;
    }
}
