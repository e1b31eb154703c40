/*
 * Builds ColliderShape objects from local vertices placed at a position, with a world bounding box
 * passed as minX, maxX, minY, maxY. It then checks the point, segment and collider hit tests, how
 * moves and turns carry the shape, and how a name and properties set its flags.
 */
package collision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;
import org.junit.jupiter.api.Test;

/** The hit tests of a map collider: points, segments, other colliders, after moves and turns. */
class ColliderShapeTest {

    /** A U opening upwards at (100, 200); its notch, world x 110..120 and y 210..230, is outside. */
    private static ColliderShape u() {
        float[][] vertices = {{0, 0}, {30, 0}, {30, 30}, {20, 30}, {20, 10}, {10, 10}, {10, 30}, {0, 30}};
        return new ColliderShape("polyCollider", new float[] {100, 200}, vertices, 100, 130, 200, 230, new DictionaryKeyValue());
    }

    private static ColliderShape box(float x, float y, float w, float h) {
        float[][] vertices = {{0, 0}, {w, 0}, {w, h}, {0, h}};
        return new ColliderShape("polyCollider", new float[] {x, y}, vertices, x, x + w, y, y + h, new DictionaryKeyValue());
    }

    @Test
    void containsPointFollowsTheShapeNotItsBox() {
        ColliderShape u = u();
        assertTrue(u.containsPoint(105, 220));
        // Local (15, 20) lies in the notch but inside the 100..130 box, so a box test alone would
        // count it as a hit.
        assertFalse(u.containsPoint(115, 220), "notch");
        assertFalse(u.containsPoint(140, 220), "outside the box");
    }

    @Test
    void aSegmentHitsOnlyWhenItCrossesAnEdge() {
        ColliderShape u = u();
        // The segment crosses the left arm's outer edge at x 100.
        assertTrue(u.intersectsSegment(90, 220, 108, 220), "into the left arm");
        // At x 115 the segment stays between the notch's sides and leaves through the open top at
        // y 230, where there is no edge to cross.
        assertFalse(u.intersectsSegment(115, 215, 115, 240), "out through the open notch");
        assertFalse(u.intersectsSegment(140, 150, 160, 260), "beside the box");
    }

    @Test
    void movingAndTurningCarryTheHitArea() {
        ColliderShape bar = box(200, 200, 100, 20);
        assertTrue(bar.containsPoint(250, 210));
        bar.setRotation(new Point(200, 200), 90);
        // After the quarter turn about (200, 200) the 100-long bar lies along y, so a point 50
        // along its old length is outside and one 50 from the pivot along y is inside.
        assertFalse(bar.containsPoint(250, 210));
        assertTrue(bar.containsPoint(210, 150), "turned about its pivot to point up");
        bar.setPosition(400, 200);
        assertTrue(bar.containsPoint(410, 150));
        assertFalse(bar.containsPoint(210, 150));
    }

    @Test
    void collidersCollideWhenEdgesCrossAndNotWhenApart() {
        ColliderShape a = box(100, 100, 100, 100);
        // The boxes 100..200 and 180..230 overlap at a corner where their edges cross.
        assertTrue(a.collidesWith(box(180, 180, 50, 50)));
        assertFalse(a.collidesWith(box(300, 100, 50, 50)));
    }

    @Test
    void aColliderLyingInsideAnotherCollidesWithIt() {
        // No edges cross, so only the containment test can find it.
        assertTrue(box(100, 100, 100, 100).collidesWith(box(140, 140, 20, 20)));
    }

    @Test
    void aColliderLyingInsideAnotherFromTheInnerSideCollidesWithIt() {
        // The small box's edges cross none of the big one's, so containment has to be tried in
        // both directions.
        assertTrue(box(140, 140, 20, 20).collidesWith(box(100, 100, 100, 100)));
    }

    @Test
    void theFirstMatchingNameWinsAndKillVfxForcesTheIgnores() {
        DictionaryKeyValue kill = new DictionaryKeyValue();
        kill.put("killVFX", "");
        // The name contains both deathCollider and hurtCollider, but only deathCollider gets set;
        // the killVFX entry turns on every ignore.
        ColliderShape shape = new ColliderShape("deathColliderHurtCollider", new float[] {0, 0}, new float[][] {{0, 0}, {1, 0}, {1, 1}}, 0, 1, 0, 1, kill);
        assertTrue(shape.deathCollider);
        assertFalse(shape.hurtCollider);
        assertTrue(shape.ignoresPlayer && shape.ignoresEnemy && shape.ignoresBullets);
        assertEquals(ColliderShape.FLAG_DEATH | ColliderShape.FLAG_IGNORE_ENEMY | ColliderShape.FLAG_IGNORE_PLAYER
                | ColliderShape.FLAG_IGNORE_BULLETS | ColliderShape.FLAG_IGNORE_ENEMY_BULLETS | ColliderShape.FLAG_KILL_VFX, shape.flags);
    }
}
