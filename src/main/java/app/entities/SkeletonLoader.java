/*
 * Loads a Spine skeleton's atlas and skeleton data from a folder, then rewrites the custom events
 * in every animation so that each maps to registered event data. load builds the file names, reads
 * the atlas, reads or reuses the skeleton data, and then calls registerEvents and setName in that
 * order. Non-player skeletons share their data through ResourceCache, keyed by the .skel path.
 * dispose leaves alone any atlas that ResourceCache holds. Each registerEvents call replaces both
 * KeyValueMaps.
 */
package app.entities;

import debug.DebugLog;
import debug.DebugLog2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import app.bundles.AssetBundleManager;
import app.screens.ResourceCache;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LoadTimer;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineEventData;
import util.GameUtils;
import util.KeyValueMap;

/**
 * Loads a Spine skeleton ({@code .json} or {@code .skel}) together with its
 * {@link TextureAtlas} and registers the custom events found in its animations.
 */


public class SkeletonLoader {
    /**
     * Either read by this loader or taken from ResourceCache, so it may be the same object other
     * loaders of this .skel path use.
     */
    public SkeletonData skeletonData;
    public TextureAtlas atlas;
    /**
     * Scale handed to the JSON or binary reader; a zero value is logged when startup logs are off.
     */
    public float scale;

    /** Registered event data, keyed by the float value stored on each handled event. */
    public KeyValueMap eventTimelines;
    /** Control lists: key 1 holds the "stopOnAnimChange" entries, key 2 the "continuePlaying" ones. */
    public KeyValueMap controlTimelines;

    /**
     * Set once loading finishes to the skeleton path without extension, for example
     * "fx/boss/skeleton".
     */
    public String name;
    public boolean isLoaded = false;

    public SkeletonLoader() {

    }

    public SkeletonLoader(String skeletonPath, float scale) {
        this.load(skeletonPath, scale, false);
    }

    public SkeletonLoader(String skeletonPath, float scale, boolean isPlayerSkeleton) {
        this.load(skeletonPath, scale, isPlayerSkeleton);
    }

