/*
 * Keeps one shared GameObjectConfig in a static field; _deallocateStatic releases it if set and
 * then nulls it, while _initStatic only nulls it without releasing.
 */
package game.state;

import app.enemy.BaseEnemy;
import com.taltavik.newgameproject.GameObjectConfig;

public abstract class ResourceStatics extends BaseEnemy {
    public static GameObjectConfig sharedManager;

    protected ResourceStatics() {
        super(0, null);
    }

    public static void _deallocateStatic() {
        GameObjectConfig gameObjectConfig = sharedManager;
        if (gameObjectConfig != null) {
            gameObjectConfig.release();
        }
        sharedManager = null;
    }

    public static void _initStatic() {
        sharedManager = null;
    }
}
