/*
 * Drink station entity that fills two bone-bound slots with FoodOrder items on a countdown and
 * hands finished items out. Each update sets the player's walk target from where the station sits
 * relative to the camera's right and top zones. It then raises targetCount to 2 when a ready
 * QuickShop item's name contains the food name, moves slot items onto their bones, picks the
 * booster container animation and advances the timer. On expiry, the last spawned item is set to
 * state 3, the state finishedSlot looks for. While fewer than targetCount items are held and the
 * timer is stopped, the timer restarts and another item spawns. Events 622 and 633 hand a finished
 * item to the player or to a Customer.
 */
package tutorial;

import app.ability.Customer;
import app.ability.Player;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import app.level.LevelCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import collision.CollisionBoxFactory;
import graphics.Painter;
import app.entities.SkeletonLoader;
import util.GameUtils;
import util.ObjectList;
import util.ObjectMap;

/**
 * Station that produces its configured food on a timer and holds the items in
 * its slots until they are handed to the player or a customer.
 * Produces two at a time when the food is among the ready items.
 */
public class FoodProducer extends Entity {

    // Inner slot class
    public class FoodSlot {
        /**
         * Either "item1" or "item2"; the held item copies this bone's world position and X scale.
         */
        public Bone bone;
        public Slot slot;
        /**
         * Null while the slot is free; freeSlot and finishedSlot scan this field.
         */
        public FoodOrder item;

        public void setItem(FoodOrder f) { item = f; }

        /**
         * Restores the item's base scale and plays its finish animation before clearing; on an
         * empty slot it only leaves item null.
         */
        public void releaseItem() {
            if (item != null) {
                item.setScale(item.baseScale);
                item.playFinishAnim();
            }
            item = null;
        }

        public void updateItem() {
            if (item == null) return;
            // Only state 9 (just spawned) and state 3 items track the bone. Example: drink scale
            // 1.2, baseScale 1 and bone scale 0.5 give an item scale of 0.6.
            if (item.state != 9 && item.state != 3) return;
            float fs = FoodScales.getDrinkScale(item.name);
            item.setScale(fs * item.baseScale * bone.getWorldScaleX());
            item.setFoodPosition(bone.getWorldX(), bone.getWorldY());
        }
    }

    // Finds the FoodProducer that produces a given food name
    public static FoodProducer findByFood(String foodName) {
        // Null until the first producer is constructed; with duplicate food names, the earliest
        // constructed producer wins.
        if (instances == null) return null;
        for (int i = 0; i < instances.size(); i++) {
            FoodProducer p = (FoodProducer) instances.get(i);
            if (p != null && p.foodName.equals(foodName)) return p;
        }
        return null;
    }

    // Returns booster ID for a food name, or -1 if not found
    public static int idForName(String foodName) {
        ObjectList all = DrinkBooster.boosters;
        for (int i = 0; i < all.size(); i++) {
            DrinkBooster b = (DrinkBooster) all.get(i);
            // The lower-case config name "milkshake" also matches a booster spelled "milkShake".
            if (foodName.equals(b.foodName) ||
               (foodName.equals("milkshake") && b.foodName.equals("milkShake")))
                return b.boosterId;
        }
        return -1;
    }

    // Returns food name for a booster ID, or null
    public static String nameForId(int boosterId) {
        ObjectList all = DrinkBooster.boosters;
        for (int i = 0; i < all.size(); i++) {
            DrinkBooster b = (DrinkBooster) all.get(i);
            // Returns the booster's own spelling, so nameForId(idForName("milkshake")) can give
            // "milkShake".
            if (b.boosterId == boosterId) return b.foodName;
        }
        return null;
    }

    // Animation constants
    public static final int TOUCH_ANIM = GameUtils.animationId("touch");

    // Static tables (shared across all instances)
    public static ObjectMap scales, offsets;
    public static ObjectList instances;

    // State
    public float targetX, targetY;
    public String foodName;
    /**
     * Number of items held in slots: spawnItem increments it, and each hand-out decrements it.
     */
    public int activeCount = 0;
    /**
     * Stays at 2 once raised, because update only calls checkNearby while it is 1.
     */
    public int targetCount;  // 1 normally, 2 when the food is among the ready items
    public ObjectList pending;

    public CountdownTimer timer;
    /**
     * The timer's expiry marks exactly this item as finished.
     */
    public FoodOrder spawnedItem;
    public Bone timerBone;
    /**
     * Container animation id set by parseAnimToSet or selectAnimation; the touch animation returns
     * to it.
     */
    public int animIndex;

