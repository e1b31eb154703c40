/*
 * Wraps one Spine skeleton with its animation state and turns the animation's callbacks into game
 * actions. Each frame, update or updateEvery advances the state by a fixed 1/60 s step scaled by
 * timeScale and speed, applies it to the skeleton, and then tells the listener when the requested
 * loops have finished. Spine's complete and event callbacks come in through onLoopComplete and
 * onEvent, which count loops, move the camera, vibrate, start and stop sounds, or pass events on.
 * Sounds this skeleton starts are tracked in playingSounds so they can be stopped, re-volumed or
 * pruned later. setAnimation must run before the track-time getters and setters, which need a
 * track 0 entry. The static draw methods render any skeleton through a shared renderer and use two
 * weak maps to find a skeleton's owner and to run painters registered at given slots.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.SlotPaintListener;
import com.badlogic.gdx.utils.Array;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.screens.ResourceCacher;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class SpineSkeleton {

    public static boolean sharedFlag;

    /**
     * Read when the class loads, and read again from GameGDX.instance by each constructor, so it
     * follows that instance's renderer as of the latest construction.
     */
    public static SkeletonRenderer renderer = GameGDX.instance.skeletonRenderer;

    /**
     * Gates only sound playback in onEvent; camera, vibration and listener events still run.
     * eventsDisabled stops all of onEvent.
     */
    public boolean eventsEnabled = true;
    public boolean skipUpdate = false;

    public boolean eventsDisabled;

    public static void initStatics() {
    }

    /**
     * Draws at the origin through drawAtPointFlagged, so this draw is also recorded.
     */
    public static void drawAtOrigin(final PolygonSpriteBatch polygonSpriteBatch, final Skeleton skeleton0) {
        drawAtPointFlagged(polygonSpriteBatch, skeleton0, Point.ZERO, false);
    }

    /**
     * Draws with no offset and, unlike drawAtPointFlagged, doesn't record the draw.
     */
    public static void drawEntitySkeleton(final PolygonSpriteBatch polygonSpriteBatch, final Skeleton skeleton0, GameEntity currentEntity) {
        if (ViewOptimization.stopAnimationPaint) {
            return;
        }
        drawSkeleton(polygonSpriteBatch, skeleton0, Point.ZERO);
    }

    public static void drawAtPoint(final PolygonSpriteBatch polygonSpriteBatch, final Skeleton skeleton0, final Point point) {
        drawAtPointFlagged(polygonSpriteBatch, skeleton0, point, false);
    }

    /**
     * Returns before drawing and before recording while stopAnimationPaint is set. Recording
     * passes ownerOf(skeleton0), which the constructor sets to the owning SpineSkeleton.
     */
    public static void drawAtPointFlagged(final PolygonSpriteBatch polygonSpriteBatch, final Skeleton skeleton0, final Point point, boolean flagged) {
        if (ViewOptimization.stopAnimationPaint) {
            return;
        }
        drawSkeleton(polygonSpriteBatch, skeleton0, point);
        RIGamePlayRecorder.recordSkeleton(ownerOf(skeleton0), point);
    }

    /**
     * The stock Skeleton and Slot carry no owner or painters, so they are kept here: the owning
     * SpineSkeleton of each skeleton built by the constructor, and per slot either a
     * SlotPaintListener or the list of GameEntity children painted at that slot.
     */
    static final Map<Skeleton, WeakReference<SpineSkeleton>> owners = Collections.synchronizedMap(new WeakHashMap<Skeleton, WeakReference<SpineSkeleton>>());
    static final Map<Slot, Object> slotPainters = Collections.synchronizedMap(new WeakHashMap<Slot, Object>());

    /**
     * Returns null for a skeleton not built by the constructor or whose owner has been collected.
     * The value is held weakly because the owner references its own skeleton, and a strong value
     * would keep the WeakHashMap key reachable.
     */
    public static SpineSkeleton ownerOf(Skeleton skeleton) {
        WeakReference<SpineSkeleton> owner = owners.get(skeleton);
        return owner == null ? null : owner.get();
    }

    /**
     * Replaces any child list for this slot, so a slot has either one listener or one list of
     * children, never both.
     */
    public static void setSlotPaintListener(Slot slot, SlotPaintListener listener) {
        slotPainters.put(slot, listener);
    }

    /**
     * Starts a new list when the slot has none or holds a listener, so adding a child drops a
     * listener set earlier. The same child added twice is painted twice.
     */
    public static void addSlotChild(Slot slot, GameEntity child) {
        Object children = slotPainters.get(slot);
        if (!(children instanceof java.util.ArrayList)) {
            children = new java.util.ArrayList<GameEntity>();
            slotPainters.put(slot, children);
        }
        ((java.util.ArrayList<GameEntity>) children).add(child);
    }

    /**
     * Does nothing when the slot has a listener or no entry. Only the first match is removed, and
     * an emptied list stays mapped, which drawSkeleton just iterates over.
     */
    public static void removeSlotChild(Slot slot, GameEntity child) {
        Object children = slotPainters.get(slot);
        if (children instanceof java.util.ArrayList) ((java.util.ArrayList<GameEntity>) children).remove(child);
    }

    /**
     * Draws with the stock renderer, moved by -point. A slot with painters splits the draw order:
     * the slots up to it are drawn, then its painters run, so they appear at the slot's depth.
     */
    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton, Point point) {
        // The live draw order is cut down to one run of slots at a time so the stock renderer
        // draws just that run; slots keeps the full order so it can be put back at the end.
        Array<Slot> drawOrder = skeleton.getDrawOrder();
        Slot[] slots = drawOrder.toArray(Slot.class);
        int start = 0;
        for (int i = 0; i < slots.length; i++) {
            // Skips the map lookup when no slot has painters, so a skeleton with none is drawn in
            // a single pass at the last index.
            Object painter = slotPainters.isEmpty() ? null : slotPainters.get(slots[i]);
            // Slots without painters are batched until one has painters or the last slot is
            // reached. Example with order A, B, C, D and children at B: i=1 draws A, B and paints
            // B's children, start becomes 2; i=3 draws C, D. An empty draw order skips the loop
            // and draws nothing.
            if (painter == null && i < slots.length - 1) continue;
            drawOrder.clear();
            drawOrder.addAll(slots, start, i + 1 - start);
            // The matrix is shifted by -point only around the renderer and shifted back before
            // painters run; painters receive point rather than the shifted matrix.
            boolean moved = point.x != 0 || point.y != 0;
            if (moved) batch.setTransformMatrix(batch.getTransformMatrix().translate(-point.x, -point.y, 0));
            renderer.draw(batch, skeleton);
            if (moved) batch.setTransformMatrix(batch.getTransformMatrix().translate(point.x, point.y, 0));
            if (painter instanceof SlotPaintListener) ((SlotPaintListener) painter).paintSlot(slots[i], batch, point);
            else if (painter != null) {
                java.util.ArrayList<GameEntity> children = (java.util.ArrayList<GameEntity>) painter;
                for (int c = 0; c < children.size(); c++) children.get(c).paintFromSlot(batch, point);
            }
            start = i + 1;
        }
        // Restores the full draw order so the skeleton is unchanged for the next update or draw.
        drawOrder.clear();
        drawOrder.addAll(slots);
    }

    public static void drawAtOriginFlagged(final PolygonSpriteBatch polygonSpriteBatch, final Skeleton skeleton0, boolean flagged) {
        drawAtPointFlagged(polygonSpriteBatch, skeleton0, Point.ZERO, flagged);
    }

    public static void drawEntity(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton, GameEntity entity) {
        drawEntitySkeleton(polygonSpriteBatch, skeleton, entity);
    }

    public TextureAtlas atlas;
    public Skeleton skeleton;
    public AnimationStateData stateData;
    public AnimationState animationState;
    public SkeletonJson json;
    public float timeScale;
    public String skeletonPath;
    public DictionaryKeyValue soundMap;
    public DictionaryKeyValue eventData;
    public SkeletonResources resources;
    // soundId -> playId of the sounds started by this skeleton
    public DictionaryKeyValue playingSounds;
    public String listenerName;
    public AnimationEventListener listener;
    public float speed;
    //Whether to perform entity bounds check in animation events (CameraShake etc)
    public boolean entityBoundsCheck;
    //Set when the requested loops are done, reported to the listener on the next update
    public boolean completePending;
    public ArrayList entries;
    // current animation, stored for callback use
    public int currentAnimation;
    // the number of loops to perform in non looped animation
    public int loopCount;
    // the number of loops played so far, used for loop counting
    public int loopsPlayed;
    /**
     * Set together with completePending when the requested loops end; setAnimation clears it,
     * while update leaves it set.
     */
    public boolean animationComplete;
    //Whether to perform updates for skeleton
    public boolean updateEnabled;
    /**
     * Counts updates between sound volume refreshes.
     */
    public int updateCounter = 0;

    /**
     * Set when setAnimation can't start the requested animation, cleared when it can.
     */
    public boolean animationNotFound;

    public boolean stopped = false;

    // if set to true throws exception on missing animations
    public boolean throwOnMissingAnim;

    public GameEntity entity;
    /**
     * Counts the calls updateEvery has skipped since its last advance.
     */
    public int frameCounter;

    /**
     * Builds a fresh Skeleton, flipped on Y, and a new state with its own mix data, and registers
     * this object as the skeleton's owner for the static draw path. Loop counting and event
     * handling hang off the state listener added here.
     */
    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas,
                         SkeletonData skeletonData) {

        renderer = GameGDX.instance.skeletonRenderer;

        this.atlas = atlas;
        skeleton = new Skeleton(skeletonData);
        skeleton.setFlipY(true);
        owners.put(skeleton, new WeakReference<>(this));
        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);


        animationState.addListener(new AnimationState.AnimationStateListener() {

            @Override
            public void start(final AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void interrupt(final AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void event(final AnimationState.TrackEntry trackEntry, final com.esotericsoftware.spine.Event event) {
                // The track index is passed as the first argument; onEvent doesn't read it.
                onEvent(trackEntry.getTrackIndex(), event);
            }

            @Override
            public void complete(final AnimationState.TrackEntry entry) {

                // Converts the animation name back to the id setAnimation uses, so onLoopComplete
                // can match it against currentAnimation; the second argument isn't read.
                onLoopComplete(PlatformService.stringToId(entry.getAnimation().getName()), -99);
            }

            @Override
            public void end(final AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void dispose(final AnimationState.TrackEntry trackEntry) {

            }
        });
        this.timeScale = 1;
        this.speed = 1;
        setListener(listener);
        entityBoundsCheck = true;
        updateEnabled = true;
    }

    /**
     * The listener also becomes entity when it is a GameEntity. For any other listener, or null,
     * entity keeps its earlier value, and a null listener leaves listenerName as it was.
     */
    public void setListener(AnimationEventListener listener) {
        this.listener = listener;
        if (listener != null) {
            listenerName = listener.getClass().getSimpleName();

            if (listener instanceof GameEntity) {
                this.entity = (GameEntity) listener;
            }
        }
    }

    public void attachListener(AnimationEventListener listener) {
        setListener(listener);
    }

    /**
     * Ids go through PlatformService.idToString to the names Spine stores; the mix applies when
     * the state switches from the first animation to the second.
     */
    public void setMixByIndex(final int from, final int to, final float time) {

        final Animation fromAnimation = stateData.getSkeletonData().findAnimation(PlatformService.idToString(from));
        final Animation toAnimation = stateData.getSkeletonData().findAnimation(PlatformService.idToString(to));
        stateData.setMix(fromAnimation, toAnimation, time);
    }

    public void setMix(final Animation from, final Animation to, final float time) {

        stateData.setMix(from, to, time);
    }

    public void setMixByName(final String from, final String to, final float time) {

        stateData.getSkeletonData().findAnimation(from);
        stateData.setMix(from, to, time);
    }

    /**
     * Needs an entry on track 0, that is, a prior successful setAnimation; otherwise it throws.
     */
    public void setAnimationTime(final float time) {

        final AnimationState.TrackEntry current = animationState.getCurrent(0);
        if (null == current) {
            throw new RuntimeException("Set animation needs to be called before setting time");
        }
        setEntryTime(time, current);


    }

    public final void setEntryTime(final float time, final AnimationState.TrackEntry current) {

        current.setTrackTime(time);
    }

    public void setTimeScale(float timeScale) {
        // Stores the magnitude, so -2 becomes 2 and this factor never turns the step negative;
        // speed is stored as given.
        this.timeScale = Math.abs(timeScale);
    }

    public final boolean isStartSlowMotion(float currentTime) {
        // eventData is keyed by the event's float value; 0 is ruled out, and only a
        // START_SLOW_MOTION entry returns true.
        if (eventData != null && currentTime != 0 && eventData.containsKey(currentTime)) {
            SpineEventData eventData = (SpineEventData) this.eventData.get(currentTime);

            if (eventData.command == SpineEventData.Command.START_SLOW_MOTION) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops and forgets each tracked sound that has a play id; entries whose play id is null stay
     * in the map.
     */
    public void stopAllSounds() {
        if (playingSounds == null) {
            return;
        }
        Iterator iterator = playingSounds.keys();
        while (iterator.hasNext()) {
            Integer soundId = (Integer) iterator.next();
            Long playId = (Long) playingSounds.get(soundId);
            if (playId != null) {
                SoundManager.stopSound(soundId, playId);
                iterator.remove();
            }
        }
    }

    public void update() {
        // The global switch skips the whole update, including the world transform, completion
        // report and volume refresh.
        if (ViewOptimization.stopAnimationUpdate) {
            return;
        }
        // updateEnabled gates only the world transform; time still advances. The transform is
        // computed before this call's apply, so it reflects the pose applied in the previous
        // update.
        if (updateEnabled) {
            skeleton.updateWorldTransform();
        }

        advanceTime();
        applyAnimation();

        if (Debug.topLevelDebug) {
            DebugScreenDisplay.skeletonUpdateCount++;
            DebugScreenDisplay.registerSkeletonUpdate(this.listener);
        }

        // Completions flagged by onLoopComplete are reported here, after the pose is applied, with
        // the animation id current at report time.
        if (completePending) {
            completePending = false;
            if (listener != null) {
                listener.animationStateCompleteOfSkeleton(currentAnimation);
            }
        }

        updateCounter++;
        // The counter runs 1 to 31, so volumes are refreshed on every 31st update, then it
        // restarts at 0.
        if (updateCounter > 30) {
            updateSoundVolumes();
            updateCounter = 0;
        }
    }

    /**
     * Advances the animation once every x+1 calls: with x=2, frameCounter goes 0, 1, 2 and the
     * third call advances and resets it; x=0 advances on each call. Each advance is still one 1/60
     * step, so the animation plays at 1/(x+1) of its normal rate. Unlike update, this ignores
     * stopAnimationUpdate and updateEnabled.
     */
    public void updateEvery(int x) {
        skeleton.updateWorldTransform();

        if (frameCounter >= x) {
            frameCounter = 0;
            advanceTime();
            applyAnimation();

            if (Debug.topLevelDebug) {
                DebugScreenDisplay.skeletonUpdateCount++;
                DebugScreenDisplay.registerSkeletonUpdate(this.listener);
            }

            if (completePending) {
                completePending = false;
                if (listener != null) {
                    listener.animationStateCompleteOfSkeleton(currentAnimation);
                }
            }

            updateCounter++;
            if (updateCounter > 30) {
                updateSoundVolumes();
                updateCounter = 0;
            }
        }
        else {
            frameCounter++;
        }
    }

    /**
     * Does nothing without an entity. Each tracked sound that has stopped is dropped, and the rest
     * are set to entity.volume.
     */
    public final void updateSoundVolumes() {
        // update volume of playing sounds
        if (playingSounds != null && entity != null) {
            Iterator iterator = playingSounds.keys();
            while (iterator.hasNext()) {
                int soundId = (Integer) iterator.next();
                long playId = (Long) playingSounds.get(soundId);

                Sound sound = SoundManager.getSoundById(soundId);
                float volume = entity.volume;

                if (!sound.isPlaying(playId)) {
                    iterator.remove();
                }
                else sound.setVolume(playId, volume);
            }
        }
    }

    public void advanceTime() {
        // Uses a fixed step rather than frame time: with timeScale 1 and speed 2 each call moves
        // the state 1/30 s.
        animationState.update(timeScale * (1.0f / 60.0f) * this.speed);
    }

    /**
     * A loopCount of -1 means the state loops by itself, so completions aren't counted. For a
     * count n the animation runs non-looping and is restarted on track 0 after each completion:
     * with n=3 the first two restart it and the third sets completePending and animationComplete.
     * Completions of another animation id are ignored, and any past n change nothing.
     */
    public void onLoopComplete(final int indexTobeplayedFor, final int loopcount) {

        if (loopCount != -1 && indexTobeplayedFor == currentAnimation) {
            loopsPlayed++;
            if (loopsPlayed < loopCount) {
                animationState.setAnimation(0, skeleton.getData().findAnimation(PlatformService.idToString(currentAnimation)), false);

            }
            else if (loopsPlayed == loopCount) {
                completePending = true;
                animationComplete = true;
            }
        }
    }

    /**
     * Routes by the event's float value: 783 and 786 go to the camera, 784 and 785 are dropped,
     * 787 vibrates with the comma-separated parameters in the event string, and any other value
     * may play a sound and is then passed to the listener.
     */
    public void onEvent(int indexTobeplayedFor, final com.esotericsoftware.spine.Event event) {
        if (eventsDisabled) {
            return;
        }
        float currentTime = event.getFloat();

        //Camera events are skipped for entities outside the camera rect
        if (currentTime == 783 || currentTime == 786) {

            // With entityBoundsCheck on, a camera event runs when the entity lies inside
            // PolygonMap.paintRect or when there is no entity; with it off the event is dropped.
            if (entityBoundsCheck) {
                if (entity != null) {
                    if (entity.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                        handleCameraEvent(event);
                    }
                }
                else {
                    handleCameraEvent(event);
                }
            }
        }
        else if (currentTime == 784 || currentTime == 785) {
            //no action for these events
        }
        else if (currentTime == 787) {
            Game.vibrateFromParams(Utility.splitString(event.getString(), ","));
        }
        else {
            // Playback needs event data, a tracking map, a non-zero float and eventsEnabled. It
            // runs before the slow-motion check, so a slow-motion event can still play its sound.
            if (eventData != null && playingSounds != null && event.getFloat() != 0 && eventsEnabled)
            {
                playEventSound(event.getInt(), event.getFloat(), event.getString());
            }

            //Events used for slow motion should not be passed to entity
            if (isStartSlowMotion(currentTime)) {
                return;
            }

            //other events are passed to listener directly
            if (listener != null) {
                // The listener receives the event's int, its float value and its string.
                listener.animationEventOfSkeleton(event.getInt(), currentTime, event.getString());
            }
        }
    }


    public void applyAnimation() {
        animationState.apply(skeleton);
    }


    /**
     * Only drops the listener; the skeleton, state and tracked sounds are kept.
     */
    public void deallocate() {
        listener = null;
    }

    /**
     * The atlas is disposed only when ResourceCacher doesn't hold it, so cached atlases stay
     * loaded. The owner entry for the skeleton is weakly held and is dropped once the skeleton is
     * collected.
     */
    public void dispose() {
        if (resources != null) {
            resources.dispose();
        }
        if (atlas != null && !ResourceCacher.containsAtlas(atlas)) {
            atlas.dispose();
        }

        this.animationState = null;
        this.stateData = null;
        this.skeleton = null;
        this.json = null;
        this.atlas = null;
    }

    /**
     * Maps currentAnimation back to a name; before any animation is set the id is 0.
     */
    public String getAnimationName() {
        return PlatformService.getNameFromId(currentAnimation);
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Like setAnimationTime, needs a track 0 entry.
     */
    public float getAnimationTime() {
        final AnimationState.TrackEntry current = animationState.getCurrent(0);
        if (null == current) {
            throw new RuntimeException("Set animation needs to be called before getting time");
        }
        return current.getTrackTime();
    }

    public ArrayList getEntries() {
        return entries;
    }

    /**
     * Returns the end time of track 0's animation, not the time left.
     */
    public float getAnimationDuration() {

        final AnimationState.TrackEntry current = animationState.getCurrent(0);
        if (null == current) {
            throw new RuntimeException("Set animation needs to be called before getting time");
        }
        return current.getAnimationEnd();
    }

    public float getTimeScale() {
        return timeScale;
    }

    /**
     * Builds the debug text only while debugging is on; otherwise null is passed.
     */
    public final void handleCameraEvent(com.esotericsoftware.spine.Event event) {
        String debugInfo = null;
        if (Debug.topLevelDebug) {
            debugInfo = (entity + ", anim: " + PlatformService.getNameFromId(currentAnimation));
        }
        moveCameraToPoint(event.getString(), debugInfo);
    }

    /**
     * Every id in the looped-sound table is checked, not only those of fromAnim, so each listed
     * looped sound this skeleton started is stopped before the listener hears of the switch.
     */
    public final void onAnimationInterrupted(int fromAnim, int toAnim) {
        // stop any loop sounds of the interrupted animation
        if (soundMap != null && playingSounds != null) {
            // entry 1 holds the ids of the looped sounds
            int[][] loopingSounds = (int[][]) soundMap.get(1);

            for (int i = 0; loopingSounds != null && i < loopingSounds.length; i++) {
                for (int j = 0; j < loopingSounds[i].length; j++) {
                    Long playId = (Long) playingSounds.get(loopingSounds[i][j]);

                    if (playId != null) {
                        SoundManager.stopSound(loopingSounds[i][j], playId);
                        playingSounds.remove(loopingSounds[i][j]);
                    }
                }
            }
        }

        if (listener != null) {
            listener.animationInterruptedOfSkeleton(fromAnim, toAnim);
        }
    }

    /**
     * A single anchor name gets a "2" suffix under the alternate layout, so "left" becomes
     * "left2"; with several names one is picked at random and used unchanged. The chosen name's id
     * goes to CameraController.showMessage.
     */
    public final void moveCameraToPoint(String postext, String debugInfo) {
        String[] camAnchorJumps = Utility.splitString(postext, ",");

        int index = 0;
        if (camAnchorJumps.length == 1) {
            String anchor = camAnchorJumps[0];
            if (PlatformService.isAlternateLayout()) {
                anchor += "2";
            }

            index = PlatformService.getIdFromName(anchor);
        }
        else {
            index = PlatformService.getIdFromName(camAnchorJumps[PlatformService.getRandomInt(camAnchorJumps.length)]);
        }

        CameraController.showMessage(index, debugInfo);
    }

    /**
     * Logs each tracked sound that is still playing, with its path, at log level 32.
     */
    public void logLoopedSounds() {
        if (playingSounds == null) {
            return;
        }
        Iterator iterator = playingSounds.keys();
        while (iterator.hasNext()) {
            Integer soundId = (Integer) iterator.next();
            Sound sound = SoundManager.getSoundById(soundId);
            Long playId = (Long) playingSounds.get(soundId);
            if (playId != null && sound != null && sound.isPlaying(playId)) {
                Debug.logWithLevel("LOOPED SPINE SOUND from " + entity + ", path: " + sound.path, (short) 32);
            }
        }
    }

    /**
     * Only an animation present in the skeleton data is started: a different id first fires
     * onAnimationInterrupted, then the id, loop target and loop counter are reset and track 0 is
     * set. Setting the current id again restarts it without the interrupt. A missing animation is
     * reported only while currentAnimation is still 0; otherwise the request is ignored and the
     * old animation keeps playing.
     */
    public void setAnimation(final int index, final int loopcount) {

        if (animationState.getData().getSkeletonData().findAnimation(PlatformService.idToString(index)) != null) {

            if (currentAnimation != index) {
                onAnimationInterrupted(currentAnimation, index);
            }
            currentAnimation = index;
            loopCount = loopcount;
            loopsPlayed = 0;
            try {
                animationNotFound = false;
                animationComplete = false;
                // Loops natively only for -1; for loopcount 3 the entry is non-looping and
                // onLoopComplete restarts it twice more.
                animationState.setAnimation(0, skeleton.getData().findAnimation(PlatformService.idToString(index)), loopcount == -1);
            } catch (final IllegalArgumentException exception) {
                animationNotFound = true;
                Debug.logInfo("ANIM: " + PlatformService.getNameFromId(index) + " NOT FOUND IN entity: " + entity + " , skeleton path: " + skeletonPath);
            }
        }
        else if (currentAnimation == 0) {
            // throwOnMissingAnim turns the missing-first-animation case into an exception instead
            // of a log line.
            if (throwOnMissingAnim) {
                throw new RuntimeException("ANIM: " + PlatformService.getNameFromId(index) + " NOT FOUND IN entity: " + entity + " , skeleton path: " + skeletonPath);
            } else {
                Debug.logInfo("ANIM: " + PlatformService.getNameFromId(index) + " NOT FOUND IN entity: " + entity + " , skeleton path: " + skeletonPath);
                animationNotFound = true;
            }
        }
    }

    /**
     * true plays forever with count -1; false plays once with count 1.
     */
    public void setAnimationLoop(final int index, final boolean loop) {
        if (loop) {
            setAnimation(index, -1);
        }
        else {
            setAnimation(index, 1);
        }
    }

    public void setAnimationName(String name, int loopcount) {
        setAnimation(PlatformService.getIdFromName(name), loopcount);
    }

    public void setAnimationNameLoop(String name, boolean loop) {
        setAnimationLoop(PlatformService.getIdFromName(name), loop);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Takes atlas and data from resources, then the path, event and sound tables. playingSounds
     * exists only when there is a sound table, and each sound method checks it, so a skeleton
     * without one plays no sounds.
     */
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources) {
        this(listener, resources.atlas, resources.skeletonData);
        this.skeletonPath = resources.name;
        this.eventData = resources.eventIndexMap;
        this.soundMap = resources.eventDataMap;
        this.resources = resources;
        if (soundMap != null) {
            this.playingSounds = new DictionaryKeyValue(soundMap.size());
        }
    }

    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources, boolean checkViewOption) {
        this(listener, resources);
        boolean usePoorQualityDefaults = Game.usePreferenceDefaults;

    }

    /**
     * Looks up the SpineEventData stored under the event's float value; PLAY_SOUND starts one of
     * its sound ids and STOP_SOUND stops all of them.
     */
    public final void playEventSound(int currentAnimation, float currentTime, String event) {
        int soundId;
        SpineEventData eventData = (SpineEventData) this.eventData.get(currentTime);
        if (eventData != null && eventData.command == SpineEventData.Command.PLAY_SOUND && playingSounds != null) {
            // A volume other than 1 doubles as a play chance: with 0.3, a draw of 0.7 skips the
            // sound and 0.2 plays it, so about three events in ten sound.
            if (eventData.volume != 1.0f && PlatformService.getRandomFloat(0.0f, 1.0f) > eventData.volume) {
                return;
            }
            int choice = 0;
            // randomOnce lets an entity pick a sound index once and reuse it for later events; -1
            // marks no pick yet. A stored index beyond this event's ids falls back to 0: index 2
            // kept from a three-sound event becomes 0 for a two-sound one.
            if (eventData.randomOnce) {
                if (entity != null && entity.randomlyPickedSoundIndex == -1) {
                    entity.randomlyPickedSoundIndex = PlatformService.getRandomInt(eventData.soundIds.length);
                }
                choice = entity != null ? entity.randomlyPickedSoundIndex : PlatformService.getRandomInt(eventData.soundIds.length);

                if (choice >= eventData.soundIds.length) {
                    choice = 0;
                }
            }
            else {
                choice = PlatformService.getRandomInt(eventData.soundIds.length);
            }


            soundId = eventData.soundIds[choice];

            // The play id is recorded under the sound id when the callback reports one other than
            // -1; a later play of the same id overwrites it.
            if (eventData.loopMode == 1) { // PLAY_ONCE

                SoundManager.playSoundWithCallback(soundId, eventData.volume, false, "ONCE SPINE SOUND from " + entity + ", path: ", new SoundCallBack() {
                    @Override
                    public void onSoundEvent(int soundId, long playId, float duration) {
                        if (playId != -1) {
                            playingSounds.put(soundId, playId);
                        }
                    }
                });
            } else if (eventData.loopMode == -1) { // PLAY_LOOPED

                // A looped sound isn't started twice. Its volume is the event volume times
                // entity.volume, e.g. 0.5 times 0.8 gives 0.4.
                Long playId = (Long) playingSounds.get(soundId);

                if (playId != null && SoundManager.isPlaying(soundId, playId)) {
                    return;    // if sound already playing, then ignore
                }

                float volume = eventData.volume;
                volume = entity != null ? (eventData.volume * entity.volume) : eventData.volume;

                SoundManager.playSoundWithCallback(soundId, volume, true, null, new SoundCallBack() {
                    @Override
                    public void onSoundEvent(int soundId, long playId, float duration) {
                        if (playId != -1) {
                            playingSounds.put(soundId, playId);
                        }
                    }
                });
            }
        } else if (eventData != null && eventData.command == SpineEventData.Command.STOP_SOUND && playingSounds != null) {
            // Stops each listed id that has a tracked play id and forgets it; untracked ids are
            // skipped.
            int[] stoppingSoundIDs = eventData.soundIds;
            for (int i = 0; i < stoppingSoundIDs.length; i++) {
                Long playId = (Long) playingSounds.get(stoppingSoundIDs[i]);

                if (playId != null) {    // stop sound if playing
                    SoundManager.stopSound(stoppingSoundIDs[i], playId);
                    playingSounds.remove(stoppingSoundIDs[i]);
                }
            }
        }
    }
}
