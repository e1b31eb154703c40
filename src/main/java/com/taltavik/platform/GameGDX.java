/*
 * Runs the libGDX application. It owns the sprite and model batches and the GameManager, and
 * spreads startup over the first render calls through runStartupStep. After startup, each render
 * call updates the platform and spins until 16 ms have passed. It then runs fixed 16 ms update
 * steps and draws four passes in renderPassOrder. Finally it hands queued tasks to one executor
 * and a Storage flush to another. As input processor and controller listener, it unprojects
 * touches through the UI viewport and passes them to GameManager, InputMapping, an optional
 * InputListener and the gameplay recorder. Most input handlers use objects created in
 * initGraphics, so they depend on startup having reached that step.
 */
package com.taltavik.platform;

import com.taltavik.debug.DebugConfig;
import com.taltavik.debug.Debug;
import com.taltavik.debug.Debug;
import com.taltavik.debug.Debug;

import com.taltavik.riextensions.analytics.AnalyticsManager;

import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.GameFlags;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.inputmapping.InputMapping;

import dialogs.DialogManager;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.taltavik.RIRecorder.RIGamePlayRecorder;

import com.taltavik.platform.PlatformService;
import system.InputListener;
import system.PlatformBridge;
import system.TouchHandler;

public class GameGDX extends ApplicationAdapter implements InputProcessor, ControllerListener {
    /**
     * Set by the constructor, so it refers to the most recently constructed instance.
     */
    public static GameGDX instance;
    public PolygonSpriteBatch spriteBatch;
    public ModelBatch modelBatch;
    public GameManager gameManager;
    public PlatformBridge platform;
    /**
     * Recorded in initGraphics and passed to DialogManager.reset on every renderFrame.
     */
    public static long mainThreadId;
    /**
     * Holds references to the world and UI cameras' combined matrices, not copies, so camera
     * updates that change those matrices in place are seen by later passes.
     */
    public Matrix4 projectionMatrix;
    public Matrix4 viewMatrix;
    public InputListener inputListener;

    /**
     * Incremented by each startLoadingThread call and used in the thread name; initGraphics and an
     * exiting loading thread set it back to 0.
     */
    public int frameCounter;
    public int screenWidth;
    public int screenHeight;


    public static boolean graphicsReady;
    /** Debug toggle flipped by debug key 175 (Debug.onKeyDown). Nothing in this tree reads it,
     *  like its twins Renderer.debugFlag (version B) and SpineSkeleton.sharedFlag. */
    public static boolean debugFlag;
    /**
     * While true, updateFrame skips input, GameManager and touch updates, and LoadingThread calls
     * gameManager.update in a loop instead.
     */
    public boolean loadingActive;
    public Thread loadingThread;

    /**
     * Snapshot of the accumulator after this frame's time is added and before the update steps
     * consume it.
     */
    public long elapsedAccum;

    public static boolean running = true;

    /**
     * Static startup stage; create resets it to 0 and runStartupStep advances it.
     */
    public static int startupStep;

    /**
     * Returns true while startup is in progress, so that frame does nothing else. Steps 0 and 1
     * take a frame each, and 1 also initialises the platform. Step 3 runs initGraphics and moves
     * straight to 5. Step 5 passes the current size to resize and ends startup.
     */
    public final boolean runStartupStep() {
        int step = GameGDX.startupStep;

        if (step < 6) {
            // steps 2 and 4 are not advanced here
            if (step == 0) {
                GameGDX.startupStep = step + 1;
            } else if (step == 1) {
                GameGDX.startupStep = step + 1;
                platform.initialize();
            } else if (step == 3) {
                GameGDX.startupStep = step + 1;
                initGraphics();
                // The second increment happens only after initGraphics returns; if initGraphics
                // throws, the step stays at 4.
                GameGDX.startupStep++;
            } else if (step == 5) {
                GameGDX.startupStep = step + 1;
                resize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
            }
            return true;
        }
        return false;
    }

