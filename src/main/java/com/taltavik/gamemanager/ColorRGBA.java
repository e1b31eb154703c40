/*
 * A mutable RGBA colour with channels stored as shorts, plus shared constant colours, a random
 * factory and a copy constructor. The constants are public instances with public fields, so
 * changing a channel on WHITE changes it for every user. Copy a constant with the
 * ColorRGBA(ColorRGBA) constructor before editing it.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.PlatformService;

public class ColorRGBA {
    public short red, green, blue, alpha;
    public static final ColorRGBA WHITE = new ColorRGBA(255, 255, 255, 255);
    public static final ColorRGBA RED = new ColorRGBA(255 , 0, 0, 255);
    public static final ColorRGBA BLUE = new ColorRGBA(0, 0, 255, 255);
    public static final ColorRGBA YELLOW = new ColorRGBA(255, 255, 0, 255);
    public static final ColorRGBA LIGHT_GRAY = new ColorRGBA(211, 211, 211, 255);
    public static final ColorRGBA MAROON = new ColorRGBA(128, 0, 0, 255);
    public static final ColorRGBA GREEN = new ColorRGBA(0, 255, 0, 255);
    public static final ColorRGBA BLACK = new ColorRGBA(0, 0, 0, 255);
    public static final ColorRGBA TRANSPARENT = new ColorRGBA(0, 0, 0, 0);

    public boolean modified = false;

    public ColorRGBA(int r, int g, int b, int a) {
        // Each int is narrowed with a cast, so values outside the short range wrap; the constants
        // use 0 to 255.
        this.red = (short) r;
        this.green = (short) g;
        this.blue = (short) b;
        this.alpha = (short) a;
    }

    public static ColorRGBA random() {
        return new ColorRGBA(PlatformService.getRandom(255), PlatformService.getRandom(255), PlatformService.getRandom(255), PlatformService.getRandom(255));
    }

    public ColorRGBA(ColorRGBA copyFrom) {
        // Copies the four channels only, so modified starts as false on the copy whatever the
        // source holds.
        this.red = copyFrom.red;
        this.green = copyFrom.green;
        this.blue = copyFrom.blue;
        this.alpha = copyFrom.alpha;
    }

    @Override
    public String toString() {
        // For example, RED prints as Color (255,0,0,255).
        return "Color (" + red + "," + green + "," + blue + "," + alpha + ")";
    }
}
