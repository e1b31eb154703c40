/*
 * Implements a configurable level switch. The constructor only stores spawn data, and
 * onCreate/resetGameObject rebuild state from it by parsing actor links and attribute strings into
 * integer activation/deactivation codes and building a collider. Once all objects exist, actor
 * names are resolved to entities and the switch is forced off. Triggers such as overlap with a
 * watched entity, clicks, external events, damage, timers, cinematic or switch events, and AND/OR
 * conditions over other switches call activate or deactivate. Those play an animation and pass
 * each actor's on or off value or text to its entity through entitySwitchEvent.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import collision.ColliderShape;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.RewardBasket;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ObjectTypes;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.debug.Debug;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.CameraObject;

public class Switch_v2 extends GameObject {

    /**
     * Static, so shared by every switch; while true, updateTimer stops ticking activation timers.
     */
    public static boolean paused = false;

    public SwitchActor[] actors;
    public boolean activated;
    public String checkCollisionWith;
    public GameEntity checkCollisionObject;
    public boolean applyGravity = false;
    public boolean ignoreCollisions = false;
    /**
     * Codes set by parseAttributes. For activation: 1 collisionEnter/touch, 2 playerAction, 3
     * rewardBasket, 6 otherSwitch, 7 automatic, 8 button, 9 collisionStay, 10 timer. For
     * deactivation: 4 collisionExit (default), 1 collisionEnter, 5 never, 2 playerAction, 3 timer,
     * 6 otherSwitch, 7 automatic, 8 button. For animation: 1 lights, 3 lever, 2 anything else.
     */
    public int activationType = 0, deactivationType = 0, animationType = 0;
    public Timer deactivationTimer;
    /**
     * collisionActive reflects overlap in the current frame. collisionPending stays set from the
     * first contact until handleCollisionEnd sees the overlap gone, so checkActivation runs once
     * per contact rather than every frame.
     */
    public boolean collisionActive = false;
    public boolean collisionPending = false;
    public Timer activationTimer;
    public float startX;
    public float startY;
    public float startValue;
    public DictionaryKeyValue attributes;
    public float[] polygonPoints;
    public boolean skipNextUpdate;
    public boolean enemyActivation;
    public boolean isRandom;
    /**
     * -1 means unlimited; activate compares activationCount against it.
     */
    public int maxActivation;
    public int activationCount;
    public int selectedIndex;
    /**
     * Pool of actor indices 0..n-1, built in onCreatedAllObjects and drawn from in random mode.
     */
    public NumberPool randomSelector;

    public boolean destroyed = false;

    public boolean deallocating = false;
    public logicConditions logicCondition = logicConditions.NA;
    public ArrayList logicConditionList;

    /**
     * Spawn values are kept so initState can rebuild the same state both on create and on
     * resetGameObject.
     */
    public Switch_v2(SpawnerConfig _gameObjectData) {
        super(9992, _gameObjectData);
        storeSpawnData(
                _gameObjectData.position[0],
                _gameObjectData.position[1],
                _gameObjectData.rotation[2],
                _gameObjectData.attributes,
                _gameObjectData.bounds
        );
    }

    private void initState() {
        ID = 9992;

        // Only a switch without a parent is moved back to its spawn position; a parented switch
        // keeps its current position.
        if (parent.ID == -1) {
            position = new Point(startX, startY);
        }
        velocity = new Point();
        collisionPending = false;
        collisionActive = false;
        isOnGround = false;
        activationCount = 0;

        // Order matters: parseAttributes sets animationType, maxHP and enemyActivation, which
        // createCollision reads to pick the collider class and collision type.
        parseActors(attributes);
        parseAttributes(attributes, startValue);
        createCollision(attributes, polygonPoints);

        gameObject = this;
    }

    public void activate() {
        // Destroyed switches ignore the call. For example, with maxActivation 2, the third call
        // returns here because activationCount 2 >= 2.
        if (destroyed || (maxActivation != -1 && activationCount >= maxActivation)) {
            return;
        }
        activationCount++;
        if (animation != null) {
            playActivateAnimation();
        }

        if (deactivationTimer != null) {
            deactivationTimer.start();
        }

        // In non-random mode every actor gets the on event. In random mode one pooled index is
        // used and kept in selectedIndex, so deactivate later sends the off event to that same
        // actor.
        if (!isRandom) {
            for (int i = 0; i < actors.length; i++) {
                sendActivateEvent(actors[i]);
            }
        } else {
            selectedIndex = (Integer) randomSelector.acquire();
            sendActivateEvent(actors[selectedIndex]);
        }

        activated = true;
    }

    public final void activateWhileColliding() {
        // collisionStay: fires on every update while the overlap holds, so activation repeats each
        // frame until maxActivation stops it.
        if (activationType == 9 && collisionActive && !ignoreCollisions) {
            activate();
        }
    }

    public final void applyVelocity() {
        if (isOnGround) {
            return;
        }

        // Gravity adds 0.5 per update, capped at 8, and only the move is scaled by deltaTime; from
        // rest the cap is reached after 16 airborne updates.
        velocity.y += 0.5f;

        if (velocity.y > 8) {
            velocity.y = 8;
        }

        position.y += velocity.y * deltaTime;
    }

    public final void checkCollision() {
        // Clears the watched entity's collision records before testing its overlap with this
        // switch's collider.
        checkCollisionObject.clearCollisions();
        if (checkCollisionObject.isCollisionWith(collision)) {
            onCollisionEnter();
        } else {
            collisionActive = false;
        }
    }

    public final void handleCollisionEnd() {
        // Contact has ended: collisionExit deactivation (type 4) runs once, then pending is
        // cleared so the next contact can trigger checkActivation again.
        if (collisionPending && !collisionActive) {
            if (!ignoreCollisions) {
                deactivateOnTypeFour();
            }

            collisionPending = false;
        }
    }

    public final void parseBelongsTo(String value) {
        // When a logicCondition attribute exists, belongsTo is a comma-separated list of switch
        // names, e.g. "a,b", whose activated flags update combines. Otherwise it names one entity,
        // and an entity with ID 113 is linked as a RewardBasket and forces activationType 3.
        if (attributes.containsKey("logicCondition")) {
            //this is multiple target
            String[] values = value.split(",");
            logicConditionList = new ArrayList();
            for (int i = 0; i < values.length; i++) {
                // Each named entity is cast to Switch_v2, so every listed name must resolve to a
                // switch.
                logicConditionList.add((Switch_v2) PolygonMap.getInstance().entityMap.get(values[i]));
            }
            logicCondition = parseLogicCondition(((String) attributes.get("logicCondition")).toLowerCase());
            return;
        }
        GameEntity linkedEntity = (GameEntity) PolygonMap.entityMap.get(value);
        if (linkedEntity != null && linkedEntity.ID == 113) {
            linkTargetMover((RewardBasket) linkedEntity);
            activationType = 3;
        }
    }

    public final void linkTargetMover(RewardBasket mover) {
        mover.switchObject = this;
        for (int i = 0; i < actors.length; i++) {
            // The on values of positionX and positionY actors become the basket's anchor point,
            // with Y negated.
            if (actors[i].getKey().equalsIgnoreCase("positionX")) {
                mover.anchorPoint.x = actors[i].getActivateValue();
            }
            if (actors[i].getKey().equalsIgnoreCase("positionY")) {
                mover.anchorPoint.y = -actors[i].getActivateValue();
            }
        }
    }

    public void deactivate() {
        deactivate(false);
    }

    /**
     * fromInit is true only from initActors; in that case WaveManager actors are not sent the off
     * event.
     */
    public void deactivate(boolean fromInit) {
        if (destroyed) {
            return;
        }

        Debug.logInfo("Switch Dectivate: " + this);
        if (animation != null) {
            playDeactivateAnimation();
        }

        if (!isRandom) {
            for (int i = 0; i < actors.length; i++) {
                sendDeactivateEventTo(actors[i], fromInit);
            }
        } else {
            sendDeactivateEventTo(actors[selectedIndex], fromInit);
        }

        // Restoring HP lets a switch that was activated by damage be shot again after turning off.
        if (maxHP != 0) {
            currentHP = maxHP;
        }

        activated = false;
    }

    public void drawConnections(PolygonSpriteBatch ex, Point cameraPosition) {
        if (actors == null) {
            return;
        }

        for (int i = 0; i < actors.length; i++) {
            GameEntity o = actors[i].getActor();

            // A camera actor ends the loop, so actors after it get no connection line.
            if (o instanceof CameraObject) {
                return;
            }

            if (o != null) {
                // Each connection is drawn as two segments meeting at the midpoint, each in a
                // different colour; positions become screen coordinates by subtracting the camera
                // position.
                float x = (o.position.x + position.x) / 2;
                float y = (o.position.y + position.y) / 2;

                Bitmap.drawLine(ex, position.x - cameraPosition.x, position.y - cameraPosition.y, x - cameraPosition.x, y - cameraPosition.y, 3, 0, 255, 255, 255);
                Bitmap.drawLine(ex, x - cameraPosition.x, y - cameraPosition.y, o.position.x - cameraPosition.x, o.position.y - cameraPosition.y, 3, 0, 153, 255, 255);
            }
        }
    }

    public final void sendDeactivateEvent(SwitchActor actor, GameEntity entity) {
        // A null off text means the numeric off value is sent; the text "---" suppresses the event
        // entirely.
        if (actor.getDeactivateText() == null) {
            entity.entitySwitchEvent(this, actor.getKey(), actor.getDeactivateValue());
        } else if (!actor.getDeactivateText().equalsIgnoreCase("---")) {
            entity.entitySwitchEvent(this, actor.getKey(), actor.getDeactivateText());
        }

    }

    public final void sendDeactivateEventTo(SwitchActor thisActor, boolean fromInit) {
        //do not send data if event is not assigned to object
        if (thisActor.getDeactivateValue() == -999.0F) {
            return;
        }

        GameEntity entity = thisActor.getActor();

        if (entity == null || (fromInit && entity instanceof WaveManager)) {
            return;
        }


        // An actor entity with ID 100 is replaced by GamePlayInfo.getPlayer() as the receiver.
        if (entity.ID != 100) {
            sendDeactivateEvent(thisActor, entity);
        } else {
            sendDeactivateEvent(thisActor, GamePlayInfo.getPlayer());
        }
    }

    public final void sendActivateEvent(SwitchActor thisActor) {
        //do not send data if event is not assigned to object
        if (thisActor.getActivateValue() == -999.0F) {
            return;
        }

        GameEntity entity = thisActor.getActor();
        if (entity == null) {
            return;
        }

        if (entity.ID != 100) {
            sendActivateEventTo(thisActor, entity);
        } else {
            sendActivateEventTo(thisActor, GamePlayInfo.getPlayer());
        }
    }

    public final void sendActivateEventTo(SwitchActor thisActor, GameEntity entity) {
        if (thisActor.getActivateText() == null) {
            entity.entitySwitchEvent(this, thisActor.getKey(), thisActor.getActivateValue());
        } else if (!thisActor.getActivateText().equalsIgnoreCase("---")) {
            entity.entitySwitchEvent(this, thisActor.getKey(), thisActor.getActivateText());
        }
    }

    public final void toggle() {
        if (activated) {
            deactivate();
        } else {
            activate();
        }
    }

    public final GameEntity findActor(String name) {
        GameEntity entity = (GameEntity) PolygonMap.entityMap.get(name);

        // Names containing "currentCam" fall back to the current camera when the entity map has no
        // match.
        if (entity == null && name.contains("currentCam")) {
            entity = CameraObject.getCurrentCamera();
        }

        return entity;
    }

    /**
     * The caller lowercases the input; any value other than "and" or "or" gives NA, which update
     * treats as no logic check.
     */
    public final logicConditions parseLogicCondition(String condition) {
        switch (condition) {
            case "and":
                return logicConditions.AND;
            case "or":
                return logicConditions.OR;
        }
        return logicConditions.NA;
    }

    public SwitchActor[] getActors() {
        return actors;
    }

    public final boolean isVisible() {
        return Utility.entityOverlapsRect(this, PolygonMap.paintRect);
    }

    public final void checkActivation() {
        // For collisionEnter activation, if deactivation is also collisionEnter each contact flips
        // the state; otherwise the switch activates once while off, except when isPlatformLevel is
        // true. For other activation types, collisionEnter deactivation still turns the switch
        // off.
        if (activationType == 1) {
            if (deactivationType == 1) {
                toggle();
            } else if (!activated && !isPlatformLevel()) {
                activate();
            }
        } else if (deactivationType == 1 && activated) {
            deactivate();
        }
    }

    public final void deactivateOnTypeFour() {
        if (deactivationType == 4) {
            deactivate();
        }
    }

    public final void onCollisionEnter() {
        // Only the first contact of a pending run triggers activation logic; the flags set below
        // block repeats until handleCollisionEnd clears them.
        if (!collisionPending && !ignoreCollisions) {
            checkActivation();
        }

        collisionActive = true;
        collisionPending = true;
    }

    public final void checkButtonActivation() {
        if (!activated && activationType == 8) {
            activate();
        } else if (activated && deactivationType == 8) {
            deactivate();
        }
    }

    public final void checkPlayerAction() {
        if (ignoreCollisions) {
            return;
        }

        if (!activated && activationType == 2) {
            activate();
        } else if (activated && deactivationType == 2) {
            deactivate();
        }
    }

    /**
     * With no watched entity, event 603 counts as a contact.
     */
    public void checkNoCollision() {
        if (checkCollisionObject == null) {
            onCollisionEnter();
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the superclass teardown runs.
        if (deallocating) return;
        deallocating = true;

        actors = null;
        applyGravity = false;

        if (deactivationTimer != null) {
            deactivationTimer.clearFinished();
        }
        deactivationTimer = null;

        checkCollisionObject = null;

        attributes = null;

        polygonPoints = null;

        super._deallocateClass();


        deallocating = false;
    }

    public final void playSound() {
        // initActors sets this flag after its forced deactivate, so the first later call returns
        // without touching sound and clears the flag.
        if (skipNextUpdate) {
            skipNextUpdate = false;
            return;
        }
        if (animation != null && (animation.currentAnimation == ObjectTypes.SWITCH_LIGHTS_ON || animation.currentAnimation == ObjectTypes.SWITCH_LIGHTS_OFF)) {
            // While a lights animation is current, looping is turned off for sound 379.
            SoundManager.setLooping(379, false);
        }
    }

    @Override
    public void animationStateComplete(int stateId) {
        // a finished on/off transition settles into its idle state
        if (stateId == ObjectTypes.SWITCH_TURNING_ON) {
            animation.setAnimation(ObjectTypes.SWITCH_ON, false, -1);
        } else if (stateId == ObjectTypes.SWITCH_TURNING_OFF) {
            animation.setAnimation(ObjectTypes.SWITCH_OFF, false, -1);
        }
    }

    @Override
    public void onCinematicEvent(String key, String[] args, Cinematic source) {
        if (key.equalsIgnoreCase("activate")) {
            activate();
        } else if (key.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (key.equalsIgnoreCase("ignoreCollisions")) {
            // args[1] equal to "1" enables ignoreCollisions; any other value disables it.
            ignoreCollisions = args[1].equals("1");
        }
    }

    @Override
    public void onAwake() {
        if (activationType == 7 && !activated) {
            activate();
        }
    }

    @Override
    public void onClick(float mouseX, float mouseY) {
        super.onClick(mouseX, mouseY);
        if (activationType == 1 && !ignoreCollisions) {
            activate();
        }
    }

    @Override
    public void onExternalEvent(int id, GameEntity whoSentThis) {
        switch (id) {
            // Event ids: 603 contact without a watched entity, 10 damage from the sender, 604
            // unconditional activate, 605 player action, 608 button press.
            case 603:
                checkNoCollision();
                break;
            case 10:
                takeDamage(whoSentThis, whoSentThis.damage);
                break;
            case 604:
                activate();
                break;
            case 605:
                checkPlayerAction();
                break;
            case 608:
                checkButtonActivation();
                break;
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();
        if (deactivationType == 7) {
            deactivate();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 whichSwitch, String key, float data) {
        // contains matches substrings, so any key containing "activate" (including "deactivate")
        // lands here; nonzero data activates and zero deactivates.
        if (key.contains("activate")) {
            if (data != 0) {
                activate();
            } else {
                deactivate();
            }

        } else if (key.contains("ignoreCollisions")) {
            ignoreCollisions = data == 1;
        } else if (key.contains("activationTimer")) {
            // This timer starts immediately, whereas the text-data variant below only creates it;
            // updateTimer starts an idle timer for type 10 switches.
            activationTimer = new Timer(data);
            activationTimer.start();
        }

    }

    @Override
    public void onCreate() {
        initState();
    }

    @Override
    public void onSwitchEvent(Switch_v2 whichSwitch, String type, String data) {
        if (type.contains("ignoreCollisions")) {
            ignoreCollisions = Boolean.parseBoolean(data);
        } else if (type.contains("activationTimer")) {
            float activTime = Float.parseFloat(data);
            activationTimer = new Timer(activTime);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch ex, Point cameraPosition) {
        if (animation != null) {
            SpineSkeleton.drawSkeleton(ex, animation.spineSkeleton.skeleton, cameraPosition);
        }

        if (Debug.debugEnabled && maxHP > 0) {
            drawString(ex, "Switch HP: " + this.currentHP, 0, cameraPosition);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch ex, Point cameraPosition) {
        super.paintDebug(ex, cameraPosition);

        drawBounds(ex, cameraPosition);
        collision.paint(ex, cameraPosition);
        drawString(ex, ((activated) ? "on " : "off "), -50, cameraPosition);
        if (activationTimer != null) {
            drawString(ex, "" + ((int) ((activationTimer.getSeconds() * 100)) / 100f), -100, cameraPosition);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        initActors();
        Integer[] inp = new Integer[actors.length];
        for (int i = 0; i < inp.length; i++) {
            inp[i] = i;
        }
        randomSelector = new NumberPool(inp);
    }

    @Override
    public void resetGameObject() {
        initState();
        initActors();
    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true, and kept-alive switches are removed from the map's lookup.
        keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive", "true"));

        if (keepAlive) {
            PolygonMap.getInstance().removeFromLookup(this);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // A running deactivation timer keeps the switch updating even when the base visibility
        // check would skip it, so the timer can expire.
        if (deactivationTimer != null && deactivationTimer.isRunning()) {
            return true;
        } else {
            return super.shouldUpdateObject(cameraRect);
        }
    }

    @Override
    public void takeDamage(GameEntity whoHit, float damageAmount) {
        if (ignoreCollisions) {
            return;
        }

        // Only hits from type 1 entities count, and only while HP is left. For example, with hp 3
        // and three hits of 1, HP reaches 0, is clamped there and activates the switch.
        if (whoHit.type == 1 && currentHP > 0) {
            currentHP -= damageAmount;
            if (currentHP <= 0) {

                currentHP = 0;
                activate();
            }
        }
    }

    @Override
    public void update() {
        // Per frame: end pending contacts, handle collisionStay and timer activation, apply
        // gravity, test the watched entity, advance the deactivation timer, animate, then sync
        // collider and children before the logic check.
        saveOldParameters();

        handleCollisionEnd();

        activateWhileColliding();

        // Timer-activated switches only count time while visible on screen.
        if ((activationType == 10) && isVisible()) {
            updateTimer();
        }

        if (applyGravity) {
            applyVelocity();
            snapToGround();
        }

        if (checkCollisionObject != null) {
            checkCollision();
        } else {
            collisionActive = false;
        }

        if (deactivationType == 3) {
            updateDeactivateTimer();
        }

        if (animation != null) {
            animation.update(3);
        }

        updateCollision();

        updateChildren();

        // OR passes if any linked switch is activated; AND passes only if all are, and an empty
        // AND list passes. A pass activates the switch only while it is off.
        boolean logicPassed = false;
        switch (logicCondition) {
            case OR:
                logicPassed = false;
                for (int i = 0; i < logicConditionList.size(); i++) {
                    Switch_v2 switch_v2 = (Switch_v2) logicConditionList.get(i);
                    if (logicPassed || switch_v2.activated) {
                        logicPassed = true;
                    } else {
                        logicPassed = false;
                    }
                }
                break;
            case AND:
                logicPassed = true;
                for (int i = 0; i < logicConditionList.size(); i++) {
                    Switch_v2 switch_v2 = (Switch_v2) logicConditionList.get(i);
                    if (logicPassed && switch_v2.activated) {
                        logicPassed = true;
                    } else {
                        logicPassed = false;
                    }
                }
                break;
        }
        if (logicPassed && !activated) {
            activate();
        }
    }

    @Override
    public void updateObjectBounds() {
        // Object bounds are copied from the collider; without a collider the previous bounds stay.
        if (collision != null) {
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    @Override
    public boolean allowTakeDamageFromKnife() {
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {

    }

    public final void storeSpawnData(float x, float y, float value, DictionaryKeyValue attributes, float[] bounds) {
        this.startX = x;
        this.startY = y;
        this.startValue = value;
        this.attributes = attributes;
        this.polygonPoints = bounds;
    }

    public final void createCollision(DictionaryKeyValue attributes, float[] polygonPoints) {
        // Any animationType other than 2 uses a Spine skeleton collider, starts in the off
        // animation and applies the tint; type 2 uses an AABB built from the spawn polygon bounds.
        if (this.animationType != 2) {
            BitmapCacher.loadTableAndChairSkeletons();
            collision = new CollisionSpineAABB(this.animation.spineSkeleton.skeleton, this);
            playDeactivateAnimation();
            initTint(attributes);
        } else {
            collision = new CollisionAABB(this, polygonPoints);
        }

        // enemyActivation takes precedence; otherwise zero HP gives a plain switch collision type
        // and nonzero HP a bullet-hittable one.
        if (enemyActivation) {
            collision.setCollisionType("switch_with_enemy");
        } else if (maxHP == 0) {
            collision.setCollisionType("switch");
        } else {
            collision.setCollisionType("switch_with_bullet");
        }

        collision.update();
    }

    public final void parseAttributes(DictionaryKeyValue attributes, float value) {
        // Unknown strings, the default collisionEnter, "lastWave" and "enemies" all keep code 1.
        // "lastWave" also sets ignoreCollisions, and "enemies" sets enemyActivation further down.
        String activationType = (String) attributes.getOrDefault("activationType", "collisionEnter");

        this.activationType = 1;

        if (activationType.equals("collisionStay")) {
            this.activationType = 9;
        } else if (activationType.equals("playerAction")) {
            this.activationType = 2;
        } else if (activationType.equals("rewardBasket")) {
            this.activationType = 3;
        } else if (activationType.equals("otherSwitch")) {
            this.activationType = 6;
        } else if (activationType.equals("automatic")) {
            this.activationType = 7;
        } else if (activationType.equals("button")) {
            this.activationType = 8;
        } else if (activationType.equals("touch")) {
            this.activationType = 1;
            this.isClickable = true;
        } else if (activationType.equals("timer")) {
            this.activationType = 10;
            // Both timers read the same timerSec attribute, which defaults to 1 second.
            float t = Float.parseFloat((String) attributes.getOrDefault("timerSec", "1"));
            activationTimer = new Timer(t);
        } else if (activationType.equals("lastWave")) {
            ignoreCollisions = true;
        }

        String deactivationType = (String) attributes.getOrDefault("deactivationType", "collisionExit");
        this.deactivationType = 4;

        if (deactivationType.equals("collisionEnter")) {
            this.deactivationType = 1;
        } else if (deactivationType.equals("never")) {
            this.deactivationType = 5;
        } else if (deactivationType.equals("playerAction")) {
            this.deactivationType = 2;
        } else if (deactivationType.equals("timer")) {
            this.deactivationType = 3;
            float t = Float.parseFloat((String) attributes.getOrDefault("timerSec", "1"));
            deactivationTimer = new Timer(t);
        } else if (deactivationType.equals("otherSwitch")) {
            this.deactivationType = 6;
        } else if (deactivationType.equals("automatic")) {
            this.deactivationType = 7;
        } else if (deactivationType.equals("button")) {
            this.deactivationType = 8;
        }

        // HP and isRandom come from entityMapInfo.attributes rather than the spawn attributes map;
        // any isRandom key enables random mode regardless of its value.
        if (entityMapInfo.attributes.containsKey("hp")) {
            maxHP = Float.parseFloat(entityMapInfo.attributes.get("hp"));
            currentHP = maxHP;
        }

        if (entityMapInfo.attributes.containsKey("isRandom")) {
            isRandom = true;
        }

        if (((String) attributes.getOrDefault("activationType", "collisionEnter")).equals("enemies")) {
            enemyActivation = true;
        }

        String animationType = (String) attributes.getOrDefault("animationType", "false");
        // The default "false" and unrecognised strings give type 2, which also forces gravity off
        // below.
        this.animationType = 2;
        if (animationType.equals("lights")) {
            this.animationType = 1;
        } else if (animationType.equals("lever")) {
            this.animationType = 3;
        }

        String gravity = (String) attributes.getOrDefault("applyGravity", "true");

        if (gravity.equals("true")) {
            applyGravity = true;
        }

        if (this.animationType == 2) {
            applyGravity = false;
        }

        // Defaults to -1, which means unlimited activations.
        maxActivation = Integer.parseInt((String) attributes.getOrDefault("maxActivation", "-1"));

        setParentName(attributes);
    }

    public final void playDeactivateAnimation() {
        // The lights variant also runs playSound; the turning variants finish through
        // animationStateComplete, which switches to the idle on/off animation.
        if (this.animationType == 1) {
            this.animation.setAnimation(ObjectTypes.SWITCH_LIGHTS_OFF, false, -1);
            playSound();
        } else {
            this.animation.setAnimation(ObjectTypes.SWITCH_TURNING_OFF, false, 1);
        }
    }

    public final void playActivateAnimation() {
        if (this.animationType == 1) {
            this.animation.setAnimation(ObjectTypes.SWITCH_LIGHTS_ON, false, -1);
            playSound();
        } else {
            this.animation.setAnimation(ObjectTypes.SWITCH_TURNING_ON, false, 1);
        }
    }

    public final void initActors() {
        // An unresolved actor is logged and stored as null; the send methods skip null actors.
        for (int i = 0; i < actors.length; i++) {
            String name = actors[i].getActorName();
            GameEntity linkedEntity = findActor(name);
            if (linkedEntity == null) {
                Debug.log(this.name + " could not find actor: " + name);
            }
            actors[i].setActor(linkedEntity);
        }

        String belongsToName = (String) attributes.get("belongsTo");
        if (belongsToName != null) {
            parseBelongsTo(belongsToName);
        }

        if (attributes.containsKey("checkCollisionWith")) {
            checkCollisionWith = (String) attributes.get("checkCollisionWith");
            checkCollisionObject = (GameEntity) PolygonMap.entityMap.get(checkCollisionWith);
        }

        // Forcing the switch off at setup sends the off events, excluding WaveManager actors, so
        // targets start in the off state.
        deactivate(true);
        skipNextUpdate = true;
    }

    public final void parseActors(DictionaryKeyValue attributes) {
        // Format: actors separated by "|", each with the fields "key, name, onValue, offValue".
        String actorAtt = ((String) attributes.get("actorAttributes")).trim();
        String[] temp1 = Utility.splitBy(actorAtt, "|"); //separate all actors

        actors = new SwitchActor[temp1.length];

        for (int i = 0; i < temp1.length; i++) {
            String[] temp2 = Utility.splitString(temp1[i], ","); //"actorKey, actorName, onValue, offValue"
            for (int j = 0; j < temp2.length; j++) {
                actors[i] = new SwitchActor();
                actors[i].setKey(temp2[0].trim());
                actors[i].setActorName(temp2[1].trim());

                String onValue = temp2[2].trim();
                String offValue = temp2[3].trim();

                // If either value fails to parse, both are stored as text with "---" kept as the
                // skip marker. For example, "visible, door1, open, ---" yields on text "open" and
                // off text "---", so deactivation sends nothing.
                try {
                    if (onValue.equalsIgnoreCase("DONT_CARE") || onValue.equalsIgnoreCase("---")) {
                        actors[i].setOnValue(-999.0F);
                    } else {
                        actors[i].setOnValue(Float.parseFloat(onValue));
                    }

                    if (offValue.equalsIgnoreCase("DONT_CARE") || offValue.equalsIgnoreCase("---")) {
                        actors[i].setOffValue(-999.0F);
                    } else {
                        actors[i].setOffValue(Float.parseFloat(offValue));
                    }
                } catch (NumberFormatException e) {
                    if (onValue.equalsIgnoreCase("DONT_CARE") || onValue.equalsIgnoreCase("---")) {
                        actors[i].setOnText("---");
                    } else {
                        actors[i].setOnText(onValue);
                    }
                    if (offValue.equalsIgnoreCase("DONT_CARE") || offValue.equalsIgnoreCase("---")) {
                        actors[i].setOffText("---");
                    } else {
                        actors[i].setOffText(offValue);
                    }
                }
            }
        }
    }

    public final void snapToGround() {
        isOnGround = false;

        // Probes one unit below the collider's bottom edge, passing the last polygon found as a
        // hint.
        ColliderShape snappedCollision = PolygonMap.getInstance().findCollisionPolyAll(position.x, position.y + collision.getHeight() / 2 + 1, belowCollisionPoly);
        if (snappedCollision != null) {
            belowCollisionPoly = snappedCollision;
        }

        // Polygons flagged hurtNoCollisionCollider are not snapped to; otherwise the switch's
        // bottom is placed on the intersection nearest its centre.
        if (snappedCollision != null && !snappedCollision.hurtNoCollisionCollider) {
            float[] yInt = snappedCollision.intersectionsAt(position.x);
            int index = Utility.nearestIndex(yInt, position.y);
            position.y = yInt[index] - collision.getHeight() / 2;
            isOnGround = true;
        }

    }

    public final void initTint(DictionaryKeyValue attributes) {
        float[] color;

        // Without a tintColor attribute the tint is opaque white.
        if (attributes != null && attributes.get("tintColor") != null) {
            color = Utility.parseFloatArray((String) attributes.get("tintColor"));
        } else {
            color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        }

        tintColor = new Color(color[0], color[1], color[2], color[3]);
        this.animation.spineSkeleton.skeleton.setColor(tintColor);
    }

    public final boolean isPlatformLevel() {
        int level = LevelInfo.getCurrentLevel().getLevelIndex();
        // True only on level index 6 or 7 when Game.isWaitressContainerRemoved also holds for that
        // level.
        return Game.isWaitressContainerRemoved(level) && (level == 6 || level == 7);
    }

    public final void updateTimer() {
        if (activationTimer == null) return;

        // An idle timer starts while the switch is off; when a tick completes, the timer stops and
        // the switch activates.
        if (!activationTimer.isRunning() && !activated) {
            activationTimer.start();
        }
        if (!paused && activationTimer.tickFrame()) {
            activationTimer.stop();
            activate();
        }
    }

    public void updateCollision() {
        collision.update();
    }

    public final void updateDeactivateTimer() {
        // Only a running timer advances, by deltaTime; when advance reports completion, the timer
        // stops and the switch turns off.
        if (deactivationTimer != null && deactivationTimer.isRunning() && deactivationTimer.advance(deltaTime)) {
            deactivationTimer.stop();
            deactivate();
        }
    }

    public enum logicConditions {
        AND, OR, NA;

        /**
         * Returns a new array on each call, so callers may modify it.
         */
        public static logicConditions[] all() {
            return new logicConditions[]{AND, OR, NA};
        }
    }
}
