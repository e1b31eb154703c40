/*
 * Drives the player in a serving game. It walks the player along a path graph to a queue of
 * destinations, carries food in two trays, runs timed power-ups, picks walk, idle and carry
 * animations, and handles the level-exit and revive flow. Each frame, update() ticks the
 * level-start timers and the trays, then moves along the path, consumes a reached destination,
 * scales and flips the skeleton, and ticks the power-up timers. The walk, idle and pick animation
 * ids are static fields, so one call to updateCarryAnimation changes them for every instance.
 * currentLevel is only set in onCreatedAllObjects, so path lookups rely on that call coming before
 * any destination is queued.
 */
package app.ability;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.ScreenAnchor;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundEffects;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.EntityFactory;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.Constants.PlayerAnim;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import com.taltavik.platform.inputmapping.AG2Action;

import camera.CameraView;
import cinematic.CinematicInfo;
import collision.CollisionGrid;
import collision.SpineCollision;
import control.InputListener;
import control.PlayerLock;
import debug.DebugLog;
import debug.DebugScreen;
import events.ExitEvents;
import flow.FlowState;
import app.entities.PathEntity;
import pathfinding.PathNode;
import trail.TrailPoint;

import tutorial.CookingPot;
import tutorial.CookingStation;
import tutorial.Customer;
import tutorial.Dustbin;
import tutorial.FoodOrder;
import tutorial.FoodSlots;
import tutorial.LevelObjectives;
import tutorial.TutorialHand;
import tutorial.TutorialManager;

import org.json.JSONArray;
import org.json.JSONException;

import app.screens.LevelClearScreen;
import screens.SaveMeScreen;

import util.AssetCheck;
import util.ConfigMap;
import util.LinkedObjectList;
import util.ObjectIterator;
import util.ObjectList;
import util.Preferences;
import util.Utility;

import view.GameplayView;
import view.ModeView;

import java.util.ListIterator;

/**
 * The InputListener callbacks are empty, so the player moves only through queued destinations and
 * never directly from pressed actions.
 */
public class Player extends Entity implements InputListener {
    /**
     * The five idle-variant ids are resolved from names once, when the class loads; the random
     * idle pick and isIdleAnim compare against them.
     */
    public static final int idleAnim1 = Utility.stringToId("idle");
    public static final int idle2Anim = Utility.stringToId("idle2");
    public static final int idle3Anim = Utility.stringToId("idle3");
    public static final int idle4Anim = Utility.stringToId("idle4");
    public static final int idle5Anim = Utility.stringToId("idle5");
    public static final int levelClearAnim = Utility.stringToId("levelClear");
    public static final int twoStarPlayerAnim = Utility.stringToId("2Star_player");
    public static final int oneStarPlayerAnim = Utility.stringToId("1Star_player");
    public static final int threeStarPlayerAnim = Utility.stringToId("3Star_player");
    /**
     * When false, followPath returns at once and serveFirstItem moves the player in a straight
     * line toward the head destination instead.
     */
    public static boolean pathFollowEnabled = true;


    /**
     * Static, so they are shared by every Player; the set*CarryAnims methods reassign all six
     * together according to which trays hold food.
     */
    public static int sideWalkAnim;
    public static int downWalkAnim;
    public static int upWalkAnim;
    public static int idleAnim;
    public static int pickWaffleAnim;
    public static int pickIceCreamAnim;
    /**
     * Run speeds are applied per update step, with no deltaTime factor; loadConfig reloads them on
     * each construction, and the "runSpeed" switch event can overwrite the X speed.
     */
    public static float runSpeedX;
    public static float runSpeedY;
    public static float timeToIdle;
    public static float runSpeedXY;
    /**
     * Loaded only once, while null, and cleared again by _deallocateStatic.
     */
    public static ConfigMap config;
    /**
     * When this elapses in updateTimers it stops itself and ends the day through GameplayView.
     */
    public CountdownTimer dayEndTimer = new CountdownTimer(1.0f);
    public static float baseScale = 1.0f;
    /**
     * Screen-space anchors that spawnSideConfetti mirrors its two confetti bursts around.
     */
    public static final float halfWidth = GameManager.screenWidth / 2.0f;
    public static final float cameraOffsetY = GameManager.screenHeight * 0.4f;

    public static final int victoryAnim = Utility.stringToId("state_victory");
    public boolean isDisposing = false;
    /**
     * Position at the last walk-animation switch; updateMoveAnimation needs 20 units of travel
     * from here before it picks a new direction.
     */
    public float lastAnimX, lastAnimY;
    public boolean exiting;
    public StateMachine behavior;
    public boolean isVisible;
    public Point tempPosition = new Point();

    public Point prevPosition;
    public Slot slot;
    /**
     * Counts revive offers in this level and indexes the remote revive-cost array in
     * animationEvent.
     */
    public int saveMeIndex = 0;
    public int checkpointId;

    public CountdownTimer fastSpeedTimer, instantCookTimer,
            doubleMoneyTimer, assistantTimer;
    public Bone rootBone;
    public CountdownTimer vfxTimer, animationTimer;
    /**
     * Holds the depth scale from getDepthScale each frame, which is multiplied into the root bone
     * scale; it does not change how fast the player moves.
     */
    public float speedMultiplier;
    public PathEntity currentLevel;
    /**
     * Started by exitLevel when the objectives are won; when it elapses, update calls
     * finishServing.
     */
    public CountdownTimer serveTimer = new CountdownTimer(0.75f);
    /**
     * Last target a path was searched for; it starts at the (-1, -1) no-target value, so the first
     * real destination counts as a change.
     */
    public Point lastTargetPoint = new Point(-1, -1);
    public float pathTimer = 0;
    public Vector2 tempVector = new Vector2();
    public Point targetPoint = new Point();
    /**
     * Index into currentPathV2 of the node being walked toward; it is reset to 1 so the start node
     * at index 0 is skipped.
     */
    public int pathIndex;
    public Assistant assistant;
    /**
     * FIFO of Destination objects; only the head is walked to and consumed.
     */
    public LinkedObjectList destinations;

    public CountdownTimer startDelayTimer, readyTimer, sceneTimer, idleCooldown;
    public ItemTray left, right;
    /**
     * Food in the order it was received across both trays; index 0 is the item
     * serveFirstItem(boolean) handles.
     */
    public ObjectList carriedItems;

    /**
     * Builds a player with no type (-1) and no trail definition.
     */
    public Player(GameObjectData data) {
        this(-1, null, data);

    }