    // Names of the ready items, refreshed while targetCount is 1
    public ObjectList nearbyNames;

    public float scaleX;
    public float scaleY;
    public float offsetX;
    public float offsetY;

    public Bone playerBone;
    public ObjectList slots = new ObjectList();

    public FoodProducer(GameObjectData config) {
        super(372, config);

        // Tables must exist before loadConfig reads them, and the skeleton must be loaded before
        // loadConfig looks up timerBone.
        initTables();
        GameAssets.initTableAssets();
        loadAnimation(GameAssets.containersSkeleton);
        collision = new CollisionBoxFactory(animation.spine.skeleton);

        loadConfig(config.attributes);
        // Requires an animToSet attribute of the form "name*n".
        parseAnimToSet((String) config.attributes.get("animToSet"));

        pending = new ObjectList();
        isClickable = true;
        targetCount = 1;

        // Slots are kept in fixed order, so freeSlot fills item1 before item2, and at most two
        // items are held.
        FoodSlot s0 = new FoodSlot();
        s0.bone = animation.spine.skeleton.findBone("item1");
        s0.slot = animation.spine.skeleton.findSlot("draworderSlot1");
        slots.add(s0);

        FoodSlot s1 = new FoodSlot();
        s1.bone = animation.spine.skeleton.findBone("item2");
        s1.slot = animation.spine.skeleton.findSlot("draworderSlot2");
        slots.add(s1);

        // Each producer is appended, so findByFood searches every one constructed.
        if (instances == null) instances = new ObjectList();
        instances.add(this);

        playerBone = animation.spine.skeleton.findBone("playerStandBone");
        nearbyNames = new ObjectList();
    }

   // One-time static table initialization
    public final void initTables() {
        // Only the first constructor fills the tables; later ones reuse them.
        if (scales != null) return;
        scales  = new ObjectMap();
        offsets = new ObjectMap();
        scales.put("coffee",           new Point(2f, 2f));
        scales.put("cola",             new Point(2f, 2f));
        scales.put("juice",            new Point(2f, 2f));
        scales.put("lemonade",         new Point(2f, 2f));
        scales.put("milkshake",        new Point(2f, 2f));
        scales.put("iceTea",           new Point(2f, 2f));
        scales.put("orangeShake",      new Point(2f, 2f));
        scales.put("strawberryShake",  new Point(2f, 2f));
        scales.put("chocolateShake",   new Point(2f, 2f));
        scales.put("mangoShake",       new Point(2f, 2f));
        scales.put("blueBerryShake",   new Point(2f, 2f));
        offsets.put("coffee",          new Point(0f, -40f));
        offsets.put("cola",            new Point(0f, -40f));
        offsets.put("juice",           new Point(0f, -40f));
        offsets.put("lemonade",        new Point(0f, -40f));
        offsets.put("milkshake",       new Point(0f, -40f));
        offsets.put("iceTea",          new Point(0f, -40f));
        offsets.put("orangeShake",     new Point(0f, -40f));
        offsets.put("strawberryShake", new Point(0f, -40f));
        offsets.put("chocolateShake",  new Point(0f, -40f));
        offsets.put("mangoShake",      new Point(0f, -40f));
        offsets.put("blueBerryShake",  new Point(0f, -40f));
    }

    // Reads the produced food and its timer, scale and offset from the object attributes
    private void loadConfig(ObjectMap extra) {
        foodName = (String) extra.get("foodToProduce");

        // Get the producing time from FoodDefinition
        FoodDefinition fd = (FoodDefinition) FoodCatalog.foods.get(foodName);
        // For an unknown food this returns early, so timer stays null, update never spawns, and
        // scale and offset keep their default of 0.
        if (fd == null) {
            Contents.DebugLog.log(foodName + " not found in food.json", (short) 4);
            return;
        }
        float prodTime = fd.producingTime;
        // A producingTime of -1 creates no timer, so this station never produces.
        if (prodTime != -1) {
            timer = new CountdownTimer(prodTime);
            timerBone = animation.spine.skeleton.findBone("timerBone");
        }
        FoodItem.registerFoodCsv(foodName);

        Point scaleP = (Point) scales.get(foodName);
        if (scaleP == null) scaleP = new Point(1f, 1f);

        Point offsetP = (Point) offsets.get(foodName);
        if (offsetP == null) offsetP = new Point(0f, 0f);

        scaleX = scaleP.x;
        scaleY = scaleP.y;
        offsetX = offsetP.x;
        offsetY = offsetP.y;
    }

    // ---- Serving ----

