package com.taltavik.newgameproject.screens;

import com.taltavik.newgameproject.views.GamePlayInfo;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Screen that starts the boss fight from update(). Input skips the cinematic when one is set.
 */
public class ScreenBossFight extends Screen {
    public static Cinematic cinematic;
    public ViewGameplay gameplay;

    public ScreenBossFight(int viewID, GameView view) {
        super(viewID, view);
        gameplay = (ViewGameplay)view;

    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResult(int command, int data, String[] args) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void onMessage(String log) {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch spriteBatch) {
        PolygonMap.getInstance().paint(spriteBatch);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void initialize() {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    /**
     * startBossFight is called on every frame while this screen is current.
     */
    @Override
    public void update() {
        startGameplay();
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // Only when a cinematic is set: it is skipped and the screen cleared. Otherwise presses do
        // nothing.
        if (cinematic != null) {
            cinematic.skip();
            ViewGameplay.getInstance().setScreen(null);
        }
    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void keyPressed(int keyCode) {
        if (cinematic != null) {
            cinematic.skip();
            ViewGameplay.getInstance().setScreen(null);
        }
    }

    @Override
    public void keyReleased(int keyCode) {

    }

    public final void startGameplay() {
        GamePlayInfo.resumeGameplay();
    }

    /**
     * Accepts a null field and always leaves it null.
     */
    public static void disposeCinematic() {
        if (cinematic != null) {
            cinematic._deallocateClass();
        }
        cinematic = null;
    }

    public static void resetStaticState() {
        // Drops the reference without deallocating the cinematic.
        cinematic = null;
    }

    @Override
    public void onDispose() {
        if (disposing) return;
        disposing = true;

        // This also deallocates the gameplay view given to the constructor.
        if (gameplay != null) gameplay.deallocate();
        gameplay = null;

        super.onDispose();
        disposing = false;
    }

    public boolean disposing = false;
}
