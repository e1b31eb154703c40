/*
 * Wraps one Spine skeleton and its animation state, and advances it one fixed step per update
 * call. Spine events become on-screen messages, timing settings, sounds and listener callbacks.
 * Each constructor builds the skeleton, routes the state's event and complete callbacks into
 * onEvent and onTrackEnd, and binds a SkeletonListener; if that listener is a GameEntity it
 * becomes owner, used for volume and camera-visibility checks. setAnimation starts track 0 and
 * resets the repeat counters, onTrackEnd raises animationDone, and the next update reports
 * completion to the listener. Live sound handles are kept in soundHandles, keyed by sound id.
 */
package com.taltavik.platform;

import Debug.DebugConfig;

import app.level.LevelManager;
import app.entities.SkeletonLoader;
import app.screens.ResourceCache;
import app.collections.GameRecorder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.ProgressListener;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.GameFlags;

import util.SkeletonListener;
import util.ObjectList;
import util.ObjectMap;
import util.ObjectIterator;
import util.GameUtils;
import util.SoundInstance;

@SuppressWarnings("unused")
public class Renderer {
    public static boolean debugFlag;
    /**
     * Static and shared by all instances; every constructor reassigns it from GameGDX.instance
     * before any drawing happens.
     */
    public static SkeletonRenderer sharedRenderer = GameGDX.instance.skeletonRenderer;
    public boolean soundsEnabled = true;
    public Skeleton skeleton;
    public AnimationState animationState;
    public boolean animationDone;
    public boolean soundsPaused = false;
    public boolean muted = false;
    public ObjectList activeList;
    public boolean missingAnim;
    public boolean throwOnMissing;
    public String ownerName;
    public boolean suppressEvents;
    public boolean ready;
    /**
     * Counts update steps so that updateSoundLoops runs once every 31 steps.
     */
    public int updateCounter = 0;
    /**
     * Calls skipped since the last real step in updateThrottled.
     */
    public int skipCounter;
    public TextureAtlas atlas;
    public SkeletonJson json;
    public AnimationStateData stateData;
    public String skeletonPath;
    public SkeletonListener listener;
    /**
     * Looked up by key; onInterrupted reads key 1 as an int[][] of sound ids to stop when the
     * animation changes.
     */
    public ObjectMap controlTimelines;
    /**
     * Maps an event's float value to its parsed SpineEventData; onEvent, isSlowMotion and
     * playEventSound all use the float as the key.
     */
    public ObjectMap eventTimelines;
    /**
     * Sound id to Long playback handle. It is null unless the loader constructor found
     * controlTimelines, and while it is null every sound path in this class does nothing.
     */
    public ObjectMap soundHandles;
    public SkeletonLoader loader;
    public int currentAnim;
    /**
     * -1 means looping, which onTrackEnd does not count; any other value is the number of
     * completions to play.
     */
    public int repeatLimit;
    public int loopCount;
    public boolean repeatFinished;
    /**
     * Kept non-negative by setTimeScale and multiplied with animationSpeed in advanceTime.
     */
    public float timeScale;
    public float animationSpeed;
    public boolean skeletonUpdate;
    public GameEntity owner;

