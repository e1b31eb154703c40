/*
 * Base class for the game's entities: it holds the transform, the parent/child hierarchy, HP and
 * health bar, sound volume, draw order, path state and cinematic state, and it turns Spine
 * animation events into spawned VFX, switch activations and animation changes. A map entity is
 * built from a SpawnerConfig whose attributes set tint, parent name, health bar, path type,
 * volume, cinematic mode and spawn flags, and resetEntityVariables later reapplies the same
 * settings from storedEntityMapInfo. Once every map object exists, createdAllObjects resolves
 * switch links, the parent bone and the foot bone by name. Each frame updateEntity saves the old
 * transform and runs either update or the cinematic path, with delayedUpdate every N frames. It
 * then pushes the position and rotation change to the children and recomputes draw order from the
 * bottom edge. destroy ends the VFX spawned from Spine events, stops sounds, notifies lifecycle
 * listeners and leaves every cinematic it was registered with.
 */
package com.taltavik.gamemanager;
import com.taltavik.debug.GameError;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.HpBar;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TrailFactory;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXSpec;
import com.taltavik.newgameproject.VfxInfo;
import com.taltavik.newgameproject.Wave;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineEventData;
import com.taltavik.platform.SpineSkeleton;

/**
 * Implements both listener interfaces so that Spine skeleton callbacks and particle-engine
 * callbacks arrive at the entity directly and are routed to the overridable hooks below.
 */
public abstract class GameEntity implements com.taltavik.platform.AnimationEventListener, com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener {
    /**
     * Values for cinematicUpdateType; the default of -1 matches neither branch of
     * cinematicUpdateEntity, so only the timeline manager itself is updated during a cinematic.
     */
    public static final int CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION = 0;
    public static final int CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC = 1;
    /**
     * Shared counter read and increased by one as each instance initialises its UID field, so
     * every entity created in a run gets a distinct UID, which initDrawOrder and setDrawOrder use
     * as a tie-breaker.
     */
    private static int nextUID;
    public int ID;
    public final int UID = nextUID++;
    /**
     * Boxed once at construction, so the UID can be handed where an Integer is expected without
     * boxing it again.
     */
    public Integer UIDInteger = UID;
    public GameEntity gameObject;
    public app.enemy.BaseEnemy enemy;
    public int type;
    public float volume = 1.0f;
    public float xpMultiplier = 1.0f;
    /**
     * Overwritten every updateEntity by setDrawOrderAccToBottom, which derives it from
     * baseDrawOrder plus the bottom edge.
     */
    public float drawOrder;
    /**
     * Snapshot of drawOrder taken in createdAllObjects; the per-frame depth sort adds to this
     * value instead of accumulating on drawOrder.
     */
    public float baseDrawOrder;
    public DictionaryKeyValue soundIDInstanceTable = new DictionaryKeyValue();
    public DictionaryKeyValue ALLsoundIDInstanceTable = new DictionaryKeyValue();
    public Animation animation;
    public boolean ignoreGUIListFlagAfterAdding;
    public String[] spawnPointsFromWave;
    public Wave parentWave;
    public boolean lastFrameUpdated;
    public boolean enemyNotNormalSpawn;
    public com.taltavik.newgameproject.bullets.Bullet bullet;
    public Point position = new Point();
    public Point velocity = new Point();
    public com.taltavik.gamemanager.collisions.Collision collision;
    public float movementSpeed;
    public boolean shouldSnapOnEdgeVertex;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float scaleZ = 1.0f;
    public float rotation = 0.0f;
    public Point setUpRotation;
    public float left;
    public float top;
    public float right;
    public float bottom;
    /**
     * Multiplier for path movement in followPathWay; setDeltaTime also passes it to the Spine time
     * scale, and it starts at 1.
     */
    public float deltaTime;
    public GameEntity[] tutsEntitiesToDraw;
    public ArrayList entityProperiesDebug;
    public ArrayList<com.taltavik.Pathfinding.NodeV2> currentPathV2;
    public collision.ColliderShape belowCollisionPoly;
    public collision.ColliderShape aboveCollisionPoly;
    public collision.ColliderShape sideCollisionPoly;
    public boolean isOnGround;
    public boolean isGUIEntity;
    public int pathType = 0;
    public boolean targetable;
    public boolean moveWithPlayer;
    public boolean canGivePowerUp;
    public boolean isEnemy;
    public boolean isInDecoList;
    public boolean isInsideSoundRect;
    public Color tintColor;
    public boolean hide;
    public boolean hideUpdateAndPaint;
    public boolean isClickable;
    public boolean isAcidBody;
    public boolean keepAlive;
    public ArrayList listenerList = new ArrayList();
    public boolean isDrone;
    public boolean isPlatform;
    public boolean isAdditiveAnim;
    public SpawnerConfig entityMapInfo;
    public SpawnerConfig storedEntityMapInfo;
    /**
     * The constructors set this through setParentInvalid, so it is not null after construction;
     * the hierarchy code treats a parent whose ID is -1 as no parent.
     */
    public GameEntity parent;
    public Bone parentBone;
    public String parentNameFromMap;
    /**
     * Created lazily by addChild together with childrenName, and the two lists are kept in step:
     * each add or removeChild touches both.
     */
    public ArrayList childrenList;
    public ArrayList childrenName;
    /**
     * Key from the switchToActivate attribute mapped to the Switch_v2 that an animation event with
     * that key activates.
     */
    public DictionaryKeyValue switchesToActivateOnAnimEvent;
    public float prevKeyFrameVolume = 1.0f;
    public int randomlyPickedSoundIndex = -1;
    public int framesToSkip = 0;
    public int[] cellID;
    /**
     * Transform snapshot from saveOldParameters; updateChildren compares the current transform
     * with it to get the per-frame delta passed to children.
     */
    public float oldX;
    public float oldY;
    public float oldRotation;
    public float damage;
    public PathWay pathWay;
    public boolean doesShockDamage;
    public boolean killBulletsOnDie;
    public float currentHP;
    public float maxHP;
    public HpBar healthBar;
    public Bone feetBone;
    public Bone targetBoneChaserBullet;
    public boolean isSelected;
    public boolean isBullet;
    public boolean isDisabled;
    /**
     * Non-null only while a cinematic is playing on this entity: set in onCinematicStarted and
     * cleared on finish or on removal from timelines.
     */
    public EntityTimeLineManager currentEntityTimeLineManager;
    public Slot slotParent;
    /**
     * Keyed by the cinematic ID given to addCinematicData; onCinematicStarted looks entries up
     * with the cinematic's getUID(), so the IDs registered must be those UIDs.
     */
    public DictionaryKeyValue entityTimeLineManagerCollection = new DictionaryKeyValue();
    public Point setUpScale;
    public String name;
    public float maxVolume = 1.0f;
    public boolean isGlobalEntity;
    public float damageTakenMultiplier = 1.0f;
    public boolean isCinematicPlaying;
    public boolean showWarningLine;
    public boolean drawOnGuiLayer;
    public boolean doesEnvironmentalDamage;
    public boolean FollowPlayerX;
    public float FollowPlayerXLerp;
    public boolean SpawnAtPlayerX;
    public boolean SpawnAtPlayerY;
    public int order_in_wave;
    /**
     * Guard for _deallocateClass: parent and child deallocate each other, and this flag makes a
     * nested call on an object already being deallocated return at once.
     */
    boolean blockDeallocation = false;
    /**
     * Set when any VFX is spawned from a Spine event; from then on, events whose loop mode is
     * negative spawn nothing, and nothing in this class clears it.
     */
    private boolean AfterDieVFXTriggered;
    private boolean useVolumeScaling;
    private int cinematicUpdateType = -1;
    private boolean remove;
    /**
     * delayedUpdate runs once every this many updateEntity calls; 1 means every call.
     */
    private int delayedUpdateFactor = 1;
    public int updateCounter;
    private boolean createVFXFromSpine;
    public boolean showTimelineVFX;
    /**
     * Latest VFX spawned from Spine events, keyed "effectPath/boneName", so a repeat spawn or a
     * stop event for the same effect and bone can find and end the previous one.
     */
    private DictionaryKeyValue vfxFromSpineEventsTable;

    /** An entity made without map info (pooled effects and the like), known by its ID. */
    public GameEntity(int id) {
        // Runs the no-argument constructor first so the default points, tint and tables exist
        // before the ID is set.
        this();
        ID = id;
    }

    /** A map entity of the given type ID. */
    public GameEntity(int id, SpawnerConfig entityMapInfo) {
        // Delegates to the config constructor, which parses all map attributes; the ID is assigned
        // last.
        this(entityMapInfo);
        ID = id;
    }

