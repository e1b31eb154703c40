/*
 * Asks the player to confirm quitting a live event and reports the answer to a listener once the
 * popup has finished closing. The skeleton and collision are built once in the constructor and
 * reused each time the popup is shown. onEnter resets the answer and plays the enter animation. A
 * tap on a button box plays that button's click animation, and every click leads to exit. When
 * exit completes, the listener is called and the screen pops itself. onExit clears the listener,
 * so setListener must be called again before each showing.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.screens.IScreenWarningListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Confirmation popup (screen ID 555) shown before quitting a live event.
 * <p>
 * When the exit animation ends it calls back an {@link IScreenWarningListener}
 * with the player's choice, then pops itself.
 */
public class ScreenLiveEventQuitWarning extends Screen {
    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    public IScreenWarningListener listener;

    /**
     * The IDs are per instance, but they are computed from fixed names, so every instance holds
     * the same values.
     */
    public int enterAnimId = PlatformService.stringToId("warning_enter");
    public int idleAnimId = PlatformService.stringToId("warning_idle");
    public int exitAnimId = PlatformService.stringToId("warning_exit");
    public int closeClickAnimId = PlatformService.stringToId("close_click");
    public int yesClickAnimId = PlatformService.stringToId("yes_click");
    public int noClickAnimId = PlatformService.stringToId("no_click");

    /** True once the player confirmed &mdash; determines which callback fires after EXIT. */
    public boolean confirmed;

    public ScreenLiveEventQuitWarning(GameView gameView) {
        super(555, gameView);
        // The shared warning skeleton resource has to be loaded before it is passed to the new
        // SpineSkeleton.
        BitmapCacher.loadLiveEventWarning();
        skeleton = new SpineSkeleton(this, BitmapCacher.liveEventWarningSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        collision.refresh();
        skeleton.update();
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        collision.draw(polygonSpriteBatch, Point.ORIGIN);
    }

    @Override public void onTouchUp(int pointerIndex, int x, int y) {
        // Taps are ignored unless the popup is idle, so a click animation cannot interrupt enter,
        // exit or another click.
        if (skeleton.currentAnimation != idleAnimId) return;

        String name = collision.getNameAt(x, y);
        // Only these three box names react. A tap on any other volume does nothing.
        if (name.equals("closeBox")) {
            skeleton.setAnimationLoop(closeClickAnimId, false);
        } else if (name.equals("yesBox")) {
            skeleton.setAnimationLoop(yesClickAnimId, false);
        } else if (name.equals("noBox")) {
            skeleton.setAnimationLoop(noClickAnimId, false);
        }
    }

    @Override public void onTouchDown(int pointerIndex, int x, int y) {}
    @Override public void onKeyEvent(int keyCode, int type, int timeStamp) {}
    public void onTextInput(final String text) {}
    @Override public void onExternalCommand(int cmd, int wParam, String[] lParam) {}

    @Override
    public boolean hasBackdrop() {
        return true;
    }

    @Override
    public void update() {
        // The popup is re-centred on every frame, so it follows changes in screen size.
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        collision.refresh();
        skeleton.update();
    }

    @Override
    public void onEnter() {
        // This is reset on each show, so a "yes" from an earlier showing cannot change which
        // callback fires this time.
        confirmed = false;
        skeleton.setAnimationLoop(enterAnimId, false);
        skeleton.update();
    }

    @Override
    public void onExit() {
        // The exit completion calls this listener, so a listener must be set before the popup is
        // shown again.
        listener = null;
    }

    @Override
    public void renderBackground(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onFocusChanged(int gainFocus) {
    }

    @Override
    public void onVisibilityChanged(int visibility) {
    }

    @Override
    public void onBackPressed() {
        // Back acts the same as the close button, and so it leads to the same callback.
        if(skeleton.currentAnimation == idleAnimId)
            skeleton.setAnimationLoop(closeClickAnimId, false);
    }

    public void setListener(IScreenWarningListener listener) {
        this.listener = listener;
    }

    @Override
    public void deallocate() {
        if (collision != null) collision.dispose();
        collision = null;
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == enterAnimId) {
            skeleton.setAnimationLoop(idleAnimId, true);
        } else if (animId == yesClickAnimId) {
            skeleton.setAnimationLoop(exitAnimId, false);
            // This is set together with exit, so the flag is in place before the exit animation
            // completes.
            confirmed = true;
        } else if (animId == noClickAnimId) {
            skeleton.setAnimationLoop(exitAnimId, false);
        } else if (animId == closeClickAnimId) {
            skeleton.setAnimationLoop(exitAnimId, false);
        } else if (animId == exitAnimId) {
            // A "yes" click leads to onWarningDismissed. A "no" click or closing the popup leads
            // to onWarningAccepted.
            if (confirmed) {
                listener.onWarningDismissed();
            } else {
                listener.onWarningAccepted();
            }
            // The pop comes after the callback, so the listener runs while this screen is still on
            // the view.
            view.popScreen();
        }
    }
}
