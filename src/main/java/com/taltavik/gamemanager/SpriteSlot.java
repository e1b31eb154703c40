/*
 * A bitmap with origin coordinates, plus one shared static instance in INSTANCE.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

public class SpriteSlot {

    public Bitmap bitmap;
    public float originX;
    public float originY;
    public static SpriteSlot INSTANCE = new SpriteSlot();
}
