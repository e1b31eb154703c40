/*
 * Board cell entity centred on a point, with bounds derived from its image size. It draws that
 * image and holds at most one FlyingFood occupant. Touches are tested either exactly or with a
 * margin set by FoodMatchManager.touchMargin. Debug painting outlines the widened area in a colour
 * picked per spot.
 */
package app.orders;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.platform.Bitmap;
import debug.DebugLog;

/**
 * Represents a serving position on the game board.
 * Each spot has a location, size, and can hold one flying food item.
 * Also manages which item occupies the spot.
 */
public class ServingSpot extends Entity {

    public Bitmap image;
    public int slot;
    public final RgbaColor hintStyle;
    public FlyingFood occupant;
    public int index;

    public ServingSpot(float x, float y, Bitmap texture) {
        super(-1);
        this.position.set(x, y);
        this.image = texture;
        // The bounds span the image centred on (x, y). A 100 by 60 image at (200, 300) gives left
        // 150, right 250, top 270 and bottom 330.
        left = x - image.getWidth() / 2;
        right = x + image.getWidth() / 2;
        top = y - image.getHeight() / 2;
        bottom = y + image.getHeight() / 2;
        setDrawOrder(100);
        // A random colour picked once per spot, used only for the debug outline.
        hintStyle = RgbaColor.random();
    }

    public FlyingFood getOccupant() { return occupant; }

    /**
     * Inclusive on all four edges.
     */
    public boolean containsPoint(int x, int y) {
        return x >= this.left && x <= this.right && y >= this.top && y <= this.bottom;
    }

    // Checks if a point is near this spot, widened on each side by FoodMatchManager.touchMargin percent
    public boolean isNearPoint(int x, int y) {
        // With width 100 and touchMargin 20, offsetX is 20. Any x from left - 20 to right + 20
        // passes, 140 in total.
        float w = right - left;
        float h = bottom - top;
        float expand = FoodMatchManager.touchMargin / 100f; // 20 = 20%
        float offsetX = w * expand;
        float offsetY = h * expand;
        return x >= left - offsetX && x <= right + offsetX &&
                y >= top - offsetY && y <= bottom + offsetY;
    }

    public final void drawBitmap(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawBitmapCentered(spriteBatch, image, position.x, position.y, 1.0f);
    }

    public void setOccupant(FlyingFood item) {
        // Replaces any existing occupant; passing null clears the spot.
        this.occupant = item;
    }

    @Override public void update() { }
    @Override public void animationStateComplete(int animationIndex) { }
    @Override public void animationEvent(int trackIndex, float time, String eventName) { }
    @Override public void resetEntity() { }
    @Override public void setDrawOrderAccToBottom() { }
    @Override public void resetGameObject() { }
    @Override public void delayedUpdate() { }

    @Override public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        drawBitmap(spriteBatch);
    }

    @Override public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if (DebugLog.enabled) {
            float w = right - left;
            float h = bottom - top;
            float expand = FoodMatchManager.touchMargin / 100f;
            float offsetX = w * expand;
            float offsetY = h * expand;
            // The width and height passed are w + 2 * offsetX and h + 2 * offsetY, which matches
            // isNearPoint's area.
            Bitmap.drawRectFloat(spriteBatch, left - offsetX, top - offsetY, right + offsetX - (left - offsetX), bottom + offsetY - (top - offsetY), hintStyle.red, hintStyle.green, hintStyle.blue, hintStyle.alpha, 2);
        }
    }
}