    public Renderer(SkeletonListener listener, TextureAtlas atlas, SkeletonData data) {
        sharedRenderer = GameGDX.instance.skeletonRenderer;
        this.atlas = atlas;
        skeleton = new Skeleton(data);
        skeleton.setFlipY(true);
        // drawCore later passes skeleton.a to GameRecorder.recordSkeleton, so the value stored
        // here is what gets recorded.
        skeleton.a = this;
        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        // Only two callbacks do work. The one given an Event goes to onEvent, and complete goes to
        // onTrackEnd with -99 as the event argument, which onTrackEnd does not read.
        animationState.addListener(new AnimationState.AnimationStateListener() {
            public void end(AnimationState.TrackEntry entry) {
            }

            public void start(AnimationState.TrackEntry entry) {
            }

            public void dispose(AnimationState.TrackEntry entry) {
            }

            public void event(AnimationState.TrackEntry trackEntry, Event event) {
                Renderer.this.onEvent(trackEntry.getTrackIndex(), event);
            }

            public void interrupt(AnimationState.TrackEntry trackEntry) {

            }

            public void complete(AnimationState.TrackEntry entry) {
                Renderer.this.onTrackEnd(entry.getAnimation().c, -99);
            }
        });
        // Both multipliers start at 1, so advanceTime steps exactly 1/60 s until changed.
        timeScale = 1;
        animationSpeed = 1;

        bindListener(listener);
        // Set only after the listener is bound; onEvent shows messages only while ready is true.
        ready = true;
        skeletonUpdate = true;
    }

    public static void warmUp() {
    }

    public static void draw(PolygonSpriteBatch spriteBatch, Skeleton skeleton) {
        drawCore(spriteBatch, skeleton, Point.ZERO, false);
    }

    public static void drawAt(PolygonSpriteBatch spriteBatch, Skeleton skeleton, Point position) {
        drawCore(spriteBatch, skeleton, position, false);
    }

    /**
     * Returns without drawing or recording while GameFlags.initialized is true; otherwise it
     * records the same position after drawing.
     */
    public static void drawCore(PolygonSpriteBatch spriteBatch, Skeleton skeleton, Point position, boolean recording) {
        if (GameFlags.initialized) return;
        sharedRenderer.c(spriteBatch, skeleton, position, recording);
        GameRecorder.recordSkeleton(skeleton.a, position);
    }

    public static void draw(PolygonSpriteBatch spriteBatch, Skeleton skeleton, boolean recording) {
        drawCore(spriteBatch, skeleton, Point.ZERO, recording);
    }

    public void setListener(SkeletonListener listener) {
        bindListener(listener);
    }

    /**
     * Both animations are looked up by int id through the skeleton data before the mix is stored.
     */
    public void setMix(int fromAnimation, int toAnimation, float duration) {
        Animation from = stateData.getSkeletonData().a(fromAnimation);
        Animation to = stateData.getSkeletonData().a(toAnimation);
        stateData.setMix(from, to, duration);
    }

    public void setMixAnimations(Animation fromAnimation, Animation toAnimation, float duration) {
        stateData.setMix(fromAnimation, toAnimation, duration);
    }

    public void setMixByName(String fromAnimation, String toAnimation, float duration) {
        stateData.getSkeletonData().findAnimation(fromAnimation);
        stateData.setMix(fromAnimation, toAnimation, duration);
    }

    /**
     * Works only on track 0 and throws if nothing plays there, so setAnimation must be called
     * first.
     */
    public void setTime(float time) {
        AnimationState.TrackEntry entry = animationState.getCurrent(0);
        if (entry == null) {
            throw new RuntimeException("Set animation needs to be called before setting time");
        }
        setTrackTime(time, entry);
    }

    public final void setTrackTime(float time, AnimationState.TrackEntry entry) {
        entry.setTrackTime(time);
    }

    public void setTimeScale(float timeScale) {
        // The absolute value keeps time moving forward; for example -2 is stored as 2.
        this.timeScale = Math.abs(timeScale);
    }

    /**
     * Returns true only when the event value has an entry whose command is START_SLOW_MOTION. A
     * value of 0 and a missing map both give false, and onEvent uses the result to keep such
     * events from the listener.
     */
    public final boolean isSlowMotion(float time) {
        if (eventTimelines == null || time == 0) return false;
        if (!eventTimelines.containsKey(time)) return false;
        SpineEventData data = (SpineEventData) eventTimelines.get(time);
        return data.command == SpineEventData.Command.START_SLOW_MOTION;
    }

