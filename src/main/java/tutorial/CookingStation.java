/*
 * Runs the chef's cooking station: it queues dish names, cooks them one at a time, and hands each
 * finished dish to its FoodSlots kitchen. The constructor loads the dish names, the skeletons and
 * bones, and the six recipe animation sets, and stores itself in the static instance.
 * onCreatedAllObjects then links the kitchen and collects nearby scene entities, and attachToBone
 * moves those entities along with the station. Each frame, update places the chef next to the
 * seated customers and advances cookTimer by a speed-scaled step; when the timer expires, it ends
 * the recipe animation and submits the dish, which starts the next queued one. renderAll draws the
 * chef, the fire effects, the timer ring, the food order and the CookingPot customers, and
 * handleTouch sends a touch to one of up to two pots.
 */
package tutorial;

import base.GameUtils;
import base.ObjectList;
import base.ObjectMap;
import app.collections.GameRecorder;
import app.entities.SpriteEntity;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import collision.CollisionBoxFactory;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;

public class CookingStation extends Entity
{

    /**
     * Resolved once, when the class loads; animationStateComplete and the boss-wave reset return
     * the chef to this animation.
     */
    public static final int IDLE_ANIM = GameUtils.getAnimationId("idle");
    /**
     * Compared as a squared distance in onCreatedAllObjects, so 200 means entities within 40000
     * squared units count as nearby.
     */
    public static int nearbyRange = 200;

    /**
     * Static and replaced by every constructor through loadDishNames; selectDishes and renderAll
     * read it by index, so the indices they keep must stay below its length.
     */
    public static String[] dishNames;
    public FoodSlots kitchen;

    public FireVFX fireVfx1;
    public FireVFX fireVfx2;
    public FireVFX fireVfx3;

    /**
     * Built once by initIgnoreTags and shared by every station; onCreatedAllObjects matches them
     * against an entity's first bitmap path.
     */
    public static ObjectList ignoreTags;
    public static ObjectList obstacleTags;

    public static CookingStation instance;

    /**
     * Created on the first addCustomer call; renderAll checks it for null before its loops.
     */
    public ObjectList customers;
    public Bone[] chefTableBones;
    public Bone[] playerStandBones;
    public SpriteEntity listener;
    /**
     * Set by selectDishes only when no GameplayScreen instance exists, or when GameFlow reports a
     * dish order.
     */
    public static int cookCount = 0;

    /**
     * Becomes the per-frame step fed to cookTimer in update, unless fast cooking replaces it.
     */
    public float speedMultiplier;
    public Vector2 tempVector = new Vector2();

    /**
     * Holds the start, loop and end animation ids of one cooking type; the ids are resolved once,
     * when the set is built.
     */
    public class RecipeAnimations
    {
        public String dishName;
        public int startAnim;
        public int loopAnim;
        public int endAnim;

        public RecipeAnimations(String name, String s, String l, String e)
        {
            this.dishName = name;
            this.startAnim = GameUtils.getAnimationId(s);
            this.loopAnim = GameUtils.getAnimationId(l);
            this.endAnim = GameUtils.getAnimationId(e);
        }
    }

    /**
     * Set by playRecipeAnimation; animationStateComplete and playEndAnimIfLoop compare the current
     * animation against its ids.
     */
    public RecipeAnimations currentRecipe;


    public void setListener(SpriteEntity listener)
    {
        this.listener = listener;
    }


    /**
     * Keeps the list ordered when a second pot arrives. With exactly one pot present, the newcomer
     * goes after it and gets slotIndex -50 if its y is greater; otherwise it goes to the front.
     * Example: existing y=100 and new y=150 gives [old, new], with new.slotIndex = -50; new y=80
     * gives [new, old]. With zero pots, or two or more, the pot is simply appended.
     */
    public void addCustomer(CookingPot customer)
    {
        if (customers == null)
        {
            customers = new ObjectList();
        }

        if (customers.size() == 0 || customers.size() > 1)
        {
            customers.add(customer);
        }
        else if (customers.size() == 1)
        {
            CookingPot second = (CookingPot) customers.get(0);
            if (customer.position.y > second.position.y)
            {
                customers.add(customer);
                customer.slotIndex = -50;
            }
            else
            {
                customers.insert(0, customer);
            }
        }
    }


