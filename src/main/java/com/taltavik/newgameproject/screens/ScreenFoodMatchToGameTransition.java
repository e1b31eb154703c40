/*
 * Plays a one-shot transition animation over the cafe scene when leaving the food-match part for
 * gameplay. The constructor loads the shared transition skeleton, centers it and keeps the names
 * of its animations that are transitions but not boss or bonus ones. onShow picks one of them for
 * the current level index and plays it without looping, and each update advances the skeleton.
 * Animation event type 222 starts the cafe music, closes the other screens and clears the view's
 * screen, which ends the transition.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Point;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.newgameproject.cafe.WaveEventPanel;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenFoodMatchToGameTransition extends Screen {
    /**
     * Names of the usable transition animations, filled once in the constructor and read on every
     * show.
     */
    public ArrayList transitionAnimations;
    public SpineSkeleton skeleton;


    public ScreenFoodMatchToGameTransition(GameView gameView) {
        // loadTransitionSkeleton must run before the SpineSkeleton is built from
        // BitmapCacher.transitionSkeleton.
        super(561,gameView,"ScreenFoodMatchToGameTransition");
        BitmapCacher.loadTransitionSkeleton();
        this.skeleton  = new SpineSkeleton(this, BitmapCacher.transitionSkeleton);
        skeleton.skeleton.setX(GameManager.screenWidth/2);
        skeleton.skeleton.setY( GameManager.screenHeight/2);
        skeleton.update();
        this.transitionAnimations = new ArrayList();
        Array<Animation> animations = skeleton.skeleton.getData().getAnimations();
        for (int i=0; i< animations.size; i++) {
            String animation = animations.get(i).getName();
            // Matching is by substring and is case-sensitive: a name such as "transition_2" is
            // kept, while "transition_boss" and "bonus_transition" are dropped.
            if (animation.contains("transition") && !animation.contains("boss") && !animation.contains("bonus")) {
                transitionAnimations.add(animation);
            }
        }
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // The chef and the wave panel are drawn first, when they exist, so the transition
        // animation covers them.
        CafeChef chef = CafeChef.getInstance();

        if (chef != null) {
            chef.paint(polygonSpriteBatch, Point.ZERO);
        }
        WaveEventPanel panel = WaveEventPanel.getInstance();

        if (panel != null) {
            panel.paint(polygonSpriteBatch, Point.ZERO);
        }

        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        // In debug mode, the running animation's name is printed below the skeleton's center.
        if (Debug.debugMode) {
            Bitmap.drawDebugText(polygonSpriteBatch,PlatformService.idToString(skeleton.currentAnimation), GameManager.screenWidth/2, GameManager.screenHeight*0.75f);
        }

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
        skeleton.update();
    }

    @Override
    public void onEventEnded(String eventName) {

    }

    @Override
    public void onExternalCommand(int command, int data, String[] args) {

    }

    @Override
    public void onAnimationEvent(int typeOfEvent, float time, String eventName) {
        if(typeOfEvent == 222){
            ViewGameplay2.getInstance().cafeStoryMap.playMusic();
            // The food-match screens under the transition go with it, as the next-level transition's do.
            ViewGameplay2.getInstance().closeOtherScreens(this);
            // Clearing the view's screen comes last, after the music has started and the other
            // screens are closed.
            ViewGameplay2.getInstance().setScreen(null);
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onButtonClicked(int buttonId) {
        // Any button click ends the transition at once, without waiting for the animation event.
        ViewGameplay2.getInstance().setScreen(null);

    }

    @Override
    public void onShow() {
        int currentLevel = LevelInfo.getCurrentLevel().getIndex();
        // The static picker on ScreenNextLevelTransition chooses from this screen's filtered list,
        // using the level index.
        String animate = ScreenNextLevelTransition.pickTransitionAnimation(transitionAnimations, currentLevel);
        skeleton.setAnimationNameLoop(animate,false);

        skeleton.update();
        skeleton.update();

    }

    @Override
    public void onHide() {

    }



    @Override
    public void onKeyPressed(int keyCode) {

    }

    @Override
    public void onKeyReleased(int keyCode) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void renderGui( PolygonSpriteBatch polygonSpriteBatch) {
        // Exceptions from the polygon map are printed and swallowed, so a failure there does not
        // stop the frame.
        try {
            GamePlayInfo.drawPolygonMap(polygonSpriteBatch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
