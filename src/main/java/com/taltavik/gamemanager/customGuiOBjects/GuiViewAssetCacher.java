package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;

/**
 * Assets shared by the GUI views. reset picks them up again once Game has loaded its fonts;
 * clearCache lets them go.
 */
public class GuiViewAssetCacher {
    public static GameFont defaultFont;

    public static void reset() {
        defaultFont = Game.defaultFont;
    }

    public static void clearCache() {
        defaultFont = null;
    }
}
