/*
 * Models one cafe customer from spawn through queueing, seating, ordering, eating, tipping and
 * leaving. Static lists shared by all instances track every customer and its current subset
 * (active, queued, seated, waiting); the constructors create those lists lazily.
 * unregisterCustomer and removeCustomer take an instance out of them and can call
 * GameFlow.handleLevelAdvance. The map-loader hooks come first: onCreatedAllObjects links
 * companions to their leader, onCreatedAllObjects2 builds the order, and onAwake picks the serve
 * mode, skeleton and queue slot or table. After that, update moves the customer according to the
 * integer state and drains patience held in currentHP, while animationStateComplete chains the
 * animations that lead to eating, paying and startLeaving.
 */
package tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.BossEffects;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.CoinStack;
import com.taltavik.newgameproject.EntityFactory;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SpecialCustomerVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import app.ability.PowerUpEntity;
import app.event.LiveEventManager2;
import app.flow.GameFlow;
import app.flow.GameSession;
import app.flow.GameplayScreen;
import camera.CameraController;
import collision.CollisionBody;
import debug.DebugLog;
import debug.ErrorLog;
import engine.NavGrid;
import app.entities.SkeletonLoader;
import pathfinding.PathNode;
import util.GameUtils;
import util.ObjectList;
import util.ObjectMap;
import util.Preferences;

import java.util.regex.Pattern;

/**
 * Values of state as this class uses them: 1 is set when attached to a queue slot, 6 while
 * returning to the entry point before walking to a table, 5 while following the nav grid to the
 * table, 2 after seatAt, 3 after startEating, 4 after beginIdle and 7 while leaving through the
 * table formation skeleton. isSeatedState covers 2, 3 and 4, and updatePatience does not drain HP
 * in 5 to 8.
 */
public class Customer extends Entity {
    /**
     * Both constructors add to this list, and this class never removes from it.
     */
    public static ObjectList allCustomers;
    /**
     * seatAt adds to this list, and startLeaving and removeCustomer remove from it. findOwnerOf
     * searches only this list, and a pending leader in update waits until it is empty.
     */
    public static ObjectList seatedCustomers;
    /**
     * seatAt adds to this list. Each removal in unregisterCustomer, removeCustomer and serveDish
     * also calls GameFlow.spawner.removeCustomer, so the spawner is told once per removal.
     */
    public static ObjectList waitingCustomers;
    /**
     * unregisterCustomer calls GameFlow.handleLevelAdvance when this list becomes empty.
     * markAllForRemoval and removePendingCustomers iterate over it while entries are being
     * removed.
     */
    public static ObjectList activeCustomers;
    /**
     * onAwake adds customers that have no table yet. seatAt and unregisterCustomer remove them.
     */
    public static ObjectList queuedCustomers;
    /**
     * Read only by event 604 in onExternalEvent, which snaps position to this bone's world
     * coordinates; it must be set before that event arrives.
     */
    public static Bone playerBone;
    /**
     * Incremented only by the map-data constructor; the boss constructor does not count.
     */
    public static int customerCount;
    /**
     * Holds the one customer given serve mode 4. While it is non-null, chooseServeMode gives no
     * other customer that mode. onDestroy clears it, and so does unregisterCustomer when serveMode
     * is 4.
     */
    public static Customer priorityCustomer;
    /**
     * Incremented in startLeaving and not decremented in this class.
     */
    public static int leavingCount;
    /**
     * Added to every HP value computed in loadAttributes and resetHp. For example, a waitingTime
     * of 20 gives maxHP 60.
     */
    public static float bonusHp = 40.0f;
    /**
     * Animation ids resolved once from their names by GameUtils.idOf. They are compared with
     * animation.currentAnimId and passed to animation.play.
     */
    public static final int walkOutAnim= GameUtils.idOf("walkOut");
    public static final int walkInAnim=GameUtils.idOf("walkIn");
    public static final int tableHappyAnim=GameUtils.idOf("table_happy");
    public static final int tableMenuReadAnim=GameUtils.idOf("table_menuRead");
    public static final int tableSitingAnim=GameUtils.idOf("table_siting");
    public static final int tableHandWaveAnim=GameUtils.idOf("table_handWave");
    public static final int tableIdleAnim=GameUtils.idOf("table_idle");
    public static final int tableWaitingAnim=GameUtils.idOf("table_waiting");
    public static final int tableEatingAnim=GameUtils.idOf("table_eating");
    public static final int tableAngryAnim=GameUtils.idOf("table_angry");
    public static final int tableDrinkAnim=GameUtils.idOf("table_drink");
    public static final int waitingStandAnim= GameUtils.idOf("waiting_stand");
    public static final int waitingIdleAnim=GameUtils.idOf("waiting_idle");
    public static final int waitingAngryAnim=GameUtils.idOf("waiting_angry");
    public static final int exitAnim=GameUtils.idOf("exit");
    /**
     * Taken from baseDrawOrder in onAwake. In state 7 without a GameplayScreen, it is restored
     * once the customer is above the entry point's y.
     */
    public float savedDrawOrder;
    public boolean leaving;
    public String customerName;
    /**
     * Built in startLeaving from the table's path, but only when the table still has food bubbles.
     */
    public ObjectList pathFollower;
    public boolean reachedPathEnd;
    public Bone seatBone;
    public Bone orderBone;
    /**
     * Records the leaving route in debug builds. startLeaving creates the list, registers it in
     * table.namedPositions, and update appends a point each time trailTimer fires.
     */
    public ObjectList trail;
    public CountdownTimer trailTimer;
    /**
     * Horizontal offset from customerBone while leaving. It becomes -150 or +150 opposite to the
     * seat bone's facing whenever that facing changes.
     */
    public int offsetX;
    /**
     * Id of the nearest table path bone's name. It is used as the formation skin, and when an
     * animation with this id completes, the customer is removed.
     */
    public int bodyAnimId;
    public Bone laserBone;
    public Bone powerupBone;
    public SpecialCustomerVFX foodVfx;
    /**
     * Set only in onAwake. It decides whether markAllForRemoval defers removal, whether
     * removeCustomer plays the die effect, and which customers getWaitingCustomers returns.
     */
    public boolean awake;
    public boolean autoServe;
    public GameSession session;
    /**
     * When true, the first arrival at a queue slot shows the tutorial hand and sets
     * tutorialPending; seatAt then cancels the hand.
     */
    public boolean firstArrival;
    public Bone customerBone;
    /**
     * Current batch of FoodOrder objects. Several methods call orderItems.size() or get(0) on it,
     * so it must be created (by createOrder or generateOrder) before they run.
     */
    public ObjectList orderItems;
    /**
     * Later batches for bosses, each an ObjectList of FoodOrder. finishEating promotes the first
     * one when the current batch is done.
     */
    public ObjectList orderQueue;
    public int state;
    /**
     * The queue position the customer walks to or waits at. Every path that leaves the queue calls
     * release on it and then nulls it.
     */
    public RewardData.QueueSlot queueSlot;
    public CafeTable table;
    /**
     * Set by grantTip. finishServe and tryTipIfNotServed check it so a tip is not granted a second
     * time.
     */
    public boolean bonusShown;
    public boolean autoSitAtTable;
    public SpecialCustomerVFX orderVfx;
    public PowerUpEntity powerUp;
    /**
     * Makes the tutorial counter in onLeave advance at most once per customer.
     */
    public boolean scoreCounted;
    public boolean skipOrder;
    public boolean tutorialPending;
    public int orderCost;
    /**
     * True for members of a group that have a leader. Companions skip patience drain, scoring and
     * power-ups and take the leader's serve mode.
     */
    public boolean isCompanion;
    public Customer groupLeader;
    /**
     * Sum of the priceValue of each delivered dish. It is added in finishEating on normal levels
     * and in serveDish on bonus levels.
     */
    public int tip;
    public float perspectiveScale;
    public Bone glassBone;
    /**
     * When set, onServed clears the skeleton's "glass" attachment and unpauses this dish.
     */
    public FoodOrder glassDish;
    public boolean served;
    public CafeTable targetTable;
    /**
     * Taken from the active level's pathGrid each frame in state 5. moveAlongPath does nothing
     * while it is null.
     */
    public NavGrid navGrid;
    public int pathIndex;
    public float walkSpeed = 7.0f;
    /**
     * Lets the waiting-angry animation play as a one-off, either from updatePatience at zero HP or
     * from the first angry check after waitingStand.
     */
    public boolean angryAnimAvailable = true;
    public boolean difficultyApplied = false;
    /**
     * When it expires, update plays a sound chosen by the gender lookup of customerName.
     */
    public CountdownTimer reactionTimer = new CountdownTimer(0.5f);
    /**
     * Removal requested for an awake customer. update (for leaders, once no one is seated) or
     * removePendingCustomers carries it out, and removeCustomer clears it.
     */
    public boolean pendingRemoval = false;
    /**
     * entryEffectEnabled makes the first setQueueSlot arm entryVfxPending and flashTimer. The
     * first state 1 frame after the flash then snaps the customer to the slot and spawns the entry
     * effect.
     */
    public boolean entryEffectEnabled = false;
    public boolean entryVfxPending = false;
    /**
     * While running, drawSkeleton draws nothing and update skips state 1 queue movement.
     */
    public CountdownTimer flashTimer = new CountdownTimer(0.2f);
    /**
     * When it expires, update clears hide, so a customer hidden on spawn appears 0.2 seconds after
     * startUnhideTimer.
     */
    public CountdownTimer unhideTimer = new CountdownTimer(0.2f);
    public boolean isFinalBoss;
    public boolean isMiniBoss;
    public ObjectList companions;
    public CountdownTimer walkTimer;
    public Point prevTarget;
    /**
     * prevTarget and targetPosition both start at -999, so hasMovedTarget is false until update
     * writes the table position into targetPosition. The first moveAlongPath call then plans a
     * path.
     */
    public Point targetPosition;
    public Point cachedTarget;
    public Point velocityCopy;
    public Renderer skeletonPlayer;
    /**
     * Captured at the customer's position in startLeaving. The formation skeleton is placed here
     * every frame of state 7.
     */
    public Point queuePosition;
    /**
     * -1 means undecided. chooseServeMode returns early unless it is -1, so a mode is chosen only
     * once.
     */
    public int serveMode;
    /**
     * Skin passed to the map constructor. initAnimation uses it unless the customer is a magician
     * or a boss.
     */
    public SkeletonLoader skinSet;

    @Override
    public void delayedUpdate() {
    }

    /**
     * Clears the priority slot before unregistering, so unregisterCustomer's own check finds
     * nothing left to clear. onLeave then notifies the wave before the base teardown runs.
     */
    @Override
    public void onDestroy() {
        if (priorityCustomer == this) priorityCustomer = null;

        clearSpecialVfx();
        unregisterCustomer();
        onLeave();
        super.onDestroy();
    }