    /**
     * Counts pots with a positive useCount; handleTouch uses the result to choose between no pot,
     * one pot or a height-based pick.
     */
    public final int countActiveCustomers()
    {
        int count = 0;
        for (int i = 0; i < customers.size(); i++)
        {
            CookingPot customer = (CookingPot) customers.get(i);
            if (customer.useCount > 0)
            {
                count++;
            }
        }
        return count;
    }

    public Bone attachedBone;

    /**
     * Filled by onCreatedAllObjects; attachToBone moves every entry by the station's own shift.
     */
    public ObjectList nearbyCustomers;
    /**
     * A first-in, first-out queue: startNextDish always takes index 0.
     */
    public ObjectList pendingDishes; //not yet baked
    public Bone fire1Bone;
    public Bone fire2Bone;
    public Bone fire3Bone;

    /**
     * Non-null while a dish is cooking; startNextDish does nothing until submitDish or the
     * boss-wave reset clears it.
     */
    public String currentDish;
    public Bone touchBone;

    /**
     * selectDishes steps both indices by 2, so A visits even indices and B odd ones. With 33
     * names, A goes 0, 2, … 32, then 34 wraps to 0; B goes 1, 3, … 31, then 33 wraps to 1.
     */
    public static int dishIndexA = -2;
    public static int dishIndexB = -1;

    public Bone foodBone;
    public Bone timerBone;

    public Renderer spineAnimator;

    /**
     * The 4-second duration is only an initial value; startNextDish sets each dish's own time
     * before restarting the timer.
     */
    public CountdownTimer cookTimer;
    public ObjectList cookedDishes;
    public ObjectMap recipesByDish;
    /**
     * Makes selectDishes run once; it is set on every path that returns.
     */
    public boolean initialized;

    /**
     * Static and null until mergeDishes first runs; selectDishes treats null differently from an
     * empty list.
     */
    public static ObjectList queuedDishes = null;

    /**
     * Appends names in input order. Because contains checks the list as it grows, repeats inside
     * the input collapse too: queued [a] merged with [a, b, b] gives [a, b].
     */
    public static void mergeDishes(ObjectList dishes)
    {
        if (queuedDishes == null)
        {
            queuedDishes = new ObjectList();
        }

        for (int i = 0; i < dishes.size(); i++)
        {
            String dishName = (String) dishes.get(i);
            // Names already queued are skipped; the rest of the list is still added.
            if (queuedDishes.contains(dishName)) continue;

            queuedDishes.add(dishName);
        }
    }

    /**
     * Dish names and assets are loaded before the skeletons are built, because both animations are
     * created from the loaded skeleton assets.
     */
    public CookingStation(GameObjectData od)
    {
        super(370, od);
        loadDishNames();
        GameAssets.loadChefAssets();
        GameAssets.loadFoodOrderAssets();
        this.animation = new SpineAnimation(this, GameAssets.chefSkeleton);
        this.animation.setAnimation(IDLE_ANIM, false, -1);
        this.collision = new CollisionBoxFactory(this.animation.renderer.skeleton);
        facingDirection = -1;

        // Publishes this object as the shared instance; a later construction replaces it.
        instance = this;

        pendingDishes = new ObjectList();

        this.fire1Bone = this.animation.renderer.skeleton.findBone("fire1");
        this.fire2Bone = this.animation.renderer.skeleton.findBone("fire2");
        this.fire3Bone = this.animation.renderer.skeleton.findBone("fire3");
        this.touchBone = this.animation.renderer.skeleton.findBone("touch");


        spineAnimator = new Renderer(this, GameAssets.foodOrderSkeleton);

        this.foodBone = this.animation.renderer.skeleton.findBone("food");
        this.timerBone = this.animation.renderer.skeleton.findBone("timerBone");
        // Used again for every dish; startNextDish changes its duration and restarts it.
        this.cookTimer = new CountdownTimer(4f);
        this.cookedDishes = new ObjectList();
        this.chefTableBones = new Bone[2];
        this.chefTableBones[0] = this.animation.renderer.skeleton.findBone("chefTable1");
        this.chefTableBones[1] = this.animation.renderer.skeleton.findBone("chefTable2");
        this.playerStandBones = new Bone[2];
        this.playerStandBones[0] = this.animation.renderer.skeleton.findBone("playerStand1");
        this.playerStandBones[1] = this.animation.renderer.skeleton.findBone("playerStand2");

        // Keys are cooking types; playRecipeAnimation looks up a food definition's cookingType
        // here, so only these six types have animations.
        recipesByDish = new ObjectMap();
        recipesByDish.put("chop", new RecipeAnimations("chop", "chop_start", "chop_loop", "chop_end"));
        recipesByDish.put("fry", new RecipeAnimations("fry", "fry_start", "fry_loop", "fry_end"));
        recipesByDish.put("bake", new RecipeAnimations("bake", "baking_start", "baking_loop", "baking_end"));
        recipesByDish.put("deepFry", new RecipeAnimations("deepFry", "deepoilfrying_start", "deepoilfrying_loop", "deepoilfrying_end"));
        recipesByDish.put("roll", new RecipeAnimations("roll", "rolling_start", "rolling_loop", "rolling_end"));
        recipesByDish.put("steam", new RecipeAnimations("steam", "steamcooking_start", "steamcooking_loop", "steamcooking_end"));

        this.initialized = false;

        this.nearbyCustomers = new ObjectList();
        initIgnoreTags();

        // The speed comes from the level's difficulty, but an active objective system replaces it
        // with the current objective weight.
        int level = LevelManager.getCurrentLevel().getDifficulty();
        speedMultiplier = GameConfig.getCustomerSpeedMultiplier(level);

        if (LevelObjectives.isObjectiveSystemActive())
        {
            speedMultiplier = LevelObjectives.getCurrentObjectiveWeight();
        }

    }

