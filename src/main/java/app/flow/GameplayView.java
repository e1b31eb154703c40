/*
 * Runs the gameplay view: a stack of GameScreen overlays sits above the level, and each input,
 * update and draw call goes to the top screen or, when the stack is empty, to the live level, HUD,
 * quick shop and tutorial. Screens reach the stack through pushScreen, which only queues them;
 * update later pushes them, and only while the platform is not loading. The one live view is kept
 * in the static instance, beside a static level group and static fade values. The constructor
 * pushes a loading screen first, and release, releaseResources and deallocate take the state down
 * again.
 */
package app.flow;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFlags;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameObjectListener;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GlobalCleanup;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.ResourceCache;
import com.taltavik.gamemanager.ResourceDisposer;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.ActiveStateTimer;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.EntityFactory;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GuiOverlay;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LoadTimer;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectTypes;
import com.taltavik.newgameproject.OfflineLevelsManager;
import com.taltavik.newgameproject.SaveManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import analytics.Analytics;
import app.collections.GameRecorder;
import app.level.CameraController;
import app.screens.ScreenLoading2;
import app.shop.GunItem;
import app.shop.PurchaseHelper;
import app.shop.ShopManager;
import app.util.Easing;
import clip.ClipState;
import collections.ObjectMap;
import collision.CollisionManager;
import core.GameUtils;
import core.ObjectIterator;
import core.ObjectList;
import core.SoundInstance;
import tutorial.Customer;
import customers.CustomerOrders;
import customers.CustomerSpawner;
import debug.DebugConfig;
import debug.DebugLog;
import debug.InputFlags;
import device.AppUtils;
import game.state.SessionStatics;
import gameplay.hud.HudButtons;
import input.InputRouter;
import recorder.InputRecorder;
import render.RenderStatics;
import ui.SelectionHistory;
import shared.SharedState;
import trail.TrailManager;
import tutorial.CookingStation;
import tutorial.CustomerQueue;
import tutorial.LevelObjectives;
import tutorial.QuickShop;
import tutorial.SeatSlot;
import tutorial.TutorialHand;
import tutorial.TutorialManager;
import tutorial.TutorialSteps;

public class GameplayView extends ScreenManager implements GameObjectListener {
    /**
     * Used both as this view's screen id and as the view id applied to restart gameplay after the
     * next level is chosen.
     */
    public static final int INITIAL_VIEW_ID = 500;
    public static GuiOverlay overlay;
    /**
     * Milliseconds into the current fade, advanced by a fixed 16 per update and clamped to the
     * fade duration.
     */
    public static int fadeElapsed;
    /**
     * Start and end values of the fade: timeScaleFrom/To and zoomFrom/To are eased together by
     * updateFade and passed to applyTimeScale.
     */
    public static float timeScaleFrom;
    public static float zoomFrom;
    public static boolean fading;
    public static float timeScaleTo;
    public static String debugHeader;
    public static String debugLabel;
    public static long startTime;
    /**
     * Debounces world clicks: restarted after an entity takes a click, and no new hit test runs
     * while it is running.
     */
    public final CountdownTimer clickTimer;
    /**
     * Counted down only while the screen stack is empty; when advanceOne reports true, update
     * selects the next level and restarts the view.
     */
    public CountdownTimer pauseTimer = new CountdownTimer(2f);
    public ActiveStateTimer gameController;
    public boolean skipClick = false;//set when the quick shop took the touch; the matching release is then ignored
    public GameFlow hud = new GameFlow();
    public DeferredQueue inputHandler;
    public Sprite2 sceneLayer;

    public boolean disposed = false;

    public boolean firstUpdate = true;
    public boolean firstPaint = true;
    public static float zoomTo;
    public static float fadeDuration;
    /**
     * Static level group; getCurrentLevel reads its primary Customer, so it must be non-null while
     * gameplay input or loadGameData runs.
     */
    public static SpriteGroup level;
    public static float timeScale = 1;
    /**
     * Reset to false at the start of every touchClick.
     */
    public static boolean pointerHandled;
    public static CountdownTimer toastTimer = new CountdownTimer(1f);
    public static GameplayView instance = null;

