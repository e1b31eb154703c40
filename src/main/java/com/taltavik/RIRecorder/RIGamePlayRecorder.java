/*
 * Records gameplay as compact data: bitmap, text, deco poly and Spine skeleton draws, plus
 * touches, camera, and device, level, focus and ad events, written to local recorderData files
 * that a platform worker uploads. Each updateFrame call counts a tick and advances frameNumber on
 * every FRAME_STEP-th tick, the record methods fill pooled containers, and prepareFrame clears the
 * per-frame slot counters and decides when to flush. A draw fills the container named by its type
 * and its order within the frame, so slot n of a type reuses one container across a window.
 * Flushes run on one single-thread executor and upload or deletion tasks on another. resetState
 * and initializeRecorder must both run before recording starts.
 */
package com.taltavik.RIRecorder;

import com.badlogic.gdx.Application;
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
import com.taltavik.RIRecorder.utils.GzipUtils;
import com.taltavik.RIRecorder.utils.RecorderConfig;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.LevelRangeAssets;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.debug.Debug;
import com.taltavik.platform.PlatformService;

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

public class RIGamePlayRecorder
{
    /** On only while a view draws what the recording should capture (the splash, the HUD). */
    public static boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * True while draw calls are captured; pauseRecording clears it on skipped ticks, and each
     * draw-recording method returns at once when it is false.
     */
    public static boolean recordingActive;
    /**
     * Set by startSession and cleared by stopSession; updateFrame stops the session whenever this
     * is false.
     */
    public static boolean sessionActive;
    /**
     * Set by pauseRecording and cleared again at the end of the same updateFrame step, so it never
     * carries over from one tick to the next.
     */
    public static boolean frameSkipPending;
    /**
     * tickCount counts updateFrame steps, frameNumber counts recorded frames, and lastRecordedTick
     * is the tick of the last recorded frame; -1 makes the next tick record unconditionally.
     */
    public static long tickCount, frameNumber, lastRecordedTick;
    public static boolean initialized = false;
    /**
     * Window counter: 1 during the first window, when every flush overwrites the indexed file;
     * above 1, reset flushes append to it and the other flushes go to the buffered file.
     */
    public static int dataIndex = 1;
    public static ExecutorService executor;
    public static ExecutorService flushExecutor;

    public static final Object lock = new Object();
    public static int lastVersionCode = 0;
    /**
     * Part of the indexed file name; raised when totalBytes reaches the per-file limit, and reset
     * to 1 when the version code changes.
     */
    public static int fileIndex = 1;
    public static int drawCallCount = 0;
    public static boolean paused;
    /**
     * Compressed bytes of all reset flushes since the last version-code change; once it reaches
     * MAX_RECORDING_BYTES_PER_SESSION, flushData no longer restarts the session.
     */
    public static long bufferedBytes;
    /**
     * Compressed bytes in the current indexed file; rolled over together with fileIndex.
     */
    public static long totalBytes;
    public static long sessionStartTime;

    public static boolean initFailed;
    public static boolean serializationPaused;
    public static long lastUploadTime;
    /**
     * Wall-clock time at which the delayed upload worker is due; -1 means none is pending, and
     * updateFrame fires scheduleUpload once this time passes.
     */
    public static long nextWorkerTime;
    public static boolean stopped;
    public static boolean skeletonDisabled;
    public static boolean debugEnabled;

    public static ArrayList pendingEntries;

    public static long adStartTime;
    public static long adStartFrame;
    /**
     * Frame and time at which focus was lost; 0 means no loss is pending, so recordFocusChange
     * writes a duration only when both are set.
     */
    public static long focusLostTime;
    public static long focusLostFrame;
    public static int orientation;
    /**
     * Last frame prepareFrame flushed for, so several calls within one frame flush only once.
     */
    public static long lastFrameNumber = -1;

    //    <<<<<<<<<<<<CONTAINERS>>>>>>>>>>>>>>>>>>>>
    public static DictionaryKeyValue settingsMap;
    /**
     * Holds every live container under keys such as "Bitmap#2", "touch#0", "camera#<frame>" and
     * "metaData#<view>"; flushData serializes all of them.
     */
    public static collections.ConcurrentObjectMap containerMap;
    /**
     * Per frame, the number of slots each draw type has used so far; cleared by every prepareFrame
     * call.
     */
    public static DictionaryKeyValue counterMap;
    /**
     * Per frame, how many skeletons sharing one resource path have been recorded, giving each a
     * 1-based instance number.
     */
    public static DictionaryKeyValue indexMap;
    /**
     * Idle containers taken by the record methods when a slot has none and refilled by reset
     * flushes; an empty pool means further draws of that type in a frame go unrecorded.
     */
    public static ArrayList spinePool;
    public static ArrayList decoPolyPool;
    public static ArrayList bitmapPool;
    public static ArrayList fontPool;
    public static CameraDataContainer cameraContainer;
    public static DeviceMetaDataContainer deviceMetaData;
    /**
     * Shared path tables passed to each container's record call; serialized first in every flush
     * and cleared when a session restarts.
     */
    public static MetaDataContainer fontsMetaData, skeletonPathsMetaData, bitmapPathsMetaData;



    // <<<<<<<<<<<<<<<<<<<<<API ENTRY POINTS>>>>>>>>>>>>>>>>>>>>>>

