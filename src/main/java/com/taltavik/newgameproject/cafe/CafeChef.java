/*
 * Drives the cafe's chef. Each frame it places the chef on screen and cooks one queued dish at a
 * time against a timer, then hands each finished dish to its ChefTable. queueFood feeds foodQueue,
 * and startNextFood takes the head of that queue and starts the matching start/loop/end animation
 * set. update advances cookTimer and, when it completes, plays the end animation and calls
 * skipCurrentFood, which places the dish and starts the next one. spawnFoods decides once per chef
 * which dishes the level offers, either from the static foodNames pool or from the map's
 * foodsToCook attribute. Clicks are routed to one of the ChefTableSlots, and onCreatedAllObjects
 * collects nearby decorations that attachToBone moves along with the chef.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * The most recently constructed chef is published through the static instance. The food pool,
 * saved foods, token lists and display indexes are static too, so they are shared by all chefs and
 * outlive any one of them.
 */
public class CafeChef extends GameObject
{
    public Vector2 scratchVector;
    public SpineSkeleton foodSkeleton;
    /**
     * Dishes waiting to be cooked, consumed from the front by startNextFood; currentFood holds the
     * dish in progress and is null while the chef is idle.
     */
    public ArrayList foodQueue;
    public Bone fire1Bone;
    public Bone fire2Bone;
    public Bone fire3Bone;
    public FireVFX fireVfx1;
    public FireVFX fireVfx2;
    public FireVFX fireVfx3;
    public Bone foodBone;
    public Bone timerBone;
    public Timer cookTimer;
    /**
     * Dishes chosen by spawnFoods for the level, kept apart from foodQueue, which holds what is
     * actually being cooked.
     */
    public ArrayList cookQueue;
    public static CafeChef instance;
    public String currentFood;
    public ArrayList tableSlots;
    /**
     * touchBone's world y splits clicks between the two table slots; attachBone is the bone the
     * chef was last moved onto by attachToBone.
     */
    public Bone touchBone, attachBone;
    public Bone[] chefTableBones;
    public Bone[] playerStandBones;
    public ChefTable table;
    public DictionaryKeyValue animationSets;
    public ChefAnimationSet currentAnimSet;
    public DecorationImage decoration;
    public boolean foodsLoaded; //ensures that the foods to cook are loaded only once
    public static ArrayList excludedTokens, includedTokens;
    public ArrayList nearbyEntities;
    /**
     * Per-frame amount fed to cookTimer.advance, before any fast-cook purchase is applied in
     * update.
     */
    public float cookSpeed;
    /**
     * Compared against a squared distance in onCreatedAllObjects, so 200 becomes a limit of 40000.
     */
    public static int proximityRange = 200;

    public static String[] foodNames = null;
    public static ArrayList savedFoods;
    /**
     * Number of dish slots the level shows. spawnFoods writes it only when no ViewGameplay2
     * exists, or from GamePlayInfo.defaultSlots on the map-defined path.
     */
    public static int foodCount = 0;

    /**
     * Cycle positions used while remote config is applied. Each spawnFoods pick adds 2 before use,
     * so the starting -2 and -1 yield indexes 0 and 1 first, then 2 and 3. Negative values mean
     * nothing has been picked yet, and renderChef checks for that before drawing names.
     */
    public static int displayIndex1 = -2;
    public static int displayIndex2 = -1;


    public static final int idleAnim = PlatformService.getAnimationId("idle");

    /**
     * Resolves the three animation names of one cooking style to ids once, so animation switches
     * compare plain ints.
     */
    public class ChefAnimationSet
    {
        public String name;
        public int startAnim, loopAnim, endAnim;

        public ChefAnimationSet(String name, String startAnimName, String loopAnimName, String endAnimName)
        {
            this.name = name;
            startAnim = PlatformService.getAnimationId(startAnimName);
            loopAnim = PlatformService.getAnimationId(loopAnimName);
            endAnim = PlatformService.getAnimationId(endAnimName);
        }
    }

    /**
     * Adds items in list order, skipping the ones already saved. The saved list is static and
     * outlives this chef.
     */
    public static void  addSavedFoods(ArrayList  items){
        if (savedFoods == null){
            savedFoods = new ArrayList();
        }
        for (int i = 0 ; i<items.size() ; i++){
            String item = (String) items.get(i);
            // Duplicates inside items are also dropped, because each added item is visible to the
            // next contains check: adding [a, b, a] to an empty list stores [a, b].
            if (savedFoods.contains(item)){
                continue;
            }
            savedFoods.add(item);
        }
    }

