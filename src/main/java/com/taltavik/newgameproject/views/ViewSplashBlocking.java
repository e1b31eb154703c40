/*
 * Shows a splash screen while update() walks a three-stage loading sequence, one stage per call.
 * The first call only sets the stage. The next does the loading that needs no remote config. The
 * third waits until a remote-config callback sets remoteConfigReady, then runs
 * loadResourcesAndChangeView. The last stage holds the splash until at least 3 seconds have passed
 * since startTime, then showNextScreen selects a level and opens view 500 or 505. In non-release
 * builds with Game.isPaused, a CloudSyncDebugScreen overlay is drawn and takes touches, and while
 * it exists openScreen opens nothing.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.riextensions.analytics.AnalyticsManager;

import cloud.CloudAuth;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import com.taltavik.platform.PlatformService;
import com.taltavik.debug.Debug;

import com.taltavik.RIRecorder.RIGamePlayRecorder;


import com.taltavik.newgameproject.foodmatch.FoodMatchInfo;



import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;

public class ViewSplashBlocking extends GameView implements RemoteConfigListener {


    /**
     * Static, set in the constructor; the final stage measures its 3-second minimum from it, and
     * onRemoteConfigInitialized logs time relative to it.
     */
    public static long startTime;
    /**
     * Taken at the end of the constructor; showNextScreen subtracts the stored AdTime from it to
     * decide between views 505 and 500.
     */
    public long createdTime = 0;
    /**
     * Static; when non-null, showNextScreen selects this level's index before any of the
     * level-count rules.
     */
    public static Level levelData;
    public Bitmap splashBitmap;
    /**
     * Only created in non-release builds while Game.isPaused; as long as it is non-null,
     * openScreen returns without creating a view.
     */
    public CloudSyncDebugScreen adOverlay;
    /**
     * The 1-second duration is replaced in update with whatever remains of the 3-second minimum
     * before the timer is started.
     */
    public Timer fadeTimer;

    public ViewSplashBlocking() {
        super("ViewSplashBlocking");
        // In the shown code, remoteConfigReady is set only by this listener's two callbacks, so
        // without registration update would stay in RC_DependentLoading.
        RemoteConfigManager.addListener(this);

        splashBitmap = new Bitmap("Images/GUI/splashScreen.png");



        LoadingTimeTracker.genLoadTimer.logElapsed("---ViewSplashBlocking---");
        startTime = PlatformService.currentTimeMillis();
        fadeTimer = new Timer(1.0f);

        if (!Game.isReleaseBuild) {
            CloudAuth.enabled = true;
            Debug.enabled = true;
            if (Game.isPaused) {
                adOverlay = new CloudSyncDebugScreen();
            }
        }


        createdTime = PlatformService.currentTimeMillis();
    }

    /**
     * Stages in the order update moves through them; a null loadingType means update has not run
     * yet.
     */
    public enum LoadingType {
        RC_IndependentLoading,
        RC_DependentLoading,
        ChangeViewAfterLoading

    }


    /**
     * Parses remote level data, loads objectives and level ranges, optionally initialises game
     * data, then builds story levels and starts offline asset preloading. It does not open a view;
     * update moves to ChangeViewAfterLoading after it returns. The two try blocks are separate, so
     * an exception in the first still lets initGameData and level loading run.
     */
    public static void loadResourcesAndChangeView(boolean rcDependent) {
        try {
            LoadingTimeTracker.splashLoadTimer.resetTimestamp();
            LoadingTimeTracker.splashLoadTimer.logElapsed("loadResourcesAndChangeView");


            String levelInfoRemoteConfig = Game.getRemoteConfigStringOrDefault("levelInfo", null);
            // The remote levelInfo string replaces LevelInfo.storyJson only when remote config is
            // enabled and the string is non-empty; otherwise storyJson keeps its earlier value,
            // which loadStoryLevels below then uses.
            if (!Game.isRemoteConfigDisabled && levelInfoRemoteConfig != null && !levelInfoRemoteConfig.equals("")) {
                LevelInfo.storyJson = (new JsonReader()).parse(levelInfoRemoteConfig);
            }

            LevelObjectivesInfo.loadObjectives(true);

            FoodMatchInfo.disable();
            LevelRangeAssets.loadConfig(false);
            LoadingTimeTracker.splashLoadTimer.logElapsed("LevelInfo.remoteConfigLevelInfo");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // update always passes true here, so the stage that waits for remote config is where game
        // data is initialised.
        if (rcDependent)
            Game.initGameData();
        LoadingTimeTracker.splashLoadTimer.logElapsed("initGameRelatedStorage");
        AdManager.setPhase("start");

        try {
            // load level info json and parse it to setup game
            LevelInfo.loadStoryLevels(LevelInfo.storyJson);
            LoadingTimeTracker.splashLoadTimer.logElapsed("refreshLevelInfoForNewLevels");
            AssetsBundleManager.startOfflinePreload();

            LoadingTimeTracker.splashLoadTimer.logElapsed("delayedPreloading");


            // The forced debug config is applied only when the platform reports being online.
            if(!PlatformService.isOffline()) {
                Game.applyForceDebugConfig();
            }


            LoadingTimeTracker.genLoadTimer.logElapsed("all loading done");

        } catch (Exception e) {
            System.out.println("JSON LOAD EXCEPTION");
            e.printStackTrace();
        }
    }


    public LoadingType loadingType;
    public boolean remoteConfigReady;

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float dt) {
        // Fills a white rectangle twice the screen size, starting half a screen up and left, so it
        // covers past every edge before the splash image is drawn.
        Bitmap.drawBitmapColored(spriteBatch, Bitmap.pixel, -GameManager.screenWidth * 0.5f, -GameManager.screenHeight * 0.5f, 0, 0, 0, GameManager.screenWidth * 2, GameManager.screenHeight * 2, 255, 255, 255, 255);

        // Recording is switched on only around the splash image, so the white fill is not
        // recorded.
        RIGamePlayRecorder.setEnabled(true);
        // Centres the image with integer halves of the screen and image sizes.
        Bitmap.drawBitmapSimple(spriteBatch, splashBitmap, GameManager.screenWidth / 2 - splashBitmap.getWidth() / 2, GameManager.screenHeight / 2 - splashBitmap.getHeight() / 2, 255, 255, 255, 255);
        RIGamePlayRecorder.setEnabled(false);
    }


    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        if (adOverlay != null) {
            adOverlay.render(spriteBatch);
        }
    }
    
    
    @Override
    public void dispose() {
    }

    // GameManager drives the splash through update and paint above; these hand on to them.
    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        paint(spriteBatch, 0);
    }

    @Override
    public void onFrameUpdate() {
        update();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onNotification(int notificationID, String data) {
    }

    @Override
    public void onExternalCommand(int command, int data, String[] aData) {
    }

    @Override
    public void update() {

        // The first call only picks the stage, so at least one frame passes before any loading
        // work runs.
        if (loadingType == null) {
            loadingType = LoadingType.RC_IndependentLoading;

        } else if (loadingType == LoadingType.RC_IndependentLoading) {

            LevelInfo.initialize(1);
            LoadingTimeTracker.genLoadTimer.logElapsed("LevelInfo.initNormal");
            SoundManager.loadGuiSounds();
            LoadingTimeTracker.genLoadTimer.logElapsed("loadGuiSounds");

            loadingType = LoadingType.RC_DependentLoading;


        } else if (loadingType == LoadingType.RC_DependentLoading) {
            // The stage is re-checked every frame. onRemoteConfigInitialized and
            // onRemoteConfigFailed both set the flag.
            if (remoteConfigReady) {

                LoadingTimeTracker.genLoadTimer.logElapsed("remoteConfigReadComplete.. load res start");
                loadResourcesAndChangeView(true);
                LoadingTimeTracker.genLoadTimer.logElapsed("loadRCDependentResources");


                loadingType = LoadingType.ChangeViewAfterLoading;
            }
        } else if (loadingType == LoadingType.ChangeViewAfterLoading) {


            // The timer is armed once. Elapsed 1200 ms gives a duration of (3000 - 1200) / 1000 =
            // 1.8 s. Elapsed at or above 3000 ms skips the timer and shows the next screen at
            // once.
            if (!fadeTimer.isRunning()) {
                float elapsed = PlatformService.currentTimeMillis() - startTime;
                if (elapsed < 3000) {
                    fadeTimer.setDuration((3000 - elapsed) / 1000);
                    fadeTimer.start();
                } else {
                    showNextScreen();
                }
            }
            // tickFrame reports when the armed duration has run out; the timer is stopped before
            // the screen change.
            if(fadeTimer.tickFrame()){
                fadeTimer.stop();
                showNextScreen();
            }

        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        if (adOverlay != null) {
            adOverlay.handleTouch(x, y);
        }
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void onAppStart() {
    }

    @Override
    public void onBackKey(int keyCode, String phase) {
    }

    @Override
    public void onHover(int x, int y) {

    }

    @Override
    public void onKeyDown(int keyCode, int keyChar) {

    }

    @Override
    public void onKeyUp(int keyCode, int keyChar) {

    }

    @Override
    public void onActivityResult(int requestCode, int result, String[] data) {

    }

    @Override
    public void resume() {
    }


    /**
     * Logs a GameView analytics event with the view and screen names, the coin total and the
     * installation id; any exception is printed rather than thrown.
     */
    @Override
    public void trackViewEvent(String viewName, String screenName) {


        try {
            DictionaryKeyValue eventData = new DictionaryKeyValue();
            eventData.put("ViewName", viewName);
            eventData.put("ScreenName", screenName);
            eventData.put("currency", ScoreManager.getTotalCoins() + "");
            eventData.put("installation_id", PlatformService.getInstallationId() + "");

            AnalyticsManager.logEvent("GameView", eventData, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every branch that chooses a level also chooses the view the same way. If the stored
     * AdComplete is false and createdTime is at most 30000 ms after the stored AdTime, it opens
     * 505; otherwise it opens 500. With createdTime 100000 and AdTime 80000, diff is 20000, so an
     * incomplete ad opens 505. A negative diff also counts. Missing keys default to a completed ad
     * at time 0. Each branch writes the view id to both requestedViewId and pendingViewId before
     * opening it.
     */
    public void showNextScreen() {
        boolean adCompleted = Boolean.parseBoolean(Storage.getString("AdComplete", "true"));
        long adTime = Long.parseLong(Storage.getString("AdTime", "0"));
        long diff = createdTime - adTime;

        // Takes priority over every level choice and opens 556 without setting requestedViewId.
        if (Game.isAdShowing) {
            openScreen(556);
        } else if (levelData != null) {
            LevelInfo.selectLevel(levelData.getLevelIndex());

            if (!adCompleted && diff <= 30000) {
                GameManager.requestedViewId = 505;
                AssetsBundleManager.pendingViewId = 505;
                openScreen(505);
            } else {
                GameManager.requestedViewId = 500;
                AssetsBundleManager.pendingViewId = 500;
                openScreen(500);
            }

        } else if (LevelInfo.getMaxSelectableLevel() <= 1 && !Game.isDebugMode) {
            LevelInfo.selectLevel(0);

            if (!adCompleted && diff <= 30000) {
                GameManager.requestedViewId = 505;
                AssetsBundleManager.pendingViewId = 505;
                openScreen(505);
            } else {
                GameManager.requestedViewId = 500;
                AssetsBundleManager.pendingViewId = 500;
                openScreen(500);
            }

        } else if (LevelInfo.getMaxSelectableLevel() == LevelInfo.getLevelCount() - 1 && Game.isRandomLevelsEnabled) {
            if (!adCompleted && diff <= 30000) {
                GameManager.requestedViewId = 505;
                AssetsBundleManager.pendingViewId = 505;
                openScreen(505);
            } else {
                LevelInfo.selectBonusLevel();
                GameManager.requestedViewId = 500;
                AssetsBundleManager.pendingViewId = 500;
                openScreen(500);
            }
        } else if (LevelInfo.getMaxSelectableLevel() >= LevelInfo.getLevelCount() - 1) { //go to latest level, but not the high ones after latest
            // The latest cleared level is capped at the level count, or at
            // LevelRangeAssets.maxLevels when ranges are enabled, then made 0-based. Latest 57
            // with maxLevels 50 selects index 49.
            int latest = LevelInfo.getLatestLevelCleared();
            int maxLvl = LevelInfo.levels.getCount();
            if (LevelRangeAssets.enabled) {
                maxLvl = LevelRangeAssets.maxLevels;
            }
            if (latest > maxLvl) {
                latest = maxLvl;
            }
            LevelInfo.selectLevel(latest - 1);

            if (!adCompleted && diff <= 30000) {
                GameManager.requestedViewId = 505;
                AssetsBundleManager.pendingViewId = 505;
                openScreen(505);
            } else {
                GameManager.requestedViewId = 500;
                AssetsBundleManager.pendingViewId = 500;
                openScreen(500);
            }

        } else { //go to last level only
            // Selects the 0-based index of the highest selectable level.
            LevelInfo.selectLevel(LevelInfo.getMaxSelectableLevel() - 1);

            if (!adCompleted && diff <= 30000) {
                GameManager.requestedViewId = 505;
                AssetsBundleManager.pendingViewId = 505;
                openScreen(505);
            } else {
                GameManager.requestedViewId = 500;
                AssetsBundleManager.pendingViewId = 500;
                openScreen(500);
            }

        }
    }

    /**
     * Stays on the splash while the debug overlay exists; otherwise the view is created by id.
     */
    public final void openScreen(int screenId) {
        if (adOverlay != null)
            return;
        Game.createViewById(screenId);
    }

    @Override
    public void onRemoteConfigInitialized(RemoteConfigManager.RemoteConfigState remoteConfigState) {
        // Log time here uses System.currentTimeMillis, whereas startTime came from
        // PlatformService.currentTimeMillis.
        System.out.println("[LOAD TIME] onRemoteConfigInitialized called: " + (System.currentTimeMillis() - startTime));
        // Set before the Game calls, so update's waiting stage proceeds even if they throw.
        remoteConfigReady = true;
        Game.onRemoteConfigFetched(remoteConfigState);
        Game.gameInstance.onRemoteConfigUpdated(remoteConfigState);
    }

    @Override
    public void onRemoteConfigFailed() {
        // A failed fetch also releases the waiting stage, so loading continues with whatever
        // config values are already present.
        remoteConfigReady = true;
    }
}
