/*
 * Shared base for enemy game objects. The constructor reads spawn attributes into fields. Each
 * frame, update applies any pending state and picks one movement branch: carrier ride, parachute,
 * airborne, or the subclass's updateDefault. It then advances the hit flash, lifetime, parachute
 * and power-up timers. Damage enters through takeDamage, which lowers HP in applyDamage, chooses a
 * hit or death state and fires HP-threshold switches, while the animation callbacks chain the
 * jump, attack and death animations. The inner ShootRange class holds a sight cone and a shoot
 * cone, used to test whether the target player is visible and to clamp aim. Spine bones and slots
 * are cached in onCreatedAllObjects and released in _deallocateClass.
 */
package app.enemy;

import com.taltavik.gamemanager.camera.CameraController;
import collision.ColliderShape;
import com.taltavik.debug.DebugConfig;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import effects.GroundMark;
import com.taltavik.debug.GameError;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import trail.TrailPoint;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.BlastParticles;
import com.taltavik.newgameproject.BoneEffectController;
import com.taltavik.newgameproject.BoneHitEffects;
import com.taltavik.newgameproject.Bullet;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.GameObjectConfig;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.GameplayState;
import com.taltavik.newgameproject.LootSpawner;
import com.taltavik.newgameproject.ObjectTypes;
import com.taltavik.newgameproject.VfxInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXSpec;
import com.taltavik.newgameproject.Wave;
import com.taltavik.platform.SpineSkeleton;

public abstract class BaseEnemy extends GameObject {

    /**
     * Radius of defaultRange's sight cone: two screen widths, read once when the class loads.
     */
    public static final float SHAKE_RANGE = GameManager.screenWidth * 2;
    /**
     * Colour that onHitResponse copies into tintColor on a hit; updateFlash later resets tintColor
     * to white.
     */
    public static final Color HIT_TINT = new Color(0.7f, 0.0f, 0.0f, 1.0f);
    /**
     * Static, so it is shared by every enemy: when false, handleDeathTimer removes a dead enemy at
     * once instead of starting its lifetimeTimer.
     */
    public static boolean globalAttackEnabled = true;
    public int attackAnimA;
    public boolean removeWhenDone;
    public Attachment jetpackAttachA;
    public int painAnim;
    /**
     * Read through this.enemy, which the constructor points at this object, for facing, sight
     * tests and power-up draw order; faceTarget skips turning when it is null or dead.
     */
    public Player targetPlayer;
    public Attachment jetpackAttachB;
    public int moveAnim;
    public Attachment jetMuzzleAttachA;
    public int landAnim;
    /**
     * Set by updateChase when the player leaves sight; toggleAttackAnim consumes it to play
     * mainAnim held once instead of the looping stand.
     */
    public boolean turnPending;
    public Attachment jetMuzzleAttachB;
    public int recoverAnim;
    public int jumpAnim;
    public Attachment helmetAttach;
    public int runAnimF;
    public int jumpAirAnim;
    /**
     * Local position of lastHitBone recorded before a shake starts, written back when the shake
     * completes or a newer hit replaces it.
     */
    public float savedBoneX;
    public int runAnimG;
    public int jumpEndAnim;
    public float savedBoneY;
    public int runAnimH;
    public Timer randomDelayTimer;
    /**
     * Maps an HP threshold to its switch, filled by loadSwitches; hpSwitches keeps the thresholds
     * in the attribute's order, which takeDamage walks.
     */
    public DictionaryKeyValue hpSwitchMap;
    public boolean isHuman;
    public ArrayList hpSwitches;
    public boolean isLocked;
    public boolean applyRotation;
    public BaseEnemy linkedEnemy;
    public Bone lastHitBone;
    public ShootRange shootRange;
    public ArrayList shakeBones;
    public ArrayList slotImpactBones;
    public DictionaryKeyValue slotByBoneName;
    public DictionaryKeyValue attachmentBySlot;
    /**
     * Set by spawnSetupFlags: -1 random side, 1 left of the camera, 2 right of the camera, 0 keep
     * the map position.
     */
    public byte spawnMode;
    public int bazookaAnim;
    public boolean hasCustomDeath;
    public int heavyAnim;
    public int chaserAnim;
    /**
     * When set, a hit that takes HP to zero calls die() directly instead of choosing a death
     * state; completing shootAnim clears it.
     */
    public boolean pendingDeath;
    public int pistolAnim;
    /**
     * Holds the states this enemy may enter; setPendingState throws for any key it lacks.
     */
    public DictionaryKeyValue stateMap;
    public int shieldAnim;
    public int defaultState;
    public int knifeAnim;
    public int specialState;
    public int knifeShieldAnim;
    public int deathState;
    /**
     * HP that must be lost before isLowHealth reports true; maxHP 100 and a threshold of 30 make
     * it true at 70 or below.
     */
    public float lowHealthThreshold;
    public NumberPool shuffleBag;
    public Bone launcherBone;
    public NumberPool powerUpBag;
    public Timer powerUpTimer;
    /**
     * 0 when the entryState attribute is absent, 1 jump, 2 roll, any other value 3; 1 and 2 count
     * as airborne and landing sets 3.
     */
    public int entryState;
    public Bone headBone;
    public float[] powerUpRangeX;
    public Point savedPosition;
    public boolean shakeCamera;
    public float[] powerUpRangeY;
    /**
     * A dead enemy with this timer blinks while it runs and is removed by updateLifeTimer when it
     * ends; handleDeathTimer starts it.
     */
    public Timer lifetimeTimer;
    public Bone muzzleBone;
    public float powerUpFlySpeed;
    public boolean isReady;
    public int linkedCount;
    public boolean powerUpInScreen;
    public Bone bodyBone;
    public float timeConversionMultiplier;
    public Bone aimBone;
    /**
     * Non-zero makes paint draw the floating counter; above 2 the counter is drawn larger with its
     * first and third colour channels at 0.
     */
    public float floatValue;
    public int rideIndex;
    public String floatSuffix;
    public boolean danceOnDie;
    public Bone boneScale;
    public VFX attachedVfx;
    public float textScale;
    public int rideAnim;
    public float facingAngle;
    public boolean keepRunning;
    public int shootAnim;
    public float boneRotation;
    public BoneEffectController boneController;
    public int fallAnim;
    public BoneHitEffects effectHolder;
    public int airAnim;
    public BlastParticles blastParticles;
    /**
     * True from playHitReaction starting a shake on m_renderer until that shake completes; while
     * true, a new hit first restores the previous bone.
     */
    public boolean bloodPending;
    public int softLandAnim;
    public Bullet linkedBullet;
    public float bloodAngle;
    public int rollAnim;
    public boolean removeFromWave;
    public int stunAnim;
    public boolean directPlayerRide;
    public int dieAnim;
    public Point cachedVelocity;
    public int knockbackAnim;
    public int initialAnim;
    public int spawnAnim;
    public int initialLoopCount;
    public Slot jetpackSlot;
    public int attackStartAnim;
    public int hitAnim;
    public Slot jetpack2Slot;
    public int attackMidAnim;
    public Slot shadowSlot;
    public Slot jetMuzzleSlot;
    public int attackEndAnim;
    public boolean wasHit;
    public Slot jetMuzzle2Slot;
    public int mainAnim;
    public Attachment shadowAttachment;
    public Slot helmetSlot;
    /**
     * Full sight angle in degrees; loadEntityConfig reads the attribute as a half angle and
     * doubles it.
     */
    public float rangeAngle = 90.0f;
    public boolean knockbackActive = false;
    public float knockbackSpeed = 0.0f;
    /**
     * -1 until classifyByName finds small (3), big (2) or fat (1) in the name; it selects the
     * blood effect and the pain sounds.
     */
    public int sizeTier = -1;
    public float aimSmoothing = 0.8f;
    public boolean deallocating = false;
    /**
     * -999 means no state change is waiting; applyPendingState consumes any other value at the
     * start of the next update.
     */
    public int pendingState = -999;
    public float hitInterval = 2.0f;
    public TrailPoint trailPoint;
    public ShootRange defaultRange;
    /**
     * Hit tint length of 0.032 s; flashCooldown follows it, and onHitResponse does nothing while
     * either timer runs.
     */
    public Timer flashTimer;
    /**
     * Started by detachSlots; when it ends, updateTint hides every impact slot again.
     */
    public Timer shakeTimer;
    public Timer flashCooldown;
    public Color blueTint;
    public Timer hitCooldown;
    public Timer deathDelay;
    public float speedScale;
    /**
     * prepareForSpawn raises both flags again, so a respawned enemy repeats its placement and
     * first-update setup.
     */
    public boolean needsSpawnSetup;
    public boolean needsFirstUpdate;
    /**
     * Scratch list for animation event 50; it must be empty again by the time _deallocateClass
     * runs.
     */
    public ArrayList pendingObjects;
    /**
     * Where the floating counter is drawn; drawCounter lowers its y by 0.2 on each drawn frame.
     */
    public Point textOffset;
    public Timer textTimer;
    /**
     * Separate skeleton built from the shared shake skeleton; playHitReaction plays shakeNormal or
     * shakeStrong on it.
     */
    public SpineSkeleton m_renderer;
    public final Bone shakeBone;
    public final VFXSpec blastEffect;
    public VFXSpec bloodFatEffect;
    public VFXSpec bloodBigEffect;
    public VFXSpec bloodSmallEffect;

    public BaseEnemy(int id, SpawnerConfig gameObjectData) {
        super(id, gameObjectData);
        this.isEnemy = true;
        this.enemy = this;
        this.canPlayerRide = false;
        // Attributes are read before applyConfigAnims because that call branches on entryState,
        // which loadEntryState sets.
        loadBaseConfig(gameObjectData);
        this.trailPoint = new TrailPoint();
        // Fallback cone with radius SHAKE_RANGE spanning +90 to -90 degrees; loadEntityConfig
        // later builds shootRange from map attributes.
        this.defaultRange = new ShootRange(SHAKE_RANGE, 90.0f, -90.0f, this);
        this.flashTimer = new Timer(0.032f);
        this.shakeTimer = new Timer(Timer.toSeconds(1.0f));
        this.flashCooldown = new Timer(Timer.toSeconds(2.0f));
        applyConfigAnims();
        this.blueTint = new Color(0.0f, 0.0f, 1.0f, 1.0f);
        this.hitCooldown = new Timer(0.5f);
        this.deathDelay = new Timer(3.0f);
        this.speedScale = 1.0f;
        this.needsSpawnSetup = true;
        this.needsFirstUpdate = true;
        this.targetable = true;
        this.pendingObjects = new ArrayList();
        // Reads name; a null name leaves sizeTier at -1.
        classifyByName();
        this.textOffset = new Point();
        this.textTimer = new Timer(1.0f);
        // The shared shake skeleton is loaded before this enemy's renderer is built from it.
        BitmapCacher.loadShakeSkeleton();
        this.m_renderer = new SpineSkeleton(this, BitmapCacher.shakeSkeleton);
        this.m_renderer.setAnimation(ObjectTypes.shakeNormal, 1);
        this.shakeBone = this.m_renderer.skeleton.findBone("shake");
        // Parsed once per enemy: die() spawns blastEffect, and getEffectForTier chooses among the
        // three blood specs.
        this.blastEffect = VFXSpec.parse("timelineFX/blast_ground/small_bot");
        this.bloodFatEffect = VFXSpec.parse("timelineFX/blood/sideBlood_fatGuy");
        this.bloodBigEffect = VFXSpec.parse("timelineFX/blood/sideBlood_bigGuy");
        this.bloodSmallEffect = VFXSpec.parse("timelineFX/blood/sideBlood_smallGuy");
    }

