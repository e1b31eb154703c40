/*
 * Drives a helper character in the cafe that walks a path grid between chef slots, food and drink
 * containers, customer tables and the dust bin, holding at most one food order at a time. Each
 * frame, update picks a mode: when the static chefControlled flag is set, updateAssistTask chooses
 * a waiting order and its source; otherwise the STATE_ codes decide which steps run. Movement is
 * split three ways. setDestination only records a goal, moveTowardDestination steps toward
 * moveTarget, and followPath turns the goal into path nodes and calls onArrived at the end. The
 * animation indices are static, so setCarryAnimations and setDefaultAnimations change them for
 * every instance.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeDrinkContainer;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.cafe.ChefTable;
import com.taltavik.newgameproject.cafe.ChefTableSlot;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerAssistant extends GameObject {
    /**
     * State codes compared against state in update. Seeking only scans chef slots, while the other
     * states also move along the path each frame.
     */
    public static int STATE_SEEK_SLOT = 1;
    public static int STATE_WALK_TO_SLOT = 2;
    public static int STATE_CARRY_ORDER = 3;
    public static int STATE_DELIVER_ORDER = 4;
    public static int STATE_RETURN_TO_BIN = 5;

    /**
     * Last value from getDepthScale; static, so it holds whichever assistant updated last.
     */
    public static float depthScale = 1.0f;
    /**
     * Animation indices read by updateAnimation, swapped between the empty-hand and both-hands
     * sets; animationIdle is only set by setDefaultAnimations.
     */
    public static int animationWalkSide;
    public static int animationWalkUp;
    public static int animationIdle;
    public static int animationWalkDown;

    /**
     * Selects the mode in update: true runs updateAssistTask, false runs the state blocks;
     * assignOrder also branches on it.
     */
    public static boolean chefControlled;

    public int state;
    /**
     * Entity notified by onArrived when a walk ends; null means the walk was only back to a chef
     * slot.
     */
    public GameEntity target;
    /**
     * Index of the path node being steered to; reset to 1 for each new path and after arrival, so
     * node 0 of a path is never a move target.
     */
    public int pathIndex;
    public CafeFoodOrder heldOrder;
    public CafeTable targetTable;
    /**
     * Order chosen in chef-controlled mode and walked toward; kept until removeOrder or until its
     * customer can no longer be found.
     */
    public CafeFoodOrder pendingOrder;
    /**
     * Position where a walk animation was last chosen; updateAnimation changes animation only
     * after moving 20 units from here.
     */
    public float lastAnimX;
    public float lastAnimY;
    /**
     * Scratch list refilled by updateAssistTask with the serving customers' orders in state 1 or
     * 7, without duplicates.
     */
    public ArrayList claimedOrders = new ArrayList();
    /**
     * Reused output point for computeTargetPoint, getDrawPosition and copyPositionTo.
     */
    public Point slotPoint = new Point();
    public final Point tablePoint;
    /**
     * Destination the current path was searched for; hasTargetChanged compares against it so the
     * search runs once per new goal.
     */
    public Point previousTarget;
    /**
     * Point moveTowardDestination steps toward: either a path node or the destination itself.
     */
    public Point moveTarget;
    /**
     * Final goal of the walk; (-1, -1) marks that none is set.
     */
    public Point destination;
    /**
     * Bone "left1", whose world position is copied to the held order each frame so the order
     * follows the hand.
     */
    public Bone leftHandBone;

    /**
     * Needs ChefTable.chefSlots to be filled, since resetToChefSlot reads a slot bone for the
     * first destination.
     */
    public PlayerAssistant(Point spawnPoint) {
        super(375);
        position.set(spawnPoint);
        animation = new SkeletonAnimation(this, BitmapCacher.assistantSkeleton);
        tablePoint = new Point();
        previousTarget = new Point();
        moveTarget = new Point();
        destination = new Point();
        leftHandBone = animation.spineSkeleton.skeleton.findBone("left1");
        // Starts in the walk-to-slot state with a chef slot as destination and default animations
        // before the first update.
        resetToChefSlot();
        VFX.createVFX(VFX.CUSTOMER_EXIT_1, position.x, position.y, false, 1, this);
        VFX.createVFX(VFX.CUSTOMER_EXIT_2, position.x, position.y, false, 1, this);
        feetBone = this.animation.spineSkeleton.skeleton.findBone("feet");
        // A 0.1 second crossfade between every pair of animations keeps direction changes from
        // snapping.
        setAnimationMixes("0.1f");
    }

    /**
     * Parses the duration text once and registers it for every ordered pair of the skeleton's
     * animations, each animation paired with itself included; n animations give n*n setMix calls.
     */
    private void setAnimationMixes(String duration) {
        float mixDuration = Float.parseFloat(duration);
        Array animations = animation.spineSkeleton.skeleton.getData().getAnimations();
        for(int i = 0; i < animations.size; ++i) {
            Animation from = (Animation)animations.get(i);
            for(int j = 0; j < animations.size; ++j) {
                Animation to = (Animation)animations.get(j);
                animation.spineSkeleton.setMix(from, to, mixDuration);
            }
        }
    }

    /**
     * Runs each frame after moveTowardDestination. Does nothing more than reset moveTarget when
     * the player has no pathDecoration.
     */
    private void followPath() {
        this.moveTarget.set(this.destination);
        DecorationPolygonMoving pathDecoration = GamePlayInfo.getPlayer().pathDecoration;
        if (pathDecoration != null) {
            // Grid cells of the current position and of the goal; the same cell means the goal is
            // steered to directly.
            int startNodeIndex = pathDecoration.getCellIndex(this.position.x, this.position.y);
            int endNodeIndex = pathDecoration.getCellIndex(this.destination.x, this.destination.y);
            // Searching only when the goal moved and exists keeps the path search from running
            // every frame.
            if (this.hasTargetChanged() && this.hasDestination()) {
                this.previousTarget.x = this.destination.x;
                this.previousTarget.y = this.destination.y;
                this.pathIndex = 1;
                try {
                    this.currentPathV2 = pathDecoration.pathFinder.findPath(this.currentPathV2, pathDecoration.pathFinder.nodes[startNodeIndex], pathDecoration.pathFinder.nodes[endNodeIndex]);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
            boolean sameCell = startNodeIndex == endNodeIndex;
            // With no path, an empty path or both points in one cell, the assistant heads straight
            // for the destination.
            if(currentPathV2 == null || currentPathV2.size() <=0 ||sameCell){
                this.moveTarget.set(this.destination);
                // Arrival clears the destination to (-1, -1), so hasDestination turns false, no
                // new search starts and onArrived runs once.
                if (this.isNear(this.moveTarget.x, this.moveTarget.y)) {
                    this.destination.x = -1.0F;
                    this.destination.y = -1.0F;
                    this.pathIndex = 1;
                    this.currentPathV2.clear();
                    onArrived();
                }
            }else {
                // Before the last node, steer to the node shifted 80 in y; once near it, advance
                // pathIndex and aim at the next node in the same frame. For a 4-node path the
                // index runs 1, 2, then 3, where the branch below takes over.
                if (this.pathIndex < this.currentPathV2.size() - 1) {
                    NodeV2 currentNode = (NodeV2) this.currentPathV2.get(this.pathIndex);
                    this.moveTarget.set(currentNode.x, currentNode.y + 80);
                    if (this.isNear(this.moveTarget.x, this.moveTarget.y)) {
                        ++this.pathIndex;
                        NodeV2 nextNode = (NodeV2) this.currentPathV2.get(this.pathIndex);
                        this.moveTarget.set(nextNode.x, nextNode.y + 80);
                    }
                } else if (this.pathIndex == this.currentPathV2.size() - 1) {
                    NodeV2 currentNode = (NodeV2) this.currentPathV2.get(this.pathIndex);
                    this.moveTarget.set(currentNode.x, currentNode.y + 80);
                    if (this.isNear(this.moveTarget.x, this.moveTarget.y)) {
                        this.destination.x = -1.0F;
                        this.destination.y = -1.0F;
                        this.pathIndex = 1;
                        this.currentPathV2.clear();
                        onArrived();
                    }
                }
            }
        }
    }

    /**
     * Builds an assistant at pos and adds it to the PolygonMap instance's entity list.
     */
    public static PlayerAssistant spawn(Point pos) {
        PlayerAssistant assistant = new PlayerAssistant(pos);
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), assistant, null);
        return assistant;
    }

    /**
     * Speeds are the Player's run speeds, so the assistant keeps the player's pace.
     */
    private float getSlowSpeedX() {
        return Player.RUN_SPEED_X;
    }

    private float getFastSpeed() {
        return Player.RUN_SPEED_XY;
    }

    private float getSlowSpeedY() {
        return Player.RUN_SPEED_Y;
    }

    /**
     * Moves each axis toward moveTarget by at most one speed per call. Axis-aligned angles, as
     * judged by Utility.isAxisAligned, use the separate X and Y speeds, and any other angle uses
     * RUN_SPEED_XY on both axes.
     */
    private void moveTowardDestination() {
        float angle = (float)Utility.angleBetweenDegrees(this.position.x, this.position.y, this.moveTarget.x, this.moveTarget.y);
        if (Utility.isAxisAligned(angle)) {
            this.position.x = Utility.moveTowards(this.position.x, this.moveTarget.x, this.getSlowSpeedX());
            this.position.y = Utility.moveTowards(this.position.y, this.moveTarget.y, this.getSlowSpeedY());
        } else {
            this.position.x = Utility.moveTowards(this.position.x, this.moveTarget.x, this.getFastSpeed());
            this.position.y = Utility.moveTowards(this.position.y, this.moveTarget.y, this.getFastSpeed());
        }

    }

    private boolean hasTargetChanged() {
        return this.previousTarget.x != this.destination.x || this.previousTarget.y != this.destination.y;
    }

    /**
     * Only the exact point (-1, -1) counts as no destination; a point with a single -1 coordinate
     * still counts.
     */
    private boolean hasDestination() {
        return 	this.destination.x != -1 || this.destination.y != -1;
    }

    // Scales the assistant between 0.95 and 1.3 depending on its height on screen
    private float getDepthScale() {
        if (this.position.y < CameraController.getMinY()) {
            return 0.95F;
        }
        if (this.position.y > CameraController.getMinY() && this.position.y < CameraController.getMaxY()) {
            // Example: camera min 0, max 1000 and y 500 give progress 0.5 and scale 0.95 + 0.35 *
            // 0.5 = 1.125.
            float range = CameraController.getMaxY() - CameraController.getMinY();
            float progress = (this.position.y - CameraController.getMinY()) / range;
            return 0.95F + 0.34999996F * progress;
        }
        // Exactly at min or max y neither range test matches, so both boundaries fall through to
        // 0.95.
        return this.position.y > CameraController.getMaxY() ? 1.3F : 0.95F;
    }

    /**
     * Idle when the position did not change since the last frame. Otherwise the walk animation is
     * chosen by the larger axis of movement since lastAnimX/lastAnimY.
     */
    private void updateAnimation() {
        float diffX = this.position.x - this.oldX;
        float diffY = this.position.y - this.oldY;
        if (diffX == 0.0F && diffY == 0.0F) {
            this.animation.setAnimation(animationIdle, false, -1);
        }else{
            diffX = this.position.x - this.lastAnimX;
            diffY = this.position.y - this.lastAnimY;
            float absX = Math.abs(diffX);
            float absY = Math.abs(diffY);
            // Example: from lastAnim (0,0) to (25,10) picks the side walk facing right; to (5,-15)
            // it returns early since 15 < 20, keeping the current animation.
            if (absX > absY) {
                if (absX < 20.0F) {
                    return;
                }
                if (diffX > 0.0F) {
                    // facingDirection is read in update to flip the skeleton.
                    this.facingDirection = 1;
                } else {
                    this.facingDirection = -1;
                }

                this.animation.setAnimation(animationWalkSide, false, -1);
                this.lastAnimX = this.position.x;
                this.lastAnimY = this.position.y;
            } else {
                if (absY < 20.0F) {
                    return;
                }

                // Falling y picks the walk-down animation, rising y picks walk-up.
                if (diffY < 0.0F) {
                    this.animation.setAnimation(animationWalkDown, false, -1);
                    this.lastAnimX = this.position.x;
                    this.lastAnimY = this.position.y;
                } else {
                    this.animation.setAnimation(animationWalkUp, false, -1);
                    this.lastAnimX = this.position.x;
                    this.lastAnimY = this.position.y;
                }
            }
        }

    }

    /**
     * Each chef slot holding a food name switches to carrying and targets that slot; the loop does
     * not stop, so the last such slot wins.
     */
    public final void findReadySlots() {
        ArrayList slots = ChefTable.chefSlots;
        for(int i = 0; i < slots.size(); ++i) {
            ChefTableSlot slot = (ChefTableSlot)slots.get(i);
            if (slot.getFoodName() != null) {
                this.state = STATE_CARRY_ORDER;
                this.target = slot;
                setDestination(Utility.screenOffsetX(slot.touchBone.getWorldX()), Utility.screenOffsetY(slot.touchBone.getWorldY()));
            }
        }
    }

    public CafeFoodOrder getHeldOrder() {
        return this.heldOrder;
    }

    /**
     * Clears any table target and walks to the dust bin with carry animations; arrival is reported
     * to the bin through onArrived.
     */
    public void goToDustBin() {
        this.targetTable = null;
        this.target = CafeDustBin.getInstance();
        setDestination(CafeDustBin.getInstance().position.x, CafeDustBin.getInstance().position.y);
        setCarryAnimations();
        state = STATE_RETURN_TO_BIN;
    }

    /**
     * Square test on both axes, so a point 100 away in x and in y still counts as near.
     */
    public boolean isNear(float targetX, float targetY) {
        return Math.abs(position.x - targetX) <= 100.0F && Math.abs(position.y - targetY) <= 100.0F;
    }

    /**
     * Compares dish names, so two different orders for the same dish match; false when nothing is
     * held.
     */
    public final boolean hasSameDish(CafeFoodOrder order) {
        return this.heldOrder != null && this.heldOrder.info.name.equals(order.info.name);
    }

    /**
     * Called by followPath on arrival. With a target, code 633 goes to it with this assistant as
     * sender; with no target, a walk back to a chef slot turns into seeking.
     */
    public final void onArrived() {
        if (target != null) {
            // tell the target the assistant has arrived
            target.onExternalEvent(633, this);
        } else if (state == STATE_WALK_TO_SLOT) {
            setSeekingState();
        }
    }

    /**
     * In chef-controlled mode only the carry animations change, since updateAssistTask does the
     * steering. Otherwise the first serving customer with a state-7 order for the same dish
     * receives the delivery, and with no match the dish goes to the dust bin.
     */
    public void assignOrder(CafeFoodOrder order) {
        heldOrder = order;
        state = STATE_DELIVER_ORDER;
        if (chefControlled) {
            setCarryAnimations();
        } else {
            ArrayList customers = CafeCustomer.servingCustomers;
            for(int i = 0; i < customers.size(); ++i) {
                CafeCustomer customer = (CafeCustomer)customers.get(i);
                ArrayList orders = customer.foodOrders;
                for(int j = 0; j < orders.size(); ++j) {
                    CafeFoodOrder foodOrder = (CafeFoodOrder)orders.get(j);
                    if (foodOrder.state == 7 && hasSameDish(foodOrder)) {
                        targetTable = customer.table;
                        // tablePoint receives an approach point computed from the table and the
                        // current position.
                        targetTable.computeTargetPoint(tablePoint, position);
                        target = targetTable;
                        setDestination(tablePoint.x, tablePoint.y);
                        setCarryAnimations();
                        return;
                    }
                }
            }
            goToDustBin();
        }
    }

    /**
     * Chef-controlled step, run each frame in one of three branches: carry the held order to its
     * customer's table, pick a pendingOrder when nothing is held or pending, or walk to the
     * pending order's source.
     */
    public void updateAssistTask() {
        if (this.heldOrder != null) {
            this.heldOrder.position.x = this.leftHandBone.getWorldX();
            this.heldOrder.position.y = this.leftHandBone.getWorldY();
            // The customer is looked up from pendingOrder, not heldOrder; without one the held
            // order is removed and both fields cleared.
            CafeCustomer matchedCustomer = CafeCustomer.getCustomerForOrder(this.pendingOrder);
            if (matchedCustomer == null) {
                this.pendingOrder = null;
                this.heldOrder.setRemove(true);
                this.heldOrder = null;
            } else {
                matchedCustomer.table.computeTargetPoint(this.slotPoint, this.position);
                this.target = matchedCustomer.table;
                this.setDestination(this.slotPoint.x, this.slotPoint.y);
                this.moveTowardDestination();
                this.followPath();
            }
        } else if (this.pendingOrder == null) {
            // Rebuilt from scratch on each call.
            this.claimedOrders.clear();
            ArrayList customers = CafeCustomer.servingCustomers;
            int i;
            int j;
            for(i = 0; i < customers.size(); ++i) {
                CafeCustomer customer = (CafeCustomer)customers.get(i);
                ArrayList orders = customer.foodOrders;
                for(j = 0; j < orders.size(); ++j) {
                    CafeFoodOrder foodOrder = (CafeFoodOrder)orders.get(j);
                    if ((foodOrder.state == 1 || foodOrder.state == 7) && !this.claimedOrders.contains(foodOrder)) {
                        this.claimedOrders.add(foodOrder);
                    }
                }
            }

            // heldOrder is null in this branch, so hasSameDish is always false and the first
            // collected order is chosen.
            if (this.claimedOrders.size() > 0) {
                for(i = 0; i < this.claimedOrders.size(); ++i) {
                    if (!hasSameDish((CafeFoodOrder)this.claimedOrders.get(i))) {
                        this.pendingOrder = (CafeFoodOrder)this.claimedOrders.get(i);
                        break;
                    }
                }
            }
        } else {
            // Sources are tried in order: food container, drink container, a chef slot showing the
            // dish, then for a "cook" dish with no slot the customer's table. If none applies, the
            // earlier destination is kept.
            CafeFoodContainer foodContainer = CafeFoodContainer.findByName(this.pendingOrder.info.name);
            if (foodContainer != null) {
                foodContainer.getDrawPosition(this.slotPoint);
                this.target = foodContainer;
                this.setDestination(this.slotPoint.x, this.slotPoint.y);
            } else {
                CafeDrinkContainer drinkContainer = CafeDrinkContainer.findByFoodName(this.pendingOrder.info.name);
                if (drinkContainer != null) {
                    drinkContainer.copyPositionTo(this.slotPoint);
                    this.target = drinkContainer;
                    this.setDestination(this.slotPoint.x, this.slotPoint.y);
                } else {
                    ArrayList slots = ChefTable.chefSlots;
                    boolean slotFound = false;
                    int i;
                    for(i = 0; i < slots.size(); ++i) {
                        ChefTableSlot slot = (ChefTableSlot)slots.get(i);
                        String foodName = slot.getFoodName();
                        if (foodName != null && foodName.equals(this.pendingOrder.info.name)) {
                            this.target = slot;
                            this.setDestination(Utility.screenOffsetX(slot.touchBone.getWorldX()), Utility.screenOffsetY(slot.touchBone.getWorldY()));
                            slotFound = true;
                            break;
                        }
                    }

                    if (!slotFound && this.pendingOrder.info.texturePath.equals("cook")) {
                        CafeCustomer cookCustomer = CafeCustomer.getCustomerForOrder(this.pendingOrder);
                        if (cookCustomer != null) {
                            cookCustomer.table.computeTargetPoint(this.slotPoint, this.position);
                            this.target = cookCustomer.table;
                            this.setDestination(this.slotPoint.x, this.slotPoint.y);
                        }
                    }
                }
            }

            this.moveTowardDestination();
            this.followPath();
        }
    }

    /**
     * Also returns the assistant to a chef slot with empty-hand animations and no target.
     */
    public void removeOrder(CafeFoodOrder order) {
        order.setRemove(true);
        this.heldOrder = null;
        this.pendingOrder = null;
        this.resetToChefSlot();
    }

    /**
     * Only records the goal; followPath sees the change through hasTargetChanged and searches a
     * new path on its next call.
     */
    public final void setDestination(float x, float y) {
        this.destination.x = x;
        this.destination.y = y;
    }

    /**
     * animationIdle is left as it is, so standing while carrying shows the idle set by
     * setDefaultAnimations.
     */
    public void setCarryAnimations() {
        animationWalkSide = Constants.Player.RUN_SIDE_BOTH_HANDS;
        animationWalkUp = Constants.Player.RUN_UP_BOTH_HANDS;
        animationWalkDown = Constants.Player.RUN_DOWN_BOTH_HANDS;
    }

    /**
     * One chef slot sends the assistant to slot 0, two slots to slot 1. Clearing target makes
     * arrival call setSeekingState if the state is still walk-to-slot.
     */
    public final void resetToChefSlot() {
        state = STATE_WALK_TO_SLOT;
        ChefTableSlot firstSlot= null;
        if(ChefTable.chefSlots.size()==1){
            firstSlot = ((ChefTableSlot)ChefTable.chefSlots.get(0));
        }
        if(ChefTable.chefSlots.size()==2){
            firstSlot = ((ChefTableSlot)ChefTable.chefSlots.get(1));
        }
        setDestination(Utility.screenOffsetX(firstSlot.touchBone.getWorldX()), Utility.screenOffsetY(firstSlot.touchBone.getWorldY()));
        target = null;
        setDefaultAnimations();
    }

    public void setDefaultAnimations() {
        animationWalkSide = Constants.Player.RUN_SIDE_NO_HAND;
        animationWalkUp = Constants.Player.RUN_UP_NO_HAND;
        animationWalkDown = Constants.Player.RUN_DOWN_NO_HAND;
        animationIdle = Constants.Player.IDLE_NO_HAND;
    }

    public void setSeekingState() {
        this.state = STATE_SEEK_SLOT;
    }

    /**
     * Plays the spawn effects again, flags itself for removal and removes any held order; a "cook"
     * order is first passed to Player.discardSurplusFood.
     */
    public void exitAndRemove() {
        VFX.createVFX(VFX.CUSTOMER_EXIT_1, this.position.x, this.position.y, false, 1, this);
        VFX.createVFX(VFX.CUSTOMER_EXIT_2, this.position.x, this.position.y, false, 1, this);
        this.setRemove(true);
        if (this.heldOrder != null) {
            if (this.heldOrder.info.texturePath.equals("cook")) {
                Player.discardSurplusFood(this.heldOrder, GamePlayInfo.getPlayer());
            }

            this.heldOrder.setRemove(true);
        }

    }

    /**
     * Goes through removeOrder, so the assistant also heads back to a chef slot.
     */
    public void releaseHeldOrder() {
        this.removeOrder(this.heldOrder);
    }

    /**
     * The held order is drawn after the skeleton so it appears on top.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        SpineSkeleton.drawAtPoint(batch, this.animation.spineSkeleton.skeleton, cameraOffset);
        if (this.heldOrder != null) {
            this.heldOrder.drawSkeleton(batch, cameraOffset);
        }

    }

    /**
     * Uses the player's base draw order plus feet y (or bottom) / 1000; base 5 with feet at y 420
     * gives 5.42.
     */
    @Override
    public void setDrawOrderAccToBottom() {
        this.baseDrawOrder = GamePlayInfo.getPlayer().baseDrawOrder;
        float bottomY = this.bottom;
        if (this.feetBone != null) {
            bottomY = this.feetBone.getWorldY();
        }
        this.drawOrder = this.baseDrawOrder + bottomY / 1000.0F;
    }

    /**
     * After the mode's movement, animation, depth scale, flip and root scale are always refreshed
     * before the skeleton advances.
     */
    @Override
    public void update() {
        if (chefControlled) {
            updateAssistTask();
        } else {
            if (state == STATE_WALK_TO_SLOT) {
                moveTowardDestination();
                followPath();
                // findReadySlots can switch to carrying here, and the separate carry check below
                // then moves again in the same frame.
                findReadySlots();
            }

            if (state == STATE_SEEK_SLOT) {
                findReadySlots();
            }

            if (state == STATE_CARRY_ORDER) {
                moveTowardDestination();
                followPath();
            }

            if (state == STATE_RETURN_TO_BIN) {
                moveTowardDestination();
                followPath();
                if (heldOrder != null) {
                    heldOrder.position.x = leftHandBone.getWorldX();
                    heldOrder.position.y = leftHandBone.getWorldY();
                }
            }

            if (state == STATE_DELIVER_ORDER) {
                moveTowardDestination();
                followPath();
                if (heldOrder != null) {
                    heldOrder.position.x = leftHandBone.getWorldX();
                    heldOrder.position.y = leftHandBone.getWorldY();
                }
            }
        }

        updateAnimation();
        depthScale = getDepthScale();
        this.animation.spineSkeleton.skeleton.setFlipX(this.facingDirection == -1);
        // Only the root's x scale is multiplied by depthScale.
        this.animation.spineSkeleton.skeleton.getRootBone().setScaleX(this.getScaleX() * depthScale);
        this.animation.update();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void resetGameObject() {
    }
}
