/*
 * Plays a one-shot Spine transition over the still-drawn level and starts the level partway
 * through it. The constructor loads the transition skeleton, centres it and collects the usable
 * transition animation names. Each update2 call asks LevelTransitions.pickAnimation for one of
 * those names based on the current level index and sets it. An animation event on track 222 starts
 * the level and removes the other screens, and any animation completion asks GameplayScreen to
 * show no screen.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import debug.DebugLog;
import tutorial.CookingStation;
import tutorial.SpecialWave;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import util.GameUtils;
import util.ObjectList;

public class FoodMatchTransitionScreen extends GameScreen {
    /**
     * Filled once in the constructor and never changed afterwards; it is the only pool that
     * update2 passes to pickAnimation.
     */
    public ObjectList transitionAnimNames;
    /**
     * Owns the transition skeleton, which is centred once in the constructor and not moved again.
     */
    public Renderer animation;

    public FoodMatchTransitionScreen(ScreenManager owner) {
        super(561, owner, "ScreenFoodMatchToGameTransition");
        GameAssets.initTransitionSkeleton();
        animation = new Renderer(this, GameAssets.transitionSkeleton);
        // Both calls take half of screenWidth and screenHeight, which GameOverScreen uses as screen
        // width and height. The division is integer, so 1281 gives 640.
        animation.skeleton.setX(GameManager.screenWidth /2);
        animation.skeleton.setY(GameManager.screenHeight /2);
        // The renderer is refreshed right after positioning, so the skeleton has a valid state
        // before update2 sets the first real animation.
        animation.update();
        transitionAnimNames = new ObjectList();
        Array<Animation> anims = animation.skeleton.getData().getAnimations();
        // only plain transitions are collected; boss and bonus ones are left out
        for (int i = 0; i < anims.size; i++) {
            String animName = anims.get(i).getName();
            // The String.contains checks are case-sensitive: "level_transition" is kept,
            // "transition_boss" is dropped, and "Transition" with a capital T is not matched.
            if (animName.contains("transition") && !animName.contains("boss") && !animName.contains("bonus")) {
                transitionAnimNames.add(animName);
            }
        }
    }

    @Override
    public void start() {
        animation.update();
    }

    @Override
    public void onMessage(String eventLabel) {
    }

    @Override
    public void onCommand(int commandId, int subCommandId, String[] args) {
    }

    @Override
    public void onAnimationEvent(int trackIndex, float event, String eventName) {
        // Only the track index is tested, so the event value and the event name are ignored;
        // events on any other track do nothing.
        if (trackIndex == 222) {
            GameplayScreen.getInstance().levelManager.startLevel();
            GameplayScreen.getInstance().removeOtherScreens(this);
        }
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        // This runs for every completed track, whatever its index.
        GameplayScreen.getInstance().showScreen(null);
    }

    @Override
    public void load() {
    }

    @Override
    public void update2() {
        // The level index is read on each call, so the choice follows whatever level LevelManager
        // holds at that moment.
        int currentLevel = LevelManager.getCurrentLevel().getLevelIndex();
        String animName = LevelTransitions.pickAnimation(transitionAnimNames, currentLevel);
        animation.setAnimation(animName, false);
        animation.update();
        animation.update();
    }

    @Override
    public void unload() {
    }

    @Override
    public void onKey(int key) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        // Any exception from drawing the level is printed and swallowed, so render returns
        // normally.
        try {
            GameFlow.drawLevel(spriteBatch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch) {
        // Both singletons may be absent. Each is drawn only if present, and both are drawn before
        // the transition skeleton so the skeleton ends up on top.
        CookingStation station = CookingStation.getInstance();
        if (station != null) {
            station.renderAll(spriteBatch);
        }
        SpecialWave wave = SpecialWave.getInstance();
        if (wave != null) {
            wave.drawOverlay(spriteBatch);
        }
        Renderer.draw(spriteBatch, animation.skeleton);
        // When the DebugLog.name flag is on, the current animation's name is drawn at the
        // horizontal centre, three quarters of the way up the screen height.
        if (DebugLog.name) {
            Bitmap.drawString(spriteBatch, GameUtils.getAnimationName(animation.currentAnimation),
                    GameManager.screenWidth / 2, GameManager.screenHeight * 0.75f);
        }

    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchDrag(int arg0, int arg1, int arg2) {
    }

}
