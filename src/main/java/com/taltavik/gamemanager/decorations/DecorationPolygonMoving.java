/*
 * Moves a map decoration each frame and carries players standing on it. It rotates in one of
 * several modes, follows a PathWay velocity, can stay anchored to the camera, and plays a sound
 * that starts and stops on screen entry, exit or switch events. update() records the frame-start
 * position, lets the parent class update, re-anchors to the camera if enabled, then rotates,
 * moves, carries players, syncs the collision polygon, services the sound and checks visibility,
 * in that order. lastPosX, lastPosY and previousRotation hold the frame-start state that
 * carryPlayer and updateCollisionPosition turn into per-frame deltas. After setupFromBones runs,
 * the instance instead acts as a pathfinding grid: a non-null cellCenters freezes updateBounds and
 * limits paint to the debug grid, and updatePathGrid refreshes the cell states and the AStarV2
 * rough flags.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.Pathfinding.AStarV2;
import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.Collision;
import collision.ColliderShape;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

/**
 * Implements CameraEventListerner so CameraController can call updateFollowCamera when the object
 * was registered at construction.
 */
public class DecorationPolygonMoving extends DecorationPolygon implements CameraEventListerner {
    /**
     * Set by attachCollisionPoly. Its tempList supplies the players to carry, and its minX..maxY
     * override the bounds in updateBounds.
     */
    public ColliderShape polygonCollision;
    /**
     * Chooses the rotation mode in updateRotation: 1 is sweep, 2 is clamp, 4 faces the velocity
     * when a pathWay exists, and any other value rotates continuously.
     */
    public int movementType;
    public int pathMode;
    public float initialRotation;
    /**
     * Last per-second displacement computed in applyVelocity, equal to movementSpeed times each
     * velocity component.
     */
    public float velocityX;
    public float velocityY;
    public float angularVelocity;

    /**
     * Rotation at the start of updateRotation or of a cinematic step. carryPlayer turns players by
     * rotation minus this value.
     */
    public float previousRotation;

    /**
     * Integer degree ends of a sweep. Both sweep modes swap them at each end and flip the sign of
     * angularVelocity.
     */
    public int sweepStartAngle;
    public int sweepEndAngle;

    /**
     * While sweepTimer runs, the rotation modes hold when the normalized rotation modulo this
     * value is below one step. With a value of 0 the float remainder is NaN, the test is false and
     * no hold happens.
     */
    public float sweepPeriod;

    /**
     * Position captured at frame start. updateCollisionPosition translates the polygon by position
     * minus these values, and carryPlayer shifts players by the same difference.
     */
    public float lastPosX;
    public float lastPosY;

    /**
     * A nonzero value selects sweepRotationBounce over sweepRotation. Set through setSweepDelay,
     * which also starts sweepTimer.
     */
    public int sweepDelay;
    /**
     * Both are set only by the "maxAngle" float switch event. clampRotation then stops rotation at
     * maxAngle.
     */
    public boolean hasMaxAngle;
    public int maxAngle;
    /**
     * When true, updateFromParent ignores every parent movement.
     */
    public boolean skipParentUpdate;

    /**
     * Makes a nested _deallocateClass call return at once while teardown is running.
     */
    public boolean isDeallocating = false;

    /**
     * -1 means no handle is known. The handle is filled in asynchronously by the playback callback
     * through setSoundHandle.
     */
    public long soundHandle = -1;
    public int soundId;
    /**
     * -1 makes playback loop and is the only value that allows updateSound to restart a stopped
     * sound.
     */
    public int soundLoopCount;

    public float soundVolumeScale;
    public float soundPitch;
    public Timer soundDelayTimer;

    /**
     * Compared against soundStartOnScreen (1) and soundStartOnSwitch (2). These are instance
     * fields used as constants, and soundStopType works the same way.
     */
    public int soundStartType;
    public int soundStartOnScreen = 1;
    public int soundStartOnSwitch = 2;

    public int soundStopType;
    public int soundStopOnScreen = 1;
    public int soundStopOnSwitch = 2;

    /**
     * Set when the sound is stopped by sleep or by zero volume. updateSound restarts looping
     * sounds once the effective volume is positive again.
     */
    public boolean soundNeedsRestart;
    public int soundCheckCounter;
    public boolean lockRotationFromParent;

    /**
     * Camera size and the offset from the camera centre, cached on the first follow frame, where a
     * value of 0 means not cached. The offset scales with the size ratio: with a cached width of
     * 1000 and offset 200, a camera width of 1500 gives offset 300 and x = centerX - 300.
     */
    public float initialCameraScaleX;
    public float cameraOffsetX;
    public float initialCameraScaleY;
    public float cameraOffsetY;
    public boolean followCamera;
    public boolean followCameraX;
    public boolean followCameraY;

    /**
     * Set while a cinematic timeline moves the mesh. paint then switches GameGDX to high
     * precision.
     */
    public boolean cinematicMoving;
    /**
     * When set, updateFromParent zeroes the parent's x or y offset before applying it.
     */
    public boolean lockParentX;
    public boolean lockParentY;
    /**
     * Default grid cell size of 80. setupFromBones replaces it with the level's value when that
     * value is nonzero.
     */
    public int cellWidth;
    public int cellHeight;
    /**
     * One entry per grid cell, indexed x + y * gridColumns: 999 is free, 1 is blocked and 2 is a
     * bin cell.
     */
    public int[] cellStates;
    public Point[] cellCenters;
    public int gridColumns;
    public int gridRows;

    /**
     * Whether the bounds were inside PolygonMap.paintRect at the last check. Only changes of this
     * value fire onEnterScreen or onExitScreen.
     */
    public boolean insideActiveRect;
    /**
     * Holds the values written by the posX and posY switch events, which resetEntity copies back
     * into position.
     */
    public Point initialPosition;
    /**
     * Starts as an unstarted zero-length timer, so the rotation modes never hold until
     * setSweepDelay replaces it.
     */
    public Timer sweepTimer;

