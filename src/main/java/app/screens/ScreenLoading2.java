/*
 * Shows a loading screen while a long, fixed sequence of level setup steps runs, and reports
 * progress through the shared GameFlow.timeScale counter, measured in totalSteps units. The first
 * start() call only begins loading. The next call runs every step once, and later calls only check
 * whether the displayed bar has nearly reached the end, then hand off to gameplay. renderOverlay
 * eases displayedPercent toward that counter and draws a Spine skeleton, while onAnimationComplete
 * chains each entry animation into its looping counterpart. preloadLevelEntities turns the level's
 * map entities into the food order, seat counts and coin goal that it stores in GameFlow.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.EventSink;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.gamemanager.ShuffleBag;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.BossLevelScreen;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.LoadTimer;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SpecialCustomerVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXSpec;
import com.taltavik.newgameproject.screens.ScreenSaveYourProgress;
import com.taltavik.newgameproject.views.ViewSplashBlocking;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Renderer;
import com.taltavik.platform.inputmapping.InputMapping;

import app.ability.PlayerProfile;
import analytics.Analytics;
import camera.CameraController;
import collections.ParamMap;
import controller.ControllerSupport;
import debug.DebugLog;
import app.entities.SkeletonLoader;
import app.event.LiveEventManager2;
import app.event.WarningPopup;
import app.flow.GameFlow;
import app.flow.GameplayView;
import gameplay.hud.HudButtons;
import app.hud.ObjectiveHud;
import tutorial.CookingStation;
import tutorial.DrinkBooster;
import tutorial.FoodCatalog;
import tutorial.FoodDefinition;
import tutorial.FoodScales;
import tutorial.ForceLevelClearConfig;
import tutorial.LevelArtConfig;
import tutorial.LevelObjectives;
import tutorial.QuickShop;
import tutorial.SeatSlot;
import tutorial.TutorialHand;
import tutorial.TutorialManager;
import util.GameUtils;
import util.ObjectList;
import util.ObjectMap;

public class ScreenLoading2 extends GameScreen {
    /**
     * Animation state ids for loadingView: the plain "loading_*" ids are looping states, and the
     * "*_enter" ids are one-shot entry states that onAnimationComplete maps to their loops.
     */
    public static final int blankLoadingState = GameUtils.idOf("loading_blank");
    /**
     * Timestamp taken just before the level positions and power-ups are set up during loading; it
     * is kept static, so it survives past this instance.
     */
    public static long atlasStartTime;
    public static final int earnCoinsLoadingState = GameUtils.idOf("loading_earnCoins");
    public static final int serveCustomersLoadingState = GameUtils.idOf("loading_serveCustomers");
    public static final int serveDishesLoadingState = GameUtils.idOf("loading_serveDishes");
    public static final int bonusLevelLoadingState = GameUtils.idOf("loading_bonusLevel");
    public static final int bossLevelLoadingState = GameUtils.idOf("loading_bossLevel");

    public static final int earnCoinsEnterState = GameUtils.idOf("loading_earnCoins_enter");
    public static final int serveCustomersEnterState = GameUtils.idOf("loading_serveCustomers_enter");
    public static final int serveDishesEnterState = GameUtils.idOf("loading_serveDishes_enter");
    public static final int bonusLevelEnterState = GameUtils.idOf("loading_bonusLevel_enter");
    public static final int bossLevelEnterState = GameUtils.idOf("loading_bossLevel_enter");
    public static final int enterLoadingState = GameUtils.idOf("enter_loading");
    public static final int idleLoadingState = GameUtils.idOf("idle_loading");

    /**
     * Set right after preloadLevelEntities returns; renderOverlay waits for it before drawing
     * objective text and before switching from the blank animation to an objective entry
     * animation.
     */
    public boolean gamePlayAssetsLoaded;
    /**
     * Progress shown on screen, in the same step units as GameFlow.timeScale (0..totalSteps), not
     * in percent; start() hands off once it passes totalSteps - 2.
     */
    public float displayedPercent;
    /**
     * Factor used when easing displayedPercent toward GameFlow.timeScale; start() lowers it to
     * 0.001 around the 80% jump, restores 0.01 at 95%, and raises it to 0.1, or to 1 when the bar
     * is already close, at the end.
     */
    public float percentSpeed = 0.01f;
    public Renderer loadingView;
    /**
     * Bones that carry the time, level and goal text; they are only looked up in the objective
     * panel branch of the constructor, so they stay null otherwise, and dispose() relies on
     * goalBone being null to tell the two branches apart.
     */
    public Bone timeBone;
    public Bone levelBone;
    public Bone goalBone;
    public float screenScale;
    /**
     * Once true, start() returns at its top on every later call, so the hand-off check below is
     * never reached again.
     */
    public boolean loadFailed;
    public boolean levelDataReady;
    /**
     * Length of the progress scale; resetLoadingState sets it to 623, and setLoadingPercent maps
     * 0..100 onto 0..totalSteps.
     */
    public int totalSteps;
    public static long loadingDurationMs;
    public static long splashToLoadingMs;
    public boolean threadStarted;
    /**
     * Last percent passed to setLoadingPercent, stored even when that call leaves the counter
     * unchanged; sendLevelStartAnalytics reports it.
     */
    public int loadedTillPercent;
    /**
     * Name of the attachment set on the "character" slot every frame; it is only set in the
     * objective panel branch, so it is null for the generic skeleton.
     */
    public String characterName;
    public SpriteFont pendingView;
    public boolean loadingFinished;
    /**
     * Re-entrancy guard for dispose(): it is true only while dispose() runs, so a nested call
     * returns at once while a later separate call disposes again.
     */
    public boolean disposing2 = false;

    public ScreenLoading2(int x, ScreenManager y) {
        super(x, y, "screenLoading");
        // Height-to-width ratio; only tall screens above 1.78 keep a scale above 1, e.g. 2400x1080
        // gives 2.222 / 1.77 ≈ 1.26, while 1920x1080 gives 1.778 and resets to 1.
        screenScale = (float) Gdx.app.getGraphics().getHeight() / Gdx.app.getGraphics().getWidth();
        if (screenScale > 1.78f) {
            this.screenScale /= 1.77f;
        } else {
            this.screenScale = 1;
        }

        // Objectives are loaded first because the choice between the two loading views below
        // depends on canShowObjectivesOnLoading().
        LevelObjectives.loadLevelObjectives(false);
        LoadTimer.genLoadTimer.markStep("LevelObjectivesInfo.init();");
        // Objective panel branch: it fetches the three text bones for drawOnBone and loops the
        // blank state; renderOverlay later replaces that state with an objective entry animation.
        if (LevelObjectives.canShowObjectivesOnLoading()) {
            GameAssets.initObjectivePanel();
            loadingView = new Renderer(this, GameAssets.objectivePanelSkeleton);
            timeBone = loadingView.skeleton.findBone("timeCount");
            levelBone = loadingView.skeleton.findBone("levelNumber");
            goalBone = loadingView.skeleton.findBone("objectiveGoal");
            loadingView.setAnimation(blankLoadingState, true);
            loadingView.refresh();
            characterName = GameConfig.isNewArtEnabled() ? "character2" : "character";
        } else {
            // Generic loading skeleton at 0.68 scale; its one-shot enter animation is switched to
            // the idle loop by onAnimationComplete.
            SkeletonLoader skeletonLoader = new SkeletonLoader("Images/GUI/LoadingScreen", 0.68f);
            loadingView = new Renderer(this, skeletonLoader);
            loadingView.setAnimation(enterLoadingState, false);
        }
    }

    /**
     * Empty static hook with no body.
     */
    public static void doNothing() {

    }

    @Override
    public void start() {
        try {
            // the first call only starts the loading thread
            if (!threadStarted) {
                DebugLog.log("loading screen startLoadingThread");
                GameUtils.beginLoading();
                threadStarted = true;
                return;
            }
            if (loadFailed) {
                return;
            }
            // The whole loading sequence runs on a single call; loadingFinished is set near its
            // end, so later calls skip straight to the hand-off check.
            if (!loadingFinished) {

                // When the remote config is synced again, the level state is reset and the
                // populated flag is cleared before anything level-specific loads.
                if (GameConfig.resyncRemoteConfigIfAvailable())
                {
                    GameConfig.resetLevelState();
                    GameConfig.remoteConfigPopulated = false;
                }

                LoadTimer.genLoadTimer.restart();
                LoadTimer.genLoadTimer.markStep("---ScreenLoading---");
                LoadTimer.resetTotals();
                LoadTimer.genLoadTimer.markStep("---ScreenLoading---");
                LoadTimer.genLoadTimer.markStep("ConfettiGenerator.makeInstance()");

                LevelManager.runPendingTask();
                LoadTimer.genLoadTimer.markStep("LevelInfo.runAssetBundleTaskForNewLevels()");
                GameFlow.resetAll();

                // The food JSON path depends on the current level index; when no path is returned,
                // the food catalog is left as it is.
                String foodJsonPath = GameObjectInfo.getFoodJsonPath(LevelManager.getCurrentLevel().getIndex());

                if (foodJsonPath != null) {
                    // A true result from loadFoods ends the loading and marks the screen failed,
                    // so no later step runs.
                    if (FoodCatalog.loadFoods(foodJsonPath)) {
                        GameUtils.endLoading();
                        loadFailed = true;
                        return;
                    }
                    LoadTimer.genLoadTimer.markStep("CafeJsonInfo.readFoods(foodJsonPath)");
                }

                LevelArtConfig.loadArtConfig();
                LoadTimer.genLoadTimer.markStep("NewLevelsArtConfig.loadJson()");

                // preloadLevelEntities looks foods up in FoodCatalog.foods, so it has to run after
                // loadFoods; the flag set afterwards lets renderOverlay start showing the
                // objective.
                preloadLevelEntities();
                gamePlayAssetsLoaded = true;
                LoadTimer.genLoadTimer.markStep("preloadObjective()");

                Bitmap.loadAtlasPackage("Images/GUI/GamePlayView/package");
                LoadTimer.genLoadTimer.markStep("loadPackage GamePlayView");

                ForceLevelClearConfig.loadForceLevelClear();
                LoadTimer.genLoadTimer.markStep("ForceLevelClearInfo.init()");

                GameObjectInfo.loadAll();
                LoadTimer.genLoadTimer.markStep("GameObjectInfo.loadJson()");

                MusicManager.requestPlay(1);
                LoadTimer.genLoadTimer.markStep("MusicManager.loadAndplay(MusicManager.MENU)");
                DrinkBooster.initBoosters();
                LoadTimer.genLoadTimer.markStep("QuickShopDrinkBoosterNames.init()");

                GameFlow.createTutorial();
                LoadTimer.genLoadTimer.markStep("CustomerGenderInfo.loadJson()");
                // The global screen scale is set to 0 while loading runs.
                GameManager.screen.setScale(0);

                DebugLog.log("Creating Atlas");

                atlasStartTime = GameUtils.currentTimeMillis();

                GameFlow.setPositionsFrom(LevelManager.getCurrentLevel());

                LoadTimer.genLoadTimer.markStep("readJsonValues");

                GameFlow.loadPowerUps();

                LoadTimer.genLoadTimer.markStep("initPowerUpCountTable");

                // Each configurePacking call sets the packing mode for the bitmaps loaded until
                // the next switch: HUD, DEFAULT and NONE alternate around the groups of loads
                // below.
                Bitmap.configurePacking(Bitmap.Packing.HUD);
                // With timeScale at 0 after resetLoadingState, 0 passes the no-backwards check (0
                // is not below 0) and leaves the counter at 0.
                setLoadingPercent(0);

                DebugLog.log("Init Controller");

                ControllerSupport.setEnabled(true);
                Bitmap.configurePacking(Bitmap.Packing.DEFAULT);

                DebugLog.log("Loading loadConfigFiles");
                LoadTimer.genLoadTimer.markStep("setCurrentPackingMode");

                GameFlow.loadScalesConfig();

                LoadTimer.genLoadTimer.markStep("loadConfigFiles");
                setLoadingPercent(10);

                GameFlow.initPowerUps();

                LoadTimer.genLoadTimer.markStep("loadGamePlayGUIAssets");

                GameAssets.initChefAssets();

                LoadTimer.genLoadTimer.markStep("loadGeneralBitmaps");

                DebugLog.log("Loading loadViewGamePlayScreens");
                Bitmap.configurePacking(Bitmap.Packing.NONE);

                LoadTimer.genLoadTimer.markStep("AchievementTracker.init()");

                // GameFlow.startLevel runs before initOverlayScreens, so the overlay screens are
                // built for the level already started.
                GameFlow.startLevel();

                LoadTimer.genLoadTimer.markStep("loadLiveEvents()");

                initOverlayScreens();

                LoadTimer.genLoadTimer.markStep("loadViewGamePlayScreens");
                setLoadingPercent(15);

                Bitmap.configurePacking(Bitmap.Packing.DEFAULT);

                DebugLog.log("Loading initObjectPools");

                DebugLog.log("Loading initVFXPool");

                // VFX pools are filled before the sound loads, with progress moved to 20% between
                // the regular and fire pools.
                VFX.initVFXPool();
                SpecialCustomerVFX.initVFXPool();
                setLoadingPercent(20);
                FireVFX.initFireVFXPool();
                LoadTimer.genLoadTimer.markStep("initVFXPool()");

                AudioManager.loadGuiSounds();
                LoadTimer.genLoadTimer.markStep("loadGeneralSounds");

                AudioManager.loadAngrySounds();
                LoadTimer.genLoadTimer.markStep("loadCustomerSounds");
                setLoadingPercent(23);

                AudioManager.loadPlaceholder();
                AudioManager.loadButtonSounds();
                AudioManager.loadBulletHitSound();
                AudioManager.loadExplosionSound();
                setLoadingPercent(25);

                LoadTimer.genLoadTimer.markStep("loadVfxSounds");

                GameFlow.clearState();

                LoadTimer.genLoadTimer.markStep("initGamePlayStatics");

                LoadTimer.genLoadTimer.markStep("playConfetti");

                DebugLog.log("Loading initializePolygonMap");

                LoadTimer.genLoadTimer.markStep("PlayerInventory");

                PlayerProfile.loadCashMultiplier();

                LoadTimer.genLoadTimer.markStep("PlayerProfile");

                setLoadingPercent(30);

                Bitmap.configurePacking(Bitmap.Packing.HUD);

                HudButtons.init();
                LoadTimer.genLoadTimer.markStep("HUDManager.init()");

                // The bar jumps to 80% here, but the easing factor drops tenfold, so the displayed
                // bar moves far more slowly while the HUD and level data below load.
                percentSpeed = 0.001f;
                setLoadingPercent(80);

                Bitmap.configurePacking(Bitmap.Packing.DEFAULT);

                CoinManager.resetLevelCoins();

                LoadTimer.genLoadTimer.markStep("ScoreManager.init()");

                GameConfig.requestVideoAd();

                LoadTimer.genLoadTimer.markStep("CafeJsonInfo.readFoods");

                FoodScales.loadScales();
                LoadTimer.genLoadTimer.markStep("CafeFoodScaleMultipliers");

                // The current map name is loaded before GameplayView.loadGameData and the
                // QuickShop and HUD refreshes that follow.
                LevelManager.loadCurrentMapName();
                LoadTimer.genLoadTimer.markStep("initCurrentLevelChecksum");

                GameplayView.loadGameData();
                LoadTimer.genLoadTimer.markStep("initializePolygonMap");

                QuickShop.init();
                LoadTimer.genLoadTimer.markStep("QuickShop.onLevelLaunch()");

                CoinManager.clearHandlers();
                LoadTimer.genLoadTimer.markStep("ScoreManager.onLevelLaunch()");

                HudButtons.refresh();

                LoadTimer.genLoadTimer.markStep("HUDManager.onLevelLaunch()");

                // The confetti sprite is loaded ahead of time; the easing factor returns to 0.01
                // once the counter reaches 95%.
                VFXSpec.preloadSprite("sideConfetti/1");
                LoadTimer.genLoadTimer.markStep("VFXData.loadSprite()");
                setLoadingPercent(95);
                percentSpeed = 0.01f;

                LoadTimer.genLoadTimer.markStep("PlayerInventory.onPlayerCreated");

                LoadTimer.genLoadTimer.markStep("restoreCheckpointData");

                GameFlow.startLevelTimers();

                LoadTimer.genLoadTimer.markStep("startForcedLevelClearTimer");

                // The wave timer session is only reset when the objective system is active.
                if (LevelObjectives.isObjectiveSystemActive()) {
                    GameFlow.resetWaveTimerSession();
                    LoadTimer.genLoadTimer.markStep("startLevelTimer");
                }

                // Tutorial hands are hidden only on the first level, index 0, and only when the
                // tutorial is enabled.
                if (TutorialManager.enabled && LevelManager.getCurrentLevel().getIndex() == 0) {
                    TutorialHand.hideAll();
                }

                LoadTimer.genLoadTimer.markStep("hideAllFoodItems");

                setLoadingPercent(100);
                // After the camera is unloaded it is updated 20 times in a row, so it settles
                // before the first gameplay frame.
                CameraController.unload(false);

                for (int i = 0; i < 20; i++) {
                    CameraController.updateCamera();
                }
                // Seat slots, sign tables and decoration images are arranged only after the camera
                // has settled.
                SeatSlot.init();
                LoadTimer.genLoadTimer.markStep("arrangeContainersInSlots");

                MapLoader.arrangeSignTables();
                LoadTimer.genLoadTimer.markStep("bottomDecoImages");

                ControllerSupport.showDecorations(GameFlow.getActiveLevel(), GameFlow.getActiveLevel().decorationImages);

                DebugLog.log("Loading ScoreManager");

                Bitmap.configurePacking(Bitmap.Packing.NONE);
                InputMapping.setEnabled(false);

                // 105% sets timeScale to 1.05 × totalSteps (654.15 for 623), above the scale;
                // render() clamps it back to totalSteps under the same lock.
                setLoadingPercent(105);

                ParticleEffect.releaseAll();

                percentSpeed = 0.1f;
                LoadTimer.genLoadTimer.markStep("ConfettiGenerator.getInstance()");

                // Both values are in step units, so within 5 steps, about 0.8% of 623, the factor
                // becomes 1 and the next eased frame reaches the target.
                if (Math.abs(displayedPercent - GameFlow.timeScale) < 5) {
                    percentSpeed = 1;
                }
                loadingFinished = true;

                // Controller support is only initialized when touch input is active.
                if (GameGDX.touchActive) {
                    ControllerSupport.init();
                }
                long endTime = GameUtils.currentTimeMillis();
                // Both durations are measured from static start times kept by GameplayView and
                // ViewSplashBlocking, so they span more than this screen's own work.
                loadingDurationMs = endTime - GameplayView.startTime;
                splashToLoadingMs = endTime - ViewSplashBlocking.startTime;

                DebugLog.logInfo("[TOTAL LOAD TIME]:  loading start to loading end: " + loadingDurationMs);
                DebugLog.logInfo("[TOTAL LOAD TIME]:  splash start to loading end: " + splashToLoadingMs);
                LoadTimer.finishLoadTimers();
                GameUtils.endLoading();
            }

        } catch (Exception e) {
            // Any exception in the sequence marks the screen failed; loading is ended here only
            // when this thread is the recorded loading thread or no loading thread is recorded.
            loadFailed = true;
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            Thread loadingThread = GameGDX.instance.loadingThread;
            if (loadingThread != null) {
                if (loadingThread.getId() == Thread.currentThread().getId()) {
                    GameUtils.endLoading();
                }
            } else {
                GameUtils.endLoading();
            }
            if (GameConfig.printStackTraceEnabled) {
                e.printStackTrace();
            }
            return;
        }

        // Hand-off: once the displayed bar passes totalSteps - 2 (621 of 623), packing is reset,
        // Level_Start is logged and GameFlow checks the state after loading; this runs on each
        // start() call after the first one while that holds.
        if (displayedPercent > totalSteps - 2) {
            Bitmap.configurePacking(Bitmap.Packing.NONE);
            sendLevelStartAnalytics();
            controller.refresh();
            GameFlow.checkAfterLoading();
        }
    }

    @Override
    public void onFrameOrMessage(String msg) {

    }

    @Override
    public void onCommand(int id, int argCount, String[] args) {

    }

    /**
     * True for both the bonus entry and bonus loop states; showObjectiveLoadingView also falls
     * back to the bonus entry for any unrecognised objective type, so such levels hide the goal
     * text too.
     */
    public final boolean isBonusLevel() {
        return loadingView.currentAnim == bonusLevelLoadingState || loadingView.currentAnim == bonusLevelEnterState;
    }

    /**
     * Prepares a new loading run: it marks level data not ready, fixes the progress scale at 623
     * steps and sets the shared counter back to 0; setLoadingPercent depends on totalSteps being
     * set here.
     */
    public void resetLoadingState() {
        Bitmap.configurePacking(Bitmap.Packing.NONE);
        try {
            levelDataReady = false;
        } catch (Exception e) {
            if (GameConfig.printStackTraceEnabled) {
                e.printStackTrace();
            }
        }

        totalSteps = 623;
        GameFlow.timeScale = 0;
        DebugLog.log("");
    }

    /**
     * Builds the Level_Start event from the last requested percent, remote config info, coins, map
     * name, highest selectable level and level number; any failure only logs a line, so hand-off
     * still goes ahead.
     */
    public final void sendLevelStartAnalytics() {


        try {
            ParamMap analyticMap = new ParamMap();

            analyticMap.put("loadedTillPercent", loadedTillPercent);
            String remoteData = "---";
            try {
                // If building the remote config info throws, the rule id stays "---".
                remoteData = GameManager.buildRemoteConfigInfo();
            } catch (Exception ignored) {

            }
            analyticMap.put("ruleID", "" + remoteData);
            analyticMap.put("currency", "" + CoinManager.getTotalCoins());
            analyticMap.put("level", "" + LevelManager.getCurrentLevel().getMapName());

            analyticMap.put("unlockedLevel", LevelManager.getMaxSelectableLevel());
            analyticMap.put("attempt", GameFlow.getLevelNumber());

            Analytics.logEvent("Level_Start", analyticMap, false);


        } catch (Exception e) {
            DebugLog.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Creates the overlay screens for the coming level and stores them in GameFlow fields; the
     * numbers are screen ids passed with the shared controller.
     */
    public final void initOverlayScreens() {
        GameFlow.loadingScreen = new PauseScreen(401, controller);
        GameFlow.levelClearScreen =   new LevelClearScreen(404, controller);
        // The game-over screen is only created from level number 2 upward, so on earlier levels
        // the field keeps whatever it held before.
        if (LevelManager.getCurrentLevel().getLevelNumber() >= 2) {
            GameFlow.gameOverScreen = new GameOverScreen(405, controller);
        }

        GameFlow.shopScreen = new ScreenNoInternet(423, controller);

        // The warning popup and insufficient-coins screen are skipped while the live event manager
        // is still before level start.
        if (!LiveEventManager2.isBeforeStartLevel) {
            GameFlow.mapScreen = new WarningPopup(controller);
            GameFlow.pauseScreen = new NotEnoughCoinsScreen(426, controller, "ScreenInsufficientCoins");
        }

        // Objective HUD and boss warning screens exist only when the objective system is active.
        if (LevelObjectives.isObjectiveSystemActive()) {
            GameFlow.menuScreen = new ObjectiveHud(558, controller, "ScreenLevelObjective");
            GameFlow.levelSelectScreen = new BossLevelScreen(421, controller, "ScreenWarning");
        }
        // The save-progress screen is only created when save progress is enabled in the config.
        if (GameConfig.isSaveProgressEnabled()) {

            GameFlow.saveProgressScreen = new ScreenSaveYourProgress(530, controller, "ScreenSaveYourProgress");
        }


    }

    /**
     * Derives the level's food plan from the mission's map entities and the formation skeleton's
     * table bones, and stores the dish order, seat count, coin goal and entity list in GameFlow.
     */
    public final void preloadLevelEntities() {
        LoadTimer.mapLoadTimer.restart();
        long sTime = GameUtils.currentTimeMillis();
        // Both early returns leave every GameFlow value set further down unchanged.
        if (!LevelObjectives.canShowObjectivesOnLoading()) {
            return;
        }
        MapLoader loader = MapLoader.createInstance(false);
        if (!GameFlow.spawner.enabled) {
            return;
        }
        // Entity list for the current mission; each entry is an ObjectMap with type, name and an
        // "attributes" string of key=value pairs split on ";".
        ObjectList entitiesToLoadList = loader.loadMapEntities(101, new String[]{LevelManager.getCurrentLevel().getMissionName()});
        LoadTimer.mapLoadTimer.markStep("getEntitiesToLoadList");
        ObjectList foodsInContainer = new ObjectList();
        ObjectList foodsToBeCooked = new ObjectList();
        ObjectList initialFoodsToCook = new ObjectList();
        ObjectList globalFoodList = new ObjectList();
        int totalCustomersOnLevel = 0;
        for (int i = 0; i < entitiesToLoadList.size(); i++) {

            //get type
            ObjectMap attribute = (ObjectMap) entitiesToLoadList.get(i);
            //if type is game object then do the part below
            String myType = (String) attribute.get("type");

            // Trimmed and upper-cased first, then compared ignoring case, so type values differing
            // only in case or surrounding spaces match.
            myType = myType.trim().toUpperCase();
            if (myType.equalsIgnoreCase("gameObject")) {
                String myName = (String) attribute.get("name");
                // Names are matched by case-insensitive substring; containers and drink containers
                // add their foodToProduce once each to foodsInContainer.
                if (myName.toUpperCase().contains("CafeFoodContainer".toUpperCase())) {
                    String attribute1 = (String) attribute.get("attributes");
                    String[] vectorSplit = GameMathUtils.splitToArray(attribute1, ";");
                    ObjectMap dataMap = GameMathUtils.parseKeyValueMap(vectorSplit, "=");
                    String foodToProduce = (String) dataMap.get("foodToProduce");
                    DebugLog.log("asd");
                    if (!foodsInContainer.contains(foodToProduce)) {
                        foodsInContainer.add(foodToProduce);
                    }
                } else if (myName.toUpperCase().contains("CafeDrinkContainer".toUpperCase())) {
                    String attribute1 = (String) attribute.get("attributes");
                    String[] vectorSplit = GameMathUtils.splitToArray(attribute1, ";");
                    ObjectMap dataMap = GameMathUtils.parseKeyValueMap(vectorSplit, "=");
                    String foodToProduce = (String) dataMap.get("foodToProduce");
                    DebugLog.log("asd");
                    if (!foodsInContainer.contains(foodToProduce)) {
                        foodsInContainer.add(foodToProduce);
                    }
                } else if (myName.toUpperCase().contains("CafeCustomerQueue".toUpperCase())) {
                    // nothing to collect for customer queues
                } else if (myName.toUpperCase().contains("CafeCustomer".toUpperCase())) {
                    // This map-based customer count is only passed to setTableCapacities; it is
                    // recounted from the spawn blocks further down.
                    totalCustomersOnLevel++;

                    String attribute1 = (String) attribute.get("attributes");
                    String[] vectorSplit = GameMathUtils.splitToArray(attribute1, ";");
                    ObjectMap dataMap = GameMathUtils.parseKeyValueMap(vectorSplit, "=");

                    // A customer's "food" value is a comma list; only foods whose catalog
                    // produceType is "cook" are collected, each once.
                    if (dataMap.containsKey("food")) {
                        String foodNames = ((String) dataMap.get("food"));
                        String[] foodList = foodNames.split(",");
                        for (int a = 0; a < foodList.length; a++) {
                            String foodName = foodList[a];
                            FoodDefinition foodData = (FoodDefinition) FoodCatalog.foods.get(foodName);

                            String produceType = foodData.produceType;
                            if (produceType != null) {
                                if (produceType.equals("cook")) {
                                    if (!foodsToBeCooked.contains(foodName)) {
                                        foodsToBeCooked.add(foodName);
                                    }

                                }
                            }
                        }
                    }
                } else if (myName.toUpperCase().contains("CafeChef".toUpperCase())) {
                    String attribute1 = (String) attribute.get("attributes");
                    String[] vectorSplit = GameMathUtils.splitToArray(attribute1, ";");
                    ObjectMap dataMap = GameMathUtils.parseKeyValueMap(vectorSplit, "=");

                    if (dataMap.containsKey("foodsToCook")) {
                        String foodNames = ((String) dataMap.get("foodsToCook"));

                        // Set to the character length of the raw string, e.g. "soup,tea" gives 8.
                        GameFlow.initialLevel = foodNames.length();

                        String[] foodList = foodNames.split(",");
                        for (int a = 0; a < foodList.length; a++) {

                            if(!initialFoodsToCook.contains(foodList[a]))
                            initialFoodsToCook.add(foodList[a]);
                        }

                    }

                }
            }
        }

        LoadTimer.mapLoadTimer.markStep("populate lists");

        globalFoodList.addAll(foodsInContainer);

        // From level 11 upward, dishes to cook come from the customers plus random picks: with no
        // cooked foods the random count of 1 or 2 from randomInt(2) + 1 stays; one cooked food
        // gives 1 random pick; two or more give none.
        if(LevelManager.getCurrentLevel().getLevelNumber() >= 11) {
            int randomFoodCountInclusive2 = GameUtils.randomInt(2) + 1;
            if (foodsToBeCooked.size() > 0) {
                globalFoodList.addAll(foodsToBeCooked);
                // This branch only runs when the size is above zero, so the count is always set to
                // 1 or 0 here.
                if (foodsToBeCooked.size() == 0)
                    randomFoodCountInclusive2 = 2;
                else if (foodsToBeCooked.size() == 1) {
                    randomFoodCountInclusive2 = 1;
                } else {
                    randomFoodCountInclusive2 = 0;
                }
            }

            if (randomFoodCountInclusive2 > 0) {
                CookingStation.loadDishNames();
                String[] randomFoods = new String[randomFoodCountInclusive2];

                // With two picks, one comes from indices below length / 2 and one from length / 2
                // upward; with 7 dishes that is index 0..2 plus one from the range starting at 3.
                if (randomFoodCountInclusive2 == 2) // one from each half of the list

                {
                    int randomFoodIndex1 = GameUtils.randomInt(CookingStation.dishNames.length / 2); //pick from the first half of the list
                    int randomFoodIndex2 = GameUtils.randomIntRange(CookingStation.dishNames.length / 2, CookingStation.dishNames.length); //pick from the second half of the list
                    randomFoods[0] = CookingStation.dishNames[randomFoodIndex1];
                    randomFoods[1] = CookingStation.dishNames[randomFoodIndex2];
                } else //a single dish from the whole list
                {
                    int randomFoodIndex1 = GameUtils.randomInt(CookingStation.dishNames.length);
                    randomFoods[0] = CookingStation.dishNames[randomFoodIndex1];
                }

                for (int i = 0; i < randomFoodCountInclusive2; i++)
                    globalFoodList.add(randomFoods[i]);
            }
        }else{
            // Below level 11, the chef's initial foods are used and the customers' cooked foods
            // are ignored.
            globalFoodList.addAll(initialFoodsToCook);
        }
        LoadTimer.mapLoadTimer.markStep("populate globalFoodList");

        // The round's food pool is a copy of globalFoodList, turned into the ShuffleBag below.
        ObjectList localFoodList = ObjectList.copyOf(globalFoodList);


        ObjectList tableCapaities = new ObjectList();

        GameAssets.initTableFormation();
        //loadFormationSpine
        Renderer skeletonSpine = GameFlow.createLevelActor(100,100);

        LoadTimer.mapLoadTimer.markStep("loadFormationSpine");
        ObjectList allBones = new ObjectList();
        // only bones placed away from the origin describe tables
        Array<Bone> dig = skeletonSpine.skeleton.getBones();
        for (int ia = 0; ia < dig.size; ia++) {
            Bone bone = dig.get(ia);
            if (bone.getX() != 0 || bone.getY() != 0) {
                allBones.add(bone);
            }
        }


        for (int a = 0; a < allBones.size(); a++) {
            Bone eachBone = (Bone) allBones.get(a);
            String boneName = eachBone.getData().getName().toLowerCase();

            // Bones whose names contain any of these fragments are scenery or markers, not tables,
            // and are skipped.
            if(boneName.contains("chef") || boneName.contains("dustbin") || boneName.contains("path") || boneName.contains("ignore") || boneName.contains("queue") || boneName.contains("grid") || boneName.contains("player") ||boneName.contains("bottomtable") || boneName.contains("sidetable") ||boneName.contains("sidetablebox") || boneName.contains("bg") || boneName.contains("customerspawn") || boneName.contains("fences") ||boneName.contains("bosstable") || boneName.contains("specialtable")){
                continue;
            }
            // Each remaining bone is one table: "double" gives 2 seats, "triple" or "tripple"
            // gives 3, any other name gives 1, so "table_double" counts as 2.
            if (boneName.contains("double")) {
                tableCapaities.add(2);
            } else if (boneName.contains("triple") || boneName.contains("tripple")) {
                tableCapaities.add(3);
            } else {
                tableCapaities.add(1);
            }
        }

        // The capacities are copied into an Integer array in bone order for the spawner.
        Integer[] tableCapaitiesArr = new Integer[tableCapaities.size()];
        for (int c = 0; c < tableCapaitiesArr.length; c++) {
            tableCapaitiesArr[c] = (Integer) tableCapaities.get(c);
        }

        LoadTimer.mapLoadTimer.markStep("tableCapaitiesArr");


        GameFlow.spawner.setTableCapacities(tableCapaitiesArr, totalCustomersOnLevel);


        // The spawner returns a list of blocks, each a list of seat capacities; the food order
        // below follows that block and slot order.
        ObjectList newtableCapaities = GameFlow.spawner.getSpawnPatternBlocks();
        LoadTimer.mapLoadTimer.markStep("createCustomerSpawnPatternBlocks");

        String[] foodsInRound = (String[]) localFoodList.toArray();

        ShuffleBag randomFoods = new ShuffleBag(foodsInRound);

        int totalFoodCost = 0;

        ObjectList l = new ObjectList();
        // Recounted as the sum of all seat capacities in the spawn blocks, e.g. blocks [[2,1],[3]]
        // give 6.
        totalCustomersOnLevel = 0;
        for (int blocks = 0; blocks < newtableCapaities.size(); blocks++) {
            ObjectList subBlocks = (ObjectList) newtableCapaities.get(blocks);
            for (int subSlots = 0; subSlots < subBlocks.size(); subSlots++) {
                Integer capacity = ((Integer) subBlocks.get(subSlots));
                // The capacity picks the customer type used to look up how many servings each seat
                // takes.
                String customerType = "singleCustomer";
                if (capacity == 2) {
                    customerType = "doubleCustomer";
                } else if (capacity == 3) {
                    customerType = "tripleCustomer";
                }

                totalCustomersOnLevel += capacity; //increase count of total customers

                for (int n = 0; n < capacity; n++) {

                    // Each seat's serving count comes from the config, or from the objectives when
                    // those are active, and is capped at 2.
                    int rewardMultiplier = GameConfig.getCustomerServingCount(customerType, LevelManager.getCurrentLevel().getLevelNumber());

                    if (LevelObjectives.isObjectiveSystemActive()) {
                        rewardMultiplier = LevelObjectives.getCurrentRewardMultiplier(customerType, LevelManager.getCurrentLevel().getLevelNumber());
                    }

                    if (2 <= rewardMultiplier) {
                        rewardMultiplier = 2;
                    }

                    for (int x = 0; x < rewardMultiplier; x++) {
                        // Each serving draws the next food from the shuffle bag and adds its
                        // catalog cost times a multiplier drawn from foodCostMultiplierRange, cut
                        // to an int per serving: cost 10 × 1.25 adds 12.
                        String foodName = (String) randomFoods.next();

                        l.add(foodName);

                        int cost = ((FoodDefinition) FoodCatalog.foods.get(foodName)).cost;
                        float costToAdd = cost * (Float) GameConfig.foodCostMultiplierRange.next();

                        totalFoodCost += (int) costToAdd;
                    }


                }
            }
        }

        LoadTimer.mapLoadTimer.markStep("totalFoodCost");

        // The goal percent comes from the level unless the range draws a value other than null or
        // -999.
        float percentExpectedFeed = LevelManager.getCurrentLevel().getPriceGoalPercent();

        Float priceGoalPercent = (Float) GameConfig.priceGoalPercentRange.next();
        if (priceGoalPercent != null && priceGoalPercent != -999F) {
            percentExpectedFeed = priceGoalPercent;
        }

        // With a percent the goal is that share of the total cost, e.g. 400 × 75 / 100 = 300; with
        // 0 the goal is the level number times a multiplier drawn from the range.
        if (percentExpectedFeed != 0) {
            GameFlow.foodCostGoal = (int) (totalFoodCost * percentExpectedFeed / 100);
        } else {
            GameFlow.foodCostGoal = (int) (LevelManager.getCurrentLevel().levelNumber * ((Float) GameConfig.foodCostMultiplierRange.next()).floatValue());

        }


        // Seat total plus one extra on a first run; dish serving starts from the first entry of
        // the order built above.
        GameFlow.customersServed = totalCustomersOnLevel;
        if (GameFlow.isFirstRun()) {
            GameFlow.customersServed++;
        }
        GameFlow.dishOrder = l;
        GameFlow.dishIndex = 0;

        // The raw entity list is stored for GameFlow, not only the derived values.
        GameFlow.customerQueue = entitiesToLoadList;

        DebugLog.log("preload done in : " + (GameUtils.currentTimeMillis() - sTime));
    }

    /**
     * Called every frame from renderOverlay; only applies when characterName was set by the
     * objective panel branch, and an exception only prints its stack trace.
     */
    public final void saveCharacterChoice() {
        if (characterName != null) {
            try {
                loadingView.skeleton.setAttachment("character", characterName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the one-shot entry animation for the objective: a boss level is checked first by level
     * number, then the objective type ignoring case, with the bonus entry as the fallback.
     */
    public final void showObjectiveLoadingView() {
        if (LevelObjectives.canShowObjectivesOnLoading()) {
            if (LevelObjectives.isBossCustomerLevel(LevelManager.getCurrentLevel().getLevelNumber())) {
                loadingView.setAnimation(bossLevelEnterState, false);
            } else if (LevelObjectives.getCurrentObjective().type.equalsIgnoreCase("earnCoins")) {
                loadingView.setAnimation(earnCoinsEnterState, false);
            } else if (LevelObjectives.getCurrentObjective().type.equalsIgnoreCase("serveCustomers")) {
                loadingView.setAnimation(serveCustomersEnterState, false);
            } else if (LevelObjectives.getCurrentObjective().type.equalsIgnoreCase("serveDishes")) {
                loadingView.setAnimation(serveDishesEnterState, false);
            } else {
                loadingView.setAnimation(bonusLevelEnterState, false);
            }
        }
    }

    /**
     * Moves the shared progress counter forward to the given percent of totalSteps, but never
     * back.
     */
    public void setLoadingPercent(int percent) {
        if (!GameConfig.isFirstSession) {
            DebugLog.log("Loading Thread " + Thread.currentThread().getName() + " percent " + percent);
        }
        loadedTillPercent = percent;
        // progress never moves backwards
        synchronized (ScreenLoading2.class) {
        // timeScale × 100 / totalSteps is the current percent: at 498.4 of 623 it is 80, so a call
        // with 25 returns and a call with 95 sets 591.85.
        float percentTaken = GameFlow.timeScale * 100;
        if (percent < (percentTaken / totalSteps))
            return;
        GameFlow.timeScale = (percent / 100f) * totalSteps;
        }
    }

    /**
     * Releases the loading view, the pending view and the listener, and clears each reference.
     */
    @Override public void dispose()
    {
        if (disposing2) return;
        disposing2 = true;

        // Only the generic skeleton is disposed; in the objective panel branch the view uses
        // GameAssets.objectivePanelSkeleton, so only the reference is dropped.
        if (goalBone == null)
        {
            if (loadingView != null) loadingView.dispose();
            loadingView = null;
        }
        else
        {
            loadingView = null;
        }

        if (pendingView != null) pendingView.dispose();
        pendingView = null;

        if (listener != null) listener.dispose();
        listener = null;

        disposing2 = false;
    }

    @Override public void onKey(int key) { }
    @Override public void onShow() { }

    /**
     * Maps each entry state that has just finished to its looping state; looping states and
     * unknown ids leave the animation unchanged.
     */
    @Override
    public void onAnimationComplete(int st) {
        if (st == earnCoinsEnterState) {
            loadingView.setAnimation(earnCoinsLoadingState, true);
        } else if (st == serveCustomersEnterState) {
            loadingView.setAnimation(serveCustomersLoadingState, true);
        } else if (st == serveDishesEnterState) {
            loadingView.setAnimation(serveDishesLoadingState, true);
        } else if (st == bossLevelEnterState) {
            loadingView.setAnimation(bossLevelLoadingState, true);
        } else if (st == bonusLevelEnterState) {
            loadingView.setAnimation(bonusLevelLoadingState, true);
        } else if (st == enterLoadingState) {
            loadingView.setAnimation(idleLoadingState, true);
        }
    }

    /**
     * Loading this screen only dispatches it to EventSink.
     */
    @Override public void load() { EventSink.dispatch(this, null, false); }

    /**
     * Marks a screen transition as pending for GameFlow; unload() clears the flag again.
     */
    @Override public void update2() {
        GameFlow.pendingTransition = true;
    }


    /**
     * Caps the shared counter at totalSteps under the class lock, which undoes the 105% overshoot
     * set at the end of start().
     */
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        synchronized (ScreenLoading2.class) {
            GameFlow.timeScale = GameFlow.timeScale > totalSteps ? totalSteps : GameFlow.timeScale;
        }
    }

    /**
     * Each frame it eases the displayed progress, centres and draws the skeleton, and then draws
     * the objective text once gameplay assets are loaded.
     */
    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        // displayedPercent is recomputed by lerp from its previous value toward GameFlow.timeScale
        // with factor percentSpeed, so start() controls how fast the bar catches up.
        displayedPercent = GameMathUtils.lerp(displayedPercent, GameFlow.timeScale, percentSpeed);
        saveCharacterChoice();
        // The skeleton is placed at the screen centre every frame, so its position follows changes
        // to the screen size.
        loadingView.skeleton.setX(GameManager.screenWidth / 2);
        loadingView.skeleton.setY(GameManager.screenHeight / 2);
        loadingView.refresh();
        Renderer.draw(batch, loadingView.skeleton);
        try {

            // Shows the objective duration, the map name and, except on bonus levels, the goal
            // value on their bones; any exception here only logs a warning, so the frame still
            // finishes.
            if (LevelObjectives.canShowObjectivesOnLoading() && gamePlayAssetsLoaded) {
                int seconds = LevelObjectives.getCurrentObjective().getDurationSeconds();
                GameConfig.levelClearFont.drawOnBone(batch, seconds + " secs", timeBone);
                GameConfig.levelClearFont.drawOnBone(batch, "" + LevelManager.getCurrentLevel().getMapName(), levelBone);
                if (!isBonusLevel()) {
                    String goal1 = GameFlow.getStatValue(LevelObjectives.getCurrentObjective());
                    GameConfig.levelClearFont.drawOnBone(batch, goal1, goalBone);
                }
            }
        } catch (Exception e) {
            DebugLog.logWarning("unable to calculate objective on loading screen", (short) 4);
        }
        // The blank loop is only set in the objective panel branch, so this switch to an entry
        // animation happens once there and never for the generic skeleton.
        if (gamePlayAssetsLoaded && loadingView.currentAnim == ScreenLoading2.blankLoadingState) {
            showObjectiveLoadingView();

        }
        // Debug builds show the map name and the name of the current loading animation state.
        if (DebugLog.enabled) {
            Bitmap.drawDebugText(batch, LevelManager.getCurrentLevel().getMapName(), GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.2f);
            Bitmap.drawDebugText(batch, GameUtils.loadingTypeName(loadingView.currentAnim), GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);
        }
        // When startup logs are enabled the method returns here; otherwise the map name is also
        // drawn at (100, 100).
        if (GameConfig.showStartupLogs) {
            return;
        }
        try {
            Bitmap.drawDebugText(batch, LevelManager.getCurrentLevel().getMapName(), 100,100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

      @Override
      public void onTouchDown(int p1,int p2,int p3){}
      @Override
      public void onTouchUp(int p1,int p2,int p3){}
      @Override
      public void onTouchDrag(int p1,int p2,int p3){}

    /**
     * Disposes first and then clears the pending transition flag that update2 sets.
     */
    @Override public void unload() { dispose(); GameFlow.pendingTransition = false; }
}
