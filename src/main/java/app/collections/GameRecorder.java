/*
 * Records what the game draws and the player's input, frame by frame, and saves it to local files
 * for upload. Skeletons, bitmaps, text, deco polys, the camera and touches go into data containers
 * held in the shared static `dataStore`; draw containers come from pools that `init` sizes to a
 * memory budget. `update` decides which ticks are sampled and logs level and view changes.
 * `onTick` clears the per-tick counters and, at save intervals, calls `uploadAsync`, which on
 * `executor` serializes, compresses and writes the data, then queues upload scheduling on
 * `workerExecutor`. `reset` must come before `init`, because `reset` clears `initialized` and only
 * `init` sets it again.
 */
package app.collections;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.RIRecorder.dataContainers.BitmapDataContainer;
import com.taltavik.RIRecorder.dataContainers.CameraDataContainer;
import com.taltavik.RIRecorder.dataContainers.DecoPolyDataContainer;
import com.taltavik.RIRecorder.dataContainers.DeviceMetaDataContainer;
import com.taltavik.RIRecorder.dataContainers.GameFontDataContainer;
import com.taltavik.RIRecorder.dataContainers.MetaDataContainer;
import com.taltavik.RIRecorder.dataContainers.RecorderDataContainer;
import com.taltavik.RIRecorder.dataContainers.SpineDataContainer;
import com.taltavik.RIRecorder.dataContainers.TouchDataContainer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Renderer;
import com.taltavik.riextensions.RewardData;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.flow.LevelRangeManager;

import app.bundles.AssetBundleManager;

import D0.Analytics;
import E0.CounterMap;
import h1.AppUtils;
import h1.Logger;
import collections.EventParams;
import z.Compressor;
import z.RecorderConfig;
import z0.AssetCheck;
import z0.ObjectList;
import z0.ObjectMap;
import z0.Preferences;

/**
 * Never instantiated here; all state is static and shared by every caller, and the synchronized
 * static methods lock on the class object.
 */
public abstract class GameRecorder {
    public static ObjectList spareContainers;
    public static ObjectMap dataCache;
    /**
     * Gates every draw and camera record method; touch methods also accept calls while `paused`,
     * and `pause`/`resume` flip this flag between sampled ticks.
     */
    public static boolean recording;
    public static boolean paused;
    /**
     * `pause` sets this, but `update` clears it at the end of every call, so it only blocks
     * `update` when `pause` was called from outside it.
     */
    public static boolean frameSkipped;
    public static boolean stopped;
    public static ExecutorService workerExecutor;
    /**
     * Set when `init` throws an `Error`; `start` then refuses to begin.
     */
    public static boolean initFailed;
    public static boolean enabled;
    /**
     * Wall time in milliseconds read from preferences in `reset`, with -1 when none is stored;
     * `scheduleWorker` measures the upload threshold from it.
     */
    public static long lastUploadTime;
    /**
     * Time at which `update` should call `postScheduling`; -1 means nothing is scheduled.
     */
    public static long scheduledUploadTime;
    public static boolean assetsDisabled;
    public static boolean verbose;
    /**
     * Counts local saves since `reset` or a version change, starting at 1; `saveRecording` uses it
     * to choose between the buffered and indexed files.
     */
    public static int containerIndex = 1;
    /**
     * Index of the indexed file currently written; it grows when `segmentBytes` reaches
     * `maxSegmentBytes`.
     */
    public static int fileIndex = 1;
    /**
     * Running total of compressed bytes saved locally; once it reaches `maxBufferedBytes`,
     * `saveRecording` stops restarting the recording.
     */
    public static long bufferedBytes;
    public static long segmentBytes;
    /**
     * Single thread created in `init`, so queued saves run one at a time in submission order.
     */
    public static ExecutorService executor;
    /**
     * Keys are "Skeleton#n", "Bitmap#n", "DecoPoly#n" and "text#n" for draw slots, plus
     * "metaData#<view>", "camera#<frame>" and "touch#<index>".
     */
    public static KeyValueStore dataStore;
    /**
     * Ordinal of the draw event within the current tick; `onTick` zeroes it, and it is stored with
     * each record.
     */
    public static int frameEventCount;
    /**
     * Per-type count of slots used in the current tick, cleared by `onTick`, so the n-th skeleton
     * drawn in every tick lands in the same "Skeleton#n" container across frames.
     */
    public static ObjectMap counters;
    /**
     * Counts draws of the same skeleton id within a tick, giving each repeat an occurrence number.
     */
    public static ObjectMap skeletonCounters;
    /**
     * Free containers: one is taken the first time a slot key is used and returned during a local
     * save.
     */
    public static ObjectList spinePool;
    public static ObjectList decoPolyPool;
    public static ObjectList bitmapPool;
    public static ObjectList fontPool;
    /**
     * Created lazily on the first camera record after each local save, which sets it back to null.
     */
    public static CameraDataContainer camera;
    /**
     * Rebuilt by every `start`; the level, view, focus, ad and back-key mappings are written into
     * it.
     */
    public static DeviceMetaDataContainer deviceMetaData;
    public static long tickCount;
    /**
     * Counts sampled ticks only, not every tick; all records and mappings are keyed by it.
     */
    public static long frame;
    /**
     * -1 after `init` makes the next tick count as sampled immediately; `reset` sets it to 0
     * instead.
     */
    public static long lastSampleTick;
    /**
     * Lets `onTick` save a given frame only once, even when several ticks share the same frame
     * number.
     */
    public static long lastRecordedFrame = -1;
    public static long startTime;
    public static boolean initialized;
    public static boolean active;
    /**
     * Value 1 is written as 0 in the record ids; every other value is written as 1.
     */
    public static int orientation;
    /**
     * Shared font and path tables passed to the record calls; every save serializes them first.
     */
    public static MetaDataContainer fontsMeta;
    public static MetaDataContainer skeletonPathsMeta;
    public static MetaDataContainer bitmapPathsMeta;
    /**
     * Last build version seen; `onTick` compares it each tick and restarts the file indexing when
     * it changes.
     */
    public static int gameVersion;
    public static final Object lock = new Object();

