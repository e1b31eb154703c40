/*
 * Runs one food station or food holder on a level map: it reads its food from map attributes,
 * sizes and offsets itself from static tables, and routes taps, cook timers and hand-offs between
 * the player, customers and a parent holder. Each instance is added to the static allItems list,
 * and its food name goes into a shared deduplicated name array with a shuffle bag used to pick
 * dishes. A station whose map entry has "belongsTo" is a child: after all objects load it finds
 * its parent by name and turns it into a five-slot holder through restockItems. Each update()
 * picks a walk target from the camera zones and advances the cook timer with a scaled delta. When
 * a child's timer finishes, it stacks one item onto the parent, and dispenseItem later hands the
 * stacked items to the player one at a time.
 */
package tutorial;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.ability.Customer;
import app.ability.Player;
import app.entities.SkeletonLoader;
import app.collections.GameRecorder;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import camera.CameraController;
import collision.CollisionBoxFactory;
import debug.DebugLog;
import util.GameUtils;
import util.ObjectIterator;
import util.ObjectList;
import util.ObjectMap;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Position;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;

public class FoodItem extends Entity {
    // ==========================================================
    // Fields
    // ==========================================================

    // --- Static Configuration ---
    public static int topOffsetY = -50;
    /**
     * Width and height per food name, built once by initSizeTables and read by applyProperties,
     * which uses 1 by 1 for a name that has no entry.
     */
    public static ObjectMap itemSizes;
    /**
     * Offsets keyed by food name or by "<food>_maker"; applyProperties tries the "_maker" key
     * first only for stations that have a belongsTo attribute.
     */
    public static ObjectMap makerOffsets;
    /**
     * Every constructed FoodItem is appended here in the constructor; this class never removes an
     * entry, and findByName and isPointOnItem scan it in insertion order.
     */
    public static ObjectList allItems;
    /**
     * Distinct registered food names, grown one slot at a time by registerFoodNames and shrunk by
     * removeFoodType; it stays null until the first registration.
     */
    public static String[] foodTypes;
    /**
     * Rebuilt from foodTypes whenever a new name is added or one is removed, so draws always come
     * from the current array.
     */
    public static com.taltavik.gamemanager.ShuffleBag foodTypeSet;

    /**
     * Fractions of the camera width and height past which update() moves the walk target off the
     * station; paint draws both thresholds as debug lines.
     */
    public static float rightZoneRatio = 0.75f;
    public static float topZoneRatio = 0.87f;
    /**
     * Target offsets for a station past both thresholds; the right-only and top-only cases use the
     * next two lines.
     */
    public static int cornerOffsetX = -250, cornerOffsetY = -50;
    public static int rightOffsetX = -265, rightOffsetY = 150;
    public static int topOffsetX = 15;
    /**
     * Compared with the finished track id in animationStateComplete to return to the idle
     * animation after a touch.
     */
    public static final int touchAnimId = GameUtils.toAnimId("touch");
    /**
     * Set by parseAnimToSet from the base name; activeAnimId is the same name with "_on" added,
     * and update() switches between the two on child stations.
     */
    public int idleAnimId;
    public int activeAnimId;

    // --- Instance State ---
    public String foodName;
    /**
     * Holder this station stacks into, resolved from the "belongsTo" attribute in
     * onCreatedAllObjects; null for a standalone station.
     */
    public FoodItem parentItem;
    /**
     * Created only when the food's producingTime is not -1, and cleared by restockItems when this
     * instance becomes a holder.
     */
    public CountdownTimer cookTimer;
    public Bone timerBone;
    /**
     * Items stacked on a holder: stackItem raises it, and dispenseItem lowers it without letting
     * it drop below 0.
     */
    public int itemCount = 0;

    public float itemWidth;
    public float itemHeight;
    public float makerOffsetX;
    public float makerOffsetY;

    /**
     * Copied from the walk target when clicked; update() checks whether the player has reached
     * this point before dispensing or unlocking the timer.
     */
    public float clickX, clickY;
    public float feetOffset;
    public float targetX, targetY;
    /**
     * Multiplies each frame's delta; handleTap sets it to the drink multiplier for drink foods,
     * and nothing in this class sets it back to 1.
     */
    public float timeScale = 1f;
    /**
     * -1 marks a plain station and 5 a holder; hasRoom, dispenseItem, onClick and paint all branch
     * on it.
     */
    public int maxItems;
    public final Bone playerStandBone;

