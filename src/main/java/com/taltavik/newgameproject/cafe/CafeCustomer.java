/*
 * Runs one cafe customer from spawn to exit: it joins a queue slot, walks to a table, sits,
 * orders, waits while its patience (kept in currentHP) drains, eats, pays coins and walks out
 * along a table path animation. Shared static lists track every customer by phase; the
 * constructors add each instance, and removeCustomer and unregister take it out again, asking for
 * a level-complete check once none stay active. update moves the customer each frame according to
 * state, and animationStateComplete chains the sit, menu, order, eat, happy and exit animations. A
 * group leader lists its followers in groupMembers, and followers copy the leader's type, queue
 * slot and table when they wake.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.Pathfinding.AStarV2;
import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.CoinStack;
import com.taltavik.newgameproject.CongratulationsVFX;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpecialCustomerVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.liveevents.LiveEventsSystem;
import com.taltavik.newgameproject.player.PowerUp;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.LevelRangeCustAttr;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import java.util.regex.Pattern;

public class CafeCustomer extends GameObject {
    /**
     * Every constructed customer is added here by both constructors, and nothing in this class
     * removes it again.
     */
    public static ArrayList allCustomers;
    /**
     * Customers seated at a table: added in sitAtTable, removed in startExit and removeCustomer;
     * order lookups and super serve scan it, and flagged customers leave only once it is empty.
     */
    public static ArrayList servingCustomers;
    /**
     * Seated customers whose table has not yet been fully served; each removal through serveOrder,
     * removeCustomer or unregister reports the customer to the spawner exactly once, because every
     * path checks contains first.
     */
    public static ArrayList pendingServeCustomers;
    /**
     * Customers still in play; unregister removes from it and runs the level-complete check as
     * soon as it becomes empty.
     */
    public static ArrayList activeCustomers;
    /**
     * Customers waiting in the queue; onAwake adds them, sitAtTable drops them quietly, while
     * unregister drops them and reports them to the spawner.
     */
    public static ArrayList waitingCustomers;
    /**
     * onExternalEvent moves a customer to this bone's world position for one of its event ids.
     */
    public static Bone entranceBone;
    /**
     * Only the map-config constructor increments this; the wave constructor does not.
     */
    public static int customerCount;
    /**
     * At most one special customer at a time: assignCustomerType only rolls for type 4 while this
     * is null, and unregister and onDestroy clear it again.
     */
    public static CafeCustomer activeSpecialCustomer;
    /**
     * Incremented by startExit; nothing in this class decrements it.
     */
    public static int exitingCustomerCount;
    /**
     * Added on top of every waiting time from applyMapSettings and setWaitingTime; resetHealth
     * does not add it.
     */
    public static float baseWaitingTime = 40.0F;
    /**
     * Animation names are turned into ids once, so the per-frame checks against currentAnimation
     * and the completion callbacks compare ints.
     */
    public static final int walkOutAnim = PlatformService.stringToId("walkOut");
    public static final int walkInAnim = PlatformService.stringToId("walkIn");
    public static final int tableHappyAnim = PlatformService.stringToId("table_happy");
    public static final int tableMenuReadAnim = PlatformService.stringToId("table_menuRead");
    public static final int tableSitingAnim = PlatformService.stringToId("table_siting");
    public static final int tableHandWaveAnim = PlatformService.stringToId("table_handWave");
    public static final int tableIdleAnim = PlatformService.stringToId("table_idle");
    public static final int tableWaitingAnim = PlatformService.stringToId("table_waiting");
    public static final int tableEatingAnim = PlatformService.stringToId("table_eating");
    public static final int tableAngryAnim = PlatformService.stringToId("table_angry");
    public static final int tableDrinkAnim = PlatformService.stringToId("table_drink");
    public static final int waitingStandAnim = PlatformService.stringToId("waiting_stand");
    public static final int waitingIdleAnim = PlatformService.stringToId("waiting_idle");
    public static final int waitingAngryAnim = PlatformService.stringToId("waiting_angry");
    public static final int exitAnim = PlatformService.stringToId("exit");
    /**
     * Snapshot of baseDrawOrder taken at the end of onAwake's draw-order setup; the exit state
     * restores it once the customer passes above the queue anchor outside the story view.
     */
    public float originalBaseDrawOrder;
    public boolean isMovingToTarget;
    public String resourceName;
    /**
     * Built by startExit from the table's path way, only when the table has path ways.
     */
    public ArrayList pathSections;
    public boolean pathEnded;
    /**
     * The table's path bone nearest the customer when the exit starts; the sign of its world X
     * scale decides which way the walking customer faces.
     */
    public Bone tablePathBone;
    public Bone exitPathBone;
    /**
     * With trailTimer, filled only in debug mode: every 0.05 s of the exit one position is stored
     * under the path bone's name in the table.
     */
    public ArrayList trailPoints;
    public Timer trailTimer;
    /**
     * Horizontal shift applied while following the exit path, set to -direction * 150 when facing
     * changes: facing right (1) gives -150, facing left gives 150.
     */
    public int exitOffsetX;
    /**
     * Id of the exit path animation; its completion removes the customer, and 0 means no exit path
     * has started yet.
     */
    public int exitPathAnim;
    public Bone laserBone;
    public Bone powerUpBone;
    public SpecialCustomerVFX specialTypeVfx;
    /**
     * Set by onAwake; markAllForRemoval removes customers that are not awake at once instead of
     * flagging them.
     */
    public boolean isAwake;
    public boolean autoTakeTable;
    public LevelRangeCustAttr levelRangeAttr;
    /**
     * Consumed the first time the customer reaches its queue slot: the tutorial hand starts and
     * tutorialHandShown is set so sitAtTable can stop it.
     */
    public boolean showTutorialHand;
    public Bone customerBone;
    /**
     * The current batch of orders; nextOrders holds later batches as lists that onOrderDelivered
     * swaps in one at a time.
     */
    public ArrayList foodOrders;
    public ArrayList nextOrders;
    // 1 queued, 2 seated, 3 ordered, 4 waiting, 5 and 6 walking to a table, 7 exiting
    public int state;
    public CafeCustomerQueue.QueueSlot queueSlot;
    public CafeTable table;
    /**
     * Set by giveCoins so collectAndRemove and giveCoinsIfPending do not pay a second time.
     */
    public boolean coinsCollected;
    public boolean autoSitAtTable;
    public SpecialCustomerVFX orderVfx;
    public PowerUp powerUp;
    /**
     * Makes sure the tutorial customer counter moves on only once per customer.
     */
    public boolean tutorialCounted;
    public boolean skipOrdering;
    public boolean tutorialHandShown;
    /**
     * Sum of the score values of this customer's orders, added to the level's base score in
     * createOrders.
     */
    public int orderScore;
    /**
     * isFollower and groupLeader are set together in onCreatedAllObjects from the belongsTo
     * attribute; a customer with a null groupLeader counts as a leader.
     */
    public boolean isFollower;
    public CafeCustomer groupLeader;
    /**
     * Sum of the totalCost of delivered orders; giveCoins pays the leader's total plus every
     * follower's total.
     */
    public int totalPrice;
    /**
     * Depth scale from computeDepthScale, refreshed each update and multiplied into the skeleton
     * root scale.
     */
    public float scaleFactor;
    public Bone glassBone;
    /**
     * When set, finishEating clears the skeleton's glass attachment and lets the order itself
     * paint again.
     */
    public CafeFoodOrder glassOrder;
    /**
     * Set when eating starts, or on bonus levels when a correct order arrives; tryGiveCoins and
     * allOthersServed read it.
     */
    public boolean isServed;
    public CafeTable targetTable;
    /**
     * Set in state 5 from the player's path decoration; moveAlongPath does nothing while it is
     * null.
     */
    public DecorationPolygonMoving walkArea;
    /**
     * Index of the next A* node to head for; it restarts at 1, skipping node 0, the cell the
     * search started from.
     */
    public int pathIndex;
    /**
     * Copied into movementSpeed when the exit begins.
     */
    public float walkSpeed = 7.0F;
    /**
     * Lets the queued angry reaction happen only once; both patience running out and the stand
     * animation clear it.
     */
    public boolean isPatient = true;
    public boolean isDifficultyScaled = false;
    /**
     * Started by playAngrySound; when it fires, update plays one gendered voice clip and turns it
     * off again, so the sound comes half a second after the angry animation.
     */
    public Timer soundTimer = new Timer(0.5F);
    /**
     * Customers flagged here are removed with their group by update once no customer is seated, or
     * by removeLeavingCustomers.
     */
    public boolean isWaitingToLeave = false;
    /**
     * When set, the first queue slot assignment hides the customer briefly and then snaps it into
     * place with an entry VFX instead of walking it there.
     */
    public boolean entersWithEffect = false;
    public boolean pendingEntryEffect = false;
    /**
     * While enabled the customer is not drawn and update skips all state-based movement.
     */
    public Timer hideTimer = new Timer(0.2F);
    /**
     * When it fires, update clears hide, so the customer appears after the delay.
     */
    public Timer showTimer = new Timer(0.2F);
    public boolean isFinalCustomer;
    public boolean isBonusCustomer;
    public ArrayList groupMembers;
    public Timer spawnTimer;
    /**
     * lastTarget remembers the target that the current A* path was built for; both start at -999
     * so they match until a real target is set, and moveAlongPath sets targetPoint to -1 once the
     * path is used up.
     */
    public Point lastTarget;
    public Point targetPoint;
    public Point initialTarget;
    public Point endVelocity;
    /**
     * Table formation skeleton whose path animations carry customerN bones; in the exit state the
     * customer copies one of those bones' positions.
     */
    public SpineSkeleton exitSkeleton;
    public Point exitStartPosition;
    // -1 undecided, 1 normal, 2 hidden food, 3 random food, 4 special
    public int customerType;
    public SkeletonResources skeletonResources;

    /**
     * Constructor for customers placed by map config: applies attributes, passes cookable foods to
     * the chef, makes sure the shared lists exist and registers the customer in them.
     */
    public CafeCustomer(SkeletonResources skeletonResources, SpawnerConfig info) {
        super(367, info);
        BitmapCacher.loadOrderBubble();
        this.skeletonResources = skeletonResources;
        applyMapSettings(info.attributes);
        // Only foods whose info marks them as cooked reach the chef; null means none, so nothing
        // is added.
        ArrayList cookableFoods = getCookableFoods(info.attributes);
        if (cookableFoods != null) {
            CafeChef.addSavedFoods(cookableFoods);
        }
        // Whichever constructor runs first creates the shared lists; later ones reuse them.
        if (waitingCustomers == null) {
            waitingCustomers = new ArrayList<>();
        }
        if (activeCustomers == null) {
            activeCustomers = new ArrayList<>();
        }
        if (allCustomers == null) {
            allCustomers = new ArrayList<>();
        }
        if (servingCustomers == null) {
            servingCustomers = new ArrayList<>();
        }
        if (pendingServeCustomers == null) {
            pendingServeCustomers = new ArrayList<>();
        }
        allCustomers.add(this);
        customerCount++;
        activeCustomers.add(this);
        groupMembers = new ArrayList<>();
        spawnTimer = new Timer(0.2F);
        lastTarget = new Point(-999.0F, -999.0F);
        targetPoint = new Point(-999.0F, -999.0F);
        initialTarget = new Point(targetPoint);
        endVelocity = new Point();
        BitmapCacher.loadTableFormation();
        exitSkeleton = new SpineSkeleton(this, BitmapCacher.tableFormationSkeleton);
        exitStartPosition = new Point();
        // -1 leaves the type open so assignCustomerType can still pick one.
        customerType = -1;
    }

    private void applyMapSettings(DictionaryKeyValue attributes) {
        // The assignment sits inside the condition: a customer that sits down on its own also
        // skips ordering.
        if (autoSitAtTable = Boolean.parseBoolean((String) attributes.getOrDefault("autoSitAtTable", "false"))) {
            skipOrdering = true;
        }
        // A level waiting time of -1 means the map attribute waitingTime (default "20") is used;
        // either way baseWaitingTime is added. Level -1 with no attribute gives 20 + 40 = 60;
        // level waiting time 15 gives 55.
        float levelWaitingTime = LevelInfo.getCurrent().waitingTime;
        maxHP = currentHP = (levelWaitingTime == -1.0F ? Float.parseFloat((String) attributes.getOrDefault("waitingTime", "20")) : levelWaitingTime) + baseWaitingTime;
    }

    /**
     * removeWithGroup takes the customer and its group out of activeCustomers through unregister,
     * so the scan starts again from the first index to avoid skipping an entry.
     */
    public static void removeLeavingCustomers() {
        for (int i = 0; i < activeCustomers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) activeCustomers.get(i);
            if (customer.isWaitingToLeave) {
                customer.removeWithGroup();
                i = -1;
            }
        }
    }

    /**
     * Splits the food attribute on commas and keeps the names whose food info has texturePath
     * "cook"; for "a,b" where only b is cooked the result is [b]. An empty result is returned as
     * null.
     */
    public static ArrayList getCookableFoods(DictionaryKeyValue attributes) {
        ArrayList foodsToAdd = new ArrayList<>();
        if (attributes.containsKey("food")) {
            String[] foods = ((String) attributes.get("food")).split(",");
            for (int i = 0; i < foods.length; i++) {
                String texturePath = CafeJsonInfo.foodInfoByName.get(foods[i]).texturePath;
                if (texturePath != null && texturePath.equals("cook")) {
                    foodsToAdd.add(foods[i]);
                }
            }
        }
        if (foodsToAdd.size() == 0) {
            return null;
        }
        return foodsToAdd;
    }

    /**
     * Linear search of the seated customers for the one whose current batch holds this order; null
     * when none does.
     */
    public static CafeCustomer getCustomerForOrder(CafeFoodOrder order) {
        for (int i = 0; i < servingCustomers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) servingCustomers.get(i);
            if (customer.foodOrders.contains(order)) {
                return customer;
            }
        }
        return null;
    }

    public static void markAllForRemoval() {
        // Awake customers only get flagged and leave later; sleeping ones are removed now, and
        // because removeCustomer takes them out of activeCustomers, i-- makes the loop look at the
        // entry that moved into slot i.
        for (int i = 0; i < activeCustomers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) activeCustomers.get(i);
            if (customer.isAwake) {
                customer.isWaitingToLeave = true;
            } else {
                customer.removeCustomer();
                i--;
            }
        }
    }

    /**
     * The super serve power-up: every open order of the seated customers is delivered at once.
     * Orders already served (5) or eaten (8) are skipped.
     */
    public static void applySuperServe() {
        // Works on copies of both lists so that changes made while serving cannot shift the loops.
        ArrayList customers = servingCustomers.copy();
        for (int i = 0; i < customers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) customers.get(i);
            ArrayList orders = customer.foodOrders.copy();
            for (int j = 0; j < orders.size(); j++) {
                CafeFoodOrder order = (CafeFoodOrder) orders.get(j);
                if (order.state == 5 || order.state == 8) continue;
                customer.serveOrder(order);
            }
        }
    }

    /**
     * Counts only the current batch of every active customer; batches queued in nextOrders are not
     * included.
     */
    public static int getTotalOrderCount() {
        int count = 0;
        for (int i = 0; i < activeCustomers.size(); i++) {
            count += ((CafeCustomer) activeCustomers.get(i)).foodOrders.size();
        }
        return count;
    }

    public void addGroupMember(CafeCustomer customer) {
        groupMembers.add(customer);
    }

    public final void playExitAnim() {
        animation.setAnimation(exitAnim, false, 1);
    }

    public final boolean allGroupMembersAwake() {
        // A customer with no followers counts as a fully awake group.
        if (groupMembers.size() == 0) {
            return true;
        }
        for (int i = 0; i < groupMembers.size(); i++) {
            if (!((CafeCustomer) groupMembers.get(i)).isAwake) {
                return false;
            }
        }
        return true;
    }

    /**
     * Arrival means within 1 unit on each axis, the same test as hasReachedPosition but taking a
     * Point.
     */
    public boolean hasReached(Point target) {
        return Math.abs(position.x - target.x) <= 1.0F && Math.abs(position.y - target.y) <= 1.0F;
    }

    public boolean allOrdersServed() {
        // State 5 is what onOrderDelivered gives a delivered order; an empty batch counts as all
        // served.
        for (int i = 0; i < foodOrders.size(); i++) {
            if (((CafeFoodOrder) foodOrders.get(i)).state != 5) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the auto-sit and auto-order flags from the Game ranges and recomputes patience with
     * the extra time.
     */
    public final void applyDebugSettings(float extraTime) {
        autoSitAtTable = (Boolean) Game.autoSitCustomerRanges.getValue();
        skipOrdering = (Boolean) Game.autoOrderCustomerRanges.getValue();
        setWaitingTime(extraTime);
    }

    public final void setAllMixes(String duration) {
        // Sets the same mix time for every ordered pair of animations, a pair with itself
        // included, so 3 animations get 9 mixes.
        float mixDuration = Float.parseFloat(duration);
        Array animations = this.animation.spineSkeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation from = (Animation) animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                Animation to = (Animation) animations.get(j);
                this.animation.spineSkeleton.setMix(from, to, mixDuration);
            }
        }
    }

    /**
     * Walks through the player's walk area toward targetPoint. A new A* path is built only when
     * the target has moved since the last search; the customer then steps to each path node in
     * turn and finally to the exact target.
     */
    public final void moveAlongPath() {
        DecorationPolygonMoving walkArea = this.walkArea;
        if (walkArea != null) {
            int startNode = walkArea.getCellIndex(position.x, position.y);
            int endNode = this.walkArea.getCellIndex(targetPoint.x, targetPoint.y);
            if (hasTargetChanged()) {
                lastTarget.x = targetPoint.x;
                lastTarget.y = targetPoint.y;
                pathIndex = 1;
                AStarV2 pathFinder = this.walkArea.pathFinder;
                NodeV2[] nodes = pathFinder.nodes;
                this.currentPathV2 = pathFinder.findPath(this.currentPathV2, nodes[startNode], nodes[endNode]);
            }
            // Start and target in the same cell skip the path and head straight for the target.
            boolean sameNode = startNode == endNode;
            Point next = new Point();
            ArrayList<NodeV2> currentPathV2 = this.currentPathV2;
            if (currentPathV2 != null && currentPathV2.size() > 0 && !sameNode) {
                if (pathIndex < this.currentPathV2.size() - 1) {
                    NodeV2 node = this.currentPathV2.get(pathIndex);
                    // Path nodes are aimed at 80 units below their stored y, and that offset is
                    // applied to every node here.
                    next.set(node.x, node.y + 80);
                    if (hasReachedPosition(next.x, next.y)) {
                        // pathIndex was below size - 1 before this increment, so the next get
                        // stays inside the path.
                        pathIndex++;
                        NodeV2 nextNode = this.currentPathV2.get(pathIndex);
                        next.set(nextNode.x, nextNode.y + 80);
                    }
                } else if (pathIndex == this.currentPathV2.size() - 1) {
                    NodeV2 node = this.currentPathV2.get(pathIndex);
                    next.set(node.x, node.y + 80);
                    if (hasReachedPosition(next.x, next.y)) {
                        next.set(targetPoint.x, targetPoint.y);
                        targetPoint.x = -1.0F;
                        targetPoint.y = -1.0F;
                        pathIndex = 1;
                        this.currentPathV2.clear();
                    }
                }
            } else {
                next.set(targetPoint.x, targetPoint.y);
            }
            // Each axis steps on its own by up to 10 units, so x and y can arrive on different
            // frames.
            float speedX = getMoveSpeedX();
            position.x = Utility.moveTowards(position.x, next.x, speedX);
            float speedY = getMoveSpeedY();
            position.y = Utility.moveTowards(position.y, next.y, speedY);
            // Reaching the target seats a customer in state 5, and in state 7 ends the move.
            if (hasReachedPosition(targetPoint.x, targetPoint.y)) {
                if (state == 5) {
                    sitAtTable(targetTable);
                } else if (state == 7) {
                    isMovingToTarget = false;
                }
            }
        }
    }

    /**
     * Regular customers order from the map's food list, at most 4 dishes, and their order score
     * raises the level target; boss and bonus customers get batches from createObjectiveOrders
     * instead.
     */
    public void createOrders(DictionaryKeyValue attributes) {
        if (!isFinalCustomer && !isBonusCustomer) {
            String groupType;
            // The group size is read from this customer or from its leader: one follower makes a
            // pair, two make a trio, and anything else orders as a single customer.
            if (groupMembers.size() == 1 || (groupLeader != null && groupLeader.groupMembers.size() == 1)) {
                groupType = "doubleCustomer";
            } else if (groupMembers.size() == 2 || (groupLeader != null && groupLeader.groupMembers.size() == 2)) {
                groupType = "tripleCustomer";
            } else {
                groupType = "singleCustomer";
            }
            String[] foods = getFoodList(attributes, groupType);
            foodOrders = new ArrayList<>();
            nextOrders = new ArrayList<>();
            int count = foods.length;
            if (count > 4) {
                count = 4;
            }
            orderScore = 0;
            for (int i = 0; i < count; i++) {
                CafeFoodOrder order = CafeFoodOrder.create(foods[i], position, baseDrawOrder + 50.0F, 0);
                foodOrders.add(order);
                // Each order scores its food category times the food cost multiplier, cut to an
                // int: category 3 with multiplier 1.5 gives 4.
                int score = (int) (order.info.category * (Float) Game.foodCostMultiplierRange.getValue());
                orderScore += score;
            }
            ScoreManager.levelBaseScore += orderScore;
            ScoreManager.computeTargetScore();
            return;
        }
        createObjectiveOrders();
    }

    /**
     * Boss and bonus customers are always normal (1); a leader with followers cannot become
     * special, and every follower gets its leader's type; followers never pick one themselves.
     */
    public final void decideCustomerType() {
        if (!isFinalCustomer && !isBonusCustomer) {
            if (!isFollower) {
                if (groupMembers.size() == 0) {
                    assignCustomerType(true);
                } else {
                    assignCustomerType(false);
                    for (int i = 0; i < groupMembers.size(); i++) {
                        ((CafeCustomer) groupMembers.get(i)).customerType = customerType;
                    }
                }
            }
            return;
        }
        customerType = 1;
    }

    public void refreshOrder() {
        // The order is replaced only while no order is in state 5, 7 or 8.
        boolean canReplace = true;
        for (int i = 0; i < foodOrders.size(); i++) {
            int orderState = ((CafeFoodOrder) foodOrders.get(i)).state;
            if (orderState == 7 || orderState == 8 || orderState == 5) {
                canReplace = false;
            }
        }
        if (canReplace) {
            CafeFoodOrder order = (CafeFoodOrder) foodOrders.get(0);
            foodOrders.clear();
            // The whole batch becomes one new random available dish that keeps the first order's
            // position, draw order and state; followers lose their orders.
            foodOrders.add(CafeFoodOrder.create(CafeFoodContainer.chooseAvailableFood(), order.position, order.drawOrder, order.state));
            for (int i = 0; i < groupMembers.size(); i++) {
                ((CafeCustomer) groupMembers.get(i)).foodOrders.clear();
            }
        }
    }

    public final void createObjectiveOrders() {
        foodOrders = new ArrayList<>();
        nextOrders = new ArrayList<>();
        // The range string is split on "|" (quoted, since split takes a regex); the first range
        // sets the size of the current batch and each further range adds one queued batch, so
        // three ranges mean one batch now and two later.
        String[] counts = (LevelObjectivesInfo.isSpecialWaveLevel(LevelInfo.getCurrent().getLevelNumber()) ? LevelObjectivesInfo.getSpecialBossOrdersRangeValue() : LevelObjectivesInfo.getBossOrdersRangeValue())
                .split(Pattern.quote("|"));
        int firstCount = Utility.randomIntInRange(counts[0]);
        for (int i = 0; i < firstCount; i++) {
            CafeFoodOrder order = CafeFoodOrder.create(CafeFoodContainer.chooseFood(), position, baseDrawOrder + 50.0F, 0);
            foodOrders.add(order);
        }
        for (int i = 1; i < counts.length; i++) {
            ArrayList batch = new ArrayList<>();
            int batchCount = Utility.randomIntInRange(counts[i]);
            for (int j = 0; j < batchCount; j++) {
                batch.add(CafeFoodOrder.create(CafeFoodContainer.chooseFood(), position, baseDrawOrder + 50.0F, 0));
            }
            nextOrders.add(batch);
        }
    }

    public final void removeOrders() {
        for (int i = 0; i < foodOrders.size(); i++) {
            ((CafeFoodOrder) foodOrders.get(i)).setRemove(true);
        }
    }

    /**
     * Pays the leader's and followers' prices together at the table's finish-food bone; bonus
     * levels multiply the sum. With double money the leader's own price is added again: leader 10
     * and follower 5 give 15, or 25 with double money.
     */
    public void giveCoins() {
        int money = this.totalPrice;
        for (int i = 0; i < groupMembers.size(); i++) {
            money += ((CafeCustomer) groupMembers.get(i)).totalPrice;
        }
        if (LevelObjectivesInfo.isBonusLevel()) {
            money = (int) (money * LevelObjectivesInfo.getBaseCoinMultiplier());
        }
        int amount = GamePlayInfo.getPlayer().isDoubleMoneyActive() ? money + this.totalPrice : money;
        CoinStack stack = CoinStack.create(table.finishFoodBone.getWorldX(), table.finishFoodBone.getWorldY(), GamePlayInfo.getPlayer().isDoubleMoneyActive());
        // The coin stack is drawn just above the customer.
        stack.drawOrder = drawOrder + 1.0F;
        stack.collectCoins(amount);
        coinsCollected = true;
    }

    /**
     * Releases every follower back to being a leader before emptying the list.
     */
    public void clearGroup() {
        for (int i = 0; i < groupMembers.size(); i++) {
            CafeCustomer member = (CafeCustomer) groupMembers.get(i);
            member.groupLeader = null;
            member.isFollower = false;
        }
        groupMembers.clear();
    }

    public final void createOrderVfx() {
        // Only normal-type customers who must be served by hand get the order VFX, and it starts
        // hidden.
        if (!isBonusCustomer && !isFinalCustomer && !isOrderAutomatic() && Game.isShowOrderVfx && customerType == 1) {
            SpecialCustomerVFX vfx = SpecialCustomerVFX.createVFX(VFX.CUSTOMER_ORDER, powerUpBone, true, -1, this);
            orderVfx = vfx;
            if (vfx != null) {
                vfx.hide = true;
            }
        }
    }

    /**
     * Tears a customer down in order: death VFX if it is awake and not walking out, then queue
     * slot, table, seating lists, tutorial pause, orders, VFX, unregister and removal.
     */
    public void removeCustomer() {
        if (isAwake && animation.currentAnimation != walkOutAnim) {
            createDieVfx();
        }
        if (queueSlot != null) {
            queueSlot.removeCustomer(this, true);
            queueSlot = null;
        }
        if (table != null) {
            table.onCustomerLeft(this);
            table.updateIdleAnimation();
        }
        servingCustomers.remove(this);
        // The pending entry is reported here, so unregister finds it already gone and does not
        // report it a second time.
        if (pendingServeCustomers.contains(this)) {
            pendingServeCustomers.remove(this);
            GamePlayInfo.customerSpawner.onCustomerServed(this);
        }
        // A tutorial pause would outlive the customer it points at, so the hand is hidden and the
        // game unpaused.
        if (Switch_v2.paused) {
            TutorialHand.getInstance().hideHand();
            Switch_v2.paused = false;
        }
        removeOrders();
        removeVfx();
        unregister();
        setRemove(true);
        // Cleared so that later sweeps of flagged customers skip this one.
        isWaitingToLeave = false;
    }

    public void createSpecialTypeVfx() {
        // Only types 2 and 3 get a marker effect, created hidden and shown by other code.
        int type = customerType;
        if (type == 2) {
            specialTypeVfx = SpecialCustomerVFX.createVFX(VFX.CUSTOMER_HIDE_FOOD, powerUpBone, true, -1, this);
        } else if (type == 3) {
            specialTypeVfx = SpecialCustomerVFX.createVFX(VFX.CUSTOMER_RANDOM_FOOD, powerUpBone, true, -1, this);
        }
        GameEntity vfx = specialTypeVfx;
        if (vfx != null) {
            vfx.hide = true;
        }
    }

    public final void removeOrderVfx() {
        GameEntity vfx = this.orderVfx;
        if (vfx != null) {
            vfx.setRemove(true);
            this.orderVfx = null;
        }
    }

    /**
     * Only a leader reports to its wave; parentWave is cleared so the report happens once even
     * though finishEating and onDestroy both call this.
     */
    public final void notifyWaveAndTutorial() {
        Wave parentWave = this.parentWave;
        if (parentWave != null) {
            if (!isFollower) {
                parentWave.onExternalEvent(607, parentWave);
            }
            this.parentWave = null;
        }
        // Outside the story view each customer moves the tutorial customer index on once.
        if (ViewGameplay2.getInstance() == null && !tutorialCounted) {
            tutorialCounted = true;
            if (NewTutorialManager.enabled) {
                NewTutorialManager.customerIndex++;
            }
        }
    }

    public final void unregister() {
        // Dropping out of the waiting or pending lists counts as served for the spawner.
        activeCustomers.remove(this);
        if (pendingServeCustomers.contains(this)) {
            pendingServeCustomers.remove(this);
            GamePlayInfo.customerSpawner.onCustomerServed(this);
        }
        if (waitingCustomers.contains(this)) {
            waitingCustomers.remove(this);
            GamePlayInfo.customerSpawner.onCustomerServed(this);
        }
        if (customerType == 4 && activeSpecialCustomer == this) {
            activeSpecialCustomer = null;
        }
        // The level-complete check runs once no customer stays active, or during forced level
        // clearing once no awake customer is left.
        if (activeCustomers.size() == 0) {
            GamePlayInfo.checkLevelComplete();
        }
        if (GamePlayInfo.isForceLevelClearing() && getAwakeCustomers().size() == 0) {
            GamePlayInfo.checkLevelComplete();
        }
    }

    public final void updatePatience() {
        // Patience drains only for leaders that are not eating and are not in states 5 to 8.
        if (this.animation.currentAnimation != tableEatingAnim && !isFollower) {
            int state = this.state;
            if (state != 5 && state != 6 && state != 8 && state != 7) {
                float rate;
                // The double-wait-time purchase halves the drain and forced clearing scales it;
                // the level with index 0 never drains.
                if (QuickShop.isItemPurchased(QuickShop.doubleWaitTimeId)) {
                    rate = 0.5F;
                } else {
                    rate = 1.0F;
                }
                if (GamePlayInfo.isForceLevelClearing()) {
                    rate *= ForceLevelClearInfo.waitTimeMultiplier;
                }
                if (LevelInfo.getCurrent().getLevelIndex() != 0) {
                    // Drain per update is deltaTime * 0.016 * rate; with deltaTime 1 and rate 1 a
                    // customer with 60 HP lasts 3750 updates.
                    currentHP -= deltaTime * 0.016F * rate;
                }
                if (currentHP <= 0.0F) {
                    // A queued customer out of patience leaves with its whole group at once,
                    // marked for removal without the death VFX.
                    if (this.queueSlot != null) {
                        for (int i = 0; i < groupMembers.size(); i++) {
                            CafeCustomer member = (CafeCustomer) groupMembers.get(i);
                            member.queueSlot.removeCustomer(member, true);
                            member.queueSlot = null;
                            member.setRemove(true);
                        }
                        this.queueSlot.removeCustomer(this, true);
                        this.queueSlot = null;
                        setRemove(true);
                        unregister();
                    }
                    // A seated customer frees its table and the whole group plays the exit
                    // animation; a queued one that is standing or idle turns angry once.
                    if (this.table != null) {
                        this.table.releaseTable();
                        playExitAnim();
                        for (int i = 0; i < groupMembers.size(); i++) {
                            ((CafeCustomer) groupMembers.get(i)).playExitAnim();
                        }
                    } else {
                        com.taltavik.gamemanager.Animation animation = this.animation;
                        int current = animation.currentAnimation;
                        if ((current == waitingIdleAnim || current == waitingStandAnim) && isPatient) {
                            isPatient = false;
                            animation.setAnimation(waitingAngryAnim, false, 1);
                            playAngrySound();
                        }
                    }
                }
            }
        }
    }

    public final void removeWithGroup() {
        removeCustomer();
        for (int i = 0; i < groupMembers.size(); i++) {
            ((CafeCustomer) groupMembers.get(i)).removeCustomer();
        }
    }

    /**
     * A customer already standing at its slot, or with no slot, heads for the table at once (state
     * 5); otherwise it gives up the slot and first walks back to the queue anchor (state 6), where
     * update calls walkToTable.
     */
    public void goToTable(CafeTable cafeTable) {
        if (queueSlot == null || hasReached(queueSlot.getPositionOf(this))) {
            walkToTable(cafeTable);
        } else {
            this.targetTable = cafeTable;
            state = 6;
            if (queueSlot != null) {
                queueSlot.removeCustomer(this, false);
            }
            queueSlot = null;
            animation.setAnimation(walkInAnim, false, -1);
        }
    }

    public void removeGroupMember(CafeCustomer customer) {
        if (groupMembers.size() > 0) {
            groupMembers.remove(customer);
        }
    }

    public final void removeVfx() {
        GameEntity vfx = specialTypeVfx;
        if (vfx != null) {
            vfx.setRemove(true);
            specialTypeVfx = null;
        }
        removeOrderVfx();
    }

    /**
     * Snapshot of the awake active customers, used by unregister's forced-clearing check.
     */
    public final ArrayList getAwakeCustomers() {
        ArrayList awakeCustomers = new ArrayList<>();
        for (int i = 0; i < activeCustomers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) activeCustomers.get(i);
            if (customer.isAwake) {
                awakeCustomers.add(customer);
            }
        }
        return awakeCustomers;
    }

    /**
     * Changes the passed array in place: every name that CafeFoodInfo knows is swapped for a
     * random dish.
     */
    public final String[] replaceSpecialFoods(String[] foods) {
        for (int i = 0; i < foods.length; i++) {
            if (CafeFoodInfo.isKnownFood(foods[i])) {
                foods[i] = CafeFoodContainer.chooseFood();
            }
        }
        return foods;
    }

    /**
     * Name of the leader entity this customer follows, from map config; null when there is none.
     */
    public final String getBelongsTo() {
        SpawnerConfig entityMapInfo = this.entityMapInfo;
        if (entityMapInfo == null) {
            return null;
        }
        return entityMapInfo.attributes.get("belongsTo");
    }

    /**
     * Delivers the order whether or not the table may take it, passing that fact on. A correct
     * delivery with no batches left gives every pending customer at the table its power-up and
     * reports it served.
     */
    public void serveOrder(CafeFoodOrder order) {
        boolean correctOrder = table.isOnlyServable(order);
        order.deliverToCustomer(this, correctOrder);
        if (correctOrder && nextOrders.size() == 0) {
            ArrayList tableCustomers = table.customers.copy();
            for (int i = 0; i < tableCustomers.size(); i++) {
                CafeCustomer customer = (CafeCustomer) tableCustomers.get(i);
                if (pendingServeCustomers.contains(customer)) {
                    customer.givePowerUpToTable();
                    pendingServeCustomers.remove(customer);
                    GamePlayInfo.customerSpawner.onCustomerServed(customer);
                }
            }
        }
        // On bonus levels every delivery adds to the price, but coins are only tried on a correct
        // one, and always through the leader.
        if (LevelObjectivesInfo.isBonusLevel()) {
            totalPrice += order.totalCost;
            if (correctOrder) {
                if (groupLeader == null) {
                    isServed = true;
                    tryGiveCoins();
                } else {
                    groupLeader.isServed = true;
                    groupLeader.tryGiveCoins();
                }
            }
        }
        LiveEventsSystem.notifyActiveEvents("serveDishes", 1);
    }

    public void setSkipOrdering(boolean skipOrdering) {
        this.skipOrdering = skipOrdering;
    }

    public void setAutoSitAtTable(boolean autoSitAtTable) {
        this.autoSitAtTable = autoSitAtTable;
    }

    public String getOrderNames() {
        // Joins the names of the current batch with commas and drops the last comma: tea and cake
        // give "tea,cake".
        String s = "";
        for (int i = 0; i < foodOrders.size(); i++) {
            s = s + ((CafeFoodOrder) foodOrders.get(i)).info.name + ",";
        }
        return s.substring(0, s.length() - 1);
    }

    /**
     * Picks a type once only. A special roll comes first if allowed and no special customer is
     * active; failing that, a hide roll, then a random-food roll, so type 3 needs the hide roll to
     * fail first.
     */
    public final void assignCustomerType(boolean canBeSpecial) {
        if (customerType != -1) {
            return;
        }
        if (canBeSpecial && activeSpecialCustomer == null) {
            boolean special = GamePlayInfo.getMagicianProbability().roll();
            if (special) {
                customerType = 4;
                activeSpecialCustomer = this;
                return;
            }
            if (special) {
                return;
            }
        }
        if (GamePlayInfo.getHideProbability().roll()) {
            customerType = 2;
        } else if (GamePlayInfo.getRandomProbability().roll()) {
            customerType = 3;
        } else {
            customerType = 1;
        }
    }

    public Bone getLaserBone() {
        return laserBone;
    }

    /**
     * Followers never carry power-ups; leaders get a random one.
     */
    public final String getPowerUpName() {
        if (isFollower) {
            return null;
        }
        return PowerUp.pickRandomPowerUp();
    }

    /**
     * A batch with no "eat" dish plays the drink animation; both paths drop the VFX and mark the
     * customer served.
     */
    public void startEating() {
        if (isDrinkOnly()) {
            removeVfx();
            animation.setAnimation(tableDrinkAnim, false, 1);
            isServed = true;
        } else {
            removeVfx();
            animation.setAnimation(tableEatingAnim, false, 1);
            isServed = true;
        }
    }

    public final SkeletonResources getDefaultSkeletonResources() {
        return (SkeletonResources) BitmapCacher.customerPool.acquire();
    }

    /**
     * Example: level waiting time 15 and extra 5 give 15 + 5 + 40 = 60 for both maxHP and
     * currentHP.
     */
    public void setWaitingTime(float extraTime) {
        maxHP = currentHP = LevelInfo.getCurrent().waitingTime + extraTime + baseWaitingTime;
    }

    /** Full patience of exactly waitingTime, whatever the level sets. */
    public void resetHealth(float waitingTime) {
        maxHP = currentHP = waitingTime;
    }

    public final float getMoveSpeedX() {
        return 10.0F;
    }

    public final void updateFacingDirection() {
        // No horizontal movement keeps the previous facing.
        float dx = position.x - oldX;
        if (dx > 0.0F) {
            facingDirection = 1;
        } else if (dx < 0.0F) {
            facingDirection = -1;
        }
    }

    public final float getMoveSpeedY() {
        return 10.0F;
    }

    /**
     * Sets every order of the current batch to state 1.
     */
    public void markOrdersPlaced() {
        ArrayList orders = this.foodOrders;
        for (int i = 0; i < orders.size(); i++) {
            ((CafeFoodOrder) orders.get(i)).state = 1;
        }
    }

    public final void finishOrders() {
        for (int i = 0; i < foodOrders.size(); i++) {
            ((CafeFoodOrder) foodOrders.get(i)).playFinish();
        }
    }

    /**
     * Starts walking out: the table, serving list and active list drop the customer, orders and
     * VFX go, and the customer is drawn at the player's layer. unregister comes before the path
     * setup, so the level-complete check may already run here.
     */
    public final void startExit() {
        pathType = 2;
        movementSpeed = walkSpeed;
        exitingCustomerCount++;
        table.onCustomerLeft(this);
        this.state = 7;
        animation.setAnimation(walkOutAnim, false, -1);
        servingCustomers.remove(this);
        unregister();
        if (Switch_v2.paused) {
            TutorialHand.getInstance().hideHand();
            Switch_v2.paused = false;
        }
        removeOrders();
        baseDrawOrder = GamePlayInfo.getPlayer().baseDrawOrder;
        removeVfx();
        if (table.pathWays.size() != 0) {
            PathWay path = table.findPathWay(this);
            assignPath(path);
            pathSections = PathSection.buildSections(path, this, PathSection.minSectionLength);
        }
        // The exit skeleton is anchored where the customer stands now and update copies its bone
        // from here on.
        exitStartPosition.copyFrom(this.position);
        ArrayList bones = table.boneList;
        Bone closestBone = null;
        // A huge starting distance makes the first bone whose name holds "path" win unless a
        // closer one follows.
        float closestDistance = 2.1474836E09F;
        for (int i = 0; i < bones.size(); i++) {
            Bone bone = (Bone) bones.get(i);
            if (bone.getData().getName().contains("path")) {
                if (closestBone == null) {
                    closestBone = bone;
                }
                float distance = Utility.distance(position.x, position.y, bone.getWorldX(), bone.getWorldY());
                if (distance < closestDistance) {
                    closestBone = bone;
                    closestDistance = distance;
                }
            }
        }
        String boneName = closestBone.getData().getName();
        // The part of the path bone name before the first "_" ends in a number that picks the
        // customerN bone of the exit skeleton; the path animation with the bone's full name is
        // played once.
        String prefix = boneName.contains("_") ? boneName.split("_")[0] : boneName;
        tablePathBone = table.skeleton.skeleton.findBone(closestBone.getData().getName());
        int pathAnim = exitPathAnim = PlatformService.stringToId(closestBone.getData().getName());
        exitSkeleton.setAnimationLoop(pathAnim, false);
        int customerIndex = Utility.parseTrailingNumber(prefix);
        customerBone = exitSkeleton.skeleton.findBone("customer" + customerIndex);
        exitPathBone = exitSkeleton.skeleton.findBone(closestBone.getData().getName());
        // records the walked exit path while debugging
        if ((ArrayList) table.pathPointsByName.get(closestBone.getData().getName()) == null && Debug.enabled) {
            ArrayList points = new ArrayList<>();
            table.pathPointsByName.put(closestBone.getData().getName(), points);
            Timer timer = trailTimer = new Timer(0.05F);
            trailPoints = points;
            timer.activate();
        }
    }

    public void scaleDifficulty() {
        // Both values are scaled, so the patience ratio stays the same.
        isDifficultyScaled = true;
        maxHP *= Game.getDifficultyMultiplier();
        currentHP *= Game.getDifficultyMultiplier();
    }

    public final void resetHealthOnSeat() {
        // At or below the neutral threshold patience resets to just under the happy threshold,
        // otherwise to full. With maxHP 60, a neutral threshold of 0.5, a happy threshold of 0.7
        // and currentHP 20, the result is 60 * 0.7 - 0.1 = 41.9.
        if (currentHP / maxHP <= Game.getCustomerNeutralThreshold()) {
            currentHP = Game.getCustomerHappyThreshold() * maxHP - 0.1F;
        } else {
            currentHP = maxHP;
        }
    }

    public final void applyMixing(String mixing) {
        // Entries are separated by "|"; "from,to,duration" sets one mix, "all,duration" mixes
        // every pair and stops, so later entries are skipped; any other shape shows an error and
        // processing goes on.
        String[] entries = mixing.split("\\|");
        for (int i = 0; i < entries.length; i++) {
            String[] parts = entries[i].split(",");
            if (parts.length == 3) {
                animation.spineSkeleton.setMixByName(parts[0], parts[1], Float.parseFloat(parts[2]));
            } else {
                if (parts.length == 2 && parts[0].equals("all")) {
                    setAllMixes(parts[1]);
                    return;
                }
                GameError.show("Error in Mixing: " + name);
            }
        }
    }

    @Override
    public void animationEvent(int eventId, float time, String eventName) {
        // One animation event id makes the customer place its order and create the order VFX.
        if (eventId == 22) {
            placeOrder();
            createOrderVfx();
        }
    }

    @Override
    public void animationStateComplete(int animId) {
        if (animId == tableAngryAnim) {
            animation.setAnimation(tableIdleAnim, true, 1);
        } else if (animId == tableIdleAnim) {
            if (isAngry()) {
                animation.setAnimation(tableAngryAnim, true, 1);
                playAngrySound();
            } else {
                animation.setAnimation(tableIdleAnim, true, 1);
            }
        } else if (animId == tableMenuReadAnim) {
            // After reading the menu, a customer already waiting idles; with automatic ordering it
            // orders at once, otherwise it waves until the player takes the order.
            if (state == 4) {
                animation.setAnimation(tableIdleAnim, true, 1);
            } else if (GamePlayInfo.isForceLevelClearing() && ForceLevelClearInfo.autoOrderForForceLevelClear || LevelObjectivesInfo.isAutoOrderCustomer()) {
                animation.setAnimation(tableIdleAnim, true, 1);
                placeOrder();
            } else {
                animation.setAnimation(tableHandWaveAnim, false, -1);
            }
        } else if (animId == tableSitingAnim) {
            if (state == 4) {
                animation.setAnimation(tableIdleAnim, true, 1);
            } else if (GamePlayInfo.isForceLevelClearing() && ForceLevelClearInfo.autoOrderForForceLevelClear || LevelObjectivesInfo.isAutoOrderCustomer()) {
                animation.setAnimation(tableIdleAnim, true, 1);
                placeOrder();
            } else {
                animation.setAnimation(tableMenuReadAnim, true, 1);
            }
        } else if (animId == waitingStandAnim) {
            // Queued customers mostly keep standing; an impatient turn comes first when the
            // customer is angry, and otherwise a roll of 3 plays idle or angry.
            int roll = PlatformService.random(4);
            if (isPatient && isAngry()) {
                animation.setAnimation(waitingAngryAnim, false, 1);
                isPatient = false;
                playAngrySound();
            } else if (roll == 3) {
                if (isAngry()) {
                    animation.setAnimation(waitingAngryAnim, false, 1);
                    playAngrySound();
                } else {
                    animation.setAnimation(waitingIdleAnim, false, 1);
                }
            } else {
                animation.setAnimation(waitingStandAnim, true, 1);
            }
        } else if (animId != waitingIdleAnim && animId != waitingAngryAnim) {
            if (animId == exitAnim) {
                startExit();
            } else if (animId == tableHappyAnim) {
                playExitAnim();
                LiveEventsSystem.notifyActiveEvents("serveCustomers", 1);
                ScoreManager.incrementHitCount();
                givePowerUpToTable();
            } else if (animId != tableEatingAnim && animId != tableDrinkAnim) {
                int pathAnim = exitPathAnim;
                // The end of the exit path animation removes the customer; 0 rules out a customer
                // that never started an exit.
                if (animId == pathAnim && pathAnim != 0) {
                    setRemove(true);
                }
            } else {
                finishEating();
            }
        } else {
            // Waiting idle and angry always return to standing.
            animation.setAnimation(waitingStandAnim, false, 1);
        }
    }

    public boolean isAngry() {
        // Angry means the patience ratio is below the neutral threshold.
        return currentHP / maxHP < Game.getCustomerNeutralThreshold();
    }

    public final void walkToTable(CafeTable cafeTable) {
        // State 5 makes update pathfind toward targetTable.
        state = 5;
        if (queueSlot != null) {
            queueSlot.removeCustomer(this, false);
        }
        queueSlot = null;
        this.targetTable = cafeTable;
        animation.setAnimation(walkInAnim, false, -1);
    }

    public boolean hasReachedPosition(float x, float y) {
        return Math.abs(position.x - x) <= 1.0F && Math.abs(position.y - y) <= 1.0F;
    }

    // customers further down the screen are drawn larger
    public final float computeDepthScale() {
        // Scale runs linearly from 0.8 at the camera's top line to 1.05 at its bottom line; a
        // customer halfway down gets 0.8 + 0.25 * 0.5 = 0.925.
        if (position.y < CameraController.getTopY()) {
            return 0.8F;
        }
        if (position.y > CameraController.getTopY() && position.y < CameraController.getBottomY()) {
            float range = CameraController.getBottomY() - CameraController.getTopY();
            return 0.24999994F * ((position.y - CameraController.getTopY()) / range) + 0.8F;
        }
        if (position.y > CameraController.getBottomY()) {
            return 1.05F;
        }
        return 0.8F;
    }

    public boolean isOrderAutomatic() {
        // && binds tighter than ||, so !isWaitingToLeave only guards the level-objectives term;
        // skipOrdering and forced-clear auto order apply regardless.
        return skipOrdering || GamePlayInfo.isForceLevelClearing() && ForceLevelClearInfo.autoOrderForForceLevelClear || LevelObjectivesInfo.isAutoOrderCustomer() && !isWaitingToLeave;
    }

    public final void givePowerUpToTable() {
        // At 99 power-up uses a carried power-up is dropped instead of handed to the table.
        if (PowerUp.sessionUses >= 99) {
            this.powerUp = null;
        }
        PowerUp powerUp = this.powerUp;
        if (powerUp != null) {
            table.attachPowerUp(powerUp);
            this.powerUp = null;
        }
    }

    public boolean canAutoSit() {
        // As in isOrderAutomatic, !isWaitingToLeave only guards the level-objectives term.
        return !isFinalCustomer && !isBonusCustomer && (autoSitAtTable || GamePlayInfo.isForceLevelClearing() && ForceLevelClearInfo.autoSitForForceLevelClear || LevelObjectivesInfo.isAutoSitCustomer() && !isWaitingToLeave);
    }

    public void setQueueSlot(CafeCustomerQueue.QueueSlot slot) {
        // The first slot of a customer that enters with an effect hides it briefly, and update
        // then snaps it to the slot and plays the entry VFX.
        if (this.queueSlot == null && entersWithEffect) {
            pendingEntryEffect = true;
            this.queueSlot = slot;
            hideTimer.activate();
        } else {
            this.queueSlot = slot;
        }
    }

    public final boolean allOthersServed(CafeCustomer excluded) {
        for (int i = 0; i < activeCustomers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) activeCustomers.get(i);
            // Followers are skipped, so only leaders other than the excluded one must be served.
            if (!customer.isFollower && customer != excluded && !customer.isServed) {
                return false;
            }
        }
        return true;
    }

    public void setAutoTakeTable(boolean autoTakeTable) {
        this.autoTakeTable = autoTakeTable;
    }

    public boolean isGroupLeader() {
        return groupLeader == null;
    }

    /**
     * Moves the customer into the seated lists, ties its health bar to the table's hpBarBone,
     * gives up the queue slot and plays the sitting animation, which goes on to the menu or the
     * order.
     */
    public void sitAtTable(CafeTable cafeTable) {
        if (tutorialHandShown) {
            tutorialHandShown = false;
            TutorialHand.getInstance().deactivate();
        }
        isClickable = true;
        waitingCustomers.remove(this);
        servingCustomers.add(this);
        // The contains check keeps a customer from being listed twice in pendingServeCustomers.
        if (!pendingServeCustomers.contains(this)) {
            pendingServeCustomers.add(this);
        }
        if (!isFollower) {
            Wave parentWave = this.parentWave;
            if (parentWave != null) {
                parentWave.onExternalEvent(634, parentWave);
            }
        }
        // Drawn just behind its table.
        baseDrawOrder = cafeTable.baseDrawOrder - 1.0F;
        this.table = cafeTable;
        healthBar.setBone(cafeTable.tableSkeleton.skeleton.findBone("hpBarBone"));
        if (queueSlot != null) {
            queueSlot.removeCustomer(this, false);
        }
        queueSlot = null;
        animation.setAnimation(tableSitingAnim, false, 1);
        // Patience is reset on sitting, to full or just under the happy threshold, before the
        // state becomes 2.
        resetHealthOnSeat();
        state = 2;
        this.table.updateIdleAnimation();
        final int level = LevelInfo.getCurrent().getLevelNumber();
        // On level 1 in the story view the tutorial hand is started through postRunnable, which
        // runs it on the application thread later, and it stays pending until TutorialShown is
        // stored.
        if (ViewGameplay2.getInstance() != null && level == 1) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        TutorialHand.getInstance().start(0.1F);
                        if (level == 1 && Storage.getString("TutorialShown", "false").equals("false")) {
                            TutorialHand.getInstance().tutorialPending = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public boolean isTableAnimation(int animId) {
        return animId == tableHappyAnim || animId == tableMenuReadAnim || animId == tableSitingAnim || animId == tableHandWaveAnim || animId == tableIdleAnim || animId == tableWaitingAnim || animId == tableEatingAnim || animId == tableAngryAnim || animId == tableDrinkAnim;
    }

    public final boolean isSeated() {
        int state = this.state;
        // States 2, 3 and 4 are at a table.
        return state == 2 || state == 3 || state == 4;
    }

    public final boolean canAutoTakeTable() {
        return !isFinalCustomer && !isBonusCustomer && (autoTakeTable || LevelObjectivesInfo.isSpawnAndAutoSitCustomer() && !isWaitingToLeave);
    }

    /** The table this customer was seated at while it was hidden has appeared: the customer shows with it. */
    public void onTableAppeared() {
        hide = false;
    }

    public void startShowTimer() {
        showTimer.activate();
    }

    @Override
    public void initDrawOrder() {
        // The UID's digits become the fraction after -4.0: UID 17 gives -4.017.
        drawOrder = Float.parseFloat("-4.0" + UID);
    }

    public boolean isWalkingAnimation(int animId) {
        return animId == walkOutAnim || animId == walkInAnim || animId == waitingStandAnim || animId == waitingIdleAnim || animId == waitingAngryAnim || animId == exitAnim;
    }

    public final boolean hasTargetChanged() {
        // Exact float comparison; any change of target leads to a new search.
        return lastTarget.x != targetPoint.x || lastTarget.y != targetPoint.y;
    }

    /**
     * Picks the skeleton: bonus customers take the boss skeleton for the spawner's mini-boss index
     * (1-based), the final customer the last boss skeleton, a special customer the magician, and
     * everyone else the resources given at construction.
     */
    public final void loadSkeleton() {
        SkeletonResources resources = this.skeletonResources;
        if (customerType == 4) {
            resources = BitmapCacher.magicianSkeleton;
        }
        if (isBonusCustomer) {
            int index = GamePlayInfo.customerSpawner.getMiniBossIndex();
            resources = BitmapCacher.bossCustomerSkeletons[index - 1];
        } else if (isFinalCustomer) {
            SkeletonResources[] allResources = BitmapCacher.bossCustomerSkeletons;
            resources = allResources[allResources.length - 1];
        }
        createAnimation(resources);
        (collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this)).setLayer("enemyLayer");
        SpawnerConfig entityMapInfo = this.entityMapInfo;
        if (entityMapInfo != null && entityMapInfo.attributes.containsKey("mixing")) {
            applyMixing(this.entityMapInfo.attributes.get("mixing"));
        }
        glassBone = animation.spineSkeleton.skeleton.findBone("glass");
        // A missing health bar setup is only logged with verbose logging.
        try {
            giveHealthBar("small", animation.spineSkeleton.skeleton.getRootBone());
            healthBar.hidden = false;
        } catch (Exception e) {
            if (Game.isVerboseLogging) {
                e.printStackTrace();
            }
        }
    }

    public void createAnimation(SkeletonResources resources) {
        // Null resources fall back to a pooled skeleton.
        if (resources == null) {
            resources = getDefaultSkeletonResources();
        }
        try {
            SpineSkeleton spineSkeleton = (animation = new SkeletonAnimation(this, new SpineSkeleton(this, resources))).spineSkeleton;
            spineSkeleton.skeletonPath = resources.name;
            laserBone = spineSkeleton.skeleton.findBone("laser");
            powerUpBone = animation.spineSkeleton.skeleton.findBone("powerup");
            // The folder is the skeleton path up to "/skeleton" in the story view or "_skeleton"
            // otherwise, and resourceName is its last segment: "customers/girl/skeleton" gives
            // "girl". update uses it to choose the voice.
            int end = ViewGameplay2.getInstance() != null ? animation.spineSkeleton.skeletonPath.indexOf("/skeleton") : animation.spineSkeleton.skeletonPath.indexOf("_skeleton");
            String folder = animation.spineSkeleton.skeletonPath.substring(0, end);
            resourceName = folder.substring(folder.lastIndexOf("/") + 1);
        } catch (Exception e) {
            if (Game.isVerboseLogging) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The happy animation that starts here triggers the exit when it ends. Leaders add to the
     * score; coins are paid now except on bonus levels, where serving pays; and the level
     * objective completes once every other leader is served.
     */
    public void finishEating() {
        if (!isFollower) {
            ScoreManager.onCustomerFinished();
        }
        if (glassOrder != null) {
            animation.spineSkeleton.skeleton.setAttachment("glass", null);
            glassOrder.skipPaint = false;
        }
        animation.setAnimation(tableHappyAnim, false, 1);
        notifyWaveAndTutorial();
        if (!LevelObjectivesInfo.isBonusLevel()) {
            tryGiveCoins();
        }
        if (!isFollower && LevelObjectivesInfo.isEnabledForCurrentLevel() && allOthersServed(this) && GamePlayInfo.getCurrentObjective() != null) {
            GamePlayInfo.completeObjective();
            GamePlayInfo.checkLevelComplete();
        }
    }

    /**
     * Moves to state 3 and marks the batch placed; with automatic ordering the table takes the
     * orders at once.
     */
    public void placeOrder() {
        state = 3;
        table.resetToSeated();
        markOrdersPlaced();
        // in the tutorial only the containers of the ordered food are shown
        if (NewTutorialManager.enabled && LevelInfo.getCurrent().getLevelIndex() == 0 && !TutorialHand.getInstance().finished) {
            for (int i = 0; i < foodOrders.size(); i++) {
                for (int j = 0; j < CafeFoodContainer.instances.size(); j++) {
                    CafeFoodContainer container = CafeFoodContainer.instances.get(j);
                    if (container.foodName.equals(((CafeFoodOrder) foodOrders.get(i)).info.name)) {
                        container.hide = false;
                    }
                }
            }
            for (int i = 0; i < foodOrders.size(); i++) {
                int j = 0;
                while (true) {
                    ArrayList containers = CafeDrinkContainer.instances;
                    if (containers == null || j >= containers.size()) {
                        break;
                    }
                    CafeDrinkContainer container = (CafeDrinkContainer) CafeDrinkContainer.instances.get(j);
                    if (container.foodName.equals(((CafeFoodOrder) foodOrders.get(i)).info.name)) {
                        container.hide = false;
                    }
                    j++;
                }
            }
        }
        if (isOrderAutomatic()) {
            table.takeOrders();
        }
    }

    @Override
    public void onAwake() {
        isAwake = true;
        if (isFinalCustomer) {
            BossBGAnim.setActive(false);
            CongratulationsVFX.play();
        }
        // In the first tutorial level each customer's entry decides auto sit and auto order, and
        // without auto sit any table preset from the map is dropped.
        if (NewTutorialManager.enabled && LevelInfo.getCurrent().getLevelIndex() == 0) {
            int index = NewTutorialManager.customerIndex;
            if (NewTutorialManager.customerTutorials.get(index) != null) {
                if (NewTutorialManager.customerTutorials.get(index).autoSitEnabled) {
                    autoSitAtTable = true;
                } else {
                    this.table = null;
                    autoSitAtTable = false;
                }
                skipOrdering = NewTutorialManager.customerTutorials.get(index).autoOrderEnabled;
            }
        }
        if ((Boolean) Game.autoSitCustomerRanges.getValue()) {
            autoSitAtTable = true;
        }
        if ((Boolean) Game.autoOrderCustomerRanges.getValue()) {
            skipOrdering = true;
        }
        if ((Boolean) Game.spawnAndAutoSitRanges.getValue()) {
            autoTakeTable = true;
            autoSitAtTable = true;
        }
        if (GamePlayInfo.customerSpawner.hideCustomers && !isFinalCustomer && !isBonusCustomer) {
            hide = true;
        }
        if (Game.isCustomersSnapToQueue(LevelInfo.getCurrent().getLevelNumber()) || LevelObjectivesInfo.isCustomersSnapToQueue()) {
            entersWithEffect = true;
        }
        if (isFinalCustomer || isBonusCustomer) {
            skipOrdering = true;
        }
        // Skeletons not loaded in onCreatedAllObjects are loaded here: when meetsThreshold(1.5F)
        // fails, for bonus customers and for special customers.
        if (animation == null) {
            decideCustomerType();
            if (customerType == 4) {
                skipOrdering = true;
            }
            if (!PlatformService.meetsThreshold(1.5F) || isBonusCustomer) {
                loadSkeleton();
            } else if (customerType == 4) {
                loadSkeleton();
            }
            createSpecialTypeVfx();
        }
        if (ViewGameplay2.getInstance() != null) {
            baseDrawOrder = GamePlayInfo.getPlayer().baseDrawOrder;
        }
        originalBaseDrawOrder = baseDrawOrder;
        // A follower takes the leader's type and joins the leader's table, or else the leader's
        // queue slot.
        CafeCustomer groupLeader = this.groupLeader;
        if (groupLeader != null) {
            customerType = groupLeader.customerType;
            CafeTable leaderTable = groupLeader.table;
            if (leaderTable != null) {
                leaderTable.seatCustomer(this, true);
            } else {
                waitingCustomers.add(this);
                CafeCustomerQueue.QueueSlot slot = this.groupLeader.queueSlot;
                if (slot != null) {
                    slot.addCustomer(this);
                    setQueueSlot(slot);
                    state = 1;
                    animation.setAnimation(walkInAnim, false, -1);
                }
            }
        } else {
            CafeTable table = this.table;
            if (table != null) {
                table.seatCustomer(this, true);
            } else {
                waitingCustomers.add(this);
                // Without a preset table a leader looks for an empty slot; if none is free it
                // stays listed as waiting with no slot and its state unchanged.
                CafeCustomerQueue.QueueSlot slot = CafeCustomerQueue.getInstance().findEmptySlot(entersWithEffect);
                if (slot != null) {
                    slot.addCustomer(this);
                    setQueueSlot(slot);
                    state = 1;
                    animation.setAnimation(walkInAnim, false, -1);
                }
            }
        }
        // Power-ups can spawn only below 99 in total and from PowerUp.spawnWaitTicks on. The power-up is
        // attached to the skeleton's "powerup" bone, so animation must exist here.
        if (PowerUp.sessionUses < 99 && LevelInfo.getCurrent().getLevelNumber() >= PowerUp.spawnWaitTicks && PlatformService.randomRange(1, 101) <= PowerUp.spawnRetries) {
            String powerUpName = getPowerUpName();
            if (powerUpName != null) {
                PowerUp up = new PowerUp(powerUpName);
                powerUp = up;
                EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), up, "powerUp_" + powerUpName + PlatformService.nextUniqueId());
                addChild(up);
                up.parentBone = animation.spineSkeleton.skeleton.findBone("powerup");
                up.baseDrawOrder = baseDrawOrder + 100.0F;
            }
        }
    }

    @Override
    public void onClick(float x, float y) {
        // A tap on a seated customer also counts as a tap on its table.
        super.onClick(x, y);
        CafeTable table = this.table;
        if (table != null) {
            table.onClick(x, y);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        // Links a follower to its leader by looking up the belongsTo name in the entity map; the
        // leader must be registered under that name.
        super.onCreatedAllObjects();
        CafeChef.getInstance().spawnFoods();
        String leaderName = getBelongsTo();
        if (leaderName != null) {
            CafeCustomer leader = (CafeCustomer) PolygonMap.entityMap.get(leaderName);
            leader.addGroupMember(this);
            groupLeader = leader;
            isFollower = true;
        }
        // A mini boss's skeleton is the one of its wave, known when it wakes.
        if (PlatformService.meetsThreshold(1.5F) && !isBonusCustomer) {
            loadSkeleton();
        }
    }

    @Override
    public void onCreatedAllObjects2() {
        // Orders are built once the group links exist, because createOrders reads the group size.
        SpawnerConfig entityMapInfo = this.entityMapInfo;
        if (entityMapInfo != null) {
            createOrders(entityMapInfo.attributes);
        }
    }

    @Override
    public void onDestroy() {
        if (activeSpecialCustomer == this) {
            activeSpecialCustomer = null;
        }
        removeVfx();
        unregister();
        notifyWaveAndTutorial();
        super.onDestroy();
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity sender) {
        // One event id puts the customer at the entrance bone; another decides the type, loads the
        // skeleton, creates the marker VFX and, for leaders, passes the event on to the wave; a
        // third does the same without the wave step and only when meetsThreshold(1.5F) holds,
        // loading the skeleton only for special customers.
        if (eventId == 604) {
            position.set(entranceBone.getWorldX(), entranceBone.getWorldY());
        } else if (eventId == 606) {
            decideCustomerType();
            if (customerType == 4) {
                skipOrdering = true;
            }
            if (!PlatformService.meetsThreshold(1.5F)) {
                loadSkeleton();
            } else if (customerType == 4) {
                loadSkeleton();
            }
            createSpecialTypeVfx();
            if (!isFollower) {
                Wave parentWave = this.parentWave;
                parentWave.onExternalEvent(606, parentWave);
            }
        } else if (eventId == 6123 && PlatformService.meetsThreshold(1.5F)) {
            decideCustomerType();
            int type = customerType;
            if (type == 4) {
                skipOrdering = true;
            }
            if (type == 4) {
                loadSkeleton();
            }
            createSpecialTypeVfx();
        }
    }

    @Override
    public void onPathEndReached() {
        // Keeps the velocity at the path's end.
        pathEnded = true;
        endVelocity.copyFrom(velocity);
    }

    public void stopWaitingForOrder() {
        // State 4 makes the menu and sitting callbacks idle instead of ordering again.
        removeOrderVfx();
        animation.setAnimation(tableIdleAnim, false, 1);
        state = 4;
        healthBar.hidden = true;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        // Hidden customers draw only a debug label.
        if (hide) {
            if (Debug.enabled) {
                String label = "cust_" + UID;
                Bitmap.drawString(batch, label, position.x, position.y, cameraOffset);
            }
            return;
        }
        int state = this.state;
        // Only queued, walking and exiting states draw the skeleton here.
        if (state == 1 || state == 1 || state == 5 || state == 7 || state == 6 || state == 8) {
            drawCustomer(batch, cameraOffset);
        }
        if (Debug.enabled) {
            for (int i = 0; i < groupMembers.size(); i++) {
                GameEntity member = (CafeCustomer) groupMembers.get(i);
                Bitmap.drawLine(batch, position.x, position.y, member.position.x, member.position.y, 3, 255, 0, 255, 255, cameraOffset);
            }
        }
        // The collision is painted even when the skeleton is not drawn.
        collision.paint(batch, cameraOffset);
        if ((Debug.enabled || Game.showDebugLabels) && isDifficultyScaled) {
            Bitmap.drawString(batch, "LC", position.x, position.y, cameraOffset);
        }
    }

    /**
     * Presets the table named by the cafeTable attribute by comparing it with each table bone's
     * name; if several match, the last one wins.
     */
    public void findMapTable() {
        SpawnerConfig entityMapInfo = this.entityMapInfo;
        String tableName;
        if (entityMapInfo != null && entityMapInfo.attributes.containsKey("cafeTable")) {
            tableName = this.entityMapInfo.attributes.get("cafeTable");
        } else {
            tableName = null;
        }
        if (tableName != null) {
            for (int i = 0; i < CafeTable.allTables.size(); i++) {
                CafeTable cafeTable = (CafeTable) CafeTable.allTables.get(i);
                if (cafeTable.tableBone.getData().getName().equals(tableName)) {
                    table = cafeTable;
                }
            }
        }
    }

    /**
     * Marks the order delivered. Once every customer at the table is ready, either the table
     * finishes and is released, or the next batch is swapped in and taken again; until then the
     * customer just idles.
     */
    public void onOrderDelivered(CafeFoodOrder order) {
        order.state = 5;
        if (!LevelObjectivesInfo.isBonusLevel()) {
            totalPrice += order.totalCost;
        }
        if (table.allCustomersReady()) {
            if (nextOrders.size() == 0) {
                table.onCustomersReady();
                table.releaseTable();
                finishOrders();
            } else {
                // The next batch replaces the current one and is removed from the queue, so each
                // batch is served only once.
                foodOrders = (ArrayList) nextOrders.get(0);
                nextOrders.removeAt(0);
                markOrdersPlaced();
                table.orderActive = false;
                table.takeOrders();
                animation.setAnimation(tableIdleAnim, false, 1);
            }
        } else {
            table.updateIdleAnimation();
            animation.setAnimation(tableIdleAnim, false, 1);
        }
    }

    public final boolean isDrinkOnly() {
        for (int i = 0; i < foodOrders.size(); i++) {
            // A single dish described as "eat" makes it a meal; an empty batch counts as drink
            // only.
            if (((CafeFoodOrder) foodOrders.get(i)).info.description.equals("eat")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void searchForFootBone() {
        com.taltavik.gamemanager.Animation animation = this.animation;
        if (animation != null) {
            SpineSkeleton spineSkeleton = animation.spineSkeleton;
            if (spineSkeleton != null) {
                // The skeleton root stands in for the feet bone, which setDrawOrderAccToBottom
                // reads.
                feetBone = spineSkeleton.skeleton.findBone("root");
            }
        }
    }

    @Override
    public void setDrawOrderAccToBottom() {
        float bottomY = position.y;
        Bone feetBone = this.feetBone;
        if (feetBone != null) {
            bottomY = feetBone.getWorldY();
        }
        // Lower feet add a larger fraction: base 10 with feet at y 500 gives 10.5.
        drawOrder = baseDrawOrder + bottomY / 1000.0F;
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
    }

    public void drawCustomer(PolygonSpriteBatch batch, Point cameraOffset) {
        // Nothing is drawn while hidden or during the entry hide timer; the order VFX is drawn
        // only at a table.
        if (!hide && !hideTimer.isEnabled()) {
            SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraOffset);
            GameEntity typeVfx = specialTypeVfx;
            if (typeVfx != null) {
                SpineSkeleton.drawSkeleton(batch, typeVfx.animation.spineSkeleton.skeleton, cameraOffset);
            }
            GameEntity orderVfx = this.orderVfx;
            if (orderVfx != null && table != null) {
                SpineSkeleton.drawSkeleton(batch, orderVfx.animation.spineSkeleton.skeleton, cameraOffset);
            }
        }
    }

    /**
     * An explicit food list is cut to the group's limit (4 foods with a limit of 2 keep the first
     * two), and on random-food levels known names are swapped for random ones; without a list,
     * noOfFoods random dishes (default 2) are chosen, up to the same limit.
     */
    public final String[] getFoodList(DictionaryKeyValue attributes, String groupType) {
        String[] result;
        if (attributes.containsKey("food")) {
            String[] foods = ((String) attributes.get("food")).split(",");
            if (Game.isRandomFoodLevel(LevelInfo.getCurrent().getLevelNumber())) {
                foods = replaceSpecialFoods(foods);
            }
            int count = foods.length;
            int maxFoods = Game.getMaxFoodsPerCustomer(groupType, LevelInfo.getCurrent().getLevelNumber());
            if (LevelObjectivesInfo.isEnabledForCurrentLevel()) {
                // When level objectives are on, their limit replaces the game's.
                maxFoods = LevelObjectivesInfo.getLevelMultiplier(groupType, LevelInfo.getCurrent().getLevelNumber());
            }
            if (count > maxFoods) {
                count = maxFoods;
            }
            result = new String[count];
            for (int i = 0; i < count; i++) {
                result[i] = foods[i];
            }
        } else {
            int count = Integer.parseInt((String) attributes.getOrDefault("noOfFoods", "2"));
            int maxFoods = Game.getMaxFoodsPerCustomer(groupType, LevelInfo.getCurrent().getLevelNumber());
            if (LevelObjectivesInfo.isEnabledForCurrentLevel()) {
                maxFoods = LevelObjectivesInfo.getLevelMultiplier(groupType, LevelInfo.getCurrent().getLevelNumber());
            }
            if (count > maxFoods) {
                count = maxFoods;
            }
            result = new String[count];
            for (int i = 0; i < count; i++) {
                result[i] = CafeFoodContainer.chooseFood();
            }
        }
        return result;
    }

    @Override
    public void update() {
        if (this.hideTimer.update()) {
            this.hideTimer.deactivate();
        }
        boolean showNow = showTimer.update();
        boolean flip = false;
        if (showNow) {
            hide = false;
            showTimer.deactivate();
        }
        // The voice comes from one id range for male and another for female resources; a resource
        // in neither set plays nothing.
        if (soundTimer.update()) {
            soundTimer.deactivate();
            CustomerGenderInfo info = GamePlayInfo.getCustomerGenderInfo();
            if (info.isMale(resourceName)) {
                SoundManager.playSoundEffect(PlatformService.randomRange(236, 240), false);
            } else if (info.isFemale(resourceName)) {
                SoundManager.playSoundEffect(PlatformService.randomRange(232, 236), false);
            }
        }
        if (isWalkingAnimation(this.animation.currentAnimation)) {
            SpecialCustomerVFX vfx = specialTypeVfx;
            if (vfx != null) {
                vfx.offsetY = 0.0F;
            }
        }
        if (isTableAnimation(this.animation.currentAnimation)) {
            SpecialCustomerVFX vfx = specialTypeVfx;
            if (vfx != null) {
                vfx.offsetY = 0.0F;
            }
        }
        boolean hidden = this.hideTimer.isEnabled();
        float defaultScale = 1.0F;
        float slotScale;
        // All movement is skipped while the entry hide timer runs.
        if (!hidden) {
            int state = this.state;
            if (state == 1) {
                CafeCustomerQueue.QueueSlot slot = this.queueSlot;
                if (slot != null) {
                    Point point = slot.getPositionOf(this);
                    // A pending entry effect snaps the customer onto its slot and plays the entry
                    // VFX; otherwise it glides at the objective's speed or the forced-clear speed,
                    // times 500.
                    if (entersWithEffect && pendingEntryEffect) {
                        float x = position.x = point.x;
                        float y = position.y = point.y;
                        pendingEntryEffect = false;
                        VFX.createVFX(VFX.CUSTOMER_ENTRY_1, x, y, false, 1, this);
                    } else if (LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getCurrentObjective() != null) {
                        position.x = Utility.moveTowards(position.x, point.x, LevelObjectivesInfo.getCurrentObjective().getCustomerMoveSpeedForCurrentLevel() * 500.0F);
                    } else {
                        position.x = Utility.moveTowards(position.x, point.x, ForceLevelClearInfo.getMovementSpeedForCurrentLevel() * 500.0F);
                    }
                    if (this.queueSlot.first) {
                        if (entersWithEffect && pendingEntryEffect) {
                            float y = position.y = point.y;
                            float x = position.x = point.x;
                            pendingEntryEffect = false;
                            VFX.createVFX(VFX.CUSTOMER_ENTRY_1, x, y, false, 1, this);
                        } else if (LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getCurrentObjective() != null) {
                            position.y = Utility.moveTowards(position.y, point.y, LevelObjectivesInfo.getCurrentObjective().getCustomerMoveSpeedForCurrentLevel() * 500.0F);
                        } else {
                            position.y = Utility.moveTowards(position.y, point.y, ForceLevelClearInfo.getMovementSpeedForCurrentLevel() * 500.0F);
                        }
                    } else if (entersWithEffect && pendingEntryEffect) {
                        float y = position.y = point.y;
                        float x = position.x = point.x;
                        pendingEntryEffect = false;
                        VFX.createVFX(VFX.CUSTOMER_ENTRY_1, x, y, false, 1, this);
                    } else if (LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getCurrentObjective() != null) {
                        position.y = Utility.moveTowards(position.y, point.y, LevelObjectivesInfo.getCurrentObjective().getCustomerMoveSpeedForCurrentLevel() * 500.0F);
                    } else {
                        position.y = Utility.moveTowards(position.y, point.y, ForceLevelClearInfo.getMovementSpeedForCurrentLevel() * 500.0F);
                    }
                    // On arrival the customer faces the screen center and stops walking; away from
                    // the slot any waiting animation switches back to walking.
                    if (hasReached(point)) {
                        if (this.showTutorialHand) {
                            TutorialHand.getInstance().start(0.1F);
                            this.showTutorialHand = false;
                            tutorialHandShown = true;
                        }
                        facingDirection = this.position.x > CameraController.getCenterX() ? -1 : 1;
                        com.taltavik.gamemanager.Animation animation = this.animation;
                        if (animation.currentAnimation == walkInAnim) {
                            animation.setAnimation(waitingStandAnim, false, 1);
                        }
                    } else {
                        com.taltavik.gamemanager.Animation animation = this.animation;
                        int current = animation.currentAnimation;
                        if (current == waitingStandAnim || current == waitingAngryAnim || current == waitingIdleAnim) {
                            animation.setAnimation(walkInAnim, false, -1);
                        }
                    }
                    // The first customer in line can seat bosses and auto-seating groups once it
                    // stands at its slot; the others need auto sit or auto take; a customer still
                    // walking only takes a table automatically when its whole group is awake.
                    if (this.queueSlot.first && hasReached(point)) {
                        facingDirection = this.position.x > CameraController.getCenterX() ? -1 : 1;
                        if (isGroupLeader() && (isBonusCustomer || isFinalCustomer || canAutoSit() || canAutoTakeTable())) {
                            CafeTable freeTable = CafeTable.findFreeTable(this);
                            if (freeTable != null) {
                                freeTable.seatQueuedCustomers(true);
                            }
                        }
                    } else if (hasReached(point)) {
                        if (isGroupLeader() && (canAutoSit() || canAutoTakeTable())) {
                            CafeTable freeTable = CafeTable.findFreeTable(this);
                            if (freeTable != null) {
                                freeTable.seatQueuedCustomers(true);
                            }
                        }
                    } else {
                        updateFacingDirection();
                        if (this.queueSlot != null && isGroupLeader() && canAutoTakeTable() && allGroupMembersAwake()) {
                            CafeTable freeTable = CafeTable.findFreeTable(this);
                            if (freeTable != null) {
                                freeTable.seatQueuedCustomers(true);
                            }
                        }
                    }
                    CafeCustomerQueue.QueueSlot currentSlot = this.queueSlot;
                    if (currentSlot != null) {
                        slotScale = currentSlot.scale;
                    } else {
                        slotScale = 1.0F;
                    }
                } else {
                    slotScale = 1.0F;
                }
            } else {
                // State 6 walks back to the queue anchor: x at 10 per frame, y only once x matches
                // exactly, and then the customer heads for the table.
                if (state == 6) {
                    Point point = CafeCustomerQueue.getInstance().getAnchor();
                    position.x = Utility.moveTowards(position.x, point.x, 10.0F);
                    if (this.position.x == point.x) {
                        if (LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getCurrentObjective() != null) {
                            position.y = Utility.moveTowards(position.y, point.y, LevelObjectivesInfo.getCurrentObjective().getCustomerMoveSpeedForCurrentLevel() * 500.0F);
                        } else {
                            position.y = Utility.moveTowards(position.y, point.y, ForceLevelClearInfo.getMovementSpeedForCurrentLevel() * 500.0F);
                        }
                    }
                    updateFacingDirection();
                    if (hasReachedPosition(point.x, point.y)) {
                        walkToTable(targetTable);
                    }
                } else if (state == 5) {
                    DecorationPolygonMoving walkArea = this.walkArea = GamePlayInfo.getPlayer().pathDecoration;
                    // Pathfinding applies only inside the walk area; outside it the customer steps
                    // 10 units in +y and drifts toward the center x by 2 per frame.
                    if (walkArea.containsPoint(position.x, position.y)) {
                        baseDrawOrder = GamePlayInfo.getPlayer().baseDrawOrder;
                        targetPoint.set(targetTable.position.x, targetTable.position.y);
                        moveAlongPath();
                    } else {
                        float y = position.y;
                        position.y = Utility.moveTowards(y, 100.0F + y, getMoveSpeedY());
                        position.x = Utility.moveTowards(position.x, CameraController.getCenterX(), 2.0F);
                    }
                    updateFacingDirection();
                } else if (isSeated()) {
                    // Seated customers are pinned to their seat bone and face the way its X scale
                    // points.
                    CafeTable table = this.table;
                    if (table != null) {
                        Bone seatBone = table.getCustomerBone(this);
                        this.position.x = this.table.getCustomerX(this);
                        this.position.y = this.table.getCustomerY(this);
                        facingDirection = Utility.signInt(seatBone.getWorldScaleX());
                    }
                    // During forced clearing an automatic customer's placed order is taken
                    // straight away, and followers then wait.
                    if (this.state == 3 && GamePlayInfo.isForceLevelClearing() && isOrderAutomatic()) {
                        this.table.takeOrders();
                        if (isFollower) {
                            stopWaitingForOrder();
                        }
                    }
                } else if (this.state == 7) {
                    // The exit path bone is mirrored to match the table's path bone before the
                    // exit skeleton updates.
                    exitPathBone.setScaleX(tablePathBone.getWorldScaleX());
                    Skeleton skeleton = exitSkeleton.skeleton;
                    skeleton.setPosition(exitStartPosition.x, exitStartPosition.y);
                    exitSkeleton.update();
                    int direction = Utility.signInt(tablePathBone.getWorldScaleX());
                    if (direction != facingDirection) {
                        // The offset only changes when the facing flips, so a customer already
                        // facing the path's way keeps its current offset.
                        exitOffsetX = -direction * 150;
                        facingDirection = direction;
                    }
                    this.position.set(customerBone.getWorldX() + exitOffsetX, customerBone.getWorldY());
                    Timer timer = trailTimer;
                    if (timer != null && timer.update()) {
                        trailPoints.add(new Point(this.position));
                    }
                    if (ViewGameplay2.getInstance() == null && this.position.y < CafeCustomerQueue.getInstance().getAnchor().y) {
                        baseDrawOrder = originalBaseDrawOrder;
                    }
                }
                slotScale = 1.0F;
            }
        } else {
            slotScale = 1.0F;
        }
        updatePatience();
        scaleFactor = computeDepthScale();
        float viewScale = ViewGameplay2.getInstance() != null ? 1.0F * ViewGameplay2.getInstance().cafeStoryMap.getBossOrCustomerScale(isFinalCustomer || isBonusCustomer) : defaultScale;
        // Final scale multiplies view, entity, depth and slot scales: 1 * 1 * 0.925 * 0.9 gives
        // 0.8325.
        this.animation.spineSkeleton.skeleton.getRootBone().setScale(viewScale * getScaleX() * scaleFactor * slotScale);
        this.animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1 ? true : flip);
        // Animation errors are only logged with verbose logging, so one bad frame does not stop
        // the update.
        try {
            this.animation.update();
        } catch (Exception e) {
            if (Game.isVerboseLogging) {
                e.printStackTrace();
            }
        }
        collision.update();
        // A flagged leader leaves with its group only once no customer is seated anywhere.
        if (isWaitingToLeave && servingCustomers.size() == 0 && !isFollower) {
            removeWithGroup();
        }
    }

    public void tryGiveCoins() {
        // Pays only when there is a price, the customer is a leader and it has been served.
        if (totalPrice != 0 && !isFollower && isServed) {
            giveCoins();
        }
    }

    public void collectAndRemove() {
        // Pays whatever is unpaid before leaving.
        if (!coinsCollected) {
            giveCoins();
        }
        removeCustomer();
    }

    public void giveCoinsIfPending() {
        if (!coinsCollected) {
            tryGiveCoins();
        }
    }

    public final void playAngrySound() {
        soundTimer.activate();
    }

    public final void createDieVfx() {
        float x = animation.spineSkeleton.skeleton.getRootBone().getWorldX();
        float y = animation.spineSkeleton.skeleton.getRootBone().getWorldY();
        // The death VFX appears at the skeleton root, drawn at order 100.
        GameEntity vfx = VFX.createVFX(VFX.DIE, x, y, 1, this);
        if (vfx != null) {
            vfx.baseDrawOrder = 100.0F;
        }
    }

    /**
     * Constructor for boss and bonus customers spawned without map config: sets the boss flags,
     * the draw order and the debug-based waiting time, and registers in the shared lists without
     * counting in customerCount.
     */
    public CafeCustomer(float extraTime, boolean isFinalCustomer, boolean isBonusCustomer) {
        super(367);
        this.isFinalCustomer = isFinalCustomer;
        this.isBonusCustomer = isBonusCustomer;
        BitmapCacher.loadOrderBubble();
        initDrawOrder();
        applyDebugSettings(extraTime);
        if (activeCustomers == null) {
            activeCustomers = new ArrayList<>();
        }
        if (waitingCustomers == null) {
            waitingCustomers = new ArrayList<>();
        }
        if (allCustomers == null) {
            allCustomers = new ArrayList<>();
        }
        if (servingCustomers == null) {
            servingCustomers = new ArrayList<>();
        }
        if (pendingServeCustomers == null) {
            pendingServeCustomers = new ArrayList<>();
        }
        allCustomers.add(this);
        activeCustomers.add(this);
        groupMembers = new ArrayList<>();
        spawnTimer = new Timer(0.2F);
        lastTarget = new Point(-999.0F, -999.0F);
        targetPoint = new Point(-999.0F, -999.0F);
        initialTarget = new Point(targetPoint);
        endVelocity = new Point();
        BitmapCacher.loadTableFormation();
        exitSkeleton = new SpineSkeleton(this, BitmapCacher.tableFormationSkeleton);
        exitStartPosition = new Point();
        customerType = -1;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Always reports itself inside any rectangle.
        return true;
    }

    @Override
    public boolean countAsWaveObject() {
        // Not counted as a wave object.
        return false;
    }

    @Override
    public void delayedUpdate() {}

    @Override
    public void resetGameObject() {}
}