    /**
     * Stops every entry with a non-null handle and removes it through the iterator, so the map can
     * change while it is walked. Entries whose handle is null stay in the map.
     */
    public void stopPendingSounds() {
        if (soundHandles == null) return;
        ObjectIterator iterator = soundHandles.keys();
        while (iterator.hasNext()) {
            int sound = (int) iterator.next();
            Long handle = (Long) soundHandles.get(sound);
            if (handle != null) {
                AudioManager.stopSound(sound, handle);
                iterator.remove();
            }
        }
    }

    public void update() {
        // In debug mode the skeleton freezes entirely: no transform, time step, events or sound
        // upkeep.
        if (GameFlags.debugMode) return;

        // The order of steps matters: transforms first, then the time step and apply, during which
        // the state's callbacks can set animationDone, so a completion is reported in the same
        // call.
        if (skeletonUpdate) skeleton.updateWorldTransform();
        advanceTime();
        applySkeleton();

        if (Debug.DebugLog.active) {
            DebugConfig.frameCounter++;
            DebugConfig.logFrame(listener);
        }
        if (animationDone) {
            // Cleared before the callback, so a completion is reported once even if the listener
            // starts a new animation.
            animationDone = false;

            if (listener != null) {
                listener.animationStateCompleteOfSkeleton(currentAnim);
            }
        }
        // The pre-increment means the check fires on the 31st call, after which the counter
        // returns to 0.
        if (++updateCounter > 30) {
            updateSoundLoops();
            updateCounter = 0;
        }
    }

    /**
     * World transforms update on every call, but the animation steps only once per ratio+1 calls.
     * With ratio 2, calls one and two raise skipCounter to 1 and 2, and call three steps and
     * resets it. Each step is still 1/60 s, so playback runs at 1/(ratio+1) speed; a ratio of 0
     * steps on every call.
     */
    public void updateThrottled(int ratio) {
        skeleton.updateWorldTransform();
        if (skipCounter >= ratio) {
            skipCounter = 0;
            advanceTime();
            applySkeleton();

            if (Debug.DebugLog.active) {
                DebugConfig.frameCounter++;
                DebugConfig.logFrame(listener);
            }
            if (animationDone) {
                animationDone = false;

                if (listener != null) {
                    listener.animationStateCompleteOfSkeleton(currentAnim);
                }
            }
            if (++updateCounter > 30) {
                updateSoundLoops();
                updateCounter = 0;
            }
        } else skipCounter++;
    }

    /**
     * Needs an owner. Handles that are no longer playing are dropped, and each playing one is set
     * to the owner's current volume, so volume changes take effect within about 31 updates.
     */
    public final void updateSoundLoops() {
        if (soundHandles == null || owner == null) return;
        ObjectIterator soundIterator = soundHandles.keys();
        while (soundIterator.hasNext()) {
            int soundID = (int) soundIterator.next();
            long handle = (Long) soundHandles.get(soundID);
            SoundInstance so = AudioManager.getSound(soundID);
            float volume = owner.volume;
            if (!so.isPlaying(handle)) soundIterator.remove();
            else so.setVolume(handle, volume);
        }
    }

    public void advanceTime() {
        // A fixed step rather than real frame time; with timeScale 1 and animationSpeed 2 each
        // call advances 1/30 s.
        float tpf = 1f / 60f;
        animationState.update(tpf * timeScale * animationSpeed);
    }

    /**
     * The first argument is compared with currentAnim, and only non-looping plays are counted.
     * With repeatLimit 3, the first two completions restart the animation and the third sets
     * animationDone and repeatFinished; later completions change nothing. A limit of 0 matches
     * neither branch, so animationDone is never raised.
     */
    public void onTrackEnd(int trackIndex, int event) {
        if (repeatLimit != -1 && trackIndex == currentAnim) {
            loopCount++;
            if (loopCount < repeatLimit) {
                animationState.p(0, currentAnim, false, skeleton);
            } else if (loopCount == repeatLimit) {
                animationDone = true;
                repeatFinished = true;
            }
        }
    }

