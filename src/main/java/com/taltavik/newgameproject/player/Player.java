/*
 * Drives the cafe's player character: it walks toward queued destination points along an A* path
 * over a grid, carries food orders split between two hands, and switches its Spine animation set
 * according to which hands hold something. Each frame, update() first runs the one-shot
 * level-start timers, then hand positions, idle animations, path movement and the arrival check,
 * then perspective scaling, animation, collision and power-up timers. Running speeds and the
 * current animation set are static fields shared by every instance; the speeds are filled by
 * loadPlayerConfig and the set by the apply*AnimSet methods. The constructor must load the config
 * and skeleton before it creates the collision. onCreatedAllObjects must set pathDecoration before
 * any destination is added.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.Pathfinding.AStarV2;
import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import collision.ColliderShape;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.ChefTable;
import com.taltavik.newgameproject.cafe.ChefTableSlot;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.cafe.NewTutorialManager;
import com.taltavik.newgameproject.cafe.TutorialHand;
import com.taltavik.newgameproject.foodmatch.FoodMatchInfo;
import game.state.SessionStatics;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenSaveMe;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.AG2Action;

import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller callbacks here are empty, so the player moves only through destination points added
 * with addDestination or addDestinationPoint and consumed in update().
 */
public class Player extends GameObject implements ControllerListener {

    public static boolean USE_PATHFINDING = true; // When false, the player walks straight to its destinations
    /**
     * Animation ids are string hashes of Spine animation names and are compared directly with
     * animation.currentAnimation; the five idle variants are the random fidgets chosen by
     * updateIdleAnimations.
     */
    public static final int IDLE_ANIM = PlatformService.stringHash("idle");
    public static final int IDLE2_ANIM = PlatformService.stringHash("idle2");
    public static final int IDLE3_ANIM = PlatformService.stringHash("idle3");
    public static final int IDLE4_ANIM = PlatformService.stringHash("idle4");
    public static final int IDLE5_ANIM = PlatformService.stringHash("idle5");
    public static final int LEVEL_CLEAR_ANIM = PlatformService.stringHash("levelClear");
    public static final int STAR2_ANIM = PlatformService.stringHash("2Star_player");
    public static final int STAR1_ANIM = PlatformService.stringHash("1Star_player");
    public static final int STAR3_ANIM = PlatformService.stringHash("3Star_player");
    public static final int VICTORY_ANIM = PlatformService.stringHash("state_victory");
    // Animations of the current hand set, chosen by the apply*AnimSet methods
    public static int RUN_SIDE_ANIM;
    public static int RUN_DOWN_ANIM;
    public static int RUN_UP_ANIM;
    public static int CARRY_IDLE_ANIM;
    public static int WAFFLE_CARRY_ANIM;
    public static int ICE_CREAM_CARRY_ANIM;
    public static float ANIMATION_SPEED_SCALE = 1.0f;
    /**
     * Per-call step sizes passed to Utility.moveTowards. They are static, so a change made by
     * loadPlayerConfig or a "runSpeed" switch affects every Player. A missing CSV key leaves the
     * value at 0, and the player does not move on that axis.
     */
    public static float RUN_SPEED_X;
    public static float RUN_SPEED_Y;
    public static float TIME_TO_IDLE;
    /**
     * Step used on both axes when the move direction is diagonal; getSpeedXY doubles it while fast
     * speed runs.
     */
    public static float RUN_SPEED_XY;
    /**
     * Parsed CSV shared by all instances and loaded only when null; _deallocateStatic clears it so
     * the next constructor reads the file again.
     */
    public static DictionaryKeyValue PLAYER_CONFIG;
    /**
     * Computed once when the class is initialised, from the screen size at that moment;
     * playConfettiEffects positions its bursts from these values.
     */
    public static final float HALF_SCREEN_WIDTH = GameManager.screenWidth / 2f;
    public static final float SCREEN_Y_OFFSET = GameManager.screenHeight * 0.4f;
    /**
     * Position at which the last run animation was chosen; updateMovementAnimation measures the
     * 20-unit threshold from here, not from the previous frame.
     */
    public float lastPositionX;
    public float lastPositionY;
    public boolean levelEnded;
    public PlayerStateManager stateManager;
    public boolean visible;
    /**
     * Snapshot of position taken in delayedUpdate; created in initialize and released in
     * _deallocateClass.
     */
    public Point previousPosition;
    public Slot spineSlot;
    public int controllerId;
    /**
     * Each power-up counts as active exactly while its timer is running; updateTimers stops the
     * timer and resets the power-up's button when it expires.
     */
    public Timer fastSpeedTimer;
    public Timer instantCookTimer;
    public Timer doubleMoneyTimer;
    public Timer assistantTimer;
    public Bone rootBone;
    /**
     * Fires every 0.04 s while fast speed is active, spawning one trail effect per tick.
     */
    public Timer fastRunVfxTimer;
    /**
     * Runs only while the player stands in an idle-hands animation with both hands empty; after 5
     * s a random idle variant plays.
     */
    public Timer idleTimer;
    public Timer carryTimer;
    /**
     * Multiplier from computeCameraScale, in the range 0.95 to 1.3, that makes the player larger
     * as it moves further down the camera's Y range.
     */
    public float perspectiveScale;
    /**
     * Supplies the grid cells and the AStarV2 instance; it is null until onCreatedAllObjects, and
     * addDestination dereferences it without a check.
     */
    public DecorationPolygonMoving pathDecoration;
    /**
     * Index into currentPathV2 of the node being walked to; it starts at 1 because node 0 is the
     * cell the player stands in.
     */
    public int currentPathIndex;
    public PlayerAssistant assistant;
    public Timer oneSecondTimer = new Timer(1.0f);
    public boolean isDeallocated = false;
    public Point scratchPoint = new Point();
    public int saveMeAttempts = 0;
    /**
     * Delay between endLevel and the confetti when objectives are enabled in a special wave;
     * update() checks it each frame.
     */
    public Timer levelEndDelayTimer = new Timer(0.75f);
    /**
     * Target the current path was planned for; updateDestinationMovement re-plans only when
     * targetPosition differs from it.
     */
    public Point previousTargetPosition = new Point(-1,-1);
    public float pathElapsed = 0f;
    public Vector2 tempVelocity = new Vector2();
    /**
     * Head destination copied each frame; (-1,-1) is the "no target" value tested by
     * hasMoveTarget.
     */
    public Point targetPosition = new Point();
    /**
     * FIFO of DestinationPoint; only index 0 is walked to, and it is removed once reached.
     */
    public ArrayList destinationPoints;
    public Timer foodMatchCheckTimer;
    public Timer levelLoadedTimer;
    public PlayerHand leftHand;
    public PlayerHand rightHand;
    /**
     * Every order held in either hand, in pickup order; serveFirstOrder always takes index 0 and
     * removeOrder keeps this list in step with the hands.
     */
    public ArrayList heldOrders;
    public Timer assistantRefreshTimer;

    public Player(SpawnerConfig mapInfo) {
        this(-1, null, mapInfo);
    }

    /**
     * Step order matters: the config supplies the speeds, initPlayerSetup builds the skeleton, and
     * createCollision reads that skeleton. HP defaults to 10 and is replaced by the level-config
     * entry keyed by the 1-based level number; for example, the level at index 0 reads key "1". If
     * the lookup throws, HP stays at 10.
     */
    public Player(int playerType, BulletData playerActorBullet, SpawnerConfig mapInfo) {
        super(100);
        Debug.logInfo("Player start");
        applyBulletData(playerActorBullet);
        type = playerType;
        loadPlayerConfig(mapInfo);
        initPlayerSetup(mapInfo);
        // Must follow initPlayerSetup, since the collision box is built from
        // animation.spineSkeleton.
        createCollision();
        collision.setLayer("playerLayer");
        destinationPoints = new ArrayList();
        currentHP = maxHP = 10.0f;

        // One-shot check: the first tick in update() opens the food-match screen on food-match
        // levels and then stops the timer.
        foodMatchCheckTimer = new Timer(Timer.toSeconds(2f));
        foodMatchCheckTimer.start();

        // Delays level setup (collider shift, path grid refresh, table reset, first customer wave)
        // until 5 s after construction; see update().
        levelLoadedTimer = new Timer(Timer.toSeconds(5f));
        levelLoadedTimer.start();

        try {
            if (Game.levelConfigJson != null) {
                String levelHP = LevelInfo.getCurrentLevel().getIndex() + 1 + "";
                currentHP = maxHP = Game.levelConfigJson.getInt(levelHP);
            }
        } catch (Exception exception) {
            if (Game.isVerboseLogging) {
                exception.printStackTrace();
            }
        }
        // Creates the power-up and idle timers, which must exist before update() or any start*
        // method runs.
        initialize();
        saveMeAttempts = 0;

        leftHand = new PlayerHand(this, "left1", "left2", "left3");
        rightHand = new PlayerHand(this, "right1", "right2", "right3");
        heldOrders = new ArrayList();
        // The carry timer's duration comes from the level's tutorialIdleTime; updateIdleAnimations
        // restarts it while the player stands idle.
        carryTimer = new Timer(LevelInfo.getCurrentLevel().tutorialIdleTime);
        assistantRefreshTimer = new Timer(1);
    }