    /**
     * Creates the executor, the stores and the pools, then adds one container per type in rounds
     * until the size estimate passes the memory budget or the round limit is reached. Only `Error`
     * is caught; exceptions propagate to the caller.
     */
    public static void init() {
        try {
            // An `Error` thrown here skips all setup and leaves `initialized` false and
            // `initFailed` true.
            GameGDX.instance.platform.initRecorder();
            executor = Executors.newSingleThreadExecutor();
            frameEventCount = 0;
            startTime = -1;

            stopped = false;
            frameSkipped = false;
            paused = false;
            recording = false;
            lastSampleTick = -1;

            spareContainers = new ObjectList();
            dataStore = new KeyValueStore();
            counters = new ObjectMap();
            skeletonCounters = new ObjectMap();
            spinePool = new ObjectList();
            bitmapPool = new ObjectList();
            decoPolyPool = new ObjectList();
            fontPool = new ObjectList();

            int frameCount = RecorderConfig.metaFrameCount;

            // These throwaway tables exist only to measure how many bytes the three empty meta
            // tables take once serialized.
            MetaDataContainer tmp1 = new MetaDataContainer(frameCount, "fonts");
            MetaDataContainer tmp2 = new MetaDataContainer(frameCount, "skeletonPaths");
            MetaDataContainer tmp3 = new MetaDataContainer(frameCount, "bitmapPaths");
            long metaSize = (long) tmp1.serialize().length + tmp2.serialize().length + tmp3.serialize().length;

            // Serialized size of a container holding one frame, used as the fixed base cost of
            // each type.
            long colSize1 = new SpineDataContainer(1).serialize().length;
            long colSize2 = new BitmapDataContainer(1).serialize().length;
            long colSize3 = new GameFontDataContainer(1).serialize().length;
            long colSize4 = new DecoPolyDataContainer(1).serialize().length;

            // The 2-frame size minus the 1-frame size gives the bytes each extra frame adds to one
            // container.
            long colSize141 = new SpineDataContainer(2).serialize().length - colSize1;
            long colSize142 = new BitmapDataContainer(2).serialize().length - colSize2;
            long colSize143 = new GameFontDataContainer(2).serialize().length - colSize3;
            long colSize144 = new DecoPolyDataContainer(2).serialize().length - colSize4;

            fontsMeta = new MetaDataContainer(frameCount, "fonts");
            skeletonPathsMeta = new MetaDataContainer(frameCount, "skeletonPaths");
            bitmapPathsMeta = new MetaDataContainer(frameCount, "bitmapPaths");

            // The decoPoly limit is not part of this maximum, so the decoPoly pool is bounded by
            // both its own limit and this value.
            int maxContainerSize = GameMathUtils.maxOf(RecorderConfig.maxSpineContainers, RecorderConfig.maxBitmapContainers, RecorderConfig.maxFontContainers);
            // Grow the container pools while the estimated size of one recording stays within the memory budget
            long poolSize = metaSize;
            int i = 0;
            long totalMemory;
            // The check uses the estimate from before the current round adds its containers, so
            // the final pools can exceed `maxMemoryBytes` by one round's growth.
            while (true) {
                totalMemory = metaSize + poolSize;
                if (totalMemory > RecorderConfig.maxMemoryBytes || i > maxContainerSize)
                    break;
                if (i < RecorderConfig.maxSpineContainers)
                    spinePool.add(new SpineDataContainer());
                if (i < RecorderConfig.maxBitmapContainers)
                    bitmapPool.add(new BitmapDataContainer());
                if (i < RecorderConfig.maxFontContainers)
                    fontPool.add(new GameFontDataContainer());
                if (i < RecorderConfig.maxDecoPolyContainers)
                    decoPolyPool.add(new DecoPolyDataContainer());
                i++;
                // Example: with 100 frames per recording, 20 bytes per extra spine frame and 5
                // spine containers, the spine term is its base plus 99*20*5 = 9900 bytes. Each
                // type's base cost is counted once, not once per container.
                poolSize = colSize1 + (RecorderConfig.framesPerRecording - 1) * colSize141 * spinePool.size()
                        + (colSize2 + (RecorderConfig.framesPerRecording - 1) * colSize142 * bitmapPool.size())
                        + (colSize3 + (RecorderConfig.framesPerRecording - 1) * colSize143 * fontPool.size())
                        + ((RecorderConfig.framesPerRecording - 1) * colSize144 * decoPolyPool.size() + colSize4);
            }
            // Prints the estimate that ended the loop.
            if (verbose)
                System.out.println("MEMORY " + totalMemory);
            initialized = (true);
        } catch (Error e) {
            initFailed = (true);
        }
    }

