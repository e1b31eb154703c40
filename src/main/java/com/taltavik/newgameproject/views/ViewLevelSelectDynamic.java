/*
 * Shows a vertically scrolling level map. It lays out one button per level in a zig-zag column 170
 * pixels apart, draws tiled backgrounds behind them, puts a coming-soon marker after the last
 * level and adds a slider on the right edge for fast scrolling. The constructor lays out the
 * points and starts a loader thread that loads sounds, fonts, level stars and bitmaps, builds the
 * buttons and the back and save-progress controls, then sets active. Until then input is ignored
 * and only the backgrounds and a wait message are drawn. Touch, frame, notification and back
 * events go to the top screen on screenStack when one is open, otherwise they drive scrolling and
 * the level buttons. scrollOrigin is the shared anchor from which every level point, lastPoint and
 * background tile is positioned.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.LevelNode;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.PositionSpec;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.foodmatch.FoodMatchInfo;
import com.taltavik.newgameproject.screens.ScreenSaveYourProgress;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicSubProduct;

public class ViewLevelSelectDynamic extends GameView implements AnimationEventListener, GUIObjectEventListener {

    /**
     * Last vertical touch position seen by dragSlider, used to compute the delta of each drag
     * event; onTouchDown resets it for each newly tracked touch.
     */
    public int lastTouchY;
    /**
     * Sum of velocity magnitudes during the current tracked touch; onTouchUp treats more than 10
     * as a drag rather than a tap.
     */
    public int dragDistance;

    public Bitmap background;
    /**
     * Anchor of the level column: level index i sits at scrollOrigin.y - i * 170, and the topmost
     * background tile is drawn at this y.
     */
    public Point scrollOrigin;

    /**
     * The slider bar sits at 95% of screen width, and sliderY is kept between 150 and screenHeight
     * - 150.
     */
    public float sliderX = GameManager.screenWidth * 0.95f;
    public float sliderY;
    public boolean dragging;

    /**
     * Static and overwritten by each constructed instance, so getLevelCount reports the count set
     * by the latest one.
     */
    public static int levelCount = 100;
    public Point[] levelPoints;
    public LevelSelectButton[] levelButtons;
    public Point lastPoint;
    public Bitmap comingSoonImage;

    public Button backButton;
    public LevelNode saveProgressButton;
    public Button customLevelButton;
    public Button clearIapButton;

    public float scrollStart;
    public int scrollSteps;
    public ScreenSaveYourProgress saveProgressScreen;
    /**
     * Set to true only at the end of the loader thread, after the fields it creates are assigned;
     * volatile so the UI thread sees the write, and handlers return early while it is false.
     */
    public volatile boolean active;

    public static int getLevelCount() {
        return levelCount;
    }

    // Offsets for every 11 buttons
    public float[] buttonOffsets = new float[]{30, 50, 80, 90, 120, 150, 80, -90, -50, -30, -80};

    public ViewLevelSelectDynamic() {
        super("ViewLevelSelectDynamic");
        viewType = 505;
        FoodMatchInfo.showingInLevel = false;
        screenStack = new ArrayList();

        // LevelRangeAssets, when enabled, replaces the count from LevelInfo; the layout below
        // needs at least one level, since lastPoint copies the last entry.
        levelCount = LevelInfo.levels.size();

        if(LevelRangeAssets.enabled){
            levelCount = LevelRangeAssets.maxLevels;
        }

        background = new Bitmap("Images/GUI/viewLevelSelect/bg1.png");
        scrollOrigin = new Point(GameManager.screenWidth / 2f, GameManager.screenHeight - 150);
        sliderY = GameManager.screenHeight - 150;

        // level buttons
        levelPoints = new Point[levelCount];
        for (int i = 0; i < levelPoints.length; i++) {
            // x cycles through the 11 offsets around screen centre and y drops 170 per level; for
            // example index 12 uses offset 50 and, with screenHeight 1280, sits at y 1130 - 2040 =
            // -910.
            int offsetIndex = i % buttonOffsets.length;
            float offset = buttonOffsets[offsetIndex];
            levelPoints[i] = new Point(offset + (GameManager.screenWidth / 2f), scrollOrigin.y + -(i * 170));
        }
        // lastPoint marks the coming-soon image, centred horizontally and 300 below the last
        // level; with 100 levels and screenHeight 1280 it lands at 1130 - 16830 - 300 = -16000.
        lastPoint = new Point(levelPoints[levelPoints.length - 1]);
        lastPoint.x = GameManager.screenWidth / 2f;
        lastPoint.y -= 300;

        comingSoonImage = new Bitmap("Images/GUI/viewLevelSelect/comingSoon.png");

        // set up for recycling backgrounds
        scrollStart = lastPoint.y; // start of scrollable area
        // scrollStart is taken from the initial layout, before resetScrollToLevel moves anything,
        // so its magnitude is the full scroll range that moveSlider maps onto.
        float bgHeight = background.getHeight();

        // Number of extra background tiles needed to cover that range; with scrollStart -16000 and
        // a 1280-high tile, ceil(12.5) gives 13, and render then draws 14 tiles below the top one.
        scrollSteps = (int) Math.ceil(Math.abs(scrollStart / bgHeight));

        // Runs before any button exists, and only touches levelPoints, scrollOrigin, lastPoint and
        // sliderY.
        resetScrollToLevel();

        // Asset loading and button creation run off the calling thread; the UI sees their results
        // only once active turns true at the end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SoundManager.loadGuiSounds();

                // Load levels
                LevelInfo.loadLevelStars(ViewLevelSelectDynamic.getLevelCount());
                BitmapCacher.loadLevelSelectPalette();
                BitmapCacher.initGameFont();
                BitmapCacher.loadCreditsBitmap();
                LevelInfo.preloadLevels();
                // Needs levelPoints, which the constructor filled before starting this thread.
                buildButtons();
                IAP.update();
                // BGM
                if (!MusicManager.isTrackPlaying()) {
                    MusicManager.requestPlay(1);
                }

                // debug buttons
                customLevelButton = Button.createTextButton(1, "Play Custom Level", 150, 1150, 250, 90);
                clearIapButton = Button.createTextButton(1, "Clear IAP", 150, 950, 250, 90);

                // back menu button
                if (Game.creditsBtnPositionLvlSelect == null) {
                    // The default position is created only when none is set yet, and is kept in
                    // the static field on Game for later instances.
                    Game.creditsBtnPositionLvlSelect = new PositionSpec("129,188+offset");
                }

                float dynOffset = 0;
                // When DynamicSubProduct is enabled, the back and save-progress buttons both shift
                // by 100 in y.
                if (DynamicSubProduct.enabled) dynOffset = 100;
                backButton = Button.createFromBitmap(100, Game.creditsBtnPositionLvlSelect.getX(), Game.creditsBtnPositionLvlSelect.getY()+dynOffset, BitmapCacher.creditsBitmap);

                // The save-progress button and its screen exist only when cloud sync is available,
                // which is why other methods check them for null.
                if (Game.isCloudSyncAvailable()) {
                    // init Cloud sync button
                    if (Game.cloudSyncBtnPositionLvlSelect == null) {
                        Game.cloudSyncBtnPositionLvlSelect = new PositionSpec("190,102+offset");
                    }
                    String[] saveProgress = {"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"};
                    BitmapCacher.loadButtonsSkeleton();
                    saveProgressButton = LevelNode.create(1, new com.taltavik.platform.SpineSkeleton(null, BitmapCacher.buttonsSkeleton), Game.cloudSyncBtnPositionLvlSelect.getX(), Game.cloudSyncBtnPositionLvlSelect.getY()+dynOffset, saveProgress, ViewLevelSelectDynamic.this);
                    // Id 530 is what getStateCode checks to report -999 while this screen is on
                    // top.
                    saveProgressScreen = new ScreenSaveYourProgress(530, ViewLevelSelectDynamic.this, "ScreenSaveYourProgress");
                    ScreenSaveYourProgress.loadAssets();
                }

                active = true;

            }
        }).start();
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        // While loading, only the backgrounds and a wait message are drawn. Tiles below -200 or
        // above 1.5 × screenHeight are skipped.
        if(!active){
            Bitmap.drawBitmap(spriteBatch, background, (GameManager.screenWidth / 2f) - (background.getWidth() / 2f), scrollOrigin.y);

            //render earlier bgs
            for (int i = 0; i < scrollSteps + 1; i++) {
                // Tile i sits one background height below tile i - 1, starting one height below
                // scrollOrigin.y.
                float yPos = scrollOrigin.y - background.getHeight() * i - background.getHeight();
                if(yPos+background.getHeight()<-200 || yPos>(GameManager.screenHeight * 1.5f)){
                    continue;
                }
                Bitmap.drawBitmap(spriteBatch, background, (GameManager.screenWidth / 2f) - (background.getWidth() / 2f), scrollOrigin.y - (background.getHeight() * i) - background.getHeight());
            }
            Game.whiteFont2.drawScaled(spriteBatch, "Please Wait", GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1.2f);
            return;
        }

        // Serialization in the recorder is paused for the background tiles only, and resumed
        // before the buttons, slider and screens are drawn.
        RIGamePlayRecorder.setSerializationPaused(true);

        // background
        Bitmap.drawBitmap(spriteBatch, background, (GameManager.screenWidth / 2f) - (background.getWidth() / 2f), scrollOrigin.y);

        //render earlier bgs
        for (int i = 0; i < scrollSteps + 1; i++) {
            Bitmap.drawBitmap(spriteBatch, background, (GameManager.screenWidth / 2f) - (background.getWidth() / 2f), scrollOrigin.y - (background.getHeight() * i) - background.getHeight());
        }
        
        RIGamePlayRecorder.setSerializationPaused(false);

        // coming soon
        Bitmap.drawBitmap(spriteBatch, comingSoonImage, lastPoint.x - comingSoonImage.getWidth() / 2f, lastPoint.y - comingSoonImage.getHeight() / 2f);

        //buttons
        for (int i = 0; i < levelCount; i++) {
            // Only buttons flagged onScreen are drawn, and null entries are skipped.
            LevelSelectButton building = levelButtons[i];
            if (building != null && building.onScreen) {
                building.render(spriteBatch);
            }
        }

        // slider
        if (dragging) {
            float scrollHeight = GameManager.screenHeight - 150;
            // Maps the slider to a level. With screenHeight 1280, scrollHeight is 1130. sliderY
            // 1130 gives 1 (clamped up from 0), 640 gives 50 of 100, and 150 gives levelCount.
            int levelNo = (int) Math.max(1, levelCount * ((scrollHeight - sliderY) / (scrollHeight - 150)));
            Game.font1Asset.drawAt("" + levelNo, spriteBatch, sliderX - Game.font1Asset.getWidth("" + levelNo) + 10, sliderY - Game.font1Asset.getHeight() * 2 - 50);
        }
        // The slider is a 10 by 50 yellow bar centred on sliderY, opaque while dragging and faint
        // otherwise; isNearSlider accepts touches up to 25 to either side and 50 above or below
        // its centre, a wider area than the bar.
        Bitmap.fillRect(spriteBatch, sliderX, sliderY - 25, 10, 50, 255, 255, 0, dragging ? 255 : 100);
        backButton.render(spriteBatch);

        // The custom-level button shows in debug mode or with Debug enabled, and the clear-IAP
        // button below only with Debug enabled.
        if (Game.isDebugMode || Debug.enabled) {
            if (customLevelButton != null) {
                customLevelButton.render(spriteBatch);
            }
        }

        if (Debug.enabled) {
            if (clearIapButton != null) {
                clearIapButton.render(spriteBatch);
            }
        }

        if (saveProgressButton != null) {
            saveProgressButton.render(spriteBatch);
        }

        //Screens Drawn here
        for (int i = 0; i < screenStack.size(); i++) {
            // Screens are drawn bottom to top, and only the topmost one may shade what lies
            // beneath it.
            Screen screen = (Screen) screenStack.get(i);

            if (i == screenStack.size() - 1) {
                if (screen.shouldShadeBackground()) {
                    screen.renderBackgroundShade(spriteBatch);
                }
            }
            screen.render(spriteBatch);
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void pointerDragged(int unicode, int keyCode, int state) {
        // Drag events go to the top screen when one is open; otherwise only the pointer that
        // claimed touchId moves the slider, with keyCode and state passed as the position.
        if (!active) {
            return;
        }
        if (screenStack.size() > 0) {
            ((Screen) screenStack.peekLast()).onKeyEvent(unicode, keyCode, state);
        } else if (touchId == unicode) {
            dragSlider(keyCode, state);
        }
    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onPointerDragged(int x, int y) {

    }

    /**
     * -999 means no pointer is tracked; onTouchDown claims it and onTouchUp from the same pointer
     * releases it.
     */
    public int touchId = -999;

    @Override
    public void onTouchDown(int unicode, int keyCode, int state) {
        if (!active) {
            return;
        }
        if (screenStack.size() > 0) {
            ((Screen) screenStack.peekLast()).onTouchDown(unicode, keyCode, state);
            return;
        }
        // A touch taken by the save-progress button does not start tracking or reach the other
        // buttons.
        if (saveProgressButton != null && saveProgressButton.checkTouch(keyCode, state)) {
            return;
        }
        // Only the first pointer down is tracked, but later pointers still hit-test the buttons
        // below.
        if (touchId == -999) {
            touchId = unicode;
            lastTouchY = state;
            dragDistance = 0;
        }

        if (backButton.contains(keyCode, state)) {
            Game.setCurrentLevelId(502);
        }
        if (Game.isDebugMode || Debug.enabled) {
            if (customLevelButton != null && customLevelButton.contains(keyCode, state)) {
                // onNotification, in the same debug modes and with no screen open, parses a
                // numeric message as a 1-based level and opens it.
                PlatformService.showTextInputDialog(1, "Enter Level");
                return;
            }
        }
        if (Debug.enabled) {
            if (clearIapButton != null && clearIapButton.contains(keyCode, state)) {
                Game.refreshInformationCenter();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!active) {
            return;
        }
        // Back closes the top screen through its onDispose; with no screen open it does nothing
        // here.
        if (screenStack.size() > 0) {
            ((Screen) screenStack.peekLast()).onDispose();
        }
    }

    @Override
    public void onTouchUp(int unicode, int keyCode, int state) {
        if (!active) {
            return;
        }
        if (screenStack.size() > 0) {
            ((Screen) screenStack.peekLast()).onTouchUp(unicode, keyCode, state);
            return;
        }
        if (saveProgressButton != null && saveProgressButton.contains(keyCode, state)) {
            return;
        }
        // Any lift ends slider dragging, even one from an untracked pointer.
        dragging = false;
        // When the tracked pointer lifts after more than 10 units of accumulated drag, it counts
        // as a scroll: no button is notified and the momentum in scrollVelocity is kept.
        if (touchId == unicode) {
            touchId = -999;
            // a drag is not a tap
            if (dragDistance > 10) {
                return;
            }
        }
        // A tap stops momentum and passes the position to each on-screen level button.
        scrollVelocity = 0;
        for (int i = 0; i < levelButtons.length; i++) {
            LevelSelectButton building = levelButtons[i];
            if (building.onScreen && building != null) {
                building.onPointerMoved(keyCode, state);
            }
        }
    }


    /**
     * Per-frame scroll speed added to scrollOrigin.y; each frame it eases toward 0 by
     * scrollFriction.
     */
    public float scrollVelocity = 0;
    public float scrollFriction = 0.1f;

    @Override
    public void onHide() {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    /*
     * logic for animating, fulfilling actions
     */
    @Override
    public void onFrameUpdate() {
        // The layout is still recomputed while loading, since render draws the backgrounds from
        // scrollOrigin.
        if (!active) {
            updateScrollPositions();
            return;
        }

        // Pending screen pushes and pops are applied first; then the view itself updates when no
        // screen is open, and otherwise only the top screen does.
        processScreenStack();
        if (screenStack == null || screenStack.size() <= 0) {
            updateScrollPositions();
            for (int i = 0; i < levelButtons.length; i++) {
                LevelSelectButton building = levelButtons[i];
                if (building != null) {
                    building.update();
                }
            }
            if (saveProgressButton != null) {
                saveProgressButton.update();
            }
        } else {
            ((Screen) screenStack.peekLast()).onFrameUpdate();
        }
    }

    @Override
    public void onNotification(int notificationType, String message) {
        if (!active) return;
        if (screenStack.size() > 0) {
            ((Screen) screenStack.peekLast()).onNotification(message);
        } else if(Game.isDebugMode || Debug.enabled) {
            // With no screen open in debug modes, a non-empty message is read as a 1-based level:
            // "5" selects index 4 and sets the level id to 500, while a non-numeric message is
            // caught and printed.
            if(message != null && !message.equals("")) {
                try {
                    LevelInfo.selectLevel(Integer.parseInt(message) - 1);
                    Game.setCurrentLevelId(500);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onExternalCommand(int notificationType, int mode, String[] messages) {
        if (!active) return;
        if (screenStack.size() > 0) {
            ((Screen) screenStack.peekLast()).onExternalCommand(notificationType, mode, messages);
        }

    }

    @Override
    public int getStateCode() {
        if (!active) return -1;
        // Returns -999 when the save-progress screen (id 530) is on top, 1 with no screen open,
        // and -1 otherwise or while loading.
        if (screenStack != null && screenStack.peekLast() != null && ((Screen) screenStack.peekLast()).id == 530) {
            return -999;
        }
        if (screenStack != null && screenStack.size() == 0) {
            return 1;
        }
        return -1;
    }

    @Override
    public int getDefaultStateCode() {
        if (!active) return -1;
        // Mirrors the idle case of getStateCode: -1 with no screen open, 1 when any screen is
        // open.
        if (screenStack.size() == 0) {
            return -1;
        }
        return 1;
    }

    // ---------------------------------------------------------------------------------- //
    // custom logic
    // ---------------------------------------------------------------------------------- //

    /**
     * Returns whether or not the location is near the slider bar
     */
    public final boolean isNearSlider(float x, float y) {
        if (!active) return false;
        return (Math.abs(x - sliderX) < 25 && (Math.abs(y - sliderY) < 50));
    }

    /**
     * Scrolls through the levels with dragging
     */
    public final void dragSlider(int keyCode, int state) {
        if (!active) return;
        // Once a drag passes near the slider, dragging stays true until onTouchUp clears it.
        if (isNearSlider(keyCode, state)) {
            dragging = true;
        }
        // Velocity is interpolated toward this event's vertical delta, with factor 1 while
        // dragging the slider and 0.5 otherwise.
        scrollVelocity = Utility.lerp(scrollVelocity, state - lastTouchY, dragging ? 1f : 0.5f);
        if (dragging) {
            moveSlider();
        }
        lastTouchY = state;


        // Every step adds the magnitude of its velocity to dragDistance.
        dragDistance += (int) Math.abs(scrollVelocity);

    }

    /**
     * Move the scroll position
     */
    public final void updateScrollPositions() {
        // dragging screen
        if (!dragging) {
            // Momentum stops at the ends: moving down stops once level 1 is below 90% of screen
            // height (1152 for 1280), and moving up stops once the coming-soon point is above 200.
            // The check is made before the move, and returning also skips the relayout and
            // friction for this frame.
            if (scrollVelocity < 0 && levelPoints[0].y < GameManager.screenHeight * 0.9f - 0) {
                return;
            } else if (scrollVelocity > 0 && lastPoint.y > 200) {
                return;
            }
            // While dragging, moveSlider sets scrollOrigin directly, so only the relayout below
            // runs here.
            scrollOrigin.set(scrollOrigin.x, scrollOrigin.y + scrollVelocity);
        }

        //button moves
        for (int i = 0; i < levelPoints.length; i++) {
            // Every y is rebuilt from scrollOrigin, so moving the origin moves the whole column,
            // while x offsets stay as first laid out.
            float ypos = -(i * 170);
            levelPoints[i].y = scrollOrigin.y + ypos;
        }

        // the coming-soon point follows the last level
        lastPoint.y = levelPoints[levelPoints.length - 1].y - 300;

        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollFriction);

    }

    public final void moveSlider() {
        if (!active) return;
        float scrollHeight = GameManager.screenHeight - 150;
        // The slider follows the velocity, clamped to the range 150 to scrollHeight.
        sliderY += scrollVelocity;
        if (sliderY >= scrollHeight) {
            sliderY = scrollHeight;

        }
        if (sliderY < 150) {
            sliderY = 150;
        }
        // Maps the slider to the origin linearly: at the top the origin is screenHeight - 150, and
        // at the bottom it is raised by |scrollStart|. With screenHeight 1280 and scrollStart
        // -16000, sliderY 150 gives 17130, which brings the coming-soon point to y 0.
        scrollOrigin.y = (GameManager.screenHeight - 150) + ((scrollHeight - sliderY) / (scrollHeight - 150)) * Math.abs(scrollStart);
    }

    /**
     * Positions levels appropriately based on user's highest available progress
     */
    public final void resetScrollToLevel() {
        // The first pass lays out the points from the current origin, so the chosen level's offset
        // can be read from them.
        updateScrollPositions();
        int levelNumber = LevelInfo.getMaxSelectableLevel();
        // Distance from the origin to the highest selectable level, clamped to the last point;
        // adding it puts that level where level 1 was, so level 10 adds 1530. This needs
        // getMaxSelectableLevel to return at least 1 for a valid index.
        float lvlBtnYPos = scrollOrigin.y - levelPoints[Math.min(levelNumber - 1, (levelPoints.length - 1))].y;
        scrollOrigin.y += lvlBtnYPos;
        // The second pass refreshes lastPoint for the check below.
        updateScrollPositions();

        // If level is too low, push it up
        if (lastPoint.y > GameManager.screenHeight * 0.3f) {
            // Lowers the origin by the excess so the coming-soon point lands at 30% of screen
            // height (384 for 1280); the points are re-laid on the next updateScrollPositions.
            scrollOrigin.y -= (int) (lastPoint.y - GameManager.screenHeight * 0.3f);
        }
        float scrollHeight = GameManager.screenHeight - 150;
        // Places the slider in proportion to the level: level 50 of 100 with screenHeight 1280
        // gives 1130 - 980 * 0.5 = 640, the same value render maps back to 50.
        sliderY = scrollHeight - (scrollHeight - 150) * ((levelNumber * 1f) / (levelPoints.length));
        if (sliderY >= scrollHeight) {
            sliderY = scrollHeight;
        }
        if (sliderY < 150) {
            sliderY = 150;
        }

    }

    @Override
    public void deallocate() {
        // Shared statics and caches are released first, then every button, the images, all stacked
        // screens and the save-progress screen, with fields nulled after disposal.
        DeallocateStatic.deallocateAll();
        BitmapCacher.deallocate();
        BitmapCacher.resetCache();
        LevelSelectButton.releasePool();
        for (int i = 0; i < levelButtons.length; i++) {
            levelButtons[i].deallocate();
        }
        if (background != null) {
            background.dispose();
        }
        background = null;
        if (screenStack != null) {
            for (int i = 0; i < screenStack.size(); i++) {
                Screen screen = (Screen) screenStack.get(i);
                if (screen != null) {
                    screen.deallocate();
                }
            }
            screenStack.clear();
        }
        if (saveProgressScreen != null) {
            saveProgressScreen.deallocate();
        }
        saveProgressScreen = null;
        screenStack = null;
        if (comingSoonImage != null) {
            comingSoonImage.dispose();
        }
        comingSoonImage = null;
    }

    /**
     * Creates and positions the level buttons
     */
    public final void buildButtons() {
        // Runs on the loader thread; button numbers are 1-based and each button takes its level
        // point, so an entry stays null only where its point is null.
        levelButtons = new LevelSelectButton[levelCount];
        for (int i = 0; i < levelCount; i++) {
            if (levelPoints[i] != null) {
                //position
                levelButtons[i] = new LevelSelectButton(i + 1, levelPoints[i]);
                //update
                levelButtons[i].update();
            }
        }
    }


    public void processScreenStack() {
        // A pending exit pops one screen before any pending change is applied.
        if (exitRequested) {
            popScreen();
            this.exitRequested = false;
        }
        if (screenChanged) {
            screenChanged = false;
            // A change request with no screen means pop. A screen already on the stack is ignored,
            // so no screen is stacked twice; otherwise it is initialised, shown and pushed.
            if (currentScreen == null) {
                popScreen();
                return;
            }
            if (screenStack.contains(currentScreen)) {
                currentScreen = null;
                return;
            }
            currentScreen.init();
            currentScreen.onShow();
            if (currentScreen != null) {
                screenStack.add(currentScreen);
            }
            currentScreen = null;
        }
    }

    @Override
    public boolean onGUIObjectPressed(Button object) {
        return false;
    }

    @Override
    public boolean onGUIObjectReleased(Button object) {
        // Releasing the save-progress node, matched by id, opens its screen; false is returned in
        // every case.
        if (saveProgressButton != null && object.getId() == saveProgressButton.getId()) {
            setScreen(saveProgressScreen);
        }
        return false;
    }
}