    public static void prepareFrame(boolean force)
    {
        // The draw-call counter gives draw order within a frame, so it restarts before the frame's
        // first draw.
        drawCallCount = 0;
        if (counterMap != null)
            counterMap.clear();
        if (indexMap != null)
            indexMap.clear();
        // A new version code starts fresh file numbering, and the byte count behind the session
        // cap restarts too.
        if (getVersionCode() != lastVersionCode)
        {
            lastVersionCode = getVersionCode();
            dataIndex = 1;
            fileIndex = 1;
            bufferedBytes = 0;
        }
        // A forced call skips both the stopped check and the frame test and always flushes.
        if (!force)
        {
            if (stopped)
                return;

            // Check if we need to flush data
            if (frameNumber <= 0 || frameNumber == lastFrameNumber || frameNumber % RecorderConfig.AUTO_FLUSH_FRAMES != 0 && frameNumber % RecorderConfig.MAX_BUFFER_FRAMES != 0)
                return;
        }

        lastFrameNumber = frameNumber;
        // Check if we need to handle container reset and upload operations
        boolean indexedReset = (frameNumber % RecorderConfig.MAX_BUFFER_FRAMES == 0);
        if (indexedReset)
        {
            // Recording stops here before the background flush serializes, so no draws land in
            // containers that are being recycled.
            stopSession();
        }
        // The start time is passed only for resets, where the flush task prints the elapsed down
        // time.
        flushAsync(indexedReset, indexedReset ? System.currentTimeMillis() : -1);
    }


    public static synchronized void startSession()
    {
        // initFailed is set when initializeRecorder hit an Error, and then no session ever starts.
        if (initFailed)
            return;

        if (recordingActive)
            return;

        sessionActive = true;
        stopped = false;
        sessionStartTime = System.currentTimeMillis();
        if (!recordingActive)
        {
            // Arguments go height first, then width; desktop runs record "NA" as the device model.
            deviceMetaData = new DeviceMetaDataContainer(Gdx.graphics.getHeight(),
                    Gdx.graphics.getWidth(), Gdx.app.getType() == Application.ApplicationType.Desktop ? "NA" : PlatformService.getDeviceModel());
            deviceMetaData.levelRangeAssetsEnabled = LevelRangeAssets.enabled;
            // Keyed by the current view, so a restart after each reset flush adds a fresh metadata
            // container for the new window.
            containerMap.put("metaData#" + GameManager.currentView, deviceMetaData);
        }
        recordingActive = true;
    }

    public static void stopSession()
    {
        sessionActive = false;
        stopped = true;
        frameSkipPending = false;
        paused = false;
        recordingActive = false;
    }

    public static void disableRecording()
    {
        stopSession();
    }

    public static void pauseRecording()
    {
        if (stopped)
            return;

        frameSkipPending = true;
        paused = true;
        recordingActive = false;
    }

    public static void resumeRecording()
    {
        if (!paused)
            return;
        frameSkipPending = false;
        paused = false;
        recordingActive = true;
    }

    public static void setSerializationPaused(boolean pause)
    {
        serializationPaused = pause;
    }

    public static synchronized void updateFrame()
    {
        // Polls the deadline set by scheduleUploadWorker; resetting it to -1 first makes the next
        // scheduling pass post a new worker instead of only moving the deadline.
        if (nextWorkerTime > 0 && nextWorkerTime - System.currentTimeMillis() <= 0)
        {
            nextWorkerTime = -1;
            scheduleUpload(false);
        }
        // Neither a started session nor a completed initializeRecorder: recording is kept off.
        if (!sessionActive || !initialized)
        {
            stopSession();
            return;
        }
        if (GameManager.currentView == null)
            return;
        // Nothing is recorded while the recording playback view is shown.
        if (GameManager.currentView instanceof RIRecorderPlayBackView)
        {
            stopSession();
            return;
        }
        // Level and view tracking runs only for view type 500, and only once session metadata
        // exists.
        if (deviceMetaData != null && GameManager.currentView.viewType == 500)
        {
            if (deviceMetaData.levelRangeAssetsEnabled != LevelRangeAssets.enabled)
                deviceMetaData.levelRangeAssetsEnabled = LevelRangeAssets.enabled;

            String path = null;
            // With level range assets on, the level index serves as the path; otherwise the
            // level's file path does.
            if (deviceMetaData.levelRangeAssetsEnabled)
                path = LevelInfo.getCurrentLevelInfo().getLevelIndex() + "";
            else
                path = LevelInfo.getCurrentLevelInfo().getLevelPath();

            // A level entry is written only when the path changes, keyed by the current frame as
            // "path:bundle:index".
            if (deviceMetaData.lastRecordedPath == null || !deviceMetaData.lastRecordedPath.equals(path))
            {
                if (path != null)
                {
                    deviceMetaData.lastRecordedPath = path;
                    deviceMetaData.frameCountVsLevelMapping.put((int) frameNumber, path + ":" + LevelInfo.getBundleName() + ":" + LevelInfo.getCurrentLevelInfo().getLevelIndex());

                    if (AssetsBundleManager.getBundleName(path) != null)
                        deviceMetaData.bundleMapping.put(AssetsBundleManager.getBundleName(path), LevelInfo.getBundleName());
                }
            }

            // Written every call, unlike the level entry above, so the latest bundle for the path
            // is always the one stored.
            deviceMetaData.checksumMapping.put(path, LevelInfo.getBundleName());

            // View Status
            String viewEvent = GameManager.currentView != null ? GameManager.currentView.viewType + "" : "NA";
            if (deviceMetaData.lastRecordedView == null || !deviceMetaData.lastRecordedView.equals(viewEvent))
            {
                deviceMetaData.lastRecordedView = viewEvent;
                deviceMetaData.frameCountVsViewMapping.put((int) frameNumber, viewEvent);
            }
        }
        // Runs for active or paused recording, so a paused recorder is resumed on the next tick
        // that is due.
        if (recordingActive || paused)
        {
            if (!frameSkipPending)
            {
                tickCount++;
                // Only every FRAME_STEP-th tick becomes a frame. With FRAME_STEP 2: tick 1 records
                // frame 1 (lastRecordedTick is -1), tick 2 has a gap of 1 and pauses, tick 3 has a
                // gap of 2 and records frame 2.
                if ((tickCount - lastRecordedTick) < RecorderConfig.FRAME_STEP && lastRecordedTick != -1)
                {
                    // Pausing clears recordingActive so this tick's draws are ignored, while
                    // touches still go in under the current frameNumber.
                    pauseRecording();
                }
                else
                {
                    lastRecordedTick = tickCount;
                    frameNumber++;
                    resumeRecording();
                }
                // Clears the flag pauseRecording just set, so the next tick is evaluated again.
                frameSkipPending = false;
            }
        }
    }

