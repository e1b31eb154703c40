/*
 * Runs one food station in the cafe level. Each station loads a Spine skeleton, reads the food it
 * makes from its spawner attributes, and adds itself to a shared static list and food-name pool
 * that are used to pick dishes. A tap comes in through onClick, which sends the player to a
 * computed stand point. handleTap then does one of three things: starts a cooking timer, stacks an
 * item on a parent station, or hands an order to the player. update advances the timer once per
 * frame with speed multipliers and finishes the item when the timer ends. Stations linked by a
 * "belongsTo" attribute feed a parent that holds up to five stacked items.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerAssistant;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Instance state is grouped by use: the draw and click points drive player movement, the timer
 * fields drive cooking, and itemCount and maxItems drive stacking when this station acts as a
 * parent.
 */
public class CafeFoodContainer extends GameObject {

    /**
     * onClick plays this one-shot animation, and animationStateComplete checks for this id so it
     * can switch back to the idle animation.
     */
    public static final int touchEventId = PlatformService.getIdFromString("touch");
    /**
     * update adds this vertical shift in the top-edge-only case.
     */
    public static int stackOffsetY = -50;
    /**
     * Both tables are built once by initTables; loadFromInfo copies scaleByFood into
     * anchorX/anchorY and offsetByFood into placeOffsetX/placeOffsetY.
     */
    public static DictionaryKeyValue<String, Point> scaleByFood;
    public static DictionaryKeyValue<String, Point> offsetByFood;
    /**
     * update recomputes this point every frame from the position and the camera edges; onClick
     * then copies it as the player's destination.
     */
    public float drawX, drawY;
    /**
     * These are fractions of the camera width and height; past them a station counts as near the
     * right or top edge.
     */
    public static float rightEdgeRatio = 0.75f;
    public static float topEdgeRatio = 0.87f;
    /**
     * The corner, side and top offsets below are added to position in the matching branch of
     * update.
     */
    public static int cornerOffsetX = -250;
    public static int cornerOffsetY = -50;
    public static int sideOffsetX = -265;
    public static int sideOffsetY = 150;
    public static int topOffsetX = 15;
    public float anchorX, anchorY;
    public float placeOffsetX, placeOffsetY;
    public String foodName;
    /**
     * update tests whether the player is near this point to decide delivery and pickup.
     */
    public float clickX, clickY;
    /**
     * onCreatedAllObjects sets this from the "belongsTo" attribute; it stays null for a station
     * with no parent.
     */
    public CafeFoodContainer parentContainer;
    /**
     * This stays null when the food's makeTime is -1 or its info is missing, and prepareAsParent
     * clears it.
     */
    public Timer timer;
    public Bone timerBone;
    public int onAnimId;
    public int idleAnimId;
    public float feetOffset;
    /**
     * maxItems is -1 for ordinary stations and 5 after prepareAsParent, and paint, onClick and
     * placeOrder branch on it.
     */
    public int itemCount = 0;
    public int maxItems;
    /**
     * This scales the per-frame delta. It stays 1 unless handleTap sets a drink multiplier, and
     * the value is kept for later frames.
     */
    public float timeScale = 1f;

    public final Bone playerStandBone;

    /**
     * The constructor appends each new station; isTouchingAny and findByName scan this list in
     * insertion order.
     */
    public static ArrayList<CafeFoodContainer> instances;
    /**
     * This array holds no duplicates; foodPool is rebuilt from it whenever a name is added or
     * removed.
     */
    public static String[] foodNames;
    public static NumberPool<String> foodPool;

    /**
     * The list is split on commas, so "donut,waffle" gives two names and a single name without
     * commas gives one. A null list is ignored.
     */
    public static void registerFoods(String namesList) {
        if (namesList == null) return;
        String[] names = namesList.split(",");
        addFoodNames(names);
    }

    /**
     * Each name is compared against the existing ones by linear scan. Repeats, including repeats
     * inside the same call, are skipped. Each new name grows the array by one and builds a fresh
     * pool, so adding three new names builds three pools in turn.
     */
    public static void addFoodNames(String[] names) {
        if (names == null) return;
        for (String name : names) {
            if (foodNames == null) {
                foodNames = new String[0];
            }
            boolean isContain = false;

            for (int i = 0, m = foodNames.length; i < m; i++) {
                if (foodNames[i].equals(name)) {
                    isContain = true;
                    break;
                }
            }

            if (!isContain) {
                foodNames = Utility.growStrings(foodNames, 1);
                foodNames[foodNames.length - 1] = name;
                foodPool = new NumberPool(foodNames);
            }
        }
    }

