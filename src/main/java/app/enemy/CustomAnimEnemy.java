/*
 * Spine-driven enemy that takes its settings from spawner attributes, with defaults from a shared
 * CSV config. The constructor builds the skeleton animation, collision, bounds, velocity
 * keyframes, trails and follow-up animation mappings. Each frame updateDefault picks one movement
 * mode: following an entry path, easing onto a parent bone, pinned to a parent bone, bouncing
 * inside camera limits, or plain velocity. It then aims target bones, advances the animation and
 * checks off-screen removal. paint applies a parallax offset and draws either the warning
 * indicator or the enemy. Animation-complete callbacks drive chained animations, the hand-off from
 * entry path to parent bone, and death; switch and external events change visibility, immunity,
 * speed and the indicator at run time.
 */
package app.enemy;

import com.taltavik.debug.Debug;
import com.taltavik.debug.Debug;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.collisions.CollisionSpine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.Bullet;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameObjectConfig;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectTypes;
import com.taltavik.newgameproject.VFXSpec;
import com.taltavik.newgameproject.VfxInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import trail.TrailConfig;
import trail.TrailManager;
import trail.TrailRenderer;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class CustomAnimEnemy extends BaseEnemy {

    public SkeletonResources gameScreen;
    public Bone entryBone;
    public boolean entryTriggered;
    /**
     * Resolved once for all instances; checkEntryTrigger plays this animation when the enemy
     * reaches its parent bone at the end of an entry path.
     */
    public static final int landAnimId = PlatformService.stringToId("land");
    /**
     * Set from the sign of the spawn X scale. A value of -1 flips the skeleton on X in
     * updateAnimation and adds 180 degrees to player-aimed rotations.
     */
    public int facing;
    public boolean targetPlayer;
    public boolean isBoss;
    public boolean configLoaded;
    public float vfxBoundsMultiplier;
    public boolean shakeOnHurt;
    public boolean shakeOnHurtBig;
    public boolean hurtEnemyAndPlayer;
    public boolean ignoreDamageFromParent;
    public boolean removeBulletSpawnerOnDie;
    public boolean removeIfNoChildren;
    public boolean ignoreEnemyBullet;
    public boolean ignoreBullets;
    public boolean rotateWithParentBone;
    public boolean isSniper;
    public VFXSpec dieVfxType;
    /**
     * The velocity that velocity is eased toward every frame. It starts as a copy of the initial
     * velocity, and velocity keyframes and screen-limit bounces change only this value, never
     * velocity directly.
     */
    public Point targetVelocity;
    /**
     * Per-frame lerp factor from velocity toward targetVelocity: 0 keeps velocity fixed, 1 snaps
     * it to the target on the next frame.
     */
    public float velocityLerp;
    /**
     * Per-frame lerp factor used while in stateParentBone to pull the position toward the parent
     * bone's world position.
     */
    public float parentBoneLerp;
    /**
     * Linear search of the ids parsed from the nextAnim attribute. It returns the first match, or
     * -1 when nothing was parsed or the id is absent.
     */
    public final int indexOfAnimId(int animId) {
        if (animIds != null) {
            for (int i = 0; i < animIds.length; i++) {
                if (animIds[i] == animId) return i;
            }
        }
        return -1;
    }

    public int entryAnimId;
    /**
     * Null unless velocityX in the config is a comma-separated list; in that case it holds one
     * VelocityKeyframe per entry, applied in order by moveAlongVelocity.
     */
    public ArrayList velocityKeyframes;
    public int velocityKeyframeIndex;
    public Timer velocityKeyframeTimer;

    public String linkedEnemyNames;
    /**
     * Filled in onCreatedAllObjects from the comma-separated enemyToTint names; onHitResponse
     * forwards every hit response to each entry.
     */
    public BaseEnemy[] linkedEnemies;
    /**
     * Latches true the first time the bounds enter the paint rect after hitCooldown has stopped.
     * Off-screen removal only applies after that, so an enemy spawned outside the view is not
     * removed before it appears.
     */
    public boolean wasOnScreen;
    public String warningLoopCount;
    public boolean moveInScreen;
    public float moveInScreenLeftLimit;
    public float moveInScreenRightLimit;
    public float moveInScreenTopLimit;
    public float moveInScreenBottomLimit;
    /**
     * Starts true when moveInScreen is set. It is shared by the X and Y checks in
     * bounceOffScreenLimits, and any bounce clears it.
     */
    public boolean bouncedOnLimit;
    public boolean ignoreParentBoneScale;
    public boolean rotateTargetBone;
    public float fixedTargetBoneRotation;
    /**
     * A 0.5 second timer started at spawn that delays wasOnScreen from latching.
     */
    public Timer hitCooldown;
    public SpineSkeleton entryRenderer;
    /**
     * Damage of the explosion bullet spawned by the "explode" float switch when hurtEnemyAndPlayer
     * is set.
     */
    public float explosiveDamage;
    /**
     * Scratch point reused by paint, so no Point is allocated each frame; its spawn value is
     * overwritten on the first visible paint.
     */
    public Point positionCopy;
    public boolean  resetRotationOnDie;
    public boolean hasExitAnim;
    public boolean dashPlayer;
    public boolean isMoving;
    /**
     * Radius within which die deals 999 damage to non-boss CustomAnimEnemy instances when
     * killAllEnemiesOnDie is set; it is also drawn as a circle in debug builds.
     */
    public float enemyDestroyRadius;
    public boolean rotateWithMovement;
    public boolean killAllEnemiesOnDie;
    /**
     * When ignoreParentBoneTime is above zero, this timer keeps updateDefault from pinning the
     * enemy to its parent bone. When it expires the enemy switches to stateParentBone and eases
     * onto the bone.
     */
    public Timer ignoreParentBoneTimer;
    /**
     * Set once, on the first visible paint of a dashPlayer enemy, after paint has turned its
     * rotation into a unit velocity.
     */
    public boolean velocityLaunched;
    public boolean critDmgOnly;
    public Timer shakeTimer;
    public int[] animIndices;
    public String trailEffectName;
    public int trailParam1;
    public int trailParam2;
    public boolean trailEnabled;
    /**
     * Computed in setupBounds as -z / 1000 for depths above 20, otherwise 0. paint scales the
     * camera-centre offset by it to shift the drawn skeleton.
     */
    public float parallaxFactor;
    public boolean lockX;
    public boolean lockY;
    /**
     * Bounds at spawn, before depth widening; setupBounds writes them together with left, right,
     * top and bottom.
     */
    public float initialLeft;
    public float initialRight;
    public float initialTop;
    public float initialBottom;
    public float animWidth;
    public float animHeight;
    public TrailConfig trailLeftEffect;
    public TrailConfig trailRightEffect;
    public TrailRenderer trailEffectLeft;
    public TrailRenderer trailEffectRight;
    public boolean trailInitialized = false; // ensure the effects are configured at the first active frame
    public String[] hideConditions;
    /**
     * Re-entry guard for _deallocateClass, set while the disposal steps run and cleared at the
     * end.
     */
    public boolean isDeallocating = false;
    /**
     * Its skeleton position is clamped inside the camera each frame while the indicator is shown
     * and the enemy is outside the paint rect.
     */
    public SpineSkeleton indicatorRenderer;
    public boolean showWarningIndicator;
    /**
     * Set at spawn when the enemy moves upward (negative Y velocity) and shows the indicator. It
     * moves the indicator's lower clamp to the camera centre plus 20% of the camera height.
     */
    public boolean warningFlipped;
    /**
     * Null when dieAnimation is "-1". In that case die removes the enemy at once instead of
     * playing a random entry from this list.
     */
    public int[] dieAnimIds;
    /**
     * Parallel to animIds: animNames[i] is the animation spec passed to parseAnimToSet when
     * animation animIds[i] completes.
     */
    public String[] animNames;
    public int[] animIds;

    /**
     * Loaded once and shared by every instance; getProperty and getFloatProperty fall back to its
     * configMap.
     */
    public static GameObjectConfig enemyConfig;

    /**
     * Shared by all instances and loaded by the first constructor that finds it null;
     * _deallocateClass disposes it and sets it to null, so the next spawn reloads it.
     */
    public static Bitmap rayBitmap;
    /**
     * Applied as the Spine time scale at the start of every updateAnimation call.
     */
    public float animationDeltaTime;

    /**
     * Idempotent lazy load. Every constructor calls it before anything that reads properties.
     */
    static public void loadEnemyConfig() {
        if (enemyConfig != null) return;
        enemyConfig = new GameObjectConfig("Configs/GameObjects/enemies/EnemyCustomAnim.csv");
    }

    /**
     * The order of the steps matters. The config must exist before initAnimation, which reads
     * entryPathAnim through getProperty. The skeleton must exist before collision, mixing and
     * trail setup, which look up its bones and animations. applyEntityProperties must run before
     * the collision layer, the targetVelocity copy, initTargetBones, the warning flip and
     * updateMissileIndicator, which all read flags or velocity it sets.
     */
    public CustomAnimEnemy(SkeletonResources gameScreen, SpawnerConfig entityInfo) {
        super(432, entityInfo);

        loadEnemyConfig();
        BitmapCacher.loadPowerUps();
        // A copy of the spawn position; paint overwrites it every visible frame.
        positionCopy = new Point(position);

        initAnimation(gameScreen);

        // Passed to EnemyUtils.angleToBone when aiming rotation at the player, for targetPlayer
        // and for the dash launch in paint.
        targetBoneChaserBullet = animation.spineSkeleton.skeleton.findBone("boundingbox");

        collision = new CollisionSpine(animation.spineSkeleton.skeleton);

        applyEntityProperties(entityInfo.attributes);

        // Decides, when a death animation completes, whether the enemy plays the exit animation or
        // is removed at once.
        hasExitAnim = animation.spineSkeleton.skeleton.getData().findAnimation(PlatformService.idToString(ObjectTypes.AnimIds.exit)) != null;
        if (hurtEnemyAndPlayer) {
            collision.setLayer("environmentalDamage");
        } else {
            collision.setLayer("enemyLayer");
        }

        setupBounds(gameScreen, entityInfo);

        updateMissileIndicator();

        // One update before the first frame, so the skeleton pose and collision shapes match the
        // initial animation straight away.
        animation.update();
        collision.update();

        //load hide conditions
        String conditionString = entityInfo.attributes.get("hideCondition");
        // Split on a literal pipe; the backslashes escape the regex metacharacter.
        if (conditionString != null)
            hideConditions = Utility.splitString(conditionString, "\\|");

        if (entityInfo.attributes.containsKey("mixing")) {
            applyMixing(entityInfo.attributes.get("mixing"));
        }
        loadEntityConfig(enemyConfig);
        configLoaded = true;

        facing = Utility.signInt(entityInfo.scale[0]);

        targetVelocity = new Point();
        // Copied after applyEntityProperties, so the first velocity keyframe, or the single
        // configured velocity, applies at once without easing.
        targetVelocity.copyFrom(velocity);

        if (rotateTargetBone) {
            initTargetBones();
        }

        hitCooldown = new Timer(0.5f);
        hitCooldown.start();

        // Only the first instance after a load or a disposal creates the bitmap and sets its wrap
        // mode.
        if (rayBitmap == null) {
            rayBitmap = new Bitmap("Images/lasers/anticipations/ray.png");
            rayBitmap.setWrap(1, 0);
        }

        if (velocity.y < 0 && showWarningIndicator) {
            warningFlipped = true;
        }
    }



    /**
     * Each setting comes from the spawn attribute first and the CSV default second.
     * Boolean.parseBoolean turns a missing or unrecognised value into false. Float.parseFloat
     * throws on a missing value (NullPointerException) or on bad text, so every numeric key read
     * here must exist in one of the two sources.
     */
    private void applyEntityProperties(DictionaryKeyValue properties) {
        //HP
        float hp = properties.containsKey("HP") ? Float.parseFloat((String) properties.get("HP")) : enemyConfig.HP;
        currentHP = hp;
        maxHP = hp;

        //acidic body
        damage = getFloatProperty("acidicBodyDamage");
        // Any nonzero acidicBodyDamage turns on body-contact damage; a boss sets it anyway below.
        if (damage != 0) isAcidBody = true;

        showWarningLine = Boolean.parseBoolean(getProperty("showWarningLine"));
        isSolidBody = Boolean.parseBoolean(getProperty("isSolidBody"));

        movementSpeed = properties.containsKey("speed") ?
                Float.parseFloat((String) properties.get("speed")) : enemyConfig.speed;
        //Velocity
        String velocityString = getProperty("velocityX");
        // A comma in velocityX selects keyframe mode. velocityY, velocityTimer and velocityLerp
        // must each have at least as many comma-separated entries, or indexing throws. For
        // example, X "100,0", Y "0,50", timers "1,2" and lerps "0.1,0.05" start at (100,0) for 1
        // second, then ease toward (0,50) at 0.1 per frame.
        if (velocityString.contains(",")) {
            String[] velocityXStrings = velocityString.split(",");
            String[] velocityYStrings = getProperty("velocityY").split(",");
            String[] velocityTimers = getProperty("velocityTimer").split(",");
            String[] velocityLerps = getProperty("velocityLerp").split(",");
            velocityKeyframes = new ArrayList(velocityXStrings.length);
            for (int i = 0; i < velocityXStrings.length; i++) {
                VelocityKeyframe velocityKeyframe = new VelocityKeyframe();
                velocityKeyframe.velocityX = Float.parseFloat(velocityXStrings[i]);
                velocityKeyframe.velocityY = Float.parseFloat(velocityYStrings[i]);
                velocityKeyframe.velocityDuration = Float.parseFloat(velocityTimers[i]);
                velocityKeyframe.velocityLerp = Float.parseFloat(velocityLerps[i]);
                velocityKeyframes.add(velocityKeyframe);
            }
            velocityKeyframeIndex = 0;
            // Keyframe 0 is written straight into velocity and its duration starts the timer;
            // moveAlongVelocity applies later keyframes through targetVelocity.
            velocity.x = ((VelocityKeyframe) velocityKeyframes.get(0)).velocityX;
            velocity.y = ((VelocityKeyframe) velocityKeyframes.get(velocityKeyframeIndex)).velocityY;
            velocityLerp = ((VelocityKeyframe) velocityKeyframes.get(velocityKeyframeIndex)).velocityLerp;
            float dur = ((VelocityKeyframe) velocityKeyframes.get(velocityKeyframeIndex)).velocityDuration;
            velocityKeyframeTimer = new Timer(dur);
            velocityKeyframeTimer.start();
        } else {
            velocity.x = Float.parseFloat(getProperty("velocityX"));
            velocity.y = Float.parseFloat(getProperty("velocityY"));
            velocityLerp = Float.parseFloat(getProperty("velocityLerp"));
        }

        isImmune = Boolean.parseBoolean(getProperty("isImmune"));
        isSniper = Boolean.parseBoolean(getProperty("isSniper"));
        rotateWithParentBone = !Boolean.parseBoolean(getProperty("dontRotateWithParentBone"));
        ignoreBullets = Boolean.parseBoolean(getProperty("ignoreBullet")) || Boolean.parseBoolean(getProperty("ignoreBullets"));
        ignoreEnemyBullet = Boolean.parseBoolean(getProperty("ignoreEnemyBullet"));
        hurtEnemyAndPlayer = Boolean.parseBoolean(getProperty("hurtEnemyAndPlayer"));
        explosiveDamage = Float.parseFloat(getProperty("explosiveDamage"));
        targetPlayer = Boolean.parseBoolean(getProperty("targetPlayer"));
        dashPlayer = Boolean.parseBoolean(getProperty("dashPlayer"));
        ignoreParentBoneScale = Boolean.parseBoolean(getProperty("ignoreParentBoneScale"));
        removeBulletSpawnerOnDie = Boolean.parseBoolean(getProperty("removeBulletSpawnerOnDie"));
        shakeOnHurt = Boolean.parseBoolean(getProperty("shakeOnHurt"));
        shakeOnHurtBig = Boolean.parseBoolean(getProperty("shakeOnHurtBig"));
        ignoreDamageFromParent = Boolean.parseBoolean(getProperty("ignoreDamageFromParent"));
        resetRotationOnDie = Boolean.parseBoolean(getProperty("resetRotationOnDie"));
        showWarningIndicator = Boolean.parseBoolean(getProperty("showWarningIndicator"));
        isBoss = Boolean.parseBoolean(getProperty("isBoss"));
        warningLoopCount = getProperty("WarningLoopCount");
        parentBoneLerp = getFloatProperty("parentBoneLerp");
        vfxBoundsMultiplier = Float.parseFloat(getProperty("vfxBoundsMultiplier"));
        moveInScreen = Boolean.parseBoolean(getProperty("moveInScreen"));
        rotateTargetBone = Boolean.parseBoolean(getProperty("rotateTargetBone"));
        // Dash enemies are excluded here because updateDefault moves them through its own
        // velocityLaunched branch.
        isMoving = (velocity.x != 0 || velocity.y != 0) && !dashPlayer;
        killAllEnemiesOnDie = Boolean.parseBoolean(getProperty("killAllEnemiesOnDie"));
        enemyDestroyRadius = Float.parseFloat(getProperty("enemyDestroyRadius"));
        rotateWithMovement = Boolean.parseBoolean(getProperty("rotateWithMovement"));

        // A boss always deals 12 body damage with acid body on, whatever acidicBodyDamage says.
        if (isBoss) {
            damage = 12;
            isAcidBody = true;
        }

        // A parse failure leaves the value at 0, and updateDefault treats 0 as "no fixed
        // target-bone rotation".
        try {
            fixedTargetBoneRotation = getFloatProperty("fixedTargetBoneRotation");
        } catch (Exception ignored) {
            if(Debug.isDebug && Game.isVerboseLogging) ignored.printStackTrace();
        }

        // The four limits are fractions of the camera size, read only for moveInScreen enemies;
        // bounceOffScreenLimits turns them into world coordinates each frame.
        if (moveInScreen) {
            bouncedOnLimit = true;
            moveInScreenLeftLimit = getFloatProperty("moveInScreenLeftLimit");
            moveInScreenRightLimit = getFloatProperty("moveInScreenRightLimit");
            moveInScreenTopLimit = getFloatProperty("moveInScreenTopLimit");
            moveInScreenBottomLimit = getFloatProperty("moveInScreenBottomLimit");
        }
        dieAnimIds = null;

        critDmgOnly = Boolean.parseBoolean(getProperty("critDmgOnly"));

        //ignore timer
        float ignoreTime = getFloatProperty("ignoreParentBoneTime");
        // The timer runs only when the configured time is positive; otherwise parent-bone pinning
        // applies from the first frame.
        ignoreParentBoneTimer = new Timer(ignoreTime);
        if (ignoreTime > 0) {
            ignoreParentBoneTimer.start();
        }

        String thisProperty = getProperty("dieAnimation");
        // Comma-separated animation names become ids; die picks one of them at random.
        if (!thisProperty.equals("-1")) {
            String[] dieAnimNames = thisProperty.split(",");
            dieAnimIds = new int[dieAnimNames.length];
            for (int i = 0; i < dieAnimIds.length; i++) {
                dieAnimIds[i] = PlatformService.stringToId(dieAnimNames[i]);
            }
        }
        hide = !Boolean.parseBoolean(getProperty("visible"));
        dieVfxType = VFXSpec.parse(getProperty("dieVFXType"));
        // nextAnim is read from the spawn attributes only, with no CSV fallback; null leaves
        // animIds and animNames null.
        parseAnimMappings(entityMapInfo.attributes.get("nextAnim"));

        // The key must be present on the spawn itself, even though the value is then read through
        // getProperty.
        if (entityMapInfo.attributes.containsKey("enemyToTint")) {
            linkedEnemyNames = getProperty("enemyToTint");
        }

        // A null trailEffect leaves trails disabled; any other value turns trailEnabled on inside
        // initTrailEffect.
        initTrailEffect(getProperty("trailEffect"));
        animationDeltaTime = Float.parseFloat(getProperty("animationDeltaTime"));
        removeIfNoChildren = Boolean.parseBoolean(getProperty("removeIfNoChildren"));

    }

    /**
     * A spawn attribute overrides the CSV default with the same key; with neither present, the CSV
     * map's result is returned as is.
     */
    private String getProperty(String propertyName) {
        return entityMapInfo.attributes.getOrDefault(propertyName, enemyConfig.configMap.get(propertyName));
    }

    /**
     * Format is "from,to,seconds" entries joined by pipes, plus an optional "all,seconds" entry
     * that mixes every pair and ends the parse, so entries after it are ignored. A malformed entry
     * is logged with the enemy name and skipped.
     */
    private void applyMixing(String mixingString) {
        String[] separateAnimStrings = mixingString.split("\\|");
        for (String eachObj : separateAnimStrings) {
            String[] individualMixing = eachObj.split(",");
            if (individualMixing.length == 3) {
                String fromAnim = individualMixing[0];
                String toAnim = individualMixing[1];
                float duration = Float.parseFloat(individualMixing[2]);
                animation.spineSkeleton.setMixByName(fromAnim, toAnim, duration);
            } else if (individualMixing.length == 2 && individualMixing[0].equals("all")) {
                mixAllAnimations(individualMixing[1]);
                break;
            } else {
                Debug.log("Error in Mixing: " + name);
            }
        }
    }

    /**
     * Sets a mix for every ordered pair, each animation with itself included, so N animations make
     * N times N calls.
     */
    private void mixAllAnimations(String value) {
        float duration = Float.parseFloat(value);
        Array<Animation> anims = animation.spineSkeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < anims.size; i++) {
            Animation anim1 = anims.get(i);
            for (int j = 0; j < anims.size; j++) {
                Animation anim2 = anims.get(j);
                animation.spineSkeleton.setMix(anim1, anim2, duration);
            }
        }
    }


    public Bone[] targetBones;
    public float[] targetBoneRotations;
    public float[] targetBoneDistances;
    public float[] targetBoneAngles;

    /**
     * Collects every bone whose name contains "targetBone". rotateTargetBoneLerp is either one
     * number, used as the blend factor for all of them, or "boneName-factor" pairs such as
     * "targetBoneA-0.2,targetBoneB-0.5". In the pair form every collected bone needs an entry,
     * because a missing one unboxes null. With no such bones the arrays stay null and
     * updateDefault skips aiming.
     */
    public final void initTargetBones() {
        ArrayList selectedBones = new ArrayList();
        for (Bone b : animation.spineSkeleton.skeleton.getBones()) {
            if (b.getData().getName().contains("targetBone")) {
                selectedBones.add(b);
            }
        }
        if (selectedBones.size() >= 1) {
            String rotPerBoneString = getProperty("rotateTargetBoneLerp");
            DictionaryKeyValue rotPerBone = new DictionaryKeyValue();
            // -999 marks "no shared factor found", so the per-bone map is used; the first entry
            // without a dash sets the shared factor and ends the parse.
            float rot = -999;
            String[] splitted = rotPerBoneString.split(",");
            for (String eachBone : splitted) {
                String[] bones = eachBone.split("-");
                if(bones.length == 1) {
                    rot = Float.parseFloat(bones[0]);
                    break;
                }
                rotPerBone.put(bones[0], Float.parseFloat(bones[1]));
            }

            targetBones = new Bone[selectedBones.size()];
            targetBoneRotations = new float[targetBones.length];
            targetBoneDistances = new float[targetBones.length];
            targetBoneAngles = new float[targetBones.length];
            for (int i = 0; i < targetBones.length; i++) {
                targetBones[i] = (Bone) selectedBones.get(i);
                if (rot == -999)
                    targetBoneAngles[i] = (Float) rotPerBone.get(targetBones[i].getData().getName());
                else targetBoneAngles[i] = rot;
            }
        }
    }

    // draws random offsets without applying them
    public final void jitterRandomly() {
        int jitterCount = PlatformService.randomRange(1, 2);
        for (int i = 0; i < jitterCount; i++) {
            PlatformService.randomRange(-100, 100);
            PlatformService.randomRange(-100, 100);
        }
    }

    //see initialise target bones function in custom enemy to understand the targetBones[] array below
    @Override
    public void updateAiming() {
        for (int i = 0; i < targetBones.length; i++) {
            //for each target bone
            targetBoneDistances[i] = EnemyUtils.angleToBone(enemy, targetBones[i]);
            targetBoneRotations[i] = Utility.normalizeAngle360(-targetBones[i].getWorldRotationX());
            float diff = Utility.normalizeAngle360(Utility.lerpAngle(targetBoneRotations[i], targetBoneDistances[i], targetBoneAngles[i]) - targetBoneRotations[i]);
            diff *= animation.spineSkeleton.skeleton.getFlipX() ? -1 : 1;
            targetBones[i].setRotation(targetBones[i].getRotation() + diff);
        }
    }

    public final boolean isIgnoreTimerRunning() {
        return ignoreParentBoneTimer.isRunning();
    }

    @Override
    public void onHitBy(GameEntity perpetrator) {
        if (critDmgOnly && !isHitAllowed(perpetrator)) {
            return;
        }

        if (shakeOnHurt && !isImmune) {
            if (shakeOnHurtBig) {
                playHitReaction(perpetrator, ObjectTypes.bigShake);
            } else {
                onGenericHit(perpetrator);
            }
        }
    }

    /**
     * The scale is stored as absolute values; facing carries the mirroring. The initial animation
     * is set before width and height are read. Bounds are centred on the spawn point, so x 500,
     * width 200 and scale 2 give left 300 and right 700.
     */
    public final void setupBounds(SkeletonResources gameScreen, SpawnerConfig entityInfo) {
        setScale(Math.abs(entityInfo.scale[0]), Math.abs(entityInfo.scale[1]));
        // Only the exact string "true" locks an axis, and a locked axis gets no parallax shift in
        // paint.
        lockX = entityInfo.attributes.getOrDefault("lockX", "false").equals("true");
        lockY = entityInfo.attributes.getOrDefault("lockY", "false").equals("true");
        playInitialAnim(gameScreen, entityInfo);

        Array slots = animation.spineSkeleton.skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            if (((Slot) slots.get(i)).getData().getBlendMode() == BlendMode.additive) {
                isAdditiveAnim = true;
                break;
            }
        }

        animWidth = animation.getWidth();
        animHeight = animation.getHeight();
        left = initialLeft = entityInfo.position[0] - animWidth / 2.0f * Math.abs(entityInfo.scale[0]);
        right = initialRight = entityInfo.position[0] + animWidth / 2.0f * Math.abs(entityInfo.scale[0]);
        top = initialTop = entityInfo.position[1] - animHeight / 2.0f * Math.abs(entityInfo.scale[1]);
        bottom = initialBottom = entityInfo.position[1] + animHeight / 2.0f * Math.abs(entityInfo.scale[1]);

        // moveWithPlayer overwrites the spawn depth in both the spawner config and the entity's
        // position before the depth is used below.
        if (entityInfo.attributes.containsKey("moveWithPlayer")) {
            entityInfo.position[2] = Float.parseFloat(entityInfo.attributes.get("moveWithPlayer"));
            position.z = entityInfo.position[2];
        }

        // widen the bounds for objects placed at a depth
        float depth = Math.abs(entityInfo.position[2]);
        // Bounds grow with depth so parallax-shifted objects still count as on screen. At depth
        // 500 the ratio is 500 / 500 = 1, so each side grows by half of (2.2 screen widths plus
        // the scaled animation width).
        if (depth <= 1000.0f) {
            float depthRatio = depth / (1000.0f - depth);
            float extraWidth = depthRatio * (GameManager.screenWidth * 2.2f + animation.getWidth() * getScaleX()) / 2.0f;
            float extraHeight = depthRatio * (GameManager.screenHeight * 2.2f + animation.getHeight() * getScaleY()) / 2.0f;
            left -= extraWidth;
            right += extraWidth;
            top -= extraHeight;
            bottom += extraHeight;
        }

        // The signed spawn depth sets the factor, so z = 500 gives -0.5 and z = -500 gives 0.5.
        if (depth > 20.0f) {
            parallaxFactor = -entityInfo.position[2] / 1000.0f;
        } else {
            parallaxFactor = 0.0f;
        }
    }

    public final boolean isHitAllowed(GameEntity perpetrator) {
        return false;
    }

    /**
     * A death animation is any id in dieAnimIds; it is false whenever none are configured.
     */
    public final boolean isDieAnim(int src) {
        if (this.dieAnimIds == null) return false;
        for (int i = 0; i < dieAnimIds.length; i++) {
            if (src == dieAnimIds[i]) return true;
        }
        return false;
    }

    /**
     * Any exception during setup is swallowed and printed only with verbose logging. An
     * entryPathAnim of "---" means no entry path, so the enemy starts in stateNone.
     */
    public void initAnimation(SkeletonResources gameScreen) {
        this.gameScreen = gameScreen;
        try {
            animation = new SkeletonAnimation(this, gameScreen);
            animation.spineSkeleton.skeletonPath = gameScreen.name;
            // The warning indicator plays its own copy of the enemy's skeleton.
            indicatorRenderer = new SpineSkeleton(this, gameScreen);
            String entryAnim = getProperty("entryPathAnim");

            if (entryAnim.equals("---")) {
                entryAnimId = 0;
                entryState = stateNone;
            } else {
                entryAnimId = PlatformService.stringToId(entryAnim);
                // The entry path plays on its own copy of the enemy's skeleton; its completion
                // reaches onStateComplete.
                entryRenderer = new SpineSkeleton(this, gameScreen);
                entryBone = entryRenderer.skeleton.findBone("enemyBone");
                entryRenderer.setAnimationLoop(entryAnimId, false);
                // entryPathDeltaTime is the time scale of the entry-path skeleton, independent of
                // animationDeltaTime.
                float value = getFloatProperty("entryPathDeltaTime");
                entryRenderer.setTimeScale(value);
                entryState = stateEntryPath;
            }

        } catch (Exception ignored) {
            if(Game.isVerboseLogging) ignored.printStackTrace();
        }
    }

    /**
     * The entry state machine runs stateEntryPath, then stateParentBone, then stateNone. In
     * stateNone the enemy is pinned to its parent bone when it has one, and otherwise moves
     * freely.
     */
    public final int stateNone = 0, stateEntryPath = 2, stateParentBone = 3;
    public int entryState;

    /**
     * It moves first and then bounces, so the limit test sees this frame's position. Because the
     * bounce changes only targetVelocity, the turn-around eases in over the next frames at
     * velocityLerp.
     */
    public final void moveWithinScreen() {
        moveAlongVelocity();
        bounceOffScreenLimits();
    }

    /**
     * Position advances with the current velocity before easing, so easing takes effect from the
     * next frame: velocity 100, target 0 and lerp 0.1 move 100 * deltaTime now, then run at 90.
     * Each keyframe timer expiry applies the next keyframe; after the last one the timer stops and
     * the final target stays.
     */
    public final void moveAlongVelocity() {
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        velocity.x = Utility.lerp(velocity.x, targetVelocity.x, velocityLerp);
        velocity.y = Utility.lerp(velocity.y, targetVelocity.y, velocityLerp);
        if (velocityKeyframes != null) {
            if (velocityKeyframeTimer.tickFrame()) {
                velocityKeyframeIndex++;
                if (velocityKeyframes.size() == velocityKeyframeIndex) {
                    velocityKeyframeTimer.stop();
                } else {
                    targetVelocity.x = ((VelocityKeyframe) velocityKeyframes.get(velocityKeyframeIndex)).velocityX;
                    targetVelocity.y = ((VelocityKeyframe) velocityKeyframes.get(velocityKeyframeIndex)).velocityY;
                    velocityLerp = ((VelocityKeyframe) velocityKeyframes.get(velocityKeyframeIndex)).velocityLerp;
                    float dur = ((VelocityKeyframe) velocityKeyframes.get(velocityKeyframeIndex)).velocityDuration;
                    velocityKeyframeTimer.setDuration(dur);
                    velocityKeyframeTimer.start();
                }
            }
        }
    }

    /**
     * Once the bounds reach the paint rect, showWarningIndicator is cleared for good, and only
     * event 619 can turn it on again. It calls the superclass bounds test to bypass the override,
     * which reports the enemy as inside while the indicator is on.
     */
    public final void drawWithWarning(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        //if warning is before entry
        if (showWarningIndicator && !super.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            SpineSkeleton.drawSkeleton(polygonSpriteBatch, indicatorRenderer.skeleton, point);
        } else {
            showWarningIndicator = false;
            EnemyUtils.drawEnemy(this, polygonSpriteBatch, point);
        }
    }


    /**
     * Fires once per enemy, only with an entry path and a parent bone while alive. It triggers
     * within 30 units of the bone, since 30 squared is 900.
     */
    public final void checkEntryTrigger() {
        if (!entryTriggered && parentBone != null && entryAnimId != 0) {
            if (currentHP <= 0) return;
            if (Utility.squaredDistance(position.x, position.y,
                    parentBone.getWorldX(), parentBone.getWorldY()) < 900f) {
                entryTriggered = true;
                animation.setAnimation(landAnimId, false, 1);
            }
        }
    }

    /**
     * state is the id of the animation that completed. A nextAnim mapping starts first. Then the
     * entry-path animation hands over to stateParentBone, or a death animation leads either to the
     * exit animation with collision nulled, so bounds fall back to the animation size, or to
     * removal. moveInScreen enemies never play the exit animation.
     */
    @Override
    public void onStateComplete(int state) {
        int animIndex = indexOfAnimId(state);
        if (animIndex != -1) {
            parseAnimToSet(animNames[animIndex]);
        }

        if (state == entryAnimId) {
            entryState = stateParentBone;
        } else if (isDieAnim(state)) {
            if (hasExitAnim && !moveInScreen) {
                collision = null;
                animation.setAnimation(ObjectTypes.AnimIds.exit, false, -1);
            } else {
                breakFromParent();
                trailEnabled = false;
                setRemove(true);
            }
            targetBones = null;
        }

    }


    /**
     * Throws when the key is missing in both sources or its value is not a number; callers other
     * than the fixedTargetBoneRotation read do not catch this.
     */
    public final float getFloatProperty(String property) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(property, enemyConfig.configMap.get(property)));
    }

    /**
     * Rotation comes from the displacement since oldX and oldY. The -57.295776 factor converts
     * radians to degrees and reverses the sign, and 90 is added. Moving right (dx > 0, dy = 0)
     * gives 90, and moving down (dy > 0, dx = 0) gives -90 + 90 = 0.
     */
    public final void faceVelocity() {
        if (!rotateWithMovement) return;
        float dx = position.x - oldX;
        float dy = position.y - oldY;
        float newRotation = MathUtils.atan2(dy, dx) * -57.295776f + 90.0f;
        rotation = Utility.lerpAngle(rotation, newRotation, 1f);
        rotation = Utility.normalizeAngle360(rotation);
    }

    /**
     * animToSet defaults to "default". The third setAnimation argument is 1 for names containing
     * "plane" and -1 otherwise. An unknown name falls back to "default", and if that is missing
     * too no animation is set.
     */
    public void playInitialAnim(SkeletonResources gameScreen, SpawnerConfig entityInfo) {
        String animToSet = entityInfo.attributes.getOrDefault("animToSet", "default");
        int direction = animToSet.contains("plane") ? 1 : -1;
        try {
            animation.setAnimation(PlatformService.stringToId(animToSet), false, direction);
        } catch (IllegalArgumentException e) {
            try {
                animation.setAnimation(PlatformService.stringToId("default"), false, direction);
            } catch (IllegalArgumentException e1) {
                //do nothing if anim doesnt exist
            }
        }
    }

    public void updateAnimation() {
        // The root bone takes the entity scale and the skeleton flip follows facing before the
        // update, so each frame's pose reflects changes made earlier in updateDefault.
        animation.spineSkeleton.setTimeScale(animationDeltaTime);
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.setFlipX(facing == -1);
        animation.update();
        if (collision != null)
            collision.update();

        // The indicator is clamped to a 10% margin inside the camera. With camera top 0, height
        // 1000 and centre 500, Y stays within 100-900, or 700-900 when warningFlipped.
        if (showWarningIndicator && !super.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            float xPos = position.x;
            float yPos = position.y;
            float minX = CameraController.getCameraLeft() + CameraController.getCameraWidth() * 0.1f;
            float maxX = CameraController.getCameraRight() - CameraController.getCameraWidth() * 0.1f;
            float minYScreen = CameraController.getCameraTop() + CameraController.getCameraHeight() * 0.1f;
            float minY;
            if (warningFlipped) {
                minY = CameraController.getCameraCenterY() + CameraController.getCameraHeight() * 0.2f;
            } else
                minY = minYScreen;
            float maxY = CameraController.getCameraBottom() - CameraController.getCameraHeight() * 0.1f;
            xPos = Utility.clamp(minX, maxX, xPos);

            yPos = Utility.clamp(minY, maxY, yPos);

            indicatorRenderer.skeleton.setPosition(
                    xPos,
                    yPos
            );
            indicatorRenderer.update();
        }
        // The trails are reset once, on the first updated frame, with fixed curve step and minimum
        // segment values, then updated every frame.
        if (!trailInitialized) {
            trailInitialized = true;
            if (trailEffectLeft != null) {
                trailEffectLeft.reset(trailLeftEffect, this);
                trailEffectLeft.curveStep = 0.15f;
                trailEffectLeft.minSegment = 0.009f;
            }
            if (trailEffectRight != null) {
                trailEffectRight.reset(trailRightEffect, this);
                trailEffectRight.curveStep = 0.15f;
                trailEffectRight.minSegment = 0.009f;
            }
        }
        if (trailEffectLeft != null)
            trailEffectLeft.update();

        if (trailEffectRight != null)
            trailEffectRight.update();

    }

    @Override
    public void _deallocateClass() {
        // Trails are released first, then the animation, the skeleton resources and the collision,
        // before the superclass runs its own deallocation.
        if (isDeallocating) return;
        // The bitmap is static, so disposing it here affects every live instance until a
        // constructor reloads it.
        if (rayBitmap != null) rayBitmap.dispose();
        rayBitmap = null;
        if (trailEffectLeft != null) trailEffectLeft.release();
        trailEffectLeft = null;
        if (trailLeftEffect != null) trailLeftEffect.clear();
        trailLeftEffect = null;
        if (trailRightEffect != null) trailRightEffect.clear();
        trailRightEffect = null;
        if (trailEffectRight != null) trailEffectRight.release();
        trailEffectRight = null;
        isDeallocating = true;

        if (animation != null) animation.deallocate();
        animation = null;

        // The enemy owns and disposes its SkeletonResources.
        if (gameScreen != null) gameScreen.dispose();
        gameScreen = null;

        if (positionCopy != null) positionCopy.deallocate();
        positionCopy = null;
        if (collision != null)
            collision.deallocate();
        collision = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onHitResponse(GameEntity entity) {
        super.onHitResponse(entity);
        for (int i = 0; linkedEnemies != null && i < linkedEnemies.length; i++) {
            linkedEnemies[i].onHitResponse(entity);
        }
    }


    @Override
    public void animationChangeEvent(String param) {
        parseAnimToSet(param);
    }


    @Override
    public void animationEvent(int animIdx, float aTime, String aName) {
        if (animIdx == 2) {
            notifyChildrenEvent(aName);
        }
        if (animIdx == 56) {
            isImmune = true;
        } else if (animIdx == 57) {
            isImmune = false;
        }
        if (!aName.contains("trailEffect")) {
            super.animationEvent(animIdx, aTime, aName);
            if (animIdx == 6969)
                animationChangeEvent(aName);
        }
    }


    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        if (showWarningIndicator && rect.id == PolygonMap.paintRect.id)
            return true;
        if (entryState == stateEntryPath && rect.id == PolygonMap.updateRect.id) {
            return true;
        }
        return super.areObjectBoundsInsideRect(rect);
    }


    @Override
    public void delayedUpdate() {

    }

    @Override
    public void applyDamage(GameEntity enemy, float damage) {
        if (!isImmune) {
            if (ignoreDamageFromParent && enemy != null && parent != null && enemy.UID == parent.UID) {

            } else
                super.applyDamage(enemy, damage);
        }
    }

    @Override
    public void updateDefault() {
        if (pathWay != null) {
            moveAlongPath();
        }

        if (targetBones != null) {
            updateAiming();
        }
        // With removeIfNoChildren, the enemy removes itself once its child list exists and is
        // empty.
        if (removeIfNoChildren && childrenList != null && childrenList.size() == 0 && !shouldRemove()) {
            setRemove(true);
        }
        checkOffScreenRemoval();

        if (shakeTimer != null) {
            if (shakeTimer.tickFrame()) {
                playRandomShake();
            }
        }

        checkEntryTrigger();
        if (entryState == stateEntryPath) {
            // The entry skeleton is centred on the camera, so the path plays relative to the view;
            // it stops advancing once HP reaches zero, but the enemy keeps following enemyBone.
            entryRenderer.skeleton.setPosition(CameraController.getCameraCenterX(), CameraController.getCameraCenterY());
            if (currentHP > 0)
                entryRenderer.update();
            position.set(entryBone.getWorldX(), entryBone.getWorldY());
            if (rotateWithParentBone) {
                rotation = entryBone.getRotation();
            } else
                faceVelocity();
            if (!ignoreParentBoneScale) {
                this.setScale(entryBone.getWorldScaleX(), entryBone.getWorldScaleY());
            }
        } else if (entryState == stateParentBone) {
            if (currentHP > 0) {
                // Eases by parentBoneLerp per frame. Within 1 unit on both axes it drops to
                // stateNone, and the pinned branch takes over on the next frame.
                position.x = Utility.lerp(position.x, parentBone.getWorldX(), parentBoneLerp);
                position.y = Utility.lerp(position.y, parentBone.getWorldY(), parentBoneLerp);
                if ((Math.abs(position.x - parentBone.getWorldX()) < 1) && (Math.abs(position.y - parentBone.getWorldY()) < 1)) {

                    entryState = stateNone;
                }
            }
            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }
            // Applied after any parent-rotation copy, so each frame the rotation moves 10% further
            // toward 0.
            rotation = Utility.lerpAngle(rotation, 0, 0.1f);
            rotation = Utility.normalizeAngle360(rotation);
        } else if (parentBone != null && !isIgnoreTimerRunning()) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            } else {
                rotation = Utility.lerpAngle(rotation, 0, 0.1f);
                rotation = Utility.normalizeAngle360(rotation);
            }
            if (!ignoreParentBoneScale) {
                this.setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
            }
        } else if (moveInScreen) {
            moveWithinScreen();
            faceVelocity();
        } else {
            if (isMoving)
                moveAlongVelocity();
            faceVelocity();
        }
        if (targetPlayer) {
            rotation = EnemyUtils.angleToBone(this, targetBoneChaserBullet);
            if (facing == -1) rotation += 180;
        } else if (velocity.x != 0 || velocity.y != 0) {
            // The dash applies the unit velocity from paint times movementSpeed, or times 10 when
            // the speed is 0, every frame. For example, rotation 0 moves x by 10 each frame at
            // speed 0.
            if (!moveInScreen && dashPlayer && velocityLaunched) {
                position.x += velocity.x * (movementSpeed == 0 ? 10 : movementSpeed);
                position.y += velocity.y * (movementSpeed == 0 ? 10 : movementSpeed);
            }
        }

        // When the ignore timer expires, the enemy eases onto the parent bone instead of snapping
        // straight to the pinned branch.
        if (ignoreParentBoneTimer.tickFrame()) {
            entryState = stateParentBone;
            ignoreParentBoneTimer.stop();
        }

        updateAnimation();
        // Untargetable while immune or while ignoring bullets.
        targetable = isImmune ? false : ignoreBullets ? false : true;
        try {
            // Without aiming, the bone named exactly "targetBone" gets the fixed rotation every
            // frame, after the animation update has posed it; a missing bone throws and is caught.
            if (fixedTargetBoneRotation != 0 && !rotateTargetBone) {
                Bone b = animation.spineSkeleton.skeleton.findBone("targetBone");
                b.setRotation(fixedTargetBoneRotation);
            }

        } catch (Exception ignored) {
            if(Game.isVerboseLogging) ignored.printStackTrace();
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // drawing is done in paint
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        //set linked enemies
        if (linkedEnemyNames != null) {
            String[] linkedEnemiesString = linkedEnemyNames.split(",");
            linkedEnemies = new BaseEnemy[linkedEnemiesString.length];
            for (int i = 0; i < linkedEnemiesString.length; i++) {
                String objName = linkedEnemiesString[i];
                linkedEnemies[i] = (BaseEnemy) PolygonMap.entityMap.get(objName);
            }
        }
        String dieBulletSpawner = getProperty("dieBulletSpawnerToActivate");
        if (!dieBulletSpawner.equals("null")) {
            GameError.report(PolygonMap.entityMap.get(dieBulletSpawner));
        }
    }

    @Override
    public void onExternalEvent(int type, GameEntity gameEntity) {
        if (type == 619) {
            showWarningIndicator = true;
            updateMissileIndicator();
        }
        super.onExternalEvent(type, gameEntity);
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchV2, String propertyName, float value) {
        if (propertyName.equalsIgnoreCase("visible")) {
            hide = value == 1 ? false : true;
        } else if (propertyName.equalsIgnoreCase("speed")) {
            movementSpeed = value;
        } else if (propertyName.equalsIgnoreCase("isImmune")) {
            isImmune = value == 1 ? true : false;
        } else if (propertyName.equalsIgnoreCase("takeDamage")) {
            takeDamage(this, value);
        } else if (propertyName.equalsIgnoreCase("explode")) {
            if (hurtEnemyAndPlayer) {
                Bullet bullet = new Bullet();
                bullet.spawnAt(position, animation.getWidth(), animation.getHeight(), "playerExplosion", explosiveDamage, dieVfxType, 1);
            }
            takeDamage(this, 999);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        if (!hide && dashPlayer && !velocityLaunched) {
            rotation = EnemyUtils.angleToBone(this, targetBoneChaserBullet);
            if (facing == -1) rotation += 180;
            velocity.x = Utility.cosDegrees(rotation);
            velocity.y = -Utility.sinDegrees(rotation);
            velocityLaunched = true;
        }
        if (!hide) {
            positionCopy.x = position.x;
            positionCopy.y = position.y;
            // Parallax moves only the drawn skeleton, not the entity position. With factor -0.5,
            // camera centre x 1000 and position 600, dx = 400 * -0.5 = -200, so the skeleton is
            // drawn at 400.
            float dx = (CameraController.getCameraCenterX() - positionCopy.x) * (lockX ? 0 : parallaxFactor);
            float dy = (CameraController.getCameraCenterY() - positionCopy.y) * (lockY ? 0 : parallaxFactor);
            animation.spineSkeleton.skeleton.setX(positionCopy.x + dx);
            animation.spineSkeleton.skeleton.setY(positionCopy.y + dy);
            drawWithWarning(spriteBatch, cameraPoint);

            drawBounds(spriteBatch, cameraPoint);
            if (pathWay != null) {
                pathWay.drawDebug(spriteBatch, cameraPoint);
            }
        }

        // The trails are registered with the trail manager every paint while they exist, even when
        // the enemy is hidden; paintTrail then decides whether to draw them.
        if ((trailEffectLeft != null || trailEffectRight != null)) {
            TrailManager.getInstance().addTrail(this);
        }
        if (Debug.isDebug) {
            if (killAllEnemiesOnDie) {
                Bitmap.drawCircle(spriteBatch, new Vector2(position.x, position.y), enemyDestroyRadius, 5, 200, 255, 255, 255, 255);
            }
        }
        if (Debug.showEntityProperties) {
            entityProperiesDebug.add("hurtEnemiesAndPlayer: " + hurtEnemyAndPlayer);
        }
    }

    @Override
    public void paintTrail(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (trailEnabled) {
            if (trailEffectLeft != null)
                trailEffectLeft.render(polygonSpriteBatch, cameraPoint);
            if (trailEffectRight != null)
                trailEffectRight.render(polygonSpriteBatch, cameraPoint);
        }
    }

    @Override
    public void parseAnimToSet(String animToSet) {
        String[] tokenizedParams = animToSet.split("\\*");
        animation.setAnimation(PlatformService.stringToId(tokenizedParams[0]), true, Integer.parseInt(tokenizedParams[1]));
        if (animToSet.contains("entry")) {
            animation.update();
            animation.update();
        }
    }

    @Override
    public void updateFlash() {
        if (flashCooldown.advance(deltaTime)) {
            flashCooldown.stop();
        }
        updateTint();
        if (flashTimer.advance(deltaTime)) {
            flashTimer.stop();
            if (entityMapInfo != null && entityMapInfo.tintColor != null) {
                tintColor.set(
                        entityMapInfo.tintColor[0],
                        entityMapInfo.tintColor[1],
                        entityMapInfo.tintColor[2],
                        entityMapInfo.tintColor[3]);
            } else {
                tintColor.set(1, 1, 1, 1);
            }
            flashCooldown.start();
        }
    }


    @Override
    public void resetEntity() {
    }


    @Override
    public void die() {
        if (killAllEnemiesOnDie) {
            ArrayList gameObjects = PolygonMap.getInstance().gameObjectList;
            for (int i = 0; i < gameObjects.size(); i++) {
                GameEntity gameObject = (GameEntity) gameObjects.get(i);
                CustomAnimEnemy en;
                if (gameObject instanceof CustomAnimEnemy && !(((CustomAnimEnemy) gameObject).isBoss)) {
                    en = (CustomAnimEnemy) gameObject;
                    if (Utility.pointDistance(position, en.position) <= enemyDestroyRadius) {
                        en.applyDamage(this, 999);
                    }
                }
            }
        }
        if (isBoss) {
            MusicManager.disposeTrack();
            SoundManager.stopAll();
            collision.setLayer("ignoreCollisions");
        }

        trailEnabled = false;
        if (!Utility.entityOverlapsRect(this, PolygonMap.paintRect)) {
            this.trailEnabled = false;
            setRemove(true);
            return;
        }


        if (dieAnimIds != null) {
            if (resetRotationOnDie) rotation = 0;
            // A random death animation plays, and its completion reaches onStateComplete, which
            // plays the exit animation or removes the enemy.
            int animIdx = dieAnimIds[PlatformService.randomIndex(dieAnimIds.length)];
            animation.setAnimation(animIdx, false, 1);
            jitterRandomly();
            healthBar = null;
            if (canGivePowerUp) {
                givePowerUp();
            }

            // With removeBulletSpawnerOnDie, children whose ID is 353 are marked for removal.
            if (childrenList != null && removeBulletSpawnerOnDie) {
                Iterator it = childrenList.iterator();
                while (it.hasNext()) {
                    GameEntity g = (GameEntity) it.next();
                    if (g.ID == 353) {
                        g.setRemove(true);
                    }
                }
            }
        } else {
            this.trailEnabled = false;
            setRemove(true);
        }
    }

    /**
     * Format is "boneA-boneB,effectName,int,int": the third field goes to trailParam2 and the
     * fourth to trailParam1. "fireTrail" only enables trailEnabled and creates no renderers. Other
     * effects need exactly two bone names and get one renderer per bone.
     */
    public final void initTrailEffect(String string) {
        if (string != null) {
            trailEnabled = true;
            String[] split = string.split(",");
            String[] boneNames = split[0].split("-");
            trailEffectName = split[1];
            trailParam2 = Integer.parseInt(split[2]);
            trailParam1 = Integer.parseInt(split[3]);
            if (!trailEffectName.equals("fireTrail")) {
                if (boneNames.length != 2) return;
                trailEffectLeft = new TrailRenderer();
                trailEffectRight = new TrailRenderer();
                trailLeftEffect = new TrailConfig(trailEffectName, this, 3, 0, animation.spineSkeleton.skeleton.findBone(boneNames[0]), 6, 150);
                trailRightEffect = new TrailConfig(trailEffectName, this, 3, 0, animation.spineSkeleton.skeleton.findBone(boneNames[1]), 6, 150);
                trailEffectLeft.reset(trailLeftEffect, this);
                trailEffectRight.reset(trailRightEffect, this);
            }
        }
    }

    @Override
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public final void notifyChildrenEvent(String names) {

        if (names == null) return;
        String[] nameList = names.split(",");
        if (childrenList != null && childrenList.size() > 0) {
            for (int i = 0; i < childrenList.size(); i++) {
                GameEntity child = (GameEntity) childrenList.get(i);
                for (int j = 0; j < nameList.length; j++) {
                    String name = nameList[j];
                    String parent = child.entityMapInfo.attributes.get("parentBone");
                    if (parent != null && parent.equals(name)) {
                        child.onExternalEvent(619, this);
                    }
                }
            }
        }
    }


    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.setFlipX(facing == -1);
        animation.update();
        if (collision != null)
            collision.update();
        updateFlash();
    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRot,
                                 float blendFactorX, float blendFactorY) {

        // Old values are saved before moving, so faceVelocity later sees this frame's
        // displacement.
        saveOldParameters();

        position.x += deltaX;
        position.y += deltaY;

        // The translated position is combined with the parent's position through the blend
        // factors; adding the difference to the position is the same as assigning the combined
        // value.
        float newPositionX = Utility.rotateXWithSinCos(parent.position.x, parent.position.y,
                position.x, position.y, blendFactorX, blendFactorY);
        float newPositionY = Utility.combineCoordinateY(parent.position.x, parent.position.y,
                position.x, position.y, blendFactorX, blendFactorY);

        float dX = newPositionX - position.x;
        float dY = newPositionY - position.y;

        position.x = position.x + dX;
        position.y = position.y + dY;


        rotation += deltaRot;

        // The grid cell is refreshed only when the map exists, and children are updated after this
        // enemy has moved.
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().updateGridCell(this);
        }


        updateChildren();
    }

    @Override
    public void updateObjectBounds() {

        if (collision != null) {
            left = collision.getLeft() - 20f;
            right = collision.getRight() + 20f;
            top = collision.getTop() - 20f;
            bottom = collision.getBottom() + 20f;
        } else if (animation != null) {
            left = position.x - animation.getWidth() / 2 - 20f;
            right = position.x + animation.getWidth() / 2 + 20f;
            top = position.y - animation.getHeight() / 2 - 20f;
            bottom = position.y + animation.getHeight() / 2 + 20f;
        }
    }

    /**
     * Format is "completedAnim,nextSpec" entries joined by pipes. With "attack,idle*1",
     * parseAnimToSet("idle*1") runs when attack completes.
     */
    public final void parseAnimMappings(String param) {
        if (param == null) return;
        String[] parts = param.split("\\|");
        animIds = new int[parts.length];
        animNames = new String[parts.length];

        for (int i = 0; i < parts.length; i++) {
            String[] mapping = parts[i].split(",");
            animIds[i] = PlatformService.stringToId(mapping[0]);
            animNames[i] = mapping[1];
        }
    }

    @Override
    public void vfxCreated(VfxInfo vfxInfo) {
        if (vfxInfo != null)
            vfxInfo.boundsMultiplier = vfxBoundsMultiplier;
    }


    /**
     * hitCooldown serves as a grace period after spawning. After the first on-screen frame,
     * leaving the remove rect removes the enemy, but a child stays while its parent still overlaps
     * that rect.
     */
    public final void checkOffScreenRemoval() {
        if (hitCooldown.tickFrame()) hitCooldown.stop();
        if (!wasOnScreen && super.areObjectBoundsInsideRect(PolygonMap.paintRect) && !hitCooldown.isRunning()) {
            wasOnScreen = true;
        }
        if (wasOnScreen && !Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect)) {
            if (parent != null) {
                if (!Utility.entityOverlapsRect(parent, PolygonMap.objectRemoveRect)) {
                    this.trailEnabled = false;
                    setRemove(true);
                }
            } else {
                this.trailEnabled = false;
                setRemove(true);
            }
        }
    }

    /**
     * The limits are fractions of the camera size: with camera x 0, width 1000 and left and right
     * limits 0.1, X bounces at 100 and 900. Each branch points the target component back inside,
     * so repeating it while still outside changes nothing.
     */
    public final void bounceOffScreenLimits() {
        float maxXPos = CameraController.getCameraRight() - (CameraController.getCameraWidth() * moveInScreenRightLimit);
        float minXPos = CameraController.getCameraX() + (CameraController.getCameraWidth() * moveInScreenLeftLimit);
        float minYPos = CameraController.getCameraY() + (CameraController.getCameraHeight() * moveInScreenTopLimit);
        float maxYPos = CameraController.getCameraBottom() - (CameraController.getCameraHeight() * moveInScreenBottomLimit);
        if (position.x > maxXPos && (!bouncedOnLimit || targetVelocity.x > 0)) {
            targetVelocity.x = -Math.abs(targetVelocity.x);
            bouncedOnLimit = false;
        } else if (position.x < minXPos && (!bouncedOnLimit || targetVelocity.x < 0)) {
            targetVelocity.x = Math.abs(targetVelocity.x);
            bouncedOnLimit = false;
        }
        if (position.y > maxYPos && (!bouncedOnLimit || targetVelocity.y > 0)) {
            targetVelocity.y = -Math.abs(targetVelocity.y);
            bouncedOnLimit = false;
        } else if (position.y < minYPos && (!bouncedOnLimit || targetVelocity.y < 0)) {
            targetVelocity.y = Math.abs(targetVelocity.y);
            bouncedOnLimit = false;
        }
    }

    public final void playRandomShake() {
        int animIdx = animIndices[PlatformService.randomIndex(animIndices.length)];
    }

    public void updateMissileIndicator() {
        // A null loop count loops the indicator animation forever; otherwise the count is parsed
        // as an integer, which throws on non-numeric text.
        if (showWarningIndicator) {
            if (warningLoopCount == null) indicatorRenderer.setAnimationNameLoop("missileIndicator", true);
            else indicatorRenderer.setAnimationName("missileIndicator", Integer.parseInt(warningLoopCount));
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 g, String propertyName, String value) {
        if (propertyName.equalsIgnoreCase("visible")) {
            hide = !value.equalsIgnoreCase("true");
        } else if (propertyName.equalsIgnoreCase("defaultAnim")) {
            entityMapInfo.attributes.put("animToSet", value);
        } else if (propertyName.equals("animToSet")) {
            if (isDieAnim(animation.currentAnimation)) return;
            parseAnimToSet(value);
        } else if (propertyName.equalsIgnoreCase("isImmune")) {
            isImmune = Boolean.parseBoolean(value);
        } else if (propertyName.equalsIgnoreCase("ignoreBullets")) {
            ignoreBullets = Boolean.parseBoolean(value);
        } else if (propertyName.equalsIgnoreCase("explode")) {
            takeDamage(this, 999);
        }
    }

    /**
     * One segment of a velocity schedule: the target velocity and lerp factor to apply, and how
     * long to wait before the next segment.
     */
    public class VelocityKeyframe {
        public float velocityDuration;
        public float velocityX;
        public float velocityY;
        public float velocityLerp;
    }
}
