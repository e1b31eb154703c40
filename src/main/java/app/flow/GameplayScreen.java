/*
 * Runs a restaurant level under a stack of overlay screens. While the stack holds any screen,
 * per-frame updates, touches, messages and commands go to its top entry, and every stacked screen
 * is drawn from bottom to top. Only when the stack is empty does the level update, draw its HUD,
 * shop, queue, cooking station and tutorial hand, and take clicks. New screens are queued by
 * changeScreen and pushed at the start of a later update, once platform loading has finished. The
 * constructor stores the screen in a static field that the static helpers read, and dispose clears
 * it along with a long list of shared static state.
 */
package app.flow;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.ability.AbilityManager;
import app.ability.Player;
import app.ability.PlayerProfile;
import app.collections.GameRecorder;
import app.event.LiveEventManager2;
import app.orders.FoodMatchManager;
import app.screens.RestaurantLevel;
import app.screens.ScreenLoading;
import app.screens.ScreenLoading2;
import app.screens.ScreenNextLevelTransition;
import app.shop.GunItem;
import app.shop.ShopManager;
import collections.ObjectMap;
import collision.CollisionGrid;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GlobalCleanup;
import com.taltavik.gamemanager.MyModelBatch;
import com.taltavik.gamemanager.ResourceCache;
import com.taltavik.gamemanager.ResourceDisposer;
import com.taltavik.gamemanager.ScreenGameplayCorner;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.ChildCanvas;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelsManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import gameplay.hud.HudButtons;
import device.AppUtils;
import ui.SelectionHistory;
import trail.TrailManager;
import tutorial.CookingStation;
import tutorial.Customer;
import tutorial.CustomerQueue;
import tutorial.FoodCatalog;
import tutorial.QuickShop;
import tutorial.SeatSlot;
import tutorial.SpecialWave;
import tutorial.TutorialHand;
import tutorial.TutorialManager;
import util.GameUtils;
import util.ObjectList;
import util.SpawnerConfig;
import analytics.Analytics;
import debug.DebugLog;
import debug.DebugState;
import input.InputRouter;
import telemetry.Telemetry;
import pools.Pools;

public class GameplayScreen extends GameCanvas {

    /**
     * Set by the constructor and cleared by dispose. addEntity, addLayer and removeLayer use it
     * without a null check, so they only work between those two calls.
     */
    public static GameplayScreen instance;
    public CountdownTimer spareTimer;

    public Player currentDialog;
    /**
     * Set in onTouchUp when QuickShop takes the tap. The next onTouchDrag clears it and returns
     * early, so the shop tap is not also handled as a level action.
     */
    public boolean touchConsumed = false;
    public final Sprite2 nextButton;
    public final Sprite2 prevButton;
    /**
     * Runs for 0.1 s after an entity is clicked. While it runs, onTouchUp skips entity hit tests.
     * updateGameplayState advances it and stops it once advanceOne reports true.
     */
    public CountdownTimer clickTimer;
    public CountdownTimer autoHideTimer;
    public RestaurantLevel levelManager;
    public GameFlow gameplayManager;

    /**
     * True while the special wave plays its entry animation, otherwise whatever
     * GameFlow.isSessionReady returns. onTouchUp uses it to keep shop and level taps from being
     * handled while it is true.
     */
    public static boolean isAnyPopupShowing() {
        SpecialWave sp = SpecialWave.instance;
        if (sp != null && sp.isAnimatingEnter()) return true;
        return GameFlow.isSessionReady();
    }