    public static void incrementDrawCount()
    {
        drawCallCount++;
    }

    /**
     * Records one deco poly draw into the frame's next "DecoPoly" slot, taking a container from
     * the pool the first time that slot is used in a window.
     */
    public static synchronized void recordDecoPoly(String name, float posX, float posY, int layerId)
    {
        if (!recordingActive)
            return;

        incrementDrawCount();

        // A stored orientation of 1 is recorded as 0 and any other value as 1; it becomes part of
        // the path key.
        int orientation = RIGamePlayRecorder.orientation != 1 ? 1 : 0;
        String path = (name + ":" + orientation);
        // The slot number is the count of deco polys recorded so far in this frame; the counter
        // rises only when a container was found.
        int count = (Integer) counterMap.getOrDefault("DecoPoly", 0);
        String tag = ("DecoPoly" + "#" + count);
        DecoPolyDataContainer init = (DecoPolyDataContainer) getContainer(tag);
        if (init == null)
        {
            if (decoPolyPool.size() > 0)
            {
                init = (DecoPolyDataContainer) decoPolyPool.get(0);
                DecoPolyDataContainer finalInit = init;
                containerMap.put(tag, finalInit);
                decoPolyPool.remove(finalInit);
                // Each container is initialized once per window, with its slot path and the frame
                // it starts at.
                finalInit.initialize(path + "" + count, frameNumber);
            }
        }
        if (init != null)
        {
            count++;
            counterMap.put("DecoPoly", count);
            init.record(frameNumber, path, bitmapPathsMetaData, posX, posY, layerId, drawCallCount);
        }
    }

    /**
     * Same slot-and-pool scheme as recordDecoPoly, for bitmaps; the bitmap's path plus orientation
     * is the recorded key.
     */
    public static synchronized void recordBitmap(Bitmap gameFont, float posX, float posY, float width, float height, float angle, float anchorX, float anchorY)
    {
        if (!recordingActive)
            return;

        incrementDrawCount();

        int orientation = RIGamePlayRecorder.orientation != 1 ? 1 : 0;
        String path = (gameFont.path + ":" + orientation);
        int count = (Integer) counterMap.getOrDefault("Bitmap", 0);
        String tag = ("Bitmap" + "#" + count);
        BitmapDataContainer init = (BitmapDataContainer) getContainer(tag);
        if (init == null)
        {
            if (bitmapPool.size() > 0)
            {
                init = (BitmapDataContainer) bitmapPool.get(0);
                BitmapDataContainer finalInit = init;
                containerMap.put(tag, finalInit);
                bitmapPool.remove(finalInit);
                finalInit.initialize(path + "" + count, frameNumber);
            }
        }

        if (init != null)
        {
            count++;
            counterMap.put("Bitmap", count);
            init.record(frameNumber, path, bitmapPathsMetaData, posX, posY, anchorX, anchorY, width, height, angle, (short) drawCallCount);
        }
        else
        {
            Debug.log("");
        }
    }

    /**
     * Same slot-and-pool scheme for text, keyed by the text itself; the text is skipped before it
     * takes a slot if it lies far off screen.
     */
    public static synchronized void recordText(String text, float posX, float posY, float scale, int layerId)
    {
        if (!recordingActive)
            return;

        incrementDrawCount();
        // Since scale cancels, this is layerId divided by the font height, and the recorded scale
        // is scale times that. With layerId 48, font height 24 and scale 0.5, newUpScale is 2 and
        // 1.0 is recorded.
        float newUpScale = layerId * scale / (Bitmap.gameFont.getHeight() * scale);
        // Skip text drawn far outside the screen
        if (!(posX >= -200 && posX <= GameManager.screenWidth * 1.77f && posY >= -200 && posY <= GameManager.screenHeight * 1.77f))
            return;

        String key = text;
        int orientation = RIGamePlayRecorder.orientation != 1 ? 1 : 0;
        String path = (key + ":" + orientation);
        int count = (Integer) counterMap.getOrDefault("text", 0);
        String id = ("text" + "#" + count);

        GameFontDataContainer init = (GameFontDataContainer) getContainer(id);
        if (init == null)
        {
            if (fontPool.size() > 0)
            {
                init = (GameFontDataContainer) fontPool.get(0);
                GameFontDataContainer finalInit = init;
                containerMap.put(id, finalInit);
                fontPool.remove(finalInit);
                finalInit.initialize(path + "" + count, frameNumber);
            }
        }
        if (init != null)
        {
            count++;
            counterMap.put("text", count);
            init.record(frameNumber, fontsMetaData, path, posX, posY, scale * newUpScale, drawCallCount);
        }
    }