    public static float debugValue;

    /**
     * Order matters here: screenStack must exist and instance must be set before pushGameScreen,
     * because the loading screen it builds is handed GameplayView.getInstance().
     */
    public GameplayView() {
        super("ViewGameplay");

        LoadTimer.genLoadTimer.markStep("---- ViewGameplay() ----");

        screenStack = new ObjectList();

        ResourceDisposer.enabled = true;

        level = new SpriteGroup();
        SpriteVFX.initVFXPool();
        LoadTimer.genLoadTimer.markStep("SpriteVFX.initVFXPool()");

        SoundInstance.timestamp = 0;
        screenId = INITIAL_VIEW_ID;
        instance = this;
        pushGameScreen();

        LoadTimer.genLoadTimer.markStep("setLoadingScreen()");

        // A failing offline config load is printed and ignored, so construction continues without
        // it.
        try {
            OfflineLevelsManager.loadConfig(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!AppUtils.hasEnoughMemory()) { //without enough memory the offline level is never loaded
            OfflineLevelsManager.removeOfflineLevel();
        }

        gameController = new ActiveStateTimer();
        GameGDX.instance.flushPlatform();

        clickTimer = new CountdownTimer(0.1f);
        LoadTimer.genLoadTimer.markStep("GameGDX.instance.wakeupModule_Init()");

        // The tutorial is loaded only when the current level has index 0.
        if (LevelManager.getCurrentLevel() != null && LevelManager.getCurrentLevel().getIndex() == 0) {
            TutorialManager.load();
        }

        inputHandler = new DeferredQueue();
        inputHandler.reset();

        startTime = GameUtils.now();

        LoadTimer.genLoadTimer.markStep("ViewGameplay() end");

        reportViewCreated();
    }


    /**
     * Logs a screen view named GamePlay; called from onSuspend only when no overlay screen is on
     * the stack, and analytics errors are only logged.
     */
    private void reportScreenView(){
        try{
            ObjectMap param = new ObjectMap();
            param.put("ScreenName", "GamePlay");
            Analytics.logEvent("game_view_screen",param,false);
        }catch (Exception ex){
            DebugLog.log("Error While Creating Analytics");
        }
    }
    public static GameplayView getInstance() {
        return instance;
    }


    /**
     * Returns the primary Customer of the static level group; throws if level is null, for example
     * after release.
     */
    public static Customer getCurrentLevel() {
        return level.getPrimary();
    }


    /**
     * Reuses the existing MapLoader or creates one, loads the map named after the current level,
     * builds all objects, then points the camera at the level's primary customer. It returns true
     * on every path that does not throw.
     */
    public static boolean loadGameData() {
        MapLoader maploader = MapLoader.getInstance();
        if (maploader == null)
            maploader = MapLoader.createInstance(false);
        maploader.load(101, new String[]{LevelManager.getCurrentLevel().getName()}, null, ".tex", "gameData", new EntityFactory());
        maploader.createdAllObjects3();
        CameraController.setPlayer(getCurrentLevel());

        return true;
    }


    /**
     * True only while a view exists and the top screen has id 400, the id pushGameScreen gives its
     * loading screen.
     */
    public static boolean isGameplayActive() {
        if (instance == null)
            return false;
        GameScreen currentScreen = (GameScreen) instance.screenStack.top();
        return (currentScreen != null && currentScreen.screenId == 400);
    }


    /**
     * The first value goes to Customer.timeScale, while the second is stored in the static
     * timeScale and sets particle speed to 60 divided by it, so a value of 2 gives a multiplier of
     * 30.
     */
    public static void applyTimeScale(float desiredTimeScale, float givenZoomLevel) {
        Customer.timeScale = desiredTimeScale;
        timeScale = givenZoomLevel;
        ParticleEffect.setSpeedMultiplier(60.0f / givenZoomLevel);
    }

    /**
     * Drains the single pending slot filled by pushScreen. A pending reset or a null pending
     * screen calls onSuspend, and a screen already on the stack is dropped; any other screen gets
     * update2 and its view event before it becomes the top.
     */
    private void processPendingScreen() {
        if (pendingReset) {
            onSuspend();
            pendingReset = false;
        }
        if (hasPendingScreen) {
            hasPendingScreen = false;
            GameScreen gameScreen = pendingScreen;

            if (gameScreen == null) {
                onSuspend();
                return;
            }

            if (screenStack.contains(gameScreen)) {
                pendingScreen = null;
                return;
            }

            pendingScreen = null;
            gameScreen.update2();
            gameScreen.sendViewEvent();
            screenStack.push(gameScreen);
        }
    }


    /**
     * Static teardown: re-inits the level group, then lets the instance release its resources, and
     * clears both statics so later getInstance calls return null.
     */
    public static void release() {
        if (level != null)
            level.init();
        level = null;
        if (instance != null)
            instance.releaseResources();
        instance = null;
    }


    @Override
    public void paint(PolygonSpriteBatch handle, float deltaTime) {
        // Screens draw bottom to top, so the top one ends up in front; with no screens the level
        // itself is drawn.
        if (level != null && level.getPrimary() != null) {
            DebugConfig.watch("drawOrder", level.getPrimary().drawOrder);
        }

        if (screenStack.size() > 0) {
            for (int i = 0; i < screenStack.size(); i++) {
                GameScreen screen = (GameScreen) screenStack.get(i);
                screen.render(handle);
            }
        } else {
            GameFlow.drawLevel(handle);
        }
    }


    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch handle) {

        reportFirstPaint();
        // Sets standard alpha blending before any GUI draw, since the screens and HUD below rely
        // on it.
        handle.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        if (screenStack.size() > 0) {
            for (int i = 0; i < screenStack.size(); i++) {
                GameScreen screen = (GameScreen) screenStack.get(i);
                // Only the top screen draws its background, and only once it reports it is loaded;
                // every screen still draws its overlay.
                if (i == screenStack.size() - 1 && screen.isLoaded())
                    screen.drawBackground(handle);
                screen.renderOverlay(handle);
            }
        } else {
            // A set overlay replaces the whole gameplay HUD, but the map background, quick shop
            // and hud scene below are still drawn.
            if (overlay != null) overlay.paintOnGUI(handle);
            else {
                if (DebugLog.enabled) CoinManager.drawCoins(handle);

                GameObject queue = CustomerQueue.getInstance();
                if (queue != null) queue.paintOnGUI(handle);

                CookingStation station = CookingStation.getInstance();
                if (station != null) station.renderAll(handle);

                TutorialHand tutHand = TutorialHand.getInstance();
                if (tutHand != null) tutHand.paintOnGUI(handle);

                HudButtons.render(handle);
                GameFlow.drawPowerUps(handle, GameFlow.powerUpFont);

            }
            if (MapLoader.getInstance() != null) {
                MapLoader.getInstance().paintBackground(handle);
            }
            // The quick shop is drawn with clipping turned on and then off again, so no other draw
            // call is clipped.
            ClipState.setEnabled(true);
            QuickShop.render(handle);
            ClipState.setEnabled(false);
            hud.renderScene(handle);
        }
        // Camera overlay, toast and debug HUD are drawn in every state, on top of whatever came
        // before.
        CameraController.renderOverlay(handle);


        drawToast(handle);
        GameFlow.drawDebugHud(handle);
    }