    /**
     * Builds both static tag lists only on the first call; later stations reuse them as they are.
     */
    public final void initIgnoreTags()
    {
        if (ignoreTags == null)
        {

            ignoreTags = new ObjectList();
            ignoreTags.add("hello123test");

            obstacleTags = new ObjectList();
            obstacleTags.add("roof");
            obstacleTags.add("piller");
            obstacleTags.add("roofsupport");
            obstacleTags.add("roff");

        }

    }

    /**
     * Links the kitchen named by the belongsTo attribute, then scans the scene. An entity within
     * nearbyRange is added unless its first bitmap path contains an ignore tag. A farther entity
     * is added only when its path contains an obstacle tag. Entities without map info or bitmaps
     * are skipped.
     */
    @Override
    public void onCreatedAllObjects()
    {
        super.onCreatedAllObjects();

        String string = (String) entityMapInfo.attributes.get("belongsTo");
        if (string != null)
        {
            kitchen = (FoodSlots) MapLoader.namedEntities.get(string);
        }


        ObjectList objects = null;
        if (MapLoader.getInstance() != null)
        {
            objects = MapLoader.getInstance().sceneEntities;
        }

        // The null check in the loop condition makes the scan a no-op when no MapLoader instance
        // exists.
        for (int i = 0; objects != null && i < objects.size(); i++)
        {
            GameEntity entity = (GameEntity) objects.get(i);
            if (entity.entityMapInfo == null || entity.entityMapInfo.bitmaps == null || entity.entityMapInfo.bitmaps.length < 1)
            {
                continue;
            }

            String name = entity.entityMapInfo.bitmaps[0].path;
            // The squared distance is compared with the squared range, so no square root is
            // needed.
            float distance = GameMathUtils.squaredDistanceBetween(position, entity.position);

            if (distance <= nearbyRange * nearbyRange)
            {
                //check for ignored tags
                boolean ignore = false;
                for (int j = 0; j < ignoreTags.size(); j++)
                {
                    if (name.contains((String) ignoreTags.get(j)))
                    {
                        ignore = true;
                        break;
                    }
                }

                if (!ignore)
                {
                    nearbyCustomers.add(entity);
                }

            }
            else
            {
                for (int j = 0; j < obstacleTags.size(); j++)
                {
                    String element = (String) obstacleTags.get(j);
                    if (name.contains(element))
                    {
                        nearbyCustomers.add(entity);
                        break;
                    }
                }


            }


        }
    }

    @Override
    public void delayedUpdate()
    {

    }