    /**
     * Order matters here: instance, gameplayManager and screenStack are assigned before
     * pushInitialScreen, which passes instance to the loading screen and adds that screen to the
     * stack. The stack therefore starts non-empty, and level updates stay paused until that screen
     * is removed.
     */
    public GameplayScreen() {
        super("ViewGameplay2");
        viewId = 500;
        instance = this;
        this.gameplayManager = new GameFlow();
        this.screenStack = new ObjectList();
        ResourceDisposer.enabled = true;
        levelManager = new RestaurantLevel();

        // Positioned at 85% of GameManager.screenWidth and 22% of GameManager.screenHeight. For
        // example, 1280 gives x = 1088. The box is 10 px wider and 25 px taller than the text.
        nextButton = Sprite2.createText(567, "NXT",
                (int) ((float) GameManager.screenWidth * 0.85f),
                (int) ((float) GameManager.screenHeight * 0.22f),
                Bitmap.font.measureTextWidth("NXT") + 10, Bitmap.font.measureFontHeight() + 25);

        // Same sizing rule as nextButton but at 65% of the width, so a 1280 px wide screen puts it
        // at x = 832.
        prevButton = Sprite2.createText(567, "PREV",
                (int) ((float) GameManager.screenWidth * 0.65f),
                (int) ((float) GameManager.screenHeight * 0.22f),
                Bitmap.font.measureTextWidth("PREV") + 10, Bitmap.font.measureFontHeight() + 25);

        SpriteVFX.initVFXPool();
        SpawnerConfig.lastSpawnTime = 0L;
        pushInitialScreen();
        OfflineLevelsManager.loadConfig(true);
        // The offline level is removed only after loadConfig has run, and only when AppUtils
        // reports no network.
        if (!AppUtils.hasNetwork()) {
            OfflineLevelsManager.removeOfflineLevel();
        }

        GameGDX.instance.flushPlatform();
        clickTimer = new CountdownTimer(0.1f);
        autoHideTimer = new CountdownTimer(2.0f);
        autoHideTimer.restart();
        // The tutorial is loaded only when a current level exists and its status is 0.
        if (LevelManager.getCurrentLevel() != null && LevelManager.getCurrentLevel().getStatus() == 0) {
            TutorialManager.load();
        }

    }

    /**
     * Forwards to the level manager through the static instance. It throws if no GameplayScreen
     * exists or it has been disposed.
     */
    public static void addEntity(Entity obj) {
        GameplayScreen.getInstance().levelManager.logGameObject(obj);
    }

    public static GameplayScreen getInstance() {
        return instance;
    }

    /**
     * True when the screen on top of the stack has id 400 or 428.
     */
    public static boolean isMainGameActive() {
        if (instance == null) return false;
        ObjectList stack = instance.screenStack;
        ScreenGameplayCorner top = (ScreenGameplayCorner) stack.peek();
        return top != null && (top.screenId == 400 || top.screenId == 428);
    }

    /**
     * zOrder is not used; the batch is only registered with the level manager.
     */
    public static void addLayer(MyModelBatch obj, String zOrder) {
        GameplayScreen.getInstance().levelManager.registerEntity(obj);

    }

    public static void removeLayer(MyModelBatch obj) {
        GameplayScreen.getInstance().levelManager.unregisterEntity(obj);
    }

    @Override
    public void update() {
        // A screen queued by changeScreen while platform loading is active waits here until
        // loading ends.
        if (!GameGDX.instance.loadingActive) {
            processPendingScreen();
        }

        // With any screen stacked, only the top screen's onEnter runs each frame. The early return
        // pauses the shop, auto-progress and the level update.
        if (this.screenStack != null && this.screenStack.size() > 0) {
            ((ScreenGameplayCorner) this.screenStack.peek()).onEnter();
            return;
        }

        QuickShop.updateShop();

        this.gameplayManager.checkAutoProgress();


        // An open shop freezes the level update, which also stops the click timer, coin
        // persistence and HUD updates.
        if (!QuickShop.isShopOpen()) {
            updateGameplayState();
        }

    }

    @Override
    public void onEnter() {

        // Does nothing unless GameConfig.defaultCoinCap is exactly 50. Even then, the loading
        // screen is shown only when no screen is stacked.
        if (GameConfig.defaultCoinCap != 50) {
            return;
        }

        if (this.screenStack.size() == 0)
            GameFlow.showLoadingScreen();

    }

    @Override
    public void onMessage(int msg, String param) {
        // Only param is forwarded and msg is ignored. Messages are dropped when the stack is
        // empty.
        if (this.screenStack.size() > 0) {
            ((ScreenGameplayCorner) this.screenStack.peek()).onMessage(param);
        }
    }

    @Override
    public void onCommand(int id, int value, String[] args) {
        if (this.screenStack.size() > 0) {
            ((ScreenGameplayCorner) this.screenStack.peek()).onCommand(id, value, args);
        }
    }

    @Override
    public void onShow() {


        // Shows the top stacked screen or, with none, starts the loading screen.
        if (this.screenStack.size() > 0) {
            ((ScreenGameplayCorner) this.screenStack.peek()).onShow();

        } else {
            GameFlow.startLoadingScreen();
        }


    }

