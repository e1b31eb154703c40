/*
 * Checks where a walker on a two-point path ends when its next step would carry it past the last
 * point. A point three short of the end with speed five must land exactly on the end, and the path
 * must then report itself finished.
 */
package com.taltavik.gamemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.platform.DictionaryKeyValue;
import org.junit.jupiter.api.Test;

/** A map path that an entity walks, stepping by its speed as GameEntity.followPathWay does. */
class PathWayTest {

    @Test
    void aWalkerOnAStopAtEndPathStopsOnItsLastPoint() {
        DictionaryKeyValue entry = new DictionaryKeyValue();
        entry.put("name", "exit");
        entry.put("position", "0,0");
        entry.put("vertices", "(0,0),(100,0)");
        PathWay path = new PathWay(entry);
        // Targets the second vertex, (100,0), so the walker is on the last segment.
        path.targetIndex = 1;
        Point position = new Point(97, 0);
        float speed = 5;

        // Only 3 units are left, which is less than one step of 5. The test expects a velocity of
        // 0.6, because 97 + 0.6 × 5 = 100 lands exactly on the end point and does not overshoot to
        // 102.
        Point velocity = path.getNextVelocity(position, null, speed, 2);
        position.x += velocity.x * speed;

        assertTrue(path.finished);
        assertEquals(100f, position.x, 0.001f);
    }
}