    @Override
    public void onEnter() {
        // Does nothing unless the power-up gun constant equals 50; otherwise shows the loading
        // screen when no screen is stacked.
        if (GameConfig.DEFAULT_NUM_POWERUP_GUNS != 50) {
            return;
        }
        if (screenStack.size() == 0)
            GameFlow.showLoadingScreen();
    }


    @Override
    public void touchDown(int x, int y, int pointer) {
        // While the loading screen is on top, touches are ignored; otherwise the top screen or,
        // with an empty stack, the input router receives them.
        if (screenStack.size() > 0 && (screenStack.top() instanceof ScreenLoading2))
            return;

        if (screenStack.size() > 0)
            ((GameScreen) screenStack.top()).onTouchDown(x, y, pointer);
        else if (screenStack.size() == 0) {
            InputRouter.touchDown(x, y, pointer);
        }
    }


    @Override
    public void touchClick(int x, int y, int pointer) {
        if (screenStack.size() > 0 && (screenStack.top() instanceof ScreenLoading2)) return;
        pointerHandled = false;

        // The assignment runs only when the shop is open and the session isn't ready. If the shop
        // takes the touch, skipClick becomes true and touchReleased drops the matching release.
        if (QuickShop.isShopOpen() && !GameFlow.isSessionReady() && (skipClick = QuickShop.onTouch(x, y)))
            return;

        // Gameplay hit testing happens only with no overlay screen and the session not ready, and
        // not while the customer leaves, plays its final animation or a popup runs.
        if (screenStack.size() == 0 && !GameFlow.isSessionReady()) {

            Customer currentLevel = getCurrentLevel();
            if (currentLevel != null && (currentLevel.isExiting() || currentLevel.isInFinalAnim())) {
                return;
            }

            if (GameFlow.popupTimer.isRunning()) return;
            float levelX = x;
            float levelY = y;
            if (GameFlow.isPowerUpAt(x, y)) return;

            // The quick shop may take the touch only when there is no tutorial hand or its target
            // isn't active.
            if((TutorialHand.getInstance() == null || !TutorialHand.getInstance().isActiveTarget()) && QuickShop.onTouch(x, y)) return;

            if (!clickTimer.isRunning()) {
                // Screen coordinates are offset into world space; a hit test against entity
                // collisions uses these, while the cooking station below still gets the screen
                // coordinates.
                float gameX = GameMathUtils.worldOffsetX(levelX);
                float gameY = GameMathUtils.worldOffsetY(levelY);

                ObjectIterator itr = MapLoader.getInstance().getVisibleEntities().iterator();
                while (itr.hasNext()) {
                    Entity p = (Entity) itr.next();
                    if (p == null || p.collision == null) continue;
                    // The first visible entity hit takes the click. With a tutorial target active,
                    // a touch outside the hand's area is dropped; hitting the target, or an
                    // engaged hand, ends the tutorial step first.
                    if (p.isCollisionWithPoint(gameX, gameY)) {
                        if (TutorialHand.getInstance().hasActiveTarget() && !TutorialHand.getInstance().hitTest(gameX, gameY))
                            return;
                        if (TutorialHand.getInstance().target == p || TutorialHand.getInstance().isEngaged())
                            TutorialHand.getInstance().end();
                        p.clickGameObject(gameX, gameY);
                        // Starts the debounce window so a second click within the timer's span is
                        // not hit tested.
                        clickTimer.restart();
                        break;
                    }
                }


                if (CookingStation.getInstance() != null) {
                    CookingStation.getInstance().handleTouch(levelX, levelY);
                }
            }
        }
        // Overlay screens get the click last, after the checks above.
        if (screenStack.size() > 0)
            ((GameScreen) screenStack.top()).touchClick(x, y, pointer);
    }


