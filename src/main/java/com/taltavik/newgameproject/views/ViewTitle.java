/*
 * Title screen that waits for a tap on the menu skeleton's play box or for a time-out. The
 * constructor builds the prompt, resolves animation ids, initialises the loot crate builders,
 * creates 15 random stars and records the start time. Each update moves the menu skeleton and its
 * collision boxes forward. Once two seconds have passed it initialises game data once and, unless
 * loading has started or appState is 1, changes to view 505. A completed skeleton animation
 * selects level 0 and opens view 500, and an event on track 10 starts the music. update,
 * pointerPressed and paintOverlay dereference menuSkeleton and menuCollision.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugSpeedController;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewTitle extends GameView implements AnimationEventListener {
    /**
     * Set at construction; update compares the current time against it for the two-second wait.
     */
    public long lastTick;
    public boolean disposing = false;
    /**
     * Once true, the timed block in update stops running.
     */
    public boolean menuOpened;
    public Bitmap backgroundImage, glowImage, starTexture;
    public Bitmap titleImage, playButtonImage, footerImage, cloudImage, overlayImage;
    public ArrayList stars;
    /**
     * While false, the timed block can still switch to view 505.
     */
    public boolean loadingStarted;
    public Thread loaderThread;
    public float glowRadius;
    public int starAlpha;
    public float yOffset;
    /**
     * Counts updates until introFinished; only even counts run the timed check.
     */
    public int frameCount;
    public int stageThreshold, stageIndex;
    public SpineSkeleton titleSkeleton;
    public CollisionSpine menuCollision;
    public boolean introFinished;
    public SpineSkeleton menuSkeleton;
    public GameFont font;
    public String pressPrompt;
    public float promptDelay;
    public int enterAnim, idleAnim;
    public final ArrayList particles;

    public ViewTitle() {
        super("ViewTitle");
        yOffset = 0;
        glowRadius = 180;
        starAlpha = 255;
        disposing = false;
        font = GuiViewAssetCacher.defaultFont;
        // The prompt is stored in upper case, as "PRESS OK TO CONTINUE".
        pressPrompt = "Press Ok to continue".toUpperCase();
        promptDelay = 2.0f;
        // Animation names are resolved to ids once, here, rather than on each use.
        enterAnim = PlatformService.getStringId("enter");
        idleAnim = PlatformService.getStringId("idle");
        stageThreshold = 160;
        stageIndex = 0;

        Debug.log("hey5");
        Bitmap.setPacking(Bitmap.Packing.NONE);

        CommonLootCrateBuilder.initialize();
        RareLootCrateBuilder.initialize();

        menuOpened = false;
        // Sets viewType after the base constructor, overriding whatever the base class set.
        viewType = 540;
        initLayout();
        loadingStarted = false;
        DebugSpeedController.getInstance().setSpeed(1);
        Debug.log("hey7");
        stars = new ArrayList();
        // Fifteen stars are created at random positions; see Stars for the ranges.
        for (int i = 0; i < 15; i++) {
            stars.add(new Stars());
        }

        particles = new ArrayList();
        // Loader at half the width and 60% of the height, e.g. (640, 432) on a 1280x720 screen.
        PlatformService.setLoaderPosition(GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.6f));
        lastTick = PlatformService.currentTimeMillis();
    }

    public static void clearStatics() {


    }

    public void initLayout() {
    }


    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void pointerDragged(int finger, int x, int y) {

    }

    @Override
    public void pointerPressed(int finger, int x, int y) {
        // Starts the non-looping "play" animation; its completion is handled in
        // animationStateCompleteOfSkeleton.
        if (menuCollision.getCollidingBox(x, y).equals("play_Box")) {
            menuSkeleton.setAnimationNameLoop("play", false);
        }
    }

    @Override
    public void pointerReleased(int finger, int x, int y) {

    }

    @Override
    public void resume() {
    }

    @Override
    public void update() {
        // While appState is not 1, the play bone is placed at (1000, 1000) before the skeleton and
        // then the collision boxes are updated, in that order.
        if (GameManager.appState != 1) {
            menuSkeleton.skeleton.findBone("play").setPosition(1000,1000);
        }
        menuSkeleton.update();

        menuCollision.update();

        // After the intro the timed check is skipped entirely.
        if (introFinished) {

            return;
        } else {

            frameCount++;

            // On the eighth update the timed check is skipped for that frame only.
            if (frameCount == 8) {

                return;
            }
        }
        // Because menuOpened is set inside, the view change below can be tried in one update only:
        // the first even frame more than 2000 ms after construction.
        if (((frameCount % 2) == 0) && !menuOpened) {
            if ((PlatformService.currentTimeMillis() - lastTick) > 2000) {
                if (!menuOpened) {
                    Game.initGameData();
                    menuOpened = true;

                }

                if (!loadingStarted && GameManager.appState != 1) {
                    Game.changeViewTo(505);
                }
            }
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

        // Any completed animation state, on any track, sends the game to gameplay at level index
        // 0.
        LevelInfo.selectLevel(0);
        Game.changeViewTo(500);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {
        // Only events on track 10 start the music; the time and event name are ignored.
        if (trackIndex == 10) {
            MusicManager.playForMode(1);
            MusicManager.resumeTrack();
        }
    }

    public void onProgressStarted(String info) {
    }

    public void onProgressFinished(String info) {
    }

    public void onTextResult(int state, String text) {
    }

    @Override
    public void onExternalCommand(int requestCode, int resultCode, String[] args) {
    }


    public void keyTyped(int keyCode, int unicode) {

    }

    @Override
    public void keyPressed(int keyCode, int unicode) {

    }

    @Override
    public void keyReleased(int keyCode, int unicode) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch, float version) {

        // The menu skeleton is drawn here in its own frame; paint draws nothing.
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, menuSkeleton.skeleton);
    }

    public void releaseAssets() {
        // The disposing flag stops re-entry; each asset is disposed only if it is non-null and
        // then nulled, so repeat calls are harmless.
        if (disposing)
            return;
        disposing = true;
        if (stars != null) {
            stars.clear();
        }
        stars = null;
        loaderThread = null;
        if (starTexture != null) {
            starTexture.dispose();
        }
        starTexture = null;

        if (glowImage != null) {
            glowImage.dispose();
        }
        glowImage = null;

        if (backgroundImage != null) {
            backgroundImage.dispose();
        }
        backgroundImage = null;

        if (titleImage != null) {
            titleImage.dispose();
        }
        titleImage = null;

        if (playButtonImage != null) {
            playButtonImage.dispose();
        }
        playButtonImage = null;

        if (footerImage != null) {
            footerImage.dispose();
        }

        footerImage = null;

        if (cloudImage != null) {
            cloudImage.dispose();
        }
        cloudImage = null;

        if (overlayImage != null) {
            overlayImage.dispose();
        }
        overlayImage = null;

        // titleSkeleton is disposed here, but menuSkeleton is not touched by this method.
        if (titleSkeleton != null) {
            titleSkeleton.dispose();
        }
        titleSkeleton = null;
        disposing = false;
    }

    @Override
    public void deallocate() {
        // Own assets go first, then statics, then the shared disposal lists, which is the reverse
        // of the order ViewSplash uses.
        releaseAssets();
        ViewTitle.clearStatics();
        ListsToDisposeLists.disposeAll();
    }

    // The view steps of GameView; GameManager drives the title through update and the paint
    // passes above.
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        paint(polygonSpriteBatch);
    }

    @Override
    public void onFrameUpdate() {
        update();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onNotification(int notificationID, String data) {
    }

    /**
     * An inner class, so each star belongs to a ViewTitle instance.
     */
    public class Stars {
        public Point position;
        public float size, brightness, twinkleSpeed;
        public float alpha = 255;

        public Stars() {


            // Twinkle speed is drawn between 0.2 and 1.
            twinkleSpeed = PlatformService.randomFloat(0.2f, 1);
            // x is a random int across the screen width; y is a float within the top 60% of the
            // height, e.g. 0 to 432 on a 720-pixel screen.
            position = new Point(PlatformService.randomInt(0, GameManager.screenWidth), PlatformService.randomFloat(0, GameManager.screenHeight * 0.6f));
            size = PlatformService.randomInt(3, 6);
            brightness = PlatformService.randomInt(0, 255);
            // Stars brighter than 100 start invisible at alpha 0, and the rest start at 255.
            if (brightness > 100) {
                alpha = 0;
            }
        }
    }



}
