package collision;

/**
 * The axis-aligned box around a collision shape, in world units.
 */
public class BoundingBox {
    public float minX, minY, maxX, maxY;
    /** The last offset set, already added to the box. */
    public float offsetX, offsetY;

    /** Moves the box from its previous offset to this one. */
    public void setOffset(float x, float y) {
        minX += x - offsetX;
        maxX += x - offsetX;
        minY += y - offsetY;
        maxY += y - offsetY;
        offsetX = x;
        offsetY = y;
    }

    /** Grows the box by dx on the left and right and by dy on the top and bottom. */
    public void expandBy(float dx, float dy) {
        minX -= dx;
        maxX += dx;
        minY -= dy;
        maxY += dy;
    }
}
