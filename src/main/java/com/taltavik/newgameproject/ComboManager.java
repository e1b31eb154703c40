/*
 * Holds one game-wide combo state in static fields, so every caller shares the same timer, counter
 * and offsets. reset and resetAll rebuild the state, drawCombo shows it on screen, and expireCombo
 * is called each frame to end the combo when its timer runs out. comboCount is read and cleared
 * here but never raised.
 */
package com.taltavik.newgameproject;
import com.taltavik.debug.Debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

public abstract class ComboManager {

    public static Timer comboTimer;
    public static Timer comboTimerAlt;
    public static float comboElapsed;
    public static float comboScore;
    public static int comboCount;
    public static float comboMultiplier;
    public static int maxCombo;
    public static int comboStep;
    public static float offsetX;
    public static float offsetY;

    public ComboManager() {
    }

    /**
     * Differs from resetAll only in leaving comboTimerAlt null instead of creating a second
     * 5-second Timer; neither method touches offsetX or offsetY.
     */
    public static void reset() {
        comboTimer = new Timer(5.0F);
        comboTimerAlt = null;
        comboElapsed = 0.0F;
        comboScore = 0.0F;
        comboCount = 0;
        comboMultiplier = 0.0F;
        maxCombo = 0;
        comboStep = 0;
    }

    public static void resetAll() {
        comboTimer = new Timer(5.0F);
        comboTimerAlt = new Timer(5.0F);
        comboElapsed = 0.0F;
        comboScore = 0.0F;
        comboCount = 0;
        comboMultiplier = 0.0F;
        comboStep = 0;
        maxCombo = 0;
    }

    public static void init() {
    }

    public static void drawCombo(PolygonSpriteBatch batch) {
        if (comboCount > 0) {
            float duration = comboTimer.getDurationSeconds();
            // Truncated to int, so for a duration of 5 and getSeconds() of 2 this gives 40 and the
            // label prints 60%.
            int remainingPercent = (int)(comboTimer.getSeconds()*100.0F / duration);
            int progressPercent = 100 - remainingPercent;
            float centerFactor = 0.5F;
            Bitmap.drawDebugTextScaled(batch, comboCount + " combo: " + progressPercent + "%", GameManager.screenWidth * centerFactor, GameManager.screenHeight * 0.02F, 1.0F);
        }

    }

    public static void setOffsetX(float x) {
        offsetX = x;
    }

    public static void setOffsetY(float y) {
        offsetY = y;
    }

    public static void setCashMultiplier(float multiplier) { setOffsetX(multiplier); }

    public static void setXpMultiplier(float multiplier) { setOffsetY(multiplier); }

    public static void deallocateStatic() { init(); }

    /**
     * Any exception from the timer, such as one thrown when comboTimer is null, is caught and only
     * logged, so a stray frame update never stops the game loop.
     */
    public static void expireCombo() {
        try {
            if (comboTimer.tickFrame()) {
                comboTimer.stop();
                comboCount = 0;
            }
        } catch (Exception e) {
            Debug.logInfo("Extra update after deallocation...");
        }

    }
}
