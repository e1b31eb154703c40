/*
 * Runs a food-merge board: a grid of cells laid out between two skeleton bones, a generator that
 * spawns foods into empty cells for a coin cost, and drag gestures that move foods, merge two
 * equal foods into the next stage, or turn two last-stage foods into coins. The constructor loads
 * assets, update2 builds the grid through setupBoard and restores saved cells, and start runs once
 * per frame to tick timers, write the grid state, serve waiting customers and update entities.
 * Touch handling is split across handlers: onTouchUp selects a food, onTouchDown moves it with the
 * touch, and onTouchDrag places, merges or removes it, or presses board buttons. The handlers
 * share selectedCell, removeMode, panelOpen and the highlight cells, and every cell change goes
 * through saveCellState into cellStateMap, which start serializes while needsSave is set.
 */
package app.orders;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.foodmatch.FoodMatchVFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;

import analytics.Analytics;
import app.collections.GameRecorder;
import app.entities.SkeletonLoader;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import collections.GameUtils;
import collections.ObjectIterator;
import collections.ObjectList;
import collections.ObjectMap;
import collision.CollisionBoxFactory;
import events.EventParams;
import gameplay.hud.HudButtons;
import tutorial.Callback;
import tutorial.CookingStation;
import tutorial.QuickShop;
import tutorial.SpecialWave;

import java.util.Collections;

/**
 * Static members (vfxSkeleton, the debug buttons, activeScreen and the animation ids) are shared
 * by every instance; other code reaches the current board through activeScreen, which update2 sets
 * and load and unload clear.
 */
public class CafeMergeScreen extends GameScreen {
    /**
     * Cells in column-major order: setupBoard adds every row of column 0, then every row of column
     * 1, and so on. Each cell's index holds its row and its slot holds its column.
     */
    public ObjectList gridCells;
    /**
     * Shared by all instances and disposed in load.
     */
    public static SkeletonLoader vfxSkeleton;
    public SkeletonLoader bgSkeleton;
    public SkeletonLoader infoSkeleton;
    public SkeletonLoader notEnoughCoinsSkeleton;
    /**
     * These ids are looked up once when the class loads; onAnimationComplete compares each
     * finished animation against them to decide what the board does next.
     */
    public static int enterAnimId = GameUtils.getAnimId("cafeMerge_enter");
    public static int idleAnimId = GameUtils.getAnimId("cafeMerge_idle");
    public static int generatorPressAnimId = GameUtils.getAnimId("cafeMerge_generatorPress");
    public static int closePressAnimId = GameUtils.getAnimId("cafeMerge_closePress");
    public static int nextPressAnimId = GameUtils.getAnimId("cafeMerge_nextPress");
    public static int infoPressAnimId = GameUtils.getAnimId("cafeMerge_infoPress");
    public static int dustbinPressAnimId = GameUtils.getAnimId("cafeMerge_dustbinPress");
    public static int infoEnterAnimId = GameUtils.getAnimId("infoEnter");
    public static int infoExitAnimId = GameUtils.getAnimId("infoExit");
    public static int infoIdleAnimId = GameUtils.getAnimId("infoIdle");
    /**
     * Both tiles alternate across the grid, and tileImage1's width and height also set the cell
     * spacing and the column and row counts in setupBoard.
     */
    public Bitmap tileImage1;
    public Bitmap tileImage2;
    /**
     * One Point reused for every touch, written with the latest touch coordinates and handed to
     * the selected food's setFlyOffset.
     */
    public Point touchPoint;
    /**
     * Every live entity (cells, foods and anything added through addEntity). updateEntities
     * rebuilds visibleObjects from it each frame, keeping only entities not flagged for removal,
     * sorted by drawOrder.
     */
    public ObjectList allObjects;
    public ObjectList visibleObjects;
    public ObjectList customerSkeletons;
    /**
     * Rebuilt on every paintBoard call: customers go into rightEntities and are drawn under the
     * board skeleton, and all other visible entities go into leftEntities and are drawn over it.
     */
    public ObjectList rightEntities;
    public ObjectList leftEntities;
    /**
     * While either highlight cell is set, isCellLocked treats every other cell as locked, so
     * selection, merging and moving ignore those cells.
     */
    public ServingSpot firstHighlightCell;
    public ServingSpot secondHighlightCell;
    /**
     * The cell whose food was picked in onTouchUp. dropSelectedFood snaps that food back and
     * clears this field.
     */
    public ServingSpot selectedCell;
    /**
     * Cooldown between paid generator presses. While it runs, onTouchDrag ignores generator taps
     * unless the board is flagged full.
     */
    public CountdownTimer boardCostFreeCheck;
    public boolean initialized;
    public boolean isBoardFull;
    /**
     * Set by openRestaurantPanel and cleared only when the info exit animation completes. While it
     * is set, touches go to the panel instead of the board.
     */
    public boolean panelOpen;
    public Bitmap backgroundImage;
    public static CafeMergeScreen activeScreen;
    public Bone backgroundBone;
    /**
     * Half-second timer restarted by every merge through clearTimer. When it elapses, start serves
     * customers from the grid.
     */
    public CountdownTimer boardTimer;
    /**
     * Number of foods one generator press tries to spawn. setupBoard overwrites this default from
     * FoodMatchManager.selectedSkin.
     */
    public int maxFoodPerTurn = 3;
    public Bone foodGeneratorBone;
    public Bone gridTopLeftBone;
    public Bone gridBottomRightBone;
    public Bone barScaleBone;
    public SkeletonLoader foodSkeleton;
    public SkeletonLoader orderBubbleSkeleton;
    public Renderer boardRenderer;
    public CollisionBoxFactory boardCollision;
    public Bone costBone;
    public Renderer infoRenderer;
    public CollisionBoxFactory infoCollision;
    public static Sprite2 addCoinsButton;
    public static Sprite2 nextRestaurantButton;
    public static Sprite2 serveAllButton;
    /**
     * Asks start to run resolveCustomerOrders on its next frame. Raised by boardTimer elapsing and
     * by requestRefresh, and cleared once handled or on entering remove mode.
     */
    public boolean pendingReset;
    /**
     * Created in loadCustomers and replaced whenever customers reload. It decides which touches
     * are accepted, and which food spawns, while a tutorial is active.
     */
    public TutorialController inputGate;
    public SkeletonLoader restaurantUnlockSkeleton;
    public SkeletonLoader unlockRewardSkeleton;
    /**
     * Maps a cell key "row-column" to its food name, e.g. the cell with index 2 and slot 4 is
     * stored as "2-4". Empty cells have no entry.
     */
    public ObjectMap cellStateMap;
    /**
     * Set by every saveCellState call and by a restore in setupBoard. start writes the serialized
     * map once and then clears it.
     */
    public boolean needsSave;
    public ObjectMap customerSkeletonCache;
    /**
     * Dustbin mode: while set, drags delete the food under the touch instead of moving it.
     */
    public boolean removeMode;
    public WaveManager customerManager;
    /**
     * costConfig.count is the coin price of one generator press; renderOverlay shows FREE when it
     * is 0.
     */
    public SlotBase costConfig;
    public Restaurant restaurantState;

    /**
     * Loads every asset at construction, so skeletons, bones and tiles exist before update2 calls
     * setupBoard to build the grid.
     */
    public CafeMergeScreen(ScreenManager screenManager) {
        super(561, screenManager);
        loadAssets();
    }

