/*
 * Runs the gameplay view: a stack of screens (loading, pause and others) sits on top of the cafe
 * gameplay, and gameplay is updated, drawn and fed input directly only while that stack is empty.
 * Touch, key, back, notification and frame events go to the top screen when there is one, and
 * otherwise to the quick shop, clickable map objects, chef, HUD and power-ups. Screens requested
 * through setScreen are queued and pushed at the start of the next unpaused frame update. The
 * static instance is set by the constructor and cleared by deallocate, and the static helpers read
 * it directly, so they need a live view.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import trail.TrailManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeCustomerQueue;
import com.taltavik.newgameproject.cafe.CafeJsonInfo;
import com.taltavik.newgameproject.cafe.ContainerPosition;
import com.taltavik.newgameproject.cafe.NewTutorialManager;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.TutorialHand;
import com.taltavik.newgameproject.cafe.WaveEventPanel;
import com.taltavik.newgameproject.foodmatch.FoodMatchInfo;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.liveevents.LiveEventsSystem;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.CafeStoryMap;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenLoading2;
import com.taltavik.newgameproject.screens.ScreenNextLevelTransition;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.DictionaryKeyValue;

public class ViewGameplay2 extends GameView {
    /**
     * Assigned in the constructor and set to null in deallocate; addEntity, logGameObjectAdded and
     * removeEntity dereference it directly and therefore require a constructed view.
     */
    public static ViewGameplay2 instance;
    public Timer timer;
    public Player player;
    /**
     * Created once in the constructor; they are painted in render and hit-tested in onTouchUp only
     * while Debug.lvlRangePaths is on.
     */
    public final Button nextButton, prevButton;
    /**
     * Set in onTouchDown when the quick shop consumed the tap, so that onTouchUp swallows the
     * matching release and clears the flag again.
     */
    public boolean quickShopTapped = false;

    public GamePlayInfo gamePlayInfo;
    public CafeStoryMap cafeStoryMap;

    public static ViewGameplay2 getInstance() {
        return instance;
    }

    // Register an entity with the current CafeStoryMap.
    public static void addEntity(GameEntity entity, String reason) {
        getInstance().cafeStoryMap.addEntity(entity);
    }

    public static void logGameObjectAdded(GameObject gameObject) {
        getInstance().cafeStoryMap.logGameObjectAdded(gameObject);
    }

    public static void removeEntity(GameEntity entity) {
        getInstance().cafeStoryMap.removeEntity(entity);
    }

    /**
     * Returns true only when the top screen has id 400, the id pushLoadingScreen gives its loading
     * screen, or id 428; it returns false with no view or when the last stack entry is null.
     */
    public static boolean isBlockingScreenOnTop() {
        if (ViewGameplay2.instance == null) return false;
        Screen s = (Screen) ViewGameplay2.instance.screenStack.peekLast();
        if (s != null)
            if (s.id == 400 || s.id == 428)
                return true;

        return false;
    }

    /**
     * The order matters: instance is set first, and screenStack must exist before
     * pushLoadingScreen adds to it. The tap and idle timers are only created after the loading
     * screen is pushed.
     */
    public ViewGameplay2() {
        super("ViewGameplay2");
        viewType = 500;
        instance = this;
        gamePlayInfo = new GamePlayInfo();
        screenStack = new ArrayList<>();
        ListsToDisposeLists.enabled = true;
        cafeStoryMap = new CafeStoryMap();
        // With screenWidth 1280 and screenHeight 720, the next button sits at x 1088 and prev at 832,
        // both at y 158. Each button is its label width plus 10 wide and the line height plus 25
        // tall.
        nextButton = Button.createButton(567, "NXT", (int) (GameManager.screenWidth * .85f), (int) (GameManager.screenHeight * .22f), Bitmap.gameFont.getWidth("NXT") + 10, Bitmap.gameFont.getHeight() + 25);
        prevButton = Button.createButton(567, "PREV", (int) (GameManager.screenWidth * .65f), (int) (GameManager.screenHeight * .22f), Bitmap.gameFont.getWidth("PREV") + 10, Bitmap.gameFont.getHeight() + 25);

        SpriteVFX.initVFXPool();
        Sound.lengthLookupTime = 0;

        // Pushing the loading screen right away leaves the stack non-empty, so direct gameplay
        // drawing, updating and touch handling stay off until it is popped.
        pushLoadingScreen();
        OfflineLevelWallet.loadRemoteConfig(true);
        // When no network is available, one offline level is consumed once the remote config load
        // has been requested.
        if (!PlatformService.isNetworkAvailable()) {
            OfflineLevelWallet.consumeOfflineLevel();
        }
        GameGDX.instance.flushPlatform();

        // The tap cooldown lasts 0.1 seconds and starts on an accepted object click, while the
        // 2-second idle timer starts at once.
        tapCooldownTimer = new Timer(0.1f);
        idleTimer = new Timer(2f);
        idleTimer.start();


        // The tutorial config is loaded only for level index 0; a null current level skips it.
        if (LevelInfo.getCurrentLevel() != null && LevelInfo.getCurrentLevel().getLevelIndex() == 0) {
            NewTutorialManager.loadTutorialConfig();
        }
    }

    /**
     * Runs at the start of each unpaused frame. A pending exit pops first; then a screen queued by
     * setScreen is activated, shown and pushed. If that screen is already on the stack it is
     * dropped. For example, setScreen(A) marks a change, and on the next frame A gets activate,
     * then show, then lands on top of the stack while currentScreen is cleared.
     */
    private void applyPendingScreenChange() {
        if (exitRequested) {
            popScreen();
            exitRequested = false;
        }
        if (screenChanged) {
            screenChanged = false;
            Screen temp = currentScreen;
            // When the change flag is set but nothing is queued, the change is treated as a pop.
            // If an exit was also requested, this makes a second pop.
            if (currentScreen == null) {
                popScreen();
                return;
            } else if (screenStack.contains(temp)) {
                currentScreen = null;
                return;
            } else {
                currentScreen = null;
                temp.activate();
                temp.show();
                screenStack.add(temp);
            }
        }
    }

    // Tap cooldown and idle timers
    public Timer tapCooldownTimer, idleTimer;

    /**
     * Gates touch-down handling. It reports true while the wave panel's enter animation plays, or
     * once the customer wave is completed.
     */
    public static boolean isGameplayBlocked() {
        if (WaveEventPanel.instance != null && WaveEventPanel.instance.isEnterAnimPlaying()) {
            return true;
        }
        return GamePlayInfo.isCustomerWaveCompleted();
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

        // The batch is reset to standard alpha blending at the start of every render, so
        // everything drawn below uses it.
        polygonSpriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Screens paint bottom to top, and only the top one paints its background, just before its
        // own content. With the stack [loading, pause], the order is loading.paint, then
        // pause.paintBackground, then pause.paint.
        if (screenStack.size() > 0) {

            Screen tempScreen = null;
            for (int i = 0; i < screenStack.size(); i++) {

                tempScreen = (Screen) screenStack.get(i);
                if (i == screenStack.size() - 1) {
                    if (tempScreen.hasBackground()) {
                        tempScreen.paintBackground(polygonSpriteBatch);
                    }
                }
                tempScreen.paint(polygonSpriteBatch);

            }
        } else {

            // Dark overlay behind the food match screen
            if (FoodMatchInfo.isCurrentLevelFoodMatch() && GamePlayInfo.screenFoodMatch != null && GamePlayInfo.screenFoodMatch.initialized) {
                // The overlay reaches 500 units past every edge. With screenWidth 1280 it spans x from
                // -500 to 1780.
                Bitmap.fillRect(polygonSpriteBatch, -500,
                        -500,
                        GameManager.screenWidth + 1000,
                        GameManager.screenHeight + 1000,
                        0, 0, 0, 150);
            }

            // The combo is drawn only in top-level debug mode.
            if (Debug.topLevelDebug) ScoreManager.paintCombo(polygonSpriteBatch);
            GameEntity queue = CafeCustomerQueue.getInstance();
            if (queue != null) {
                queue.paintOnGUI(polygonSpriteBatch);
            }

            CafeChef chef = CafeChef.getInstance();
            if (chef != null) chef.renderChef(polygonSpriteBatch);

            WaveEventPanel waveEventPanel = WaveEventPanel.getInstance();
            // The wave panel is drawn under the HUD when it is idle. While its enter animation
            // plays it is drawn after the customer waves instead, so exactly one of the two calls
            // runs each frame.
            if(waveEventPanel != null && !waveEventPanel.isEnterAnimPlaying()) {
                waveEventPanel.drawDebugInfo(polygonSpriteBatch);
            }

            TutorialHand hand = TutorialHand.getInstance();
            if (hand != null) hand.paintOnGUI(polygonSpriteBatch);

            HUDManager.render(polygonSpriteBatch);
            GamePlayInfo.drawPowerUpButtons(polygonSpriteBatch, GamePlayInfo.powerUpCountFont);
            cafeStoryMap.drawGuiEntities(polygonSpriteBatch);
            // Recorder serialization is paused only around the quick shop draw and resumed right
            // after; the two calls must stay paired.
            RIGamePlayRecorder.setSerializationPaused(true);
            QuickShop.render(polygonSpriteBatch);
            RIGamePlayRecorder.setSerializationPaused(false);

            gamePlayInfo.drawCustomerWaves(polygonSpriteBatch);
            // While entering, the wave panel is drawn on top of everything else
            waveEventPanel = WaveEventPanel.getInstance();
            if(waveEventPanel != null && waveEventPanel.isEnterAnimPlaying()) {
                waveEventPanel.drawDebugInfo(polygonSpriteBatch);
            }
        }
        // Debug info is drawn whether or not screens are stacked.
        GamePlayInfo.drawDebugInfo(polygonSpriteBatch);
        // Any exception from the debug drawing below is caught here, so it does not escape render.
        try {
            if (Debug.lvlRangePaths) {
                getInstance().cafeStoryMap.drawDebugInfo(polygonSpriteBatch);
                nextButton.paint(polygonSpriteBatch);
                prevButton.paint(polygonSpriteBatch);
            }
            if (Debug.topLevelDebug || Debug.lvlRangePaths) {
                Bitmap.drawTextScaled(polygonSpriteBatch, "foodsPath: " + getInstance().cafeStoryMap.getAssetFolder(), GameManager.screenWidth * .01f, GameManager.screenHeight * .95f, .8f);
            }
        } catch (Exception e) { }
    }

    @Override
    public void onShow() {
        // The pause screen opens on show only when Game.maxRetryCount equals 50 and no screen is
        // stacked.
        if (Game.maxRetryCount != 50) {
            return;
        }
        if (screenStack.size() == 0) {
            GamePlayInfo.openPauseScreen();
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onKeyEvent(int keyCode, int shiftState, int persistCode) {
        // Key events reach only the top screen and are dropped when the stack is empty.
        if (screenStack.size() > 0) {
            Screen temp = (Screen) screenStack.peekLast();
            temp.onKeyEvent(keyCode, shiftState, persistCode);
        }
    }

    @Override
    public void onTouchDown(int p, int x, int y) {

        // When the top screen is a ScreenLoading, it swallows the touch before any other handler
        // sees it.
        if (screenStack.size() > 0) {
            Screen temp = (Screen) screenStack.peekLast();
            if (temp instanceof ScreenLoading) return;
        }

        // An open quick shop gets the first chance at the tap, unless gameplay is blocked.
        if (QuickShop.isOpen() && !isGameplayBlocked()) {
            quickShopTapped = QuickShop.onTouch(x, y);
            if (quickShopTapped) {
                return;
            }
        }


        if (screenStack.size() == 0 && !isGameplayBlocked()) {

            Player p2 = getPlayer();
            // Taps are ignored after the level ends, during the victory animation, while the
            // customer spawn timer runs, or when they hit a power-up button.
            if (p2 != null && (p2.isLevelEnded() || p2.isVictoryAnimation())) return;
            if (GamePlayInfo.customerSpawnTimer.isRunning()) return;
            if (GamePlayInfo.isPowerUpTouched(x, y)) return;

            // While the tutorial hand shows a target, the quick shop does not take taps, so the
            // target gets them.
            if (TutorialHand.getInstance() == null || !TutorialHand.getInstance().isShowingTarget()) {
                if (QuickShop.onTouch(x, y)) return;
            }

            // Only one object click is accepted per cooldown, and the first hit in list order
            // wins. The 0.1s timer is stopped in updateGameplay once tickFrame reports it done.
            if (!tapCooldownTimer.isRunning()) {

                // Screen coordinates are converted with the screen offset for object hit tests,
                // while the chef's handleClick below receives the raw x and y.
                float x1 = com.taltavik.gamemanager.Utility.screenOffsetX(x);
                float y1 = com.taltavik.gamemanager.Utility.screenOffsetY(y);

                ArrayList<GameObject> array = cafeStoryMap.getClickableObjects();
                for (int i = 0; i < array.size(); i++) {

                    GameObject obj = array.get(i);

                    if (obj == null) continue;
                    if (obj.collision == null) continue;

                    if (obj.isCollisionWithPoint(x1, y1)) {
                        // When the tutorial hand has a target, a hit outside the hand's collision
                        // ends the touch without clicking anything.
                        if (TutorialHand.getInstance().hasTarget()) {
                            if (!TutorialHand.getInstance().hitsCollision(x1, y1)) {
                                return;
                            }
                        }
                        // The tutorial step completes when the clicked object is the hand's
                        // target, or whenever the hand is pointing.
                        if (TutorialHand.getInstance().target == obj || TutorialHand.getInstance().isPointing()) {
                            TutorialHand.getInstance().completeStep();
                        }

                        obj.clickGameObject(x1, y1);
                        tapCooldownTimer.start();
                        break;
                    }
                }
                // The chef handles the tap whenever the cooldown was idle, even if an object was
                // clicked in the same tap, because the break only leaves the loop.
                if (CafeChef.getInstance() != null) CafeChef.getInstance().handleClick(x, y);
            }
        }
        // The stack size is checked again here, so a stacked screen receives the touch after the
        // gameplay branch was skipped.
        if (screenStack.size() > 0) {
            Screen temp = (Screen) screenStack.peekLast();
            temp.onTouchDown(p, x, y);
        }

    }

    @Override
    public void onTouchUp(int p, int x, int y) {

        // The debug NXT button starts the next-level transition. For PREV, a level number of 5
        // gives selectLevel(3) followed by a reload, and level numbers of 1 or lower do nothing.
        if (Debug.lvlRangePaths) {
            if (nextButton.contains(x, y)) {
                ScreenNextLevelTransition.startTransition(true, false);
            }
            if (prevButton.contains(x, y)) {
                int prevLevel = LevelInfo.getCurrentLevel().getLevelNumber();
                if (prevLevel > 1) {
                    prevLevel -= 2;
                    LevelInfo.selectLevel(prevLevel);
                    ScreenLoading2.retryGameplayLoad();
                }
            }
        }

        // This swallows exactly one release after a quick shop tap. It comes after the debug
        // buttons, so those still react to that release.
        if (quickShopTapped) {
            quickShopTapped = false;
            return;
        }
        if (screenStack.size() > 0) {
            Screen temp2 = (Screen) screenStack.peekLast();
            if (temp2 instanceof ScreenLoading) return;
        }
        // With no screen stacked, a release first tries a power-up (skipped while the tutorial
        // shows a target). It then goes to the controllers unless the debug free scroller is
        // active, then to the HUD, and a hit on the HUD's main button opens the pause screen.
        if (screenStack.size() == 0) {
            Player player = getPlayer();
            if (player != null && (player.isLevelEnded() || player.isVictoryAnimation())) return;
            if (GamePlayInfo.customerSpawnTimer.isRunning()) return;

            if (TutorialHand.getInstance() == null || !TutorialHand.getInstance().isShowingTarget()) {
                if (GamePlayInfo.usePowerUpAt(x, y)) return;
            }

            if (!DebugFreeScroller.isActive) {
                ControllerManager.onTouchUp(p, x, y);
            }

            HUDManager.onTouch(p, x, y);
            if (HUDManager.isMainButtonHit(x, y)) {
                GamePlayInfo.showPauseScreen();
            }
        }

        if (screenStack.size() > 0) {
            Screen temp = (Screen) screenStack.peekLast();
            temp.onTouchUp(p, x, y);
        }
    }

    /**
     * Once the last screen is popped, the gameplay screen view is reported to analytics.
     */
    @Override
    public void popScreen() {
        super.popScreen();
        if (screenStack.size() == 0) {
            sendScreenAnalytics();
        }
    }

    /**
     * A null screen pops at once, while any other screen is queued for applyPendingScreenChange.
     * The duplicate check runs only while a change is queued. With nothing queued, a screen
     * already on the stack is still queued, and it is then discarded when the change is applied.
     */
    @Override
    public void setScreen(Screen screen) {
        if (screen == null) {
            this.popScreen();
            return;
        }

        if (currentScreen != null) {
            if (currentScreen == screen || screenStack.contains(screen)) {
                return;
            }
        }
        screenChanged = true;
        currentScreen = screen;
    }

    @Override
    public void onFrameUpdate() {
        // Only the top screen is updated. Gameplay timers and updateGameplay run only with an
        // empty stack, and updateGameplay runs only while the quick shop is closed.
        if (!GameGDX.instance.paused) applyPendingScreenChange();
        if (screenStack != null && screenStack.size() > 0) {
            ((Screen) screenStack.peekLast()).onFrameUpdate();
        } else {
            // The quick shop and the gameplay timers update even while the shop is open.
            QuickShop.update();
            gamePlayInfo.updateTimers();
            if(!QuickShop.isOpen()) {
                updateGameplay();
            }
        }
    }

    @Override
    public void onNotification(int notificationID, String data) {
        if (screenStack.size() > 0) {
            Screen temp = (Screen) screenStack.peekLast();
            // Only the data string is forwarded; the notification id is not passed on.
            temp.onNotification(data);
        }
    }

    @Override
    public void onExternalCommand(int command, int data, String[] aData) {
        if (screenStack.size() > 0) {
            Screen temp = (Screen) screenStack.peekLast();
            temp.onExternalCommand(command, data, aData);
        }
    }


    public void setPlayer(Player player) {
        this.player = player;
    }


    /**
     * Logs a game_view_screen event with ScreenName GamePlay. A failure while building or sending
     * it is only logged.
     */
    public final void sendScreenAnalytics() {
        try {
            DictionaryKeyValue eventParams = new DictionaryKeyValue();
            eventParams.put("ScreenName", "GamePlay");
            AnalyticsManager.logEvent("game_view_screen", eventParams, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics");
        }
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Calls onExit on every stacked screen except the given one and removes it; i-- re-reads the
     * index that the next element shifts into. With [A, B, C] and B kept, A and C exit and the
     * stack becomes [B]. A null argument does nothing, and a screen that is not stacked leaves the
     * stack empty.
     */
    public void closeOtherScreens(Screen screen) {
        if (screen == null) {
            return;
        }
        for (int i = 0; i < screenStack.size(); i++) {
            Screen temp = (Screen) screenStack.get(i);
            if (temp != screen) {
                temp.onExit();
                screenStack.removeAt(i);
                i--;
            }
        }
    }

    /**
     * The previous top screen gets onExit only when more than one screen is stacked, and it is
     * never removed; the loading screen goes on top of it. The loading screen is added directly,
     * bypassing the queued path, so it is on top at once, and it gets idle and activate but not
     * show.
     */
    public synchronized void pushLoadingScreen() {
        if (screenStack.size() > 1) {
            Screen s = (Screen) screenStack.peekLast();
            s.onExit();
        }
        // Turned on here and turned off in deallocate.
        GamePlayInfo.debugOverlayEnabled = true;

        ScreenLoading2 loading = new ScreenLoading2(400, instance);
        loading.idle();
        loading.activate();
        try {
            DictionaryKeyValue eventParams = new DictionaryKeyValue();
            eventParams.put("ScreenName", loading.screenName);
            AnalyticsManager.logEvent("game_view_screen", eventParams, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
        screenStack.add(loading);
    }


    /**
     * Called every gameplay frame. The session message is shown once because the
     * flag is cleared right after.
     */
    public void updateGameplay() {
        // Runs only with an empty stack and the quick shop closed. The order is gameplay logic,
        // map refresh, cooldown tick, combo, then HUD.
        gamePlayInfo.updateGamePlay();
        GamePlayInfo.refreshMap();
        // Stopping the timer once tickFrame reports completion opens onTouchDown to object clicks
        // again.
        if (tapCooldownTimer.tickFrame()) {
            tapCooldownTimer.stop();
        }

        ScoreManager.updateCombo();

        HUDManager.update();
        // The message appears at most once, because the flag is cleared right after it is shown.
        if (Game.isAnonymousSession) {
            PlatformService.showMessage("Thank you", " Your Subscription is Renewed");
            Game.isAnonymousSession = false;
        }
    }

    /**
     * Resets the view's statics and those of many shared systems so a new ViewGameplay2 starts
     * fresh. instance is cleared first, and the map, gameplay info, timers and player end up null,
     * so this view must not receive frames, draws or touches afterwards.
     */
    @Override
    public void deallocate() {
        CafeJsonInfo.currentFile = null;
        instance = null;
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

        DeallocateStatic.deallocateAll(); // Deallocating All Static Variables
        SoundManager.unloadAll();// Unload All Sounds;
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
        // The trail manager is disposed before its static reference is cleared.
        if (TrailManager.instance != null) TrailManager.instance.dispose();
        TrailManager.instance = null;
        CustomBullet._deallocateStatic();
        Bitmap.useRuntimePacker = false;
        LiveEventsSystem.deallocate();

        // Each holder is deallocated before its field is nulled, and the null checks let a second
        // call pass this point.
        if (cafeStoryMap != null) {
            cafeStoryMap.deallocate();
        }
        cafeStoryMap = null;
        if (gamePlayInfo != null) {
            gamePlayInfo.deallocate();
        }
        gamePlayInfo = null;
        tapCooldownTimer = null;
        idleTimer = null;
        timer = null;
        player = null;


    }

    @Override
    public int getStateCode() {

        // An empty stack gives 9. If the live event is not completed and the top id is outside the
        // excluded set, ids 400, 401, 404 and 405 map to 3, 4, 5 and 6, and other ids give -1;
        // every remaining case gives -999. For example, the loading screen on top with the live
        // event unfinished gives 3, and with it finished gives -999.
        if (screenStack.size() == 0) {
            return 9;
        }
        if (!GamePlayInfo.isLiveEventCompleted() && ((Screen) screenStack.peekLast()).id != 550 && ((Screen) screenStack.peekLast()).id != 551 && ((Screen) screenStack.peekLast()).id != 549
                && ((Screen) screenStack.peekLast()).id != 554 && ((Screen) screenStack.peekLast()).id != 555 && ((Screen) screenStack.peekLast()).id != 428
                && ((Screen) screenStack.peekLast()).id != 561 && ((Screen) screenStack.peekLast()).id != 530) {
            int id = ((Screen) screenStack.peekLast()).id;
            if (id == 400) {
                return 3;
            } else if (id == 401) {
                return 4;
            } else if (id == 404) {
                return 5;
            } else if (id == 405) {
                return 6;
            }
            return -1;
        }
        return -999;

    }

    @Override
    public int getDefaultStateCode() {

        // This uses the same id mapping without the live-event and exclusion checks, but an empty
        // stack gives -1 here, not 9.
        int defaultStateCode = -1;
        if (screenStack.size() == 0) {
            defaultStateCode = -1;
        } else {
            int id = ((Screen) screenStack.peekLast()).id;
            if (id == 400) {
                defaultStateCode = 3;
            } else if (id == 401) {
                defaultStateCode = 4;
            } else if (id == 404) {
                defaultStateCode = 5;
            } else if (id == 405) {
                defaultStateCode = 6;
            }
        }
        return defaultStateCode;

    }

    @Override
    public void onPointerUp(int keyCode, int p) {
        // Key code 178 toggles Debug.lvlRangePaths, which shows or hides the debug path drawing
        // and the NXT and PREV buttons.
        if (keyCode == 178) {
            Debug.lvlRangePaths = !Debug.lvlRangePaths;
        }

    }

    @Override
    public void onPointerDragged(int x, int y) {
        // A drag goes to the top screen, as touches down and up do (a held food-match card follows it).
        if (screenStack.size() > 0) ((Screen) screenStack.peekLast()).onTouchDragged(0, x, y);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the top screen; with no screen stacked it opens the pause screen.
        if (screenStack.size() > 0) {
            ((Screen) screenStack.peekLast()).onBackPressed();
        } else {
            GamePlayInfo.showPauseScreen();
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch, float deltaTime) {
        // Every stacked screen paints its overlay from bottom to top, and the polygon map is drawn
        // only when the stack is empty.
        if (screenStack.size() > 0) {
            Screen tempScreen = null;
            for (int i = 0; i < screenStack.size(); i++) {
                tempScreen = (Screen) screenStack.get(i);
                tempScreen.paintOverlay(batch);
            }
        } else {
            GamePlayInfo.drawPolygonMap(batch);
        }
    }
}