    public void onEvent(int trackIndex, Event event) {
        // The event's float value selects the handling below and is also the key into
        // eventTimelines.
        if (suppressEvents) return;
        float eventTime = event.getFloat();
        if (eventTime == 783 || eventTime == 786) {
            // Messages appear only after construction has finished, and for an owned skeleton only
            // when the owner's bounds lie inside MapLoader.cameraRectPaint.
            if (ready) {
                if (owner != null) {
                    if (owner.areObjectBoundsInsideRect(MapLoader.cameraRectPaint)) {
                        showEventMessage(event);
                    }
                } else showEventMessage(event);
            }
        } else if (eventTime == 784 || eventTime == 785) ;
        else if (eventTime == 787) {
            String[] params = GameMathUtils.splitString(event.getString(), ",");
            // The event string is split on commas and handed to GameConfig as timing values.
            GameConfig.parseTimingRange(params);
        } else {
            // A sound is attempted only with timelines, a handle map, a non-zero value and sounds
            // enabled; the listener call below does not depend on any of these.
            if (controlTimelines != null && soundHandles != null && event.getFloat() != 0 && soundsEnabled) {
                playEventSound(event.getInt(), event.getFloat(), event.getString());
            }
            if (isSlowMotion(eventTime)) return; //Don't send it out to the listener
            if (listener != null) {
                listener.animationEventOfSkeleton(event.getInt(), eventTime, event.getString());
            }
        }
    }

    public void applySkeleton() {
        animationState.apply(skeleton);
    }

    public final void showEventMessage(Event event) {
        // Owner and animation details are built only while debug logging is active; otherwise null
        // is passed.
        String ownerInfo = Debug.DebugLog.active ? owner + ", anim: " + GameUtils.idToString(currentAnim) : null;
        showMessage(event.getString(), ownerInfo);
    }

    public final void playEventSound(int trackID, float time, String name) {
        SpineEventData data = (SpineEventData) eventTimelines.get(time);

        if (data != null && data.command == SpineEventData.Command.PLAY_SOUND && soundHandles != null) {
            // volume works as a play chance rather than loudness: when it is not 1, the sound is
            // skipped whenever GameUtils.randomFloat(0, 1) exceeds it.
            if (data.volume != 1 && GameUtils.randomFloat(0, 1) > data.volume) return;

            int soundIndex = 0;
            // With randomOnce, an owner picks an index once (-1 means not yet picked) and reuses
            // it for later events. If the stored index is out of range for this event's list it
            // falls back to 0; for example a pick of 3 against a two-sound list plays sound 0.
            // Without an owner, each event picks afresh.
            if (data.randomOnce) {
                if (owner != null && owner.randomlyPickedSoundIndex == -1) {
                    owner.randomlyPickedSoundIndex = GameUtils.randomInt(data.soundIds.length);
                }
                soundIndex = owner == null ? GameUtils.randomInt(data.soundIds.length)
                        : owner.randomlyPickedSoundIndex >= data.soundIds.length ? 0 : owner.randomlyPickedSoundIndex;
            } else {
                soundIndex = GameUtils.randomInt(data.soundIds.length);
            }
            int soundID = data.soundIds[soundIndex];

            // Loop mode 1 plays once and -1 loops; any other mode plays nothing. A handle is
            // stored only when the callback reports one other than -1.
            if (data.loopMode == 1) {
                AudioManager.playSoundIfAudible(soundID, data.pitch, false, "ONCE SPINE SOUND from " + owner + ", path: ", new ProgressListener() {
                    public void onProgress(int sound, long event, float time) {
                        if (event != -1) soundHandles.put(sound, event);
                    }
                });
            } else if (data.loopMode == -1) {
                //If the same sound is already playing then we don't play it again
                Long handle = (Long) soundHandles.get(soundID);
                if (handle != null && AudioManager.isSoundPlaying(soundID, handle)) return;

                float pitch = data.pitch;
                // For looping sounds the owner's volume scales the pitch value passed to
                // playSoundIfAudible.
                if (owner != null) pitch = pitch * owner.volume;
                AudioManager.playSoundIfAudible(soundID, pitch, true, null, new ProgressListener() {
                    public void onProgress(int sound, long event, float time) {
                        if (event != -1) soundHandles.put(sound, event);
                    }
                });
            }
        } else if (data != null && data.command == SpineEventData.Command.STOP_SOUND && soundHandles != null) {
            for (int i = 0; i < data.soundIds.length; i++) {
                Long handle = (Long) soundHandles.get(data.soundIds[i]);
                if (handle != null) {
                    AudioManager.stopSound(data.soundIds[i], handle);
                    soundHandles.remove(data.soundIds[i]);
                }
            }
        }
    }