    public static void init() {
    }

    /**
     * Clears what an earlier session left in the statics. StaticInitializer calls it from
     * initGraphics, which sets graphicsReady again at its end.
     */
    public static void resetStatic() {
        graphicsReady = false;
        touchActive = false;
        keyboardMouseInput = false;
        // Restoring the sentinel makes the next resize compute the UI offset again.
        viewOffset = -999;
        synchronized (pendingTasks) {
            pendingTasks.clear();
        }
    }

    /**
     * Synchronised on the list because callers may be on any thread. Queued tasks run only from render,
     * and only while Game.interstitialEnabled is true; until then they accumulate.
     */
    public static void addPendingTask(Runnable runnable) {
        ArrayList tasks = pendingTasks;
        synchronized (tasks) {
            tasks.add(runnable);
        }
    }

    /**
     * Calls gameManager.update back to back, with no pause, while loadingActive is true. The loop
     * ends when loadingThread refers to a different thread or an update throws. On exit the thread
     * resets frameCounter.
     */
    private class LoadingThread extends Thread{
        LoadingThread(String loadingThread){
            super(loadingThread);
        }

        @Override
        public void run() {

            Thread curThread = Thread.currentThread();
            while(GameGDX.this.loadingActive)
            {
                try {
                    // A newer LoadingThread stored in loadingThread makes an older one leave its
                    // loop.
                    if (curThread.getId() == GameGDX.this.loadingThread.getId()) {
                        if(!Game.isReleaseBuild) {
                            if(!Game.isReleaseBuild){
                                System.out.println("Loading Thread "+ curThread.getName() + " is Running ");
                            }
                        }
                        gameManager.update();
                    } else {
                        Debug.logWarning("ID does not match with current loading"+ GameGDX.this.loadingThread.getName()+" thread, Breaking "+curThread.getName());
                        break;
                    }

                }
                catch (Exception e){
                    System.out.println("Exit Loading Thread Inturrupted "+curThread.getName());
                    break;
                }
            }
            if(!Game.isReleaseBuild) {
                System.out.println("Exiting, Work is done..." + curThread.getName());
            }
            frameCounter = 0;
        }
    }

    /**
     * Sets loadingActive and starts a new thread only when none exists or the previous one has
     * finished. The name is the incremented counter plus the current millis, for example "1_"
     * followed by the time. Nothing here clears loadingActive again.
     */
    public void startLoadingThread(){
        frameCounter ++;
        loadingActive = true;

        if(loadingThread == null || !loadingThread.isAlive()) {
            loadingThread =  new LoadingThread(frameCounter+"_"+System.currentTimeMillis());
            loadingThread.start();
        }
        else
        {
            if(!Game.isReleaseBuild) {
                Debug.logWarning("Loading Thread Already Active for this instance !!");
            }
        }
    }

    /**
     * Fixed update step in milliseconds; render spins until at least this long has passed since
     * lastTime.
     */
    public final int frameMillis = 16; // ~60 FPS

    public final int maxBuffers = 2;

    public final int maxFrameSkip = 10;

    /**
     * Reset at the start of each renderFrame; when profiling is on, reported as multiples of the
     * 720 by 1280 design area.
     */
    public static double pixelFill;

    public static double textureFill;

    public Random random = new Random();
    public static InputMapping inputMapping;

    public enum shaderPrecsions {mediump, highp}

    /**
     * keyboardMouseInput turns true on key or mouse-move events and false on any controller event.
     */
    public static boolean touchActive;
    public static TouchHandler touchHandler;
    public static boolean keyboardMouseInput;
    /**
     * Raw list guarded by its own monitor; render copies and clears it under that lock.
     */
    public static final ArrayList pendingTasks = new ArrayList();
    /**
     * Pass ids as handled in renderFrame: 1 game world, 3 3D models, 2 GUI, 4 foreground. This
     * order puts 3D over the world and under the GUI.
     */
    public int[] renderPassOrder = new int[]{1, 3, 2, 4};

