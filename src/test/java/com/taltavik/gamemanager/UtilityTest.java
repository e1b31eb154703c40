/*
 * Checks the geometry helpers used by collision: segment intersection and point-in-polygon. It
 * also checks the text parsing used for maps: attribute lists, number tuples, and the ordering of
 * vertices along their edges. It also checks that ordering leaves the caller's edge array
 * unchanged.
 */
package com.taltavik.gamemanager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.platform.DictionaryKeyValue;
import org.junit.jupiter.api.Test;

/** The geometry that collision rests on, and the parsing of map text into numbers and attributes. */
class UtilityTest {

    /**
     * A shorthand that keeps the point lists in the tests readable.
     */
    private static Point p(float x, float y) {
        return new Point(x, y);
    }

    @Test
    void segmentsIntersectWhenTheyCrossTouchOrOverlapOnOneLine() {
        // In order, the cases are: crossing diagonals, two segments sharing the end point (10,0),
        // parallel segments 5 apart, collinear segments overlapping on (5,5)–(6,6), and collinear
        // segments separated between (4,4) and (5,5).
        assertTrue(Utility.segmentsIntersect(p(0, 0), p(10, 10), p(0, 10), p(10, 0)));
        assertTrue(Utility.segmentsIntersect(p(0, 0), p(10, 0), p(10, 0), p(10, 5)), "touching at an end");
        assertFalse(Utility.segmentsIntersect(p(0, 0), p(10, 0), p(0, 5), p(10, 5)), "parallel");
        assertTrue(Utility.segmentsIntersect(p(0, 0), p(6, 6), p(5, 5), p(9, 9)), "same line, overlapping");
        assertFalse(Utility.segmentsIntersect(p(0, 0), p(4, 4), p(5, 5), p(9, 9)), "same line, apart");
    }

    @Test
    void aRayThroughAVertexCountsItOnce() {
        // A horizontal ray at y = 10 passes exactly through the vertices (0,10) and (20,10).
        Point[] diamond = {p(0, 10), p(10, 0), p(20, 10), p(10, 20)};
        // From (5,10), the ray toward +x passes through only (20,10). Counted once, that is one
        // crossing, so the point is inside. From (-5,10) the ray passes through both vertices.
        // That is two crossings, so the point is outside.
        assertTrue(Utility.pointInPolygon(5, 10, diamond, 0, 0));
        assertFalse(Utility.pointInPolygon(-5, 10, diamond, 0, 0));
    }

    @Test
    void malformedMapTextEntriesAreSkippedOrReadAsZero() {
        // "a=b=c", the bare "flag" and the empty piece after the trailing ";" are all dropped.
        // Only the two well-formed pairs remain, and "cupcake*-1" is kept whole.
        DictionaryKeyValue attributes = Utility.parseKeyValues(
                Utility.splitBy("foodToProduce=cupcake;animToSet=cupcake*-1;a=b=c;flag;", ";"), "=");
        assertEquals("cupcake", attributes.get("foodToProduce"));
        assertEquals("cupcake*-1", attributes.get("animToSet"));
        assertEquals(2, attributes.size());
        assertEquals(0, Utility.parseKeyValues(Utility.splitBy("", ";"), "=").size());
        // The blank field between the commas reads as 0 instead of failing the whole tuple.
        assertArrayEquals(new float[] {1, 0, 3}, Utility.parseFloatArray("(1, ,3)"));
    }

    @Test
    void anOpenEdgeChainIsWalkedFromItsLeftEnd() {
        // The edges 0–1 and 1–2 form a chain, not a loop. Its ends are (10,0) and (0,0), and the
        // walk starts from the end with the smaller x.
        float[][] vertices = {{10, 0}, {5, 5}, {0, 0}};
        float[][] ordered = Utility.convexHullVertices(vertices, new float[][] {{0, 1}, {1, 2}});
        assertArrayEquals(new float[] {0, 0}, ordered[0]);
        assertArrayEquals(new float[] {5, 5}, ordered[1]);
        assertArrayEquals(new float[] {10, 0}, ordered[2]);
    }

    @Test
    void walkingAChainLeavesTheCallersEdgesAsTheyWere() {
        float[][] vertices = {{10, 0}, {5, 5}, {0, 0}};
        float[][] edges = {{0, 1}, {1, 2}};
        Utility.convexHullVertices(vertices, edges);
        Utility.convexHullWithIndices(vertices, edges);
        assertArrayEquals(new float[] {0, 1}, edges[0]);
        assertArrayEquals(new float[] {1, 2}, edges[1]);
        // A third call on the same input still puts (10,0) last, so repeated calls give the same
        // order.
        assertArrayEquals(new float[] {10, 0}, Utility.convexHullVertices(vertices, edges)[2]);
    }
}