    public static void setGlobalAttackEnabled(boolean enabled) {
        globalAttackEnabled = enabled;
    }

    public static boolean enemyBlink = true;
    /**
     * Enemies that take hazard damage through takeColliderDamage rather than plain takeDamage.
     */
    public boolean hasCustomHazardResponse;
    /**
     * Share of the ground slope the enemy leans by when it snaps to the ground.
     */
    public float slopeRotationFactor = 1.0f;
    /**
     * Set by the wave that drops this enemy by parachute (seconds); 0 means no timed drop.
     */
    public Timer parachuteTimer = new Timer(0);

    /**
     * Set from the map's global "enemyBlink" value; when off, hits no longer tint the enemy.
     */
    public static void setEnemyBlink(boolean blink) {
        enemyBlink = blink;
    }

    /**
     * Flying enemies do not turn round at a ledge.
     */
    public boolean ignoresLedges() {
        return ObjectTypes.isFlyingType(ID);
    }

    private void detachFromWave() {
        // Tells the owning wave with event 607 and drops the link, so a second call does nothing;
        // takeDamage calls this on death when removeFromWave is set.
        Wave waveSpawner = this.parentWave;
        if (waveSpawner != null) {
            waveSpawner.onExternalEvent(607, waveSpawner);
            this.parentWave = null;
        }
    }

    private void loadBaseConfig(SpawnerConfig gameObjectData) {
        // Attribute defaults: removeFromWaveOnDie is true and applyRotation is false unless the
        // map says otherwise.
        loadKillBullets(gameObjectData);
        loadRideConfig(gameObjectData);
        loadEntryState(gameObjectData);
        loadPowerUps(gameObjectData);
        loadShake(gameObjectData);
        this.applyRotation = Boolean.parseBoolean(gameObjectData.attributes.get("applyRotation", "false"));
        this.removeFromWave = Boolean.parseBoolean(gameObjectData.attributes.get("removeFromWaveOnDie", "true"));
    }

    // Always throws; forced states are not supported here.
    public final void onForcedState(int forcedState) {
        throw null;
    }

    public void loadPowerUps(SpawnerConfig gameObjectData) {
        // Without a powerUpList attribute no timer is made, and updatePowerUpTimer stays idle; the
        // interval defaults to 15 seconds and the timer starts at once.
        if (gameObjectData.attributes.containsKey("powerUpList")) {
            this.powerUpBag = new NumberPool(Utility.splitString(gameObjectData.attributes.get("powerUpList"), ","));
            float interval = Float.parseFloat(gameObjectData.attributes.get("powerUpInterval", "15"));
            this.powerUpTimer = new Timer(interval);
            this.powerUpTimer.start();
            if (gameObjectData.attributes.containsKey("powerUpRangeX")) {
                // Two fractions of the camera width joined by '-', such as 0.2-0.8; because '-'
                // separates them, a bound cannot carry a minus sign.
                String[] split = gameObjectData.attributes.get("powerUpRangeX").split("-");
                this.powerUpRangeX = new float[]{Float.parseFloat(split[0]), Float.parseFloat(split[1])};
            } else {
                // Without an X range the power-up flies in from a side, at a height between 0.2
                // and 0.3 of the camera height from its top, at powerUpFlySpeed (default 5).
                this.powerUpRangeY = new float[]{0.2f, 0.3f};
                this.powerUpFlySpeed = Float.parseFloat(gameObjectData.attributes.get("powerUpFlySpeed", "5"));
            }
            this.powerUpInScreen = Boolean.parseBoolean(gameObjectData.attributes.get("moveInScreen", "false"));
        }
    }

    public boolean isAttackable() {
        // ShootRange.isInCone returns false whenever this returns false.
        return true;
    }

    public void onFallFromParent() {
        // Releases the enemy from its parent: grounds the parent's game object, plays the
        // parachute's end animation, breaks the link, clears the parent's children and queues
        // defaultState. Each caller in this class either checks for parent ID 111 or is
        // updateGround, which update runs only for that parent.
        GameEntity gameEntity = this.parent;
        if (gameEntity != null) {
            GameEntity parentObject = gameEntity.gameObject;
            if (parentObject != null) {
                parentObject.isOnGround = true;
            }
        }
        ((Parachute) gameEntity).playEndAnimation();
        breakFromParent();
        this.parent.removeAllChildren();
        setPendingState(this.defaultState);
    }

    public void alignRotationToVelocity() {
        // Turns rotation 15 percent of the way toward the velocity's heading on each call, so it
        // settles over several frames; moveAlongPath calls this when applyRotation is set.
        Point velocity = this.velocity;
        this.rotation = Utility.normalizeAngle360(Utility.lerpAngle(this.rotation, (-Utility.atan2Degrees(velocity.x, velocity.y)) - 90.0f, 0.15f));
    }

    /**
     * A wave is about to (re)spawn this enemy: its spawn placement and first update run again, and
     * an enemy dropped by parachute starts its parachuteTimer.
     */
    public void prepareForSpawn() {
        this.needsSpawnSetup = true;
        this.needsFirstUpdate = true;
        if (this.parachuteTimer.getDuration() > 0) {
            this.parachuteTimer.start();
        }
    }

    /**
     * When parachuteTimer runs out, an enemy still hanging from its parachute (parent ID 111)
     * lets go of it.
     */
    public final void updateParachuteTimer() {
        // Stops after firing so the release happens once per drop.
        if (this.parachuteTimer.advance(this.deltaTime)) {
            this.parachuteTimer.stop();
            if (this.parent.ID == 111) {
                onFallFromParent();
            }
        }
    }

    public void updateLifeTimer() {
        // Removes the enemy when lifetimeTimer ends; handleDeathTimer starts that timer on death.
        Timer countdownTimer = this.lifetimeTimer;
        if (countdownTimer != null && countdownTimer.advance(this.deltaTime)) {
            setRemove(true);
        }
    }

    public final void updateKnockback() {
        // While knockback is active, velocity.x passes through applyDeadZone with knockbackSpeed.
        // The flag clears on any frame where velocity.x is exactly zero, whether or not knockback
        // was active.
        if (this.knockbackActive) {
            Point velocity = this.velocity;
            velocity.x = Utility.applyDeadZone(velocity.x, this.knockbackSpeed);
        }
        if (this.velocity.x == 0.0f) {
            this.knockbackActive = false;
        }
    }

    public void updateAiming() {
        // Rotates bodyBone part of the way toward facingAngle each frame. The bone's world
        // rotation is negated to match facingAngle's sense, and lerpAngle moves it by aimSmoothing
        // (0.8 by default). The difference is sign-flipped when the skeleton is mirrored, so the
        // local change turns the bone the same visible way. update skips this for airborne humans.
        this.boneRotation = Utility.normalizeAngle360(-this.bodyBone.getWorldRotationX());
        float delta = Utility.normalizeAngle360(Utility.lerpAngle(this.boneRotation, this.facingAngle, this.aimSmoothing) - this.boneRotation) * (this.animation.spineSkeleton.skeleton.getFlipX() ? -1 : 1);
        Bone bone = this.bodyBone;
        bone.setRotation(bone.getRotation() + delta);
    }

    public void onHitBy(GameEntity gameEntity) {
        // A non-immune enemy shakes: source ID 109 plays shakeStrong, and any other source,
        // including none, goes through onGenericHit's shakeNormal. takeDamage calls this only for
        // living non-humans.
        if (!this.isImmune) {
            if (gameEntity == null || !(gameEntity.ID == 109 || isSpecialHit(gameEntity))) {
                onGenericHit(gameEntity);
            } else {
                playHitReaction(gameEntity, ObjectTypes.shakeStrong);
            }
        }
    }

    public void faceForward() {
        // 0 degrees when facing right (direction 1), 180 otherwise.
        this.facingAngle = this.facingDirection == 1 ? 0.0f : 180.0f;
    }

    public void applyPendingState() {
        int state = this.pendingState;
        // pendingState returns to -999 after it is handed to onForcedState.
        if (state != -999) {
            onForcedState(state);
            this.pendingState = -999;
        }
    }

    public final void playStateAnimation() {
        // Chooses a weapon animation from name substrings in a fixed order: bazooka, chaser,
        // heavy, knife, shield, pistol, else jumpAnim. The order settles overlaps: a knife name
        // that also holds shield plays knifeShieldAnim, and a name with both shield and pistol
        // plays shieldAnim.
        if (this.name.toLowerCase().contains("bazooka")) {
            this.animation.setAnimation(this.bazookaAnim, false, 1);
        } else if (this.name.toLowerCase().contains("chaser")) {
            this.animation.setAnimation(this.chaserAnim, false, 1);
        } else if (this.name.toLowerCase().contains("heavy")) {
            this.animation.setAnimation(this.heavyAnim, false, 1);
        } else if (this.name.toLowerCase().contains("knife")) {
            if (this.name.toLowerCase().contains("shield")) {
                this.animation.setAnimation(this.knifeShieldAnim, false, 1);
            } else {
                this.animation.setAnimation(this.knifeAnim, false, 1);
            }
        } else if (this.name.toLowerCase().contains("shield")) {
            this.animation.setAnimation(this.shieldAnim, false, 1);
        } else if (this.name.toLowerCase().contains("pistol")) {
            this.animation.setAnimation(this.pistolAnim, false, 1);
        } else {
            this.animation.setAnimation(this.jumpAnim, false, 1);
        }
    }

    public final void classifyByName() {
        // The order settles overlaps, so a name holding both small and fat gets 3. With no match
        // the tier stays -1, which getEffectForTier treats as small and playPainSound as silent.
        String name = this.name;
        if (name != null) {
            if (name.toLowerCase().contains("small")) {
                this.sizeTier = 3;
            } else if (this.name.toLowerCase().contains("big")) {
                this.sizeTier = 2;
            } else if (this.name.toLowerCase().contains("fat")) {
                this.sizeTier = 1;
            }
        }
    }

    // The anim set is never available here, so reading from it throws a NullPointerException.
    public final void loadAttackAnims() {
        this.bazookaAnim = ((ObjectTypes.AnimSet) null).bazooka;
        this.chaserAnim = ((ObjectTypes.AnimSet) null).chaser;
        this.heavyAnim = ((ObjectTypes.AnimSet) null).heavy;
        this.pistolAnim = ((ObjectTypes.AnimSet) null).pistol;
        this.shieldAnim = ((ObjectTypes.AnimSet) null).shield;
        this.knifeAnim = ((ObjectTypes.AnimSet) null).knife;
        this.knifeShieldAnim = ((ObjectTypes.AnimSet) null).knifeShield;
    }

    public boolean isPlayerInSight() {
        // Facing right tests the front cone, and any other facing tests the mirrored back cone;
        // shootRange and targetPlayer must both be set.
        ShootRange shootRange2 = this.shootRange;
        Point position = this.enemy.targetPlayer.position;
        return shootRange2.isInCone(position.x, position.y, this.facingDirection != 1);
    }

    public final boolean isHealthOk() {
        return !isLowHealth();
    }

    public void handleDeathTimer() {
        // Reached from onAnimationState once HP is zero. removeWhenDone wins over everything else.
        // Otherwise, with global attacks on, the lifetime timer is started unless it is already
        // running; with them off, the enemy is removed now.
        if (this.removeWhenDone) {
            setRemove(true);
            return;
        }
        if (globalAttackEnabled) {
            Timer countdownTimer = this.lifetimeTimer;
            if (countdownTimer != null && !countdownTimer.isRunning()) {
                this.lifetimeTimer.start();
            }
        } else {
            setRemove(true);
        }
    }