    public GameEntity(SpawnerConfig entityMapInfo) {
        this();
        this.entityMapInfo = entityMapInfo;
        // Any exception from building the draw order is swallowed, leaving drawOrder at 0, and is
        // printed only with verbose logging on.
        try {
            initDrawOrder();
        } catch (Exception e) {
            if (Game.isVerboseLogging) e.printStackTrace();
        }
        // Keeps the same config object as the reset source; resetEntityVariables copies it back
        // into entityMapInfo and reapplies it.
        storedEntityMapInfo = entityMapInfo;
        name = entityMapInfo.name;
        setPosition(entityMapInfo.position);
        // Only the third component of the map rotation is used as the 2D rotation.
        rotation = entityMapInfo.rotation[2];
        setScale(entityMapInfo.scale[0], entityMapInfo.scale[1]);

        // Overrides only the Y scale; X keeps the value just set from the config scale.
        if (entityMapInfo.attributes.containsKey("steamScaleY")) {
            setScale(getScaleX(), Float.parseFloat(entityMapInfo.attributes.get("steamScaleY")));
        }

        // Replaces the velocity point made at field initialisation with a new zero vector.
        this.velocity = new Point(0, 0);
        damageTakenMultiplier = 1.0f;
        setTintFromMapInfo(entityMapInfo);
        setParentName(entityMapInfo.attributes);
        // Called after setPosition so the health bar is handed the position point that the entity
        // now uses.
        healthBar = getHealthBar(entityMapInfo);

        setPathFromMapInfo(entityMapInfo);

        setVolumeAttribute(entityMapInfo);
        setCinematicUpdateType(entityMapInfo);
        setSpawnPosition(entityMapInfo);
        setFollowPlayerX(entityMapInfo);
        // True only when dataMap exists and its isGUIEntity value equals "true" ignoring case; a
        // missing key reads as "false".
        isGUIEntity = entityMapInfo.dataMap != null && ((String) entityMapInfo.dataMap.getOrDefault("isGUIEntity", "false")).equalsIgnoreCase("true");

        // Only the presence of the key matters, not its value; the entity is flagged for removal
        // straight away.
        if (entityMapInfo.attributes.containsKey("removeForSteam"))
            setRemove(true);

        if (entityMapInfo.attributes.containsKey("givePowerUp"))
            canGivePowerUp = true;

    }

    public GameEntity() {
        // Gives every entity a parent object from the start, so hierarchy code can read parent.ID
        // without a null check.
        setParentInvalid();
        setUpScale = new Point(1.0f, 1.0f, 1.0f);
        setUpRotation = new Point();
        tintColor = new Color(1.0f, 1.0f, 1.0f, 1.0f);
        vfxFromSpineEventsTable = new DictionaryKeyValue();
        switchesToActivateOnAnimEvent = new DictionaryKeyValue();
        deltaTime = 1.0f;
        entityProperiesDebug = new ArrayList();
        useVolumeScaling = true;
        createVFXFromSpine = true;
        // Timeline VFX are shown by default; callers switch them off through
        // showTimelineVFX(false).
        showTimelineVFX(true);
        currentPathV2 = new ArrayList();
    }

    public static void downScaleTexture(Bitmap bitmap) {

    }

