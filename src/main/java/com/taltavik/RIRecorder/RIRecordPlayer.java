/*
 * Replays a gzip-compressed recording of a game session. The constructor deserializes the recorded
 * containers through a class-name filter and finds the frame range from the font, spine, bitmap
 * and decoration containers. It then preloads pooled skeletons, cached bitmaps and level maps, and
 * reads the device metadata. Each onFrameUpdate applies the frame-keyed device mappings and steps
 * currentFrame while seeking; only when the frame changes does it pose the pooled skeletons and
 * rebuild drawList, sorted by draw order. render draws the screen-space entries, touch marker,
 * timeline bar and status text, and renderOverlay draws the level maps and the world-space entries
 * mapped through toScreenX and toScreenY. Keys 117 and 116 move playback, and touches on the
 * bottom strip seek along the timeline.
 */
package com.taltavik.RIRecorder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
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
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Collections;

/**
 * Plays back as a game view and animation listener; every listener callback here is empty, and
 * each pooled skeleton is created with eventsDisabled set.
 */
public class RIRecordPlayer extends GameView implements AnimationEventListener {
    /**
     * Numerator of msPerFrame, so a recording at 30 fps gives 60 / 30 = 2 updates per recorded
     * frame while seeking.
     */
    public final int targetFps = 60;
    public final RIRecorderPlayBackView playbackView;
    /**
     * Static, so it is shared by every player; set to recordingSeconds * fps and used to size the
     * frameAccumulator window.
     */
    public static int totalFrames;
    public int recordingSeconds;
    public int fps;
    /**
     * Latest lastFrameNumber across the font, spine, bitmap and decoration containers;
     * currentFrame is kept below it.
     */
    public final int lastFrameNumber;
    /**
     * Absolute recorded frame number; each container indexes its per-frame arrays with
     * currentFrame minus its own firstFrameNumber.
     */
    public int currentFrame;
    /**
     * Set by key presses and read by onFrameUpdate to step currentFrame; render also halves the
     * bar alpha while either is set.
     */
    public boolean rewind;
    public boolean fastForward;
    /**
     * Set by applyFocusDuration and cleared at the start of each onFrameUpdate; render draws the
     * dimmed overlay while it holds.
     */
    public boolean focusLost;
    public float focusDuration;
    public float cameraZoomScale;
    /**
     * Reset to 1 on every onFrameUpdate and multiplied into toScreenX, toScreenY and the skeleton
     * root scale.
     */
    public float zoom;
    /**
     * Last touch position with both coordinates nonzero, kept across frames so the touch marker
     * stays where it was.
     */
    public float lastX;
    public float lastY;

    /**
     * Loaded level maps in level-key order; polygonMapIndex gives the start frame stored for each
     * position.
     */
    public ArrayList polygonMaps;
    public final ArrayList spineContainers;
    public final ArrayList bitmapContainers;
    public final ArrayList fontContainers;
    public final ArrayList decoPolyContainers;
    public CameraDataContainer cameraDataContainer;
    /**
     * Maps each active spine container to the pooled skeleton it was given for the current frame;
     * rebuilt when the frame changes.
     */
    public final DictionaryKeyValue containerSkeletons;
    /**
     * Preloaded skeletons keyed "entryIndex_instance", where entryIndex is the position in the
     * skeletonPaths metadata.
     */
    public final DictionaryKeyValue skeletonPool;
    /**
     * Bitmaps keyed by their resolved path, including any assets_bundles_extracted/ prefix.
     */
    public final DictionaryKeyValue bitmapCache;
    /**
     * Per skeleton resource index, how many pooled instances have been handed out on this frame.
     */
    public final DictionaryKeyValue skeletonUseCount;
    /**
     * Metadata by name; this code reads "skeletonPaths", "bitmapPaths" and "fonts".
     */
    public final DictionaryKeyValue metaDataByKey;
    public DeviceMetaDataContainer deviceMetaDataContainer;
    public DictionaryKeyValue polygonMapIndex;
    public ArrayList touchData;
    /**
     * Level key frame mapped to field 2 of its level entry plus one.
     */
    public DictionaryKeyValue levelEndFrames;
    /**
     * Earliest firstFrameNumber across the same containers as lastFrameNumber; playback starts
     * here.
     */
    public final int firstFrameNumber;

    /**
     * Number of seek updates per recorded frame, derived from targetFps and the recorded fps.
     */
    public int msPerFrame;
    /**
     * Containers to draw on the current frame, rebuilt by onFrameUpdate and read by both draw
     * passes.
     */
    public final ArrayList drawList;
    /**
     * Copied into fastForward or rewind on each seek step; true keeps seeking until a key release
     * clears the flag.
     */
    public boolean holdRepeat = true;
    /**
     * Starts at -999 so the first onFrameUpdate always rebuilds the draw state.
     */
    public int lastDrawnFrame = -999;

    public Bitmap touchIcon;

    public ColorRGBA[] colorPalette = new ColorRGBA[10];

    /**
     * Starts at 97% of the screen height and eases toward its target on each render.
     */
    public float bottomBarY = GameManager.screenHeight * 0.97f;
    public int activePointerY;
    /**
     * Kept as a string from the focus mapping; code tests it with contains("true").
     */
    public String hasFocus = "true";

    public String activityOnTop = "Gdx";
    public boolean adShown = false;

    public String launchCount;
    public String backPressed = "false";
    public int unusedCounter = 0;
    public String levelName = "";
    public String exceptionMessage;
    /**
     * Counts seek updates, plus one per fast-forward update and minus one per rewind update;
     * seekToTouch resets it to currentFrame.
     */
    public long frameAccumulator;
    /**
     * frameAccumulator value at the last seek step; the distance from it decides when currentFrame
     * moves.
     */
    public long lastSeekFrame;
    public int pendingSeek;