    public final void handleHitReaction(GameEntity gameEntity, float damage) {
        // Picks the state for a human that dies with no parachute and no custom death. No source
        // gives 11 plus an upward launch, and shock damage gives 13. IDs 123, 425, 120 and 112
        // give 12. ID 109 gives 37 and leaves a ground mark two draw layers behind a grounded
        // enemy. Any other source gives 11 plus knockback along the source's motion.
        if (gameEntity == null) {
            setPendingState(11);
            launchFromHit();
            return;
        }
        if (gameEntity.doesShockDamage) {
            setPendingState(13);
        } else {
            int id = gameEntity.ID;
            if (id != 123 && id != 425 && id != 120 && id != 112) {
                if (id == 109) {
                    if (this.isHuman && this.isOnGround) {
                        Point position = this.position;
                        GroundMark.spawn(position.x, position.y, this.drawOrder - 2.0f);
                    }
                    setPendingState(37);
                } else {
                    setPendingState(11);
                    knockbackFrom(gameEntity);
                }
            } else {
                setPendingState(12);
            }
        }
    }

    public final void drawCounter(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        // Draws '+' + floatSuffix + 's' centred on textOffset while textTimer runs. The scale
        // eases toward 1.8 for values above 2, otherwise toward 1.5. Centring subtracts half the
        // scaled width: text 40 wide at scale 1.5 starts 30 left of the offset.
        if (!this.textTimer.isRunning()) {
            return;
        }
        int redBlue;
        float targetScale;
        if (this.floatValue > 2.0f) {
            redBlue = 0;
            targetScale = 1.8f;
        } else {
            redBlue = 255;
            targetScale = 1.5f;
        }
        this.textScale = Utility.lerp(this.textScale, targetScale, 0.4f);
        String text = "+" + this.floatSuffix + "s";
        float width = HUDManager.font.getWidth(text);
        float height = HUDManager.font.getHeight();
        Point offset = this.textOffset;
        // offset.y is changed in place, so the drift builds up across frames until textOffset is
        // set again.
        float textY = offset.y -= 0.2f;
        GameFont font = HUDManager.font;
        float textX = offset.x - cameraPosition.x;
        float scale = this.textScale;
        font.drawColored(text, polygonSpriteBatch, textX - width * scale / 2.0f, textY - cameraPosition.y - height * scale / 2.0f, redBlue, 255, redBlue, 255, scale);
    }

    public void handleShockHit(GameEntity gameEntity, float damage) {
        // Decides what follows a hit that takes HP to zero; applyDamage calls it then, and
        // hurt-locked animations ignore it. Non-humans enter deathState. Humans on a parachute
        // (parent ID 111) drop it, get velocity (-8 × facing, -10) and have HP forced to 0.
        // Custom-death humans other than ID 94 pick 13 for shock damage, else 6 or 132. Other
        // humans go through handleHitReaction.
        if (!isHurtLocked()) {
            if (this.isHuman) {
                GameEntity carrier = this.parent;
                if (carrier.ID == 111) {
                    ((Parachute) carrier).playEndAnimation();
                    breakFromParent();
                    this.wasHit = true;
                    if (gameEntity != null && gameEntity.doesShockDamage) {
                        setPendingState(13);
                    } else if (gameEntity != null && (gameEntity.ID == 123 || gameEntity.ID == 425)) {
                        setPendingState(12);
                    } else if (this.stateMap.get(this.deathState) == null) {
                        setPendingState(11);
                    } else {
                        setPendingState(this.deathState);
                    }
                    Point velocity = this.velocity;
                    // A horizontal speed of exactly 8 is the value applyPushOut later zeroes for
                    // humans.
                    velocity.x = this.facingDirection * -8;
                    velocity.y = -10.0f;
                    this.currentHP = 0.0f;
                } else if (this.hasCustomDeath && this.ID != 94) {
                    if (this.deathState == 6) {
                        if (gameEntity != null && gameEntity.doesShockDamage) {
                            setPendingState(13);
                        } else {
                            setPendingState(6);
                        }
                    } else if (gameEntity != null && gameEntity.doesShockDamage) {
                        setPendingState(13);
                    } else {
                        setPendingState(132);
                    }
                } else {
                    handleHitReaction(gameEntity, damage);
                }
            } else {
                setPendingState(this.deathState);
            }
        }
    }

    public final void onAnimationState(int state) {
        // Completion handler for parachute riders. A dead enemy starts its death timer; otherwise
        // the attack chains start, mid (repeated attackloop times), end, then stand. Separately,
        // finishing mainAnim starts an attack when none is playing, and any completion while a run
        // animation is current returns to stand.
        if (this.currentHP <= 0.0f) {
            handleDeathTimer();
        } else if (state == this.attackStartAnim) {
            this.animation.setAnimation(this.attackMidAnim, false, this.attackloop);
        } else if (state == this.attackMidAnim) {
            this.animation.setAnimation(this.attackEndAnim, false, 1);
        } else if (state == this.attackEndAnim) {
            toggleAttackAnim();
        }
        if (state == this.mainAnim) {
            toggleAttackAnimIfNotBusy();
        } else if (isInMoveAnimation()) {
            toggleAttackAnim();
        }
    }

    public final void reinitialize() {
        // Reloads the animation indices for the current entryState, then starts the entry jump;
        // applySpawnPosition and updateRollingState both use it.
        applyConfigAnims();
        enterJumpState();
    }

    public void onAnimEvent(int eventId, float value, String eventName) {
    }

    public void enterJumpState() {
        // On a parachute, landAnim stands in for an unset mainAnim (0) and is held. Otherwise only
        // jump and roll entries act. The enemy leaves the ground with velocity (jumpSpeedX,
        // -jumpSpeedY), and a human whose skeleton lacks rollJumpStart takes the jump set. The
        // weapon animation is set and advanced one step, then jumpAnim is set, and its completion
        // in animationStateComplete leads to the fall animation.
        if (this.parent.ID == 111) {
            if (this.mainAnim == 0) {
                this.mainAnim = this.landAnim;
            }
            this.animation.setAnimation(this.mainAnim, false, -1);
        } else if (isAirborne()) {
            this.isOnGround = false;
            Point velocity = this.velocity;
            velocity.x = this.jumpSpeedX;
            velocity.y = -this.jumpSpeedY;
            if (this.isHuman && this.animation.spineSkeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
                loadJumpAnims();
            }
            playStateAnimation();
            this.animation.update();
            this.animation.setAnimation(this.jumpAnim, false, 1);
        }
    }

    public final void handleEvent(int eventId) {
        // Only event 10 is handled, passed on to onEventTen; animationEvent forwards events here
        // for parachute riders.
        if (eventId == 10) {
            onEventTen();
        }
    }

    public final void loadJumpAnims() {
        this.jumpAnim = ((ObjectTypes.AnimSet) null).jumpStart;
        this.jumpAirAnim = ((ObjectTypes.AnimSet) null).jumpAir;
        this.jumpEndAnim = ((ObjectTypes.AnimSet) null).jumpEnd;
    }

    public final void playFallAnim() {
        // Played when jumpAnim completes, held with a count of -1.
        this.animation.setAnimation(this.jumpAirAnim, false, -1);
    }

    public void faceTarget() {
        // Sets both facing and moving direction toward the target's x, and a target at the same x
        // gives -1. Direction is left unchanged when there is no live target.
        Player player = this.enemy.targetPlayer;
        if (player != null && !player.isDead()) {
            if (this.enemy.targetPlayer.position.x > this.position.x) {
                this.movingDirection = 1;
                this.facingDirection = 1;
            } else {
                this.movingDirection = -1;
                this.facingDirection = -1;
            }
        }
    }

    public final void setupMixes() {
        // Sets 0.2 s crossfades among the landing, moving, jump-end and hit animations. Humans
        // without rollJumpStart reload the jump set first, so the mixes use the jump set's end
        // animation.
        if (this.isHuman && this.animation.spineSkeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
            loadJumpAnims();
        }
        setMix(this.jumpEndAnim, this.landAnim, 0.2f);
        setMix(this.jumpEndAnim, this.moveAnim, 0.2f);
        setMix(this.landAnim, this.moveAnim, 0.2f);
        setMix(this.moveAnim, this.landAnim, 0.2f);
        setMix(this.hitAnim, this.moveAnim, 0.2f);
        setMix(this.moveAnim, this.hitAnim, 0.2f);
    }

    public void faceEnemy() {
        // Same rule as faceTarget.
        Player player = this.enemy.targetPlayer;
        if (player != null && !player.isDead()) {
            if (this.enemy.targetPlayer.position.x > this.position.x) {
                this.movingDirection = 1;
                this.facingDirection = 1;
            } else {
                this.movingDirection = -1;
                this.facingDirection = -1;
            }
        }
    }

    public void setMix(int fromAnim, int toAnim, float duration) {
        // Only humans get mixes. An index of 0 means the animation was never set, so a debug
        // message is shown and the mix is skipped.
        if (this.isHuman) {
            if (fromAnim == 0 || toAnim == 0) {
                DebugConfig.showMessage("Animation state not found for enemy mixing " + this.name, 2000);
                return;
            }
            this.animation.spineSkeleton.setMixByIndex(fromAnim, toAnim, duration);
        }
    }

    public final Bone findNearestBone(GameEntity gameEntity, ArrayList bones) {
        // Scans linearly for the bone whose world position is closest to the source. Ties keep the
        // earlier bone, and an empty list returns null. Bones at distances 5 and 10 return the
        // first.
        if (gameEntity == null || bones == null) {
            // With no source or no bone list, the skeleton's root bone is used.
            return this.animation.spineSkeleton.skeleton.getRootBone();
        }
        float x = gameEntity.position.x;
        float y = gameEntity.position.y;
        Bone bone = null;
        // Starts near Integer.MAX_VALUE, so any bone nearer than that replaces it.
        float nearest = 2.1474836E9f;
        Iterator iterator = bones.iterator();
        while (iterator.hasNext()) {
            Bone candidate = (Bone) iterator.next();
            float distance = Utility.distance(x, y, candidate.getWorldX(), candidate.getWorldY());
            if (distance < nearest) {
                bone = candidate;
                nearest = distance;
            }
        }
        return bone;
    }

    public final void loadRollAnims() {
        // Roll counterpart of loadJumpAnims, chosen by applyConfigAnims for entryState 2.
        this.jumpAnim = ((ObjectTypes.AnimSet) null).rollStart;
        this.jumpAirAnim = ((ObjectTypes.AnimSet) null).rollAir;
        this.jumpEndAnim = ((ObjectTypes.AnimSet) null).rollEnd;
    }

    public final void applySpawnPosition() {
        // Runs once per spawn. Mode 1 places the enemy one animation width past the camera's left
        // edge, and mode 2 past its right edge. Mode -1 acts only for a normal spawn that is not
        // on a parachute.
        if (this.needsSpawnSetup) {
            byte mode = this.spawnMode;
            if (mode != -1) {
                if (mode == 1) {
                    this.position.x = CameraController.getLeft() - this.animation.getWidth();
                } else if (mode == 2) {
                    this.position.x = CameraController.getRight() + this.animation.getWidth();
                }
            } else if (!this.enemyNotNormalSpawn && this.parent.ID != 111) {
                faceTarget();
                // When randomInt(0, 2) returns 1, the enemy moves off-screen on the side opposite
                // its current half: right of centre goes past the left edge, otherwise past the
                // right edge.
                if (PlatformService.randomInt(0, 2) == 1) {
                    if (this.position.x > CameraController.getCenterX()) {
                        this.position.x = CameraController.getLeft() - this.animation.getWidth();
                    } else {
                        this.position.x = CameraController.getRight() + this.animation.getWidth();
                    }
                }
            }
            // Every spawn reinitializes, whatever the mode. The flag then drops, so later onAwake
            // calls skip this until prepareForSpawn raises it again.
            reinitialize();
            this.needsSpawnSetup = false;
        }
    }

