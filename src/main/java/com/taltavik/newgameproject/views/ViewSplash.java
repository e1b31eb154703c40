/*
 * Deprecated splash view that fades a centred image in and then picks the first real view. It
 * counts update calls; past 900 frames, or past 120 with Game.quickStart, it initialises game data
 * once and loads story levels from the remote "levelInfo" JSON. It then chooses level select or
 * gameplay (view 500) and the level to play. The next update makes that view current and
 * deallocates the splash. The flags jsonLoaded, gameStarted and transitionReady each go from false
 * to true once, in that order.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;

@Deprecated
public class ViewSplash extends GameView implements AnimationEventListener, AndroidProgressDialogBox.AndroidProgessListener   {
    /**
     * Set after the first load attempt, whether it succeeded or not, so the remote JSON is read at
     * most once.
     */
    public boolean jsonLoaded;
    public boolean disposing = false;
    /**
     * When set, the splash skips the unlock checks and opens gameplay at this level's index.
     */
    public static Level selectedLevel;

    public ViewSplash() {
        super("ViewSplash");
    }

    /**
     * Has no body, so selectedLevel keeps its value after deallocate.
     */
    public static void clearStatics() {

    }
    public boolean gameStarted;
    public GameView nextView;
    /**
     * Starts at 0 and grows by 3 per update while below 255, so it reaches 255 after 85 updates.
     */
    public int fadeAlpha;
    public long elapsedFrames;
    public int frameCounter;
    /**
     * Set in the same update that picks nextView; the switch happens on the following update.
     */
    public boolean transitionReady = false;
    public Bitmap splashImage;

    public float floatY, floatX;

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // Centres the image, e.g. a screen 1280 wide and an image 400 wide give x = 640 - 200 =
        // 440.
        Bitmap.drawTinted(polygonSpriteBatch, splashImage,  GameManager.screenWidth / 2 - splashImage.getWidth() / 2 , GameManager.screenHeight / 2 - splashImage.getHeight() / 2, 255, 255, 255, fadeAlpha);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        elapsedFrames++;
        if (frameCounter >= 160) frameCounter--;

        if (frameCounter >= 160) frameCounter--;

        // The check comes before the loading block, so with quickStart the setup runs on frame 121
        // and the switch on frame 122; the return skips the rest of this frame's work on a view
        // already deallocated.
        if (transitionReady && ((elapsedFrames > 900L) || (elapsedFrames > 120L && Game.quickStart))) {
            Game.onSplashComplete();
            GameManager.currentView = nextView;
            deallocate();
            return;
        }

        // Fade in animation
        if (fadeAlpha < 255) {
            fadeAlpha += 3;
        }

        // These offsets drift by 0.4 and 0.5 per update, so after 100 updates they are 40 and 50.
        floatY += 0.4f;
        floatX+=0.5f;


        if ((elapsedFrames > 900L) || (elapsedFrames > 120L && Game.quickStart)) {
            if (!jsonLoaded) {
                Game.initGameData();
                JsonValue jsonData = null;
                String json;
                try {
                    // A failure in the remote config lookup is turned into null, so level loading
                    // still runs.
                    json = RemoteConfigManager.getString("levelInfo");
                } catch (Exception e) {
                    e.printStackTrace();
                    json = null;
                }
                try {
                    // A null or empty string gives null jsonData to loadStoryLevels; a parse or
                    // load exception is only printed, and jsonLoaded is still set, so it is not
                    // retried.
                    jsonData = (json != null && !json.equals("")) ? new JsonReader().parse(json) : null;
                    LevelInfo.loadStoryLevels(jsonData);
                }catch (Exception e){
                    System.out.println("JSON LOAD EXCEPTION");
                }
                jsonLoaded = true;
            }
            if (gameStarted == false) {
                // Offline preload starts once, before any next view is built.
                AssetsBundleManager.startOfflinePreload();
                if (Game.startWithLevelSelect) {
                    this.nextView = new ViewLevelSelectDynamic();
                } else {
                    // Sets the pending view id to 500 before selecting the level, in the same
                    // order as the other gameplay branches.
                    if (ViewSplash.selectedLevel != null) {
                        Game.lastViewId = 500;
                        AssetsBundleManager.pendingViewId = Game.lastViewId;
                        LevelInfo.selectLevel(selectedLevel.getLevelIndex());
                        this.nextView = new ViewGameplay();
                    } else if (LevelInfo.lastUnlockedLevel > 1 || Game.isDebugMode) {
                        // Example: with 10 levels, a lastUnlockedLevel of 9 selects the bonus
                        // level when random levels are on; 11 or more opens level select.
                        if (LevelInfo.lastUnlockedLevel == LevelInfo.getLevelCount() - 1 && Game.isRandomLevelsEnabled) {
                            LevelInfo.selectBonusLevel();
                        } else if (LevelInfo.lastUnlockedLevel > LevelInfo.getLevelCount()) {
                            this.nextView = new ViewLevelSelectDynamic();
                        } else {

                            // lastUnlockedLevel counts from 1 and selectLevel from 0, so a value
                            // of 3 selects index 2.
                            LevelInfo.selectLevel(LevelInfo.lastUnlockedLevel - 1);
                        }
                        // Unless level select was chosen above, this path leads to gameplay
                        // (view 500).
                        if (this.nextView == null) {
                            Game.lastViewId = 500;
                            AssetsBundleManager.pendingViewId = Game.lastViewId;
                            this.nextView = new ViewGameplay();
                        }
                    } else {
                        // New players, with lastUnlockedLevel of 1 or less and no debug mode,
                        // start at level index 0.
                        Game.lastViewId = 500;
                        AssetsBundleManager.pendingViewId = Game.lastViewId;
                        LevelInfo.selectLevel(0);
                        this.nextView = new ViewGameplay();
                    }
                }

                // Both flags are set together so that this block never runs again and the next
                // update performs the switch.
                gameStarted = true;
                transitionReady = true;
            }
        }
    }

    public void onTextResult(int state, String text)
    {

    }

    @Override
    public void onExternalCommand(int requestCode, int resultCode, String[] args) {

    }

    public void releaseAssets() {
        // The disposing flag stops re-entry; splashImage is nulled so that later calls skip
        // dispose.
        if (disposing)
            return;
        disposing = true;
        if (splashImage != null) {
            splashImage.dispose();
        }
        splashImage = null;
        disposing = false;

    }

    @Override
    public void deallocate() {
        // The shared disposal lists are emptied before this view's own image is released.
        ListsToDisposeLists.disposeAll();
        releaseAssets();
        ViewSplash.clearStatics();
    }


    public void keyTyped(int inputID, int pointerID) {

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
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch, float dt) {

    }

    // The view steps of GameView; GameManager drives the splash through update and paint above.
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
}
