/*
 * Shows a Spine loading animation while gameplay assets, configs, sounds, VFX pools and gameplay
 * screens are loaded for the current level. update works in steps: the first call starts the
 * platform loading thread and returns, and a later call runs loadGameplayAssets, reports a
 * Level_Start analytics event and requests the view's exit. loadGameplayAssets aborts by throwing
 * when level bundles are not preloaded or when cafeStoryMap.loadLevel returns true, and update's
 * catch then marks the load as failed. retryGameplayLoad is the static reload path used between
 * levels, and it reports the same abort conditions by returning true instead of throwing.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelObjectives.ScreenLevelObjective;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpecialCustomerVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXSpec;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.cafe.CafeFoodScaleMultipliers;
import com.taltavik.newgameproject.cafe.ForceLevelClearInfo;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.cafe.NewLevelsArtConfig;
import com.taltavik.newgameproject.cafe.NewTutorialManager;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.TutorialHand;
import com.taltavik.newgameproject.foodmatch.FoodMatchInfo;
import com.taltavik.newgameproject.foodmatch.ScreenFMOrderComplete;
import com.taltavik.newgameproject.foodmatch.ScreenFoodMatch;
import com.taltavik.newgameproject.foodmatch.ScreenFoodMatchNotEnoughCoins;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.liveevents.LiveEventsSystem;
import com.taltavik.newgameproject.liveevents.ScreenLiveEventQuitWarning;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.LevelRangeAssets;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenLoading2 extends Screen {
    /**
     * Animation ids are resolved once from names; the enter animation plays once and
     * onAnimationComplete then switches to the looping idle one.
     */
    public static final int enterAnimation = PlatformService.stringToId("enter_loading");
    public static final int idleAnimation = PlatformService.stringToId("idle_loading");
    public SpineSkeleton skeleton;
    public SkeletonResources skeletonResources;

    //Loading Management
    public boolean loadingThreadStarted;
    public boolean loadingDone;
    public boolean loadingFailed;
    /**
     * Static counter shared by both load paths: reset to 0 in the constructor and incremented at
     * the end of each loadGameplayAssets or retryGameplayLoad that does not abort.
     */
    public static int loadCounter = 0;

    public ScreenLoading2(int id, GameView parent) {
        super(id, parent, "ScreenLoading2");
        // Objectives and the objective panel are loaded at construction, before the first update
        // runs loadGameplayAssets.
        LevelObjectivesInfo.loadObjectives(false);
        LoadingTimeTracker.genLoadTimer.logElapsed( "LevelObjectivesInfo.init();");
        BitmapCacher.loadObjectivePanel();
        skeletonResources = new SkeletonResources("Images/GUI/LoadingScreen", 0.68f);

        skeleton = new SpineSkeleton(this, skeletonResources);
        // Non-looping, so the animation completes and triggers onAnimationComplete, which starts
        // the idle loop.
        skeleton.setAnimationLoop(enterAnimation, false);
        GamePlayInfo.speedScale = 0.0f;
        loadCounter = 0;
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        // The position is reapplied every frame at half of screenWidth and half of screenHeight, so the
        // skeleton follows any change to those values.
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        // The skeleton is updated after positioning, so the frame drawn below uses this frame's
        // position.
        skeleton.update();
        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
    }

    @Override
    public void onButtonClicked(int buttonID) {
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

    public void onLoadingScreenChanged(int loadingScreenIndex) {
    }

    @Override
    public void update() {
        try {
            // The first call only starts the thread and returns, so asset loading begins on a
            // later update.
            if (!loadingThreadStarted) {
                Debug.logInfo("loading screen startLoadingThread");
                PlatformService.startLoadingThread();
                loadingThreadStarted = true;
                return;
            }
            if (loadingFailed) return;

            if (!loadingDone) {
                // loadGameplayAssets throws on its abort paths; loadingDone is then never set and
                // the catch sets loadingFailed instead.
                loadGameplayAssets();
                loadingDone = true;

                // These run once, only after a load that did not throw: packing is turned off, the
                // event is reported with instantLoad false, the view is asked to exit, and
                // GamePlayInfo is told loading finished.
                Bitmap.configurePacking(Bitmap.Packing.NONE);
                reportLevelStart(false);
                gameView.requestExit();
                GamePlayInfo.onLoadingComplete();
            }
        } catch (Exception e) {
            loadingFailed = true;
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());

            // only stop the loading thread from inside it, or when none is tracked
            Thread loadingThread = GameGDX.instance.loadingThread;
            // A tracked loading thread is stopped only when this code runs on it; with no tracked
            // thread the stop call is made anyway.
            if (loadingThread != null) {
                if (loadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.stopLoadingThread();
                }
            } else {
                PlatformService.stopLoadingThread();
            }
            if (Game.isVerboseLogging) e.printStackTrace();
        }
    }

    public void prepare() {
    }

    public void idle() {
    }

    @Override
    public void onAnimationComplete(int animID) {
        if (animID == enterAnimation) skeleton.setAnimationLoop(idleAnimation, true);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {
    }

    /**
     * Builds the Level_Start analytics payload; update passes false and retryGameplayLoad passes
     * true. Any exception while building or logging is caught and only logged, so reporting never
     * interrupts loading.
     */
    public static void reportLevelStart(boolean instantLoad) {

        try {
            DictionaryKeyValue dataInLevel = new DictionaryKeyValue<>();
            String ruleID = "---";
            try {
                ruleID = GameManager.buildRemoteConfigInfo();
            } catch (Exception e) {
            }
            // If buildRemoteConfigInfo throws, ruleID stays "---". A null result is sent as the text
            // "null".
            dataInLevel.put("ruleID", ruleID + "");

            // For example, a retry between levels sends instantLoad "true", the first load from
            // this screen sends "false".
            if(instantLoad)
                dataInLevel.put("instantLoad","true");
            else
                dataInLevel.put("instantLoad","false");

            dataInLevel.put("currency", ScoreManager.getTotalCoins() + "");
            dataInLevel.put("level", LevelInfo.getBundleName() + "");
            // Unlike the entries above, unlockedLevel and attempt are put without string
            // concatenation.
            dataInLevel.put("unlockedLevel", LevelInfo.getMaxSelectableLevel());
            dataInLevel.put("attempt", GamePlayInfo.getLevelIndex());
            AnalyticsManager.logCustomEvent("Level_Start", dataInLevel, false);
        } catch (Exception ex) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }

    }

    @Override
    public void onHide() {
        // onHide clears the debug overlay flag that onShow sets, so the overlay is enabled only
        // while this screen is shown.
        deallocate();
        GamePlayInfo.debugOverlayEnabled = false;
    }

    @Override
    public void onShow() {
        GamePlayInfo.debugOverlayEnabled = true;
    }

    public static void loadGameplayAssets() {
        // Level info is reloaded only when a remote config resync happened, and before any of the
        // level-dependent setup below.
        if (Game.resyncRemoteConfigIfAvailable()) {
        Game.reloadLevelInfo();
        Game.isRemoteConfigApplied = false;
        }
        // The timer is reset and totals cleared so the logged times cover only this load.
        LoadingTimeTracker.genLoadTimer.resetTimestamp();

        LoadingTimeTracker.genLoadTimer.logElapsed( "---ScreenLoading---");
        LoadingTimeTracker.resetTotals();
        LoadingTimeTracker.genLoadTimer.logElapsed( "---ScreenLoading---");
        // A pending unload task is handed to the executor once and then cleared, so a later load
        // does not queue it again.
        if (LevelRangeAssets.unloadTask != null) {
            GamePlayInfo.executor.execute(LevelRangeAssets.unloadTask);
            LevelRangeAssets.unloadTask = null;
        }
        GamePlayInfo.resetWave();
        NewLevelsArtConfig.loadConfig();
        // Food match is disabled before its config is loaded.
        FoodMatchInfo.disable();
        FoodMatchInfo.loadConfig();
        Bitmap.loadAtlas("Images/GUI/GamePlayView/package");
        ForceLevelClearInfo.init();
        GameObjectInfo.load();
        MusicManager.requestPlay(1);
        GamePlayInfo.initCustomerGenderInfo();
        GamePlayInfo.initProbabilitiesFromLevel(LevelInfo.getCurrentLevel());
        GamePlayInfo.loadPowerUpCounts();
        GamePlayInfo.loadScalesConfig();
        GamePlayInfo.initPowerUpsIfNeeded();
        BitmapCacher.loadChefHud();
        GamePlayInfo.startLiveEvents();
        // Runs after FoodMatchInfo.loadConfig; createScreens reads FoodMatchInfo.foodMatchActive
        // and the current level to decide which screens to build.
        createScreens(ViewGameplay2.getInstance());
        VFX.initVFXPool();
        SpecialCustomerVFX.initVFXPool();
        FireVFX.initFireVFXPool();
        AdditiveVFX.initAdditiveVFXPool();
        SoundManager.loadSurroundingSounds();
        SoundManager.loadAngrySounds();
        SoundManager.loadGuiSounds();
        GamePlayInfo.resetStatics();
        PlayerProfile.updateCashMultiplier();
        HUDManager.init();
        ScoreManager.resetLevel();
        Game.preloadVideoAd();
        CafeFoodScaleMultipliers.load();
        // The bundle name is refreshed here; reportLevelStart reads it after this method returns.
        LevelInfo.updateBundleName();
        // Unless debug logging is on, any current-level bundle that is not preloaded sends its
        // list to the downloader, closes the view, stops the thread and throws so update's catch
        // marks the load failed.
        if(!Game.isDebugLogging && !assetsDownloaded(LevelRangeAssets.getCurrentLevelAssets())) {
            ViewDownloader.setDownloadList(LevelRangeAssets.getCurrentLevelAssets());
            ExtensionGDX.instance.closeCurrentView();
            PlatformService.stopLoadingThread();
            throw new RuntimeException();
        }

        // A true result from loadLevel is handled as an abort in the same way.
        if (ViewGameplay2.getInstance().cafeStoryMap.loadLevel()) {
            PlatformService.stopLoadingThread();
            throw new RuntimeException();
        }
        //start preloading assets for future levels.

            Runnable futureLevelsAssetPreloader = LevelRangeAssets.createPreloadTask(LevelRangeAssets.noOfLevelsToPreload);
            if (futureLevelsAssetPreloader != null)
                GamePlayInfo.executor.execute(futureLevelsAssetPreloader);

        QuickShop.initialize();
        ScoreManager.onLevelEvent();
        HUDManager.refresh();
        VFXSpec.preloadSprite("sideConfetti/1");
        GamePlayInfo.initForcedLevelClearTimer();
        if(LevelObjectivesInfo.isEnabledForCurrentLevel())
            GamePlayInfo.startObjectiveTimer();
        // Only for the level at index 0 with the new tutorial enabled.
        if(NewTutorialManager.enabled && LevelInfo.getCurrentLevel().getIndex() == 0) {
            TutorialHand.hideAllContainers();
        }
        if(!FoodMatchInfo.isCurrentLevelFoodMatch()) {
            ViewGameplay2.getInstance().cafeStoryMap.syncSideTable();
        }
        // The thread is stopped and the counter incremented only when no abort path above was
        // taken.
        PlatformService.stopLoadingThread();
        loadCounter++;
    }

    /**
     * Builds gameplay screens lazily: each GamePlayInfo slot is filled only when null, so repeated
     * calls from retryGameplayLoad keep existing screens. The numeric ids are passed as given.
     */
    public static void createScreens(GameView parent) {
        BitmapCacher.loadPauseScreen();
        BitmapCacher.loadGameOverScreen();
        BitmapCacher.loadLevelClearScreen();
        if (GamePlayInfo.screenPause == null) {
            GamePlayInfo.screenPause = new ScreenPause(401, parent);
        }
        if(GamePlayInfo.screenFoodMatch == null && FoodMatchInfo.foodMatchActive && FoodMatchInfo.isRestaurantReady()){
            // The four food-match screens are built together; if one constructor throws, an
            // already built screenFoodMatch is marked uninitialized and the exception is reported,
            // and later calls skip rebuilding because screenFoodMatch is no longer null.
            try {
                GamePlayInfo.screenFoodMatch = new ScreenFoodMatch(parent);
                GamePlayInfo.screenFmOrderComplete = new ScreenFMOrderComplete(parent);
                GamePlayInfo.screenFoodMatchToGameTransition = new ScreenFoodMatchToGameTransition(parent);
                GamePlayInfo.screenFoodMatchNotEnoughCoins = new ScreenFoodMatchNotEnoughCoins(parent);
            }catch (Exception ex) {
                if(GamePlayInfo.screenFoodMatch != null)
                    GamePlayInfo.screenFoodMatch.initialized = false;
                PlatformService.reportException("loadingFoodMatch", ex);
                if(Game.isVerboseLogging)
                    ex.printStackTrace();
            }
        }

        if (GamePlayInfo.screenLevelClear == null) {
            GamePlayInfo.screenLevelClear = new ScreenLevelClear(404, parent);
        }
        if(ViewGameplay2.getInstance() != null) {
            if (GamePlayInfo.screenNextLevelTransition == null)
                GamePlayInfo.screenNextLevelTransition = new ScreenNextLevelTransition(parent);
        }
        // For example, a level numbered 1 gets no game-over screen; one numbered 2 or more gets
        // one on the first call.
        if (LevelInfo.getCurrentLevel().getLevelNumber() >= 2 && GamePlayInfo.screenGameOver == null) {
            GamePlayInfo.screenGameOver = new ScreenGameOver(405, parent);
        }


        if(GamePlayInfo.screenNoInternet == null) {
            GamePlayInfo.screenNoInternet = new ScreenNoInternet(423, parent);
        }
        // The live-event quit warning and insufficient-coins screens are built only when
        // LiveEventsSystem.belowStartLevel is false.
        if(!LiveEventsSystem.belowStartLevel) {
            if(GamePlayInfo.screenLiveEventQuitWarning == null) {
                GamePlayInfo.screenLiveEventQuitWarning = new ScreenLiveEventQuitWarning(parent);
            }
            if(GamePlayInfo.screenInsufficientCoins == null) {
                GamePlayInfo.screenInsufficientCoins = new ScreenInsufficientCoins(426, parent, "ScreenInsufficientCoins");
            }
        }

        if(LevelObjectivesInfo.isEnabledForCurrentLevel()) {
            if(GamePlayInfo.screenLevelObjective == null)
                GamePlayInfo.screenLevelObjective = new ScreenLevelObjective(558, parent, "ScreenLevelObjective");
            if(GamePlayInfo.screenWarning == null)
                GamePlayInfo.screenWarning = new ScreenWarning(421, parent, "ScreenWarning");
        }
        if (Game.isCloudSyncAvailable() && GamePlayInfo.screenSaveYourProgress == null) {
            GamePlayInfo.screenSaveYourProgress = new ScreenSaveYourProgress(530, parent, "ScreenSaveYourProgress");
        }


    }
    /**
     * Reloads per-level state without the loading screen. Returns true when control moved
     * elsewhere (bundles missing and sent to the downloader, or loadLevel returned true), and
     * false after a full reload or when an exception was caught and printed; tryResumeGameplay
     * returns early on true.
     */
    public static boolean retryGameplayLoad() {
        try{

            PlatformService.refresh();
            GamePlayInfo.resetStatics();
            LevelObjectivesInfo.loadObjectives(false);
            GamePlayInfo.resetWave();
            ScoreManager.resetLevel();
            GamePlayInfo.initPowerUpsIfNeeded();
            GamePlayInfo.startLiveEvents();
            createScreens(ViewGameplay2.getInstance());
            PlayerProfile.updateCashMultiplier();
            HUDManager.init();
            Game.preloadVideoAd();
            CafeFoodScaleMultipliers.load();

            // Unlike loadGameplayAssets, this path stops the thread first and returns true instead
            // of throwing.
            if(!Game.isDebugLogging && !assetsDownloaded(LevelRangeAssets.getCurrentLevelAssets())) {
                PlatformService.stopLoadingThread();
                ViewDownloader.setDownloadList(LevelRangeAssets.getCurrentLevelAssets());
                ExtensionGDX.instance.closeCurrentView();
                return true;
            }
            if(ViewGameplay2.getInstance().cafeStoryMap.loadLevel()) {
                return true;
            }
            Runnable futureLevelsAssetPreloader = LevelRangeAssets.createPreloadTask(LevelRangeAssets.noOfLevelsToPreload);
            if (futureLevelsAssetPreloader != null)
                GamePlayInfo.executor.execute(futureLevelsAssetPreloader);
            // Resources are reloaded only for a food-match screen that exists and is active.
            if(GamePlayInfo.screenFoodMatch != null && FoodMatchInfo.foodMatchActive)
                GamePlayInfo.screenFoodMatch.reloadResources();
            // re-initialize the VFX pools
            VFX.initVFXPool();
            SpecialCustomerVFX.initVFXPool();
            FireVFX.initFireVFXPool();
            AdditiveVFX.initAdditiveVFXPool();
            QuickShop.initialize();
            HUDManager.refresh();
            GamePlayInfo.initForcedLevelClearTimer();
            // When no network is available, one offline level is consumed from the wallet.
            if(!PlatformService.isNetworkAvailable())
                OfflineLevelWallet.consumeOfflineLevel();
            if(LevelObjectivesInfo.isEnabledForCurrentLevel())
                GamePlayInfo.startObjectiveTimer();
            if(!FoodMatchInfo.isCurrentLevelFoodMatch()) {
                ViewGameplay2.getInstance().cafeStoryMap.syncSideTable();
            }
            if(NewTutorialManager.enabled && LevelInfo.getCurrentLevel().getIndex() == 0) {
                TutorialHand.hideAllContainers();
            }
            // Reported with instantLoad true, marking a load that did not go through the loading
            // screen.
            ScreenLoading2.reportLevelStart(true);
            PlatformService.refresh();
            loadCounter++;
            return false;

        }catch (Exception ex){
            if (Game.isVerboseLogging)
                ex.printStackTrace();
        }
        return false;

    }
    /**
     * Returns true for an empty list; otherwise stops at the first name not preloaded. Elements
     * are cast to String.
     */
    public static boolean assetsDownloaded(ArrayList list) {
        for(int i = 0; i < list.size(); i++) {
            if(!AssetsBundleManager.isPreloaded((String) list.get(i)))
                return false;
        }
        return true;
    }

    @Override
    public void deallocate() {
    }

    public void onFeatureSelected(String featureName) {

    }

    @Override
    public void onExternalCommand(int extCommandType, int index, String[] otherData) {

    }
}