    // Sets up the size tables, animation, collision and map properties
    public FoodItem(GameObjectData data) {
        // Order matters here: the tables must exist before applyProperties reads them, the assets
        // must load before the skeleton is used, and the animation must exist before collision,
        // parseAnimToSet and the bone lookup use it.
        super(372, data);
        initSizeTables();
        GameAssets.load();
        initAnimation(GameAssets.foodMakerSkeleton);
        collision = new CollisionBoxFactory(animation.skeletonHolder.skeleton);
        applyProperties(data.attributes);
        parseAnimToSet((String) data.attributes.get("animToSet"));
        isClickable = true;
        // Starts as a plain station; only a child's onCreatedAllObjects later changes this to 5
        // through restockItems.
        maxItems = -1;
        if (allItems == null) {
            allItems = new ObjectList();
        }
        allItems.add(this);
        playerStandBone = animation.skeletonHolder.skeleton.findBone("playerStandBone");
        // Each pass sets the root bone scale, advances the animation and refreshes the collision
        // boxes; the pass is run twice in a row.
        refreshState();
        refreshState();
    }

    // ==========================================================
    // Static Helpers - Food Registration & Lookup
    // ==========================================================

    // Registers comma-separated food names
    public static void registerFoodCsv(String csv) {
        // Names are split on commas with no trimming, so "donut,waffle" registers two names, and
        // "donut, waffle" registers " waffle" with its leading space.
        if (csv == null) return;
        registerFoodNames(csv.split(","));
    }

    // Registers food names without duplicates
    public static void registerFoodNames(String[] names) {
        if (names == null) return;

        // Labeled so that a duplicate name skips straight to the next input name without growing
        // the array or rebuilding the bag.
        nextName:
        for (int i = 0; i < names.length; i++) {
            String name = names[i];

            if (foodTypes == null) {
                foodTypes = new String[0];
            }
            for (int j = 0; j < foodTypes.length; j++) {
                if (foodTypes[j].equals(name)) {
                    continue nextName;
                }
            }

            // The array grows by one slot and the new name goes in the last slot: ["donut"] plus
            // "waffle" becomes ["donut","waffle"].
            foodTypes = GameMathUtils.growStringArray(foodTypes, 1);
            foodTypes[foodTypes.length - 1] = name;

            // Create the ShuffleBag with the new array
            foodTypeSet = new com.taltavik.gamemanager.ShuffleBag(foodTypes);
        }
    }

    // Finds item by foodName (returns null if not found)
    public static FoodItem findByName(String name) {
        // Returns the first station, in construction order, whose food name matches; a later
        // station with the same food is never returned.
        if (allItems == null) return null;
        for (int i = 0; i < allItems.size(); i++) {
            FoodItem fi = (FoodItem) allItems.get(i);
            if (fi != null && fi.foodName.equals(name)) {
                return fi;
            }
        }
        return null;
    }

    // ==========================================================
    // Static Helpers - Game Flow & Level Logic
    // ==========================================================

    /**
     * Gets the next dish from the game flow OR a random shuffled item.
     *
     * @return the food name to start with
     */
    public static String getFirstFoodName() {
        // A dish queued by the game flow takes priority; the shuffle bag is used only when no dish
        // is queued, and it must have been built by a registration first.
        String firstFromConfig = GameFlow.nextDish();
        if (firstFromConfig != null) {
            return firstFromConfig;
        }
        return (String) foodTypeSet.next();
    }

    // Picks a random registered food that is neither cooked nor a known food
    public static String pickRandomFoodName() {
        // A name is a candidate only if it is not in the cooking station's cooked list and
        // isKnownFood rejects it.
        ObjectList candidates = new ObjectList();
        for (int i = 0; i < foodTypes.length; i++) {
            String name = foodTypes[i];
            if (!CookingStation.instance.cookedDishes.contains(name) && !FoodDefinition.isKnownFood(name)) {
                candidates.add(name);
            }
        }
        // Any remaining candidate is returned here; with none, the next dish or a shuffled name is
        // used.
        if (candidates.size() > 0) {
            // Picks uniformly among the candidates by index, so with three candidates each index
            // from 0 to 2 can be chosen.
            return (String) candidates.get(GameUtils.randomIndex(candidates.size()));
        }
        // Fallback to the next dish or a random shuffle
        return getFirstFoodName();
    }

    // ==========================================================
    // Static Helpers - Input Helpers
    // ==========================================================

    // Checks if touch point lands on any unlocked food entity
    public static boolean isPointOnItem(float x, float y) {
        // The null check sits in the loop condition, so a null list simply makes the method return
        // false.
        for (int i = 0; allItems != null && i < allItems.size(); i++) {
            FoodItem item = (FoodItem) allItems.get(i);
            if (!item.isUnlocked()) continue;
            // The cutoff is camera y plus 0.8 times the camera height: with y 0 and height 1280 it
            // is 1024. An unlocked item past it is skipped, so items later in allItems are still
            // tested.
            if (item.position.y > CameraController.getCameraY() + CameraController.getCameraHeight() * 0.8f) continue;

            // Boxes are refreshed before the hit test so they follow the skeleton's current pose;
            // the first hit returns true at once.
            item.collision.refresh();
            if (item.collision.contains(x, y)) return true;
        }
        return false;
    }