    public CafeChef(SpawnerConfig e)
    {
        super(370, e);

        scratchVector = new Vector2();

        // The dish pool is resolved first and is static, so constructing a chef replaces the pool
        // every chef reads.
        initFoodNames();

        // Skeleton data must be loaded before the chef SkeletonAnimation and the food
        // SpineSkeleton below are built from BitmapCacher.
        BitmapCacher.loadChefSkeleton();
        BitmapCacher.loadFoodSkeletons();
        animation = new SkeletonAnimation(this, BitmapCacher.chefSkeleton);
        animation.setAnimation(idleAnim, false, -1);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        // update flips the skeleton only when facingDirection is 1, so the chef starts unflipped.
        facingDirection = -1;

        instance = this;
        foodQueue = new ArrayList();

        fire1Bone = animation.spineSkeleton.skeleton.findBone("fire1");
        fire2Bone = animation.spineSkeleton.skeleton.findBone("fire2");
        fire3Bone = animation.spineSkeleton.skeleton.findBone("fire3");
        touchBone = animation.spineSkeleton.skeleton.findBone("touch");
        foodSkeleton = new SpineSkeleton(this, BitmapCacher.foodOrderSkeleton);
        foodBone = animation.spineSkeleton.skeleton.findBone("food");
        timerBone = animation.spineSkeleton.skeleton.findBone("timerBone");
        // The 4 second duration is a placeholder; startNextFood sets the real duration for each
        // dish.
        cookTimer = new Timer(4.0f);
        cookQueue = new ArrayList();

        chefTableBones = new Bone[2];
        chefTableBones[0] = animation.spineSkeleton.skeleton.findBone("chefTable1");
        chefTableBones[1] = animation.spineSkeleton.skeleton.findBone("chefTable2");

        playerStandBones = new Bone[2];
        playerStandBones[0] = animation.spineSkeleton.skeleton.findBone("playerStand1");
        playerStandBones[1] = animation.spineSkeleton.skeleton.findBone("playerStand2");

        // Keyed by the soundName of each food's CafeFoodInfo in applyFoodAnimSet, so every cooked
        // food must name one of these six keys.
        animationSets = new DictionaryKeyValue();
        animationSets.put("chop", new ChefAnimationSet("chop", "chop_start", "chop_loop", "chop_end"));
        animationSets.put("fry", new ChefAnimationSet("fry", "fry_start", "fry_loop", "fry_end"));
        animationSets.put("bake", new ChefAnimationSet("bake", "baking_start", "baking_loop", "baking_end"));
        animationSets.put("deepFry", new ChefAnimationSet("deepFry", "deepoilfrying_start", "deepoilfrying_loop", "deepoilfrying_end"));
        animationSets.put("roll", new ChefAnimationSet("roll", "rolling_start", "rolling_loop", "rolling_end"));
        animationSets.put("steam", new ChefAnimationSet("steam", "steamcooking_start", "steamcooking_loop", "steamcooking_end"));

        foodsLoaded = false;
        nearbyEntities = new ArrayList();

        initTokenLists();

        // The level's multiplier is used unless level objectives are enabled, in which case their
        // multiplier replaces it.
        cookSpeed = Game.getChefCookSpeedMultiplier(LevelInfo.getCurrentLevel().getLevelId());

        if (LevelObjectivesInfo.isEnabledForCurrentLevel()) {
            cookSpeed = LevelObjectivesInfo.getChefCookSpeedMultiplier();
        }
    }

