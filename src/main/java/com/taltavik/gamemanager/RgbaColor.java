/*
 * RGBA color held as four public shorts. The constructor casts without clamping, so 300 stays 300
 * and 70000 wraps to 4464. The shared constants are mutable objects, so changing a field of WHITE
 * changes it for every holder of that reference.
 */
package com.taltavik.gamemanager;

import core.GameUtils;

public class RgbaColor {
    public short red, green, blue, alpha;
    public boolean modified = false;

    public RgbaColor(int red, int green, int blue, int alpha)
    {
        this.red = (short) red;
        this.green = (short) green;
        this.blue = (short) blue;
        this.alpha = (short) alpha;
    }

    @Override
    public String toString()
    {
        return "Color (" + red + "," + green + "," + blue + "," + alpha + ")";
    }

    public static final RgbaColor WHITE = new RgbaColor(255, 255, 255, 255);
    public static final RgbaColor RED = new RgbaColor(255, 0, 0, 255);
    public static final RgbaColor BLUE = new RgbaColor(0, 0, 255, 255);
    public static final RgbaColor YELLOW = new RgbaColor(255, 255, 0, 255);
    public static final RgbaColor LIGHT_GRAY = new RgbaColor(211, 211, 211, 255);
    public static final RgbaColor MAROON = new RgbaColor(128, 0, 0, 255);
    public static final RgbaColor GREEN = new RgbaColor(0, 255, 0, 255);
    public static final RgbaColor BLACK = new RgbaColor(0, 0, 0, 255);
    public static final RgbaColor CLEAR = new RgbaColor(0, 0, 0, 0);

    public static RgbaColor random()
    {
        return new RgbaColor(GameUtils.randomInt(255), GameUtils.randomInt(255), GameUtils.randomInt(255), GameUtils.randomInt(255));
    }
}
