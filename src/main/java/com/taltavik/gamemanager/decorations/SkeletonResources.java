/*
 * Loads a Spine skeleton from a folder that holds skeleton.atlas plus either skeleton.json or
 * skeleton.skel. It then rewrites the sound, VFX and slow-motion events in its animations so that
 * each one carries a lookup id into eventDataMap. load builds the path, loads the atlas, reads or
 * reuses the skeleton data, and then calls registerEvents and setName. If an asset bundle preload
 * returns true, load stops early, leaving skeletonData unset and no events registered. The
 * no-argument constructor leaves every field empty for a later load call.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.newgameproject.screens.ResourceCacher;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineEventData;

public class SkeletonResources {
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    public String name;
    /**
     * Applied when reading skeleton data; outside release builds, a zero value is reported as an
     * error.
     */
    public float scale = 0;
    /**
     * Maps float event ids, counting up from 2000, to the SpineEventData parsed for that event.
     */
    public DictionaryKeyValue eventDataMap;
    /**
     * Key 1 holds the soundIds of sound events with loopMode -1 whose third field is
     * stopOnAnimChange; key 2 holds those whose third field is continuePlaying.
     */
    public DictionaryKeyValue eventIndexMap;

    public boolean initialized = false;

    public SkeletonResources(String imagePath, float scale) {
        load(imagePath, scale, false);
    }

    public SkeletonResources(String path, float scale, boolean justGetData) {
        load(path, scale, justGetData);
    }

    public SkeletonResources() {

    }

    public void load(String imagePath, float scale, boolean justGetData) {
        LoadingTimeTracker.spineLoadTimer.resetTimestamp();

        // Normalising the trailing slash accepts folders with or without one; for example,
        // "fx/boom" and "fx/boom/" both give the path "fx/boom/skeleton".
        if (!imagePath.endsWith("/")) {
            imagePath = imagePath + "/";
        }
        final String path = imagePath + "skeleton";
        this.scale = scale;
        if (scale == 0 && !Game.isReleaseBuild)
            GameError.report("Scale is 0 for skeleton :" + imagePath, 1);

        long atlasLoadStartTime = PlatformService.now();
        atlas = Bitmap.loadTextureAtlas(path + ".atlas");
        long atlasLoadTime = PlatformService.now() - atlasLoadStartTime;
        if (path.contains("GameObjects")) {
            Bitmap.resetBatchState();
        }

        long skelLoadStartTime = PlatformService.now();
        // justGetData reads the JSON form and never touches ResourceCacher; the other branch reads
        // the binary .skel and reuses cached data when the key is present.
        if (justGetData) {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(scale);
            // A true preload result ends load here, skipping the timing log, registerEvents and
            // setName, so skeletonData stays unset.
            if (AssetsBundleManager.preloadBundle(path + ".json")) {
                return;
            }
            skeletonData = json.readSkeletonData(AssetsBundleManager.resolveFile(path + ".json"));
        } else {
            //use cache
            if (ResourceCacher.containsSkeletonKey(path + ".skel")) {
                skeletonData = ResourceCacher.getSkeletonData(path + ".skel");
            } else {
                SkeletonBinary binary = new SkeletonBinary(atlas);
                binary.setScale(scale);
                if (AssetsBundleManager.preloadBundle(path + ".skel")) {
                    return;
                }
                skeletonData = binary.readSkeletonData(AssetsBundleManager.resolveFile(path + ".skel"));
            }

            // Data is stored in the cache under the .skel path only when Bitmap reports no atlas
            // region for this atlas path.
            if (!Bitmap.hasAtlasRegion(path + ".atlas"))
                ResourceCacher.putSkeletonData(path + ".skel", skeletonData);
            // Matching runs on the lowercased path, so it ignores case. Only paths containing one
            // of these substrings get the extra stringToId() call.
            String lowerPath = path.toLowerCase();
            if (lowerPath.contains("vfx") || lowerPath.contains("gameobjects/chef") || lowerPath.contains("splashscreen") || lowerPath.contains("story") || lowerPath.contains("semibosses/crawlerboss") || lowerPath.contains("zodiacboss") || lowerPath.contains("hud/wave")) {
                // The ids returned by stringToId are discarded; the call is made once per
                // animation name.
                for (Animation a : skeletonData.getAnimations()) PlatformService.stringToId(a.getName());
            }
        }
        long skelLoadEndTime = PlatformService.now() - skelLoadStartTime;
        // The logged times are the atlas load time and then the skeleton load time, joined by a
        // dash.
        LoadingTimeTracker.spineLoadTimer.logElapsed("skel: " + path + " " + atlasLoadTime + "-" + skelLoadEndTime);
        registerEvents(path);
        setName(path);
    }

    /**
     * Tags each recognised event with a code via setInt() and a float id via setFloat(), storing its
     * SpineEventData under that id. Ids start at 2000 and rise by one per stored event, so they
     * are unique only within one SkeletonResources.
     */
    public final void registerEvents(String key) {
        // Both maps are created fresh on each call, so a repeated call replaces earlier results
        // instead of adding to them.
        eventIndexMap = new DictionaryKeyValue();
        eventDataMap = new DictionaryKeyValue();

        // Each matrix starts with zero rows and grows by one row per matching event, each row
        // being that event's soundIds.
        int[][] animIndexStop = new int[0][0];
        int[][] animIndexPlayAfterStop = new int[0][0];
        float uniqueID = 2000;

        Array<Animation> animations = skeletonData.getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation animation = animations.get(i);
            Array timelines = animation.getTimelines();
            for (int k = 0; k < timelines.size; k++) {
                if (timelines.get(k) instanceof Animation.EventTimeline) {

                    Animation.EventTimeline eventTimeLine = (Animation.EventTimeline) timelines.get(k);
                    for (int j = 0; j < eventTimeLine.getEvents().length; j++) {
                        Event event = eventTimeLine.getEvents()[j];
                        // An event matches when either its float or its int equals the code;
                        // setInt copies the code into the int because setFloat below overwrites
                        // the float with the id.
                        if ((event.getFloat() == 555 || event.getInt() == 555)) {
                            event.setInt(555);
                            String[] params = Utility.splitBy(event.getString().trim(), "|");
                            SpineEventData spineEventData = SpineEventData.parseSound(params, key, animation);
                            // A null parse result skips the event without using up an id, so that
                            // event's float keeps its old value.
                            if (spineEventData == null) continue;
                            if (spineEventData.loopMode == -1) {
                                // params[2] is the third '|'-separated field; any name other than
                                // the two known ones maps to -1 and is not recorded in either
                                // matrix.
                                if (eventTypeOf(params[2].trim()) == 1) {
                                    animIndexStop = Utility.growIntMatrix(animIndexStop, 1);
                                    animIndexStop[animIndexStop.length - 1] = spineEventData.soundIds;
                                } else if (eventTypeOf(params[2].trim()) == 2) {
                                    animIndexPlayAfterStop = Utility.growIntMatrix(animIndexPlayAfterStop, 1);
                                    animIndexPlayAfterStop[animIndexPlayAfterStop.length - 1] = spineEventData.soundIds;
                                }
                            }

                            // Ids follow animation, timeline and event order; for example, three
                            // matching events get 2000, 2001 and 2002.
                            eventDataMap.put(uniqueID, spineEventData);
                            event.setFloat(uniqueID);
                            uniqueID++;

                        } else if ((event.getFloat() == 556 || event.getInt() == 556)) {
                            event.setInt(556);
                            SpineEventData spineEventData = SpineEventData.parseStopSound(event.getString().trim());
                            if (spineEventData == null) continue;

                            eventDataMap.put(uniqueID, spineEventData);
                            event.setFloat(uniqueID);
                            uniqueID++;
                        } else if ((event.getFloat() == 6000 || event.getInt() == 6000)) {
                            event.setInt(6000);
                            // VFX events are split on commas and slow-motion events on '-', while
                            // sound events are split on '|'.
                            SpineEventData spineEventData = SpineEventData.parseVfx(Utility.splitBy(event.getString().trim(), ","), key, animation, skeletonData.getName());
                            if (spineEventData == null) continue;

                            eventDataMap.put(uniqueID, spineEventData);
                            event.setFloat(uniqueID);
                            uniqueID++;
                        } else if ((event.getFloat() == 6001 || event.getInt() == 6001)) {
                            event.setInt(6001);
                            SpineEventData spineEventData = SpineEventData.parseStopVfx(Utility.splitBy(event.getString().trim(), ","));
                            if (spineEventData == null) continue;

                            eventDataMap.put(uniqueID, spineEventData);
                            event.setFloat(uniqueID);
                            uniqueID++;
                        } else if ((event.getFloat() == 620 || event.getInt() == 620)) {
                            event.setInt(620);
                            SpineEventData spineEventData = SpineEventData.parseSlowMotion(Utility.splitBy(event.getString().trim(), "-"));
                            if (spineEventData == null) continue;

                            eventDataMap.put(uniqueID, spineEventData);
                            event.setFloat(uniqueID);
                            uniqueID++;
                        }
                    }
                }
            }
        }

        // The matrices are stored even when empty, so keys 1 and 2 are always present after
        // registerEvents runs.
        eventIndexMap.put(1, animIndexStop);
        eventIndexMap.put(2, animIndexPlayAfterStop);
    }

    /**
     * The match is exact and case-sensitive; any other name returns -1.
     */
    public final int eventTypeOf(String typeName) {
        if (typeName.equals("stopOnAnimChange"))
            return 1;
        else if (typeName.equals("continuePlaying"))
            return 2;
        return -1;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void dispose() {
        try {
            if (atlas != null) {
                //atlases held by ResourceCacher are not disposed here
                if (!ResourceCacher.containsAtlas(atlas)) {
                    Debug.noopTrace("disposing1: " + name);
                    atlas.dispose();
                }
            }

            // References are cleared even when the cached atlas was kept, so this instance no
            // longer reaches either object.
            atlas = null;
            skeletonData = null;
        } catch (java.lang.Error e) {
            e.printStackTrace();

        }
    }

    @Override
    public String toString() {
        // Falls back to the default Object form until load has set a name.
        if (name == null) {
            return super.toString();
        } else {
            return name;
        }
    }
}