    /**
     * Picks the dish pool in priority order: the story map's list when no PolygonMap exists, then
     * the per-level configured list, then the new-art list, then the built-in list.
     */
    public static void initFoodNames(){


        if (PolygonMap.getInstance() == null) {
            foodNames = ViewGameplay2.getInstance().cafeStoryMap.getChefFoods();
            return;
        }

        String[] configuredNames = GameObjectInfo.getChefFoodsList(LevelInfo.getCurrentLevel().getLevelIndex());

        if (configuredNames != null) {
            foodNames = configuredNames;
        } else if (Game.isNewArtForLevel()) {
            foodNames = NewLevelsArtConfig.chefFoodsList;
        } else {
            foodNames = new String[]{
                    "chickenPeti",
                    "roastedSuffle",
                    "noodles",
                    "toastSandwich",
                    "frankey",
                    "tacos",
                    "desertPlate",
                    "grillChicken",
                    "grillLamb",
                    "cake",
                    "corn",
                    "pasta",
                    "masalaDosa",
                    "idli",
                    "prawnsBiryani",
                    "chickenRice",
                    "frenchToast",
                    "chickenParm",
                    "crab",
                    "lasagna",
                    "croissant",
                    "tandooriChicken",
                    "falafel",
                    "pelme",
                    "souffle",
                    "roshgullas",
                    "gulabjamuns",
                    "chineseDimSum",
                    "parathas",
                    "schnitzel",
                    "fondue",
                    "cevapcici",
                    "salmon"

            };
        }
    }

    public static CafeChef getInstance() {
        return instance;
    }

    public void setDecoration(DecorationImage decorationImage)
    {
        decoration = decorationImage;
    }

    /**
     * Keeps the first two slots ordered by ascending position.y. Adding y=100 then y=300 gives
     * [100, 300] and tags the 300 slot with slotIndex -50. Adding 300 then 100 inserts 100 at the
     * front and changes no index. Third and later slots are appended without sorting.
     */
    public void addTableSlot(ChefTableSlot slot)
    {

        if (tableSlots == null)
        {
            tableSlots = new ArrayList();
            tableSlots.add(slot);
        }
        else if (tableSlots.size() == 0)
            tableSlots.add(slot);
        else if (tableSlots.size() == 1)
        {
            ChefTableSlot storedSlot = (ChefTableSlot) tableSlots.get(0);
            if (slot.position.y > storedSlot.position.y) {
                tableSlots.add(slot);
                slot.slotIndex = -50;
            }
            else
                tableSlots.insertAt(0, slot);
        }
        else
            tableSlots.add(slot);
    }
    /**
     * Cooking starts at once only when the chef is idle; otherwise the dish waits until the
     * current one finishes.
     */
    public void queueFood(String foodName) {
        foodQueue.add(foodName);
        startNextFood();
    }

    /**
     * Ignores clicks outside the chef's spine collision and clicks made while no slot is occupied.
     */
    public void handleClick(float x, float y)
    {
        if (!isCollisionWithPoint(x, y))
            return;

        int active = countActiveSlots();
        if (active == 0) {
            return;
        }

        // With exactly one occupied slot, the click goes to the first occupied slot in list order,
        // wherever the click landed.
        if (active == 1) {
            for (int i = 0; i < tableSlots.size(); i++) {
                ChefTableSlot slot = (ChefTableSlot) tableSlots.get(i);
                if (slot.occupancy > 0) {
                    slot.onClick(x, y);
                    return;
                }
            }
            return;
        }

        // With two or more occupied slots, y is compared with the touch bone. Below it, the click
        // goes to whichever of the first two entries has the lower position.y; at or above it, the
        // click goes to the second list entry. This relies on tableSlots holding at least two
        // entries.
        if (y < touchBone.getWorldY()) {
            if (((ChefTableSlot)tableSlots.get(0)).position.y < ((ChefTableSlot)tableSlots.get(1)).position.y)
                ((ChefTableSlot)tableSlots.get(0)).onClick(x, y);
            else
                ((ChefTableSlot)tableSlots.get(1)).onClick(x, y);
        }
        else if (y >= touchBone.getWorldY()) {
            if (tableSlots.size() > 1) {
                if (((ChefTableSlot) tableSlots.get(0)).position.y < ((ChefTableSlot) tableSlots.get(1)).position.y)
                    ((ChefTableSlot)tableSlots.get(1)).onClick(x, y);
                else
                    ((ChefTableSlot)tableSlots.get(1)).onClick(x, y);
            }
        }
    }

