/*
 * Checks what animation event 50 does on an enemy. Its CustomBullet, owned by the enemy, is marked
 * for removal but stays in the map's bullet list, and nothing is queued in pendingObjects. The
 * map's static instance and visibleCells are swapped for a fresh map and restored at the end.
 */
package app.enemy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.platform.ArrayList;
import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;
import sun.misc.Unsafe;

/** A dead enemy's animation events. No enemy art ships, so the objects are made without their constructors. */
class BaseEnemyTest {

    @Test
    void event50OfADeadEnemyRemovesTheEnemyBulletsAndLeavesTheMapsList() throws Exception {
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Unsafe unsafe = (Unsafe) field.get(null);
        // allocateInstance runs no constructor, so every field starts at its default;
        // pendingObjects and parent are set by hand before the event reads them.
        BaseEnemy enemy = (BaseEnemy) unsafe.allocateInstance(CustomAnimEnemy.class);
        enemy.pendingObjects = new ArrayList();
        enemy.parent = enemy;
        CustomBullet bullet = (CustomBullet) unsafe.allocateInstance(CustomBullet.class);
        bullet.owner = enemy;
        PolygonMap map = PolygonMap.instance;
        int[] cells = PolygonMap.visibleCells;
        PolygonMap.create(false);
        PolygonMap.visibleCells = new int[0];
        ArrayList bullets = PolygonMap.getInstance().getCustomBullets();
        bullets.add(bullet);
        enemy.animationEvent(50, 0.0f, "");
        assertTrue(bullet.shouldRemove());
        assertEquals(1, bullets.size());
        assertEquals(0, enemy.pendingObjects.size());
        // Clearing the list and restoring both statics hands later tests the map they had before.
        bullets.clear();
        PolygonMap.instance = map;
        PolygonMap.visibleCells = cells;
    }
}