    public void cacheBoneRef() {
        // The root bone becomes boneScale; update and updateBeforeCinematicTimeLineUpdate copy the
        // entity's scale onto it every frame.
        Animation animationBase = this.animation;
        if (animationBase != null) {
            SpineSkeleton renderer = animationBase.spineSkeleton;
            if (renderer != null) {
                this.boneScale = renderer.skeleton.getRootBone();
            }
        }
    }

    public void onFirstUpdate() {
        // One-time setup. A wave-spawned enemy starts deathDelay, one marked spawnWithParachute
        // creates its parachute, and an existing parachute parent is moved to the enemy. Carriers,
        // or ID 34, then spread their children along their top, and the enemy finally faces its
        // target.
        if (this.needsFirstUpdate) {
            if (this.entityMapInfo.attributes.containsKey("parentWave")) {
                this.deathDelay.start();
            } else if (Boolean.parseBoolean(this.entityMapInfo.attributes.get("spawnWithParachute", "false"))) {
                createParachuteObject();
            } else {
                GameEntity gameEntity = this.parent;
                if (gameEntity.ID == 111) {
                    Point parentPosition = gameEntity.position;
                    Point position = this.position;
                    // The parachute is placed at the enemy's position, one z step and one draw
                    // layer behind it.
                    parentPosition.set(position.x, position.y, position.z - 1.0f);
                    this.parent.drawOrder = this.drawOrder - 1.0f;
                }
            }
            if ((ObjectTypes.isCarrierType(this.ID) || this.ID == 34) && this.childrenList != null) {
                for (int i = 0; i < this.childrenList.size(); i++) {
                    BaseEnemy baseEnemy = (BaseEnemy) this.childrenList.get(i);
                    // Each child's centre sits half its collision height above this object's top.
                    // Its x is scattered in steps of a tenth of the animation width, so a width of
                    // 200 gives steps of 20, times randomInt(-4, 4).
                    baseEnemy.position.y = this.top - (baseEnemy.collision.getHeight() / 2.0f);
                    baseEnemy.position.x = this.position.x + (this.animation.getWidth() * 0.1f * PlatformService.randomInt(-4, 4));
                    if (isAirborneOther(baseEnemy)) {
                        baseEnemy.animation.setAnimation(baseEnemy.landAnim, false, -1);
                        // Each airborne child replaces this object's randomDelayTimer with a fresh
                        // one of 1 to 5 seconds.
                        this.randomDelayTimer = new Timer(PlatformService.randomFloat(1.0f, 5.0f));
                    }
                }
            }
            faceTarget();
            this.needsFirstUpdate = false;
        }
    }

    public final void toggleAttackAnimIfNotBusy() {
        if (!isAttacking()) {
            // An attackStartAnim of 0 means none is set, so nothing plays.
            int anim = this.attackStartAnim;
            if (anim != 0) {
                this.animation.setAnimation(anim, false, 1);
            }
        }
    }

    public void moveAlongPath() {
        // The path supplies the next velocity, and position moves by velocity × movementSpeed ×
        // deltaTime: velocity (1, 0), speed 3 and deltaTime 0.016 add 0.048 to x.
        this.velocity = this.pathWay.getNextVelocity(this.position, this.velocity, this.movementSpeed, this.pathType);
        Point position = this.position;
        Point velocity = this.velocity;
        float x = position.x;
        float speed = this.movementSpeed;
        float dt = this.deltaTime;
        position.x = x + (velocity.x * speed * dt);
        position.y += velocity.y * speed * dt;
        if (this.applyRotation) {
            alignRotationToVelocity();
        }
    }

    public final void detachSlots(GameEntity gameEntity) {
        // Starts shakeTimer and shows the impact slot nearest the hit source, putting back the
        // default-skin attachment recorded by loadBones. slotImpactBones exists only once a bone
        // was added, so the scan finds a bone.
        if (this.slotImpactBones != null) {
            this.shakeTimer.start();
            Bone nearestBone = findNearestBone(gameEntity, this.slotImpactBones);
            // The root bone has no parent and is skipped; findNearestBone returns it when the
            // source is null.
            if (nearestBone.getParent() != null) {
                Slot slot = (Slot) this.slotByBoneName.get(nearestBone.getData().getName());
                if (slot != null) {
                    slot.setAttachment((Attachment) this.attachmentBySlot.get(slot.getData().getIndex()));
                }
            }
        }
    }

    public final BoneEffectController createFormation() {
        // Null when the skeleton has no formation bone; update and animation event 81 check for
        // that.
        Bone bone = this.animation.spineSkeleton.skeleton.findBone("formation");
        if (bone == null) {
            return null;
        }
        return new BoneEffectController(bone, BitmapCacher.tableFormationSkeleton, this);
    }

    public final void clearSlotAttachments() {
        // Hides every impact slot; onHitResponse calls this before detachSlots shows one, and
        // updateTint calls it after shakeTimer ends.
        DictionaryKeyValue objectMap = this.slotByBoneName;
        if (objectMap != null) {
            Iterator keys = objectMap.keys();
            while (keys.hasNext()) {
                Object key = keys.next();
                Slot slot = (Slot) this.slotByBoneName.get(key);
                if (slot != null) {
                    slot.setAttachment(null);
                }
            }
        }
    }

    public float getAngleToEnemy() {
        BaseEnemy baseEnemy = this.enemy;
        return EnemyUtils.angleToBone(baseEnemy, baseEnemy.bodyBone);
    }

    public final void toggleAttackAnim() {
        // Returns to stand after an attack or run. A pending turn plays mainAnim held once and
        // clears the flag; otherwise mainAnim loops standloop times.
        if (this.turnPending) {
            this.turnPending = false;
            playStandAnim(true);
            return;
        }
        playStandAnim(false);
    }

    public final VFXSpec getEffectForTier(int tier) {
        // Tier 1 gives fat, tier 2 big, and anything else, 3 or the unset -1, small.
        if (tier != 1) {
            if (tier != 2) {
                return this.bloodSmallEffect;
            }
            return this.bloodBigEffect;
        }
        return this.bloodFatEffect;
    }

    public final void playStandAnim(boolean once) {
        if (once) {
            this.animation.setAnimation(this.mainAnim, false, -1);
        } else {
            this.animation.setAnimation(this.mainAnim, true, this.standloop);
        }
    }

    public final void spawnFlyingPowerUp(String powerUpName) {
        // Builds a config for the named power-up: removed on its timer, moveInScreen copied from
        // powerUpInScreen, and drawn 20 layers above the target player.
        SpawnerConfig gameObjectData = new SpawnerConfig();
        gameObjectData.reset();
        gameObjectData.name = powerUpName;
        gameObjectData.attributes.put("removeOnTimer", "true");
        gameObjectData.attributes.put("moveInScreen", "" + this.powerUpInScreen);
        if (this.powerUpRangeX != null) {
            // Camera left 100, width 1000 and range 0.2-0.8 give an x between 300 and 900,
            // starting at the paint rect's top.
            gameObjectData.position = new float[]{
                    PlatformService.randomFloat(CameraController.getLeft() + this.powerUpRangeX[0] * CameraController.getWidth(), CameraController.getLeft() + this.powerUpRangeX[1] * CameraController.getWidth()),
                    PolygonMap.paintRect.getTop(),
                    this.enemy.targetPlayer.drawOrder + 20.0f};
        } else {
            gameObjectData.attributes.put("isFlying", "true");
            gameObjectData.attributes.put("flySpeed", "" + this.powerUpFlySpeed);
            // A positive fly speed starts at the paint rect's left edge, otherwise its right. y
            // lies between 0.2 and 0.3 of the camera height from its top, so top 0 and height 600
            // give 120 to 180.
            gameObjectData.position = new float[]{
                    this.powerUpFlySpeed > 0.0f ? PolygonMap.paintRect.getLeft() : PolygonMap.paintRect.getRight(),
                    PlatformService.randomFloat(CameraController.getTop() + (this.powerUpRangeY[0] * CameraController.getHeight()), CameraController.getTop() + (this.powerUpRangeY[1] * CameraController.getHeight())),
                    this.enemy.targetPlayer.drawOrder + 20.0f};
        }
    }

    public void setPendingState(int state) {
        // The state takes effect at the start of the next update through applyPendingState; a
        // later call in the same frame overwrites an earlier one.
        if (this.stateMap.get(state) == null) {
            throw new RuntimeException("STATE NOT FOUND FOR: " + this + ", " + state);
        }
        this.pendingState = state;
    }

    public final void applyConfigAnims() {
        // Humans only: the attack set loads first, then the roll set for entryState 2 or the jump
        // set for 1; other entry states keep the jump indices already set.
        if (this.isHuman) {
            loadAttackAnims();
            int state = this.entryState;
            if (state == 2) {
                loadRollAnims();
            } else if (state == 1) {
                loadJumpAnims();
            }
        }
    }

    public final void syncState() {
    }

    @Override
    public void _deallocateClass() {
        // The deallocating flag stops re-entry, for example two linked enemies releasing each
        // other. It is cleared at the end, so a later call runs again.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        Point position = this.savedPosition;
        if (position != null) {
            position.release();
        }
        this.savedPosition = null;
        Timer timer = this.lifetimeTimer;
        if (timer != null) {
            timer.stop();
        }
        this.lifetimeTimer = null;
        this.bodyBone = null;
        this.aimBone = null;
        VFX vfx = this.attachedVfx;
        if (vfx != null) {
            vfx._deallocateClass();
        }
        this.attachedVfx = null;
        TrailPoint trailPoint2 = this.trailPoint;
        if (trailPoint2 != null) {
            trailPoint2.release();
        }
        this.trailPoint = null;
        // The linked enemy is released together with this one; if it links back here, this call's
        // guard stops the loop.
        BaseEnemy baseEnemy = this.linkedEnemy;
        if (baseEnemy != null) {
            baseEnemy._deallocateClass();
        }
        this.linkedEnemy = null;
        this.shootRange = null;
        this.defaultRange = null;
        Timer flash = this.flashTimer;
        if (flash != null) {
            flash.stop();
        }
        this.flashTimer = null;
        this.blueTint = null;
        DictionaryKeyValue objectMap = this.stateMap;
        if (objectMap != null) {
            // The key walk only advances the iterator; clear() does the emptying.
            Iterator keys = objectMap.keys();
            while (keys.hasNext()) {
                keys.next();
            }
            this.stateMap.clear();
        }
        this.stateMap = null;
        this.shuffleBag = null;
        Timer cooldown = this.hitCooldown;
        if (cooldown != null) {
            cooldown.stop();
        }
        this.hitCooldown = null;
        this.headBone = null;
        this.muzzleBone = null;
        Timer delay = this.deathDelay;
        if (delay != null) {
            delay.stop();
        }
        this.deathDelay = null;
        this.boneScale = null;
        BoneHitEffects hitEffects = this.effectHolder;
        if (hitEffects != null) {
            hitEffects._deallocateClass();
        }
        this.effectHolder = null;
        BlastParticles particles = this.blastParticles;
        if (particles != null) {
            particles.release();
        }
        this.blastParticles = null;
        Bullet bullet = this.linkedBullet;
        if (bullet != null) {
            bullet._deallocateClass();
        }
        this.linkedBullet = null;
        Point velocity = this.cachedVelocity;
        if (velocity != null) {
            velocity.release();
        }
        this.cachedVelocity = null;
        Timer randomDelay = this.randomDelayTimer;
        if (randomDelay != null) {
            randomDelay.stop();
        }
        this.randomDelayTimer = null;
        // Any object still in pendingObjects is reported through GameError, then throw null raises
        // a NullPointerException. The list is therefore expected to be empty here, and event 50 in
        // animationEvent leaves it empty.
        if (this.pendingObjects != null) {
            for (int i = 0; i < this.pendingObjects.size(); i++) {
                if (this.pendingObjects.get(i) != null) {
                    GameError.report(this.pendingObjects.get(i));
                    throw null;
                }
            }
            this.pendingObjects.clear();
        }
        this.pendingObjects = null;
        this.launcherBone = null;
        this.deallocating = false;
    }