    public Player(int type, TrailPoint definition, GameObjectData data) {
        super(100);
        DebugLog.trace("Player start");
        applyDefinition(definition);
        this.type = type;
        // setup must run before createCollision, since the collision is built from the skeleton
        // that setup's SpineAnimation provides.
        loadConfig(data);
        setup(data);
        createCollision();
        collision.setLayer("playerLayer");
        destinations = new LinkedObjectList();
        // HP defaults to 10; a remote value keyed by the 1-based level number replaces both
        // fields, and any failure while reading it leaves both at 10.
        currentHP = 10.0f;
        maxHP = 10.0f;
        // Both timers start right away; update uses the 2 s one to signal the start delay and the
        // 5 s one to mark the level ready.
        startDelayTimer = new CountdownTimer(CountdownTimer.fromSeconds(2.0f));
        startDelayTimer.start();
        readyTimer = new CountdownTimer(CountdownTimer.fromSeconds(5.0f));
        readyTimer.start();

        if (GameConfig.remoteJsonCache2 != null) {

            try {
                maxHP = currentHP = GameConfig.remoteJsonCache2.getInt("" + (LevelManager.getCurrentLevel().getIndex() + 1));
            } catch (Exception e) {
                if (GameConfig.printStackTraceEnabled)
                    e.printStackTrace();
            }
        }

        // Creates the power-up and animation timers, which update and updateTimers tick, so it has
        // to run before the first update.
        initialize();

        saveMeIndex = 0;
        // Each tray is given three slot names.
        left = new ItemTray(this, "left1", "left2", "left3");
        right = new ItemTray(this, "right1", "right2", "right3");
        carriedItems = new ObjectList();
        idleCooldown = new CountdownTimer(LevelManager.getCurrentLevel().idleCooldownTime);
        sceneTimer = new CountdownTimer(1);
    }

    public void startDoubleMoney() {
        doubleMoneyTimer.start();
    }

    /**
     * Fast speed doubles every run speed getter for as long as fastSpeedTimer is active; vfxTimer
     * drives the trail puffs spawned in updateTimers.
     */
    public void startFastSpeed() {
        fastSpeedTimer.start();
        vfxTimer.activate(true);
    }

    public void createCollision() {
        collision = new SpineCollision(animation.spine.skeleton, this);
    }

    public void startInstantCook() {
        instantCookTimer.start();
        CookingStation.getInstance().startInstantCook();
    }

    /**
     * isWalkingAnim actually tests for the four standing idle animations, so a box pickup plays a
     * pick animation only while the player stands still, and only for "waffle" or "iceCream". A
     * non-box pickup instead ends any pick animation in progress by returning to idleAnim.
     */
    public void playPickupAnim(boolean isBox, String itemName) {
        if (isBox) {
            if (isWalkingAnim()) {
                if (itemName.equals("waffle"))
                    animation.setAnimation(pickWaffleAnim, false, -1);
                else if (itemName.equals("iceCream"))
                    animation.setAnimation(pickIceCreamAnim, false, -1);
            }
        } else {
            if (isPickAnim(animation.currentAnimation)) {
                animation.setAnimation(idleAnim, false, -1);
            }
        }
    }

    /**
     * updateCarryAnimation chooses which of the four set*CarryAnims methods to call, based on
     * which trays hold food.
     */
    public static void setBothCarryAnims() {
        sideWalkAnim = PlayerAnim.walkSideBothAnim;
        downWalkAnim = PlayerAnim.walkDownBothAnim;
        upWalkAnim = PlayerAnim.walkUpBothAnim;
        idleAnim = PlayerAnim.idleBothAnim;
        pickWaffleAnim = PlayerAnim.pickWaffleBothAnim;
        pickIceCreamAnim = PlayerAnim.pickIceCreamBothAnim;
    }

    public static void setLeftCarryAnims() {
        sideWalkAnim = PlayerAnim.walkSideLeftAnim;
        downWalkAnim = PlayerAnim.walkDownLeftAnim;
        upWalkAnim = PlayerAnim.walkUpLeftAnim;
        idleAnim = PlayerAnim.idleLeftAnim;
        pickWaffleAnim = PlayerAnim.pickWaffleLeftAnim;
        pickIceCreamAnim = PlayerAnim.pickIceCreamLeftAnim;
    }

    public static void setNoCarryAnims() {
        sideWalkAnim = PlayerAnim.walkSideAnim;
        downWalkAnim = PlayerAnim.walkDownAnim;
        upWalkAnim = PlayerAnim.walkUpAnim;
        idleAnim = PlayerAnim.idleAnim;
        pickWaffleAnim = PlayerAnim.pickWaffleAnim;
        pickIceCreamAnim = PlayerAnim.pickIceCreamAnim;
    }

    public static void setRightCarryAnims() {
        sideWalkAnim = PlayerAnim.walkSideRightAnim;
        downWalkAnim = PlayerAnim.walkDownRightAnim;
        upWalkAnim = PlayerAnim.walkUpRightAnim;
        idleAnim = PlayerAnim.idleRightAnim;
        pickWaffleAnim = PlayerAnim.pickWaffleRightAnim;
        pickIceCreamAnim = PlayerAnim.pickIceCreamRightAnim;
    }

    /**
     * Names that are not power-ups are ignored; a power-up with no registered AbilityItem still
     * turns off the looping of sound 230.
     */
    public void consumePowerUp(String itemName) {

        if (ObjectTypes.isPowerUp(itemName)) {

            AudioManager.setSoundLooping(230, false);
            AbilityItem powerUp = GameplayView.getPowerUp(itemName);
            if (powerUp != null) {
                powerUp.activate();
            }
        }
    }

    /**
     * Enqueues a walk target. faceX takes the slotY argument and is later used to pick the facing
     * on arrival. The same steps as createDestination are done here, but nothing is returned.
     */
    public void queueDestination(float x, float y, GameEntity tray, boolean drawTarget, float slotY, float currentItemWidth) {
        Destination p = new Destination();
        p.position.x = x;
        p.position.y = y;
        p.faceX = slotY;
        p.itemWidth = currentItemWidth;
        p.target = tray;

        int index = currentLevel.findNodeIndex(x, y);
        // A point whose node lookup fails is clamped into the box spanned by the first and last
        // graph nodes; for example, with end nodes at x 100 and 900, x 1200 becomes 900. The
        // clamped point is not looked up again.
        if (index < 0 || index >= currentLevel.graph.nodes.length) {
            // Keep the destination within the range spanned by the path's end nodes
            PathNode firstNode = currentLevel.graph.nodes[0];
            PathNode lastNode = currentLevel.graph.nodes[currentLevel.graph.nodes.length - 1];
            p.position.x = GameMathUtils.clamp(firstNode.x, lastNode.x, p.position.x);
            p.position.y = GameMathUtils.clamp(firstNode.y, lastNode.y, p.position.y);



        }

        // The destination joins the queue and is also registered as a map entity, which is why
        // removal elsewhere flags it with setRemove as well as dropping it from the list.
        destinations.add(p);

        EntityFactory.addEntity(MapLoader.getInstance(), p, "destinationPoint");


        if (drawTarget) {


            AudioManager.playSoundWith(225, false);
        }
    }

    /**
     * The spawned assistant is kept in the assistant field, so hasAssistant reports it until
     * releaseAssistant clears it on timer expiry.
     */
    public void startAssistant() {
        assistant = Assistant.create(position);
        assistantTimer.start();

    }