    public void clearListener() {
        // owner and ownerName keep their values, so volume and visibility checks still use the
        // previous owner.
        listener = null;
    }

    /**
     * atlas.dispose() is called only when ResourceCache does not hold the atlas, and it runs before the
     * field is nulled.
     */
    public void dispose() {
        // After this call animationState and skeleton are null, so update, draw and the time
        // methods must not be called again.
        if (loader != null) loader.dispose();
        if (atlas != null && !ResourceCache.containsAtlas(atlas)) atlas.dispose();
        animationState = null;
        stateData = null;
        skeleton = null;
        json = null;
        atlas = null;
    }

    public String getAnimationName() {
        return GameUtils.idToString(currentAnim);
    }

    public float getAnimationSpeed() {
        return animationSpeed;
    }

    public ObjectList getActiveList() {
        return activeList;
    }

    /**
     * Reads track 0 only and throws if no animation has been set.
     */
    public float getTime() {
        AnimationState.TrackEntry entry = animationState.getCurrent(0);
        if (entry == null) {
            throw new RuntimeException("Set animation needs to be called before getting time");
        }
        return entry.getTrackTime();
    }

    public float getTimeScale() {
        return timeScale;
    }

    /**
     * Stops every sound listed under controlTimelines key 1 that has a live handle, then notifies
     * the listener. setAnimation calls this before changing currentAnim, so previous is still the
     * old id.
     */
    public final void onInterrupted(int previous, int current) {
        if (controlTimelines != null && soundHandles != null) {
            int[][] sounds = (int[][]) controlTimelines.get(1);
            for (int i = 0; sounds != null && i < sounds.length; i++) {
                for (int j = 0; j < sounds[i].length; j++) {
                    Long handle = (Long) soundHandles.get(sounds[i][j]);
                    if (handle != null) {
                        AudioManager.stopSound(sounds[i][j], handle);
                        soundHandles.remove(sounds[i][j]);
                    }
                }
            }
        }

        if (listener != null) {
            listener.animationInterruptedOfSkeleton(previous, current);
        }
    }

    public final void showMessage(String message, String owner) {
        // A single token may get "2" appended when GameUtils.useAlternateVariant() is true; a list
        // such as "a,b,c" yields one random entry with no suffix. The chosen text is turned into
        // an id for LevelManager.
        String[] tokens = GameMathUtils.splitString(message, ",");
        int index = 0;
        if (tokens.length == 1) {
            message = GameUtils.useAlternateVariant() ? tokens[0] + "2" : tokens[0];
            index = GameUtils.stringToId(message);
        } else {
            int number = GameUtils.randomInt(tokens.length);
            index = GameUtils.stringToId(tokens[number]);
        }

        LevelManager.showMessage(index, owner);
    }