    public final void cacheJetpackSlots() {
        // Humans with a spine skeleton call this from onCreatedAllObjects. The jetpack, jetpack2,
        // jetMuzzle, jetMuzzle2 and Helmet slots must all exist, since each slot's data index is
        // read to fetch its attachment. Both jetpack slots use the attachment named jetpack, and
        // both muzzle slots use jetMuzzle.
        this.jetpackSlot = this.animation.spineSkeleton.skeleton.findSlot("jetpack");
        this.jetpack2Slot = this.animation.spineSkeleton.skeleton.findSlot("jetpack2");
        this.jetMuzzleSlot = this.animation.spineSkeleton.skeleton.findSlot("jetMuzzle");
        this.jetMuzzle2Slot = this.animation.spineSkeleton.skeleton.findSlot("jetMuzzle2");
        this.jetpackAttachA = this.animation.spineSkeleton.skeleton.getAttachment(this.jetpackSlot.getData().getIndex(), "jetpack");
        this.jetpackAttachB = this.animation.spineSkeleton.skeleton.getAttachment(this.jetpack2Slot.getData().getIndex(), "jetpack");
        this.jetMuzzleAttachA = this.animation.spineSkeleton.skeleton.getAttachment(this.jetMuzzleSlot.getData().getIndex(), "jetMuzzle");
        this.jetMuzzleAttachB = this.animation.spineSkeleton.skeleton.getAttachment(this.jetMuzzle2Slot.getData().getIndex(), "jetMuzzle");
        this.helmetSlot = this.animation.spineSkeleton.skeleton.findSlot("Helmet");
        this.helmetAttach = this.animation.spineSkeleton.skeleton.getAttachment(this.helmetSlot.getData().getIndex(), "Helmet");
    }

