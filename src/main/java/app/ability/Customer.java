/*
 * Drives a Spine-animated helper that walks between cooking pots, food sources, café tables and a
 * dustbin, carrying one FoodOrder in its left hand. setGoal stores a destination, and
 * updateMovement turns it into grid-path waypoints from the level's PathFinder. moveTowardGoal
 * steps the position toward the current waypoint, and notifyArrived hands control to the target
 * entity once the goal is reached. attachTo, resetToPlayer, dropItem and reset switch both the
 * destination and the walk animation set between carrying and empty-handed variants. In test mode
 * updateSearch replaces the state machine and picks orders from seated customers by itself.
 */
package app.ability;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.EntityFactory;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.ObjectTypes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Renderer;
import app.entities.PathEntity;
import app.flow.GameFlow;
import app.level.LevelManager;
import pathfinding.PathFinder;
import pathfinding.PathNode;
import tutorial.CafeTable;
import tutorial.CookingPot;
import tutorial.Dustbin;
import tutorial.FoodItem;
import tutorial.FoodOrder;
import tutorial.FoodProducer;
import tutorial.FoodSlots;
import tutorial.SeatedCustomer;
import util.ObjectList;

public class Customer extends Entity {
    public Point cookPosition = new Point();
    /**
     * Shared by every instance and overwritten on each update with the scale of whichever customer
     * updated last.
     */
    public static float currentScale = 1f;
    public static boolean testMode = false;
    /**
     * State codes held in state; update runs a separate branch for each, and each value is
     * distinct.
     */
    public static int stateScan = 1;
    public static int stateWait = 2;
    public static int stateMoveToTarget = 3;
    public static int stateHold = 4;
    public static int stateFollow = 5;
    /**
     * These animation ids are static, so applyScoreLevels and loadDefaultStats change the walk set
     * for all customers at once.
     */
    public static int animSideWalk;
    public static int animDownWalk;
    public static int animIdle;
    public static int animUpWalk;
    /**
     * Entity that receives the arrival event in notifyArrived; when null, arriving in the wait
     * state starts scanning instead.
     */
    public GameEntity target;

    /**
     * The order carried in the left hand; update and updateSearch move it to the hand bone each
     * frame, and paint draws it after the skeleton.
     */
    public FoodOrder linkedItem;
    public int state;
    /**
     * Reusable list that updateSearch clears and rebuilds each time it chooses the next order.
     */
    public ObjectList candidateItems = new ObjectList();
    /**
     * Scratch point that the table's findPosition fills in attachTo and that then becomes the
     * goal, so it does not stay at the spawn point.
     */
    public final Point homePosition;
    /**
     * Table chosen in attachTo for delivery; resetToPlayer clears it when the item goes to the
     * dustbin.
     */
    public CafeTable pendingTarget;
    /**
     * Order selected in test mode; while null, updateSearch chooses one before it moves.
     */
    public FoodOrder nextItem;
    /**
     * Position at the last walk-animation change, which updateAnimation measures against before
     * switching direction.
     */
    public float lastX, lastY;

    // ──────────────── Pathfinding Vars ────────────────
    public Point lastTarget;
    /**
     * Point actually steered toward; updateMovement computes it and moveTowardGoal consumes it on
     * the following frame.
     */
    public Point finalTarget;
    /**
     * Index of the path node being walked to; it restarts at 1, so the first node of each path is
     * skipped.
     */
    public int pathIndex;
    /**
     * Requested destination; (-1,-1) means no goal and suppresses path searches.
     */
    public Point goalPos;
    public Bone leftHandBone;
    // ──────────────────────────────────────────────────────