    /**
     * Works on the static ChefTable.chefSlots rather than tableSlots. Every slot is readied first,
     * then the higher slot is tagged -50: slots at y 120 and 80 tag the first one, and a lone slot
     * is always tagged.
     */
    public void resetTableSlots() {
        for (int i = 0; i < ChefTable.chefSlots.size(); i++) {
            ChefTableSlot slot = (ChefTableSlot) ChefTable.chefSlots.get(i);
            slot.setReady();
        }

        if (ChefTable.chefSlots.size() == 1)
        {
            ((ChefTableSlot)ChefTable.chefSlots.get(0)).slotIndex = -50;
        }
        else if (ChefTable.chefSlots.size() == 2) {
            ChefTableSlot slot1 = ((ChefTableSlot) ChefTable.chefSlots.get(0));
            ChefTableSlot slot2 = ((ChefTableSlot) ChefTable.chefSlots.get(1));

            if (slot1.position.y > slot2.position.y)
                slot1.slotIndex = -50;
            else
                slot2.slotIndex = -50;
        }
    }

    /**
     * Runs its body once per chef because of foodsLoaded.
     */
    public void spawnFoods() {

        if (foodsLoaded) {
            return; // already loaded foods for this level
        }

        // Level index is 0-based, so index 2 becomes level 3. Random picks apply from level 11, or
        // from level 3 when a ViewGameplay2 exists; earlier levels use the map attribute.
        int currentLevel = LevelInfo.getCurrentLevel().getLevelIndex() + 1;

        boolean isShowSingleDish = currentLevel>=11;

        if (ViewGameplay2.getInstance() != null) {
            isShowSingleDish =  (currentLevel>=3);
        }

        if (isShowSingleDish) {
            // Randomly pick one or two dishes
            int foodCount = PlatformService.randomInt(2) + 1;

            // Saved foods are handed to the container first and reduce how many new dishes are
            // picked: none saved gives 2, one saved gives 1, and two or more saved means no new
            // dish.
            if(savedFoods!=null){

                int size = savedFoods.size();
                String[] array = new String[size];
                for (int i = 0; i < size; i++) {
                    array[i] = (String) savedFoods.get(i);
                }
                CafeFoodContainer.addFoodNames(array);

                if(savedFoods.size() == 0 ){
                    foodCount  =2;
                }else if (savedFoods.size() == 1 ){
                    foodCount = 1;
                }else {
                    foodCount = 0 ;
                }

                if (foodCount ==0 ){
                    // The saved foods already fill every slot
                    foodsLoaded = true;
                    return;
                }

            }

            // Remote config forces two dishes even when saved foods already reduced the count.
            if (Game.isRemoteConfigApplied) {
                foodCount = 2;
            }
            String[] spawnFoods = new String[foodCount];

            // The first pick comes from the lower half of the pool and the second starts at the
            // midpoint. With 33 names, foodNames.length / 2 is 16, so the first index is 0 to 15
            // and the second starts at 16.
            if (foodCount == 2) {
                // One dish from each half of the pool

                int randIndex1 = PlatformService.randomInt(foodNames.length / 2);
                int randIndex2 = PlatformService.randomInRange(foodNames.length / 2, foodNames.length);

                // Replaces the random picks with a deterministic walk. With 33 names,
                // displayIndex1 runs 0, 2, … 32 and then wraps to 0, while displayIndex2 runs 1,
                // 3, … 31 and then wraps to 1 once it reaches 33.
                if (Game.isRemoteConfigApplied) {
                    // Step through the pool two dishes at a time
                    displayIndex1 += 2;
                    if (displayIndex1 >= foodNames.length) {
                        displayIndex1 = 0;
                    }

                    displayIndex2 += 2;
                    if (displayIndex2 >= foodNames.length) {
                        displayIndex2 = 1;
                    }

                    randIndex1 = displayIndex1;
                    randIndex2 = displayIndex2;
                }

                spawnFoods[0] = foodNames[randIndex1];
                spawnFoods[1] = foodNames[randIndex2];
            } else {
                // Show 1 dish from the pool
                int randIndex1 = PlatformService.randomInt(foodNames.length  );
                spawnFoods[0] = foodNames[randIndex1];
            }

            // The static count is only written when no ViewGameplay2 exists.
            if (ViewGameplay2.getInstance() == null) {
                CafeChef.foodCount = foodCount;
            }

            for (int i = 0; i < spawnFoods.length; i++) {
                cookQueue.add(spawnFoods[i]);
            }

            CafeFoodContainer.addFoodNames(spawnFoods);
        } else {
            // Otherwise use the foods defined in the map
            String cookString = entityMapInfo.attributes.get("foodsToCook");

            if (cookString != null) {
                String[] split = cookString.split(",");

                if (ViewGameplay2.getInstance() == null) {
                    CafeChef.foodCount = split.length;
                }

                if(GamePlayInfo.hasDishNames()){
                    CafeChef.foodCount = GamePlayInfo.defaultSlots;
                }

                for (int i = 0; i < split.length; i++) {
                    cookQueue.add(split[i]);
                }

                // The container receives the raw attribute string, not the split array.
                CafeFoodContainer.registerFoods(cookString);
            }
        }

        // Also set when the map has no foodsToCook attribute, so that case is not retried later.
        foodsLoaded = true;
    }

