/*
 * Runs the in-game pause menu as a Spine skeleton whose hit boxes and button animations drive each
 * action. When the menu opens, update2 picks a skeleton, resets the exit state, enables taps and
 * pauses music. onTouchDrag maps a touched box to a pendingStep and plays that button's animation
 * once. onAnimationComplete acts when that animation ends: at once, through a confirm callback
 * from makeButtonAction, or by setting exitRequested, after which start calls runPendingStep
 * instead of updating the menu.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.entities.SkeletonLoader;
import collision.CollisionBoxFactory;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.EventSink;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayScreen;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import app.ability.PlayerProfile;
import app.flow.GameFlow;
import app.shop.PurchaseHelper;
import app.shop.ShopManager;
import app.shop.StatLabels;
import debug.DebugLog;
import gameplay.hud.HudButtons;
import ui.SelectionHistory;
import pause.PauseState;
import tutorial.CookingStation;
import tutorial.SpecialWave;
import trail.TrailManager;
import util.GameUtils;

public class PauseScreen extends GameScreen {

    public Renderer animator;
    /**
     * Hit boxes built from the same skeleton as animator; start refreshes them after repositioning
     * the skeleton, and onTouchDrag looks up the box name under the touch.
     */
    public CollisionBoxFactory menu;

    /**
     * True while the menu accepts a tap; choosing a button clears it, so a second touch cannot
     * start another action during the button animation, and onCancel and update2 set it again.
     */
    public boolean pendingAction;
    /**
     * onTouchDrag and onShow set 2 for resume, 3 for restart and 1 for exit, and command 2006 sets
     * 6; runPendingStep branches on it.
     */
    public int pendingStep; // -999 = no pending action
    public boolean pendingRestart;
    /**
     * Once true, start stops updating the menu and calls runPendingStep on each call; update2
     * clears it.
     */
    public boolean exitRequested;
    public int exitStep;
    public Bone missionNameBone;
    /**
     * Present only when the level gives a clear-background path; while set, renderOverlay draws it
     * in place of the dim rectangle, and load disposes it.
     */
    public Bitmap background;

    /**
     * Created only when debug logging is enabled, so renderOverlay and onTouchDrag check it for
     * null.
     */
    public Button nextButton;

    public boolean ready = false;

    public PauseScreen(int id, GameCanvas gameCanvas) {
        super(id, gameCanvas, "ScreenPause");
        createNextButton();
    }

    /**
     * Skips rebuilding when the renderer already uses the given loader, so repeated update2 or
     * onResume calls keep the current animation state; otherwise the renderer, hit boxes and
     * mission name bone are replaced together.
     */
    private void loadAnimation(SkeletonLoader loader) {
        if (animator != null && animator.loader == loader) {
            return;
        }

        this.animator = new Renderer(this, loader);
        this.menu = new CollisionBoxFactory(animator.skeleton);
        animator.playAnimation(PlayScreen.StateHelper.I_STATE_PAUSE_IDLE, 1);
        // Spine's findBone returns null for a missing bone, and renderOverlay reads this bone's
        // world position each frame, so each pause skeleton needs a bone named missionName.
        missionNameBone = this.animator.skeleton.findBone("missionName");
    }

    public static void preload() {
    }

    public static void unload2() {
    }

    @Override
    public void onResume() {
        loadAnimation(GameAssets.pauseSkeleton);
        this.animator.playAnimation(PlayScreen.StateHelper.I_STATE_PAUSE_IDLE, -1);
    }

    @Override
    public void start() {
        // An exit was requested: run the pending step instead of updating
        if (exitRequested) {
            runPendingStep();
            return;
        }
        GameFlow.updateLevelSession();
        // Centers the skeleton on half of screenWidth and screenHeight, the same point
        // renderOverlay centers the background on.
        this.animator.skeleton.setX(GameManager.screenWidth / 2);
        this.animator.skeleton.setY(GameManager.screenHeight / 2);
        this.menu.refresh();
        this.animator.update();

        // The three toggle labels are rewritten from PlayerProfile on every call, so they match
        // settings changed outside this screen.
        updateSoundButton();
        updateMusicButton();
        updateVibrationButton();
    }

    @Override
    public void onMessage(String message) {

    }

    /**
     * Builds the callback handed to GameFlow.showScreenE: confirming exit sets exitRequested so
     * start runs the exit step, confirming restart restarts the level and resets trails at once,
     * and any other stateId does nothing on confirm.
     */
    public final ConfirmCallback makeButtonAction(int stateId) {
        return new ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (stateId == PlayScreen.StateHelper.I_STATE_EXIT_BUTTON) {
                    exitRequested = true;
                } else if (stateId == PlayScreen.StateHelper.I_STATE_RESTART_BUTTON) {
                    GameFlow.restartLevel();
                    TrailManager.getInstance().reset();
                }
            }

            @Override
            public void onCancel() {
                // Cancel re-enables taps, which were cleared when the button was chosen, and
                // returns the menu to its looping idle animation.
                pendingAction = true;
                getAnimator(PauseScreen.this).playAnimation(PlayScreen.StateHelper.I_STATE_PAUSE_IDLE, -1);
            }
        };
    }

    /**
     * Sizes the button to the NEXT text plus 10 in each dimension and places it at 20% and 15% of
     * the screen: on a 1000 by 600 screen it sits at 200, 90. Pause assets are initialized even
     * when no button is built.
     */
    public void createNextButton() {
        GameAssets.initPauseAssets();
        if (DebugLog.enabled) {
            int w = Bitmap.font.measureWidth("NEXT") + 10;
            int h = Bitmap.font.getLineHeight() + 10;
            nextButton = Button.createText(567, "NEXT", (int) (GameManager.screenWidth * 0.2f), (int) (GameManager.screenHeight * 0.15f), w, h);
        }
    }

    @Override
    public void onResize(int screenWidth, int screenHeight) {

    }

    @Override
    public void onCommand(int id, int value, String[] stringArgs) {
        // Command 2006 plays the exit-resource animation with pendingStep 6; its completion sets
        // exitRequested, and runPendingStep then applies view 517 and clears the selection
        // history.
        if (id == 2006) {
            pendingStep = 6;
            animator.playAnimation(PlayScreen.StateHelper.I_STATE_EXIT_RESOURCE_ANIM, 1);
            return;
        }
        if (id == 1) {
            // For commands 1 and 3, value 0 replays the exit-resource animation without touching
            // pendingStep, so its completion sets exitRequested only if pendingStep is already 6;
            // any other value sets pendingStep to -999 and loops the hide animation.
            if (value == 0) {
                animator.playAnimation(PlayScreen.StateHelper.I_STATE_EXIT_RESOURCE_ANIM, 1);
            } else {
                pendingStep = -999;
                playHideAnimation();
                return;
            }
        } else if (id == 3) {
            if (value == 0) {
                animator.playAnimation(PlayScreen.StateHelper.I_STATE_EXIT_RESOURCE_ANIM, 1);
            } else {
                pendingStep = -999;
                playHideAnimation();
                return;
            }
        } else if (id == 4) {
            // lifeKey
            if (value == 0) {
                // Buys the in-game life item only while the base life key is inactive; otherwise
                // it reports the in-game item's maximum level and plural name.
                if (!ShopManager.isItemActive(StatLabels.ResourceKeys.lifeKey)) {
                    PurchaseHelper.purchaseItem(StatLabels.ResourceKeys.lifeKey + "InGame", 100, 0);
                } else {
                    GameUtils.showAlert("Sorry.", "Maximum " + ShopManager.getLevel(StatLabels.ResourceKeys.lifeKey + "InGame") + " " + ShopManager.getPluralName(StatLabels.ResourceKeys.lifeKey + "InGame") + " allowed.");
                }
            }
        } else if (id == 5) {
            if (value == 0) {
                PurchaseHelper.purchaseItem(StatLabels.ResourceKeys.bulletsKey, 100, 1);
            }

        }
    }

    @Override
    public void onAnimationComplete(int stateId) {
        // Button actions run here, when each button animation ends, not at the tap; resume closes
        // the menu at once through runPendingStepStatic.
        if (stateId == PlayScreen.StateHelper.I_STATE_RESUME_BUTTON) {
            runPendingStepStatic();
        } else if (stateId == PlayScreen.StateHelper.I_STATE_EXIT_BUTTON) {
            // For exit and restart alike, an active level session means waiting on the confirm
            // screen and makeButtonAction's callback; without one, exit sets exitRequested and
            // restart restarts the level directly.
            if (isAdReady()) {
                GameFlow.showScreenE(makeButtonAction(stateId));
            } else {
                exitRequested = true;
            }
        } else if (stateId == PlayScreen.StateHelper.I_STATE_NO_ACTION) {
            // nothing to do when this animation completes
        } else if (stateId == PlayScreen.StateHelper.I_STATE_RESTART_BUTTON) {
            if (isAdReady()) {
                GameFlow.showScreenE(makeButtonAction(stateId));
            } else {
                GameFlow.restartLevel();
                TrailManager.getInstance().reset();
            }
        } else if (stateId == PlayScreen.StateHelper.I_STATE_MUSIC_ON || stateId == PlayScreen.StateHelper.I_STATE_MUSIC_OFF) {
            // Either music animation flips the current setting, so which of the two played does
            // not matter here; the track is disposed in the callback passed to setMusicWithFade.
            PlayerProfile.setMusicWithFade(!PlayerProfile.isMusicOn(), true, new Runnable() {
                @Override
                public void run() {
                    MusicManager.disposeTrack();
                }
            });
            updateMusicButton();
        } else if (stateId == PlayScreen.StateHelper.I_STATE_SOUND_ON || stateId == PlayScreen.StateHelper.I_STATE_SOUND_OFF) {
            PlayerProfile.setSfxEnabled(!PlayerProfile.isSfxOn());
            updateSoundButton();
            AudioManager.stopAll();
        } else if (stateId == PlayScreen.StateHelper.I_STATE_VIBRATE_ON || stateId == PlayScreen.StateHelper.I_STATE_VIBRATE_OFF) {
            boolean toggled = !PlayerProfile.vibrationEnabled;
            PlayerProfile.vibrationEnabled = toggled;
            PlayerProfile.setVibrationEnabled(toggled);
            updateVibrationButton();
        } else if (stateId == PlayScreen.StateHelper.I_STATE_EXIT_RESOURCE_ANIM && pendingStep == 6) {
            exitRequested = true;
        }

    }

    public void updateMusicButton() {
        if (PlayerProfile.isMusicOn()) {
            animator.skeleton.setSlotText("music", "MUSIC");
        } else {
            animator.skeleton.setSlotText("music", "MUSIC_off");
        }
    }

    public final void playHideAnimation() {
        animator.playAnimation(PlayScreen.StateHelper.I_STATE_EXIT_NO_ANIM, -1);
    }


    public void updateSoundButton() {
        if (PlayerProfile.isSfxOn()) {
            animator.skeleton.setSlotText("sound", "SOUND");
        } else {
            animator.skeleton.setSlotText("sound", "SOUND_off");
        }
    }

    public void updateVibrationButton() {
        if (PlayerProfile.vibrationEnabled) {
            animator.skeleton.setSlotText("vibration", "VIBRATION");
        } else {
            animator.skeleton.setSlotText("vibration", "VIBRATION_off");
        }
    }


    /**
     * True only when GameFlow has a level and that level session's state reports active; exit and
     * restart then wait on a confirm screen instead of acting at once.
     */
    public final boolean isAdReady() {
        return GameFlow.hasLevel()
                && GameFlow.getLevelSession().state.isActive();
    }


    @Override
    public void onKey(int keyCode) {

    }

    @Override
    public void load() {
        EventSink.dispatch(this, null, false);
        if (background != null) {
            background.dispose();
            background = null;
        }
    }

    @Override
    public void update2() {
        GameFlow.queueScreen(this);
        // With a level, the live-event skeleton is used and the level-clear background is loaded
        // when a path is given; without one, the plain skeleton.
        if (GameFlow.hasLevel()) {
            loadAnimation(GameAssets.pauseWithLiveEventSkeleton);
            String bgPath = GameFlow.getLevelClearBgPath();
            if (bgPath != null) background = new Bitmap(bgPath);
        } else {
            loadAnimation(GameAssets.pauseSkeleton);
        }
        // Clears exit state left from an earlier pause so start updates the menu again and restart
        // or exit again wait through their step count.
        exitRequested = false;
        exitStep = 0;
        pendingAction = true;
        MusicManager.pauseTrack();
        this.animator.playAnimation(PlayScreen.StateHelper.I_STATE_PAUSE_IDLE, -1);
        // perfLogged stays true while paused; unload and the exit steps in runPendingStep set it
        // back to false.
        GameConfig.perfLogged = true;
    }

    @Override
    public void unload() {
        GameConfig.perfLogged = false;
        pendingRestart = false;
        pendingAction = false;
    }

    public static boolean setExitRequested(PauseScreen screen, boolean value) {
        return screen.exitRequested = value;
    }

    public static Renderer getAnimator(PauseScreen screen) {
        return screen.animator;
    }

    /* ============================================================
     * SHOW
     * ============================================================
     */
    @Override
    public void onShow() {
        // Unless the countdown animation is playing, showing the screen acts like a tap on resume:
        // taps are disabled, pendingStep becomes 2 and the resume animation plays once.
        if (this.animator.currentAnimation != GameUtils.idOf("countdown")) {
            pendingAction = false;
            pendingStep = 2;
            this.animator.playAnimation(PlayScreen.StateHelper.I_STATE_RESUME_BUTTON, 1);
        }
    }

    /* ============================================================
     * RENDER
     * ============================================================
     */
    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        GameFlow.drawLevel(spriteBatch);
    }

    @Override


    public void renderOverlay(PolygonSpriteBatch spriteBatch) {
        // Draw order: cooking station and special wave, then the background if present, the coin
        // HUD, the dim rectangle when there is no background (drawn over the HUD), the skeleton,
        // mission name, level session, level overlay and the debug button last.
        CookingStation cookingStation = CookingStation.getInstance();
        if (cookingStation != null) {
            cookingStation.renderAll(spriteBatch);
        }
        SpecialWave specialWave = SpecialWave.getInstance();
        if (specialWave != null) {
            specialWave.drawOverlay(spriteBatch);
        }
        if (background != null) {
            Bitmap.drawBitmapCentered(spriteBatch, background, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1f);
        }
        HudButtons.coinHud.draw(spriteBatch);
        // Dims with alpha 200 of 255 and extends 500 past every edge: for a screenWidth of 800 it
        // spans x from -500 to 1300.
        if (background == null) Bitmap.drawPixelAt(spriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);

        Renderer.drawSkeleton(spriteBatch, this.animator.skeleton);
        String mapName = LevelManager.getCurrentLevel().getCurrentMapName();
        mapName = LevelManager.getCurrentLevel().bonus ? "Bonus Mission" : mapName;
        SpriteFont font = GameConfig.levelClearFont;
        // Centers text drawn at scale 1.5 on the bone: a 100-wide, 20-high text shifts 75 from getWorldX()
        // and 15 from getWorldY().
        float x = missionNameBone.getWorldX() - (font.measureWidth(mapName) / 2.0f) * 1.5f;
        float y = missionNameBone.getWorldY() - (font.getLineHeight() / 2.0f) * 1.5f;
        font.draw(spriteBatch, mapName, x, y, 1.5f);

        GameFlow.drawLevelSession(spriteBatch);
        GameFlow.drawLevelOverlay(spriteBatch);

        if (nextButton != null) {
            nextButton.render(spriteBatch);
        }
    }

    /* ============================================================
     * INPUT
     * ============================================================
     */

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {
    }


    @Override
    public void onTouchDrag(int pointerId, int x, int y) {
        if (GameFlow.isLevelComplete()) {
            GameFlow.setLevelOffset(x, y);
            return;
        }
        GameFlow.setLevelOffset(x, y);
        // While a button animation is pending, taps only move the level offset; update2 or
        // onCancel re-enable the menu.
        if (!pendingAction) {
            return;
        }
        String box = menu.getBoxAt(x, y);
        if (box.equals("resume_box")) {
            pendingAction = false;
            pendingStep = 2;
            this.animator.playAnimation(PlayScreen.StateHelper.I_STATE_RESUME_BUTTON, 1);
        } else if (box.equals("restart_box")) {
            pendingAction = false;
            pendingStep = 3;
            this.animator.playAnimation(PlayScreen.StateHelper.I_STATE_RESTART_BUTTON, 1);
        } else if (box.equals("exit_box")) {
            pendingAction = false;
            pendingStep = 1;
            this.animator.playAnimation(PlayScreen.StateHelper.I_STATE_EXIT_BUTTON, 1);
        } else if (box.equals("sound_box")) {
            if (PlayerProfile.isSfxOn()) {
                animator.playAnimation(PlayScreen.StateHelper.I_STATE_SOUND_OFF, 1);
            } else {
                animator.playAnimation(PlayScreen.StateHelper.I_STATE_SOUND_ON, 1);
            }
        } else if (box.equals("music_box")) {
            if (PlayerProfile.isMusicOn()) {
                animator.playAnimation(PlayScreen.StateHelper.I_STATE_MUSIC_ON, 1);
            } else {
                animator.playAnimation(PlayScreen.StateHelper.I_STATE_MUSIC_OFF, 1);
            }
        } else if (box.equals("vibration_box")) {
            if (PlayerProfile.vibrationEnabled) {
                animator.playAnimation(PlayScreen.StateHelper.I_STATE_VIBRATE_ON, 1);
            } else {
                animator.playAnimation(PlayScreen.StateHelper.I_STATE_VIBRATE_OFF, 1);
            }
        }

        // The debug button is tested even when a menu box was hit, so one touch can trigger both.
        if (nextButton != null && nextButton.containsPoint(x, y)) {
            GameConfig.applyViewId(500);
        }
    }

    /**
     * Called from start while exitRequested is set. Restart and exit wait: exitStep goes 0 to 1
     * and 1 to 2 with early returns, and the third call, seeing 2, acts; resume and step 6 act on
     * the first call.
     */
    public final void runPendingStep() {
        if (pendingStep == 2) {
            runPendingStepStatic();
        } else if (pendingStep == 3) {
            if (exitStep++ < 2) return;
            GameFlow.restartLevel();
        } else if (pendingStep == 1) {
            if (exitStep++ < 2) return;
            GameConfig.perfLogged = false;
            GameConfig.applyViewId(505);
            TrailManager.getInstance().reset();
        } else if (pendingStep == 6) {
            GameConfig.perfLogged = false;
            GameConfig.applyViewId(517);
            SelectionHistory.clear();
        }
    }

    /**
     * Shared by resume in onAnimationComplete and by runPendingStep: closes the screen through
     * showScreen(null), clears PauseState, resumes AudioManager playback and stops the music
     * track.
     */
    public static void runPendingStepStatic() {
        GameFlow.showScreen(null);
        PauseState.clear();
        DebugLog.log("--------------------on exit Anim complete");
        AudioManager.resumeAll();
        MusicManager.stopTrack();
    }
}