    /**
     * This returns the first registered station whose food name matches, skipping null slots, or
     * null when the list is absent or nothing matches.
     */
    public static CafeFoodContainer findByName(String foodName) {
        if (instances == null) return null;

        for (int i = 0; i < instances.size(); i++) {
            CafeFoodContainer cont = instances.get(i);
            if(cont!=null) {
                if (cont.foodName.equals(foodName)) return cont;
            }
        }

        return null;
    }

    /**
     * The order of steps matters: the tables must exist before loadFromInfo reads them, and the
     * skeleton must exist before the collision shape is built from it and before loadFromInfo and
     * parseAnimToSet look up bones and animations.
     */
    public CafeFoodContainer(SpawnerConfig ei) {
        super(372, ei);
        initTables();
        BitmapCacher.loadTableAndChairSkeletons();
        initAnimation(BitmapCacher.containersSkeleton);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        loadFromInfo(ei.attributes);
        String initSet = ei.attributes.get("animToSet");
        parseAnimToSet(initSet);
        isClickable = true;

        // A child's onCreatedAllObjects may later raise this to 5 through prepareAsParent.
        maxItems = -1;

        if (instances == null) instances = new ArrayList<>();

        instances.add(this);

        // This bone is looked up once here; the field is final, so it is never re-resolved.
        playerStandBone = animation.spineSkeleton.skeleton.findBone("playerStandBone");
        refreshSkeleton();
        refreshSkeleton();
    }

    /**
     * If the food info is missing, this logs and returns early, leaving timer null and the anchor
     * and offset fields at their default 0.
     */
    private void loadFromInfo(DictionaryKeyValue info) {
        foodName = (String) info.get("foodToProduce");
        CafeFoodInfo foodInfo = CafeJsonInfo.foodInfoByName.get(foodName);

        if (foodInfo == null) {
            PlatformService.logError(this.name, "Food not found: " + foodName);
            return;
        }

        float makeTime = CafeJsonInfo.foodInfoByName.get(foodName).makeTime;
        // A makeTime of -1 marks food that is ready at once, so no timer or timer bone is set up.
        if (makeTime != -1f) {
            timer = new Timer(makeTime);
            timerBone = animation.spineSkeleton.skeleton.findBone("timerBone");
        }

        registerFoods(foodName);

        // Foods missing from the table fall back to a scale of (1, 1).
        Point scale = scaleByFood.get(foodName);
        if (scale == null) {
            scale = new Point(1, 1);
        }

        String offsetName = foodName;

        // A child station first tries the key "<food>_maker". For "waffle" that finds (0, -20);
        // for "donut" no such key exists, so the plain "donut" entry (0, 0) is used. If both are
        // missing, (0, 0) is used.
        if (info.get("belongsTo") != null) {
            offsetName += "_maker";
        }

        Point offset = offsetByFood.get(offsetName);
        if (offset == null) {
            offset = offsetByFood.get(foodName);
        }
        if (offset == null) {
            offset = new Point(0, 0);
        }
        anchorX = scale.x;
        anchorY = scale.y;

        placeOffsetX = offset.x;
        placeOffsetY = offset.y;
    }

    /**
     * This removes one name from the list and rebuilds the pool, so chooseFood can no longer pull
     * that dish from the pool.
     */
    public static void setFoodNames(String foodName) {
        foodNames = Utility.removeString(foodNames, foodName);
        foodPool = new NumberPool<String>(foodNames);
    }

    /**
     * The change compounds on the current scale: a per-food 1.2 and a map scale of 0.5 turn scaleX
     * 1 into 0.6. Calling this twice on one station applies the factors twice.
     */
    private void applyScale(String foodName) {
        float scale = CafeFoodScaleMultipliers.getContainerScale(foodName);
        if (Game.isNewArtForLevel())
            scale *= NewLevelsArtConfig.containerScaleMultiplier;
        if (ViewGameplay2.getInstance() != null) {
            scale *= ViewGameplay2.getInstance().cafeStoryMap.getContainerScale();
        }
        setScale(getScaleX() * scale);
    }