    /**
     * Picks and controls the customer data.
     * @param skinSet
     * @param entityMapInfo
     */
    public Customer(SkeletonLoader skinSet, GameObjectData entityMapInfo)
    {
        // Map-data constructor. It reads wait time and flags from the map attributes, merges any
        // "cook" foods into the cooking station, registers in the shared lists and prepares the
        // table formation renderer used when leaving.
        super(367, entityMapInfo);
        GameAssets.initOrderBubble();
        this.skinSet=skinSet;
        loadAttributes(entityMapInfo.attributes);

        ObjectList cookFoods=buildCookFoods(entityMapInfo.attributes);

        if(cookFoods!=null)
        CookingStation.mergeDishes(cookFoods);

        // The static lists are created by whichever customer is built first, and later instances
        // share them.
        if(queuedCustomers==null)
            queuedCustomers=new ObjectList();

        if(activeCustomers==null)
            activeCustomers=new ObjectList();

        if(allCustomers==null)
            allCustomers=new ObjectList();

        if(seatedCustomers==null)
            seatedCustomers=new ObjectList();

        if(waitingCustomers==null)
            waitingCustomers=new ObjectList();

        allCustomers.add(this);
        customerCount++;

        activeCustomers.add(this);
        companions=new ObjectList();

        walkTimer=new CountdownTimer(0.2f);
        // Sentinel positions; see targetPosition.
        prevTarget=new Point(-999, -999);
        targetPosition=new Point(-999, -999);
        cachedTarget=new Point(targetPosition);

        velocityCopy=new Point();

        GameAssets.initTableAssets();
        skeletonPlayer=new Renderer(this, GameAssets.tableFormationSkeleton);
        queuePosition=new Point();
        serveMode=-1;
    }

    /**
     * parseBoolean yields true only for "true" in any letter case, so a missing attribute gives
     * false. Auto-seated customers also skip ordering.
     */
    private void loadAttributes(ObjectMap attributes)
    {
        autoSitAtTable = Boolean.parseBoolean((String) attributes.get("autoSitAtTable", "false"));
        if(autoSitAtTable)
            skipOrder=true;

        float levelWaitTime= LevelManager.getCurrentLevel().baseWaitTime;
        // A level baseWaitTime of -1 defers to the map. For example, a waitingTime of "25" with
        // bonusHp 40 sets maxHP and currentHP to 65; a level value of 10 gives 50.
        if(levelWaitTime==-1) //use the wait time of the map
            maxHP =currentHP = Float.parseFloat((String) attributes.get("waitingTime", "20")) + bonusHp;
        else
            maxHP =currentHP =levelWaitTime+bonusHp;
    }

    /**
     * Keeps the names in the comma-separated "food" attribute whose catalog produceType is "cook".
     * For example, "tea,soup" keeps only "soup" if soup is cooked. It returns null rather than an
     * empty list, and the constructor relies on that to skip mergeDishes.
     */
    public static ObjectList buildCookFoods(ObjectMap attributes) {
        ObjectList foods=new ObjectList();
        if(attributes.containsKey("food"))
        {
            String str=(String) attributes.get("food");
            String[]a=str.split(",");
            for(int i=0;i<a.length;i++)
            {
                // Every name in the attribute must exist in FoodCatalog.foods, because the result
                // is dereferenced without a check.
                String produceType = ((FoodDefinition) FoodCatalog.foods.get(a[i])).produceType;
                if(produceType!=null && produceType.equals("cook"))
                    foods.add(a[i]);
            }
        }

        if(foods.size()==0)
            return null;
        return foods;
    }

    /**
     * Searches only seated customers and returns the first one whose order holds the item, or
     * null.
     */
    public static Customer findOwnerOf(FoodOrder foodItem) {
        for(int i=0;i<seatedCustomers.size();i++)
        {
            Customer c=(Customer)seatedCustomers.get(i);
            if(c.orderItems.contains(foodItem))
                return c;
        }
        return null;

    }

    /**
     * Sums the current batch sizes of all active customers; queued boss batches in orderQueue are
     * not counted.
     */
    public static int getTotalOrderCount() {
        int count=0;
        for(int i=0;i<activeCustomers.size();i++)
            count+=((Customer)activeCustomers.get(i)).orderItems.size();
        return count;
    }

    /**
     * Used by the boss constructor in place of map attributes. The flags come from the GameConfig
     * ranges and HP from resetHp.
     */
    public final void loadSettings(float defaultTimer) {
        autoSitAtTable = (Boolean) GameConfig.autoSitCustomerRanges.get();
        skipOrder= (Boolean) GameConfig.autoOrderCustomerRanges.get();

        resetHp(defaultTimer);
    }

    /**
     * Blend all animations
     * @param mixTimeStr duration in seconds as string
     */
    public final void setMixDuration(String mixTimeStr) {
        // Sets the same mix time for every ordered pair of animations, including each animation
        // with itself. Three animations give nine setMix calls.
        float mixTime=Float.parseFloat(mixTimeStr);
        Array animations=animation.renderer.skeleton.getData().getAnimations();

        for(int i=0;i<animations.size;i++) {
            Animation a0 = (Animation) animations.get(i);
            for (int i2=0;i2<animations.size;i2++) {
                Animation a1 = (Animation) animations.get(i2);
                animation.renderer.setMix(a0,a1,mixTime);
            }
        }
    }

    /**
     * Drains patience only for non-companions that are not eating and not in states 5 to 8. The
     * per-frame cost is deltaTime*0.016*factor.
     */
    public final void updatePatience() {

        if(animation.currentAnimId==tableEatingAnim)
            return;

        if(isCompanion)
            return;

        if(state==5 || state==6 ||state==8|| state==7)// walking or leaving, don't lower patience
        {
            return;
        }

        // Fast forward halves the drain, and a level that is ending multiplies it further by the
        // clear config.
        float factor=1;
        if(ChildCanvas.isFastForward(ChildCanvas.fastForwardKey))
            factor=0.5f;

        if (GameFlow.isLevelEnding()) {
            factor *= ForceLevelClearConfig.waitTimeMultiplier;
        }

        // Mode 0 levels never drain. For example, deltaTime 16 with factor 0.5 removes 0.128 HP
        // per frame.
        if(LevelManager.getCurrentLevel().getMode()!=0) {
            currentHP -= deltaTime*0.016f * factor;
        }

        // This check runs every frame while HP stays at or below zero, so each branch below relies
        // on state it changes itself to avoid repeating work.
        if(currentHP<=0)//leaving
        {
            // A queued customer gives up its slot together with its whole group; each companion is
            // expected to hold a slot here. All of them are flagged for removal, and the leader is
            // unregistered.
            if(queueSlot!=null)
            {
                for(int i=0;i<companions.size();i++)
                {
                    Customer c=(Customer)companions.get(i);
                    c.queueSlot.release(c,true);
                    c.queueSlot=null;
                    c.setRemove(true);
                }

                queueSlot.release(this,true);
                queueSlot = null;
                setRemove(true);
                unregisterCustomer();
            }
            // A seated customer ends the table and plays the exit animation for the whole group.
            // Completion of that animation leads to startLeaving.
            if(table!=null)
            {
                table.onCustomerDone();
                playExitAnim();
                for(int i=0;i<companions.size();i++) {
                    ((Customer)companions.get(i)).playExitAnim();
                }
            }
            else if((animation.currentAnimId==waitingIdleAnim) || (animation.currentAnimId==waitingStandAnim))
            {
                // A customer that is neither queued nor seated but is playing a waiting animation
                // gets a single angry reaction.
                if(angryAnimAvailable) {
                    angryAnimAvailable = false;
                    animation.play(waitingAngryAnim, false, 1);
                    startReactionTimer();
                }
            }
        }
    }

    public static void removePendingCustomers() {
        // A removal shrinks activeCustomers by the customer and its companions, so the scan
        // restarts after each hit instead of adjusting the index.
        for(int i=0;i<activeCustomers.size();i++)
        {
            Customer c=(Customer) activeCustomers.get(i);
            if(c.pendingRemoval)
            {
                c.removeWithCompanions();
                // removeCustomer takes c and its companions out of activeCustomers through
                // unregisterCustomer, so the scan starts again from the first index.
                i=-1;
            }
        }
    }

    /**
     * The leader is removed first, then each companion, each through the full removeCustomer
     * teardown.
     */
    public final void removeWithCompanions() {

        removeCustomer();

        for(int i=0;i<companions.size();i++)
        {
            Customer c=(Customer)companions.get(i);
            c.removeCustomer();
        }
    }

    /**
     * No duplicate check is made; adding the same customer twice counts it twice in the group size
     * used by createOrder.
     */
    public void addCompanion(Customer customer) {
        companions.add(customer);
    }

     public final void playExitAnim() {
         animation.play(exitAnim,false,1);
     }

    /**
     * Vacuously true for a customer without companions.
     */
    public final boolean allCompanionsAwake() {
        if(companions.size()==0)
            return true;

        for (int i = 0; i < companions.size(); i++)
        {
            Customer c = (Customer) companions.get(i);
            if (!c.awake)
                return false;
        }
        return true;
    }

    /**
     * Both axes must be within 1 unit. At (100, 50), a target of (101, 49) matches but (102, 50)
     * does not.
     */
    public boolean isAtTarget(Point t) {
        return (Math.abs(position.x-t.x)<=1)&&(Math.abs(position.y-t.y)<=1);
    }
    /**
     * State 5 is what finishEating assigns. An empty order returns true.
     */
    public boolean allFoodServed() {
        for(int i=0;i<orderItems.size();i++)
        {
            FoodOrder o=(FoodOrder)orderItems.get(i);
            if(o.state!=5)
                return false;
        }
        return true;
    }

    /**
     * Bosses get batch orders from generateOrder. For others, the group size selects the food
     * limit key: 1 companion (own or the leader's) gives double, 2 gives triple, and anything
     * else, including larger groups, gives single.
     */
    public void createOrder(ObjectMap attributes)
    {
        if(isFinalBoss || isMiniBoss)
        {
            generateOrder();
            return;
        }

        String type="singleCustomer";
        if(companions.size()==1)
            type = "doubleCustomer";
        else if(groupLeader!=null && groupLeader.companions.size()==1)
            type = "doubleCustomer";
        else if(companions.size()==2)
            type = "tripleCustomer";
        else if(groupLeader!=null && groupLeader.companions.size()==2)
            type = "tripleCustomer";

        String[] bossOrders = getFoodForOrder(attributes, type);

        orderItems=new ObjectList();
        orderQueue=new ObjectList();


        int numberOfItems = bossOrders.length;

        // At most four dishes are created, even if the limit allows more.
        if(numberOfItems>4)
            numberOfItems=4;

        orderCost=0;
        // Each dish's cost is multiplied and truncated to int before summing. For example, costs
        // 10 and 7 with multiplier 1.5 give 15 + 10 = 25.
        for(int i=0; i<numberOfItems; i++) {
            FoodOrder order = FoodOrder.createOrder(bossOrders[i],position,baseDrawOrder+50,0);
            orderItems.add(order);
            //multiply food price with multiplier for that difficulty level
            int cost=(int)(order.food.cost*(Float) GameConfig.foodCostMultiplierRange.get());
            orderCost += cost;
        }

        // Each customer in a group that builds an order adds its own cost to the level total
        // before the coin target is recomputed.
        CoinManager.totalLevelCoins+=orderCost;
        CoinManager.computeCoinTarget();


    }
    /**
     * Bosses are fixed to mode 1, and companions keep whatever the leader assigns. Only lone
     * customers may roll the magician mode, and a group leader copies its result to all
     * companions.
     */
    public final void decideServeMode() {
        if(isFinalBoss || isMiniBoss)
        {
            serveMode=1;
            return;
        }
        if(isCompanion)
            return;

        if(companions.size()==0)
            chooseServeMode(true);
        else {
            chooseServeMode(false);
        //for group customers,set each customer in group with serve mode of leader
            for(int i=0;i<companions.size();i++) {
                Customer c = (Customer) companions.get(i);
                c.serveMode = serveMode;
            }
        }
    }