    /**
     * Static, so the chosen set applies to every Player; updateCarryAnimSet calls this when both
     * hands hold orders.
     */
    public static void applyBothHandsAnimSet() {
        RUN_SIDE_ANIM = Constants.Player.RUN_SIDE_BOTH_HANDS;
        RUN_DOWN_ANIM = Constants.Player.RUN_DOWN_BOTH_HANDS;
        RUN_UP_ANIM = Constants.Player.RUN_UP_BOTH_HANDS;
        CARRY_IDLE_ANIM = Constants.Player.IDLE_BOTH_HANDS;
        WAFFLE_CARRY_ANIM = Constants.Player.WAFFLE_BOTH_HANDS;
        ICE_CREAM_CARRY_ANIM = Constants.Player.ICE_CREAM_BOTH_HANDS;
    }

    public static void applyLeftHandAnimSet() {
        RUN_SIDE_ANIM = Constants.Player.RUN_SIDE_LEFT_HAND;
        RUN_DOWN_ANIM = Constants.Player.RUN_DOWN_LEFT_HAND;
        RUN_UP_ANIM = Constants.Player.RUN_UP_LEFT_HAND;
        CARRY_IDLE_ANIM = Constants.Player.IDLE_LEFT_HAND;
        WAFFLE_CARRY_ANIM = Constants.Player.WAFFLE_LEFT_HAND;
        ICE_CREAM_CARRY_ANIM = Constants.Player.ICE_CREAM_LEFT_HAND;
    }

    public static void applyNoHandAnimSet() {
        RUN_SIDE_ANIM = Constants.Player.RUN_SIDE_NO_HAND;
        RUN_DOWN_ANIM = Constants.Player.RUN_DOWN_NO_HAND;
        RUN_UP_ANIM = Constants.Player.RUN_UP_NO_HAND;
        CARRY_IDLE_ANIM = Constants.Player.IDLE_NO_HAND;
        WAFFLE_CARRY_ANIM = Constants.Player.WAFFLE_NO_HAND;
        ICE_CREAM_CARRY_ANIM = Constants.Player.ICE_CREAM_NO_HAND;
    }