    public AStarV2 pathFinder;
    /**
     * Refers to the most recently constructed instance flagged for pathfinding. Each later flagged
     * construction overwrites it.
     */
    public static DecorationPolygonMoving pathfindingInstance;

    public DecorationPolygonMoving (SpawnerConfig e) {
        super(e);
        cellWidth = 80;
        cellHeight = 80;
        ID = 9991;
        initialPosition = new Point();
        sweepTimer = new Timer(0.0f);
        insideActiveRect = false;
        // Returns early when there is no soundPath, leaving soundId at 0 and no delay timer.
        initSound(e);

        followCamera = Boolean.parseBoolean(e.attributes.getOrDefault("followCamera", "false"));


        if (followCamera) {
            this.followCameraX = Boolean.parseBoolean(e.attributes.getOrDefault("followCameraX", "true"));
            this.followCameraY = Boolean.parseBoolean(e.attributes.getOrDefault("followCameraY", "true"));
            // The camera callback is registered only here. A later "followCamera" switch event
            // only sets the flag, so the object follows in update() but never gets updateFollowCamera().
            CameraController.addUpdatable(this);
        }


        // Either an enablePathFinding attribute of "true" or a name containing "ri_terrain" in any
        // letter case makes this the static pathfinding instance.
        if (Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("enablePathFinding", "false")) || name.toLowerCase().contains("ri_terrain")) {
            pathfindingInstance = this;
        }
    }

    @Override
    public void _deallocateClass () {
        // The flag is cleared at the end, so a later call runs again but finds the released fields
        // already null.
        if (isDeallocating) return;
        isDeallocating = true;

        // Each resource is released and then nulled, so a repeated teardown skips it.
        if (polygonCollision != null) polygonCollision.dispose();
        polygonCollision = null;

        if (initialPosition != null) initialPosition.deallocate();
        initialPosition = null;

        if (sweepTimer != null) sweepTimer.clearFinished();
        sweepTimer = null;

        if (soundDelayTimer != null) soundDelayTimer.clearFinished();
        soundDelayTimer = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    public void setMovementSpeed (float speed) {
        movementSpeed = speed;
    }

    public void setLastPosition (float x, float y) {
        lastPosX = x;
        lastPosY = y;
    }

    /**
     * Shifts the edge by (cameraX - position.x) * parallaxFactor unless lockX. For example,
     * cameraX 500, x 300 and factor 0.5 give +100, moving left from 250 to 350.
     */
    @Override
    public float getLeftWithParallax () {
        float parallaxOffset = (PolygonMap.updateRect.getCameraX() - position.x) * (lockX ? 0 : parallaxFactor);
        return left + parallaxOffset;
    }

    @Override
    public float getRightWithParallax () {
        float parallaxOffset = (PolygonMap.updateRect.getCameraX() - position.x) * (lockX ? 0 : parallaxFactor);
        return right + parallaxOffset;
    }

    /**
     * Same parallax rule on the y axis, using cameraY and lockY.
     */
    @Override
    public float getTopWithParallax () {
        float parallaxOffset = (PolygonMap.updateRect.getCameraY() - position.y) * (lockY ? 0 : parallaxFactor);
        return top + parallaxOffset;
    }

    @Override
    public float getBottomWithParallax () {
        float parallaxOffset = (PolygonMap.updateRect.getCameraY() - position.y) * (lockY ? 0 : parallaxFactor);
        return bottom + parallaxOffset;
    }

    public void setPathMode (int m) {
        pathMode = m;
    }

    /**
     * Must be called before isCollisionWith, which dereferences the polygon. Sets this object as
     * the polygon's owner, sets ignoresBottom and flag bit 9, and takes ignoresOther from the
     * moveEnemy attribute, which defaults to true.
     */
    public void attachCollisionPoly (ColliderShape polygonCollision) {
        this.polygonCollision = polygonCollision;
        this.polygonCollision.owner = this;
        this.polygonCollision.ignoresBottom = true;
        this.polygonCollision.flags |= ColliderShape.FLAG_BIT_9;
        this.polygonCollision.ignoresOther = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("moveEnemy", "true"));
    }

    @Override
    public boolean isCollisionWith (Collision another) {
        return polygonCollision.collidesWith(another);
    }

    /**
     * Angles are truncated to int, so 45.9 becomes 45, and the rotation speed is applied per
     * update call.
     */
    public void setSweepParameters (float startAngle, float endAngle, float rotationSpeed) {
        sweepStartAngle = (int) startAngle;
        sweepEndAngle = (int) endAngle;
        angularVelocity = rotationSpeed;
    }

    public void setMovementType (int id) {
        movementType = id;
    }

    /**
     * Any soundPlayType other than "enterScreen" starts on switch, and any soundStopType other
     * than "exitScreen" stops on switch. A malformed number attribute throws from the parse calls.
     * A nonzero delay creates a timer that is not started until startSound runs.
     */
    public final void initSound (SpawnerConfig e) {

        String soundFile = e.attributes.get("soundPath");
        if (soundFile == null) return;

        soundId = PlatformService.stringToId(soundFile);
        SoundManager.loadSound(soundId, soundFile);

        String playType = e.attributes.getOrDefault("soundPlayType", "switch");
        soundStartType = playType.equals("enterScreen") ? soundStartOnScreen : soundStartOnSwitch;

        String stopType = e.attributes.getOrDefault("soundStopType", "switch");
        soundStopType = stopType.equals("exitScreen") ? soundStopOnScreen : soundStopOnSwitch;

        soundLoopCount = Integer.parseInt(e.attributes.getOrDefault("soundLoopCount", "1"));
        soundVolumeScale = Float.parseFloat(e.attributes.getOrDefault("soundVolume", "1"));
        soundPitch = Float.parseFloat(e.attributes.getOrDefault("soundPitch", "0"));

        float delay = Float.parseFloat(e.attributes.getOrDefault("soundPlayDelayTime", "0"));
        if (delay != 0) {
            soundDelayTimer = new Timer(delay);
        }
    }

    /**
     * Plays only if the current handle is not playing, at volume times soundVolumeScale, looping
     * when soundLoopCount is -1. Until the callback fires, soundHandle keeps its previous value.
     */
    private void playSoundOnce () {
        Sound s = SoundManager.getSound(soundId);
        if (!s.isPlaying(soundHandle)) {
            String debug = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            SoundManager.playSoundWithCallback(soundId, volume * soundVolumeScale, soundLoopCount == -1, debug, new SoundCallBack() {
                @Override
                public void onSoundEvent(int handleId, long time, float level) {
                    DecorationPolygonMoving.setSoundHandle(DecorationPolygonMoving.this, handleId);
                }
            });
        }
    }

    /**
     * A nonzero delay also routes sweepRotationByMode to the bounce variant.
     */
    public void setSweepDelay (int delay) {
        sweepDelay = delay;
        sweepTimer = new Timer(sweepDelay);
        sweepTimer.start();
    }

    /**
     * While sweepTimer runs and rotation sits within one step of a multiple of sweepPeriod, the
     * method returns until the timer's advance reports true. Otherwise it steps once and reverses
     * within one step of the end. For example, with start 0, end 90 and step 5, reaching 88 makes
     * end 0, start 88 and velocity -5.
     */
    public final void sweepRotationBounce () {
        float currentRotation = Utility.normalizeAngle360(rotation);

        boolean rotatingInPeriodSweep = sweepTimer.isRunning() && currentRotation % sweepPeriod < Math.abs(angularVelocity);

        if (rotatingInPeriodSweep && !sweepTimer.advance(deltaTime)) return;

        currentRotation = Utility.normalizeAngle360(rotation += angularVelocity);

        if (Utility.angleDifference(currentRotation, sweepEndAngle) < Math.abs(angularVelocity)) {
            sweepEndAngle = sweepStartAngle;
            sweepStartAngle = (int) currentRotation;
            angularVelocity *= -1;
        }
    }

    /**
     * Reverses only when the truncated normalized rotation equals sweepEndAngle exactly. For
     * example, step 2 from 0 reaches 90 after 45 calls and then heads back to 0.
     */
    public final void sweepRotation () {
        int currentRotation = (int) Utility.normalizeAngle360(rotation += angularVelocity);

        if (currentRotation == sweepEndAngle) {
            sweepEndAngle = sweepStartAngle;
            sweepStartAngle = currentRotation;
            angularVelocity *= -1;
        }
    }

    public final void sweepRotationByMode () {
        if (sweepDelay != 0) sweepRotationBounce();
        else sweepRotation();
    }

    /**
     * Holds at period points like sweepRotationBounce, then steps. It stops for good when it
     * reaches maxAngle in the direction of travel, or when it comes within one step of
     * sweepEndAngle.
     */
    public final void clampRotation () {
        float currentRotation = Utility.normalizeAngle360(rotation);

        boolean rotatingInPeriodSweep = sweepTimer.isRunning() && currentRotation % sweepPeriod < Math.abs(this.angularVelocity);

        if (rotatingInPeriodSweep && !sweepTimer.advance(deltaTime)) return;
        currentRotation = Utility.normalizeAngle360(rotation += angularVelocity);

        // Compares the raw, unnormalized rotation. For example, maxAngle 60, velocity 5 and
        // rotation 58 step to 63, which is snapped to 60 with velocity 0, and every later step
        // adds nothing.
        if (hasMaxAngle && ((rotation <= maxAngle && angularVelocity < 0) || (rotation > maxAngle && angularVelocity > 0))) {
            rotation = maxAngle;
            this.angularVelocity = 0;
        }

        if (Utility.angleDifference(currentRotation, sweepEndAngle) < Math.abs(angularVelocity)) {
            this.angularVelocity = 0;
        }
    }

    /**
     * Continuous spin that pauses only at sweepPeriod multiples while sweepTimer runs.
     */
    public final void rotateByAngularVelocity () {
        float currentRotation = Utility.normalizeAngle360(rotation);

        boolean rotatingInPeriodSweep = sweepTimer.isRunning() && currentRotation % sweepPeriod < Math.abs(angularVelocity);

        if (rotatingInPeriodSweep && !sweepTimer.advance(deltaTime)) return;

        rotation += angularVelocity;
    }

    private void rotateTowardVelocity () {
        float targetAngle;
        float tan;

        // Purely vertical motion picks 90 when velocity.y is zero or negative, so a zero velocity
        // also gives 90.
        if (velocity.x == 0) {
            if (velocity.y <= 0)
                targetAngle = 90.0f;
            else
                targetAngle = -90.0f;
        } else {
            // Target is the degree arctangent of |vy/vx|, negated when vx and vy share a sign. For
            // example, velocity (1,1) gives -45 and (-1,1) gives 45.
            tan = Math.abs(velocity.y / velocity.x);
            targetAngle = Utility.atanDegrees(tan);

            if (velocity.x * velocity.y > 0) {
                targetAngle = -targetAngle;
            }

            // Unwraps only downward. For example, rotation -200 and target 45 differ by 245, so
            // the target becomes -315, which is 115 away.
            if (Math.abs( rotation - targetAngle) > 180) {
                targetAngle -= 360;
            }
        }

        // Eases 5% of the remaining gap per call, independent of deltaTime. Rotation 0 toward -45
        // becomes -2.25.
        rotation = Utility.lerp( rotation, targetAngle, 0.05f);
    }

    /**
     * Marks the sound for restart so updateSound can resume it when the object updates again.
     */
    @Override
    public void stopSoundsOnSleep () {
        super.stopSoundsOnSleep();

        if (SoundManager.isPlaying(soundId, soundHandle)) {
            stopSound();
            soundNeedsRestart = true;
        }
    }

    /**
     * With a delay configured this only starts the timer. updateSound plays the sound when the
     * timer fires.
     */
    public final void startSound () {
        if (soundDelayTimer != null) {
            soundDelayTimer.start();
        } else {
            playSoundOnce();
        }
    }

    private void stopSound () {
        SoundManager.stopSound(soundId, soundHandle);
    }

    /**
     * Pushes the current effective volume to the playing sound. A volume at or below zero stops it
     * and marks it for restart.
     */
    private void updateSoundVolume () {
        Sound s = SoundManager.getSound(soundId);

        if (s.isPlaying(soundHandle)) {
            s.setVolume(soundHandle, volume * soundVolumeScale);
            if (volume * soundVolumeScale <= 0) {
                stopSound();
                soundNeedsRestart = true;
            }
        }
    }

    /**
     * Called from updateActiveState only when the bounds enter the paint rect.
     */
    public final void onEnterScreen () {
        if (soundStartType == soundStartOnScreen) {
            startSound();
        }
    }

    public final void onExitScreen () {
        if (soundStopType == soundStopOnScreen) {
            stopSound();
        }
    }

    /**
     * Without a pathWay the existing velocity is kept, and applyVelocity still moves by it.
     */
    public void moveAlongPath () {
        PathWay pathWay = this.pathWay;
        if (pathWay != null) {
            velocity = pathWay.getNextVelocity(position, velocity, movementSpeed, pathMode);
        }
        applyVelocity();
    }

    /**
     * For example, movementSpeed 100, velocity (1,0) and deltaTime 0.016 move the object 1.6 units
     * along x.
     */
    private void applyVelocity () {
        float speed = movementSpeed;
        velocityX = speed * velocity.x;
        velocityY = speed * velocity.y;
        moveByDelta(velocityX, velocityY);
    }

    /**
     * Skips the player when the platform moved more than the player's maxVelocityY in +y this
     * frame. Otherwise it shifts the player's vertical centre by the frame delta, rotates it about
     * the platform's position by the rotation change, and converts back by subtracting half the
     * height.
     */
    public final void carryPlayer (Player player) {
        if (position.y - lastPosY > player.maxVelocityY) return;

        float fromX = player.position.x + (position.x - lastPosX);
        float fromY = player.position.y + (position.y - lastPosY) + player.collision.getHeight() / 2;
        float toX = position.x;
        float toY = position.y;

        float rotation1 = rotation - previousRotation;
        // toY uses position.x and position.y directly because toX has already been overwritten
        // with the rotated x.
        toX = Utility.rotatedX(toX, toY, fromX, fromY, rotation1);
        toY = Utility.rotatedY(position.x, position.y, fromX, fromY, rotation1);
        player.setPositionXY(toX, toY - player.collision.getHeight() / 2);
    }

    /**
     * Same rotation about the platform's position, but with deltas and an angle passed in by
     * updateFromParent rather than taken from the frame state.
     */
    public final void movePlayerAroundPivot (Player player, float dx, float dy, float angle) {
        float fromX = player.position.x + dx;
        float fromY = player.position.y + dy + player.collision.getHeight() / 2;
        float toX = position.x;
        float toY = position.y;

        player.setPositionXY(Utility.rotatedX(toX, toY, fromX, fromY, angle), Utility.rotatedY(toX, toY, fromX, fromY, angle) - player.collision.getHeight() / 2);
    }

    /**
     * Every entry in the polygon's tempList is cast to Player, so it must hold only players.
     */
    public final void carryPlayers () {
        if (polygonCollision == null || polygonCollision.tempList.size() <= 0) return;

        Iterator itr = polygonCollision.tempList.iterator();
        while (itr.hasNext())
            carryPlayer((Player) itr.next());
    }

    public final void movePlayersWithDelta (float dx, float dy, float dr) {
        if (polygonCollision == null || polygonCollision.tempList.size() <= 0) return;
        Iterator itr = polygonCollision.tempList.iterator();
        while (itr.hasNext())
            movePlayerAroundPivot((Player) itr.next(), dx, dy, dr);
    }

    /**
     * Entering requires a PolygonMap instance, while leaving is checked whenever the object was
     * inside.
     */
    public final void updateActiveState () {
        if (insideActiveRect) {
            if (!areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                onExitScreen();
                insideActiveRect = false;
            }
        } else if (PolygonMap.getInstance() != null && areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            onEnterScreen();
            insideActiveRect = true;
        }
    }


    /**
     * Takes position and top from bones and the other edges from arguments, then splits the area
     * into cells. Integer division truncates, so width 500 with cell 80 gives 6 columns and 20
     * units stay outside the grid. Builds the AStarV2 over the cell centres.
     */
    public void setupFromBones (Bone positionBone, Bone topBone, float leftBound, float rightBound, float bottomBound) {
        position.set(positionBone.getWorldX(), positionBone.getWorldY());
        left = leftBound;
        right = rightBound;
        top = topBone.getWorldY();
        bottom = bottomBound;

        int width = (int) Math.abs(left - right);
        int height = (int) Math.abs(top - bottom);

        // These locals shadow the fields. Special-wave levels replace them with the gridCellSize
        // attribute for both axes.
        int cellWidth = LevelInfo.getCurrentLevel().cellWidth;
        int cellHeight = LevelInfo.getCurrentLevel().cellHeight;

        if (ViewGameplay2.getInstance() != null) {
            if (LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getLevelId())) {
                cellWidth = (int) LevelObjectivesInfo.getLevelAttributes().get("gridCellSize").floatValue();
                cellHeight = cellWidth;
            }
        }

        // A zero size from the level keeps the previous field value, so the divisions below never
        // use zero.
        if (cellWidth != 0) this.cellWidth = cellWidth;
        if (cellHeight != 0) this.cellHeight = cellHeight;

        gridColumns = width / this.cellWidth;
        gridRows = height / this.cellHeight;

        cellStates = new int[gridColumns * gridRows];
        cellCenters = new Point[gridColumns * gridRows];

        for (int x = 0; x < gridColumns; x++) {
            for (int y = 0; y < gridRows; y++) {
                // Cells are row-major at index x + y * gridColumns, and pathFinder.nodes uses the same
                // indexing. Centres are half a cell in, with integer halving, so cellWidth 81
                // gives an offset of 40.
                cellCenters[x + y * gridColumns] = new Point(left + this.cellWidth / 2 + this.cellWidth * x, top + this.cellHeight / 2 + this.cellHeight * y);
                // 999 is the free value. updatePathGrid writes 1 for blocked cells and 2 where
                // CafeDustBin.isPointInBin is true.
                cellStates[x + y * gridColumns] = 999;
            }
        }
        pathFinder = new AStarV2(cellCenters, gridColumns, gridRows, this);
    }

    /**
     * The delay timer fires the first playback. Volume is refreshed on every 31st call, once the
     * counter passes 30. Only looping sounds with a positive effective volume are restarted.
     */
    public final void updateSound () {
        if (soundDelayTimer != null && soundDelayTimer.advance(deltaTime)) {
            soundDelayTimer.stop();
            playSoundOnce();
        }

        if (soundHandle == -1) return;
        if (++soundCheckCounter > 30) {// periodically refresh the playing sound's volume
            updateSoundVolume();
            soundCheckCounter = 0;
        }
        if (soundNeedsRestart && soundLoopCount == -1 && volume * soundVolumeScale > 0) {
            startSound();
            soundNeedsRestart = false;
        }
    }

    /**
     * Caches once per axis. For example, a camera centre y of 400 with position.y 300 stores
     * cameraOffsetY 100.
     */
    private void cacheCameraState () {
        if (initialCameraScaleY == 0) {
            initialCameraScaleY = CameraController.getCameraHeight();
            cameraOffsetY = CameraController.getCameraCenterY() - position.y;
        }
        if (initialCameraScaleX == 0) {
            initialCameraScaleX =CameraController.getCameraWidth();
            cameraOffsetX = CameraController.getCameraCenterX() - position.x;
        }
    }

    @Override
    public void onPathEndReached () {
        super.onPathEndReached();
    }

    /**
     * Only toggles following. Camera callbacks exist only if followCamera was true at
     * construction.
     */
    @Override
    public void onSwitchEvent (Switch_v2 s, String propertyName, String eventArgs) {
        if (propertyName.equals("followCamera"))
            followCamera = eventArgs.equals("true");
        else
            super.onSwitchEvent(s, propertyName, eventArgs);
    }

    /**
     * Each property name is tested independently and case-insensitively. A value of -999 is
     * ignored for maxAngle, ignoreEnemy, posX, posY and changePos.
     */
    @Override
    public void onSwitchEvent (Switch_v2 s, String propertyName, float eventArgs) {
        if (propertyName.equalsIgnoreCase("speed")) {
            movementSpeed = eventArgs;
        }
        if (propertyName.equalsIgnoreCase("angularVelocity")) {
            angularVelocity = eventArgs;
        }
        if (propertyName.equalsIgnoreCase("sweepAngle")) {
            sweepEndAngle = (int) eventArgs;
        }
        if (propertyName.equalsIgnoreCase("maxAngle") && (eventArgs != -999)) {
            hasMaxAngle = true;
            sweepEndAngle = maxAngle = (int) eventArgs;
        }
        // Reverses the path and recomputes the velocity right away, so motion turns in this frame.
        if ((propertyName.equalsIgnoreCase("reverseDirection") || propertyName.equalsIgnoreCase("changeDirection")) && (velocity != null && pathWay != null)) {
            pathWay.changeDirection("reverse"); velocity = pathWay.getNextVelocity(position, velocity, movementSpeed, pathMode);
        }
        if (propertyName.equalsIgnoreCase("direction") && (velocity != null && pathWay != null)) {
            int direction = (int) eventArgs;
            // A value other than 1 or -1 is reported, but it is still passed to changeDirection as
            // text.
            if (Math.abs(direction) != 1) {
                GameError.report(s.name + " is setting direction of " + name + " as " + direction + ". Can either be 1 or -1", 1);
            }
            pathWay.changeDirection(String.valueOf(direction));
        }
        if (propertyName.equalsIgnoreCase("ignoreEnemy")) {
            if (eventArgs != -999) {
                // Requires an attached collision polygon.
                polygonCollision.ignoresEnemy = true;
            }
        }
        if (propertyName.equalsIgnoreCase("posX")) {
            if (eventArgs != -999) {
                boolean updateAll = true;

                // If the same switch also drives posY, the refresh is left to the posY event so
                // the old parameters are saved and the children updated once.
                for (int x = 0; x < s.getActors().length; x++) {
                    if (s.getActors()[x].getKey().equals("posY"))
                        updateAll = false;
                }

                if (updateAll)
                    saveOldParameters();

                initialPosition.x = eventArgs;

                if (updateAll) {
                    updateChildren();
                    if (pathWay != null) {
                        pathWay.attach(this, -1);
                    }
                    if (polygonCollision != null) {
                        updateCollisionPosition();
                    }
                }
            }
        }

        if (propertyName.equalsIgnoreCase("posY")) {
            if (eventArgs != -999) {
                saveOldParameters();

                // The switch's y value is stored negated.
                initialPosition.y = -eventArgs;
                updateChildren();
                if (pathWay != null) {
                    pathWay.attach(this, -1);
                }
                if (polygonCollision != null) {
                    updateCollisionPosition();
                }
            }
        }

        if (propertyName.equalsIgnoreCase("playSound")) {
            // A value of 0 stops the sound and cancels any pending restart, and any other value
            // starts it.
            if (eventArgs == 0) {
                stopSound();
                soundNeedsRestart = false;
            } else {
                startSound();
            }
        }

        // Re-attaches to the path at the current state and refreshes the children and the
        // collision polygon.
        if (pathWay != null && propertyName.equalsIgnoreCase("changePos")) {
            if (eventArgs != -999) {
                saveOldParameters();
                pathWay.attach(this, -1);
                updateChildren();
                if (polygonCollision != null) {
                    updateCollisionPosition();
                }
            }
        }
    }

    /**
     * Captures the same frame-start state as update(), so the cinematic step's deltas are measured
     * from here.
     */
    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        lastPosX = position.x;
        lastPosY = position.y;
        previousRotation = rotation;
    }

    /**
     * After the timeline moves the object, runs the path, carry and collision steps.
     */
    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        moveAlongPath();
        carryPlayers();
        updateCollisionPosition();
        if (moveWithPlayer && currentEntityTimeLineManager != null && currentEntityTimeLineManager.isPlaying) {
            if (currentEntityTimeLineManager.currentTime != 0) {
                cinematicMoving = true;
                PolygonMap map = PolygonMap.getInstance();
                // Each mesh vertex is 5 floats with y at offset 4. Every vertex y shifts by the
                // map offset difference over 512 per call, except when currentTime is 0, -1 or
                // 1800. For example, a difference of 256 adds 0.5.
                float yRatio = (map.mapOffset.y - map.secondaryOffset.y) / 512.0f;

                for (int g = 0; g < meshVertices.length; g++) {
                    for (int h = 0; h < meshVertices[g].length; h += 5) {
                        float y = meshVertices[g][h + 4];
                        if (currentEntityTimeLineManager.currentTime != -1 && currentEntityTimeLineManager.currentTime != 1800) {
                            meshVertices[g][h + 4] = y + yRatio;
                        }
                    }
                }
            }
        }
    }

    /**
     * lastPos is captured before super.update and the camera follow, so updateCollisionPosition
     * translates the polygon by the whole frame's movement.
     */
    @Override
    public void update () {
        lastPosX = position.x;
        lastPosY = position.y;

        super.update();

        // Skipped while camera scaling is enabled, leaving the position where it was.
        if (followCamera && !CameraController.isScalingEnabled()) {
            cacheCameraState();

            if (followCameraX) {
                float s = CameraController.getCameraWidth() / initialCameraScaleX;
                float offset = cameraOffsetX * s;
                position.x = CameraController.getCameraCenterX() - offset;
            }
            if (followCameraY) {
                float s = CameraController.getCameraHeight() / initialCameraScaleY;
                float offset = cameraOffsetY * s;
                position.y = CameraController.getCameraCenterY() - offset;
            }
        }

        updateRotation();
        moveAlongPath();
        carryPlayers();
        updateCollisionPosition();
        updateSound();
        updateActiveState();
    }

    /**
     * Deltas are per second and scaled by deltaTime here.
     */
    public void moveByDelta (float deltaX, float deltaY) {
        position.x += deltaX * deltaTime;
        position.y += deltaY * deltaTime;
        updateBounds();
    }

    /**
     * Grid instances keep their bone-derived bounds. Otherwise bounds are offsets [left, top,
     * right, bottom] from position, or a 200 by 200 box when absent, and an attached polygon's
     * extent overrides both.
     */
    public final void updateBounds () {
        if(cellCenters != null)
            return;
        if (position == null || bounds == null) {
            Debug.log("nullPointer: " + this + ", pos: " + position + ", bounds: " + bounds, (short) 1);
        }

        if (bounds == null) {
            left = position.x - 100;
            right = position.x + 100;
            top = position.y - 100;
            bottom = position.y + 100;
        } else {
            left = position.x + bounds[0];
            right = position.x + bounds[2];
            top = position.y + bounds[1];
            bottom = position.y + bounds[3];
        }

        if (polygonCollision != null) {
            left = polygonCollision.minX;
            right = polygonCollision.maxX;
            top = polygonCollision.minY;
            bottom = polygonCollision.maxY;
        }
    }

    /**
     * Inclusive on all edges and assumes top is not greater than bottom.
     */
    public boolean containsPoint (float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Does not clamp. For example, with left 0, top 0, cell 80 and 6 columns, (170, 90) gives
     * column 2, row 1 and index 8, while points outside the grid give indexes outside it.
     */
    public int getCellIndex (float x, float y) {
        int col = (int) ((x - left) / cellWidth);
        int row = (int) ((y - top) / cellHeight);
        return col + row * gridColumns;
    }

    /**
     * Translates by the frame delta, then sets the absolute rotation about position. A second call
     * in the same frame would translate twice.
     */
    public void updateCollisionPosition () {
        if (polygonCollision != null) {
            polygonCollision.translate(position.x - lastPosX, position.y - lastPosY);
            polygonCollision.setRotation(position, rotation);
        }
    }

    /**
     * Axis-aligned box of the path points tested for overlap with the rect, with getBottom as the
     * larger y. A path with no points gives false.
     */
    private boolean isPathInMap (Rect b) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Point p : pathWay.points) {
            minX = Math.min(minX, p.x); maxX = Math.max(maxX, p.x); minY = Math.min(minY, p.y); maxY = Math.max(maxY, p.y);
        }
        return minX < b.getLeft() + b.getWidth() && maxX > b.getLeft() && minY < b.getBottom() && maxY > b.getTop();
    }

    /**
     * First marks the collision polygons at each table's position and 100 units below it as
     * ignoring the player. Then it rebuilds every cell. CafeChef.instance must exist, because it
     * is queried for every cell inside the camera range.
     */
    public void updatePathGrid () {
        ArrayList platforms = CafeTable.allTables;

        for (int i = 0; i < platforms.size(); i++) {
            CafeTable p = (CafeTable) platforms.get(i);
            ColliderShape platform = PolygonMap.getInstance() != null ? PolygonMap.getInstance().findCollisionPoly(p.position.x, p.position.y) : null;
            if (platform != null)
                platform.ignoresPlayer = true;
            platform = PolygonMap.getInstance() != null ? PolygonMap.getInstance().findCollisionPoly(p.position.x, p.position.y + 100) : null;
            if (platform != null)
                platform.ignoresPlayer = true;
        }

        float cameraLeft = CameraController.getCameraLeft();
        float cameraRight = CameraController.getCameraRight();
        if (cellCenters != null) {
            for (int x = 0; x < gridColumns; x++) {
                for (int y = 0; y < gridRows; y++) {
                    float cellX = cellCenters[x + y * gridColumns].x;
                    float cellY = cellCenters[x + y * gridColumns].y;

                    cellStates[x + y * gridColumns] = 999;

                    // Cells whose centre lies outside CameraController.getCameraLeft() to getCameraRight() are marked
                    // blocked, like obstacles.
                    if (cellX < cameraLeft) {
                        cellStates[x + y * gridColumns] = 1;
                        continue;
                    } else if (cellX > cameraRight) {
                        cellStates[x + y * gridColumns] = 1;
                        continue;
                    }

                    boolean obstacleAtCell = CafeTable.isPointOnAnyTable(cellX, cellY);

                    if (!obstacleAtCell)
                        obstacleAtCell = CafeFoodContainer.isTouchingAny(cellX, cellY);

                    if (!obstacleAtCell)
                        obstacleAtCell = (CafeChef.instance.isPointInside(cellX, cellY));

                    if (!obstacleAtCell) {
                        // For cells more than two cell heights below and to the right of the
                        // grid's position, the chef check also tests the cell's lower-right
                        // corner.
                        if (cellY > position.y + cellHeight * 2 && cellX > position.x + cellHeight * 2) {
                            Point pos = new Point(cellX + cellWidth / 2, cellY + cellWidth / 2);
                            obstacleAtCell = (CafeChef.instance.isPointInside(pos.x, pos.y));
                        }
                    }
                    // A bin cell is marked 2 only when no obstacle was found there.
                    if (obstacleAtCell)
                        cellStates[x + y * gridColumns] = 1;
                    else if (CafeDustBin.isPointInBin(cellX, cellY))
                        cellStates[x + y * gridColumns] = 2;
                }
            }
        }

        // flag the neighbours of every blocked cell's node
        NodeV2[] n = pathFinder.nodes;
        // Requires setupFromBones to have run, since pathFinder is only created there. Flags are
        // cleared first, then the second loop sets the neighbour flag.
        for (int i = 0; i < n.length; i++) {
            n[i].isRough = false;
        }
        for (int i = 0; i < n.length; i++) {
            if (cellStates[n[i].id] == 1) {
                ArrayList neighbours = pathFinder.getWalkableNeighbours(n[i]);

                for (int j = 0; j < neighbours.size(); j++) {
                    NodeV2 neighbour = (NodeV2) neighbours.get(j);
                    neighbour.isRough = true;
                }
            }
        }
    }

    @Override
    public void paint (PolygonSpriteBatch ps, Point cameraBounds) {
        if (cellCenters != null) {
            if (Debug.c && Debug.e) {
                for (int x = 0; x < gridColumns; x++) {
                    for (int y = 0; y < gridRows; y++) {

                        if (cellStates[x + y * gridColumns] == 999) {
                            Bitmap.drawDotOffset(ps, cellCenters[x + y * gridColumns].x, cellCenters[x + y * gridColumns].y, cameraBounds);
                            Bitmap.drawRectFloat(ps, cellCenters[x + y * gridColumns].x - cellWidth / 2 - cameraBounds.x, cellCenters[x + y * gridColumns].y - cellHeight / 2 - cameraBounds.y, cellWidth, cellHeight, 255, 0, 255, 255, 3);

                            if (pathFinder.nodes[x + y * gridColumns].isRough) {
                                Bitmap.drawTextInColor(ps, (x + y * gridColumns) + "", cellCenters[x + y * gridColumns].x - cameraBounds.x, cellCenters[x + y * gridColumns].y - cameraBounds.y, ColorRGBA.BLUE);
                            } else {
                                Bitmap.drawTextInColor(ps, (x + y * gridColumns) + "", cellCenters[x + y * gridColumns].x - cameraBounds.x, cellCenters[x + y * gridColumns].y - cameraBounds.y, ColorRGBA.RED);
                            }
                        }
                        Bitmap.drawDotOffset(ps, cellCenters[x + y * gridColumns].x + cellWidth / 2, cellCenters[x + y * gridColumns].y + cellHeight / 2, cameraBounds);
                        Bitmap.drawDotOffset(ps, cellCenters[x + y * gridColumns].x + cellWidth / 2, cellCenters[x + y * gridColumns].y - cellHeight / 2, cameraBounds);
                        Bitmap.drawDotOffset(ps, cellCenters[x + y * gridColumns].x - cellWidth / 2, cellCenters[x + y * gridColumns].y + cellHeight / 2, cameraBounds);
                        Bitmap.drawDotOffset(ps, cellCenters[x + y * gridColumns].x - cellWidth / 2, cellCenters[x + y * gridColumns].y - cellHeight / 2, cameraBounds);

                    }
                }
            }
            return;
        }

        // The cosine and sine are refreshed before super.paint so the current rotation is used.
        cosRotation = Utility.cosDegrees(rotation);
        sinRotation = Utility.sinDegrees(rotation);
        if(cinematicMoving)
            GameGDX.instance.switchToHighp();
        super.paint(ps, cameraBounds);
        drawBounds(ps, cameraBounds);
        if (pathWay != null) pathWay.drawDebug(ps, cameraBounds);
        // Records the pose only for objects with a collision polygon and a name.
        if (polygonCollision != null) {
            {
                if(name != null) {
                    RIGamePlayRecorder.recordDecoPoly(name, position.x, position.y, (int) rotation);
                }
            }
        }
    }

    /**
     * Uses the same parallax offsets as the edge getters and draws the four edges only when
     * Debug.e is set.
     */
    @Override
    public void drawBoundsWithParallax (PolygonSpriteBatch ps, Point cameraBounds) {
        float parallaxOffsetX = (PolygonMap.updateRect.getCameraX() - position.x) * (lockX ? 0 : parallaxFactor);
        float parallaxOffsetY = (PolygonMap.updateRect.getCameraY() - position.y) * (lockY ? 0 : parallaxFactor);
        if (Debug.e) {
            Bitmap.drawLine(ps, left + parallaxOffsetX - cameraBounds.x, top + parallaxOffsetY - cameraBounds.y, left + parallaxOffsetX - cameraBounds.x, bottom + parallaxOffsetY - cameraBounds.y, 3, 255, 255, 0, 255);

            Bitmap.drawLine(ps, right + parallaxOffsetX - cameraBounds.x, top + parallaxOffsetY - cameraBounds.y, right + parallaxOffsetX - cameraBounds.x, bottom + parallaxOffsetY - cameraBounds.y, 3, 255, 150, 0, 255);

            Bitmap.drawLine(ps, right + parallaxOffsetX - cameraBounds.x, top + parallaxOffsetY - cameraBounds.y, left + parallaxOffsetX - cameraBounds.x, top + parallaxOffsetY - cameraBounds.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(ps, right + parallaxOffsetX - cameraBounds.x, bottom + parallaxOffsetY - cameraBounds.y, left + parallaxOffsetX - cameraBounds.x, bottom + parallaxOffsetY - cameraBounds.y, 3, 0, 0, 255, 255);
        }
    }

    // camera listener callback: re-anchor the polygon to the camera
    @Override
    public void updateFollowCamera () {
        // Uses the same scaling rule as update(), relying on the sizes and offsets cached by
        // cacheCameraState there.
        if (followCamera) {
            float s = CameraController.getCameraWidth() / initialCameraScaleX;
            float offsetX = cameraOffsetX * s;
            if (position == null) {
                position = new Point();
            }
            if (followCameraX) {
                position.x = CameraController.getCameraCenterX() - offsetX;
            }
            float scaleY = CameraController.getCameraHeight() / initialCameraScaleY;
            float offsetY = cameraOffsetY * scaleY;
            if (followCameraY) {
                position.y = CameraController.getCameraCenterY() - offsetY;
            }
            updateBounds();
        }
    }

    @Override
    public void printDecoPolySounds () {
        // Logs only a sound whose known handle is still playing.
        if (soundHandle != -1) {
            Sound s = SoundManager.getSound(soundId);
            if (s != null) {
                if (s.isPlaying(soundHandle)) {
                    Debug.log("LOOP DECOPOLY SOUND from " + this + ", path: " + s.path, (short) 32);
                }
            }
        }
    }

    /**
     * Restores the initial rotation and position. The polygon is placed absolutely rather than
     * translated, since no frame delta applies.
     */
    @Override
    public void resetEntity () {
        saveOldParameters();
        rotation = initialRotation;
        position.x = initialPosition.x;
        position.y = initialPosition.y;
        if (polygonCollision != null) {
            polygonCollision.setPosition(position.x, position.y);
        }

        if (pathWay != null) {
            pathWay.attach(this, -1);
        }
        updateChildren();
    }

    @Override
    public boolean shouldUpdateObject (Rect rect) {
        // parent must be non-null. The path overlap is tested only when the parent does not
        // already require an update.
        boolean parentUpdate = parent.ID != -1 && parent.shouldUpdateObject(rect);
        boolean pathUpdate = !parentUpdate && pathWay != null && isPathInMap(rect);
        boolean timeLineUpdate = parentUpdate || (currentEntityTimeLineManager != null && currentEntityTimeLineManager.entity.shouldUpdateObject(rect));
        return parentUpdate || pathUpdate || timeLineUpdate || super.shouldUpdateObject(rect);
    }

    @Override
    public void updateObjectBounds () {
        updateBounds();
    }

    @Override
    public void updateFromParent (float xOffset, float yOffset, float rotationOffset, float px, float py) {
        // Locked parent offsets are zeroed before they are added. The position is then re-derived
        // about the parent's position from the px and py arguments.
        if (!skipParentUpdate) {
            if (lockParentX) xOffset = 0;
            if (lockParentY) yOffset = 0;
            saveOldParameters();

            position.x += xOffset;
            position.y += yOffset;
            float adjustedX = Utility.rotateXWithSinCos(parent.position.x, parent.position.y, position.x, position.y, px, py);
            float adjustedY = Utility.combineCoordinateY(parent.position.x, parent.position.y, position.x, position.y, px, py);
            position.x = adjustedX;
            position.y = adjustedY;

            // oldX and oldY come from saveOldParameters above, so these offsets are the total move
            // this call, including the Utility.rotateXWithSinCos/combineCoordinateY adjustment, not just the offsets passed in.
            // Bounds (left, right, top, bottom), the collision polygon and carried players all shift by this same
            // amount.
            xOffset = position.x - oldX;
            yOffset = position.y - oldY;

            left += xOffset;
            right += xOffset;
            top += yOffset;
            bottom += yOffset;

            if (polygonCollision != null) {
                polygonCollision.translate(xOffset, yOffset);
            }

            // Rotation from the parent is dropped when locked, and the carried players then get a
            // zero angle too.
            if (lockRotationFromParent) {
                rotationOffset = 0;
            }
            rotation += rotationOffset;
            if (polygonCollision != null) {
                polygonCollision.setRotation(position, rotation);
            }
            movePlayersWithDelta(xOffset, yOffset, rotationOffset);
            updateChildren();

            // Re-inserts into the map grid after the move so spatial lookups see the new position.
            if (PolygonMap.getInstance() != null && gameObject != null) {
                PolygonMap.getInstance().grid.insertEntity(this);
            }
        }
    }

    /**
     * Recording previousRotation first lets carryPlayer apply exactly this call's rotation change.
     */
    public final void updateRotation () {
        previousRotation = rotation;
        if (movementType == 1) {
            sweepRotationByMode();
        } else if (movementType == 2) {
            clampRotation();
        } else if (movementType == 4 && pathWay != null) {
            rotateTowardVelocity();
        } else {
            rotateByAngularVelocity();
        }
    }

    /**
     * Static setter used by the playback callback. It returns the handle it stored.
     */
    public static long setSoundHandle(DecorationPolygonMoving d, long a) {
        d.soundHandle = a;
        return a;
    }
}