    public boolean pausedFlag = false;
    public boolean paused = false;
    public int drawCalls;

    public long lastTime;
    public long accumulator;

    /**
     * Nanoseconds between successive render calls, recomputed at the start of each render.
     */
    public long deltaTime = 1;
    public long lastFrameTime;
    public long frameStart;
    public long frameEnd;

    public float fps;
    public float fpsAccum;
    public int fpsFrames = 0;
    public float[] fpsSamples = new float[3];

    public boolean initialized = false;

    public SkeletonRenderer skeletonRenderer;
    public MeshRenderer meshRenderer = new MeshRenderer();

    public int lastTouchPointer = -1;
    public Vector2 touchVector = new Vector2();
    public Runnable[] pendingRunnables = null;

    /**
     * Each has its own single worker thread, so pending tasks run one batch at a time, and storage
     * flushes run one at a time, all off the render thread.
     */
    public ExecutorService mainExecutor = Executors.newSingleThreadExecutor();
    public ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * defaultShader is read back from the batch in initGraphics; highpShader is built from the
     * same sources with every "mediump" in the fragment source replaced by "highp".
     */
    public static ShaderProgram defaultShader;
    public static ShaderProgram highpShader;

    /**
     * renderFrame puts the batch back on the mediump shader at the start of each frame, so
     * switchToHighp lasts at most until the next renderFrame.
     */
    public shaderPrecsions precision = shaderPrecsions.mediump;

    public GameGDX(PlatformBridge platformBridge) {
        instance = this;
        this.platform = platformBridge;
        touchHandler =  new TouchHandler();
    }

    /**
     * True only when the launch-count parity matches and rateApp is still unset ("NA"). "even"
     * needs an even count, "odd" an odd one and "any" accepts both. With launchCount 3, "odd"
     * passes and "even" fails. Any other string returns false, and a non-numeric launchCount makes
     * parseInt throw.
     */
    public boolean shouldShowRateDialog(String asd){
        int launchCount = Integer.parseInt(Storage.getString("launchCount", "0"));

        if ((asd.equals("even") ? launchCount % 2 == 0 : asd.equals("odd") ? launchCount % 2 != 0 : asd.equals("any")) && Storage.getString("rateApp", "NA").equals("NA")) {
            return true;
        }
        return false;
    }


    /**
     * Scales by design height over screenHeight, so it depends on resize having stored screenHeight.
     * With screenHeight 2560, a value of 400 gives 400 * 1280 / 2560 = 200.
     */
    public int getPointerY() {
        return (int) ((float) Gdx.input.getY() * getDesignHeight() / screenHeight);
    }

    /**
     * Same scaling as getPointerY on the x axis: a raw 360 on a 1440-wide screen gives 360 * 720 /
     * 1440 = 180.
     */
    public int getPointerX() {
        return (int) ((float) Gdx.input.getX() * getDesignWidth() / screenWidth);
    }

    public void switchToHighp() {
        if (precision != shaderPrecsions.highp) {
            precision = shaderPrecsions.highp;
            spriteBatch.setShader(highpShader);
        }
    }

    @Override
    public void create() {
        // Graphics setup is deferred to the startup steps driven by render; this only restarts the
        // sequence and records the thread.
        startupStep = 0;
        mainThread = Thread.currentThread();
    }

    public static Thread mainThread;

