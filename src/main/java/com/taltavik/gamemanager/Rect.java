package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * Float rectangle given as (x, y, width, height) and kept as left/top/right/bottom. It can be
 * scaled about its centre: scale(sx, sy) sets the scale relative to the size it was set with.
 * Camera rects, bounds of sound/music nodes and the map update/paint rects are all Rects.
 */
public class Rect {
    public float left, top, right, bottom;
    public int id;
    private float scaleX = 1, scaleY = 1;

    public Rect() {
    }

    public Rect(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    public Rect set(float x, float y, float width, float height) {
        left = x;
        top = y;
        right = x + width;
        bottom = y + height;
        scaleX = scaleY = 1;
        return this;
    }

    public Rect set(Rect r) {
        left = r.left;
        top = r.top;
        right = r.right;
        bottom = r.bottom;
        scaleX = r.scaleX;
        scaleY = r.scaleY;
        return this;
    }

    public Rect copyFrom(Rect r) {
        return set(r);
    }

    @Override
    public Rect clone() {
        return new Rect().set(this);
    }

    public void setID(int id) {
        this.id = id;
    }

    public float getX() {
        return left;
    }

    public float getY() {
        return top;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    public float getCenterX() {
        return (left + right) / 2;
    }

    public float getCenterY() {
        return (top + bottom) / 2;
    }

    /** The camera looks at the centre of its rect. */
    public float getCameraX() {
        return getCenterX();
    }

    public float getCameraY() {
        return getCenterY();
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /** Moves the rect, keeping its size. */
    public void setX(float x) {
        right += x - left;
        left = x;
    }

    public void setY(float y) {
        bottom += y - top;
        top = y;
    }

    public void setPosition(float x, float y) {
        setX(x);
        setY(y);
    }

    public void setWidth(float width) {
        right = left + width;
    }

    public void setHeight(float height) {
        bottom = top + height;
    }

    /** Sets the scale about the centre, relative to the unscaled size. */
    public void scale(float sx, float sy) {
        float cx = getCenterX(), cy = getCenterY();
        float w = getWidth() / scaleX * sx, h = getHeight() / scaleY * sy;
        left = cx - w / 2;
        right = cx + w / 2;
        top = cy - h / 2;
        bottom = cy + h / 2;
        scaleX = sx;
        scaleY = sy;
    }

    public void setScale(float sx, float sy) {
        scale(sx, sy);
    }

    public void scaleUniform(float s) {
        scale(s, s);
    }

    /** Multiplies the current scale. */
    public void scaleBy(float s) {
        scale(scaleX * s, scaleY * s);
    }

    /** Grows the rect so that it holds the point. */
    public void include(float x, float y) {
        left = Math.min(left, x);
        top = Math.min(top, y);
        right = Math.max(right, x);
        bottom = Math.max(bottom, y);
    }

    public boolean contains(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public boolean contains(Point p) {
        return contains(p.x, p.y);
    }


    /** Outline in translucent green. */
    public void paint(PolygonSpriteBatch batch) {
        Bitmap.drawRectFloat(batch, left, top, getWidth(), getHeight(), 0, 255, 0, 160, 2);
    }

    /** Outline shifted by the offset, with its name at the top-left corner. */
    public void paintDebug(PolygonSpriteBatch batch, String name, Point offset, int r, int g, int b, int a, float lineWidth) {
        Bitmap.drawRectFloat(batch, left - offset.x, top - offset.y, getWidth(), getHeight(), r, g, b, a, (int) lineWidth);
        Bitmap.drawText(batch, name, (int) (left - offset.x), (int) (top - offset.y), r, g, b, a);
    }

    public void drawDebug(PolygonSpriteBatch batch, String name, Point offset, int r, int g, int b, int a, float lineWidth) {
        paintDebug(batch, name, offset, r, g, b, a, lineWidth);
    }

    public void deallocate() {
        set(0, 0, 0, 0);
    }

    public void clear() {
        deallocate();
    }

    public void dispose() {
        deallocate();
    }

    public void releaseResources() {
        deallocate();
    }

    // The button scanner's use of a rect: where the scan first met the object, the object it
    // covers and the colour it is outlined in while debugging.
    public float originX, originY;
    public Object linkedObject;
    public ColorRGBA color;

    public void setObject(Object object) {
        linkedObject = object;
    }

    /** A steady colour per object: the hash's low three bytes as red, green and blue. */
    public static ColorRGBA colorFromHash(int hash) {
        return new ColorRGBA((hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff, 255);
    }

    /** Cuts the rect down to the part inside bounds. */
    public void clampTo(Rect bounds) {
        left = Math.max(left, bounds.left);
        top = Math.max(top, bounds.top);
        right = Math.min(right, bounds.right);
        bottom = Math.min(bottom, bounds.bottom);
    }

    @Override
    public String toString() {
        return "Rect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