    /**
     * Each power-up timer that runs out is stopped and its AbilityItem deactivated, so the HUD
     * item and the effect end together; assistant expiry goes through releaseAssistant, which also
     * stops its timer.
     */
    public void updateTimers() {

        if (dayEndTimer.tick(deltaTime)) {
            dayEndTimer.stop();
            GameplayView.endDay();

        }

        if (assistantTimer.tick(deltaTime)) {
            releaseAssistant();
        }
        if (doubleMoneyTimer.tick(deltaTime)) {
            doubleMoneyTimer.stop();
            AbilityItem powerUp = GameplayView.getPowerUp("doubleMoney");
            if (powerUp != null) {
                powerUp.deactivate();
            }
        }
        if (instantCookTimer.tick(deltaTime)) {
            instantCookTimer.stop();
            CookingStation.getInstance().stopInstantCook();

            AbilityItem powerUp = GameplayView.getPowerUp("instantCook");
            if (powerUp != null) {
                powerUp.deactivate();

            }
        }
        if (fastSpeedTimer.tick(deltaTime)) {

            vfxTimer.stop();
            fastSpeedTimer.stop();

            AbilityItem powerUp = GameplayView.getPowerUp("fastSpeed");
            if (powerUp != null) {
                powerUp.deactivate();
            }
        }
        // The run-trail puff is spawned only while the player is out of the standing idles, is not
        // picking, and is not in a final pose, so it effectively appears only while moving.
        if ((vfxTimer.update())) {
            if (!isWalkingAnim() && !isPickAnim(animation.currentAnimation) && !isInFinalAnim()) {
                spawnRunVfx();
            }
        }
    }

    /**
     * The puff is attached to the root bone and copies the player's draw order, so it layers with
     * the player rather than above or below it.
     */
    public final void spawnRunVfx() {
        GameEntity vfx = VFX.createVFX(randomRunVfx(), rootBone, false, 1, 1.f, this);
        if (vfx != null) {
            vfx.baseDrawOrder = baseDrawOrder;
            vfx.drawOrder = drawOrder;
        }
    }

    private int randomRunVfx() {
        // Values 1 to 5 each select a variant; any other value falls back to variant 1.
        int rand = Utility.randomBetween(1, 6);

        if (rand == 1) {
            return VFX.PLAYER_FAST_RUN_1;
        } else if (rand == 2) {
            return VFX.PLAYER_FAST_RUN_2;
        } else if (rand == 3) {
            return VFX.PLAYER_FAST_RUN_3;
        } else if (rand == 4) {
            return VFX.PLAYER_FAST_RUN_4;
        } else if (rand == 5) {
            return VFX.PLAYER_FAST_RUN_5;
        } else {
            return VFX.PLAYER_FAST_RUN_1;
        }
    }

    /**
     * Does nothing while an exit delay is running or popups are pending. A won objectives level
     * waits the 0.75 s serveTimer before finishServing; otherwise it finishes at once. After
     * either, the player is locked at its checkpoint, audio is stopped, the root entity's
     * collision is ignored, and every root child with ID 353 is told the player exited.
     */
    public void exitLevel() {
        if (GameplayView.getExitDelayTimer().isActive() || GameplayView.getPendingPopups().size() > 0) return;
        if (LevelObjectives.isActive() && GameplayView.isLevelWon()) {

            startServeTimer();

        } else {
            finishServing();
        }

        // Read back through isExiting.
        exiting = true;
        MusicManager.requestDispose();
        SoundEffects.stopAll();

        velocity.y = 0;
        PlayerLock.lock(checkpointId);
        GameplayView.getRootEntity().collision.setLayer("ignoreCollisions");




        if (GameplayView.getRootEntity().childrenList != null) {

            ObjectIterator it = GameplayView.getRootEntity().childrenList.iterator();
            while (it.hasNext()) {
                GameEntity s = (GameEntity) it.next();
                if (s != null && s.ID == 353) {
                    ExitEvents.onPlayerExit(s);
                }
            }
        }

        GameplayView.onPlayerExit();
    }

    /**
     * Spawns two confetti bursts mirrored about the screen centre. With the defaults, the x
     * positions are halfWidth + 250 and halfWidth - 250, both at cameraOffsetY + 410. Under a
     * ModeView the offsets shrink to 90 and 310 and the scale to 1.7. The two calls also differ in
     * a numeric argument (2 versus 358) and a boolean.
     */
    public static void spawnSideConfetti() {

        AudioManager.setSoundLooping(925, false);

        float leftX = -250;
        float leftY = -410;
        int id = Utility.stringToId("sideConfetti/1");

        float scaleX = 2.8f;


        if (ModeView.getCurrent() != null) {
            leftX = -90;
            leftY = -310;
            scaleX = 1.7f;
        }



        SpriteVFX.createVFX(id, GameMathUtils.toWorldX(halfWidth - leftX), GameMathUtils.toWorldY(cameraOffsetY - leftY), false, 1, 2, scaleX, true, ScreenAnchor.get());
        SpriteVFX.createVFX(id, GameMathUtils.toWorldX(halfWidth + leftX), GameMathUtils.toWorldY(cameraOffsetY - leftY), false, 1, 180 + 178, scaleX, false, ScreenAnchor.get());


    }




    /**
     * Each destination is flagged for removal before the list is cleared, so its map entity goes
     * too. The item loop relies on removeItem taking the item out of carriedItems on each pass. It
     * finishes with a looping victory or one-star pose, which isInFinalAnim then protects from
     * idle overrides.
     */
    public void resetPlayer() {

        ListIterator it = destinations.listIterator();
        while (it.hasNext()) {
            ((Destination) it.next()).setRemove(true);
        }
        destinations.clear();
        while (carriedItems.size() > 0) {
            removeItem((FoodOrder) carriedItems.get(0));
        }
        if (hasAssistant()) releaseAssistant();

        if (GameplayView.isLevelWon()) {
            animation.setAnimation(victoryAnim, true, -1);

        }
        else {
            animation.setAnimation(oneStarPlayerAnim, true, -1);
        }
    }