    /**
     * Resizes the bitmap's sprite by the factor only once, since isScaled then blocks later calls;
     * sizes come from the bitmap's own width and height.
     */
    public static void downScaleTexture(Bitmap bitmap, float scale) {
        if (!bitmap.isScaled) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float twoThirdsWidth = 2.0f * width / 3.0f;
            // offset only when two thirds of the width is not a whole number
            bitmap.pixelOffset = twoThirdsWidth % (int) twoThirdsWidth != 0.0f ? 0.4f : 0.0f;
            bitmap.sprite.setSize(width * scale, height * scale);
            bitmap.isScaled = true;
        }
    }

    /**
     * Linear falloff that is 1 at the near distance and 0 at the far one, then passed to
     * Utility.clamp with bounds 0 and 1; example: near 100, far 500, distance 300 gives 1 -
     * 200/400 = 0.5.
     */
    public static float getVolumeFactor(float minVolumeRecChageDis, float maxVolumeRecChangeDis, float cameraDisToX) {
        float linear = 1 - ((cameraDisToX - minVolumeRecChageDis) / (maxVolumeRecChangeDis - minVolumeRecChageDis));
        return Utility.clamp(0, 1, linear);
    }

    public static void upScaleTexture(Bitmap bitmap) {
        // Acts only for map type 101; the doubling goes through downScaleTexture, so it is also
        // skipped for a bitmap already marked isScaled.
        if (PolygonMap.getInstance().mapType != 101) return;

        downScaleTexture(bitmap, 2f);
    }

    /**
     * Releases owned data and recursively deallocates the linked game object, enemy, parent,
     * children and parent wave, nulling each reference.
     */
    public void _deallocateClass() {

        if (blockDeallocation) {

            return;

        }

        // Set before any recursive call, so when a child deallocates its parent and the parent
        // walks back to the children, the call on this object returns at once.
        blockDeallocation = true;

        if (entityMapInfo != null)
            entityMapInfo.dispose();
        entityMapInfo = null;
        if (storedEntityMapInfo != null)
            storedEntityMapInfo.dispose();
        storedEntityMapInfo = null;
        if (switchesToActivateOnAnimEvent != null) {

            Iterator i = switchesToActivateOnAnimEvent.keys();
            while (i.hasNext()) {
                if (switchesToActivateOnAnimEvent.get(i.next()) != null) {
                    ((Switch_v2) switchesToActivateOnAnimEvent.get(i.next()))._deallocateClass();
                }
            }
            switchesToActivateOnAnimEvent.clear();

        }
        switchesToActivateOnAnimEvent = null;

        if (gameObject != null) {
            gameObject._deallocateClass();
        }
        gameObject = null;
        if (position != null)
            position.deallocate();
        position = null;
        if (velocity != null)
            velocity.deallocate();
        velocity = null;
        if (enemy != null)
            enemy._deallocateClass();
        enemy = null;

        tintColor = null;

        if (pathWay != null) {
            pathWay.deallocate();
        }

        pathWay = null;

        // Deallocation spreads upward too, so deallocating one node of a hierarchy reaches the
        // parent and, through it, the siblings.
        if (parent != null) {
            parent._deallocateClass();
        }

        parent = null;

        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                if (childrenList.get(i) != null) {
                    ((GameEntity) childrenList.get(i))._deallocateClass();
                }
            }
            childrenList.clear();
        }

        childrenList = null;

        if (childrenName != null) {
            childrenName.clear();
        }
        childrenName = null;

        cellID = null;

        if (listenerList != null) {
            listenerList.clear();
        }

        listenerList = null;

        if (currentEntityTimeLineManager != null) {
            currentEntityTimeLineManager.deallocate();
        }

        currentEntityTimeLineManager = null;

        if (setUpRotation != null) {
            setUpRotation.deallocate();
        }
        setUpRotation = null;

        if (setUpScale != null) {
            setUpScale.deallocate();
        }
        setUpScale = null;

        spawnPointsFromWave = null;

        if (parentWave != null) {
            parentWave._deallocateClass();
        }
        parentWave = null;

        targetBoneChaserBullet = null;

        if (healthBar != null) {

            healthBar.dispose();

        }

        healthBar = null;

        // Cleared at the end, so the flag only blocks re-entry while this call is running.
        blockDeallocation = false;

    }

    public static void _deallocateStatic() {
    }

    public void addChild(GameEntity child) {

        // Refuses a child that is already above this entity in the parent chain, since adding it
        // would make a cycle.
        if (isAncestor(child))
            return;

        if (childrenList == null) {
            childrenList = new ArrayList();
            childrenName = new ArrayList();
        }

        // A child with a real parent is detached first, so it is never listed under two parents.
        if (child.parent != null && child.parent.ID != -1) {
            child.breakFromParent();
        }

        childrenList.add(child);
        // The name list mirrors the entity list; removeChild removes the child's name the same
        // way.
        childrenName.add(child.name);
        child.parent = this;

    }

    public void addChildren(ArrayList children) {
        for (int i = 0; i < children.size(); i++)
            addChild((GameEntity) children.get(i));
    }

    /**
     * Binds the manager to this entity before storing it, so the manager can drive this entity
     * once onCinematicStarted selects it.
     */
    public void addCinematicData(int cinematicID, EntityTimeLineManager timeLineManager) {
        timeLineManager.setEntity(this);
        entityTimeLineManagerCollection.put(cinematicID, timeLineManager);
    }

    public void addSlotChild(Slot slot, GameEntity child) {
        // Registers the child with the Spine slot, and the recorded slotParent makes paintEntity
        // skip painting it directly and lets disconnectFromSlotParent undo the link.
        SpineSkeleton.addSlotChild(slot, child);
        child.slotParent = slot;
    }

    public abstract void animationEvent(int trackIndex, float value, String name);

    public void animationChangeEvent(String stringName) {
        parseAnimToSet(stringName);
    }

    @Override
    public void animationInterruptedOfSkeleton(int animIndex, int animIndex2) {
    }

    /**
     * Each Spine event is offered in turn to the VFX spawner, the value handler, switch
     * activation, the bullet-spawner hook and the trail lookup, then goes either to an animation
     * change or to the subclass's animationEvent.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float intValue, String stringValue) {
        spawnVFXFromSpineEvent(trackIndex, intValue, stringValue);

        onSpineEventValue(intValue, stringValue);

        // A substring test: any event string containing "switchEvent" is split on commas, and the
        // second field names the switch.
        if (stringValue.contains("switchEvent")) {

            activateSwitchOnAnimEvent(stringValue);

        }
        if (stringValue.contains("bulletSpawnerEvent"))
            onBulletSpawnerEvent(stringValue);

        // On track 75, the event string is turned into a key, and the matching
        // TrailFactory.trailMap entry is passed to GameError.report.
        if (trackIndex == 75 && TrailFactory.trailMap != null) {
            int key = PlatformService.stringToKey(stringValue);
            GameError.report(TrailFactory.trailMap.get(key));
        }
        // Track 6969 treats the string as an animation to set, and such events do not reach
        // animationEvent.
        if (trackIndex == 6969) {
            animationChangeEvent(stringValue);
        } else {
            animationEvent(trackIndex, intValue, stringValue);
        }
    }

    public abstract void animationStateComplete(int animIndex);

    @Override
    public void animationStateCompleteOfSkeleton(int animIndex) {
        animationStateComplete(animIndex);
    }

    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        // Caches the result for sound code; the base areObjectBoundsInsideRect returns true, so
        // base entities always count as inside.
        isInsideSoundRect = areObjectBoundsInsideRect(rect);
        return isInsideSoundRect;
    }

    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    public boolean areaBoundsInside(GameEntity gameObject) {
        // Strict overlap test with y growing downward; touching edges do not count. Example: this
        // spans top 0 to bottom 10 and the other spans 10 to 20, so 10 > 10 fails and the result
        // is false.
        return (top < gameObject.bottom && bottom > gameObject.top && left < gameObject.right && right > gameObject.left);
    }

    public void assignPath(PathWay pathWay) {
        // Works on a new PathWay built from the given one, attaches it with index -1, marks this
        // entity as owner and then calls the onPathCreate hook.
        PathWay copy = new PathWay(pathWay);
        this.pathWay = copy;
        copy.attach(this, -1);
        this.pathWay.owner = this;
        onPathCreate(this.pathWay);
    }

    public void breakFromParent() {
        // The bone link is cleared first; parent.removeChild then drops this from the parent's
        // lists and resets this entity's parent to the invalid entity.
        parentBone = null;
        parent.removeChild(this);
    }

    public void callDelayedUpdateEvery(int factor) {
        delayedUpdateFactor = factor;
    }

    /**
     * Path types are 0 loop, 1 ping-pong and 2 once, as mapped in setPathFromMapInfo; the path is
     * reset only when the previous type was 2.
     */
    public void changePathType(int newType) {
        int prevType = pathType;
        pathType = newType;
        if (prevType == 2) {
            pathWay.resetPath();
        }
    }

    public void cinematicReversed(Cinematic cinematicTimeLine) {
    }

    /**
     * updateBeforeCinematicTimeLineUpdate runs even with no manager, but the timeline update, the
     * mode-specific work and the after hook need currentEntityTimeLineManager.
     */
    public final void cinematicUpdateEntity() {
        updateBeforeCinematicTimeLineUpdate();
        if (currentEntityTimeLineManager != null) {
            currentEntityTimeLineManager.update();
            // Mode 0 advances only the animation and the game object's collision, without calling
            // update; mode 1 runs the full update after the timeline; -1 runs neither.
            if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION) {
                if (animation != null) {
                    animation.update();
                }
                if (gameObject != null && gameObject.collision != null) {
                    gameObject.collision.update();
                }
            } else if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC) {
                update();
            }
            updateAfterCinematicTimeLineUpdate();
        }
    }

    public void cachePaint(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public final void create() {
        // The subclass finishes creating before listeners are told, so onEntityCreated sees a
        // fully created entity.
        onCreate();
        notifyListenersCreated();
    }

    public void checkForPowerUp() {
    }

    public void givePowerUp() {

    }

    public final void refreshHealthBar() {

        // Requires a health bar; callers check healthBar for null before calling.
        healthBar.onStateChanged();
    }

    public void createBubblesObj() {
    }

    public void createParachuteObject() {
        // A missing attribute parses as 0, and 0 means the value is not copied to the parachute,
        // which then keeps its own defaults.
        float parachuteGravity = Float.parseFloat(entityMapInfo.attributes.getOrDefault("parachuteGravity", "0"));
        float pmax = Float.parseFloat(entityMapInfo.attributes.getOrDefault("parachuteMaxDownwardVelocity", "0"));

        // The parachute config is built from this entity's config before the parent attribute
        // below is pointed at the parachute's name.
        SpawnerConfig parachuteData = new SpawnerConfig(entityMapInfo);
        // The name is "parachute." followed by a number from PlatformService.randomInt(111, 555).
        parachuteData.name = "parachute." + PlatformService.randomInt(111, 555);
        entityMapInfo.attributes.put("parent", parachuteData.name);

        // The parachute records this entity's name as activeWithChild and drops any parent
        // attribute of its own.
        parachuteData.attributes.put("activeWithChild", entityMapInfo.name);
        parachuteData.attributes.remove("parent");

        if (parachuteGravity != 0)
            parachuteData.attributes.put("gravity", parachuteGravity + "");
        if (pmax != 0)
            parachuteData.attributes.put("maxDownwardVelocity", pmax + "");

        // Placed at this entity's position with a depth one below this entity's draw order.
        parachuteData.position = new float[]{position.x, position.y, drawOrder - 1};

        GameEntity parachute = new Parachute(parachuteData);

        // This entity becomes the parachute's child, so the parachute's movement carries it
        // through updateChildren.
        parachute.addChild(this);
        parachute.gameObject = null;

        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), parachute, entityMapInfo.name, entityMapInfo.attributes);
    }

    /**
     * Runs after all map entities exist, because switch links, the parent bone and the tutorial
     * list are looked up by name; baseDrawOrder is taken first so later per-frame depth sorting
     * starts from the load-time value.
     */
    public final void createdAllObjects() {
        baseDrawOrder = drawOrder;
        onCreatedAllObjects();
        parseSwitchesToActivate();
        onCreatedAllObjectsHook();
        findParentBone();
        updateObjectBounds();
        searchForFootBone();
    }

    public void createdAllObjects2() {
        onCreatedAllObjects2();
    }

    public void deallocate() {

    }

    public final void deallocateEntity() {
        // Subclass cleanup, then game-object cleanup, then EventSink.dispatch(this, null, false),
        // in that order.
        deallocate();
        deallocateGameObject();
        EventSink.dispatch(this, null, false);
    }

    public void drawBounds(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
    }

    public void drawBoundsWithParallax(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
    }

    public void deallocateGameObject() {
    }

    public final void destroy() {
        // The slot link is cut before the hooks run, so the Spine slot stops holding this entity.
        disconnectFromSlotParent();
        onDestroyHook();
        Iterator it = vfxFromSpineEventsTable.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            GameEntity gameObject = (GameEntity) vfxFromSpineEventsTable.get(key);
            // VFX spawned from Spine events are ended by kind: ID 354 is treated as VfxInfo and
            // stopped and refreshed, ID 433 is treated as SpriteVFX and removed only when it loops
            // endlessly (loopCount -1), and any other is flagged for removal.
            if (gameObject.ID == 354) {
                VfxInfo vfxInfo = (VfxInfo) gameObject;
                vfxInfo.stopEffect();
                vfxInfo.refresh();
            } else if (gameObject.ID == 433) {
                SpriteVFX spriteVFX = (SpriteVFX) gameObject;
                if (spriteVFX.loopCount == -1) spriteVFX.setRemove(true);
            } else {
                gameObject.setRemove(true);
            }

        }
        // After the VFX, Spine sounds stop, then onDestroy, the listener notice that empties
        // listenerList, and removal from every registered cinematic.
        stopSpineSounds();

        onDestroy();
        notifyListenersDestroyed();
        removeFromCinematicTimeLines();
    }

    public void disconnectFromSlotParent() {
        if (slotParent != null) {
            SpineSkeleton.removeSlotChild(slotParent, this);
            slotParent = null;
        }
    }

    public abstract void delayedUpdate();

    public void drawBoundsDirectly(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        // Each edge is a 3-pixel line in its own colour, shifted by the camera offset, so each
        // side can be told apart.
        Bitmap.drawLine(polygonSpriteBatch, left - offset.x, top - offset.y, left - offset.x, bottom - offset.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, right - offset.x, top - offset.y, right - offset.x, bottom - offset.y, 3, 255, 150, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, right - offset.x, top - offset.y, left - offset.x, top - offset.y, 3, 64, 224, 208, 255);
        Bitmap.drawLine(polygonSpriteBatch, right - offset.x, bottom - offset.y, left - offset.x, bottom - offset.y, 3, 0, 0, 255, 255);
    }

    public void drawPosition(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        if (Debug.debugDraw)
            Bitmap.drawDotBetween(polygonSpriteBatch, position, offset);
    }

    public void paintPlayback(PolygonSpriteBatch polygonSpriteBatch, Point position, float alpha, com.taltavik.RIRecorder.RIRecordPlayer screen) {
    }

    public abstract void paint(PolygonSpriteBatch polygonSpriteBatch, Point position);

    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point offset) {

    }

    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public void paintFromCache(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
    }

    public void paintTrail(PolygonSpriteBatch polygonSpriteBatch, Point position) {
    }

    public final void entityPaintDebug(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        // Exceptions from a subclass's debug drawing are printed and not rethrown, so painting
        // carries on.
        try {
            paintDebug(polygonSpriteBatch, offset);

            if (isSelected) {
                // Selected entities get a translucent green box; the absolute values keep the size
                // positive even if the bounds are inverted.
                Bitmap.drawPixelRect(polygonSpriteBatch, (left - offset.x), (top - offset.y), Math.abs(left - right), Math.abs(top - bottom), 0, 255, 0, 150);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void entitySwitchEvent(Switch_v2 switchActivator, String property, float value) {
        if (property.equalsIgnoreCase("positionX")) {
            position.x = value;
        } else if (property.equalsIgnoreCase("positionY")) {
            // The Y value is stored negated, so a switch value of 120 places the entity at y =
            // -120.
            position.y = -value;
        } else if (property.equalsIgnoreCase("reset")) {
            // A reset with value -999 does nothing further here and skips reset().
            if (value == -999) return;
            reset();
        } else if (property.equalsIgnoreCase("HP")) {
            setHPFromSwitch(value);
        }
        // Runs for every property, including the ones handled above; the base version only logs
        // that the event is unhandled.
        onSwitchEvent(switchActivator, property, value);
    }

    public final void entitySwitchEvent(Switch_v2 switchActivator, String property, String value) {
        // Unlike the float overload, handled properties here do not reach onSwitchEvent; only
        // unknown ones go to it.
        switch (property) {
            case "changePath":
                PathWay.changePath(this, value, -1);
                break;
            case "changeDirection":
                pathWay.changeDirection(value);
                break;
            case "setParent": {
                // value must name an entity in PolygonMap.entityMap; this entity is then added as
                // its child.
                GameEntity newParent = (GameEntity) PolygonMap.entityMap.get(value);
                newParent.addChild(this);
                break;
            }
            case "breakFromParent":
                breakFromParent();
                break;
            // Only the value "true" acts, and it refreshes the bar only for bars whose nameId is
            // not the default type.
            case "hpBarVisible":
                if (!value.equals("true")) {
                    break;
                }
                if (healthBar != null && healthBar.nameId != objecttypes.HpBarType.defaultId) {
                    refreshHealthBar();
                }
                break;
            case "changePathType":
                // Case-sensitive match: "loop" gives 0, "once" gives 2, and any other text, such
                // as "pingPong" or "Loop", gives 1.
                switch (value) {
                    case "loop":
                        changePathType(0);
                        break;
                    case "once":
                        changePathType(2);
                        break;
                    default:
                        changePathType(1);
                        break;
                }
                break;
            case "setChild": {
                GameEntity child = (GameEntity) PolygonMap.entityMap.get(value);
                addChild(child);
                break;
            }
            default:
                onSwitchEvent(switchActivator, property, value);
                break;
        }
    }

    public final void findParentBone() {
        // Looks the bone up only once and only when the parent has an animation and the config has
        // a parentBone attribute; a name missing from the parent's skeleton throws, so bad map
        // data fails during setup.
        if (parentBone == null && parent.animation != null && entityMapInfo != null && entityMapInfo.attributes != null) {
            if (entityMapInfo.attributes.containsKey("parentBone")) {
                String boneName = String.valueOf(entityMapInfo.attributes.get("parentBone"));
                parentBone = parent.animation.spineSkeleton.skeleton.findBone(boneName);
                if (parentBone == null)
                    throw new RuntimeException("Parent Bone not found: " + boneName + " in parent: " + parent);
            }
        }
    }

    public void followPathWay() {
        // The path supplies a direction, scaled here by speed and deltaTime; example: velocity (1,
        // 0), speed 4 and deltaTime 0.5 move x by 2.
        velocity = pathWay.getNextVelocity(position, velocity, movementSpeed, pathType);
        position.x += velocity.x * movementSpeed * deltaTime;
        position.y += velocity.y * movementSpeed * deltaTime;
    }

    public boolean countAsWaveObject() {
        return true;
    }

    public float getBottomWithParallax() {
        return bottom;
    }

    public Face[] getFaces() {
        return null;
    }

    public float getHeightForTutorial() {
        return getTutorialHeightOffset();
    }

    public float getTutorialHeightOffset() {
        return 0;
    }

    public float getTutorialWidthOffset() {
        return 0;
    }

    public float getDelayedUpdateFactor() {
        return delayedUpdateFactor;
    }

    public HpBar getHealthBar(SpawnerConfig entityMapInfo) {

        // The showHPBar value is passed to HpBar as the bar's name; without the attribute the
        // entity gets no bar.
        if (entityMapInfo.attributes.containsKey("showHPBar")) {

            HpBar healthbar = new HpBar(this, entityMapInfo.attributes.get("showHPBar"), position);

            if (entityMapInfo.attributes.getOrDefault("bossBar", "false").equals("true"))
                healthbar.showTimer = true;

            // fadeOutBar defaults to "true", so the bar fades unless the attribute is set to
            // something other than "true".
            if (entityMapInfo.attributes.getOrDefault("fadeOutBar", "true").equals("true"))
                healthbar.fadeOut = true;

            return healthbar;
        } else return null;
    }

    public void giveHealthBar(String name, Bone bone) {

        healthBar = new HpBar(this, name, position, bone);
    }

    public float getLeftWithParallax() {
        return left;
    }

    public float getRightWithParallax() {
        return right;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public float getTopWithParallax() {
        return top;
    }

    public int getUID() {
        return UID;
    }

    public float getWidthForTutorial() {
        return 0;
    }

    public final void onBulletSpawnerEvent(String value) {

    }

    /**
     * Packs the integer part of the map depth and the UID into one float, so entities on the same
     * layer are ordered by UID. Example: depth 5 and UID 37 give 5.0037 while the gameplay view
     * exists and 5.037 otherwise.
     */
    public void initDrawOrder() {
        if (com.taltavik.newgameproject.views.ViewGameplay2.getInstance() != null) {
            drawOrder = Float.parseFloat((int) entityMapInfo.position[2] + ".00" + UID);
        } else {
            drawOrder = Float.parseFloat((int) entityMapInfo.position[2] + ".0" + UID);
        }

    }

    public boolean isAncestor(GameEntity parent) {

        // Walks up the parent chain recursively and stops at a parent with ID -1; returns true and
        // logs when the given entity is found above this one.
        if (this.parent.ID == -1)
            return false;

        if (this.parent.equals(parent)) {
            Debug.print("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
            return true;
        }
        return this.parent.isAncestor(parent);
    }

    public boolean isCollisionWith(com.taltavik.gamemanager.collisions.Collision poly) {
        return false;
    }

    public boolean isPositionInsideRect(Rect remainingRect) {
        // Strict inequalities, so a position exactly on an edge of the rect counts as outside.
        boolean left = remainingRect.getLeft() < position.x, right = remainingRect.getRight() > position.x, top = remainingRect.getTop() < position.y, bottom = remainingRect.getBottom() > position.y;

        return left && right && top && bottom;
    }

    public void onAdditiveVFXComplete(AdditiveVFX vfx, int animIndex) {
    }

    public void onAdditiveVFXEvent(AdditiveVFX vfx, int trackIndex, float intValue, String stringValue) {
    }

    public void onAwake() {
    }

    public final void onSpineEventValue(float intValue, String stringValue) {
        // Only events whose numeric value is 26 go to SpineEventHandler, together with this
        // skeleton and the event string.
        if (intValue == 26) {
            events.SpineEventHandler.handleEvent(this, animation.spineSkeleton, stringValue);
        }
    }

    public final void spawnVFXFromSpineEvent(int trackIndex, float contactIndex, String value) {

        // The event's numeric value is the key into the skeleton's eventData table; the command on
        // the entry chooses between spawning and stopping a VFX.
        SpineEventData eventData = (SpineEventData) animation.spineSkeleton.eventData.get(contactIndex);
        if (createVFXFromSpine && eventData != null && eventData.command == SpineEventData.Command.SPAWN_VFX && animation != null && animation.spineSkeleton != null) {

            String boneName = eventData.boneName;
            int vfxDrawOrder = eventData.drawOrder, loopCount = eventData.loopMode;
            VFXSpec vfxSpec = eventData.vfxData;
            String animName = eventData.effectPath;
            // After the first spawned VFX, events with a negative loop mode are ignored.
            if (AfterDieVFXTriggered) {

                if (loopCount < 0) {
                    return;
                }

            }
            String slotName = eventData.drawOrderSlot;
            Slot slot = null;

            if (slotName != null) {
                slot = animation.spineSkeleton.skeleton.findSlot(slotName);
            }

            Bone bone;
            // A missing bone logs the skeleton path, entity and current animation, and spawns
            // nothing.
            if ((bone = animation.spineSkeleton.skeleton.findBone(boneName)) == null) {
                Debug.print("Bone missing: " + boneName + " from: " + animation.spineSkeleton.skeletonPath + " in: " + this + " | anim: " + PlatformService.keyToString(animation.currentAnimation), (short) 1);
                return;
            }

            float rot = eventData.zOrder;

            // With boneRotation the bone's world rotation replaces the event's zOrder value, plus
            // 180 when flipBoneRotation is set and the skeleton is not flipped on X.
            if (eventData.boneRotation) {
                rot = bone.getWorldRotationX();
                if (eventData.flipBoneRotation && !animation.spineSkeleton.skeleton.getFlipX()) rot += 180;
            }
            GameEntity vfx = null;
            // The effect kind is chosen by the first set field, in this order: trailSpriteId,
            // timelineFxName, vfxId, additiveVfxId, spriteName.
            if (vfxSpec.trailSpriteId != -999) {
                vfx = VFXSpec.spawnAtPointIndexed(vfxSpec, this.position, false, -1, rot, bone.getWorldScaleX(), false, this, true, bone, eventData.vfxId);
                if (vfx != null) {
                    GameError.report(vfx);
                    throw null;
                }
            } else if (vfxSpec.timelineFxName != null) {
                // Timeline effects add a further 90 degrees to a bone-derived rotation and are
                // spawned with loop count -1 whatever the event's loop mode.
                if (eventData.boneRotation) rot += 90;
                vfx = VFXSpec.spawnAtPoint(vfxSpec, this.position, false, -1, rot, bone.getWorldScaleX(), false, this, true, bone);
                if (vfx != null) {
                    VfxInfo obj = (VfxInfo) vfx;
                    if (eventData.followBone)
                        obj.setEffectRotation(rot);
                    obj.refresh();
                    vfx.drawOrder = this.drawOrder + vfxDrawOrder;
                    // A random extra of 0.10 to 0.99 keeps effects spawned together from sharing a
                    // depth; example: drawOrder 5.0037, event offset 2 and extra 0.42 give 7.4237.
                    vfx.drawOrder += (float) PlatformService.randomInt(10, 99) / 100;
                    vfxCreated((VfxInfo) vfx);
                }
            } else if (vfxSpec.vfxId != 0) {
                vfx = VFXSpec.spawnAtPoint(vfxSpec, this.position, false, loopCount, rot, bone.getWorldScaleX(), false, this, true, bone);
                if (vfx != null) {
                    vfx.drawOrder = this.drawOrder + vfxDrawOrder;
                    vfx.drawOrder += (float) PlatformService.randomInt(10, 99) / 100;
                }
            } else if (vfxSpec.additiveVfxId != 0) {
                vfx = VFXSpec.spawnAtPoint(vfxSpec, this.position, false, loopCount, rot, bone.getWorldScaleX(), false, this, true, bone);
                if (vfx != null) {
                    vfx.drawOrder = this.drawOrder + vfxDrawOrder;
                    vfx.drawOrder += (float) PlatformService.randomInt(10, 99) / 100;
                }
            } else if (vfxSpec.spriteName != null) {
                vfx = VFXSpec.spawnAtPoint(vfxSpec, this.position, false, loopCount, rot, bone.getWorldScaleX(), false, this, false, bone);
                if (vfx != null) {
                    vfx.drawOrder = this.drawOrder + vfxDrawOrder;
                    vfx.drawOrder += (float) PlatformService.randomInt(10, 99) / 100;
                }
            }

            if (vfx != null) {
                GameEntity temp;
                // An earlier VFX under the same effect/bone key is ended first: ID 354 stopped and
                // refreshed, others flagged for removal, then the new one takes its place in the
                // table.
                if ((temp = (GameEntity) vfxFromSpineEventsTable.get(animName + "/" + boneName)) != null) {
                    if (temp.ID == 354) {
                        VfxInfo obj = (VfxInfo) temp;
                        obj.stopEffect();
                        obj.refresh();
                    } else if (temp.ID == 360) {
                        GameError.report(temp);
                        throw null;
                    } else
                        temp.setRemove(true);
                }
                vfxFromSpineEventsTable.put(animName + "/" + boneName, vfx);
                // With a drawOrderSlot, the VFX is parented to that Spine slot, so the skeleton
                // draws it in slot order.
                if (slot != null) addSlotChild(slot, vfx);
                AfterDieVFXTriggered = true;
            }

        } else if (eventData != null && eventData.command == SpineEventData.Command.STOP_VFX && animation != null && animation.spineSkeleton != null) {
            Debug.log("Received Particle Stop Event: " + this + ": " + value);
            String animName = eventData.effectPath;
            String boneName = eventData.boneName;
            GameEntity temp;
            if ((temp = (GameEntity) vfxFromSpineEventsTable.get(animName + "/" + boneName)) != null) {
                if (temp.ID == 354) {
                    VfxInfo obj = (VfxInfo) temp;
                    obj.stopEffect();
                } else {
                    temp.setRemove(true);
                }
            }
        }
    }

    public void onDestroyHook() {
    }

    public final void onCinematicAction(String action, String[] args) {
        Debug.log("Cinematic Event in " + name + " action " + action);
        // Requires a playing cinematic, since the event is passed on with the current manager's
        // cinematic.
        onCinematicEvent(action, args, currentEntityTimeLineManager.cinematic);
    }

    public void onCinematicEvent(String cinematicId, String[] args, Cinematic cinematicTimeLine) {
        // A cinematic that names a target entity hands the event to that entity from
        // PolygonMap.entityMap; otherwise this entity handles it, with args[1] as the entity name
        // for the parenting actions, and unknown actions do nothing.
        if (cinematicTimeLine.targetEntityName != null) {
            GameEntity gameEntity = (GameEntity) PolygonMap.entityMap.get(cinematicTimeLine.targetEntityName);
            gameEntity.onCinematicEvent(cinematicId, args, cinematicTimeLine);
        } else {
            switch (cinematicId) {
                case "breakFromParent":
                    breakFromParent();
                    break;
                case "setParent": {
                    GameEntity newParent = (GameEntity) PolygonMap.entityMap.get(args[1]);
                    newParent.addChild(this);
                    break;
                }
                case "setChild": {
                    GameEntity child = (GameEntity) PolygonMap.entityMap.get(args[1]);
                    addChild(child);
                    break;
                }
                case "hide":
                    hide = true;
                    break;
                case "unHide":
                    hide = false;
                    break;
            }
        }

    }

    public void onCinematicFinishEvent(Cinematic cinematicTimeLine) {
        if (cinematicTimeLine.targetEntityName != null) {
            GameEntity gameEntity = (GameEntity) PolygonMap.entityMap.get(cinematicTimeLine.targetEntityName);
            gameEntity.onCinematicFinishEvent(cinematicTimeLine);
        }
    }

    public final void onCinematicFinished(Cinematic cinematicTimeLine) {
        // Acts only when the finishing cinematic is the current one by UID, so a finish notice
        // from an older cinematic does not clear a newer one.
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.cinematic.UID == cinematicTimeLine.UID) {
            currentEntityTimeLineManager = null;
            isCinematicPlaying = false;
            onCinematicFinishEvent(cinematicTimeLine);
        }
    }

    public final void onCinematicReversed(Cinematic cinematicTimeLine) {
        if (isCinematicPlaying) {
            currentEntityTimeLineManager.onReversed();
        }
        cinematicReversed(cinematicTimeLine);
    }

    public void onCinematicStartEvent(Cinematic cinematicTimeLine) {

    }

    public final void onCinematicStarted(Cinematic cinematicTimeLine) {
        // An entity runs one cinematic at a time: a different cinematic still running here is
        // deactivated before the new manager is selected.
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.cinematic.UID != cinematicTimeLine.UID) {
            Debug.log("Deactivating Cinematic: " + currentEntityTimeLineManager.cinematic + " in  " + this + " because of: " + cinematicTimeLine.name);
            this.currentEntityTimeLineManager.cinematic.deactivate();
        }
        // The manager must have been registered through addCinematicData under this cinematic's
        // UID; the lookup result is used at once.
        currentEntityTimeLineManager = ((EntityTimeLineManager) entityTimeLineManagerCollection.get(cinematicTimeLine.getUID()));
        isCinematicPlaying = true;
        currentEntityTimeLineManager.onStarted();
        onCinematicStartEvent(cinematicTimeLine);
    }

    public void onCinematicTimeLineApplied(CinematicTimeLine cinematicTimeLine, float timeline, Cinematic cinematic) {
    }

    public void onCreate() {
        createBubblesObj();
    }

    public void onPressedEventForTutorial(int event, int x, int y) {
    }

    public void onReleasedEventForTutorial(int pos, int x, int y) {
    }

    public void onCreatedAllObjects() {

        if (this.entityMapInfo == null || this.entityMapInfo.attributes == null) return;
        try {
            // entitiesToDrawForTuts is a |-separated list of entity names, so "a|b" gives two
            // entries; names not in entityMap leave null entries, and any exception is swallowed.
            String value = this.entityMapInfo.attributes.get("entitiesToDrawForTuts");
            if (value == null) return;
            String[] entities = Utility.splitString(value, "\\|");
            tutsEntitiesToDraw = new GameEntity[entities.length];
            for (int i = 0; i < entities.length; i++) {
                tutsEntitiesToDraw[i] = (GameEntity) PolygonMap.entityMap.get(entities[i]);
            }
        } catch (Exception e) {
            if (Game.isVerboseLogging) e.printStackTrace();
        }

    }

    public void onDestroy() {
        resetAnimations();
    }

    public void onEdgeComplete(float x, float y) {

        // With snapToEdge set in the map, the entity jumps to the vertex the path reports when an
        // edge finishes.
        if (shouldSnapOnEdgeVertex) {
            position.x = x;
            position.y = y;
        }
    }

    public void onExternalEvent(int EventID, GameEntity origin) {
    }

    public void onGUIExternalEvent(int EventID) {
    }

    public void onFireVFXComplete(FireVFX vfx, int animIndex) {
    }

    public void onFireVFXEvent(FireVFX vfx, int trackIndex, float intValue, String stringValue) {
    }

    public void onPathCreate(PathWay pathWay) {
        Debug.log("Created Path with name " + pathWay.name);
    }

    public void onPathEndReached() {
        // The path end is passed down the whole subtree, since each child forwards it to its own
        // children.
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                ((GameEntity) childrenList.get(i)).onPathEndReached();
            }
        }
    }

    public final void onCreatedAllObjectsHook() {
    }

    public void onSleep() {
        stopSoundsOnSleep();
    }

    public void onSpriteVFXComplete(SpriteVFX spriteVFX, int animIndex) {
    }

    /**
     * Base fallback for switch properties that no subclass handles: it only prints the switch,
     * property and value.
     */
    public void onSwitchEvent(Switch_v2 gameObject, String property, float firingValue) {
        Debug.print("===", (short) 2);
        Debug.print("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.print("Switch: " + gameObject + ", Attribute: " + property + ", value: " + firingValue, (short) 2);
        Debug.print("===", (short) 2);
    }

    public void onSwitchEvent(Switch_v2 gameObject, String property, String firingValue) {
        Debug.print("===", (short) 2);
        Debug.print("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.print("Switch: " + gameObject + ", Attribute: " + property + ", value: " + firingValue, (short) 2);
        Debug.print("===", (short) 2);
    }

    public void onVFXComplete(VFX vfx, int animIndex) {
    }

    public void onVFXEvent(VFX trail, int trackIndex, float intValue, String stringValue) {
    }

    public final void notifyListenersDestroyed() {
        // Listeners are told in registration order, and the list is then emptied, so a second
        // destroy notifies no one.
        for (int i = 0; i < listenerList.size(); i++) {
            ((EntityLifecycleListener) listenerList.get(i)).onEntityDestroyed(this);
        }
        listenerList.clear();
    }

    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        // The debug property list is rebuilt on each paint.
        entityProperiesDebug.clear();
        // Entities attached to a Spine slot are skipped here, since the slot link from
        // addSlotChild covers their drawing.
        if (slotParent == null) {
            paintFromSlot(polygonSpriteBatch, offset);
        }

        if (Debug.showEntityProperties) {
            if (gameObject != null) {
                // HP and damage lines are added only for entities with a game object, and only
                // when the value is non-zero.
                if (maxHP != 0) {
                    entityProperiesDebug.add("HP: " + currentHP + " / " + maxHP);
                }

                if (damage != 0) {
                    entityProperiesDebug.add("dmg: " + damage);
                }
            }

            if (animation != null && animation.spineSkeleton != null) {
                String currentAnimName = PlatformService.keyToString(animation.currentAnimation);

                if (currentAnimName != null) {
                    entityProperiesDebug.add("anim: " + currentAnimName);
                }
            }
        }
    }

    public void paintForTutorialGUI(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        if (tutsEntitiesToDraw != null) {
            for (int i = 0; i < tutsEntitiesToDraw.length; i++)
                tutsEntitiesToDraw[i].paint(polygonSpriteBatch, offset);
        }
    }

    public void paintForTutorialGUIOnPaint(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        if (tutsEntitiesToDraw != null) {
            for (int i = 0; i < tutsEntitiesToDraw.length; i++)
                tutsEntitiesToDraw[i].paint(polygonSpriteBatch, offset);
        }
    }

    public void paintFromSlot(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        // ID 9997 draws with a different blend-function pair from all other entities, and the pair
        // stays set on the batch after this call.
        if (ID == 9997) {
            polygonSpriteBatch.setBlendFunction(774, 1);
        } else {
            polygonSpriteBatch.setBlendFunction(770, 771);
        }
        // When Debug.hideGameObjects is on, collidable entities and VFX types are not painted at
        // all.
        if (Debug.hideGameObjects && (gameObject != null || this instanceof VFX || this instanceof AdditiveVFX || (this instanceof VfxInfo))) {

        } else {
            paint(polygonSpriteBatch, offset);
        }
    }

    public void paintHealthBar(PolygonSpriteBatch polygonSpriteBatch, Point position) {

        if (healthBar != null)
            healthBar.draw(polygonSpriteBatch, position);
    }

    public void parseAnimToSet(String stringValue) {

        // "name*N" plays the named animation with N as the third argument, for example "run*2"
        // passes 2; a plain name passes -1. A non-numeric N makes Integer.parseInt throw, and only
        // the first two *-fields are read.
        if (stringValue.contains("*")) {
            String[] split = stringValue.split("\\*");
            // The missing-animation check runs only outside release builds and only logs; the
            // animation key is set in either case.
            if (!Game.isReleaseBuild && animation.spineSkeleton.skeleton.getData().findAnimation(split[0]) == null) {
                PlatformService.logError(name, "ANIM NOT FOUND: " + split[0]);
            }

            int animKey = PlatformService.stringToKey(split[0]);
            animation.setAnimation(animKey, true, Integer.parseInt(split[1]));
        } else {
            if (!Game.isReleaseBuild && animation.spineSkeleton.skeleton.getData().findAnimation(stringValue) == null) {
                PlatformService.logError(name, "ANIM NOT FOUND: " + stringValue);
            }

            int animKey = PlatformService.stringToKey(stringValue);
            animation.setAnimation(animKey, true, -1);
        }
    }

    public void particleEffectComplete(ParticleEffect effect) {
        // The effect is reset before going back to the pool, so the next user gets it in a clean
        // state.
        effect.reset();
        com.taltavik.gamemanager.particleEngine.ParticleEffectPool.free(effect);
    }

    public void particleEffectEmissionComplete(ParticleEffect effect) {
    }

    public void printCurrentlyLoopingSounds() {

        // Despite its name, updateCinematicTimelines only prints the looping sounds of the current
        // sound timelines here.
        updateCinematicTimelines();
        printSkeletonSounds();
        printDecoPolySounds();
    }


    public void clearCollisions() {
    }

    public void printDecoPolySounds() {
    }

    public void printSkeletonSounds() {
    }

    public void registerForlifecycleListener(EntityLifecycleListener listener) {
        listenerList.add(listener);

    }

    public void removeAllChildren() {

        if (childrenList == null) return;

        // Walks backwards because breakFromParent removes each child from this same list;
        // childrenName is emptied entry by entry through removeChild.
        for (int i = childrenList.size() - 1; i >= 0; i--) {
            GameEntity child = (GameEntity) childrenList.get(i);
            child.breakFromParent();
        }

        childrenList.clear();
    }

    public void removeChild(GameEntity child) {
        // Even with no child list, the child's parent is reset, so the child does not keep
        // pointing here.
        if (childrenList == null) {
            child.setParentInvalid();
            return;
        }
        childrenList.remove(child);
        childrenName.remove(child.name);
        child.setParentInvalid();
    }

    public void removeChildrenOnSelfRemove() {

        if (childrenList != null) {

            for (int i = childrenList.size() - 1; i >= 0; i--) {
                GameEntity child = (GameEntity) childrenList.get(i);
                // Children that removeWithParent (true by default) are flagged for removal and
                // keep this parent link; the rest are detached and stay alive.
                if (!child.removeWithParent())
                    child.breakFromParent();
                else
                    child.setRemove(true);
            }
            childrenList.clear();
            childrenName.clear();
            childrenList = null;
            childrenName = null;
        }

        // After its children are handled, the entity also leaves its own parent.
        breakFromParent();
    }

    public void removeFromCinematicTimeLines() {
        // Each cinematic is told to drop this entity, and the entry is removed through the
        // iterator, so the collection ends up empty.
        Iterator it = entityTimeLineManagerCollection.keys();
        while (it.hasNext()) {
            ((EntityTimeLineManager) entityTimeLineManagerCollection.get(it.next())).cinematic.removeEntity(this);
            it.remove();
        }

        if (currentEntityTimeLineManager != null) {
            isCinematicPlaying = false;
            currentEntityTimeLineManager = null;
        }
    }

    public void reset() {
        resetEntity();

    }

    public void resetAnimations() {
    }

    /** Subclasses reset under either name; each hands on to the other once. */
    public void resetEntity() {
        if (!resetting) {
            resetting = true;
            resetGameObject();
            resetting = false;
        }
    }

    /**
     * True only while one of resetEntity or resetGameObject is running; the nested call sees it
     * and returns, so the pair stops after one pass each way.
     */
    private boolean resetting;

    public void resetGameObject() {
        if (!resetting) {
            resetting = true;
            resetEntity();
            resetting = false;
        }
    }

    /**
     * Restores default transform and tint, then, for map entities, copies the stored config back
     * into entityMapInfo and reapplies it; spawn-at-player, follow-player-X, removeForSteam and
     * givePowerUp are not reapplied, and speed is read into movementSpeed with default 0.
     */
    public void resetEntityVariables() {
        position.reset();
        velocity.reset();
        damageTakenMultiplier = 1.0f;
        setUpScale.set(1, 1, 1);
        setUpRotation.reset();
        tintColor.set(1f, 1f, 1f, 1f);
        // The removal flag is cleared, so the reset entity is no longer reported by shouldRemove.
        setRemove(false);

        if (storedEntityMapInfo != null) {

            // Requires entityMapInfo to be non-null whenever a stored config exists.
            entityMapInfo.copyFrom(storedEntityMapInfo);

            initDrawOrder();
            name = storedEntityMapInfo.name;
            // setPosition comes before getHealthBar, as in the constructor, so the new bar gets
            // the current position point.
            setPosition(storedEntityMapInfo.position);
            rotation = storedEntityMapInfo.rotation[2];
            setScale(storedEntityMapInfo.scale[0], storedEntityMapInfo.scale[1]);
            tintColor.set(storedEntityMapInfo.tintColor[0], storedEntityMapInfo.tintColor[1], storedEntityMapInfo.tintColor[2], storedEntityMapInfo.tintColor[3]);
            setParentName(storedEntityMapInfo.attributes);
            healthBar = getHealthBar(storedEntityMapInfo);

            setPathFromMapInfo(storedEntityMapInfo);
            setVolumeAttribute(storedEntityMapInfo);
            setCinematicUpdateType(storedEntityMapInfo);
            isGUIEntity = storedEntityMapInfo.dataMap != null && Boolean.parseBoolean((String) storedEntityMapInfo.dataMap.getOrDefault("isGUIEntity", "false"));
            movementSpeed = Float.parseFloat(storedEntityMapInfo.attributes.getOrDefault("speed", "0"));

        }
        // The parent is looked up again by name, since the map may have rebuilt the hierarchy.
        reattachToParent();
    }

    public void resetHP(float value) {
        currentHP = value;
        maxHP = value;
    }

    public void saveOldParameters() {
        oldX = position.x;
        oldY = position.y;
        oldRotation = rotation;
    }

    public void searchForFootBone() {
        if (animation == null || animation.spineSkeleton == null) {
            return;
        }

        // Looks for a bone named "feet", which setDrawOrderAccToBottom then prefers over the
        // bounds; stays null if the skeleton has none.
        feetBone = animation.spineSkeleton.skeleton.findBone("feet");
    }

    public boolean shouldAddGameObjectToCell() {
        return gameObject != null && gameObject.collision != null;
    }

    public boolean shouldRemove() {
        return remove;
    }

    public boolean shouldUpdateGridCell() {
        return true;
    }

    public boolean removeWithParent() {
        return true;
    }

    public boolean shouldUpdateObject(Rect remainingRect) {
        return true;
    }

    public void showRelations(PolygonSpriteBatch polygonSpriteBatch, Point offset) {

        Point temp;
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                GameEntity go = (GameEntity) childrenList.get(i);

                temp = go.position;

                // Draws a green half from parent to midpoint and an orange half from midpoint to
                // child, so the colours show which end is the parent.
                float x = (position.x + temp.x) / 2;
                float y = (position.y + temp.y) / 2;

                int color1 = 0, color2 = 255, color3 = 0;
                Bitmap.drawLine(polygonSpriteBatch, (position.x - offset.x), (position.y - offset.y), (x - offset.x), (y - offset.y), 3, color1, color2, color3, 255);


                Bitmap.drawLine(polygonSpriteBatch, x - offset.x, y - offset.y, temp.x - offset.x, temp.y - offset.y, 3, 255, 165, 0, 255);

            }
        }
    }

    public void setCinematicUpdateType(int cinematicUpdateType) {
        this.cinematicUpdateType = cinematicUpdateType;
    }

    public void setCinematicUpdateType(SpawnerConfig entityMapInfo) {

        // Matched ignoring case; a value other than the two known names leaves the current type as
        // it is.
        String type = entityMapInfo.attributes.getOrDefault("cinematicUpdateType", null);
        if (type == null) {
            setCinematicUpdateType(-1);
        } else if (type.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION);
        } else if (type.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(1);
        }


    }

    public void setDeltaTime(float delta) {

        deltaTime = delta;

        if (animation != null && animation.spineSkeleton != null) {
            // The same factor sets the Spine time scale, so animation speed follows the movement
            // scale.
            animation.spineSkeleton.setTimeScale(delta);
        }

    }

    public void setDrawOrder(int value) {
        // Packs the layer and UID into one float; example: layer 3 and UID 12 give 3.12.
        drawOrder = Float.parseFloat((value + "." + UID));
    }

    public void setDrawOrderAccToBottom() {
        float yPos = bottom;
        float value;
        // The feet bone's world Y, when present, replaces the bounds bottom, so sorting follows
        // the drawn feet.
        if (feetBone != null) {
            yPos = feetBone.getWorldY();
        }

        float key = yPos;
        // Lower entities (larger y) draw later within the base layer; example: base 5.0037 and
        // bottom 240 give 5.0037 + 0.24 = 5.2437.
        value = baseDrawOrder + (key / 1000f);
        drawOrder = value;
    }

    public void setFacing(int facing) {
    }

    public void setFollowPlayerX(SpawnerConfig entityMapInfo) {

        String followPlayerXStr = entityMapInfo.attributes.getOrDefault("followPlayerX", null);
        // A value other than true or false leaves FollowPlayerX as it was; the lerp falls back to
        // 0.5 when missing or not a number.
        if (followPlayerXStr == null) FollowPlayerX = false;
        else if (followPlayerXStr.equalsIgnoreCase("true")) {
            FollowPlayerX = true;
            String lerpStr = entityMapInfo.attributes.getOrDefault("followPlayerXLerp", null);
            if (lerpStr != null) {
                try {
                    FollowPlayerXLerp = Float.parseFloat(lerpStr);
                } catch (NumberFormatException e) {
                    if (Game.isVerboseLogging) e.printStackTrace();
                    FollowPlayerXLerp = 0.5f;
                }
            } else {
                FollowPlayerXLerp = 0.5f;
            }
        } else if (followPlayerXStr.equalsIgnoreCase("false")) {
            FollowPlayerX = false;
        }
    }

    public void setHPFromSwitch(float value) {
        maxHP = value;
        currentHP = maxHP;
    }

    public void setKeepAlive() {
        keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive", "false"));
        // A keep-alive entity is taken out of the map's lookup.
        if (keepAlive) {
            PolygonMap.getInstance().removeFromLookup(this);
        }
    }

    public void setParentInvalid() {
        parent = InvalidEntity.getInstance();
    }

    public void setParentName(DictionaryKeyValue params) {
        if (params.containsKey("parent")) {
            parentNameFromMap = (String) params.get("parent");
        }
    }

    public void setPosition(float[] values) {
        // Replaces the Point object instead of writing into it, so code that kept the old point
        // keeps the old coordinates.
        position = new Point(values);
    }

    public void setRemove(boolean flag) {
        remove = flag;
    }

    /**
     * The one-argument form also sets Z; the two-argument form leaves Z unchanged.
     */
    public void setScale(float x) {
        scaleX = x;
        scaleY = x;
        scaleZ = x;
    }

    public void setScale(float x, float y) {
        scaleX = x;
        scaleY = y;
    }

    public void setSpawnPosition(SpawnerConfig entityMapInfo) {
        // SpawnAtPlayerX
        String spawnAtPlayerXStr = entityMapInfo.attributes.getOrDefault("spawnAtPlayerX", null);
        // For each flag, a value other than true or false leaves that flag as it was.
        if (spawnAtPlayerXStr == null) SpawnAtPlayerX = false;
        else if (spawnAtPlayerXStr.equalsIgnoreCase("true")) SpawnAtPlayerX = true;
        else if (spawnAtPlayerXStr.equalsIgnoreCase("false")) SpawnAtPlayerX = false;

        // SpawnAtPlayerY
        String spawnAtPlayerYStr = entityMapInfo.attributes.getOrDefault("spawnAtPlayerY", null);
        if (spawnAtPlayerYStr == null) SpawnAtPlayerY = false;
        else if (spawnAtPlayerYStr.equalsIgnoreCase("true")) SpawnAtPlayerY = true;
        else if (spawnAtPlayerYStr.equalsIgnoreCase("false")) SpawnAtPlayerY = false;
    }

    public void setTintFromMapInfo(SpawnerConfig entityMapInfo) {
        tintColor = new Color(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
    }

    public void setVolume() {
        if (com.taltavik.gamemanager.camera.CameraController.isReady()) {
            setVolumeRelativeToCamera();
        }
    }

    public void setVolumeAttribute(SpawnerConfig entityMapInfo) {
        // maxVolume keeps its current value when the attribute is absent; useVolumeScaling is true
        // only for "true" ignoring case, its default.
        maxVolume = entityMapInfo.attributes.containsKey("maxVolume") ? Float.parseFloat(entityMapInfo.attributes.get("maxVolume")) : maxVolume;
        useVolumeScaling = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("useVolumeScaling", "true"));
    }

    public void setVolumeRelativeToCamera() {
        // Base entities play at full maxVolume; setVolume calls this only once the camera
        // controller is ready.
        volume = maxVolume;
    }

    public void showTimelineVFX(boolean value) {
        showTimelineVFX = value;
    }

    public boolean wasUpdatedLastFrame() {
        return lastFrameUpdated;
    }

    public final void sleep() {
        // lastFrameUpdated reports whether the entity is awake; sleep clears it and wakeUp sets
        // it.
        lastFrameUpdated = false;
        onSleep();
    }

    public void stopSoundsOnSleep() {
        // Sleep stops the skeleton's sounds and any sounds its current cinematic timelines play
        // for this entity.
        stopSpineSounds();
        detachFromCinematicTimelines();
    }

    public void stopSpineSounds() {
        if (animation != null && animation.spineSkeleton != null)
            animation.spineSkeleton.stopAllSounds();
    }

    public final void reattachToParent() {
        // Leaves a real current parent first, so the entity is not listed twice after reattaching.
        if (parent.ID != -1) {
            parent.removeChild(this);
        }
        attachToParentByName();
    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + name + "]";
    }

    public void turnOffSpineVFXCreation() {
        createVFXFromSpine = false;
    }

    public void turnOnSpineVFXCreation() {
        createVFXFromSpine = true;
    }

    public abstract void update();


    public final void attachToParentByName() {
        // When parentNameFromMap is not in entityMap, the invalid entity becomes the parent and
        // addChild is called on it.
        parent = (GameEntity) PolygonMap.entityMap.getOrDefault(parentNameFromMap, InvalidEntity.getInstance());
        parent.addChild(this);
    }

    public void updateAfterCinematicTimeLineUpdate() {
    }

    public void updateBeforeCinematicTimeLineUpdate() {
    }

    public void updateFromParentEmpty() {
    }

    public void updateChildren() {

        if (childrenList == null) {
            return;
        }

        Point p = position;

        // Delta since saveOldParameters at the start of this frame; with no movement or rotation,
        // children are not touched.
        float x = p.x - oldX, y = p.y - oldY;
        float rotation = this.rotation - oldRotation;

        if (x == 0 && rotation == 0 && y == 0)
            return;

        // Sine and cosine are worked out once and shared by all children; example: a parent that
        // moved 10 right and turned 90 degrees shifts each child 10 right, then rotates it about
        // the parent's new position.
        float sin = Utility.sinDegrees(rotation), cos = Utility.cosDegrees(rotation);

        for (int i = 0; i < childrenList.size(); i++) {
            GameEntity go = (GameEntity) childrenList.get(i);
            go.updateFromParent(x, y, rotation, sin, cos);
        }

    }

    public final void updateEntity() {
        // Selected entities are frozen: no update, children, health bar or draw-order work runs.
        if (isSelected) return;

        // The snapshot must come before any movement this frame, since updateChildren measures the
        // delta against it.
        saveOldParameters();
        setVolume();

        if (isCinematicPlaying) {
            cinematicUpdateEntity();
        } else {
            update();
        }

        // The counter counts up to the factor and then resets; a factor of 3 runs delayedUpdate on
        // the 3rd, 6th and 9th call.
        if (++updateCounter == delayedUpdateFactor) {
            updateCounter = 0;
            delayedUpdate();
        }

        updateChildren();
        updateHealthBarDisplay();
        // Runs after the update so the depth matches the bottom edge reached this frame.
        setDrawOrderAccToBottom();
        checkForPowerUp();
    }

    public void updateFromParent(float dX, float dY, float dRot, float sin, float cos) {
        // The child saves its own pre-move transform, so its own children later receive only the
        // change made here.
        saveOldParameters();

        position.x += dX;
        position.y += dY;

        // After the translation, the child is rotated about the parent's current position using
        // the parent's shared sine and cosine.
        float newX = Utility.rotateXWithSinCos(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
        float newY = Utility.combineCoordinateY(parent.position.x, parent.position.y, position.x, position.y, sin, cos);

        newX = position.x + (newX - position.x);
        newY = position.y + (newY - position.y);

        position.x = newX;
        position.y = newY;

        // Children with a game object are reinserted in the map grid, so collision lookups see the
        // moved position.
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.insertEntity(this);
        }
        updateChildren();
    }

    public void updateObjectBounds() {
    }

    public final void setPathFromMapInfo(SpawnerConfig params) {

        // Only the presence of snapToEdge matters; its value is not read.
        shouldSnapOnEdgeVertex = params.attributes.containsKey("snapToEdge");
        String pathDirection = params.attributes.containsKey("pathType") ?
                params.attributes.get("pathType") : "loop";

        // A missing attribute, "loop" or an unknown value leaves pathType as it was, so it stays
        // at a type set earlier instead of returning to 0.
        if (pathDirection.equalsIgnoreCase("pingPong"))
            pathType = 1;
        else if (pathDirection.equalsIgnoreCase("once"))
            pathType = 2;
    }

    public final void detachFromCinematicTimelines() {

        // Only sounds are stopped; the entity keeps its current manager and its place in the
        // cinematic.
        if (currentEntityTimeLineManager == null) return;

        Iterator iterator = currentEntityTimeLineManager.timeLines.iterator();
        while (iterator.hasNext()) {
            CinematicTimeLine timeLine = (CinematicTimeLine) iterator.next();
            timeLine.stopSoundsForEntity(this);
        }

    }

    public void vfxCreated(VfxInfo v) {

    }

    public final void wakeUp() {
        lastFrameUpdated = true;
        onAwake();

        if (healthBar != null) {
            // On wake, only bars whose nameId is the default type are refreshed; other bars are
            // refreshed by the hpBarVisible switch.
            if (healthBar.nameId == objecttypes.HpBarType.defaultId) {
                refreshHealthBar();
            }
        }
    }

    public final void activateSwitchOnAnimEvent(String value) {
        // The event string is comma-separated with the switch key in the second field, for example
        // "switchEvent,door1"; an unmapped key does nothing.
        String[] temp = value.split(",");
        Switch_v2 sw = (Switch_v2) switchesToActivateOnAnimEvent.get(temp[1]);
        if (sw != null) {
            sw.activate();
        }
    }

    public final void updateHealthBarDisplay() {
        if (healthBar != null) healthBar.update();
    }

    public final void updateCinematicTimelines() {

        if (currentEntityTimeLineManager == null) return;

        Iterator it = currentEntityTimeLineManager.timeLines.iterator();

        while (it.hasNext()) {
            CinematicTimeLine lineData = (CinematicTimeLine) it.next();

            if (lineData instanceof com.taltavik.gamemanager.cinematic.timeLine.SoundTimeLine) {
                ((com.taltavik.gamemanager.cinematic.timeLine.SoundTimeLine) lineData).printLoopingSounds(this);
            }

        }
    }

    public void onCreatedAllObjects2() {

    }

    public void onEntityMapInfoUpdate() {

    }

    public void notifyEvent(int event, Object[] objects) {

        // Passes the event, this entity and the payload to every registered listener, and unlike
        // destroy it keeps the list.
        for (int i = 0; i < listenerList.size(); i++) {
            ((EntityLifecycleListener) listenerList.get(i)).onEntityEvent(event, this, objects);
        }
    }

    public final void parseSwitchesToActivate() {
        if (entityMapInfo == null || entityMapInfo.attributes == null) return;

        // The format is "key-entityName" pairs separated by commas, for example "open-Switch_3"
        // maps key "open" to entity Switch_3; the default "---" means no switches.
        String switchForm = entityMapInfo.attributes.getOrDefault("switchToActivate", "---");

        switch (switchForm) {
            case "---":
                return;
            default:
                String[] switches = switchForm.split(",");

                for (String s : switches) {
                    String temp[] = s.split("-");

                    // Entity names are resolved now, so this must run after all map entities are
                    // in PolygonMap.entityMap.
                    switchesToActivateOnAnimEvent.put(temp[0], (Switch_v2) PolygonMap.entityMap.get(temp[1]));
                }
        }

    }

    public final void notifyListenersCreated() {

        for (int i = 0; i < listenerList.size(); i++) {
            ((EntityLifecycleListener) listenerList.get(i)).onEntityCreated(this);
        }
    }

    public void unregisterForlifecycleListener(EntityLifecycleListener listener) {
        // Removing a listener that is not registered leaves the list as it was.
        listenerList.remove(listener);
    }
}
