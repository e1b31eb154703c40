package com.taltavik.gamemanager;

import static org.junit.jupiter.api.Assertions.assertSame;

import collision.ColliderShape;
import com.taltavik.platform.DictionaryKeyValue;
import org.junit.jupiter.api.Test;

/** The map grid that collision polygons are filed in when a level is built. */
class GridTest {

    @Test
    void aPolygonOnTheGridsEdgeIsFiledWithoutThrowing() {
        Grid grid = new Grid(0, 0, 800, 600);
        float[][] vertices = {{0, 0}, {100, 0}, {100, 100}, {0, 100}};
        // A wall in the bottom-right corner: its right and bottom edges lie on the grid's edges.
        ColliderShape wall = new ColliderShape("polyCollider", new float[] {700, 500}, vertices, 700, 800, 500, 600, new DictionaryKeyValue());
        grid.addPolygon(wall);
        assertSame(wall, grid.cells[0].polygons.get(wall.id));
    }
}