    /**
     * The head destination is copied into targetPoint every frame. Both the player's node and the
     * target's node are looked up, retrying at a clamped point when a lookup falls outside the
     * graph. A path search runs only when the target differs from lastTargetPoint.
     */
    private void followPath() {

        if (!pathFollowEnabled) return;

        Point destinationPoint = null;

        if (destinations.size() > 0) {
            destinationPoint = ((Destination) destinations.get(0)).position;
            targetPoint.copyFrom(destinationPoint);
        }

        if (currentLevel != null && destinationPoint != null) {
            int startNodeIndex = currentLevel.findNodeIndex(position.x, position.y);
            if (startNodeIndex < 0 || startNodeIndex >= currentLevel.graph.nodes.length) {
                // Look up the node at the position clamped to the path's range
                PathNode firstNode = currentLevel.graph.nodes[0];
                PathNode lastNode = currentLevel.graph.nodes[currentLevel.graph.nodes.length - 1];
                float clampedX = GameMathUtils.clamp(firstNode.x, lastNode.x, position.x);
                float clampedY = GameMathUtils.clamp(firstNode.y, lastNode.y, position.y);
                startNodeIndex = currentLevel.findNodeIndex(clampedX, clampedY);


            }
            int endNodeIndex = currentLevel.findNodeIndex(targetPoint.x, targetPoint.y);
            if (endNodeIndex < 0 || endNodeIndex >= currentLevel.graph.nodes.length) {
                PathNode firstNode = currentLevel.graph.nodes[0];
                PathNode lastNode = currentLevel.graph.nodes[currentLevel.graph.nodes.length - 1];
                float clampedX = GameMathUtils.clamp(firstNode.x, lastNode.x, targetPoint.x);
                float clampedY = GameMathUtils.clamp(firstNode.y, lastNode.y, targetPoint.y);
                endNodeIndex = currentLevel.findNodeIndex(clampedX, clampedY);


            }
            // A destination at exactly the same coordinates as the previous target does not
            // trigger a new path search.
            if (isTargetChanged() && hasTarget()) {
                lastTargetPoint.x = targetPoint.x;
                lastTargetPoint.y = targetPoint.y;
                pathIndex = 1;
                currentPathV2 = currentLevel.graph.findPath(currentPathV2, currentLevel.graph.nodes[startNodeIndex], currentLevel.graph.nodes[endNodeIndex]);
            }
            // When start and end resolve to the same node, the path is ignored and the player
            // heads straight for the destination.
            boolean noPathDiff = startNodeIndex == endNodeIndex;
            Point bottomNodePos = new Point();

            if (currentPathV2 != null && currentPathV2.size() > 0 && !noPathDiff) {

                if (pathIndex < (currentPathV2.size() - 1)) {
                    PathNode cpointNode = (PathNode) currentPathV2.get(pathIndex);
                    // Path nodes are aimed at 80 units below their stored y.
                    bottomNodePos.set(cpointNode.x, cpointNode.y + 80);
                    // Within 100 units on both axes of the current node, the player advances to
                    // the next node in the same frame. For example, at (500, 300) a node aimed at
                    // (580, 390) counts as reached.
                    if (isNearTarget(bottomNodePos.x, bottomNodePos.y)) {
                        cpointNode = (PathNode) currentPathV2.get(++pathIndex);

                        bottomNodePos.set(cpointNode.x, cpointNode.y + 80);
                    }
                } else if (pathIndex == currentPathV2.size() - 1) {

                    PathNode cpointNode = (PathNode) currentPathV2.get(pathIndex);
                    bottomNodePos.set(cpointNode.x, cpointNode.y + 80);
                    // At the last node the path is cleared and targetPoint reset. On the next
                    // frame targetPoint is copied again from the same destination, equals
                    // lastTargetPoint, and so triggers no new search; the empty path then sends
                    // the player straight to the destination.
                    if (isNearTarget(bottomNodePos.x, bottomNodePos.y)) {
                        bottomNodePos.set(((Destination) destinations.get(0)).position.x, ((Destination) destinations.get(0)).position.y);


                        targetPoint.x = -1;
                        targetPoint.y = -1;
                        pathIndex = 1;
                        currentPathV2.clear();
                        pathTimer = 0;
                    }

                }
            } else {
                bottomNodePos.set(((Destination) destinations.get(0)).position.x, ((Destination) destinations.get(0)).position.y);

            }


            // Axis-aligned movement uses the separate X and Y speeds, while diagonal movement uses
            // runSpeedXY on both axes; fast speed doubles each one, so an X speed of 10 becomes
            // 20.
            if (GameMathUtils.isAxisAligned((float) GameMathUtils.angleBetween(position.x, position.y, bottomNodePos.x, bottomNodePos.y))) {
                position.x = GameMathUtils.moveTowards(position.x, bottomNodePos.x, getRunSpeedX());
                position.y = GameMathUtils.moveTowards(position.y, bottomNodePos.y, getRunSpeedY());
            } else {
                position.x = GameMathUtils.moveTowards(position.x, bottomNodePos.x, getRunSpeedXY());
                position.y = GameMathUtils.moveTowards(position.y, bottomNodePos.y, getRunSpeedXY());
            }

        }
    }



    private boolean isTargetChanged() {
        return lastTargetPoint.x != targetPoint.x ||
                lastTargetPoint.y != targetPoint.y;
    }

    /**
     * Only the exact pair (-1, -1) means no target; (-1, 5) still counts as a target.
     */
    public final boolean hasTarget() {
        return targetPoint.x != -1 || targetPoint.y != -1;
    }

    /**
     * isDisposing stops re-entry while the parent teardown runs and is cleared afterwards, so a
     * later deallocation of a reused object still proceeds.
     */
    @Override
    public void _deallocateClass() {
        if (isDisposing)
            return;

        isDisposing = true;


        if (behavior != null) {
            behavior.deallocate();
        }
        behavior = null;

        if (prevPosition != null) {
            prevPosition.deallocate();
        }
        prevPosition = null;

        if (dayEndTimer != null) {
            dayEndTimer.deallocate();
        }
        dayEndTimer = null;

        slot = null;


        super._deallocateClass();
        isDisposing = false;

    }

    /**
     * Releases the animation but only drops the collision reference, then lets the parent finish.
     */
    @Override
    public void deallocateGameObject() {
        if (animation != null) {
            animation.deallocate();
        }
        if (collision != null) {
            collision = null;
        }
        super.deallocateGameObject();
    }

    /**
     * Per-frame driver; the order matters because movement and arrival must happen before the
     * skeleton is scaled and updated. In a first session, sceneTimer shows the level-clear screen
     * and returns early, skipping the rest of this frame.
     */
    @Override
    public void update() {
        if (serveTimer.update()) {

            serveTimer.stop();

            finishServing();
        }
        if (startDelayTimer.update()) {
            if (FlowState.isActive()) {
                GameplayView.onStartDelayElapsed();
            }
            startDelayTimer.stop();
        }
        // Once the 5 s ready delay passes, the collision grid is rebuilt, the path is reset, the
        // cooking station is told the level is ready, objectives start if not yet started, and the
        // HUD refreshes.
        if (readyTimer.update()) {
            if (MapLoader.getInstance() != null) {
                CollisionGrid.rebuild();
            }

            if (PathEntity.activeInstance != null) {
                PathEntity.activeInstance.reset();
            }
            CookingStation.active.onLevelReady();
            readyTimer.stop();
            if (LevelClearScreen.debugEnabled || GameConfig.isFirstSession) {
                DebugLog.log("Level loaded: " + LevelManager.getCurrentLevel().getName());
                sceneTimer.start();
            }

            if (LevelObjectives.isActive() && !LevelObjectives.isStarted()) {
                GameplayView.startObjectives();
            }
            GameplayView.hud.refresh();
        }
        if (sceneTimer.update()) {
            if (GameConfig.isFirstSession) {
                LevelClearScreen r = (LevelClearScreen) GameplayView.getCurrentScreen();
                r.prepare();
                LevelClearScreen.reset();
                r.show();
                return;
            } else {
                // This Assistant is not stored in the assistant field, so hasAssistant stays false
                // for it.
                Assistant.create(position);
                sceneTimer.stop();
            }
        }


        left.update();

        right.update();


        updateIdleAnimation();
        followPath();
        serveFirstItem();
        // Depth scale, ModeView time scale and the entity's x scale multiply into one root bone
        // scale; for example 1.125 × 1.0 × 1.0 gives 1.125.
        speedMultiplier = getDepthScale();
        float speedMult = ModeView.getCurrent() != null ? ModeView.getCurrent().timeScale.getValue() : 1.0f;

        // Facing is expressed by flipping the skeleton rather than by a negative scale.
        animation.spine.skeleton.setFlipX(facingDirection == -1);

        animation.spine.skeleton.getRootBone().setScale(speedMult * getScaleX() * speedMultiplier);

        animation.update();
        collision.update();

        updateTimers();
        onPreUpdate();
        onPostUpdate();
    }