    /**
     * Applies a queued resume first, then the queued screen. A null queued screen resumes instead
     * of pushing. A screen already in the stack is discarded so it is never added twice. Otherwise
     * it runs update2 and sends its view event before it goes on top.
     */
    private void processPendingScreen() {
        if (this.pendingResume) {
            onResume();
            this.pendingResume = false;
        }
        if (this.hasPendingScreen) {
            this.hasPendingScreen = false;
            ScreenGameplayCorner scr = this.pendingScreen;
            if (scr == null) {
                onResume();
                return;
            }
            if (this.screenStack.contains(scr)) {
                this.pendingScreen = null;
                return;
            }
            this.pendingScreen = null;
            scr.update2();
            scr.sendViewEvent();
            this.screenStack.add(scr);
        }
    }


    @Override
    public void paint(PolygonSpriteBatch g, float alpha) {

        // Index 0 is drawn first, so the top screen is painted over the ones below it. The level
        // itself is drawn only when nothing is stacked.
        if (this.screenStack.size() > 0) {
            for (int i = 0; i < this.screenStack.size(); i++) {
                ScreenGameplayCorner scr = (ScreenGameplayCorner) this.screenStack.get(i);
                scr.render(g);

            }
        } else {
            GameFlow.drawLevel(g);

        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        // Alpha blending is set once before any overlay is drawn.
        g.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        if (this.screenStack.size() > 0) {
            int i = 0;
            while (i < this.screenStack.size()) {
                ScreenGameplayCorner scr = (ScreenGameplayCorner) this.screenStack.get(i);
                // Only the topmost screen draws its background, and only after it reports loaded.
                // Every stacked screen still draws its overlay.
                if (i == this.screenStack.size() - 1) {
                    if (scr.isLoaded())
                        scr.drawBackground(g);
                }
                scr.renderOverlay(g);
                ++i;
            }
        } else {

            // Dims the whole view with black at alpha 150. The rectangle reaches 500 px past every
            // edge, so a 1280x720 screen gets a 2280x1720 rectangle starting at (-500, -500).
            if (FoodMatchManager.isCustomerSkinActive() && GameFlow.mainMenu != null && GameFlow.mainMenu.initialized) {
                Bitmap.drawPixelAt(g, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000,
                        0, 0, 0, 150);
            }
            if (DebugLog.debugDraw)
                CoinManager.drawCoins(g);

            MyModelBatch queue = CustomerQueue.getInstance();
            if (queue != null) {
                queue.paintOnGUI(g);
            }
            CookingStation station = CookingStation.getInstance();
            if (station != null) {
                station.renderAll(g);
            }
            // The special wave overlay is drawn here, under the HUD, only when it is not playing
            // its entry animation. During that animation it is drawn at the end instead, above
            // everything else.
            SpecialWave wave = SpecialWave.getInstance();
            if (wave != null && !wave.isAnimatingEnter()) {
                wave.drawOverlay(g);
            }
            TutorialHand hand = TutorialHand.getInstance();
            if (hand != null) {
                hand.paintOnGUI(g);
            }
            HudButtons.render(g);
            GameFlow.drawPowerUps(g, GameFlow.powerUpFont);
            this.levelManager.drawGuiEntities(g);
            // Recording is switched on only around QuickShop.render.
            GameRecorder.setEnabled(true);
            QuickShop.render(g);
            GameRecorder.setEnabled(false);
            this.gameplayManager.renderScene(g);
            SpecialWave topWave = SpecialWave.getInstance();
            if (topWave != null && topWave.isAnimatingEnter()) {
                topWave.drawOverlay(g);
            }
        }

        // Runs whether or not screens are stacked. Any exception from the debug drawing inside the
        // try block is swallowed so it cannot stop the frame.
        GameFlow.drawDebugHud(g);
        try {
            if (DebugLog.debugHud) {
                GameplayScreen.getInstance().levelManager.drawDebugInfo(g);
                this.nextButton.render(g);
                this.prevButton.render(g);

            }
            if (DebugLog.debugDraw || DebugLog.debugHud) {
                Bitmap.drawDebugTextScaled(g, "foodsPath: " + GameplayScreen.getInstance().levelManager.getFoodFolder(),
                        (float) GameManager.screenWidth * 0.01f,
                        (float) GameManager.screenHeight * 0.95f, 0.8f);
            }
        } catch (Exception ignored) {
        }

    }


    @Override
    public void onTouchDown(int button, int x, int y) {
        if (this.screenStack.size() > 0) {
            ((ScreenGameplayCorner) this.screenStack.peek()).onTouchDown(button, x, y);
        }
    }

    @Override
    public void onTouchUp(int button, int x, int y) {
        // Touch-up events are ignored entirely while a ScreenLoading2 is on top.
        if (this.screenStack.size() > 0 && (ScreenGameplayCorner) this.screenStack.peek() instanceof ScreenLoading2) {
            return;
        }

        // When the shop is open and no popup is showing, the shop gets the tap first. The result
        // is kept in touchConsumed so the following drag is skipped too.
        if (QuickShop.isShopOpen() && !isAnyPopupShowing()) {
            touchConsumed = QuickShop.onTouch(x, y);
            if (touchConsumed) {
                return;
            }
        }

        // Level taps pass these checks in order: dialog exit or final animation, the input
        // blocker, a power-up hit, then the shop (unless the tutorial has an active target). Only
        // after all of them comes the entity hit test.
        if (this.screenStack.size() == 0 && !isAnyPopupShowing()) {
            Player dialog = getCurrentDialog();
            if (dialog != null
                    && (dialog.isExiting() || dialog.isInFinalAnim())) {
                return;
            }
            if (GameFlow.inputBlocker.isBlocking()) return;

            if (GameFlow.isPowerUpAt(x, y)) {
                return;
            }

            if (!TutorialHand.getInstance().isActiveTarget()) {
                if (QuickShop.onTouch(x, y)) {
                    return;
                }
            }

            // Screen coordinates are converted to world coordinates for the hit test. Only the
            // first colliding entity in the clickable list's order gets the click, because of the
            // break. The timer then limits clicks to one per 0.1 s.
            if (!clickTimer.isRunning()) {
                float gameX = GameMathUtils.worldOffsetX(x);
                float gameY = GameMathUtils.worldOffsetY(y);
                ObjectList clickable = this.levelManager.getClickableObjects();
                for (int i = 0; i < clickable.size(); i++) {
                    Entity entity = (Entity) clickable.get(i);
                    if (entity == null) continue;
                    if (entity.collision != null && entity.isCollisionWithPoint(gameX, gameY)) {
                        // While the tutorial points at a target, clicks outside it are ignored
                        if (TutorialHand.getInstance().hasActiveTarget()
                                && !TutorialHand.getInstance().hitTest(gameX, gameY)) {
                            return;
                        }
                        // Clicking the tutorial's target, or any click while the tutorial is
                        // engaged, ends the tutorial hand before the entity reacts.
                        if (TutorialHand.getInstance().target == entity
                                || TutorialHand.getInstance().isEngaged()) {
                            TutorialHand.getInstance().end();
                        }
                        entity.clickGameObject(gameX, gameY);
                        clickTimer.restart();
                        break;
                    }
                }
                // The cooking station receives the raw screen coordinates on every tap that passes
                // the timer, whether or not an entity was hit.
                if (CookingStation.getInstance() != null) {
                    CookingStation.getInstance().handleTouch(x, y);
                }
            }
        }

        // With screens stacked, none of the level handling above runs and the touch only reaches
        // the top screen.
        if (this.screenStack.size() > 0) {
            ((ScreenGameplayCorner) this.screenStack.peek()).onTouchUp(button, x, y);
        }
    }

    @Override
    public void onTouchDrag(int button, int x, int y) {
        // Debug buttons for jumping to the next or previous level
        if (DebugLog.debugHud) {
            if (nextButton.containsPoint(x, y)) {
                ScreenNextLevelTransition.startTransition(true, false);
            }
            if (prevButton.containsPoint(x, y)) {
                // Moves two indices back: a current index of 5 selects 3. Indices 0 and 1 do
                // nothing.
                int currentLevelIndex = LevelManager.getCurrentLevel().getLevelIndex();
                if (currentLevelIndex > 1) {
                    LevelManager.selectLevel(currentLevelIndex - 2);
                    ScreenLoading.reloadAssets();
                }
            }
        }
        // Checked after the debug buttons, so those still react to a drag that follows a shop tap.
        if (this.touchConsumed) {
            this.touchConsumed = false;
            return;
        }
        if (this.screenStack.size() > 0 && (ScreenGameplayCorner) this.screenStack.peek() instanceof ScreenLoading2) {
            return;
        }
        if (this.screenStack.size() == 0) {

            Player dialog = getCurrentDialog();
            if (dialog != null
                    && (dialog.isExiting() || dialog.isInFinalAnim())) {
                return;
            }
            if (GameFlow.inputBlocker.isBlocking()) return;

            // Power-ups are tried only when the tutorial has no active target. A used power-up
            // ends handling of the drag.
            if (!TutorialHand.getInstance().isActiveTarget() && GameFlow.tryUsePowerUp(x, y)) {
                return;
            }

            if (!DebugState.inputDisabled) {
                InputRouter.onTouchUp(button, x, y);
            }

            // HudButtons gets every drag that passes the checks above, even when InputRouter is
            // disabled. A hit on the main button starts the loading screen.
            HudButtons.onTouch(button, x, y);

            if (HudButtons.isMainButtonHit(x, y)) {
                GameFlow.startLoadingScreen();
            }
        }
        if (this.screenStack.size() > 0) {
            ((ScreenGameplayCorner) this.screenStack.peek()).onTouchDrag(button, x, y);
        }
    }

    @Override
    public void onResume() {
        // The gameplay view event is sent only when the level itself is showing, not when a screen
        // is stacked over it.
        super.onResume();

        if (this.screenStack.size() == 0) {
            sendScreenAnalytics();
        }
    }


    @Override
    public void onPause() {
    }

    /**
     * A null screen resumes at once. There is one pending slot, so a later call replaces an
     * earlier one. The duplicate check runs only while something is pending; with nothing pending,
     * a screen already in the stack is still queued, and processPendingScreen then discards it.
     */
    @Override
    public void changeScreen(ScreenGameplayCorner screen) {
        if (screen == null) {
            onResume();
            return;
        }
        ScreenGameplayCorner cur = this.pendingScreen;
        if (cur != null && (cur == screen || this.screenStack.contains(screen))) {
            return;
        }
        this.hasPendingScreen = true;
        this.pendingScreen = screen;
    }

    /**
     * After this runs, instance, levelManager and gameplayManager are null, so static helpers,
     * update and paint on this screen will throw. The existing TrailManager instance gets
     * initPools called before its static field is cleared.
     */
    @Override
    public void dispose() {
        FoodCatalog.loadedPath = null;
        instance = null;
        GameFlow.clearLists();
        CookingStation.dishNames = null;
        GameFlow.pendingTransition = false;
        Customer.priorityCustomer = null;
        this.pendingScreen = null;
        this.hasPendingScreen = false;
        ResourceDisposer.disposeTracked();
        Bitmap.disposeCurrentAtlas();
        Bitmap.initHooks();
        this.releaseResources();
        GlobalCleanup.releaseAll();
        AudioManager.disposeAll();
        Telemetry.sink = null;
        MusicManager.stop();
        TutorialHand.reset();
        AbilityManager.resetAll();
        ChildCanvas.releaseAll();
        SelectionHistory.clear();
        SeatSlot.reset();
        CollisionGrid.forceRemoveEverything();
        PlayerProfile.resetRoundWins();
        GunItem.reload();
        ResourceCache.clear();
        ShopManager.resetItemTimers();
        Bitmap.configurePacking(Bitmap.Packing.NONE);
        Pools._initStatic();
        QuickShop.dispose();
        TrailManager tm = TrailManager.instance;
        if (tm != null) {
            tm.initPools();
        }
        TrailManager.instance = null;
        Pools._deallocateStatic();
        Bitmap.useRuntimePacker = false;
        LiveEventManager2.clearAll();
        // The level manager is unloaded before its field is cleared; the same pattern follows for
        // gameplayManager.
        RestaurantLevel lm = this.levelManager;
        if (lm != null) {
            lm.unload();
        }
        this.levelManager = null;
        GameFlow gm = this.gameplayManager;
        if (gm != null) {
            gm.disposeAll();
        }
        this.gameplayManager = null;
        this.clickTimer = null;
        this.autoHideTimer = null;
        this.spareTimer = null;
        this.currentDialog = null;

    }

    /**
     * Returns 9 with an empty stack. It returns -999 when the level is won or the top screen id is
     * 550, 551, 549, 554, 555, 428, 561 or 530. Otherwise ids 400, 401, 404 and 405 map to 3
     * through 6 and any other id to -1; for example, a top id of 401 on an unwon level gives 4.
     */
    @Override
    public int getScreenType() {
        if (this.screenStack.size() == 0) {
            return 9;
        }
        if (!GameFlow.isLevelWon() && ((ScreenGameplayCorner) this.screenStack.peek()).screenId != 550
                && ((ScreenGameplayCorner) this.screenStack.peek()).screenId != 551
                && ((ScreenGameplayCorner) this.screenStack.peek()).screenId != 549
                && ((ScreenGameplayCorner) this.screenStack.peek()).screenId != 554
                && ((ScreenGameplayCorner) this.screenStack.peek()).screenId != 555
                && ((ScreenGameplayCorner) this.screenStack.peek()).screenId != 428
                && ((ScreenGameplayCorner) this.screenStack.peek()).screenId != 561
                && ((ScreenGameplayCorner) this.screenStack.peek()).screenId != 530) {
            switch (((ScreenGameplayCorner) this.screenStack.peek()).screenId) {
                case 400:
                    return 3;
                case 401:
                    return 4;
                case 404:
                    return 5;
                case 405:
                    return 6;
            }
            return -1;
        }
        return -999;
    }



    /**
     * Uses the same id mapping as getScreenType but ignores the won state and the excluded ids. An
     * empty stack gives -1 here instead of 9.
     */
    @Override
    public int getSimpleScreenType() {
        if (this.screenStack.size() == 0) {
            return -1;
        }
        switch (((ScreenGameplayCorner) this.screenStack.peek()).screenId) {
            case 400:
                return 3;
            case 401:
                return 4;
            case 404:
                return 5;
            case 405:
                return 6;
        }
        return -1;
    }



    public void setCurrentDialog(Player currentDialog) {
        this.currentDialog = currentDialog;
    }

    /**
     * Analytics failures are logged and not rethrown, so a failed event never interrupts onResume.
     */
    public final void sendScreenAnalytics() {
        try {
            ObjectMap params = new ObjectMap();
            params.put("ScreenName", "GamePlay");
            Analytics.logEvent("game_view_screen", params, false);
        } catch (Exception e) {
            DebugLog.log("Error While Creating Analytics");
        }
    }

    public Player getCurrentDialog() {
        return currentDialog;
    }

    /**
     * Unloads and removes every stacked screen except scr. The i-- keeps the index on the element
     * shifted into the freed slot: [A, B, C] with scr B leaves [B]. If scr is not stacked, the
     * stack ends empty.
     */
    public void removeOtherScreens(ScreenGameplayCorner scr) {
        if (scr == null) return;
        for (int i = 0; i < this.screenStack.size(); i++) {
            ScreenGameplayCorner temp2 = (ScreenGameplayCorner) this.screenStack.get(i);
            if (temp2 != scr) {
                temp2.unload();
                this.screenStack.removeAt(i);
                i--;
            }
        }
    }

    /**
     * The top screen is unloaded only when more than one screen is stacked. With exactly one, it
     * stays and the loading screen goes above it. The loading screen has id 400, which
     * getSimpleScreenType maps to 3. It is pushed only after its view event is attempted, and a
     * failed event is just logged.
     */
    public synchronized void pushInitialScreen() {
        if (screenStack.size() > 1) {
            ((ScreenGameplayCorner) screenStack.peek()).unload();
        }
        GameFlow.pendingTransition = true;
        ScreenLoading scr = new ScreenLoading(400, instance);
        scr.onCleanup();
        scr.update2();

        try {
            ObjectMap params = new ObjectMap();
            params.put("ScreenName", scr.screenName);
            Analytics.logEvent("game_view_screen", params, false);
        } catch (Exception e) {
            DebugLog.log("Error While Creating Analytics View gamePlay Event");
        }

        this.screenStack.add(scr);
    }

    /**
     * Each frame advances the level, reports level end, ticks the click timer, persists coins and
     * updates the HUD, in that order.
     */
    public void updateGameplayState() {


        this.gameplayManager.updateFrame();
        GameFlow.notifyLevelEnd();

        if (clickTimer.advanceOne()) {
            clickTimer.stop();
        }
        CoinManager.persistAll();
        HudButtons.update();

        // Shows the renewal message once, then clears the flag so later frames do not repeat it.
        if (GameConfig.subscriptionRenewed) {
            GameUtils.showMessage("Thank you", " Your Subscription is Renewed");
            GameConfig.subscriptionRenewed = false;

        }


    }

    @Override
    public void onKeyPressed(int keyCode, int character) {
        // Toggles the debug HUD
        if (keyCode == 178) {
            DebugLog.debugHud = !DebugLog.debugHud;
        }

    }


}