    /**
     * A slot counts as active while its occupancy is above zero.
     */
    public final int countActiveSlots() {
        int active = 0;
        for (int i = 0; i < tableSlots.size(); i++) {
            ChefTableSlot slot = (ChefTableSlot) tableSlots.get(i);
            if (slot.occupancy > 0) {
                active++;
            }
        }
        return active;
    }

    /*Image path tokens that decide which decorations move along with the chef.*/
    public final void initTokenLists()
    {
        // The lists are static, so they are built once per process and reused by later chefs.
        if (excludedTokens != null) return;

        excludedTokens = new ArrayList();
        excludedTokens.add("hello123test");

        includedTokens = new ArrayList();
        includedTokens.add("roof");
        includedTokens.add("piller");
        includedTokens.add("roofsupport");
        includedTokens.add("roff");
    }

    public boolean isPointInside(float x, float y)
    {
        if (collision.containsPoint(x, y))
            return true;

        return false;
    }

    /**
     * Draw order: flames behind the chef, then the chef, the cook timer while running, the current
     * dish, and the table slots.
     */
    public void renderChef(PolygonSpriteBatch batch)
    {
        if (hide) return;

        renderFireEffects(batch);
        SpineSkeleton.drawAtOrigin(batch, animation.spineSkeleton.skeleton);

        if (cookTimer.isRunning())
            renderCookTimer(batch, Point.ZERO, BitmapCacher.timerBgGreenBitmap, BitmapCacher.timerRingGreenBitmap, BitmapCacher.timerFgGreenBitmap, cookTimer);

        SpineSkeleton.drawAtOrigin(batch, foodSkeleton.skeleton);

        // All slots are drawn before any count, so every count sits above both slot images.
        for (int i = 0; tableSlots!=null && i < tableSlots.size(); i++) {
            ((ChefTableSlot)tableSlots.get(i)).renderSlot(batch, Point.ZERO);
        }

        for (int i = 0; tableSlots!=null && i < tableSlots.size(); i++) {
            ((ChefTableSlot)tableSlots.get(i)).renderCount(batch, Point.ZERO);
        }

        collision.paint(batch, Point.ZERO);

        if(Game.isRemoteConfigApplied && displayIndex1 >= 0 && displayIndex2 >= 0){

            String name1 = foodNames[displayIndex1];
            Bitmap.drawText(batch,name1,position.x+50,position.y);

            String name2 = foodNames[displayIndex2];
            Bitmap.drawText(batch,name2,position.x+50,position.y+20);

        }
    }

    public void renderFireEffects(PolygonSpriteBatch batch)
    {
        // The blend functions are captured before the flame draws and restored afterwards, so
        // drawing the flames leaves the batch's blend state as it found it.
        int blendSrc = batch.getBlendSrcFunc();
        int blendDst = batch.getBlendDstFunc();
        if (fireVfx1 != null)
            SpineSkeleton.drawAtOriginFlagged(batch, fireVfx1.animation.spineSkeleton.skeleton, true);
        if (fireVfx2 != null)
            SpineSkeleton.drawAtOriginFlagged(batch, fireVfx2.animation.spineSkeleton.skeleton, true);
        if (fireVfx3 != null)
            SpineSkeleton.drawAtOriginFlagged(batch, fireVfx3.animation.spineSkeleton.skeleton, true);

        batch.setBlendFunction(blendSrc, blendDst);
    }