    /**
     * The table is built only on the first call, because the null check on scaleByFood guards it.
     * Level overrides are therefore read for whichever level is current at that moment.
     */
    private void initTables() {
        if (scaleByFood != null) {
            return;
        }


        scaleByFood = new DictionaryKeyValue<>();
        offsetByFood = new DictionaryKeyValue<>();

        scaleByFood.put("iceCream", new Point(2, 2));
        scaleByFood.put("waffle", new Point(2, 2));
        scaleByFood.put("cottonCandy", new Point(2, 2));
        scaleByFood.put("cupcake", new Point(2, 2));
        scaleByFood.put("shawrma", new Point(2, 2));
        scaleByFood.put("pastry", new Point(2, 2));
        scaleByFood.put("donut", new Point(2, 2));
        scaleByFood.put("lollypop", new Point(2, 2));
        scaleByFood.put("samosas", new Point(2, 2));
        scaleByFood.put("cookies", new Point(2, 2));
        scaleByFood.put("momo", new Point(2, 2));
        scaleByFood.put("wraps", new Point(2, 2));
        scaleByFood.put("truffle", new Point(2, 2));
        scaleByFood.put("muffins", new Point(2, 2));
        scaleByFood.put("cheesecake", new Point(2, 2));
        scaleByFood.put("honeyChilliPotato", new Point(2, 2));
        scaleByFood.put("nutellaCroissant", new Point(2, 2));
        scaleByFood.put("chocolate", new Point(2, 2));
        scaleByFood.put("springRolls", new Point(2, 2));
        scaleByFood.put("iceCreamSandwich", new Point(2, 2));
        scaleByFood.put("popcorn", new Point(2, 2.5f));
        scaleByFood.put("frenchFries", new Point(2, 2.5f));
        scaleByFood.put("cinamonRoll", new Point(2, 2.5f));
        scaleByFood.put("custard", new Point(2, 2.5f));
        scaleByFood.put("garlicBreadsticks", new Point(2, 2.5f));
        scaleByFood.put("chickenSticks", new Point(2,2.5f));
        scaleByFood.put("paneerTikkaSticks", new Point(2,2.5f));
        scaleByFood.put("nachos", new Point(2,2.5f));
        scaleByFood.put("chips",new Point(2,2.5f));
        scaleByFood.put("brownie",new Point(2,2.5f));
        scaleByFood.put("sandwich",new Point(2,2.5f));
        scaleByFood.put("creamRolls",new Point(2,2.5f));
        scaleByFood.put("bagels",new Point(2,2.5f));
        scaleByFood.put("pudding",new Point(2,2.5f));
        scaleByFood.put("macaroons",new Point(2,2.5f));
        scaleByFood.put("eggRolls",new Point(2,2.5f));
        scaleByFood.put("chickenRolls",new Point(2,2.5f));
        scaleByFood.put("applePie",new Point(2,2));
        scaleByFood.put("fruitCream",new Point(2,2));
        scaleByFood.put("tarts",new Point(2,2));
        scaleByFood.put("soup",new Point(2,2));

        // Per-level entries replace or add food scales; each Float array is turned into a Point.
        DictionaryKeyValue<String, Float[]> collisionScales = GameObjectInfo.getCollisionScales(LevelInfo.getCurrentLevel().getLevelIndex());
        if (collisionScales != null) {
            for (Iterator<String> k = collisionScales.iterator2(); k.hasNext(); ) {
                String key = k.next();
                Float[] f = collisionScales.get(key);
                scaleByFood.put(key, new Point(f));
            }
        }

        offsetByFood.put("iceCream", new Point(0, 0));
        offsetByFood.put("iceCream_maker", new Point(0, -20));
        offsetByFood.put("waffle", new Point(0, 0));
        offsetByFood.put("waffle_maker", new Point(0, -20));
        offsetByFood.put("cottonCandy", new Point(-40, 0));
        offsetByFood.put("cupcake", new Point(-40, 0));
        offsetByFood.put("shawrma", new Point(-40, 0));
        offsetByFood.put("pastry", new Point(0, 0));
        offsetByFood.put("donut", new Point(0, 0));
        offsetByFood.put("lollypop", new Point(0, 0));
        offsetByFood.put("samosas", new Point(0, 0));
        offsetByFood.put("cookies", new Point(0, 0));
        offsetByFood.put("momo", new Point(0, 0));
        offsetByFood.put("wraps", new Point(0, 0));
        offsetByFood.put("truffle", new Point(0, 0));
        offsetByFood.put("muffins", new Point(0, 0));
        offsetByFood.put("cheesecake", new Point(0, 0));
        offsetByFood.put("honeyChilliPotato", new Point(0, 0));
        offsetByFood.put("nutellaCroissant", new Point(0, 0));
        offsetByFood.put("chocolate", new Point(0, 0));
        offsetByFood.put("springRolls", new Point(0, 0));
        offsetByFood.put("iceCreamSandwich", new Point(0, 0));
        offsetByFood.put("soup", new Point(0, -40));
        offsetByFood.put("frenchFries", new Point(0, 0));
        offsetByFood.put("popcorn", new Point(0, 0));
        offsetByFood.put("cinamonRoll", new Point(0, 0));
        offsetByFood.put("custard", new Point(0, 0));
        offsetByFood.put("garlicBreadsticks",new Point(0,0));
        offsetByFood.put("chickenSticks",new Point(0,0));
        offsetByFood.put("paneerTikkaSticks",new Point(0,0));
        offsetByFood.put("nachos", new Point(0,0));
        offsetByFood.put("chips",new Point(0,0));
        offsetByFood.put("brownie",new Point(0,0));
        offsetByFood.put("sandwich",new Point(0,0));
        offsetByFood.put("creamRolls",new Point(0,0));
        offsetByFood.put("bagels",new Point(0,0));
        offsetByFood.put("pudding",new Point(0,0));
        offsetByFood.put("macaroons",new Point(0,0));
        offsetByFood.put("eggRolls",new Point(0,0));
        offsetByFood.put("chickenRolls",new Point(0,0));
        offsetByFood.put("applePie",new Point(0,0));
        offsetByFood.put("fruitCream",new Point(0,0));
        offsetByFood.put("tarts",new Point(0,0));

        // Per-level offsets replace or add entries in the same way, after the defaults, so they
        // take precedence.
        DictionaryKeyValue<String, Float[]> collisionOffsets = GameObjectInfo.getCollisionOffsets(LevelInfo.getCurrentLevel().getLevelIndex());
        if (collisionOffsets != null) {
            for (Iterator<String> k = collisionOffsets.iterator2(); k.hasNext(); ) {
                String key = k.next();
                Float[] f = collisionOffsets.get(key);
                offsetByFood.put(key, new Point(f));
            }
        }
    }

