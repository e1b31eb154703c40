/*
 * A debug screen for picking a level. It builds a row of area buttons and a grid of 200 numbered
 * level buttons, and it highlights the current pick of each in green. On START it hands the pick
 * to LevelManager. The picks live in selectedMission and selectedArea. They are seeded from the
 * saved lastLoadedM and lastLoadedA preferences and written back on START. pointerPressed changes
 * the picks and paint reads them. After START, paint shows Loading for one frame and calls
 * applyViewId(506) on the next.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GlobalCleanup;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import app.ability.PlayerProfile;
import util.Preferences;

public class LevelSelectDebugView extends ScreenManager {

    public Sprite2 startButton;
    public Sprite2 clearButton;

    /**
     * Area buttons. Each button's id is its 1-based position, and a tap copies that id into
     * selectedArea.
     */
    public Sprite2[] missionButtons;
    /**
     * Level buttons with ids 1 to 200. A tap stores the id in selectedMission.
     */
    public Sprite2[] levelButtons;

    public boolean startRequested;
    public boolean loadingShown;
    public int marginY;
    public int gridStartY;

    /**
     * The picked level id, 1-based. CLEAR sets it to 0, and then no level button is highlighted
     * because index -1 never matches.
     */
    public int selectedMission;
    /**
     * The picked area id, 1-based, drawn as the highlight on missionButtons. CLEAR also sets it to
     * 0.
     */
    public int selectedArea;

    public LevelSelectDebugView() {
        super("ViewLevelSelectDebug");

        // Layout scales with screenHeight: at 1000 the margin is 50 and the grid starts at 100.
        marginY = (int) (GameManager.screenHeight * 0.05f);
        gridStartY = (int) (GameManager.screenHeight * 0.10f);

        GameConfig.useAlternateLevelView = true;
        GameManager.screen.setScale(1f);

        // Both buttons sit at 90% of screen height and are sized to their label plus 10 px. START
        // is centered horizontally and CLEAR sits at 30% of the width.
        startButton = Sprite2.createText(viewId, "START", GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.9f), Bitmap.font.getTextWidth("START") + 10, Bitmap.font.getLineHeight() + 10);
        clearButton = Sprite2.createText(viewId, "CLEAR", (int) (GameManager.screenWidth * .3f), (int) (GameManager.screenHeight * 0.9f), Bitmap.font.getTextWidth("CLEAR") + 10, Bitmap.font.getLineHeight() + 10);

        // 初始化大关按钮
        missionButtons = new Sprite2[1];
        levelButtons = new Sprite2[200];


        // 创建按钮
        int buttonWidth = (int) (Bitmap.font.getTextWidth("1111") + 10);
        int buttonHeight = (int) (Bitmap.font.getLineHeight() + 10);

        for (int i = 0; i < missionButtons.length; i++) {
            String text = (i + 1) + "";
            float x = GameManager.screenWidth / 5 + i * (buttonWidth + 40);
            float y = marginY;

            if (i > 8) {// 换行显示
                x = GameManager.screenWidth / 5 + (i - 8) * (buttonWidth + 40);
                y = marginY + 50;
            }
            // Ids start at 1 so they match the saved 1-based area number.
            missionButtons[i] = Sprite2.createText(i + 1, text, (int) x, (int) y, buttonWidth, buttonHeight);
        }

        int levelBtnIndex = 0;
        // 200 / 10 gives 20 rows of 10. levelBtnIndex runs from 1 to 200 and is both the label and
        // the id. For example, row 2, col 3 yields id 24 at x = 4% of width + 3·(buttonWidth + 30)
        // and y = gridStartY + 100.
        for (int row = 0; row < levelButtons.length / 10; row++) {
            for (int col = 0; col < 10; col++) {
                levelBtnIndex++;
                String text = levelBtnIndex + "";
                float x = GameManager.screenWidth * 0.04f + col * (buttonWidth + 30);
                levelButtons[levelBtnIndex - 1] = Sprite2.createText(levelBtnIndex, text, (int) x, gridStartY + row * 50, buttonWidth, buttonHeight);
            }
        }

        // Integer.parseInt throws NumberFormatException if the stored string isn't a plain
        // integer.
        selectedMission = Integer.parseInt(Preferences.getString("lastLoadedM", "1"));
        selectedArea = Integer.parseInt(Preferences.getString("lastLoadedA", "1"));

        // Failures from trackEvent are swallowed so the screen still opens. The stack trace prints
        // only when printStackTraceEnabled is set.
        try {
            PlayerProfile.trackEvent("rankRewardsPending");
        } catch (Exception e) {
            if (GameConfig.printStackTraceEnabled) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onShow() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {
        Bitmap.clearScreen();
        // Second frame after START: switch view and skip all drawing.
        if (loadingShown) {
            GameConfig.applyViewId(506);
            return;
        }
        // First frame after START: draw Loading once at 90% width and mid height, then arm the
        // switch for the next paint call.
        if (startRequested) {
            Bitmap.drawDebugText(polygonSpriteBatch, "Loading", GameManager.screenWidth * 0.9f, GameManager.screenHeight * 0.5f);
            loadingShown = true;
            return;
        }

        for (int i = 0; i < missionButtons.length; i++) {
            // The green rect is centered on getX2/getY2 and drawn before the button, so the button
            // renders over it. The area pick drives this row's highlight.
            if (i == selectedArea - 1) {
                Bitmap.drawPixelRect(polygonSpriteBatch, missionButtons[i].getX2() - missionButtons[i].width / 2, missionButtons[i].getY2() - missionButtons[i].height / 2, missionButtons[i].width, missionButtons[i].height, 0, 255, 0, 255);
            }
            missionButtons[i].render(polygonSpriteBatch);
        }

        for (int i = 0; i < levelButtons.length; i++) {
            // The level pick drives this highlight. For example, id 24 lights index 23.
            if (i == selectedMission - 1) {
                Bitmap.drawPixelRect(polygonSpriteBatch, levelButtons[i].getX2() - levelButtons[i].width / 2, levelButtons[i].getY2() - levelButtons[i].height / 2, levelButtons[i].width, levelButtons[i].height, 0, 255, 0, 255);
            }
            levelButtons[i].render(polygonSpriteBatch);
        }

        startButton.render(polygonSpriteBatch);
        clearButton.render(polygonSpriteBatch);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void update() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // Buttons are released before the global cleanup runs.
        releaseButtons();
        GlobalCleanup.releaseAll();
    }

    public boolean disposing = false;

    @Override
    public void releaseButtons() {
        // The disposing flag blocks re-entry while a release is under way. Because the fields are
        // nulled, a later call finds nothing left to dispose.
        if (disposing) return;
        disposing = true;
        if (missionButtons != null) for (Sprite2 b : missionButtons) if (b != null) b.dispose();
        missionButtons = null;
        if (levelButtons != null) for (Sprite2 b : levelButtons) if (b != null) b.dispose();
        levelButtons = null;
        if (startButton != null) startButton.dispose();
        startButton = null;
        if (clearButton != null) clearButton.dispose();
        clearButton = null;
        disposing = false;
    }

    @Override
    public void onBackKey(int id, String data) {
    }

    @Override
    public void onActivityResult(int code, int result, String[] messages) {
    }

    @Override
    public void onHover(int x, int y) {
    }

    @Override
    public void queuePointerPressed(int id, int x, int y) {
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // Every button is tested without breaking, so if several contain the point, the last one
        // wins.
        for (int i = 0; i < levelButtons.length; i++) {
            if (levelButtons[i].containsPoint(x, y)) {
                selectedMission = levelButtons[i].getId();
            }
        }
        for (int i = 0; i < missionButtons.length; i++) {
            if (missionButtons[i].containsPoint(x, y)) {
                selectedArea = missionButtons[i].getId();
            }
        }
        // CLEAR is tested before START and sets both picks to 0.
        if (clearButton.containsPoint(x, y)) {
            selectedMission = 0;
            selectedArea = 0;
        }
        if (startButton.containsPoint(x, y)) {
            // The level number is zero-padded when it is 9 or less, so 7 becomes "07" and 0
            // becomes "00". Values of 10 and above pass unchanged.
            String a = selectedArea + "";
            String b = selectedMission + "";
            if (selectedMission <= 9) b = "0" + selectedMission;
            LevelManager.selectLevelByMission(a, b);
            // The picks are saved before the track is released and startRequested is set, so the
            // next visit opens on the same selection.
            Preferences.putString("lastLoadedM", selectedMission + "");
            Preferences.putString("lastLoadedA", selectedArea + "");
            MusicManager.releaseTrack();
            startRequested = true;
        }

    }

    @Override
    public void queuePointerReleased(int id, int x, int y) {

    }

    @Override
    public void onTextInput(String text) {
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onKeyDown(int keyCode, int keyState) {
    }

    @Override
    public void onKeyUp(int keyCode, int keyState) {
        // shortcut: acts like a tap on the start button
        if (keyCode == 118) {
            // The tap is aimed one pixel past getX2/getY2, the point paint treats as the button's
            // center. This makes the key reuse the START path in pointerPressed, including saving
            // the picks.
            pointerPressed(1, (int) startButton.getX2() + 1, (int) startButton.getY2() + 1);
        }
    }

}