    /**
     * Draws a background, a ring sector and a foreground, all centred on timerBone. The background
     * and foreground are rotated by the chef's rotation at half scale, and each image is also
     * passed to the gameplay recorder.
     */
    public final void renderCookTimer(PolygonSpriteBatch batch, Point cam, Bitmap bg, Bitmap ring, Bitmap fg, Timer cookTimer)
    {
        float x = timerBone.getWorldX() - cam.x;
        float y = timerBone.getWorldY() - cam.y;
        float offset = this.rotation;
        // The sector shrinks as the timer advances: getSeconds 1 of a 4 second duration gives 360
        // - 0.25 * 360 = 270 degrees.
        float angle = 360 - (cookTimer.getSeconds() / cookTimer.getDurationSeconds()) * 360.0f;

        Bitmap.drawBitmapFull(batch, bg, x - (bg.getWidth() / 2), y - (bg.getHeight() / 2), -1, -1, -1, -1, 255, 255, 255, 255, bg.getWidth() / 2, bg.getHeight() / 2, offset, 0.5f, 0.5f);
        // The recorder gets the position with the camera offset added back, the same point the
        // image is drawn at before the camera is subtracted.
        RIGamePlayRecorder.recordBitmap(bg, x + cam.x - (bg.getWidth() / 2), y + cam.y - (bg.getHeight() / 2), 0.5f, 0.5f, offset, bg.getWidth() / 2, bg.getHeight() / 2);
        Bitmap.drawBitmapSector(batch, ring, (int)(x - (ring.getWidth() / 2)), (int)(y - (ring.getHeight() / 2)), angle, 90.0f, 0.5f, 0.5f, 255, 195, 255, 255);
        Bitmap.drawBitmapFull(batch, fg, x - (fg.getWidth() / 2), y - (fg.getHeight() / 2), -1, -1, -1, -1, 255, 255, 255, 255, fg.getWidth() / 2, fg.getHeight() / 2, offset, 0.5f, 0.5f);
        RIGamePlayRecorder.recordBitmap(fg, x + cam.x - (fg.getWidth() / 2), y + cam.y - (fg.getHeight() / 2), 0.5f, 0.5f, offset, fg.getWidth() / 2, fg.getHeight() / 2);
        // Records the timer as text such as "T: 2/4", positioned from the foreground's corner with
        // a 60 unit offset on y.
        RIGamePlayRecorder.recordText("T: " + cookTimer.getWholeSeconds() + "/" + cookTimer.getDurationSeconds(), x - (fg.getWidth() / 2), y - (fg.getHeight() / 2) - 60, 2, 6);

    }

    /**
     * Always true, so cooking keeps advancing while the chef is off-screen.
     */
    @Override
    public boolean shouldUpdateObject(Rect screenRect)
    {
        return true;
    }

    /** Hides the instant-cook flames again when the power-up ends. */
    public void removeFireEffects()
    {
        if (fireVfx1 != null) fireVfx1.hide = true;
        if (fireVfx2 != null) fireVfx2.hide = true;
        if (fireVfx3 != null) fireVfx3.hide = true;
    }

    /**
     * Three flames on the fire bones, created at half scale and hidden. createFireVFX may give
     * null, and every use of these fields checks for that.
     */
    public void createFireEffects()
    {
        int flame = FireVFX.INSTANT_COOK_TRAIL_1;
        fireVfx1 = FireVFX.createFireVFX(flame, fire1Bone, true, -1, this);
        fireVfx2 = FireVFX.createFireVFX(flame, fire2Bone, true, -1, this);
        fireVfx3 = FireVFX.createFireVFX(flame, fire3Bone, true, -1, this);
        if (fireVfx1 != null) { fireVfx1.setScale(0.5f); fireVfx1.hide = true; }
        if (fireVfx2 != null) { fireVfx2.setScale(0.5f); fireVfx2.hide = true; }
        if (fireVfx3 != null) { fireVfx3.setScale(0.5f); fireVfx3.hide = true; }
    }

    /**
     * Only one dish is cooked at a time: while currentFood is set, the call does nothing.
     */
    public final void startNextFood()
    {
        if (currentFood != null) return;

        if (foodQueue.size() > 0) {
            currentFood = (String)foodQueue.get(0);
            foodQueue.removeAt(0);

            // During instant cook the dish is placed at once, and skipCurrentFood calls back here,
            // so the whole queue drains in this call.
            if (GamePlayInfo.getPlayer().isInstantCookActive()) {
                skipCurrentFood();
                return;
            }

            // The food's info supplies both the animation set key and the cook time, so
            // currentFood must be a key of foodInfoByName.
            CafeFoodInfo info = CafeJsonInfo.foodInfoByName.get(currentFood);
            applyFoodAnimSet(info);

            foodSkeleton.setAnimationNameLoop(currentFood + "_idle", true);

            // A makeTime of -1 means no time is set and falls back to 3 seconds.
            float cookTime = info.makeTime;
            if (cookTime == -1)
                cookTime = 3;

            cookTimer.setDuration(cookTime);
            cookTimer.start();
        }
    }