    /**
     * Touches are also recorded while paused, so input on skipped ticks is kept under the current
     * frame. Each pointer has its own container, created on demand rather than taken from a pool.
     */
    public static synchronized void recordTouchDown(int pointer, float x, float y)
    {
        if (!recordingActive && !paused)
            return;

        TouchDataContainer touch = (TouchDataContainer) containerMap.get("touch#" + pointer);
        if (touch == null)
        {
            touch = new TouchDataContainer();
            touch.initialize(frameNumber + "", frameNumber);
            containerMap.put("touch#" + pointer, touch);
        }
        if (debugEnabled)
            System.out.println(pointer + " Touch Down : " + frameNumber);
        touch.record(frameNumber, x, y);
    }

    public static synchronized void recordTouchUp(int pointer)
    {
        if (!recordingActive && !paused)
            return;

        TouchDataContainer touch = (TouchDataContainer) containerMap.get("touch#" + pointer);
        if (touch == null)
        {
            touch = new TouchDataContainer();
            touch.initialize(frameNumber + "", frameNumber);
            containerMap.put("touch#" + pointer, touch);
        }
        if (debugEnabled)
            System.out.println(pointer + " Touch Up : " + frameNumber);
        // A touch-up is stored as the coordinates (-1, -1) for the pointer.
        touch.record(frameNumber, -1, -1);
    }

    public static void onSkeletonAnimated(Skeleton skeleton)
    {

    }

    /**
     * Records one skeleton draw with its root transform, animation and track time into the next
     * "Skeleton" slot, using the same pool scheme as the other draw types.
     */
    public static synchronized void recordSkeleton(SpineSkeleton spineSkeleton, Point animationTexture)
    {
        if (skeletonDisabled)
            return;
        if (spineSkeleton == null)
            return;

        if (!recordingActive)
            return;
        if (spineSkeleton.resources == null || spineSkeleton.resources.skeletonData == null)
            return;
        incrementDrawCount();

        int orientation = RIGamePlayRecorder.orientation != 1 ? 1 : 0;
        // The key joins the skeleton data's string form, its scale and the orientation, so one
        // skeleton at two scales gets two keys.
        String path = (spineSkeleton.resources.skeletonData.toString() + ":" + spineSkeleton.resources.scale + ":" + orientation);
        int count = (Integer) counterMap.getOrDefault("Skeleton", 0);
        String tag = ("Skeleton" + "#" + count);
        // Skeletons with animation 0 or a missing animation are skipped after the draw count has
        // risen but before they take a slot.
        if (spineSkeleton.currentAnimation == 0)
            return;

        if (spineSkeleton.animationNotFound)
        {
            return;
        }

        Bone root = spineSkeleton.skeleton.getRootBone();
        float x = spineSkeleton.skeleton.getX();
        float y = spineSkeleton.skeleton.getY();
        float scaleX = root.getScaleX();
        float scaleY = root.getScaleY();
        float rotation = root.getRotation();
        boolean flip = spineSkeleton.skeleton.getFlipX();
        float trackTime = spineSkeleton.getAnimationTime();
        SpineDataContainer init = (SpineDataContainer) getContainer(tag);
        if (init == null)
        {
            if (spinePool.size() > 0)
            {
                init = (SpineDataContainer) spinePool.get(0);
                SpineDataContainer finalInit = init;
                containerMap.put(tag, finalInit);
                spinePool.remove(finalInit);
                finalInit.initialize(path + "" + count, frameNumber);
            }
        }
        if (init != null)
        {
            count++;
            counterMap.put("Skeleton", count);
            // Several skeletons can share a path within one frame; the 1-based index tells them
            // apart. With two identical skeletons, the first records index 1 and the second index
            // 2.
            int index = (Integer) indexMap.getOrDefault(path, 0);
            indexMap.put(path, index + 1);
            init.record(frameNumber, path, index + 1, skeletonPathsMetaData, x, y, scaleX, scaleY, rotation,
                    spineSkeleton.currentAnimation, flip, trackTime, (short) drawCallCount);
        }
    }

    /**
     * One camera container serves a whole window; flushData sets it to null when a session
     * restarts, so the next call creates one keyed by that frame.
     */
    public static synchronized void recordCamera(float cameraTx, float cameraTy, float zoom, float cameraWidth, float cameraHeight)
    {
        if (!recordingActive)
            return;
        if (cameraContainer == null)
        {
            cameraContainer = new CameraDataContainer();
            cameraContainer.initialize(frameNumber + "", frameNumber);
            containerMap.put("camera" + "#" + frameNumber, cameraContainer);
        }
        cameraContainer.record(frameNumber, cameraTx, cameraTy, zoom, (short) cameraWidth, (short) cameraHeight);
    }



    public static RecorderDataContainer getContainer(String key)
    {
        return (RecorderDataContainer) containerMap.get(key);
    }