    /**
     * Must run on the GL thread; the startup steps call it from render. GameManager's screen size
     * is set to the design size before GameManager is built. InputMapping needs the new
     * GameManager, and the matrix references read GameManager.screen only after construction.
     * graphicsReady is set after onAppStart returns.
     */
    public final void initGraphics() {
        frameCounter = 0;
        mainThreadId = Thread.currentThread().getId();

        Gdx.input.setInputProcessor(this);

        spriteBatch = new PolygonSpriteBatch();
        // With no shader set yet, the batch keeps its own default, which the next line captures as
        // defaultShader.
        spriteBatch.setShader(defaultShader);
        defaultShader = spriteBatch.getShader();
        highpShader = new ShaderProgram(spriteBatch.getShader().getVertexShaderSource(), spriteBatch.getShader().getFragmentShaderSource().replace("mediump", "highp"));

        skeletonRenderer = new SkeletonRenderer();
        // Spine skeletons are drawn with straight, not premultiplied, alpha.
        skeletonRenderer.setPremultipliedAlpha(false);
        GameManager.screenWidth = getDesignWidth();
        GameManager.screenHeight = getDesignHeight();

        // Initialize game-specific subsystems

        StaticInitializer.releaseResources(); // global game init after graphics

        // Create GameManager
        gameManager = new GameManager();


        inputMapping = new InputMapping(gameManager);

        // Store matrix references
        projectionMatrix = GameManager.screen.worldCamera.combined;
        viewMatrix = GameManager.screen.uiCamera.combined;


        gameManager.onAppStart();


        graphicsReady = true;
        loadCursor();
    }

    public final void loadCursor() {
        // Needs cursor.png among the internal files; the hotspot is the top-left pixel.
        Pixmap pixmap = new Pixmap(Gdx.files.internal("cursor.png"));
        int xHotspot = 0, yHotspot = 0;
        Cursor cursor = Gdx.graphics.newCursor(pixmap, xHotspot, yHotspot);
        pixmap.dispose();
        Gdx.graphics.setCursor(cursor);
    }

    public static int viewOffset = -999;

    /**
     * Stores the size even when gameManager is null. Otherwise the UI viewport's getScreenHeight() is
     * raised by 35%, capped at height, and offset by half the added amount. Example: getScreenHeight() 1000,
     * height 1600 gives raisedHeight 1350, diffY 350, offset getScreenY() - 175. The -999 sentinel means the offset
     * is computed on the first call only and reused afterwards.
     */
    @Override
    public void resize(int width, int height) {



        if(this.gameManager != null) {
            // Viewports are updated without recentring their cameras.
            GameManager.screen.worldViewport.update(width, height, false);
            GameManager.screen.uiViewport.update(width, height, false);


            int uiScreenHeight = GameManager.screen.uiViewport.getScreenHeight();
            int raisedHeight = (int) Math.min(height, uiScreenHeight * 1.35f);

            int diffY = raisedHeight - uiScreenHeight;
            GameManager.screen.uiViewport.setScreenHeight(raisedHeight);

            if(viewOffset==-999) {
                viewOffset = GameManager.screen.uiViewport.getScreenY() - diffY/2;
            }

            GameManager.screen.uiViewport.setScreenY(viewOffset);
        }

        this.screenWidth = width;
        this.screenHeight = height;
    }