    /**
     * Plays the end animation only while the loop is current; if the start animation is still
     * running, no end animation is played.
     */
    public final void playEndAnimation()
    {
        if (animation.currentAnimation == currentAnimSet.loopAnim)
            animation.setAnimation(currentAnimSet.endAnim, false, 1);
    }

    @Override
    public void animationEvent(int a_index, float a_time, String a_name) {

    }

    /**
     * Chains the cooking animations: when the start animation completes the loop begins, and when
     * the end animation completes the chef returns to idle.
     */
    @Override
    public void animationStateComplete(int id)
    {
        if (id == currentAnimSet.startAnim) {
            animation.setAnimation(currentAnimSet.loopAnim, true, -1);
        }
        else if (id == currentAnimSet.endAnim) {
            animation.setAnimation(idleAnim, true, -1);
        }
    }

    /**
     * The start animation is set with the loop flag and the value 1; the loop animation takes over
     * from animationStateComplete.
     */
    public final void applyFoodAnimSet(CafeFoodInfo info)
    {
        currentAnimSet = (ChefAnimationSet)animationSets.get(info.soundName);
        animation.setAnimation(currentAnimSet.startAnim, true, 1);
    }

    /**
     * Shared by timer completion and instant cook. table must already be set through setTable or
     * the belongsTo attribute.
     */
    public final void skipCurrentFood()
    {
        table.placeFood(currentFood);
        currentFood = null;
        startNextFood();
    }

    /**
     * Moves the chef onto the bone and shifts every nearby entity by the same delta. A chef at
     * (100, 50) and a bone at (130, 40) give dx 30 and dy -10, so the decorations keep their
     * offsets from the chef.
     */
    public void attachToBone(Bone b)
    {
        float dx = b.getWorldX() - this.position.x;
        float dy = b.getWorldY() - this.position.y;
        this.position.x += dx;
        this.position.y += dy;

        attachBone = b;

        for (int i = 0; i < nearbyEntities.size(); i++) {
            GameEntity e = (GameEntity)nearbyEntities.get(i);
            e.position.x += dx;
            e.position.y += dy;
        }
    }