    /**
     * Treats the order as finished when no item is in state 5, 7 or 8. It then replaces the batch
     * with one random dish that reuses the first item's position, draw order and state, and clears
     * each companion's order. The batch must be non-empty for get(0).
     */
    public void refreshOrder() {
        //check if there is any food left
        boolean allFoodServed=true;
        for(int j=0;j<orderItems.size();j++)
        {
            int state=((FoodOrder)orderItems.get(j)).state;
            if(state==7 || state==8 || state==5)
            {
                allFoodServed=false;
            }
        }

        if(allFoodServed) {
            FoodOrder firstFood =(FoodOrder)orderItems.get(0);
            orderItems.clear();
            orderItems.add(FoodOrder.createOrder(FoodItem.pickRandomFoodName(),firstFood.position,firstFood.drawOrder,firstFood.state));
            for(int i=0;i<companions.size();i++) {
                Customer c=(Customer)companions.get(i);
                c.orderItems.clear();
            }
        }

    }
    /**
     * Splits the boss order string on a literal "|"; Pattern.quote is needed because split takes a
     * regex. Segment one sizes the current batch and each later segment sizes one queued batch, so
     * "A|B|C" yields orderItems plus two entries in orderQueue. Every dish is the first food name.
     */
    public final void generateOrder() {
        orderItems=new ObjectList();
        orderQueue=new ObjectList();
        String[] queues= LevelObjectives.isSpecialWaveLevel(LevelManager.getCurrentLevel().getLevelNumber()) ?
                LevelObjectives.getSpecialBossOrder().split(Pattern.quote("|")) : LevelObjectives.getBossOrder().split(Pattern.quote("|"));

        // first queue is the current order
        int sizeHere=GameMathUtils.rangeSize(queues[0]);
        for(int i=0; i<sizeHere; i++) {
            FoodOrder order = FoodOrder.createOrder(FoodItem.getFirstFoodName(),position,baseDrawOrder+50,0);
            orderItems.add(order);
        }

        // the other queues follow once the current order is eaten
        for(int i=1; i<queues.length; i++)
        {
            ObjectList subq=new ObjectList();
            sizeHere=GameMathUtils.rangeSize(queues[i]);
            for(int j=0; j<sizeHere; j++) {
                FoodOrder order = FoodOrder.createOrder(FoodItem.getFirstFoodName(),position,baseDrawOrder+50,0);
                subq.add(order);
            }
            orderQueue.add(subq);

        }

    }

    /**
     * Only non-boss customers who will place an order get a bubble.
     */
    public final void showOrderBubble() {
        if(isMiniBoss || isFinalBoss)
            return;

        if(shouldSkipOrder())
            return;
        // The inner if has no braces, so the effect is created only when GameConfig.showOrderVfx
        // is on and serveMode is 1. It starts hidden.
        if(GameConfig.showOrderVfx)
            if(serveMode==1)
        {
            SpecialCustomerVFX vfx=SpecialCustomerVFX.createVFX(VFX.CUSTOMER_ORDER, powerupBone, true, -1, this);
            orderVfx=vfx;
            if(vfx!=null)
                vfx.hide=true;
        }
    }

    /**
     * Flags the effect for removal and drops the reference, so repeated calls do nothing.
     */
    public final void removeOrderVfx()
    {
        if(orderVfx!=null) {
            orderVfx.setRemove(true);
            orderVfx=null;
        }
    }
    /**
     * called when customer is finished his order (leaving or eating order)
     */
    public final void removeFoodItems()
    {
        for(int j=0;j<orderItems.size();j++)
            ((FoodOrder)orderItems.get(j)).setRemove(true);
    }

    /**
     * Removes both the serve-mode effect and the order effect.
     */
    public final void clearSpecialVfx() {
        if(foodVfx!=null) {
            foodVfx.setRemove(true);
            foodVfx=null;
        }
        removeOrderVfx();
    }

    /**
     * Only modes 2 and 3 create an effect; other modes leave foodVfx as it was. Any effect starts
     * hidden.
     */
    public void createServeVfx() {
        if(serveMode==2)
            foodVfx=SpecialCustomerVFX.createVFX(VFX.CUSTOMER_HIDE_FOOD, powerupBone, true, -1 , this);
        else
        if(serveMode==3)
            foodVfx=SpecialCustomerVFX.createVFX(VFX.CUSTOMER_RANDOM_FOOD, powerupBone, true, -1 , this);
        if(foodVfx!=null)
            foodVfx.hide=true;
    }

    /**
     * update plays the reaction sound when this timer expires.
     */
    public final void startReactionTimer()
    {
        reactionTimer.restart();
    }
    /**
     * @return customers which are awake
     */
    public final ObjectList getWaitingCustomers() {
        // Reads the shared activeCustomers list regardless of which instance calls it, and returns
        // a new list of the awake entries.
        ObjectList waiting=new ObjectList();
        for(int i=0;i<activeCustomers.size();i++)
        {
            Customer c=(Customer)activeCustomers.get(i);
            if(c.awake)
            {
                waiting.add(c);
            }
        }
        return waiting;
    }

    /**
     * Notifies the wave at most once, because parentWave is nulled after use; companions do not
     * send event 607.
     */
    public final void onLeave() {


        if(parentWave!=null)
        {
            if(!isCompanion)
                parentWave.onExternalEvent(607, parentWave);

            parentWave=null;
        }
        // The nested if counts the tutorial step only when no GameplayScreen exists, and only once
        // per customer.
        if((GameplayScreen.getInstance()==null))
        if(!scoreCounted) {
            scoreCounted = true;
            if (TutorialManager.enabled)
                TutorialManager.customerIndex++;

        }
    }



    /**
     * Marks the dish eaten and adds its price to tip except on bonus levels, where serveDish adds
     * it instead. table must be non-null here.
     */
    public void finishEating(FoodOrder i)
    {
        i.state=5;
        if(!LevelObjectives.isOnBonusLevel())
            tip += i.priceValue;
        if(table.hasSeatedCustomers()) {
            // With no queued batch the table is freed and the finish animations play. Otherwise
            // the next batch becomes current with every dish reset to state 1, the bubbles are
            // hidden and the customer idles.
            if(orderQueue.size()==0)
            {
                table.resetSeats();
                table.onCustomerDone();
                completeFood();

            }
            else {
                orderItems = (ObjectList) orderQueue.get(0);
                orderQueue.removeIndex(0);
                resetFoodState();
                table.isOrdersActive=false;
                table.hideOrderBubbles();//hide bubble and icon
                animation.play(tableIdleAnim,false,1);
            }
        }
        else
        {
            // When the table has no seated customers, the order is cancelled instead.
            table.cancelOrder();
            animation.play(tableIdleAnim,false,1);
        }

    }
    /**
     * Plays the finish animation on each dish of the current batch.
     */
    public final void completeFood()
    {
        for(int j=0;j<orderItems.size();j++) {
            FoodOrder fi = (FoodOrder) orderItems.get(j);
            fi.playFinishAnim();
        }
    }
    /**
     * Awake customers are only flagged and leave through update or removePendingCustomers. Others
     * are removed at once.
     */
    public static void markAllForRemoval()
    {
        for(int i=0;i<activeCustomers.size();i++)
        {
            Customer c=(Customer) activeCustomers.get(i);

            if(c.awake) //don't remove customer which is in wait state,let them end wait time and leave via update function
                c.pendingRemoval =true;
            else {
                c.removeCustomer();
                // removeCustomer drops c from activeCustomers through unregisterCustomer, shifting
                // later entries down. For [A, B] with A not awake, B moves to index 0, and i--
                // then i++ rechecks index 0.
                i--;
            }
        }
    }

    /**
     * Reached when the exit animation completes. The customer leaves the table, the lists and the
     * order, then follows the table formation skeleton in state 7.
     */
    public final void startLeaving() {
        pathType=2;
        movementSpeed=walkSpeed;
        leavingCount++;
        table.unseatCustomer(this);
        state=7;
        animation.play(walkOutAnim,false,-1);

        // Leaving customers are no longer seated or active, which can trigger level advance inside
        // unregisterCustomer.
        seatedCustomers.removeValue(this);

        unregisterCustomer();

            if(Switch_v2.paused)
            {
                TutorialHand.getInstance().dismiss();
                Switch_v2.paused=false;
            }

        removeFoodItems();



        baseDrawOrder=GameFlow.getActiveLevel().baseDrawOrder;
        clearSpecialVfx();


        // A path is assigned only while the table still shows food bubbles.
        if(table.foodBubbles.size()!=0) {
            PathWay pw = table.getPathFor(this);
            assignPath(pw);
            pathFollower = PathSegment.buildSegments(pw, this, RewardData.getInstance().minSegmentLength);
        }

        // The formation skeleton is anchored here for the whole walk out.
        queuePosition.set(position);


        // Picks the table spawn bone whose name contains "path" and lies closest by squared
        // distance, which avoids a square root.
        ObjectList pathBones=table.tableSpawnList;
        Bone near=null;
        float nearDist=2.14748365E9f;
        for(int i=0;i<pathBones.size();i++)
        {
            Bone b= (Bone) pathBones.get(i);
            if(b.getData().getName().contains("path"))
            {
                // near takes the first matching entry, so it is non-null whenever at least one
                // entry's getData().getName() contains "path". With no such entry, the lookups below fail on
                // null.
                if(near==null)
                    near=b;
                float d = GameMathUtils.squaredDistance(position.x, position.y, b.getWorldX(),b.getWorldY());
                if(d<nearDist)
                {
                    nearDist=d;
                    near=b;
                }
            }
        }

        // For example, a bone named "path2_left" gives the prefix "path2" for the digit lookup,
        // while "path2_left" itself selects the seat bone, skin and order bone.
        String orderName=near.getData().getName();
        // Only the part before the first "_" is used for the digit lookup. The full getData().getName() string
        // is still used for the seat bone, skin and order bone.
        if(orderName.contains("_"))
          orderName=orderName.split("_")[0];

        seatBone=table.tableSprite.skeleton.findBone(near.getData().getName());

        bodyAnimId = GameUtils.idOf(near.getData().getName());
        skeletonPlayer.setSkin(bodyAnimId,false);

        // The trailing number of the prefix picks the formation bone "customer" plus that number,
        // which state 7 follows.
        int digits=GameMathUtils.trailingDigitsValue(orderName);
        customerBone=skeletonPlayer.skeleton.findBone("customer"+digits);
        orderBone=skeletonPlayer.skeleton.findBone(near.getData().getName());


        // Recording starts only in debug builds and only for the first customer leaving through a
        // given path name.
        if(table.namedPositions.get(near.getData().getName())==null && DebugLog.enabled)
        {
            ObjectList trailList=new ObjectList();
            table.namedPositions.put(near.getData().getName(), trailList);
            trailTimer=new CountdownTimer(0.05f);
            trail=trailList;
            trailTimer.restart();
        }

    }


