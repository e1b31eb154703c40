/*
 * Runs a merge-and-serve board screen. A grid of slot cards, sized from two skeleton bones, holds
 * food cards that the player drags onto each other to turn into the next food in the restaurant's
 * chain, buys from a coin-priced generator, deletes in a bin mode, or hands to customers whose
 * order bubbles ask for them. onShow calls setupBoard, which builds the grid, restores saved foods
 * and starts the customer spawner; each onFrameUpdate then saves grid state, serves pending cards
 * and updates entities, and render draws them in draw order. Touch handlers start Spine press
 * animations, and onAnimationEvent performs the matching action once that animation reports back.
 * Every board change goes through syncCardState, which updates slotFoodMap and flags a save that
 * the next frame writes.
 */
package com.taltavik.newgameproject.foodmatch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.newgameproject.cafe.IGeneralListener;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.WaveEventPanel;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.util.Collections;

public class ScreenFoodMatch extends Screen
{
    /**
     * Set in onShow and cleared in onHide and deallocate; the merge paths in onTouchUp reach the
     * tutorial through it, so it must be set while touches are handled.
     */
    public static ScreenFoodMatch instance;

    /**
     * Animation IDs are looked up by name once, at class load; onAnimationEvent compares incoming
     * indices against them to decide which action a finished press animation triggers.
     */
    public static int enterAnim = PlatformService.getAnimationID("cafeMerge_enter");
    public static int idleAnim = PlatformService.getAnimationID("cafeMerge_idle");
    public static int generatorPressAnim = PlatformService.getAnimationID("cafeMerge_generatorPress");
    public static int closePressAnim = PlatformService.getAnimationID("cafeMerge_closePress");
    public static int nextPressAnim = PlatformService.getAnimationID("cafeMerge_nextPress");
    public static int infoPressAnim = PlatformService.getAnimationID("cafeMerge_infoPress");
    public static int dustbinPressAnim = PlatformService.getAnimationID("cafeMerge_dustbinPress");
    /**
     * The three info IDs drive infoSpine: enter plays once and is followed by a looping idle, and
     * a touch on the panel's bounding box during idle plays exit, whose completion closes the
     * panel.
     */
    public static int infoEnterAnim = PlatformService.getAnimationID("infoEnter");
    public static int infoExitAnim = PlatformService.getAnimationID("infoExit");
    public static int infoIdleAnim = PlatformService.getAnimationID("infoIdle");

    public FMRestaurantInfo restaurantInfo;
    public FMTutorialManager tutorial;
    public FMCustomerSpawner customerSpawner;
    public FMDifficultySet difficultySet;

    public SpineSkeleton bgSpine;
    public SkeletonResources bgResources;
    public CollisionSpine bgCollision;

    public SpineSkeleton infoSpine;
    public SkeletonResources infoResources;
    public CollisionSpine infoCollision;
    /**
     * While true, drags and touch-downs are ignored, touch-ups only serve to close the panel, and
     * the info skeleton is updated and drawn each frame.
     */
    public boolean infoOpen;

    public SkeletonResources foodResources;
    public SkeletonResources bubbleResources;

    /**
     * Static, unlike the other resources; each construction of the screen replaces it, and
     * deallocate disposes it.
     */
    public static SkeletonResources matchVfxResources;
    public SkeletonResources unlockResources;
    public SkeletonResources rewardResources;
    public SkeletonResources coinsResources;

    /**
     * Grid cells in column-major order, all rows of column 0 first, then column 1; entities holds
     * these cards as well as food cards and anything passed to addEntity.
     */
    public ArrayList slotCards;
    public ArrayList entities;
    /**
     * Rebuilt each frame by updateEntities from the entities that survived their update, sorted by
     * drawOrder; paintEntities splits it into backEntities for customers and otherEntities for
     * everything else.
     */
    public ArrayList frameEntities;
    public ArrayList backEntities;
    public ArrayList otherEntities;

    public Bitmap tileBitmapA;
    public Bitmap tileBitmapB;
    public Bitmap bgImage;

    public Bone bgBone;
    public Bone gridTopLeftBone;
    public Bone gridBottomRightBone;
    public Bone foodGeneratorBone;
    public Bone costBone;
    public Bone barScaleBone;

    /**
     * Created only in debug mode or on first launch; render and onTouchDown check each for null
     * before use.
     */
    public static Button addCoinsButton;
    public static Button nextRestButton;
    public static Button serveAllButton;

    /**
     * Started by a generator press when the generator is not locked; while it runs, further
     * presses are ignored, and onFrameUpdate stops it once tickFrame reports that it has expired.
     */
    public Timer generatorCooldown;
    /**
     * Restarted by every merge through resetServeTimer; when it fires, onFrameUpdate sets
     * servePending, so cards are served only after a gap of 0.5 timer units, the length set in
     * setupBoard, with no merge.
     */
    public Timer serveTimer;

    /**
     * Slot whose food card is being dragged; the food follows dragPoint, one shared Point moved by
     * onTouchDragged, until clearSelection snaps it back to this slot.
     */
    public FMSlotCard selectedCard;
    public Point dragPoint;

    /**
     * Number of food cards one generator press tries to place; isBoardNearlyFull compares the
     * count of empty slots against it, and setupBoard overwrites it from FoodMatchInfo.
     */
    public int spawnCount = 3;

    public boolean servePending;
    public boolean discardMode;
    public boolean initialized;
    /**
     * When true, a generator press spawns cards without charging coins or starting the cooldown,
     * the cost label reads FREE and the button keeps its green attachment; setupBoard resets it to
     * false.
     */
    public boolean generatorLocked;
    /**
     * When either is set, isCardLocked treats every other slot as locked, so only these one or two
     * slots can be picked up or dropped on; with both null, every slot is usable.
     */
    public FMSlotCard lockedCardA;
    public FMSlotCard lockedCardB;
    /**
     * Set whenever slotFoodMap changes; onFrameUpdate writes the grid state at most once per frame
     * and then clears it.
     */
    public boolean saveRequested;
    /**
     * Maps "row-column" keys, for example "2-1", to the name of the food in that slot; this is the
     * form in which the grid is saved.
     */
    public DictionaryKeyValue slotFoodMap;

    /**
     * Customer skeleton resources chosen by loadCustomerSkeletons; customerSkeletonCache keeps one
     * resource per path across reloads so unchanged skins are not loaded twice.
     */
    public ArrayList customerSkeletons;
    public DictionaryKeyValue customerSkeletonCache;

    public ScreenFoodMatch(GameView parentView)
    {
        // Resources are loaded at construction, before any onShow; setupBoard relies on the bones
        // and tile bitmaps found in initResources.
        super(561, parentView);
        initResources();
    }

    // ======================== RESOURCE INITIALIZATION ========================