    public void onHitResponse(GameEntity gameEntity) {
        // Ignored while flashTimer or flashCooldown runs. An enemy with impact slots shows the
        // nearest one and starts no flash, so that path is not throttled. Any other enemy turns
        // red when enemyBlink allows and starts the flash; updateFlash later resets the tint and
        // starts the 2 s cooldown.
        if (!this.flashTimer.isRunning() && !this.flashCooldown.isRunning()) {
            if (this.slotImpactBones != null) {
                clearSlotAttachments();
                detachSlots(gameEntity);
            } else {
                Color tintColor = this.tintColor;
                if (tintColor != null && enemyBlink) {
                    tintColor.set(HIT_TINT);
                }
                this.flashTimer.start();
            }
        }
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {
        // Event 404 spawns loot and ends handling. Events 40, 50, 60, 70, 191 and 222 act only
        // once HP is zero, while 44, 55 and 81 act at any HP. Parachute riders also pass each
        // event to handleEvent, and every event other than 404 reaches the subclass hook
        // onAnimEvent.
        if (eventId == 404) {
            LootSpawner.spawnAt(this.position);
            return;
        }
        if (this.currentHP <= 0.0f) {
            if (eventId == 40) {
                // Event 40 sends event 12 to every on-screen entity, and enemies answer 12 with
                // 9999 damage.
                ArrayList entities = PolygonMap.getInstance().getEntitiesOnScreen();
                for (int i = 0; i < entities.size(); i++) {
                    ((GameEntity) entities.get(i)).onExternalEvent(12, this);
                }
            } else if (eventId == 50) {
                // Event 50 removes every enemy bullet. They are copied out of the map's list and
                // marked, and the copy is emptied again, so the enemy holds no bullet the map owns.
                this.pendingObjects.clear();
                this.pendingObjects.addAll(PolygonMap.getInstance().getCustomBullets());
                for (int i = 0; i < this.pendingObjects.size(); i++) {
                    ((GameEntity) this.pendingObjects.get(i)).setRemove(true);
                }
                this.pendingObjects.clear();
                // Event 618 kills each on-screen enemy whose linkedEnemy is this one.
                ArrayList entities = PolygonMap.getInstance().getEntitiesOnScreen();
                for (int i = 0; i < entities.size(); i++) {
                    ((GameEntity) entities.get(i)).onExternalEvent(618, this);
                }
            } else if (eventId == 60) {
                this.blastParticles.start();
            } else if (eventId == 70) {
                // The final blast shows only when the enemy overlaps the paint rect, and the
                // particles are reset afterwards.
                if (Utility.entityOverlapsRect(this, PolygonMap.paintRect)) {
                    this.blastParticles.spawnFinalBlast();
                    this.blastParticles.reset();
                }
            } else if (eventId == 191) {
                // Blood goes at the enemy's x, offset by randomIndex(100) from the camera's
                // bottom, and is drawn at order 200.
                GameEntity blood = VFXSpec.spawn(VFXSpec.fromInt(PlatformService.getIdFromName("fatGuyBlood"), 1), this.position.x, CameraController.getBottom() + PlatformService.randomIndex(100),
                        false, 1, 0.0f, 4.0f, false, this, false, null);
                if (blood != null) {
                    blood.drawOrder = 200.0f;
                }
            } else if (eventId == 222) {
                spawnDebris(eventName);
            }
        }
        if (eventId == 44) {
            if (this.isHuman) {
                playPainSound();
            }
        } else if (eventId == 55) {
            // The dance event fires at most once: this branch, onDestroy and onSleep each clear
            // danceOnDie after sending event 612.
            if (this.danceOnDie) {
                this.enemy.targetPlayer.onExternalEvent(612, this);
                this.danceOnDie = false;
            }
        } else if (eventId == 81) {
            BoneEffectController controller = this.boneController;
            if (controller != null) {
                controller.playAnimation(eventName);
            }
        }
        if (this.parent.ID == 111) {
            handleEvent(eventId);
        }
        onAnimEvent(eventId, value, eventName);
    }

    @Override
    public void animationStateComplete(int state) {
        // Parachute riders hand every completion to onAnimationState. For other enemies, a shake
        // completion restores the hit bone. Otherwise the jump chain runs: jumpAnim leads to the
        // held fall animation, and jumpEndAnim leads to landing. Any other state reaches
        // onStateComplete only when the enemy is not airborne. The shootAnim and recoverAnim
        // checks run after every completion.
        if (this.parent.ID == 111) {
            onAnimationState(state);
        } else if (state != ObjectTypes.shakeNormal && state != ObjectTypes.shakeStrong) {
            if (state == this.jumpAnim) {
                playFallAnim();
            } else if (state == this.jumpEndAnim) {
                this.animation.setAnimation(this.landAnim, false, -1);
                this.velocity.x = 0.0f;
                // entryState 3 makes isAirborne false, so update stops taking the airborne branch.
                this.entryState = 3;
                this.enemy.faceForward();
            } else if (!isAirborne()) {
                onStateComplete(state);
            }
        } else {
            this.bloodPending = false;
            Bone bone = this.lastHitBone;
            if (bone != null) {
                bone.setX(this.savedBoneX);
                this.lastHitBone.setY(this.savedBoneY);
            }
        }
        if (state == this.shootAnim && this.pendingDeath) {
            this.pendingDeath = false;
        }
        if (state == this.recoverAnim) {
            setPendingState(this.defaultState);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        GameEntity gameEntity = this.parent;
        // A parachute rider counts as inside a rect when its parachute's bounds are.
        if (gameEntity.ID == 111) {
            return gameEntity.areObjectBoundsInsideRect(rect);
        }
        return super.areObjectBoundsInsideRect(rect);
    }

    public void loadEntityConfig(GameObjectConfig gameObjectConfig) {
        // Builds shootRange from map attributes. rangeAngle is given as a half angle: the default
        // 90 is offered as 45, and an attribute of 30 yields rangeAngle 60 and a ±30 sight cone.
        // rangeShootAngle is a full angle, halved for the shoot cone; it defaults to the config
        // value, or else the full sight angle. rangeCenterOffset shifts the cone's apex.
        spawnSetupFlags(gameObjectConfig);
        String valueOf = String.valueOf(this.rangeAngle / 2.0f);
        this.rangeAngle = Float.parseFloat(this.entityMapInfo.attributes.get("rangeAngle", valueOf)) * 2.0f;
        float centerOffset = Float.parseFloat(this.entityMapInfo.attributes.get("rangeCenterOffset", "" + gameObjectConfig.rangeCenterOffset));
        String defaultShootAngle = (String) gameObjectConfig.configMap.get("rangeShootAngle", String.valueOf(this.rangeAngle));
        float shootAngle = Float.parseFloat(this.entityMapInfo.attributes.get("rangeShootAngle", defaultShootAngle));
        float sightAngle = this.rangeAngle;
        this.shootRange = new ShootRange(this.range, sightAngle / 2.0f, (-sightAngle) / 2.0f, this, centerOffset, shootAngle / 2.0f, (-shootAngle) / 2.0f);
        cacheBoneRef();
        setupParticles(gameObjectConfig);
        if (this.isHuman) {
            this.hitAnim = ((ObjectTypes.AnimSet) null).hit;
        }
        // Swimming enemies get no animation mixes.
        if (!this.enemy.name.toLowerCase().contains("swimming")) {
            setupMixes();
        }
        if (this.canPlayerRide) {
            // Rideable enemies cache launcherExplosion, which _deallocateClass clears.
            this.launcherBone = this.animation.spineSkeleton.skeleton.findBone("launcherExplosion");
        }
        this.timeConversionMultiplier = Float.parseFloat(this.entityMapInfo.attributes.get("timeConversionMultiplier", "0"));
        this.keepRunning = Boolean.parseBoolean(this.entityMapInfo.attributes.get("keepRunning", "false"));
        generateDebris();
    }

    public final void launchFromHit() {
        // Throws a human 5 units along its moving direction, with y -8, the same sign
        // enterJumpState gives a jump.
        if (this.isHuman) {
            Point velocity = this.velocity;
            velocity.x = this.movingDirection * 5;
            velocity.y = -8.0f;
            this.enemy.isOnGround = false;
        }
    }

    public boolean isHurtLocked() {
        // True while any of twelve reaction, death, shoot, attack, ride or spawn animations plays;
        // handleShockHit ignores hits then. An unset index of 0 also matches a current animation
        // of 0.
        int current = this.animation.currentAnimation;
        return current == this.stunAnim || current == this.knockbackAnim || current == this.fallAnim || current == this.rollAnim
                || current == this.airAnim || current == this.softLandAnim || current == this.painAnim || current == this.dieAnim
                || current == this.shootAnim || current == this.attackAnimA || current == this.rideAnim || current == this.spawnAnim;
    }

    public final void knockbackFrom(GameEntity gameEntity) {
        // Pushes a human 5 units in the direction of the source's horizontal motion, with y -8. A
        // source at velocity.x -3 gives -5, and a still source counts as moving left.
        if (this.isHuman) {
            float direction = gameEntity.velocity.x > 0.0f ? 1.0f : -1.0f;
            Point velocity = this.velocity;
            velocity.x = direction * 5.0f;
            velocity.y = -8.0f;
            this.enemy.isOnGround = false;
        }
    }

    @Override
    public void createParachuteObject() {
        // After the base creates the parachute, enterJumpState picks the entry animation.
        super.createParachuteObject();
        enterJumpState();
    }

    public boolean isInMoveAnimation() {
        // The three run animations; onAnimationState returns to stand when one of them is current.
        int current = this.animation.currentAnimation;
        return current == this.runAnimF || current == this.runAnimG || current == this.runAnimH;
    }

    public void onEventTen() {
    }

    @Override
    public void delayedUpdate() {
    }

    public final boolean isSpecialHit(GameEntity gameEntity) {
        return false;
    }

    public void onGenericHit(GameEntity gameEntity) {
        playHitReaction(gameEntity, ObjectTypes.shakeNormal);
    }

    public final boolean isAirborne() {
        int state = this.entryState;
        return state == 1 || state == 2;
    }

    public void playHitReaction(GameEntity gameEntity, int shakeAnim) {
        // bloodAngle points back along a bullet's rotation and is 0 for other sources. The shake
        // bone nearest the source is chosen. If the previous shake has not finished, its bone is
        // restored first so offsets do not pile up. The new bone's rest position is recorded and
        // the shake plays once on m_renderer.
        if (gameEntity == null || !gameEntity.isBullet) {
            this.bloodAngle = 0.0f;
        } else {
            this.bloodAngle = gameEntity.rotation + 180.0f;
        }
        Bone nearestBone = findNearestBone(gameEntity, this.shakeBones);
        if (this.bloodPending) {
            Bone bone = this.lastHitBone;
            if (bone != null) {
                bone.setX(this.savedBoneX);
                this.lastHitBone.setY(this.savedBoneY);
            }
        }
        this.lastHitBone = nearestBone;
        this.savedBoneX = nearestBone.getX();
        this.savedBoneY = nearestBone.getY();
        this.m_renderer.setAnimation(shakeAnim, 1);
        this.bloodPending = true;
    }

    public final boolean isAirborneOther(BaseEnemy baseEnemy) {
        // Same test as isAirborne, applied to another enemy; onFirstUpdate uses it for children.
        int state = baseEnemy.entryState;
        return state == 1 || state == 2;
    }

    public void applyDamage(GameEntity gameEntity, float damage) {
        // For humans, sources 123, 109, 120 and 112 deal 999 before the multiplier. HP drops by
        // damageTakenMultiplier × damage, so a multiplier of 0.5 with 999 gives 499.5. A surviving
        // human bleeds only when it can no longer be knocked back, and a surviving non-human gets
        // onHitResponse. At zero or below, a pendingDeath enemy dies at once; otherwise a human
        // bleeds and handleShockHit picks the death state.
        if (this.isHuman && gameEntity != null) {
            int id = gameEntity.ID;
            if (id == 123 || id == 109 || id == 120 || id == 112 || isSpecialHit(gameEntity)) {
                damage = 999.0f;
            }
        }
        float hp = this.currentHP - (this.damageTakenMultiplier * damage);
        this.currentHP = hp;
        if (hp > 0.0f) {
            if (this.isHuman) {
                if (gameEntity != null && !canBeKnockedBack()) {
                    spawnBlood(gameEntity);
                }
            } else {
                onHitResponse(gameEntity);
            }
        } else if (hp <= 0.0f) {
            if (this.pendingDeath) {
                die();
            } else {
                if (this.isHuman && gameEntity != null) {
                    spawnBlood(gameEntity);
                }
                handleShockHit(gameEntity, damage * this.damageTakenMultiplier);
            }
        }
    }

    public final boolean canBeKnockedBack() {
        // True for specialState 18, defaultState 19 or 21, or health above the low threshold;
        // applyDamage spawns blood for a living human only when this is false.
        return this.specialState == 18 || this.defaultState == 19 || this.defaultState == 21 || isHealthOk();
    }

    // Always throws; only logs first when called for a non-human enemy.
    public final void takeColliderDamage(ColliderShape colliderShape, float damage) {
        if (!this.isHuman) {
            Debug.logError("takeDamageFromCollider should only be called for human Enemies !!!");
        }
        throw null;
    }

    public final boolean isAttacking() {
        int current = this.animation.currentAnimation;
        return current == this.attackStartAnim || current == this.attackMidAnim || current == this.attackEndAnim;
    }

    public boolean isLowHealth() {
        BaseEnemy baseEnemy = this.enemy;
        return baseEnemy.currentHP <= baseEnemy.maxHP - baseEnemy.lowHealthThreshold;
    }

    // Always throws.
    public final void updateAirborne() {
        throw null;
    }

    public void onDestroyHook() {
    }

    public final void updateGround() {
        // update runs this while the parent is the parachute (ID 111). A living enemy turns to the
        // target, follows any path and, if human, chases. It lets go of the parent when it is on
        // the ground, or when the parent's game object is. It then snaps to the ground, mirrors
        // the skeleton when facing left, and updates animation and then collision.
        if (this.currentHP > 0.0f) {
            faceTarget();
            if (this.pathWay != null) {
                moveAlongPath();
            }
            if (this.isHuman) {
                updateChase();
            }
        }
        if (!this.isOnGround) {
            GameEntity gameEntity = this.parent.gameObject;
            if (gameEntity != null && gameEntity.isOnGround) {
                onFallFromParent();
            }
        } else {
            onFallFromParent();
        }
        EnemyUtils.snapToGroundWithRotation(this.enemy);
        this.animation.spineSkeleton.skeleton.setFlipX(this.facingDirection == -1);
        this.animation.update();
        this.collision.update();
    }

    public final void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        // A living enemy draws every frame. A dead one draws only when lifetimeTimer's frame count
        // is a multiple of 4, so it shows on one frame in four. paint calls this only when
        // lifetimeTimer exists.
        if (this.currentHP <= 0.0f && this.lifetimeTimer.getFrames() % 4 == 0) {
            drawBody(polygonSpriteBatch, cameraPosition);
        } else if (this.currentHP > 0.0f) {
            drawBody(polygonSpriteBatch, cameraPosition);
        }
    }

    public final void updateRollingState() {
        // The enemy rides the carrier until randomDelayTimer ends while gameplay is active, then
        // leaves it and restarts the entry jump. Meanwhile it keeps facing the target.
        if (this.randomDelayTimer.advance(this.deltaTime) && GameplayState.isActive()) {
            breakFromParent();
            reinitialize();
        }
        faceTarget();
        this.animation.spineSkeleton.skeleton.setFlipX(this.facingDirection == -1);
        this.animation.update();
    }

    public final void updateChase() {
        // With the player in sight, an attack starts if none plays and, given a body bone, aim is
        // clamped to the shoot cone. Out of sight, aim goes forward and turnPending is set, so the
        // next return to stand plays mainAnim held.
        if (isPlayerInSight()) {
            toggleAttackAnimIfNotBusy();
            if (this.enemy.bodyBone != null) {
                float angleToEnemy = this.enemy.getAngleToEnemy();
                BaseEnemy baseEnemy = this.enemy;
                baseEnemy.facingAngle = baseEnemy.shootRange.clampAngle(angleToEnemy);
            }
        } else {
            this.enemy.faceForward();
            this.turnPending = true;
        }
    }

    public final void loadSwitches() {
        // Reads comma-separated hp-entity pairs such as 50-doorA,20-doorB, mapping each HP to the
        // switch entity of that name, whose name cannot contain '-'. takeDamage relies on this
        // order, so thresholds must be listed from highest to lowest.
        String switches = this.entityMapInfo.attributes.get("hpSwitchToActivate");
        if (switches != null) {
            this.hpSwitches = new ArrayList();
            this.hpSwitchMap = new DictionaryKeyValue();
            for (String pair : switches.split(",")) {
                String[] split = pair.split("-");
                float hp = Float.parseFloat(split[0]);
                Switch_v2 switch_v2 = (Switch_v2) PolygonMap.entityMap.get(split[1]);
                this.hpSwitchMap.put(hp, switch_v2);
                this.hpSwitches.add(hp);
            }
        }
    }

    public final void updatePowerUpTimer() {
        // Each time powerUpTimer fires, the next name drawn from powerUpBag goes to
        // spawnFlyingPowerUp.
        Timer countdownTimer = this.powerUpTimer;
        if (countdownTimer != null && countdownTimer.advance(this.deltaTime)) {
            spawnFlyingPowerUp((String) this.powerUpBag.acquire());
        }
    }

    public final void loadBones() {
        // Collects the bones whose names contain slotImpact. For each that has a slot of the same
        // name, it records the slot and the first default-skin attachment for that slot, which
        // detachSlots later puts back on a hit. The three containers are created together on the
        // first match, so either all exist or none does.
        Array bones = this.animation.spineSkeleton.skeleton.getBones();
        for (int i = 0; i < bones.size; i++) {
            Bone bone = (Bone) bones.get(i);
            if (bone.getData().getName().contains("slotImpact")) {
                if (this.slotImpactBones == null) {
                    this.slotImpactBones = new ArrayList();
                    this.slotByBoneName = new DictionaryKeyValue();
                    this.attachmentBySlot = new DictionaryKeyValue();
                }
                this.slotImpactBones.add(bone);
            }
        }
        ArrayList impactBones = this.slotImpactBones;
        if (impactBones != null) {
            Iterator iterator = impactBones.iterator();
            while (iterator.hasNext()) {
                Bone impactBone = (Bone) iterator.next();
                Slot slot = this.animation.spineSkeleton.skeleton.findSlot(impactBone.getData().getName());
                if (slot != null) {
                    this.slotByBoneName.put(impactBone.getData().getName(), slot);
                    int slotIndex = slot.getData().getIndex();
                    Array attachments = new Array<>();
                    this.animation.spineSkeleton.skeleton.getData().getDefaultSkin().findAttachmentsForSlot(slotIndex, attachments);
                    Attachment attachment = (Attachment) attachments.get(0);
                    this.attachmentBySlot.put(slotIndex, attachment);
                }
            }
        }
    }

    public final void updateExtra() {
    }

    @Override
    public void onAwake() {
        // Spawn placement runs on wake; needsSpawnSetup limits it to once per spawn.
        applySpawnPosition();
    }

    @Override
    public void onCreatedAllObjects() {
        // Runs after the map's objects exist. It loads the HP switches, which look up switch
        // entities by name, remembers the starting animation, loop count and velocity object, and
        // caches the skeleton parts.
        syncState();
        loadSwitches();
        Animation animationBase = this.animation;
        if (animationBase != null) {
            this.initialAnim = animationBase.currentAnimation;
            this.initialLoopCount = animationBase.loopCount;
            this.cachedVelocity = this.velocity;
            // Shake bones and impact slots need a spine skeleton. Without one, findNearestBone
            // falls back to the root bone.
            if (animationBase.spineSkeleton != null) {
                loadShakeBones();
                loadBones();
            }
        }
        if (this.isHuman) {
            Animation humanAnimation = this.animation;
            if (humanAnimation != null) {
                SpineSkeleton renderer = humanAnimation.spineSkeleton;
                if (renderer != null) {
                    this.shadowSlot = renderer.skeleton.findSlot("shadow");
                    this.shadowAttachment = this.animation.spineSkeleton.skeleton.getAttachment("shadow", "shadow");
                    cacheJetpackSlots();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The wave is told through event 607, which onExternalEvent forwards, before the link is
        // dropped. The enemy then leaves the map's enemy list, its attached effect is removed, the
        // linked enemy's linkedCount drops, and any owed dance event is sent.
        if (this.parentWave != null) {
            onExternalEvent(607, this);
            this.parentWave = null;
        }
        PolygonMap.getInstance().enemies.remove(this);
        onDestroyHook();
        GameEntity vfx = this.attachedVfx;
        if (vfx != null) {
            vfx.setRemove(true);
        }
        BaseEnemy baseEnemy = this.linkedEnemy;
        if (baseEnemy != null) {
            baseEnemy.linkedCount--;
        }
        if (this.danceOnDie) {
            this.enemy.targetPlayer.onExternalEvent(612, this);
            this.danceOnDie = false;
        }
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity gameEntity) {
        // Event 12 kills outright with 9999 damage and no source, and 613 plays the hit response.
        // 618 kills only when the sender is this enemy's linked enemy, matched by UID. 606 and 607
        // are passed on to the parent wave.
        super.onExternalEvent(eventId, gameEntity);
        if (eventId == 12) {
            takeDamage(null, 9999.0f);
        } else if (eventId == 613) {
            onHitResponse(gameEntity);
        } else if (eventId == 618) {
            GameEntity linked = this.linkedEnemy;
            if (linked != null && gameEntity.UID == linked.UID) {
                takeDamage(null, 9999.0f);
            }
        } else if (eventId == 606) {
            Wave waveSpawner = this.parentWave;
            waveSpawner.onExternalEvent(606, waveSpawner);
        } else if (eventId == 607) {
            Wave waveSpawner = this.parentWave;
            waveSpawner.onExternalEvent(607, waveSpawner);
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();
        // A dead enemy put to sleep still sends its owed dance event.
        if (this.danceOnDie && this.currentHP <= 0.0f) {
            this.enemy.targetPlayer.onExternalEvent(612, this);
            this.danceOnDie = false;
        }
    }

    public final void loadShakeBones() {
        // Gathers shakeBone, shakeBone2, shakeBone3 and so on, stopping at the first missing name,
        // so shakeBone, shakeBone2 and shakeBone4 yield two. With no shakeBone the list stays
        // null, and hits fall back to the root bone.
        Bone bone = this.animation.spineSkeleton.skeleton.findBone("shakeBone");
        int index = 1;
        while (bone != null) {
            if (this.shakeBones == null) {
                this.shakeBones = new ArrayList();
            }
            this.shakeBones.add(bone);
            index++;
            bone = this.animation.spineSkeleton.skeleton.findBone("shakeBone" + index);
        }
    }

    public void updateTint() {
        if (this.shakeTimer.advance(this.deltaTime)) {
            clearSlotAttachments();
            this.shakeTimer.stop();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        // With a lifetimeTimer, drawing goes through drawEnemy's death blink. The counter is drawn
        // only while floatValue is non-zero, and drawBounds runs last.
        if (this.lifetimeTimer != null) {
            drawEnemy(polygonSpriteBatch, cameraPosition);
        } else {
            drawBody(polygonSpriteBatch, cameraPosition);
        }
        if (this.floatValue != 0.0f) {
            drawCounter(polygonSpriteBatch, cameraPosition);
        }
        if (this.shootRange != null) {
            String[] debugLines = Debug.lines;
        }
        drawBounds(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
    }

    public final void spawnBlood(GameEntity gameEntity) {
        // Skips source ID 351 and shock damage. Spawns the tier's side-blood effect at the
        // source's position, passing 0.8 of this enemy's x scale. A source rotation of exactly 0
        // turns the effect to 180; otherwise a bullet uses rotation + 180, so rotation 90 gives
        // 270, and other sources use 0.
        if (gameEntity.ID != 351 && !gameEntity.doesShockDamage) {
            float rotation = gameEntity.rotation;
            if (rotation != 270.0f) {
                int side = rotation > 90.0f ? 1 : rotation == 90.0f ? 0 : -1;
            }
            float angle = 0.0f;
            int flipped = rotation == 0.0f ? 1 : 0;
            Point position = gameEntity.position;
            if (gameEntity.isBullet) {
                angle = rotation + 180.0f;
            }
            GameEntity blood = VFXSpec.spawn(getEffectForTier(this.sizeTier), position.x, position.y, false, 1, 0.0f, getScaleX() * 0.8f, false, this, false, null);
            if (blood != null) {
                ((VfxInfo) blood).setEffectRotation(flipped != 0 ? 180.0f : angle);
            }
        }
    }

    public void updateFlash() {
        // Ends the hit tint by resetting tintColor to white and starting flashCooldown, during
        // which onHitResponse is ignored. shakeTimer is ticked through updateTint in between.
        if (this.flashTimer.advance(this.deltaTime)) {
            this.flashTimer.stop();
            this.tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
            this.flashCooldown.start();
        }
        updateTint();
        if (this.flashCooldown.advance(this.deltaTime)) {
            this.flashCooldown.stop();
        }
    }

    public final void playPainSound() {
        // Picks a sound by randomIndex for each size: fat 373 to 375, big 371 and 372, small 376
        // to 378; the unset tier plays none.
        int tier = this.sizeTier;
        if (tier == 1) {
            int pick = PlatformService.randomIndex(3);
            if (pick == 0) {
                SoundManager.playSound(373, 1.0f, false);
            } else if (pick == 1) {
                SoundManager.playSound(374, 1.0f, false);
            } else if (pick == 2) {
                SoundManager.playSound(375, 1.0f, false);
            }
        } else if (tier == 2) {
            int pick = PlatformService.randomIndex(2);
            if (pick == 0) {
                SoundManager.playSound(371, 1.0f, false);
            } else if (pick == 1) {
                SoundManager.playSound(372, 1.0f, false);
            }
        } else if (tier == 3) {
            int pick = PlatformService.randomIndex(3);
            if (pick == 0) {
                SoundManager.playSound(376, 1.0f, false);
            } else if (pick == 1) {
                SoundManager.playSound(377, 1.0f, false);
            } else if (pick == 2) {
                SoundManager.playSound(378, 1.0f, false);
            }
        }
    }

    public void applyPushOut() {
        // Moves the enemy against SimpleObject's initialVelocity when it is dead and neither
        // vehicle nor static, or grounded and not flying. With initialVelocity.x 60 and deltaTime
        // 0.016, x shifts by -0.96. Humans moving at exactly ±8 horizontally, the speed
        // handleShockHit gives a parachute death, are stopped.
        if (SimpleObject.getInstance() != null && this.position != null
                && (!ObjectTypes.isVehicleType(this.ID) && !ObjectTypes.isStaticType(this.ID) && this.currentHP <= 0.0f
                || !ObjectTypes.isFlyingType(this.ID) && this.isOnGround)) {
            this.position.x -= SimpleObject.getInstance().initialVelocity.x * this.deltaTime;
            this.position.y -= SimpleObject.getInstance().initialVelocity.y * this.deltaTime;
            if (this.isHuman && Math.abs(this.velocity.x) == 8.0f) {
                this.velocity.x = 0.0f;
            }
        }
    }

    @Override
    public void resetGameObject() {
    }

    public void die() {
        // Flags removal and spawns blastEffect at scale 1 only when on the paint rect; applyDamage
        // calls this for pendingDeath enemies.
        setRemove(true);
        if (Utility.entityOverlapsRect(this, PolygonMap.paintRect)) {
            VFXSpec vfxSpec = this.blastEffect;
            Point position = this.position;
            VFXSpec.spawn(vfxSpec, position.x, position.y, false, 1, 0.0f, 1.0f, false, this, false, null);
        }
    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true, and a kept-alive enemy is taken out of the map's lookup.
        this.keepAlive = Boolean.parseBoolean(this.entityMapInfo.attributes.get("keepAlive", "true"));
        if (this.keepAlive) {
            PolygonMap.getInstance().removeFromLookup(this);
        }
    }

    @Override
    public final void takeDamage(GameEntity gameEntity, float damage) {
        // Dead enemies ignore further damage. On the killing hit, spine sounds stop and the wave
        // is told when removeFromWave is set. Non-rideable non-humans stop colliding, bullet or ID
        // 100 sources score, and power-up drops stop. Living non-humans shake through onHitBy.
        if (this.currentHP <= 0.0f) {
            return;
        }
        applyDamage(gameEntity, damage);
        if (this.currentHP <= 0.0f) {
            stopSpineSounds();
            if (this.removeFromWave) {
                detachFromWave();
            }
            if (!this.canPlayerRide && !this.isHuman) {
                this.collision.setLayer("ignoreCollisions");
            }
            if (gameEntity != null && (gameEntity.isBullet || gameEntity.ID == 100)) {
                ScoreManager.onEntityEvent(this, gameEntity);
            }
            Timer countdownTimer = this.powerUpTimer;
            if (countdownTimer != null) {
                countdownTimer.stop();
            }
        } else if (!this.isHuman) {
            onHitBy(gameEntity);
        }
        // Switches fire in list order while HP is at or below each threshold, and each is removed
        // once fired; the first unmet threshold ends the call. With 50 and 20 listed and HP
        // falling to 40, the 50 switch fires and 20 waits.
        ArrayList switches = this.hpSwitches;
        if (switches != null) {
            Iterator iterator = switches.iterator();
            while (iterator.hasNext()) {
                Float hp = (Float) iterator.next();
                if (!(this.currentHP <= hp)) {
                    return;
                }
                ((Switch_v2) this.hpSwitchMap.get(hp)).activate();
                iterator.remove();
            }
        }
    }

    public final void loadKillBullets(SpawnerConfig gameObjectData) {
        this.killBulletsOnDie = Boolean.parseBoolean(gameObjectData.attributes.get("killBulletsOnDie", "false"));
        this.danceOnDie = Boolean.parseBoolean(gameObjectData.attributes.get("playerDanceOnDie", "false"));
        // A player dance on death forces killBulletsOnDie on.
        if (this.danceOnDie) {
            this.killBulletsOnDie = true;
        }
    }

    @Override
    public final void update() {
        syncState();
        applyPendingState();
        BoneEffectController controller = this.boneController;
        if (controller != null) {
            controller.update();
        }
        onFirstUpdate();
        if (this.bodyBone != null && (!this.isHuman || !isAirborne())) {
            updateAiming();
        }
        if (this.isHuman && isAirborne() && ObjectTypes.isCarrierType(this.parent.ID)) {
            // A drawOrder one below the carrier keeps the rider drawn behind it.
            this.drawOrder = this.parent.drawOrder - 1.0f;
            updateRollingState();
        } else if (this.parent.ID == 111) {
            updateGround();
        } else if (isAirborne()) {
            updateAirborne();
        } else {
            updateDefault();
        }
        Slot shadow = this.shadowSlot;
        if (shadow != null) {
            // The shadow attachment is shown only while grounded.
            if (!this.isOnGround) {
                shadow.setAttachment(null);
            } else {
                shadow.setAttachment(this.shadowAttachment);
            }
        }
        applyPushOut();
        updateKnockback();
        Bone scaleBone = this.boneScale;
        if (scaleBone != null) {
            scaleBone.setScaleX(getScaleX());
            this.boneScale.setScaleY(getScaleY());
        }
        BlastParticles particles = this.blastParticles;
        if (particles != null) {
            particles.update();
        }
        updateLifeTimer();
        updateParachuteTimer();
        updatePowerUpTimer();
        updateFlash();
        if (this.textTimer.advance(this.deltaTime)) {
            this.textTimer.stop();
        }
        // During cinematics, updateAfterCinematicTimeLineUpdate runs updateExtra instead.
        if (!this.isCinematicPlaying) {
            updateExtra();
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        updateExtra();
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        super.updateBeforeCinematicTimeLineUpdate();
        // Keeps the root bone's scale in step with the entity during cinematics too.
        Bone scaleBone = this.boneScale;
        if (scaleBone != null) {
            scaleBone.setScaleX(getScaleX());
            this.boneScale.setScaleY(getScaleY());
        }
    }

    public final void loadShake(SpawnerConfig gameObjectData) {
        // Any shakeCamera value, even false, turns shaking on; only a missing attribute leaves it
        // off.
        if (gameObjectData.attributes.get("shakeCamera") != null) {
            this.shakeCamera = true;
        }
    }

    public final void setupParticles(GameObjectConfig gameObjectConfig) {
        // With particleEffectBlasts set to true, the blast effect names go to BlastParticles as
        // strings. Otherwise each name becomes an ID, with VFX.SMALL_BLAST when no small blast is
        // named. Both default to smallBlast and inAirExplosionBIG, and to a 0.2 s interval when
        // blastInterval is 0. Non-humans also get bone hit effects.
        Array bones = this.animation.spineSkeleton.skeleton.getBones();
        if (gameObjectConfig != null) {
            String particleEffectBlasts = (String) gameObjectConfig.configMap.get("particleEffectBlasts", "false");
            if (particleEffectBlasts != null && particleEffectBlasts.equals("true")) {
                String[] split = gameObjectConfig.blastEffects != null ? gameObjectConfig.blastEffects.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};
                String smallBlast = gameObjectConfig.smallBlastEffect == null ? "" : gameObjectConfig.smallBlastEffect;
                float interval = gameObjectConfig.blastInterval != 0.0f ? gameObjectConfig.blastInterval : 0.2f;
                this.blastParticles = new BlastParticles(this, new int[0], 0, interval, bones, split, smallBlast);
            } else {
                String[] split = gameObjectConfig.blastEffects != null ? gameObjectConfig.blastEffects.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};
                int[] ids = new int[split.length];
                for (int i = 0; i < split.length; i++) {
                    ids[i] = PlatformService.getIdFromName(split[i]);
                }
                int smallBlastId = gameObjectConfig.smallBlastEffect != null ? PlatformService.getIdFromName(gameObjectConfig.smallBlastEffect) : VFX.SMALL_BLAST;
                float interval = gameObjectConfig.blastInterval == 0.0f ? 0.2f : gameObjectConfig.blastInterval;
                this.blastParticles = new BlastParticles(this, ids, smallBlastId, interval, bones);
            }
        }
        if (!this.isHuman) {
            this.effectHolder = new BoneHitEffects(this, bones);
        }
        this.boneController = createFormation();
    }

    public void loadEntryState(SpawnerConfig gameObjectData) {
        // '---' stands for a missing attribute and leaves entryState as it was, 0 for a new enemy.
        String entryStateName = gameObjectData.attributes.get("entryState", "---");
        switch (entryStateName) {
            case "---":
                break;
            case "jump":
                this.entryState = 1;
                break;
            case "roll":
                this.entryState = 2;
                break;
            default:
                this.entryState = 3;
                break;
        }
    }

    public void loadRideConfig(SpawnerConfig gameObjectData) {
        // playerRide must parse as an integer; it enables riding and sets rideIndex.
        // directPlayerRide sets its own flag and also takes rideIndex from the playerRide
        // attribute.
        if (gameObjectData.attributes.get("playerRide") != null) {
            this.canPlayerRide = true;
            this.rideIndex = Integer.parseInt(gameObjectData.attributes.get("playerRide").toLowerCase());
        }
        if (gameObjectData.attributes.get("directPlayerRide") != null) {
            this.directPlayerRide = true;
            this.rideIndex = Integer.parseInt(gameObjectData.attributes.get("playerRide").toLowerCase());
        }
    }

    public final void spawnSetupFlags(GameObjectConfig gameObjectConfig) {
        // isRandomSpawn, defaulting to the config value, wins unless the enemy spawns with a
        // parachute; then spawnLeft, then spawnRight, otherwise 0. A parachute enemy with
        // spawnLeft gets 1.
        DictionaryKeyValue attributes = this.entityMapInfo.attributes;
        boolean randomSpawn = Boolean.parseBoolean((String) attributes.get("isRandomSpawn", "" + gameObjectConfig.isRandomSpawn));
        if (!Boolean.parseBoolean((String) attributes.get("spawnWithParachute", "false")) && randomSpawn) {
            this.spawnMode = -1;
        } else if (Boolean.parseBoolean((String) attributes.get("spawnLeft", "false"))) {
            this.spawnMode = 1;
        } else if (Boolean.parseBoolean((String) attributes.get("spawnRight", "false"))) {
            this.spawnMode = 2;
        } else {
            this.spawnMode = 0;
        }
    }

    /**
     * Called by animationStateComplete for ground states the jump chain does not handle.
     */
    public abstract void onStateComplete(int state);

    /**
     * Movement step update uses when no carrier, parachute or airborne case applies.
     */
    public abstract void updateDefault();

    /**
     * Draws the enemy itself; paint and drawEnemy call it.
     */
    public abstract void drawBody(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition);

    /**
     * Sight and shoot cones around an enemy. Front vectors describe a right-facing cone and back
     * vectors its mirror for left facing. isInCone tests a point with cross-product signs and a
     * radius check, and clampAngle limits an aim angle to the shoot cone.
     */
    public class ShootRange {
        public float radius;
        public float halfAngle;
        public float endAngle;
        public Point leftDir;
        public Point rightDir;
        public Point leftBack;
        public Point rightBack;
        public BaseEnemy enemy;
        /**
         * Horizontal shift of the cone's apex away from the facing side.
         */
        public float offsetX;
        public float shootStartAngle;
        public float shootEndAngle;
        public Point shootLeftDir;
        public Point shootRightDir;
        public Point shootLeftBack;
        public Point shootRightBack;

        /**
         * Each direction vector has length radius. The back vectors mirror the front ones across the
         * vertical axis, because cos(180-a) = -cos a and sin(180-a) = sin a.
         */
        public ShootRange(float radius, float halfAngle, float endAngle, BaseEnemy baseEnemy) {
            this.radius = radius;
            this.halfAngle = halfAngle;
            this.endAngle = endAngle;
            this.leftDir = new Point(Utility.cosDegrees(halfAngle) * radius, Utility.sinDegrees(this.halfAngle) * radius);
            this.rightDir = new Point(Utility.cosDegrees(this.endAngle) * radius, Utility.sinDegrees(this.endAngle) * radius);
            this.leftBack = new Point(Utility.cosDegrees(180.0f - this.halfAngle) * radius, Utility.sinDegrees(180.0f - this.halfAngle) * radius);
            this.rightBack = new Point(Utility.cosDegrees(180.0f - this.endAngle) * radius, radius * Utility.sinDegrees(180.0f - this.endAngle));
            this.enemy = baseEnemy;
        }

        public ShootRange(float radius, float halfAngle, float endAngle, BaseEnemy baseEnemy, float offsetX, float shootStartAngle, float shootEndAngle) {
            this(radius, halfAngle, endAngle, baseEnemy);
            this.offsetX = offsetX;
            this.shootStartAngle = shootStartAngle;
            this.shootEndAngle = shootEndAngle;
            this.shootLeftDir = new Point(Utility.cosDegrees(shootStartAngle) * radius, Utility.sinDegrees(this.shootStartAngle) * radius);
            this.shootRightDir = new Point(Utility.cosDegrees(this.shootEndAngle) * radius, Utility.sinDegrees(this.shootEndAngle) * radius);
            this.shootLeftBack = new Point(Utility.cosDegrees(180.0f - this.shootStartAngle) * radius, Utility.sinDegrees(180.0f - this.shootStartAngle) * radius);
            this.shootRightBack = new Point(Utility.cosDegrees(180.0f - this.shootEndAngle) * radius, radius * Utility.sinDegrees(180.0f - this.shootEndAngle));
        }

        public final boolean crossSign(float dirX, float dirY, float px, float py) {
            // Sign of dirY·px − dirX·py, true at zero. With dir (0, R), point (10, 0) gives 10R
            // and true, and point (-10, 0) gives -10R and false.
            return (dirY * px) - (dirX * py) >= 0.0f;
        }

        public float clampAngle(float inputAngle) {
            // Angles between 90 and 270 are mirrored, checked against the right-facing limits, and
            // mirrored back. With shootStartAngle 30 and an end of 330, input 60 gives 30 and 300
            // gives 330. Input 120 mirrors to 60 and returns 150, and 240 mirrors to 300 and
            // returns 210. 10 and 200 are already inside and come back unchanged.
            float angle = Utility.normalizeAngle360(inputAngle);
            float start = this.shootStartAngle;
            float end = Utility.normalizeAngle360(this.shootEndAngle);
            if (!(angle <= 90.0f) && !(angle >= 270.0f)) {
                float mirrored = Utility.normalizeAngle360(180.0f - angle);
                if (mirrored < 90.0f && mirrored > start) {
                    return Utility.normalizeAngle360(180.0f - start);
                }
                if (mirrored > 270.0f && mirrored < end) {
                    return Utility.normalizeAngle360(180.0f - end);
                }
            } else {
                if (angle <= 90.0f && angle > start) {
                    return start;
                }
                if (angle >= 270.0f && angle < end) {
                    return end;
                }
            }
            return Utility.normalizeAngle360(inputAngle);
        }

        public final boolean withinRadius(float dx, float dy) {
            // Compares squared lengths, so no square root is needed; a point exactly at the radius
            // counts.
            return (dx * dx) + (dy * dy) <= this.radius * this.radius;
        }

        /**
         * Tests a point against the sight cone. back selects the mirrored back cone. The apex is the
         * enemy position moved offsetX away from the facing side: the front test uses x - offsetX
         * and the back test uses x + offsetX. Take the default ±90 range. Relative (10, 0) passes
         * the front test and (-10, 0) fails it. Points on the vertical axis itself fail both
         * tests.
         */
        public boolean isInCone(float x, float y, boolean back) {
            if (!BaseEnemy.this.isAttackable()) {
                return false;
            }
            Point enemyPosition = this.enemy.position;
            float enemyY = enemyPosition.y;
            if (!back) {
                float dx = x - (enemyPosition.x - this.offsetX);
                float dy = y - enemyY;
                if (withinRadius(dx, dy)) {
                    if (crossSign(this.leftDir.x, this.leftDir.y, dx, dy)) {
                        if (!crossSign(this.rightDir.x, this.rightDir.y, dx, dy)) {
                            return true;
                        }
                    }
                }
            } else {
                float dx = x - (enemyPosition.x + this.offsetX);
                float dy = y - enemyY;
                if (withinRadius(dx, dy)) {
                    if (!crossSign(this.leftBack.x, this.leftBack.y, dx, dy)) {
                        if (crossSign(this.rightBack.x, this.rightBack.y, dx, dy)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }
}