    @Override
    public void render() {
        // While startup is running, the frame does nothing else.
        if (runStartupStep()) return;

        platform.updatePlatform();
        deltaTime = currentNanos() - lastFrameTime;
        lastFrameTime = currentNanos();

        long nowMs = System.currentTimeMillis();
        long diffMs = nowMs - lastTime;

        // Spins on the wall clock until 16 ms have passed since the previous frame. Any gap above
        // 80 ms is clamped to one step, so a long stall or the first frame (lastTime 0) gives a
        // single update instead of a burst.
        while (diffMs < frameMillis) {
            nowMs = System.currentTimeMillis();
            diffMs = nowMs - lastTime;
        }

        lastTime = nowMs;
        long dtMs = diffMs;
        if (dtMs > frameMillis * 5) {
            dtMs = frameMillis;
        }

        accumulator += dtMs;
        elapsedAccum = accumulator;

        frameStart = currentNanos(); // frame start

        // Each step removes 16 ms. A remainder of 4 ms or less is dropped. Adding 40 ms runs two
        // steps and keeps 8; adding 20 runs one and drops 4.
        while (accumulator >= frameMillis) {
            updateFrame();
            accumulator -= frameMillis;
            if (accumulator <= 4) accumulator = 0;
        }

        renderFrame();

        frameEnd = currentNanos(); // frame end
        long elapsedNanos = frameEnd - frameStart;

        // Update-and-render nanoseconds divided by nanoseconds since the previous render call, so
        // the value is a fraction of the frame interval.
        float frameTimeMs = (float) elapsedNanos / deltaTime;
        updateFps(frameTimeMs);

        /**** PENDING TASK MANAGER ****/
        if (Game.interstitialEnabled) {
            ArrayList tasks = pendingTasks;
            if (tasks.size() > 0) {
                ArrayList copy;
                synchronized (tasks) {
                    copy = new ArrayList(tasks);
                    tasks.clear();
                }

                mainExecutor.submit(new Runnable() {
                    public void run() {
                        if (copy.size() > 0) {
                            for (int i = 0; i < copy.size(); i++) {
                                ((Runnable) copy.get(i)).run();
                            }
                            copy.clear();
                        }
                    }
                });
            }
        }

        // The flag is cleared on the render thread right after the flush is submitted, so data
        // marked dirty later queues another flush.
        if (Storage.dirty) {
            backgroundExecutor.submit(new Runnable() {
                public void run() {
                    Storage.flushCache();
                }
            });
            Storage.dirty = false;
        }

    }

    /**
     * Debug counters are reset on every fixed step. Input mapping, GameManager and touch updates
     * are skipped while the loading thread drives GameManager, but inputListener is updated either
     * way.
     */
    public void updateFrame() {

        DebugConfig.drawCallCount = 0;
        DebugConfig.frameCostMs = 0;

        if (!loadingActive) {
            inputMapping.update();
            gameManager.update();
            touchHandler.update();
        }
        if (inputListener != null) {
            inputListener.update();
        }
    }

    public void renderFrame() {
        RIGamePlayRecorder.updateFrame();

        // Undoes any switchToHighp from the previous frame before drawing.
        if (precision == shaderPrecsions.highp) {
            spriteBatch.setShader(defaultShader);
            precision = shaderPrecsions.mediump;
        }

        DialogManager.reset(mainThreadId);

        pixelFill = 0;
        textureFill = 0;
        drawCalls = 0;
        Bitmap.debugCounter = 0;


        for (int pass = 0; pass < renderPassOrder.length; pass++) {
            // The recorder is told the id of each pass before it is drawn.
            RIGamePlayRecorder.setOrientation(renderPassOrder[pass]);
            switch (renderPassOrder[pass]) {
                /**** Rendering 3D ****/
                case 3:
                    // With no model batch, the 3D pass draws nothing.
                    if(modelBatch != null) {
                        modelBatch.begin(GameManager.screen.worldCamera);
                        Gdx.gl.glClear(256); // depth buffer bit
                        gameManager.paint3D(modelBatch);
                        modelBatch.end();

                        if (DebugConfig.profilingEnabled)
                            DebugConfig.logMetric("rc_3D", drawCalls);
                    }
                    break;

                /**** Rendering game ****/
                case 1:
                    // The screen is refreshed before the world pass and painted in the GUI pass
                    // only while paused or during a camera shake.
                    if (GameFlags.paused || CamTranslateShake.isShaking) {
                        GameManager.screen.refresh();
                    }

                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(projectionMatrix);
                    gameManager.paint(spriteBatch, 0);
                    spriteBatch.end();
                    break;

                /**** Rendering GUI ****/
                case 2:
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(viewMatrix); // switch to UI camera
                    gameManager.paintGUI(spriteBatch);
                    touchHandler.draw(spriteBatch);

                    if (GameFlags.paused || CamTranslateShake.isShaking) {
                        GameManager.screen.paint(spriteBatch);
                    }
                    spriteBatch.end();
                    break;

                /**** Rendering foreground layer ****/
                case 4:
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(projectionMatrix);
                    // The foreground entity is drawn with the world projection, after the GUI
                    // pass, so it appears over the GUI.
                    if (AboveGUIEntitiy.getInstance() != null) {
                        AboveGUIEntitiy.getInstance().paint(spriteBatch, AboveGUIEntitiy.getInstance().position);
                    }
                    spriteBatch.end();
                    break;
            }
        }

        if (DebugConfig.profilingEnabled) {
            // Fill is divided by 720 * 1280 = 921600; a pixelFill of 1843200 reports "2.000"
            // screens.
            DebugConfig.logMetric("pixel_fill (screens)", String.format("%.3f", (pixelFill / (getDesignWidth() * getDesignHeight()))));
            DebugConfig.logMetric("texture_fill (screens)", String.format("%.3f", (textureFill / (getDesignWidth() * getDesignHeight()))));

            if (DebugConfig.isActive()) {
                DebugConfig.getOverlay().draw(spriteBatch);
            }
            spriteBatch.begin();
            spriteBatch.setProjectionMatrix(viewMatrix);
            spriteBatch.end();
        }
        RIGamePlayRecorder.prepareFrame(false);
    }