    /**
     * Can run several times for one customer (from startLeaving, updatePatience, removeCustomer
     * and onDestroy), so handleLevelAdvance may also be reached more than once.
     */
    public final void unregisterCustomer() {
        activeCustomers.removeValue(this);
        if(waitingCustomers.contains(this))
        {
            waitingCustomers.removeValue(this);
            GameFlow.spawner.removeCustomer(this);
        }
        if(queuedCustomers.contains(this))
        {
            queuedCustomers.removeValue(this);
            GameFlow.spawner.removeCustomer(this);
        }
        // The priority slot is freed only if this customer holds it as a magician.
        if(serveMode== 4 && priorityCustomer==this)
            priorityCustomer=null;
        // An empty active list advances the level. While the level is ending, having no awake
        // active customers also advances it, so both calls can happen in one invocation.
        if(activeCustomers.size()==0)
            GameFlow.handleLevelAdvance();

        if(GameFlow.isLevelEnding())
        {

            ObjectList waitingBuddiesLeft = getWaitingCustomers();
            if(waitingBuddiesLeft.size()==0)
                GameFlow.handleLevelAdvance();
        }
    }

    /**
     * Removes by value; the group shrinks without touching the removed customer's groupLeader or
     * isCompanion.
     */
    public void removeCompanion(Customer cust) {
        if(companions.size()>0)
            companions.removeValue(cust);
    }

    /**
     * Turns each companion back into a standalone leader before emptying the list.
     */
    public void clearCompanions()
    {
        for(int i=0;i<companions.size();i++)
        {
            Customer cust=(Customer) companions.get(i);
            cust.groupLeader=null;
            cust.isCompanion=false;
        }
        companions.clear();
    }
    /**
     * A customer still walking to its slot first returns to the entry point (state 6); update
     * calls walkToTable on arrival. A customer without a slot, or already at it, walks directly.
     */
    public void moveToTable(CafeTable c) {
        if(queueSlot==null ||isAtTarget(queueSlot.getTarget(this)))
            walkToTable(c);
        else
        {
            targetTable=c;
            state=6;
            if(queueSlot!=null) {
                queueSlot.release(this,false);
            }
            queueSlot = null;
            animation.play(walkInAnim,false,-1);
        }
    }
    /**
     * Releasing with false leaves the slot intact for others. State 5 hands movement to
     * moveAlongPath in update.
     */
    public final void walkToTable(CafeTable c) {

        state = 5; // walking
        if (queueSlot != null) {
            queueSlot.release(this, false);
        }
        queueSlot = null;
        targetTable = c;
        animation.play(walkInAnim, false, -1);
    }
    /**
     * Plays the drink animation when no dish is eaten, and the eating animation otherwise. Both
     * end in onServed through animationStateComplete.
     */
    public void playEatOrDrink()
    {
        if(hasNoEatFood())
        {
            removeOrderVfx();
            animation.play(tableDrinkAnim, false, 1);
            served=true;
        }
        else
        {
            removeOrderVfx();
            animation.play(tableEatingAnim, false, 1);
            served=true;
        }
    }
    /**
     * An empty order counts as having nothing to eat.
     */
    public final boolean hasNoEatFood()
    {
        for(int i=0; i<orderItems.size(); i++)
        {
            FoodOrder order = (FoodOrder)orderItems.get(i);
            if(order.food.consumeType.equals("eat"))
                return false;
        }
        return true;
    }

    /**
     * Changes the given array in place and returns it, substituting the first food name for each
     * unavailable entry.
     */
    public final String[] replaceFoods(String[] foods)
    {
        for(int i=0;i<foods.length;i++)
        {
            if(FoodDefinition.isUnavailable(foods[i]))
                foods[i]=FoodItem.getFirstFoodName();
        }
        return foods;
    }

    /**
     * Hidden customers draw only a debug label.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if(hide)
        {
            if(DebugLog.enabled)
            Bitmap.drawTextCentered(polygonSpriteBatch, "cust_"+UID, position.x, position.y, point);
            return;
        }
        // Seated states 2 to 4 are not drawn by this method.
        if(state==1 || state==1 || state==5 ||state==7|| state==6|| state==8)
            drawSkeleton(polygonSpriteBatch, point);
        if(DebugLog.enabled)
         for(int i=0;i< companions.size();i++)
        {
            Customer c=(Customer)companions.get(i);
            Bitmap.drawLineOffset(polygonSpriteBatch,position.x,position.y,c.position.x,c.position.y,3, 255, 0, 255, 255,point);
        }

        // The collision body is drawn whether or not the skeleton is.
        collision.draw(polygonSpriteBatch, point);
        if(DebugLog.enabled|| GameConfig.showDebugLabels) {
            if (difficultyApplied) {
                Bitmap.drawTextCentered(polygonSpriteBatch, "LC", position.x, position.y, point);
            }
        }
    }

    /**
     * Scale is 0.8 above the camera centre line and 1.05 below the camera bottom, with a linear
     * blend between them.
     */
    public final float getPerspectiveScale() {
        float useScale;
        if (position.y < CameraController.getCameraCenterY())
        {
            useScale=0.8f;
        }
        // between the two camera lines the scale grows linearly from 0.8 to 1.05
        else if (position.y > CameraController.getCameraCenterY() && position.y < CameraController.getCameraBottom()) {
            // For example, with centre 100 and bottom 300, y = 200 gives 0.8 + 0.5 * 0.25 = 0.925.
            // A y exactly equal to either line falls to the final else and gets 0.8.
            float diffValue=CameraController.getCameraBottom() - CameraController.getCameraCenterY();
            useScale=(((position.y - CameraController.getCameraCenterY()) / diffValue) * (1.05f - 0.8f)) + 0.8f;
        }
        else if (position.y > CameraController.getCameraBottom()) {
            useScale=1.05f;
        } else
        {
            useScale=0.8f;
        }
        return useScale;
    }

    /**
     * Used by update to reset the food effect offset during queue and exit animations.
     */
    public boolean isWalkAnim(int animId) {
        return animId == walkOutAnim || animId == walkInAnim ||
                animId == waitingStandAnim || animId == waitingIdleAnim  || animId == waitingAngryAnim  ||
                animId == exitAnim ;
    }

    /**
     * Used by update to reset the food effect offset during table animations.
     */
    public boolean isTableAnim(int animId) {
        return animId == tableHappyAnim || animId == tableMenuReadAnim  ||
                animId == tableSitingAnim   ||  animId == tableHandWaveAnim  ||
                animId == tableIdleAnim   || animId == tableWaitingAnim   ||
                animId == tableEatingAnim || animId == tableAngryAnim || animId == tableDrinkAnim;
    }




    /**
     * State 4 makes menu-read and siting completions go straight to idle, and the health bar is
     * hidden.
     */
    public void beginIdle() {
        removeOrderVfx();
        animation.play(tableIdleAnim,false,1);
        state=4;


        healthBar.visible=false;
    }

    public final boolean isSeatedState() {
        return (state==2) || (state==3) || (state==4);
    }

    /**
     * Both values are scaled by the same factor, so the patience ratio, and therefore isAngry,
     * does not change.
     */
    public void applyDifficulty() {
    difficultyApplied=true;
    maxHP*=GameConfig.getPriceFactorMax();
    currentHP*=GameConfig.getPriceFactorMax();
    }

    /**
     * function to create a random skin for customers
     * @return
     */
    public final SkeletonLoader getDefaultSkin() {
        return (SkeletonLoader) GameAssets.customerSkeletonSet.get();
    }

    /**
     * update clears hide when this timer expires.
     */
    public void startUnhideTimer()
    {
        unhideTimer.restart();
    }

    @Override
    public void initDrawOrder() {
        // Builds the value by appending the UID's text to "-4.0". For example, UID 37 gives
        // -4.037.
        drawOrder = Float.parseFloat("-4.0" + UID);
    }

    /**
     * Skin priority is magician, then mini boss, then final boss, each overriding the previous
     * choice. The result is loaded, and collision, mixing, the glass bone and the health bar are
     * set up.
     */
    public final void initAnimation()
    {

        int index;
        SkeletonLoader skinSetHere=skinSet;
        if(serveMode==4) //magician
            skinSetHere=GameAssets.magicianSkeleton;
        if(isMiniBoss) //miniboss in miniboss levels
        {
            // The spawner index counts from 1, so index 1 selects the first mini boss skeleton.
            index=GameFlow.spawner.getCurrentIndex();
            skinSetHere=GameAssets.bossCustomerSkeletons[index-1];
        }
        else if(isFinalBoss)
            skinSetHere=GameAssets.bossCustomerSkeletons[GameAssets.bossCustomerSkeletons.length-1];


        loadSkeleton(skinSetHere);
        collision=new CollisionBody(animation.renderer.skeleton,this);
        collision.setLayer("enemyLayer");

        // The mixing attribute is parsed by applyMixing.
        if(entityMapInfo!=null)
            if(entityMapInfo.attributes.containsKey("mixing"))
            {
                applyMixing((String)entityMapInfo.attributes.get("mixing"));
            }

        glassBone=animation.renderer.skeleton.findBone("glass");

        // A failure to attach the health bar is swallowed and printed only when stack traces are
        // enabled.
        try
        {
            giveHealthBar("small",animation.renderer.skeleton.getRootBone());
            healthBar.visible=true;
        }
        catch(Exception e)
        {
            if(GameConfig.printStackTraceEnabled)
            {e.printStackTrace();}
        }
    }

    /**
     * maxHP and currentHP values from the level wait time, the given wait time and the bonus
     * @param waveTime
     */
    public void resetHp(float waveTime)
    {
        // For example, baseWaitTime 10 with waveTime 5 and bonusHp 40 gives 55. The level value is
        // added as is here, with no -1 handling.
        maxHP = currentHP = LevelManager.getCurrentLevel().baseWaitTime + waveTime + bonusHp;
    }

    /**
     * A null skin falls back to a random default set. Any exception while loading leaves animation
     * as it was and is only printed when enabled.
     */
    public void loadSkeleton(SkeletonLoader skin)
    {
        if(skin==null)
            skin=getDefaultSkin();

        try {
            animation = new SpineAnimation(this, new Renderer(this, skin));
            animation.renderer.skeletonName = skin.name;

            laserBone = animation.renderer.skeleton.findBone("laser");
            powerupBone = animation.renderer.skeleton.findBone("powerup");
            int index;
            // customerName is the skeleton path cut before "/skeleton" or "_skeleton" and stripped
            // of folders. For example, "chars/cook/skeleton" gives "cook".
            if (GameplayScreen.getInstance() != null) {
                index = animation.renderer.skeletonName.indexOf("/skeleton");
            } else {
                index = animation.renderer.skeletonName.indexOf("_skeleton");
            }
            customerName = animation.renderer.skeletonName.substring(0, index);
            customerName = customerName.substring(customerName.lastIndexOf("/") + 1);
        }
        catch (Exception e)
        {
            if(GameConfig.printStackTraceEnabled)
                e.printStackTrace();
        }
    }