    @Override
    public void touchReleased(int x, int y, int pointer) {
        // Consumes exactly one release after the quick shop took the touch in touchClick.
        if (skipClick) {
            skipClick = false;
            return;
        }
        if (screenStack.size() > 0 && (screenStack.top() instanceof ScreenLoading2))
            return;

        if (screenStack.size() == 0) {
            Customer currentLevel = getCurrentLevel();
            if (currentLevel != null && (currentLevel.isExiting() || currentLevel.isInFinalAnim())) {
                return;
            }

            if (GameFlow.popupTimer.isRunning()) return; //ignore click when popup is in progress
            // A released power-up button takes the touch only when no tutorial target is active;
            // otherwise the release goes on to the input router.
            if ((TutorialHand.getInstance() == null || !TutorialHand.getInstance().isActiveTarget()) && GameFlow.isPowerUpReleasedAt(x, y)) return;
            if (!InputFlags.inputDisabled)
                InputRouter.touchReleased(x, y, pointer);

            HudButtons.onTouch(x, y, pointer);

            // A release on the main HUD button also starts the loading screen, after the router
            // and HUD have handled it.
            if (HudButtons.isMainButtonHit(x, y)) {
                GameFlow.startLoadingScreen();
            }
        }
        if (screenStack.size() > 0)
            ((GameScreen) screenStack.top()).touchReleased(x, y, pointer);
    }