    public Customer(Point loc) {
        super(375);
        this.position.set(loc);
        animation = new SpineAnimation(this, GameAssets.assistantSkeleton);
        homePosition = new Point();
        lastTarget = new Point();
        finalTarget = new Point();
        goalPos = new Point();
        leftHandBone = animation.spine.skeleton.findBone("left1");

        // reset reads the home pot's target bone from FoodSlots, so a pot slot must already be
        // registered; it also sets the initial wait state and goal.
        reset();

        // Spawns the same two effects that onExit uses, at the starting position.
        VFX.createVFX(VFX.CUSTOMER_EXIT_1, position.x, position.y, false, 1, this);
        VFX.createVFX(VFX.CUSTOMER_EXIT_2, position.x, position.y, false, 1, this);
        feetBone = animation.spine.skeleton.findBone("feet");
        // Float.parseFloat accepts the trailing f suffix, so this yields a 0.1 second crossfade.
        setMixDuration("0.1f");
    }

    /**
     * Sets the same crossfade for every ordered pair of animations, each with itself included;
     * four animations give 16 setMix calls.
     */
    private void setMixDuration(String val) {
        float mixDuration = Float.parseFloat(val);
        Array<Animation> animations = animation.spine.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation currentAnim = animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                Animation nextAnim = animations.get(j);
                animation.spine.setMix(currentAnim, nextAnim, mixDuration);
            }
        }
    }




    /**
     * A new path is searched only when goalPos differs from lastTarget and is not (-1,-1).
     * lastTarget is updated before the search, so a search that throws is printed and not repeated
     * until the goal changes. Waypoints are node positions shifted 80 units in y. Within isNear of
     * the last node, or when standing in the goal cell, the goal is cleared to (-1,-1) and
     * notifyArrived runs.
     */
    private void updateMovement() {
        finalTarget.set(goalPos);
        PathEntity path = GameFlow.getActiveLevel().pathEntity;
        if (path != null) {
            int currentIdx = path.getCellIndex(position.x, position.y);
            int goalIdx = path.getCellIndex(goalPos.x, goalPos.y);

            // Recalculate only when goal changes
            if (hasGoalChanged() && hasGoal()) {
                lastTarget.x = goalPos.x;
                lastTarget.y = goalPos.y;

                pathIndex = 1;
                try {
                    PathFinder pf = path.cellGrid;
                    currentPathV2 = pf.findPath(
                            currentPathV2,
                            pf.nodes[currentIdx],
                            pf.nodes[goalIdx]
                    );
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Standing in the same grid cell as the goal means path nodes are ignored and the
            // customer steers straight at goalPos.
            boolean reached = (currentIdx == goalIdx);
            if (currentPathV2 != null && currentPathV2.size() > 0 && !reached) {
                // Once within 100 units of the current node, it advances to the next one. The
                // index can reach the last node but never pass it, because this branch requires it
                // to be below size-1.
                if (pathIndex < currentPathV2.size() - 1) {
                    PathNode node = (PathNode) currentPathV2.get(pathIndex);
                    finalTarget.set(node.x, node.y + 80);
                    if (isNear(finalTarget.x, finalTarget.y)) {
                        pathIndex++;
                        node = (PathNode) currentPathV2.get(pathIndex);
                        finalTarget.set(node.x, node.y + 80);
                    }
                } else if (pathIndex == currentPathV2.size()-1) {
                    PathNode node = (PathNode) currentPathV2.get(pathIndex);
                    finalTarget.set(node.x, node.y + 80);
                    if (isNear(finalTarget.x, finalTarget.y)) {
                        goalPos.x = -1;
                        goalPos.y = -1;
                        pathIndex = 1;
                        currentPathV2.clear();
                        notifyArrived();
                    }
                }
            } else {
                // With no path, or already in the goal cell, finalTarget is goalPos itself.
                finalTarget.set(goalPos);
                if (isNear(finalTarget.x, finalTarget.y)) {
                    goalPos.x = -1;
                    goalPos.y = -1;
                    pathIndex = 1;
                    currentPathV2.clear();
                    notifyArrived();
                }
            }
        }
    }

    /**
     * Builds a customer and registers it through EntityFactory with the MapLoader instance.
     */
    public static Customer create(Point loc) {
        Customer obj = new Customer(loc);
        EntityFactory.addEntity(MapLoader.getInstance(), obj, null);
        return obj;
    }

    @Override
    public void animationEvent(int type, float duration, String name) {
    }

    @Override
    public void animationStateComplete(int id) {
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Draw order is the level's base plus the feet y divided by 1000; base 5 with feet at y 600
     * gives 5.6, so larger y values sort later. It falls back to bottom when the skeleton has no
     * feet bone.
     */
    @Override
    public void setDrawOrderAccToBottom() {
        baseDrawOrder = GameFlow.getActiveLevel().baseDrawOrder;
        float baseY = bottom;
        if (feetBone != null) {
            baseY = feetBone.getWorldY();
        }
        drawOrder = baseDrawOrder + baseY / 1000f;
    }
    private float getNearSpeed() {
        return Player.runSpeedX;
    }

    private float getFarSpeed() {
        return Player.runSpeedXY;
    }

    private float getMidSpeed() {
        return Player.runSpeedY;
    }

    /**
     * An axis-aligned heading moves x and y at Player's separate x and y run speeds; any other
     * heading moves both axes at runSpeedXY. It steps toward the finalTarget set by the previous
     * updateMovement call.
     */
    private void moveTowardGoal() {
        if (GameMathUtils.isAxisAligned((float) GameMathUtils.negatedAngle(position.x, position.y, finalTarget.x, finalTarget.y))) {
            position.x = GameMathUtils.moveTowards(position.x, finalTarget.x, getNearSpeed());
            position.y = GameMathUtils.moveTowards(position.y, finalTarget.y, getMidSpeed());
        } else {
            position.x = GameMathUtils.moveTowards(position.x, finalTarget.x, getFarSpeed());
            position.y = GameMathUtils.moveTowards(position.y, finalTarget.y, getFarSpeed());
        }
    }


    @Override
    public void update() {
        if (testMode) {
            updateSearch();
        } else {
            // The branches are separate ifs, so when scanForItems switches to stateMoveToTarget
            // here, that branch also runs in the same frame and movement happens twice.
            if (state == stateWait) {
                moveTowardGoal();
                updateMovement();
                scanForItems();
            }
            // The scan state only looks for a pot and does not move.
            if (state == stateScan) scanForItems();
            if (state == stateMoveToTarget) {
                moveTowardGoal();
                updateMovement();
            }
            if (state == stateFollow) {
                moveTowardGoal();
                updateMovement();
                // Follow and hold both pin the carried order to the left hand bone after moving.
                if (linkedItem != null) {
                    linkedItem.position.x = leftHandBone.getWorldX();
                    linkedItem.position.y = leftHandBone.getWorldY();
                }
            }
            if (state == stateHold) {
                moveTowardGoal();
                updateMovement();
                if (linkedItem != null) {
                    linkedItem.position.x = leftHandBone.getWorldX();
                    linkedItem.position.y = leftHandBone.getWorldY();
                }
            }
        }
        // Animation, scale and flip are applied after movement so they reflect this frame's
        // position.
        updateAnimation();
        currentScale = getScaleForY();
        animation.spine.skeleton.setFlipX(facingDirection == -1);
        animation.spine.skeleton.getRootBone().setScale(getScaleX() * currentScale);
        animation.update();
    }
    private boolean hasGoalChanged() {
        return lastTarget.x != goalPos.x || lastTarget.y != goalPos.y;
    }

    /**
     * A goal exists unless both coordinates are -1.
     */
    private boolean hasGoal() {
        return goalPos.x != -1 || goalPos.y != -1;
    }

    /**
     * Scale based on Y position in scene.
     */
    private float getScaleForY() {
        float scale;
        if (position.y < LevelManager.getCameraCenterY()) {
            scale = 0.95f;
        } else if (position.y > LevelManager.getCameraCenterY() && position.y < LevelManager.getCameraBottom()) {
            float bottomCh = LevelManager.getCameraBottom() - LevelManager.getCameraCenterY();
            float currentCh = position.y - LevelManager.getCameraCenterY();
            // Linear from 0.95 at the camera center y to 1.3 at the camera bottom; with center 400
            // and bottom 800, y 600 gives 0.95 + 0.35 × 0.5 = 1.125.
            scale = 0.95f + 0.34999996f * (currentCh / bottomCh);
        } else if (position.y > LevelManager.getCameraBottom()) {
            scale = 1.3f;
        } else {
            // A y exactly at the camera center or exactly at the camera bottom reaches this branch
            // and gets 0.95.
            scale = 0.95f;
        }
        return scale;
    }

    /**
     * Idle is decided from movement since oldX/oldY, but the walk direction comes from
     * displacement since lastX/lastY. The walk animation changes only after at least 20 units on
     * the dominant axis. For example, 30 units in x and 5 in y picks the side walk facing right.
     * An early return leaves both the animation and lastX/lastY unchanged.
     */
    private void updateAnimation() {
        float dx = position.x - oldX; // movement since last frame
        float dy = position.y - oldY;

        if (dx == 0 && dy == 0) {
            animation.setAnimation(animIdle, false, -1);
        } else {
            dx = position.x - lastX;
            dy = position.y - lastY;

            if (Math.abs(dx) > Math.abs(dy)) {
                if (Math.abs(dx) < 20) return;

                facingDirection = dx > 0 ? 1 : -1;
                animation.setAnimation(animSideWalk, false, -1);
                lastX = position.x;
                lastY = position.y;
            } else {
                if (Math.abs(dy) < 20) return;
                // Negative dy selects the up walk; positive dy selects the down walk.
                if (dy < 0) {
                    animation.setAnimation(animUpWalk, false, -1);
                    lastX = position.x;
                    lastY = position.y;
                } else {
                    animation.setAnimation(animDownWalk, false, -1);
                    lastX = position.x;
                    lastY = position.y;
                }
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        Renderer.drawSkeleton(polygonSpriteBatch, animation.spine.skeleton, point);
        // The carried order is drawn after the skeleton so it appears over it.
        if (linkedItem != null) linkedItem.drawFood(polygonSpriteBatch, point);
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Every pot whose animation name is non-null sets the goal and the loop keeps going, so the
     * last such pot in slot order wins; with none, the state is unchanged.
     */
    public final void scanForItems() {
        ObjectList deeds = FoodSlots.slots;
        for (int i = 0; i < deeds.size(); i++) {
            CookingPot deed = (CookingPot) deeds.get(i);
            String temp = deed.getAnimationName();
            if (temp != null) {
                state = stateMoveToTarget;
                target = deed;
                setGoal(GameMathUtils.worldOffsetX(deed.targetBone.getWorldX()),
                        GameMathUtils.worldOffsetY(deed.targetBone.getWorldY()));
            }
        }
    }

    public FoodOrder getLinkedItem() {
        return linkedItem;
    }

    /**
     * Clears the table, then heads for the dustbin in follow state with the carrying animations.
     */
    public void resetToPlayer() {
        pendingTarget = null;
        target = Dustbin.getInstance();
        setGoal(Dustbin.getInstance().position.x,Dustbin.getInstance().position.y);
        applyScoreLevels();
        state = stateFollow;
    }

    /** proximity check */
    public boolean isNear(float x, float y) {
        // Each axis is tested separately against 100, giving a square rather than a circle;
        // offsets of (90, 90) count as near.
        float d1 = Math.abs(this.position.x - x);
        float d2 = Math.abs(this.position.y - y);
        float thresh = 100;
        return d1 <= thresh && d2 <= thresh;
    }

    /**
     * Compares food names, not identity, so any order for the same food matches.
     */
    public final boolean isLinked(FoodOrder item) {
        if (linkedItem != null && linkedItem.food.name.equals(item.food.name)) return true;
        return false;
    }

    /**
     * Sends event 633 to the target; with no target in the wait state, which is the case after
     * reset, the customer starts scanning.
     */
    public final void notifyArrived() {
        if (target != null) {
            target.onExternalEvent(633, this);
        } else if (state == stateWait) {
            setStateScan();
        }
    }


    public void attachTo(FoodOrder item) {
        linkedItem = item;
        state = stateHold;
        // In test mode only the animations change; updateSearch chooses the destination.
        if (testMode) {
            applyScoreLevels();
            return;
        }

        // The first seated customer with a state-7 order of the same food name wins. Its table
        // becomes the target, and findPosition writes the standing point into homePosition. With
        // no match, resetToPlayer sends the item to the dustbin.
        ObjectList seated = SeatedCustomer.seatedCustomers;
        for (int i = 0; i < seated.size(); i++) {
            SeatedCustomer c = (SeatedCustomer) seated.get(i);
            ObjectList orders = c.orderItems;
            for (int j = 0; j < orders.size(); j++) {
                FoodOrder order = (FoodOrder) orders.get(j);
                if (order.state == 7) {
                    if (isLinked(order)) {
                        pendingTarget = c.table;
                        pendingTarget.findPosition(homePosition, position);
                        target = pendingTarget;
                        setGoal(homePosition.x, homePosition.y);
                        applyScoreLevels();
                        return;
                    }
                }
            }
        }
        resetToPlayer();
    }

    /**
     * Test-mode driver, run instead of the state machine. When holding an item, it walks to the
     * table of the customer for nextItem, or removes the item if no such customer is found.
     */
    public void updateSearch() {
        if (linkedItem != null) {
            linkedItem.position.x = leftHandBone.getWorldX();
            linkedItem.position.y = leftHandBone.getWorldY();
            SeatedCustomer customer = SeatedCustomer.findCustomer(nextItem);
            if (customer != null) {
                customer.table.findPosition(cookPosition, position);
                target = customer.table;
                setGoal(cookPosition.x, cookPosition.y);
                moveTowardGoal();
                updateMovement();
            } else {
                nextItem = null;
                linkedItem.setRemove(true);
                linkedItem = null;
                return;
            }

            return;
        }


        // Collects unique orders in state 1 or 7 from every seated customer. linkedItem is null
        // here, so isLinked is false and the first candidate is chosen. Selecting takes a frame of
        // its own, since it returns without moving.
        if (nextItem == null) {
            candidateItems.clear();
            ObjectList allCustomers = SeatedCustomer.seatedCustomers;
            for (int i = 0; i < allCustomers.size(); i++) {
                SeatedCustomer cust = (SeatedCustomer) allCustomers.get(i);
                ObjectList orders = cust.orderItems;
                for (int j = 0; j < orders.size(); j++) {
                    FoodOrder order = (FoodOrder) orders.get(j);
                    if ((order.state == 1 || order.state == 7)
                            && !candidateItems.contains(order)) {
                        candidateItems.add(order);
                    }
                }
            }
            if (candidateItems.size() > 0) {
                for (int i = 0; i < candidateItems.size(); i++) {
                    if (!isLinked((FoodOrder) candidateItems.get(i))) {
                        nextItem = (FoodOrder) candidateItems.get(i);
                        return;
                    }
                }
            }
            return;
        }

        // The destination is chosen in priority order: a FoodItem with that name, then a producer
        // of it, then a pot currently showing it, then the customer's table for "cook" food. If
        // nothing matches, the previous goal stays.
        FoodItem item = FoodItem.findByName(nextItem.food.name);
        if (item != null) {
            item.getTargetPosition(cookPosition);
            target = item;
            setGoal(cookPosition.x,cookPosition.y);
        } else {
            FoodProducer producer = FoodProducer.findByFood(nextItem.food.name);
            if (producer != null) {
                producer.writeTouchPos(cookPosition);
                target = producer;
                setGoal(cookPosition.x,cookPosition.y);
            } else {
                ObjectList deeds = FoodSlots.slots;
                for (int i = 0; i < deeds.size(); i++) {
                    CookingPot deed = (CookingPot) deeds.get(i);
                    String touchName = deed.getAnimationName();
                    // This branch moves and returns at once, skipping the shared move at the end
                    // of the method.
                    if (touchName != null && touchName.equals(nextItem.food.name)){
                        target = deed;
                        setGoal(GameMathUtils.worldOffsetX(deed.targetBone.getWorldX()),
                                GameMathUtils.worldOffsetY(deed.targetBone.getWorldY()));
                        moveTowardGoal();
                        updateMovement();
                        return;
                    }
                }

                if (nextItem.food.type.equals("cook")) {
                    SeatedCustomer cok = SeatedCustomer.findCustomer(nextItem);
                    if (cok != null) {
                        cok.table.findPosition(cookPosition, position);
                        target = cok.table;
                        setGoal(cookPosition.x,cookPosition.y);
                    }
                }
            }
        }
        moveTowardGoal();
        updateMovement();
    }



    /**
     * Removes the order and clears both references; reset then sends the customer back to its home
     * pot in wait state with the empty-handed animations.
     */
    public void dropItem(FoodOrder item) {
        item.setRemove(true);
        linkedItem = null;
        nextItem = null;
        reset();
    }

    public final void setGoal(float x, float y) {
        goalPos.x = x;
        goalPos.y = y;
    }

    /**
     * Swaps the static walk ids to the carrying variants and leaves idle unchanged.
     */
    public void applyScoreLevels() {
        animSideWalk = ObjectTypes.CustomerAnims.carrySide;
        animDownWalk = ObjectTypes.CustomerAnims.carryDown;
        animUpWalk = ObjectTypes.CustomerAnims.carryUp;
    }

    /**
     * The home pot is the only slot when one exists and the second slot when two exist.
     */
    public final void reset() {
        state = stateWait;
        CookingPot home = null;
        if(FoodSlots.slots.size()==1){
            home = (CookingPot)FoodSlots.slots.get(0);
        }

        if(FoodSlots.slots.size()==2){
             home = (CookingPot)FoodSlots.slots.get(1);
        }
        setGoal(GameMathUtils.worldOffsetX(home.targetBone.getWorldX()),
                GameMathUtils.worldOffsetY(home.targetBone.getWorldY()));
        target = null;
        loadDefaultStats();
    }

    /**
     * Restores the empty-handed walk and idle ids.
     */
    public void loadDefaultStats() {
        animSideWalk = ObjectTypes.CustomerAnims.walkSide;
        animDownWalk = ObjectTypes.CustomerAnims.walkDown;
        animUpWalk = ObjectTypes.CustomerAnims.walkUp;
        animIdle = ObjectTypes.CustomerAnims.idle;
    }

    public void setStateScan() {
        state = stateScan;
    }

    /**
     * Spawns the exit effects and removes the customer; a carried "cook" item is returned to
     * Player before its order is removed.
     */
    public void onExit() {
        VFX.createVFX(VFX.CUSTOMER_EXIT_1, position.x, position.y, false, 1, this);
        VFX.createVFX(VFX.CUSTOMER_EXIT_2, position.x, position.y, false, 1, this);
        setRemove(true);
        if (linkedItem != null) {
            if (linkedItem.food.type.equals("cook")) {
                GameFlow.getActiveLevel();
                Player.returnUnusedItem(linkedItem, GameFlow.getActiveLevel());
            }
            linkedItem.setRemove(true);
        }
    }

    /**
     * Delegates to dropItem with the carried order.
     */
    public void releaseHeld() {
        dropItem(linkedItem);
    }
}