    private void removeItem() {
        // When the player's hands aren't full, nothing happens unless the tutorial hand has an
        // active target; in that case serveFirstItem(false) runs first.
        if (!GameFlow.getActiveLevel().hasFullHands()) {
            if (!TutorialHand.getInstance().hasActiveTarget()) return;
            GameFlow.getActiveLevel().serveFirstItem(false);
        }
        // If the hands are still not full, the tutorial hand begins and no item moves; an item is
        // passed on only once the hands are full.
        if (!GameFlow.getActiveLevel().hasFullHands()) {
            TutorialHand.getInstance().begin();
            return;
        }
        FoodSlot fs = finishedSlot();
        if (fs == null) return;
        FoodOrder fd = fs.item;
        // Undoes the addSlotChild from spawnItem before the player takes the item; releaseItem
        // then resets its scale and plays its finish animation.
        fd.disconnectFromSlotParent();
        GameFlow.getActiveLevel().receiveItem(fd);
        fs.releaseItem();
        activeCount--;
    }

    public final void spawnItem() {
        // Created at the station's position, 20 above its base draw order, in state 9, so
        // updateItem moves it onto its slot bone.
        FoodOrder fd = FoodOrder.createOrder(
            foodName, position, baseDrawOrder + 20f, 9);
        fd.applyContainerScale();

        activeCount++;
        // Null when both slots are filled; update only calls this while activeCount is below
        // targetCount (at most 2), which leaves a slot free as long as activeCount matches the
        // filled slots.
        FoodSlot slot = freeSlot();
        slot.setItem(fd);
        spawnedItem = fd;

        if (slot.slot != null) fd.addSlotChild(slot.slot, fd);

        // Advances the new item's animation twice immediately, as parseAnimToSet does for "entry"
        // animations.
        fd.animation.advanceTrack();
        fd.animation.advanceTrack();
    }

    // ---- Animation ----

    public final void selectAnimation() {
        // Runs every frame. Each completed booster for this food calls setAnimation, so with
        // several, the last one in the list wins.
        ObjectList boosters = DrinkBooster.boosters;
        for (int i = 0; i < boosters.size(); i++) {
            DrinkBooster b = (DrinkBooster) boosters.get(i);
            if (!QuickShop.isItemDone(b.boosterId)) continue;
            if (!foodName.equals(b.foodName)) continue;
            animIndex = b.containerAnimId;
            animation.setAnimation(animIndex, true, -1);
        }
    }

    // ---- Doubles production when the food is among the ready items ----

    public final void checkNearby() {
        // The match is a case-insensitive substring test. Example: with foodName "cola", a ready
        // name containing "Cola" anywhere sets targetCount to 2.
        nearbyNames.clear();
        QuickShop.collectReadyItems(nearbyNames);
        for (int i = 0; i < nearbyNames.size(); i++) {
            String name = (String) nearbyNames.get(i);
            if (name.toLowerCase().contains(foodName.toLowerCase())) {
                targetCount = 2; // produce two at a time
            }
        }
    }

    // ---- Slot helpers ----

    public FoodSlot freeSlot() {
        for (int i = 0; i < slots.size(); i++) {
            FoodSlot s = (FoodSlot) slots.get(i);
            if (s.item == null) return s;
        }
        return null;
    }

    public FoodSlot finishedSlot() {
        for (int i = 0; i < slots.size(); i++) {
            FoodSlot s = (FoodSlot) slots.get(i);
            // Only state 3 items are handed out, taking the first slot in order.
            if (s.item != null && s.item.state == 3) return s;
        }
        return null;
    }

    // ---- Entity interface ----

    public void writeTouchPos(Point dest) {
        dest.x = targetX;
        dest.y = targetY;
    }

    public void loadAnimation(SkeletonLoader loader) {
        // A null loader leaves animation unchanged; construction exceptions are caught and printed
        // only when enabled.
        if (loader == null) return;
        try {
            animation = new SpineAnimation(this, new Renderer(this, loader));
            animation.spine.name = loader.name;
        } catch (Exception e) {
            if (GameConfig.printStackTraceEnabled) e.printStackTrace();
        }
    }

    public final void releaseIfActive() {
        if (activeCount > 0) removeItem();
    }

    public final void applyScale(String name) {
        // Example: container scale 0.8, times 1.25 on random levels, times level scale 0.9 gives
        // 0.9, which multiplies the current X scale. Each call compounds on top of earlier ones.
        float s = FoodScales.getContainerScale(name);
        if (GameConfig.isRandomLevelsEnabled()) s *= LevelArtConfig.containerScaleMultiplier;
        if (GameplayScreen.getInstance() != null) {
            s *= GameplayScreen.getInstance().levelManager.getLevelScale();
        }
        setScale(getScaleX() * s);
    }