    @Override
    public void start() {
        // The gameplay tick, the tutorial update and the state save all run before the popup
        // check, so a pending save is still written while a popup freezes the rest of the frame.
        GameplayScreen.getInstance().gameplayManager.tick();
        this.inputGate.update();
        if (this.needsSave) {
            // Braces and '=' are swapped for other characters before the grid state is stored.
            String json = ObjectMap.serialize(this.cellStateMap);
            // setupBoard applies the same three swaps in reverse before parsing, so both sides
            // must change together or saved grids no longer parse.
            json = json.replace("{", "[").replace("}", "]").replace("=", "@");
            this.restaurantState.setName(json);
            this.needsSave = false;
        }
        // While a tutorial popup shows, timers, order serving, customer spawning, entity updates
        // and board rendering updates all pause; onTouchUp then only advances the popup.
        if (this.inputGate.isPopupShowing()) {
            return;
        }
        // When advanceOne reports true, the timer is stopped so the elapsed state triggers serving
        // once instead of on every following frame.
        if (this.boardTimer.advanceOne()) {
            this.pendingReset = true;
            this.boardTimer.stop();
        }
        // Serving runs at most once per frame even if requestRefresh and the timer both fired, and
        // the timer is stopped again so a merge must restart it before it can fire again.
        if (this.pendingReset) {
            resolveCustomerOrders();
            this.boardTimer.stop();
            this.pendingReset = false;
        }
        // The generator cooldown stops itself once it runs out, which lets onTouchDrag accept the
        // next paid press.
        if (this.boardCostFreeCheck.advanceOne()) {
            this.boardCostFreeCheck.stop();
        }
        this.customerManager.checkSpawnTimer();
        updateEntities();
        // The info panel is re-centred on the screen every frame before its renderer and hit boxes
        // update.
        if (this.panelOpen) {
            this.infoRenderer.skeleton.setX(GameManager.screenWidth / 2);
            this.infoRenderer.skeleton.setY(GameManager.screenHeight / 2);
            this.infoRenderer.update();
            this.infoCollision.update();
        }
        // Any exception from setAttachment is caught and ignored, so a missing attachment does not
        // skip the board renderer and collision updates below.
        try {
            if (FoodMatchManager.debugMode) {
                this.boardRenderer.skeleton.setAttachment("closeButton", "gamePlay");
            } else {
                this.boardRenderer.skeleton.setAttachment("closeButton", "closeButton");
            }
        } catch (java.lang.Exception e) {
        }
        // The collision boxes update after the renderer, so hit tests use this frame's pose.
        this.boardRenderer.update();
        this.boardCollision.update();
    }

    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onCommand(int i, int i2, java.lang.String[] strArr) {
    }

    /**
     * Entities added here are updated and drawn by updateEntities like those setupBoard creates.
     */
    public void addEntity(GameEntity gameEntity) {
        this.allObjects.add(gameEntity);
    }

    /**
     * Called on every merge, so serving waits until no merge has happened for the timer's half
     * second.
     */
    public final void clearTimer() {
        this.boardTimer.restart();
    }