    /**
     * The 5 s animationTimer runs only while the player stands in a carry idle with both trays
     * empty. When it fires, one random idle variant plays once, and animationStateComplete then
     * restarts the timer and returns to idleAnim. idleCooldown runs during standing idles and
     * variants and just stops itself when it elapses.
     */
    public final void updateIdleAnimation() {
        // Empty-handed standing starts the timer for a random idle variant
        if (isWalkingAnim() && left.count() == 0 && right.count() == 0) {

            if (!animationTimer.isActive()) animationTimer.start();

        } else {
            animationTimer.stop();
        }
        if ((isWalkingAnim() || isIdleAnim(animation.currentAnimation))) {
            if (!idleCooldown.isActive()) idleCooldown.start();
        } else {
            idleCooldown.stop();

        }

        if (animationTimer.update()) {



            // Values 0 to 4 each pick one variant; any other value plays nothing.
            int anim = Utility.randomBelow(5);
            switch (anim)
            {
                case 0:
                    animation.setAnimation(idleAnim1, false, 1);
                    break;
                case 1:
                    animation.setAnimation(idle2Anim, false, 1);
                    break;
                case 2:
                    animation.setAnimation(idle3Anim, false, 1);
                    break;
                case 3:
                    animation.setAnimation(idle4Anim, false, 1);
                    break;
                case 4:
                    animation.setAnimation(idle5Anim, false, 1);
                    break;
            }
        }
        if (idleCooldown.update()) {
            idleCooldown.stop();
        }
    }

    /**
     * Matches only the five idle variants, not the carry idles that isWalkingAnim tests.
     */
    public final boolean isIdleAnim(int animId) {

        return animId == idleAnim1 || animId == idle2Anim || animId == idle3Anim
                || animId == idle4Anim || animId == idle5Anim
                ;

    }
    public void setCheckpointId(int i) {
        checkpointId = i;
    }

    /**
     * True when either tray is full, so the player may refuse more food while the other hand still
     * has room.
     */
    public boolean hasFullHands() {
        return left.isFull() || right.isFull();
    }

    /**
     * True while any power-up effect is running.
     */
    public boolean isInSpecialState() {
        return (isDoubleMoneyActive() || isFastSpeedActive() || hasAssistant() || isInstantCookActive());
    }

    public boolean hasAssistant() {
        return assistant != null;
    }

    /**
     * Builds, clamps and enqueues a destination exactly as queueDestination does, and also returns
     * it so the caller can keep a reference.
     */
    public Destination createDestination(float x, float y, GameEntity tray, boolean drawTarget, float slotY, float currentItemWidth) {
        Destination p = new Destination();
        p.position.x = x;
        p.position.y = y;
        p.faceX = slotY;
        p.itemWidth = currentItemWidth;
        p.target = tray;

        int index = currentLevel.findNodeIndex(x, y);
        if (index < 0 || index >= currentLevel.graph.nodes.length) {
            PathNode firstNode = currentLevel.graph.nodes[0];
            PathNode lastNode = currentLevel.graph.nodes[currentLevel.graph.nodes.length - 1];
            p.position.x = GameMathUtils.clamp(firstNode.x, lastNode.x, p.position.x);
            p.position.y = GameMathUtils.clamp(firstNode.y, lastNode.y, p.position.y);



        }
        destinations.add(p);

        EntityFactory.addEntity(MapLoader.getInstance(), p, "destinationPoint");


        if (drawTarget) {


            AudioManager.playSoundWith(225, false);
        }
        return p;
    }

    public void setLockedState(boolean locked) {
    }

    public void setHiddenState(boolean hidden) {
    }

    /**
     * Maps a power-up name to its timer; an unknown name returns null.
     */
    public CountdownTimer getPowerUpTimer(String powerUpName) {
        switch (powerUpName) {
            case "instantCook":
                return instantCookTimer;
            case "doubleMoney":
                return doubleMoneyTimer;
            case "fastSpeed":
                return fastSpeedTimer;
            case "assistant":
                return assistantTimer;
            default:
                return null;
        }
    }

    /**
     * Asset initialisation has to precede unlockPlayerSetup, which builds the skeleton that
     * findRootBone and setAllMixTimes then read.
     */
    public void setup(GameObjectData data) {
        GameAssets.initPlayerAssets();
        unlockPlayerSetup();

        behavior = new StateMachine(this);
        findRootBone();
        setNoCarryAnims();
        setAllMixTimes("0.1f");
    }

    public void refreshAnimation() {
        animation.update();
        // The collision update comes after the animation updates, so its shapes follow the freshly
        // posed skeleton.
        animation.update();
        collision.update();
    }

    public final void findRootBone() {
        rootBone = animation.spine.skeleton.findBone("root");
    }

    /**
     * Sets the same crossfade for every ordered pair of animations, each to itself included, so 30
     * animations make 900 setMix calls. Float.parseFloat accepts the trailing f, so "0.1f" gives
     * 0.1.
     */
    private void setAllMixTimes(String value) {

        float mixValue = Float.parseFloat(value);
        Array<Animation> animations = animation.spine.skeleton.getData().getAnimations();

        for (int i = 0; i < animations.size; i++) {

            Animation from = animations.get(i);

            for (int j = 0; j < animations.size; j++) {

                Animation to = animations.get(j);

                animation.spine.setMix(from, to, mixValue);
            }
        }
    }

    /**
     * A missing speed key gives 0, and an objectives level can override each speed with a positive
     * value.
     */
    public final void loadConfig(GameObjectData data) {
        if (config == null) {
            config = AssetCheck.load("Configs/GameObjects/Player/PlayerConfig.csv");
        }

        runSpeedX = (config.containsKey("runSpeedX")) ? Float.parseFloat((String) config.get("runSpeedX")) : 0;
        runSpeedY = (config.containsKey("runSpeedY")) ? Float.parseFloat((String) config.get("runSpeedY")) : 0;
        timeToIdle = (config.containsKey("timeToIdle")) ? Float.parseFloat((String) config.get("timeToIdle")) : 0;
        runSpeedXY = (config.containsKey("runSpeedXY")) ? Float.parseFloat((String) config.get("runSpeedXY")) : 0;
        // Anything other than "true" (ignoring case) hides the player.
        isVisible = Boolean.parseBoolean(getConfigString("visible", "true"));
        if (LevelObjectives.isActive() && LevelObjectives.getRunSpeedX() > 0)

            runSpeedX = LevelObjectives.getRunSpeedX();
        if (LevelObjectives.isActive() && LevelObjectives.getRunSpeedY() > 0)

            runSpeedY = LevelObjectives.getRunSpeedY();

        if (LevelObjectives.isActive() && LevelObjectives.getRunSpeedXY() > 0)

            runSpeedXY = LevelObjectives.getRunSpeedXY();


    }

    /**
     * Fast speed doubles the speed; otherwise the configured value is returned unchanged.
     */
    private float getRunSpeedX() {
        return isFastSpeedActive() ? runSpeedX * getRunSpeedMultiplier() : runSpeedX;
    }

    public final float getRunSpeedXY() {
        return isFastSpeedActive() ? runSpeedXY * getRunSpeedMultiplier() : runSpeedXY;
    }

    private float getRunSpeedY() {
        return isFastSpeedActive() ? runSpeedY * getRunSpeedMultiplier() : runSpeedY;
    }

    /**
     * Fixed ×2 factor applied by the three run speed getters while fast speed is active.
     */
    public static float getRunSpeedMultiplier() {
        return 2;
    }

