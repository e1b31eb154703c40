package com.taltavik.newgameproject.screens;

import com.taltavik.platform.Storage;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.Game;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

/**
 * Screen for picking the control scheme. Choosing the custom option sets controllerMode; after
 * that, touches go to ControllerManager to edit the layout instead of to the skeleton.
 */
public class ScreenAdjustControll extends Screen {
    /**
     * fromGameplay picks the entry animation. It also decides whether leaving opens the gameplay
     * pause screen or plays the exit animation. hide() clears both flags.
     */
    public static boolean fromGameplay = false, returnedFromGameplay = false;

    public static SkeletonResources skeletonResources;
    public Button controllerDoneButton, toggleButton;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Point buttonPosition;
    public boolean controllerMode;

    public ScreenAdjustControll(int viewID, GameView view) {
        super(viewID, view);
        initialize();
    }

    /**
     * Placed at 90% of screen width and 10% of height, e.g. (1152, 72) on 1280x720. Pressing it
     * leaves edit mode, or leaves the screen when not editing.
     */
    public final Button createRightButton() {
        return Button.createFromBitmap(1, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * .1f), BitmapCacher.adjustControlsRightButton);
    }

    /**
     * Placed at 10% of width and 10% of height, e.g. (128, 72) on 1280x720. It is drawn and
     * hit-tested only while controllerMode is set.
     */
    public final Button createLeftButton() {
        return Button.createFromBitmap(1, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * .1f), BitmapCacher.adjustControlsLeftButton);
    }

    @Override
    public void deallocate() {
        // skeletonResources is static, so this disposes the resources every instance refers to.
        skeletonResources.dispose();
        controllerDoneButton.deallocate();
        toggleButton.deallocate();
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResult(int command, int data, String[] args) {

    }

    @Override
    public void animationEvent(int animationId, float time, String eventName) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // Releases are forwarded only in edit mode; otherwise they are ignored.
        if (controllerMode) {
            ControllerManager.pointerReleased(pointer, x, y);
        }
    }

    @Override
    public void onMessage(String log) {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch spriteBatch) {
        GamePlayInfo.drawPolygonMap(spriteBatch);
    }

    /**
     * Builds new buttons, skeleton and collision on each call. show() calls it again, so every
     * show starts from fresh objects.
     */
    @Override
    public void initialize() {
        controllerDoneButton = createLeftButton();
        toggleButton = createRightButton();
        BitmapCacher.loadAdjustControls();
        skeletonResources = BitmapCacher.adjustControlsResources;
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
    }

    @Override
    public void show() {
        initialize();
        if (fromGameplay) {
            skeleton.setAnimation(Constants.pauseAnimConstants.enterFromGameplay, 1);
        } else {
            skeleton.setAnimation(Constants.pauseAnimConstants.enter, 1);
        }

        toggleButton.toggled = false;
        // The skeleton is advanced four times before the first frame is drawn.
        skeleton.update();
        skeleton.update();
        skeleton.update();

        skeleton.update();
    }

    @Override
    public void hide() {
        fromGameplay = returnedFromGameplay = false;
    }

    @Override
    public void update() {
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);

        skeleton.update();
        collision.update();
        // Scheme 3 uses the rcINRButton1 bone and any other value uses rcINRButton2.
        // buttonPosition is replaced every frame and read by paint() for the marker.
        if (PlayerProfile.controlScheme == 3) {
            buttonPosition = new Point(skeleton.skeleton.findBone("rcINRButton1").getWorldX(), skeleton.skeleton.findBone("rcINRButton1").getWorldY());
        } else {
            buttonPosition = new Point(skeleton.skeleton.findBone("rcINRButton2").getWorldX(), skeleton.skeleton.findBone("rcINRButton2").getWorldY());
        }

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
        if (controllerMode) {
            ControllerManager.pointerDragged(pointer, x, y);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // When the current view id is 500, the background bitmap is skipped, so the gameplay drawn
        // in paintBackground stays visible.
        if (GameManager.currentView.getViewId() != 500) {
            Bitmap.drawTransformed(polygonSpriteBatch, BitmapCacher.adjustControlsBackground, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
        }

        if (!controllerMode) {
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);

            // Drawn only in the idle animation, offset by -130/-280 from the current scheme's
            // bone. buttonPosition stays null until update() has run once.
            if (skeleton.currentAnimation == Constants.pauseAnimConstants.idle) {
               Bitmap.drawTransformed(polygonSpriteBatch, BitmapCacher.adjustControlsMarker, (int) buttonPosition.x - 130, (int) buttonPosition.y - 280, 0, 0, 0, 1f, 1f);
            }

        } else {
            ControllerManager.paint(polygonSpriteBatch);
            controllerDoneButton.paint(polygonSpriteBatch);
        }
        toggleButton.paint(polygonSpriteBatch);
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // The mode check below reads controllerMode after this block may have cleared it. So the
        // press that leaves edit mode is then also hit-tested against the skeleton boxes.
        if (toggleButton.contains(x, y)) {
            SoundManager.playSoundEffect(156, false);
            if (controllerMode) {
                controllerMode = false;
                toggleButton.toggled = false;
                ControllerManager.exitEditMode();
            } else {
                if (fromGameplay) {
                    GamePlayInfo.openPauseScreen();
                } else {
                    // Outside gameplay, the screen closes only when the exit animation completes.
                    skeleton.setAnimation(Constants.pauseAnimConstants.exit, 1);
                }
            }
        }
        if (controllerMode) {
            ControllerManager.pointerPressed(pointer, x, y);
            if (controllerDoneButton.contains(x, y)) {
                ControllerManager.saveLayout();
                SoundManager.playSoundEffect(157, false);
            }
        } else {

            // A selection only starts an animation; the scheme is stored when that animation
            // completes.
            String boxName = collision.getCollidedBox(x, y);
            if (boxName.contains("button1Bound")) {
                skeleton.setAnimation(Constants.pauseAnimConstants.button1Selected, 1);
            } else if (boxName.contains("button2Bound")) {
                skeleton.setAnimation(Constants.pauseAnimConstants.button2Selected, 1);
            } else if (boxName.contains("customBound")) {
                skeleton.setAnimation(Constants.pauseAnimConstants.customSelected, 1);
            }
        }
    }

    @Override
    public void animationStateComplete(int animationId) {
        // Both entry variants end in the idle animation.
        if (animationId == Constants.pauseAnimConstants.enter || animationId == Constants.pauseAnimConstants.enterFromGameplay) {
            skeleton.setAnimation(Constants.pauseAnimConstants.idle, -1);
        }
        if (animationId == Constants.pauseAnimConstants.exit) {
            // Views other than id 500 are cast to GUIGameView; any other view type throws
            // ClassCastException here.
            if (GameManager.currentView.getViewId() != 500) {
                ((GUIGameView) GameManager.currentView).closeAdjustControls();
            } else {
                ViewGameplay.getInstance().setScreen(null);
            }
        } else if (animationId == Constants.pauseAnimConstants.button1Selected) {
            // button1 stores scheme 3 and button2 stores scheme 2. Either is saved before the
            // screen leaves.
            PlayerProfile.controlScheme = 3;
            Storage.saveString("controlScheme", "" + PlayerProfile.controlScheme);
            if (!fromGameplay) {
                skeleton.setAnimation(Constants.pauseAnimConstants.exit, 1);
            } else {
                GamePlayInfo.openPauseScreen();
            }
        } else if (animationId == Constants.pauseAnimConstants.button2Selected) {
            PlayerProfile.controlScheme = 2;
            Storage.saveString("controlScheme", "" + PlayerProfile.controlScheme);
            if (GameManager.currentView != null && !(GameManager.currentView instanceof GUIGameView)) {
            }
            if (!fromGameplay) {
                skeleton.setAnimation(Constants.pauseAnimConstants.exit, 1);
            } else {
                GamePlayInfo.openPauseScreen();
            }
        } else if (animationId == Constants.pauseAnimConstants.customSelected) {
            // The custom option leaves controlScheme unchanged. Controls and the saved layout are
            // loaded before edit mode starts.
            controllerMode = true;
            toggleButton.toggled = true;
            ControllerManager.loadControls();
            ControllerManager.loadLayout();
            ControllerManager.enterEditMode();
        }


    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    /**
     * Accepts a null field and always leaves it null.
     */
    public static void releaseSkeletonResources() {
        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;
    }

    /**
     * Drops the static references without disposing the resources.
     */
    public static void resetStaticState() {
        fromGameplay = returnedFromGameplay = false;
        skeletonResources = null;
    }

    @Override
    public void onDispose() {
        // A nested call during teardown returns at once. The flag is cleared only after
        // super.onDispose finishes.
        if (disposing) return;
        disposing = true;

        if (controllerDoneButton != null) controllerDoneButton.release();
        controllerDoneButton = null;

        if (toggleButton != null) toggleButton.release();
        toggleButton = null;

        if (skeleton != null) skeleton.dispose();
        skeleton = null;

        if (collision != null) collision.deallocate();
        collision = null;

        if (buttonPosition != null) buttonPosition.release();
        buttonPosition = null;

        super.onDispose();
        disposing = false;
    }

    public boolean disposing = false;
}
