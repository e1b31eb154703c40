/*
 * Finds a launch velocity that carries a projectile from the origin to the destination under
 * gravity. It uses the standard angle formula tan θ = (v² ± √(v⁴ − g(gx² + 2yv²))) / (gx) and
 * returns the velocity's x and y components as a Point.
 */
package trail;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Point;

public abstract class Trajectory {

    public static Point solveLaunchVelocity(float dstX, float dstY, float originX, float originY, float speed, float gravity) {

        float x = dstX - originX;
        float y = dstY - originY;

        float symmsign = 1.f;

        // The sign is applied to both components of the result.
        if (x < 0) {
            symmsign = -1;    //we must flip our shot, in the opposite x direction
        }

        float g = -gravity;
        float v = speed;

        // Raise the speed until the target becomes reachable
        double disc = Math.sqrt(Math.pow(v, 4.0) - g * (g * x * x + (2 * y * v * v)));
        // A negative value under the root makes sqrt return NaN; the speed then grows by 0.2 per
        // pass until the target is within range.
        while(Float.isNaN((float) disc)) {
            v += 0.2;
            disc = Math.sqrt(Math.pow(v, 4.0) - g * (g * x * x + (2 * y * v * v)));
        }
        float root = (float) disc;
        
        double ang1 = Math.atan((v * v - root) / (g * x));
        double ang2 = Math.atan((v * v + root) / (g * x));

        Point result;
        // Of the two solutions, the angle with the larger absolute size, the steeper arc, is kept.
        if (Math.abs((float) Math.toDegrees(ang1)) > Math.abs((float) Math.toDegrees(ang2))) {
            float cos = Utility.cosDegrees((float) Math.toDegrees(ang1));
            float sin = Utility.sinDegrees((float) Math.toDegrees(ang1));
            result = new Point(cos * v * symmsign, v * sin * symmsign);
        } else {
            float cos = Utility.cosDegrees((float) Math.toDegrees(ang2));
            float sin = Utility.sinDegrees((float) Math.toDegrees(ang2));
            result = new Point(cos * v * symmsign, v * sin * symmsign);
        }

        return result;
    }

}