    /**
     * Reads the shared static config, so loadConfig must have loaded it first.
     */
    public final String getConfigString(String key, String defaultValue) {
        return (String) config.getOrDefault(key, defaultValue);
    }

    public static void _deallocateStatic() {
        config = null;
    }

    public final void unlockPlayerSetup() {
        animation = new SpineAnimation(this, GameAssets.playerSkeleton);
    }

    /**
     * Covers the two looping poses that resetPlayer sets; idle and run-trail logic leave them
     * alone.
     */
    public boolean isInFinalAnim() {
        return animation.currentAnimation == victoryAnim
                || animation.currentAnimation == oneStarPlayerAnim;
    }

    /**
     * Tests the fixed PlayerAnim idle ids, not the static idleAnim field, so it matches whichever
     * carry idle is playing.
     */
    public final boolean isWalkingAnim() {
        return animation.currentAnimation == PlayerAnim.idleAnim || animation.currentAnimation == PlayerAnim.idleLeftAnim ||
                animation.currentAnimation == PlayerAnim.idleRightAnim || animation.currentAnimation == PlayerAnim.idleBothAnim;
    }

    /**
     * Compares with the current static pick ids, so a pick animation started under another carry
     * state no longer matches once updateCarryAnimation changes them.
     */
    public final boolean isPickAnim(int animId) {
        return animId == pickWaffleAnim || animId == pickIceCreamAnim;
    }

    /**
     * Turns the UID into a small fraction: UID 7 gives 0.07 and UID 123 gives 0.0123. The order is
     * not monotonic, since UID 9 (0.09) sorts above UID 10 (0.010).
     */
    @Override
    public void initDrawOrder() {
        drawOrder = Float.parseFloat("0.0" + UID);
    }

    /**
     * A 100-unit box test used to advance along path nodes; isNearPosition uses a 1-unit box for
     * the final arrival.
     */
    public boolean isNearTarget(float x, float y) {
        return Math.abs(position.x - x) <= 100 && Math.abs(position.y - y) <= 100;
    }

    public boolean isNearPosition(float x, float y) {
        return Math.abs(position.x - x) <= 1 && Math.abs(position.y - y) <= 1;
    }