    @Override
    public void onAwake() {
        awake=true;

        if(isFinalBoss)
        {
            BossLights.spawn(false);
            BossEffects.reset();
        }


        // In tutorial mode 0, the step at the current customer index decides auto-sit and
        // auto-order. A step without auto-sit drops the table so taps do nothing.
        if(TutorialManager.enabled)
            if(LevelManager.getCurrentLevel().getMode()== 0)
            {
                int customerIndex=TutorialManager.customerIndex;

                if(TutorialManager.tutorials.get(customerIndex)!=null) {
                    if (((TutorialManager.Step) TutorialManager.tutorials.get(customerIndex)).autoSitEnabled) {
                        autoSitAtTable = true;
                    } else {
                        table = null;//for overflow customers,null this customer table, so nothing happens when tapped
                        autoSitAtTable = false;
                    }

                    skipOrder = ((TutorialManager.Step) TutorialManager.tutorials.get(customerIndex)).autoOrderEnabled;
                }
            }



        // Config ranges can only switch these flags on, never off.
        if((Boolean) GameConfig.autoSitCustomerRanges.get())
            autoSitAtTable=true;

        if((Boolean) GameConfig.autoOrderCustomerRanges.get())
            skipOrder=true;

        if((Boolean) GameConfig.spawnAndAutoSitRanges.get())
        {
            autoServe=true;
            autoSitAtTable = true;
        }



        // The spawner can hide new customers; bosses always stay visible.
        if(GameFlow.spawner.hideNewCustomers)
            if(!isFinalBoss && !isMiniBoss)
                hide=true;

        // The entry effect applies on configured levels or when the current objective asks for it.
        if(GameConfig.isCustomerSnapEnabled(LevelManager.getCurrentLevel().getLevelNumber()) || LevelObjectives.isCustomerSnapObjective())
            entryEffectEnabled=true;


        if(isFinalBoss || isMiniBoss)
            skipOrder=true;

        // onCreatedAllObjects or event 606 may already have loaded the animation.
        if(animation==null) // initialize customers animation if it's not already done during order creation
        {
            decideServeMode();


            if(serveMode==4)
                skipOrder=true;



            // The animation is loaded here only when the chance roll fails, except that magicians
            // always load here. onCreatedAllObjects loads when its own roll succeeds.
            if(!GameUtils.rollChance(1.5f))
                initAnimation();
            else if(serveMode==4)// to make sure magician animation is loaded
                initAnimation();

            createServeVfx();
        }


        if(GameplayScreen.getInstance()!=null)
            baseDrawOrder = GameFlow.getActiveLevel().baseDrawOrder;

        savedDrawOrder=baseDrawOrder;

        // Companions take the leader's serve mode. They sit at the leader's table or share the
        // leader's queue slot; if the leader has neither, the companion is only queued.
        if(groupLeader!=null) // if group Customer
        {
            this.serveMode=groupLeader.serveMode;

            if(groupLeader.table!=null) {// leader is already seated, sit at that table
                groupLeader.table.addCustomer(this, true);
            }
            else {//leader does not have a seat yet, so we queue with leader
                queuedCustomers.add(this);

                RewardData.QueueSlot leaderSlot = groupLeader.queueSlot;
                if (leaderSlot != null)
                {
                    leaderSlot.attach(this);

                    setQueueSlot(leaderSlot);// for entry effect
                    state = 1;
                    animation.play(walkInAnim, false, -1);

                }
            }
        }
        else {//normal customer
            // A leader uses its map table if findCafeTable set one, otherwise it queues at a slot
            // from RewardData. Without a free slot it is queued with no slot.
            if(table!=null) // sit at exactly the table assigned in the map
                table.addCustomer(this,true);
           else {
               queuedCustomers.add(this);

               RewardData.QueueSlot slot = RewardData.getInstance().findSlot(entryEffectEnabled);
               if (slot != null) {
                   slot.attach(this);
                   setQueueSlot(slot);// for entry effect
                   state = 1;
                   animation.play(walkInAnim, false, -1);

               }
           }
        }

        // A power-up needs fewer than 99 in total, a level number of at least maxSpawnCount and a
        // random roll at or below spawnRange; companions never get one from getPowerUpId.
        boolean givePowerUp = PowerUpEntity.powerUpTotal<99 && LevelManager.getCurrentLevel().getLevelNumber()>= PowerUpEntity.maxSpawnCount && GameUtils.randomRange(1, 100+1) <= PowerUpEntity.spawnRange;

        if(givePowerUp)
        {
            String id=getPowerUpId();
            if(id!=null) {
                // The power-up becomes a child entity, is pinned to the "powerup" bone and draws
                // 100 above the customer.
                PowerUpEntity newPowerUp = new PowerUpEntity(id);
                powerUp = newPowerUp;
                EntityFactory.addEntity(MapLoader.getInstance(), newPowerUp, "powerUp_" + id + GameUtils.randomId());

                this.addChild(newPowerUp);

                newPowerUp.parentBone = animation.renderer.skeleton.findBone("powerup");
                newPowerUp.baseDrawOrder = baseDrawOrder + 100;
            }
        }

    }

    /*
    links this customer to its group leader named by belongsTo
     */
    @Override
    public void onCreatedAllObjects()
    {
        // Looks up the leader by name among the map's customers; the named leader must exist. It
        // then registers this customer as a companion.
        super.onCreatedAllObjects();
        CookingStation.getInstance().selectDishes();

        String parent = getBelongsTo();
        if(parent!=null)
        {
            Customer parentCustomer=(Customer) MapLoader.customersByName.get(parent);
            parentCustomer.addCompanion(this);
            groupLeader=parentCustomer;
            isCompanion=true;
        }

        // Loads the animation when the roll succeeds, matching the roll that onAwake checks.
        if(GameUtils.rollChance(1.5f))
            initAnimation();
    }

    @Override
    public void onCreatedAllObjects2()
    {
        // createOrder reads companions and groupLeader, which the first pass fills in, so this
        // pass depends on running after it.
        if(entityMapInfo!=null)
            createOrder(entityMapInfo.attributes);
    }

    /**
     * Customers without map data never belong to a group.
     */
    public final String getBelongsTo() {
        if(entityMapInfo==null)
            return null;
        return (String) entityMapInfo.attributes.get("belongsTo");
    }

    @Override
    public void onClick(float x,float y)
    {
        // Taps on a seated customer are forwarded to its table.
        super.onClick(x,y);
        if(table !=null)
            table.onClick(x, y);

    }

    /**
     * && binds tighter than ||: the result is auto-sit, or a forced level clear with auto-sit
     * enabled, or an auto-sit objective while not pending removal. Bosses never auto-seat.
     */
    public boolean canAutoSeat() {
        if(isFinalBoss || isMiniBoss)
            return false;
        else
            return autoSitAtTable || GameFlow.isLevelEnding() && ForceLevelClearConfig.autoSitCustomer || (LevelObjectives.isAutoSitObjective() && !pendingRemoval);
    }

    /**
     * Bosses are never auto-served.
     */
    public final boolean canBeServedNow() {
        if(isFinalBoss || isMiniBoss)
            return false;
        return autoServe || (LevelObjectives.isAutoServeObjective() && !pendingRemoval);
    }

    /**
     * Only the first slot assigned with the entry effect arms the flash and entry effect; later
     * assignments just replace the slot.
     */
    public void setQueueSlot(RewardData.QueueSlot queueSlot) {
        if(this.queueSlot==null)
            if(entryEffectEnabled) {
                entryVfxPending = true;
                this.queueSlot = queueSlot;
                flashTimer.restart();
            }
            else
            this.queueSlot = queueSlot;
        else
            this.queueSlot=queueSlot;
    }

    public void setAutoServe(boolean autoServe) {
        this.autoServe=autoServe;
    }

    /**
     * Standalone customers count as leaders too.
     */
    public boolean isGroupLeader() {
        return groupLeader==null;
    }