    public final void initResources()
    {
        // The current restaurant supplies the base path for every per-restaurant asset below
        // through getImagePath, so it must be read first.
        restaurantInfo = FoodMatchInfo.getCurrentRestaurant();

        matchVfxResources = new SkeletonResources("Images/GUI/foodMatch/matchVFX_skeleton", 0.68f);
        FoodMatchVFX.initVFXPool();
        SoundManager.loadMergeSounds();

        String basePath = restaurantInfo.getImagePath();
        bgResources = new SkeletonResources(basePath + "/bg_skeleton", 0.68f);
        foodResources = new SkeletonResources(basePath + "/food_skeleton", 0.25f);

        bgSpine = new SpineSkeleton(this, bgResources);
        // Centering the background skeleton on screen puts the grid, generator and cost bones at
        // the screen coordinates that setupBoard and render use.
        bgSpine.skeleton.setX(GameManager.screenWidth / 2.0f);
        bgSpine.skeleton.setY(GameManager.screenHeight / 2.0f);

        // Bones are found by name: setupBoard reads the two grid bones to size the board, spawned
        // food starts at foodGeneratorBone, render draws the cost at costBone, and barScaleBone's
        // X scale shows customer progress.
        foodGeneratorBone = bgSpine.skeleton.findBone("foodGenerator");
        gridTopLeftBone = bgSpine.skeleton.findBone("gridTopLeft");
        gridBottomRightBone = bgSpine.skeleton.findBone("gridBottomRight");
        bgBone = bgSpine.skeleton.findBone("bg");
        costBone = bgSpine.skeleton.findBone("cost");
        barScaleBone = bgSpine.skeleton.findBone("barScale");
        // Hit boxes of the background skeleton; onTouchUp asks it which named box a release landed
        // in.
        bgCollision = new CollisionSpine(bgSpine.skeleton);

        tileBitmapA = new Bitmap(basePath + "/tile1.png");
        tileBitmapB = new Bitmap(basePath + "/tile2.png");
        bgImage = new Bitmap(basePath + "/bg.png");

        dragPoint = new Point();

        customerSkeletons = new ArrayList();
        customerSkeletonCache = new DictionaryKeyValue();
        // Must run after both customer collections exist; it also creates the tutorial manager,
        // which every later method uses.
        loadCustomerSkeletons();

        rewardResources = new SkeletonResources("Images/GUI/foodMatch/restaurantUnlockReward_skeleton", 0.5f);
        unlockResources = new SkeletonResources("Images/GUI/foodMatch/restaurantUnlock_skeleton", 0.8f);
        bubbleResources = new SkeletonResources("Images/GUI/foodMatch/orderBubble_skeleton", 0.8f);
        coinsResources = new SkeletonResources("Images/GUI/foodMatch/notEnoughCoins_skeleton", 0.8f);

        infoResources = new SkeletonResources(basePath + "/info_skeleton", 0.6f);
        infoSpine = new SpineSkeleton(this, infoResources);
        infoCollision = new CollisionSpine(infoSpine.skeleton);

        if (Game.isDebugMode || Game.isFirstLaunch)
        {
            // Buttons sit at 5% of screen width, each sized to its label width plus 10 and the
            // font height plus 25. On a 1000-pixel-high screen, yStep is 100, and the three
            // buttons sit at y = 100, 200 and 250.
            int yStep = (int)(GameManager.screenHeight * 0.1);
            addCoinsButton = Button.createButton(567, "ADD COINS", (int)(GameManager.screenWidth * 0.05f), yStep, Bitmap.gameFont.getWidth("ADD COINS") + 10, Bitmap.gameFont.getHeight() + 25);
            serveAllButton = Button.createButton(567, "SERVE ALL", (int)(GameManager.screenWidth * 0.05f), (int)(GameManager.screenHeight * 0.1f + yStep), Bitmap.gameFont.getWidth("SERVE ALL") + 10, Bitmap.gameFont.getHeight() + 25);
            nextRestButton = Button.createButton(567, "NEXT REST", (int)(GameManager.screenWidth * 0.05f), (int)(yStep + GameManager.screenHeight * 0.15f), Bitmap.gameFont.getWidth("NEXT REST") + 10, Bitmap.gameFont.getHeight() + 25);
        }

        initialized = true;
    }

    /**
     * Picks unusedLimit customer skins in sequence from the stored skin number, reuses cached
     * resources, disposes cached ones no longer picked, reverses the list, advances the stored
     * skin and creates a fresh tutorial manager.
     */
    public final void loadCustomerSkeletons()
    {
        // Starts as a copy holding every cached path; each path reused below is taken out, so
        // whatever remains afterwards has not been picked this time and is disposed.
        DictionaryKeyValue toRemove = customerSkeletonCache.copy();
        customerSkeletons.clear();

        int totalVariations = FoodMatchInfo.maxCustomerSkin;
        int skinIndex = FoodMatchInfo.getCustomerSkin();
        // Skin numbers are 1-based; a stored value above maxCustomerSkin wraps back to 1 and is
        // written back before being made 0-based.
        if (skinIndex > totalVariations)
        {
            skinIndex = 1;
        }
        FoodMatchInfo.setCustomerSkin(skinIndex);
        skinIndex--;

        for (int c = 0; c < FoodMatchInfo.unusedLimit; c++)
        {
            // Skins are chosen in sequence and wrap around. With maxCustomerSkin 4, a stored skin
            // of 3 and unusedLimit 3, skinIndex runs 2, 3, 4, which gives customer3, customer4 and
            // customer1.
            String path = "Images/GUI/foodMatch/customers/customer" + ((skinIndex % totalVariations) + 1) + "_skeleton";
            SkeletonResources res = (SkeletonResources) customerSkeletonCache.get(path);
            if (res == null)
            {
                res = new SkeletonResources(path, 0.25f);
                customerSkeletonCache.put(path, res);
            }
            else
            {
                toRemove.remove(path);
            }
            customerSkeletons.add(res);
            skinIndex++;
        }

        // Only resources that were not picked this time are disposed, and their paths are dropped
        // from the cache.
        Object[] unloadKeys = toRemove.keyArray();
        for (int i = 0; i < unloadKeys.length; i++)
        {
            String path = (String) unloadKeys[i];
            SkeletonResources res = (SkeletonResources) toRemove.get(path);
            if (res != null)
            {
                res.dispose();
            }
            customerSkeletonCache.remove(path);
        }

        // The resource list ends up in the reverse of the order in which the skins were chosen.
        customerSkeletons.reverse();
        FoodMatchInfo.advanceCustomerSkin();

        // A new tutorial manager is built on every load, so reloadResources replaces the tutorial
        // state as well as the skins.
        tutorial = new FMTutorialManager(this);
    }

    public void reloadResources()
    {
        FoodMatchVFX.initVFXPool();
        loadCustomerSkeletons();
    }

    // ======================== BOARD SETUP ========================