    /**
     * Sets the same crossfade time for every ordered pair of animations, including each animation
     * with itself, so n animations make n*n setMix calls; for example, 12 animations make 144. The
     * string goes through Float.parseFloat, which accepts the trailing "f" in "0.1f".
     */
    private void applyMixDuration(String mixDuration) {
        float mixDurationFloat = Float.parseFloat(mixDuration);
        Array<Animation> animations = animation.spineSkeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation fromAnimation = animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                Animation toAnimation = animations.get(j);
                animation.spineSkeleton.setMix(fromAnimation, toAnimation, mixDurationFloat);
            }
        }
    }

    /**
     * Walks the player one step along an A* path toward the head destination. A re-plan happens
     * only when the target changes, and waypoints are consumed as soon as the player comes within
     * 100 units of them. checkDestinationArrival, called right after this in update(), detects
     * arrival and pops the queue.
     */
    private void updateDestinationMovement() {
        // With pathfinding off, checkDestinationArrival moves the player in a straight line
        // instead.
        if (!USE_PATHFINDING) return;
        Point finalDestination = null;
        if (destinationPoints.size() > 0) {
            finalDestination = ((DestinationPoint) destinationPoints.get(0)).position;
            targetPosition.copyFrom(finalDestination);
        }
        // Without a grid or a destination, this method leaves the position unchanged.
        if (pathDecoration == null || finalDestination == null) {
            return;
        }
        // A position outside the grid is clamped into the box between the first and last node's
        // coordinates, which are treated as the grid's corners, before the cell is looked up
        // again; for example, x = -40 with a first node at x = 0 is looked up at x = 0.
        int startCellIndex = pathDecoration.getCellIndex(position.x, position.y);
        if (startCellIndex < 0 || startCellIndex >= pathDecoration.pathFinder.nodes.length) {
            NodeV2[] nodes = pathDecoration.pathFinder.nodes;
            NodeV2 firstNode = nodes[0];
            NodeV2 lastNode = nodes[nodes.length - 1];
            float clampedStartX = Utility.clamp(firstNode.x, lastNode.x, position.x);
            float clampedStartY = Utility.clamp(firstNode.y, lastNode.y, position.y);
            startCellIndex = pathDecoration.getCellIndex(clampedStartX, clampedStartY);
        }
        // The target cell gets the same clamping, so findPath always receives valid node indices.
        int targetCellIndex = pathDecoration.getCellIndex(targetPosition.x, targetPosition.y);
        if (targetCellIndex < 0 || targetCellIndex >= pathDecoration.pathFinder.nodes.length) {
            NodeV2[] nodes = pathDecoration.pathFinder.nodes;
            NodeV2 firstNode = nodes[0];
            NodeV2 lastNode = nodes[nodes.length - 1];
            float clampedTargetX = Utility.clamp(firstNode.x, lastNode.x, targetPosition.x);
            float clampedTargetY = Utility.clamp(firstNode.y, lastNode.y, targetPosition.y);
            targetCellIndex = pathDecoration.getCellIndex(clampedTargetX, clampedTargetY);
        }
        // A new path is computed only for a real target (not the -1 sentinel) that differs from
        // the one last planned. currentPathV2 is passed in so findPath can reuse it as the output
        // list.
        if (hasTargetChanged() && hasMoveTarget()) {
            previousTargetPosition.x = targetPosition.x;
            previousTargetPosition.y = targetPosition.y;
            currentPathIndex = 1;
            AStarV2 aStarPathFinder = pathDecoration.pathFinder;
            currentPathV2 = aStarPathFinder.findPath(currentPathV2, aStarPathFinder.nodes[startCellIndex], aStarPathFinder.nodes[targetCellIndex]);
        }
        // When start and target share a cell, or no path exists, the player heads straight to the
        // destination through the else branch.
        boolean sameStartAndTargetCells = startCellIndex == targetCellIndex;
        Point targetWaypoint = new Point();
        if (currentPathV2 != null && currentPathV2.size() > 0 && !sameStartAndTargetCells) {
            if (currentPathIndex < currentPathV2.size() - 1) {
                NodeV2 pathNode = currentPathV2.get(currentPathIndex);
                // Waypoints sit 80 units above their node's y. Once the player is within 100 units
                // of one, the next node is taken in the same frame so the movement does not stall.
                targetWaypoint.set(pathNode.x, pathNode.y + 80);
                if (isWithinRange(targetWaypoint.x, targetWaypoint.y)) {
                    pathNode = currentPathV2.get(++currentPathIndex);
                    targetWaypoint.set(pathNode.x, pathNode.y + 80);
                }
            } else if (currentPathIndex == currentPathV2.size() - 1) {
                NodeV2 pathNode = currentPathV2.get(currentPathIndex);
                targetWaypoint.set(pathNode.x, pathNode.y + 80);
                if (isWithinRange(targetWaypoint.x, targetWaypoint.y)) {
                    targetWaypoint.set(((DestinationPoint) destinationPoints.get(0)).position.x, ((DestinationPoint) destinationPoints.get(0)).position.y);
                    targetPosition.x = -1;
                    targetPosition.y = -1;
                    currentPathIndex = 1;
                    currentPathV2.clear();
                    pathElapsed = 0f;
                }
            }
        } else {
            targetWaypoint.set(((DestinationPoint) destinationPoints.get(0)).position.x, ((DestinationPoint) destinationPoints.get(0)).position.y);
        }
        // An axis-aligned heading uses the separate X and Y speeds; any other angle steps both
        // axes by RUN_SPEED_XY, doubled during fast speed.
        float angle = (float) Utility.angleBetweenDegrees(position.x, position.y, targetWaypoint.x, targetWaypoint.y);
        if (Utility.isAxisAligned(angle)) {
            position.x = Utility.moveTowards(position.x, targetWaypoint.x, getSpeedX());
            position.y = Utility.moveTowards(position.y, targetWaypoint.y, getSpeedY());

        } else {
            position.x = Utility.moveTowards(position.x, targetWaypoint.x, getSpeedXY());
            position.y = Utility.moveTowards(position.y, targetWaypoint.y, getSpeedXY());
        }
    }

    // Queues the dish again when fewer are on their way than customers are waiting for
    public static void discardSurplusFood(CafeFoodOrder order, Player player) {
        // Demand: each order across the serving customers whose dish name matches and whose state
        // equals 7.
        ArrayList persons = CafeCustomer.servingCustomers;
        int orderCount = 0;
        int requiredCount = 0;
        for (int iterator = 0; iterator < persons.size(); iterator++) {
            ArrayList foodOrders = ((CafeCustomer) persons.get(iterator)).foodOrders;
            for (int foodOrderIterator = 0; foodOrderIterator < foodOrders.size(); foodOrderIterator++) {
                CafeFoodOrder foodOrder = (CafeFoodOrder) foodOrders.get(foodOrderIterator);
                if (foodOrder.info.name.equals(order.info.name) && foodOrder.state == 7) {
                    orderCount += 1;
                }
            }
        }
        // Supply: table-slot occupancy for the dish, its entries in the chef's queue, the dish
        // currently cooking, and one for each hand that holds it. A hand counts once however many
        // copies it carries.
        ArrayList<ChefTableSlot> chefTableSlots = ChefTable.chefSlots;
        for (int iterator = 0; iterator < chefTableSlots.size(); iterator++) {
            ChefTableSlot chefTableSlot = chefTableSlots.get(iterator);
            if (chefTableSlot.foodName != null && chefTableSlot.foodName.equals(order.info.name)) {
                requiredCount += chefTableSlot.occupancy;
            }
        }
        ArrayList cookQueue = CafeChef.getInstance().foodQueue;
        for (int iterator = 0; iterator < cookQueue.size(); iterator++) {
            String queuedOrder = (String) cookQueue.get(iterator);
            if (queuedOrder.equals(order.info.name)) {
                requiredCount += 1;
            }
        }
        String currFood = CafeChef.getInstance().currentFood;
        if (currFood != null && currFood.equals(order.info.name)) {
            requiredCount += 1;
        }
        if (player.leftHand.containsDish(order.info.name)) {
            requiredCount += 1;
        }
        if (player.rightHand.containsDish(order.info.name)) {
            requiredCount += 1;
        }
        // At most one dish is queued per call. For example, two matching orders against one
        // occupied slot give 1 < 2, so the dish is queued again. Callers run this after
        // removeOrder, so the dropped dish no longer counts as held.
        if (requiredCount < orderCount) {
            CafeChef.getInstance().queueFood(order.info.name);
        }
    }

    public static void applyRightHandAnimSet() {
        RUN_SIDE_ANIM = Constants.Player.RUN_SIDE_RIGHT_HAND;
        RUN_DOWN_ANIM = Constants.Player.RUN_DOWN_RIGHT_HAND;
        RUN_UP_ANIM = Constants.Player.RUN_UP_RIGHT_HAND;
        CARRY_IDLE_ANIM = Constants.Player.IDLE_RIGHT_HAND;
        WAFFLE_CARRY_ANIM = Constants.Player.WAFFLE_RIGHT_HAND;
        ICE_CREAM_CARRY_ANIM = Constants.Player.ICE_CREAM_RIGHT_HAND;
    }

    /**
     * Maps the player's y linearly from CameraController's min Y (0.95) to its max Y (1.3). For
     * example, with min 0, max 1000 and y = 500, the scale is 0.95 + 0.35 * 0.5 = 1.125.
     */
    private float computeCameraScale() {
        if (position.y < CameraController.getMinY()) {
            return 0.95f;
        } else if (position.y > CameraController.getMinY() && position.y < CameraController.getMaxY()) {
            float cameraBasescale = 0.95f;
            float targetFactor = 1.3f - cameraBasescale;
            float range = CameraController.getMaxY() - CameraController.getMinY();
            return cameraBasescale + (targetFactor * ((position.y - CameraController.getMinY()) / range));
        } else if (position.y > CameraController.getMaxY()) {
            return 1.3f;
        }
        return 0.95f;
    }

    /**
     * Applied to all three run speeds while fastSpeedTimer is running, e.g. a RUN_SPEED_X of 6
     * becomes a step of 12.
     */
    public static float getFastRunMultiplier() {
        return 2f;
    }

    /**
     * Picks one of five trail effects; any random value other than 1 to 5 falls back to the first
     * effect.
     */
    private int pickRandomFastRunVfx() {
        int randomIndex = PlatformService.randomInRange(1, 6);
        switch (randomIndex) {
            case 1:
                return VFX.PLAYER_FAST_RUN_1;
            case 2:
                return VFX.PLAYER_FAST_RUN_2;
            case 3:
                return VFX.PLAYER_FAST_RUN_3;
            case 4:
                return VFX.PLAYER_FAST_RUN_4;
            case 5:
                return VFX.PLAYER_FAST_RUN_5;
        }
        return VFX.PLAYER_FAST_RUN_1;
    }

    private float getSpeedX() {
        float speed = RUN_SPEED_X;
        if (isFastSpeedActive()){
            speed *= getFastRunMultiplier();
        }
        return speed;
    }

    private float getSpeedY() {
        float speedY = RUN_SPEED_Y;
        if (isFastSpeedActive()){
            speedY *= getFastRunMultiplier();
        }
        return speedY;
    }

    /**
     * Clearing the config makes the next loadPlayerConfig call reparse the CSV.
     */
    public static void _deallocateStatic() {
        PLAYER_CONFIG = null;
    }

    /**
     * Exact float comparison; any difference in either coordinate counts as a new target and
     * triggers a re-plan.
     */
    private boolean hasTargetChanged() {
        return previousTargetPosition.x != targetPosition.x || previousTargetPosition.y != targetPosition.y;
    }

    /**
     * Spawns two confetti bursts mirrored around the screen centre on the overlay entity. Outside
     * ViewGameplay2 they sit further apart, lower and larger; for example, inside it the bursts
     * are at HALF_SCREEN_WIDTH ± 90 and SCREEN_Y_OFFSET + 310 at scale 1.7.
     */
    public static void playConfettiEffects() {
        SoundManager.setLooping(925, false);
        int confettiAnim = PlatformService.stringHash("sideConfetti/1");
        float xOffset;
        float yOffset;
        float scale;
        if (ViewGameplay2.getInstance() != null) {
            xOffset = -90f;
            yOffset = 0f - 310;
            scale = 1.7f;
        } else {
            xOffset = -250f;
            yOffset = 0f - 410;
            scale = 2.8f;
        }
        SpriteVFX.createVFX(confettiAnim, Utility.screenOffsetX(HALF_SCREEN_WIDTH - xOffset), Utility.screenOffsetY(SCREEN_Y_OFFSET - yOffset), false, 1, 2, scale, true, AboveGUIEntitiy.getInstance());
        SpriteVFX.createVFX(confettiAnim, Utility.screenOffsetX(HALF_SCREEN_WIDTH + xOffset), Utility.screenOffsetY(SCREEN_Y_OFFSET - yOffset), false, 1, 358, scale, false, AboveGUIEntitiy.getInstance());

    }

    public void startDoubleMoney() {
        doubleMoneyTimer.start();
    }

    /**
     * Restarting the trail timer together with the speed timer makes the first trail effect appear
     * on the next tick; updateTimers stops both when the speed timer expires.
     */
    public void startFastSpeed() {
        fastSpeedTimer.start();
        fastRunVfxTimer.startWithReset(true);
    }

    public void createCollision() {
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
    }

    /**
     * Fire effects stay on the chef until instantCookTimer expires in updateTimers.
     */
    public void startInstantCook() {
        instantCookTimer.start();
        CafeChef.getInstance().createFireEffects();
    }

    /**
     * With a newly used hand, only the "waffle" and "iceCream" foods get a carry animation, and
     * only while an idle-hands animation is playing; other foods leave the animation as it is.
     * Otherwise an active carry animation drops back to the current set's idle.
     */
    public void playPickupAnimation(boolean switchedToNewHand, String foodName) {
        if (switchedToNewHand) {
            if (isCarryingAnimation()) {
                if (foodName.equals("waffle")) {
                    animation.play(WAFFLE_CARRY_ANIM, false, -1);
                } else if (foodName.equals("iceCream")) {
                    animation.play(ICE_CREAM_CARRY_ANIM, false, -1);
                }
            }
        } else {
            if (isCarryAnimation(animation.currentAnimation)) {
                animation.play(CARRY_IDLE_ANIM, false, -1);
            }
        }
    }

    /**
     * Unknown names are ignored; this method only selects the matching button and starts no timer
     * itself.
     */
    public void activatePowerUp(String powerUpName) {
        if (PowerUp.isPowerUp(powerUpName)) {
            SoundManager.setLooping(230, false);
            PowerUpButtons powerUpButton = GamePlayInfo.findPowerUpButton(powerUpName);
            if (powerUpButton != null) {
                powerUpButton.select();
            }
        }
    }

    /**
     * Destinations inside the grid keep their exact coordinates; those outside are clamped between
     * the first and last nodes. The point is also registered in the map's entity list, so it lives
     * in the scene until checkDestinationArrival flags it for removal. Needs pathDecoration, which
     * is set in onCreatedAllObjects.
     */
    public void addDestination(float destinationX, float destinationY, GameEntity linkedEntity, boolean playSound, float facingX, float desiredHeading) {
        DestinationPoint destinationPoint = new DestinationPoint();
        destinationPoint.position.x = destinationX;
        destinationPoint.position.y = destinationY;
        destinationPoint.facingX = facingX;
        destinationPoint.desiredHeading = desiredHeading;
        destinationPoint.targetEntity = linkedEntity;

        int startCellIndex = pathDecoration.getCellIndex(destinationX, destinationY);
        if (startCellIndex < 0 || startCellIndex >= pathDecoration.pathFinder.nodes.length) {
            NodeV2[] nodes = pathDecoration.pathFinder.nodes;
            NodeV2 firstNode = nodes[0];
            NodeV2 lastNode = nodes[nodes.length - 1];
            destinationPoint.position.x = Utility.clamp(firstNode.x, lastNode.x, destinationPoint.position.x);
            destinationPoint.position.y = Utility.clamp(firstNode.y, lastNode.y, destinationPoint.position.y);
        }

        destinationPoints.add(destinationPoint);
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), destinationPoint, "destinationPoint");
        if (playSound) {
            SoundManager.playSoundEffect(225, false);
        }

    }

    /**
     * The assistant lasts as long as assistantTimer runs; its expiry in updateTimers calls
     * dismissAssistant.
     */
    public void summonAssistant() {
        assistant = PlayerAssistant.spawn(position);
        assistantTimer.start();

    }

    /**
     * Does nothing while the level-clear timer runs or any screen is open, so repeated calls in
     * the same ending do not stack. It locks the controller, stops bullet spawners and makes the
     * player ignore collisions. For objective levels in a special wave, the confetti waits for
     * levelEndDelayTimer.
     */
    public void endLevel() {
        if (GamePlayInfo.getLevelClearTimer().isRunning()) {
            return;
        }
        if (GamePlayInfo.getScreenList().size() > 0) {
            return;
        }
        if (LevelObjectivesInfo.isEnabledForCurrentLevel() && GamePlayInfo.isSpecialWave()) {
            startLevelDelay();
        } else {
            showLevelClearEffects();
        }

        levelEnded = true;
        MusicManager.requestDispose();
        BulletSpawner.stopAll();
        velocity.y = 0f;
        ControllerManager.lock(controllerId);
        GamePlayInfo.getPlayer().collision.setLayer("ignoreCollisions");
        // Children whose ID is 353 are cast to BulletSpawner and their laser beam is flagged for
        // removal.
        ArrayList<GameEntity> childrenList = GamePlayInfo.getPlayer().childrenList;
        if (childrenList != null) {
            Iterator iterator = childrenList.iterator();
            while (iterator.hasNext()) {
                GameEntity child = (GameEntity) iterator.next();
                if (child != null && child.ID == 353) {
                    SessionStatics laserBeam = ((BulletSpawner) child).laserBeam;
                    if (laserBeam != null) {
                        laserBeam.setRemove(true);
                    }
                }
            }
        }
        GamePlayInfo.startLevelClearTimer();
    }

    /**
     * Destination entities are flagged for removal before the queue is cleared. Orders are removed
     * from the head until heldOrders is empty, because removeOrder shrinks that list. The final
     * play call overrides the carry idle that removeOrder starts.
     */
    public void resetOrdersAndDestinations() {
        ListIterator iterator = destinationPoints.listIterator();
        while (iterator.hasNext()) {
            ((DestinationPoint) iterator.next()).setRemove(true);
        }
        destinationPoints.clear();
        while (heldOrders.size() > 0) {
            removeOrder((CafeFoodOrder) heldOrders.get(0));
        }
        if (hasAssistant()) {
            dismissAssistant();
        }
        boolean specialWave = GamePlayInfo.isSpecialWave();
        if (specialWave) {
            animation.play(VICTORY_ANIM, true, -1);
        } else {
            animation.play(STAR1_ANIM, true, -1);
        }
    }

    /**
     * idleTimer runs only in an idle-hands animation with both hands empty. When it fires, one of
     * five idle variants plays once, and animationStateComplete then restarts the timer and
     * returns to carry idle. carryTimer runs during idle-hands or idle-variant animations; after
     * firing it is stopped, and the next frame starts it again if the player is still idle.
     */
    public final void updateIdleAnimations() {
        if (isCarryingAnimation() && leftHand.getOrderCount() == 0 && rightHand.getOrderCount() == 0) {
            if (!idleTimer.isRunning()) {
                idleTimer.start();
            }
        } else {
            idleTimer.stop();
        }
        if (!isCarryingAnimation() && !isIdleAnimation(animation.currentAnimation)) {
            carryTimer.stop();
        } else if (!carryTimer.isRunning()) {
            carryTimer.start();
        }
        if (idleTimer.tickFrame()) {
            // random(5) gives a value from 0 to 4, one per idle variant.
            int typeNumber = PlatformService.random(5);
            switch (typeNumber) {
                case 0:
                    animation.play(IDLE_ANIM, false, 1);
                    break;
                case 1:
                    animation.play(IDLE2_ANIM, false, 1);
                    break;
                case 2:
                    animation.play(IDLE3_ANIM, false, 1);
                    break;
                case 3:
                    animation.play(IDLE4_ANIM, false, 1);
                    break;
                case 4:
                    animation.play(IDLE5_ANIM, false, 1);
                    break;
            }
        }
        if (carryTimer.tickFrame()) {
            carryTimer.stop();

        }

    }

    public void setControllerId(int id) {
        controllerId = id;
    }

    /**
     * Same clamping and registration as addDestination, but returns the point so the caller can
     * keep a reference to it.
     */
    public DestinationPoint addDestinationPoint(float destinationX, float destinationY, GameEntity entity, boolean playSound, float facingX, float desiredHeading) {
        DestinationPoint destinationPoint = new DestinationPoint();
        destinationPoint.position.x = destinationX;
        destinationPoint.position.y = destinationY;
        destinationPoint.facingX = facingX;
        destinationPoint.desiredHeading = desiredHeading;
        destinationPoint.targetEntity = entity;
        int index = pathDecoration.getCellIndex(destinationX, destinationY);
        if (index < 0 || index >= pathDecoration.pathFinder.nodes.length) {
            NodeV2[] nodes = pathDecoration.pathFinder.nodes;
            NodeV2 firstNode = nodes[0];
            NodeV2 lastNode = nodes[nodes.length - 1];
            destinationPoint.position.x = Utility.clamp(firstNode.x, lastNode.x, destinationPoint.position.x);
            destinationPoint.position.y = Utility.clamp(firstNode.y, lastNode.y, destinationPoint.position.y);
        }
        destinationPoints.add(destinationPoint);
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), destinationPoint, "destinationPoint");
        if (playSound) {
            SoundManager.playSoundEffect(225, false);
        }
        return destinationPoint;
    }

    /**
     * The effect is attached to the root bone and copies the player's draw orders so it layers
     * with the player.
     */
    public final void spawnFastRunVfx() {
        GameEntity vfx = VFX.createVFX(pickRandomFastRunVfx(), rootBone, false, 1, 1f, this);
        if (vfx != null) {
            vfx.baseDrawOrder = baseDrawOrder;
            vfx.drawOrder = drawOrder;
        }
    }

    public void setPlayerPaused(boolean flag) {
    }

    public void setPlayerActive(boolean flag) {
    }

    /**
     * Returns null for any name other than the four power-ups, so callers must check the result.
     */
    public Timer getPowerUpTimer(String type) {
        switch (type) {
            case "fastSpeed":
                return fastSpeedTimer;
            case "instantCook":
                return instantCookTimer;
            case "doubleMoney":
                return doubleMoneyTimer;
            case "assistant":
                return assistantTimer;
        }
        return null;
    }

    public void setPositionXY(float x, float y) {
        position.x = x;
        position.y = y;
    }

    /**
     * Standing still (no change since oldX/oldY) returns to carry idle unless an idle variant,
     * carry or victory animation is playing. When moving, the dominant axis of the displacement
     * since the last animation change picks the animation, but only after 20 units. For example,
     * 25 right and 5 down plays the side run facing 1, while 10 by 15 changes nothing yet.
     */
    public final void updateMovementAnimation() {
        float diffX = position.x - oldX;
        float diffY = position.y - oldY;
        if (diffX == 0 && diffY == 0) {
            if (!isIdleAnimation(animation.currentAnimation) && !isCarryAnimation(animation.currentAnimation)&&!isVictoryAnimation()) {
                animation.play(CARRY_IDLE_ANIM, false, -1);
            }
        } else {
            float diffXFromLastPos = position.x - lastPositionX;
            float diffYFromLastPos = position.y - lastPositionY;
            float absDiffX = Math.abs(diffXFromLastPos);
            float absDiffY = Math.abs(diffYFromLastPos);
            if (absDiffX > absDiffY) {
                if (absDiffX < 20) {
                    return;
                }
                if (diffXFromLastPos > 0) {
                    facingDirection = 1;
                } else {
                    facingDirection = -1;
                }
                animation.play(RUN_SIDE_ANIM, false, -1);
                lastPositionX = position.x;
                lastPositionY = position.y;
            } else {
                if (absDiffY < 20) {
                    return;
                }
                // A negative Y change plays RUN_UP_ANIM and a positive one RUN_DOWN_ANIM;
                // lastPosition is updated only when an animation is chosen.
                if (diffYFromLastPos < 0) {
                    animation.play(RUN_UP_ANIM, false, -1);
                    lastPositionX = position.x;
                    lastPositionY = position.y;
                } else {
                    animation.play(RUN_DOWN_ANIM, false, -1);
                    lastPositionX = position.x;
                    lastPositionY = position.y;
                }

            }
        }
    }

    public final float getSpeedXY() {
        float speed = RUN_SPEED_XY;
        if (isFastSpeedActive()){
            speed *= getFastRunMultiplier();
        }
        return speed;
    }

    /**
     * Teleports the player to the dust bin's hand bone and faces it right; the queued points are
     * dropped from the list without being flagged for removal.
     */
    public void moveToDustBin() {
        destinationPoints.clear();
        Bone dustBinBone = CafeDustBin.getInstance().handBone;
        position.set(dustBinBone.getWorldX(), dustBinBone.getWorldY());
        setFacing(1);
    }

    /**
     * Only orders whose texturePath is "cook" go back to the chef's queue; other orders are not
     * queued.
     */
    public void cancelCookOrder(CafeFoodOrder foodOrder) {
        if (foodOrder.info.texturePath.equals("cook")) {
            CafeChef.getInstance().queueFood(foodOrder.info.name);
        }
    }

    /**
     * Arrival means within 1 unit on each axis, far tighter than the 100-unit waypoint range, so
     * the final approach is straight to the exact point. Only the head is handled per frame. The
     * player faces right when it stands left of facingX, and the linked entity receives event 622.
     */
    public final void checkDestinationArrival() {
        updateMovementAnimation();
        if (destinationPoints.size() > 0) {
            DestinationPoint destinationPoint = (DestinationPoint) destinationPoints.get(0);
            if (!USE_PATHFINDING) {
                position.x = Utility.moveTowards(position.x, destinationPoint.position.x, getSpeedX());
                position.y = Utility.moveTowards(position.y, destinationPoint.position.y, getSpeedY());
            }
            if (isNearPosition(destinationPoint.position.x, destinationPoint.position.y)) {
                if (position.x < destinationPoint.facingX) {
                    facingDirection = 1;
                } else {
                    facingDirection = -1;
                }
                GameEntity linkedEntity = destinationPoint.targetEntity;
                if (linkedEntity != null) {
                    linkedEntity.onExternalEvent(622, this);
                }
                destinationPoint.setRemove(true);
                destinationPoints.removeAt(0);
            }
        }
    }

    /**
     * Takes the oldest held order. A throw is logged before the order leaves the hands, and the
     * surplus check runs only for "cook" orders.
     */
    public void serveFirstOrder(boolean isThrown) {
        if (heldOrders.size() == 0) {
            return;
        }
        CafeFoodOrder foodOrder = (CafeFoodOrder) heldOrders.get(0);
        if (isThrown) {
            CafeDustBin.logFoodThrow(foodOrder.info.name);
        }
        removeOrder(foodOrder);
        if (foodOrder.info.texturePath.equals("cook")) {
            discardSurplusFood(foodOrder, this);
        }

    }

    /**
     * Uses the skin skeleton cached by BitmapCacher, which initPlayerSetup loads just before this
     * call.
     */
    public final void createSkeletonAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.playerSkinSkeleton);
    }

    public void unlockControls() {
        ControllerManager.unlock();
    }

    /**
     * The skin must load before the skeleton is built, and the root bone is looked up after it.
     * The player starts with the no-hand set and a 0.1 s crossfade between all animations.
     */
    public void initPlayerSetup(SpawnerConfig entityMapInfo) {
        BitmapCacher.loadPlayerSkin();
        createSkeletonAnimation();
        stateManager = new PlayerStateManager(this);
        cacheRootBone();
        applyNoHandAnimSet();
        applyMixDuration("0.1f");
    }

    /**
     * The collision is updated after the animation, so its box follows the posed skeleton.
     */
    public void refreshAnimationAndCollision() {
        animation.update();
        animation.update();
        collision.update();
    }

    public final void cacheRootBone() {
        rootBone = animation.spineSkeleton.skeleton.findBone("root");
    }

    /**
     * Power-up expiry stops each timer and resets its button; an expired assistant is dismissed
     * through dismissAssistant, which stops the assistant timer. The fast-speed expiry also stops
     * the trail timer. Trail effects spawn only while the player runs, not during idle-hands,
     * carry or victory animations.
     */
    public void updateTimers() {
        if (oneSecondTimer.advance(deltaTime)) {
            oneSecondTimer.stop();
            GamePlayInfo.handleGameTimeout();
        }

        if (assistantTimer.advance(deltaTime)) {
            dismissAssistant();
        }
        if (doubleMoneyTimer.advance(deltaTime)) {
            doubleMoneyTimer.stop();
            PowerUpButtons powerUpButton = GamePlayInfo.findPowerUpButton("doubleMoney");
            if (powerUpButton != null) {
                powerUpButton.reset();
            }
        }
        if (instantCookTimer.advance(deltaTime)) {
            instantCookTimer.stop();
            CafeChef.getInstance().removeFireEffects();
            PowerUpButtons powerUpButton = GamePlayInfo.findPowerUpButton("instantCook");
            if (powerUpButton != null) {
                powerUpButton.reset();
            }
        }
        if (fastSpeedTimer.advance(deltaTime)) {
            fastRunVfxTimer.stop();
            fastSpeedTimer.stop();
            PowerUpButtons powerUpButton = GamePlayInfo.findPowerUpButton("fastSpeed");
            if (powerUpButton != null) {
                powerUpButton.reset();
            }
        }
        if (fastRunVfxTimer.tickFrame()) {
            if (!isCarryingAnimation() && !isCarryAnimation(animation.currentAnimation)&&!isVictoryAnimation()) {
                spawnFastRunVfx();
            }
        }
    }

    public final void applyBulletData(BulletData bulletData) {
    }

    /**
     * Reads the position as [x, y, z]; the sign of scale[0] gives the facing and its magnitude the
     * scale. For example, scale [-1.2, 1.2] gives facing -1 and a scale of 1.2 by 1.2.
     */
    public void reloadFromMapInfo(SpawnerConfig mapInfo, boolean reloadPosition) {
        entityMapInfo = mapInfo;
        name = mapInfo.name;
        if (reloadPosition) {
            setPositionXY(mapInfo.position[0], mapInfo.position[1]);
            position.z = mapInfo.position[2];
            facingDirection = Utility.signInt(mapInfo.scale[0]);

            setCinematicUpdateType(mapInfo);
            animation.update();
            collision.update();
        }
        setScale(Math.abs(mapInfo.scale[0]), mapInfo.scale[1]);
        refreshAnimationAndCollision();
    }

    /**
     * True when either hand reports room for another order.
     */
    public boolean canTakeOrder() {
        return leftHand.canAddOrder() || rightHand.canAddOrder();
    }

    public boolean hasActiveEffect() {
        return isDoubleMoneyActive() || isFastSpeedActive() || hasAssistant() || isInstantCookActive();
    }

    public boolean hasAssistant() {
        return assistant != null;
    }

    /**
     * The flag blocks only re-entrant calls made during this teardown; it is cleared at the end,
     * so a later call runs the teardown again.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocated)
            return;

        isDeallocated = true;
        if (stateManager != null)
            stateManager.clearState();
        stateManager = null;
        if (previousPosition != null)
            previousPosition.deallocate();
        previousPosition = null;
        if (oneSecondTimer != null)
            oneSecondTimer.stop();
        oneSecondTimer = null;
        spineSlot = null;
        super._deallocateClass();
        isDeallocated = false;

    }

    @Override
    public void onActionPressed(AG2Action actions) {

    }

    public boolean isNearPosition(float posX, float posY) {
        boolean reachedX = Math.abs(position.x - posX) <= 1;
        boolean reachedY = Math.abs(position.y - posY) <= 1;
        return reachedX && reachedY;
    }

    /**
     * Event names match by substring. For "saveMe", the cost comes from the level's remote-config
     * array indexed by saveMeAttempts. For example, with [50,100,200], attempts 0, 1 and 2 cost
     * 50, 100 and 200, and a fourth attempt takes cost 200 and shows the game-over screen. Without
     * config, or on a JSON error, the cost is 100 and the attempt is allowed.
     */
    @Override
    public void animationEvent(int keyFrameHash, float delta, String eventName) {
        if (eventName.contains("playerExit")) {
            AdditiveVFX.createAdditiveVFX(PlatformService.stringHash("playerExit"), position.x, position.y, true, 1, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, this, true, animation.spineSkeleton.skeleton.findBone("body"));
            return;
        }
        if (eventName.contains("saveMe")) {
            boolean isCatchActivated = true;
            int saveData = 100;
            if (Game.remoteConfigJson != null) {
                try {
                    JSONArray levelArray = Game.remoteConfigJson.getJSONArray((LevelInfo.getCurrentLevel().getIndex() + 1) + "");
                    if (levelArray.length() <= saveMeAttempts) {
                        isCatchActivated = false;
                        saveData = levelArray.getInt(levelArray.length() - 1);
                    } else {
                        saveData = levelArray.getInt(saveMeAttempts);
                    }
                } catch (JSONException e) {
                    if (Game.isVerboseLogging) {
                        e.printStackTrace();
                    }
                }
            }
            ScreenSaveMe.setSaveMeCost(saveData);
            if (isCatchActivated) {
                saveMeAttempts++;
            } else {
                GamePlayInfo.showScreen(GamePlayInfo.getScreenGameOver());
            }
        } else {
            // Every other event goes to the state manager.
            this.stateManager.dispatchEvent(keyFrameHash, delta, eventName);
        }


    }

    /**
     * Fires when an idle variant ends: the idle timer restarts and the player returns to the
     * current set's carry idle.
     */
    @Override
    public void animationStateComplete(int animationId) {
        if (isIdleAnimation(animationId)) {
            idleTimer.start();
            animation.play(CARRY_IDLE_ANIM, false, -1);
        }
    }

    /**
     * A 100-unit box on each axis, used to decide that a path waypoint has been reached.
     */
    public boolean isWithinRange(float positionX, float positionY) {
        return Math.abs(position.x - positionX) <= 100 && Math.abs(position.y - positionY) <= 100;
    }

    public boolean isLevelEnded() {
        return levelEnded;
    }

    /**
     * Compares against the static carry ids of the set currently in effect, so the result changes
     * when updateCarryAnimSet switches sets.
     */
    public final boolean isCarryAnimation(int animation) {
        return animation == WAFFLE_CARRY_ANIM || animation == ICE_CREAM_CARRY_ANIM;
    }

    @Override
    public void deallocateGameObject() {
        if (animation != null)
            animation.deallocate();
        collision = null;
        super.deallocateGameObject();
    }

    @Override
    public void delayedUpdate() {
        previousPosition.x = position.x;
        previousPosition.y = position.y;
    }

    @Override
    public void onActionReleased(AG2Action aG2Action) {
    }

    public boolean isDoubleMoneyActive() {
        return doubleMoneyTimer.isRunning();
    }

    public boolean isFastSpeedActive() {
        return fastSpeedTimer.isRunning();
    }

    @Override
    public boolean consumesInput() {
        return false;
    }

    public boolean handsContain(String foodName) {
        return leftHand.containsDish(foodName) || rightHand.containsDish(foodName);
    }

    @Override
    public void releaseAllActions() {
        onActionReleased(AG2Action.RIGHT);
        onActionReleased(AG2Action.LEFT);
        onActionReleased(AG2Action.UP);
        onActionReleased(AG2Action.DOWN);
        onActionReleased(AG2Action.SHOOT);
        onActionReleased(AG2Action.JUMP);
        onActionReleased(AG2Action.THROW);
        onActionReleased(AG2Action.STOP_PLAYER);
        onActionReleased(AG2Action.CHARGE_GUN);
    }

    /**
     * Covers only the five random fidgets, not CARRY_IDLE_ANIM.
     */
    public final boolean isIdleAnimation(int animation) {
        return animation == IDLE_ANIM || animation == IDLE2_ANIM || animation == IDLE3_ANIM || animation == IDLE4_ANIM || animation == IDLE5_ANIM;
    }

    /**
     * Null-safe, so it returns false once _deallocateClass has cleared the state manager.
     */
    public boolean isDead() {
        return stateManager != null && stateManager.isDead();
    }

    /**
     * Builds a small distinct draw order from the UID's digits; for example, UID 42 gives "0.042"
     * and so 0.042.
     */
    @Override
    public void initDrawOrder() {
        drawOrder = Float.parseFloat("0.0" + UID);
    }

    /**
     * previousPosition copies the position at this moment, and the power-up durations come from
     * PowerUp's configuration.
     */
    public void initialize() {
        previousPosition = new Point(position);
        fastSpeedTimer = new Timer(PowerUp.getDuration("fastSpeed"));
        doubleMoneyTimer = new Timer(PowerUp.getDuration("doubleMoney"));
        instantCookTimer = new Timer(PowerUp.getDuration("instantCook"));
        assistantTimer = new Timer(PowerUp.getDuration("assistant"));
        fastRunVfxTimer = new Timer(0.04f);
        idleTimer = new Timer(5.0f);
    }

    public boolean isInstantCookActive() {
        return instantCookTimer.isRunning();
    }

    /** Whether the food last dropped was thrown in the dust bin (true) or let go to free a hand (false). */
    public boolean discarding;

    /**
     * Drops the food in the hands, as serveFirstOrder does one order at a time: at the dust bin it
     * counts as thrown; the drink container's tutorial path lets it go to free a hand.
     */
    public void setDiscarding(boolean discarding) {
        // Loops over the count taken at the start, because each serveFirstOrder call removes the
        // head of heldOrders.
        this.discarding = discarding;
        for (int i = heldOrders.size(); i > 0; i--) {
            serveFirstOrder(discarding);
        }
    }

    /**
     * STAR1_ANIM counts as victory, so the pose that resetOrdersAndDestinations plays outside
     * special waves also blocks trail effects and the return to idle.
     */
    public boolean isVictoryAnimation() {
        return animation.currentAnimation == VICTORY_ANIM || animation.currentAnimation == STAR1_ANIM;
    }

    /**
     * True for the idle animation of any of the four hand sets, that is, standing still whether or
     * not anything is held.
     */
    public final boolean isCarryingAnimation() {
        return animation.currentAnimation == Constants.Player.IDLE_NO_HAND
                || animation.currentAnimation == Constants.Player.IDLE_LEFT_HAND
                || animation.currentAnimation == Constants.Player.IDLE_RIGHT_HAND
                || animation.currentAnimation == Constants.Player.IDLE_BOTH_HANDS;
    }

    /**
     * The target is absent only when both coordinates are -1.
     */
    public final boolean hasMoveTarget() {
        return targetPosition.x != -1 || targetPosition.y != -1;
    }

    /**
     * Config values parse as floats, and missing keys give 0. Level-objective speeds replace them
     * only when positive. "visible" defaults to "true", and any other text parses as false.
     */
    public final void loadPlayerConfig(SpawnerConfig entityMapInfo) {
        if (PLAYER_CONFIG == null) {
            PLAYER_CONFIG = LoadResources.loadCsv("Configs/GameObjects/Player/PlayerConfig.csv");
        }
        RUN_SPEED_X = PLAYER_CONFIG.containsKey("runSpeedX") ? Float.parseFloat((String) PLAYER_CONFIG.get("runSpeedX")) : 0.0f;
        RUN_SPEED_Y = PLAYER_CONFIG.containsKey("runSpeedY") ? Float.parseFloat((String) PLAYER_CONFIG.get("runSpeedY")) : 0.0f;
        TIME_TO_IDLE = PLAYER_CONFIG.containsKey("timeToIdle") ? Float.parseFloat((String) PLAYER_CONFIG.get("timeToIdle")) : 0.0f;
        RUN_SPEED_XY = PLAYER_CONFIG.containsKey("runSpeedXY") ? Float.parseFloat((String) PLAYER_CONFIG.get("runSpeedXY")) : 0.0f;
        visible = Boolean.parseBoolean(getConfigString("visible", "true"));
        if (LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getPlayerSpeedX() > 0)
            RUN_SPEED_X = LevelObjectivesInfo.getPlayerSpeedX();
        if (LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getPlayerSpeedY() > 0)
            RUN_SPEED_Y = LevelObjectivesInfo.getPlayerSpeedY();
        if (LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getPlayerSpeedXY() > 0)
            RUN_SPEED_XY = LevelObjectivesInfo.getPlayerSpeedXY();
    }

    @Override
    public void onCinematicEvent(String eventName, String[] args, Cinematic source) {
        super.onCinematicEvent(eventName, args, source);
        switch (eventName) {
            case "autoMoveInAir":
                break;
            case "deltaTime":
                break;
        }
    }

    /**
     * Sets pathDecoration here, after every object exists; destinations added before this point
     * would hit a null grid.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        pathDecoration = DecorationPolygonMoving.pathfindingInstance;
    }

    @Override
    public void onExternalEvent(int eventType, GameEntity sender) {
        super.onExternalEvent(eventType, sender);
        // Event 617 advances the state manager; event 612 is accepted and ignored.
        switch (eventType) {
            case 612:
                break;
            case 617:
                if (stateManager != null) {
                    stateManager.changeState();
                }
                break;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String eventName, float value) {
        if (eventName.equalsIgnoreCase("setParachuteState")) {
        } else if (eventName.equalsIgnoreCase("startLevelTimer")) {
            ScoreManager.onLevelStart();
        } else if (eventName.equalsIgnoreCase("lock")) {
            // A value of exactly 1 locks this controller; any other value unlocks through
            // ControllerManager.unlock().
            if (value == 1f) {
                lockControls();
            } else {
                unlockControls();
            }
        } else if (eventName.equalsIgnoreCase("runSpeed")) {
            // Only the horizontal speed changes; RUN_SPEED_Y and RUN_SPEED_XY keep their values.
            RUN_SPEED_X = value;
        } else if (eventName.equalsIgnoreCase("facingDirection")) {
            // Values other than 1 and -1 are ignored.
            if (value == 1f || value == -1f) {
                facingDirection = (int) value;
            }
        } else if (eventName.equalsIgnoreCase("visible")) {
            visible = value == 1f;
        } else if (eventName.equalsIgnoreCase("levelClear")) {
        } else if (eventName.equalsIgnoreCase("showTutorial")) {
            TutorialHand.getInstance().start(value);
            // Marks the tutorial pending only on the first level, while storage says it was never
            // shown, and only for the switch named "Switch.005".
            if (LevelInfo.getCurrentLevel().getIndex() == 0) {
                if (Storage.getString("TutorialShown", "false").equals("false")) {
                    if (switch_v2.name.equals("Switch.005")) {
                        TutorialHand.getInstance().tutorialPending = true;
                    }
                }
            }
        } else if (eventName.equalsIgnoreCase("stopTutorial")) {
            TutorialHand.getInstance().deactivate();
        }
    }

    public void lockControls() {
        ControllerManager.lock(controllerId);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // In top-level debug, draws a pin at the target and lines between consecutive path nodes,
        // offset by the camera point but without the +80 offset used for walking.
        if (currentPathV2 != null && currentPathV2.size() > 0) {
            if (Debug.topLevelDebug) {
                Bitmap pinBitmap = BitmapCacher.pinBitmap;
                float startX = targetPosition.x - point.x - pinBitmap.getWidth() / 2.0f;
                float startY = targetPosition.y - point.y - BitmapCacher.pinBitmap.getHeight() / 2.0f;
                Bitmap.drawBitmapTransformed(polygonSpriteBatch, pinBitmap, startX, startY, BitmapCacher.pinBitmap.getWidth() / 2, BitmapCacher.pinBitmap.getHeight() / 2, rotation, 0.2f, 0.2f);
                for (int i = 0; i < currentPathV2.size() - 1; i++) {
                    float startNodeX = currentPathV2.get(i).x - point.x;
                    float startNodeY = currentPathV2.get(i).y - point.y;
                    float endNodeX = currentPathV2.get(i + 1).x - point.x;
                    float endNodeY = currentPathV2.get(i + 1).y - point.y;
                    Bitmap.drawLineFromPoint(polygonSpriteBatch, startNodeX, startNodeY, endNodeX, endNodeY, 4, 255, 255, 255, 255, Point.ZERO);
                }
            }
        }

        if (Debug.showEntityProperties) {
            entityProperiesDebug.add("deltTime: " + deltaTime);
            entityProperiesDebug.add("lives: " + PlayerProfile.getCash());
            entityProperiesDebug.add("pos: " + position);
        }

        // The skeleton is drawn only when not hidden and visible, but the collision and the held
        // orders are painted either way.
        if (!hide && visible) {
            SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
            if (tintColor != null) {
                animation.spineSkeleton.skeleton.setColor(tintColor);
            }
        }
        collision.paint(polygonSpriteBatch, point);

        leftHand.paintOrders(polygonSpriteBatch, point);
        rightHand.paintOrders(polygonSpriteBatch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        drawPosition(polygonSpriteBatch, point);
        DebugScreenDisplay.addDebugText("pos: ", position);
        GamePlayInfo.collisionSpine.color = Color.GREEN;
        GamePlayInfo.collisionSpine.paint(polygonSpriteBatch, point);
    }

    /**
     * Balances the hands: left when its count is at most the right's. For example, counts 0/0 go
     * left, 1/0 go right and 1/1 go left. Room is not checked here; canTakeOrder reports it.
     * heldOrders and the animation set are updated after the hand.
     */
    public void pickUpOrder(CafeFoodOrder cafeFoodOrder) {
        if (leftHand.getOrderCount() <= rightHand.getOrderCount()) {
            leftHand.addOrder(cafeFoodOrder);
        } else {
            rightHand.addOrder(cafeFoodOrder);
        }
        SoundManager.playSoundEffect(226, false);
        heldOrders.add(cafeFoodOrder);
        updateCarryAnimSet();
        if (NewTutorialManager.enabled) {
            if (LevelInfo.getCurrentLevel().getIndex() == 0) {
                if (CafeCustomer.servingCustomers != null) {
                    if(CafeCustomer.servingCustomers.size() > 0) {
                        // In the first-level tutorial, a report is sent for each of the first
                        // serving customer's orders that matches the picked dish, so duplicate
                        // orders report more than once.
                        for (int index = 0; index < ((CafeCustomer) CafeCustomer.servingCustomers.get(0)).foodOrders.size(); index++) {
                            try {
                                if (((CafeFoodOrder) ((CafeCustomer) CafeCustomer.servingCustomers.get(0)).foodOrders.get(index)).info.name.equals(cafeFoodOrder.info.name)) {
                                    if (TutorialHand.getCurrentCustomerInfo() != null) {
                                        TutorialHand.getCurrentCustomerInfo().reportCompleted("orderPicked", cafeFoodOrder.info.name, "NA");
                                    }
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * ViewGameplay2 levels without objectives also set levelStarted here.
     */
    public final void showLevelClearEffects() {
        playConfettiEffects();
        if (ViewGameplay2.getInstance() != null && !LevelObjectivesInfo.isEnabledForCurrentLevel()) {
            GamePlayInfo.levelStarted = true;
        }
    }

    /**
     * update() calls showLevelClearEffects when this 0.75 s timer fires.
     */
    public final void startLevelDelay() {
        levelEndDelayTimer.start();
    }

    @Override
    public void searchForFootBone() {
        // The root bone serves as the feet bone.
        if (animation != null && animation.spineSkeleton != null) {
            feetBone = animation.spineSkeleton.skeleton.findBone("root");
        }
    }

    @Override
    public void setFacing(int direction) {
        facingDirection = direction;
    }

    public final String getConfigString(String key, String defaultValue) {
        return (String) PLAYER_CONFIG.getOrDefault(key, defaultValue);
    }

    /**
     * Level timers run first, then hands and idle animations, then path movement and the arrival
     * check in that order, so arrival sees this frame's step. Scaling, animation and collision
     * follow the new position, and the power-up timers come last.
     */
    @Override
    public void update() {
        if (levelEndDelayTimer.tickFrame()) {
            levelEndDelayTimer.stop();
            showLevelClearEffects();
        }
        if (foodMatchCheckTimer.tickFrame()) {
            if (FoodMatchInfo.isCurrentLevelFoodMatch()) {
                GamePlayInfo.showFoodMatchScreen();
            }
            foodMatchCheckTimer.stop();
        }
        if (levelLoadedTimer.tickFrame()) {
            if (PolygonMap.getInstance() != null) {
                ColliderShape.shiftActiveCollider();
            }
            if (DecorationPolygonMoving.pathfindingInstance != null) {
                DecorationPolygonMoving.pathfindingInstance.updatePathGrid();
            }
            CafeChef.instance.resetTableSlots();
            levelLoadedTimer.stop();
            if (ScreenLevelClear.shouldStartTimer || Game.isCustomBuildEnabled) {
                Debug.noopLog("Level loaded: " + LevelInfo.getCurrentLevel().getName());

                assistantRefreshTimer.start();
            }
            if (LevelObjectivesInfo.isEnabledForCurrentLevel()) {
                if (!LevelObjectivesInfo.shouldShowObjectivesOnLoading()) {
                    GamePlayInfo.showLevelObjectiveScreen();

                }
            }
            GamePlayInfo.customerSpawner.scheduleFirstWave();

        }
        // In custom builds this timer runs the level-clear flow and returns, skipping the rest of
        // the frame. Otherwise it spawns one assistant without storing it in assistant, so
        // hasAssistant and assistantTimer are unaffected.
        if (assistantRefreshTimer.tickFrame()) {
            if (Game.isCustomBuildEnabled) {
                ScreenLevelClear screenLevelClear = (ScreenLevelClear) GamePlayInfo.getScreenLevelClear();
                screenLevelClear.onEnter();
                ScreenLevelClear.sendLevelClearAnalytics();
                screenLevelClear.exitLevelClear();
                return;
            } else {
                PlayerAssistant.spawn(position);
                assistantRefreshTimer.stop();
            }
        }

        leftHand.updateOrderPositions();
        rightHand.updateOrderPositions();
        updateIdleAnimations();

        updateDestinationMovement();
        checkDestinationArrival();
        perspectiveScale = computeCameraScale();
        float drawScale = 1;
        if (ViewGameplay2.getInstance() != null) {
            drawScale = ViewGameplay2.getInstance().cafeStoryMap.getWaitressScale();
        }
        // Root scale = view scale * object scale * perspective; for example, 1 * 1 * 1.125 gives
        // 1.125.
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1);
        animation.spineSkeleton.skeleton.getRootBone().setScale(drawScale * getScaleX() * perspectiveScale);
        animation.update();
        collision.update();
        updateTimers();
        onPreUpdate();
        onPostUpdate();
    }

    /**
     * Dereferences assistant, so it may run only while hasAssistant() is true.
     */
    public final void dismissAssistant() {
        assistant.exitAndRemove();
        assistant = null;
        assistantTimer.stop();
        PowerUpButtons powerUpButton = GamePlayInfo.findPowerUpButton("assistant");
        if (powerUpButton != null) {
            powerUpButton.reset();
        }

    }

    /**
     * Checks both hands, so the order leaves whichever holds it. The animation set is then
     * recomputed and its carry idle played.
     */
    public void removeOrder(CafeFoodOrder cafeFoodOrder) {
        if (leftHand.containsOrder(cafeFoodOrder)) {
            heldOrders.remove(cafeFoodOrder);
            leftHand.removeOrder(cafeFoodOrder);
        }
        if (rightHand.containsOrder(cafeFoodOrder)) {
            heldOrders.remove(cafeFoodOrder);
            rightHand.removeOrder(cafeFoodOrder);
        }
        updateCarryAnimSet();
        animation.play(CARRY_IDLE_ANIM, true, -1);

    }

    public void onPreUpdate() {
    }

    public void onPostUpdate() {
    }

    /**
     * Both hands win over one; when only one hand holds orders, the right hand is checked before
     * the left.
     */
    public final void updateCarryAnimSet() {
        if (leftHand.getOrderCount() > 0 && rightHand.getOrderCount() > 0) {
            applyBothHandsAnimSet();
        } else if (rightHand.getOrderCount() > 0) {
            applyRightHandAnimSet();
        } else if (leftHand.getOrderCount() > 0) {
            applyLeftHandAnimSet();
        } else {
            applyNoHandAnimSet();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String eventName, String value) {
        // The first test is always true when the second is, so only "startLevelTimer" starts the
        // level score.
        if (!eventName.equalsIgnoreCase("deltaTime") && eventName.equalsIgnoreCase("startLevelTimer")) {
            ScoreManager.onLevelStart();
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Returning true makes the player update every frame whatever the view rectangle.
     */
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    /**
     * Damage is ignored, so HP never changes through this path.
     */
    @Override
    public void takeDamage(GameEntity entity, float damage) {
    }
}