    @Override
    public void onSuspend() {
        super.onSuspend();
        if (screenStack.size() == 0) {
            reportScreenView();
        }
    }


    @Override
    public void onShow() {
    }


    /**
     * Queues a screen for processPendingScreen instead of pushing it now. A null screen suspends
     * at once; a screen already pending or stacked is ignored, but only while some screen is
     * pending. A later push replaces an earlier one that hasn't been processed yet.
     */
    @Override
    public void pushScreen(GameScreen pushedScreen) {
        if (pushedScreen == null) {
            onSuspend();
            return;
        }
        if (pendingScreen != null && (pendingScreen == pushedScreen || screenStack.contains(pushedScreen))) {
            return;
        }
        hasPendingScreen = true;
        pendingScreen = pushedScreen;
    }


    @Override
    public void update() {

        // Each step runs in a fixed order: first-update analytics, deferred input, the fade, then
        // pending screens, which are held back while the platform is loading.
        String[] logLines = DebugLog.logLines;
        reportFirstUpdate();
        inputHandler.flush();
        updateFade();
        if (!GameGDX.instance.loadingActive) {
            processPendingScreen();
        }
        // With screens stacked, the top one's onEnter runs on every update and gameplay isn't
        // advanced.
        if (screenStack != null && screenStack.size() > 0 ) {
            ((GameScreen)screenStack.top()).onEnter();
        }
        else {

            // When the pause timer fires, the next level is selected and the view restarts; the
            // early return skips the auto-progress check for that update.
            if (pauseTimer.advanceOne()) {
                System.out.println("NEXT LEVEL: " + LevelManager.getNextLevel().getIndex());
                LevelManager.selectLevel(LevelManager.getNextLevel().getIndex());
                GameConfig.applyViewId(INITIAL_VIEW_ID);
                return;
            }
            QuickShop.updateShop();
            // With the quick shop closed, unloadGameplay runs each update; it returns at once when
            // no MapLoader exists.
            if (!QuickShop.isShopOpen())
                unloadGameplay();

        }

        hud.checkAutoProgress();
    }


    @Override
    public void onTextEntered(int id, String text) {
        if (screenStack.size() > 0)
            ((GameScreen) screenStack.top()).onTextEntered(text);
    }


