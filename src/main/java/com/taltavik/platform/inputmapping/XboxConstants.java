package com.taltavik.platform.inputmapping;

/**
 * Button codes of an Xbox-layout pad as gdx-controllers 2 reports them on desktop (SDL order).
 */
public class XboxConstants {
    public static final int BUTTON_A = 0;
    public static final int BUTTON_X = 2;
    public static final int BUTTON_Y = 3;
}