    /**
     * Debug paths draw a pin at targetPoint and white lines between path nodes. The tint is
     * applied after the skeleton is drawn, so it shows from the next frame. Collision and trays
     * paint even when the player is hidden.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (currentPathV2 != null && currentPathV2.size() > 0 && DebugLog.showPaths) {
            Bitmap j = GameAssets.pinBitmap;
            Bitmap.drawBitmap(polygonSpriteBatch, j, targetPoint.x - cameraPoint.x - j.getWidth() / 2.0f, (targetPoint.y - cameraPoint.y - GameAssets.pinBitmap.getHeight() / 2.0f), GameAssets.pinBitmap.getWidth() / 2, GameAssets.pinBitmap.getHeight() / 2, rotation, 0.2f, 0.2f);

            for (int i = 0; i < currentPathV2.size() - 1; i++) {
                float x1 = ((PathNode) currentPathV2.get(i)).x - cameraPoint.x;
                float y1 = ((PathNode) (currentPathV2.get(i))).y - cameraPoint.y;

                float x2 = ((PathNode) (currentPathV2.get(i + 1))).x - cameraPoint.x;
                float y2 = ((PathNode) (currentPathV2.get(i + 1))).y - cameraPoint.y;

                Bitmap.drawLine(polygonSpriteBatch, x1, y1, x2, y2, 4, 255, 255, 255, 255, Point.ZERO);
            }
        }
        if (DebugLog.showEntityInfo) {
            entityProperiesDebug.addLine("deltTime: " + deltaTime);
            entityProperiesDebug.addLine("lives: " + PlayerLives.getCount());
            entityProperiesDebug.addLine("pos: " + position);


        }
        if (!hide && isVisible) {
            Renderer.drawSkeleton(polygonSpriteBatch, animation.spine.skeleton, cameraPoint);
            if (tintColor != null) {
                animation.spine.skeleton.setColor(tintColor);
            }
        }

        collision.paint(polygonSpriteBatch, cameraPoint);
        left.paint(polygonSpriteBatch, cameraPoint);
        right.paint(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        drawPosition(polygonSpriteBatch, cameraPoint);
        DebugScreen.addValue("pos: ", position);
        GameplayView.debugBounds.color = Color.GREEN;
        GameplayView.debugBounds.paint(polygonSpriteBatch, cameraPoint);
    }

    /**
     * New food goes to the left tray when it holds no more than the right: with 1 and 1 it goes
     * left, with 2 and 1 it goes right. In the level-0 tutorial, each matching order of the first
     * active customer logs an event, so duplicate orders log more than once.
     */
    public void receiveItem(FoodOrder food) {
        if (left.count() <= right.count()) {
            left.add(food);
        } else {
            right.add(food);
        }
        AudioManager.playSoundWith(226, false);
        carriedItems.add(food);
        updateCarryAnimation();


        //======TUTORIAL========//
        if (TutorialManager.enabled && LevelManager.getCurrentLevel().getIndex() == 0) {

            if (Customer.activeCustomers != null && Customer.activeCustomers.size() > 0) {
                for (int i = 0; i < ((Customer) Customer.activeCustomers.get(0)).orders.size(); i++) {
                    try {
                        if (((FoodOrder) ((Customer) Customer.activeCustomers.get(0)).orders.get(i)).food.name.equals(food.food.name)) {
                            if (TutorialHand.getEventLogger() != null)
                                TutorialHand.getEventLogger().logEvent("orderPicked", food.food.name, "NA");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        //======TUTORIAL========//

    }

    /**
     * Both trays used gives the both-hands set; otherwise the single non-empty tray picks its set,
     * and empty hands restore the defaults.
     */
    public final void updateCarryAnimation() {
        if (left.count() > 0 && right.count() > 0) {
            setBothCarryAnims();
        } else if (right.count() > 0) {
            setRightCarryAnims();
        } else if (left.count() > 0) {
            setLeftCarryAnims();
        } else {
            setNoCarryAnims();
        }
    }

    public final void startServeTimer() {
        serveTimer.start();
    }

    /**
     * Exit is requested only inside a ModeView level without objectives.
     */
    public final void finishServing() {
        spawnSideConfetti();
        if (ModeView.getCurrent() != null && !LevelObjectives.isActive())
            GameplayView.exitRequested = true;
    }

    @Override
    public void takeDamage(GameEntity attacker, float damage) {
    }

    /**
     * For "lock", 1 locks and any other value unlocks. "runSpeed" changes only the X speed,
     * "facingDirection" accepts only 1 or -1, and "visible" is true only for 1.
     */
    @Override
    public void onSwitchEvent(Switch_v2 s, String eventName, float value) {
        if (eventName.equalsIgnoreCase("setParachuteState")) {

        } else if (eventName.equalsIgnoreCase("startLevelTimer")) {

            CoinManager.onLevelStart();


        } else if (eventName.equalsIgnoreCase("lock")) {
            if (value == 1) {
                lockPlayer();
            } else {
                unlockPlayer();
            }
        } else if (eventName.equalsIgnoreCase("runSpeed")) {
            runSpeedX = value;
        } else if (eventName.equalsIgnoreCase("facingDirection")) {
            if (value == 1 || value == -1) {
                facingDirection = (int) value;
            }
        } else if (eventName.equalsIgnoreCase("visible")) {
            isVisible = value == 1;
        } else if (eventName.equalsIgnoreCase("levelClear")) {


        } else if (eventName.equalsIgnoreCase("showTutorial")) {
            TutorialHand.getInstance().show(value);
            // firstShow is set only for the level-0 switch named "Switch.005" while the
            // TutorialShown preference is still "false".
            if (LevelManager.getCurrentLevel().getIndex() == 0 &&
                    Preferences.getString("TutorialShown", "false").equals("false")
                    && s.name.equals("Switch.005")) {
                TutorialHand.getInstance().firstShow = true;
            }
        } else if (eventName.equalsIgnoreCase("stopTutorial")) {
            TutorialHand.getInstance().cancel();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String eventName, String value) {
        // Of the string events, only "startLevelTimer" has an effect.
        if (!eventName.equalsIgnoreCase("deltaTime")) {
            if (eventName.equalsIgnoreCase("startLevelTimer")) {

                CoinManager.onLevelStart();
            }
        }


    }

    /**
     * Ends an idle variant: it restarts the idle timer and returns to the current carry idle.
     */
    @Override
    public void animationStateComplete(int state) {
        if (isIdleAnim(state)) {
            animationTimer.start();
            animation.setAnimation(idleAnim, false, -1);

        }
    }

    public void lockPlayer() {
        PlayerLock.lock(checkpointId);
    }

    public void unlockPlayer() {
        PlayerLock.unlock();
    }

    /**
     * The destinations are dropped without being flagged for removal, unlike in resetPlayer; the
     * player is then placed at the dustbin's stand bone, facing right.
     */
    public void resetToStartPoint() {
        destinations.clear();

        Bone b = Dustbin.getInstance().standBone;
        position.set(b.getWorldX(), b.getWorldY());
        setFacing(1);


    }

    @Override
    public void onExternalEvent(int eventId, GameEntity param) {
        super.onExternalEvent(eventId, param);
        // The condition reduces to eventId == 617.
        if (eventId != 612 && eventId == 617) {
            if (behavior != null) {
                behavior.reset();
            }
        }
    }

    public boolean containsItem(String type) {
        return left.containsFood(type) || right.containsFood(type);
    }

    /**
     * Does nothing with empty hands. The item is removed before returnUnusedItem runs, so the
     * count there no longer includes this item.
     */
    public void serveFirstItem(boolean trash) {
        if (carriedItems.size() == 0) return;
        FoodOrder currentCarry = (FoodOrder) carriedItems.get(0);
        if (trash) {

            Dustbin.discard(currentCarry.food.name);

        }
        removeItem(currentCarry);
        if (currentCarry.food.category.equals("cook"))
            returnUnusedItem(currentCarry, this);
    }

    /**
     * Also picks the move animation each frame. Arrival means within 1 unit of the head
     * destination; facing is then set from faceX, the target gets event 622, and the destination
     * is flagged and dequeued. At most one destination is consumed per frame.
     */
    public final void serveFirstItem() {
        updateMoveAnimation();

        if (destinations.size() > 0) {

            Destination p = (Destination) destinations.get(0);
            if (!pathFollowEnabled) {
                position.x = GameMathUtils.moveTowards(position.x, p.position.x, getRunSpeedX());
                position.y = GameMathUtils.moveTowards(position.y, p.position.y, getRunSpeedY());
            }

            if (isNearPosition(p.position.x, p.position.y)) {

                if (position.x < p.faceX) facingDirection = 1;
                else facingDirection = -1;

                if (p.target != null) {
                    p.target.onExternalEvent(622, this);
                }
                p.setRemove(true);
                destinations.removeAt(0);
            }
        }
    }

    /**
     * No change since oldX/oldY means standing, unless a pick or final pose is playing. Moving
     * from (100,100) to (125,110) gives adx 25 over ady 10, so the side walk plays facing right;
     * at (115,100) the current animation is kept. A falling y picks the up walk.
     */
    public final void updateMoveAnimation() {
        float dx = position.x - oldX;
        float dy = position.y - oldY;
        if (dx == 0 && dy == 0) {
            if (!isIdleAnim(animation.currentAnimation) && !isPickAnim(animation.currentAnimation) && !isInFinalAnim()) {
                animation.setAnimation(idleAnim, false, -1);
            }
        } else {
            // Switch walk direction only after moving at least 20 units since the last switch
            float dxLast = position.x - lastAnimX;
            float dyLast = position.y - lastAnimY;
            float adx = Math.abs(dxLast);
            float ady = Math.abs(dyLast);

            if (adx > ady) {
                if (adx < 20) {
                    return;
                }
                if (dxLast > 0)
                    facingDirection = 1;
                else
                    facingDirection = -1;
                animation.setAnimation(sideWalkAnim, false, -1);
                lastAnimX = position.x;
                lastAnimY = position.y;
            } else {
                if (ady < 20) {
                    return;
                }
                if (dyLast < 0) {
                    animation.setAnimation(upWalkAnim, false, -1);
                    lastAnimX = position.x;
                    lastAnimY = position.y;
                } else {
                    animation.setAnimation(downWalkAnim, false, -1);
                    lastAnimX = position.x;
                    lastAnimY = position.y;
                }
            }
        }
    }

    /**
     * Only food in the "cook" category is sent to the station queue.
     */
    public void onCookItemReceived(FoodOrder currentCarry) {
        if (currentCarry.food.category.equals("cook")) {
            CookingStation.getInstance().queueItem(currentCarry.food.name);
        }
    }

    /**
     * Demand is the number of active-customer orders with this name in state 7. Supply is the
     * matching pot use counts, plus queued and current station items, plus one per tray holding
     * the name. With 3 orders, a pot use count of 1, one queued item and the left tray holding it,
     * supply is 3, so nothing is queued.
     */
    public static void returnUnusedItem(FoodOrder currentCarry, Player player) {
        int allRequired = 0;
        int counter = 0;
        for (int i = 0; i < Customer.activeCustomers.size(); i++) {
            ObjectList items = ((Customer) Customer.activeCustomers.get(i)).orders;
            for (int j = 0; j < items.size(); j++) {
                FoodOrder food = (FoodOrder) items.get(j);
                if (food.food.name.equals(currentCarry.food.name) && food.state == 7) {
                    allRequired++;
                }
            }
        }

        ObjectList nodes = FoodSlots.slots;

        for (int i = 0; i < nodes.size(); i++) {
            CookingPot node = (CookingPot) nodes.get(i);
            String name = node.animationName;
            if (name != null && name.equals(currentCarry.food.name)) {
                counter += node.useCount;
            }
        }

        ObjectList preparing = CookingStation.getInstance().preparingItems;


        for (int i = 0; i < preparing.size(); i++) {
            String data = (String) preparing.get(i);
            if (data.equals(currentCarry.food.name)) {
                counter++;
            }
        }

        if (CookingStation.getInstance().currentItem != null) {
            if (CookingStation.getInstance().currentItem.equals(currentCarry.food.name)) {
                counter++;
            }
        }

        if (player.left.containsFood(currentCarry.food.name)) {
            counter++;
        }
        if (player.right.containsFood(currentCarry.food.name)) {
            counter++;
        }
        if (counter < allRequired) {
            CookingStation.getInstance().queueItem(currentCarry.food.name);
        }
    }

    public boolean isBehaviorActive() {
        return behavior != null && behavior.isActive();
    }

    public boolean isExiting() {
        return exiting;
    }

    @Override
    public void setFacing(int direction) {
        facingDirection = direction;
    }

    @Override
    public void searchForFootBone() {
        if (animation != null && animation.spine != null) {
            feetBone = animation.spine.skeleton.findBone("root");
        }
    }

    @Override
    public void onPress(AG2Action action) {
    }

    @Override
    public void onRelease(AG2Action action) {
    }

    @Override
    public void releaseAllInputs() {
        onRelease(AG2Action.RIGHT);
        onRelease(AG2Action.LEFT);
        onRelease(AG2Action.UP);
        onRelease(AG2Action.DOWN);
        onRelease(AG2Action.SHOOT);
        onRelease(AG2Action.JUMP);
        onRelease(AG2Action.THROW);
        onRelease(AG2Action.STOP_PLAYER);
        onRelease(AG2Action.CHARGE_GUN);
    }

    public void teleportTo(float x, float y) {
        position.x = x;
        position.y = y;
    }

    /**
     * Between the camera centre and bottom the scale rises linearly by 0.35: with centre 400 and
     * bottom 800, y 600 gives 0.35 × 0.5 + 0.95 = 1.125. A y exactly at the centre or at the
     * bottom matches no branch and returns 0.95.
     */
    private float getDepthScale() {

        // Scale grows from 0.95 to 1.3 between the camera's depth bounds
        if (position.y < CameraView.getCameraCenterY()) {
            return 0.95F;
        } else if (position.y > CameraView.getCameraCenterY() && position.y < CameraView.getCameraBottom()) {
            float maxVal = CameraView.getCameraBottom() - CameraView.getCameraCenterY();
            return 0.34999996F * ((position.y - CameraView.getCameraCenterY()) / maxVal) + 0.95F;
        } else if (position.y > CameraView.getCameraBottom()) {
            return 1.3F;
        }
        return 0.95F;

    }

    public final void applyDefinition(TrailPoint definition) {
    }

    /**
     * The sign of the map x scale becomes the facing and its absolute value the scale, so flipping
     * always comes from setFlipX and never from a negative scale.
     */
    public void applyEntityMapInfo(GameObjectData entityMapInfo, boolean applyPositionData) {
        this.entityMapInfo = entityMapInfo;
        name = entityMapInfo.name;
        if (applyPositionData) {
            teleportTo(entityMapInfo.positionValues[0], entityMapInfo.positionValues[1]);
            position.z = entityMapInfo.positionValues[2];
            facingDirection = GameMathUtils.sign(entityMapInfo.scaleValues[0]);
            setCinematicUpdateType(entityMapInfo);
            animation.update();
            collision.update();
        }
        setScale(Math.abs(entityMapInfo.scaleValues[0]), entityMapInfo.scaleValues[1]);
        refreshAnimation();
    }

    /**
     * Power-up durations come from ObjectTypes.
     */
    public void initialize() {
        prevPosition = new Point(position);
        fastSpeedTimer = new CountdownTimer(ObjectTypes.getDuration("fastSpeed"));
        doubleMoneyTimer = new CountdownTimer(ObjectTypes.getDuration("doubleMoney"));
        instantCookTimer = new CountdownTimer(ObjectTypes.getDuration("instantCook"));
        assistantTimer = new CountdownTimer(ObjectTypes.getDuration("assistant"));
        vfxTimer = new CountdownTimer(0.04f);
        animationTimer = new CountdownTimer(5.0f);
    }

    /**
     * Runs after the frame's movement, so prevPosition always holds the position at the end of the
     * last frame.
     */
    @Override
    public void delayedUpdate() {
        prevPosition.x = position.x;
        prevPosition.y = position.y;
    }

    /**
     * The player updates and counts as visible whatever the camera rect.
     */
    @Override
    public boolean shouldUpdateObject(GameRect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(GameRect rect) {
        return true;
    }

    public boolean isDoubleMoneyActive() {
        return doubleMoneyTimer.isActive();
    }

    public boolean isFastSpeedActive() {
        return fastSpeedTimer.isActive();
    }

    public boolean isInstantCookActive() {
        return instantCookTimer.isActive();
    }

    @Override
    public void onCinematicEvent(String attribute, String[] values, CinematicInfo cinematicInfo) {
        super.onCinematicEvent(attribute, values, cinematicInfo);

        if (attribute.equals("deltaTime")) {

        } else if (attribute.equals("autoMoveInAir")) {

        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void resetGameObject() {
    }

    /**
     * followPath and the destination methods depend on this reference to the active path.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        currentLevel = PathEntity.activeInstance;
    }

    /**
     * Expects an assistant to be present; resetPlayer checks hasAssistant first, and the timer
     * path relies on startAssistant having set it.
     */
    public final void releaseAssistant() {
        assistant.dismiss();
        assistant = null;
        assistantTimer.stop();
        AbilityItem powerUp = GameplayView.getPowerUp("assistant");
        if (powerUp != null) {
            powerUp.deactivate();
        }
    }

    /**
     * An item held by neither tray is not removed from carriedItems. The looping idle replaces any
     * pick animation.
     */
    public void removeItem(FoodOrder food) {
        if (left.contains(food)) {
            carriedItems.remove(food);
            left.remove(food);
        }
        if (right.contains(food)) {
            carriedItems.remove(food);
            right.remove(food);
        }
        updateCarryAnimation();
        animation.setAnimation(idleAnim, true, -1);
    }

    public void onPreUpdate() {
    }

    public void onPostUpdate() {
    }

    /**
     * "playerExit" spawns an effect bound to the body bone. "saveMe" reads a per-level cost array:
     * with [50, 100], offers 0 and 1 cost 50 and 100, while offer 2 reuses 100 and then shows game
     * over. Without remote data the cost is 100. Every other event goes to the state machine.
     */
    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

        if (eventName.contains("playerExit")) {
            AdditiveVFX.createAdditiveVFX(Utility.stringToId("playerExit"), position.x, position.y, true, 1, 0, 1f, false, 1, 1, 1, 1, 1, this, true, animation.spine.skeleton.findBone("body"));
        } else if (eventName.contains("saveMe")) {
            int reviveCost = 100;
            boolean reviveCostConfig = true;
            if (GameConfig.remoteJsonCache != null) {
                reviveCostConfig = true;
                try {
                    JSONArray reviveArray = GameConfig.remoteJsonCache.getJSONArray("" + (LevelManager.getCurrentLevel().getIndex() + 1));
                    if (reviveArray.length() <= saveMeIndex) {
                        reviveCostConfig = false;
                        reviveCost = reviveArray.getInt(reviveArray.length() - 1);
                    }
                    else {
                        reviveCost = reviveArray.getInt(saveMeIndex);
                    }

                } catch (JSONException e) {
                    if (GameConfig.printStackTraceEnabled)
                        e.printStackTrace();
                }
            }

            SaveMeScreen.show(reviveCost);
            if (reviveCostConfig) {
                saveMeIndex++;
            } else {
                GameplayView.showScreen(GameplayView.getGameOverScreen());
            }

        } else {
            behavior.onAnimationEvent(trackIndex, time, eventName);
        }
    }
}