    @Override
    public void update()
    {
        updatePosition();

        // The cook speed becomes the timer step. With fast cook bought and a multiplier of 2, a
        // cookSpeed of 1.5 gives 3, or exactly 2 when Game.setFastCookDeltaTimeDirectly is set.
        deltaTime = cookSpeed;

        if (QuickShop.isItemPurchased(QuickShop.fastCookId)) {
            deltaTime = Game.setFastCookDeltaTimeDirectly ? Game.fastCookSpeedMultiplier : deltaTime*Game.fastCookSpeedMultiplier;
        }

        boolean check = cookTimer.advance(deltaTime);
        // When advance reports completion, the timer stops, the dish image is blanked, the end
        // animation plays and the dish goes to the table.
        if (check) {
            cookTimer.stop();
            foodSkeleton.setAnimationLoop(CafeFoodOrder.blankAnim, true);
            playEndAnimation();

            skipCurrentFood();
        }

        // A special wave cancels cooking: the dish in progress is dropped without reaching the
        // table, and the whole queue is cleared.
        if(cookTimer.isRunning() && GamePlayInfo.isSpecialWave()) {
            cookTimer.stop();
            foodSkeleton.setAnimationLoop(CafeFoodOrder.blankAnim, true);
            animation.setAnimation(idleAnim, true, -1);

            currentFood = null;
            foodQueue.clear();


        }

        // The dish skeleton is pinned to foodBone at 0.15 scale every frame, so it follows the
        // chef's animation.
        foodSkeleton.skeleton.getRootBone().setScale(0.15f);
        foodSkeleton.skeleton.setX(foodBone.getWorldX());
        foodSkeleton.skeleton.setY(foodBone.getWorldY());

        foodSkeleton.update();

        animation.spineSkeleton.skeleton.setFlipX(facingDirection == 1);

        // The story map's scale, when a ViewGameplay2 exists, overrides the new-art or default 0.7
        // scale set just before.
        animation.spineSkeleton.skeleton.getRootBone().setScale(Game.isNewArtForLevel() ? NewLevelsArtConfig.chefScale : 0.7f);
        if (ViewGameplay2.getInstance() != null) {
            animation.spineSkeleton.skeleton.getRootBone().setScale(ViewGameplay2.getInstance().cafeStoryMap.getChefScale());
        }

        animation.update();
        collision.update();
    }
    /**
     * Recomputed from scratch every frame: 8% of screen width and 87% of screen height minus
     * offsetY, or 100 above the first occupied container below, checked left, then middle, then
     * right.
     */
    public final void updatePosition()
    {
        position.set(GameManager.screenWidth * 0.08f, (GameManager.screenHeight * 0.87f) - GameManager.offsetY);

        if (ContainerPosition.belowLeft.occupant != null) {
            float y = (Utility.worldToScreenY(ContainerPosition.belowLeft.occupant.position.y) - 100);
            position.set(position.x, y);
        }
        else if (ContainerPosition.belowMiddle.occupant != null) {
            float y = (Utility.worldToScreenY(ContainerPosition.belowMiddle.occupant.position.y) - 100);
            position.set(position.x, y);
        }
        else if (ContainerPosition.belowRight.occupant != null) {
            float y = (Utility.worldToScreenY(ContainerPosition.belowRight.occupant.position.y) - 100);
            position.set(position.x, y);
        }

        // The new-art and story-map offsets add on top of each other rather than replacing one
        // another.
        if (Game.isNewArtForLevel()) {
            position.x += NewLevelsArtConfig.chefOffsetX;
            position.y += NewLevelsArtConfig.chefOffsetY;
        }
        if (ViewGameplay2.getInstance() != null) {
            float offsetX = ViewGameplay2.getInstance().cafeStoryMap.getChefOffsetX();
            float offsetY = ViewGameplay2.getInstance().cafeStoryMap.getChefOffsetY();
            this.position.x += offsetX;
            this.position.y += offsetY;
        }
    }

    /**
     * Drawing happens in renderChef; these overrides draw nothing.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) { }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) { }

    @Override
    public void resetGameObject() { }

    public void setTable(ChefTable chefTable)
    {
        table = chefTable;
    }

    @Override
    public void onCreatedAllObjects()
    {
        super.onCreatedAllObjects();

        // The belongsTo attribute names the ChefTable that receives the cooked dishes.
        String tableName = entityMapInfo.attributes.get("belongsTo");
        if (tableName != null)
        {
            table = (ChefTable)PolygonMap.entityMap.get(tableName);
        }

        // Without a PolygonMap no entities are examined, so nearbyEntities stays empty.
        ArrayList entities = null;
        if (PolygonMap.getInstance() != null)
            entities = PolygonMap.getInstance().entities;

        // Collect the decorations that move along with the chef
        for (int i = 0; entities != null && i < entities.size(); i++)
        {
            GameEntity e = (GameEntity)entities.get(i);
            // Only entities with at least one bitmap are considered, because the first image path
            // decides membership.
            if (e.entityMapInfo == null || e.entityMapInfo.bitmaps == null || e.entityMapInfo.bitmaps.length < 1)
                continue;

            String imagePath = e.entityMapInfo.bitmaps[0].path;
            float sqrDist = Utility.pointSquaredDistance(position, e.position);

            // Within range, an entity is added unless its image path contains an excluded token.
            if (sqrDist <= (proximityRange * proximityRange))
            {
                boolean shouldAdd = true;
                for (int j = 0; j < excludedTokens.size(); j++)
                {
                    if (imagePath.contains((String)excludedTokens.get(j))) {
                        shouldAdd = false;
                        break;
                    }
                }

                if (shouldAdd) {
                    nearbyEntities.add(e);
                }
            }
            else
            {
                // Out of range, an entity is added only if its path contains an included token,
                // and at most once, thanks to the break.
                for (int j = 0; j < includedTokens.size(); j++)
                {
                    if (imagePath.contains((String)includedTokens.get(j))) {
                        nearbyEntities.add(e);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void delayedUpdate() { }
}