    /**
     * Order matters: containers are read first, the frame range is found from them, and only then
     * are the skeleton pools, bitmap cache and maps built. fps, recordingSeconds, skeletonPaths
     * and bitmapPaths all come from what was deserialized.
     */
    public RIRecordPlayer(RIRecorderPlayBackView playbackView, String fileName) {
        super("RIRecordPlayer");
        this.playbackView = playbackView;
        polygonMapIndex = new DictionaryKeyValue();
        touchData = new ArrayList();
        levelEndFrames= new DictionaryKeyValue();
        spineContainers = new ArrayList();
        bitmapContainers = new ArrayList();
        fontContainers = new ArrayList();
        decoPolyContainers = new ArrayList();

        touchIcon = new Bitmap("/donotdelete/touch.png");

        // With integer arithmetic, entry 0 gets green 255 and entries 1 to 9 get green 0, and red
        // is 0 for every entry since i is below the length; render uses entry 0.
        for (int i = 0; i < colorPalette.length; i++) {
            int green = (colorPalette.length - i) / colorPalette.length * 255;
            int red = i / colorPalette.length * 255;

            colorPalette[i] = new ColorRGBA(red, green, 255, 255);
        }

        containerSkeletons = new DictionaryKeyValue();
        bitmapCache = new DictionaryKeyValue();
        skeletonUseCount = new DictionaryKeyValue();
        metaDataByKey = new DictionaryKeyValue();


        try {

            // Reads the raw file through the platform, gunzips it, and feeds the bytes to an
            // ObjectInputStream.
            byte[] compressed = GameGDX.instance.platform.readBytes(fileName);
            byte[] decompressed = GzipUtils.decompress(compressed);
            ByteArrayInputStream bis = new ByteArrayInputStream(decompressed);
            // Every class named in the stream, and every interface of a proxy class, must pass
            // isRecordingClass before it is resolved. Anything else throws InvalidClassException,
            // which the catch below prints, keeping the objects already read.
            ObjectInputStream ois = new ObjectInputStream(bis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isRecordingClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in recording");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    for (String name : interfaces) {
                        if (!isRecordingClass(name)) {
                            throw new InvalidClassException(name, "Unexpected class in recording");
                        }
                    }
                    return super.resolveProxyClass(interfaces);
                }
            };
            Object o;
            // Objects are sorted by runtime type. Camera and device metadata keep only the last
            // one read, metadata is keyed by name so a repeated name replaces the earlier one, and
            // other types are dropped. Reading past the end of the stream throws, and the catch
            // below ends the loop with everything read so far.
            while ((o = ois.readObject()) != null) {
                if (o instanceof SpineDataContainer) {
                    spineContainers.add((SpineDataContainer) o);
                } else if (o instanceof BitmapDataContainer) {
                    bitmapContainers.add((BitmapDataContainer) o);
                } else if (o instanceof CameraDataContainer) {
                    cameraDataContainer = (CameraDataContainer) o;
                } else if (o instanceof TouchDataContainer) {
                    touchData.add((TouchDataContainer) o);
                } else if (o instanceof DeviceMetaDataContainer) {
                    deviceMetaDataContainer = (DeviceMetaDataContainer) o;
                } else if (o instanceof GameFontDataContainer) {
                    fontContainers.add((GameFontDataContainer) o);
                } else if (o instanceof DecoPolyDataContainer) {
                    decoPolyContainers.add((DecoPolyDataContainer) o);
                } else if (o instanceof MetaDataContainer) {
                    MetaDataContainer metaDataContainer = (MetaDataContainer) o;
                    metaDataByKey.put(metaDataContainer.name, metaDataContainer);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(cameraDataContainer == null){
            Debug.logInfo("");
        }
        // With FPS 30 and a 120 second recording, totalFrames is 3600 and msPerFrame is (int) (60
        // / 30f) = 2.
        fps = deviceMetaDataContainer.FPS;
        recordingSeconds =deviceMetaDataContainer.RECORDING_DURATION_IN_SECONDS;
        totalFrames = recordingSeconds * fps;
        msPerFrame = (int) (targetFps / (float) fps);

        // Touch and camera containers do not widen the range; only fonts, spines, bitmaps and
        // decoration polygons do.
        long minFrame = Long.MAX_VALUE;
        long maxFrame = Long.MIN_VALUE;

        for (int i = 0; i < fontContainers.size(); i++) {
            GameFontDataContainer container = (GameFontDataContainer) fontContainers.get(i);

            if (container.firstFrameNumber < minFrame) {
                minFrame = container.firstFrameNumber;
            }
            if (container.lastFrameNumber > maxFrame) {
                maxFrame = container.lastFrameNumber;
            }
        }
        for (int i = 0; i < spineContainers.size(); i++) {
            SpineDataContainer container = (SpineDataContainer) spineContainers.get(i);

            if (container.firstFrameNumber < minFrame) {
                minFrame = container.firstFrameNumber;
            }
            if (container.lastFrameNumber > maxFrame) {
                maxFrame = container.lastFrameNumber;
            }
        }
        for (int i = 0; i < bitmapContainers.size(); i++) {
            BitmapDataContainer container = (BitmapDataContainer) bitmapContainers.get(i);

            if (container.firstFrameNumber < minFrame) {
                minFrame = container.firstFrameNumber;
            }
            if (container.lastFrameNumber > maxFrame) {
                maxFrame = container.lastFrameNumber;
            }
        }
        for (int i = 0; i < decoPolyContainers.size(); i++) {
            DecoPolyDataContainer container = (DecoPolyDataContainer) decoPolyContainers.get(i);

            if (container.firstFrameNumber < minFrame) {
                minFrame = container.firstFrameNumber;
            }
            if (container.lastFrameNumber > maxFrame) {
                maxFrame = container.lastFrameNumber;
            }
        }

        currentFrame = firstFrameNumber = (int) minFrame;
        lastFrameNumber = (int) maxFrame;
        Bitmap.packingDisabled = true;
        Bitmap.loadAtlas("Images/GUI/GamePlayView/HUD/package");
        skeletonPool = new DictionaryKeyValue();
        // Each skeletonPaths entry splits on ':' into a path and a scale, and maxInstances at the
        // same index sets the pool size. Entry i matches a SpineDataContainer resourceIndex of i +
        // 1.
        MetaDataContainer container = (MetaDataContainer) metaDataByKey.get("skeletonPaths");
        String[] skeletonPaths = container.metaData;

        for (int i = 0; i < skeletonPaths.length; i++) {
            if (skeletonPaths[i] != null) {
                String[] split = skeletonPaths[i].split(":");
                String path = split[0];
                float scale ;
                // Keeps the path if it exists locally, else uses the assets_bundles_extracted/
                // copy if that exists; if neither exists, the original path is passed on.
                if (Gdx.files.local(path).exists()) {
                    path = path;
                }else if (Gdx.files.local("assets_bundles_extracted/" + path).exists()) {
                    path = "assets_bundles_extracted/" + path;
                }
                scale = Float.parseFloat(split[1]);
                // A recorded scale of 0 falls back to 0.28.
                if (scale == 0) {
                    scale = 0.28f;
                }
                short numInstances = container.maxInstances[i];
                try {
                    // Resources load from the directory part of the path, so "spine/hero/file"
                    // loads from "spine/hero". A path without '/' makes substring throw, and the
                    // catch skips that entry's pool.
                    SkeletonResources resource = new SkeletonResources(path.substring(0, path.lastIndexOf("/")), scale);
                    // For maxInstances 3 at entry 2 this creates keys "2_0", "2_1" and "2_2",
                    // which onFrameUpdate hands out in that order.
                    for (int j = 0; j < numInstances; j++) {
                        SpineSkeleton sk = new SpineSkeleton(this, resource);
                        sk.eventsDisabled = true;
                        skeletonPool.put(i + "_" + j, sk);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }

            }
        }
        // Bitmaps are cached under their resolved path, preferring the assets_bundles_extracted/
        // copy; render and renderOverlay resolve paths the same way to find them.
        container = (MetaDataContainer) metaDataByKey.get("bitmapPaths");
        String[] bitmapPaths = container.metaData;

        for (int i = 0; i < bitmapPaths.length; i++) {
            if (bitmapPaths[i] != null) {
                String[] split = bitmapPaths[i].split(":");
                String path = split[0];
                if (Gdx.files.local("assets_bundles_extracted/" + path).exists()) {
                    path = "assets_bundles_extracted/" + path;
                }
                Bitmap bitmap = new Bitmap(path);

                if (bitmap.texture == null) {
                    Debug.logInfo("");
                }
                bitmapCache.put(path, bitmap);
            }
        }
        polygonMaps = new ArrayList();
        drawList = new ArrayList();

        if (deviceMetaDataContainer != null) {

            // Unless appVersion contains "NA", the window is resized to 40% of the recorded
            // viewport, so a 1080 by 2400 viewport gives a 432 by 960 window.
            if (!deviceMetaDataContainer.appVersion.contains("NA")) {
                Gdx.graphics.setWindowedMode((int) (deviceMetaDataContainer.viewPortWidth * 0.4f), (int) (deviceMetaDataContainer.viewPortHeight * 0.4f));
            }

            try {
                // Level keys are frame numbers sorted ascending; each value splits on ':' into
                // fields, of which this code reads field 0 as the map to load and field 2 as the
                // level number. Maps load centred on the camera's first recorded frame. The key
                // frame is stored under index i, which the draw passes read as the map's position
                // in polygonMaps.
                Object[] keys = deviceMetaDataContainer.frameCountVsLevelMapping.keySet().toArray();
                Arrays.sort(keys);
                for (int i = 0; i < keys.length; i++) {
                    if (deviceMetaDataContainer.frameCountVsLevelMapping.get(keys[i]) != null && !deviceMetaDataContainer.levelRangeAssetsEnabled) {
                        String[] levelRange = deviceMetaDataContainer.frameCountVsLevelMapping.get(keys[i]).split(":");

                        PolygonMap map = playbackView.getOrLoadMap(levelRange[0], cameraDataContainer.posX[0]+cameraDataContainer.width[0]/2, cameraDataContainer.posY[0]+cameraDataContainer.height[0]/2);
                        if (polygonMaps != null) {
                            polygonMaps.add(map);
                            polygonMapIndex.put(i,(Integer) keys[i]);
                        }
                        // The key frame maps to field 2 plus one, so a value "x:y:4" stores 5.
                        levelEndFrames.put((Integer) keys[i], Integer.parseInt(levelRange[2]) + 1) ;
                    }
                }
                // With level range assets enabled, no maps are loaded, and the view bounds cover
                // the whole GameManager.screenWidth by GameManager.screenHeight area.
                if (deviceMetaDataContainer.levelRangeAssetsEnabled)
                    CameraController.cameraRect = new Rect(0f, 0f, GameManager.screenWidth, GameManager.screenHeight);

            } catch (Exception w) {
                w.printStackTrace();

            }
        }

    }

    /**
     * Admits a class name only if it is a primitive array, or its element or plain name sits
     * directly in java.lang, or anywhere under java.util or com.taltavik. For example
     * "[[Ljava.lang.String;" is unwrapped to "java.lang.String" and admitted, while
     * "java.lang.reflect.Proxy" is refused because another dot follows the java.lang. prefix.
     */
    private static boolean isRecordingClass(String name) {
        String n = name;
        boolean isArray = n.startsWith("[");
        while (n.startsWith("[")) n = n.substring(1);
        // A primitive array leaves a single type letter after the brackets, such as "I" from "[I".
        if (isArray && n.length() == 1) return true;
        // Only an object array carries the "L...;" wrapper; a plain class name passes through
        // unchanged.
        if (isArray && n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
        if (n.startsWith("java.lang.")) return n.indexOf('.', "java.lang.".length()) < 0;
        return n.startsWith("java.util.") || n.startsWith("com.taltavik.");
    }

    /**
     * Empty; the per-frame work runs in onFrameUpdate and the two draw passes.
     */
    @Override
    public void update() {
    }

    /**
     * Screen-space pass: draws the drawList entries flagged as screen-space at their raw recorded
     * positions. Then come the touch marker, timeline bar, status text, exception text and the
     * focus overlay. renderOverlay draws the world-space entries.
     */
    @Override
    public void render(PolygonSpriteBatch gSpriteBatch) {
        skeletonUseCount.clear();
        for (int i = 0; i < drawList.count(); i++) {
            RecorderDataContainer container = (RecorderDataContainer) drawList.get(i);
            // Offset into the container's per-frame arrays; a negative value means the container
            // has not started yet.
            int index = ((int) (currentFrame - container.firstFrameNumber));

            if (index >= 0) {
                if (drawList.get(i) instanceof SpineDataContainer) {

                    SpineDataContainer spineContainer = (SpineDataContainer) drawList.get(i);

                    int frameIndex = (int) (currentFrame - spineContainer.firstFrameNumber);
                    // Stored resource indices are one-based with 0 meaning no resource, so
                    // subtracting 1 gives the metadata index and -1 marks an empty frame.
                    int skeletonResourceIndex = spineContainer.resourceIndex[frameIndex] - 1;
                    if(skeletonResourceIndex == -1) {
                        //empty skeleton
                        continue;
                    }
                    String pathData = ((MetaDataContainer) metaDataByKey.get("skeletonPaths")).getMetaData(skeletonResourceIndex);

                    String[] split = pathData.split(":");
                    // Field 2 of the skeleton entry picks the pass: nonzero draws here, zero in
                    // renderOverlay. applySkeletonPose uses the same field to decide whether to
                    // map the position to screen.
                    if (Integer.parseInt(split[2]) != 0) {
                        SpineSkeleton skeleton = (SpineSkeleton) containerSkeletons.get(spineContainer);
                        skeleton.drawAtOrigin(gSpriteBatch, skeleton.skeleton);
                    }

                } else if (drawList.get(i) instanceof BitmapDataContainer) {
                    BitmapDataContainer container1 = (BitmapDataContainer) drawList.get(i);
                    int index1 = (int) (currentFrame - container1.firstFrameNumber);
                    int bitmapResourceIndex = container1.resourceIndex[index1] - 1;
                    if (bitmapResourceIndex != -1) {
                        String pathData = ((MetaDataContainer) metaDataByKey.get("bitmapPaths")).getMetaData(bitmapResourceIndex);
                        String[] split = pathData.split(":");
                        Bitmap bitmap;
                        String path = split[0];
                        // The colon count is the length lost by removing every ':'; an entry with
                        // more than one colon is skipped, so only "path:flag" entries draw.
                        if (pathData.length() - pathData.replace(":", "").length() > 1) {
                            continue;
                        } else {
                            // Resolves the cache key the same way the constructor stored it.
                            if (!Gdx.files.local("assets_bundles_extracted/" + path).exists()) {
                                bitmap = (Bitmap) bitmapCache.get(path);

                            } else {
                                path = "assets_bundles_extracted/" + path;
                                bitmap = (Bitmap) bitmapCache.get(path);
                            }
                        }

                        try {
                            // Field 1 nonzero marks a screen-space bitmap. Origin and scale are
                            // stored in hundredths, so scaleX 150 draws at 1.5. A missing cache
                            // entry or bad number throws inside the try and is printed without
                            // stopping the pass.
                            if (Integer.parseInt(split[1]) != 0 && bitmap.texture != null) {
                                Bitmap.drawBitmapColored(gSpriteBatch, bitmap, container1.posX[index1], container1.posY[index1], container1.originX[index1] / 100f, container1.originY[index1] / 100f
                                        , container1.rotation[index1], container1.scaleX[index1] / 100f, container1.scaleY[index1] / 100f, 255, 255, 255, 255);
                            }
                        } catch (Exception razerror) {
                            razerror.printStackTrace();
                        }
                    }
                } else if (drawList.get(i) instanceof GameFontDataContainer) {
                    GameFontDataContainer container1 = (GameFontDataContainer) drawList.get(i);
                    int index1 = (int) (currentFrame - container1.firstFrameNumber);
                    int bitmapResourceIndex = container1.resourceIndex[index1] - 1;
                    if(bitmapResourceIndex == -1) {
                        //empty font
                        continue;
                    }
                    String pathData = ((MetaDataContainer) metaDataByKey.get("fonts")).getMetaData(bitmapResourceIndex);

                    String[] split = pathData.split(":");
                   // The last ':' field is the outline flag and everything before the last ':' is
                   // the text, so "Score 10:1" draws "Score 10" with the flag set.
                   boolean  outline = (Integer.parseInt(split[split.length - 1]) != 0);
                    // A first field of "T" adds a dark box sized from the whole entry's text width
                    // and the font height, both scaled by scaleX in hundredths.
                    if ("T".equals(split[0])) {
                        float textWidth = Bitmap.getTextWidth(pathData);
                        float boxWidth = (textWidth) * (container1.scaleX[index1] / 100f);
                        float fontHeight = Bitmap.getFontHeight();
                        float boxHeight = fontHeight * (container1.scaleX[index1] / 100f);

                        Bitmap.drawPixelRect(gSpriteBatch, container1.posX[index1], container1.posY[index1], boxWidth, boxHeight, 0, 0, 0, 200);
                    }
                    // This pass draws text only for a nonzero last field; renderOverlay handles
                    // the zero case.
                    if (outline)
                        Bitmap.drawTextScaled(gSpriteBatch, pathData.substring(0, pathData.lastIndexOf(":")), container1.posX[index1], container1.posY[index1], container1.scaleX[index1] / 100f);
                }
            }
        }
        //render touch points
        for (int i = 0; i < touchData.size(); i++) {
            TouchDataContainer container = (TouchDataContainer) touchData.get(i);
            // Touch containers are drawn only inside their own frame range and do not depend on
            // drawList.
            int frameIndex = (int) (currentFrame - container.firstFrameNumber);

            if (frameIndex < 0 || frameIndex > container.lastFrameNumber - container.firstFrameNumber)
                continue;

            float x = container.posX[frameIndex];
            float y = container.posY[frameIndex];
            ColorRGBA color = colorPalette[0];
            // A sample with either coordinate 0 leaves lastX and lastY as they were, so the marker
            // stays at the last real touch.
            if (x != 0 && y != 0) {
                lastX = x;
                lastY = y;
            }

            // A value of -1 in either coordinate hides the marker.
            if (lastX != -1 && lastY != -1) {
                Bitmap.drawBitmapCenteredScaled(gSpriteBatch, touchIcon, lastX, lastY, 1f);
            }

        }


        float alphaFactor = 1;

        if (fastForward || rewind)
            alphaFactor = 0.5f;
        // Leaves a 100 pixel margin at the right to match the 100 pixel start on the left;
        // seekToTouch assumes the same margins.
        float barEndX =GameManager.screenWidth -100;
        // The bar eases 10% per frame toward 95% of GameManager.screenHeight while seeking with
        // focus, or toward 93% otherwise. Its alpha is halved while seeking.
        float markStartY = (fastForward || rewind) && hasFocus.contains("true")  ? (GameManager.screenHeight * 0.95f) : (GameManager.screenHeight * 0.93f);
        // draw menu panel
        Bitmap.drawPixelRect(gSpriteBatch, 0, (bottomBarY = Utility.lerp(bottomBarY, markStartY, 0.1f)) -50, GameManager.screenWidth, 250, 0, 0, 0,(int)(160*alphaFactor));
        Bitmap.drawLine(gSpriteBatch, 100, bottomBarY, barEndX, bottomBarY, 4, 0, 255, 0, (int)(255*alphaFactor));
        // The head runs from x = 100 to barEndX. For example, with screenWidth 1280, frames 0 to 1000
        // and currentFrame 250, it sits at 100 + 0.25 * 1080 = 370.
        float playHeadX = (currentFrame - firstFrameNumber) * 1.0f / (lastFrameNumber - firstFrameNumber) * (barEndX-100) + 100;
        Bitmap.drawPixelRect(gSpriteBatch, playHeadX, bottomBarY-5, 10, 10, 255, 255, 0, (int)(255*alphaFactor));
        //make total time string
        String totalTime = Time.formatMinutesSeconds(currentFrame / fps) + "/" + Time.formatMinutesSeconds(recordingSeconds);

        // Appends " **" while the playback view has its marker enabled.
        if (playbackView.markerEnabled) totalTime += " **";

       Bitmap.drawTextTinted(gSpriteBatch,totalTime, GameManager.screenWidth/2f-Bitmap.getTextWidth(totalTime)/2,bottomBarY-30, ColorRGBA.YELLOW);

       // Each status line is centred with x = screenWidth / 2 - textWidth / 2; focus and activity
       // turn red while hasFocus lacks "true".
       Bitmap.drawTextTintedScaled(gSpriteBatch,"HasFocus ->"+hasFocus, GameManager.screenWidth/2f-Bitmap.getTextWidth("HasFocus ->"+hasFocus)/2,bottomBarY+10, hasFocus.contains("true")?ColorRGBA.WHITE:ColorRGBA.RED,0.8f);
       Bitmap.drawTextTintedScaled(gSpriteBatch,"ActivityOnTop ->"+activityOnTop, GameManager.screenWidth/2f-Bitmap.getTextWidth("ActivityOnTop ->"+activityOnTop)/2,bottomBarY+30, hasFocus.contains("true")?ColorRGBA.WHITE:ColorRGBA.RED,0.8f);
       Bitmap.drawTextTinted(gSpriteBatch,"Level->"+levelName,GameManager.screenWidth*0.90f - Bitmap.getTextWidth("Level->"+levelName),bottomBarY+20,ColorRGBA.WHITE);
       // Shows only the part of launchCount before the first '-'.
       Bitmap.drawTextTintedScaled(gSpriteBatch,"Launch Count->"+launchCount.split("-")[0], GameManager.screenWidth/2f-Bitmap.getTextWidth("Launch Count->"+launchCount.split("-")[0])/2,bottomBarY+50, ColorRGBA.WHITE,0.8f);
       // Turns red while applyBackKeyMapping has set backPressed to "true".
       Bitmap.drawTextTintedScaled(gSpriteBatch,"BackPressed->"+backPressed,  GameManager.screenWidth*0.85f - Bitmap.getTextWidth("BackPressed ->"+backPressed)/2,bottomBarY+50, (backPressed.contains("true")?ColorRGBA.RED:ColorRGBA.WHITE),0.8f);
       drawDebugText(gSpriteBatch);



        // Dims the whole screen and shows the autoTimer's elapsed and total time, labelled as an
        // ad when applyAdDuration set adShown.
        if(focusLost){
            Bitmap.drawPixelRectInt(gSpriteBatch,0,0, GameManager.screenWidth, GameManager.screenHeight, 0,0,0,160);
            String pauseTextUI = adShown?"Ad Shown for : "+playbackView.autoTimer.getElapsedSeconds()+"/"+playbackView.autoTimer.getDuration():"Focus Lost for: "+playbackView.autoTimer.getElapsedSeconds()+"/"+playbackView.autoTimer.getDuration();
            Bitmap.drawTextTintedScaled(gSpriteBatch,pauseTextUI, GameManager.screenWidth/2f-Bitmap.getTextWidth(pauseTextUI)/2, GameManager.screenHeight/2f,ColorRGBA.RED,1f);
            String pauseText="Press 'S' to skip the Time";
            Bitmap.drawTextTintedScaled(gSpriteBatch, pauseText, GameManager.screenWidth/2f-Bitmap.getTextWidth(pauseText)/2, GameManager.screenHeight/2f+20,ColorRGBA.RED,1f);
            pauseText="Press 'Space' to pause Time";
            Bitmap.drawTextTintedScaled(gSpriteBatch,pauseText, GameManager.screenWidth/2f-Bitmap.getTextWidth(pauseText)/2, GameManager.screenHeight/2f+40,ColorRGBA.RED,1f);

        }

    }

    /**
     * Draws one world bitmap for every entity, in each active level map, whose name contains the
     * bitmap's file name. Rotation and scale come from the entity, and the position comes from the
     * container at index1. A map is skipped until the camera has started and currentFrame has
     * reached the map's start frame.
     */
    public final void drawEpisodeMaps(PolygonSpriteBatch gSpriteBatch, Bitmap bm, BitmapDataContainer epMap, int index1) {
        for(int mins = 0; mins < polygonMaps.size(); mins++) {
            PolygonMap map = (PolygonMap) polygonMaps.get(mins);
            if (map == null)
                continue;

            if (cameraDataContainer == null)
                continue;

            int registryFrame = (int) (currentFrame - cameraDataContainer.firstFrameNumber);
            if(registryFrame < 0)
                continue;

            // polygonMapIndex holds the start frame stored for the map at this position.
            if ((int) polygonMapIndex.get(mins) > currentFrame) {
               continue;
            }


            int entityMapSize = map.drawList.size();
            if (entityMapSize>0) {
                // Entities are sorted by draw order on every call before they are matched.
                map.quickSortByDrawOrder(0, entityMapSize - 1, map.drawList);
            }
            for(int i = 0; i <  map.drawList.size(); i++) {
                String splitpath[] =bm.path.split("/");
                // The bitmap name is the last path segment cut before ".png", so
                // "maps/episode1/tree.png" gives "tree".
                String nameofBitmap=splitpath[splitpath.length-1].split(".png")[0];

                if((( GameEntity)map.drawList.get(i)).name.contains(nameofBitmap)){
                    float rotation=((GameEntity)map.drawList.get(i)).rotation;

                    // Centred on the bitmap's middle and placed at the container's position mapped
                    // to screen, so every match draws at the same spot with its own entity's
                    // rotation and scale.
                    Bitmap.drawBitmapColored(gSpriteBatch, bm, toScreenX(epMap.posX[index1]), toScreenY(epMap.posY[index1]), bm.getWidth() / 2.0f, bm.getHeight() / 2.0f
                            , rotation, ((GameEntity)map.drawList.get(i)).getScaleX(), ((GameEntity)map.drawList.get(i)).getScaleY(),255,255,255,255);
                }
            }

        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    /**
     * World-space pass. It paints each active map's DecorationPolygon entities, matched by exact
     * class, and then its collision polygons. It then draws the drawList entries that render
     * skips, mapped from world to screen. Maps are filtered the same way as in drawEpisodeMaps.
     */
    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch, float dt) {  //World sprite
        for(int mins = 0; mins < polygonMaps.size(); mins++) {
            PolygonMap map = (PolygonMap) polygonMaps.get(mins);
            if (map == null)
                continue;

            if (cameraDataContainer == null)
                continue;

            int registryFrame = (int) (currentFrame - cameraDataContainer.firstFrameNumber);
            if(registryFrame < 0)
                continue;

            if ((int) polygonMapIndex.get(mins) > currentFrame) {
                continue;
            }


            int entityMapSize = map.drawList.size();
            if (entityMapSize>0) {
                map.quickSortByDrawOrder(0, entityMapSize - 1, map.drawList);
            }
            for(int entity = 0; entity <  map.drawList.size(); entity++) {

                // The camera centre is the recorded top-left plus half the recorded size at this
                // frame; paintPlayback receives it with the current zoom.
                float camX = cameraDataContainer.posX[registryFrame] + cameraDataContainer.width[registryFrame] /2f;
                float camY = cameraDataContainer.posY[registryFrame] + cameraDataContainer.height[registryFrame] /2f;

                if(((GameEntity)map.drawList.get(entity)).getClass().equals(DecorationPolygon.class)){
                    ((GameEntity)map.drawList.get(entity)).paintPlayback(spriteBatch, new Point(camX, camY) , zoom, this);
                }

            }

            // Collision polygons are painted for every active map after its decorations, with a
            // zero offset.
            map.paintCollisionPolysRecord(spriteBatch, this, Point.ZERO);
        }

        skeletonUseCount.clear();
        for (int i = 0; i < drawList.count(); i++) {
            RecorderDataContainer container = (RecorderDataContainer) drawList.get(i);
            int index = ((int) (currentFrame - container.firstFrameNumber));

            if (index >= 0) {
                if (drawList.get(i) instanceof SpineDataContainer) {

                    SpineDataContainer spineContainer = (SpineDataContainer) drawList.get(i);

                    int frameIndex = (int) (currentFrame - spineContainer.firstFrameNumber);
                    int skeletonResourceIndex = spineContainer.resourceIndex[frameIndex] - 1;
                    if (skeletonResourceIndex == -1)
                        continue;

                    String pathData = ((MetaDataContainer) metaDataByKey.get("skeletonPaths")).getMetaData(skeletonResourceIndex);
                    String[] split = pathData.split(":");
                    // Zero in field 2 marks a world-space skeleton, whose position
                    // applySkeletonPose already mapped to screen in onFrameUpdate, so it also
                    // draws at origin here.
                    if (Integer.parseInt(split[2]) == 0) {
                        SpineSkeleton skeleton = (SpineSkeleton) containerSkeletons.get(spineContainer);
                        skeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
                    }

                } else if (drawList.get(i) instanceof BitmapDataContainer) {
                    BitmapDataContainer container1 = (BitmapDataContainer) drawList.get(i);
                    int index1 = (int) (currentFrame - container1.firstFrameNumber);
                    int bitmapResourceIndex = container1.resourceIndex[index1] - 1;
                    if (bitmapResourceIndex != -1) {
                        String pathData = ((MetaDataContainer) metaDataByKey.get("bitmapPaths")).getMetaData(bitmapResourceIndex);
                        String[] split = pathData.split(":");
                        Bitmap bitmap;
                        String path = split[0];
                        if (pathData.length() - pathData.replace(":", "").length() > 1) {
                            continue;
                        } else {
                            if (!Gdx.files.local("assets_bundles_extracted/" + path).exists()) {
                                bitmap = (Bitmap) bitmapCache.get(path);

                            } else {
                                path = "assets_bundles_extracted/" + path;
                                bitmap = (Bitmap) bitmapCache.get(path);
                            }
                        }

                        try
                        {
                            // Field 1 zero marks a world-space bitmap. Paths containing
                            // "maps/episode1" draw through drawEpisodeMaps. An isFloat value of 1
                            // uses the stored origin as is; otherwise the origin is read in
                            // hundredths like the scale.
                            if (Integer.parseInt(split[1]) == 0) {

                                if (path.contains("maps/episode1")) {
                                    drawEpisodeMaps(spriteBatch, bitmap, container1, index1);
                                } else if(container1.isFloat[index1]==1) {
                                    Bitmap.drawBitmapColored(spriteBatch, bitmap, toScreenX(container1.posX[index1]), toScreenY(container1.posY[index1]), container1.originX[index1], container1.originY[index1]
                                            , container1.rotation[index1], container1.scaleX[index1] / 100f, container1.scaleY[index1] / 100f, 255, 255, 255, 255);
                                }else {
                                    Bitmap.drawBitmapColored(spriteBatch, bitmap, toScreenX(container1.posX[index1]), toScreenY(container1.posY[index1]), container1.originX[index1] / 100f, container1.originY[index1] / 100f
                                            , container1.rotation[index1], container1.scaleX[index1] / 100f, container1.scaleY[index1] / 100f, 255, 255, 255, 255);
                                }
                            }
                        }catch (Exception razerror){
                            razerror.printStackTrace();
                        }
                    }
                } else if (drawList.get(i) instanceof GameFontDataContainer) {
                    GameFontDataContainer container1 = (GameFontDataContainer) drawList.get(i);
                    int index1 = (int) (currentFrame - container1.firstFrameNumber);
                    int bitmapResourceIndex = container1.resourceIndex[index1] - 1;
                    if (bitmapResourceIndex == -1)
                        continue;

                    String pathData = ((MetaDataContainer) metaDataByKey.get("fonts")).getMetaData(bitmapResourceIndex);
                    String[] split = pathData.split(":");
                    boolean  outline = (Integer.parseInt(split[split.length - 1]) != 0);
                    // A first field of "T'" draws a dark box and its text at the world position
                    // mapped to screen. Any other entry draws its text at the raw recorded
                    // position, and only when the last field is 0, the case render leaves out.
                    if ("T'".equals(split[0])) {
                        float textWidth = Bitmap.getTextWidth(pathData);
                        float boxWidth = (textWidth) * (container1.scaleX[index1] / 100f);
                        float fontHeight = Bitmap.getFontHeight();
                        float boxHeight = fontHeight * (container1.scaleX[index1] / 100f);
                        Bitmap.drawPixelRect(spriteBatch, toScreenX(container1.posX[index1]), toScreenY(container1.posY[index1]), boxWidth, boxHeight, 0, 0, 0, 200);
                        Bitmap.drawTextScaled(spriteBatch, pathData.substring(0, pathData.lastIndexOf(":")), toScreenX(container1.posX[index1]), toScreenY(container1.posY[index1]), container1.scaleX[index1] / 100f);
                    } else {
                        if (!outline)
                            Bitmap.drawTextScaled(spriteBatch, pathData.substring(0, pathData.lastIndexOf(":")), container1.posX[index1], container1.posY[index1], container1.scaleX[index1] / 100f);
                    }
                }
            }
        }

    }

    /**
     * Draws a non-empty exceptionMessage one line per '\n' in a dark band centred vertically, 20
     * pixels per line at half scale. With 3 lines on a 720 pixel screen the band spans y 330 to
     * 390 and the lines sit at 340, 360 and 380.
     */
    public final void drawDebugText(PolygonSpriteBatch gSpriteBatch) {
        if (exceptionMessage != null  && !exceptionMessage.equals("") ) {

            String[] lines = exceptionMessage.split("\n");
            Bitmap.drawPixelRect(gSpriteBatch, 0, GameManager.screenHeight / 2f - lines.length * 10, GameManager.screenWidth, lines.length * 20, 0, 0, 0, 160);

            float textStartX =0;
            float textStartY = GameManager.screenHeight / 2f - lines.length * 10;
            textStartX = 0;
            textStartY += 10;

            for(int lineno = 0; lineno < lines.length; lineno++)
                Bitmap.drawTextTintedScaled(gSpriteBatch, lines[lineno], textStartX, textStartY + lineno * 20, ColorRGBA.WHITE, 0.5f);
        }
    }

    /**
     * Fires when currentFrame lies from 3 frames before a focus-duration key up to the key itself.
     * It converts the recorded milliseconds to seconds, sets focusLost, checks for an ad, moves
     * currentFrame on and starts a fresh autoTimer for that many seconds.
     */
    public final void applyFocusDuration() {
        Object[] frameKeys = deviceMetaDataContainer.focusDurationMapping.keySet().toArray();
        Arrays.sort(frameKeys);
        for (int i = 0; i < frameKeys.length; i++) {
            int frame = (int) frameKeys[i];

            if (deviceMetaDataContainer.focusDurationMapping.get(frame) != null) {
                if (currentFrame >= frame - 3 && currentFrame <= frame) {
                    focusDuration = deviceMetaDataContainer.focusDurationMapping.get(frame) / 1000f;
                    focusLost = true;
                    applyAdDuration();
                    // The jump leaves the window from key - 3 to key, so the same key does not
                    // fire on the next update; for key 500, a match at 498 moves on to 503.
                    currentFrame = currentFrame + 5;
                    playbackView.autoTimer = new Timer(focusDuration);
                    playbackView.autoTimer.start();

                }

            }
        }
    }

    /**
     * Sets adShown once currentFrame reaches 5 frames before any ad key. Unlike the other windows
     * it has no upper end, so any later frame also sets it; onFrameUpdate clears adShown first,
     * and here it is called from applyFocusDuration.
     */
    public final void applyAdDuration() {

        Object[] frameKeys = deviceMetaDataContainer.adDurationMapping.keySet().toArray();
        Arrays.sort(frameKeys);

        for (int i = 0; i < frameKeys.length; i++) {
            int frame = (int) frameKeys[i];

            if (deviceMetaDataContainer.adDurationMapping.get(frame) != null) {
                if (currentFrame >= frame - 5) {
                    adShown = true;
                }
            }
        }
    }

    @Override
    public void onKeyDown(int pointer, int buttonCode) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float duration, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void onNotification(int pointer, String eventName) {

    }

    @Override
    public void onExternalCommand(int pointer, int extCmd, String[] arguments) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    /**
     * Refreshes the frame-keyed state that render shows, resetting each flag first so it reflects
     * only the current frame. It then steps and clamps currentFrame while seeking. Only when the
     * frame differs from lastDrawnFrame does it set the camera zoom, pose the pooled skeletons and
     * rebuild drawList.
     */
    @Override
    public void onFrameUpdate() {

        applyCamScaleMapping();
        adShown = false;
        focusLost = false;
        hasFocus = "true";
        backPressed = "false";
        // Keys are scanned in ascending order and each key reached, with currentFrame at least key
        // - 3, overwrites the value, so the latest reached key wins; before the first key,
        // hasFocus stays "true" and activityOnTop stays "Gdx".
        Object[] focusKeys = deviceMetaDataContainer.frameCountVsFocusMapping.keySet().toArray();
        Arrays.sort(focusKeys);

        for (int i = 0; i < focusKeys.length; i++) {
            int frame = (int) focusKeys[i];
            if (deviceMetaDataContainer.frameCountVsFocusMapping.get(frame) != null)
                if (currentFrame >= frame - 3)
                    hasFocus = deviceMetaDataContainer.frameCountVsFocusMapping.get(frame);

        }

        applyBackKeyMapping();
        applyLevelMapping();
        applyExceptionMapping();
        activityOnTop = "Gdx";
        Object[] activityKeys = deviceMetaDataContainer.frameCountVsActivityMapping.keySet().toArray();
        Arrays.sort(activityKeys);
        for (int i = 0; i < activityKeys.length; i++) {
            int frame = (int) activityKeys[i];
            if (deviceMetaDataContainer.frameCountVsActivityMapping.get(frame) != null)
                if (currentFrame >= frame - 3)
                    activityOnTop = deviceMetaDataContainer.frameCountVsActivityMapping.get(frame);

        }
        applyFocusDuration();


        // Fast-forward adds 1 to frameAccumulator and moves currentFrame by whole msPerFrame steps
        // since lastSeekFrame. With msPerFrame 2, going from 100 to 101 waits, and 102 moves one
        // frame and sets lastSeekFrame to 102, so currentFrame advances one frame every two
        // updates.
        if (fastForward) {
            // With holdRepeat true, fastForward stays on until a key release clears it; with
            // false, one step would run per press.
            fastForward = holdRepeat;

            long deltaMs = Math.abs((frameAccumulator += 1) - lastSeekFrame);
            if(!(deltaMs < msPerFrame && lastSeekFrame != -1)){
                lastSeekFrame = frameAccumulator;
                currentFrame += deltaMs / msPerFrame;
            }

        } else if (rewind) {
            // Mirrors fast-forward, subtracting 1 and stepping currentFrame back once the distance
            // reaches msPerFrame.
            rewind = holdRepeat;
            long deltaMs = Math.abs((frameAccumulator -= 1) - lastSeekFrame);
            if(deltaMs >= msPerFrame){
                lastSeekFrame = frameAccumulator;
                currentFrame -= deltaMs / msPerFrame;
            }
        }

        // Keep the accumulator inside the window of one recording length
        if (frameAccumulator > (long) totalFrames * msPerFrame) {
            // With totalFrames 3600 and msPerFrame 2 the window is 7200. At or below it the
            // accumulator is clamped into 0 to 7200; above it the bounds are the surrounding
            // multiples, so 15000 gives loops 2 and the range 14400 to 21600.
            long loops = frameAccumulator / ((long) totalFrames * msPerFrame);
            frameAccumulator = (long) Utility.clamp((long) totalFrames * msPerFrame * loops, (loops + 1) * ((long) totalFrames * msPerFrame), frameAccumulator);
        } else frameAccumulator = (long) Utility.clamp(0, totalFrames * msPerFrame, frameAccumulator);
        // Seeking past either end stops at firstFrameNumber or at lastFrameNumber - 1.
        currentFrame = (int) (Utility.clamp(firstFrameNumber, lastFrameNumber - 1, currentFrame));
        zoom = 1f;

        // Everything below rebuilds the per-frame draw state, so while currentFrame is unchanged
        // the previous skeleton poses and drawList are kept.
        if (lastDrawnFrame == currentFrame) return;
        lastDrawnFrame = currentFrame;


        // Camera zoom is the recorded scaleX in hundredths, so 125 sets 1.25; it applies only once
        // the camera container has started.
        if (cameraDataContainer != null && (int) (currentFrame - cameraDataContainer.firstFrameNumber) >= 0) {

            int cameraFrame = (int) (currentFrame - cameraDataContainer.firstFrameNumber);

            float scaleX = cameraDataContainer.scaleX[cameraFrame] / 100f;

            GameManager.screen.setZoom(scaleX);

        }


        // When enabled, this overrides the camera zoom set just above with GameManager.screenWidth
        // divided by the view bounds width, measured after scaling by camScale.
        if (deviceMetaDataContainer.levelRangeAssetsEnabled && CameraController.cameraRect != null) {
            CameraController.cameraRect.scale(playbackView.camScale, playbackView.camScale);
            cameraZoomScale = GameManager.screenWidth / CameraController.cameraRect.getWidth();
            GameManager.screen.setZoom(cameraZoomScale);
        }


        //logic for all spine skeletons
        skeletonUseCount.clear();
        // Rebuilding from scratch restarts skeletonUseCount at zero, so pool instances are handed
        // out again from "_0" in container order.
        containerSkeletons.clear();
        drawList.clear();


        for (int i = 0; i < spineContainers.size(); i++) {
            SpineDataContainer container = (SpineDataContainer) spineContainers.get(i);

            int index = ((int) (currentFrame - container.firstFrameNumber));
            if (index >= 0) {


                int skeletonResourceIndex = container.resourceIndex[index] - 1;

                if (skeletonResourceIndex == -1)
                    continue;

                // Frames with no resource, an animation id of 0, or an index past the container's
                // last frame are skipped.
                if (container.currentAnim[index] == 0) {
                    continue;
                }
                if (index > container.lastFrameNumber - container.firstFrameNumber)
                    continue;
                // The nth active container for a resource gets pool key "resource_n". With
                // maxInstances 3, a fourth container sharing the resource finds no skeleton and
                // stays out of drawList for this frame.
                int inUse = (Integer) skeletonUseCount.getOrDefault("" + skeletonResourceIndex, 0);
                String hashKey = skeletonResourceIndex + "_" + (inUse);
                SpineSkeleton sk = (SpineSkeleton) skeletonPool.get(hashKey);
                if (sk != null) {
                    skeletonUseCount.put(skeletonResourceIndex + "", ++inUse);
                    containerSkeletons.put(container, sk);
                    drawList.add(container);
                    MetaDataContainer meta = (MetaDataContainer)metaDataByKey.get("skeletonPaths");
                    String[] split = meta.getMetaData(skeletonResourceIndex).split(":");

                    // A new animation resets to the setup pose and starts without looping. The
                    // time comes from the recorded currentTime divided by 100, capped by
                    // getAnimationTime() and kept at least 0.05, so 150 becomes 1.5. The recorded
                    // pose is applied before and after the double update and apply.
                    if (sk.currentAnimation != container.currentAnim[index]) {
                        sk.skeleton.setToSetupPose();
                        sk.setAnimationLoop(container.currentAnim[index], false);
                        if (!sk.animationNotFound) {
                            boolean isLoop = Integer.parseInt(split[2]) != 0;
                            applySkeletonPose(container, index, sk,isLoop);
                            sk.setAnimationTime(Math.max(0.050000004f,Math.min(sk.getAnimationTime(), container.currentTime[index] / 100f)));
                            sk.skeleton.updateWorldTransform();
                            sk.applyAnimation();
                            sk.skeleton.updateWorldTransform();
                            sk.applyAnimation();
                            applySkeletonPose(container, index, sk,isLoop);
                            sk.skeleton.updateWorldTransform();
                        }
                        else
                        {
                            Debug.logInfo("ERROR");
                        }

                    } else {
                        // With the same animation, only the pose and the time are refreshed, again
                        // capped by getAnimationTime(), followed by one world update and one
                        // apply.
                        if (!sk.animationNotFound) {
                            boolean isLoop = Integer.parseInt(split[2]) != 0;
                            applySkeletonPose(container, index, sk,isLoop);
                            sk.setAnimationTime(Math.min(sk.getAnimationTime(), container.currentTime[index] / 100f));
                            sk.skeleton.updateWorldTransform();
                            sk.applyAnimation();
                        }
                    }
                }
            }
        }
        //logic for all bitmaps
        for (int i = 0; i < bitmapContainers.size(); i++) {
            BitmapDataContainer bitmapDataContainer = (BitmapDataContainer) bitmapContainers.get(i);

            int index1 = ((int) (currentFrame - bitmapDataContainer.firstFrameNumber));
            // Bitmaps and fonts join drawList on any started frame with a nonzero resource index;
            // the draw passes then decide which pass draws each.
            if (index1 >= 0) {

                int bitmapResourceIndex = bitmapDataContainer.resourceIndex[index1] - 1;
                if (bitmapResourceIndex >= 0) {
                    drawList.add(bitmapDataContainer);
                }
            }
        }
        //logic for all fonts
        for (int i = 0; i < fontContainers.size(); i++) {
            GameFontDataContainer fontDataContainer = (GameFontDataContainer) fontContainers.get(i);

            int index1 = ((int) (currentFrame - fontDataContainer.firstFrameNumber));
            if (index1 >= 0) {

                int bitmapResourceIndex = fontDataContainer.resourceIndex[index1] - 1;
                if (bitmapResourceIndex >= 0) {
                    drawList.add(fontDataContainer);
                }
            }
        }


        // Sorted by each entry's drawOrder at this frame, so lower values draw first in both
        // passes.
        if (drawList.size() > 0) {
            sortByDrawOrder(0, drawList.size() - 1, drawList);
        }


    }

    /**
     * levelName becomes field 2 plus one of the latest level key with currentFrame at least key -
     * 5, so "x:y:4" shows 5. Before the first key it keeps its previous value, since nothing
     * resets it.
     */
    public final void applyLevelMapping() {
        Object[] frameKeys = deviceMetaDataContainer.frameCountVsLevelMapping.keySet().toArray();
        Arrays.sort(frameKeys);

        for (int i = 0; i < frameKeys.length; i++) {
            int frame = (int) frameKeys[i];
            if (deviceMetaDataContainer.frameCountVsLevelMapping.get(frame) != null) {
                String[] levelRange = deviceMetaDataContainer.frameCountVsLevelMapping.get(frame).split(":");

                if (currentFrame >= frame - 5) {
                    levelName= (Integer.parseInt(levelRange[2])+1)+"";

                }
            }
        }
    }

    /**
     * backPressed is "true" for 15 frames starting at each back-key frame, so key 300 covers
     * frames 300 to 314; onFrameUpdate sets it to "false" first.
     */
    public final void applyBackKeyMapping() {
        Object[] frameKeys = deviceMetaDataContainer.frameCountVsBackKeyMapping.keySet().toArray();
        Arrays.sort(frameKeys);

        for (int i = 0; i < frameKeys.length; i++) {
            int frame = (int) frameKeys[i];

            if (deviceMetaDataContainer.frameCountVsBackKeyMapping.get(frame) != null) {
                if (currentFrame >= frame && currentFrame < frame + 15) {
                    backPressed = "true";

                }
            }
        }
    }

    /**
     * Empties exceptionMessage, then sets it to the message of any key whose 60-frame window, key
     * to key + 59, contains currentFrame; with overlapping windows the later key wins.
     */
    public final void applyExceptionMapping() {
        Object[] frameKeys = deviceMetaDataContainer.frameCountVsExceptionMapping.keySet().toArray();
        Arrays.sort(frameKeys);
        exceptionMessage = "";

        for (int i = 0; i < frameKeys.length; i++) {
            int frame = (int) frameKeys[i];

            if (deviceMetaDataContainer.frameCountVsExceptionMapping.get(frame) != null) {
                    String exception=deviceMetaDataContainer.frameCountVsExceptionMapping.get(frameKeys[i]);
                if (currentFrame >= frame && currentFrame < frame + 60) {
                    exceptionMessage = exception;
                }

            }
        }
    }

    /**
     * camScale takes the value of the latest key at or before currentFrame. Before every key it is
     * left unchanged, so seeking back keeps whatever value was last set.
     */
    public final void applyCamScaleMapping() {
        Object[] frameKeys = deviceMetaDataContainer.frameVsCamScaleMapping.keySet().toArray();
        Arrays.sort(frameKeys);

        for (int i = 0; i < frameKeys.length; i++) {
            int frame = (int) frameKeys[i];
            if (deviceMetaDataContainer.frameVsCamScaleMapping.get(frame) != null && currentFrame >= frame) {
                    playbackView.camScale =deviceMetaDataContainer.frameVsCamScaleMapping.get(frame).floatValue();
            }
        }
    }

    /**
     * This converts world to screen around the camera centre. For example, posX 1000 and width 800
     * put the centre at 1400, so worldX = 1500 at zoom 1 with screenWidth 1280 maps to 100 + 640 = 740.
     * Before the camera's first frame, worldX is returned unchanged.
     */
    public float toScreenX(float worldX) {
        if (cameraDataContainer == null) return worldX;

        int i = (int) (currentFrame - cameraDataContainer.firstFrameNumber);
        if (i >= 0) return ((worldX - (cameraDataContainer.posX[i] + cameraDataContainer.width[i] / 2f)) * zoom) + GameManager.screenWidth / 2;
        else return worldX;
    }

    /**
     * Same mapping as toScreenX on the vertical axis: at zoom 1 with screenHeight 720, posY 500,
     * height 600 and worldY 900, the centre is 800 and the result is 100 + 360 = 460.
     */
    public float toScreenY(float worldY) {
        if (cameraDataContainer == null) return worldY;

        int i = (int) (currentFrame - cameraDataContainer.firstFrameNumber);
        if (i >= 0) return ((worldY - (cameraDataContainer.posY[i] + cameraDataContainer.height[i] / 2f)) * zoom) + GameManager.screenHeight / 2;
        else return worldY;
    }

    /**
     * Pressing only sets the flag; onFrameUpdate does the stepping, and keyReleased clears it.
     */
    @Override
    public void keyPressed(int keyCode, int pointer) {

        if (keyCode == 117) {
            fastForward = true;
        } else if (keyCode == 116) {
            rewind = true;
        }


    }

    @Override
    public void keyReleased(int keyCode, int pointer) {

        // 117 and 116 hold fast-forward and rewind, 176 toggles fast-forward
        if (keyCode == 117){
            fastForward = false;

        }else if(keyCode == 116) {
            rewind = false;
        }
        if(keyCode == 176) fastForward = !fastForward;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

            // Only touches in the bottom 15% of GameManager.screenHeight grab the timeline.
            // activePointerY holds the pointer id, and -999 means none is held.
            if (y > GameManager.screenHeight * 0.85f) activePointerY = pointer;
            else activePointerY = -999;

            // Grabbing the timeline while focus is lost stops the autoTimer before seeking.
            if (activePointerY != -999) {
                if (focusLost) {
                    playbackView.stopAutoTimer();
                }
                seekToTouch(x);
            }

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        activePointerY = -999;
    }

    /**
     * While a touch that started on the timeline is held, each call re-seeks to x, stopping the
     * autoTimer first if focus is lost.
     */
    @Override
    public void onKeyEvent(int pointer, int x, int y) {
        if (activePointerY != -999){
            if (focusLost) {
                playbackView.stopAutoTimer();
            }
            seekToTouch(x);
        }
    }

    /**
     * This is the inverse of the playhead mapping in render. With GameManager.screenWidth 1280, x = 370
     * gives (370 - 100) / 1080 = 0.25, which is a quarter of the way from firstFrameNumber to
     * lastFrameNumber. Touches at or beyond either end of the bar leave currentFrame unchanged.
     */
    public final void seekToTouch(int x) {
        // screenWidth - 200 is the bar length from x = 100 to barEndX in render.
        float relX = (x - 100) / (GameManager.screenWidth - 200f);
        if (relX > 0 && relX < 1) {
            currentFrame = (int) (firstFrameNumber + relX * (lastFrameNumber - firstFrameNumber));
        }
        // frameAccumulator and lastSeekFrame are set to the same value, so the next seek step
        // measures from here; this happens even when x falls off the bar.
        frameAccumulator = currentFrame;
        lastSeekFrame = currentFrame;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }


    /**
     * Copies the recorded root transform onto the skeleton. When isloop is false, the position is
     * world space and goes through toScreenX and toScreenY; when true, it is used as is. Scale is
     * stored in hundredths and multiplied by zoom, so scaleX 80 at zoom 1 gives 0.8.
     */
    public final void applySkeletonPose(SpineDataContainer container, int index, SpineSkeleton sk,boolean isloop) {
        // position, scale and rotation of the root bone
        if(!isloop) {
            sk.skeleton.setPosition(toScreenX(container.posX[index]), toScreenY(container.posY[index]));
        }else {
            sk.skeleton.setPosition(container.posX[index], container.posY[index]);
        }
        sk.skeleton.getRootBone().setScale(container.scaleX[index] / 100f * zoom, container.scaleY[index] / 100f * zoom);
        sk.skeleton.getRootBone().setRotation(container.rotation[index]);
    }


    /**
     * In-place quicksort of arr from left to right inclusive, keyed on each container's drawOrder
     * at the current frame, with the middle element as pivot. Each entry must have started, so its
     * drawOrder index is valid; onFrameUpdate adds only such entries. Entries with equal drawOrder
     * may change their relative order.
     */
    public void sortByDrawOrder(int left, int right, ArrayList arr) {
        RecorderDataContainer pivot = (RecorderDataContainer) arr.get(left + (right - left) / 2);


        // pivot holds the container itself and pivotIndex is fixed before any swap, so moving the
        // pivot does not change the key compared against.
        int pivotIndex = (int) (currentFrame - pivot.firstFrameNumber);

        int i = left, j = right;
        while (i <= j) {
            try {
                while (((RecorderDataContainer) arr.get(i)).drawOrder[(int) (currentFrame -  ((RecorderDataContainer) arr.get(i)).firstFrameNumber)] < pivot.drawOrder[pivotIndex])
                    i++;
                while (((RecorderDataContainer) arr.get(j)).drawOrder[(int) (currentFrame -  ((RecorderDataContainer) arr.get(j)).firstFrameNumber)] > pivot.drawOrder[pivotIndex])
                    j--;
            } catch (Exception err) {
                err.printStackTrace();
            }
            if (i <= j) {
                swapElements(i, j, arr);
                i++;
                j--;
            }
        }
        if (left < j) sortByDrawOrder(left, j, arr);
        if (i < right) sortByDrawOrder(i, right, arr);
    }


    /**
     * Swaps through arr.items, the java.util.List that Collections.swap works on.
     */
    public final void swapElements(int index1, int index2, ArrayList arr) {
        Collections.swap(arr.items, index1, index2);
    }

}