    public void setupBoard()
    {
        // The cooldown length comes from FoodMatchInfo.elapsedTime and spawnCount from
        // unusedCountA; both are read again each time the board is set up.
        generatorCooldown = new Timer(FoodMatchInfo.elapsedTime);
        spawnCount = FoodMatchInfo.unusedCountA;
        generatorLocked = false;
        infoOpen = false;

        playMusic();

        // The skeleton is reset to its setup pose, given the idle loop and updated before any bone
        // world positions are read, because the grid size below is measured from those positions;
        // bgCollision is refreshed so hit boxes match the pose.
        bgSpine.skeleton.setToSetupPose();
        bgSpine.setAnimationLoop(idleAnim, true);
        bgSpine.update();
        bgSpine.update();
        bgCollision.update();

        // The grid spans from the top-left to the bottom-right bone, and columns and rows count
        // the whole tiles that fit. A 700 by 500 area with 100-pixel tiles gives 7 columns and 5
        // rows, with any fraction truncated.
        float wd = gridBottomRightBone.getWorldX() - gridTopLeftBone.getWorldX();
        float hg = gridBottomRightBone.getWorldY() - gridTopLeftBone.getWorldY();
        float centerX = gridTopLeftBone.getWorldX() + wd / 2.0f;
        float centerY = gridTopLeftBone.getWorldY() + hg / 2.0f;

        int numCols = (int)(wd / tileBitmapA.getWidth());
        int numRows = (int)(hg / tileBitmapA.getHeight());

        // Utility.spacedPositions takes the area center, a count and the tile size, and returns
        // one coordinate per column or per row.
        float[] colX = Utility.spacedPositions(centerX, numCols, tileBitmapA.getWidth());
        float[] rowY = Utility.spacedPositions(centerY, numRows, tileBitmapA.getHeight());

        infoOpen = false;
        entities = new ArrayList();
        slotCards = new ArrayList();
        frameEntities = new ArrayList();

        // flip counts cells in column-major order and is raised before use, so the first cell gets
        // tileBitmapB and tiles alternate from there. With an odd row count the pattern checkers
        // across columns; with an even count, every column repeats the same sequence.
        int flip = 0;
        for (int col = 0; col < colX.length; col++)
        {
            for (int row = 0; row < rowY.length; row++)
            {
                flip++;
                Bitmap tile = (flip % 2 == 0) ? tileBitmapA : tileBitmapB;
                FMSlotCard card = new FMSlotCard(colX[col], rowY[row], tile);
                // Row and column form the "row-column" key that links a slot to its saved food in
                // slotFoodMap.
                card.row = row;
                card.column = col;
                entities.add(card);
                slotCards.add(card);
            }
        }

        // The tutorial starts before saved state is read: while it is active, the saved grid is
        // not restored and no save is requested here.
        tutorial.start();

        slotFoodMap = new DictionaryKeyValue();
        if (!tutorial.active)
        {
            // Grid state is stored with "[", "]" and "@" in place of "{", "}" and "="; these
            // replacements swap them back for parseComma and undo the encoding done in
            // onFrameUpdate.
            String stateStr = restaurantInfo.getGridState();
            stateStr = stateStr.replace("[", "{");
            stateStr = stateStr.replace("]", "}");
            stateStr = stateStr.replace("@", "=");
            DictionaryKeyValue savedState = DictionaryKeyValue.parseComma(stateStr);

            for (int s = 0; s < slotCards.size(); s++)
            {
                FMSlotCard card = (FMSlotCard) slotCards.get(s);
                String key = card.row + "-" + card.column;
                if (savedState.containsKey(key))
                {
                    String foodName = (String) savedState.get(key);
                    // Saved names missing from this restaurant's food list are skipped, so those
                    // slots start empty and drop out of the stored state on the next save.
                    if (restaurantInfo.containsFoodName(foodName))
                    {
                        FMFoodCard food = new FMFoodCard(card.position, foodResources);
                        food.enterWithFood(foodName);
                        card.setFoodCard(food);
                        entities.add(food);
                        slotFoodMap.put(key, foodName);
                    }
                }
            }
            // Requesting a save rewrites the stored state from slotFoodMap, which now holds only
            // the entries that were restored.
            saveRequested = true;
        }

        // Every entity gets createdAllObjects before any entity gets createdAllObjects2; the two
        // loops keep that two-pass order.
        for (int a = 0; a < entities.size(); a++)
        {
            ((GameEntity) entities.get(a)).createdAllObjects();
        }
        for (int a = 0; a < entities.size(); a++)
        {
            ((GameEntity) entities.get(a)).createdAllObjects2();
        }

        backEntities = new ArrayList();
        otherEntities = new ArrayList();

        // Difficulty, which includes the generator cost, is chosen from the player's coin total at
        // the moment the board is set up.
        difficultySet = restaurantInfo.getDifficultySet(ScoreManager.getTotalCoins());
        customerSpawner = new FMCustomerSpawner(this);
        customerSpawner.startSpawning();

        // resetServeTimer starts this timer after each merge; onFrameUpdate ticks it.
        serveTimer = new Timer(0.5f);
        tutorial.setupDemoCards();
    }

    // ======================== UPDATE ========================

    @Override
    public void onFrameUpdate()
    {
        ViewGameplay2.getInstance().gamePlayInfo.updateTimers();
        tutorial.update();

        // State is written before the popup check, so a board change is still saved on frames
        // where a tutorial popup blocks everything below.
        if (saveRequested)
        {
            String stateStr = DictionaryKeyValue.toStringComma(slotFoodMap);
            stateStr = stateStr.replace("{", "[");
            stateStr = stateStr.replace("}", "]");
            stateStr = stateStr.replace("=", "@");
            restaurantInfo.setGridState(stateStr);
            saveRequested = false;
        }

        // While a tutorial popup is showing, nothing below runs: no serving, timers, spawner or
        // entity updates, and the background skeleton stays frozen.
        if (tutorial.isPopupActive())
        {
            return;
        }

        // An expired serve timer and a call to queueServe both lead to the same serve pass through
        // servePending.
        if (serveTimer.tickFrame())
        {
            servePending = true;
            serveTimer.stop();
        }

        if (servePending)
        {
            serveCardsToCustomers();
            serveTimer.stop();
            servePending = false;
        }

        if (generatorCooldown.tickFrame())
        {
            generatorCooldown.stop();
        }

        // updateEntities rebuilds frameEntities and removes finished entities, and paintEntities
        // draws from that list.
        customerSpawner.updateSpawner();
        updateEntities();

        if (infoOpen)
        {
            // Integer division places the info skeleton at the screen center; it is updated only
            // while the panel is open.
            infoSpine.skeleton.setX(GameManager.screenWidth / 2);
            infoSpine.skeleton.setY(GameManager.screenHeight / 2);
            infoSpine.update();
            infoCollision.update();
        }

        // The close button shows the "gamePlay" attachment once FoodMatchInfo.initialized is true,
        // and "closeButton" otherwise. Spine's setAttachment throws when the slot or attachment is
        // missing; the catch swallows that, so the frame continues.
        try
        {
            if (FoodMatchInfo.initialized)
            {
                bgSpine.skeleton.setAttachment("closeButton", "gamePlay");
            }
            else
            {
                bgSpine.skeleton.setAttachment("closeButton", "closeButton");
            }
        }
        catch (Exception e)
        {
        }

        bgSpine.update();
        bgCollision.update();
    }

    // ======================== RENDERING ========================