    // ==========================================================
    // Tap Handling
    // ==========================================================

    private void handleTap() {
        // A child whose holder is full, or any station whose timer is still running, ignores the
        // tap.
        if (parentItem != null && !parentItem.hasRoom()) return;
        if (cookTimer != null && cookTimer.isRunning()) return;

        Player p = GameFlow.getActiveLevel();
        // When the player cannot take an item, the method goes on only outside the tutorial, off
        // level index 0 and while the tutorial hand has a target; in that case the first item is
        // served before continuing.
        if (!p.canTakeItem()) {
            if (!TutorialManager.enabled && LevelManager.getCurrentLevel().getIndex() != 0 &&
                    TutorialHand.getInstance().hasActiveTarget()) {
                GameFlow.getActiveLevel().serveFirstItem(false);
            } else {
                return;
            }
        }

        // A timed station restarts its idle timer, and a drink also plays a sound and sets
        // timeScale; an untimed child stacks onto its holder, and an untimed standalone station
        // dispenses directly.
        if (cookTimer != null) {
            FoodDefinition def = (FoodDefinition) FoodCatalog.foods.get(foodName);
            if (def.consumeType.equals("drink")) {
                AudioManager.playSoundWith(223, false);
                timeScale = GameConfig.getDrinkSpeedMultiplier(LevelManager.getCurrentLevel().getStage());
            }
            if (!cookTimer.isRunning()) {
                // The timer is unlocked before restarting because update() locks it while the
                // player is away from a child station.
                cookTimer.setLocked(false);
                cookTimer.restart();
            }
        } else {
            if (parentItem != null) stackOnParent();
            else dispenseItem();
        }
    }

    // ==========================================================
    // Rendering Helpers
    // ==========================================================

    private void paintCookTimer(PolygonSpriteBatch spriteBatch, Position cameraPos, Bitmap bg, Bitmap ring, Bitmap fg, CountdownTimer timer) {
        // Screen position is the timer bone's world position minus the camera offset; the recorder
        // calls add the offset back to record world coordinates.
        float x = timerBone.getWorldX() - cameraPos.x;
        float y = timerBone.getWorldY() - cameraPos.y;
        float rot = this.rotation;
        float scaleX = timerBone.getWorldScaleX();
        float scaleY = timerBone.getWorldScaleY();
        // With the full duration remaining the sweep is 0 degrees, and with nothing remaining it
        // is 360.
        float secondsRotation = 360 - (timer.getRemainingTime() / timer.getDurationSeconds()) * 360;

        // draw Background
        Bitmap.renderSprite(spriteBatch, bg, x - bg.getWidth() / 2, y - bg.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, 255, bg.getWidth() / 2, bg.getHeight() / 2, rot, scaleX, scaleY);
        GameRecorder.recordBitmap(bg, x + cameraPos.x - bg.getWidth()/2, y - bg.getHeight()/2 + cameraPos.y, scaleX, scaleY, rot, bg.getWidth() / 2, bg.getHeight() / 2);

        // Draw seconds rotation
        Bitmap.drawRotatedFan(spriteBatch, ring, (int) (x - ring.getWidth() / 2), (int) (y - ring.getHeight() / 2), secondsRotation, 90, scaleX, scaleY, 255, 195, 255, 255);

        // Draw foreground
        Bitmap.renderSprite(spriteBatch, fg, x - fg.getWidth() / 2, y - fg.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, 255, fg.getWidth() / 2, fg.getHeight() / 2, rot, scaleX, scaleY);
        GameRecorder.recordBitmap(fg, x + cameraPos.x - fg.getWidth()/2, y - fg.getHeight()/2 + cameraPos.y, scaleX, scaleY, rot, fg.getWidth() / 2, fg.getHeight() / 2);

        // Records the remaining and total seconds as text 60 units below the foreground's top-left
        // corner.
        GameRecorder.recordText("T': " + (timer.getRemainingSeconds()) + "/" + timer.getDurationSeconds(), x + cameraPos.x - fg.getWidth() / 2, y + cameraPos.y - fg.getHeight() / 2 - 60, 2, 6);
    }