    public String getPlatformVersion() {
        return platform.getVersion();
    }

    public void forwardMessage(int message, String message1) {
        platform.sendMessage(message, message1);
    }

    public void flushPlatform() {
        platform.flush();
    }

    @Override
    public void dispose() {
        // Disposal only asks the application to exit.
        Gdx.app.exit();
    }

    @Override
    public void resume() {
        paused = false;
        // pause and resume can arrive before initGraphics has created GameManager, hence the null
        // check.
        if (this.gameManager != null) {
            this.gameManager.resume();
        }
    }

    @Override
    public void pause() {
        paused = true;
        if (this.gameManager != null) {
            this.gameManager.pause();
        }
    }


    /**
     * Design resolution of 720 by 1280, used for pointer scaling, GameManager's screen size, the
     * windowed-mode size and fill metrics.
     */
    public int getDesignWidth() {
        return 720;
    }

    public int getDesignHeight() {
        return 1280;
    }

    public void handleEvent(int requestCode, int resultCode, String[] data) {

        // Result code -111 is dropped without reaching GameManager.
        if (resultCode == -111) return;
        gameManager.onActivityResult(requestCode, resultCode, data);
    }

    public void handleMessage(int key, String phase) {
        gameManager.onBackKey(key, phase);
    }

    public long currentNanos() {
        return System.nanoTime();
    }

    public void exitApp() {
        // Waits 100 ms before asking the application to exit.
        PlatformService.sleep(100);
        Gdx.app.exit();
    }

    public String getAppName() {
        return platform.getAppName();
    }

    /**
     * Averages the values passed in over blocks of 60 calls; sixty values summing to 30 give fps
     * 0.5. Between blocks, fps keeps the previous average.
     */
    public void updateFps(double delta) {
        fpsAccum += delta;
        fpsFrames++;

        if (fpsFrames == 60) {
            fps = fpsAccum / 60;
            fpsAccum = 0;
            fpsFrames = 0;
        }
    }

    @Override
    public boolean keyDown(int keyCode) {
        keyboardMouseInput = true;
        inputMapping.onKeyDown(keyCode);
        if (Debug.loggingEnabled && !PlatformService.isEditorBuild())
            DebugConfig.getTracker().recordKeyDown(keyCode, 0);
        return true;
    }

