/*
 * A pooled projectile driven by a Spine skeleton, used for both enemy and player shots. create
 * takes an instance from the shared pool, and setupFromData configures it from a BulletData. It is
 * then registered with TrailManager or PolygonMap depending on owner. Each update runs one of two
 * paths: homing, or bone-attached and straight movement. It then does facing, a skeleton update,
 * off-screen removal and lifetime expiry. Bullets that are not drawn directly share a single
 * skeleton update per animation through TrailManager.particlePool and are painted from cached
 * meshes keyed by animation and slot. onDestroy recycles the instance and releases its trails.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.GameObjectConfig;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import trail.TrailAssets;
import trail.TrailConfig;
import trail.TrailManager;
import trail.TrailRenderer;

public class CustomBullet extends Bullet {
    /**
     * Animation ids compared against data.animationId in setupFromData to decide which bullets
     * draw their own skeleton instead of a cached mesh.
     */
    public static final int sawLeftId = PlatformService.getStringId("saw_left");
    public static final int sawRightId = PlatformService.getStringId("saw_right");
    public static final int enemyBullet11Id = PlatformService.getStringId("enemyBullet11");
    /**
     * Shared by every instance: create obtains from it, onDestroy recycles into it, and
     * _deallocateStatic disposes it.
     */
    public static ObjectPool bulletPool;
    public static GameObjectConfig configAttributes;
    /**
     * Scratch buffer shared by every instance in paintFromCache; a cached slot mesh must fit in
     * its 100 floats, which is 20 vertices of 5 floats.
     */
    public static float[] vertexBuffer = new float[100];
    /**
     * Keyed by current animation; a non-null entry makes setupFromData use a skeleton-based
     * collision instead of a fixed 65 by 65 box.
     */
    public static DictionaryKeyValue collisionSkeletons;
    /**
     * Holds the real position while update moves the bullet to the origin for the shared skeleton
     * update.
     */
    public Point savedPosition;

    /**
     * A bullet whose animation id equals this value gets reverseAnimation set in setupFromData.
     */
    public int baseBulletId;

    public BulletData bulletData;
    //Homing parameters.
    public GameEntity target;
    /**
     * Set to the camera centre when the target lock expires, then followed while wanderTimer runs.
     */
    public Point targetPoint;
    public float homingStrength;
    public boolean bounces;
    /**
     * Grows by 16 times deltaTime per homing update, so at deltaTime 1 it counts 16 per frame, and
     * is compared with initialMoveDuration.
     */
    public int elapsedTime;
    /**
     * Null when BulletData.lifeTime is negative, meaning the bullet has no time limit.
     */
    public Timer lifeTimer;
    public float baseSpeed;
    /**
     * Started in setupFromData when retargetDelay is not -1; when it fires, updateMovement aims
     * once at the nearest target.
     */
    public Timer delayTimer;
    /**
     * Fallbacks used by applyHomingData when the data gives a non-positive duration or a zero
     * initial speed.
     */
    public int defaultDuration;
    public int defaultMovementSpeed;
    /**
     * Homing runs in sequence: targetTimer locks onto the entity, then wanderTimer steers to
     * targetPoint until the bullet is destroyed.
     */
    public Timer targetTimer, wanderTimer;
    public boolean reverseAnimation;
    public boolean isFlipped;

    public ArrayList ignoredEntities;

    public Animation defaultAnimation;
    /**
     * Turns a nested _deallocateClass call into a no-op while one is already running.
     */
    public boolean isDeallocating;

    //Trails
    public TrailRenderer trail;


    /**
     * Created lazily in animationEvent and holds one renderer per trail bone for player-owned
     * bullets.
     */
    public ArrayList trails;

    /**
     * Shared config taken from TrailManager.linePool by animation id; one entry serves every enemy
     * bullet with that animation.
     */
    public TrailConfig trailMetaData;

    /**
     * Set once a trailEffect event has been handled, so later events are ignored; onDestroy clears
     * it so a recycled bullet can build trails again.
     */
    public boolean hasTrailEffect;

    /**
     * Deallocates every bullet in every pool list, empties the lists, disposes the pool and nulls
     * the field; with no pool it only nulls the field.
     */
    public static void _deallocateStatic() {
        if (bulletPool != null) {
            Object[] lists = bulletPool.pools.valueArray();

            for (int i = 0; i < bulletPool.pools.size(); i++) {

                ArrayList<CustomBullet> list = (ArrayList<CustomBullet>) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null)
                        list.get(j)._deallocateClass();
                }
                list.clear();
            }
            bulletPool.dispose();
        }
        bulletPool = null;

    }

    /**
     * Leaves the pool unset, so bulletPool must be assigned elsewhere before create is called.
     */
    public static void _initStatic() {
        bulletPool = null;
        collisionSkeletons = null;
    }

    /**
     * Returns null after reporting when the pool has no free instance, so callers must handle
     * null.
     */
    public static CustomBullet create(BulletData data) {
        CustomBullet bullet = (CustomBullet) CustomBullet.bulletPool.obtain(CustomBullet.class);
        if (bullet == null) {
            onPoolEmpty("CustomBullet");
            return null;
        }
        // Must run before the registration below, because isPlayerBullet is only set inside
        // setupFromData.
        bullet.setupFromData(data);
        // Enemy bullets are listed with TrailManager, and player bullets with PolygonMap.
        if (!bullet.isPlayerBullet)
            EntityCreatorAlphaGuns2.addElementToCustomBulletList(TrailManager.getInstance(), bullet, null);
        else
            EntityCreatorAlphaGuns2.addToPlayerCustomBulletList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    @Override
    public void removeIfOffScreen() {
        // A bullet that bounces on screen edges is never removed for leaving the screen.
        if (this.bulletData == null || !this.bulletData.bounceOnScreenEdges) {
            super.removeIfOffScreen();
        }
    }

    @Override
    public void clearCollision() {
        collision = null;
        collisionCleared = true;
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
        drawBounds(polygonSpriteBatch, cameraPoint);
        if (Debug.topLevelDebug) {
            collision.paint(polygonSpriteBatch, cameraPoint);
        }
    }

    @Override

    public void _deallocateClass() {
        // The flag is cleared at the end, so a later deallocation of a recycled instance still
        // runs in full.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;


        if (defaultAnimation != null)
            defaultAnimation.dispose();
        defaultAnimation = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    /**
     * Parses a comma-separated event: field 1 is bone names joined by "-", field 2 is the trail
     * path, optional fields 3 and 4 are width and trail type, and an optional field 5 is added to
     * trailEffectOffset. For example, "trailEffect,a-b,p,40,3" gives two bones, a width of 40
     * times scaleX and type 3.
     */
    @Override
    public void animationEvent(int trackIndex, float animationTime, String event) {
        if (event.contains("trailEffect") && !hasTrailEffect) {
            String[] data = event.split(",");
            bulletData.trailPath = data[2];


            // Default width is half the animation width scaled; it is replaced only when the event
            // has at least five fields.
            int width = (int) (animation.getWidth() / 2 * this.getScaleX());
            String bones = data[1];
            String[] boneNames = bones.split("-");
            bulletData.trailBones = new Bone[boneNames.length];
            for (int i = 0; i < bulletData.trailBones.length; i++) {
                bulletData.trailBones[i] = this.animation.spineSkeleton.skeleton.findBone(boneNames[i]);
            }

            if (data.length >= 5) {
                width = (int) (Integer.parseInt(data[3]) * this.getScaleX());
                bulletData.trailType = Integer.parseInt(data[4]);
            }

            hasTrailEffect = true;

            if (data.length > 5) {
                bulletData.trailEffectOffset += Integer.parseInt(data[5]);

            }


            // Homing bullets pass 5 instead of 2 for both count arguments of the TrailConfig.
            int count = 2;
            if (bulletData.isHoming) {
                count = 5;
            }
            // Enemy bullets store one TrailConfig per animation id in linePool, reusing the
            // existing entry via set; bullets pick their renderer from it in setupFromData or
            // update. Player bullets get one renderer per bone here.
            if (!bulletData.isPlayerOwned) {
                TrailConfig metaData = (TrailConfig) TrailManager.getInstance().linePool.get(bulletData.animationId);

                if (metaData == null) {
                    metaData = new TrailConfig(this.bulletData.trailPath, this, count, count, null, width, 255);
                    TrailManager.getInstance().linePool.put(bulletData.animationId, metaData);
                } else {
                    metaData.set(this.bulletData.trailPath, this, count, count, null, width, 255);
                    TrailManager.getInstance().linePool.put(bulletData.animationId, metaData);
                }
            } else {
                int trailVariation = bulletData.trailType;
                // A trail type of 0 falls back to variation 8.
                if (trailVariation == 0) {
                    trailVariation = 8;
                }
                for (int i = 0; i < bulletData.trailBones.length; i++) {
                    TrailConfig bulletTrailMetaData = new TrailConfig(this.bulletData.trailPath, this, trailVariation, 0, bulletData.trailBones[i], width, 255);
                    TrailRenderer multiTrail = TrailAssets.getTrail(bulletTrailMetaData, this);
                    if (multiTrail != null) {
                        if (trails == null) {
                            trails = new ArrayList();
                        }
                        trails.add(multiTrail);
                    }
                }
            }

        }
    }


    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void updateMovement() {
        // A bone-attached bullet copies the bone's world position each frame and skips all other
        // movement.
        if (bulletData.attachedBone != null) {
            position.x = bulletData.attachedBone.getWorldX();
            position.y = bulletData.attachedBone.getWorldY();

            if (bulletData.followBoneRotation)
                rotation = -bulletData.attachedBone.getRotation();
        } else {
            if (delayTimer.tickFrame()) {
                delayTimer.stop();
                ignoredEntities.clear();
                // The ignore list is emptied first, so any entity within 4000 of the bullet can be
                // chosen.
                GameEntity nearestTarget = PolygonMap.getInstance().findTargetNear(this.position, 4000, ignoredEntities);

                float angle;
                if (nearestTarget != null) {

                    // For an angle of 0, velocity becomes (speed, 0) and rotation becomes -180;
                    // with no target found, velocity is left unchanged.
                    angle = (float) Utility.angleBetweenPoints(position, nearestTarget.position);

                    float tempSpeedX = Utility.cosDegrees(angle);

                    float tempSpeedY = -Utility.sinDegrees(angle);

                    rotation = angle - 180;

                    this.velocity.set(tempSpeedX * bulletData.speed, tempSpeedY * bulletData.speed);


                }
            }


            if (bulletData != null && bulletData.bounceOnScreenEdges) {
                bounceOffScreen();
            }

            if (bounces) {
                handleBounce();
            }
            BulletUtils.moveBullet(this.bullet, 1.0f);
        }
    }

    /**
     * Flips at most one axis per call, checking right, left, bottom and top in that order. A flip
     * happens only while moving outward, so a bullet still past the edge after flipping is not
     * flipped back. For example, velocity.x of 5 past the right edge becomes -5, and on the next
     * frame the right check no longer matches.
     */
    public final void bounceOffScreen() {
        if (velocity.x > 0 && this.right > CameraController.getRightEdge()) { //Right
            velocity.x = -velocity.x;
        } else if (velocity.x < 0 && this.left < CameraController.getLeftEdge()) { //Left
            velocity.x = -velocity.x;

        } else if (velocity.y > 0 && this.bottom > CameraController.getBottomEdge()) { //Down
            velocity.y = -velocity.y;

        } else if (velocity.y < 0 && top < CameraController.getTopEdge()) {    //Up
            velocity.y = -velocity.y;

        }
    }

    @Override
    public void cachePaint(PolygonSpriteBatch batch) {
        //Do not call any super class cachePaint method
        if (this.isPlayerBullet)
            return;
        SpineSkeleton.drawEntity(batch, animation.spineSkeleton.skeleton, this);
    }

    @Override
    public void delayedUpdate() {
        // Type 1 is set only by setPlayerBullet. When the target dies, its UID is the only one
        // excluded from the new search, and InvalidEntity replaces a null result so target is
        // never null.
        if (this.type == 1) {
            if (this.target.currentHP <= 0) {
                ignoredEntities.clear();
                ignoredEntities.add(target.UID);
                this.target = PolygonMap.getInstance().findTargetNear(this.position, 4000, this.ignoredEntities);
                if (this.target == null)
                    this.target = InvalidEntity.getInstance();
            }
        }
    }

    /**
     * While elapsedTime is below initialMoveDuration, the bullet flies along its rotation at
     * initialMoveSpeed. After that, a dead or untargetable target makes it fly straight. Otherwise
     * it follows the entity while targetTimer runs, then steers to the camera centre until
     * wanderTimer expires and destroys it. Without a targetTimer, it follows the entity
     * indefinitely.
     */
    public final void updateHoming() {
        elapsedTime += 16 * deltaTime;

        if (elapsedTime < bulletData.initialMoveDuration) {
            this.movementSpeed = bulletData.initialMoveSpeed;
            // Uses the same direction, -cos and +sin of rotation, that the straight-flight
            // velocity below uses.
            position.x += -movementSpeed * Utility.cosDegrees(rotation) * deltaTime;
            position.y += movementSpeed * Utility.sinDegrees(rotation) * deltaTime;
        } else {
            this.movementSpeed = baseSpeed;
            if (target.currentHP <= 0 || !target.targetable) {
                this.velocity.x = -Utility.cosDegrees(rotation);
                this.velocity.y = Utility.sinDegrees(rotation);
                BulletUtils.moveStraight(this);
            } else {
                // targetTimer stays unset when targetLockDuration is not positive, so homing then
                // goes straight to the entity branch.
                if (this.targetTimer != null && this.targetTimer.isRunning()) {

                    if (this.targetTimer.advance(deltaTime)) {
                        this.targetPoint = Utility.cameraCenter();
                        this.targetTimer.stop();
                        this.wanderTimer.start();
                    }
                    BulletUtils.homeTowardsEntity(this, this.target, homingStrength);

                } else {
                    if (this.wanderTimer.isRunning()) {
                        if (this.wanderTimer.advance(deltaTime)) {
                            this.wanderTimer.stop();
                            // The bullet is still steered once more in this frame after
                            // destroyBullet.
                            destroyBullet();
                        }
                        BulletUtils.homeTowardsPoint(this, this.targetPoint, homingStrength);

                    } else {
                        BulletUtils.homeTowardsEntity(this, this.target, homingStrength);

                    }
                }
            }

        }
    }

    /**
     * Pairs with updateFacing: for a flipped bullet moving right, updateFacing turns rotation 30
     * into -30 for the skeleton update, and this turns it back to 30. Moving left, neither method
     * negates.
     */
    public final void updateFlip() {
        if (isFlipped && !animation.spineSkeleton.skeleton.getFlipY())
            rotation = -rotation;
    }

    public final void updateFacing() {

        if (isFlipped) {
            boolean flipX = velocity.x < 0;
            animation.spineSkeleton.skeleton.setFlipY(flipX);
            if (!flipX) {
                rotation = -rotation;
            }
        }
    }

    public void setupFromData(BulletData data) {
        // initialize must come first, and bulletData must be assigned before applyHomingData,
        // which writes its defaults into this same BulletData object.
        initialize();
        this.bulletData = data;
        this.isFlipped = data.flipWithVelocity;

        if (data.isHoming)
            applyHomingData(data);
        // A lifeTime of 0 still creates a timer; only negative values disable expiry.
        if (data.lifeTime >= 0) {
            lifeTimer = new Timer(data.lifeTime);
            lifeTimer.start();
        } else {
            lifeTimer = null;
        }

        if (data.useAdditiveAnimation) {
            animation = additiveAnimation;
            isAdditiveAnim = true;
        } else {
            animation = defaultAnimation;
            isAdditiveAnim = false;
        }

        if (this.animation.spineSkeleton != null) {
            bloodBone = this.animation.spineSkeleton.skeleton.findBone("bloodBone");

        }
        // Resets the reused skeleton's pose before initBulletData and the bone scaling below.
        animation.spineSkeleton.skeleton.setToSetupPose();
        initBulletData(data);

        baseSpeed = movementSpeed = data.speed;
        this.owner = data.owner;
        this.currentHP = data.hp;
        this.animation.play(data.animationId, false, -1);
        this.damage = data.damage;
        this.maxHP = currentHP;
        this.reverseAnimation = data.animationId == baseBulletId;
        this.animation.spineSkeleton.skeleton.getRootBone().setScale(this.getScaleX(), this.getScaleY());
        this.animation.spineSkeleton.skeleton.updateWorldTransform();

        this.bounces = data.bounces;

        // Mode 0 keeps the current destroyable value, 1 makes the bullet destroyable, and any
        // other value makes it non-destroyable.
        if (data.destroyableMode != 0)
            destroyable = data.destroyableMode == 1;
        if (data.retargetDelay != -1) {
            delayTimer.setDuration(data.retargetDelay);
            delayTimer.start();

        }
        maxVelocityY = 10;

        // Multiplies whatever velocity is already set by speed; for example, (0.6, 0.8) at speed
        // 10 becomes (6, 8).
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;

        setRemove(false);
        collisionCleared = false;
        bulletState.reset();
        this.isPlayerBullet = data.isPlayerOwned;

        if (collisionSkeletons.get(this.animation.currentAnimation) != null)
            this.collision = new CollisionSpineAABB(this.animation.spineSkeleton.skeleton, this);
        else
            this.collision = new CollisionAABB(this, 65, 65);

        updateObjectBounds();
        // setPlayerBullet later changes this to 1, which enables retargeting in delayedUpdate.
        this.type = 2;

        if (destroyable)
            collision.setCollisionTag("enemyBulletDestroyable");
        else {
            // Non-destroyable bullets are also made untargetable.
            this.targetable = false;
            collision.setCollisionTag("enemyBulletNonDestroyable");
        }
        this.animation.spineSkeleton.skeleton.setFlipY(!this.isFlipped);

        completeBulletData(data);
        // These bullets update and draw their own skeleton; all others share one skeleton update
        // per animation and draw from the cached mesh.
        drawSkeletonDirectly = this.isPlayerBullet ||
                data.animationId == sawLeftId ||
                data.animationId == sawRightId ||
                data.animationId == PlatformService.getStringId("enemyBullet69") ||
                data.animationId == enemyBullet11Id;


        // Picks up a trail config that an earlier bullet with the same animation id registered
        // through animationEvent.
        if (!this.isPlayerBullet) {
            trailMetaData = (TrailConfig) TrailManager.getInstance().linePool.get(data.animationId);
            if (trailMetaData != null) {
                trail = TrailAssets.getTrail(trailMetaData, this);
            }
        }

    }

    /**
     * Also makes the bullet targetable; enemy homing strength is replaced by the player value for
     * player-owned bullets.
     */
    public final void applyHomingData(BulletData data) {
        elapsedTime = 0;
        this.targetable = true;
        this.bulletData.initialMoveSpeed = data.initialMoveSpeed == 0 ? defaultMovementSpeed : data.initialMoveSpeed;
        this.bulletData.initialMoveDuration = data.initialMoveDuration > 0 ? data.initialMoveDuration : defaultDuration;
        baseSpeed = data.speed; //Needed for setting back original base speed
        homingStrength = configAttributes.enemyBulletHomingStrength;
        if (data.isPlayerOwned)
            homingStrength = configAttributes.playerBulletHomingStrength;
        if (data.targetLockDuration > 0) {
            targetTimer = new Timer(data.targetLockDuration);
            targetTimer.start();
        }
        // The wander phase lasts a random duration drawn from PlatformService.getRandom(1, 12).
        this.wanderTimer = new Timer(PlatformService.getRandom(1, 12));

    }

    /**
     * Needs collision and bulletData, so it must be called after setupFromData; homing player
     * bullets also get delayedUpdate every 30.
     */
    public void setPlayerBullet() {
        collision.setCollisionTag("playerBullet");
        type = 1;
        if (bulletData.isHoming)
            callDelayedUpdateEvery(30);
        target = InvalidEntity.getInstance();
        this.targetable = false;
    }

    @Override
    public void onDestroy() {
        bulletPool.recycle(this);

        if (trail != null) {
            TrailAssets.releaseTrail(trail);
            trail = null;
        }
        for (int i = 0; i < trails.size(); i++) {
            TrailAssets.releaseTrail((TrailRenderer) trails.get(i));
        }
        trails.clear();
        // Cleared so the next trailEffect event on the recycled instance rebuilds trails.
        hasTrailEffect = false;
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        collision.paint(polygonSpriteBatch, cameraPoint);
    }

    /**
     * Slot meshes are cached per animation: vertices in glowPool, triangles in spritePool and
     * textures in meshPool, each keyed by slot index. Slots without cached vertices are skipped.
     */
    @Override
    public void paintFromCache(PolygonSpriteBatch batch, Point cameraPoint) {
        if (drawSkeletonDirectly) {
            SpineSkeleton.drawAtPoint(batch, this.animation.spineSkeleton.skeleton, cameraPoint);
        } else {
            Array slots = this.animation.spineSkeleton.skeleton.getSlots();
            DictionaryKeyValue vertices = (DictionaryKeyValue) TrailManager.getInstance().glowPool.get(animation.currentAnimation);
            DictionaryKeyValue triangles = (DictionaryKeyValue) TrailManager.getInstance().spritePool.get(animation.currentAnimation);
            DictionaryKeyValue textures = (DictionaryKeyValue) TrailManager.getInstance().meshPool.get(animation.currentAnimation);

            int numSlots = slots.size;

            for (int i = 0; i < numSlots; i++) {

                float[] tVertices = (float[]) vertices.get(i);

                if (tVertices == null)
                    continue;

                short[] tTriangles = (short[]) triangles.get(i);

                System.arraycopy(tVertices, 0, vertexBuffer, 0, tVertices.length);

                int length = vertexBuffer.length;

                // Rotate the cached mesh around the bullet position and move it into camera space
                for (int j = 0; j + 5 - 1 < length; j += 5) {
                    float x = vertexBuffer[j];
                    float y = vertexBuffer[j + 1];
                    float xOffset = position.x;
                    float yOffset = position.y;

                    vertexBuffer[j] = Utility.transformX(xOffset, yOffset, x + xOffset, y + yOffset, rotation, 1, 1) - cameraPoint.x;
                    vertexBuffer[j + 1] = Utility.transformY(xOffset, yOffset, x + xOffset, y + yOffset, rotation, 1, 1) - cameraPoint.y;
                }


                // Only the first tVertices.length floats of the buffer are drawn.
                batch.draw((Texture) textures.get(i), vertexBuffer, 0, tVertices.length, tTriangles, 0, tTriangles.length);

            }
        }

        if (Debug.topLevelDebug) {
            collision.paint(batch, cameraPoint);
        }

    }

    @Override
    public void paintTrail(PolygonSpriteBatch batch, Point cameraPoint) {
        if (trail != null)
            trail.render(batch, cameraPoint);

        for (int i = 0; i < this.trails.size(); i++) {
            ((TrailRenderer) this.trails.get(i)).render(batch, cameraPoint);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Marked global before delegating, so the base check always sees the flag set.
        this.isGlobalEntity = true;
        return super.shouldUpdateObject(cameraRect);
    }

    @Override
    public String toString() {
        return super.toString() + " owner [" + owner.getClass().getSimpleName() + "]";
    }

    @Override
    public void update() {

        if (trail != null) {
            trail.update();
        }

        for (int i = 0; i < this.trails.size(); i++) {
            ((TrailRenderer) this.trails.get(i)).update();
        }
        // Homing bullets never use updateMovement, so retargeting, edge bouncing and bone
        // attachment apply only to non-homing bullets.
        if (bulletData.isHoming) {

            updateHoming();
        } else {
            updateMovement();
        }
        updateBulletState();
        updateFacing();
        TrailManager cBManager = TrailManager.getInstance();
        if (!drawSkeletonDirectly) {
            //The first bullet of an animation updates the shared skeleton at the origin without rotation;
            //the others reuse the cached mesh in paintFromCache.
            if (!cBManager.particlePool.containsKey(this.animation.currentAnimation)) {
                savedPosition.set(position);
                position.set(Point.ZERO);
                float savedRotation = rotation;
                rotation = 0;
                cBManager.particlePool.put(this.animation.currentAnimation, this);
                animation.spineSkeleton.update();
                rotation = savedRotation;

                position.set(savedPosition);
            } else {
                if (Debug.topLevelDebug)
                    DebugScreenDisplay.showValue("SavedSkeletonUpdates", ++PolygonMap.getInstance().updatedCount);
                if (trail == null) {
                    trailMetaData = (TrailConfig) TrailManager.getInstance().linePool.get(bulletData.animationId);
                    if (trailMetaData != null)
                        trail = TrailAssets.getTrail(trailMetaData, this);
                }
            }
        } else {
            animation.spineSkeleton.update();
        }
        updateFlip();
        postUpdate();
        removeIfOffScreen();
        // On expiry the timer is stopped before destroyBullet, so it cannot fire again on a later
        // update.
        if (lifeTimer != null)
            if (lifeTimer.advance(deltaTime)) {
                lifeTimer.stop();
                destroyBullet();
            }
    }

}
