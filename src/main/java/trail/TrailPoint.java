/*
 * Holds one moving point's start and end, speed, angle and lifetime, together with an optional
 * sprite and position. release deallocates the sprite and clears the position; the disposing flag
 * makes a nested release during that work return at once. setup sets only the motion values,
 * leaving alive, timeLeft (which starts at -1), sprite and position untouched.
 */
package trail;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;

public class TrailPoint {
    public GameEntity sprite;
    public float startX, startY, endX, endY, speed, timeLeft,lifetime;
    public Point position;
    public float angle;
    public boolean alive;
    public boolean disposing;

    public TrailPoint() {
        alive = true;
        timeLeft = -1;
        disposing = false;
    }

    public void release() {
        if (disposing) {
            return;
        }
        disposing = true;

        if (sprite != null) {
            sprite._deallocateClass();
        }
        sprite = null;

        if (position != null) {
            position.clear();
            position = null;
        }
        disposing = false;
    }

    public void setup(float startX, float startY, float endX, float endY, float speed, float angle, float lifeTime) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.speed = speed;
        this.angle = angle;
        this.lifetime = lifeTime;
    }
}
