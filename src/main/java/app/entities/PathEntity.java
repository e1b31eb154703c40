/*
 * A moving, rotating platform that update() advances once per frame. It records its previous
 * position and lets the base class update. It can pin itself to the camera, then rotates by its
 * mode and steps along its path. It carries riding players and its attached collider along by the
 * resulting deltas, then runs sound timers and screen entry and exit checks. Sound settings come
 * from map attributes, and switch events change speed, rotation limits, path direction and start
 * position at run time. When initFromBones is called, the instance instead becomes a grid of cells
 * whose blocked, free or dustbin states updateCellStates refreshes for a PathFinder.
 */
package app.entities;

import Debug.DebugLog;
import Debug.DebugLog2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ProgressListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import app.level.LevelManager;
import app.level.Updatable;

import app.flow.GameFlow;
import app.flow.GameplayScreen;

import app.ability.Player;

import app.collections.GameRecorder;

import collision.ColliderShape;
import collision.CollisionShape;

import pathfinding.PathFinder;
import pathfinding.PathNode;

import tutorial.CafeTable;
import tutorial.Dustbin;
import tutorial.FoodItem;
import tutorial.LevelObjectives;

import utils.GameUtils;
import utils.ObjectIterator;
import utils.ObjectList;
import utils.SoundInstance;

public class PathEntity extends Platform implements Updatable {

    //
    //sound settings//
    //
    public int soundId;
    /**
     * -1 means no instance is known yet, and updateSoundTimers then skips both the volume refresh
     * and the resume logic; the play listener in playOnceSound overwrites it with the reported
     * instance id.
     */
    public long soundInstanceId = -1L;
    /**
     * Created only when soundPlayDelayTime is non-zero; while it exists, playSound restarts this
     * timer instead of playing, and updateSoundTimers plays the sound once it expires.
     */
    public CountdownTimer soundDelayTimer;
    public int soundPlayType;
    /**
     * -1 is passed to the audio call as the loop flag and is the only value for which a pending
     * resume is replayed.
     */
    public int soundLoopCount;
    public float soundVolume;
    public float soundPitch;
    /**
     * Set when a playing sound is stopped because its effective volume fell to zero or the level
     * went to sleep; cleared after a looping sound is replayed or by a playSound switch event with
     * value 0.
     */
    public boolean resumeSoundPending;
    public int soundStopType;
    /**
     * Throttles updateSoundVolume; counts calls of updateSoundTimers while an instance id is
     * known.
     */
    public int soundUpdateCounter;

    /**
     * Codes compared with soundPlayType and soundStopType: screen-based play and stop are 1,
     * switch-driven play and stop are 2.
     */
    public int playOnEnterScreen = 1;
    public int playOnSwitch = 2;
    public int stopOnExitScreen = 1;
    public int stopOnSwitch = 2;

    /**
     * 1 sweeps back and forth, 2 sweeps once and stops, 4 faces the velocity when a path exists,
     * and any other value spins continuously through rotateStep.
     */
    public int rotationMode;
    /**
     * Non-zero selects the timed sweepRotation in mode 1; zero selects sweepRotationStep.
     */
    public int rotationDelay;
    public float angularVelocity;
    /**
     * Sweep limits in degrees, truncated to int; the sweep methods swap start and end at each
     * reversal.
     */
    public int sweepStartAngle;
    public int sweepEndAngle;
    /**
     * Holds rotation at multiples of fullTurnAngle while running; the constructor gives it a zero
     * duration so the rotation methods can always call isRunning, and setRotationDelay replaces
     * it.
     */
    public CountdownTimer rotationTimer;
    /**
     * While this stays 0, angle % fullTurnAngle is NaN in float arithmetic, so every pause test is
     * false and the timer never holds the rotation.
     */
    public float fullTurnAngle;
    /**
     * Set, together with maxSweepAngle, only by the maxAngle switch event; clampSweepRotation then
     * stops the rotation at that angle.
     */
    public boolean hasMaxSweep;
    public int maxSweepAngle;
    /**
     * Saved at the start of updateRotation and before cinematic updates; updateChildPosition
     * orbits riders by rotation minus this value.
     */
    public float previousRotation;
    public float initialRotation;

    /**
     * When true, updateFromParent returns at once, so parent moves and turns no longer reach this
     * platform.
     */
    public boolean detached;

    /**
     * Defaults kept when the level reports a cell size of 0.
     */
    public int gridCellWidth = 80;
    public int gridCellHeight = 80;
    public int gridColumns, gridRows;

    /**
     * Cell centres stored row-major at index j * gridColumns + i. A non-null value marks grid
     * mode: updateBoundsFromPosition keeps the fixed bounds and paint only draws the debug grid.
     */
    public Point[] cellPositions;
    // 999: free, 1: blocked, 2: dustbin
    public int[] cellStates;


    /**
     * Built over cellPositions; its nodes share indices with cellStates, which updateCellStates
     * relies on through node.index.
     */
    public PathFinder cellGrid;

    /**
     * Last velocity times movementSpeed, per second, before applyVelocity scales it by deltaTime.
     */
    public float moveDeltaX;
    public float moveDeltaY;

    //
    //cameraFollow settings//
    //
    public float initialCameraWidth;
    /**
     * Zero means the camera size has not been captured yet; captureCameraOffsets fills each axis
     * once.
     */
    public float initialCameraHeight;
    public boolean followCamera;
    public boolean followCameraX;
    public boolean followCameraY;
    /**
     * Camera centre minus position at capture time; it is rescaled by the ratio of current to
     * initial camera size before use.
     */
    public float cameraOffsetX;
    public float cameraOffsetY;

    /**
     * Visibility seen on the previous check, so onEnterScreen and onExitScreen fire once per
     * transition rather than every frame.
     */
    public boolean insideScreen;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean isDeallocated = false;

    /**
     * Set once a cinematic moves this platform with the player; paint then switches to high
     * precision. Nothing shown here resets it.
     */
    public boolean cinematicMoving;

