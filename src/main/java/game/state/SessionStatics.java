/*
 * Holds session timing in static fields. _initStatic zeroes all three; resetTimeState clears
 * isActive and timeScale but keeps elapsedTime; _deallocateStatic clears only isActive.
 */
package game.state;

import app.enemy.BaseEnemy;

public abstract class SessionStatics extends BaseEnemy {
    public static long elapsedTime;
    public static boolean isActive;
    public static float timeScale;

    protected SessionStatics() {
        super(0, null);
    }

    public static void _deallocateStatic() {
        isActive = false;
    }

    public static void _initStatic() {
        elapsedTime = 0;
        isActive = false;
        timeScale = 0.0f;
    }

    public static void clearStaticState() {
    }

    public static void resetTimeState() {
        isActive = false;
        timeScale = 0.0f;
    }
}
