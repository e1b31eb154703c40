/*
 * Runs the gameplay view, which either drives a stack of screens or, when the stack is empty, runs
 * and draws the live level. Screens are requested through requestScreen and pushed or popped in
 * processScreenChange during onFrameUpdate; the loading screen is the one exception and is pushed
 * directly by the constructor. Each input, render and update method first checks the stack: a
 * non-empty stack sends the call to its top screen, or draws every screen bottom to top, while an
 * empty stack reaches the controller, HUD, quick shop, map objects and chef. Much of the state is
 * static, with instance and playerQuery set by the constructor, so reset, clearSubViews and
 * deallocate tear it down.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import app.util.Easing;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.PlayerStoppingDetector;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import trail.TrailManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeCustomerQueue;
import com.taltavik.newgameproject.cafe.ContainerPosition;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.cafe.NewTutorialManager;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.TutorialHand;
import com.taltavik.newgameproject.hud.HUDManager;
import game.state.SessionStatics;
import com.taltavik.newgameproject.liveevents.LiveEventsSystem;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenCustomerReward;
import com.taltavik.newgameproject.screens.IScreenInsufficientCoinsCaller;
import com.taltavik.newgameproject.coinSinkExperiment.GiftBoxButton;
import com.taltavik.newgameproject.coinSinkExperiment.ScreenGiftBoxPopup;
import com.taltavik.newgameproject.playerUnlockRewards.SkinSelectRewardBar;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.DictionaryKeyValue;

public class ViewGameplay extends GameView implements EntityLifecycleListener {
    /**
     * Milliseconds elapsed in the current time-scale tween, raised by 16 per frame in updateTweens
     * and clamped to the tween length.
     */
    public static int tweenStep;
    /**
     * The start and end values are eased into the player animation speed scale; the speed pair
     * below is eased into the particle speed.
     */
    public static float tweenStartValue;
    public static float tweenStartSpeed;
    public static boolean tweening;
    public static float tweenEndValue;
    public static float tweenEndSpeed;
    public static float tweenDurationSeconds;
    public static long startTime;
    /**
     * Set in the constructor and set to null by reset and clearSubViews, so getPlayer and
     * loadLevelMap need a constructed view.
     */
    public static PlayerQuery playerQuery;
    public static boolean inputBlocked;
    public static CameraObject cameraObject;
    public static String debugLabel;
    public static float debugValue;
    public static String debugHeader;

    public static Timer debugTimer = new Timer(1.0f);
    public static float particleSpeedScale = 1.0f;
    /**
     * Set in the constructor before the loading screen is built, because ScreenLoading is given
     * this reference.
     */
    public static ViewGameplay instance = null;

    public Button guiObject;
    public boolean disposing = false;
    /**
     * Ticked each gameplay frame in onFrameUpdate; when tickFrame reports true the next level is
     * selected and that frame's update stops.
     */
    public Timer levelTimer = new Timer(2);
    // Set when a pointer press was handled by the quick shop, so the matching release is ignored
    public boolean touchConsumed = false;
    public boolean firstUpdate = true;
    public boolean firstPaint = true;
    /**
     * Holds the per-view gameplay state; clearSubViews deallocates it and sets it to null.
     */
    public GamePlayInfo gamePlayInfo = new GamePlayInfo();
    public PlayerStoppingDetector playerStoppingDetector;
    /**
     * Blocks a second object tap until runGameplayUpdate sees tickFrame report true and stops it.
     */
    public final Timer tapCooldown;
    public TaskQueue taskQueue;

    public ViewGameplay() {
        super("ViewGameplay");
        LoadingTimeTracker.genLoadTimer.logElapsed("---- ViewGameplay() ----");
        // The stack must exist before showLoadingScreen, which adds the loading screen to it.
        screenStack = new ArrayList<>();
        ListsToDisposeLists.enabled = true;
        playerQuery = new PlayerQuery();

        SpriteVFX.initVFXPool();
        LoadingTimeTracker.genLoadTimer.logElapsed("SpriteVFX.initVFXPool()");

        Sound.lengthLookupTime = 0;
        viewType = 500;
        instance = this;
        // The loading screen is pushed directly rather than through requestScreen, so it is on the
        // stack from the first frame.
        showLoadingScreen();
        LoadingTimeTracker.genLoadTimer.logElapsed("setLoadingScreen()");
        try {
            // A failure to load remote config is printed and construction goes on.
            OfflineLevelWallet.loadRemoteConfig(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!PlatformService.isNetworkAvailable()) {
            OfflineLevelWallet.consumeOfflineLevel();
        }
        playerStoppingDetector = new PlayerStoppingDetector();
        GameGDX.instance.flushPlatform();
        tapCooldown = new Timer(0.1f);
        LoadingTimeTracker.genLoadTimer.logElapsed("GameGDX.instance.wakeupModule_Init()");

        if (LevelInfo.getCurrentLevel() != null && LevelInfo.getCurrentLevel().getIndex() == 0)
            NewTutorialManager.loadTutorialConfig();

        taskQueue = new TaskQueue();
        // The queue is created stopped; its update still runs each frame from onFrameUpdate.
        taskQueue.stop();
        startTime = PlatformService.getTimeMillis();
        LoadingTimeTracker.genLoadTimer.logElapsed("ViewGameplay() end");
        sendConstructionEndAnalytics();
    }

    /**
     * Reports that the player is back on the gameplay screen; popScreen calls it when the stack
     * becomes empty.
     */
    private void sendGameplayScreenAnalytics() {
        try {
            DictionaryKeyValue hashMap = new DictionaryKeyValue();
            hashMap.put("ScreenName", "GamePlay");
            AnalyticsManager.logEvent("game_view_screen", hashMap, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics");
        }

    }

    public static ViewGameplay getInstance() {
        return instance;
    }

    // The gift box, skin reward and player select popups of the coin-sink and skin-reward
    // features. The popups are made on first use; their exit animations clear the screen.
    public GiftBoxButton giftBoxButton;
    public ScreenGiftBoxPopup screenGiftBoxPopup;
    public ScreenCustomerReward screenCustomerReward;
    public static Screen screenPlayerSelect;

    public void showGiftBoxPopup(GiftBoxButton button) {
        // The popup is built on first use and reused, so the pending button must be set on each
        // call.
        if (screenGiftBoxPopup == null) screenGiftBoxPopup = new ScreenGiftBoxPopup(553, this, "ScreenGiftBoxPopup");
        screenGiftBoxPopup.setPendingButton(button);
        setScreen(screenGiftBoxPopup);
    }

    /** Shows the reward popup for a newly unlocked skin; closing it resets the bar. */
    public static void showSkinUnlock(String skinName, SkinSelectRewardBar rewardBar) {
        // Uses the static instance, so a view must be constructed before this is called.
        if (instance.screenCustomerReward == null) instance.screenCustomerReward = new ScreenCustomerReward(557, instance, "ScreenCustomerReward");
        instance.screenCustomerReward.setPlaceAndRewardBar(skinName, rewardBar);
        instance.setScreen(instance.screenCustomerReward);
    }

    public static void showInsufficientCoinsScreen(IScreenInsufficientCoinsCaller caller) {
        GamePlayInfo.showInsufficientCoins(caller);
    }

    public static Player getPlayer() {
        return playerQuery.getActivePlayer();
    }

    /**
     * Reuses the current PolygonMap or creates one, then loads the current level's art path with
     * entity creation. The camera gets the player only after entities exist, because the player is
     * one of them. It needs a current level and always returns true.
     */
    public static boolean loadLevelMap() {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null) {
            map = PolygonMap.create(false);
        }

        map.load(101, new String[]{LevelInfo.getCurrentLevel().getArtPath()}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
        map.onEntitiesCreated();
        CameraController.setPlayer(playerQuery.getActivePlayer());

        return true;
    }

    /**
     * Id 400 is the id given to the loading screen in showLoadingScreen, so this is true only
     * while it is on top.
     */
    public static boolean isLoadingScreenActive() {
        if (instance == null) return false;

        Screen screen = (Screen) instance.screenStack.peekLast();
        return screen != null && screen.id == 400;
    }

    public static void setTimeScale(float playerAnimationSpeed, float particleSpeed) {
        Player.ANIMATION_SPEED_SCALE = playerAnimationSpeed;
        particleSpeedScale = particleSpeed;
        // The particle scale is the inverse of the speed: a speed of 2 gives 60 / 2 = 30 and 0.5
        // gives 120, while a speed of 0 gives positive infinity under float division.
        ParticleEffect.setGlobalScale(60.0f / particleSpeed);
    }

    /**
     * Applied once per unpaused frame. A pending exit pops first; then a pending change with no
     * screen pops again. A screen already on the stack is dropped, and a new one is loaded, shown
     * and pushed on top.
     */
    private void processScreenChange() {
        if (exitRequested) {
            popScreen();
            exitRequested = false;
        }

        if (screenChanged) {
            screenChanged = false;
            if (currentScreen == null) {
                popScreen();
            } else if (screenStack.contains(currentScreen)) {
                currentScreen = null;
                return;
            } else {
                Screen screen = currentScreen;
                currentScreen = null;
                screen.load();
                screen.show();
                screenStack.add(screen);
            }
        }
    }

    /**
     * playerQuery is set to null before clearSubViews runs, so clearSubViews does not deallocate
     * it a second time.
     */
    public static void reset() {
        if (playerQuery != null) playerQuery.reset();
        playerQuery = null;
        if (instance != null) instance.clearSubViews();
        instance = null;
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        sendFirstPaintAnalytics();
        // Sets the blend function before any drawing in this pass.
        polygonSpriteBatch.setBlendFunction(770, 771);

        if (screenStack.size() > 0) {
            // Screens are drawn from the bottom of the stack up, so the top one lands last; only
            // the top one may paint a background.
            for (int i = 0; i < screenStack.size(); i++) {
                Screen s = (Screen) screenStack.get(i);
                if (i == screenStack.size() - 1 && s.shouldPaintBackground()) {
                    s.paintBackground(polygonSpriteBatch);
                }
                s.paint(polygonSpriteBatch);
            }

        } else {
            // While a camera object is set it draws the GUI by itself, and none of the cafe,
            // tutorial or HUD drawing below runs.
            if (cameraObject != null) {
                cameraObject.paintOnGUI(polygonSpriteBatch);

            } else {
                if (Debug.topLevelDebug) {
                    ScoreManager.paintCombo(polygonSpriteBatch);
                }

                GameEntity customers = CafeCustomerQueue.getInstance();
                if (customers != null)
                    customers.paintOnGUI(polygonSpriteBatch);

                CafeChef chef = CafeChef.getInstance();
                if (chef != null) {
                    chef.renderChef(polygonSpriteBatch);
                }

                TutorialHand hand = TutorialHand.getInstance();
                if (hand != null) hand.paintOnGUI(polygonSpriteBatch);

                HUDManager.render(polygonSpriteBatch);

                GamePlayInfo.drawPowerUpButtons(polygonSpriteBatch, GamePlayInfo.powerUpCountFont);
            }

            if (PolygonMap.getInstance() != null) {
                PolygonMap.getInstance().paintOverlay(polygonSpriteBatch);
            }

            // preventing QuickShop from serialization
            RIGamePlayRecorder.setSerializationPaused(true);
            // The quick shop is drawn between the pause calls so the recorder does not serialize
            // it.
            QuickShop.render(polygonSpriteBatch);
            RIGamePlayRecorder.setSerializationPaused(false);

            gamePlayInfo.drawCustomerWaves(polygonSpriteBatch);
        }

        // These overlays and debug draws run in both branches, on top of screens or gameplay.
        CameraController.renderOverlay(polygonSpriteBatch);
        renderDebugLabel(polygonSpriteBatch);
        GamePlayInfo.drawDebugInfo(polygonSpriteBatch);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void onShow() {
        // The pause screen opens only when maxRetryCount is 50 and no screen is on the stack.
        if (Game.maxRetryCount != 50)
            return;
        if (screenStack.size() == 0) GamePlayInfo.openPauseScreen();
    }

    @Override
    public void onKeyEvent(int keyCode, int state, int fromGamePad) {
        // Key input is swallowed while the loading screen is on top; otherwise it goes to the top
        // screen, or to the controller when the stack is empty.
        if (screenStack.size() > 0) {
            Screen screen = (Screen) (screenStack.peekLast());
            if (screen instanceof ScreenLoading) return;
        }
        if (screenStack.size() > 0) ((Screen) screenStack.peekLast()).onKeyEvent(keyCode, state, fromGamePad);
        else if (screenStack.size() == 0) {
            ControllerManager.onKeyEvent(keyCode, state, fromGamePad);
        }
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        if (screenStack.size() > 0 && screenStack.peekLast() instanceof ScreenLoading) return;
        inputBlocked = false;
        // The assignment records whether the quick shop took the press, so onPointerReleased can
        // skip the release that follows.
        if (QuickShop.isOpen() && !ViewGameplay2.isGameplayBlocked() && (touchConsumed = QuickShop.onTouch(x, y))) return;

        // Gameplay taps are checked in order: level end or victory, customer spawn timer, power-up
        // buttons, then the quick shop. The first of these that applies ends the press.
        if (screenStack.size() == 0 && !ViewGameplay2.isGameplayBlocked()) {
            Player player = getPlayer();
            if (player != null && (player.isLevelEnded() || player.isVictoryAnimation())) return;
            if (GamePlayInfo.customerSpawnTimer.isRunning()) return;
            if (GamePlayInfo.isPowerUpTouched(x, y)) return;
            if ((TutorialHand.getInstance() == null || !TutorialHand.getInstance().isShowingTarget()) && QuickShop.onTouch(x, y)) return;

            // One tap per cooldown: the first map object whose collision contains the point is
            // clicked, and the cooldown starts.
            if (!tapCooldown.isRunning()) {
                // The pointer is converted to game coordinates for object hit tests; the chef
                // below is given the raw screen coordinates.
                float screenX = x;
                float gameX = com.taltavik.gamemanager.Utility.screenToGameX(screenX);
                float screenY = y;
                float gameY = com.taltavik.gamemanager.Utility.screenToGameY(screenY);

                Iterator iterator = PolygonMap.getInstance().getGameObjects().iterator();
                while (iterator.hasNext()) {
                    GameObject object = (GameObject) iterator.next();
                    if (object == null || object.collision == null || !object.isCollisionWithPoint(gameX, gameY)) {
                        continue;
                    }
                    // While the tutorial restricts touches, only its highlighted area accepts clicks
                    if (TutorialHand.getInstance().hasTarget() && !TutorialHand.getInstance().hitsCollision(gameX, gameY)) {
                        return;
                    }
                    // Clicking the tutorial's target, or any object while the hand is pointing,
                    // moves the tutorial to its next step before the click is applied.
                    if (TutorialHand.getInstance().target == object || TutorialHand.getInstance().isPointing()) {
                        TutorialHand.getInstance().completeStep();
                    }
                    object.clickGameObject(gameX, gameY);
                    tapCooldown.start();
                    break;
                }

                // The chef gets the click whenever the cooldown was idle at the start of the tap,
                // whether or not an object was hit.
                if (CafeChef.getInstance() != null) {
                    CafeChef.getInstance().handleClick(screenX, screenY);
                }
            }
        }

        if (screenStack.size() > 0) ((Screen) screenStack.peekLast()).pointerPressed(pointerId, x, y);
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
        // Skips the release of a press the quick shop already handled, then clears the flag for
        // the next touch.
        if (touchConsumed) {
            touchConsumed = false;
            return;
        }
        if (screenStack.size() > 0 && screenStack.peekLast() instanceof ScreenLoading) return;

        if (screenStack.size() == 0) {
            Player player = getPlayer();
            if (player != null && (player.isLevelEnded() || player.isVictoryAnimation())) return;
            if (GamePlayInfo.customerSpawnTimer.isRunning()) return;
            // Power-ups are used on release, not on press, and not while the tutorial hand shows a
            // target.
            if ((TutorialHand.getInstance() == null || !TutorialHand.getInstance().isShowingTarget()) && GamePlayInfo.usePowerUpAt(x, y)) return;

            if (!DebugFreeScroller.enabled) {
                ControllerManager.pointerReleased(pointerId, x, y);
            }
            HUDManager.onTouch(pointerId, x, y);
            // The HUD sees the touch first; a hit on its main button then opens the pause screen.
            if (HUDManager.isMainButtonHit(x, y)) {
                GamePlayInfo.showPauseScreen();
            }
        }

        if (screenStack.size() > 0) ((Screen) screenStack.peekLast()).pointerReleased(pointerId, x, y);
    }

    @Override
    public void popScreen() {
        // After the base pop, an empty stack means gameplay is visible again, so the gameplay
        // screen event is logged.
        super.popScreen();
        if (screenStack.size() == 0) {
            sendGameplayScreenAnalytics();
        }
    }

    @Override
    public void requestScreen(Screen screen) {
        // A null request pops at once rather than waiting for the next frame.
        if (screen == null) {
            popScreen();
            return;
        }
        // Repeat requests are ignored only while another request is pending; processScreenChange
        // handles the other cases.
        if (currentScreen != null && (currentScreen == screen || screenStack.contains(screen))) {
            return;
        }
        // The change is deferred to processScreenChange on the next unpaused frame.
        screenChanged = true;
        currentScreen = screen;
    }

    @Override
    public void onPointerDown(int x, int y) {
    }

    /** A key pressed and released reach the key handling written under onPointerUp and onPointerDragged. */
    @Override
    public void keyPressed(int keyCode, int unicode) {
        onPointerUp(keyCode, unicode);
    }

    @Override
    public void keyReleased(int keyCode, int unicode) {
        onPointerDragged(keyCode, unicode);
    }

    /**
     * Only code 150 is handled in release builds, and keyCode is also forwarded to the controller
     * as a key press.
     */
    @Override
    public void onPointerUp(int keyCode, int unicode) {
        // Code 150 is checked in every build; codes 159, 160, 158 and 165 are checked only in
        // non-release builds.
        if (keyCode == 150) Game.setCurrentLevelId(560);
        if (!Game.isReleaseBuild) {
            if (keyCode == 159) {
                LevelInfo.selectLevel(LevelInfo.getNextLevel().getId());
                Game.setCurrentLevelId(500);
            }

            if (keyCode == 160) getPlayer().startInstantCook();


            // keyCode to open the Game Over screen
            if (keyCode == 158) {
                // With level objectives enabled and an objective still active, the game-over timer
                // starts; otherwise game over is handled at once.
                if (LevelObjectivesInfo.isEnabledForCurrentLevel()) {
                    if (LevelObjectivesInfo.getCurrentObjective() != null) {
                        GamePlayInfo.startGameOverTimer();
                    } else {
                        GamePlayInfo.handleGameOver();
                    }
                } else {
                    GamePlayInfo.handleGameOver();
                }

            }
            if (keyCode == 165) {
                // used to end level
                getPlayer().endLevel();
            }
        }


        if (Debug.topLevelDebug) {
            CinematicManager.handleDebugKey(keyCode);
        }
        // Code 109 restarts through GameManager only when camera scaling is enabled.
        if (keyCode == 109 && CameraController.isScalingEnabled()) {
            GameManager.startGame(2);
        }

        // Every code, handled above or not, is also passed to the controller unless the free
        // scroller is enabled.
        if (!DebugFreeScroller.enabled)
            ControllerManager.keyPressed(keyCode, unicode);
    }

    @Override
    public void onPointerDragged(int keyCode, int unicode) {
        // The top screen gets the key release; with no screens it goes to the controller unless
        // the free scroller is enabled.
        if (screenStack.size() > 0) ((Screen) screenStack.peekLast()).keyReleased(keyCode);
        else if (!DebugFreeScroller.enabled)
            ControllerManager.keyReleased(keyCode, unicode);
    }

    @Override
    public void onPointerMoved(int x, int y) {
        if (screenStack.size() > 0) ((Screen) screenStack.peekLast()).onPointerMoved(x, y);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the top screen if there is one; during gameplay it opens the pause screen.
        if (screenStack.size() > 0) ((Screen) screenStack.peekLast()).onBackPressed();
        else {
            GamePlayInfo.showPauseScreen();
        }
    }

    @Override
    public void onNotification(int opdAction, String resultJson) {
        if (screenStack.size() > 0) ((Screen) screenStack.peekLast()).onNotification(resultJson);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onExternalCommand(int command, int message, String[] data) {
        // For 2007 and 2008, message 1 returns from the whole method, so the top screen is not
        // told about it either.
        if (command == 2007) {
            if (message == 1) return;
            // The last argument is 1 for 2007, 0 for 2008 and 2 for both 2012 and 2013.
            ShopManagerV2.handlePurchaseResult(data[0], 100, 1);
        } else if (command == 2008) {
            if (message == 1) return;
            ShopManagerV2.handlePurchaseResult(data[0], 100, 0);
        } else if (command == 2012) {
            ShopManagerV2.handlePurchaseResult(data[0], 100, 2);
        } else if (command == 2013) {
            ShopManagerV2.handlePurchaseResult(data[0], 100, 2);
        } else if (screenStack.size() == 0 && command == 2006) {
            PlatformService.showDialog(Constants.QUIT_DIALOG_ID, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});

        } else if (command == Constants.QUIT_DIALOG_ID && message == 0) {
            //pressedYes
            Game.setCurrentLevelId(517);
            StackOfViewsEntered.clear();
        }
        // All other commands are then also passed to the top screen, if there is one.
        if (screenStack.size() > 0) ((Screen) screenStack.peekLast()).onExternalCommand(command, message, data);
    }

    @Override
    public void onFrameUpdate() {

        String [] keys = Debug.debugOptionNames;
        sendFirstUpdateAnalytics();
        taskQueue.update();
        updateTweens();
        if (!GameGDX.instance.paused) processScreenChange();
        if (screenStack != null && screenStack.size() > 0) {
            ((Screen) screenStack.peekLast()).update();
        } else {
            // A level change returns early, skipping the quick shop, the gameplay update and
            // updateTimers for that frame.
            if (levelTimer.tickFrame()) {
                System.out.println("NEXT LEVEL: " + LevelInfo.getNextLevel().getId());
                LevelInfo.selectLevel(LevelInfo.getNextLevel().getId());
                Game.setCurrentLevelId(500);
                return;
            }
            QuickShop.update();
            // An open quick shop freezes the gameplay update while still updating itself.
            if (!QuickShop.isOpen()) runGameplayUpdate();
        }
        gamePlayInfo.updateTimers();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch, float delta) {
        // The active player's draw order is sent to the debug display each overlay pass.
        if (playerQuery != null && playerQuery.getActivePlayer() != null) {
            DebugScreenDisplay.addDebugValue("drawOrder", playerQuery.getActivePlayer().drawOrder);
        }

        if (screenStack.size() > 0) {
            // Every stacked screen draws its overlay; the map overlay is drawn only when no screen
            // is stacked.
            for (int i = 0; i < screenStack.size(); i++) {
                Screen s = (Screen) screenStack.get(i);
                s.paintOverlay(polygonSpriteBatch);
            }
        } else {
            GamePlayInfo.drawPolygonMap(polygonSpriteBatch);
        }
    }

    /**
     * Draws the header and label while the debug flag is on, and clears the label once the debug
     * timer advances, unless the camera is shaking.
     */
    public final void renderDebugLabel(PolygonSpriteBatch polygonSpriteBatch) {
        if (debugLabel != null && Debug.topLevelDebug) {
            Bitmap.drawText(polygonSpriteBatch, debugHeader, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.05f);
            Bitmap.drawText(polygonSpriteBatch, debugLabel + ": " + debugValue, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.1f);

            if (debugTimer.advance(1) && !CamShakeSpine.isShaking) {
                debugLabel = null;
            }
        }
    }

    /**
     * Logs once on the first render; the flag is cleared even when logging fails, so it never
     * retries.
     */
    public final void sendFirstPaintAnalytics() {
        if (firstPaint) {
            try {
                DictionaryKeyValue hashMap = new DictionaryKeyValue();
                hashMap.put("currentScreensSize", screenStack == null ? "null" : screenStack.size());
                AnalyticsManager.logEvent("First_Paint_Analytic", hashMap, false);
            } catch (Exception e) {
                Debug.logInfo("Error While Creating Analytics View gamePlay Event");
            }
            firstPaint = false;
        }
    }

    /**
     * Same as first paint, but on the first frame update.
     */
    public final void sendFirstUpdateAnalytics() {
        if (firstUpdate) {
            try {
                DictionaryKeyValue hashMap = new DictionaryKeyValue();
                hashMap.put("currentScreensSize", screenStack == null ? "null" : screenStack.size());
                AnalyticsManager.logEvent("First_Update_Analytic", hashMap, false);
            } catch (Exception e) {
                Debug.logInfo("Error While Creating Analytics View gamePlay Event");
            }
            firstUpdate = false;
        }
    }

    /**
     * Deactivates the top screen only when more than one screen is stacked. It then builds the
     * loading screen with id 400, which isLoadingScreenActive and getStateCode test for, loads it,
     * logs it and pushes it directly.
     */
    public synchronized void showLoadingScreen() {
        if (screenStack.size() > 1) ((Screen) screenStack.peekLast()).deactivate();
        GamePlayInfo.debugOverlayEnabled = true;

        //Load the loading screen
        ScreenLoading loadingScreen = new ScreenLoading(400, instance);
        loadingScreen.resetLoading();
        loadingScreen.load();
        try {
            DictionaryKeyValue hashMap = new DictionaryKeyValue();
            hashMap.put("ScreenName", loadingScreen.screenName);
            AnalyticsManager.logEvent("game_view_screen", hashMap, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
        screenStack.add(loadingScreen);
    }

    @Override
    public void onEntityEvent(int eventCode, GameEntity entityThatCreatedEvent, Object[] eventInfo) {
        Debug.logInfo("Event " + eventCode + " from " + entityThatCreatedEvent.getUID());
    }

    @Override
    public void onEntityDestroyed(GameEntity e) {
        Debug.logInfo("Entity Destroy Event " + e.getUID());
    }

    @Override
    public void onEntityCreated(GameEntity e) {
        Debug.logInfo("Entity Create Event " + e.getUID());
    }

    /**
     * Returns at once until a map exists. The order matters: input and gameplay update before the
     * map refresh and message flush, the camera updates before the null check, and collisions run
     * before static state is cleared and the combo and HUD update.
     */
    public void runGameplayUpdate() {
        if (PolygonMap.getInstance() == null) return; // Implies that map has not been created yet

        SessionStatics.resetTimeState();

        ControllerManager.update();
        gamePlayInfo.updateGamePlay();
        GamePlayInfo.refreshMap();

        // Stops the cooldown once it finishes so the next tap in onPointerPressed can reach an
        // object.
        if (tapCooldown.tickFrame()) {
            tapCooldown.stop();
        }

        playerStoppingDetector.update();
        PolygonMap.getInstance().flushMessages();

        CameraController.updateCamera();

        try {
            // Reports a missing camera rect with a tag built from its state. For example, a null
            // level view and an uninitialized camera give "polygon_null_notInit"; any error while
            // reporting is ignored.
            if (CameraController.cameraRect == null) {
                String text = "polygon";
                if (CameraController.levelView == null) {
                    text += "_null";
                } else {
                    text += "_NOT_null";
                }
                if (!CameraController.isReady()) {
                    text += "_notInit";
                }

                PlatformService.logException("CamNull_gamplay " + text, new NullPointerException());
            }
        } catch (Throwable ignored) {
        }
        CollisionManager.update();
        SessionStatics.clearStaticState();
        ScoreManager.updateCombo();
        HUDManager.update();
    }

    /**
     * The tween length in ms is the duration times 1000, and each frame adds 16. A 0.5 s tween
     * gives 500 ms, and on frame 32 the step is 512, clamped to 500. Both scales then reach their
     * end values and tweening stops.
     */
    public final void updateTweens() {
        // Update tween position
        if (tweening) {
            int endTime = (int) (tweenDurationSeconds * 1000);
            tweenStep += 16; //Assume 60fps

            if (tweenStep > endTime) {
                tweenStep = endTime;
            }

            setTimeScale(
                    Easing.easeInOutCubic(tweenStartValue, tweenEndValue, tweenStep, endTime),
                    Easing.easeInOutCubic(tweenStartSpeed, tweenEndSpeed, tweenStep, endTime));

            if (tweenStep == endTime) {
                tweening = false;
            }
        }
    }

    @Override
    public void deallocate() {
        // Releases the view and resets shared static state so the next gameplay session starts
        // clean. clearSubViews runs before DeallocateStatic, and StaticInitializer runs after the
        // earlier per-class resets.
        GamePlayInfo.clearLists();

        CafeChef.foodNames = null;
        GamePlayInfo.debugOverlayEnabled = false;
        CafeCustomer.activeSpecialCustomer = null;
        currentScreen = null;
        screenChanged = false;

        ListsToDisposeLists.disposeAll();
        Bitmap.disposeCurrentAtlas();
        Bitmap.initHooks();
        clearSubViews();
        DeallocateStatic.deallocateAll();
        SoundManager.unloadAll();
        ParticleEffectManager.instance = null;
        MusicManager.releaseTrack();
        TutorialHand.clearInstance();
        ExplosiveObject.resetStatic();
        FormationAttack.resetStatic();
        StackOfViewsEntered.clear();
        ContainerPosition.resetPositions();
        CollisionManager.deallocate();
        PlayerProfile.resetSessionCount();
        GunAndMeleeItems.reset();
        StaticInitializer.initStaticState();
        InformationCenter.reset();
        Bitmap.resetPacking(Bitmap.Packing.NONE);
        CustomBullet._initStatic();
        QuickShop.deallocate();
        // The trail manager is disposed only if present, and the reference is cleared either way.
        if (TrailManager.instance != null)
            TrailManager.instance.dispose();
        TrailManager.instance = null;
        CustomBullet._deallocateStatic();
        Bitmap.useRuntimePacker = false;
        LiveEventsSystem.deallocate();
    }

    /**
     * Called at the end of the constructor, when the stack holds only the loading screen.
     */
    public final void sendConstructionEndAnalytics() {
        try {
            DictionaryKeyValue hashMap = new DictionaryKeyValue();
            hashMap.put("currentScreensSize", screenStack == null ? "null" : screenStack.size());
            AnalyticsManager.logEvent("VIEW_GAMEPLAY_CONST_END", hashMap, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void clearSubViews() {
        // playerQuery is released on every call, even a re-entrant one the guard below stops.
        if (playerQuery != null) playerQuery.deallocate();
        playerQuery = null;
        // The disposing flag stops a nested call from deallocating the screens and gameplay info
        // twice.
        if (disposing) return;
        disposing = true;

        if (screenStack != null) {
            // Screens are deallocated from the bottom of the stack up, then the list is cleared
            // and set to null.
            for (int i = 0; i < screenStack.size(); i++) {
                Screen s = (Screen) screenStack.get(i);
                if (s != null) s.deallocate();
            }
            screenStack.clear();
        }
        screenStack = null;

        if (gamePlayInfo != null) gamePlayInfo.deallocate();
        gamePlayInfo = null;

        ControllerManager.reset();

        if (guiObject != null) guiObject.dispose();
        guiObject = null;

        disposing = false;
    }

    /**
     * Maps the top screen id to a state code: 400 gives 3, 401 gives 4, 404 gives 5 and 405 gives
     * 6. An empty stack or any other id gives -1.
     */
    @Override
    public int getStateCode() {
        if (screenStack.size() == 0) return -1;

        switch (((Screen) (screenStack.peekLast())).id) {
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

    /**
     * Uses the same mapping as getStateCode, so for any stack both return the same code.
     */
    @Override
    public int getDefaultStateCode() {
        if (screenStack.size() == 0) return -1;

        switch (((Screen) (screenStack.peekLast())).id) {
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

}
