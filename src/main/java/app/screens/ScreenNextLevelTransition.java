/*
 * Plays a full-screen transition animation over the level and drives the move to the next level.
 * update2 picks the animation for the level about to be shown. A skeleton event with id 222 calls
 * startTransition, which selects the next level or a bonus mission and then either shows an
 * interstitial ad or calls advanceAfterLoad to reload assets. The static transitionStarted flag
 * links these steps: start() skips updating the view while it is set. The flag is cleared when
 * advanceAfterLoad finishes or when update2 begins a new transition.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import com.taltavik.riextensions.admanager.AdManager;

import app.flow.GameFlow;
import app.flow.GameplayScreen;
import app.orders.FoodMatchManager;
import collections.ObjectMap;
import analytics.Analytics;
import debug.DebugLog;
import tutorial.CookingStation;
import tutorial.LevelObjectives;
import tutorial.SpecialWave;
import common.GameUtils;
import common.ObjectList;

public class ScreenNextLevelTransition extends GameScreen
{

    public Renderer transitionView;
    public boolean levelCleared;
    public boolean showInterstitial;
    public ObjectList transitionNames;
    public static boolean transitionStarted=false;

    /**
     * Centers the skeleton once. It then collects the random pool of animation names: names
     * containing "transition" but neither "boss" nor "bonus", so "transition_2" is kept and
     * "boss_transition" is dropped.
     */
    public ScreenNextLevelTransition(ScreenManager parent)
    {
        super(428, parent, "ScreenNextLevelTransition");
        GameAssets.initTransitionSkeleton();
        transitionView = new Renderer(this, GameAssets.transitionSkeleton);
        transitionView.skeleton.setX(GameManager.screenWidth/2);
        transitionView.skeleton.setY(GameManager.screenHeight/2);
        transitionView.update();
        transitionNames = new ObjectList();
        Array<Animation> anims = transitionView.skeleton.getData().getAnimations();
        for (int i = 0; i < anims.size; i++)
        {
            String name = anims.get(i).getName();
            if(name.contains("transition")&&!name.contains("boss")&&!name.contains("bonus")){
                transitionNames.add(name);
            }
        }
        transitionStarted=false;
    }
    /**
     * Runs advanceAfterLoad; scheduleFinish calls it on the application thread.
     */
    public static void finishTransitionFromMain() {
        advanceAfterLoad();
    }

    /**
     * Builds a comma-separated reason from each false condition, in parameter order. For example,
     * ads disabled with no start ad ready gives "adsDisabled,startADNotDownloaded"; if every
     * condition is true, the reason is empty.
     */
    public static void logAdNotShown(Boolean showLvlStartAdCondition, boolean interstitialADThreshold, boolean isAdsEnabled, boolean isStartADReadyToShow, boolean isMiddleADReady)
    {
        ObjectMap params = new ObjectMap();
        String failureReason = "";
        if(!showLvlStartAdCondition)
            failureReason += "showLvlStartADFail";
        if(!interstitialADThreshold)
        {
            if(!failureReason.equals("")) failureReason += ",";
            failureReason += "interstitialADThresholdFail";
        }
        if(!isAdsEnabled)
        {
            if(!failureReason.equals("")) failureReason += ",";
            failureReason += "adsDisabled";
        }
        if(!isStartADReadyToShow)
        {
            if(!failureReason.equals("")) failureReason += ",";
            failureReason += "startADNotDownloaded";
        }
        if(!isMiddleADReady)
        {
            if(!failureReason.equals("")) failureReason += ",";
            failureReason += "middleADDownloaded";
        }
        params.put("reason",failureReason);
        Analytics.logEvent("show_ad_not_called", params, false);
    }
    /**
     * Returns a random pool name when objectives are off for the level. Otherwise it checks in
     * this order: special-wave levels give a random name when multiplayer and
     * "multiplayerTransition" when not, then boss levels, then bonus levels, then a random name.
     */
    public static String pickTransitionName( ObjectList transitionNames, int lvlToShow){
        if(LevelObjectives.isEnabledForLevel(lvlToShow)) {
            if (LevelObjectives.isSpecialWaveLevel(lvlToShow)) {
               return LevelObjectives.isMultiplayerLevel(lvlToShow)? (String) transitionNames.pickRandom() : "multiplayerTransition";

            } else {
                if (LevelObjectives.isBossCustomerLevel(lvlToShow)) {
                    return "bossTransition";
                } else {
                    if (LevelObjectives.isBonusLevelNumber(lvlToShow)) {
                        return "bonusTransition";
                    } else {
                        return (String) transitionNames.pickRandom();
                    }
                }
            }
        }else{
            return (String) transitionNames.pickRandom();
        }

    }
    /**
     * isBonus is consulted only when levelCleared is false.
     */
    public static void startTransition(boolean levelCleared, boolean isBonus) {
        if (levelCleared)
            LevelManager.selectLevel(LevelManager.getNextLevel().getIndex());
        else if (isBonus)
            LevelManager.startBonusMission();

        transitionStarted = true;

        // The cast requires showLevelStartAdRange to hold a Boolean.
        Boolean showLvlStartAdCondition = (Boolean) GameConfig.showLevelStartAdRange.get();
        boolean interstitialADThreshold = GameConfig.isInterstitialAllowed();
        boolean isAdsEnabled = !GameConfig.adsDisabled;
        boolean isStartADReadyToShow = AdManager.isAdReady("start");
        boolean isMiddleADAdReady = AdManager.isAdReady("middle");

        // The start ad is preferred over the middle ad, and after showing one the other slot is
        // loaded. advanceAfterLoad is not called on either ad path.
        boolean showStartAdCondition = showLvlStartAdCondition && interstitialADThreshold && isAdsEnabled;

        if (showStartAdCondition && isStartADReadyToShow) {
            GameConfig.defaultCoinCap = 522;
            GameConfig.showAdWithLog("start","ScreenNextLevelTransition");
            AdManager.loadAd("middle");
        }
        else if (showStartAdCondition && isMiddleADAdReady) {
            GameConfig.defaultCoinCap = 522;
            GameConfig.showAdWithLog("middle","ScreenNextLevelTransition");
            AdManager.loadAd("start");
        }
        else
        {
            // When no ad is shown, the reasons are logged, both slots are requested and the level
            // advances at once.
            logAdNotShown(showLvlStartAdCondition,interstitialADThreshold, isAdsEnabled,isStartADReadyToShow,isMiddleADAdReady);
            AdManager.loadAd("start");
            AdManager.loadAd("middle");
            advanceAfterLoad();
        }
    }
    /**
     * Gdx.app.postRunnable runs finishTransitionFromMain on the application's render thread, not
     * the caller's.
     */
    public static void scheduleFinish() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ScreenNextLevelTransition.finishTransitionFromMain();
            }
        });
    }
    /**
     * If reloadAssets reports an abort (download dialog or blocked level), this returns with
     * transitionStarted still set. Otherwise the level manager is readied and the flag is cleared.
     */
    public static void advanceAfterLoad() {
        try {
            boolean isLoading = ScreenLoading.reloadAssets();
            if (isLoading) {
                return;
            }

            GameplayScreen.getInstance().levelManager.onLevelReady();
            GameplayScreen.getInstance().levelManager.onLevelReady();
            transitionStarted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start()
    {
        // The view is not updated here while a transition is under way.
        if (transitionStarted)
            return;
        transitionView.update();
    }

    @Override
    public void load()
    {
    }

    @Override
    public void unload()
    {
    }

    @Override
    public void update2()
    {
        transitionStarted=false;
        // The level to show is the current episode, plus one after a clear: episode 4 with
        // levelCleared gives 5.
        int lvlToShow = LevelManager.getCurrentLevel().getEpisode();
        if(levelCleared){
             lvlToShow = lvlToShow+1;
        }
        String name ;
        // Levels in the food-match skin range always use the merge-cafe animation.
        if(FoodMatchManager.isSkinInRange(lvlToShow)) {
            name = "mergeCafeTransition";
            transitionView.playAnimationByName(name, false);
        }else{
            name = pickTransitionName(transitionNames, lvlToShow);
            transitionView.playAnimationByName(name, false);
        }
        transitionView.update();
        transitionView.update();
    }
    @Override
    public void onMessage(String message)
    {
    }

    @Override
    public void onCommand(int cmd, int n, String[] sArr)
    {
    }

    @Override
    public void onKey(int k)
    {
    }
    @Override
    public void onAnimationEvent(int animID, float normalizedTrackTime, String eventName)
    {
        // removeOtherScreens runs before startTransition. This screen's showInterstitial value is
        // passed as the isBonus argument.
        if (animID == 222)
        {
            GameplayScreen.getInstance().removeOtherScreens(this);
            ScreenNextLevelTransition.startTransition(levelCleared, showInterstitial);
        }
    }

    @Override
    public void onAnimationComplete(int animId)
    {
        // When the transition animation ends, the gameplay screen is left with no active screen.
        GameplayScreen.getInstance().setActiveScreen(null);
    }

    @Override
    public void onShow()
    {
    }

    @Override
    public void render(PolygonSpriteBatch pb)
    {
        try {
            GameFlow.drawLevel(pb);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch pb)
    {
        // Draw order: cooking stations, the special-wave overlay, an optional dark layer, then the
        // transition skeleton on top.
        CookingStation cookingStation = CookingStation.getInstance();
        if(cookingStation !=null)
            cookingStation.renderAll(pb);
        SpecialWave evt = SpecialWave.getInstance();
        if (evt != null)
            evt.drawOverlay(pb);
        // Black at alpha 200, reaching 500 px past every screen edge: it starts at -500 and is
        // screen size plus 1000 wide and high.
        if(FoodMatchManager.isCustomerSkinActive())
            Bitmap.drawPixelAt(pb, (int)(-500), (int)(-500), GameManager.screenWidth +1000, GameManager.screenHeight +1000, (int) 0, (int)0, (int)0, 200);
        Renderer.draw(pb, transitionView.skeleton);
        // Debug text shows the current animation's name at three quarters of the screen height.
        if (DebugLog.showDebugText)
            Bitmap.drawDebugText(pb, GameUtils.toDebugName(transitionView.currentAnimId), GameManager.screenWidth / 2, GameManager.screenHeight * 0.75f);
    }

    @Override
    public void onTouchDown(int pointer, int x, int y)
    {
    }

    @Override
    public void onTouchUp(int pointer, int x, int y)
    {
    }

    @Override
    public void onTouchDrag(int pointer, int x, int y)
    {
    }
}
