package collision;

/**
 * The axis-aligned box around a collision shape, in world units.
 */
public class BoundingBox {
    public float minX, minY, maxX, maxY;
}