    private void applyProperties(ObjectMap configMap) {
        // With no catalog entry the method warns and stops, so the station keeps a null timer,
        // zero sizes and offsets, and its name stays unregistered.
        this.foodName = (String) configMap.get("foodToProduce");
        if ((FoodDefinition) FoodCatalog.foods.get(this.foodName) == null) {
            GameUtils.logWarning(this.name, "Food not found: " + this.foodName);
            return;
        }
        float cookTime = ((FoodDefinition) FoodCatalog.foods.get(foodName)).producingTime;
        // A producing time of -1 means the food has no cook timer, and the timer bone is then not
        // looked up either.
        if (cookTime != -1f) {
            cookTimer = new CountdownTimer(cookTime);
            timerBone = animation.skeletonHolder.skeleton.findBone("timerBone");
        }
        registerFoodCsv(foodName);

        Position size = (Position) itemSizes.get(foodName);
        if (size == null) size = new Position(1, 1);

        String offsetKey = foodName;
        Object belongs = configMap.get("belongsTo");
        // A station with belongsTo looks up "<food>_maker" first: waffle uses (0,-20), while
        // cupcake has no "_maker" key and falls back to its plain entry of (-40,0); a food with
        // neither entry gets (0,0).
        if (belongs != null) offsetKey += "_maker";

        Position offset = (Position) makerOffsets.get(offsetKey);
        if (offset == null) {
            offset = (Position) makerOffsets.get(foodName);
        }
        if (offset == null) offset = new Position(0, 0);

        this.itemWidth = size.x;
        this.itemHeight = size.y;
        this.makerOffsetX = offset.x;
        this.makerOffsetY = offset.y;
    }

    // Removes the item from dispensable list
    public static void removeFoodType(String name) {
        // The bag is rebuilt at once so that later draws cannot return the removed name.
        foodTypes = GameMathUtils.removeString(foodTypes, name);
        foodTypeSet = new com.taltavik.gamemanager.ShuffleBag(foodTypes);
    }

    // Scales this entity by the container scale of the given food
    private void applyFoodScale(String foodName) {
        // Multiplies the container scale by the random-level multiplier and the level scale
        // factor: a scale of 1.2 with factors 0.5 and 1 gives 0.6, applied on top of the current
        // scaleX.
        float factor = FoodScales.getContainerScale(foodName);
        if (GameConfig.isRandomLevelsEnabled()) {
            factor *= LevelArtConfig.containerScaleMultiplier;
        }

        GameplayScreen gs = GameplayScreen.getInstance();
        if (gs != null) {
            factor *= gs.levelManager.getScaleFactor();
        }
        // Because this multiplies the current scale, each further call compounds with the previous
        // ones.
        setScale(getScaleX() * factor);
    }



    private void initSizeTables() {
        // Tables are built only once
        if (itemSizes != null) return;

        itemSizes = new ObjectMap();
        makerOffsets = new ObjectMap();

        // collision sizes
        itemSizes.put("iceCream", new Position(2, 2));
        itemSizes.put("waffle", new Position(2, 2));
        itemSizes.put("cottonCandy", new Position(2, 2));
        itemSizes.put("cupcake", new Position(2, 2));
        itemSizes.put("shawrma", new Position(2, 2));
        itemSizes.put("pastry", new Position(2, 2));
        itemSizes.put("donut", new Position(2, 2));
        itemSizes.put("lollypop", new Position(2, 2));
        itemSizes.put("samosas", new Position(2, 2));
        itemSizes.put("cookies", new Position(2, 2));
        itemSizes.put("momo", new Position(2, 2));
        itemSizes.put("wraps", new Position(2, 2));
        itemSizes.put("truffle", new Position(2, 2));
        itemSizes.put("muffins", new Position(2, 2));
        itemSizes.put("cheesecake", new Position(2, 2));
        itemSizes.put("honeyChilliPotato", new Position(2, 2));
        itemSizes.put("nutellaCroissant", new Position(2, 2));
        itemSizes.put("chocolate", new Position(2, 2));
        itemSizes.put("springRolls", new Position(2, 2));
        itemSizes.put("iceCreamSandwich", new Position(2, 2));
        itemSizes.put("popcorn", new Position(2, 2.5f));
        itemSizes.put("frenchFries", new Position(2, 2.5f));

        itemSizes.put("cinamonRoll", new Position(2, 2.5f));
        itemSizes.put("custard", new Position(2, 2.5f));

        itemSizes.put("garlicBreadsticks", new Position(2, 2.5f));
        itemSizes.put("chickenSticks", new Position(2, 2.5f));
        itemSizes.put("paneerTikkaSticks", new Position(2, 2.5f));

        itemSizes.put("nachos", new Position(2, 2.5f));

        itemSizes.put("chips", new Position(2, 2.5f));
        itemSizes.put("brownie", new Position(2, 2.5f));
        itemSizes.put("sandwich", new Position(2, 2.5f));
        itemSizes.put("creamRolls", new Position(2, 2.5f));
        itemSizes.put("bagels", new Position(2, 2.5f));
        itemSizes.put("pudding", new Position(2, 2.5f));
        itemSizes.put("macaroons", new Position(2, 2.5f));

        itemSizes.put("eggRolls", new Position(2, 2.5f));
        itemSizes.put("chickenRolls", new Position(2, 2.5f));

        itemSizes.put("applePie", new Position(2, 2));

        itemSizes.put("fruitCream", new Position(2, 2));
        itemSizes.put("tarts", new Position(2, 2));
        itemSizes.put("soup", new Position(2, 2));


        // Per-level collision scales replace the defaults above when they share a key, and they
        // can add keys of their own.
        ObjectMap sizes = GameObjectInfo.getCollisionScales(LevelManager.getCurrentLevel().getIndex());
        if (sizes != null) {
            ObjectIterator keys = sizes.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Float[] v = (Float[]) sizes.get(key);
                itemSizes.put(key, new Position(v));
            }
        }