    /**
     * Returns counters, indices and flags to their defaults and creates `workerExecutor`. It
     * leaves the pools and `executor` alone and clears `initialized`, so `init` must run after it.
     */
    public static void reset() {
        frameEventCount = 0;
        adStartTime = 0;
        adStartFrame = 0;
        orientation = (0);
        frame = (tickCount = 0);
        lastSampleTick = 0;
        containerIndex = 1;
        fileIndex = 1;
        bufferedBytes = 0;
        segmentBytes = 0;
        initFailed = (false);
        enabled = (false);
        // Stores the current version so `onTick` can detect a change.
        gameVersion = (gameVersion());
        workerExecutor = Executors.newSingleThreadExecutor();
        stopped = false;
        frameSkipped = false;
        paused = false;
        recording = false;
        active = false;
        initialized = (false);
        scheduledUploadTime = -1;
        dataCache = new ObjectMap();
        // A stored value that is not a number makes `parseLong` throw out of `reset`.
        lastUploadTime = Long.parseLong(Preferences.get("recorder_lastUploadTime", "-1"));

        focusStartFrame = 0;
        focusStartTime = 0;
        adStartFrame = 0;
        adStartTime = 0;

    }

    /**
     * Maps the current frame to the activity name. If `deviceMetaData` has not been created yet,
     * the put throws and the catch reports the error, clears `initialized` and stops recording.
     */
    public static synchronized void recordActivity(String activityName) {
        if (!initialized) return;
        try {
            deviceMetaData.frameCountVsActivityMapping.put((int) frame, activityName);
        } catch (Exception e) {
            reportError("onActivityCreated_" + e.getMessage());
            initialized = (false);
            stopRecording();
            e.printStackTrace();
        }
    }

    /**
     * Does nothing after a failed init or while already recording. `saveRecording` also calls it
     * to begin each new segment.
     */
    public static synchronized void start() {
        if (initFailed) return;
        if (recording)
            return;
        active = (true);
        stopped = false;
        startTime = System.currentTimeMillis();

        // Always true after the guard above, so every start builds new device metadata under the
        // current view's key.
        if (!recording) {
            // Desktop builds record "NA" as the device model.
            deviceMetaData = new DeviceMetaDataContainer(Gdx.graphics.getHeight(), Gdx.graphics.getWidth(), Gdx.app.getType() == Application.ApplicationType.Desktop ? "NA" : AppUtils.getDeviceModel());
            deviceMetaData.levelRangeAssetsEnabled = (LevelRangeManager.enabled);
            dataStore.put("metaData#" + GameManager.currentView, deviceMetaData);
        }
        recording = (true);
    }

    /**
     * Ignored after `stop`, so `paused` stays false and a later `resume` cannot turn recording
     * back on.
     */
    public static void pause() {
        if (stopped) return;
        frameSkipped = (true);
        paused = (true);
        recording = (false);
    }

    /**
     * Only undoes a `pause`; after `stop`, only `start` can set `recording` again.
     */
    public static void resume() {
        if (!paused)
            return;
        frameSkipped = (false);
        paused = (false);
        recording = (true);
    }

    /**
     * Clears every run flag at once; `update` calls it on every tick while the recorder is
     * inactive or not initialized.
     */
    public static void stop() {
        active = (false);
        stopped = true;
        frameSkipped = false;
        paused = false;
        recording = false;
    }