    @Override
    public void render(PolygonSpriteBatch batch)
    {
        // Draw order: chef, wave panel and coin HUD first, then the background, customers, the
        // background skeleton and other entities, and finally the money HUD, the extra buttons,
        // the cost text, the info panel and the tutorial on top.
        paintOverlays(batch);
        renderBackground(batch);
        paintEntities(batch);

        QuickShop.renderMoneyHudAtPoint(batch);

        if (addCoinsButton != null)
        {
            addCoinsButton.paint(batch);
        }
        if (serveAllButton != null)
        {
            serveAllButton.paint(batch);
        }
        if (nextRestButton != null)
        {
            nextRestButton.paint(batch);
        }

        // The label reads FREE when the cost is zero or the generator is locked; otherwise it
        // shows the numeric cost.
        if (difficultySet.cost == 0 || generatorLocked)
        {
            Game.greenFont.drawCenteredAtBone(batch, "" + "FREE", costBone);
        }
        else
        {
            Game.greenFont.drawCenteredAtBone(batch, "" + difficultySet.cost, costBone);
        }

        // The background skeleton has already been drawn in paintEntities, so the generator
        // attachment chosen here shows from the next frame. Grey means the player has fewer coins
        // than the cost, the same test that opens the not-enough-coins screen in onTouchUp.
        if (generatorLocked)
        {
            bgSpine.skeleton.setAttachment("foodGenerator", "greenButton");
        }
        else if (ScoreManager.getTotalCoins() < difficultySet.cost)
        {
            bgSpine.skeleton.setAttachment("foodGenerator", "greyButton");
        }
        else
        {
            bgSpine.skeleton.setAttachment("foodGenerator", "greenButton");
        }

        if (infoOpen)
        {
            SpineSkeleton.drawAtOrigin(batch, infoSpine.skeleton);
            infoCollision.paint(batch, Point.ZERO);
        }

        tutorial.paint(batch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch)
    {
        GamePlayInfo.drawPolygonMap(batch);
    }

    // ======================== TOUCH INPUT ========================

    @Override
    public void onTouchDragged(int pointer, int x, int y)
    {
        // Dragging only moves the shared dragPoint that the selected food follows, and does
        // nothing while the info panel is open or in discard mode.
        if (infoOpen)
        {
            return;
        }
        if (discardMode)
        {
            return;
        }
        if (selectedCard != null)
        {
            dragPoint.set(x, y);
            FMFoodCard food = selectedCard.getFoodCard();
            // If the selected slot has lost its food during the drag, for instance to
            // serveCardsToCustomers, the selection is dropped.
            if (food == null)
            {
                clearSelection();
            }
            else
            {
                food.setFollowPoint(dragPoint);
            }
        }
    }

    /**
     * A release is handled in priority order: closing the info panel, tutorial gating, discard
     * mode, dropping a dragged food, and finally customer touches and background buttons.
     */
    @Override
    public void onTouchUp(int pointer, int x, int y)
    {
        if (infoOpen)
        {
            // The panel closes only from its idle loop, so taps during the enter or exit
            // animation, or outside the bounding box, do nothing.
            if (infoSpine.currentAnimation == infoIdleAnim)
            {
                String bone = infoCollision.getCollidingBoxName(x, y);
                if (bone.equals("boundingbox"))
                {
                    infoSpine.setAnimationLoop(infoExitAnim, false);
                }
            }
            return;
        }

        // While the tutorial waits for input, a release away from its hand target is ignored
        // unless a card is being dragged.
        if (selectedCard == null && tutorial.awaitingInput && !tutorial.isHandHit(x, y))
        {
            return;
        }

        if (discardMode)
        {
            // In discard mode, a release on an occupied slot removes its food, plays sound 227 and
            // records the empty slot. The mode stays on for further deletions until the board is
            // empty; a release anywhere else leaves the mode and puts foods back to idle.
            for (int c = 0; c < slotCards.size(); c++)
            {
                FMSlotCard slot = (FMSlotCard) slotCards.get(c);
                if (slot.getFoodCard() != null)
                {
                    if (slot.containsPoint(x, y))
                    {
                        SoundManager.playSoundEffect(227, false);
                        slot.getFoodCard().setRemove(true);
                        slot.setFoodCard(null);
                        syncCardState(slot);

                        if (countOccupiedSlots() == 0)
                        {
                            discardMode = false;
                        }
                        return;
                    }
                }
            }

            discardMode = false;
            resumeFoodCards();
            return;
        }

        // A drop tries three passes in order: an exact hit on a matching food, a hit within a
        // margin on a matching food, and then an exact hit on any slot. The first two passes only
        // merge; the third also moves a food into an empty slot or clears a top-tier pair.
        if (selectedCard != null)
        {
            FMFoodCard sourceFood = selectedCard.getFoodCard();
            if (sourceFood == null)
            {
                clearSelection();
                return;
            }

            for (int a = 0; a < slotCards.size(); a++)
            {
                FMSlotCard slot = (FMSlotCard) slotCards.get(a);
                // The source slot and slots that isCardLocked reports as locked are never drop
                // targets.
                if ((slot.UID == selectedCard.UID) || isCardLocked(slot))
                {
                    continue;
                }

                FMFoodCard targetFood = slot.getFoodCard();
                if (targetFood == null)
                {
                    continue;
                }

                // Merge: the target food becomes the next alias in the chain, and the source food
                // is removed. A null from getNextAlias marks the top tier; this pass skips such
                // foods and leaves them to the third pass.
                if (targetFood.foodName.equals(sourceFood.foodName) && slot.containsPoint(x, y))
                {
                    String upgraded = restaurantInfo.getNextAlias(targetFood.foodName);
                    if (upgraded != null)
                    {
                        sourceFood.setFollowPoint(null);
                        targetFood.enterWithFood(upgraded);
                        selectedCard.setFoodCard(null);
                        sourceFood.setRemove(true);

                        // Each merge restarts the serve timer, so serving waits until the player
                        // stops merging.
                        resetServeTimer();
                        GameEntity vfx = FoodMatchVFX.createVFX(FoodMatchVFX.FOOD_MATCH_VFX, targetFood.position.x, targetFood.position.y, null);
                        if (vfx != null)
                        {
                            vfx.setDrawOrder(1000);
                        }
                        playMergeSound();
                        syncCardState(selectedCard);
                        syncCardState(slot);

                        // Each merge may move the tutorial forward one step.
                        ScreenFoodMatch.instance.tutorial.advanceStep();
                        clearSelection();
                        return;
                    }
                }
            }

            // Pass two uses containsPointWithMargin, so a near miss still merges when no matching
            // slot was hit exactly.
            for (int z = 0; z < slotCards.size(); z++)
            {
                FMSlotCard slot = (FMSlotCard) slotCards.get(z);
                if ((slot.UID == selectedCard.UID) || isCardLocked(slot))
                {
                    continue;
                }

                FMFoodCard targetFood = slot.getFoodCard();
                if (targetFood == null)
                {
                    continue;
                }

                if (targetFood.foodName.equals(sourceFood.foodName) && slot.containsPointWithMargin(x, y))
                {
                    String upgraded = restaurantInfo.getNextAlias(targetFood.foodName);
                    if (upgraded != null)
                    {
                        sourceFood.setFollowPoint(null);
                        targetFood.enterWithFood(upgraded);
                        selectedCard.setFoodCard(null);
                        sourceFood.setRemove(true);

                        resetServeTimer();
                        GameEntity vfx = FoodMatchVFX.createVFX(FoodMatchVFX.FOOD_MATCH_VFX, targetFood.position.x, targetFood.position.y, null);
                        if (vfx != null)
                        {
                            vfx.setDrawOrder(1000);
                        }
                        playMergeSound();
                        syncCardState(selectedCard);
                        syncCardState(slot);

                        ScreenFoodMatch.instance.tutorial.advanceStep();
                        clearSelection();
                        return;
                    }
                }
            }

            // Pass three takes exact hits only, and the first unlocked slot hit ends the touch
            // whatever that slot holds.
            for (int i = 0; i < slotCards.size(); i++)
            {
                FMSlotCard slot = (FMSlotCard) slotCards.get(i);
                if ((slot.UID == selectedCard.UID) || isCardLocked(slot))
                {
                    continue;
                }

                FMFoodCard targetFood = slot.getFoodCard();
                if (!slot.containsPoint(x, y))
                {
                    continue;
                }

                // Empty target: the food moves over, its position snaps to the slot and both slots
                // are synced; clearSelection then finds no food in the old slot, so nothing snaps
                // back.
                if (targetFood == null)
                {
                    sourceFood.setFollowPoint(null);
                    slot.setFoodCard(sourceFood);
                    sourceFood.position.copyFrom(slot.position);
                    selectedCard.setFoodCard(null);

                    syncCardState(selectedCard);
                    syncCardState(slot);

                    clearSelection();
                    ScreenFoodMatch.instance.tutorial.showSwipeHint();
                    return;
                }
                else if (sourceFood.foodName.equals(targetFood.foodName))
                {
                    String upgraded = restaurantInfo.getNextAlias(targetFood.foodName);
                    if (upgraded != null)
                    {
                        sourceFood.setFollowPoint(null);
                        targetFood.enterWithFood(upgraded);
                        selectedCard.setFoodCard(null);
                        sourceFood.setRemove(true);

                        resetServeTimer();
                        GameEntity vfx = FoodMatchVFX.createVFX(FoodMatchVFX.FOOD_MATCH_VFX, targetFood.position.x, targetFood.position.y, null);
                        if (vfx != null)
                        {
                            vfx.setDrawOrder(1000);
                        }
                        playMergeSound();
                        syncCardState(selectedCard);
                        syncCardState(slot);

                        ScreenFoodMatch.instance.tutorial.advanceStep();
                        clearSelection();
                        return;
                    }
                    else
                    {
                        // Top-tier pair: both foods are removed and the player earns
                        // restaurantInfo.levelIndex coins. awardMergeBonus reads the target slot's
                        // food name, so it has to run before the slot is emptied.
                        awardMergeBonus(slot);
                        sourceFood.setRemove(true);
                        targetFood.setRemove(true);
                        selectedCard.setFoodCard(null);
                        slot.setFoodCard(null);
                        syncCardState(selectedCard);
                        syncCardState(slot);

                        clearSelection();
                        return;
                    }
                }

                // A hit on a different food cancels the drag, and clearSelection returns the food
                // to its own slot.
                clearSelection();
                return;
            }
            // A release over no unlocked slot also sends the food back.
            clearSelection();
            return;
        }

        // During the tutorial's swipe-merge step, a release with no drag goes no further.
        if (tutorial.swipeMergeShown)
        {
            return;
        }

        // Customers get the touch before the background buttons, and a touch they handle stops
        // here.
        if (customerSpawner.handleTouch(x, y))
        {
            return;
        }

        String bone = bgCollision.getCollidingBoxName(x, y);

        // A locked generator spawns at once, with no cost and no cooldown. Otherwise a press
        // counts only while the cooldown is idle, and it starts the cooldown even when the
        // purchase then fails for lack of coins or space.
        if (bone.equals("foodGeneratorBox"))
        {
            if (generatorLocked)
            {
                bgSpine.setAnimationLoop(generatorPressAnim, false);
                spawnFoodCards();
            }
            else if (!generatorCooldown.isRunning())
            {
                generatorCooldown.start();

                // The board counts as full when fewer empty slots remain than spawnCount. With
                // spawnCount 3 and 2 empty slots, the press shows the board-full effect and
                // charges nothing.
                boolean isFull = isBoardNearlyFull();
                if (ScoreManager.getTotalCoins() < difficultySet.cost)
                {
                    SoundManager.setLooping(152, false);
                    GamePlayInfo.showScreen(GamePlayInfo.screenFoodMatchNotEnoughCoins);
                }
                else if (isFull)
                {
                    SoundManager.setLooping(152, false);
                    GameEntity vfx = FoodMatchVFX.createVFX(FoodMatchVFX.BOARD_FULL, GameManager.screenWidth / 2, GameManager.screenHeight / 2, null);
                    if (vfx != null)
                    {
                        vfx.setDrawOrder(600);
                    }
                }
                else
                {
                    bgSpine.setAnimationLoop(generatorPressAnim, false);

                    spawnFoodCards();

                    // Coins are taken after spawning, a currency-sink analytics event tagged with
                    // the restaurant id and level name is sent, and a floating minus label appears
                    // at the money HUD position.
                    ScoreManager.removeTotalCoins(difficultySet.cost);
                    ScoreManager.sendCurrencySinkEvent("foodMatchRestaurant_" + restaurantInfo.restaurantId, difficultySet.cost, LevelInfo.getCurrentLevel().getLevelName());

                    Point pt = QuickShop.positionOverlay(new Point());
                    FoodMatchVFX feedbackVfx = FoodMatchVFX.createVFX(FoodMatchVFX.COIN_MINUS, pt.x, pt.y, null);
                    if (feedbackVfx != null)
                    {
                        feedbackVfx.setText("-" + difficultySet.cost + "~");
                        feedbackVfx.setDrawOrder(1000);
                    }
                }
            }
        }
        else if (bone.equals("closeBox"))
        {
            // Close and next only start their press animation here; the screen transition happens
            // in onAnimationEvent once that animation reports back.
            bgSpine.setAnimationLoop(closePressAnim, false);
            trackClosePress();
        }
        else if (bone.equals("nextBox"))
        {
            trackDinerButton();
            bgSpine.setAnimationLoop(nextPressAnim, false);
        }
        else if (bone.equals("infoBox"))
        {
            // Info and dustbin also act only when their press animation reports back through
            // onAnimationEvent.
            bgSpine.setAnimationLoop(infoPressAnim, false);
        }
        else if (bone.equals("dustbinBox"))
        {
            bgSpine.setAnimationLoop(dustbinPressAnim, false);
        }
    }

    @Override
    public void onTouchDown(int pointer, int x, int y)
    {
        // Any touch while a tutorial popup is showing moves the tutorial to its swipe step and is
        // used up.
        if (tutorial.isPopupActive())
        {
            tutorial.proceedToSwipeStep();
            return;
        }

        if (infoOpen)
        {
            return;
        }

        // Until the swipe-merge step is shown, a touch away from the tutorial hand is ignored
        // while the tutorial awaits input.
        if (!tutorial.swipeMergeShown && tutorial.awaitingInput && !tutorial.isHandHit(x, y))
        {
            return;
        }

        // A new touch clears any earlier selection before a new card is picked.
        if (selectedCard != null)
        {
            clearSelection();
        }

        if (discardMode)
        {
            return;
        }

        // Picks the first unlocked, occupied slot under the touch and attaches its food to
        // dragPoint.
        for (int x_ = 0; x_ < slotCards.size(); x_++)
        {
            FMSlotCard slot = (FMSlotCard) slotCards.get(x_);
            if (isCardLocked(slot))
            {
                continue;
            }

            FMFoodCard food = slot.getFoodCard();
            if (food == null)
            {
                continue;
            }

            if (slot.containsPoint(x, y))
            {
                selectedCard = slot;
                dragPoint.set(x, y);
                food.setFollowPoint(dragPoint);
                break;
            }
        }

        if (tutorial.swipeMergeShown)
        {
            return;
        }

        // The three extra buttons exist only when initResources created them: one adds 100000
        // coins, one refreshes every customer's order bubble, and one selects this restaurant and
        // starts the transition back to the game.
        if (addCoinsButton != null && addCoinsButton.contains(x, y))
        {
            ScoreManager.addTotalCoins(100000);
        }

        if (serveAllButton != null && serveAllButton.contains(x, y))
        {
            for (int s = 0; s < customerSpawner.activeCustomers.size(); s++)
            {
                FMCustomer c = (FMCustomer) customerSpawner.activeCustomers.get(s);
                c.orderBubble.refreshOrders();
            }
        }

        if (nextRestButton != null && nextRestButton.contains(x, y))
        {
            FoodMatchInfo.selectRestaurant(restaurantInfo);
            GamePlayInfo.showScreen(GamePlayInfo.screenFoodMatchToGameTransition);
        }
    }

    // ======================== ANIMATION CALLBACKS ========================

    /** An animation has ended: the next step is chosen in onAnimationEvent. */
    @Override
    public void onAnimationComplete(int animIndex)
    {
        onAnimationEvent(animIndex);
    }

    @Override
    public void onAnimationEvent(int animIndex)
    {
        if (animIndex == enterAnim)
        {
            bgSpine.setAnimationLoop(idleAnim, true);
            // Finishing the enter animation starts the idle loop and clears showingInLevel.
            FoodMatchInfo.showingInLevel = false;
        }
        else if (animIndex == generatorPressAnim)
        {
            bgSpine.setAnimationLoop(idleAnim, true);
        }
        else if (animIndex == closePressAnim || animIndex == nextPressAnim)
        {
            GamePlayInfo.showScreen(GamePlayInfo.screenFoodMatchToGameTransition);
        }
        else if (animIndex == infoPressAnim)
        {
            openInfoPanel();
            bgSpine.setAnimationLoop(idleAnim, true);
        }
        else if (animIndex == dustbinPressAnim)
        {
            // Discard mode cancels any drag and any pending serve, so no card is served while the
            // player deletes, and then switches every food to its delete animation.
            clearSelection();
            serveTimer.stop();
            servePending = false;

            pauseFoodCards();
            discardMode = true;
            bgSpine.setAnimationLoop(idleAnim, true);
        }
        else if (animIndex == infoEnterAnim)
        {
            infoSpine.setAnimationLoop(infoIdleAnim, true);
        }
        else if (animIndex == infoExitAnim)
        {
            // infoOpen stays true through the exit animation, so input remains blocked until that
            // animation finishes.
            infoOpen = false;
        }
    }

    public void onChildEvent(int childEvent)
    {
    }

    public void onAnimationLoop(int animIndex)
    {
    }

    @Override
    public void onEventStarted(String eventName)
    {
    }

    @Override
    public void onExternalCommand(int command, int transitionTime, String[] commandData)
    {
    }

    // ======================== LIFECYCLE ========================

    @Override
    public void onShow()
    {
        instance = this;
        setupBoard();
        // setupBoard left the idle loop running; the skeleton is reset to its setup pose again so
        // the enter animation starts from a clean pose.
        bgSpine.skeleton.setToSetupPose();
        bgSpine.setAnimationLoop(enterAnim, false);

        // The bar is set to served divided by target with no easing; 3 of 12 customers gives an X
        // scale of 0.25. Because this is float division, a target of zero gives Infinity, or NaN
        // when nothing has been served.
        float targetProgress = (float) restaurantInfo.getCustomersServed() / restaurantInfo.customersTarget;
        barScaleBone.setScaleX(targetProgress);
    }

    public void updateBarScale()
    {
        // Each call closes 10% of the gap to the target: from 0.25 toward 0.5, the values run
        // 0.275 and then 0.2975. It reads the bone's world X scale but sets its local X scale, and
        // the two agree only while parent bones are unscaled.
        float targetProgress = (float) restaurantInfo.getCustomersServed() / restaurantInfo.customersTarget;
        float currentProgress = barScaleBone.getWorldScaleX();
        barScaleBone.setScaleX(Utility.lerp(currentProgress, targetProgress, 0.1f));
    }

    @Override
    public void onHide()
    {
        instance = null;
    }

    public void onAddedToStage()
    {
    }

    public void openInfoPanel()
    {
        clearSelection();
        infoOpen = true;
        infoSpine.setAnimationLoop(infoEnterAnim, false);
        infoSpine.update();
        infoSpine.update();
    }

    @Override
    public void deallocate()
    {
        // Disposes the owned bitmaps and skeleton resources and nulls references; setupBoard needs
        // the tile bitmaps and bones, so the board cannot be built again afterwards on this
        // instance.
        FoodMatchVFX.deallocateVFXPool();

        entities = null;
        slotCards = null;
        bgSpine = null;

        if (bgResources != null)
        {
            bgResources.dispose();
        }
        bgResources = null;

        if (infoResources != null)
        {
            infoResources.dispose();
        }
        infoResources = null;

        // matchVfxResources is static, so this clears it for every instance.
        if (matchVfxResources != null)
        {
            matchVfxResources.dispose();
        }
        matchVfxResources = null;

        lockedCardA = null;
        lockedCardB = null;
        bgCollision = null;
        gridTopLeftBone = null;
        gridBottomRightBone = null;

        if (coinsResources != null)
        {
            coinsResources.dispose();
        }
        coinsResources = null;

        if (tileBitmapA != null)
        {
            tileBitmapA.dispose();
        }
        tileBitmapA = null;

        if (tileBitmapB != null)
        {
            tileBitmapB.dispose();
        }
        tileBitmapB = null;

        if (foodResources != null)
        {
            foodResources.dispose();
        }
        foodResources = null;

        if (bubbleResources != null)
        {
            bubbleResources.dispose();
        }
        bubbleResources = null;

        selectedCard = null;
        dragPoint = null;

        customerSkeletons = null;
        customerSpawner = null;

        instance = null;

        serveTimer = null;

        if (bgImage != null)
        {
            bgImage.dispose();
        }
        bgImage = null;

        bgBone = null;
        backEntities = null;
        otherEntities = null;

        restaurantInfo = null;
        difficultySet = null;
        costBone = null;
        barScaleBone = null;
        foodGeneratorBone = null;

        // Customer skeletons are disposed through the cache, which holds every resource that
        // customerSkeletons lists.
        Object[] keys = customerSkeletonCache.keyArray();
        for (int i = 0; i < keys.length; i++)
        {
            ((SkeletonResources) customerSkeletonCache.get((String) keys[i])).dispose();
        }
        customerSkeletonCache = null;
        infoSpine = null;
        infoCollision = null;
        addCoinsButton = null;
        nextRestButton = null;
        serveAllButton = null;
        frameEntities = null;
        tutorial = null;

        if (rewardResources != null)
        {
            rewardResources.dispose();
        }
        rewardResources = null;

        if (unlockResources != null)
        {
            unlockResources.dispose();
        }
        unlockResources = null;
        slotFoodMap = null;
    }

    @Override
    public void onActivate()
    {
        // The two analytics events each have their own try, so a failure in the first does not
        // stop the second from being logged.
        try
        {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("ViewName", GameManager.currentView.viewName);
            params.put("ScreenName", screenName);
            params.put("level", LevelInfo.getCurrentLevel().getLevelName());
            params.put("currency", "" + ScoreManager.getTotalCoins());
            AnalyticsManager.logEvent("GameView", params, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            DictionaryKeyValue analyticsParams = new DictionaryKeyValue();
            analyticsParams.put("restaurant_name", restaurantInfo.restaurantId);
            analyticsParams.put("servedCustomers", restaurantInfo.getCustomersServed());
            AnalyticsManager.logEvent("screenFoodMatchImpression", analyticsParams, false);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * The entity joins the list that updateEntities walks each frame; it is dropped there once
     * shouldRemove returns true.
     */
    public void addEntity(GameEntity entity)
    {
        entities.add(entity);
    }

    // ======================== INTERNAL LOGIC ========================

    public final void resetServeTimer()
    {
        serveTimer.start();
    }

    public final void trackDinerButton()
    {
        DictionaryKeyValue params = new DictionaryKeyValue();
        // The button type depends on the same flag that picks the close-button attachment in
        // onFrameUpdate.
        if (FoodMatchInfo.initialized)
        {
            params.put("buttonType", "diner");
        }
        else
        {
            params.put("buttonType", "skip");
        }

        try
        {
            AnalyticsManager.logEvent("dinerBtnClick", params, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void trackClosePress()
    {
        try
        {
            DictionaryKeyValue eventData = new DictionaryKeyValue();
            AnalyticsManager.logEvent("CLOSE_BTN_PRESS", eventData, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each occupied slot gives its food to the first customer at the order point whose bubble
     * lists that name, in spawner order, then stops looking; each food goes to at most one
     * customer per pass.
     */
    public final void serveCardsToCustomers()
    {
        for (int s = 0; s < slotCards.size(); s++)
        {
            FMSlotCard slot = (FMSlotCard) slotCards.get(s);
            FMFoodCard food = slot.getFoodCard();
            if (food == null)
            {
                continue;
            }
            for (int c = 0; c < customerSpawner.activeCustomers.size(); c++)
            {
                FMCustomer customer = (FMCustomer) customerSpawner.activeCustomers.get(c);
                if (customer.isAtOrder())
                {
                    if (customer.orderBubble.containsFood(food.foodName))
                    {
                        customer.orderBubble.deliverCard(food);
                        slot.setFoodCard(null);
                        syncCardState(slot);
                        break;
                    }
                }
            }
        }
    }

    public final void spawnFoodCards()
    {
        // Plays the spawn sound, then makes spawnCount attempts to fill a random empty slot; once
        // the board is full, the remaining attempts do nothing.
        SoundManager.playSound(12342, 1.0f, false);
        for (int a = 0; a < spawnCount; a++)
        {
            FMSlotCard slot = findEmptySlot();
            if (slot == null)
            {
                continue;
            }

            // Each food starts at the generator bone and moves to its slot. The slot is claimed
            // and synced at once, so the save includes it before the movement ends and the next
            // findEmptySlot cannot pick it again.
            FMFoodCard food = new FMFoodCard(new Point(foodGeneratorBone), foodResources);
            if (tutorial.active)
            {
                // During the tutorial, every spawned food is the food returned by getFoodName(1).
                food.spawnWithFood(restaurantInfo.getFoodName(1));
            }
            else
            {
                food.spawnWithFood(pickRandomOrderFood());
            }
            slot.setFoodCard(food);
            entities.add(food);
            food.moveTo(slot.position.x, slot.position.y, 1.0f, createSpawnListener(slot));
            syncCardState(slot);
        }
        // Runs once after all spawns so the tutorial sees the filled board.
        tutorial.updateSwipeStep();
    }

    /**
     * Returns the first occupied slot with the lowest alias index, plus the first other slot with
     * the same index if there is one. Indices 2, 0, 3, 0 in slot order return the second and
     * fourth slots; on an empty board, the list holds a single null.
     */
    public ArrayList findMergeCandidates()
    {
        ArrayList candidates = new ArrayList();
        FMFoodCard best = null;
        FMSlotCard bestSlot = null;
        int minAnim = 1000;

        for (int a = 0; a < slotCards.size(); a++)
        {
            FMSlotCard slot = (FMSlotCard) slotCards.get(a);
            FMFoodCard f = slot.getFoodCard();
            if (f != null)
            {
                int animIdx = restaurantInfo.getAliasIndex(f.foodName);
                if (animIdx < minAnim)
                {
                    minAnim = animIdx;
                    best = f;
                    bestSlot = slot;
                }
            }
        }
        candidates.add(bestSlot);

        for (int a = 0; a < slotCards.size(); a++)
        {
            FMSlotCard slot = (FMSlotCard) slotCards.get(a);
            FMFoodCard f = slot.getFoodCard();
            if (f != null && f != best)
            {
                int animIdx = restaurantInfo.getAliasIndex(f.foodName);
                if (animIdx == minAnim)
                {
                    candidates.add(slot);
                    break;
                }
            }
        }
        return candidates;
    }

    /**
     * Chooses among the empty slots through randomElement, and returns null when the board is
     * full.
     */
    public final FMSlotCard findEmptySlot()
    {
        ArrayList empty = new ArrayList();
        for (int c = 0; c < slotCards.size(); c++)
        {
            FMSlotCard slot = (FMSlotCard) slotCards.get(c);
            if (slot.getFoodCard() == null)
            {
                empty.add(slot);
            }
        }
        if (empty.size() > 0)
        {
            return (FMSlotCard) empty.randomElement();
        }
        return null;
    }

    /**
     * The slot is captured so the spawn effect plays where the food lands when its moveTo
     * completes.
     */
    public final IGeneralListener createSpawnListener(final FMSlotCard slot)
    {
        return new IGeneralListener()
        {
            @Override
            public void onComplete(Object result)
            {
                GameEntity vfx = FoodMatchVFX.createVFX(FoodMatchVFX.FOOD_SPAWN_VFX, slot.position.x, slot.position.y, null);
                if (vfx != null)
                {
                    vfx.setDrawOrder(110);
                }
            }
        };
    }

    /**
     * Counts the slots that hold a food card; discard mode ends when this reaches zero.
     */
    public int countOccupiedSlots()
    {
        int count = 0;
        for (int s = 0; s < slotCards.size(); s++)
        {
            FMSlotCard slot = (FMSlotCard) slotCards.get(s);
            if (slot.getFoodCard() != null)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the slots holding a food card, the same test countOccupiedSlots uses.
     */
    public int countFilledCards()
    {
        int count = 0;
        for (int s = 0; s < slotCards.size(); s++)
        {
            FMSlotCard slot = (FMSlotCard) slotCards.get(s);
            if (slot.getFoodCard() != null)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * With priceScale as a percent chance (100 in the tutorial), returns a random food that an
     * ordering customer wants. Otherwise it returns a random food nobody is ordering, or
     * getRandomFoodName when every food is ordered. With priceScale 40, a roll of 37 picks an
     * ordered food and a roll of 73 an unordered one.
     */
    public final String pickRandomOrderFood()
    {
        float requestChance = restaurantInfo.priceScale;
        int rolledValue = PlatformService.getRandomNumber(1, 101);
        if (tutorial.active)
        {
            requestChance = 100;
        }

        // The map removes duplicates, so each ordered food has equal weight however many customers
        // ask for it.
        DictionaryKeyValue orderFoodsMap = new DictionaryKeyValue();
        for (int c = 0; c < customerSpawner.activeCustomers.size(); c++)
        {
            FMCustomer customer = (FMCustomer) customerSpawner.activeCustomers.get(c);
            if (customer.isAtOrder())
            {
                ArrayList requiredFoods = customer.orderBubble.collectFoodImages();
                for (int f = 0; f < requiredFoods.size(); f++)
                {
                    orderFoodsMap.put((String) requiredFoods.get(f), 1);
                }
            }
        }

        if (rolledValue <= requestChance && orderFoodsMap.size() > 0)
        {
            int idx = PlatformService.getRandom(orderFoodsMap.size());
            return (String) orderFoodsMap.keyArray()[idx];
        }

        // Ordered names are removed from the list getFoodNames returns, so this branch favours
        // foods nobody is waiting for.
        ArrayList allFoods = restaurantInfo.getFoodNames();
        Iterator it = allFoods.iterator();
        while (it.hasNext())
        {
            String foodName = (String) it.next();
            if (orderFoodsMap.containsKey(foodName))
            {
                it.remove();
            }
        }

        if (allFoods.size() > 0)
        {
            int idx = PlatformService.getRandom(allFoods.size());
            return (String) allFoods.get(idx);
        }

        return restaurantInfo.getRandomFoodName();
    }

    /**
     * Linear search over all slots; returns null when no slot has that row and column.
     */
    public FMSlotCard findSlotAt(int row, int col)
    {
        for (int s = 0; s < slotCards.size(); s++)
        {
            FMSlotCard slot = (FMSlotCard) slotCards.get(s);
            if (slot.row == row && slot.column == col)
            {
                return slot;
            }
        }
        return null;
    }

    /**
     * Shows a "+levelIndex" coin effect at the slot, adds that many coins and sends a
     * currency-source event named after the slot's current food.
     */
    public final void awardMergeBonus(FMSlotCard slot)
    {
        FoodMatchVFX vfx = FoodMatchVFX.createVFX(FoodMatchVFX.COIN_BURST, slot.position.x, slot.position.y, null);
        if (vfx != null)
        {
            vfx.setText("+" + restaurantInfo.levelIndex + "~");
            vfx.setDrawOrder(1000);
        }
        ScoreManager.addTotalCoins(restaurantInfo.levelIndex);
        ScoreManager.sendCurrencySourceEvent("mergeFood_" + slot.getFoodCard().foodName, restaurantInfo.levelIndex, LevelInfo.getCurrentLevel().getLevelName());
    }

    /**
     * Switches every food on the board to its delete animation when discard mode starts.
     */
    public final void pauseFoodCards()
    {
        for (int c = 0; c < slotCards.size(); c++)
        {
            FMSlotCard slot = (FMSlotCard) slotCards.get(c);
            FMFoodCard food = slot.getFoodCard();
            if (food != null)
            {
                food.playDelete();
            }
        }
    }

    /**
     * Returns every food on the board to its idle animation when discard mode ends.
     */
    public final void resumeFoodCards()
    {
        for (int c = 0; c < slotCards.size(); c++)
        {
            FMSlotCard slot = (FMSlotCard) slotCards.get(c);
            FMFoodCard food = slot.getFoodCard();
            if (food != null)
            {
                food.playIdle();
            }
        }
    }

    /**
     * Puts the selected food back at its slot's position and detaches it from dragPoint; an empty
     * selection, or a slot with no food, only clears the field.
     */
    public void clearSelection()
    {
        if (selectedCard != null)
        {
            FMFoodCard food = selectedCard.getFoodCard();
            if (food != null)
            {
                food.position.copyFrom(selectedCard.position);
                food.setFollowPoint(null);
            }
        }
        selectedCard = null;
    }

    /**
     * A slot is free when no lock is set or when it is one of the set lock cards. With only
     * lockedCardA set, lockedCardA is free and every other slot is locked.
     */
    public final boolean isCardLocked(FMSlotCard card)
    {
        if (lockedCardA == null && lockedCardB == null)
        {
            return false;
        }
        if (lockedCardA != null && card == lockedCardA)
        {
            return false;
        }
        if (lockedCardB != null && card == lockedCardB)
        {
            return false;
        }
        return true;
    }

    /**
     * Switches to the cafe track when music is already playing, and queues it otherwise.
     */
    public final void playMusic()
    {
        if (MusicManager.isTrackPlaying())
        {
            MusicManager.requestSwitchTrack(1, "audio/music/cafeMatch.ogg", -1);
        }
        else
        {
            MusicManager.queueTrack(1, "audio/music/cafeMatch.ogg", -1);
        }
    }

    public final void playMergeSound()
    {
        // Picks one of three merge sounds, each with equal chance.
        int variant = PlatformService.getRandom(3);
        switch (variant)
        {
            case 0:
                SoundManager.playSound(376, 1.0f, false);
                break;
            case 1:
                SoundManager.playSound(377, 1.0f, false);
                break;
            case 2:
                SoundManager.playSound(378, 1.0f, false);
                break;
        }
    }

    /**
     * True when fewer slots are empty than one press would spawn.
     */
    public final boolean isBoardNearlyFull()
    {
        int empty = 0;
        for (int c = 0; c < slotCards.size(); c++)
        {
            FMSlotCard slot = (FMSlotCard) slotCards.get(c);
            if (slot.getFoodCard() == null)
            {
                empty++;
            }
        }
        return empty < spawnCount;
    }

    // ======================== RENDERING HELPERS ========================

    public final void paintOverlays(PolygonSpriteBatch batch)
    {
        // The chef and wave panel are drawn only when their instances exist; the coin HUD is
        // always drawn.
        CafeChef chef = CafeChef.getInstance();
        if (chef != null)
        {
            chef.renderChef(batch);
        }

        WaveEventPanel wp = WaveEventPanel.getInstance();
        if (wp != null)
        {
            wp.drawDebugInfo(batch);
        }

        HUDManager.coinHud.render(batch);
    }

    public final void paintEntities(PolygonSpriteBatch batch)
    {
        Bitmap.drawBoneBitmap(batch, bgImage, bgBone);

        // Customers go to backEntities so they are drawn before the background skeleton, which
        // covers them where the two overlap. frameEntities is already in drawOrder, so each
        // sublist stays sorted.
        backEntities.clear();
        otherEntities.clear();
        for (int a = 0; a < frameEntities.size(); a++)
        {
            GameEntity ent = (GameEntity) frameEntities.get(a);
            if (ent.shouldRemove())
            {
                continue;
            }
            if (ent instanceof FMCustomer)
            {
                backEntities.add(ent);
            }
            else
            {
                otherEntities.add(ent);
            }
        }

        for (int a = 0; a < backEntities.size(); a++)
        {
            GameEntity ent = (GameEntity) backEntities.get(a);
            ent.paintEntity(batch, Point.ZERO);
            // sx moves the name left by half the entity's width, so the label is centered on its
            // position.
            if (Debug.entityNames && ent.name != null && ent.position != null)
            {
                float sx = ent.position.x - (ent.right - ent.left) / 2.0f;
                float sy = ent.position.y;
                Bitmap.drawTextAt(batch, ent.name, sx, sy, Point.ZERO);
            }
        }

        // The bar eases once per render, so how fast it fills depends on the frame rate.
        updateBarScale();

        SpineSkeleton.drawAtOrigin(batch, bgSpine.skeleton);
        bgCollision.paint(batch, Point.ZERO);

        String progressText = "" + restaurantInfo.getCustomersServed() + "/" + restaurantInfo.customersTarget + " " + restaurantInfo.restaurantId;
        if (Debug.showDebugInfo)
        {
            Bitmap.drawDot(batch, gridTopLeftBone.getWorldX(), gridTopLeftBone.getWorldY());
            Bitmap.drawDot(batch, gridBottomRightBone.getWorldX(), gridBottomRightBone.getWorldY());
            Bitmap.drawTextAt(batch, progressText, barScaleBone.getWorldX(), barScaleBone.getWorldY(), Point.ZERO);
        }

        // The progress text is passed to the gameplay recorder every frame, whether or not debug
        // info is shown.
        RIGamePlayRecorder.recordText(progressText, barScaleBone.getWorldX(), barScaleBone.getWorldY(), 2.0f, 6);

        for (int a = 0; a < otherEntities.size(); a++)
        {
            GameEntity ent = (GameEntity) otherEntities.get(a);
            ent.paintEntity(batch, Point.ZERO);
            if (Debug.entityNames && ent.name != null && ent.position != null)
            {
                float sx = ent.position.x - (ent.right - ent.left) / 2.0f;
                float sy = ent.position.y;
                Bitmap.drawTextAt(batch, ent.name, sx, sy, Point.ZERO);
            }
        }

        if (Debug.showDebugInfo)
        {
            for (int a = 0; a < frameEntities.size(); a++)
            {
                GameEntity ent = (GameEntity) frameEntities.get(a);
                ent.entityPaintDebug(batch, Point.ZERO);
            }
        }
    }

    // ======================== ENTITY SORTING & UPDATE ========================

    public final void sortEntities(ArrayList list)
    {
        // The size check matters because sortByDrawOrder reads the middle element and needs at
        // least one item.
        if (list.size() > 0)
        {
            sortByDrawOrder(0, list.size() - 1, list);
        }
    }

    /**
     * In-place quicksort on drawOrder using the middle element as pivot; it is not stable, so
     * entities with equal drawOrder can change their relative order between frames. With low 0 and
     * high 3, the pivot is at index 1.
     */
    public void sortByDrawOrder(int low, int high, ArrayList list)
    {
        int left = low;
        int right = high;
        GameEntity pivot = (GameEntity) list.get(((high - low) / 2) + low);

        while (left <= right)
        {
            while (((GameEntity) list.get(left)).drawOrder < pivot.drawOrder)
            {
                left++;
            }
            while (((GameEntity) list.get(right)).drawOrder > pivot.drawOrder)
            {
                right--;
            }

            if (left <= right)
            {
                // Swaps on the backing items list directly.
                Collections.swap(list.items, left, right);
                left++;
                right--;
            }
        }

        if (low < right)
        {
            sortByDrawOrder(low, right, list);
        }
        if (left < high)
        {
            sortByDrawOrder(left, high, list);
        }
    }

    /**
     * Each entity is woken if it was not updated last frame, then updated; it is then destroyed
     * and removed if marked for removal, or kept in frameEntities for drawing.
     */
    public void updateEntities()
    {
        frameEntities.clear();
        entities.endBuffering();
        entities.beginBuffering();
        Iterator iter = entities.iterator();
        while (iter.hasNext())
        {
            GameEntity ent = (GameEntity) iter.next();
            if (!ent.wasUpdatedLastFrame())
            {
                ent.wakeUp();
            }
            ent.updateEntity();
            if (ent.shouldRemove())
            {
                ent.destroy();
                iter.remove();
            }
            else
            {
                frameEntities.add(ent);
            }
        }
        sortEntities(frameEntities);
    }

    /**
     * Writes the slot's food name under its "row-column" key, or removes the key for an empty
     * slot, then flags a save. Each board change calls it for both the source and the target slot
     * so the saved grid matches the board.
     */
    public final void syncCardState(FMSlotCard slot)
    {
        String key = slot.row + "-" + slot.column;
        String foodName;
        if (slot.getFoodCard() == null)
        {
            foodName = null;
        }
        else
        {
            foodName = slot.getFoodCard().foodName;
        }

        if (foodName == null)
        {
            if (slotFoodMap.containsKey(key))
            {
                slotFoodMap.remove(key);
            }
        }
        else
        {
            slotFoodMap.put(key, foodName);
        }
        saveRequested = true;
    }

    /**
     * Lets other code request a serve pass on the next frame that no popup blocks, and points the
     * tutorial hand at a card.
     */
    public void queueServe()
    {
        servePending = true;
        tutorial.pointHandAtCard();
    }
}