    @Override
    public void onCreatedAllObjects2() {
        super.onCreatedAllObjects2();
        // Runs after every object exists, so GameplayScreen's level scale can be included.
        if (foodName != null) applyScale(foodName);
    }

    @Override
    public void onClick(float tx, float ty) {
        playerBone.getWorldX();
        playerBone.getWorldY();
        Player pl = GameFlow.getActiveLevel();
        // The walk target is targetX and targetY, which update recomputes each frame, not the
        // stand bone.
        pl.queueDestination(targetX, targetY, this, true, position.x, position.y);
        animation.setAnimation(TOUCH_ANIM, false, 1);
    }

    @Override
    public void onExternalEvent(int event, GameObject obj) {
        super.onExternalEvent(event, obj);
        // Event 622 goes through removeItem, gated by the player's hands; event 633 gives a
        // finished item straight to the Customer passed as obj.
        if (event != 622) {
            if (event == 633) {
                Customer customer = (Customer) obj;
                FoodSlot fs = finishedSlot();
                if (fs != null) {
                    fs.item.disconnectFromSlotParent();
                    customer.receiveFood(fs.item);
                    fs.releaseItem();
                    activeCount--;
                }
            }
        } else {
            releaseIfActive();
        }
    }

    // Draws the production timer at the timer bone
    private void paintTimer(PolygonSpriteBatch g, Point cam, Bitmap background, Bitmap ring, Bitmap foreground,
            CountdownTimer countdown) {
        // Timer position is camera-relative at the timer bone and uses the bone's world scale.
        float x = timerBone.getWorldX() - cam.x;
        float y = timerBone.getWorldY() - cam.y;
        float rotation = this.rotation;
        float boneScaleX = timerBone.getWorldScaleX();
        float boneScaleY = timerBone.getWorldScaleY();
        // Remaining arc in degrees. Example: 3 elapsed out of 10 gives 360 - 108 = 252.
        float sweep = 360f - countdown.getElapsedTime() / countdown.getTotalTime() * 360f;
        Bitmap.drawTransformed(g, background, x - background.getWidth() / 2, y - background.getHeight() / 2,
            -1f, -1f, -1f, -1f, 255, 255, 255, 255,
            background.getWidth() / 2, background.getHeight() / 2, rotation, boneScaleX, boneScaleY);
        float screenX = x + cam.x - background.getWidth() / 2;
        float screenY = y - background.getHeight() / 2;
        Painter.drawImage(background, screenX, cam.y + screenY, boneScaleX, boneScaleY, rotation,
            background.getWidth() / 2, background.getHeight() / 2);
        Bitmap.drawRadialFill(g, ring, (int) (x - ring.getWidth() / 2), (int) (y - ring.getHeight() / 2),
            sweep, 90f, boneScaleX, boneScaleY, 255, 195, 255, 255);
        Bitmap.drawTransformed(g, foreground, x - foreground.getWidth() / 2, y - foreground.getHeight() / 2,
            -1f, -1f, -1f, -1f, 255, 255, 255, 255,
            foreground.getWidth() / 2, foreground.getHeight() / 2, rotation, boneScaleX, boneScaleY);
        Painter.drawImage(foreground, x + cam.x - foreground.getWidth() / 2, y - foreground.getHeight() / 2 + cam.y,
            boneScaleX, boneScaleY, rotation, foreground.getWidth() / 2, foreground.getHeight() / 2);
        Painter.drawText("T': " + countdown.getDisplayTime() + "/" + countdown.getTotalTime(),
            x + cam.x - foreground.getWidth() / 2, y + cam.y - foreground.getHeight() / 2 - 60f, 2f, 6);
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cam) {
        // A hidden station draws nothing: no skeleton, timer or collision boxes.
        if (hide) return;
        Renderer.drawSkeleton(g, animation.spine.skeleton, cam);
        // The ring shows only while counting down; after expiry it stays hidden until the next
        // restart.
        if (timer != null && timer.isRunning()) {
            paintTimer(g, cam,
                GameAssets.chefTimerBgGreen,
                GameAssets.chefTimerRingGreen,
                GameAssets.chefTimerFgGreen,
                timer);
        }
        collision.render(g, cam);
        // The debug overlay draws the touch line plus the right and top zone boundaries that
        // update uses.
        if (Contents.DebugLog.showOverlay) {
            // Touch line (green)
            Bitmap.drawLineOffset(g,
                targetX, targetY, position.x, position.y,
                3, 0, 255, 0, 255, cam);

            // Right zone (green)
            Bitmap.drawLineOffset(g,
                LevelCamera.getCameraX() + LevelCamera.getCameraWidth() * FoodItem.rightZoneRatio,
                LevelCamera.getCameraY(),
                LevelCamera.getCameraX() + LevelCamera.getCameraWidth() * FoodItem.rightZoneRatio,
                LevelCamera.getCameraCenterY() + LevelCamera.getCameraHeight(),
                3, 0, 255, 0, 255, cam);

            // Top zone (green)
            Bitmap.drawLineOffset(g,
                LevelCamera.getCameraX(),
                LevelCamera.getCameraY() + LevelCamera.getCameraHeight() * FoodItem.topZoneRatio,
                LevelCamera.getCameraX() + LevelCamera.getCameraWidth(),
                LevelCamera.getCameraY() + LevelCamera.getCameraHeight() * FoodItem.topZoneRatio,
                3, 0, 255, 0, 255, cam);
        }
    }

