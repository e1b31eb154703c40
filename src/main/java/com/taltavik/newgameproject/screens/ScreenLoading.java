/*
 * Drives one level load from update() and shows it on a Spine loading skeleton. The first update()
 * only starts the platform loading thread. The next call runs the whole load sequence once: food
 * data, objective preload, atlases, pools, sounds, HUD, map and camera. Each step raises a shared
 * progress target through setLoadProgress. render eases displayedProgress toward that target. Once
 * dataLoaded is set, render swaps the blank panel for an objective enter animation, which
 * onAnimationComplete chains into its loop. When displayedProgress nears maxProgress, update()
 * sends level-start analytics and requests exit. GamePlayInfo.speedScale is read and written under
 * the ScreenLoading class lock in setLoadProgress and paintOverlay.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelObjectives.ScreenLevelObjective;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpecialCustomerVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXSpec;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.newgameproject.cafe.CafeFoodInfo;
import com.taltavik.newgameproject.cafe.CafeFoodScaleMultipliers;
import com.taltavik.newgameproject.cafe.CafeJsonInfo;
import com.taltavik.newgameproject.cafe.ContainerPosition;
import com.taltavik.newgameproject.cafe.ForceLevelClearInfo;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.cafe.NewLevelsArtConfig;
import com.taltavik.newgameproject.cafe.NewTutorialManager;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.QuickShopDrinkBoosterNames;
import com.taltavik.newgameproject.cafe.TutorialHand;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.liveevents.LiveEventsSystem;
import com.taltavik.newgameproject.liveevents.ScreenLiveEventQuitWarning;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplashBlocking;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputMapping;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenLoading extends Screen {
    /**
     * Either the objective panel skeleton or the plain loading skeleton, chosen in the
     * constructor; render positions, updates and draws it every frame.
     */
    public SpineSkeleton loadingSkeleton;
    public GameFont font;
    /**
     * Anchors for the countdown, level number and goal text drawn in render. They stay null when
     * the plain loading skeleton is used, and unload relies on that to tell the two cases apart.
     */
    public Bone timeCountBone, levelNumberBone, objectiveGoalBone;
    /**
     * Attachment name applied to the "character" slot on every render; it stays null for the plain
     * skeleton, so applyCharacterSkin then does nothing.
     */
    public String characterSkin;
    public float aspectScale; // 1 up to 16:9, otherwise the height/width ratio divided by 1.77

    /**
     * Scale of GamePlayInfo.speedScale, set to 623 by resetLoading. setLoadProgress maps a percent
     * onto it, e.g. 80 becomes 0.8 * 623 = 498.4, and update exits once displayedProgress passes
     * 621.
     */
    public int maxProgress;
    /**
     * Easing factor used by render. update sets it to 0.001 after the jump to 80%, back to 0.01 at
     * 95%, 0.1 at 105%, and 1 when the displayed value is already within 5 of the target.
     */
    public float progressSpeed = 0.01f;
    /**
     * Eased copy of speedScale; the exit test in update reads this value, so exit waits for the
     * easing to catch up, not just for the load to finish.
     */
    public float displayedProgress;
    /**
     * threadStarted marks that the first update has run; dataLoaded turns on objective text and
     * animation after preloadObjective; loadComplete keeps the load block from running again;
     * loadFailed stops all further update work.
     */
    public boolean ready, dataLoaded, threadStarted, loadComplete, loadFailed;
    /**
     * Last percent passed to setLoadProgress, stored even when that call does not raise
     * speedScale; reported as loadedTillPercent in the Level_Start event.
     */
    public int loadedPercent;

    //Objectives related animations
    public static final int blankAnim=PlatformService.getAnimationId("loading_blank");
    public static final int earnCoinsAnim=PlatformService.getAnimationId("loading_earnCoins");
    public static final int serveCustomersAnim=PlatformService.getAnimationId("loading_serveCustomers");
    public static final int serveDishesAnim=PlatformService.getAnimationId("loading_serveDishes");
    public static final int bonusLevelAnim=PlatformService.getAnimationId("loading_bonusLevel");

    public static final int bossLevelAnim=PlatformService.getAnimationId("loading_bossLevel");

    //enter anims

    public static final int earnCoinsEnterAnim=PlatformService.getAnimationId("loading_earnCoins_enter");
    public static final int serveCustomersEnterAnim=PlatformService.getAnimationId("loading_serveCustomers_enter");
    public static final int serveDishesEnterAnim=PlatformService.getAnimationId("loading_serveDishes_enter");
    public static final int bonusLevelEnterAnim=PlatformService.getAnimationId("loading_bonusLevel_enter");
    public static final int bossLevelEnterAnim=PlatformService.getAnimationId("loading_bossLevel_enter");
    public static final int enterLoadingAnim=PlatformService.getAnimationId("enter_loading");
    public static final int idleLoadingAnim=PlatformService.getAnimationId("idle_loading");

    public ScreenLoading (int id, GameView view) {
        super(id, view, "screenLoading");
        // Height over width, e.g. 2400 / 1080 = 2.22, which is above 1.78 and becomes 2.22 / 1.77
        // = 1.25; 1920 / 1080 = 1.78 is not above the threshold and becomes 1.
        aspectScale = ((float) Gdx.app.getGraphics().getHeight()) / Gdx.app.getGraphics().getWidth();

        if (aspectScale > 1.78f) aspectScale /= 1.77f;
        else aspectScale = 1;

        // Objectives are loaded here because shouldShowObjectivesOnLoading, checked next, decides
        // which skeleton is built.
        LevelObjectivesInfo.loadObjectives(false);
        LoadingTimeTracker.genLoadTimer.logElapsed("LevelObjectivesInfo.init();");

        if (LevelObjectivesInfo.shouldShowObjectivesOnLoading()) {
            BitmapCacher.loadObjectivePanel();
            // Objective panel branch: the bones looked up below give render its text positions,
            // and blankAnim stays current until render sees dataLoaded and calls
            // playObjectiveAnim.
            loadingSkeleton = new SpineSkeleton(this, BitmapCacher.objectivePanelSkeleton);
            timeCountBone = loadingSkeleton.skeleton.findBone("timeCount");
            levelNumberBone = loadingSkeleton.skeleton.findBone("levelNumber");
            objectiveGoalBone = loadingSkeleton.skeleton.findBone("objectiveGoal");
            loadingSkeleton.setAnimationLoop(blankAnim, true);
            loadingSkeleton.update();
            characterSkin =  Game.isNewArtForInitialLevels() ?  "character2" : "character";
        } else {
            // Plain branch: no bones are looked up, and enterLoadingAnim plays once before
            // onAnimationComplete switches to the idle loop.
            loadingSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/LoadingScreen",0.68f));
            loadingSkeleton.setAnimationLoop(enterLoadingAnim, false);
        }
    }

    public static void doNothing() {
    }

    public void onAnimationStart(int animID) {
    }

    @Override
    public void onAnimationEnd(int animID) {
    }

    @Override
    public void onAnimationComplete(int animID) {
        // Maps each finished enter animation to its loop. Any other id, including the loops
        // themselves, is ignored, so a loop keeps running until another animation is set.
        if (animID == earnCoinsEnterAnim) loadingSkeleton.setAnimationLoop(earnCoinsAnim, true);
        else if (animID == serveCustomersEnterAnim) loadingSkeleton.setAnimationLoop(serveCustomersAnim, true);
        else if (animID == serveDishesEnterAnim) loadingSkeleton.setAnimationLoop(serveDishesAnim, true);
        else if (animID == bossLevelEnterAnim) loadingSkeleton.setAnimationLoop(bossLevelAnim, true);
        else if (animID == bonusLevelEnterAnim) loadingSkeleton.setAnimationLoop(bonusLevelAnim, true);
        else if (animID == enterLoadingAnim) loadingSkeleton.setAnimationLoop(idleLoadingAnim, true);
    }

    @Override
    public void onEventStarted(String eventName) {

    }

    @Override
    public void onShow() {
        // Flag lets other code know the loading screen is up; onHide clears it after releasing the
        // skeleton and font.
        GamePlayInfo.loadingScreenShown = true;
    }

    @Override
    public void onHide() {
        unload();
        GamePlayInfo.loadingScreenShown = false;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
    }

    @Override
    public void onKeyEvent(int keyCode, int action, int source) {
    }

    @Override
    public void onDispose() {
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // Eases the shown value toward the target speedScale with progressSpeed as the factor, so
        // large jumps in setLoadProgress show up gradually.
        displayedProgress = Utility.lerp(displayedProgress, GamePlayInfo.speedScale, progressSpeed);
        applyCharacterSkin();
        // Recentred every frame, so the skeleton follows the current GameManager screen size.
        loadingSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        loadingSkeleton.skeleton.setY(GameManager.screenHeight / 2);

        loadingSkeleton.update();
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, loadingSkeleton.skeleton);
        // Objective lookups can throw; the exception is logged and the frame carries on, so a bad
        // objective hides only the text, not the skeleton.
        try {
            // dataLoaded is set right after preloadObjective, so the text appears only once the
            // objective data for this level has been prepared.
            if ((LevelObjectivesInfo.shouldShowObjectivesOnLoading() && dataLoaded)) {
                int countdownTimer = LevelObjectivesInfo.getCurrentObjective().getLevelTimeForCurrentLevel() ;
                Game.levelClearFont.drawVerticallyCenteredAtBone(polygonSpriteBatch, countdownTimer + " secs", timeCountBone);
                Game.levelClearFont.drawVerticallyCenteredAtBone(polygonSpriteBatch, "" + LevelInfo.getCurrentLevel().getDisplayNumber(), levelNumberBone);
                // The goal value is left out while the bonus enter or loop animation is current,
                // since that panel shows no goal.
                if(!isBonusLevelPlaying()) Game.levelClearFont.drawVerticallyCenteredAtBone(polygonSpriteBatch, GamePlayInfo.getObjectiveValue(LevelObjectivesInfo.getCurrentObjective()), objectiveGoalBone);
            }
        } catch (Exception e) {
            Debug.logWithLevel("unable to calculate objective on loading screen", (short) 4);
        }
        
        // Runs while the panel is still blank; once playObjectiveAnim sets an enter animation,
        // currentAnimation differs and this stops firing.
        if(dataLoaded && loadingSkeleton.currentAnimation==blankAnim)playObjectiveAnim();

        // Debug overlay: level number near the lower left and the current animation name near the
        // top.
        if (Debug.topLevelDebug) {
            Bitmap.drawString(polygonSpriteBatch, LevelInfo.getCurrentLevel().getDisplayNumber(), GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.2f);
            Bitmap.drawString(polygonSpriteBatch, PlatformService.getAnimationName(loadingSkeleton.currentAnimation), GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);
        }

        // Non-release builds also draw the level number at (100, 100); any error there is printed
        // and rendering ends normally.
        if(Game.isReleaseBuild)
            return;
            try {
                Bitmap.drawString(polygonSpriteBatch, LevelInfo.getCurrentLevel().getDisplayNumber(), 100.0f, 100.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    public final boolean isBonusLevelPlaying(){
        // True for both the bonus enter animation and its loop, so render hides the goal during
        // the whole bonus sequence.
        return  ((loadingSkeleton.currentAnimation == bonusLevelAnim) || (loadingSkeleton.currentAnimation == bonusLevelEnterAnim) );
    }
    

    @Override
    public void onExternalCommand(int command, int data, String[] args) {
    }

    @Override
    public void update() {
        try {
            // The first call only starts the platform loading thread and returns; the load itself
            // runs on the next call.
            if (threadStarted == false) {
                Debug.logInfo("loading screen startLoadingThread");
                PlatformService.startLoadingThread();
                threadStarted = true;
                return;
            }
            // After a failure update returns at once every call, so the exit test at the end is
            // never reached and the screen stays up.
            if (loadFailed) {
                return;
            }
            if (loadComplete == false)
            {
                // A newer remote config reloads level info before anything below reads
                // LevelInfo.getCurrentLevel().
                if (Game.resyncRemoteConfigIfAvailable())
                {
                    Game.reloadLevelInfo();
                    Game.isRemoteConfigApplied = false;
                }

                LoadingTimeTracker.genLoadTimer.resetTimestamp();

                LoadingTimeTracker.genLoadTimer.logElapsed("---ScreenLoading---");

                LoadingTimeTracker.resetTotals();

                LoadingTimeTracker.genLoadTimer.logElapsed("---ScreenLoading---");
                LoadingTimeTracker.genLoadTimer.logElapsed("ConfettiGenerator.makeInstance()");

                // Pending level loading runs before the current level's index, art path and
                // settings are read by the steps below.
                LevelInfo.runPendingLoad();

                LoadingTimeTracker.genLoadTimer.logElapsed("LevelInfo.runAssetBundleTaskForNewLevels()");

                GamePlayInfo.resetWave();

                // The food file depends on the current level index; a null path skips it and
                // leaves food info as it already was.
                String foodJsonPath = GameObjectInfo.getFoodJsonPath(LevelInfo.getCurrentLevel().getIndex());

                if (foodJsonPath != null) {
                    // A true result from loadFile is treated as failure: the loading thread is
                    // stopped and loadFailed blocks later calls.
                    if (CafeJsonInfo.loadFile(foodJsonPath))
                    {
                        PlatformService.stopLoadingThread();
                        loadFailed = true;
                        return;
                    }
                    LoadingTimeTracker.genLoadTimer.logElapsed("CafeJsonInfo.readFoods(foodJsonPath)");
                }

                NewLevelsArtConfig.loadConfig();

                LoadingTimeTracker.genLoadTimer.logElapsed("NewLevelsArtConfig.loadJson()");

                // Placed after the food file load because it looks up food prices in
                // CafeJsonInfo.foodInfoByName; dataLoaded right after lets render start the
                // objective display.
                preloadObjective();

                dataLoaded = true;

                LoadingTimeTracker.genLoadTimer.logElapsed("preloadObjective()");

                Bitmap.loadAtlas("Images/GUI/GamePlayView/package");

                LoadingTimeTracker.genLoadTimer.logElapsed("loadPackage GamePlayView");

                ForceLevelClearInfo.init();

                LoadingTimeTracker.genLoadTimer.logElapsed("ForceLevelClearInfo.init()");

                GameObjectInfo.loadJson();

                LoadingTimeTracker.genLoadTimer.logElapsed("GameObjectInfo.loadJson()");

                MusicManager.requestPlay(1);

                LoadingTimeTracker.genLoadTimer.logElapsed("MusicManager.loadAndplay(MusicManager.MENU)");

                QuickShopDrinkBoosterNames.buildBoosterList();

                LoadingTimeTracker.genLoadTimer.logElapsed("QuickShopDrinkBoosterNames.init()");

                GamePlayInfo.initCustomerGenderInfo();

                LoadingTimeTracker.genLoadTimer.logElapsed("CustomerGenderInfo.loadJson()");

                GameManager.screen.setZoom(0.0f);
                Debug.logInfo("Creating Atlas");

                atlasStartTime = PlatformService.currentTimeMillis();

                GamePlayInfo.initProbabilitiesFromLevel(LevelInfo.getCurrentLevel());

                LoadingTimeTracker.genLoadTimer.logElapsed("readJsonValues");

                GamePlayInfo.loadPowerUpCounts();

                LoadingTimeTracker.genLoadTimer.logElapsed("initPowerUpCountTable");


                // Packing mode is switched around groups of loads: HUD around controller init and
                // HUDManager.init, NONE around live events and gameplay screens, DEFAULT around
                // most of the rest.
                Bitmap.configurePacking(Bitmap.Packing.HUD);
                // Each setLoadProgress call raises the target only if its percent is not below the
                // current one, so progress never moves backward.
                setLoadProgress(0);
                Debug.logInfo("Init Controller");
                ControllerManager.init(true);


                Bitmap.configurePacking(Bitmap.Packing.DEFAULT);
                Debug.logInfo("Loading loadConfigFiles");

                LoadingTimeTracker.genLoadTimer.logElapsed("setCurrentPackingMode");


                GamePlayInfo.loadScalesConfig();
                LoadingTimeTracker.genLoadTimer.logElapsed("loadConfigFiles");
                setLoadProgress(10);
                GamePlayInfo.initPowerUpsIfNeeded();

                LoadingTimeTracker.genLoadTimer.logElapsed("loadGamePlayGUIAssets");
                BitmapCacher.loadChefHud();
                LoadingTimeTracker.genLoadTimer.logElapsed("loadGeneralBitmaps");

                Debug.logInfo("Loading loadViewGamePlayScreens");

                Bitmap.configurePacking(Bitmap.Packing.NONE);
                LoadingTimeTracker.genLoadTimer.logElapsed("AchievementTracker.init()");

                GamePlayInfo.startLiveEvents();
                LoadingTimeTracker.genLoadTimer.logElapsed("loadLiveEvents()");

                // Creates the pause, level clear and other gameplay screens on GamePlayInfo while
                // packing mode is NONE.
                createGameplayScreens();
                LoadingTimeTracker.genLoadTimer.logElapsed("loadViewGamePlayScreens");
                setLoadProgress(15);
                Bitmap.configurePacking(Bitmap.Packing.DEFAULT);
                Debug.logInfo("Loading initObjectPools");

                Debug.logInfo("Loading initVFXPool");

                VFX.initVFXPool();
                SpecialCustomerVFX.initVFXPool();
                setLoadProgress(20);
                FireVFX.initFireVFXPool();
                AdditiveVFX.initAdditiveVFXPool();
                LoadingTimeTracker.genLoadTimer.logElapsed("initVFXPool()");
                SoundManager.loadSurroundingSounds();
                LoadingTimeTracker.genLoadTimer.logElapsed("loadGeneralSounds");

                SoundManager.loadAngrySounds();

                LoadingTimeTracker.genLoadTimer.logElapsed("loadCustomerSounds");
                setLoadProgress(23);

                SoundManager.loadEmptySounds();

                SoundManager.loadGuiSounds();

                SoundManager.loadBulletSounds();

                SoundManager.loadExplosionSounds();

                setLoadProgress(25);
                LoadingTimeTracker.genLoadTimer.logElapsed("loadVfxSounds");

                GamePlayInfo.resetStatics();
                LoadingTimeTracker.genLoadTimer.logElapsed("initGamePlayStatics");

                LoadingTimeTracker.genLoadTimer.logElapsed("playConfetti");

                Debug.logInfo("Loading initializePolygonMap");

                LoadingTimeTracker.genLoadTimer.logElapsed("PlayerInventory");

                PlayerProfile.updateCashMultiplier();
                LoadingTimeTracker.genLoadTimer.logElapsed("PlayerProfile");
                setLoadProgress(30);

                Bitmap.configurePacking(Bitmap.Packing.HUD);
                HUDManager.init();
                LoadingTimeTracker.genLoadTimer.logElapsed("HUDManager.init()");

                // The target jumps to 80% (498.4 of 623) while the factor drops to 0.001, so the
                // bar creeps during the remaining steps instead of racing ahead.
                progressSpeed = 0.001f;
                setLoadProgress(80);
                Bitmap.configurePacking(Bitmap.Packing.DEFAULT);

                ScoreManager.resetLevel();
                LoadingTimeTracker.genLoadTimer.logElapsed("ScoreManager.init()");

                Game.preloadVideoAd();
                LoadingTimeTracker.genLoadTimer.logElapsed("CafeJsonInfo.readFoods");


                CafeFoodScaleMultipliers.load();
                LoadingTimeTracker.genLoadTimer.logElapsed("CafeFoodScaleMultipliers");

                LevelInfo.updateBundleName();

                LoadingTimeTracker.genLoadTimer.logElapsed("initCurrentLevelChecksum");

                ViewGameplay.loadLevelMap();

                LoadingTimeTracker.genLoadTimer.logElapsed("initializePolygonMap");

                QuickShop.initialize();
                LoadingTimeTracker.genLoadTimer.logElapsed("QuickShop.onLevelLaunch()");

                ScoreManager.onLevelEvent();
                LoadingTimeTracker.genLoadTimer.logElapsed("ScoreManager.onLevelLaunch()");

                HUDManager.refresh();
                LoadingTimeTracker.genLoadTimer.logElapsed("HUDManager.onLevelLaunch()");


                VFXSpec.preloadSprite("sideConfetti/1");

                LoadingTimeTracker.genLoadTimer.logElapsed("VFXSpec.preloadSprite()");


                setLoadProgress(95);
                // Restores the normal easing once the target reaches 95% (about 591.9).
                progressSpeed = 0.01f;
                LoadingTimeTracker.genLoadTimer.logElapsed("PlayerInventory.onPlayerCreated");
                LoadingTimeTracker.genLoadTimer.logElapsed("restoreCheckpointData");
                GamePlayInfo.initForcedLevelClearTimer();
                LoadingTimeTracker.genLoadTimer.logElapsed("startForcedLevelClearTimer");

               

                // The objective timer is started only for levels with objectives;
                // createGameplayScreens uses the same check for the objective screens.
                if (LevelObjectivesInfo.isEnabledForCurrentLevel()) {
                    GamePlayInfo.startObjectiveTimer();
                    LoadingTimeTracker.genLoadTimer.logElapsed("startLevelTimer");
                }

  
                // Only for the first level (index 0) while the new tutorial is enabled.
                if(NewTutorialManager.enabled&&LevelInfo.getCurrentLevel().getIndex()==0)TutorialHand.hideAllContainers();

                LoadingTimeTracker.genLoadTimer.logElapsed("hideAllFoodItems");

                setLoadProgress(100);
                
                // The camera is unloaded and then stepped 20 times in a row, and only then are
                // container positions and the cafe layout set up.
                CameraController.unload(false);
                for (int i=0;i<20;i++)
                {
                    CameraController.updateCamera();
                }
                ContainerPosition.initPositions();
                LoadingTimeTracker.genLoadTimer.logElapsed("arrangeContainersInSlots");
                PolygonMap.arrangeCafeLayout();
                LoadingTimeTracker.genLoadTimer.logElapsed("bottomDecoImages");

                // Binds the gameplay player to its own controller id.
                ControllerManager.setPlayer(GamePlayInfo.getPlayer(), GamePlayInfo.getPlayer().controllerId);

                Debug.logInfo("Loading ScoreManager");
                Bitmap.configurePacking(Bitmap.Packing.NONE);
                InputMapping.setActive(false);
                // 105% targets 1.05 * 623 = 654.15, above maxProgress; paintOverlay clamps
                // speedScale back to 623 under the same lock.
                setLoadProgress(105);
                ParticleEffect.loadInBackground();
                progressSpeed = 0.1f;
                LoadingTimeTracker.genLoadTimer.logElapsed("ConfettiGenerator.getInstance()");

                // If the shown value is already within 5 units of the target, the factor becomes 1
                // so the last stretch is not eased slowly.
                if (Math.abs(displayedProgress - GamePlayInfo.speedScale) < 5) progressSpeed = 1;
                // Set before the timing report, so the block above never repeats and the exit test
                // below runs on this and later calls.
                loadComplete = true;
                if (Controllers.getControllers().size > 0) ControllerManager.refresh();

                long currentTime = PlatformService.currentTimeMillis();
                // Both totals are measured from start times recorded by ViewGameplay and
                // ViewSplashBlocking, up to this moment.
                totalLoadTime = currentTime - ViewGameplay.startTime;
                totalSplashTime = currentTime - ViewSplashBlocking.startTime;
                Debug.noopLog("[TOTAL LOAD TIME]:  loading start to loading end: " + totalLoadTime);
                Debug.noopLog("[TOTAL LOAD TIME]:  splash start to loading end: " + totalSplashTime);


                LoadingTimeTracker.reportLoadingEnd();

                // The loading thread is stopped when the sequence ends normally, as it is on a
                // food file failure and in the catch below.
                PlatformService.stopLoadingThread();
            }
        } catch (Exception e) {
            // Any exception marks the load as failed. The loading thread is stopped only when this
            // code runs on that thread, or when no loading thread was recorded.
            loadFailed = true;
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            if(GameGDX.instance.loadingThread!=null){

                if((GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()))PlatformService.stopLoadingThread();

            } else {
                PlatformService.stopLoadingThread();
            }
            if (Game.isVerboseLogging) e.printStackTrace();
            return;
        }
        // Only reached after loadComplete is set, since every earlier path returns. With
        // maxProgress 623 it needs displayedProgress above 621, which depends on render's easing.
        if (displayedProgress > maxProgress - 2) {
            Bitmap.configurePacking(Bitmap.Packing.NONE);
            sendLevelStartAnalytics();
            gameView.requestExit();
            GamePlayInfo.onLoadingComplete();
        }
    }

    /**
     * Load timings from the last completed load, measured in PlatformService.currentTimeMillis
     * units.
     */
    public static long totalLoadTime, totalSplashTime;

    public static long atlasStartTime;

    /**
     * Prepares a new load. speedScale goes back to 0 and maxProgress gets the 623 scale; with
     * maxProgress left at 0, every percent would map to 0 and the exit test would pass at once.
     */
    public void resetLoading() {
        Bitmap.configurePacking(Bitmap.Packing.NONE);
        try {
            ready = false;
        } catch (Exception e) {
            if (Game.isVerboseLogging) e.printStackTrace();
        }
        maxProgress = 623;
        GamePlayInfo.speedScale = 0;
        Debug.logInfo("");
    }

    /**
     * Builds the Level_Start analytics event. ruleID falls back to "---" if buildRemoteConfigInfo
     * throws, and any other exception drops the event with only a log line.
     */
    public final void sendLevelStartAnalytics() {
        try {
            DictionaryKeyValue levelStartInfo = new DictionaryKeyValue();
            levelStartInfo.put("loadedTillPercent", loadedPercent);

            String ruleID = "---";
            try {
                ruleID = GameManager.buildRemoteConfigInfo();
            } catch (Exception e) {

            }
            levelStartInfo.put("ruleID", ruleID + "");

            levelStartInfo.put("currency", "" + ScoreManager.getTotalCoins());
            levelStartInfo.put("level", LevelInfo.getCurrentLevel().getDisplayNumber() + "");
            levelStartInfo.put("unlockedLevel", LevelInfo.lastUnlockedLevel);
            levelStartInfo.put("attempt", GamePlayInfo.getLevelIndex());
            AnalyticsManager.logEvent("Level_Start", levelStartInfo, false);

        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Builds gameplay screens with fixed ids under these conditions: game over from level number
     * 2, live event and coin screens unless below the live event start level, objective and
     * warning screens when objectives are on, save screen when cloud sync exists.
     */
    public final void createGameplayScreens() {
        GamePlayInfo.screenPause = new ScreenPause(401, gameView);
        GamePlayInfo.screenLevelClear = new ScreenLevelClear(404, gameView);
        if (LevelInfo.getCurrentLevel().getLevelNumber() >= 2) {
            GamePlayInfo.screenGameOver = new ScreenGameOver(405, gameView);
        }
        GamePlayInfo.screenNoInternet = new ScreenNoInternet(423, gameView);

        if(!LiveEventsSystem.belowStartLevel){
            GamePlayInfo.screenLiveEventQuitWarning= new ScreenLiveEventQuitWarning(gameView);
            GamePlayInfo.screenInsufficientCoins=new ScreenInsufficientCoins(426,gameView,"ScreenInsufficientCoins");
        }


        if (LevelObjectivesInfo.isEnabledForCurrentLevel()) {
            GamePlayInfo.screenLevelObjective = new ScreenLevelObjective(558, gameView, "ScreenLevelObjective");
            GamePlayInfo.screenWarning=new ScreenWarning(421,gameView,"ScreenWarning");
        }
        if (Game.isCloudSyncAvailable()) {
            GamePlayInfo.screenSaveYourProgress = new ScreenSaveYourProgress(530, gameView, "ScreenSaveYourProgress");
        }
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {

        // Uses the same lock as setLoadProgress, so a clamp and a progress update never interleave
        // on speedScale.
        synchronized (ScreenLoading.class) {
            GamePlayInfo.speedScale = GamePlayInfo.speedScale  > maxProgress ? maxProgress : GamePlayInfo.speedScale;
        }

    }

    /**
     * Works out this level's customer count, dish list and coin target before gameplay starts. It
     * scans the level's entities for foods and customers, and reads table capacities from the
     * formation skeleton's bone names. It then draws dishes per customer and prices them.
     */
    public final void preloadObjective() {
        //first load entities, second check level type, third check no of customers, fourth calculate foods and prices
        LoadingTimeTracker.mapLoadTimer.resetTimestamp();
        
        
        long startTime = PlatformService.currentTimeMillis();

        // Nothing is prepared when objectives are not shown; when the customer spawner is disabled
        // it returns after creating the map, leaving targetScore, dishNames and pendingList as
        // they were.
        if (!LevelObjectivesInfo.shouldShowObjectivesOnLoading()) return;

        //load game entities
        PolygonMap tempMap = PolygonMap.create(false);

        
        if(!GamePlayInfo.customerSpawner.enabled){
            return;
        }
        
        // Entities come from the current level's art path; each is a DictionaryKeyValue with type,
        // name and attributes.
        ArrayList entities = tempMap.loadEntitiesFromPaths(101, new String[]{LevelInfo.getCurrentLevel().getArtPath()});
        LoadingTimeTracker.mapLoadTimer.logElapsed("getEntitiesToLoadList");
        ArrayList noOfCustomers;

        // ===== create list of foods that will be used in this level including container foods =====

        ArrayList containerFoodList = new ArrayList();
        ArrayList cookFoodList = new ArrayList();
        ArrayList chefFoodList = new ArrayList();
        ArrayList globalFoodList = new ArrayList();

        int customers = 0;

        // Only entities whose type is gameObject, in any case, are used. Names are matched by
        // case-insensitive substring, in this order.
        for (int i = 0; i < entities.size(); i++) {
            com.taltavik.platform.DictionaryKeyValue entityData = (com.taltavik.platform.DictionaryKeyValue) entities.get(i);
            String objectType = ((String) entityData.get("type")).trim().toUpperCase();
            if (objectType.equalsIgnoreCase("gameObject")) {
                String name = (String) entityData.get("name");

                // Attributes are "key=value" pairs split on ";"; each container adds its
                // foodToProduce once.
                if (name.toUpperCase().contains("CafeFoodContainer".toUpperCase())) {
                    com.taltavik.platform.DictionaryKeyValue temp = Utility.parseKeyValues(Utility.splitBy((String) entityData.get("attributes"), ";"), "=");
                    String foodName = (String) temp.get("foodToProduce");
                    Debug.logInfo("asd");
                    if(!containerFoodList.contains(foodName)) {
                        containerFoodList.add(foodName);
                    }
                    continue;
                }

                else if (name.toUpperCase().contains("CafeDrinkContainer".toUpperCase())) {
                    com.taltavik.platform.DictionaryKeyValue temp = Utility.parseKeyValues(Utility.splitBy((String) entityData.get("attributes"), ";"), "=");
                    String foodName = (String) temp.get("foodToProduce");
                    Debug.logInfo("asd");
                    if(!containerFoodList.contains(foodName))
                        containerFoodList.add(foodName);
                    continue;
                }

                else if (name.toUpperCase().contains("CafeCustomerQueue".toUpperCase())) {
                    // customer queues carry no food
                }
                else if (name.toUpperCase().contains("CafeCustomer".toUpperCase())) {
                    // Each customer entity counts once toward the total passed to setupSpawns,
                    // whether or not it lists foods.
                    customers++;
                    com.taltavik.platform.DictionaryKeyValue temp = Utility.parseKeyValues(Utility.splitBy((String) entityData.get("attributes"), ";"), "=");
                    if (temp.containsKey("food")) {
                        String foodString = (String) temp.get("food");
                        String[] foods = foodString.split(",");
                        for (int i2 = 0; i2 < foods.length; i2++) {
                            String foodName = foods[i2];
                            // Every food named on a customer must exist in
                            // CafeJsonInfo.foodInfoByName, because its info is read without a null
                            // check. Only foods whose texturePath is "cook" are collected here.
                            CafeFoodInfo foodInfo = (CafeFoodInfo) CafeJsonInfo.foodInfoByName.get(foodName);
                            String texturePath = foodInfo.texturePath;
                            if (texturePath != null) {
                                if (texturePath.equals("cook")) {
                                    if (!cookFoodList.contains(foodName)) cookFoodList.add(foodName);
                                }
                            }
                        }
                    }
                    continue;
                }
                else if (name.toUpperCase().contains("CafeChef".toUpperCase())) {
                    com.taltavik.platform.DictionaryKeyValue temp = Utility.parseKeyValues(Utility.splitBy((String) entityData.get("attributes"), ";"), "=");
                    if(temp.containsKey("foodsToCook"))
                    {
                        String foodsString = (String) temp.get("foodsToCook");
                        // defaultSlots counts every foodsToCook entry on this chef, duplicates
                        // included; with several chefs the last one processed sets it.
                        // chefFoodList keeps each food once.
                        GamePlayInfo.defaultSlots=foodsString.split(",").length;
                        String [] foods = foodsString.split(",");
                        for(int i2=0;i2<foods.length;i2++)
                        {
                            if(!chefFoodList.contains(foods[i2]))
                            {
                                chefFoodList.add(foods[i2]);
                            }
                        }
                    }
                }
            }
        }
        LoadingTimeTracker.mapLoadTimer.logElapsed("populate lists");

        // Container foods always go into the pool; levels 11 and up then add cook foods and random
        // chef foods, while lower levels add the chefs' listed foods.
        globalFoodList.appendAll(containerFoodList);

            // === this code generates the chefs Random Food if there is no auto cook food
            if(LevelInfo.getCurrentLevel().getLevelNumber()>=11) {
                // Generate food gen chef info first
                int numberOfChefFoodToGen = 1 + PlatformService.getRandom(2); // 1 or 2 random chef foods

                // Cook foods set the number of random chef foods: one cook food leaves 1 to
                // generate, two or more leave 0. Without cook foods the random 1 or 2 drawn above
                // stays.
                if(cookFoodList.size()>0){
                    globalFoodList.appendAll(cookFoodList);
                    numberOfChefFoodToGen = cookFoodList.size()==0 ? 2 : cookFoodList.size()==1 ? 1 : 0;
                }

                if(numberOfChefFoodToGen>0) {
                    CafeChef.initFoodNames();
                    String[] chefFoods = new String[numberOfChefFoodToGen];
                    if (numberOfChefFoodToGen == 2) {
                        // r1 is drawn below foodNames.length / 2 and r2 from that midpoint up,
                        // e.g. with 6 names r1 comes from getRandom(3) and r2 from
                        // getRandomInRange(3, 6).
                        int r1 = PlatformService.getRandom(CafeChef.foodNames.length / 2);
                        int r2 = PlatformService.getRandomInRange(CafeChef.foodNames.length / 2, CafeChef.foodNames.length);
                        chefFoods[0] = CafeChef.foodNames[r1];
                        chefFoods[1] = CafeChef.foodNames[r2];

                    } else {
                        int r1 = PlatformService.getRandom(CafeChef.foodNames.length);
                        chefFoods[0] = CafeChef.foodNames[r1];
                    }
                    //addChefFoods
                    for (int i2 = 0; i2 < numberOfChefFoodToGen; i2++) {
                        globalFoodList.add(chefFoods[i2]);
                    }
                }
            }
            else {
                globalFoodList.appendAll(chefFoodList);
            }
        LoadingTimeTracker.mapLoadTimer.logElapsed("populate globalFoodList");

        // Lists are de-duplicated only within themselves, so a food can appear twice here, e.g.
        // once as a container food and once as a cook food.
        ArrayList foodItemsWithDuplication = ArrayList.copyOf(globalFoodList);

        // ===== create list of customers that will be used in this level =====

        ArrayList tableCapacitiesArr = new ArrayList();

        BitmapCacher.loadTableFormation();
        SpineSkeleton formationSkeleton = GamePlayInfo.createFormationSkeleton(100.0f,100.0f);
        LoadingTimeTracker.mapLoadTimer.logElapsed("loadFormationSpine");

        ArrayList<Bone> bones = new ArrayList();
        Array skeletonBonesAll = formationSkeleton.skeleton.getBones();
        for (int j = 0; j < skeletonBonesAll.size; j++) {
            Bone currentBone = (Bone) skeletonBonesAll.get(j);
            // Bones at a local position of exactly (0, 0) are skipped; the rest are candidate
            // table anchors.
            if(currentBone.getX()!=0||currentBone.getY()!=0)bones.add(currentBone);
        }

        for (int i = 0; i < bones.size(); i++) {
            Bone bone = bones.get(i);

            String boneName = bone.getData().getName();
            String boneNameLower = boneName.toLowerCase();
            // Any bone whose lowercase name contains one of these parts is not a table and adds no
            // capacity.
            if(boneNameLower.contains("chef")
                    ||boneNameLower.contains("dustbin")
                    ||boneNameLower.contains("path")
                    ||boneNameLower.contains("ignore")
                    ||boneNameLower.contains("queue")
                    ||boneNameLower.contains("grid")
                    ||boneNameLower.contains("player")
                    ||boneNameLower.contains("bottomtable")
                    ||boneNameLower.contains("sidetable")
                    ||boneNameLower.contains("sidetablebox")
                    ||boneNameLower.contains("bg")
                    ||boneNameLower.contains("customerspawn")
                    ||boneNameLower.contains("fences")
                    ||boneNameLower.contains("bosstable")
                    ||boneNameLower.contains("specialtable")
            )continue;



            // Capacity comes from the bone name, e.g. "table_double_2" gives 2, "tripleTable" or
            // "tripple" gives 3, anything else gives 1.
            if(boneNameLower.contains("double")){
                tableCapacitiesArr.add(2);
            }
            else if(boneNameLower.contains("triple")||boneNameLower.contains("tripple")) {
                tableCapacitiesArr.add(3);
            }
            else {
                tableCapacitiesArr.add(1);
            }

        }
        Integer[] tableCapaities = new Integer[tableCapacitiesArr.size()];
        for (int i = 0; i < tableCapaities.length; i++) {
            tableCapaities[i]= (Integer) tableCapacitiesArr.get(i);
        }
        LoadingTimeTracker.mapLoadTimer.logElapsed("tableCapaitiesArr");
        // The spawner plans groups from the table capacities and the number of customer entities
        // counted above.
        GamePlayInfo.customerSpawner.setupSpawns(tableCapaities,customers);
       
        noOfCustomers = GamePlayInfo.customerSpawner.getSpawnGroups(); // groups of customers, each entry is the table size of one group
        LoadingTimeTracker.mapLoadTimer.logElapsed("createCustomerSpawnPatternBlocks");

        // ===== calculate total foods and their cost =====
        int totalFoodsCost = 0;
        // Each acquire on the pool yields one food name from this list for a dish.
        String [] randomItemsFinal = (String[]) foodItemsWithDuplication.toArray();

        NumberPool foodPool = new NumberPool(randomItemsFinal);

        int customersPlayed = 0;
        ArrayList finalFoodArray = new ArrayList();
        for(int i=0;i<noOfCustomers.size();i++)
        {
            ArrayList block = (ArrayList) noOfCustomers.get(i);
            String type;
            for(int j=0;j<block.size();j++)
            {
                Integer groupSize = (Integer) block.get(j);
                // The group size picks the customer type string used to look up foods per
                // customer.
                if(groupSize==2)
                {
                    type = "doubleCustomer";
                }
                else if(groupSize==3)
                {
                    type = "tripleCustomer";
                }
                else
                {
                    type = "singleCustomer";
                }
                // Sums every group size, e.g. blocks [[2, 1], [3]] give 6 customers.
                customersPlayed += groupSize;
                for(int k=0;k<groupSize;k++) // groupSize is the capacity of customers in one group
                {
                    // The base food count comes from Game and is replaced by the objective
                    // multiplier when objectives are on. Any value of 2 or more is capped to 2, so
                    // a double group with 3 gives 2 per customer and 4 dishes.
                    int maxFood = Game.getMaxFoodsPerCustomer(type, LevelInfo.getCurrentLevel().getLevelNumber());
                    if(LevelObjectivesInfo.isEnabledForCurrentLevel()) maxFood = LevelObjectivesInfo.getLevelMultiplier(type, LevelInfo.getCurrentLevel().getLevelNumber());
                    if (2 <= maxFood) maxFood = 2;
                    for(int j2=0;j2<maxFood;j2++)
                    {
                        String foodName = (String) foodPool.acquire();
                        finalFoodArray.add(foodName);
                        CafeFoodInfo foodInfo = (CafeFoodInfo) CafeJsonInfo.foodInfoByName.get(foodName);
                        float coinMultiplier = LevelObjectivesInfo.getBaseCoinMultiplier();
                        // Each dish adds price times the base coin multiplier, truncated per dish,
                        // e.g. price 15 at 1.5 adds 22.
                        totalFoodsCost += (int) (foodInfo.price * coinMultiplier);
                    }
                }
            }
        }
        LoadingTimeTracker.mapLoadTimer.logElapsed("totalFoodCost");

        // The level's goal percent is replaced by the remote range value unless that value is null
        // or -999.
        float coinPercent=LevelInfo.getCurrentLevel().getPriceGoalPercent();
        Float coinCollectPercAllIncrease = (Float) Game.priceGoalPercentRange.getValue();
        if(coinCollectPercAllIncrease!=null && coinCollectPercAllIncrease!=-999 ){
            coinPercent = coinCollectPercAllIncrease;
        }
        // A nonzero percent scales the summed cost, e.g. 400 at 70 gives 280; a zero percent uses
        // the level's fixed priceGoal times the base coin multiplier.
        if(coinPercent!=0){
            totalFoodsCost = (int) ((totalFoodsCost*coinPercent)/100);
        } else {
            totalFoodsCost = (int) (LevelInfo.getCurrentLevel().priceGoal*( LevelObjectivesInfo.getBaseCoinMultiplier() ));
        }
        ScoreManager.targetScore = totalFoodsCost;
        GamePlayInfo.customersServed = customersPlayed;
        // A formation adds one to the customer goal beyond the planned groups.
        if(GamePlayInfo.isFormationActive()){
            GamePlayInfo.customersServed++;
        }
        // Gameplay reads dishes from this list starting at index 0; the loaded entities are stored
        // in pendingList.
        GamePlayInfo.dishNames = finalFoodArray;
        GamePlayInfo.dishIndex=0;
        GamePlayInfo.pendingList = entities;
        Debug.logInfo("preload done in : "+(PlatformService.currentTimeMillis()-startTime));
    }

    /**
     * Called every frame from render; it returns early when characterSkin is null, and an
     * exception from setAttachment is printed.
     */
    public final void applyCharacterSkin() {

        if (characterSkin != null) {
            try {
                loadingSkeleton.skeleton.setAttachment("character", characterSkin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public final void playObjectiveAnim()
    {
        if(!LevelObjectivesInfo.shouldShowObjectivesOnLoading())return;

        // Boss levels, as reported by isSpecialWaveLevel, take priority. Otherwise objectiveType
        // is matched without case, and any type not listed falls to the bonus animation.
        if(LevelObjectivesInfo.isSpecialWaveLevel(LevelInfo.getCurrentLevel().getLevelNumber()))loadingSkeleton.setAnimationLoop(bossLevelEnterAnim,false);
        else{
            if(LevelObjectivesInfo.getCurrentObjective().objectiveType.equalsIgnoreCase("earnCoins"))loadingSkeleton.setAnimationLoop(earnCoinsEnterAnim,false);
            else if(LevelObjectivesInfo.getCurrentObjective().objectiveType.equalsIgnoreCase("serveCustomers"))loadingSkeleton.setAnimationLoop(serveCustomersEnterAnim,false);
            else if(LevelObjectivesInfo.getCurrentObjective().objectiveType.equalsIgnoreCase("serveDishes"))loadingSkeleton.setAnimationLoop(serveDishesEnterAnim,false);
            else loadingSkeleton.setAnimationLoop(bonusLevelEnterAnim,false);
        }
    }

    /**
     * progressInt is a percent of maxProgress. Values above 100 are allowed and are clamped in
     * paintOverlay.
     */
    public void setLoadProgress(int progressInt) {
        if (!Game.isVerboseLogging)Debug.logInfo("Loading Thread " + Thread.currentThread().getName() + " percent " + progressInt);
        loadedPercent = progressInt;
        synchronized (ScreenLoading.class) {
        float progress = 100.0f * GamePlayInfo.speedScale;
        // progress / maxProgress is the current percent, e.g. speedScale 186.9 of 623 gives 30, so
        // a later call with 20 only updates loadedPercent.
        if (progressInt < progress / maxProgress) return;
        GamePlayInfo.speedScale = ((float) progressInt) / 100 * maxProgress;
        }
    }
    /**
     * Guards unload against re-entry while it is running; it is cleared at the end so a later
     * unload can run again.
     */
    public boolean disposing = false;
    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    public void unload() {
        if (disposing) return;
        disposing = true;
        // The objective panel skeleton is built from BitmapCacher's skeleton data, so only the
        // reference is dropped; the plain loading skeleton is disposed.
        if (objectiveGoalBone == null) {
            if (loadingSkeleton != null) loadingSkeleton.dispose();
            loadingSkeleton = null;
        } else {
            loadingSkeleton = null;
        }

        if (font != null) font.dispose();
        font = null;

        // Inherited selector from Screen; disposed and cleared along with the font.
        if (buttonSelector != null) buttonSelector.dispose();
        buttonSelector = null;
        disposing = false;
    }

}