    public static synchronized void update() {
        // Checked before the active check, so a pending scheduled upload still fires while
        // recording is stopped.
        if (scheduledUploadTime > 0)
            if (scheduledUploadTime - System.currentTimeMillis() <= 0) {
                scheduledUploadTime = -1;
                postScheduling(false);
            }
        if (!active || !initialized) {
            stop();
            return;
        }

        if (GameManager.currentView == null)
            return;
        // Level and view tracking runs only on the view whose id is 500.
        if (deviceMetaData != null && GameManager.currentView.id == 500) {
            if (deviceMetaData.levelRangeAssetsEnabled != (LevelRangeManager.enabled)) {
                deviceMetaData.levelRangeAssetsEnabled = (LevelRangeManager.enabled);
            }
            String currentPath;
            // Tracks the level path when level-range assets are off, and the level number as text
            // when they are on.
            if (!deviceMetaData.levelRangeAssetsEnabled) {
                currentPath = LevelManager.getInstance().getLevelPath();
            } else {
                currentPath = LevelManager.getInstance().getLevel() + "";
            }
            // A new mapping entry of the form "path:checksum:level" is added only when the tracked
            // value changes, keyed by the current frame.
            if (deviceMetaData.lastRecordedPath == null || (!deviceMetaData.lastRecordedPath.equals(currentPath))) {
                if (currentPath != null) {
                    deviceMetaData.lastRecordedPath = (currentPath);
                    deviceMetaData.frameCountVsLevelMapping.put((int) frame, currentPath + ":" + LevelManager.getChecksum() + ":" + LevelManager.getInstance().getLevel());
                    if (AssetBundleManager.toBundleName(currentPath) != null)
                        deviceMetaData.bundleMapping.put(AssetBundleManager.toBundleName(currentPath), LevelManager.getChecksum());
                }
            }
            // Runs on every call, not only when the level changes, keeping the latest checksum for
            // the current path.
            GameRecorder.deviceMetaData.checksumMapping.put(currentPath, LevelManager.getChecksum());

            String cur = (GameManager.currentView != null ? GameManager.currentView.id + "" : "NA");
            if (deviceMetaData.lastRecordedView == null || (!deviceMetaData.lastRecordedView.equals(cur))) {
                deviceMetaData.lastRecordedView = (cur);
                deviceMetaData.frameCountVsViewMapping.put((int) frame, cur);
            }
        }

        // Paused ticks get past this check, which lets sampling continue counting ticks while
        // record calls are rejected.
        if ((!recording && !paused) || frameSkipped)
            return;
        // Example with sampleInterval 3 after `init`: tick 1 is sampled (frame 1). Ticks 2 and 3
        // give differences of 1 and 2, so they pause. Tick 4 gives 3 and is sampled (frame 2),
        // which resumes recording. One tick in every three is recorded.
        if (++tickCount - lastSampleTick < RecorderConfig.sampleInterval && lastSampleTick != -1) {
            pause();
        } else {
            lastSampleTick = tickCount;
            frame++;
            resume();
        }

        frameSkipped = (false);
    }

    /**
     * Stores one skeleton draw in the container for this draw's slot in the tick. When the pool is
     * empty and the slot has no container, the draw is dropped.
     */
    public static synchronized void recordSkeleton(Renderer renderer, Point translate) {
        if (assetsDisabled)
            return;
        if (renderer == null)
            return;
        if (!recording)
            return;

        if (renderer.skeletonLoader == null || renderer.skeletonLoader.skeletonData == null)
            return;
        // Counted before the instance-id and hidden checks, so skipped renderers still advance the
        // event ordinal.
        countEvent();
        int ori = orientation == 1 ? 0 : 1;
        // The id combines skeleton data, scale and orientation, so the same data drawn at another
        // scale counts as a different id.
        String rendererId = renderer.skeletonLoader.skeletonData.toString() + ":" + renderer.skeletonLoader.scale + ":" + (ori);
        int containerId = (int) counters.get("Skeleton", 0);
        String key = "Skeleton#" + containerId;
        int id = renderer.instanceId;
        if (id == 0)
            return;
        if (renderer.hidden)
            return;
        Bone bone = renderer.skeleton.getRootBone();
        float skeletonX = renderer.skeleton.getX();
        float skeletonY = renderer.skeleton.getY();
        float x = bone.getScaleX();
        float y = bone.getScaleY();
        float rotation = bone.getRotation();
        boolean flipX = renderer.skeleton.getFlipX();
        float alpha = renderer.getAlpha();
        SpineDataContainer container = (SpineDataContainer) getContainer(key);

        // The first use of a slot takes a pooled container and names it by id plus slot number;
        // later frames reuse the same container through its store key.
        if (container == null && spinePool.size() > 0) {
            container = (SpineDataContainer) spinePool.get(0);
            dataStore.put(key, container);
            spinePool.remove(container);
            container.initialize(rendererId + containerId, frame);
        }

        if (container != null) {
            // The slot counter advances only when a container was found, so a dropped draw does
            // not use up a slot.
            counters.put("Skeleton", ++containerId);
            int tmp = (int) skeletonCounters.get(rendererId, 0);
            skeletonCounters.put(rendererId, ++tmp);
            container.record(frame, rendererId, tmp, skeletonPathsMeta, skeletonX, skeletonY, x, y, rotation, id, flipX, alpha, (short) frameEventCount);
        }
    }

    /**
     * Same slot scheme as skeletons, keyed by bitmap path and orientation; when the pool runs out,
     * the draw is dropped and only an empty log line is written.
     */
    public static synchronized void recordBitmap(Bitmap btm, float x, float y, float rotation, float scaleX, float scaleY, float scaleWidth, float scaleHeight) {
        if (!recording)
            return;
        countEvent();
        int ori = orientation == 1 ? 0 : 1;
        String polyId = btm.path + ":" + ori;
        int containerId = (int) counters.get("Bitmap", 0);
        String key = "Bitmap#" + containerId;
        BitmapDataContainer container = (BitmapDataContainer) getContainer(key);
        if (container == null && bitmapPool.size() > 0) {
            container = (BitmapDataContainer) bitmapPool.get(0);
            dataStore.put(key, container);
            bitmapPool.remove(container);
            container.initialize(polyId + containerId, GameRecorder.frame);
        }
        if (container != null) {
            counters.put("Bitmap", ++containerId);
            container.record(GameRecorder.frame, polyId, GameRecorder.bitmapPathsMeta, x, y, scaleWidth, scaleHeight, rotation, scaleX, scaleY, (short) frameEventCount);
        }
        else{
            Logger.log("");
        }
    }