    //        <<<<<<<<<<<<<<<<<<<<<<<<<<<<IO / RECOVERY>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    public static FileHandle[] sortRecordingFiles(FileHandle[] files)
    {
        ArrayList<FileHandle> fileList = new ArrayList<>();
        for (int i = 0; i < files.length; i++)
        {
            fileList.add(files[i]);
        }

        try
        {
            // Sorts the list's backing array directly; the loop below copies the list's first
            // size() entries back into a plain array.
            Collections.sort(fileList.items, new Comparator<Object>()
            {
                @Override
                public int compare(Object o1, Object o2)
                {
                    try
                    {
                        FileHandle file1 = (FileHandle) o1;
                        FileHandle file2 = (FileHandle) o2;
                        String[] part1 = file1.nameWithoutExtension().split("-");
                        String[] part2 = file2.nameWithoutExtension().split("-");
                        int version1 = Integer.parseInt(part1[2]);
                        int version2 = Integer.parseInt(part2[2]);
                        int index1 = Integer.parseInt(part1[3]);
                        int index2 = Integer.parseInt(part2[3]);
                        // The higher version code sorts first.
                        if (version1 != version2)
                            return version1 < version2 ? 1 : -1;

                        // Within one version, a buffered file sorts before indexed files.
                        if (part1[part1.length - 2].contains("buffered") && !part2[part2.length - 2].contains("buffered"))
                            return -1;
                        if (part2[part2.length - 2].contains("buffered") && !part1[part1.length - 2].contains("buffered"))
                            return 1;

                        // The higher file index sorts first; a name that cannot be parsed compares
                        // as equal to the other.
                        if (index1 > index2)
                            return -1;
                        else if (index1 < index2)
                            return 1;
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }


        FileHandle[] f = new FileHandle[fileList.size()];

        for (int i = 0; i < f.length; i++)
        {
            f[i] = fileList.get(i);
        }
        return f;
    }


    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< Utility>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>


    public static int getVersionCode()
    {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
            return GameManager.launchCount;
        else
            return ExtensionManager.versionCode;
    }

    public static void setOrientation(int orientation)
    {
        RIGamePlayRecorder.orientation = orientation;
    }


    //    <<<<<<<<DEBUG MODE / ERROR HANDLING >>>>>>>>>


    public static void reportError(String error)
    {
        // Sent as a RECORDER_ERROR analytics event with the error text under "errorName".
        DictionaryKeyValue eventParams = new DictionaryKeyValue<>();
        eventParams.put("errorName", error);
        AnalyticsManager.logEvent("RECORDER_ERROR", eventParams, false);
    }

    /**
     * A container could not take a frame (logged by the container): recording stops for the
     * session rather than writing misplaced frames.
     */
    public static void handleRecorderError()
    {
        disableRecording();
    }


    //    <<<<<<<<<<<<<<<<<<<<<<<<<<<<PUBLIC API>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>


    public static synchronized void recordActivity(String nameOfActivity)
    {
        if (!initialized)
            return;

        try
        {
            deviceMetaData.frameCountVsActivityMapping.put((int) frameNumber, nameOfActivity);
        } catch (Exception e)
        {
            reportError("onActivityCreated_" + e.getMessage());
            initialized = false;
            disableRecording();
            e.printStackTrace();
        }
    }


    /**
     * Not guarded by initialized, so the start is remembered even before the recorder is ready;
     * markAdEnd uses it.
     */
    public static void markAdStart()
    {
        adStartTime = System.currentTimeMillis();
        adStartFrame = frameNumber;
    }

    public static synchronized void markAdEnd()
    {
        if (!initialized)
            return;

        // adStartTime 0 means no ad start is pending, so a second markAdEnd writes nothing.
        if (adStartTime == 0)
            return;

        long duration = System.currentTimeMillis() - adStartTime;
        // The duration in milliseconds is keyed by the frame the ad started at, and the start is
        // cleared afterwards.
        deviceMetaData.adDurationMapping.put((int) adStartFrame, duration);
        adStartTime = 0;
        adStartFrame = 0;
    }

    public static synchronized void recordBackKey()
    {
        if (!initialized)
            return;

        // Only the frame matters here; the value is an empty string.
        deviceMetaData.frameCountVsBackKeyMapping.put((int) frameNumber, "");
    }

    /**
     * Pairs a focus loss with the next focus gain to store how long focus was away, and on loss
     * flushes or schedules an upload.
     */
    public static synchronized void recordFocusChange(boolean focus, String name)
    {
        if (!focus)
        {
            focusLostFrame = frameNumber;
            focusLostTime = System.currentTimeMillis();
        }
        else
        {
            // A loss recorded at frame 0 or time 0 is indistinguishable from none, so no duration
            // is written for it.
            if (focusLostFrame != 0 && focusLostTime != 0)
            {
                long duration = System.currentTimeMillis() - focusLostTime;
                // Keyed by the frame focus was lost at; e.g. loss at frame 300 and a gain 4500 ms
                // later stores 300 -> 4500.
                deviceMetaData.focusDurationMapping.put((int) focusLostFrame, duration);
                focusLostFrame = 0;
                focusLostTime = 0;
            }
        }
        try
        {
            System.out.println("Focus Changed " + focus + " Reason " + name);
            if (initialized)
            {
                deviceMetaData.frameCountVsFocusMapping.put((int) frameNumber, Game.isAdEventReturned + ":" + name);
                if (!focus)
                {
                    // With synchronous flush on focus loss set, the flush task itself schedules
                    // the upload afterwards, hence the return.
                    if (RecorderConfig.SYNC_FLUSH_ON_FOCUS_LOSS)
                    {
                        flushAsync(false, System.currentTimeMillis());
                        return;
                    }
                    scheduleUpload(false);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static synchronized void recordCamScale(float zoom)
    {
        if (deviceMetaData == null)
            return;
        // Camera scale is kept only when level range assets are on.
        if (!deviceMetaData.levelRangeAssetsEnabled)
            return;

        deviceMetaData.frameVsCamScaleMapping.put((int) frameNumber, zoom);
    }



    // <<<<<<<<<<<<<<<<<<<<<<<<<<INTERNAL RECORDER METHODS>>>>>>>>>>>>>>>>>>>>>>>>



    public static void flushAsync(boolean resetData, long startTime)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                // Collect current memory snapshot
                flushData(resetData);
                scheduleUpload(false);
                if (resetData && debugEnabled)
                    System.out.println("Down Time: " + (System.currentTimeMillis() - startTime));
            }
        };
        flushExecutor.execute(task);
    }

    /**
     * Serializes the three path tables and then every container into one buffer, gzips it, encodes
     * it as text and writes it to the buffered or indexed file; on a reset it also recycles
     * containers and restarts the session.
     */
    public static void flushData(boolean resetData)
    {
        ObjectOutputStream serializer;
        try
        {
            String deviceUniqueId = ExtensionManager.deviceUniqueId;
            if (deviceUniqueId == null || deviceUniqueId.equals(""))
                deviceUniqueId = "NA";

            // The file name date is the UTC day of the analytics clock, not the device's local
            // day.
            DateFormat sdfDate = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
            sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            String strDate = sdfDate.format(new Date(RIAnalyticsAgent.getCurrentTimeMillis()));
            long start = System.currentTimeMillis();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            serializer = new ObjectOutputStream(baos);

            // Locks the same class monitor as the synchronized record methods, so no draw is
            // recorded while the containers are serialized or returned to pools.
            synchronized (RIGamePlayRecorder.class)
            {
                fontsMetaData.serializeLinear(serializer);
                skeletonPathsMetaData.serializeLinear(serializer);
                bitmapPathsMetaData.serializeLinear(serializer);

                // Write all frame data
                Object[] temp = containerMap.keys();
                for (int i = 0; i < temp.length; i++)
                {
                    try
                    {
                        RecorderDataContainer dataContainer = getContainer((String) temp[i]);
                        // A container that fails to serialize is skipped and the rest are still
                        // written.
                        dataContainer.serializeLinear(serializer);
                        if (resetData)
                        {
                            // Only pooled types return to pools; touch, camera and metadata
                            // containers are dropped by the clear below.
                            if (dataContainer instanceof BitmapDataContainer)
                            {
                                bitmapPool.add((BitmapDataContainer) dataContainer);
                            }
                            else if (dataContainer instanceof SpineDataContainer)
                            {
                                spinePool.add((SpineDataContainer) dataContainer);
                            }
                            else if (dataContainer instanceof GameFontDataContainer)
                            {
                                fontPool.add((GameFontDataContainer) dataContainer);
                            }
                            else if (dataContainer instanceof DecoPolyDataContainer)
                            {
                                decoPolyPool.add((DecoPolyDataContainer) dataContainer);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            byte[] before = baos.toByteArray();
            long uncompressedSize = before.length;
            byte[] compressedTempFileName = GzipUtils.compress(before);
            long compressedSize = compressedTempFileName.length;
            String encodedTempFileName = GameGDX.instance.platform.encodeToString(compressedTempFileName);
            if (resetData)
            {
                // Reset data containers for the next window
                containerMap.clear();
                bufferedBytes += compressedSize;
                totalBytes += compressedSize;
                // Rolls to the next indexed file once the running total reaches the per-file
                // limit, counting this chunk in the new file. With a limit of 1,000,000, a total
                // of 950,000 plus a 80,000 chunk gives 1,030,000, so fileIndex rises and
                // totalBytes becomes 80,000.
                if (totalBytes >= RecorderConfig.MAX_RECORDER_BYTES_PER_FILE)
                {
                    totalBytes = compressedSize;
                    fileIndex++;
                }
            }
            // Under the session byte cap, the path tables and camera are cleared and recording
            // restarts for the next window; at or above it, recording stays stopped.
            if (bufferedBytes < RecorderConfig.MAX_RECORDING_BYTES_PER_SESSION && resetData)
            {
                fontsMetaData.clear();
                skeletonPathsMetaData.clear();
                bitmapPathsMetaData.clear();
                cameraContainer = null;
                startSession();
            }
            long duration = (System.currentTimeMillis() - start);
            if (debugEnabled)
                System.out.println("Duration To Compress = " + duration +
                        " Total Size in Bytes->Uncompressed:" + uncompressedSize + ",Compressed:" + compressedSize + ",Reduction:" + (100 - ((compressedSize / (uncompressedSize * 1.0f)) * 100f)) + "%");

            // Forms the name prefix device-date-versionCode; sortRecordingFiles and
            // deleteOldRecordings parse the version code back out of it.
            String deviceId = deviceUniqueId + "-" + strDate + "-" + getVersionCode();
            String version = Gdx.app.getType() == Application.ApplicationType.Desktop ? "0.0" : PlatformService.getAppVersion();
            // Dots become underscores in the version name part of the file name.
            version = version.replace(".", "_");

            String bufferedPath = "recorderData/" + deviceId + "-" + 0 + "-" + "buffered" + "-" + version + ".txt";
            String preIndexedPath = "recorderData/" + deviceId + "-" + fileIndex + "-" + "indexed" + "-" + version + ".txt";

            if (resetData || dataIndex == 1)
            {
                // After the first window, each reset appends its snapshot as one more line of the
                // indexed file and empties the buffered file, since that snapshot now supersedes
                // it.
                if (dataIndex > 1) //Handling buffered data
                {
                    if (debugEnabled)
                        System.out.println("Container Reset: indexing buffered container:" + dataIndex);
                    LoadResources.writeString(preIndexedPath, encodedTempFileName + "\n", true);
                    LoadResources.saveString(bufferedPath, "");

                }
                else
                {
                    if (debugEnabled)
                        System.out.println("Writing To Buffered Container :" + dataIndex);
                    // In the first window, each flush overwrites the indexed file with the latest
                    // snapshot, including the reset that ends the window.
                    LoadResources.writeString(preIndexedPath, encodedTempFileName + "\n", false);
                }
                if (resetData)
                {
                    if (debugEnabled)
                        System.out.println("Container Reset DataIndex :" + dataIndex);
                    dataIndex++;
                }
            }
            else
            {
                if (debugEnabled)
                    System.out.println("Writing To Buffered Container :" + dataIndex);
                // In later windows, a non-reset flush replaces the buffered file with the latest
                // snapshot of the open window.
                LoadResources.saveString(bufferedPath, encodedTempFileName);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        try
        {
            // Only reached when writing succeeded; the catch above returns before this.
            serializer.close();
        } catch (Exception e)
        {
        }
    }


    /**
     * Builds the flush executor, maps, path tables and container pools, sizing the pools from
     * measured serialized sizes so an estimated full window stays within MAX_MEMORY_BUFFER.
     */
    public static void initializeRecorder()
    {
        try
        {
            GameGDX.instance.platform.initRecorder();
            flushExecutor = Executors.newSingleThreadExecutor();
            drawCallCount = 0;
            sessionStartTime = -1;
            stopped = false;
            frameSkipPending = false;
            paused = false;
            recordingActive = false;
            lastRecordedTick = -1;
            pendingEntries = new ArrayList<>();
            containerMap = new collections.ConcurrentObjectMap();
            counterMap = new DictionaryKeyValue<>();
            indexMap = new DictionaryKeyValue<>();
            spinePool = new ArrayList<>();
            bitmapPool = new ArrayList<>();
            decoPolyPool = new ArrayList<>();
            fontPool = new ArrayList<>();

            int meta_s = RecorderConfig.TIMEOUT_MS;
            //METADATA CONTAINERS...
            fontsMetaData = new MetaDataContainer(meta_s, "fonts");
            skeletonPathsMetaData = new MetaDataContainer(meta_s, "skeletonPaths");
            bitmapPathsMetaData = new MetaDataContainer(meta_s, "bitmapPaths");

            long memoryMetaData = (long) fontsMetaData.serialize().length + skeletonPathsMetaData.serialize().length + bitmapPathsMetaData.serialize().length;
            // Containers built with 1 and with 2 are serialized; the difference is used as the
            // growth per extra frame, since the estimate multiplies it by MAX_BUFFER_FRAMES - 1.
            long memoryOneSkeleton = new SpineDataContainer(1).serialize().length;
            long memoryOneBitmap = new BitmapDataContainer(1).serialize().length;
            long memoryOneFont = new GameFontDataContainer(1).serialize().length;
            long memoryOneDecoPoly = new DecoPolyDataContainer(1).serialize().length;


            long memoryTwoSkeleton = new SpineDataContainer(2).serialize().length;
            long memoryTwoBitmap = new BitmapDataContainer(2).serialize().length;
            long memoryTwoFont = new GameFontDataContainer(2).serialize().length;
            long memoryTwoDecoPoly = new DecoPolyDataContainer(2).serialize().length;

            long memorySkeletonStep = memoryTwoSkeleton - memoryOneSkeleton;
            long memoryBitmapStep = memoryTwoBitmap - memoryOneBitmap;
            long memoryFontStep = memoryTwoFont - memoryOneFont;
            long memoryDecoPolyStep = memoryTwoDecoPoly - memoryOneDecoPoly;

            // Fresh path tables replace the ones serialized for measuring.
            fontsMetaData = new MetaDataContainer(meta_s, "fonts");
            skeletonPathsMetaData = new MetaDataContainer(meta_s, "skeletonPaths");
            bitmapPathsMetaData = new MetaDataContainer(meta_s, "bitmapPaths");

            // Fill the container pools until the estimated buffer size reaches the limit
            long memory = memoryMetaData;
            int i = 0;
            // max limits the passes for skeletons, bitmaps and fonts; each type also stops at its
            // own limit, and deco polys at MAX_DECOPOLY_MOVING.
            int max = com.taltavik.gamemanager.Utility.maxOfInts(new int[]{RecorderConfig.MAX_SKELETONS, RecorderConfig.MAX_BITMAPS, RecorderConfig.MAX_FONTS});
            // The test adds the path table size once more to the previous estimate, so the first
            // pass checks twice the table size; later passes check the full estimate plus one
            // table size. The loop allows up to max + 1 passes, each adding at most one container
            // of each type.
            while ((memory = (memoryMetaData + memory)) <= RecorderConfig.MAX_MEMORY_BUFFER && i <= max)
            {
                if (i < RecorderConfig.MAX_SKELETONS)
                    spinePool.add(new SpineDataContainer());
                if (i < RecorderConfig.MAX_BITMAPS)
                    bitmapPool.add(new BitmapDataContainer());
                if (i < RecorderConfig.MAX_FONTS)
                    fontPool.add(new GameFontDataContainer());
                if (i < RecorderConfig.MAX_DECOPOLY_MOVING)
                    decoPolyPool.add(new DecoPolyDataContainer());
                i++;
                // Estimate for a full window: per type, one container's base size plus
                // (MAX_BUFFER_FRAMES - 1) times the per-frame step times the pool size.
                memory = memoryOneSkeleton + ((RecorderConfig.MAX_BUFFER_FRAMES - 1) * memorySkeletonStep * spinePool.size()) +
                        (memoryOneBitmap + ((RecorderConfig.MAX_BUFFER_FRAMES - 1) * memoryBitmapStep * bitmapPool.size())) +
                        (memoryOneFont + ((RecorderConfig.MAX_BUFFER_FRAMES - 1) * memoryFontStep * fontPool.size())) +
                        ((RecorderConfig.MAX_BUFFER_FRAMES - 1) * memoryDecoPolyStep * decoPolyPool.size()) + memoryOneDecoPoly;
            }
            if (debugEnabled)
                System.out.println("MEMORY " + memory);

            initialized = true;
        } catch (Error e)
        {
            initFailed = true;
        }
    }

    /**
     * Resets counters, files and flags, creates the upload executor and reads the last upload time
     * from storage. It sets initialized to false, so a call after initializeRecorder makes
     * updateFrame stop every session.
     */
    public static void resetState()
    {
        drawCallCount = 0;
        adStartTime = 0;
        adStartFrame = 0;
        orientation = 0;
        frameNumber = tickCount = 0;
        lastRecordedTick = 0;
        dataIndex = 1;
        fileIndex = 1;
        bufferedBytes = 0;
        totalBytes = 0;
        initFailed = false;
        serializationPaused = false;
        lastVersionCode = getVersionCode();
        executor = Executors.newSingleThreadExecutor();
        stopped = false;
        frameSkipPending = false;
        paused = false;
        recordingActive = false;
        sessionActive = false;
        initialized = false;
        nextWorkerTime = -1;
        settingsMap = new DictionaryKeyValue<>();
        // With nothing stored the value is -1, which makes the first scheduling pass post a worker
        // at once.
        lastUploadTime = Long.parseLong(Storage.getString("recorder_lastUploadTime", "-1"));
        focusLostFrame = 0;
        focusLostTime = 0;
        adStartFrame = 0;
        adStartTime = 0;
    }


    public static void deleteOldRecordings()
    {
        try
        {
            // The first use builds the upload executor through resetState.
            if (executor == null)
                resetState();

            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    if (RecorderConfig.MAX_HISTORY_SESSIONS > 0)
                    {
                        // Files whose version code is below the current one minus
                        // MAX_HISTORY_SESSIONS are deleted. With version 50 and a history of 3,
                        // files from version 46 go and those from 47 stay.
                        int versionCodeLimit = getVersionCode() - RecorderConfig.MAX_HISTORY_SESSIONS;
                        FileHandle[] sortedFiles = sortRecordingFiles(Gdx.files.local("recorderData").list());
                        for (int i = 0; i < sortedFiles.length; i++)
                        {
                            FileHandle fileHandle = sortedFiles[i];
                            String[] split = fileHandle.nameWithoutExtension().split("-");
                            if (Integer.parseInt(split[2]) < versionCodeLimit)
                                Gdx.files.local(fileHandle.path()).delete();
                        }
                    }
                }
            };
            executor.execute(task);
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Queues an upload scheduling pass on the upload executor; desktop runs skip it, and
     * exceptions are logged through the platform rather than thrown to the caller.
     */
    public static void scheduleUpload(boolean force)
    {
        try
        {
            if (executor == null)
                resetState();

            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
                            return;
                        scheduleUploadWorker(force);
                    } catch (Exception error)
                    {
                        try
                        {
                            GameGDX.instance.platform.logException("ri_recorder", error);
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        error.printStackTrace();
                    }
                }
            };
            executor.execute(task);
        } catch (Exception error)
        {
        }
    }

    /**
     * Posts the platform upload worker either after the remaining threshold wait or almost at
     * once, and records when it is due in nextWorkerTime.
     */
    public static void scheduleUploadWorker(boolean indexed)
    {
        long uploadThresholdSeconds = RecorderConfig.UPLOAD_TIME_THRESHOLD_IN_SECONDS;
        // The threshold and waitSeconds are in seconds. waitSeconds first holds the time since
        // the last upload, then the seconds still to wait. A negative elapsed time (lastUploadTime in the
        // future) gives 0, so the worker is posted at once. With a 300 s threshold and the last
        // upload 120 s ago, 180 s remain, the worker is posted with a 181000 ms delay, and
        // nextWorkerTime is set 180 s ahead.
        long waitSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);
        waitSeconds = uploadThresholdSeconds - (waitSeconds < 0 ? RecorderConfig.UPLOAD_TIME_THRESHOLD_IN_SECONDS : waitSeconds);

        if (waitSeconds > 0)
        {
            // Only one delayed worker is posted while one is pending; later calls only move the
            // deadline.
            if (nextWorkerTime == -1)
            {
                long postTime = 1 + waitSeconds;
                postWorkerJob("<<RecordingWorker>> Scheduling Worker Since post restricted by threshold," + postTime, (int) postTime * 1000, fileIndex, getVersionCode());
            }
            nextWorkerTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(waitSeconds);
        }
        else
        {
            nextWorkerTime = -1;
            // A 100 ms delay is used when the threshold has already passed.
            postWorkerJob("<<RecordingWorker>> Scheduling Reliable Worker, Threshold exceeded", 100, fileIndex, getVersionCode());
        }
    }

    /**
     * The fileIndex and versionCode parameters hide the fields of the same name; the worker gets
     * the upload URL, encoded device parameters and the byte limit with them.
     */
    public static void postWorkerJob(String tag, int delay, int fileIndex, int versionCode)
    {
        System.out.println(tag);
        GameGDX.instance.platform.scheduleRecorderWorker(delay, RecorderConfig.RECORDER_URL, PlatformService.encodeParams(PlatformService.getDeviceParams(false)), RecorderConfig.MAX_UPLOAD_BYTES, fileIndex, versionCode);
    }


    /**
     * Both tasks run on the same single-thread executor, so old-file deletion starts only after
     * this scheduling pass has run.
     */
    public static void requestFinalUpload()
    {
        scheduleUpload(true);
        deleteOldRecordings();
    }


    public static boolean isSerializationPaused()
    {
        return serializationPaused;
    }
}
