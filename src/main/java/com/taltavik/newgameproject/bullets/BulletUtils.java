package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;

/**
 * Movement helpers shared by the bullets. Angles are in degrees; a rotation of 0 points along -x,
 * as the bullets' own code assumes (x += -cos(rotation), y += sin(rotation)).
 */
public class BulletUtils {

    /**
     * Moves the bullet by its velocity, scaled by deltaTime and factor.
     */
    public static void moveBullet(Bullet bullet, float factor) {
        bullet.position.x += bullet.velocity.x * bullet.deltaTime * factor;
        bullet.position.y += bullet.velocity.y * bullet.deltaTime * factor;
    }

    /**
     * Moves along the velocity direction at movementSpeed.
     */
    public static void moveStraight(Bullet bullet) {
        bullet.position.x += bullet.velocity.x * bullet.movementSpeed * bullet.deltaTime;
        bullet.position.y += bullet.velocity.y * bullet.movementSpeed * bullet.deltaTime;
    }

    public static void homeTowardsEntity(Bullet bullet, GameEntity target, float strength) {
        homeTowardsPoint(bullet, target.position, strength);
    }

    /**
     * Turns the rotation towards the point by strength (0..1 of the remaining turn each frame),
     * then moves straight along the new rotation.
     */
    public static void homeTowardsPoint(Bullet bullet, Point point, float strength) {
        float wanted = (float) Utility.angleBetweenPoints(bullet.position, point) - 180;
        float current = Utility.normalizeAngle360(bullet.rotation);
        bullet.rotation = Utility.lerpAngle(current, Utility.normalizeAngle360(wanted), strength * bullet.deltaTime);
        bullet.velocity.x = -Utility.cosDegrees(bullet.rotation);
        bullet.velocity.y = Utility.sinDegrees(bullet.rotation);
        moveStraight(bullet);
    }

    /**
     * Marks the bullet for removal; its onDestroy hands it back to its pool.
     */
    public static void releaseBullet(Bullet bullet) {
        bullet.resetState();
        bullet.setRemove(true);
    }

    /**
     * Velocity that carries a body from the start to the target at the given horizontal speed
     * while gravity is added to the vertical velocity each step.
     */
    public static Point launchVelocity(float targetX, float targetY, float startX, float startY, float speed, float gravity) {
        float dx = targetX - startX;
        float steps = Math.max(1f, Math.abs(dx) / speed);
        float vx = dx / steps;
        float vy = (targetY - startY) / steps - 0.5f * gravity * steps;
        return new Point(vx, vy);
    }
}