    /**
     * Only logs: each sound that still has a handle and is playing is written with its path, and
     * nothing is stopped or removed.
     */
    public void logLoopedSounds() {
        if (soundHandles == null) return;
        ObjectIterator soundIterator = soundHandles.keys();
        while (soundIterator.hasNext()) {
            int soundID = (int) soundIterator.next();
            SoundInstance so = AudioManager.getSound(soundID);
            Long handle = (Long) soundHandles.get(soundID);
            if (handle != null && so != null && so.isPlaying(handle)) {
                Debug.DebugLog.log("LOOPED SPINE SOUND from " + owner + ", path: " + so.path, (short) 32);
            }
        }
    }

    public void setAnimation(int anim, int timesToPlay) {
        // An unknown id warns or throws only while currentAnim is still 0, meaning nothing has
        // been set yet. Otherwise it returns quietly and the current animation keeps playing.
        if (animationState.getData().getSkeletonData().a(anim) == null) {
            if (currentAnim == 0) {
                if (throwOnMissing) {
                    throw new RuntimeException("ANIM: " + GameUtils.idToString(anim)
                            + " NOT FOUND IN entity: " + owner + " , skeleton path: " + skeletonPath);
                }
                Debug.DebugLog.warn("ANIM: " + GameUtils.idToString(anim)
                        + " NOT FOUND IN entity: " + owner + " , skeleton path: " + skeletonPath);
                missingAnim = true;
            }
            return;
        }
        // Restarting the same id skips onInterrupted, so its sounds keep playing.
        if (currentAnim != anim) onInterrupted(currentAnim, anim);
        currentAnim = anim;
        // The counters reset before the track starts, so onTrackEnd counts completions of this
        // play from zero.
        repeatLimit = timesToPlay;
        loopCount = 0;
        try {
            missingAnim = false;
            repeatFinished = false;
            // timesToPlay -1 starts a looping track; any other value plays once per start, and
            // onTrackEnd handles the repeats.
            animationState.p(0, anim, timesToPlay == -1, skeleton);
        } catch (IllegalArgumentException e) {
            missingAnim = true;
            Debug.DebugLog.warn("ANIM: " + GameUtils.idToString(anim)
                    + " NOT FOUND IN entity: " + owner + " , skeleton path: " + skeletonPath);
        }
    }

    public void setAnimationLooping(int anim, boolean loop) {
        // true maps to endless looping (-1) and false to a single play.
        setAnimation(anim, (loop) ? -1 : 1);
    }

    public void setAnimationByName(String anim, int timesToPlay) {
        setAnimation(GameUtils.stringToId(anim), timesToPlay);
    }

    public void setAnimationByNameLooping(String anim, boolean loop) {
        setAnimationLooping(GameUtils.stringToId(anim), loop);
    }

    public void setAnimationSpeed(float speedMultiplier) {
        this.animationSpeed = speedMultiplier;
    }

    public void bindListener(SkeletonListener listener) {
        this.listener = listener;
        // A null listener leaves ownerName and owner unchanged, and a listener that is not a
        // GameEntity leaves any earlier owner in place.
        if (listener != null) {
            this.ownerName = listener.getClass().getSimpleName();
            if (listener instanceof GameEntity) this.owner = (GameEntity) listener;
        }
    }

    public Renderer(SkeletonListener listener, SkeletonLoader loader, boolean prefDefault) {
        this(listener, loader);
        boolean usePrefDefault = GameConfig.usePrefDefault;
    }

    public Renderer(SkeletonListener listener, SkeletonLoader loader) {
        // Chains to the main constructor, so callbacks and the listener are in place before the
        // timelines are assigned.
        this(listener, loader.atlas, loader.skeletonData);
        this.skeletonPath = loader.name;
        controlTimelines = loader.controlTimelines;
        eventTimelines = loader.eventTimelines;
        this.loader = loader;
        // The handle map is created only when control timelines exist, sized to their count;
        // without it every sound path stays off.
        if (controlTimelines != null) {
            soundHandles = new ObjectMap(controlTimelines.size());
        }
    }
}