    /**
     * A single camera container per segment, keyed by the frame it was created on.
     */
    public static synchronized void recordCamera(float x, float y, float rotation, float scaleX, float scaleY) {
        if (!recording)
            return;
        if (GameRecorder.camera == null) {
            GameRecorder.camera = new CameraDataContainer();
            GameRecorder.camera.initialize(GameRecorder.frame + "", GameRecorder.frame);
            GameRecorder.dataStore.put("camera#" + GameRecorder.frame, GameRecorder.camera);
        }
        // The short casts drop the fractions from the scales, so 1.5f is stored as 1.
        GameRecorder.camera.record(GameRecorder.frame, x, y, rotation, (short) scaleX, (short) scaleY);
    }

    /**
     * Same slot scheme as bitmaps; deco polys share the bitmap path table.
     */
    public static synchronized void recordDecoPoly(String atlas, float additionalWeight, float lineThickness, int startZ) {
        if (!recording)
            return;
        countEvent();
        int ori = orientation == 1 ? 0 : 1;
        String polyId = atlas + ":" + ori;
        int containerId = (int) counters.get("DecoPoly", 0);
        String key = "DecoPoly#" + containerId;
        DecoPolyDataContainer container = (DecoPolyDataContainer) getContainer(key);
        if (container == null && decoPolyPool.size() > 0) {
            container = (DecoPolyDataContainer) decoPolyPool.get(0);
            dataStore.put(key, container);
            decoPolyPool.remove(container);
            container.initialize(polyId + containerId, GameRecorder.frame);
        }
        if (container != null) {
            counters.put("DecoPoly", ++containerId);
            container.record(GameRecorder.frame, polyId, GameRecorder.bitmapPathsMeta, additionalWeight, lineThickness, startZ, frameEventCount);
        }
    }

    /**
     * The event is counted before the bounds check, so text that is dropped still advances the
     * event ordinal.
     */
    public static synchronized void recordText(String idLabel, float x, float y, float additionalWeight, int lineThickness) {
        if (!recording)
            return;
        countEvent();
        // Reduces to lineThickness / font height when the weight is not zero; for example 32 / 16
        // = 2, so a weight of 2 is stored as 4.
        float factor = lineThickness * additionalWeight / (Bitmap.defaultFont.height * additionalWeight);
        // Drops text more than 200 px beyond the left or top edge, or beyond 1.77 times the screen
        // size; with a width of 1080, any x above 1911.6 is dropped.
        if (x < -200 || x > GameManager.screenWidth * 1.77f || y < -200 || y > GameManager.screenHeight * 1.77f) return;
        int ori = orientation == 1 ? 0 : 1;
        String textId = idLabel + ":" + ori;
        int containerId = (int) counters.get("text", 0);
        String key = "text#" + containerId;
        GameFontDataContainer container = (GameFontDataContainer) getContainer(key);
        if (container == null && fontPool.size() > 0) {
            container = (GameFontDataContainer) fontPool.get(0);
            dataStore.put(key, container);
            fontPool.remove(container);
            container.initialize(textId + containerId, GameRecorder.frame);
        }
        if (container != null) {
            counters.put("text", ++containerId);
            container.record(GameRecorder.frame, fontsMeta, textId, x, y, additionalWeight * factor, frameEventCount);
        }
    }

    /**
     * Also accepted while paused, so touches on unsampled ticks are kept and stamped with the last
     * sampled frame. There is one container per pointer index, kept until a local save clears the
     * store.
     */
    public static synchronized void recordTouchDown(int index, float x, float y) {
        if (!recording && !paused)
            return;
        TouchDataContainer container = (TouchDataContainer) dataStore.get("touch#" + index);
        if (container == null) {
            container = new TouchDataContainer();
            container.initialize(GameRecorder.frame + "", GameRecorder.frame);
            dataStore.put("touch#" + index, container);
        }
        if (verbose)
            System.out.println(index + " Touch Down : " + GameRecorder.frame);
        container.record(GameRecorder.frame, x, y);
    }

    public static synchronized void recordTouchUp(int index) {
        if (!recording && !paused)
            return;
        TouchDataContainer container = (TouchDataContainer) dataStore.get("touch#" + index);
        if (container == null) {
            container = new TouchDataContainer();
            container.initialize(GameRecorder.frame + "", GameRecorder.frame);
            dataStore.put("touch#" + index, container);
        }
        if (verbose)
            System.out.println(index + " Touch Up : " + GameRecorder.frame);
        // The position (-1, -1) marks the release.
        container.record(GameRecorder.frame, -1.0f, -1.0f);
    }

    public static void setEnabled(boolean value) {
        enabled = (value);
    }

    /**
     * Not gated on recording; it records only while level-range assets are enabled.
     */
    public static synchronized void recordCamScale(float scale) {
        if(deviceMetaData!=null){
            if(deviceMetaData.levelRangeAssetsEnabled){
                deviceMetaData.frameVsCamScaleMapping.put((int) frame, scale);
            }
        }
    }