        // Maker offsets
        makerOffsets.put("iceCream", new Position(0, 0));
        makerOffsets.put("iceCream_maker", new Position(0, -20));
        makerOffsets.put("waffle", new Position(0, 0));
        makerOffsets.put("waffle_maker", new Position(0, -20));

        makerOffsets.put("cottonCandy", new Position(-40, 0));
        makerOffsets.put("cupcake", new Position(-40, 0));
        makerOffsets.put("shawrma", new Position(-40, 0));

        makerOffsets.put("pastry", new Position(0, 0));
        makerOffsets.put("donut", new Position(0, 0));
        makerOffsets.put("lollypop", new Position(0, 0));

        makerOffsets.put("samosas", new Position(0, 0));
        makerOffsets.put("cookies", new Position(0, 0));
        makerOffsets.put("momo", new Position(0, 0));
        makerOffsets.put("wraps", new Position(0, 0));
        makerOffsets.put("truffle", new Position(0, 0));
        makerOffsets.put("muffins", new Position(0, 0));
        makerOffsets.put("cheesecake", new Position(0, 0));
        makerOffsets.put("honeyChilliPotato", new Position(0, 0));
        makerOffsets.put("nutellaCroissant", new Position(0, 0));
        makerOffsets.put("chocolate", new Position(0, 0));
        makerOffsets.put("springRolls", new Position(0, 0));
        makerOffsets.put("iceCreamSandwich", new Position(0, 0));

        makerOffsets.put("soup", new Position(0, -40));

        makerOffsets.put("frenchFries", new Position(0, 0));
        makerOffsets.put("popcorn", new Position(0, 0));
        makerOffsets.put("cinamonRoll", new Position(0, 0));
        makerOffsets.put("custard", new Position(0, 0));

        makerOffsets.put("garlicBreadsticks", new Position(0, 0));
        makerOffsets.put("chickenSticks", new Position(0, 0));
        makerOffsets.put("paneerTikkaSticks", new Position(0, 0));

        makerOffsets.put("nachos", new Position(0, 0));
        makerOffsets.put("chips", new Position(0, 0));
        makerOffsets.put("brownie", new Position(0, 0));
        makerOffsets.put("sandwich", new Position(0, 0));
        makerOffsets.put("creamRolls", new Position(0, 0));
        makerOffsets.put("bagels", new Position(0, 0));
        makerOffsets.put("pudding", new Position(0, 0));
        makerOffsets.put("macaroons", new Position(0, 0));
        makerOffsets.put("eggRolls", new Position(0, 0));
        makerOffsets.put("chickenRolls", new Position(0, 0));

        makerOffsets.put("applePie", new Position(0, 0));

        makerOffsets.put("fruitCream", new Position(0, 0));
        makerOffsets.put("tarts", new Position(0, 0));