    @Override
    public void onCommand(int num, int num1, String[] strArr) {
        // Purchase codes 2007 and 2008 do nothing when the second argument is 1, and pass 1 or 0
        // as the last purchase argument; 2012 and 2013 both pass 2.
        if (num == 2007) {
            if (num1 == 1) return;
            PurchaseHelper.purchaseItem(strArr[0], 100, 1);
        } else if (num == 2008) {
            if (num1 == 1) return;
            PurchaseHelper.purchaseItem(strArr[0], 100, 0);
        } else if (num == 2012) {
            PurchaseHelper.purchaseItem(strArr[0], 100, 2);
        } else if (num == 2013) {
            PurchaseHelper.purchaseItem(strArr[0], 100, 2);
        } else if (screenStack.size() == 0 && num == 2006) {
            GameUtils.showDialog(ObjectTypes.quitDialogId, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?",
                    new String[]{"Yes", "No"});
        } else if (num == ObjectTypes.quitDialogId && num1 == 0) {
            GameConfig.applyViewId(517);
            SelectionHistory.clear();
        }
        // Every command, handled above or not, also reaches the top screen.
        if (screenStack.size() > 0)
            ((GameScreen) screenStack.top()).onCommand(num, num1, strArr);
    }


    /**
     * Draws the debug header and label at 10% of screen width, at 5% and 10% of height. The label
     * is cleared once toastTimer.advance reports true and the game isn't paused, which hides the
     * toast.
     */
    public final void drawToast(PolygonSpriteBatch handle) {
        if (debugLabel != null && DebugLog.enabled) {
            Bitmap.drawDebugText(handle, debugHeader, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.05f);
            Bitmap.drawDebugText(handle, debugLabel + ": " + debugValue, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.1f);
            if (toastTimer.advance(1.0f))
                if (!GameFlags.paused)
                    debugLabel = null;
        }
    }


    /**
     * Logs the first paint once per instance, with the stack size or "null"; the flag is cleared
     * even when analytics throws.
     */
    public final void reportFirstPaint(){
        if(firstPaint){
            try{
                ObjectMap param = new ObjectMap();
                param.put("currentScreensSize",screenStack == null ? "null" : Integer.valueOf(screenStack.size()));
                Analytics.logEvent("First_Paint_Analytic",param,false);
            }catch (Exception ex){
                DebugLog.log("Error While Creating Analytics View gamePlay Event");
            }
            firstPaint = false;
        }
    }
    /**
     * Same once-per-instance pattern as reportFirstPaint, for the first update.
     */
    public final void reportFirstUpdate(){
        if(firstUpdate){
            try{
                ObjectMap param = new ObjectMap();
                param.put("currentScreensSize",screenStack == null ? "null" : Integer.valueOf(screenStack.size()));
                Analytics.logEvent("First_Update_Analytic",param,false);
            }catch (Exception ex){
                DebugLog.log("Error While Creating Analytics View gamePlay Event");
            }
            firstUpdate = false;
        }
    }

    @Override
    public void onEventFired(int i, GameObject gameObject, Object[] objArr) {
        DebugLog.log("Event " + i + " from " + gameObject.getUID());
    }


    @Override
    public void onObjectAdded(GameObject obj) {
        DebugLog.log("Entity Destroy Event " + obj.getUID());
    }



    /**
     * Pushes a loading screen with id 400 straight onto the stack, bypassing the pending slot.
     * When more than one screen is stacked, the top one is unloaded first.
     */
    public synchronized void pushGameScreen() {
        if (screenStack.size() > 1)
            ((GameScreen) screenStack.top()).unload();
        GameFlow.showNextScreenFlag = true;
        ScreenLoading2 loadingScreen = new ScreenLoading2(400, GameplayView.getInstance());
        loadingScreen.start();
        loadingScreen.update2();

        try{
            ObjectMap param = new ObjectMap();
            param.put("ScreenName", loadingScreen.screenName);
            Analytics.logEvent("game_view_screen",param,false);
        }catch (Exception ex){
            DebugLog.log("Error While Creating Analytics View gamePlay Event");
        }

        screenStack.push(loadingScreen);
    }

    @Override
    public void onObjectRemoved(GameObject obj) {
        DebugLog.log("Entity Create Event " + obj.getUID());
    }