    /**
     * The atlas is disposed only when ResourceCache does not hold it, so a cached atlas stays
     * usable through the cache. Both references are cleared either way, and any Error thrown is
     * printed rather than propagated.
     */
    public void dispose() {
        try {
            if (this.atlas != null && !ResourceCache.containsAtlas(this.atlas)) {
                DebugLog.log("disposing1: " + name);
                this.atlas.dispose();
            }
            this.atlas = null;
            this.skeletonData = null;
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void load(String skeletonPath, float scale, boolean isPlayerSkeleton) {
        LoadTimer.spineLoadTimer.restart();
        // Normalizes the folder, so "fx/boss" and "fx/boss/" both become "fx/boss/skeleton",
        // giving "fx/boss/skeleton.atlas" and "fx/boss/skeleton.skel".
        if (!skeletonPath.endsWith("/")) {
            skeletonPath += "/";
        }
        this.scale = scale;
        if (scale == 0.0f && !GameConfig.showStartupLogs) {
            DebugLog2.log("Scale is 0 for skeleton :" + skeletonPath, 1);
        }
        skeletonPath = skeletonPath + "skeleton";

        long start = GameUtils.currentTime();
        this.atlas = Bitmap.loadTextureAtlas(skeletonPath + ".atlas");
        long end1 = GameUtils.currentTime();
        // This test is case-sensitive, unlike the lowercased path checks further down.
        if (skeletonPath.contains("GameObjects")) {
            Bitmap.reset();
        }

        long start2 = GameUtils.currentTime();
        // Player skeletons are read from JSON on every load and never go through ResourceCache.
        if (isPlayerSkeleton) {
            SkeletonJson json = new SkeletonJson(this.atlas);
            json.setScale(scale);
            if (AssetBundleManager.isAssetAvailable(skeletonPath + ".json")) {
                return;
            }
            this.skeletonData = json.readSkeletonData(AssetBundleManager.resolveAssetFile(skeletonPath + ".json"));
        } else {
            // Other skeletons are read from binary only on a cache miss; a hit reuses the cached
            // SkeletonData object.
            if (!ResourceCache.containsSkeletonName(skeletonPath + ".skel")) {
                SkeletonBinary binary = new SkeletonBinary(this.atlas);
                binary.setScale(scale);
                if (AssetBundleManager.isAssetAvailable(skeletonPath + ".skel")) {
                    return;
                }
                this.skeletonData = binary.readSkeletonData(AssetBundleManager.resolveAssetFile(skeletonPath + ".skel"));
            } else {
                this.skeletonData = ResourceCache.getSkeletonData(skeletonPath + ".skel");
            }
            // The data is cached under the .skel path unless the atlas is a packed asset; on a
            // cache hit this stores the same object again.
            if (!Bitmap.isPackedAsset(skeletonPath + ".atlas")) {
                ResourceCache.putSkeletonData(skeletonPath + ".skel", this.skeletonData);
            }
            // Lowercasing makes these substring checks ignore case, so "GameObjects/Chef" matches
            // "gameobjects/chef".
            String assetPath = skeletonPath.toLowerCase();
            if (assetPath.contains("vfx") || assetPath.contains("gameobjects/chef") || assetPath.contains("splashscreen") || assetPath.contains("story") || assetPath.contains("semibosses/crawlerboss") || assetPath.contains("zodiacboss") || assetPath.contains("hud/wave")) {
                this.skeletonData.t();
            }
        }
        long end2 = GameUtils.currentTime();
        // Records the atlas time (end1 - start) and the skeleton read time (end2 - start2)
        // separately, joined by a dash.
        LoadTimer.spineLoadTimer.markStep("skel: " + skeletonPath + " " + (end1 - start) + "-" + (end2 - start2));
        // registerEvents must run after skeletonData is set, since it walks that data's
        // animations.
        registerEvents(skeletonPath);
        setName(skeletonPath);
    }

    /**
     * Rebuilds both maps on every call. Each handled event gets the key 2000 plus a counter shared
     * across all animations, so keys are unique within one skeleton: the first handled event gets
     * 2000.0f and the third gets 2002.0f. The same number is passed to event.setFloat.
     */
    public final void registerEvents(String skeletonPath) {
        this.controlTimelines = new KeyValueMap();
        this.eventTimelines = new KeyValueMap();

        // A single counter covers the whole skeleton and advances only when an event is
        // registered, so skipped events leave no gap in the keys.
        int controlEventCounter = 0;
        // Rows are appended by growing the matrix by one each time; a skeleton without such
        // control events keeps both as empty arrays.
        int[][] animStopEvents = new int[0][];
        int[][] animContinuePlayingEvents = new int[0][];
        Array<Animation> animations = this.skeletonData.getAnimations();

        for (int i = 0; i < animations.size; i++) {
            Animation animation = animations.get(i);
            Array timelines = animation.getTimelines();
            for (int j = 0; j < timelines.size; j++) {
                if (timelines.get(j) instanceof Animation.EventTimeline) {
                    Animation.EventTimeline eventTimeline = (Animation.EventTimeline) timelines.get(j);
                    for (int k = 0; k < eventTimeline.getEvents().length; k++) {
                        Event event = eventTimeline.getEvents()[k];
                        // Each branch matches its code through the event's float or int value or
                        // through a(), then stores the code with setInt, so the int holds it
                        // whichever test matched.
                        if (event.getFloat() == 555.0f || event.a() == 555) {
                            event.setInt(555);
                            // Parameters are separated by '|'; the third one names the control
                            // type, so a loop count of -1 needs at least three entries.
                            String[] paramString = GameMathUtils.splitToArray(event.getString().trim(), "|");
                            SpineEventData eventData = SpineEventData.createControlEvent(paramString, skeletonPath, animation);
                            if (eventData == null) {
                                continue;
                            }
                            if (eventData.loopCount == -1) {

                                // Only "stopOnAnimChange" (1) and "continuePlaying" (2) add the
                                // event's ids to a control list; any other name adds nothing, but
                                // the event is still registered below.
                                switch (getControlEventFromString(paramString[2].trim())) {
                                    case 1: {
                                        animStopEvents = GameMathUtils.growIntMatrix(animStopEvents, 1);
                                        animStopEvents[animStopEvents.length - 1] = eventData.ids;
                                        break;
                                    }
                                    case 2: {
                                        animContinuePlayingEvents = GameMathUtils.growIntMatrix(animContinuePlayingEvents, 1);
                                        animContinuePlayingEvents[animContinuePlayingEvents.length - 1] = eventData.ids;
                                        break;
                                    }

                                }
                            }
                            // The event's float is overwritten with its key, so the event itself
                            // carries the number under which its SpineEventData sits in
                            // eventTimelines.
                            eventTimelines.put((float) (2000 + controlEventCounter), eventData);
                            event.setFloat(2000 + controlEventCounter);
                            controlEventCounter++;
                        } else if (event.getFloat() == 556.0f || event.a() == 556) {

                            event.setInt(556);

                            // Type 556 takes the whole trimmed string; 6000 and 6001 split it on
                            // commas and 620 on dashes.
                            SpineEventData eventData = SpineEventData.createFromString(event.getString().trim());
                            if (eventData == null) {
                                continue;
                            }

                            eventTimelines.put((float) (2000 + controlEventCounter), eventData);
                            event.setFloat(2000 + controlEventCounter);
                            controlEventCounter++;
                        } else if (event.getInt() == 6000 || event.a() == 6000) {

                            event.setInt(6000);

                            // Unlike 6001, this form also receives the skeleton path, the
                            // animation and the skeleton data's name.
                            SpineEventData eventData = SpineEventData.createAnimationEvent(GameMathUtils.splitString(event.getString().trim(), ","), skeletonPath, animation, this.skeletonData.getName());
                            if (eventData == null) {
                                continue;
                            }

                            eventTimelines.put((float) (2000 + controlEventCounter), eventData);
                            event.setFloat(2000 + controlEventCounter);
                            controlEventCounter++;
                        } else if (event.getInt() == 6001 || event.a() == 6001) {

                            event.setInt(6001);

                            SpineEventData eventData = SpineEventData.createFromCommaParams(GameMathUtils.splitString(event.getString().trim(), ","));
                            if (eventData == null) {
                                continue;
                            }

                            eventTimelines.put((float) (2000 + controlEventCounter), eventData);
                            event.setFloat(2000 + controlEventCounter);
                            controlEventCounter++;
                        } else if (event.getFloat() == 620.0f || event.a() == 620) {
                            event.setInt(620);

                            SpineEventData eventData = SpineEventData.createFromDashParams(GameMathUtils.splitString(event.getString().trim(), "-"));
                            if (eventData == null) {
                                continue;
                            }
                            eventTimelines.put((float) (2000 + controlEventCounter), eventData);
                            event.setFloat(2000 + controlEventCounter);
                            controlEventCounter++;
                        }
                    }
                }
            }
        }
        // Both lists are stored even when empty, so keys 1 and 2 are present after every call.
        controlTimelines.put(1, animStopEvents);
        controlTimelines.put(2, animContinuePlayingEvents);
    }

    /**
     * Matching is exact and case-sensitive, and the caller trims first; any other text yields -1.
     */
    public final int getControlEventFromString(String name) {
        if (name.equals("stopOnAnimChange")) return 1;
        if (name.equals("continuePlaying")) return 2;
        return -1;
    }

    public void setName(String srcPath) {
        this.name = srcPath;
    }

    @Override
    public String toString() {
        // Falls back to Object's default text until setName has run.
        return this.name == null ? super.toString() : this.name;
    }

}
