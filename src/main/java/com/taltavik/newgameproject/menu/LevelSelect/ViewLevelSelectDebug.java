/*
 * Shows a debug screen of numbered buttons for picking an area and a level, and starts the picked
 * level. The constructor lays out one area button and 200 level buttons, then restores the last
 * choice from Storage. onTouchUp records taps into selectedArea and selectedLevel. A START tap
 * selects the level through LevelInfo, saves the choice, disposes the music track and sets
 * loading. renderOverlay then draws "Loading" for one frame and switches to level id 506 on the
 * next frame.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class ViewLevelSelectDebug extends GameView {

    /**
     * Set while clearSubViews runs, so a nested call returns at once instead of disposing the same
     * buttons twice.
     */
    public boolean disposing = false;
    public Button[] areaButtons;
    public Button[] levelButtons;
    public Button startButton, clearButton;
    /**
     * topMargin is the y of the area row (5% of screen height) and gridY is the y of the first
     * level row (10%). selectedLevel and selectedArea hold 1-based button ids, or 0 after CLEAR.
     */
    public int topMargin, gridY, selectedLevel, selectedArea;

    /**
     * loading is set by a START tap. loaded is set one overlay frame later, so "Loading" is drawn
     * once before the level changes.
     */
    public boolean loading, loaded;

    public ViewLevelSelectDebug() {
        super("ViewLevelSelectDebug");
        topMargin = (int) (GameManager.screenHeight * 0.05f);
        gridY = (int) (GameManager.screenHeight * 0.1f);
        Game.isLevelSelectDebugMode = true;
        GameManager.screen.setZoom(1.0f);
        // Each button is the width and height of its label plus 10 px. START sits at half the
        // screen width and CLEAR at 30%, both at 90% of the height.
        startButton = Button.create(viewType, "START", GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.9f), Bitmap.gameFont.getWidth("START") + 10, Bitmap.gameFont.getHeight() + 10);
        clearButton = Button.create(viewType, "CLEAR", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.9f), Bitmap.gameFont.getWidth("CLEAR") + 10, Bitmap.gameFont.getHeight() + 10);

        // With a single area button, only area 1 can be picked by tapping.
        areaButtons = new Button[1];
        levelButtons = new Button[200];

        String name;
        // Every grid button gets the width of "1111", so labels of up to four digits fit.
        float w = Bitmap.gameFont.getWidth("1111") + 10;
        float h = Bitmap.gameFont.getHeight() + 10;

        for (int i = 0; i < areaButtons.length; i++) {
            name = (i + 1) + "";
            float x = GameManager.screenWidth / 5 + (i * (40 + w));
            float y = topMargin;
            // This wrap to a second row 50 px lower is never taken while there is one area. Index
            // 9 would land in column slot 1 of that row, not slot 0.
            if (i > 8) {
                x = GameManager.screenWidth / 5 + ((i - 8) * (40 + w));
                y += 50;
            }
            // The id is i + 1, and onTouchUp copies it into selectedArea.
            areaButtons[i] = Button.create((i + 1), name, (int) x, (int) y, (int) w, (int) h);
        }

        // 20 rows of 10 level buttons each
        for (int i = 0; i < levelButtons.length / 10; i++) {
            for (int j = 0; j < 10; j++) {
                // Label and id are both the 1-based grid index, e.g. row 2, column 3 gives 24.
                name = (i * 10 + j + 1) + "";
                // Columns start at 4% of screen width and are w + 30 apart. Rows are 50 px apart
                // below gridY.
                float x = GameManager.screenWidth * 0.04f + j * (30 + w);
                levelButtons[i * 10 + j] = Button.create(i * 10 + j + 1, name, (int) x, gridY + i * 50, (int) w, (int) h);
            }
        }

        // Restores the last saved choice, defaulting to 1. A non-numeric stored value makes
        // parseInt throw.
        selectedLevel = Integer.parseInt(Storage.getString("lastLoadedM","1"));
        selectedArea = Integer.parseInt(Storage.getString("lastLoadedA","1"));

        try {
            PlayerProfile.logTutorialStage("rankRewardsPending");
        } catch (Exception ex) {
            // Any failure in logging the tutorial stage is swallowed. The trace is printed only
            // when verbose logging is on.
            if (Game.isVerboseLogging) ex.printStackTrace();
        }
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onFrameUpdate() {

    }

    @Override
    public void onNotification(int notification, String value) {

    }

    @Override
    public void onExternalCommand(int command, int dataType, String[] data) {

    }

    @Override
    public void deallocate() {
        // Buttons are disposed before the static deallocation runs.
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void clearSubViews() {
        if (disposing) return;
        disposing = true;
        // Each array is disposed and then nulled, together with the two single buttons.
        if (areaButtons != null)
            for (Button button : areaButtons)
                button.dispose();
        areaButtons = null;

        if (levelButtons != null)
            for (Button button : levelButtons)
                button.dispose();
        levelButtons = null;

        if (startButton != null)
            startButton.dispose();

        startButton = null;

        if (clearButton != null)
            clearButton.dispose();

        clearButton = null;

        disposing = false;
    }

    @Override
    public void onEventStarted(String message) {

    }

    @Override
    public void onEventEnded(String message) {

    }

    @Override
    public void onTouchDown(int id, int x, int y) {

    }

    @Override
    public void onKeyEvent(int eventType, int keyCode, int character) {

    }

    @Override
    public void onTouchUp(int id, int x, int y) {
        // The loops do not break, so if buttons overlapped, the last one containing the point
        // would win.
        for (int i = 0; i < levelButtons.length; i++) {
            if (levelButtons[i].contains(x, y)) {
                selectedLevel = levelButtons[i].getId();
            }
        }
        for (int i = 0; i < areaButtons.length; i++) {
            if (areaButtons[i].contains(x, y)) {
                selectedArea = areaButtons[i].getId();
            }
        }
        // Area and level 0 match no index in the highlight checks of renderOverlay, so nothing is
        // highlighted after CLEAR.
        if (clearButton.contains(x, y)) {
            selectedLevel = 0;
            selectedArea = 0;
        }

        // Checked after the grid buttons, so START uses the choice made by earlier taps.
        if (startButton.contains(x, y)) {
            String mission = selectedLevel + "";
            // The mission is padded to two digits: 7 becomes "07", 12 stays "12", and 0 after
            // CLEAR becomes "00".
            if (selectedLevel <= 9) {
                mission = "0" + selectedLevel;
            }


            LevelInfo.selectLevelByAreaMission(selectedArea + "", mission);
            // The values are saved as plain integers, which the constructor parses back.
            Storage.saveString("lastLoadedM",selectedLevel + "");
            Storage.saveString("lastLoadedA",selectedArea + "");

            MusicManager.disposeTrack();
            // The level switch itself happens later, in renderOverlay.
            loading = true;
        }
    }

    @Override
    public void onKeyDown(int keyCode, int keyChar) {

    }

    @Override
    public void onPointerUp(int pointerX, int pointerY) {

    }

    @Override
    public void onPointerDragged(int keyCode, int keyChar) {
        // key 118 acts like a tap on the START button
        if (keyCode == 118) {
            // The +1 puts the point just inside START's centre. onTouchUp ignores the id argument.
            onTouchUp(1, (int) startButton.getCenterX() + 1, (int) startButton.getCenterY() + 1);
        }
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch, float deltaTime) {
        Bitmap.clearScreen();
        // loaded is checked before loading, so the frame after "Loading" is drawn switches the
        // level id.
        if (loaded) {
            Game.setCurrentLevelId(506);
        } else if (loading) {
            Bitmap.drawText(spriteBatch, "Loading", GameManager.screenWidth * 0.9f, GameManager.screenHeight * 0.5f);
            loaded = true;
        } else {
            for (int i = 0; i < areaButtons.length; i++) {

                // The 1-based selection is turned into an array index. E.g. selectedArea 1
                // highlights index 0.
                if (i == (selectedArea - 1)) {
                    // A solid green rectangle is drawn from the button's centre and size, before
                    // paint, so the button draws on top of it.
                    Bitmap.drawPixelRect(spriteBatch, areaButtons[i].getCenterX() - areaButtons[i].width / 2, areaButtons[i].getCenterY() - areaButtons[i].height / 2, areaButtons[i].width, areaButtons[i].height, 0, 255, 0, 255);
                }

                areaButtons[i].paint(spriteBatch);
            }

            for (int i = 0; i < levelButtons.length; i++) {

                // Example: selectedLevel 24 highlights index 23, the button labelled "24".
                if (i == (selectedLevel - 1)) {
                    Bitmap.drawPixelRect(spriteBatch, levelButtons[i].getCenterX() - levelButtons[i].width / 2, levelButtons[i].getCenterY() - levelButtons[i].height / 2, levelButtons[i].width, levelButtons[i].height, 0, 255, 0, 255);
                }

                levelButtons[i].paint(spriteBatch);
            }

            startButton.paint(spriteBatch);
            clearButton.paint(spriteBatch);
        }
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }
}