    /**
     * Returns at once when no map is loaded; otherwise resets session timing and input, ends the
     * level in the HUD and wave timer, and updates the controller, particles and camera.
     */
    public void unloadGameplay() {
        if (MapLoader.getInstance() == null) return;
        SessionStatics.resetTimeState();
        InputRouter.reset();
        hud.notifyLevelEnd();
        GameFlow.resetWaveTimerSession();
        // Stops the click debounce only when advanceOne reports true.
        if (this.clickTimer.advanceOne()) this.clickTimer.stop();
        this.gameController.update();
        MapLoader.getInstance().stopParticles();
        CameraController.updateCamera();
        try {
            // A missing camera rectangle is logged as an exception with a tag for the level view
            // and camera readiness; anything thrown while logging is swallowed.
            if(CameraController.cameraRect == null){
                String cap = "polygon_"+(CameraController.levelView == null ? "null" : "NOT_null");
                GameUtils.logException("CamNull_gamplay " + (CameraController.isReady() ? cap : cap + "_notInit"), new NullPointerException());
            }
        } catch (Throwable e) {}


        // Collisions and static session state are cleared before coins are persisted and the HUD
        // buttons are re-inited.
        CollisionManager.flush();
        SessionStatics.clearStaticState();
        CoinManager.persistAll();
        HudButtons.init();
    }


    @Override
    public void deallocate() {
        GameFlow.deallocate();
        CookingStation.instance = null;
        GameFlow.showNextScreenFlag = false;
        SeatSlot.selected = null;
        pendingScreen = null;
        hasPendingScreen = false;
        ResourceDisposer.disposeAll();
        Bitmap.deallocate();
        Bitmap.clearPool();
        releaseResources();
        ResourceCache.clear();
        AudioManager.deallocate();
        SharedState.current = null;
        SaveManager.deallocate();
        TutorialHand.deallocate();
        CustomerSpawner.deallocate();
        MusicManager.deallocate();
        SelectionHistory.clear();
        TutorialSteps.deallocate();
        CollisionManager.reset();
        CustomerOrders.deallocate();
        ShopManager.deallocate();
        GlobalCleanup.run();
        GunItem.deallocate();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        RenderStatics._initStatic();
        QuickShop.deallocate();
        // The trail manager is disposed before its static reference is cleared, so its resources
        // are freed before it becomes unreachable.
        TrailManager trailManager = TrailManager.instance;
        if (trailManager != null) trailManager.dispose();
        TrailManager.instance = null;
        RenderStatics._deallocateStatic();
        Bitmap.packingEnabled = false;
        GameRecorder.clear();
    }


    @Override
    public void releaseResources() {
        // The level group is released on every call, before the disposed check.
        if (level != null) level.release();
        level = null;

        // disposed is set for the duration of the release and reset at the end, so it only blocks
        // a nested call while a release is running.
        if (disposed) return;
        disposed = true;

        if (screenStack != null) {
            for (int i = 0; i < screenStack.size(); i++) {
                GameScreen screen = (GameScreen) screenStack.get(i);
                if (screen == null) continue;
                screen.releaseResources();
            }
            screenStack.clear();
        }
        // After this, screenStack is null, so stack-based methods must not run on this instance
        // again.
        screenStack = null;
        if (hud != null) hud.disposeAll();
        hud = null;
        InputRouter.dispose();

        if(sceneLayer != null) sceneLayer.dispose();
        sceneLayer = null;

        disposed = false;
    }


    @Override
    public int getCurrentScreenId() {
        if (screenStack.size() == 0) return -1;
        int id = ((GameScreen) screenStack.top()).screenId;
        if (id == 400) return 3;
        if (id == 401) return 4;
        if (id == 404) return 5;
        if (id == 405) return 6;
        return -1;
    }


    @Override
    public int getCurrentScreenType() {
        if (screenStack.size() == 0)
            return -1;
        int screenId = ((GameScreen) screenStack.top()).screenId;
        switch (screenId) {
            case 400:
                return 3;
            case 401:
                return 4;
            case 404:
                return 5;
            case 405:
                return 6;
            default:
                return -1;
        }
    }