    /**
     * The scripted next dish wins; only when none is given is a name taken from the shared pool.
     */
    public static String chooseFood() {
        String food = GamePlayInfo.nextDishName();
        if (food != null) return food;

        return (String) foodPool.acquire();
    }

    /**
     * A candidate must be absent from the chef's cook queue and must not be reported as known by
     * CafeFoodInfo.
     */
    public static String chooseAvailableFood() {
        ArrayList<String> foods = new ArrayList<>();
        for (int i = 0; i < foodNames.length; i++) {
            String food = foodNames[i];
            if (!CafeChef.instance.cookQueue.contains(food) && !CafeFoodInfo.isKnownFood(food)) {
                foods.add(food);
            }
        }
        // Any remaining candidate is picked at random; with none the scripted or pooled choice is
        // used.
        if (foods.size() > 0) {
            return foods.get(PlatformService.getRandomInt(foods.size()));
        }

        return chooseFood();
    }

    /**
     * Only unlocked stations are hit-tested; each one's collision is refreshed first so the test
     * uses the current skeleton pose, and the first hit returns true.
     */
    public static boolean isTouchingAny(float x, float y) {
        for (int i = 0; instances != null && i < instances.size(); i++) {
            CafeFoodContainer cont = instances.get(i);
            if (cont.isUnlocked()) {
                // An unlocked container past this line is skipped, so later containers are still
                // tested.
                if (cont.position.y > CameraController.getTop() + CameraController.getHeight() * 0.8f) {
                    continue;
                }
                cont.collision.update();
                if (cont.collision.isInside(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The guards run in order: a full parent, a running timer, then a player who cannot take
     * another order. Each one stops the tap before any work starts.
     */
    private void handleTap() {
        if (parentContainer != null && !parentContainer.hasItemsLeft()) {
            return;
        }


        if (timer != null && timer.isRunning()) {
            return;
        }

        if (!GamePlayInfo.getPlayer().canTakeOrder()) {
            // The tap is dropped while the tutorial is enabled, on level index 0, or when the
            // tutorial hand has no target. Otherwise the player's first order is served to make
            // room and the tap goes on.
            if (NewTutorialManager.enabled || LevelInfo.getCurrentLevel().getLevelIndex() == 0 || !TutorialHand.getInstance().hasTarget()) {
                return;
            }
            GamePlayInfo.getPlayer().serveFirstOrder(false);
        }


        if (timer != null) {
            // Drink stations play a sound and set timeScale from the level's drink multiplier;
            // that speed stays set after the cycle ends.
            if (CafeJsonInfo.foodInfoByName.get(foodName).description.equals("drink")) {
                SoundManager.playSoundEffect(223, false);
                timeScale = Game.getDrinkContainerSpeedMultiplier(LevelInfo.getCurrentLevel().getLevelNumber());
            }
            if (!timer.isRunning()) {
                timer.setFrozen(false);
                timer.start();
            }
        } else if (parentContainer != null) {
            spawnOnParent();
        } else {
            // A plain station with no timer hands the order to the player straight away.
            placeOrder();
        }
    }

    /**
     * The ring is drawn at the timer bone's world position minus the camera offset, rotated with
     * the object and scaled by the bone.
     */
    private void paintTimer(PolygonSpriteBatch pbatch, Point offset, Bitmap bgBmp, Bitmap ringBmp, Bitmap foreBmp, Timer timer) {
        float x = timerBone.getWorldX() - offset.x;
        float y = timerBone.getWorldY() - offset.y;

        float angle = rotation;
        float scaleX = timerBone.getWorldScaleX();
        float scaleY = timerBone.getWorldScaleY();

        // This is the sector angle: with getSeconds at 3 and a duration of 12, sI is 360 - 0.25 *
        // 360 = 270.
        float sI = 360f - timer.getSeconds() / timer.getDurationSeconds() * 360f;

        Bitmap.drawBitmapFull(pbatch, bgBmp, x - bgBmp.getWidth() / 2, y - bgBmp.getHeight() / 2, -1, -1, -1, -1,
                255, 255, 255, 255,
                bgBmp.getWidth() / 2, bgBmp.getHeight() / 2,
                angle, scaleX, scaleY);

        // The recorder receives world coordinates, so the camera offset that was subtracted for
        // drawing is added back.
        RIGamePlayRecorder.recordBitmap(bgBmp, x + offset.x - bgBmp.getWidth() / 2,
                y - bgBmp.getHeight() / 2 + offset.y,
                scaleX, scaleY, angle, bgBmp.getWidth() / 2,
                bgBmp.getHeight() / 2);
        Bitmap.drawBitmapSector(pbatch, ringBmp, (int) (x - ringBmp.getWidth() / 2),
                (int) (y - ringBmp.getHeight() / 2),
                sI, 90, scaleX, scaleY, 255, 195, 255, 255);

        Bitmap.drawBitmapFull(pbatch, foreBmp, x - foreBmp.getWidth() / 2, y - foreBmp.getHeight() / 2, -1, -1, -1, -1,
                255, 255, 255, 255,
                foreBmp.getWidth() / 2, foreBmp.getHeight() / 2,
                angle, scaleX, scaleY);
        RIGamePlayRecorder.recordBitmap(foreBmp, x + offset.x - foreBmp.getWidth() / 2,
                y - foreBmp.getHeight() / 2 + offset.y,
                scaleX, scaleY, angle, foreBmp.getWidth() / 2,
                foreBmp.getHeight() / 2);

        float textYOffset = -60f;
        // The label shows whole seconds over total seconds, placed 60 units above the foreground
        // bitmap's corner.
        RIGamePlayRecorder.recordText("T': " + timer.getWholeSeconds() + "/" + timer.getDurationSeconds(), x + offset.x - foreBmp.getWidth() / 2,
                y + offset.y - foreBmp.getHeight() / 2 + textYOffset, 2f, 6);
    }


    /**
     * This pass relies on parentContainer having been set by onCreatedAllObjects. Stations without
     * food skip scaling.
     */
    @Override
    public void onCreatedAllObjects2() {
        super.onCreatedAllObjects2();
        if (foodName == null) return;
        applyScale(foodName);
        if (parentContainer != null && parentContainer.foodName == null) {
            // A child rescales its parent only when the parent has no food and so skips its own
            // call; otherwise the parent scales itself once in its own call.
            parentContainer.applyScale(foodName);
        }
    }


    /**
     * The parent is resolved by entity name and switched into stacking mode. Several children can
     * share one parent, and each call resets the same capacity and timer.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String parentName = entityMapInfo.attributes.get("belongsTo");
        if (parentName != null) {
            parentContainer = (CafeFoodContainer) PolygonMap.entityMap.get(parentName);
            parentContainer.prepareAsParent();
        }
    }

    /**
     * With the camera at left 0 and width 1000, a station at x 800 is past the 0.75 line. If it is
     * also below the top line, its stand point becomes (x - 250, y - 50); if only right, (x - 265,
     * y + 150); if only top, (x + 15, y - 50).
     */
    @Override
    public void update() {

        // Keep the player's stand point away from the right and top screen edges
        if (position.x > CameraController.getLeft() + CameraController.getWidth() * rightEdgeRatio
                && position.y > CameraController.getTop() + CameraController.getHeight() * topEdgeRatio) {
            drawX = position.x + cornerOffsetX;
            drawY = position.y + cornerOffsetY;
        } else if (position.x > CameraController.getLeft() + CameraController.getWidth() * rightEdgeRatio) {
            drawX = position.x + sideOffsetX;
            drawY = position.y + sideOffsetY;
        } else if (position.y > CameraController.getTop() + CameraController.getHeight() * topEdgeRatio) {
            drawX = position.x + topOffsetX;
            drawY = position.y + stackOffsetY;
        } else {
            drawX = position.x;
            drawY = position.y;
        }

        // Time advances by a fixed step per frame, scaled by timeScale, not by measured frame
        // time.
        deltaTime = 1f * timeScale;

        if (parentContainer != null) {
            deltaTime *= LevelObjectivesInfo.getWaitressMakingMachineMultiplier();
        }

        // Fast cook either replaces the delta or multiplies it: with timeScale 2 and a multiplier
        // of 3, the result is 3 when set directly and 6 otherwise.
        if (QuickShop.isItemPurchased(QuickShop.fastCookId)) {
            if (Game.setFastCookDeltaTimeDirectly) {
                deltaTime = Game.fastCookSpeedMultiplier;
            } else {
                deltaTime *= Game.fastCookSpeedMultiplier;
            }
        }

        if (timer != null) {
            boolean timerEnded = timer.advance(deltaTime);
            if (timerEnded) {
                timer.stop();
                Player p = GamePlayInfo.getPlayer();
                // A finished child stacks its item on the parent, then calls handleTap, which
                // restarts cooking only if the parent still has room and the player can take an
                // order.
                if (parentContainer != null) {
                    if (GamePlayInfo.getScreenList().size() == 0) {
                        SoundManager.playSoundEffect(2291, false);
                    }
                    spawnOnParent();
                    handleTap();
                } else {
                    // A plain station delivers only if the player is still at the click point and
                    // not in the victory animation; handleTap may then start the next cycle.
                    if (p.isNearPosition(clickX, clickY)) {
                        if (!p.isVictoryAnimation()) {
                            placeOrder();
                            handleTap();
                        }
                    }
                }
            }
        }

        if (parentContainer != null) {
            Player player = GamePlayInfo.getPlayer();
            // This check runs every frame; handleTap returns early while the timer is running, so
            // repeated calls do not restart it.
            if (player.isNearPosition(clickX, clickY) && player.facingDirection == 1 && !player.isVictoryAnimation()) {
                //player picks up child item
                boolean running = timer.isRunning();
                if (running) {
                    timer.setFrozen(false);
                    animation.setAnimation(onAnimId, false, -1);
                } else {
                    animation.setAnimation(idleAnimId, false, -1);
                }

                player.playPickupAnimation(running, foodName);
                handleTap();
            } else {
                //player leaves child item
                player.playPickupAnimation(false, foodName);
                if (animation.currentAnimation == onAnimId) {
                    animation.setAnimation(idleAnimId, false, -1);
                }

                // While the player is away, the running timer is frozen and ticked by 0.25 each
                // frame, and it is stopped if tick reports an end.
                if (timer.isRunning()) {
                    timer.setFrozen(true);
                    boolean end = timer.tick(.25f);
                    if (end) {
                        timer.stop();
                    }
                }
            }
        }
        // This runs every frame so the skeleton and collision follow any scale or animation change
        // made above.
        refreshSkeleton();

    }

    /**
     * This does nothing when the parent is already full, so the item count never goes past
     * maxItems through this path.
     */
    public final void spawnOnParent() {
        if (!parentContainer.hasItemsLeft()) return;
        parentContainer.spawnItem();
    }

    /**
     * Spine events are turned off once a level-clear or game-over screen is listed. The count is
     * then raised and the "<food>_item<n>" animation is played with a repeat count of 1: at count
     * 2 the count becomes 3 and "donut_item3" plays. The animation is updated once so the new
     * stack shows on the same frame.
     */
    public final void spawnItem() {
        if (GamePlayInfo.getScreenList().contains(GamePlayInfo.getScreenLevelClear())
                || GamePlayInfo.getScreenList().contains(GamePlayInfo.getScreenGameOver())) {
            animation.spineSkeleton.eventsEnabled = false;
        }
        itemCount++;
        String key = foodName + "_item" + itemCount;
        int order = 1;
        int eventId = PlatformService.getIdFromString(key);
        animation.setAnimation(eventId, true, order);
        animation.update();
    }

    @Override
    public void onAwake() {
        super.onAwake();
    }

    /**
     * Foods in the fixed list are always unlocked; any other food is unlocked only if the current
     * level's block grid list contains it, and a null list means locked.
     */
    public final boolean isUnlocked() {
        if (foodName.equals("donut") || foodName.equals("iceCream") || foodName.equals("waffle") || foodName.equals("lollypop") || foodName.equals("cookies") || foodName.equals("shawrma") || foodName.equals("popcorn") || foodName.equals("frenchFries") || foodName.equals("chocolate") || foodName.equals("momo") || foodName.equals("springRolls") || foodName.equals("wraps") || foodName.equals("honeyChilliPotato") || foodName.equals("fruitCream") || foodName.equals("nutellaCroissant") || foodName.equals("cottonCandy") || foodName.equals("muffins") || foodName.equals("cupcake") || foodName.equals("samosas")) {
            return true;
        }
        ArrayList blockList = GameObjectInfo.getBlockGridList(LevelInfo.getCurrentLevel().getLevelIndex());
        return blockList != null && blockList.contains(foodName);
    }

    /**
     * The point is written into the caller's Point rather than returned as a new object.
     */
    public void getDrawPosition(Point drawPos) {
        drawPos.x = (this.drawX);
        drawPos.y = (this.drawY);
    }

    /**
     * The sort key adds the bottom divided by 1000 to the base order: base 5 with bottom 420 gives
     * 5.42. When a feet bone exists, its world y plus feetOffset replaces the bottom.
     */
    @Override
    public void setDrawOrderAccToBottom() {
        float effectiveBottom = bottom;
        if (feetBone != null) {
            effectiveBottom = feetBone.getWorldY() + feetOffset;
        }
        drawOrder = this.baseDrawOrder + (effectiveBottom / 1000.0f);
    }

    /**
     * Event 633 builds an order for this food at the station and gives it to the assistant passed
     * in, which must be a PlayerAssistant. Event 622 acts as a tap. Any other id goes only to the
     * superclass.
     */
    @Override
    public void onExternalEvent(int eventId, GameEntity ob) {
        super.onExternalEvent(eventId, ob);
        switch (eventId) {
            case 633:
                PlayerAssistant assistant = (PlayerAssistant) ob;
                CafeFoodOrder order = CafeFoodOrder.create(foodName, position, 100, 6);
                assistant.assignOrder(order);
                order.applyHandScale();
                break;
            case 622:
                handleTap();
                break;
        }
    }

    public void placeOrder() {
        // A parent station with nothing stacked gives no order.
        if (maxItems > 0 && itemCount == 0) {
            return;
        }
        if (!GamePlayInfo.getPlayer().canTakeOrder()) {
            // When the player's hands are full, the tutorial hand points at the dustbin instead.
            TutorialHand.getInstance().pointAtDustBin();
            return;
        }
        CafeFoodOrder order = CafeFoodOrder.create(foodName, position, 100, 6);
        order.applyHandScale();
        GamePlayInfo.getPlayer().pickUpOrder(order);
        // Stations with maxItems of -1 or 1 give orders without using up stacked items.
        if (maxItems <= 1) {
            return;
        }
        // For stacked items, the top slot's attachment is cleared and the count goes down: at
        // count 3, slot "item3" is hidden and the count becomes 2. The count never drops below 0.
        String key = "item" + itemCount;
        animation.spineSkeleton.skeleton.setAttachment(key, null);
        itemCount--;
        if (itemCount < 0) {
            itemCount = 0;
        }
    }

    /**
     * With maxItems -1 this is false for any count of 0 or more; with 5 it turns false once 5
     * items are stacked.
     */
    public final boolean hasItemsLeft() {
        return itemCount < maxItems;
    }

    /**
     * A parent never cooks, because its timer is removed. It shows the stack animation for the
     * current count, such as "<food>_item0", with a repeat count of 1.
     */
    public void prepareAsParent() {
        maxItems = 5;
        timer = null;

        String key = foodName + "_item" + itemCount;
        int eventId = PlatformService.getIdFromString(key);
        int order = 1;
        animation.setAnimation(eventId, false, order);
    }

    /**
     * initSet must be non-null, with the form "name*repeat" and an integer after the "*";
     * otherwise indexing or parsing throws. If it contains "entry", two extra updates are run. The
     * "_on" variant of the name is used while a child's player is present.
     */
    @Override
    public void parseAnimToSet(String initSet) {
        String tokens[] = initSet.split("\\*");

        String animationName = tokens[0];
        // With no PolygonMap instance, the animation name is mapped through the story map's
        // container table when an entry exists.
        if (PolygonMap.getInstance() == null) {
            String updatedName = (String) ViewGameplay2.getInstance().cafeStoryMap.containerAnims.get(animationName);
            if(updatedName!=null) {
                animationName = updatedName;
            }
        }

        idleAnimId = PlatformService.getIdFromString(animationName);
        onAnimId = PlatformService.getIdFromString(animationName + "_on");

        if (!Game.isReleaseBuild) {
            if (animation.spineSkeleton.skeleton.getData().findAnimation(PlatformService.idToString(idleAnimId)) == null) {
                PlatformService.logError(this.name, "ANIM NOT FOUND: "
                        + PlatformService.getStringFromId(idleAnimId));
            }

        }
        int repeatTimes = Integer.parseInt(tokens[1]);

        animation.setAnimation(idleAnimId, true, repeatTimes);

        if (initSet.contains("entry")) {
            animation.update();
            animation.update();

        }
    }

    /**
     * A null resource leaves animation unset. Exceptions during skeleton creation are caught and
     * printed only in debug mode.
     */
    public void initAnimation(SkeletonResources resources) {
        if (resources == null) {
            return;
        }
        try {
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, resources));
            animation.spineSkeleton.skeletonPath = resources.name;
        } catch (Exception e) {
            if (Game.isDebugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The object's scaleX is copied onto the root bone, and then the animation and collision are
     * updated, so a change made by setScale shows only after this call.
     */
    public final void refreshSkeleton() {
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
        this.animation.update();
        collision.update();
    }



    /**
     * Drawing order: skeleton, parent link for debugging, timer ring while running, item-count
     * badge, collision shape, then the edge-threshold debug lines.
     */
    @Override
    public void paint(PolygonSpriteBatch pbatch, Point offset) {
        if (hide) return;
        SpineSkeleton.drawAtPoint(pbatch, animation.spineSkeleton.skeleton, offset);

        if (parentContainer != null && Debug.topLevelDebug) {
            Bitmap.drawLineFromPoint(pbatch, parentContainer.position.x, parentContainer.position.y, this.position.x,
                    this.position.y,
                    5, 255, 0, 255, 255, offset);
        }

        if (timer != null && timer.isRunning()) {
            Bitmap bgBmp = BitmapCacher.timerBgGreenBitmap;
            Bitmap ringBmp = BitmapCacher.timerRingGreenBitmap;
            Bitmap foreBmp = BitmapCacher.timerFgGreenBitmap;
            paintTimer(pbatch, offset, bgBmp, ringBmp, foreBmp, timer);
        }

        // The badge appears only on parent stations holding items, 70 units left of the position
        // and drawn at 0.6 scale.
        if (maxItems != -1 && itemCount > 0) {
            float x = position.x - 70;
            float y = position.y;
            float scale = 0.6f;
            Bitmap bitmap = BitmapCacher.foodCountBitmap;
            Bitmap.drawBitmapScaled(pbatch, bitmap, x - bitmap.getWidth() * scale / 2 - offset.x,
                    y - BitmapCacher.foodCountBitmap.getHeight() * scale / 2 - offset.y, scale);
            Game.font3Asset.drawScaled(pbatch, itemCount + "", x - offset.x,
                    y - offset.y, scale);
        }
        collision.paint(pbatch, offset);

        // These lines show the stand point and the same right and top thresholds that update uses.
        if (Debug.collisionsAndPaths) {
            int collisionLine = 3;
            Bitmap.drawLineFromPoint(pbatch, drawX, drawY, position.x, position.y, collisionLine, 0, 255, 0, 255, offset);
            Bitmap.drawLineFromPoint(pbatch, CameraController.getLeft() + CameraController.getWidth() * rightEdgeRatio, CameraController.getTop(),
                    CameraController.getLeft() + CameraController.getWidth() * rightEdgeRatio, CameraController.getPosY() + CameraController.getHeight(), collisionLine,
                    0, 255, 0, 255, offset);

            Bitmap.drawLineFromPoint(pbatch, CameraController.getLeft(), CameraController.getTop() + CameraController.getHeight() * topEdgeRatio,
                    CameraController.getLeft() + CameraController.getWidth(), CameraController.getTop() + CameraController.getHeight() * topEdgeRatio, collisionLine,
                    0, 255, 0, 255, offset);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        Bitmap.drawDotAt(polygonSpriteBatch, position.x, position.y, offset);
    }

    /**
     * Spine events are ignored here; only state completion is handled, in animationStateComplete.
     */
    @Override
    public void animationEvent(int eventIndex, float value, String eventName) {
    }

    @Override
    public void animationStateComplete(int stateIndex) {
        // When the touch animation finishes, the idle animation is restored.
        if (stateIndex == touchEventId) {
            animation.setAnimation(idleAnimId, false, -1);
        }
    }

    /**
     * The current draw point is stored and the player is sent there with this station as the
     * target; only ordinary stations (maxItems -1) play the touch animation.
     */
    @Override
    public void onClick(float x, float y) {
        clickX = drawX;
        clickY = drawY;
        GamePlayInfo.getPlayer().addDestination(clickX, clickY, this, true, position.x, position.y);
        if (maxItems == -1) {
            animation.setAnimation(touchEventId, false, 1);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Reset does nothing, so itemCount, timer and timeScale keep their current values.
     */
    @Override
    public void resetGameObject() {
    }

}
