/*
 * Plays a between-levels Spine transition over the chef and wave panel, then advances or retries
 * the level and resumes gameplay. The constructor gathers usable transition names, onShow picks
 * one for the level about to be played, and animation event 222 calls startTransition.
 * startTransition selects the level, then either shows a start or middle ad or reloads gameplay
 * through ScreenLoading2.retryGameplayLoad. The static transitionActive flag is shared with these
 * static methods and freezes the skeleton while the level change is in progress.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.cafe.WaveEventPanel;
import com.taltavik.newgameproject.foodmatch.FoodMatchInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenNextLevelTransition extends Screen {

    public SpineSkeleton transitionSkeleton;
    /**
     * Names of skeleton animations that contain "transition" but neither "boss" nor "bonus", used
     * for the random pick.
     */
    public ArrayList transitionAnimations;

    /**
     * Read in onShow to pick the animation and passed to startTransition when event 222 fires.
     */
    public boolean levelAdvanced;
    public boolean levelRetry;
    public static boolean transitionActive;

    public ScreenNextLevelTransition(GameView parent) {
        super(428, parent, "ScreenNextLevelTransition");

        BitmapCacher.loadTransitionSkeleton();
        transitionSkeleton = new SpineSkeleton(this, BitmapCacher.transitionSkeleton);
        // Positioned only here, unlike the loading screen, which repositions every frame.
        transitionSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        transitionSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        transitionSkeleton.update();
        transitionAnimations = new ArrayList();
        Array<Animation> animations = transitionSkeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            String name = animations.get(i).getName();
            // The match is case-sensitive, so a name such as "mergeCafeTransition" does not match.
            if (name.contains("transition") && !name.contains("boss") && !name.contains("bonus")) transitionAnimations.add(name);
        }
        transitionActive = false;
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        CafeChef cafeChef = CafeChef.getInstance();
        if (cafeChef != null) {
            cafeChef.renderChef(batch);
        }
        WaveEventPanel panel = WaveEventPanel.getInstance();
        if (panel != null) {
            panel.drawDebugInfo(batch);
        }
        // The rectangle overshoots the screen by 500 on every side so the dim covers it fully.
        if(FoodMatchInfo.isCurrentLevelFoodMatch()) {
            // On food-match levels the screen is dimmed with black at alpha 200. The rectangle
            // runs from -500 to screenWidth+500 horizontally and likewise vertically.
            Bitmap.drawPixelRect(batch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
        }
        SpineSkeleton.drawAtOrigin(batch, transitionSkeleton.skeleton);

        if (Debug.topLevelDebug)
        {
            Bitmap.drawDebugText(batch, PlatformService.idToString(transitionSkeleton.currentAnimation), GameManager.screenWidth / 2, GameManager.screenHeight * 0.75f);
        }
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {
        try {
            GamePlayInfo.drawPolygonMap(batch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks by priority: a special wave for the level gives a random name when isBlankAnim is
     * true, else "multiplayerTransition"; then "bossTransition", then "bonusTransition";
     * otherwise, including levels without objectives, a random name from the list.
     */
    public static String pickTransitionAnimation(ArrayList animations, int level) {
        String transitionAnim = null;
        if(LevelObjectivesInfo.isEnabledForLevel(level)) {
            if(LevelObjectivesInfo.isSpecialWaveForLevel(level)) {
                if(LevelObjectivesInfo.isBlankAnim(level))
                    transitionAnim = (String) animations.randomElement();
                else
                    transitionAnim = "multiplayerTransition";
            }
            else if(LevelObjectivesInfo.isSpecialWaveLevel(level))
                transitionAnim = "bossTransition";
            else if(LevelObjectivesInfo.isBonusLevelEnding(level))
                transitionAnim = "bonusTransition";
            else
                transitionAnim = (String) animations.randomElement();

        }

        else
            transitionAnim = (String) animations.randomElement();
         return transitionAnim;
    }
    @Override
    public void onShow() {
        transitionActive = false;
        int level = LevelInfo.getCurrentLevel().getLevelNumber();
        // For example, leaving level 5 with levelAdvanced set picks the animation for level 6.
        if (levelAdvanced) level++;
        if(FoodMatchInfo.isLevelFoodMatch(level))
        {
            transitionSkeleton.setAnimationNameLoop("mergeCafeTransition",false);
        }
        else {
            String transitionAnim = pickTransitionAnimation(transitionAnimations, level);
            transitionSkeleton.setAnimationNameLoop(transitionAnim, false);

        }
        transitionSkeleton.update();
        transitionSkeleton.update();
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onButtonClicked(int buttonID) {

    }

    public void onLoadingScreenChanged(int loadingScreenIndex) {

    }

    public void idle() {

    }

    @Override
    public void onAnimationEvent(int eventID, float time, String name) {
        // Event 222 closes every other gameplay screen and starts the level change.
        if (eventID == 222) {
            ViewGameplay2.getInstance().closeOtherScreens(this);
            startTransition(levelAdvanced, levelRetry);
        }
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void onKeyEvent(int keyCode, int state, int alt) {

    }

    @Override
    public void update() {
        // While transitionActive is true the skeleton stops advancing; startTransition sets it,
        // and onShow and a resumed gameplay clear it.
        if(transitionActive) return;
        transitionSkeleton.update();
    }

    @Override
    public void onAnimationComplete(int animID) {
        // When the animation ends, the view's screen is cleared, closing this transition.
        ViewGameplay2.getInstance().setScreen(null);
    }

    @Override
    public void deallocate() {

    }

    /**
     * Joins a comma-separated reason for each false flag, e.g. showLevelStartAd false and start ad
     * not ready gives "showLvlStartADFail,startADNotDownloaded". A false isAdsPurchased adds
     * "adsDisabled"; from startTransition at least one reason is always present.
     */
    public static void reportAdNotShown(Boolean showLevelStartAd, boolean  isLevelInAdRange, boolean isAdsPurchased, boolean isStartADReady, boolean isMiddleADReady) {
        DictionaryKeyValue<String, String> datainLevel = new DictionaryKeyValue<>();
        String reason = "";

        if (!showLevelStartAd)
            reason = reason + "showLvlStartADFail";
        if (!isLevelInAdRange) {
            if(!reason.equals(""))
                reason += ",";
            reason = reason + "interstitialADThresholdFail";
        }
        if (!isAdsPurchased) {
            if(!reason.equals(""))
                reason += ",";
            reason = reason + "adsDisabled";
        }
        if (!isStartADReady) {
            if(!reason.equals(""))
                reason += ",";
            reason = reason + "startADNotDownloaded";
        }
        if (!isMiddleADReady) {
            if(!reason.equals(""))
                reason += ",";
            reason = reason + "middleADDownloaded";
        }

        datainLevel.put("reason", reason);
        AnalyticsManager.logCustomEvent("show_ad_not_called", datainLevel, false);
    }

    public static void startTransition(boolean levelAdvanced, boolean levelRetry) {
        // The level is selected before the ad decision, so the reload below uses the new level.
        if (levelAdvanced) LevelInfo.selectLevel(LevelInfo.getNextLevel().getIndex());
        else if(levelRetry) LevelInfo.selectBonusLevel();
        transitionActive = true;

        Boolean showLevelStartAd = (Boolean) Game.showLevelStartAdRange.getValue();
        boolean isLevelInAdRange = Game.isLevelInAdRange();
        // Holds the negation of Game.isAdsPurchased, so it is true when that flag is false.
        boolean isAdsPurchased  = !Game.isAdsPurchased;
        boolean isStartADReady  =  AdManager.isAdReady("start");
        boolean isMiddleADReady  =  AdManager.isAdReady("middle");


        // The start ad is preferred and the middle one is loaded for next time; if only the middle
        // ad is ready the roles swap. These two branches do not resume gameplay, and
        // transitionActive stays true.
        if(showLevelStartAd && isLevelInAdRange && isAdsPurchased && isStartADReady) {
            Game.maxRetryCount = 522;
            Game.logShowAdCalled("start", "ScreenNextLevelTransition");

            AdManager.loadAd("middle");
        }
        else if (showLevelStartAd && isLevelInAdRange && isAdsPurchased && isMiddleADReady) {
            Game.maxRetryCount = 522;
            Game.logShowAdCalled("middle", "ScreenNextLevelTransition");
            AdManager.loadAd("start");
        }
        else {
            reportAdNotShown(showLevelStartAd,isLevelInAdRange,isAdsPurchased,isStartADReady,isMiddleADReady);
            AdManager.loadAd("start");
            AdManager.loadAd("middle");
            tryResumeGameplay();
        }
    }

    /**
     * Posts resumeGameplay to the libGDX application thread through Gdx.app.postRunnable.
     */
    public static void resumeOnMainThread() {
        Gdx.app.postRunnable(new Runnable(){
            @Override
            public void run(){
                ScreenNextLevelTransition.resumeGameplay();
            }
        });
    }

    public static void resumeGameplay(){
        tryResumeGameplay();
    }

    /**
     * When retryGameplayLoad returns true the method returns with transitionActive still set;
     * otherwise the cafe entities are updated twice and the flag is cleared. Exceptions are only
     * printed.
     */
    public static void tryResumeGameplay() {
        try {
            if (ScreenLoading2.retryGameplayLoad()) {
                return;
            }

            ViewGameplay2.getInstance().cafeStoryMap.updateEntities();
            ViewGameplay2.getInstance().cafeStoryMap.updateEntities();
            transitionActive = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onFeatureSelected(String featureName) {

    }

    @Override
    public void onExternalCommand(int extCommandType, int index, String[] otherData) {

    }
}