    @Override
    public void onPointerMoved(int x, int y) {

    }


    @Override
    public void onKeyPressed(int keyCode, int index) {
        // Key 150 always applies view 560; keys 159, 160, 165 and 158 act only when startup logs
        // are off.
        if (keyCode == 150) {
            GameConfig.applyViewId(560);
        }

        if (!GameConfig.showStartupLogs) {
            if (keyCode == 159) {
                LevelManager.selectLevel(LevelManager.getNextLevel().getIndex());
                GameConfig.applyViewId(INITIAL_VIEW_ID);
            }

            if (keyCode == 160) {
                getCurrentLevel().startInstantCook();
            }

            if (keyCode == 165) {
                getCurrentLevel().exitLevel();
            }
            if (keyCode == 158) {
                // With an objective active, key 158 ticks the ad timer; otherwise it shows the
                // game-over ad.
                if (LevelObjectives.isObjectiveSystemActive() && LevelObjectives.getCurrentObjective() != null) {
                    GameFlow.tickAdTimer();
                } else {
                    GameFlow.showGameOverAd();
                }
            }
        }

        // In debug builds every pressed key is recorded, even while input is disabled.
        if (DebugLog.enabled) InputRecorder.recordKey(keyCode);

        if (keyCode == 109 && CameraController.isScalingEnabled()) {
            GameManager.startGame(2);
        }

        // Presses reach the router even with screens stacked, whereas releases below go only to
        // the top screen.
        if (!InputFlags.inputDisabled)
            InputRouter.handleKey(keyCode, index);
    }


    @Override
    public void onKeyReleased(int keyCode, int index) {
        if (screenStack.size() > 0) {
            ((GameScreen) screenStack.top()).onKey(keyCode);
            return;
        }
        if (!InputFlags.inputDisabled)
            InputRouter.releaseKey(keyCode, index);
    }


    /**
     * Scroll values are forwarded to the top screen's onResize; with no screens stacked they are
     * dropped.
     */
    @Override
    public void onScroll(int i, int i1) {
        if (screenStack.size() > 0) {
            ((GameScreen) screenStack.top()).onResize(i, i1);
        }
    }


    /**
     * Back starts the loading screen from gameplay, or calls onShow on the top screen.
     */
    @Override
    public void onBack() {
        if (screenStack.size() <= 0) {
            GameFlow.startLoadingScreen();
        } else
            ((GameScreen) screenStack.top()).onShow();
    }


    /**
     * Eases time scale and zoom together over fadeDuration seconds, stepping 16 ms per update. For
     * example, a 0.5 s fade gives a duration of 500; the 32nd update reaches 512, which is clamped
     * to 500, applies the end values and stops fading.
     */
    public final void updateFade() {
        if (!fading) return;

        int duration = (int) (fadeDuration * 1000);
        fadeElapsed += 16;
        if (fadeElapsed > duration) fadeElapsed = duration;

        float newTimeScale = Easing.easeInOut(timeScaleFrom, timeScaleTo, (float) (fadeElapsed), (float) (duration));
        float newZoom = Easing.easeInOut(zoomFrom, zoomTo, (float) (fadeElapsed), (float) (duration));

        applyTimeScale(newTimeScale, newZoom);

        if (fadeElapsed == duration) fading = false;
    }

    /**
     * Logs the end of construction with the stack size at that point; analytics errors are only
     * logged.
     */
    public final void reportViewCreated() {
        try {
            ObjectMap param = new ObjectMap();
            param.put("currentScreensSize",screenStack == null ? "null" : Integer.valueOf(screenStack.size()));
            Analytics.logEvent("VIEW_GAMEPLAY_CONST_END",param,false);
        } catch (Exception ex) {
            DebugLog.log("Error While Creating Analytics View gamePlay Event");
        }
    }
}