        // Per-level offsets override or add to the defaults in the same way, including "_maker"
        // keys.
        ObjectMap offsets = GameObjectInfo.getCollisionOffsets(LevelManager.getCurrentLevel().getIndex());
        if (offsets != null) {
            ObjectIterator keys = offsets.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Float[] v = (Float[]) offsets.get(key);
                makerOffsets.put(key, new Position(v));
            }
        }
    }

    // Adds one item to this holder's stack
    public final void stackItem() {
        // While a level-clear or game-over screen is in the customer list, the skeleton is hidden,
        // but the count still rises.
        if (GameFlow.getCustomerList().contains(GameFlow.getLevelClearScreen())
                || GameFlow.getCustomerList().contains(GameFlow.getGameOverScreen())) {
            animation.skeletonHolder.visible = false;
        }

        // This method does not check for room; stackOnParent checks hasRoom before calling it.
        itemCount++;
        // A donut holder going from 2 to 3 items loops the animation "donut_item3".
        String seqName = foodName + "_item" + itemCount;
        animation.play(GameUtils.toAnimId(seqName), true, 1);
        animation.refresh();
    }

    // ==========================================================
    // CORE INSTANCE DISPATCH
    // ==========================================================

    // Checks if this dispenser is available in current level
    public final boolean isUnlocked() {
        // The listed foods are always available; any other food is unlocked only if the current
        // level's block grid list contains its name, and a missing list leaves it locked.
        if (!foodName.equals("donut") && !foodName.equals("iceCream") && !foodName.equals("waffle")
                && !foodName.equals("lollypop") && !foodName.equals("cookies") && !foodName.equals("shawrma")
                && !foodName.equals("popcorn") && !foodName.equals("frenchFries") && !foodName.equals("chocolate")
                && !foodName.equals("momo") && !foodName.equals("springRolls") && !foodName.equals("wraps")
                && !foodName.equals("honeyChilliPotato") && !foodName.equals("fruitCream") && !foodName.equals("nutellaCroissant")
                && !foodName.equals("cottonCandy") && !foodName.equals("muffins") && !foodName.equals("cupcake")
                && !foodName.equals("samosas")) {
            ObjectList blockedDispensers = GameObjectInfo.getBlockGridList(LevelManager.getCurrentLevel().getIndex());
            if (blockedDispensers == null) return false;
            if (blockedDispensers.contains(this.foodName)) return true;
            return false;
        }
        return true;
    }

    // Copies the walk target into out
    public void getTargetPosition(Position out) {
        out.x = targetX;
        out.y = targetY;
    }

    // Checks if this is a group and has room for more items
    public final boolean hasRoom() {
        // A plain station with maxItems -1 never has room, while a holder with 5 has room for
        // itemCount 0 through 4.
        return itemCount < maxItems;
    }

    // ==========================================================
    // ENTITY LIFECYCLE HOOKS
    // ==========================================================

    // Creates the spine animation from the given skeleton loader
    public void initAnimation(SkeletonLoader skeletonLoader) {
        // A null loader, or an exception during setup, leaves the animation as it was; the stack
        // trace is printed only when the config flag is set.
        if (skeletonLoader == null) return;
        try {
            animation = new SpineAnimation(this, new Renderer(this, skeletonLoader));
            animation.skeletonHolder.name = skeletonLoader.name;
        } catch (Exception e) {
            if (GameConfig.printStackTraceEnabled) e.printStackTrace();
        }
    }

    // Adds an item to the parent holder if it has room
    public final void stackOnParent() {
        if (parentItem.hasRoom()) parentItem.stackItem();
    }

    // Hands one item to the player, or starts the tutorial hand when they cannot take it
    public void dispenseItem() {
        // An empty holder has nothing to give.
        if (maxItems > 0 && itemCount == 0) return;

        // If the player's hands are full, the tutorial hand is started and no order is made.
        if (!GameFlow.getActiveLevel().canTakeItem()) {
            TutorialHand.getInstance().begin();
            return;
        }

        // The order starts at this station's position; after hand scaling it is passed to the
        // active player.
        FoodOrder foodOrder = FoodOrder.createOrder(foodName, position, 100, 6);
        foodOrder.applyHandScale();
        GameFlow.getActiveLevel().receiveItem(foodOrder);

        // For a holder, the top item's attachment is hidden before the count drops: with 3 items,
        // "item3" is cleared and the count becomes 2.
        if (maxItems > 1) {
            animation.skeletonHolder.skeleton.setAttachment("item" + itemCount, null);
            itemCount--;
            if (itemCount < 0) itemCount = 0;
        }
    }

    public void restockItems() {
        // Called from each child's onCreatedAllObjects, so a holder with several children runs it
        // once for each; it ends up with 5 slots and no timer.
        maxItems = 5;
        cookTimer = null;
        // Plays "<food>_item<count>" once without looping, which shows the holder's starting stack
        // state.
        String seqName = foodName + "_item" + itemCount;
        animation.play(GameUtils.toAnimId(seqName), false, 1);
    }

    public final void refreshState() {
        // The root bone takes the entity's scaleX so that setScale changes show up on the
        // skeleton, and collision is refreshed after the animation so the boxes match the new
        // pose.
        animation.skeletonHolder.skeleton.getRootBone().setScale(getScaleX());
        animation.refresh();
        collision.refresh();
    }

    // Required animation hook
    @Override
    public void animationEvent(int trackID, float loopcount, String eventKey) {
    }

    // Returns to the idle animation after the touch animation
    @Override
    public void animationStateComplete(int trackID) {
        if (trackID == touchAnimId) {
            animation.play(idleAnimId, false, -1);
        }
    }

    // Required update hook
    @Override
    public void delayedUpdate() {
    }

    // Called when this entity becomes active
    @Override
    public void onAwake() {
        super.onAwake();
    }

    @Override
    public void onClick(float x, float y) {
        // The current walk target is saved as the click point, and update() later tests the
        // player's arrival against it.
        clickX = targetX;
        clickY = targetY;
        Player player = GameFlow.getActiveLevel();
        player.queueDestination(clickX, clickY, this, true, position.x, position.y);
        // Only plain stations play the touch animation; holders do not.
        if (maxItems == -1) {
            animation.play(touchAnimId, false, 1);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Runs after every map object exists, so the parent can be looked up by name; the named
        // entity must be a FoodItem.
        Object belongsTo = entityMapInfo.attributes.get("belongsTo");

        if (belongsTo != null) {
            parentItem = (FoodItem) MapLoader.entitiesByName.get(belongsTo);
            parentItem.restockItems();
        }
    }

    @Override
    public void onCreatedAllObjects2() {
        // Runs after parents are linked: each station scales itself for its food, and a parent
        // without its own food takes the child's food scale.
        super.onCreatedAllObjects2();
        String myFood = this.foodName;
        if (myFood != null) {
            applyFoodScale(myFood);
            if (parentItem != null && parentItem.foodName == null) {
                parentItem.applyFoodScale(myFood);
            }
        }
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity other) {
        super.onExternalEvent(eventId, other);

        // Event 622 is treated as a tap on this station, and event 633 hands a new order of this
        // food to the given entity, which must be a Customer.
        switch (eventId) {
            case 622: {
                handleTap();
                break;
            }
            case 633: {
                Customer customer = (Customer) other;
                FoodOrder foodOrder = FoodOrder.createOrder(foodName, position, 100, 6);
                customer.attachTo(foodOrder);
                foodOrder.applyHandScale();
                break;
            }
        }
    }

    // ==========================================================
    // RENDER + DEBUG
    // ==========================================================

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Position offset) {
        if (hide) return;

        Renderer.drawSkeleton(spriteBatch, animation.skeletonHolder.skeleton, offset);

        if (parentItem != null && DebugLog.showParentLines) {
            Bitmap.drawLineOffset(spriteBatch, parentItem.position.x, parentItem.position.y, this.position.x, this.position.y, 5, 255, 0, 255, 255, offset);
        }

        // Reads the timer into a local so that the null check and the running check apply to the
        // same object.
        CountdownTimer cookTimer2 = cookTimer;
        if (cookTimer2 != null && cookTimer2.isRunning()) {
            paintCookTimer(spriteBatch, offset, GameAssets.chefTimerBgGreen, GameAssets.chefTimerRingGreen, GameAssets.chefTimerFgGreen, cookTimer);
        }

        // Only a holder with stacked items shows the count badge, drawn at 60 percent scale and 70
        // units left of the station.
        if (maxItems != -1 && itemCount > 0) {
            float uiX = this.position.x - 70;
            float uiY = this.position.y;

            // display item count
            float scale = 0.6f;
            Bitmap.drawBitmapScaled(spriteBatch, GameAssets.foodCountBitmap, (uiX - ((GameAssets.foodCountBitmap.getWidth() * scale) / 2)) - offset.x, (uiY - (GameAssets.foodCountBitmap.getHeight() * scale) / 2) - offset.y, scale);
            GameConfig.font3.drawDebugTextScaled(spriteBatch, "" + itemCount, uiX - offset.x, uiY - offset.y, scale);
        }

        collision.render(spriteBatch, offset);

        // Debug view draws the line to the walk target and the right and top zone thresholds used
        // by update().
        if (DebugLog.showDebugBounds) {
            Bitmap.drawLineOffset(spriteBatch, targetX, targetY, this.position.x, this.position.y, 3, 0, 255, 0, 255, offset);

            float rightBreakX = rightZoneRatio * CameraController.getCameraWidth() + CameraController.getCameraX();
            Bitmap.drawLineOffset(spriteBatch, rightBreakX, CameraController.getCameraY(), rightBreakX, CameraController.getCameraCenterY() + CameraController.getCameraHeight(), 3, 0, 255, 0, 255, offset);

            float topBreakY = topZoneRatio * CameraController.getCameraHeight() + CameraController.getCameraY();
            Bitmap.drawLineOffset(spriteBatch, CameraController.getCameraX(), topBreakY, CameraController.getCameraX() + CameraController.getCameraWidth(), topBreakY, 3, 0, 255, 0, 255, offset);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Position offset) {
        Bitmap.drawDotOffset(spriteBatch, this.position.x, this.position.y, offset);
    }

    // Parses animation config for on/off state

    @Override
    public void parseAnimToSet(String animToSet) {
        // idleAnim * track

        String[] parts = animToSet.split("\\*");
        String baseName = parts[0];

        // Without a map loader, the animation name may be remapped by the level
        if (MapLoader.getInstance() == null) {
            String mapped = (String) GameplayScreen.getInstance().levelManager.levelIndexOffset.get(baseName);
            if (mapped != null) baseName = mapped;
        }
        idleAnimId = GameUtils.toAnimId(baseName);
        activeAnimId = GameUtils.toAnimId(baseName + "_on");

        // The missing-animation check runs only when startup logs are turned off.
        if (!GameConfig.showStartupLogs) {
            if (animation.skeletonHolder.skeleton.getData().a(this.idleAnimId) == null) {
                GameUtils.logWarning(name, "ANIM NOT FOUND: " + GameUtils.animNameOf(idleAnimId));
            }
        }
        animation.play(idleAnimId, true, Integer.parseInt(parts[1]));

        // entry animations are advanced twice at start
        if (animToSet.contains("entry")) {
            animation.refresh();
            animation.refresh();
        }
    }

    // Required reset hook
    @Override
    public void resetGameObject() {
    }

    @Override
    public void setDrawOrderAccToBottom() {
        // Draw order rises with feet height: a base of 10 and a feet y of 500 give 10.5.
        float drawFeetY = this.bottom;
        if (this.feetBone != null) {
            drawFeetY = feetBone.getWorldY() + feetOffset;
        }
        drawOrder = baseDrawOrder + drawFeetY / 1000.0f;
    }

    @Override
    public void update() {
        // With camera x 0 and width 720 the right threshold is 540, and with y 0 and height 1280
        // the top threshold is 1113.6; a station at (600,1200) targets (350,1150), one at
        // (600,500) targets (335,650), and one at (300,1200) targets (315,1150).
        if (position.x > CameraController.getCameraX() + rightZoneRatio * CameraController.getCameraWidth() && position.y > CameraController.getCameraY() + topZoneRatio * CameraController.getCameraHeight()) {
            targetX = position.x + cornerOffsetX;
            targetY = position.y + cornerOffsetY;
        } else if (position.x > CameraController.getCameraX() + rightZoneRatio * CameraController.getCameraWidth()) {
            targetX = position.x + rightOffsetX;
            targetY = position.y + rightOffsetY;
        } else if (position.y > CameraController.getCameraY() + CameraController.getCameraHeight() * topZoneRatio) {
            targetX = position.x + topOffsetX;
            targetY = position.y + topOffsetY;
        } else {
            targetX = position.x;
            targetY = position.y;
        }


        // The delta starts from timeScale, child stations also scale it by the objective factor,
        // and the fast-cook boost either replaces it or multiplies it, depending on a config flag.
        deltaTime = 1f * timeScale;
        if (parentItem != null)
            deltaTime *= LevelObjectives.getCurrentObjectiveFactor();
        if (ChildCanvas.isActive(ChildCanvas.fastCookBoost)) {
            if (GameConfig.fastCookDeltaTimeDirectly) deltaTime = GameConfig.fastCookSpeedMultiplier;
            else deltaTime = deltaTime * GameConfig.fastCookSpeedMultiplier;
        }


        // A finished child timer stacks onto the holder, with a sound when there are no customers,
        // and then calls handleTap, which restarts the timer if the holder still has room; a
        // standalone station dispenses only when the player stands at its click point.
        if (cookTimer != null && cookTimer.advance(deltaTime)) {
            cookTimer.stop();
            var player = GameFlow.getActiveLevel();
            if (parentItem != null) {


                if (GameFlow.getCustomerList().size() == 0)
                    AudioManager.playSoundWith(2291, false);
                stackOnParent();

                handleTap();
            } else if (player.isNearPosition(clickX, clickY) && !player.isInFinalAnim()) {
                dispenseItem();
                handleTap();
            }
        }
        if (parentItem != null) {
            var player = GameFlow.getActiveLevel();
            // The player must be at the click point, facing direction 1 and not in the final
            // animation for a running timer to unlock and show the active animation.
            if (player.isNearPosition(clickX, clickY) && player.facingDirection == 1 && !player.isInFinalAnim()) {
                boolean isTimerOn = cookTimer.isRunning();
                if (isTimerOn) {
                    cookTimer.setLocked(false);
                    animation.play(activeAnimId, false, -1);
                } else {
                    animation.play(idleAnimId, false, -1);
                }
                player.playPickupAnim(isTimerOn, foodName);
                handleTap();
            } else {
                player.playPickupAnim(false, foodName);
                if (animation.currentAnimation == activeAnimId) {
                    animation.play(idleAnimId, false, -1);
                }

                // While the player is away, a running timer is locked and ticked by 0.25, and it
                // is stopped when that tick reports true.
                if (cookTimer.isRunning()) {
                    cookTimer.setLocked(true);
                    if (cookTimer.tick(0.25f)) {
                        cookTimer.stop();
                    }
                }


            }
        }
        // The skeleton and collision boxes are resynced at the end of every frame.
        refreshState();
    }
}
