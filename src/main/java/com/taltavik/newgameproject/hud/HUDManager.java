package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.platform.Bitmap;

/**
 * The level's HUD: the pause button at the top centre and the player's panel (playerInfo).
 * createButtons builds both for a level, refresh readies them for its start, and the gameplay
 * views paint, update and pass touches to it.
 */
public class HUDManager {
    public static HUDManager instance = new HUDManager();
    public static HUDPlayerInfo playerInfo;
    public static Button pauseButton;

    public static void initialize() {
        createButtons();
    }

    /** The pause button is drawn at 1.5 times its bitmap, so a 40x40 icon becomes 60x60. */
    public static void createButtons() {
        BitmapCacher.loadHudBitmaps();
        Bitmap bitmap = BitmapCacher.pauseButtonBitmap;
        float x = GameManager.textX * 0.5f;
        float y = bitmap.getHeight() * 0.54f;
        pauseButton = Button.createFromBitmapSized(111, x, y, bitmap, bitmap.getWidth() * 1.5f, bitmap.getHeight() * 1.5f);
        if (playerInfo != null) playerInfo.dispose();
        playerInfo = new HUDPlayerInfo();
    }

    public static void refresh() {
        if (playerInfo != null) playerInfo.refresh();
    }

    /** A coin flying to the panel; coins sent before createButtons or after reset are dropped. */
    public static void addCoin(Coin coin) {
        if (playerInfo != null) playerInfo.addEntity(coin);
    }

    public static void paint(PolygonSpriteBatch batch) {
        if (playerInfo != null) playerInfo.paint(batch);
        if (pauseButton != null) pauseButton.render(batch);
    }

    public static void update() {
        if (playerInfo != null) playerInfo.update();
    }

    public static boolean isPauseTouched(int x, int y) {
        return pauseButton != null && pauseButton.containsPoint(x, y);
    }

    public static boolean isPauseButtonTouched(int x, int y) {
        return isPauseTouched(x, y);
    }

    public static void handleTouch(int pointer, int x, int y) {
        if (playerInfo != null) playerInfo.serveAllButton.onTouch(x, y);
    }

    public static void onPointerReleased(int pointer, int x, int y) {
        handleTouch(pointer, x, y);
    }

    /** Drops the references without disposing them. */
    public static void reset() {
        pauseButton = null;
        playerInfo = null;
    }

    public static void disposeAll() {
        if (pauseButton != null) pauseButton.dispose();
        pauseButton = null;
        if (playerInfo != null) playerInfo.dispose();
        playerInfo = null;
    }
}