    @Override
    public boolean keyUp(int keyCode) {
        keyboardMouseInput = true;

        // Releasing any key other than these three turns off GameManager.trackingEnabled;
        // touchDown turns it back on.
        if (keyCode != 4 &&
                keyCode != 25 &&
                keyCode != 24) {
            GameManager.trackingEnabled = false;
        }

        // toggles between fullscreen and windowed mode
        if (keyCode == 141 && Gdx.graphics.supportsDisplayModeChange()) {
            if (!Gdx.graphics.isFullscreen()) {
                Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
            } else {
                // Leaving fullscreen restores a 720 by 1280 window.
                Gdx.graphics.setWindowedMode(getDesignWidth(), getDesignHeight());
            }
        }

        inputMapping.onKeyUp(keyCode);
        if (Debug.loggingEnabled && !PlatformService.isEditorBuild())
            DebugConfig.getTracker().recordKeyUp(keyCode, 0);


        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        GameManager.trackingEnabled = true;

        // Screen coordinates are unprojected through the UI viewport and truncated to ints. The
        // press is queued for GameManager, and the listener gets a down then a move to the same
        // point.
        touchVector = GameManager.screen.uiViewport.unproject(touchVector.set(screenX, screenY));
        int tx = (int) touchVector.x;
        int ty = (int) touchVector.y;

        gameManager.queuePointerPressed(pointer, tx, ty);
        if (inputListener != null) {
            inputListener.onPointerDown(pointer);
            inputListener.onPointerMoved(pointer, tx, ty);
        }

        RIGamePlayRecorder.recordTouchDown(pointer, tx, ty);
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        touchVector = GameManager.screen.uiViewport.unproject(touchVector.set(screenX, screenY));
        int tx = (int) touchVector.x;
        int ty = (int) touchVector.y;

        gameManager.queuePointerReleased(pointer, tx, ty);
        if (inputListener != null) {
            // The order is the reverse of touchDown: the listener gets the final position before
            // the up.
            inputListener.onPointerMoved(pointer, tx, ty);
            inputListener.onPointerUp(pointer);
        }

        RIGamePlayRecorder.recordTouchUp(pointer);
        return true;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        touchVector = GameManager.screen.uiViewport.unproject(touchVector.set(screenX, screenY));
        int tx = (int) touchVector.x;
        int ty = (int) touchVector.y;

        // Unlike press and release, a drag goes straight to GameManager instead of being queued,
        // and the recorder logs it as a touch-down at the new point.
        gameManager.pointerDragged(pointer, tx, ty);
        if (inputListener != null) {
            inputListener.onPointerMoved(pointer, tx, ty);
        }

        RIGamePlayRecorder.recordTouchDown(pointer, tx, ty);
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        keyboardMouseInput = true;
        if (gameManager != null) {
            // Hover passes raw screen coordinates, not unprojected ones, and is guarded because it
            // can arrive before GameManager exists.
            gameManager.onHover(screenX, screenY);
        }
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Logs a HomePressed event with the current view's name, or its view type when the name is
     * empty, and the coin total. Exceptions are printed only with verbose logging.
     */
    public void onHomePressed() {
        if (GameManager.currentView == null) {
            return;
        }

        try {
            DictionaryKeyValue eventData = new DictionaryKeyValue();

            String viewName = GameManager.currentView.viewName;
            if (viewName.equals("")) {
                viewName = "" + GameManager.currentView.viewType;
            }
            eventData.put("place", viewName);
            eventData.put("currency", ScoreManager.getTotalCoins() + "");

            AnalyticsManager.logEvent("HomePressed", eventData, false);
        } catch (Exception e) {
            if (Game.isVerboseLogging) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        // Controller events clear keyboardMouseInput and return false, leaving the event
        // unconsumed.
        keyboardMouseInput = false;
        inputMapping.onButtonDown(controller, buttonCode);
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        keyboardMouseInput = false;
        inputMapping.onButtonUp(controller, buttonCode);
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        keyboardMouseInput = false;
        inputMapping.onAxisMoved(controller, axisCode, value);
        return false;
    }

    @Override
    public void disconnected(Controller controller) {
    }

    @Override
    public void connected(Controller controller) {
        // A controller can connect before initGraphics has created GameManager.
        if (gameManager != null) {
            gameManager.onControllerConnected(controller);
        }
    }
}