    /**
     * Collider that moves and turns with the platform; its tempList holds the Player riders, and
     * every entry is cast to Player.
     */
    public ColliderShape attachedEntity;

    /**
     * Each lock zeroes the matching parent delta in updateFromParent.
     */
    public boolean lockX;
    public boolean lockY;
    public boolean lockRotation;

    /**
     * Position at the start of the frame or cinematic step; riders and the attached collider are
     * moved by position minus these values.
     */
    public float previousX;
    public float previousY;

    /**
     * Target of resetEntity and path resets; the posX and posY switch events edit it.
     */
    public Point startPosition = new Point();

    /**
     * Passed to pathWay.computeVelocity on every path step.
     */
    public int pathDirection;

    /**
     * Holds the last constructed instance whose map info enables path finding or whose name
     * contains ri_terrain.
     */
    public static PathEntity activeInstance;

    public PathEntity(GameObjectData go) {
        super(go);

        ID = 9991;

        // Zero-duration timer so rotationTimer is never null before setRotationDelay runs.
        rotationTimer = new CountdownTimer(0.0f);

        insideScreen = false;

        //
        //sound settings//
        //
        loadSoundSettings(go);

        // Only camera-following platforms register with LevelManager as updatables; the per-axis
        // flags default to true.
        followCamera = Boolean.parseBoolean((String) go.attributes.getOrDefault("followCamera", "false"));
        if (followCamera) {
            followCameraX = Boolean.parseBoolean((String) go.attributes.getOrDefault("followCameraX", "true"));
            followCameraY = Boolean.parseBoolean((String) go.attributes.getOrDefault("followCameraY", "true"));

            //add updatable
            LevelManager.addUpdatable(this);
        }

        // The flag is read from entityMapInfo rather than the constructor argument; the name test
        // ignores case.
        if (Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("enablePathFinding", "false")) || name.toLowerCase().contains("ri_terrain")) {
            activeInstance = this;
        }

    }

    /**
     * Starts a new instance only when the current one is not playing. Volume is the entity volume
     * times soundVolume, looping is on only for soundLoopCount -1, and the listener records the
     * instance id reported to it.
     */
    private void playOnceSound() {
        if (AudioManager.getSound(soundId).isPlaying(soundInstanceId) == false) {

            final String message = "ONCE DECOPOLY SOUND from " + this + ", path: ";

            AudioManager.playSoundInternal(soundId, volume * soundVolume, soundLoopCount == -1, message, new ProgressListener() {
                @Override
                public void onProgress(int mediaInstanceID, long totalBytes, float progress) {
                    soundInstanceId = mediaInstanceID;
                }
            });

        }
    }

    /**
     * Target angle comes from the slope only. Vertical motion gives 90 for y <= 0, including zero
     * velocity, and -90 otherwise. Otherwise atanDegrees(|y/x|) is negated when x and y share a
     * sign, so (2, 2) and (-2, -2) get the same target and (2, -2) the opposite one. A gap over
     * 180 degrees shifts the target by -360, and lerp with factor 0.05 then eases toward it each
     * frame.
     */
    private void rotateTowardVelocity() {
        float targetRotation = 0.0f;

        if (velocity.x == 0) {
            if (velocity.y <= 0) {
                targetRotation = 90;
            } else {
                targetRotation = -90;
            }
        } else {
            targetRotation = GameMathUtils.atanDegrees(Math.abs(velocity.y / velocity.x));

            if (velocity.x * velocity.y > 0)
                targetRotation = -targetRotation;

            if (Math.abs(rotation - targetRotation) > 180) {
                targetRotation = targetRotation - 360;
            }
        }

        rotation = GameMathUtils.lerp(rotation, targetRotation, 0.05f);
    }

    /**
     * Runs from update each frame, but an axis is captured only while its stored camera size is 0,
     * so each offset keeps its first value.
     */
    private void captureCameraOffsets() {
        if (initialCameraHeight == 0) {
            initialCameraHeight = LevelManager.getCameraHeight();
            cameraOffsetY = LevelManager.getCameraCenterY() - position.y;
        }

        if (initialCameraWidth == 0) {
            initialCameraWidth = LevelManager.getCameraWidth();
            cameraOffsetX = LevelManager.getCameraCenterX() - position.x;
        }
    }

    /**
     * Box-overlap test between the path extents and the rectangle, with y growing from top to
     * bottom, matching containsPoint.
     */
    private boolean isPathInMap(GameRect gameRect) {
        return pathWay.minX < gameRect.getLeft() + gameRect.getWidth() && pathWay.maxX > gameRect.getLeft() &&
                pathWay.minY < gameRect.getBottom() && pathWay.maxY > gameRect.getTop();
    }

    private void stopSound() {
        AudioManager.stopSound(soundId, soundInstanceId);
    }

    /**
     * Acts only while the instance plays. It reapplies the combined volume, and at zero or below
     * it stops the sound and marks it pending so updateSoundTimers can replay a looping sound once
     * volume returns.
     */
    private void updateSoundVolume() {
        SoundInstance sound = AudioManager.getSound(soundId);
        if (sound.isPlaying(soundInstanceId)) {
            sound.setVolume(soundInstanceId, volume * soundVolume);
            if (volume * soundVolume <= 0) {
                stopSound();
                resumeSoundPending = true;
            }
        }
    }

    /**
     * Example: velocity (0.5, 0) and speed 200 store moveDeltaX 100, and with deltaTime 0.016
     * moveByDelta moves the platform 1.6 units.
     */
    private void applyVelocity() {
        float tempSpeed = movementSpeed;

        moveByDelta(moveDeltaX = velocity.x * tempSpeed, moveDeltaY = velocity.y * tempSpeed);
    }

    /**
     * Orbits the rider's vertical centre, its position plus half its collider height, after
     * shifting it by (x, y) about the platform position. Half the height is then subtracted again
     * so teleportTo receives the rider's own origin.
     */
    public final void rotateChildAroundParent(Player child, float x, float y, float aDeltaInRadians) {
        float px = child.position.x + x;
        float py = child.position.y + y + child.collision.getHeight() / 2;

        child.teleportTo(GameMathUtils.orbitX(this.position.x, this.position.y, px, py, aDeltaInRadians),
                GameMathUtils.orbitY(this.position.x, this.position.y, px, py, aDeltaInRadians) - child.collision.getHeight() / 2);

    }

    /**
     * Called from updateFromParent with the applied translation and angle; does nothing without an
     * attached collider or riders.
     */
    public final void rotateChildren(float x, float y, float aDeltaInRadians) {
        if (attachedEntity != null && attachedEntity.tempList.size() > 0) {
            ObjectIterator i = this.attachedEntity.tempList.iterator();

            while (i.hasNext()) {
                Player playerData = (Player) i.next();
                rotateChildAroundParent(playerData, x, y, aDeltaInRadians);
            }
        }
    }

    /**
     * If the platform moved down, in increasing y, by more than the rider's maxVelocityY this
     * frame, the rider is left where it is. Otherwise the rider gets the frame's translation and
     * is orbited by the frame's rotation change.
     */
    public final void updateChildPosition(Player player) {
        if (position.y - previousY > player.maxVelocityY)
            return;
        float px = player.position.x + (position.x - previousX);
        float py = player.position.y + (position.y - previousY) + player.collision.getHeight() / 2;

        player.teleportTo(GameMathUtils.orbitX(this.position.x, this.position.y, px, py, rotation - previousRotation),
                GameMathUtils.orbitY(this.position.x, this.position.y, px, py, rotation - previousRotation) - player.collision.getHeight() / 2);

    }

    /**
     * Must run after updateRotation and updatePathVelocity so previousX, previousY and
     * previousRotation describe this frame's full motion.
     */
    public final void updateLinkedChildren() {
        if (attachedEntity != null && attachedEntity.tempList.size() > 0) {
            ObjectIterator i = this.attachedEntity.tempList.iterator();

            while (i.hasNext()) {
                Player playerData = (Player) i.next();
                updateChildPosition(playerData);
            }
        }
    }

    /**
     * Leaving is tested against the paint camera rectangle directly, while entering also requires
     * a MapLoader instance.
     */
    public final void updateSoundOnScreen(){

        if (insideScreen) {//is inside screen
            if (!areObjectBoundsInsideRect(MapLoader.cameraRectPaint)) {//is not inside screen (was)
                onExitScreen();
                insideScreen = false;
            }
        } else {//is not inside screen
            if (MapLoader.getInstance() != null) {
                if (areObjectBoundsInsideRect(MapLoader.cameraRectPaint)) {//is inside screen now
                    onEnterScreen();
                    insideScreen = true;
                }
            }
        }

    }

    /**
     * The delayed start fires once, and the timer is stopped after it expires. The volume refresh
     * runs when the counter reaches 31, so once per 31 calls. A pending resume replays only
     * looping sounds, and only while the combined volume is above zero.
     */
    public final void updateSoundTimers(){
        if (soundDelayTimer != null) {
            if (soundDelayTimer.advance(deltaTime)) {
                soundDelayTimer.stop();
                playOnceSound();
            }
        }

        if (soundInstanceId != -1) {
            if (++soundUpdateCounter > 30) {//refresh the volume only every 30 updates
                updateSoundVolume();
                soundUpdateCounter = 0;
            }

            if (resumeSoundPending) {
                if (soundLoopCount == -1) {
                    if (volume * soundVolume > 0) {
                        playSound();
                        resumeSoundPending = false;
                    }
                }
            }
        }
    }

    /**
     * Needs initFromBones to have run, since cellGrid.nodes is read even when cellPositions is
     * null. Each call sets ignoresPlayer on the colliders at every table's position and 100 units
     * below it. Each cell is then reset to 999 and blocked (1) when outside the camera's
     * horizontal span or on a table, food item or navigator obstacle. A cell more than two cell
     * heights past position on both axes is also blocked when the point half a cell beyond it is
     * blocked. A dustbin overlap marks it 2.
     */
    public void updateCellStates() {

        ObjectList myTables = CafeTable.allTables;

        for(int i=0;i<myTables.size();i++) {
            final CafeTable cafeTable = (CafeTable) myTables.get(i);

            ColliderShape colliderShape = MapLoader.getInstance() != null ? MapLoader.getInstance().getColliderAt(cafeTable.position.x, cafeTable.position.y):null;
            if(colliderShape != null){
                colliderShape.ignoresPlayer = true;
            }

            ColliderShape colliderShape2 = MapLoader.getInstance() != null ? MapLoader.getInstance().getColliderAt(cafeTable.position.x, cafeTable.position.y+100):null;
            if(colliderShape2 != null){
                colliderShape2.ignoresPlayer = true;
            }

        }

        float screenLeft = LevelManager.getCameraLeft();
        float screenRight = LevelManager.getCameraRight();

        if (cellPositions != null) {
            for (int i = 0; i < gridColumns; i++) {
                for (int j = 0; j < gridRows; j++) {
                    float dx = cellPositions[j * gridColumns + i].x;
                    float dy = cellPositions[j * gridColumns + i].y;

                    cellStates[j * gridColumns + i] = 999;

                    if (dx < screenLeft) {
                        cellStates[j * gridColumns + i] = 1;
                    } else if (dx > screenRight) {
                        cellStates[j * gridColumns + i] = 1;
                    } else if (CafeTable.isPointOnTable(dx, dy) ||
                            FoodItem.isPointOnItem(dx,dy) ||
                            GameFlow.navigator.isBlockedAt(dx, dy) ||
                            (dy > position.y + gridCellHeight * 2 && dx > position.x + gridCellHeight * 2 &&
                                    GameFlow.navigator.isBlockedAt(dx + gridCellWidth / 2, dy + gridCellWidth / 2))) {
                        cellStates[j * gridColumns + i] = 1;
                    } else if (Dustbin.hitsBoundingBox(dx, dy)) {
                        cellStates[j * gridColumns + i] = 2;
                    }
                }
            }
        }

        // Slow flags are cleared first so cells unblocked since the last call lose them.
        for (PathNode node : cellGrid.nodes) {
            node.slow = false;
        }
        // Every walkable neighbour that the PathFinder reports for a blocked cell becomes slow,
        // for example the free cells around a table.
        for (PathNode node : cellGrid.nodes) {
            if (cellStates[node.index] == 1) {
                ObjectList neighbours = cellGrid.walkableNeighbours(node);
                for (int i = 0; i < neighbours.size(); i++) {
                    ((PathNode)neighbours.get(i)).slow = true;
                }
            }
        }
    }

    /**
     * Without a path, the previous velocity keeps being applied.
     */
    public void updatePathVelocity() {
        if( pathWay != null){
            velocity = pathWay.computeVelocity(position, velocity, movementSpeed, pathDirection);
        }

        applyVelocity();
    }

    /**
     * The x offset over the cell width gives the value kept in row, and the y offset over the cell
     * height gives the value kept in column. Example: left 0, top 0, cells 80, 10 columns; point
     * (170, 90) gives 2 + 1 * 10 = 12. Results are not clamped, and the int cast truncates toward
     * zero, so a point up to a cell left of or above the grid still maps to index 0 there.
     */
    public int getCellIndex(float x, float y) {
        int row = (int) ((x - left) / gridCellWidth);
        int column = (int) ((y - top) / gridCellHeight);

        return row + column * gridColumns;
    }

    /**
     * Edges count as inside.
     */
    public boolean containsPoint(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Takes per-second amounts; the bounds refresh is skipped in grid mode.
     */
    public void moveByDelta(float x, float y) {
        this.position.x += x * deltaTime;
        this.position.y += y * deltaTime;

        updateBoundsFromPosition();
    }

    /**
     * onEnterScreen and onExitScreen act only when the sound is configured for screen-based play
     * or stop.
     */
    public final void onEnterScreen() {
        if (soundPlayType == playOnEnterScreen)
            playSound();
    }

    public final void onExitScreen() {
        if (soundStopType == stopOnExitScreen)
            stopSound();
    }

    /**
     * While the timer runs and the angle is within one step of a multiple of fullTurnAngle,
     * rotation holds until advance reports expiry. Otherwise it steps, and near the end angle the
     * limits swap and the velocity flips. Example: end 90, step 5, reaching 88 reverses if
     * angleDifference(88, 90) is below 5, so start becomes 88, end becomes the old start, and the
     * step becomes -5.
     */
    public final void sweepRotation() {
        float angle = GameMathUtils.normalizeDegrees(this.rotation);

        if (rotationTimer.isRunning() && (angle % fullTurnAngle) < Math.abs(angularVelocity) &&
                !rotationTimer.advance(deltaTime))
            return;

        float currentRotation = GameMathUtils.normalizeDegrees(this.rotation += angularVelocity);

        if (GameMathUtils.angleDifference(currentRotation, sweepEndAngle) < Math.abs(angularVelocity)) {
            this.sweepEndAngle = this.sweepStartAngle;
            this.sweepStartAngle = (int) currentRotation;
            this.angularVelocity = -this.angularVelocity;
        }
    }

    /**
     * Reverses only when the truncated, normalized angle equals sweepEndAngle exactly, for example
     * step 5 from 0 landing on 90.
     */
    public final void sweepRotationStep() {
        int rotation = (int) GameMathUtils.normalizeDegrees(this.rotation += angularVelocity);

        if (rotation == sweepEndAngle) {
            this.sweepEndAngle = this.sweepStartAngle;
            this.sweepStartAngle = rotation;
            this.angularVelocity = -this.angularVelocity;
        }
    }

    /**
     * With a delay timer the sound starts only after the delay; without one it plays now.
     */
    public final void playSound() {
        if (soundDelayTimer != null) {
            soundDelayTimer.restart();
        } else {
            playOnceSound();
        }
    }

    /**
     * Continuous spin that uses the same pause window at multiples of fullTurnAngle as
     * sweepRotation.
     */
    public final void rotateStep() {
        float angle = GameMathUtils.normalizeDegrees(this.rotation);

        if (!rotationTimer.isRunning() || !((angle % fullTurnAngle) < Math.abs(angularVelocity)) || rotationTimer.advance(deltaTime))
            this.rotation += angularVelocity;
    }

    /**
     * The flag blocks re-entry while teardown runs and is cleared after the base class finishes,
     * so a later call tears down again; timers are deactivated before their references are
     * dropped.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocated) {
            return;
        }

        isDeallocated = true;

        if (attachedEntity != null) {
            attachedEntity.dispose();
        }

        attachedEntity = null;

        if (startPosition != null) {
            startPosition.dispose();
        }

        startPosition = null;

        if (rotationTimer != null) {
            rotationTimer.clearActiveFlag();
        }

        rotationTimer = null;

        if (soundDelayTimer != null) {
            soundDelayTimer.clearActiveFlag();
        }

        soundDelayTimer = null;

        super._deallocateClass();
        isDeallocated = false;
    }

    /**
     * Same pause and step as sweepRotation. With hasMaxSweep, the raw rotation is clamped: moving
     * down to or below the maximum, or up past it, snaps to the maximum and sets velocity 0.
     * Example: maximum 45, step 3, 44 becomes 47 and is set to 45. Reaching the end angle also
     * stops the rotation instead of reversing it.
     */
    public final void clampSweepRotation() {
        float angle = GameMathUtils.normalizeDegrees(this.rotation);

        if (rotationTimer.isRunning() && (angle % fullTurnAngle) < Math.abs(angularVelocity) &&
                !rotationTimer.advance(deltaTime))
            return;

        float currentRotation = GameMathUtils.normalizeDegrees(this.rotation += angularVelocity);

        if (hasMaxSweep)
            if ((this.rotation <= maxSweepAngle && this.angularVelocity < 0) ||
                    (this.rotation > maxSweepAngle && this.angularVelocity > 0)) {
                this.rotation = maxSweepAngle;
                this.angularVelocity = 0;
            }

        if (GameMathUtils.angleDifference(currentRotation, sweepEndAngle) < Math.abs(angularVelocity)) {
            this.angularVelocity = 0;
        }
    }

    public final void updateSweep() {
        if (rotationDelay != 0)
            sweepRotation();
        else
            sweepRotationStep();
    }

    /**
     * previousRotation is saved before any mode changes rotation. Mode 4 without a path falls
     * through to rotateStep.
     */
    public final void updateRotation() {
        previousRotation = rotation;
        switch (rotationMode) {
            case 1:
                updateSweep();
                break;
            case 2:
                clampSweepRotation();
                break;
            case 4:
                if (pathWay != null) {
                    rotateTowardVelocity();
                    break;
                }
                rotateStep();
                break;
            default:
                rotateStep();
                break;
        }
    }

    /**
     * Turns the platform into a fixed path grid. The left bone sets position and the right bone's
     * y sets top. Columns and rows are whole cells only: left 0, right 820, top 0, bottom 400 with
     * 80-unit cells gives 10 by 5 cells, and the last 20 units are uncovered. Cell (i 2, j 1) is
     * centred at (200, 120).
     */
    public void initFromBones(Bone leftBone, Bone rightBone, float left, float right, float bottom) {
        this.position.set(leftBone.getWorldX(), leftBone.getWorldY());
        this.left = left;
        this.right = right;
        this.top = rightBone.getWorldY();
        this.bottom = bottom;

        int gridWidth = (int) Math.abs(left - right);
        int gridHeight = (int) Math.abs(this.top - bottom);

        int newGridCellWidth = LevelInfo.getCurrentLevel().gridCellWidth;
        int newGridCellHeight = LevelInfo.getCurrentLevel().gridCellHeight;

        // Special wave levels override the level size with the gridCellSize attribute, read as a
        // Float and used for both axes.
        if (GameplayScreen.getInstance() != null && LevelObjectives.isSpecialWaveLevel(LevelInfo.getCurrentLevel().getLevelId())) {
            newGridCellWidth = (int) ((Float) LevelObjectives.getLevelAttributes().get("gridCellSize")).floatValue();
            newGridCellHeight = newGridCellWidth;
        }

        if (newGridCellWidth != 0)
            gridCellWidth = newGridCellWidth;

        if (newGridCellHeight != 0)
            gridCellHeight = newGridCellHeight;

        gridColumns = gridWidth / gridCellWidth;
        gridRows = gridHeight / gridCellHeight;
        cellStates = new int[gridColumns * gridRows];
        cellPositions = new Point[gridColumns * gridRows];

        for (int i = 0; i < gridColumns; i++) {
            for (int j = 0; j < gridRows; j++) {
                cellPositions[j * gridColumns + i] = new Point(left + gridCellWidth * i + gridCellWidth / 2,
                        this.top + gridCellHeight * j + gridCellHeight / 2);

                cellStates[j * gridColumns + i] = 999;
            }
        }

        cellGrid = new PathFinder(cellPositions, gridColumns, gridRows, this);
    }

    /**
     * Debug only: each edge is drawn shifted by the parallax offset, the default camera centre
     * minus position times parallax, which is dropped per axis when parallax is ignored.
     */
    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch pbb, Point cameraPos) {
        if (DebugLog.drawDebug) {
            float deltaX = (MapLoader.cameraRectDefault.getCenterX() - position.x) * (ignoreParallaxX ? 0 : parallax);
            float deltaY = (MapLoader.cameraRectDefault.getCenterY() - position.y) * (ignoreParallaxY ? 0 : parallax);

            Bitmap.drawLine(pbb, (left + deltaX) - cameraPos.x, (top + deltaY) - cameraPos.y, (left + deltaX) - cameraPos.x, (bottom + deltaY) - cameraPos.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(pbb, (right + deltaX) - cameraPos.x, (top + deltaY) - cameraPos.y, (right + deltaX) - cameraPos.x, (bottom + deltaY) - cameraPos.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(pbb, (right + deltaX) - cameraPos.x, (top + deltaY) - cameraPos.y, (left + deltaX) - cameraPos.x, (top + deltaY) - cameraPos.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(pbb, (right + deltaX) - cameraPos.x, (bottom + deltaY) - cameraPos.y, (left + deltaX) - cameraPos.x, (bottom + deltaY) - cameraPos.y, 3, 0, 0, 255, 255);
        }
    }

    /**
     * Same formula as the follow block in update; the initial camera sizes are divisors, so they
     * must have been captured first. Example: initial width 1000, offset 200, current width 1500
     * places x at the camera centre minus 300.
     */
    @Override
    public void updateWithCamera() {
        if (followCamera) {
            final float offSetXWithCamera = (LevelManager.getCameraWidth() / initialCameraWidth) * cameraOffsetX;
            if (position == null)
                position = new Point();

            if (followCameraX)
                position.x = LevelManager.getCameraCenterX() - offSetXWithCamera;

            final float offSetYWithCamera = (LevelManager.getCameraHeight() / initialCameraHeight) * cameraOffsetY;
            if (followCameraY)
                position.y = LevelManager.getCameraCenterY() - offSetYWithCamera;

            updateBoundsFromPosition();
        }
    }

    public void setMovementSpeed(float movementSpeed) {
        this.movementSpeed = movementSpeed;
    }

    public void setPreviousPosition(float x, float y) {
        previousX = x;
        previousY = y;
    }

    /**
     * The four parallax getters shift a bound by the same per-axis offset used in
     * drawBoundsWithParallax.
     */
    @Override
    public float getBottomWithParallax() {
        return bottom + (MapLoader.cameraRectDefault.getCenterY() - position.y) * (ignoreParallaxY ? 0 : parallax);
    }

    @Override
    public float getLeftWithParallax() {
        return left + (MapLoader.cameraRectDefault.getCenterX() - position.x) * (ignoreParallaxX ? 0 : parallax);
    }

    @Override
    public float getRightWithParallax() {
        return right + (MapLoader.cameraRectDefault.getCenterX() - position.x) * (ignoreParallaxX ? 0 : parallax);
    }

    @Override
    public float getTopWithParallax() {
        return top + (MapLoader.cameraRectDefault.getCenterY() - position.y) * (ignoreParallaxY ? 0 : parallax);
    }

    public void setPathDirection(int direction) {
        pathDirection = direction;
    }

    /**
     * Makes this platform the collider's owner and reads the moveEnemy map attribute, default
     * true, into ignoresOther.
     */
    public void attachEntity(ColliderShape entity) {
        this.attachedEntity = entity;
        entity.owner = this;
        entity.ignoresBottom = true;
        entity.flags |= ColliderShape.FLAG_BIT_9;
        entity.ignoresOther = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("moveEnemy", "true"));
    }

    /**
     * Requires an attached collider.
     */
    @Override
    public boolean isCollisionWith(CollisionShape collider) {
        return attachedEntity.collidesWith(collider);
    }

    /**
     * Angles are truncated to whole degrees.
     */
    public void setSweepParams(float startAngle, float endAngle, float angularVelocity) {
        this.sweepStartAngle = (int) startAngle;
        this.sweepEndAngle = (int) endAngle;
        this.angularVelocity = angularVelocity;
    }

    public void setRotationMode(int rotationMode) {
        this.rotationMode = rotationMode;
    }

    /**
     * Without soundPath nothing is loaded and soundId stays 0. Any play or stop type other than
     * enterScreen or exitScreen counts as switch-driven, and a start delay of 0 creates no delay
     * timer.
     */
    public final void loadSoundSettings(GameObjectData go) {
        String soundPath = (String) go.attributes.get("soundPath");
        if (soundPath == null)
            return;

        soundId = GameUtils.getStringHash(soundPath);
        AudioManager.loadSound(soundId, soundPath);

        String soundStartString = (String) go.attributes.getOrDefault("soundPlayType", "switch");
        soundPlayType = soundStartString.equals("enterScreen") ? playOnEnterScreen : playOnSwitch;

        String soundStopString = (String) go.attributes.getOrDefault("soundStopType", "switch");
        soundStopType = soundStopString.equals("exitScreen") ? stopOnExitScreen : stopOnSwitch;

        soundLoopCount = Integer.parseInt((String) go.attributes.getOrDefault("soundLoopCount", "1"));
        soundVolume = Float.parseFloat((String) go.attributes.getOrDefault("soundVolume", "1"));
        soundPitch = Float.parseFloat((String) go.attributes.getOrDefault("soundPitch", "0"));

        float startDelay = Float.parseFloat((String) go.attributes.getOrDefault("soundPlayDelayTime", "0"));
        if (startDelay != 0) {
            soundDelayTimer = new CountdownTimer(startDelay);
        }
    }

    /**
     * Restarting at once makes the first pause window active from the start.
     */
    public void setRotationDelay(int rotationDelay) {
        this.rotationDelay = rotationDelay;
        this.rotationTimer = new CountdownTimer(rotationDelay);
        this.rotationTimer.restart();
    }

    /**
     * In grid mode the fixed grid bounds stay unchanged. The bounds array holds offsets in the
     * order left, top, right, bottom; when it is missing, a 200-unit square around position is
     * used. An attached collider's extents override both.
     */
    public final void updateBoundsFromPosition() {
        if (cellPositions != null)
            return;

        if (position != null && bounds != null) {
            left = position.x + bounds[0];
            right = position.x + bounds[2];
            top = position.y + bounds[1];
            bottom = position.y + bounds[3];
        } else {
            DebugLog.log("nullPointer: " + this + ", pos: " + position + ", bounds: " + bounds, (short) 1);
            left = position.x - 100;
            right = position.x + 100;
            top = position.y - 100;
            bottom = position.y + 100;
        }

        if (attachedEntity != null) {
            left = attachedEntity.minX;
            right = attachedEntity.maxX;
            top = attachedEntity.minY;
            bottom = attachedEntity.maxY;
        }
    }

    @Override
    public void onPathEndReached() {
        super.onPathEndReached();
    }

    /**
     * Only followCamera is handled here. Updatable registration happens only in the constructor,
     * so turning it on here just flips the flag.
     */
    @Override
    public void onSwitchEvent(Switch_v2 _switch, String event, String value) {
        if(event.equals("followCamera"))
            followCamera = value.equals("true");
        else
            super.onSwitchEvent(_switch, event, value);
    }

    /**
     * Moves the collider by the frame delta and then turns it about the platform position, so it
     * must run after the frame's movement.
     */
    public void updateAttachedEntity() {
        if (attachedEntity != null) {
            attachedEntity.translate(position.x - previousX, position.y - previousY);
            attachedEntity.setRotation(this.position, this.rotation);
        }
    }

    /**
     * Grid mode draws only debug output: free cells get an outline and their index, blue when slow
     * and red otherwise, and every cell gets corner dots. Otherwise the cosine and sine of
     * rotation are set before the base paint, then bounds and path are drawn, and the pose is
     * recorded when a collider and name exist.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPos) {
        if (cellPositions != null) {
            if (DebugLog.drawPathGrid) {
                if (DebugLog.drawDebug) {
                    for (int i = 0; i < gridColumns; i++) {
                        for (int j = 0; j < gridRows; j++) {
                            if (cellStates[j * gridColumns + i] == 999) {
                                Bitmap.drawDotOffset(polyBatch, cellPositions[j * gridColumns + i].x, cellPositions[j * gridColumns + i].y, cameraPos);
                                Bitmap.drawRectFloat(polyBatch, cellPositions[j * gridColumns + i].x - gridCellWidth / 2 - cameraPos.x, cellPositions[j * gridColumns + i].y - gridCellHeight / 2 - cameraPos.y,
                                        gridCellWidth, gridCellHeight, 255, 0, 255, 255, 3);

                                if (cellGrid.nodes[j * gridColumns + i].slow) {
                                    Bitmap.drawTextInColor(polyBatch, "" + (j * gridColumns + i), cellPositions[j * gridColumns + i].x - cameraPos.x, cellPositions[j * gridColumns + i].y - cameraPos.y, RgbaColor.BLUE);
                                } else {
                                    Bitmap.drawTextInColor(polyBatch, "" + (j * gridColumns + i), cellPositions[j * gridColumns + i].x - cameraPos.x, cellPositions[j * gridColumns + i].y - cameraPos.y, RgbaColor.RED);
                                }
                            }

                            Bitmap.drawDotOffset(polyBatch, cellPositions[j * gridColumns + i].x + gridCellWidth / 2, cellPositions[j * gridColumns + i].y + gridCellHeight / 2, cameraPos);
                            Bitmap.drawDotOffset(polyBatch, cellPositions[j * gridColumns + i].x + gridCellWidth / 2, cellPositions[j * gridColumns + i].y - gridCellHeight / 2, cameraPos);
                            Bitmap.drawDotOffset(polyBatch, cellPositions[j * gridColumns + i].x - gridCellWidth / 2, cellPositions[j * gridColumns + i].y + gridCellHeight / 2, cameraPos);
                            Bitmap.drawDotOffset(polyBatch, cellPositions[j * gridColumns + i].x - gridCellWidth / 2, cellPositions[j * gridColumns + i].y - gridCellHeight / 2, cameraPos);
                        }
                    }
                }
            }
        } else {
            cosValue = GameMathUtils.cosDegrees(rotation);
            sinValue = GameMathUtils.sinDegrees(rotation);
            if (cinematicMoving)
                GameGDX.instance.switchToHighp();

            super.paint(polyBatch, cameraPos);
            drawBounds(polyBatch, cameraPos);

            if (pathWay != null) {
                pathWay.paint(polyBatch, cameraPos);
            }

            if (attachedEntity != null && name != null) {
                GameRecorder.recordDecoPoly(name, position.x, position.y, (int) rotation);
            }
        }
    }

    //***For Debuging Purpose Only***//
    @Override
    public void printDecoPolySounds() {
        // Logs only an instance that is still playing.
        if (soundInstanceId != -1) {
            SoundInstance sound = AudioManager.getSound(soundId);
            if (sound != null && sound.isPlaying(soundInstanceId)) {
                DebugLog.log("LOOP DECOPOLY SOUND from " + this + ", path: " + sound.path, (short) 32);
            }
        }
    }

    /**
     * saveOldParameters runs before the reset moves anything, as in the other reposition paths,
     * and children are updated last.
     */
    @Override
    public void resetEntity() {
        saveOldParameters();

        rotation = initialRotation;
        position.x = startPosition.x;
        position.y = startPosition.y;

        if (attachedEntity != null) {
            attachedEntity.setPosition(startPosition.x, startPosition.y);
        }

        if (pathWay != null)
            pathWay.resetToStart(this, -1);

        updateChildren();
    }

    /**
     * True if a real parent (ID not -1) updates, if the path's extents overlap the camera (tested
     * only when the parent does not), if the timeline entity updates, or if the base class agrees;
     * parent must be non-null.
     */
    @Override
    public boolean shouldUpdateObject(GameRect cameraRect) {
        boolean shouldUpdateParent;
        if (parent.ID != -1)
            shouldUpdateParent = parent.shouldUpdateObject(cameraRect);
        else
            shouldUpdateParent = false;

        boolean pathInsideScreen = !(shouldUpdateParent) && pathWay != null ? isPathInMap(cameraRect) : false;

        boolean shouldUpdatePath;
        if (shouldUpdateParent)
            shouldUpdatePath = true;
        else if (currentEntityTimeLineManager != null)
            shouldUpdatePath = currentEntityTimeLineManager.entity.shouldUpdateObject(cameraRect);
        else
            shouldUpdatePath = false;

        if (shouldUpdateParent || pathInsideScreen || shouldUpdatePath || super.shouldUpdateObject(cameraRect))
            return true;
        return false;
    }

    /**
     * Marks the stopped sound pending so updateSoundTimers can replay it if it loops.
     */
    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();

        if (AudioManager.isSoundPlaying(soundId, soundInstanceId)) {
            stopSound();

            resumeSoundPending = true;
        }
    }

    @Override
    public void update() {
        // Captured before super.update so the frame deltas include movement made by the base
        // class.
        previousX = position.x;
        previousY = position.y;

        super.update();

        // Skipped when camera scaling is on.
        if (followCamera && !LevelManager.isScalingEnabled()) {
            captureCameraOffsets();
            final float offSetXWithCamera = (LevelManager.getCameraWidth() / initialCameraWidth) * cameraOffsetX;
            if (followCameraX)
                position.x = LevelManager.getCameraCenterX() - offSetXWithCamera;

            final float offSetYWithCamera = (LevelManager.getCameraHeight() / initialCameraHeight) * cameraOffsetY;
            if (followCameraY)
                position.y = LevelManager.getCameraCenterY() - offSetYWithCamera;

        }

        // Rotation and path movement come first; riders and the collider then follow the resulting
        // deltas, and sound checks use the final position.
        updateRotation();
        updatePathVelocity();
        updateLinkedChildren();
        updateAttachedEntity();

        updateSoundTimers();
        updateSoundOnScreen();
    }

    /**
     * Runs the same movement tail after a timeline step. While a player-following timeline plays
     * at a non-zero time, component 4 of every vertex shifts by the camera offset minus target
     * over 512: a difference of 512 adds 1.0. Times -1 and 1800 skip the shift.
     */
    @Override
    public void updateAfterCinematicTimeLineUpdate() {

        updatePathVelocity();
        updateLinkedChildren();
        updateAttachedEntity();

        if (moveWithPlayer && currentEntityTimeLineManager != null && currentEntityTimeLineManager.isPlaying && currentEntityTimeLineManager.currentTime != 0) {
            cinematicMoving = true;

            MapLoader mapLoader = MapLoader.getInstance();
            float dy = (mapLoader.cameraOffset.y - mapLoader.cameraTarget.y) / 512.0f;

            // every vertex takes 5 floats; index 4 is shifted
            for (int i = 0; i < meshes.length; i++) {
                for (int j = 0; j < meshes[i].vertices.length; j += 5) {
                    if (currentEntityTimeLineManager.currentTime == -1 || currentEntityTimeLineManager.currentTime == 1800) continue;
                    meshes[i].vertices[j + 4] += dy;
                }
            }
        }

    }

    /**
     * Captures the pose before the timeline moves it, so updateAfterCinematicTimeLineUpdate sees
     * only the timeline's deltas.
     */
    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        previousX = position.x;
        previousY = position.y;
        previousRotation = rotation;
    }

    /**
     * Applies the unlocked parent delta, then blends position against the parent and the given
     * centre. Bounds and world bounds shift by the change from oldX and oldY. The collider,
     * rotation, riders and children follow, and the spatial grid is refreshed last.
     */
    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRotation, float centerX, float centerY) {
        if (detached)
            return;

        float lDeltaX = lockX ? 0 : deltaX;
        float lDeltaY = lockY ? 0 : deltaY;

        saveOldParameters();

        position.x += lDeltaX;
        position.y += lDeltaY;

        float newX = GameMathUtils.blendX(parent.position.x, parent.position.y, position.x,
                position.y, centerX, centerY);
        float newY = GameMathUtils.blendY(parent.position.x, parent.position.y, position.x,
                position.y, centerX, centerY);
        position.x = newX;
        position.y = newY;

        float dx = position.x - oldX;
        float dy = position.y - oldY;

        left += dx;
        right += dx;
        top += dy;
        bottom += dy;

        leftWorld += dx;
        rightWorld += dx;
        topWorld += dy;
        bottomWorld += dy;

        if (attachedEntity != null)
            attachedEntity.translate(dx, dy);

        float dAngle = lockRotation ? 0 : deltaRotation;
        rotation += dAngle;

        if (attachedEntity != null)
            attachedEntity.setRotation(this.position, this.rotation);

        rotateChildren(dx, dy, dAngle);
        updateChildren();

        //update spatial grid
        if ((MapLoader.getInstance() != null) && gameObject != null) {
            MapLoader.getInstance().spatialGrid.updateEntity(this);
        }
    }

    @Override
    public void updateObjectBounds() {
        updateBoundsFromPosition();
    }

    /**
     * Events are tested independently, and -999 means ignore for maxAngle, ignoreEnemy, posX, posY
     * and changePos. A direction other than 1 or -1 is logged but still applied, and ignoreEnemy
     * needs an attached collider.
     */
    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String event, float value) {
        if (event.equalsIgnoreCase("speed")) {
            this.movementSpeed = value;
        }
        if (event.equalsIgnoreCase("angularVelocity")) {
            this.angularVelocity = value;
        }
        if (event.equalsIgnoreCase("sweepAngle")) {
            this.sweepEndAngle = (int) value;
        }
        if (event.equalsIgnoreCase("maxAngle")) {
            if (value != -999) {
                this.hasMaxSweep = true;
                this.sweepEndAngle = (int) value;
                this.maxSweepAngle = this.sweepEndAngle;
            }
        }
        if (event.equalsIgnoreCase("reverseDirection") || event.equalsIgnoreCase("changeDirection")) {
            if (velocity != null && pathWay != null) {
                velocity = pathWay.reverseDirection();
            }
        }
        if (event.equalsIgnoreCase("direction")) {
            if (velocity != null && pathWay != null) {
                int direction = (int) value;
                if (Math.abs(direction) != 1) {
                    DebugLog2.print(aSwitch.name
                            + " is setting direction of " + this.name + " as " + direction
                            + ". Can either be 1 or -1", 1);
                }

                pathWay.setDirection(direction);
            }
        }
        if (event.equalsIgnoreCase("ignoreEnemy")) {
            if (value != -999) {
                this.attachedEntity.ignoresEnemy = true;
            }
        }
        if (event.equalsIgnoreCase("posX")) {
            if (value != -999) {
                boolean resetChildren = true;
                // If the same switch also carries posY, the reset is left to the posY branch so it
                // runs once with both coordinates set.
                for (int i = 0; i < aSwitch.getEvents().length; i++) {
                    if (aSwitch.getEvents()[i].getEventName().equals("posY")) {
                        resetChildren = false;
                        break;
                    }
                }

                if (resetChildren) {
                    saveOldParameters();
                }

                startPosition.x = value;

                if (resetChildren) {
                    updateChildren();

                    if (pathWay != null)
                        pathWay.resetToStart(this, -1);

                    if (attachedEntity != null)
                        updateAttachedEntity();
                }
            }
        }
        if (event.equalsIgnoreCase("posY")) {
            if (value != -999) {
                saveOldParameters();
                // The value is negated: posY 300 stores -300.
                startPosition.y = -value;
                updateChildren();

                if (pathWay != null)
                    pathWay.resetToStart(this, -1);

                if (attachedEntity != null)
                    updateAttachedEntity();
            }
        }

        if (event.equalsIgnoreCase("playSound")) {
            // A value of 0 stops the sound and cancels any pending resume; any other value plays
            // it, subject to the delay timer.
            if (value == 0) {
                stopSound();
                resumeSoundPending = false;
            } else {
                playSound();
            }
        }

        if (pathWay != null) {
            if (event.equalsIgnoreCase("changePos")) {
                if (value != -999) {
                    saveOldParameters();
                    pathWay.changePosition();
                    updateChildren();

                    if (attachedEntity != null)
                        updateAttachedEntity();
                }
            }
        }
    }
}