    /**
     * Moves the station onto the bone's world position and shifts every nearby entity by the same
     * delta, which keeps their layout relative to the station. Example: bone (300,500) and
     * position (280,450) give dx=20 and dy=50, added to each entity.
     */
    public void attachToBone(Bone parent)
    {

        float dx = parent.getWorldX() - this.position.x;
        float dy = parent.getWorldY() - this.position.y;

        this.position.x += dx;
        this.position.y += dy;

        this.attachedBone = parent;

        //move all nearby objects with same dx, dy
        for (int i = 0; i < nearbyCustomers.size(); i++)
        {
            GameEntity customer = (GameEntity) nearbyCustomers.get(i);
            customer.position.x += dx;
            customer.position.y += dy;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point)
    {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point)
    {

    }

    @Override
    public void animationEvent(int eventId, float presentEventTime, String eventName)
    {

    }

    /**
     * Chains the recipe animations: when start finishes, the loop plays repeating, and when end
     * finishes, the chef returns to idle. Completion of any other animation changes nothing.
     */
    @Override
    public void animationStateComplete(int animID)
    {
        if (animID == currentRecipe.startAnim)
        {
            animation.setAnimation(currentRecipe.loopAnim, true, -1);
        }
        else if (animID == currentRecipe.endAnim)
        {
            animation.setAnimation(IDLE_ANIM, true, -1);
        }
    }

    @Override
    public void resetGameObject()
    {

    }

    /**
     * Returning true lets the station update every frame, whatever the rect passed in.
     */
    @Override
    public boolean shouldUpdateObject(GameRect rect)
    {
        return true;
    }

    /**
     * Starts from 8% of the screen width and 87% of the height minus offsetX. The y is then
     * replaced by the screen y of the first seated customer, checked left, middle and right in
     * that order, minus 100. The random-level art offsets and the level manager's chef offsets are
     * added after that, and both can apply.
     */
    public final void updatePosition()
    {

        this.position.set(GameManager.screenWidth * 0.08F, GameManager.screenHeight * 0.87F - GameManager.offsetX);

        GameEntity customer = SeatSlot.belowLeftSlot.customer;
        if (customer != null)
        {
            float customerY = GameMathUtils.worldToScreenY(customer.position.y) - 100;
            this.position.set(this.position.x, customerY);
        }
        else
        {
            customer = SeatSlot.belowMiddleSlot.customer;
            if (customer != null)
            {
                float customerY = GameMathUtils.worldToScreenY(customer.position.y) - 100;
                this.position.set(this.position.x, customerY);
            }
            else
            {
                customer = SeatSlot.belowRightSlot.customer;
                if (customer != null)
                {
                    float customerY = GameMathUtils.worldToScreenY(customer.position.y) - 100;
                    this.position.set(this.position.x, customerY);
                }
            }

        }

        if (GameConfig.isRandomLevelsEnabled())
        {
            this.position.x += LevelArtConfig.chefOffsetX;
            this.position.y += LevelArtConfig.chefOffsetY;
        }

        if (GameplayScreen.getInstance() != null)
        {
            float dx = GameplayScreen.getInstance().levelManager.getChefOffsetX();
            float dy = GameplayScreen.getInstance().levelManager.getChefOffsetY();
            this.position.x += dx;
            this.position.y += dy;

        }
    }

    /**
     * Repositions the chef before anything else, so the bones read later in the frame follow this
     * frame's position.
     */
    @Override
    public void update()
    {
        updatePosition();

        boolean fastcook = QuickShop.isItemDone(QuickShop.fastCookId);
        float speedMul = speedMultiplier;

        // With the direct flag set, the fast-cook multiplier replaces the step outright and
        // speedMultiplier is ignored; otherwise the two are multiplied. Example: 1.5 × 2 gives a
        // step of 3.
        if (fastcook)
        {
            if (GameConfig.fastCookDeltaTimeDirectly)
            {
                deltaTime = GameConfig.fastCookSpeedMultiplier;
            }
            else
            {
                deltaTime = speedMul * GameConfig.fastCookSpeedMultiplier;
            }
        }
        else
        {
            deltaTime = speedMul;
        }

        // The timer is stopped before submitDish because submitDish can start the next dish and
        // restart the same timer; stopping afterwards would halt the new dish.
        if (cookTimer.advance(deltaTime))
        {
            cookTimer.stop();

            spineAnimator.setAnimation(FoodOrder.ANIM_BLANK, true);
            playEndAnimIfLoop();
            submitDish();
        }

        // A boss wave cancels the running dish and drops the whole queue; clearing currentDish
        // lets a later queueDish start cooking again.
        if (cookTimer.isRunning() && GameFlow.isBossWave())
        {
            cookTimer.stop();
            spineAnimator.setAnimation(FoodOrder.ANIM_BLANK, true);
            animation.setAnimation(IDLE_ANIM, true, -1);
            currentDish = null;

            pendingDishes.clear();
        }

        // Keeps the food order skeleton small and pinned to the chef's food bone every frame.
        spineAnimator.skeleton.getRootBone().setScale(0.15f);

        spineAnimator.skeleton.setX(foodBone.getWorldX());
        spineAnimator.skeleton.setY(foodBone.getWorldY());
        spineAnimator.update();

        // Flips the chef when facing is 1; the constructor starts it at -1, unflipped.
        animation.renderer.skeleton.setFlipX(facingDirection == 1);
        // Scale priority: 0.7 by default, replaced by the random-level art scale, and replaced by
        // the level manager's scale whenever a GameplayScreen exists.
        float scale = 0.7f;
        if (GameConfig.isRandomLevelsEnabled())
        {
            scale = LevelArtConfig.chefScale;
        }
        if (GameplayScreen.getInstance() != null)
        {
            scale = GameplayScreen.getInstance().levelManager.getChefScale();
        }
        animation.renderer.skeleton.getRootBone().setScale(scale);


        animation.update();
        collision.update();

    }

    /**
     * Draw order sets the layering: fire effects behind the chef, then the timer and food order
     * over it. All pot bodies are drawn before any overlay, so every overlay sits above both
     * bodies.
     */
    public void renderAll(PolygonSpriteBatch polygonSpriteBatch)
    {
        if (hide)
        {
            return;
        }
        drawAttachedFx(polygonSpriteBatch);
        Renderer.paintSkeleton(polygonSpriteBatch, this.animation.renderer.skeleton);
        if (cookTimer.isRunning())
        {
            drawCookTimer(polygonSpriteBatch, Point.cameraOffset, GameAssets.chefTimerBgGreen, GameAssets.chefTimerRingGreen, GameAssets.chefTimerFgGreen,
                    this.cookTimer);
        }

        Renderer.paintSkeleton(polygonSpriteBatch, spineAnimator.skeleton);

        for (int i = 0; customers != null && i < customers.size(); i++)
        {
            CookingPot customer = (CookingPot) customers.get(i);
            customer.paintBody(polygonSpriteBatch, Point.cameraOffset);

        }

        for (int i = 0; customers != null && i < customers.size(); i++)
        {
            CookingPot customer = (CookingPot) customers.get(i);
            customer.paintOverlay(polygonSpriteBatch, Point.cameraOffset);
        }

        collision.paint(polygonSpriteBatch, Point.cameraOffset);


        // dishIndexA and dishIndexB start at -2 and -1, so nothing is drawn until selectDishes has
        // advanced them at least once.
        if (GameConfig.levelClearPending && dishIndexA >= 0 && dishIndexB >= 0)
        {
            String dishName = dishNames[dishIndexA];
            Bitmap.drawText(polygonSpriteBatch, dishName, this.position.x + 50, this.position.y);

            dishName = dishNames[dishIndexB];
            Bitmap.drawText(polygonSpriteBatch, dishName, this.position.x + 50, this.position.y + 20);
        }


    }

    /**
     * paintSkeletonBlended is passed a blending flag, so the batch's previous blend functions are
     * saved and restored to keep later drawing unaffected.
     */
    public void drawAttachedFx(PolygonSpriteBatch spriteBatch)
    {
        int src = spriteBatch.getBlendSrcFunc();
        int dst = spriteBatch.getBlendDstFunc();

        if (fireVfx1 != null) Renderer.paintSkeletonBlended(spriteBatch, fireVfx1.animation.renderer.skeleton, true);
        if (fireVfx2 != null) Renderer.paintSkeletonBlended(spriteBatch, fireVfx2.animation.renderer.skeleton, true);
        if (fireVfx3 != null) Renderer.paintSkeletonBlended(spriteBatch, fireVfx3.animation.renderer.skeleton, true);

        spriteBatch.setBlendFunction(src, dst);
    }


    /**
     * Draws a radial countdown at timerBone, in coordinates shifted by the camera offset e. The
     * recorder gets world coordinates because e is added back. The fan's end angle grows as time
     * runs out: duration 4 and remaining 1 give 360 − 0.25·360 = 270.
     */
    public final void drawCookTimer(PolygonSpriteBatch batch, Point e, Bitmap bg, Bitmap ring, Bitmap fg, CountdownTimer timer)
    {
        float timerX = timerBone.getWorldX() - e.x;
        float timerY = timerBone.getWorldY() - e.y;
        float rot = this.rotation;

        // draw background
        float endAngle = 360f - timer.getRemainingTime() / timer.getDurationSeconds() * 360f;
        Bitmap.renderSprite(batch, bg, timerX - bg.getWidth() / 2, timerY - bg.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, 255, bg.getWidth() / 2, bg.getHeight() / 2, rot, 0.5f, 0.5f);
        GameRecorder.recordBitmap(bg, timerX + e.x - bg.getWidth() / 2, e.y + (timerY - bg.getHeight() / 2), 0.5f, 0.5f, rot, bg.getWidth() / 2, bg.getHeight() / 2);

        //draw fan
        Bitmap.drawRotatedFan(batch, ring, (int) (timerX - ring.getWidth() / 2), (int) (timerY - ring.getHeight() / 2), endAngle, 90f, 0.5f, 0.5f, 255, 195, 255, 255);

        // draw forground
        Bitmap.renderSprite(batch, fg, timerX - fg.getWidth() / 2, timerY - fg.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, 255, fg.getWidth() / 2, fg.getHeight() / 2, rot, 0.5f, 0.5f);
        GameRecorder.recordBitmap(fg, timerX + e.x - fg.getWidth() / 2, timerY - fg.getHeight() / 2 + e.y, 0.5f, 0.5f, rot, fg.getWidth() / 2, fg.getHeight() / 2);

        // also record the timer text
        String timeText = "T: " + timer.getRemainingSeconds() + "/" + timer.getDurationSeconds();
        GameRecorder.recordText(timeText, timerX - fg.getWidth() / 2, timerY - fg.getHeight() / 2 - 60, 2.0f, 6);
    }

    /**
     * Creates one effect on each fire bone, scaled to 0.5 and hidden; each is guarded because
     * creation can return null.
     */
    public void createFireEffects()
    {
        final int vfxType = FireVFX.INSTANT_COOK_TRAIL_1;

        fireVfx1 = FireVFX.createFireVFX(vfxType, fire1Bone, true, -1, this);
        fireVfx2 = FireVFX.createFireVFX(vfxType, fire2Bone, true, -1, this);
        fireVfx3 = FireVFX.createFireVFX(vfxType, fire3Bone, true, -1, this);

        if (fireVfx1 != null)
        {
            fireVfx1.setScale(0.5f);
            fireVfx1.hide = true;
        }
        if (fireVfx2 != null)
        {
            fireVfx2.setScale(0.5f);
            fireVfx2.hide = true;
        }
        if (fireVfx3 != null)
        {
            fireVfx3.setScale(0.5f);
            fireVfx3.hide = true;
        }
    }

    /**
     * Marks each effect for removal and clears the field, so drawAttachedFx skips it from then on.
     */
    public void removeFireEffects()
    {
        if (fireVfx1 != null)
        {
            fireVfx1.setRemove(true);
            fireVfx1 = null;
        }

        if (fireVfx2 != null)
        {
            fireVfx2.setRemove(true);
            fireVfx2 = null;
        }
        if (fireVfx3 != null)
        {
            fireVfx3.setRemove(true);
            fireVfx3 = null;
        }
    }

    /**
     * Without a MapLoader, the names come from the gameplay level manager. Otherwise the per-level
     * list is used, then the random-level list when random levels are on, and the built-in list
     * last.
     */
    public static void loadDishNames()
    {
        if (MapLoader.getInstance() == null)
        {
            dishNames = GameplayScreen.getInstance().levelManager.getChefFoods();
        }
        else
        {


            int level = LevelManager.getCurrentLevel().getIndex();
            String[] names = GameObjectInfo.getChefFoodsList(level);
            if (names != null)
            {
                dishNames = names;
            }
            else
            {
                if (GameConfig.isRandomLevelsEnabled())
                {
                    dishNames = LevelArtConfig.chefFoodsList;
                }
                else
                {
                    dishNames = new String[]{"chickenPeti", "roastedSuffle", "noodles", "toastSandwich", "frankey", "tacos", "desertPlate", "grillChicken", "grillLamb", "cake", "corn", "pasta", "masalaDosa", "idli", "prawnsBiryani", "chickenRice", "frenchToast", "chickenParm", "crab", "lasagna", "croissant", "tandooriChicken", "falafel", "pelme", "souffle", "roshgullas", "gulabjamuns", "chineseDimSum", "parathas", "schnitzel", "fondue", "cevapcici", "salmon"};

                }

            }


        }
    }

    /**
     * Appends to the queue; the dish starts at once only if nothing is cooking.
     */
    public void queueDish(String name)
    {
        pendingDishes.add(name);
        startNextDish();
    }

    /**
     * Takes the queue head only when idle. For instant food, submitDish runs straight away and
     * calls back here, so the whole queue drains within this one call. Otherwise the recipe
     * animation and the food idle animation play, and the timer runs for producingTime, or 3
     * seconds when that is -1.
     */
    public final void startNextDish()
    {
        if (currentDish != null || pendingDishes.size() <= 0)
        {
            return;
        }

        currentDish = (String) pendingDishes.get(0);
        pendingDishes.remove(0);

        boolean isInstantFood = GameFlow.getActiveLevel().isInstantFood();

        if (isInstantFood)
        {
            submitDish();
        }
        else
        {
            FoodDefinition definition = (FoodDefinition) FoodCatalog.foods.get(currentDish);

            playRecipeAnimation(definition);
            spineAnimator.setAnimationByName(currentDish + "_idle", true);

            float dishPT = definition.producingTime;
            float time = (dishPT == -1) ? 3f : dishPT;

            cookTimer.setDurationSeconds(time);

            cookTimer.restart();
        }
    }

    /**
     * Plays the end animation only when the loop is showing; a dish that finishes during its start
     * animation gets no end animation.
     */
    public final void playEndAnimIfLoop()
    {
        if (this.animation.currentAnimation == currentRecipe.loopAnim)
            this.animation.setAnimation(currentRecipe.endAnim, false, 1);
    }

    /**
     * Uses the definition's cookingType as the key into recipesByDish.
     */
    public final void playRecipeAnimation(FoodDefinition definition)
    {
        currentRecipe = (RecipeAnimations) recipesByDish.get(definition.cookingType);
        animation.setAnimation(currentRecipe.startAnim, true, 1);
    }

    /**
     * Marks every pot in FoodSlots.slots finished, then gives slotIndex -50 to a lone pot, or to
     * the higher-y pot of exactly two; with more than two, no pot gets it.
     */
    public void expireCustomers()
    {
        for (int i = 0; i < FoodSlots.slots.size(); i++)
        {
            CookingPot customer = (CookingPot) FoodSlots.slots.get(i);
            customer.markFinished();
        }
        // the only pot, or the higher of two, gets slot -50
        if (FoodSlots.slots.size() == 1)
        {
            CookingPot second = (CookingPot) FoodSlots.slots.get(0);
            second.slotIndex = -50;
        }
        else if (FoodSlots.slots.size() == 2)
        {
            CookingPot first = (CookingPot) FoodSlots.slots.get(0);
            CookingPot second = (CookingPot) FoodSlots.slots.get(1);
            if (first.position.y > second.position.y)
            {
                first.slotIndex = -50;
            }
            else
            {
                second.slotIndex = -50;
            }
        }
    }

    public void setKitchen(FoodSlots kitchenSlots)
    {
        this.kitchen = kitchenSlots;
    }

    /**
     * Hands the dish to the linked kitchen, clears the busy marker and chains into the next queued
     * dish.
     */
    public final void submitDish()
    {
        kitchen.placeFood(currentDish);

        currentDish = null;

        startNextDish();
    }

    /**
     * Picks the dishes for the level once. A level counts as high at a one-based number of 11 or
     * more, or 3 or more when a GameplayScreen exists; index 2 is level 3.
     */
    public void selectDishes()
    {
        if (initialized) return;

        int levelNumber = LevelManager.getCurrentLevel().getIndex() + 1;
        boolean isHighLevel = levelNumber >= 11;

        if (GameplayScreen.getInstance() != null)
        {
            isHighLevel = levelNumber >= 3;
        }

        if (isHighLevel)
        {
            // This random count is kept only when queuedDishes is null and no level clear is
            // pending.
            int maxDishes = GameUtils.randomInt(2) + 1;
            if (queuedDishes != null)
            {
                // The queued names are registered with FoodItem before the count is chosen from
                // the queue size.
                String[] dishNames1 = new String[queuedDishes.size()];
                for (int i = 0; i < dishNames1.length; i++)
                {
                    String s = (String) queuedDishes.get(i);
                    dishNames1[i] = s;
                }
                FoodItem.registerFoodNames(dishNames1);

                // Zero queued names give 2 dishes and one gives 1; two or more finish selection
                // here without adding any dish.
                if (queuedDishes.size() == 0)
                {
                    maxDishes = 2;
                }
                else if (queuedDishes.size() == 1)
                {
                    maxDishes = 1;
                }
                else
                {
                    maxDishes = 0;
                }

                if (maxDishes == 0)
                {
                    initialized = true;
                    return;
                }
            }

            // A pending level clear always forces two dishes, even over the queue rule.
            if (GameConfig.levelClearPending)
            {
                maxDishes = 2;
            }

            String[] names = new String[maxDishes];

            if (maxDishes == 2)
            {
                // The first index is drawn with bound length/2 and the second between length/2 and
                // length, so the two picks come from different halves; 33 names split at 16.
                int index1 = GameUtils.randomInt(dishNames.length / 2);
                int index2 = GameUtils.randomIntInRange(dishNames.length / 2, dishNames.length);

                // During a level clear, the random picks are replaced by stepping dishIndexA and
                // dishIndexB, which renderAll also reads for its labels.
                if (GameConfig.levelClearPending)
                {
                    dishIndexA += 2;
                    if (dishIndexA >= dishNames.length)
                    {
                        dishIndexA = 0;
                    }

                    dishIndexB += 2;
                    if (dishIndexB >= dishNames.length)
                    {
                        dishIndexB = 1;
                    }
                    index1 = dishIndexA;
                    index2 = dishIndexB;
                }

                names[0] = dishNames[index1];
                names[1] = dishNames[index2];
            }
            else
            {
                int randNumber = GameUtils.randomInt(dishNames.length);
                names[0] = dishNames[randNumber];
            }

            if (GameplayScreen.getInstance() == null)
            {
                cookCount = maxDishes;
            }

            for (int i = 0; i < maxDishes; i++)
            {
                cookedDishes.add(names[i]);
            }

            FoodItem.registerFoodNames(names);
        }
        else
        {
            // Lower levels read a comma-separated foodsToCook attribute; split keeps any spaces
            // around the names.
            String foods = (String) entityMapInfo.attributes.get("foodsToCook");
            if (foods != null)
            {
                String[] names = foods.split(",");

                if (GameplayScreen.getInstance() == null)
                {
                    cookCount = names.length;
                }

                // A dish order overrides the count with GameFlow.initialLevel, even after the
                // assignment above.
                if (GameFlow.hasDishOrder())
                {
                    cookCount = GameFlow.initialLevel;
                }

                for (int i = 0; i < names.length; i++)
                {
                    cookedDishes.add(names[i]);
                }

                //register foods  with food item
                FoodItem.registerFoodCsv(foods);
            }
        }

        initialized = true;
    }

    public static CookingStation getInstance()
    {
        return instance;
    }

    public boolean hitTest(float x, float y)
    {
        if (this.collision.isInside(x, y))
        {
            return true;
        }
        return false;
    }

    /**
     * With no active pot, the touch is ignored, and with one, the first active pot gets it.
     * Otherwise pots 0 and 1 are compared by y, whatever their useCount: a touch below the touch
     * bone goes to the lower-y pot, and one at or above it goes to the higher-y pot.
     */
    public void handleTouch(float x, float y)
    {
        if (isCollisionWithPoint(x, y))
        {
            int activeCustomers = countActiveCustomers();
            if (activeCustomers == 0)
            {
                return;
            }
            if (activeCustomers == 1)
            {
                for (int i = 0; i < customers.size(); i++)
                {
                    CookingPot pot = (CookingPot) customers.get(i);
                    if (pot.useCount > 0)
                    {
                        pot.onClick(x, y);
                        break;
                    }
                }
            }
            else
            {
                //2 customers: pick one by the touch height relative to the touch bone
                if (y < touchBone.getWorldY())
                {
                    if (((CookingPot) customers.get(0)).position.y < ((CookingPot) customers.get(1)).position.y)
                    {
                        ((CookingPot) customers.get(0)).onClick(x, y);
                    }
                    else
                    {
                        ((CookingPot) customers.get(1)).onClick(x, y);
                    }

                }
                else if (y >= touchBone.getWorldY())
                {
                    if (customers.size() > 1)
                    {
                        if (((CookingPot) customers.get(0)).position.y < ((CookingPot) customers.get(1)).position.y)
                        {
                            ((CookingPot) customers.get(1)).onClick(x, y);
                        }
                        else
                        {
                            ((CookingPot) customers.get(0)).onClick(x, y);
                        }
                    }

                }
            }
        }
    }

}