    @Override
    public void parseAnimToSet(String animData) {
        String[] parts = animData.split("\\*");
        animIndex = GameUtils.animationId(parts[0]);
        animation.setAnimation(animIndex, true, Integer.parseInt(parts[1]));
        // Any animToSet containing "entry" also advances the track twice immediately.
        if (animData.contains("entry")) {
            animation.advanceTrack();
            animation.advanceTrack();
        }
    }

    // Returns to the current animation once the touch animation has finished
    @Override
    public void animationStateComplete(int trackEntry) {
        // Only the touch animation's completion restores animIndex.
        if (trackEntry == TOUCH_ANIM) animation.setAnimation(animIndex, false, -1);
    }

    @Override public void resetGameObject() {}
    @Override public void animationEvent(int trackEntry, float time, String event) {}
    @Override public void delayedUpdate() {}

    // ---- Per-frame update ----

    @Override
    public void update() {
        // Example: camera x 0, width 1000 and rightZoneRatio 0.8 give rx = 800; a station at x
        // 900, not beyond ty, gets the right offsets.
        float rx = LevelCamera.getCameraX() + LevelCamera.getCameraWidth() * FoodItem.rightZoneRatio;
        float ty = LevelCamera.getCameraY() + LevelCamera.getCameraHeight() * FoodItem.topZoneRatio;

        if (position.x > rx && position.y > ty) {
            targetX = position.x + FoodItem.cornerOffsetX;
            targetY = position.y + FoodItem.cornerOffsetY;
        } else if (position.x > rx) {
            targetX = position.x + FoodItem.rightOffsetX;
            targetY = position.y + FoodItem.rightOffsetY;
        } else if (position.y > ty) {
            targetX = position.x + FoodItem.topOffsetX;
            targetY = position.y + FoodItem.topOffsetY;
        } else {
            targetX = position.x;
            targetY = position.y;
        }

        // Check whether the food is among the ready items
        if (targetCount == 1) checkNearby();

        // Update food scale/position
        for (int i = 0; i < slots.size(); i++) {
            ((FoodSlot) slots.get(i)).updateItem();
        }

        selectAnimation();

        // Production timer
        float dt = 1 * GameConfig.getDrinkSpeedMultiplier(
            LevelManager.getCurrentLevel().getLevelCount());
        if (QuickShop.isItemDone(QuickShop.fastCookId)) {
            if (GameConfig.fastCookDeltaTimeDirectly) dt = GameConfig.fastCookSpeedMultiplier;
            else dt *= GameConfig.fastCookSpeedMultiplier;
        }
        // When advance reports expiry, the timer stops, and the item spawned with it becomes state
        // 3 and plays its idle animation and a sound.
        if (timer != null && timer.advance(dt)) {
            timer.stop();
            spawnedItem.state = 3;
            spawnedItem.playIdleAnim();
            AudioManager.playSoundWith(2291, false);
        }

        // Items come one per timer run. With targetCount 2, the first item spawns and its timer
        // expires; on the next frame activeCount 1 < 2 and the stopped timer trigger a second
        // spawn.
        if (activeCount < targetCount && timer != null && !timer.isRunning()) {
            timer.restart();
            spawnItem();
        }

        // Scale is applied before the track advances, and collision boxes are refreshed last so
        // they match the pose.
        animation.spine.skeleton.getRootBone().setScale(getScaleX());
        animation.advanceTrack();
        collision.update();
    }
}
