/*
 * Drives a ScreenAnim on an otherwise inert screen: each update advances it, and when its state
 * reaches 1 it is moved to 2. onEnter resets it to state 0 and runs one update. renderGui clears
 * the screen.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.platform.Bitmap;

public class ScreenReset extends Screen {
    /**
     * Not set by the constructor, so it must be assigned before render, update or onEnter run.
     */
    public ScreenAnim animation;
    protected ScreenReset() {
        // Built with id 0 and a null view; the constructor is protected, so instances come from
        // subclasses or this package.
        super(0, null);
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        animation.draw(batch);
    }

    @Override
    public void onKeyEvent(int keyCode, int action, int source) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void update() {
        animation.update();
        // State 1 is moved to 2 right after the update that reached it.
        if (animation.getState() == 1) {
            animation.setState(2);

        }
    }

    @Override
    public void onEventEnded(String eventName) {

    }

    @Override
    public void onExternalCommand(int commandID, int result, String[] arrArg) {

    }
    public void resetAnimation(){
        animation.setState(0);
        // The update right after the reset moves the animation from state 0 before the first
        // render.
        animation.update();
    }
    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onAnimationEvent(int messageId, float frameNO, String eventInfo) {

    }

    @Override
    public void onAnimationEvent(int trackIndex) {

    }

    @Override
    public void onEnter() {
    resetAnimation();
    }

    @Override
    public void onHide() {

    }

    public void onPause(int i) {

    }

    public void onResume(int i) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void renderGui(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.clearScreen();
    }
}
