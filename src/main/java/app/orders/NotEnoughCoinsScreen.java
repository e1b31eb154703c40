/*
 * Popup driven entirely by one skeleton's animation chain. update2 plays the enter animation, and
 * its completion loops idle. During idle, a drag over "playBox" or "closeBox" plays the matching
 * press animation. That press's completion records the choice in wantsToPlay and plays exit. When
 * exit completes, the choice either opens GameFlow.settingsScreen or closes the popup with
 * showScreen(null).
 */
package app.orders;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.newgameproject.ObjectTypes;
import com.taltavik.platform.Renderer;
import app.flow.GameFlow;
import collision.CollisionBoxFactory;
import util.GameUtils;

public class NotEnoughCoinsScreen extends GameScreen {

    public Renderer mainSkeleton;
    public CollisionBoxFactory mainSkeletonView;
    public static int notEnoughStarsEnterAnim = GameUtils.animationId("notEnoughStars_enter");
    public static int notEnoughStarsIdleAnim = GameUtils.animationId("notEnoughStars_idle");
    public static int notEnoughStarsExitAnim = GameUtils.animationId("notEnoughStars_exit");
    public static int notEnoughStarsPressAnim = GameUtils.animationId("notEnoughStars_press");
    public static int notEnoughStarsClosePressAnim = GameUtils.animationId("notEnoughStars_closePress");

    /**
     * Set when a press animation completes and read when exit completes, so the choice is carried
     * across the exit animation.
     */
    public boolean wantsToPlay;

    public NotEnoughCoinsScreen(ScreenManager manager) {
        super(ObjectTypes.NOT_ENOUGH_COINS_SCREEN, manager, "ScreenFoodMatchNotEnoughCoins");

        // Needs GameFlow.mainMenu to exist, because the skeleton data is taken from it.
        mainSkeleton = new Renderer(this, GameFlow.mainMenu.notEnoughCoinsSkeleton);
        mainSkeletonView = new CollisionBoxFactory(mainSkeleton.root);
        // The skeleton root sits at the screen centre. The collision view is refreshed after the
        // skeleton update so the hit boxes match the pose.
        mainSkeleton.root.setX(GameManager.screenWidth / 2);
        mainSkeleton.root.setY(GameManager.screenHeight / 2);
        mainSkeleton.updateSkeleton();
        mainSkeletonView.update();
    }

    @Override
    public void start() {
        mainSkeleton.updateSkeleton();
        mainSkeletonView.update();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int sender, int command, String[] param) {

    }

    @Override
    public void onAnimationComplete(int id) {
        if (id == notEnoughStarsEnterAnim)
            mainSkeleton.setAnimation(notEnoughStarsIdleAnim, true);
        else if (id == notEnoughStarsPressAnim) {
            wantsToPlay = true;
            mainSkeleton.setAnimation(notEnoughStarsExitAnim, false);
        } else if (id == notEnoughStarsClosePressAnim) {
            wantsToPlay = false;
            mainSkeleton.setAnimation(notEnoughStarsExitAnim, false);
        } else if (id == notEnoughStarsExitAnim) {
                if (wantsToPlay)
                    GameFlow.showScreen(GameFlow.settingsScreen);
                else
                    GameFlow.showScreen(null);
        }
    }

    @Override
    public void load() {

    }

    @Override
    public void update2() {
        // Each showing restarts from the enter animation, which leads to idle, the only state that
        // accepts input.
        mainSkeleton.setAnimation(notEnoughStarsEnterAnim, false);
        mainSkeleton.updateSkeleton();
        mainSkeleton.updateSkeleton();
    }

    @Override
    public void unload() {

    }

    @Override
    public void onKey(int message) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch) {
        // Draws the background first, then the skeleton, then the collision boxes on top.
        drawBackground(spriteBatch);
        Renderer.drawSkeleton(spriteBatch, mainSkeleton.root);
        mainSkeletonView.draw(spriteBatch, Point.ZERO);
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDrag(int pointer, int x, int y) {
        // Input is taken only during idle. Once a press animation starts, further drags do
        // nothing.
        if (mainSkeleton.currentAnimation == notEnoughStarsIdleAnim) {
            String text = mainSkeletonView.getNameAt(x, y);
            if (text.equals("playBox")) mainSkeleton.setAnimation(notEnoughStarsPressAnim, false);
            else if (text.equals("closeBox")) mainSkeleton.setAnimation(notEnoughStarsClosePressAnim, false);
        }
    }
}