    /*
     new customer arrived at this cafeTable
     */
    public void seatAt(CafeTable cafeTable) {
        // Called when a customer reaches its table. The customer moves from the queue to the
        // seated and waiting lists, takes the table's draw order and health bar anchor, frees its
        // slot and starts the sitting sequence in state 2.
        if(tutorialPending)
        {
            tutorialPending=false;
            TutorialHand.getInstance().cancel();
        }
        isClickable=true;
        queuedCustomers.removeValue(this);
        seatedCustomers.add(this);

        if(!waitingCustomers.contains(this))
            waitingCustomers.add(this);

        // Only leaders report seating to their wave.
        if(!isCompanion)
         if(parentWave!=null)
         {
             parentWave.onExternalEvent(634, parentWave);
         }

        // Drawing one below the table places the customer behind it.
        baseDrawOrder=cafeTable.baseDrawOrder-1;
        table =cafeTable;
        healthBar.setAnchorBone(cafeTable.timerSprite.skeleton.findBone("hpBarBone"));

        if(queueSlot!=null) {
            queueSlot.release(this, false);
        }
        queueSlot=null;


        // Completion of the sitting animation leads to menu reading or, under auto-order, straight
        // to startEating.
        animation.play(tableSitingAnim,false,1);

        adjustHpByTrend();

        state=2;


        table.refreshSeats();



        // On level 1, the tutorial hand is shown through Gdx.app.postRunnable, which runs it on
        // the render thread. firstShow is set only if the "TutorialShown" preference is still
        // "false".
        final int currentLevelNumber = LevelManager.getCurrentLevel().getLevelNumber();


        if(GameplayScreen.getInstance()!=null)
        {

            if(currentLevelNumber==1)
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        TutorialHand.getInstance().show(0.1f);
                        if(currentLevelNumber==1) {
                            if(Preferences.getString("TutorialShown", "false").equals("false"))
                                TutorialHand.getInstance().firstShow = true;
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * At or below the neutral ratio, HP is set just under the happy threshold; otherwise HP is
     * refilled. For example, with maxHP 60, currentHP 15, neutral 0.3 and happy 0.6, the ratio
     * 0.25 gives 35.9.
     */
    public final void adjustHpByTrend() {
        if(currentHP /maxHP <=GameConfig.getNeutralThreshold())//angry
        {
         currentHP =GameConfig.getHappyThreshold()*maxHP -0.1f;
        }
        else
         currentHP =maxHP;
    }

    /**
     * The skeleton root serves as the feet bone for draw ordering.
     */
    @Override
    public void searchForFootBone() {
        if(animation!=null && animation.renderer!=null)
        feetBone = animation.renderer.skeleton.findBone("root");
    }

    /**
     * Customers are excluded from wave object counts.
     */
    @Override
    public boolean countAsWaveObject() {
        return false;
    }

    /**
     * Nothing is drawn while hidden or flashing. The order effect is drawn only once the customer
     * has a table.
     */
    public void drawSkeleton(PolygonSpriteBatch polygonSpriteBatch, Point cam) {
        if(hide)
            return;
        if(flashTimer.isRunning())
            return;

        Renderer.render(polygonSpriteBatch, animation.renderer.skeleton, cam);
        if(foodVfx!=null)
            Renderer.render(polygonSpriteBatch, foodVfx.animation.renderer.skeleton, cam);

        if(orderVfx!=null)
            if(table!=null)
                Renderer.render(polygonSpriteBatch, orderVfx.animation.renderer.skeleton, cam);
    }

    /**
     * Sorting moves with the feet. For example, baseDrawOrder 5 with feet at y = 300 gives 5.3.
     */
    @Override
    public void setDrawOrderAccToBottom()
    {
        float footY=position.y;
        if(feetBone!=null)
            footY=feetBone.getWorldY();
        drawOrder = baseDrawOrder + (footY /1000);
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
    }

    /**
     * Per-frame driver: timers first, then movement by state, then patience, scale, flip,
     * animation and collision. It ends with deferred removal.
     */
    @Override
    public void update() {
        if(flashTimer.advanceOne())
            flashTimer.stop();


        if(unhideTimer.advanceOne())
        {
            hide=false;
            unhideTimer.stop();
        }

        // The reaction sound plays once per timer start; names classified as neither female nor
        // male play nothing.
        if(reactionTimer.advanceOne())
        {
            reactionTimer.stop();
            CustomerGenderInfo genderInfo= GameFlow.getTutorial();
            if(genderInfo.isFemale(customerName))
                AudioManager.setSoundLooping(GameUtils.randomRange(236,240),false);
             else if(genderInfo.isMale(customerName))
                AudioManager.setSoundLooping(GameUtils.randomRange(232,236),false);
        }

        // Both animation groups reset the food effect's vertical offset to 0.
        if(isWalkAnim(animation.currentAnimId))
        {
            if(foodVfx!=null)
            foodVfx.offsetY=0;
        }
        if(isTableAnim(animation.currentAnimId))
        {
            if(foodVfx!=null)
                foodVfx.offsetY=0;
        }



        // extraScale stays 1 unless a state 1 customer has a slot. State 1 movement waits for the
        // flash to end.
        float extraScale=1;
        if(!flashTimer.isRunning())
           if(state==1) {
            if(queueSlot!=null) {
                Point target=queueSlot.getTarget(this);
                // The first frame after the flash with the entry effect teleports to the slot and
                // spawns the effect. Otherwise x steps toward the target by 500 times the active
                // wait-time multiplier.
                if(entryVfxPending && entryEffectEnabled) {
                    position.x=target.x;
                    position.y=target.y;
                    entryVfxPending=false;
                    VFX.createVFX(VFX.CUSTOMER_ENTRY_1, position.x, position.y, false, 1, this);
                }
                else
                if(LevelObjectives.isObjectiveSystemActive() && LevelObjectives.getCurrentObjective()!=null) {
                    position.x = GameMathUtils.moveTowards(position.x, target.x, LevelObjectives.getCurrentObjective().getWaitTimeMultiplier()* 500);
                }
                else  position.x= GameMathUtils.moveTowards(position.x, target.x, ForceLevelClearConfig.getWaitTimeMultiplier()* 500);

                if(queueSlot.isVerticalLeg) {
                    if(entryEffectEnabled && entryVfxPending) {
                        position.y=target.y;
                        position.x=target.x;
                        entryVfxPending=false;
                        VFX.createVFX(VFX.CUSTOMER_ENTRY_1, position.x, position.y, false, 1, this);
                    }
                    else
                    if(LevelObjectives.isObjectiveSystemActive() && LevelObjectives.getCurrentObjective()!=null) {
                        position.y = GameMathUtils.moveTowards(position.y, target.y, LevelObjectives.getCurrentObjective().getWaitTimeMultiplier() * 500);
                    }
                    else  position.y= GameMathUtils.moveTowards(position.y, target.y, ForceLevelClearConfig.getWaitTimeMultiplier()*500);
                }
                else
                    if(entryEffectEnabled && entryVfxPending) {
                        position.y=target.y;
                        position.x=target.x;
                        entryVfxPending=false;
                        VFX.createVFX(VFX.CUSTOMER_ENTRY_1, position.x, position.y, false, 1, this);
                    }
                    else
                    if(LevelObjectives.isObjectiveSystemActive() && LevelObjectives.getCurrentObjective()!=null) {
                    position.y = GameMathUtils.moveTowards(position.y, target.y, LevelObjectives.getCurrentObjective().getWaitTimeMultiplier() * 500);
                }
                else  position.y= GameMathUtils.moveTowards(position.y, target.y, ForceLevelClearConfig.getWaitTimeMultiplier()*500);

                // On arrival the customer faces away from the camera centre and switches from
                // walking to standing. Moving off target restarts the walk animation.
                if(isAtTarget(target)) {
                    if(firstArrival){
                        TutorialHand.getInstance().show(0.1f);
                        firstArrival=false;
                        tutorialPending=true;

                    }
                    if (this.position.x > CameraController.getCameraCenterX())
                    {
                        facingDirection = -1;
                    }
                    else{
                        facingDirection = 1;
                    }
                    if (animation.currentAnimId == walkInAnim)
                    {
                        animation.play(waitingStandAnim,false,1);
                    }
                    }
                else
                {
                    if (animation.currentAnimId == waitingStandAnim ||animation.currentAnimId == waitingAngryAnim || animation.currentAnimId == waitingIdleAnim)
                    {
                       animation.play(walkInAnim,false,-1);
                    }
                }

                // Leaders mark their table ready to order: at the end of a vertical leg for
                // bosses, auto-seaters and auto-served customers; at other targets for
                // auto-seaters and auto-served customers; while still moving only when auto-served
                // and all companions are awake.
                if(queueSlot.isVerticalLeg && isAtTarget(target))
                {
                       if (this.position.x > CameraController.getCameraCenterX())
                           facingDirection = -1;
                       else
                           facingDirection = 1;
                       if(isGroupLeader() && (isMiniBoss || isFinalBoss || canAutoSeat() || canBeServedNow()))
                       {
                         CafeTable c=CafeTable.findTableFor(this);
                         if(c!=null)
                            c.setReadyToOrder(true);
                       }
                }
                else
                     if(isAtTarget(target))
                    {
                        if(isGroupLeader() && (canAutoSeat() || canBeServedNow()))
                        {
                            CafeTable c=CafeTable.findTableFor(this);
                            if(c!=null)
                                c.setReadyToOrder(true);
                        }
                    }
                else
                {
                        faceMovement();
                        if(queueSlot!=null)
                            if(isGroupLeader() && (canBeServedNow()&& allCompanionsAwake()))
                            {
                                CafeTable c=CafeTable.findTableFor(this);
                                if(c!=null)
                                    c.setReadyToOrder(true);
                            }
                }
                    // The slot's speed feeds the skeleton scale product passed to getRootBone().setScale() below.
                    if(queueSlot!=null)
                        extraScale=queueSlot.speed;

            }
        }
        else if(state==6)
        {
            // Moves x toward the entry point by 10 per frame, and y only once x matches, then
            // switches to walkToTable within 1 unit.
            Point target=RewardData.getInstance().getEntryPoint();
            position.x= GameMathUtils.moveTowards(position.x, target.x, 10);
            if(position.x==target.x){
                if(LevelObjectives.isObjectiveSystemActive() && LevelObjectives.getCurrentObjective()!=null) {
                    position.y = GameMathUtils.moveTowards(position.y, target.y, LevelObjectives.getCurrentObjective().getWaitTimeMultiplier()*500);
                }
                else  position.y= GameMathUtils.moveTowards(position.y, target.y, ForceLevelClearConfig.getWaitTimeMultiplier()*500);
            }
            faceMovement();
            if(isNear(target.x,target.y))
                walkToTable(targetTable);
        }
        else if(state==5 )// in path
        {
                // Inside the nav grid, the customer pathfinds to the target table. Outside it, the
                // customer steps toward a point 100 below on y and drifts toward the camera centre
                // on x by 2.
                navGrid = GameFlow.getActiveLevel().pathGrid;
                if (navGrid.containsPoint(position.x, position.y)) {
                    baseDrawOrder = GameFlow.getActiveLevel().baseDrawOrder;
                    targetPosition.set(targetTable.position.x, targetTable.position.y);
                    moveAlongPath();
                } else {
                    position.y = GameMathUtils.moveTowards(position.y, position.y + 100, getMoveSpeedY());
                    position.x = GameMathUtils.moveTowards(position.x, CameraController.getCameraCenterX(), 2);
                }
                faceMovement();
            }
        else if(isSeatedState())
        {
            if(table !=null)
            {
                // Seated customers snap to the seat every frame and face by the sign of the seat
                // bone's world x scale.
                Bone bone=table.getSeatBone(this);
                position.x=table.getSeatX(this);
                position.y=table.getSeatY(this);


                // Facing follows the sign of the seat bone's getWorldScaleX().
                facingDirection=GameMathUtils.signNonZero(bone.getWorldScaleX());
            }

            // During a forced clear, an ordering customer that skips ordering hides the table
            // bubbles; companions also go idle.
            if(state==3 && GameFlow.isLevelEnding() && shouldSkipOrder())
            {
                table.hideOrderBubbles();
                if(isCompanion)
                    beginIdle();
            }
        }
        else if(state==7)// leaving
        {
            {
                // The customer rides the formation skeleton anchored at queuePosition, offset by
                // offsetX when the seat faces the other way.
                orderBone.setScaleX(seatBone.getWorldScaleX());

                skeletonPlayer.skeleton.setPosition(queuePosition.x,queuePosition.y);
                skeletonPlayer.update();

                int customerFacing=GameMathUtils.signNonZero(seatBone.getWorldScaleX());

                // For example, a seat scale sign of 1 against facing -1 sets offsetX to -150 and
                // facing to 1.
                if(customerFacing!=facingDirection)
                {
                    offsetX=-customerFacing*150;
                    facingDirection=customerFacing;
                }
                position.set(customerBone.getWorldX()+offsetX,customerBone.getWorldY());

                if(trailTimer!=null)
                    if(trailTimer.advanceOne())
                {
                    trail.add(new Point(position));
                }

                // Without a GameplayScreen, the draw order saved in onAwake returns once the
                // customer is above the entry point.
                if(GameplayScreen.getInstance()==null)
                if(position.y<RewardData.getInstance().getEntryPoint().y) {
                    baseDrawOrder = savedDrawOrder;
                }

            }
        }

        // Patience drains after movement, so state changes made this frame already count.
        updatePatience();
        perspectiveScale=getPerspectiveScale();

        float extraScale2=1;
        if(GameplayScreen.getInstance()!=null)
        extraScale2= GameplayScreen.getInstance().levelManager.getSpeedMultiplier(isFinalBoss || isMiniBoss);

        // Root scale is the speed multiplier times scaleX times perspective times the slot's
        // speed. For example, 1 × 1 × 0.925 × 1.2 gives 1.11.
        animation.renderer.skeleton.getRootBone().setScale(extraScale2*getScaleX()*perspectiveScale*extraScale);

        animation.renderer.skeleton.setFlipX(facingDirection==-1?true:false);


        // Animation errors are swallowed so that one bad frame does not stop the update.
        try
        {
                animation.advance();
        }
        catch (Exception e)
        {
            if(GameConfig.printStackTraceEnabled)
                e.printStackTrace();
        }

        collision.update();

        // A pending leader is removed with its group only after no customer in the level is
        // seated.
        if(pendingRemoval)
        if(seatedCustomers.size()==0)
        if(!isCompanion)
              removeWithCompanions();

    }

    /**
     * Only check tip, left during serving.
     */
    public void tryTip() {
        // Only a served leader with a non-zero tip pays out.
        if(tip==0)
            return;
        if(isCompanion)
            return;
        if(!served)
            return;
        grantTip();
    }

    /**
     * Pays the group's combined tip as a coin stack at the table's finish-food bone and marks the
     * bonus shown.
     */
    public void grantTip()
    {
        int totalTip=tip;
        for(int i=0;i<companions.size();i++)
            totalTip+=((Customer)companions.get(i)).tip;

        // totalTip is an int, so the scaled value is truncated. For example, tips 10, 5 and 5
        // scaled by 1.5 give 30, and an active bonus adds the leader's 10 again for 40.
        if(LevelObjectives.isOnBonusLevel())
         totalTip*=LevelObjectives.getCurrentObjectiveScale();

            if (GameFlow.getActiveLevel().isBonusActive())
                totalTip += tip;

        CoinStack stack = CoinStack.create(table.finishFoodBone.getWorldX(), table.finishFoodBone.getWorldY(), GameFlow.getActiveLevel().isBonusActive());
        stack.drawOrder =drawOrder +1;
        stack.collectCoins(totalTip);

        bonusShown=true;


    }

    public void tryTipIfNotServed()
    {
        // Skips when grantTip has already run.
        if(bonusShown)
            return;
        tryTip();
    }
    public void setSkipOrder(boolean skipOrder) {
        this.skipOrder=skipOrder;
    }

    public void setAutoSit(boolean autoSitAtTable) {
        this.autoSitAtTable=autoSitAtTable;
    }

    /**
     * Joins the dish names with commas and trims the last one, so [tea, cake] gives "tea,cake". It
     * expects at least one dish.
     */
    public String getFoodNames()
    {
        String s="";
        for(int i=0;i<orderItems.size();i++)
            s+=((FoodOrder)orderItems.get(i)).food.name+",";
        s=s.substring(0, s.length()-1);
        return s;
    }

    /**
     * An order is skipped by flag, during a forced clear with auto-order enabled, or under an
     * auto-order objective while not pending removal.
     */
    public boolean shouldSkipOrder()
    {
        return skipOrder || (GameFlow.isLevelEnding() && ForceLevelClearConfig.autoOrderCustomer)  || (LevelObjectives.isAutoOrderObjective() && !pendingRemoval);
    }


    //1 normal order, 2 hidden food, 3 randomized food, 4 magician
    public final void chooseServeMode(boolean allowSpecial) {
        // The magician roll comes first and only for allowed customers while no priority customer
        // exists. The hide roll follows, then the random roll, and mode 1 is the fallback, so mode
        // 3 is possible only after the hide roll fails.
        if(serveMode!=-1)
            return;
        boolean used=false;
        boolean canUseSpecialCustomer=allowSpecial && priorityCustomer==null;
        if(canUseSpecialCustomer)
        {
            used=GameFlow.getMagicianPos().roll();
            if(used)
            {
                serveMode=4;
                priorityCustomer=this;
                return;
            }
        }
        if(!used)
        {
            if(GameFlow.getHidePos().roll()) {
                serveMode=2;
            }
            else
                if(GameFlow.getRandomPos().roll()) {
                    serveMode=3;
                }
            else
                    serveMode=1;
        }
    }
    public Bone getLaserBone() {
        return laserBone;
    }

    /**
     * Companions never receive power-ups.
     */
    public final String getPowerUpId() {
        if(isCompanion)
            return null;
        return PowerUpEntity.pickRandomId();
    }

    public final SkeletonLoader getSkinSet() {
        return skinSet;
    }

   @Override
    public void onExternalEvent(int eventId, GameEntity sender) {
        // Event 604 snaps the customer to the player bone. Event 606 repeats onAwake's serve-mode
        // and animation setup and then notifies the wave from the leader. Event 6123 does the same
        // setup only when a chance roll passes, and loads the animation only for magicians.
        if(eventId==604)
        {
            position.set(playerBone.getWorldX(),playerBone.getWorldY());
        }
        else if(eventId==606)
        {
            decideServeMode();

            if(serveMode==4)
                skipOrder=true;

            if(!GameUtils.rollChance(1.5f))
                initAnimation();
            else if(serveMode==4)// to make sure magician animation is loaded
                initAnimation();
            createServeVfx();

            // Leaders expect parentWave to be set when handling 606.
            if(!isCompanion)
                parentWave.onExternalEvent(606,parentWave);
        }
        else if(eventId==6123 && GameUtils.rollChance(1.5f))
        {
            decideServeMode();
            if(serveMode==4)
                skipOrder=true;

            if(serveMode==4)
                initAnimation();

            createServeVfx();
        }
    }

    @Override
    public void animationEvent(int eventId, float time, String eventName) {
        // Animation event 22 moves the customer to ordering and shows its bubble.
        if(eventId==22)
        {
            startEating();
            showOrderBubble();
        }
    }

    @Override
    public void animationStateComplete(int animId) {
        // Chains table and queue animations as each one completes. Exit completion calls
        // startLeaving, eating or drinking completion calls onServed, and completion of bodyAnimId
        // removes the entity.
        if(animId==tableAngryAnim)
            animation.play(tableIdleAnim,true,1);
        else if(animId==tableIdleAnim)
        {
            if(isAngry())
            {
                animation.play(tableAngryAnim,true,1);
                startReactionTimer();
            }
            else
                animation.play(tableIdleAnim,true,1);
        }
        else if(animId==tableMenuReadAnim)
        {
            // Idle customers keep idling; during auto-order they start eating; otherwise they wave
            // for service.
            if(state==4)
                animation.play(tableIdleAnim,true,1);
            else if(GameFlow.isLevelEnding() && ForceLevelClearConfig.autoOrderCustomer || LevelObjectives.isAutoOrderObjective())
            {
                animation.play(tableIdleAnim,true,1);
                startEating();
            }
            else
                animation.play(tableHandWaveAnim,false,-1);
        }
        else if(animId==tableSitingAnim)
        {
            if(state==4)
                animation.play(tableIdleAnim,true,1);
            else if(GameFlow.isLevelEnding() && ForceLevelClearConfig.autoOrderCustomer || LevelObjectives.isAutoOrderObjective())
            {
                animation.play(tableIdleAnim,true,1);
                startEating();
            }
            else
                animation.play(tableMenuReadAnim,true,1);
        }
        else if(animId==waitingStandAnim)
        {
            // The first angry check after standing uses the one-shot angry animation. Otherwise a
            // roll of 3 plays the idle or angry fidget, and any other roll repeats standing.
            int roll=GameUtils.random(4);
            if(angryAnimAvailable && isAngry())
            {
                animation.play(waitingAngryAnim,false,1);
                angryAnimAvailable=false;
                startReactionTimer();
            }
            else if(roll==3)
            {
                if(isAngry())
                {
                    animation.play(waitingAngryAnim,false,1);
                    startReactionTimer();
                }
                else
                    animation.play(waitingIdleAnim,false,1);
            }
            else
                animation.play(waitingStandAnim,true,1);
        }
        else if(animId==waitingIdleAnim || animId==waitingAngryAnim)
            animation.play(waitingStandAnim,false,1);
        else if(animId==exitAnim)
            startLeaving();
        else if(animId==tableHappyAnim)
        {
            // Happy completion starts the exit, counts the serve for live events and coins, and
            // returns the power-up.
            playExitAnim();
            LiveEventManager2.applyToPendingEvents("serveCustomers",1);
            CoinManager.incrementServedCount();
            releasePowerUp();
        }
        else if(animId==tableEatingAnim || animId==tableDrinkAnim)
            onServed();
        else if(animId==bodyAnimId && bodyAnimId!=0)
            setRemove(true);
    }

    public void startEating() {
        // Enters state 3 and resets each dish to state 1. The table must be set.
        state=3;



        table.onCustomersSeated();
        resetFoodState();


        // In tutorial mode 0 with the hand inactive, the food items and producers matching the
        // ordered dishes are unhidden.
        boolean forFtue= TutorialManager.enabled && LevelManager.getCurrentLevel().getMode()== 0;
        if(forFtue && !TutorialHand.getInstance().active) {
            for (int i = 0; i < orderItems.size(); i++) {
                for (int j2 = 0; j2 < FoodItem.allItems.size(); j2++) {
                    FoodItem entity=(FoodItem) FoodItem.allItems.get(j2);
                    if (entity.foodName.equals(((FoodOrder) orderItems.get(i)).food.name))
                        entity.hide=false;
                }
            }

                for(int i=0; i<orderItems.size(); i++) {
                    for (int j2 = 0; FoodProducer.instances!=null && j2 < FoodProducer.instances.size(); j2++)
                        if (((FoodProducer) FoodProducer.instances.get(j2)).foodName.equals(((FoodOrder) orderItems.get(i)).food.name))
                            ((FoodProducer) FoodProducer.instances.get(j2)).hide = false;
                }
            }
        if(shouldSkipOrder())
            table.hideOrderBubbles();//hide bubble and icon
    }

    public void resetFoodState()
    {
        // State 1 is the value assigned whenever a batch becomes active.
        ObjectList items=orderItems;
        for( int j=0;j<items.size();j++)
        {
            FoodOrder fi=(FoodOrder)items.get(j);
            fi.state=1;
        }
    }


    /**
     * Returns true for every rectangle, so culling never excludes a customer.
     */
    @Override
    public boolean areObjectBoundsInsideRect(GameRect worldRectangle)
    {
        return true;
    }

    @Override
    public void resetGameObject()
    {
    }

    /**
     * Same one-unit tolerance per axis as isAtTarget.
     */
    public boolean isNear(float x, float y) {
        return (Math.abs(position.x-x)<=1)&&(Math.abs(position.y-y)<=1);
    }

    /**
     * Follows nav-grid cells toward targetPosition, replanning whenever the target changed. Path
     * nodes are aimed 80 units below their y.
     */
    public final void moveAlongPath() {
        if(navGrid==null)
            return;

        int fromNodeIndex=navGrid.getCellIndex(position.x,position.y);
        int toNodeIndex=navGrid.getCellIndex(targetPosition.x,targetPosition.y);

        // The replan starts at index 1, passing over the first path node.
        if (hasMovedTarget()) {

            prevTarget.x=targetPosition.x;
            prevTarget.y=targetPosition.y;

            pathIndex = 1;
            currentPathV2 = navGrid.cellGrid.findPath(currentPathV2, navGrid.cellGrid.nodes[fromNodeIndex], navGrid.cellGrid.nodes[toNodeIndex]);
        }

        // Within a single cell, the customer walks straight to the target.
        boolean withinSameNode = fromNodeIndex==toNodeIndex;

        Point nextPathPosition = new Point();
        // if there is a path and we're not moving within the same cell
        if (currentPathV2 != null && currentPathV2.size() > 0 && withinSameNode == false) {

            //but if there are points left in the path
            if (pathIndex < currentPathV2.size() - 1) {

                // move towards the next point in the path

                PathNode currentPathNode = (PathNode) currentPathV2.get(pathIndex);
                nextPathPosition.set(currentPathNode.x , currentPathNode.y +80);


                // check to see if we've reached a point on the path
                // and if so then increment the index to the next point
                if (isNear( nextPathPosition.x,nextPathPosition.y)) {
                    // For a 4-node path, index 1 advances to 2 on arrival. Index 3, the last one,
                    // is handled by the final-node branch.
                    pathIndex++;
                    currentPathNode = (PathNode) currentPathV2.get(pathIndex);
                    nextPathPosition.set(currentPathNode.x, currentPathNode.y +80);
                }
            }
            // but if there is only one point left (the final node position) in the path
            else if(pathIndex == currentPathV2.size() - 1){

                //set the end pos as the next pos
                PathNode currentPathNode =(PathNode)currentPathV2.get(pathIndex);
                // After reaching the last node, the customer heads for the target. Clearing the
                // path sends later frames to the direct branch, because update rewrites
                // targetPosition to the table each frame.
                nextPathPosition.set(currentPathNode.x,  currentPathNode.y +80);

                if (isNear(nextPathPosition.x, nextPathPosition.y)) {
                    nextPathPosition.set(targetPosition.x, targetPosition.y);
                    targetPosition.x=targetPosition.y=-1;
                    pathIndex = 1;
                    currentPathV2.clear();
                }

            }

        } else {

            nextPathPosition.set(targetPosition.x, targetPosition.y);
        }

            // Each axis moves independently at 10 units per frame.
            position.x = GameMathUtils.moveTowards(position.x, nextPathPosition.x, getMoveSpeedX());
            position.y = GameMathUtils.moveTowards(position.y, nextPathPosition.y, getMoveSpeedY());


        // Reaching the table seats a walking customer, and reaching the target in state 7 clears
        // leaving.
        if(isNear(targetPosition.x,targetPosition.y))
        {
            if(state==5)
                seatAt(targetTable);
            else
                if(state==7)//left
            {
                        leaving = false;
                }
        }

        }
    /**
     * Exact float comparison, so any change of target triggers a replan.
     */
    public final boolean hasMovedTarget() {
        return prevTarget.x != targetPosition.x || prevTarget.y != targetPosition.y;
    }

    public final float getMoveSpeedX()
    {
        return 10;
    }

    public final float getMoveSpeedY()
    {
        return 10;
    }

    /**
     * A frame with no horizontal change keeps the current facing.
     */
    public final void faceMovement() {
        if(position.x-oldX>0)
            facingDirection=1;
        else
        if(position.x-oldX<0)
            facingDirection=-1;
    }

    /**
     * At the 99 cap the reference is dropped without telling the table. Otherwise the table
     * removes the power-up.
     */
    public final void releasePowerUp()
    {
        if(PowerUpEntity.powerUpTotal >=99)
            powerUp=null;
        if(powerUp!=null) {
            table.removePowerUp(powerUp);
            powerUp = null;
        }
    }

    /**
     * Full teardown: effect, slot, table seat, lists and spawner, tutorial pause, dishes and
     * effects, unregistration, then the entity removal flag.
     */
    public void removeCustomer()
    {
        // Awake customers play the die effect unless they are already walking out.
        if(awake)
        {
            if(animation.currentAnimId!=walkOutAnim)
                playDieVfx();
        }


        if(queueSlot!=null) {
            queueSlot.release(this,true);
            queueSlot = null;
        }

        if(table!=null) {
            table.unseatCustomer(this);
            table.refreshSeats();
        }


        seatedCustomers.removeValue(this);
        if(waitingCustomers.contains(this)) {
            waitingCustomers.removeValue(this);
            GameFlow.spawner.removeCustomer(this);
        }

        if(Switch_v2.paused)
        {
            TutorialHand.getInstance().dismiss();
            Switch_v2.paused=false;
        }

        removeFoodItems();

        clearSpecialVfx();



        unregisterCustomer();

        setRemove(true);
        // Clearing the flag keeps removePendingCustomers and update from removing this customer
        // again.
        pendingRemoval =false;
    }

    /**
     * Grants any unpaid tip before removing the customer.
     */
    public void finishServe() {
        if(!bonusShown)
        grantTip();
        removeCustomer();
    }

    /**
     * The effect spawns at the skeleton root and draws at fixed order 100.
     */
    public final void playDieVfx() {
        float x=animation.renderer.skeleton.getRootBone().getWorldX();
        float y=animation.renderer.skeleton.getRootBone().getWorldY();
        GameEntity vfx=VFX.createVFX(VFX.DIE, x, y, 1, this);
        if(vfx!=null)
            vfx.baseDrawOrder=100;
    }

    /**
     * Only the map attribute "cafeTable" selects a table.
     */
    public void findCafeTable() {
        String tableName=null;


        if(entityMapInfo!=null)
            if (entityMapInfo.attributes.containsKey("cafeTable")) // table given in the level map
                tableName = (String) (entityMapInfo.attributes.get("cafeTable"));

        if(tableName!=null)
            for(int i = 0; i< CafeTable.allTables.size(); i++) {
                CafeTable eachTable = (CafeTable) CafeTable.allTables.get(i);
                // The last table whose getData().getName() matches wins. With no match, table keeps its
                // previous value.
                if (eachTable.spawnBone.getData().getName().equals(tableName))
                    table = eachTable;
            }
    }


    /**
     * Entries are separated by "|". Each is "from,to,seconds" for one pair or "all,seconds" for
     * every pair, and "all" ends processing so later entries are ignored. For example,
     * "idle,walk,0.2|all,0.1" sets one pair and then all pairs.
     */
    public final void applyMixing(String returned)
    {
        String[]str=returned.split("\\|");
        for(int i=0;i<str.length;i++)
        {
            String[]temp=str[i].split(",");
            if(temp.length==3)
            {
                animation.renderer.setMixByName(temp[0], temp[1],Float.parseFloat(temp[2]));
            }
            else if(temp.length==2&&temp[0].equals("all"))
            {
                setMixDuration(temp[1]);
                return;
            }

            else ErrorLog.log("Error in Mixing: "+name);
        }
    }

    /**
     * Map foods are taken in order up to the limit for the group type, which comes from
     * LevelObjectives when that system is active. For example, "a,b,c" with limit 2 gives [a, b].
     * Without foods, noOfFoods (default "2") copies of the first food name are used, also capped.
     */
    public final String[] getFoodForOrder(ObjectMap attributes, String type)
    {
        String[] foods;
        if(attributes.containsKey("food"))
        {
            String[] allFoods=((String) attributes.get("food")).split(",");
            if(GameConfig.shouldReplaceFoods(LevelManager.getCurrentLevel().getLevelNumber()))
                allFoods=replaceFoods(allFoods);
            int length=allFoods.length;
            int limit=GameConfig.getFoodLimit(type, LevelManager.getCurrentLevel().getLevelNumber());
            if(LevelObjectives.isObjectiveSystemActive())
                limit=LevelObjectives.getFoodLimit(type, LevelManager.getCurrentLevel().getLevelNumber());
            if(length>limit)
                length=limit;
            foods=new String[length];
            for(int i=0;i<length;i++)
                foods[i]=allFoods[i];
        }
        else
        {
            int count=Integer.parseInt((String) attributes.get("noOfFoods", "2"));
            int limit=GameConfig.getFoodLimit(type, LevelManager.getCurrentLevel().getLevelNumber());
            if(LevelObjectives.isObjectiveSystemActive())
                limit=LevelObjectives.getFoodLimit(type, LevelManager.getCurrentLevel().getLevelNumber());
            if(count>limit)
                count=limit;
            foods=new String[count];
            for(int i=0;i<count;i++)
                foods[i]=FoodItem.getFirstFoodName();
        }
        return foods;
    }

    /**
     * The table judges the dish and it is delivered either way.
     */
    public void serveDish(FoodOrder p) {
        boolean correct = table.acceptsDish(p);
        p.deliverTo(this,correct);

        if(correct) { // whenever last food is dropped food bubble it should be hidden
            // Once a correct dish arrives with no queued batches, every seated customer still
            // waiting gives up its power-up and leaves the waiting list.
            if(orderQueue.size()==0)
            {
                ObjectList seated = table.seats.getCustomers();
                for (int i = 0; i <seated.size() ; i++) {
                    Customer customerInTable = (Customer) seated.get(i);

                        if (waitingCustomers.contains(customerInTable)) {
                                customerInTable.releasePowerUp();
                                waitingCustomers.removeValue(customerInTable);
                        GameFlow.spawner.removeCustomer(customerInTable);
                        }
                    }
                }

        }
        // On bonus levels the tip is added per dish, and a correct dish marks the leader served
        // and tries the tip at once.
        if(LevelObjectives.isOnBonusLevel())
        {
            tip += p.priceValue;

            if(correct)
            if(groupLeader==null)
            {
                served=true;
                tryTip();
            }
            else
            {
                groupLeader.served=true;
                groupLeader.tryTip();
            }
        }

        LiveEventManager2.applyToPendingEvents("serveDishes",1);
    }

    /**
     * Strictly below the neutral ratio, whereas adjustHpByTrend uses at or below.
     */
    public boolean isAngry()
    {
        return (currentHP / maxHP) < GameConfig.getNeutralThreshold();
    }

    /**
     * Called when eating or drinking finishes. It plays the happy animation, leaves the wave and,
     * outside bonus levels, pays the tip.
     */
    public void onServed() {

        // This if has no braces, so it governs only the pickup count after the blank lines.
        if(!isCompanion)

        CoinManager.incrementPickupCount();


        if(glassDish!=null)
        {
            animation.renderer.skeleton.setAttachment("glass",null);
            glassDish.paused =false;
        }

        animation.play(tableHappyAnim,false,1);

           onLeave();

        if(!LevelObjectives.isOnBonusLevel())
            tryTip();

        // For leaders under objectives, serving the last unserved non-companion pauses the wave
        // and advances the level, if a wave timer exists.
        if(!isCompanion)
        if(LevelObjectives.isObjectiveSystemActive())
        {
        if(allOthersServed(this))
        if(GameFlow.getWaveTimer()!=null) {
            GameFlow.pauseWave();
            GameFlow.handleLevelAdvance();
        }
        }
    }

    /**
     * Companions, the excluded customer and served customers are skipped. Any other active
     * customer makes the result false.
     */
    public final boolean allOthersServed(Customer except)
    {
        for(int i=0;i<activeCustomers.size();i++)
        {
            Customer c=(Customer) activeCustomers.get(i);

            if((c.isCompanion || c==except)
            || (c.served))
            {
                continue;
            }
            else
            return false;
        }
        return true;
    }

    public final Customer getGroupLeader() {
        return groupLeader;
    }

    /**
     * Boss and config-driven constructor. It has no map data, takes its flags and HP from config
     * ranges, sets the draw order immediately and does not increment customerCount.
     */
    public Customer(float waitTime, boolean isFinalBoss, boolean isMiniBoss)
    {
        super(367);
        this.isFinalBoss=isFinalBoss;
        this.isMiniBoss=isMiniBoss;
        GameAssets.initOrderBubble();
        initDrawOrder();
        loadSettings(waitTime);

        if(activeCustomers==null)
            activeCustomers=new ObjectList();

        if(queuedCustomers==null)
            queuedCustomers=new ObjectList();

        if(allCustomers==null)
            allCustomers=new ObjectList();

        if(seatedCustomers==null)
            seatedCustomers=new ObjectList();

        if(waitingCustomers==null)
            waitingCustomers=new ObjectList();

        allCustomers.add(this);
        activeCustomers.add(this);
        companions=new ObjectList();

        walkTimer=new CountdownTimer(0.2f);
        prevTarget=new Point(-999, -999);
        targetPosition=new Point(-999, -999);
        cachedTarget=new Point(targetPosition);

        velocityCopy=new Point();

        GameAssets.initTableAssets();
        skeletonPlayer=new Renderer(this, GameAssets.tableFormationSkeleton);
        queuePosition=new Point();
        serveMode=-1;
    }

    /**
     * Stores a copy of the velocity at the moment the path ends.
     */
    @Override
    public void onPathEndReached() {
        reachedPathEnd=true;
        velocityCopy.set(velocity);
    }

}