    /**
     * An analytics failure is printed and does not interrupt the close animation already started
     * by the caller.
     */
    public final void sendCloseEvent() {
        try {
            EventParams eventParams = new EventParams();
            Analytics.logEvent("CLOSE_BTN_PRESS", eventParams, false);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each food on the grid goes to the first customer in buildWaves order whose isServed() is
     * true and whose bubble lists that food name. A food nobody ordered stays in its cell.
     */
    public final void resolveCustomerOrders() {
        for (int i = 0; i < this.gridCells.size(); i++) {
            ServingSpot servingSpot = (ServingSpot) this.gridCells.get(i);
            FlyingFood food = servingSpot.getFood();
            if (food != null) {
                ObjectList objectList = this.customerManager.buildWaves;
                for (int i2 = 0; i2 < objectList.size(); i2++) {
                    Customer customer = (Customer) objectList.get(i2);
                    // The break stops at the first matching customer, so one food fills one order
                    // even when several customers want it.
                    if (customer.isServed() && customer.bubble.hasOrder(food.foodName)) {
                        customer.bubble.serve(food);
                        // The cell is emptied and saved, so a served food is not restored the next
                        // time setupBoard reads the saved grid.
                        servingSpot.setOccupant(null);
                        saveCellState(servingSpot);
                        break;
                    }
                }
            }
        }
    }

    public final void spawnFoods() {
        // The spawn sound plays once per press, even when no cell is empty and nothing spawns.
        AudioManager.playSound(12342, 1.0f, false);
        for (int i = 0; i < this.maxFoodPerTurn; i++) {
            // Each pass picks a fresh random empty cell; when the grid fills partway, later passes
            // do nothing. With maxFoodPerTurn 3 and one empty cell, only one food spawns.
            ServingSpot findEmptyCell = findEmptyCell();
            if (findEmptyCell != null) {
                FlyingFood flyingFood = new FlyingFood(new Point(this.foodGeneratorBone), this.foodSkeleton);
                // During the tutorial the food is always the restaurant's stage-1 name, so the
                // scripted steps find a known food; otherwise pickFoodName chooses.
                if (this.inputGate.active) {
                    flyingFood.setFoodAndSpawn(this.restaurantState.getStageName(1));
                } else {
                    flyingFood.setFoodAndSpawn(pickFoodName());
                }
                // The cell is claimed when the food spawns, not when it lands, so the next pass
                // and the saved state already count it as occupied while the food is flying.
                findEmptyCell.setOccupant(flyingFood);
                this.allObjects.add(flyingFood);
                Point point2 = findEmptyCell.position;
                // The food starts at the generator bone and flies to the cell. The callback plays
                // the spawn effect at the cell once the flight reports its event.
                flyingFood.flyTo(point2.x, point2.y, 1.0f, createSpawnCallback(findEmptyCell));
                saveCellState(findEmptyCell);
            }
        }
        this.inputGate.updateTutorialStep();
    }

    /**
     * Returns the cell holding the food with the lowest getCount value, followed by the first
     * other cell whose food has that same count. Ties keep the earliest cell because the
     * comparison is strict, and a count of 1000 or more is never chosen. With counts 2, 1, 3, 1 in
     * grid order, the result is the second and fourth cells.
     */
    public ObjectList findClosestCells() {
        ObjectList objectList = new ObjectList();
        FlyingFood flyingFood = null;
        ServingSpot servingSpot = null;
        int i = 1000;
        for (int i2 = 0; i2 < this.gridCells.size(); i2++) {
            ServingSpot servingSpot2 = (ServingSpot) this.gridCells.get(i2);
            FlyingFood food = servingSpot2.getFood();
            if (food != null) {
                int stageCount = this.restaurantState.getCount(food.foodName);
                if (stageCount < i) {
                    servingSpot = servingSpot2;
                    flyingFood = food;
                    i = stageCount;
                }
            }
        }
        // When no cell holds food, the list contains a single null entry.
        objectList.add(servingSpot);
        for (int i3 = 0; i3 < this.gridCells.size(); i3++) {
            ServingSpot servingSpot3 = (ServingSpot) this.gridCells.get(i3);
            FlyingFood otherFood = servingSpot3.getFood();
            // Comparing by reference to flyingFood skips only the cell already chosen, not other
            // foods with the same name.
            if (otherFood != null && otherFood != flyingFood && this.restaurantState.getCount(otherFood.foodName) == i) {
                objectList.add(servingSpot3);
                return objectList;
            }
        }
        return objectList;
    }

    /**
     * Empty cells are gathered first so the choice is uniform among them; null means the grid is
     * full.
     */
    public final ServingSpot findEmptyCell() {
        ObjectList objectList = new ObjectList();
        for (int i = 0; i < this.gridCells.size(); i++) {
            ServingSpot servingSpot = (ServingSpot) this.gridCells.get(i);
            if (servingSpot.getFood() == null) {
                objectList.add(servingSpot);
            }
        }
        if (objectList.size() > 0) {
            return (ServingSpot) objectList.getRandom();
        }
        return null;
    }

    public final Callback createSpawnCallback(ServingSpot servingSpot) {
        return new Callback() {
            @Override
            public void onEvent(java.lang.Object obj) {
                // The effect is drawn at order 110, so entities with a higher drawOrder, such as
                // merge effects at 1000, appear on top of it.
                GameEntity createVFX = FoodMatchVFX.createVFX(FoodMatchVFX.FOOD_SPAWN_VFX, servingSpot.position.x, servingSpot.position.y, null);
                if (createVFX != null) {
                    createVFX.setDrawOrder(110);
                }
            }
        };
    }

    /**
     * Counts cells holding a food. The remove-mode drag uses it to leave dustbin mode once the
     * grid is empty.
     */
    public int countOccupiedCells() {
        int i = 0;
        int i2 = 0;
        while (i < this.gridCells.size()) {
            if (((ServingSpot) this.gridCells.get(i)).getFood() != null) {
                i2++;
            }
            i++;
        }
        return i2;
    }

    /**
     * Counts cells holding a food, in the same way as countOccupiedCells.
     */
    public int countFilledCells() {
        int i = 0;
        int i2 = 0;
        while (i < this.gridCells.size()) {
            if (((ServingSpot) this.gridCells.get(i)).getFood() != null) {
                i2++;
            }
            i++;
        }
        return i2;
    }

    // Prefers foods that waiting customers ordered; otherwise picks a menu item nobody ordered.
    public final String pickFoodName() {
        // restaurantState.progress serves as a percentage chance of spawning an ordered food. With
        // progress 30, a roll of 30 or less takes the ordered branch when any order exists.
        float spawnChance = this.restaurantState.progress;
        int roll = GameUtils.randomRange(1, 101);
        if (this.inputGate.active) {
            // In the tutorial the chance is forced to 100, so any open order always decides the
            // spawn.
            spawnChance = 100.0f;
        }
        // Used as a set: each ordered name from customers whose isServed() is true is stored once,
        // so repeated orders do not raise a food's odds.
        ObjectMap objectMap = new ObjectMap();
        for (int i3 = 0; i3 < this.customerManager.buildWaves.size(); i3++) {
            Customer customer = (Customer) this.customerManager.buildWaves.get(i3);
            if (customer.isServed()) {
                ObjectList orders = customer.bubble.getOrders();
                for (int i4 = 0; i4 < orders.size(); i4++) {
                    objectMap.put((java.lang.String) orders.get(i4), 1);
                }
            }
        }
        // Picks uniformly among the distinct ordered names by indexing into the map's key array.
        if (roll <= spawnChance && objectMap.size() > 0) {
            int index = GameUtils.random(objectMap.size());
            return (java.lang.String) objectMap.keys()[index];
        }
        // Otherwise the spawn is a menu item no customer ordered; the iterator removes ordered
        // names from the menu list.
        ObjectList menu = this.restaurantState.getMenu();
        ObjectIterator iterator = menu.iterator();
        while (iterator.hasNext()) {
            if (objectMap.containsKey((java.lang.String) iterator.next())) {
                iterator.remove();
            }
        }
        if (menu.size() > 0) {
            return (java.lang.String) menu.get(GameUtils.random(menu.size()));
        }
        // Reached when every menu item is currently ordered but the roll missed, or when the menu
        // is empty.
        return this.restaurantState.getDefaultFood();
    }

    /**
     * Linear search by row (index) and column (slot); null when no cell matches.
     */
    public ServingSpot findCellAt(int i, int i2) {
        for (int i3 = 0; i3 < this.gridCells.size(); i3++) {
            ServingSpot servingSpot = (ServingSpot) this.gridCells.get(i3);
            if (servingSpot.index == i && servingSpot.slot == i2) {
                return servingSpot;
            }
        }
        return null;
    }

    public final void showCoinBurst(ServingSpot servingSpot) {
        // Before any coins are added, the burst shows the reward as "+" followed by
        // restaurantState.stars.
        FoodMatchVFX createVFX = FoodMatchVFX.createVFX(FoodMatchVFX.COIN_BURST, servingSpot.position.x, servingSpot.position.y, null);
        if (createVFX != null) {
            createVFX.setText("+" + this.restaurantState.stars + "~");
            createVFX.setDrawOrder(1000);
        }
        int i = this.restaurantState.stars;
        CoinManager.addTotalCoins(i);
        // Reads the food name from the cell, so this must be called while the cell still holds the
        // food; onTouchDrag clears the cells only afterwards.
        CoinManager.sendCurrencySource("mergeFood_" + servingSpot.getFood().foodName, i, LevelManager.getCurrentLevel().getIndex());
    }

    public void setupBoard() {
        int i;
        // The cooldown length comes from FoodMatchManager.savedScale and is fixed until setupBoard
        // runs again.
        this.boardCostFreeCheck = new CountdownTimer(FoodMatchManager.savedScale);
        this.maxFoodPerTurn = FoodMatchManager.selectedSkin;
        this.isBoardFull = false;
        this.panelOpen = false;
        playMusic();
        // The board is reset to its setup pose and idle animation and updated before any bone
        // world coordinates are read, so the grid is laid out from the current pose.
        this.boardRenderer.skeleton.setToSetupPose();
        this.boardRenderer.setAnimation(idleAnimId, true);
        this.boardRenderer.update();
        this.boardRenderer.update();
        this.boardCollision.update();
        // Grid size comes from the two corner bones. Corners 400 apart on getWorldX() and 240 on getWorldY() with
        // 80x80 tiles give 400/80 = 5 columns and 240/80 = 3 rows, spaced around the midpoint p2,
        // q2.
        float p = this.gridBottomRightBone.getWorldX() - this.gridTopLeftBone.getWorldX();
        float q = this.gridBottomRightBone.getWorldY() - this.gridTopLeftBone.getWorldY();
        float p2 = this.gridTopLeftBone.getWorldX() + (p / 2.0f);
        float q2 = this.gridTopLeftBone.getWorldY() + (q / 2.0f);
        // The column and row counts are truncated, so leftover space is dropped: corners 430 apart
        // with 80-wide tiles still give 5 columns.
        int width = (int) (p / this.tileImage1.getWidth());
        float[] spacedPositions = GameMathUtils.spacedPositions(p2, width, this.tileImage1.getWidth());
        float[] spacedPositions2 = GameMathUtils.spacedPositions(q2, (int) (q / this.tileImage1.getHeight()), this.tileImage1.getHeight());
        this.panelOpen = false;
        // The entity lists are recreated, so any foods or effects from a previous setup are
        // dropped.
        this.allObjects = new ObjectList();
        this.gridCells = new ObjectList();
        this.visibleObjects = new ObjectList();
        int i2 = 0;
        // The outer loop walks columns along x and the inner loop walks rows along y, which fixes
        // the column-major order of gridCells.
        for (int i3 = 0; i3 < spacedPositions.length; i3++) {
            int i4 = i2;
            for (int i5 = 0; i5 < spacedPositions2.length; i5++) {
                int i6 = i4 + 1;
                // The counter keeps running across columns, so with 3 rows the counts 1, 2, 3 in
                // column 0 give tile2, tile1, tile2, and 4, 5, 6 in column 1 give tile1, tile2,
                // tile1.
                Bitmap bitmap = (i6 % 2 == 0 ? this.tileImage1 : this.tileImage2);
                float f = spacedPositions[i3];
                float f2 = spacedPositions2[i5];
                ServingSpot servingSpot = new ServingSpot(f, f2, bitmap);
                servingSpot.index = i5;
                servingSpot.slot = i3;
                this.allObjects.add(servingSpot);
                this.gridCells.add(servingSpot);
                i4 = i6;
            }
            i2 = i4;
        }
        // The tutorial is started before its active flag is read, so that check sees this
        // session's tutorial state.
        this.inputGate.start();
        this.cellStateMap = new ObjectMap();
        if (!this.inputGate.active) {
            java.lang.String name = this.restaurantState.getTitle();
            // The characters that start swapped for storage are swapped back, so the text can be
            // read by ObjectMap.parse.
            java.lang.String replace = name.replace("[", "{").replace("]", "}").replace("@", "=");
            ObjectMap savedCells = ObjectMap.parse(replace);
            for (i = 0; i < this.gridCells.size(); i++) {
                ServingSpot servingSpot2 = (ServingSpot) this.gridCells.get(i);
                java.lang.String str2 = servingSpot2.index + "-" + servingSpot2.slot;
                if (savedCells.containsKey(str2)) {
                    java.lang.String str3 = (java.lang.String) savedCells.get(str2);
                    // Saved names the restaurant no longer has as a stage are skipped, so those
                    // cells start empty and drop out of the rebuilt cellStateMap.
                    if (this.restaurantState.hasStage(str3)) {
                        FlyingFood flyingFood = new FlyingFood(servingSpot2.position, this.foodSkeleton);
                        // Restored foods are placed directly on their cells with an enter
                        // animation; only spawnFoods uses a fly-in.
                        flyingFood.setFoodAndEnter(str3);
                        servingSpot2.setOccupant(flyingFood);
                        this.allObjects.add(flyingFood);
                        this.cellStateMap.put(str2, str3);
                    }
                }
            }
            // Forces the next start to write back the filtered map, so skipped names are also
            // removed from storage.
            this.needsSave = true;
        }
        // Two passes: every entity gets createdAllObjects before any entity gets
        // createdAllObjects2, so the second callback can rely on all first callbacks having run.
        for (i = 0; i < this.allObjects.size(); i++) {
            ((GameEntity) this.allObjects.get(i)).createdAllObjects();
        }
        i = 0;
        while (i < this.allObjects.size()) {
            ((GameEntity) this.allObjects.get(i)).createdAllObjects2();
            i++;
        }
        this.rightEntities = new ObjectList();
        this.leftEntities = new ObjectList();
        this.restaurantState.getStage(CoinManager.getTotalCoins());
        // The customer manager is built after the grid exists and replaces any previous one with
        // its customers.
        this.customerManager = new WaveManager(this);
        this.customerManager.init();
        this.boardTimer = new CountdownTimer(0.5f);
        // Tutorial servings are set up last, once the grid, the customer manager and the timer are
        // all in place.
        this.inputGate.setupServings();
    }

    // True when fewer empty cells remain than one spawn needs.
    public final boolean hasSpaceForFood() {
        int i = 0;
        for (int i2 = 0; i2 < this.gridCells.size(); i2++) {
            if (((ServingSpot) this.gridCells.get(i2)).getFood() == null) {
                i++;
            }
        }
        // With maxFoodPerTurn 3 and two empty cells this returns true, and the generator shows the
        // board-full effect instead of spawning.
        return i < this.maxFoodPerTurn;
    }

    public void updateBarScale() {
        // The fill target is getStars() divided by index. Because this runs on every paint, the
        // bar eases toward it from its current world scale instead of jumping; update2 sets the
        // starting value directly.
        float stars = ((float) this.restaurantState.getStars()) / ((float) this.restaurantState.index);
        this.barScaleBone.setScaleX(GameMathUtils.lerp(this.barScaleBone.getWorldScaleX(), stars, 0.1f));
    }

    public final void loadCustomers() {
        // Starts as a copy of the whole cache; every skeleton reused below is removed from it, so
        // whatever remains is no longer needed.
        ObjectMap unusedSkeletons = this.customerSkeletonCache.copy();
        this.customerSkeletons.clear();
        int i = FoodMatchManager.maxSkinIndex;
        int customerSkin = FoodMatchManager.getCustomerSkin();
        // A saved skin beyond maxSkinIndex wraps back to 1, and the clamped value is saved before
        // use.
        if (customerSkin > i) {
            customerSkin = 1;
        }
        FoodMatchManager.saveSkin(customerSkin);
        customerSkin = customerSkin - 1;
        for (int i2 = 0; i2 < FoodMatchManager.totalSkins; i2++) {
            // The modulo keeps the numbers inside 1..maxSkinIndex. With maxSkinIndex 5, saved skin
            // 4 and totalSkins 3, the loop loads customer4, customer5 and then customer1.
            customerSkin %= i;
            java.lang.String str = "Images/GUI/foodMatch/customers/customer" + (customerSkin + 1) + "_skeleton";
            SkeletonLoader skeletonLoader = (SkeletonLoader) this.customerSkeletonCache.get(str);
            if (skeletonLoader == null) {
                skeletonLoader = new SkeletonLoader(str, 0.25f);
                this.customerSkeletonCache.put(str, skeletonLoader);
            } else {
                unusedSkeletons.remove(str);
            }
            this.customerSkeletons.add(skeletonLoader);
            customerSkin++;
        }
        // Dispose cached customer skeletons that are no longer in use.
        Object[] keys = unusedSkeletons.keys();
        for (Object obj : keys) {
            java.lang.String str2 = (java.lang.String) obj;
            SkeletonLoader skeletonLoader2 = (SkeletonLoader) unusedSkeletons.get(str2);
            if (skeletonLoader2 != null) {
                skeletonLoader2.dispose();
            }
            this.customerSkeletonCache.remove(str2);
        }
        // The loaded skeletons are shuffled, and the saved skin advances so the next load starts
        // from a different customer.
        this.customerSkeletons.shuffle();
        FoodMatchManager.advanceCustomerSkin();
        // A new tutorial controller replaces the old one on every call, including calls through
        // reloadAssets, so tutorial progress held in the previous controller is not kept.
        this.inputGate = new TutorialController(this);
    }

    public final void loadAssets() {
        FoodMatchManager.loadCurrentRestaurant();
        vfxSkeleton = new SkeletonLoader("Images/GUI/foodMatch/matchVFX_skeleton", 0.68f);
        FoodMatchVFX.initVFXPool();
        AudioManager.loadMergeSounds();
        // The asset path is read from restaurantState, so the restaurant must already be set when
        // the constructor runs.
        java.lang.String assetPath = this.restaurantState.getAssetPath();
        this.bgSkeleton = new SkeletonLoader(assetPath + "/bg_skeleton", 0.68f);
        this.foodSkeleton = new SkeletonLoader(assetPath + "/food_skeleton", 0.25f);
        // The values given here are half of screenWidth and screenHeight; start() gives the info
        // panel the same values every frame.
        this.boardRenderer = new Renderer(this, this.bgSkeleton);
        this.boardRenderer.skeleton.setX(((float) GameManager.screenWidth) / 2.0f);
        this.boardRenderer.skeleton.setY(((float) GameManager.screenHeight) / 2.0f);
        // Bones are looked up once here; setupBoard, paintBoard and the touch handlers read their
        // world positions later, and load clears them.
        this.foodGeneratorBone = this.boardRenderer.skeleton.findBone("foodGenerator");
        this.gridTopLeftBone = this.boardRenderer.skeleton.findBone("gridTopLeft");
        this.gridBottomRightBone = this.boardRenderer.skeleton.findBone("gridBottomRight");
        this.backgroundBone = this.boardRenderer.skeleton.findBone("bg");
        this.costBone = this.boardRenderer.skeleton.findBone("cost");
        this.barScaleBone = this.boardRenderer.skeleton.findBone("barScale");
        this.boardCollision = new CollisionBoxFactory(this.boardRenderer.skeleton);
        this.tileImage1 = new Bitmap(assetPath + "/tile1.png");
        this.tileImage2 = new Bitmap(assetPath + "/tile2.png");
        this.backgroundImage = new Bitmap(assetPath + "/bg.png");
        this.touchPoint = new Point();
        this.customerSkeletons = new ObjectList();
        this.customerSkeletonCache = new ObjectMap();
        loadCustomers();
        this.unlockRewardSkeleton = new SkeletonLoader("Images/GUI/foodMatch/restaurantUnlockReward_skeleton", 0.5f);
        this.restaurantUnlockSkeleton = new SkeletonLoader("Images/GUI/foodMatch/restaurantUnlock_skeleton", 0.8f);
        this.orderBubbleSkeleton = new SkeletonLoader("Images/GUI/foodMatch/orderBubble_skeleton", 0.8f);
        this.notEnoughCoinsSkeleton = new SkeletonLoader("Images/GUI/foodMatch/notEnoughCoins_skeleton", 0.8f);
        this.infoSkeleton = new SkeletonLoader(assetPath + "/info_skeleton", 0.6f);
        this.infoRenderer = new Renderer(this, this.infoSkeleton);
        this.infoCollision = new CollisionBoxFactory(this.infoRenderer.skeleton);
        // Debug buttons exist only in debug or cheat builds; in other builds they stay null, and
        // every use of them checks for null first.
        if (GameConfig.debugEnabled || GameConfig.cheatMode) {
            // The buttons sit at 10%, 20% and 25% of screenHeight; with 720 that is 72, 144 and
            // 180.
            int buttonY = (int) (((double) GameManager.screenHeight) * 0.1d);
            addCoinsButton = Sprite2.createText(567, "ADD COINS", (int) (((float) GameManager.screenWidth) * 0.05f), buttonY, Bitmap.font.getStringWidth("ADD COINS") + 10, Bitmap.font.getLineHeight() + 25);
            serveAllButton = Sprite2.createText(567, "SERVE ALL", (int) (((float) GameManager.screenWidth) * 0.05f), (int) ((GameManager.screenHeight * 0.1f) + buttonY), Bitmap.font.getStringWidth("SERVE ALL") + 10, Bitmap.font.getLineHeight() + 25);
            nextRestaurantButton = Sprite2.createText(567, "NEXT REST", (int) (((float) GameManager.screenWidth) * 0.05f), (int) (buttonY + (GameManager.screenHeight * 0.15f)), Bitmap.font.getStringWidth("NEXT REST") + 10, Bitmap.font.getLineHeight() + 25);
        }
        this.initialized = true;
    }

    public final void sendDinerButtonClick() {
        EventParams eventParams = new EventParams();
        // The event reports "diner" in debug mode and "skip" otherwise; the navigation itself
        // happens when the next-press animation completes.
        if (FoodMatchManager.debugMode) {
            eventParams.put("buttonType", "diner");
        } else {
            eventParams.put("buttonType", "skip");
        }
        try {
            Analytics.logEvent("dinerBtnClick", eventParams, false);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serving runs on the next start, not immediately, and the tutorial hand pointer is shown now.
     */
    public void requestRefresh() {
        this.pendingReset = true;
        this.inputGate.pointHand();
    }

    // Customers are drawn behind the board skeleton, every other entity in front of it.
    public final void paintBoard(PolygonSpriteBatch polygonSpriteBatch) {
        // The background image follows the background bone, so it moves with the board animation.
        Bitmap.drawBitmapOnBone(polygonSpriteBatch, this.backgroundImage, this.backgroundBone);
        this.rightEntities.clear();
        this.leftEntities.clear();
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 >= this.visibleObjects.size()) {
                break;
            }
            GameEntity gameEntity = (GameEntity) this.visibleObjects.get(i2);
            // Entities flagged for removal since the last update are skipped here as well.
            if (!gameEntity.shouldRemove()) {
                if (gameEntity instanceof Customer) {
                    this.rightEntities.add(gameEntity);
                } else {
                    this.leftEntities.add(gameEntity);
                }
            }
            i = i2 + 1;
        }
        int i3 = 0;
        while (true) {
            int i4 = i3;
            if (i4 >= this.rightEntities.size()) {
                break;
            }
            GameEntity gameEntity2 = (GameEntity) this.rightEntities.get(i4);
            gameEntity2.paintEntity(polygonSpriteBatch, Point.ZERO);
            if (Debug.DebugLog.showNames && gameEntity2.name != null && gameEntity2.position != null) {
                Bitmap.drawTextOffset(polygonSpriteBatch, gameEntity2.name, gameEntity2.position.x - ((gameEntity2.right - gameEntity2.left) / 2.0f), gameEntity2.position.y, Point.ZERO);
            }
            i3 = i4 + 1;
        }
        updateBarScale();
        // The board skeleton is drawn between the two entity groups, which places customers behind
        // it and foods and effects in front.
        Renderer.draw(polygonSpriteBatch, this.boardRenderer.skeleton);
        this.boardCollision.paint(polygonSpriteBatch, Point.ZERO);
        java.lang.String str = this.restaurantState.getStars() + "/" + this.restaurantState.index + " " + this.restaurantState.restaurantId;
        if (Debug.DebugLog.showDebug) {
            Bitmap.drawRedDot(polygonSpriteBatch, this.gridTopLeftBone.getWorldX(), this.gridTopLeftBone.getWorldY());
            Bitmap.drawRedDot(polygonSpriteBatch, this.gridBottomRightBone.getWorldX(), this.gridBottomRightBone.getWorldY());
            Bitmap.drawTextOffset(polygonSpriteBatch, str, this.barScaleBone.getWorldX(), this.barScaleBone.getWorldY(), Point.ZERO);
        }
        // The progress text is handed to GameRecorder on every paint, whether or not the debug
        // overlay shows it.
        GameRecorder.recordText(str, this.barScaleBone.getWorldX(), this.barScaleBone.getWorldY(), 2.0f, 6);
        int i5 = 0;
        while (true) {
            int i6 = i5;
            if (i6 >= this.leftEntities.size()) {
                break;
            }
            GameEntity gameEntity3 = (GameEntity) this.leftEntities.get(i6);
            gameEntity3.paintEntity(polygonSpriteBatch, Point.ZERO);
            if (Debug.DebugLog.showNames && gameEntity3.name != null && gameEntity3.position != null) {
                Bitmap.drawTextOffset(polygonSpriteBatch, gameEntity3.name, gameEntity3.position.x - ((gameEntity3.right - gameEntity3.left) / 2.0f), gameEntity3.position.y, Point.ZERO);
            }
            i5 = i6 + 1;
        }
        // Debug outlines are drawn for every visible entity, including those skipped above as
        // flagged for removal.
        if (Debug.DebugLog.showDebug) {
            int i7 = 0;
            while (true) {
                int i8 = i7;
                if (i8 >= this.visibleObjects.size()) {
                    break;
                }
                ((GameEntity) this.visibleObjects.get(i8)).entityPaintDebug(polygonSpriteBatch, Point.ZERO);
                i7 = i8 + 1;
            }
        }
    }

    public final void paintBackgroundLayers(PolygonSpriteBatch polygonSpriteBatch) {
        // Both overlays are singletons that may not exist, so each is drawn only when its instance
        // is present; the coin HUD is always drawn.
        CookingStation cookingStation = CookingStation.getInstance();
        if (cookingStation != null) {
            cookingStation.renderAll(polygonSpriteBatch);
        }
        SpecialWave specialWave = SpecialWave.getInstance();
        if (specialWave != null) {
            specialWave.drawOverlay(polygonSpriteBatch);
        }
        HudButtons.coinHud.paint(polygonSpriteBatch);
    }

    /**
     * Called when dustbin mode starts, so every food on the grid plays its delete animation while
     * the mode lasts.
     */
    public final void pauseFoods() {
        for (int i = 0; i < this.gridCells.size(); i++) {
            FlyingFood food = ((ServingSpot) this.gridCells.get(i)).getFood();
            if (food != null) {
                food.playDeleteAnim();
            }
        }
    }

    /**
     * Returns every food on the grid to its idle animation when dustbin mode ends with a missed
     * drag.
     */
    public final void resumeFoods() {
        for (int i = 0; i < this.gridCells.size(); i++) {
            FlyingFood food = ((ServingSpot) this.gridCells.get(i)).getFood();
            if (food != null) {
                food.playIdleAnim();
            }
        }
    }

    public final void playMusic() {
        // When a track is playing the music switches to this one; otherwise it is queued.
        if (MusicManager.isTrackPlaying()) {
            MusicManager.requestSwitchTrack(1.0f, "audio/music/cafeMatch.ogg", -1);
        } else {
            MusicManager.queueTrack(1.0f, "audio/music/cafeMatch.ogg", -1);
        }
    }

    public final void playMatchSound() {
        // One of three match sounds is chosen at random for each merge.
        switch (GameUtils.random(3)) {
            case 0:
                AudioManager.playSound(376, 1.0f, false);
                return;
            case 1:
                AudioManager.playSound(377, 1.0f, false);
                return;
            case 2:
                AudioManager.playSound(378, 1.0f, false);
                return;
            default:
                return;
        }
    }

    @Override
    public void onAnimationComplete(int i) {
        // The first enter finishing switches the board to idle and clears
        // FoodMatchManager.pendingStart.
        if (i == enterAnimId) {
            this.boardRenderer.setAnimation(idleAnimId, true);
            FoodMatchManager.pendingStart = false;
        } else if (i == generatorPressAnimId) {
            this.boardRenderer.setAnimation(idleAnimId, true);
        } else if (i == closePressAnimId || i == nextPressAnimId) {
            GameFlow.showScreen(GameFlow.settingsScreen);
        } else if (i == infoPressAnimId) {
            openRestaurantPanel();
            this.boardRenderer.setAnimation(idleAnimId, true);
        } else if (i == dustbinPressAnimId) {
            dropSelectedFood();
            this.boardTimer.stop();
            this.pendingReset = false;
            pauseFoods();
            this.removeMode = true;
            this.boardRenderer.setAnimation(idleAnimId, true);
        } else if (i == infoEnterAnimId) {
            this.infoRenderer.setAnimation(infoIdleAnimId, true);
        } else if (i == infoExitAnimId) {
            this.panelOpen = false;
        }
    }

    /**
     * Sorts the inclusive range i to i2 in place by ascending drawOrder; equal orders can change
     * places. For drawOrders 110, 1000, 600, the pivot is 1000, the second and third entries swap,
     * and the result is 110, 600, 1000.
     */
    public void sortByDrawOrder(int i, int i2, ObjectList objectList) {
        int i3 = ((i2 - i) / 2) + i;
        int i5 = i;
        int i6 = i2;

        // The middle element is the pivot.
        GameEntity gameEntity = (GameEntity) objectList.get(i3);

        // Loop until the indices from both ends cross
        while (i5 <= i6) {

            // find an element on the left that is not below the pivot
            while (((GameEntity) objectList.get(i5)).drawOrder < gameEntity.drawOrder) {
                i5++;
            }

            // find an element on the right that is not above the pivot
            while (((GameEntity) objectList.get(i6)).drawOrder > gameEntity.drawOrder) {
                i6--;
            }

            // if we stopped before the indices crossed, swap
            if (i5 <= i6) {
                Collections.swap(objectList.items, i5, i6);
                i5++;
                i6--;
            }
        }

        // Recurse on the left portion
        if (i < i6) {
            sortByDrawOrder(i, i6, objectList);
        }

        // Recurse on the right portion
        if (i5 < i2) {
            sortByDrawOrder(i5, i2, objectList);
        }
    }

    /**
     * Rebuilds only the effect pool and the customer skeletons (with a new tutorial controller);
     * the board skeleton, tiles and grid are left untouched.
     */
    public void reloadAssets() {
        FoodMatchVFX.initVFXPool();
        loadCustomers();
    }

    @Override
    public void load() {
        FoodMatchVFX.deallocateVFXPool();
        this.allObjects = null;
        this.gridCells = null;
        this.boardRenderer = null;
        if (this.bgSkeleton != null) {
            this.bgSkeleton.dispose();
        }
        this.bgSkeleton = null;
        if (this.infoSkeleton != null) {
            this.infoSkeleton.dispose();
        }
        this.infoSkeleton = null;
        if (vfxSkeleton != null) {
            vfxSkeleton.dispose();
        }
        vfxSkeleton = null;
        this.firstHighlightCell = null;
        this.secondHighlightCell = null;
        this.boardCollision = null;
        this.gridTopLeftBone = null;
        this.gridBottomRightBone = null;
        if (this.notEnoughCoinsSkeleton != null) {
            this.notEnoughCoinsSkeleton.dispose();
        }
        this.notEnoughCoinsSkeleton = null;
        if (this.tileImage1 != null) {
            this.tileImage1.dispose();
        }
        this.tileImage1 = null;
        if (this.tileImage2 != null) {
            this.tileImage2.dispose();
        }
        this.tileImage2 = null;
        if (this.foodSkeleton != null) {
            this.foodSkeleton.dispose();
        }
        this.foodSkeleton = null;
        if (this.orderBubbleSkeleton != null) {
            this.orderBubbleSkeleton.dispose();
        }
        this.orderBubbleSkeleton = null;
        this.selectedCell = null;
        this.touchPoint = null;
        // The loop condition checks for null first, so load can run even if customers were never
        // loaded.
        for (int i = 0; this.customerSkeletons != null && i < this.customerSkeletons.size(); i++) {
            ((SkeletonLoader) this.customerSkeletons.get(i)).dispose();
        }
        this.customerSkeletons = null;
        this.customerManager = null;
        activeScreen = null;
        this.boardTimer = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.dispose();
        }
        this.backgroundImage = null;
        this.backgroundBone = null;
        this.rightEntities = null;
        this.leftEntities = null;
        this.costBone = null;
        this.barScaleBone = null;
        this.foodGeneratorBone = null;
        // Every skeleton still in the cache is disposed before the cache is dropped.
        Object[] keys = this.customerSkeletonCache.keys();
        for (Object obj : keys) {
            ((SkeletonLoader) this.customerSkeletonCache.get((java.lang.String) obj)).dispose();
        }
        this.customerSkeletonCache = null;
        this.infoRenderer = null;
        this.infoCollision = null;
        addCoinsButton = null;
        nextRestaurantButton = null;
        serveAllButton = null;
        this.visibleObjects = null;
        this.inputGate = null;
        if (this.unlockRewardSkeleton != null) {
            this.unlockRewardSkeleton.dispose();
        }
        this.unlockRewardSkeleton = null;
        if (this.restaurantUnlockSkeleton != null) {
            this.restaurantUnlockSkeleton.dispose();
        }
        this.restaurantUnlockSkeleton = null;
        this.cellStateMap = null;
    }

    /**
     * The food snaps back to its own cell's position and loses its touch offset. selectedCell is
     * cleared even when the cell is now empty.
     */
    public void dropSelectedFood() {
        if (this.selectedCell != null) {
            FlyingFood food = this.selectedCell.getFood();
            if (food != null) {
                Point point = food.position;
                Point point2 = this.selectedCell.position;
                point.setTo(point2);
                food.setFlyOffset(null);
            }
        }
        this.selectedCell = null;
    }

    @Override
    public void update2() {
        // activeScreen must be set before setupBoard, because the merge code in onTouchDrag
        // reaches the tutorial through it.
        activeScreen = this;
        setupBoard();
        this.boardRenderer.skeleton.setToSetupPose();
        // The enter animation replaces the idle animation setupBoard started; onAnimationComplete
        // returns to idle when it ends.
        this.boardRenderer.setAnimation(enterAnimId, false);
        float stars = ((float) this.restaurantState.getStars()) / ((float) this.restaurantState.index);
        // Sets the bar to its target immediately, so the easing in updateBarScale starts from the
        // correct value.
        this.barScaleBone.setScaleX(stars);
    }

    // While a highlight is active, every other cell is locked.
    public final boolean isCellLocked(ServingSpot servingSpot) {
        // With no highlight set nothing is locked. With only firstHighlightCell set, that cell is
        // open and every other cell is locked.
        return !((this.firstHighlightCell == null && this.secondHighlightCell == null) || (this.firstHighlightCell != null && servingSpot == this.firstHighlightCell) || (this.secondHighlightCell != null && servingSpot == this.secondHighlightCell));
    }

    @Override
    public void sendViewEvent() {
        try {
            EventParams eventParams = new EventParams();
            eventParams.put("ViewName", GameManager.currentCanvas.VIEW_NAME);
            eventParams.put("ScreenName", this.screenName);
            eventParams.put("level", LevelManager.getCurrentLevel().getName());
            eventParams.put("currency", "" + CoinManager.getTotalCoins());
            Analytics.logEvent("GameView", eventParams, false);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        try {
            EventParams eventParams2 = new EventParams();
            eventParams2.put("restaurant_name", this.restaurantState.restaurantId);
            eventParams2.put("servedCustomers", this.restaurantState.getStars());
            Analytics.logEvent("screenFoodMatchImpression", eventParams2, false);
        } catch (java.lang.Exception e2) {
            e2.printStackTrace();
        }
    }

    public void openRestaurantPanel() {
        // The selected food is returned to its cell first, so nothing is left attached to the
        // touch under the panel.
        dropSelectedFood();
        this.panelOpen = true;
        this.infoRenderer.setAnimation(infoEnterAnimId, false);
        // Two updates apply the enter animation's first pose before the panel is drawn.
        this.infoRenderer.update();
        this.infoRenderer.update();
    }

    @Override
    public void unload() {
        activeScreen = null;
    }

    public final void sortEntities(ObjectList objectList) {
        // The guard is needed because sortByDrawOrder reads the middle element even for an empty
        // range.
        if (objectList.size() > 0) {
            sortByDrawOrder(0, objectList.size() - 1, objectList);
        }
    }

    public void updateEntities() {
        // Pending additions and removals are applied before iterating, so the loop works on a
        // stable list.
        this.visibleObjects.clear();
        this.allObjects.flushAdditions();
        this.allObjects.flushRemovals();
        ObjectIterator iterator = this.allObjects.iterator();
        while (iterator.hasNext()) {
            GameEntity gameEntity = (GameEntity) iterator.next();
            // Entities that were not updated on the previous frame are woken up before this
            // frame's update.
            if (!gameEntity.wasUpdatedLastFrame()) {
                gameEntity.wakeUp();
            }
            gameEntity.updateEntity();
            // A removed entity is destroyed and dropped from allObjects in the same pass, so it is
            // never added to visibleObjects or drawn again.
            if (gameEntity.shouldRemove()) {
                gameEntity.destroy();
                iterator.remove();
            } else {
                this.visibleObjects.add(gameEntity);
            }
        }
        sortEntities(this.visibleObjects);
    }

    @Override
    public void onKey(int i) {
    }

    public final void saveCellState(ServingSpot servingSpot) {
        java.lang.String str;
        // The key is built as row-dash-column, matching the keys setupBoard reads back.
        java.lang.String str2 = servingSpot.index + "-" + servingSpot.slot;
        if (servingSpot.getFood() == null) {
            str = null;
        } else {
            str = servingSpot.getFood().foodName;
        }
        java.lang.String str3 = str;
        if (str3 == null) {
            if (this.cellStateMap.containsKey(str2)) {
                this.cellStateMap.remove(str2);
            }
        } else {
            this.cellStateMap.put(str2, str3);
        }
        // The save flag is set even when the entry did not change, so start rewrites the state
        // after every call.
        this.needsSave = true;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // The level is drawn first; the board itself is drawn in renderOverlay.
        GameFlow.drawLevel(polygonSpriteBatch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // Draw order: background layers and the coin HUD, the screen background, the board with
        // its entities, the shop badge, the debug buttons, the cost label, the info panel, and
        // finally the tutorial on top.
        paintBackgroundLayers(polygonSpriteBatch);
        drawBackground(polygonSpriteBatch);
        paintBoard(polygonSpriteBatch);
        QuickShop.renderBadgeOnly(polygonSpriteBatch);
        if (addCoinsButton != null) {
            addCoinsButton.render(polygonSpriteBatch);
        }
        if (serveAllButton != null) {
            serveAllButton.render(polygonSpriteBatch);
        }
        if (nextRestaurantButton != null) {
            nextRestaurantButton.render(polygonSpriteBatch);
        }
        // A full board makes the generator free, so the label shows FREE even when the price is
        // above zero.
        if (this.costConfig.count == 0 || this.isBoardFull) {
            GameConfig.greenFont.drawTextOnBone(polygonSpriteBatch, "FREE", this.costBone);
        } else {
            GameConfig.greenFont.drawTextOnBone(polygonSpriteBatch, "" + this.costConfig.count, this.costBone);
        }
        // The generator turns grey only when the board is not full and the coins cannot cover the
        // price.
        if (this.isBoardFull) {
            this.boardRenderer.skeleton.setAttachment("foodGenerator", "greenButton");
        } else if (CoinManager.getTotalCoins() < this.costConfig.count) {
            this.boardRenderer.skeleton.setAttachment("foodGenerator", "greyButton");
        } else {
            this.boardRenderer.skeleton.setAttachment("foodGenerator", "greenButton");
        }
        if (this.panelOpen) {
            Renderer.draw(polygonSpriteBatch, this.infoRenderer.skeleton);
            this.infoCollision.paint(polygonSpriteBatch, Point.ZERO);
        }
        this.inputGate.draw(polygonSpriteBatch);
    }

    @Override
    public void onTouchDown(int i, int i2, int i3) {
        // A touch going down moves the selected food to the touch point; if that food has
        // disappeared since it was selected, the selection is dropped instead.
        if (!this.panelOpen && !this.removeMode && this.selectedCell != null) {
            this.touchPoint.set(i2, i3);
            FlyingFood food = this.selectedCell.getFood();
            if (food == null) {
                dropSelectedFood();
            } else {
                food.setFlyOffset(this.touchPoint);
            }
        }
    }

    @Override
    public void onTouchUp(int i, int i2, int i3) {
        // While a tutorial popup shows, a released touch only advances the tutorial and reaches
        // nothing else.
        if (this.inputGate.isPopupShowing()) {
            this.inputGate.advanceToSecondStep();
        } else if (!this.panelOpen && (this.inputGate.serving || !this.inputGate.awaitingTap || this.inputGate.isTouchOnItem(i2, i3))) {
            if (this.selectedCell != null) {
                // A new release always drops any earlier selection first, so at most one food is
                // attached to the touch.
                dropSelectedFood();
            }
            if (!this.removeMode) {
                int i4 = 0;
                while (true) {
                    int i5 = i4;
                    if (i5 >= this.gridCells.size()) {
                        break;
                    }
                    ServingSpot servingSpot = (ServingSpot) this.gridCells.get(i5);
                    // The first unlocked cell with a food under the point becomes the selection,
                    // and that food takes the touch offset.
                    if (!isCellLocked(servingSpot)) {
                        FlyingFood food = servingSpot.getFood();
                        if (food != null && servingSpot.containsPoint(i2, i3)) {
                            this.selectedCell = servingSpot;
                            this.touchPoint.set(i2, i3);
                            food.setFlyOffset(this.touchPoint);
                            break;
                        }
                    }
                    i4 = i5 + 1;
                }
                // The debug buttons work only outside tutorial serving. Add coins grants 100000
                // coins, serve all completes every customer's bubble, and next rest completes the
                // restaurant and leaves the screen.
                if (!this.inputGate.serving) {
                    if (addCoinsButton != null && addCoinsButton.containsPoint(i2, i3)) {
                        CoinManager.addTotalCoins(100000);
                    }
                    if (serveAllButton != null && serveAllButton.containsPoint(i2, i3)) {
                        int i6 = 0;
                        while (true) {
                            int i7 = i6;
                            if (i7 >= this.customerManager.buildWaves.size()) {
                                break;
                            }
                            ((Customer) this.customerManager.buildWaves.get(i7)).bubble.completeAll();
                            i6 = i7 + 1;
                        }
                    }
                    if (nextRestaurantButton != null && nextRestaurantButton.containsPoint(i2, i3)) {
                        FoodMatchManager.completeRestaurant(this.restaurantState);
                        GameFlow.showScreen(GameFlow.settingsScreen);
                    }
                }
            }
        }
    }

    @Override
    public void onTouchDrag(int i, int i2, int i3) {
        if (this.panelOpen) {
            // With the panel open, a touch inside its bounding box while it is idle starts the
            // exit animation. Every other touch is swallowed until the panel closes.
            if (this.infoRenderer.currentAnimation == infoIdleAnimId && this.infoCollision.getBoxName(i2, i3).equals("boundingbox")) {
                this.infoRenderer.setAnimation(infoExitAnimId, false);
            }
            return;
        }
        if (this.selectedCell == null) {
            // With no selection, a tutorial waiting for a tap blocks touches that miss its item.
            if (this.inputGate.awaitingTap && !this.inputGate.isTouchOnItem(i2, i3)) {
                return;
            }
        }
        if (this.removeMode) {
            for (int i4 = 0; i4 < this.gridCells.size(); i4++) {
                ServingSpot servingSpot = (ServingSpot) this.gridCells.get(i4);
                // The first food under the point is flagged for removal, its cell is cleared and
                // saved, and dustbin mode continues until the grid is empty.
                if (servingSpot.getFood() != null && servingSpot.containsPoint(i2, i3)) {
                    AudioManager.playSfx(227, false);
                    servingSpot.getFood().setRemove(true);
                    servingSpot.setOccupant(null);
                    saveCellState(servingSpot);
                    if (countOccupiedCells() == 0) {
                        this.removeMode = false;
                    }
                    return;
                }
            }
            // A drag that hits no food ends dustbin mode and returns the foods to idle.
            this.removeMode = false;
            resumeFoods();
            return;
        }
        if (this.selectedCell != null) {
            FlyingFood food = this.selectedCell.getFood();
            if (food != null) {
                // A direct hit on a matching food merges first, then a near hit, then a drop on a cell.
                for (int i4 = 0; i4 < this.gridCells.size(); i4++) {
                    ServingSpot servingSpot = (ServingSpot) this.gridCells.get(i4);
                    if (servingSpot.UID != this.selectedCell.UID && !isCellLocked(servingSpot)) {
                        FlyingFood otherFood = servingSpot.getFood();
                        if (otherFood != null && otherFood.foodName.equals(food.foodName) && servingSpot.containsPoint(i2, i3)) {
                            java.lang.String localizedName = this.restaurantState.getLocalizedName(otherFood.foodName);
                            // getLocalizedName supplies the merged food's next stage name. A null
                            // result means the food is at its last stage, so this pass moves on
                            // and the drop pass below turns the pair into coins.
                            if (localizedName != null) {
                                // The dragged food is flagged for removal and its cell cleared,
                                // while the target food takes the next stage, so one food remains
                                // in the target cell.
                                food.setFlyOffset(null);
                                otherFood.setFoodAndEnter(localizedName);
                                this.selectedCell.setOccupant(null);
                                food.setRemove(true);
                                clearTimer();
                                GameEntity createVFX = FoodMatchVFX.createVFX(FoodMatchVFX.FOOD_MATCH_VFX, otherFood.position.x, otherFood.position.y, null);
                                if (createVFX != null) {
                                    createVFX.setDrawOrder(1000);
                                }
                                playMatchSound();
                                saveCellState(this.selectedCell);
                                saveCellState(servingSpot);
                                activeScreen.inputGate.resetStep();
                                dropSelectedFood();
                                return;
                            }
                        }
                    }
                }
                // A near hit uses isNearPoint on the same rules, so a drop just beside a matching
                // food still merges.
                for (int i5 = 0; i5 < this.gridCells.size(); i5++) {
                    ServingSpot servingSpot2 = (ServingSpot) this.gridCells.get(i5);
                    if (servingSpot2.UID != this.selectedCell.UID && !isCellLocked(servingSpot2)) {
                        FlyingFood nearFood = servingSpot2.getFood();
                        if (nearFood != null && nearFood.foodName.equals(food.foodName) && servingSpot2.isNearPoint(i2, i3)) {
                            java.lang.String localizedName2 = this.restaurantState.getLocalizedName(nearFood.foodName);
                            if (localizedName2 != null) {
                                food.setFlyOffset(null);
                                nearFood.setFoodAndEnter(localizedName2);
                                this.selectedCell.setOccupant(null);
                                food.setRemove(true);
                                clearTimer();
                                GameEntity createVFX2 = FoodMatchVFX.createVFX(FoodMatchVFX.FOOD_MATCH_VFX, nearFood.position.x, nearFood.position.y, null);
                                if (createVFX2 != null) {
                                    createVFX2.setDrawOrder(1000);
                                }
                                playMatchSound();
                                saveCellState(this.selectedCell);
                                saveCellState(servingSpot2);
                                activeScreen.inputGate.resetStep();
                                dropSelectedFood();
                                return;
                            }
                        }
                    }
                }
                // Drop pass: only the cell containing the point is considered, and its contents
                // decide between a move, a merge, a coin reward or a snap back.
                for (int i7 = 0; i7 < this.gridCells.size(); i7++) {
                    ServingSpot servingSpot3 = (ServingSpot) this.gridCells.get(i7);
                    if (servingSpot3.UID != this.selectedCell.UID && !isCellLocked(servingSpot3)) {
                        FlyingFood targetFood = servingSpot3.getFood();
                        if (servingSpot3.containsPoint(i2, i3)) {
                            // A drop on an empty cell moves the food there. The old cell is saved
                            // empty and the new one saved with the food, and the tutorial checks
                            // its second step.
                            if (targetFood == null) {
                                food.setFlyOffset(null);
                                servingSpot3.setOccupant(food);
                                food.position.setTo(servingSpot3.position);
                                this.selectedCell.setOccupant(null);
                                saveCellState(this.selectedCell);
                                saveCellState(servingSpot3);
                                dropSelectedFood();
                                activeScreen.inputGate.checkSecondStep();
                                return;
                            }
                            if (food.foodName.equals(targetFood.foodName)) {
                                java.lang.String localizedName3 = this.restaurantState.getLocalizedName(targetFood.foodName);
                                if (localizedName3 != null) {
                                    food.setFlyOffset(null);
                                    targetFood.setFoodAndEnter(localizedName3);
                                    this.selectedCell.setOccupant(null);
                                    food.setRemove(true);
                                    clearTimer();
                                    GameEntity createVFX3 = FoodMatchVFX.createVFX(FoodMatchVFX.FOOD_MATCH_VFX, targetFood.position.x, targetFood.position.y, null);
                                    if (createVFX3 != null) {
                                        createVFX3.setDrawOrder(1000);
                                    }
                                    playMatchSound();
                                    saveCellState(this.selectedCell);
                                    saveCellState(servingSpot3);
                                    activeScreen.inputGate.resetStep();
                                    dropSelectedFood();
                                    return;
                                }
                                // Two foods of the last stage turn into coins.
                                showCoinBurst(servingSpot3);
                                food.setRemove(true);
                                targetFood.setRemove(true);
                                this.selectedCell.setOccupant(null);
                                servingSpot3.setOccupant(null);
                                saveCellState(this.selectedCell);
                                saveCellState(servingSpot3);
                                dropSelectedFood();
                                return;
                            }
                            // A drop on a different food leaves both where they were, and the
                            // dragged food snaps back to its own cell.
                            dropSelectedFood();
                            return;
                        }
                    }
                }
            }
            // A drop that hits no unlocked cell, or a selection whose food is gone, returns the
            // food to its own cell.
            dropSelectedFood();
            return;
        }
        // While the tutorial serves, touches without a selection reach neither customers nor board
        // buttons.
        if (this.inputGate.serving) {
            return;
        }
        // Taps that the customer manager handles do not fall through to the board buttons.
        if (this.customerManager.handleTap(i2, i3)) {
            return;
        }
        java.lang.String p = this.boardCollision.getBoxName(i2, i3);
        if (p.equals("foodGeneratorBox")) {
            // A full board spawns for free and skips both the cooldown and the coin check.
            if (this.isBoardFull) {
                this.boardRenderer.setAnimation(generatorPressAnimId, false);
                spawnFoods();
                return;
            } else if (!this.boardCostFreeCheck.isRunning()) {
                this.boardCostFreeCheck.restart();
                boolean hasSpaceForFood = hasSpaceForFood();
                // With enough coins, the price is spent only when the foods actually spawn. For
                // example, with a price of 50 and 40 coins, the HUD screen opens instead and
                // nothing is spent.
                if (CoinManager.getTotalCoins() >= this.costConfig.count) {
                    // hasSpaceForFood returns true when too few cells are empty, so this branch
                    // shows the board-full effect and charges nothing.
                    if (hasSpaceForFood) {
                        AudioManager.setSoundLooping(152, false);
                        GameEntity createVFX5 = FoodMatchVFX.createVFX(FoodMatchVFX.BOARD_FULL, GameManager.screenWidth / 2, GameManager.screenHeight / 2, null);
                        if (createVFX5 != null) {
                            createVFX5.setDrawOrder(600);
                        }
                    } else {
                        this.boardRenderer.setAnimation(generatorPressAnimId, false);
                        spawnFoods();
                        CoinManager.spendTotalCoins(this.costConfig.count);
                        CoinManager.sendCurrencySink("foodMatchRestaurant_" + this.restaurantState.restaurantId, this.costConfig.count, LevelManager.getCurrentLevel().getIndex());
                        // The coin-minus effect appears at the position returned by
                        // QuickShop.placeBadge and shows the price spent.
                        Point placeBadge = QuickShop.placeBadge(new Point());
                        FoodMatchVFX createVFX4 = FoodMatchVFX.createVFX(FoodMatchVFX.COIN_MINUS, placeBadge.x, placeBadge.y, null);
                        if (createVFX4 != null) {
                            createVFX4.setText("-" + this.costConfig.count + "~");
                            createVFX4.setDrawOrder(1000);
                        }
                    }
                } else {
                    AudioManager.setSoundLooping(152, false);
                    GameFlow.showScreen(GameFlow.hudScreen);
                }
            } else {
                return;
            }
        } else if (p.equals("closeBox")) {
            // Each button press only starts its animation here; onAnimationComplete carries out
            // the action once the animation finishes.
            this.boardRenderer.setAnimation(closePressAnimId, false);
            sendCloseEvent();
        } else if (p.equals("nextBox")) {
            sendDinerButtonClick();
            this.boardRenderer.setAnimation(nextPressAnimId, false);
        } else if (p.equals("infoBox")) {
            this.boardRenderer.setAnimation(infoPressAnimId, false);
        } else if (p.equals("dustbinBox")) {
            this.boardRenderer.setAnimation(dustbinPressAnimId, false);
        }
    }
}