    /**
     * Both calls queue on `workerExecutor`, so scheduling runs before the cleanup.
     */
    public static void onExit() {
        postScheduling(true);
        cleanOldFiles();
    }

    /**
     * On focus loss it stamps the frame and time; on regain it stores the away time in
     * milliseconds under the frame of the loss. A zero stamp means no loss is pending.
     */
    public static synchronized void onFocusChanged(boolean focus, String focusLoseFrom) {
        if (!focus) {
            focusStartFrame = frame;
            focusStartTime = System.currentTimeMillis();
        } else {
            if (focusStartFrame != 0 && focusStartTime != 0) {
                long focusTime = (System.currentTimeMillis() - focusStartTime);
                deviceMetaData.focusDurationMapping.put((int) focusStartFrame, focusTime);
                focusStartFrame = 0;
                focusStartTime = 0;
            }
        }
        try {
            System.out.println("Focus Changed " + focus + " Reason " + focusLoseFrom);
            if (!initialized) {
                return;
            }
            deviceMetaData.frameCountVsFocusMapping.put((int) frame, GameConfig.adReadyFlag + ":" + focusLoseFrom);
            if (!focus) {
                // The upload path saves the current partial recording without storing it locally,
                // then schedules the upload.
                if (RecorderConfig.uploadOnFocusLoss) {
                    uploadAsync(false, System.currentTimeMillis());
                } else {
                    postScheduling(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSkeletonLoaded(Skeleton skeleton) {
    }

    /**
     * Runs every tick. It resets the per-tick slot counters so slots map to the same containers
     * each frame, then saves when the frame reaches an interval.
     */
    public static void onTick(boolean force) {
        frameEventCount = 0;
        if (counters != null)
            counters.clear();
        if (skeletonCounters != null)
            skeletonCounters.clear();
        // A version change starts new file numbering, because the file names carry the version.
        if (gameVersion() != gameVersion) {
            gameVersion = gameVersion();
            containerIndex = 1;
            fileIndex = 1;
            bufferedBytes = 0;
        }

        if (!force) {
            if (stopped)
                return;
            if (frame <= 0 || frame == lastRecordedFrame)
                return;
            // Example with saveIntervalFrames 30 and framesPerRecording 300: frame 30 makes a
            // partial save, frame 300 ends the segment, and frame 45 returns. `force` skips every
            // check here.
            if (frame % RecorderConfig.saveIntervalFrames != 0 && frame % RecorderConfig.framesPerRecording != 0)
                return;
        }
        lastRecordedFrame = frame;
        boolean endRecording = (frame % RecorderConfig.framesPerRecording == 0);
        long startTime = -1;
        // Ending a segment stops recording; `saveRecording` restarts it if the buffered budget
        // allows.
        if (endRecording) {
            startTime = System.currentTimeMillis();
            stop();
        }
        uploadAsync(endRecording, startTime);
    }

    public static int currentVersion() {
        return gameVersion();
    }

    /**
     * Desktop builds use the game build version, other platforms the app version code.
     */
    public static int gameVersion() {
        return (Gdx.app.getType() == Application.ApplicationType.Desktop ? GameManager.buildVersion : RewardData.appVersionCode);
    }

    public static FileHandle[] sortFiles(FileHandle[] arr) {
        return sortRecordFiles(arr);
    }

    /**
     * Sorts recorder files whose names are split on "-": the version at position 2, the index at
     * position 3, and the kind second from the end. A name that fails to parse prints a trace and
     * compares equal.
     */
    public static FileHandle[] sortRecordFiles(FileHandle[] arr) {
        ObjectList list = new ObjectList();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        try {
            // Newest version first; within a version the buffered file first, then indexed files by descending index
            Collections.sort(list.items, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    try {
                        String day11 = ((FileHandle) a).nameWithoutExtension();
                        String day2 = ((FileHandle) b).nameWithoutExtension();
                        String[] day11Arr = day11.split("-");
                        String[] day2Arr = day2.split("-");
                        int version1 = Integer.parseInt(day11Arr[2]);
                        int version2 = Integer.parseInt(day2Arr[2]);
                        int index1 = Integer.parseInt(day11Arr[3]);
                        int index2 = Integer.parseInt(day2Arr[3]);
                        if (version1 != version2) {
                            return version1 < version2 ? 1 : -1;
                        } else if (day11Arr[day11Arr.length - 2].contains("buffered") && !day2Arr[day2Arr.length - 2].contains("buffered")) {
                            return -1;
                        } else if (day2Arr[day2Arr.length - 2].contains("buffered") && !day11Arr[day11Arr.length - 2].contains("buffered")) {
                            return 1;
                        } else if (index1 > index2) {
                            return -1;
                        } else if (index1 < index2) {
                            return 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileHandle[] sortedFiles = new FileHandle[list.size()];
        for (int i = 0; i < sortedFiles.length; i++) {
            sortedFiles[i] = (FileHandle) list.get(i);
        }
        return sortedFiles;
    }

    public static void runScheduleWorker(boolean deviceSleep) {
        scheduleWorker(deviceSleep);
    }

    /**
     * Time in milliseconds of the last focus loss; 0 means none is pending.
     */
    public static long focusStartTime;

    public static long focusStartFrame;
    public static long adStartTime;

    /**
     * Example with a threshold of 3600 s and 1000 s since the last upload: the next upload is due
     * in 2600 s, and a worker is requested with a 2601 s delay only if none is scheduled yet. A
     * clock behind `lastUploadTime` counts as the full threshold having passed, which leads to an
     * immediate worker request.
     */
    public static void scheduleWorker(boolean deviceSleep) {
        long threshold = RecorderConfig.uploadThresholdSeconds;
        long consumedTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);
        long nextScheduleIn = threshold - (consumedTime < 0 ? RecorderConfig.uploadThresholdSeconds : consumedTime);
        if (nextScheduleIn > 0) {
            if (scheduledUploadTime == -1) {
                long delay = 1 + nextScheduleIn;
                sendReport("<<RecordingWorker>> Scheduling Worker Since post restricted by threshold," + delay, ((int) delay) * 1000, fileIndex, gameVersion());
            }
            // Moves the deadline every call, even when already scheduled; `update` later calls
            // `postScheduling` again, which lands back here.
            scheduledUploadTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(nextScheduleIn);
        } else {
            scheduledUploadTime = -1;
            sendReport("<<RecordingWorker>> Scheduling Reliable Worker, Threshold exceeded", 100, fileIndex, gameVersion());

        }
    }

    /**
     * Deletes files more than `versionsToKeep` versions behind the current one; for example,
     * current 20 and keep 3 deletes versions below 17.
     */
    public static void cleanOldFiles() {
        try {
            // Creating the executor through `reset` also clears all recorder state, including
            // `initialized`.
            if (workerExecutor == null) {
                reset();
            }
            workerExecutor.execute(new Runnable() {
                public void run() {
                    if (RecorderConfig.versionsToKeep > 0) {
                        int maxFileVersion = GameRecorder.currentVersion() - RecorderConfig.versionsToKeep;
                        Files fileIO = Gdx.files;
                        FileHandle dir = fileIO.local("recorderData");
                        FileHandle[] files = sortFiles(dir.list());
                        for (int i = 0; i < files.length; i++) {
                            FileHandle file = files[i];
                            int version = Integer.parseInt(file.nameWithoutExtension().split("-")[2]);
                            if (version < maxFileVersion)
                                fileIO.local(file.path()).delete();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the scheduling on `workerExecutor` for non-desktop platforms only; failures are sent to
     * the platform exception log.
     */
    public static void postScheduling(boolean gameExit) {
        try {
            if (workerExecutor == null) {
                reset();
            }
            workerExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                            runScheduleWorker(gameExit);
                        }
                    } catch (Exception e) {
                        try {
                            GameGDX.instance.platform.logException("ri_recorder", e);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    public static void flush(boolean shouldStoreInLocal) {
        saveRecording(shouldStoreInLocal);
    }

    public static void countEvent() {
        frameEventCount++;

    }

    /**
     * Serializes the meta tables and every stored container, compresses and encodes the result,
     * then writes it to the buffered or indexed file. A local save also returns containers to
     * their pools, updates the byte counters and may restart recording.
     */
    public static void saveRecording(boolean shouldStoreInLocal) {
        ObjectOutputStream os = null;
        try {
            String userId = (RewardData.userId == null || RewardData.userId.equals("")) ? "NA" : RewardData.userId;
            DateFormat df = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The day in the file name is formatted in UTC from `CounterMap`'s clock, not the
            // system clock.
            String date = df.format(new Date(CounterMap.currentTimeMillis()));
            long duration = System.currentTimeMillis();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            os = new ObjectOutputStream(byteArrayOutputStream);

            // Taking the class lock keeps the synchronized record methods from changing containers
            // while they are serialized.
            synchronized (GameRecorder.class) {
                fontsMeta.serializeLinear(os);
                skeletonPathsMeta.serializeLinear(os);
                bitmapPathsMeta.serializeLinear(os);
                Object[] keys = dataStore.keys();
                for (int i = 0; i < keys.length; i++) {
                    try {
                        RecorderDataContainer container = getContainer((String) keys[i]);
                        container.serializeLinear(os);
                        // Partial saves keep containers in the store, so the next snapshot again
                        // holds all data since the segment started.
                        if (!shouldStoreInLocal)
                            continue;
                        if (container instanceof BitmapDataContainer) {
                            bitmapPool.add((BitmapDataContainer) container);
                        } else if (container instanceof SpineDataContainer) {
                            spinePool.add((SpineDataContainer) container);
                        } else if (container instanceof GameFontDataContainer) {
                            fontPool.add((GameFontDataContainer) container);
                        } else if (container instanceof DecoPolyDataContainer) {
                            decoPolyPool.add((DecoPolyDataContainer) container);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            long originalSize = data.length;
            byte[] cdata = Compressor.compress(data);
            long compressedSize = cdata.length;
            String encodedData = GameGDX.instance.platform.encodeData(cdata);
            if (shouldStoreInLocal) {
                dataStore.clear();
                bufferedBytes += compressedSize;
                segmentBytes += compressedSize;
                // Example with maxSegmentBytes 1000: 900 + 200 reaches the limit, so the count
                // restarts at 200 and `fileIndex` grows before the path below is built, sending
                // this save to the new file.
                if (segmentBytes >= RecorderConfig.maxSegmentBytes) {
                    segmentBytes = compressedSize;
                    fileIndex++;
                }
            }
            // Once `bufferedBytes` reaches the cap, recording stays stopped until `reset` or a
            // version change zeroes the count.
            if (bufferedBytes < RecorderConfig.maxBufferedBytes && shouldStoreInLocal) {
                fontsMeta.clear();
                skeletonPathsMeta.clear();
                bitmapPathsMeta.clear();
                camera = null;
                start();
            }
            duration = System.currentTimeMillis() - duration;
            if (verbose) {
                System.out.println("Duration To Compress = " + duration + " Total Size in Bytes->Uncompressed:" + originalSize + ",Compressed:" + compressedSize + ",Reduction:" + (100 - ((compressedSize / ((originalSize * 1.0f)) * 100)) + "%"));
            }
            String versionName = "0.0";
            if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                versionName = AppUtils.getVersionName();
            }
            {
                String startStr = userId + "-" + date + "-" + gameVersion();
                versionName = versionName.replace(".", "_");
                String bufferedPath = "recorderData/" + startStr + "-0-buffered-" + versionName + ".txt";
                String nonBufferedPath = "recorderData/" + startStr + "-" + fileIndex + "-indexed-" + versionName + ".txt";

                // Partial saves after the first segment overwrite the buffered file with the
                // latest snapshot.
                if (!shouldStoreInLocal && containerIndex != 1) {
                    if (verbose)
                        System.out.println("Writing To Buffered Container :" + containerIndex);
                    AssetCheck.writeText(bufferedPath, encodedData);
                } else {
                    // Reached only by local saves once `containerIndex` is above 1: the full
                    // segment is appended to the indexed file and the buffered file is emptied.
                    if (containerIndex > 1) {
                        if (verbose)
                            System.out.println("Container Reset: indexing buffered container:" + containerIndex);
                        AssetCheck.writeText(nonBufferedPath, encodedData + "\n", true);
                        encodedData = "";
                        AssetCheck.writeText(bufferedPath, encodedData);
                    } else {
                        if (verbose)
                            System.out.println("Writing To Buffered Container :" + containerIndex);
                        AssetCheck.writeText(nonBufferedPath, encodedData + "\n", false);
                    }
                    if (shouldStoreInLocal) {
                        if (verbose)
                            System.out.println("Container Reset DataIndex :" + containerIndex);
                        containerIndex++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            os.close();
        } catch (Exception e2) {
        }
    }

    /**
     * Runs on the single-thread `executor`, so saves happen in order; scheduling then queues on
     * `workerExecutor`. Down time is measured from the segment's stop in `onTick`.
     */
    public static void uploadAsync(boolean shouldStoreInLocal, long finalStartTime) {
        executor.execute(new Runnable() {
            public void run() {
                flush(shouldStoreInLocal);
                postScheduling(false);
                if (shouldStoreInLocal) {
                    if (isVerbose())
                        System.out.println("Down Time: " + (System.currentTimeMillis() - finalStartTime));
                }

            }
        });
    }

    public static boolean isVerbose() {
        return verbose;
    }

    /**
     * Prints the message and asks the platform to schedule the upload worker with the given type
     * (a delay in milliseconds, or 100), the app info, the file counter and the version.
     */
    public static void sendReport(String message, int type, int counter, int version) {
        System.out.println(message);
        GameGDX.instance.platform.scheduleUploadWorker(type, RecorderConfig.workerId, AppUtils.serialize(AppUtils.getAppInfo(false)), RecorderConfig.workerTag, counter, version);
    }

    public static void reportError(String errorName) {
        EventParams params = new EventParams();
        params.put("errorName", errorName);
        Analytics.logEvent("RECORDER_ERROR", params, false);
    }

    /**
     * Stamps the time and frame when an ad starts; `onAdEnd` turns them into a duration.
     */
    public static void onAdStart() {
        adStartTime = System.currentTimeMillis();
        adStartFrame = GameRecorder.frame;
    }

    public static long adStartFrame;

    public static synchronized void onAdEnd() {
        if (!initialized) {
            return;
        }
        // A start time of 0 means no ad is pending, so an end without a start records nothing.
        if (adStartTime != 0) {
            long adTime = (System.currentTimeMillis() - adStartTime);
            deviceMetaData.adDurationMapping.put((int) adStartFrame, adTime);
            adStartTime = 0;
            adStartFrame = 0;
        }
    }

    public static synchronized void onBackKey() {
        if (!initialized) {
            return;
        }
        // Stores an empty string for the current frame to mark a back-key press.
        deviceMetaData.frameCountVsBackKeyMapping.put((int) frame, "");

    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void stopRecording() {
        stop();
    }

    /**
     * The cast throws `ClassCastException` for a stored value that is not a
     * `RecorderDataContainer`.
     */
    public static RecorderDataContainer getContainer(String key) {
        return (RecorderDataContainer) dataStore.get(key);
    }

    /**
     * The value 1 is written as 0 in record ids; every other value is written as 1.
     */
    public static void setOrientation(int type) {
        orientation = (type);
    }
}
