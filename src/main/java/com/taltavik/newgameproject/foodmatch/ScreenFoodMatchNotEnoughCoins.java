/*
 * Runs the not-enough-coins dialog over the food-match screen, driven by Spine animation
 * callbacks. It plays its enter animation, loops idle, and on a tap during idle plays either the
 * play press or the close press, both followed by the same exit animation. playPressed records
 * which button was used, so when exit finishes the screen either shows the food-match-to-game
 * transition or closes the overlay. Its Spine resources come from GamePlayInfo.screenFoodMatch,
 * which must exist when the dialog is built.
 */
package com.taltavik.newgameproject.foodmatch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenFoodMatchNotEnoughCoins extends Screen {
    public static int exitAnim = PlatformService.stringToId("notEnoughStars_exit");
    public static int idleAnim = PlatformService.stringToId("notEnoughStars_idle");
    public static int pressAnim = PlatformService.stringToId("notEnoughStars_press");
    public static int closePressAnim = PlatformService.stringToId("notEnoughStars_closePress");
    public static int enterAnim = PlatformService.stringToId("notEnoughStars_enter");

    /**
     * Set when a press animation ends and read when the exit animation ends.
     */
    public boolean playPressed;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    public ScreenFoodMatchNotEnoughCoins(GameView _gw) {
        super(Constants.SCREEN_FOOD_MATCH_NOT_ENOUGH_COINS, _gw, "ScreenFoodMatchNotEnoughCoins");

        skeleton = new SpineSkeleton(this, GamePlayInfo.screenFoodMatch.coinsResources);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        collision.update();

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // Taps are ignored outside the idle loop and anywhere except playBox and closeBox.
        if (skeleton.currentAnimation == idleAnim) {
            String name = collision.getBoxNameAt(x, y);
            if (name.equals("playBox")) {
                skeleton.setAnimationLoop(pressAnim, false);
            } else if (name.equals("closeBox")) {
                skeleton.setAnimationLoop(closePressAnim, false);
            }
        }
    }

    @Override
    public void keyPressed(int buttonID) {

    }

    @Override
    public void update() {

        skeleton.update();
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        // The gameplay view paints its stacked screens in the GUI pass.
        paintGUI(spriteBatch);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        // Darkens the scene behind the dialog before the panel is drawn.
        paintDarkOverlay(spriteBatch);
        SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
        collision.paint(spriteBatch, Point.ZERO);
    }

    @Override
    public void show() {
        // Each show restarts from the enter animation; playPressed is not cleared here, but every
        // press sets it before exit reads it.
        skeleton.setAnimationLoop(enterAnim, false);
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void keyReleased(int buttonID) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void animationStateComplete(int animID) {
        // The idle loop begins here, which is what lets pointerReleased accept taps.
        if (animID == enterAnim) {
            skeleton.setAnimationLoop(idleAnim, true);
        } else if (animID == pressAnim) {
            playPressed = true;
            skeleton.setAnimationLoop(exitAnim, false);
        } else if (animID == closePressAnim) {
            playPressed = false;
            skeleton.setAnimationLoop(exitAnim, false);
        } else if (animID == exitAnim) {
            // Play continues to the game through the transition screen, and close just removes the
            // overlay.
            if (playPressed) {
                GamePlayInfo.showScreen(GamePlayInfo.screenFoodMatchToGameTransition);
            } else {
                GamePlayInfo.showScreen(null);
            }
        }
    }

    @Override
    public void pause() {

    }

    public void onExternalEvent(String json) {

    }

    @Override
    public void onDialogResult(int command, int data, String[] args) {

    }

    @Override
    public void deallocate() {

    }
}
