/*
 * Shows the special-wave panel of a cafe level: a Spine skeleton for the panel, a second skeleton
 * for the progress bar, and player and opponent flags drawn at bones. goToWave, finishCurrentWave
 * and startPuzzleWave choose which enter animation to play, and animationStateComplete reacts when
 * it finishes by idling, building the next wave's tables or playing the win animation that ends
 * the level. update() drives the progress bar toward the value set on each enter completion, fires
 * the delayed music timer, and watches the tables so the next wave is scheduled once none is busy.
 * Static bitmaps and the static instance are replaced by each new panel.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.CongratulationsVFX;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.ArrayList;

public class WaveEventPanel extends GameEntity implements IGeneralListener {

    /**
     * Static, so every panel shares these bitmaps and constructing a new panel replaces them.
     */
    public static Bitmap playerFrame;
    public static Bitmap playerFlag;
    public static Bitmap opponentFrame;
    public static Bitmap opponentFlag;
    public int counter = 0;
    /**
     * Set in the constructor, so it points at the most recently built panel.
     */
    public static WaveEventPanel instance;

    public static int blankAnim = PlatformService.getAnimationId("blank");

    public static int progressBarSkin = PlatformService.getAnimationId("stage1_bar");
    public static int winEnterAnim = PlatformService.getAnimationId("stage1_win_enter");
    public static int winIdleAnim = PlatformService.getAnimationId("stage1_win_idle");

    /**
     * Animation id whose completion animationStateComplete treats as the end of a wave's entrance;
     * reassigned by resetToIdle, goToWave, startPuzzleWave and onComplete.
     */
    public int currentEnterAnim;
    public int idleAnim;
    public int waveIndex;
    /**
     * Guards startPuzzleWave so the final puzzle entrance is started at most once.
     */
    public boolean puzzleStarted;
    public boolean specialFormationShown;

    public SpineSkeleton progressBar;
    /**
     * Holds the duration of the bar animation, so a progress of progressBarWidth means the bar is
     * full.
     */
    public float progressBarWidth;
    public int waveCount; // number of waves
    /**
     * Measured in the same units as progressBar.getAnimationTime(), because update() plays the bar only
     * until its time reaches this value.
     */
    public float progress; // progress of the progress bar. This shows waves completed.
    /**
     * Once set by finishCurrentWave nothing in this class clears it, so later goToWave calls play
     * the puzzle entrance instead of despawning tables.
     */
    public boolean waveEnded;
    /**
     * Set when a new formation's tables are built; update() polls the tables while it is true.
     */
    public boolean checkTablesEnded;
    public final Bone rewardBone;
    public final Bone playerAvatarBone;
    public final Bone opponentAvatarBone;
    public final Bone eventTimeBone;
    /**
     * Boxed Float read from the level attributes and unboxed when the reward text is computed.
     */
    public final Float coinMultiplier;
    public Timer timer;
    public final String[] countryCodes = {"BD", "BR", "CA", "CD", "CI", "CO", "DE", "DZ", "EG", "FR", "GB", "ID", "IN", "IQ", "LY", "MA", "MM", "MX"};

    public WaveEventPanel(float x, float y, int drawOrder) {
        instance = this;
        position.set(x, y);

        // Init animations
        animation = new SkeletonAnimation(this, BitmapCacher.waveEventSkeleton);
        animation.setAnimation(blankAnim, false, 1);

        animation.update();
        animation.update();

        baseDrawOrder = drawOrder;
        this.drawOrder = baseDrawOrder;

        progressBar = new SpineSkeleton(null, BitmapCacher.waveEventSkeleton);
        progressBar.skeleton.setX(position.x);
        progressBar.skeleton.setY(position.y);

        progressBar.setAnimationLoop(progressBarSkin, true);
        progressBar.update();
        progressBar.update();
        // Duration of the bar animation, looked up by name from the skeleton data.
        progressBarWidth = progressBar.skeleton.getData().findAnimation(PlatformService.idToString(progressBarSkin)).getDuration();
        waveCount = LevelObjectivesInfo.getSpecialWaveCustomer(LevelInfo.getCurrentLevel().getId()).waves.length;
        progress = 0;

        checkTablesEnded = false;
        rewardBone = animation.spineSkeleton.skeleton.findBone("rewards");

        final Bone master = animation.spineSkeleton.skeleton.findBone("master");
        // Shifts the panel's master bone so its y gains GameManager.offsetX; the bar's master bone
        // gets the same shift below so both stay aligned.
        if (master != null) master.setPosition(master.getWorldX(), master.getWorldY() + GameManager.offsetX);

        final Bone progressBarMaster = progressBar.skeleton.findBone("master");
        if (progressBarMaster != null) progressBarMaster.setPosition(progressBarMaster.getWorldX(), progressBarMaster.getWorldY() + GameManager.offsetX);

        playerAvatarBone = animation.spineSkeleton.skeleton.findBone("avatar1");
        opponentAvatarBone = animation.spineSkeleton.skeleton.findBone("avatar2");
        eventTimeBone = animation.spineSkeleton.skeleton.findBone("eventTime");

        if (playerAvatarBone != null) {
            String selectedCharacterCode = ExtensionManager.countryCode;
            // The player's flag falls back to "default" when the country code is missing, empty or
            // not one of countryCodes.
            if (selectedCharacterCode == null || selectedCharacterCode.equals("") || !Utility.arrayContainsText(countryCodes, selectedCharacterCode)) {
                selectedCharacterCode = "default";
            }
            playerFrame = new Bitmap("Images/GameObjects/waveEventAnims/flags/playerFrame.png");
            playerFlag = new Bitmap("Images/GameObjects/waveEventAnims/flags/" + selectedCharacterCode);
        }
        coinMultiplier = LevelObjectivesInfo.getLevelAttributes().get("coinRewardMultiplier");

        if (opponentAvatarBone != null) {
            // The opponent gets a random entry of countryCodes, so its flag never uses the default
            // image.
            String opponentCode = countryCodes[PlatformService.getRandomInt(countryCodes.length)];
            opponentFrame = new Bitmap("Images/GameObjects/waveEventAnims/flags/opponentFrame.png");
            opponentFlag = new Bitmap("Images/GameObjects/waveEventAnims/flags/" + opponentCode);
        }


        // Plays the first entrance; with waveIndex still 0 its completion takes the waveIndex < 1
        // branch in animationStateComplete and only switches to idle.
        resetToIdle();
        progressBar.update();
        progressBar.update(); //call twice

        animation.update();//call twice
        animation.update();//call twice


        // Zero-length timer that animationStateComplete starts; update() plays the wave music when
        // it reports elapsed.
        timer = new Timer(0.0f);
    }

    /**
     * Shows the special-wave ad screen, then plays the bonus track on bonus levels or a random
     * level track otherwise.
     */
    public static void playSpecialWaveMusic() {
        GamePlayInfo.showAdThenScreen("specialWave");
        if (LevelObjectivesInfo.isBonusLevel()) {
            MusicManager.playTrack(1.0f, "audio/music/bonusMusic1.ogg", -1);
        } else
            GamePlayInfo.playRandomLevelMusic();
    }

    public static WaveEventPanel getInstance() {
        return instance;
    }

    /**
     * True only on a final-boss level when the current wave is the last one; e.g. with waveCount
     * 3, waveIndex 2 gives 2 + 1 >= 3.
     */
    public final boolean isFinalWave() {
        int levelId = LevelInfo.getCurrentLevel().getId();
        return LevelObjectivesInfo.getSpecialWaveCustomer(levelId).isFinalBoss() && (waveIndex + 1 >= waveCount);
    }

    /** Render methods */

    public void drawDebugInfo(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.spineSkeleton.skeleton, Point.ZERO);
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, progressBar.skeleton, Point.ZERO);

        if (playerAvatarBone != null) {
            // The flag is painted before its frame so the frame sits on top.
            Bitmap.paintAtBone(polygonSpriteBatch, playerFlag, playerAvatarBone);
            Bitmap.paintAtBone(polygonSpriteBatch, playerFrame, playerAvatarBone);
        }

        if (opponentAvatarBone != null) {
            Bitmap.paintAtBone(polygonSpriteBatch, opponentFlag, opponentAvatarBone);
            Bitmap.paintAtBone(polygonSpriteBatch, opponentFrame, opponentAvatarBone);
        }

        if (eventTimeBone != null) HUDManager.coinHud.effects.drawRemainingCount(polygonSpriteBatch, eventTimeBone);

        // The reward only appears after the panel animation raises event 207; e.g. a bonus score
        // of 150 with multiplier 1.5 shows 225, unless a fixed reward per level is enabled.
        if (rewardBone != null && specialFormationShown) {
            int rewardCoins = (int) (ScoreManager.getBonusScore() * coinMultiplier);
            String textToRender = "" + (Game.isFixedCoinRewardEnabled ? Game.getFixedCoinReward(LevelInfo.getCurrentLevel().getId()) : rewardCoins);
            Game.font5Asset.drawScaled(polygonSpriteBatch, textToRender, rewardBone.getWorldX(), rewardBone.getWorldY(), rewardBone.getWorldScaleX());
        }

        if (Debug.topLevelDebug) {
            float yy = position.y - 400;
            float xx = position.x - 300;
            Bitmap.drawString(polygonSpriteBatch, "anim:" + PlatformService.getAnimationName(animation.currentAnimation), xx, yy, Point.ZERO);

            int levelId = LevelInfo.getCurrentLevel().getId();

            if (Debug.waveAnim) {
                String text = "folder: " + LevelObjectivesInfo.getWaveEventAnimPath(levelId);
                Bitmap.drawString(polygonSpriteBatch, text, xx, yy + 25, Point.ZERO);
                SpecialWaveCustomerProperties properties = LevelObjectivesInfo.getSpecialWaveCustomer(levelId);

                text = "set: " + properties.setName;
                Bitmap.drawString(polygonSpriteBatch, text, xx, yy + 50, Point.ZERO);

                int waveType = GamePlayInfo.customerSpawner.currentWave;
                text = "waveType: " + properties.waves[waveType-1];
                Bitmap.drawString(polygonSpriteBatch, text, xx, yy + 75, Point.ZERO);
            }
        }
    }

    /** Wave control methods */

    public void startPuzzleWave() {
        if (puzzleStarted) return;

        puzzleStarted = true;
        // Setting waveIndex to waveCount makes the completion of this entrance take the win branch
        // in animationStateComplete.
        waveIndex = waveCount;
        currentEnterAnim = PlatformService.getAnimationId("stage1_puzzle" + waveIndex + "_enter");
        animation.setAnimation(currentEnterAnim, false, 1);
    }

    public void resetToIdle() {
        // Sets the idle animation used after every later entrance and restarts the opening
        // entrance.
        idleAnim = PlatformService.getAnimationId("stage1_idle");
        currentEnterAnim = PlatformService.getAnimationId("stage1_enter");
        animation.setAnimation(currentEnterAnim, false, 1);
    }

    public void finishCurrentWave() {
        waveEnded = true;
        // waveEnded is set first, so goToWave plays the puzzle entrance directly rather than
        // despawning tables.
        goToWave(waveIndex + 1);
    }

    public void goToWave(int value) {
        // Past the last wave the puzzle entrance replaces normal wave handling, and no
        // waveComplete event is logged.
        if (value >= waveCount) {
            startPuzzleWave();
        } else {
            waveIndex = value;

            if (isFinalWave() || waveEnded) {
                currentEnterAnim = PlatformService.getAnimationId("stage1_puzzle" + waveIndex + "_enter");
                animation.setAnimation(currentEnterAnim, false, 1);
            } else {
                // Each table gets this panel as its listener; onComplete then plays the same
                // puzzle entrance that the other branch plays at once.
                for (CafeTable table : (ArrayList<CafeTable>) CafeTable.allTables.items) {
                    table.startDelayedDespawn(this);
                }
            }
            reportWaveComplete(value);
        }
    }

    public boolean isEnterAnimPlaying() {
        // Also true while the win entrance plays, so callers treat that as an entrance too.
        return animation.currentAnimation == currentEnterAnim || animation.currentAnimation == winEnterAnim;
    }

    public final void reportWaveComplete(int waveNumber) {
        // Analytics failures are caught and printed so they cannot interrupt wave flow.
        try {
            DictionaryKeyValue c = new DictionaryKeyValue();
            c.put("waveNumber", waveNumber);
            AnalyticsManager.logEvent("waveComplete", c, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void animationEvent(int event, float value, String eventName) {
        // Events 207 and 201 are handled on every wave, including the final one; 200 and 619 are
        // ignored on the final wave.
        if (event == 207) {
            specialFormationShown = true;
            return;
        } else if (event == 201) {
            Player player = ViewGameplay2.getInstance().getPlayer();

            player.moveToDustBin();
            return;
        }

        if (isFinalWave()) return;

        if (event == 200) {
            Player.playConfettiEffects();
        } else if (event == 619) {
            GamePlayInfo.showAdThenScreen("specialWave");
            GamePlayInfo.playRandomLevelMusic();
        }
    }

    @Override
    public void animationStateComplete(int animation) {
        // After the win entrance the panel idles on the win pose and the player's level is ended.
        if (animation == winEnterAnim) {
            this.animation.setAnimation(winIdleAnim, false, -1);
            GamePlayInfo.getPlayer().endLevel();
        } else if (animation == currentEnterAnim) {
            // Progress is the finished fraction of waves scaled to the bar; e.g. waveIndex 2 of 4
            // with a bar 3.0 long gives 1.5.
            progress = (float) waveIndex / (float) waveCount * progressBarWidth;
            if (waveIndex == waveCount) {
                this.animation.setAnimation(winEnterAnim, false, 1);
            } else if (isFinalWave()) {
                this.animation.setAnimation(idleAnim, true, -1);
                timer.start();
            } else if (waveEnded || waveIndex < 1 || waveIndex >= waveCount) {
                this.animation.setAnimation(idleAnim, true, -1);

            } else {
                this.animation.setAnimation(idleAnim, true, -1);
                SpecialWaveCustomerProperties properties = LevelObjectivesInfo.getSpecialWaveCustomer(LevelInfo.getCurrentLevel().getId());
                // The formation is picked by the current wave index from the level's special-wave
                // properties.
                String formationUsed = "specialFormation" + properties.formations[waveIndex];
                // Resets the formation skeleton before the wave's formation is applied, then clears the
                // old tables so only this wave's tables remain.
                GamePlayInfo.formationSkeleton.skeleton.setToSetupPose();
                GamePlayInfo.formationSkeleton.setAnimationNameLoop(formationUsed, true);
                GamePlayInfo.formationSkeleton.update();

                // Old tables are dropped so the busy check in update() sees only the new
                // formation.
                CafeTable.allTables.clear();

                // One table is created per formation bone, in the order returned by
                // getSortedBones.
                for (Bone b : (java.util.List<Bone>) GamePlayInfo.getSortedBones(GamePlayInfo.formationSkeleton).items) {
                    GameEntity obj = new CafeTable(b, GamePlayInfo.formationSkeleton, GamePlayInfo.tableResources, false, true);
                    obj.createdAllObjects();
                    EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), obj, "cafeTable");
                    if (LevelObjectivesInfo.isBonusLevel()) {
                        BossBGAnim.setActive(true);
                        CongratulationsVFX.play();
                    }
                }

                // Starts the music timer and begins polling the new tables.
                timer.start();
                checkTablesEnded = true;
            }
        }
    }

    @Override
    public void onComplete(Object callbackObject) {
        // IGeneralListener callback; plays the puzzle entrance for the current waveIndex.
        currentEnterAnim = PlatformService.getAnimationId("stage1_puzzle" + waveIndex + "_enter");
        animation.setAnimation(currentEnterAnim, false, 1);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point point) {

    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void update() {
        if (timer.tickFrame()) {
            playSpecialWaveMusic();
            timer.stop();
        }

        // Once no table is busy the next wave is scheduled once and polling stops until another
        // formation is built.
        if (checkTablesEnded) {
            boolean result = false;
            int c = CafeTable.allTables.size();
            for (int i = 0; i < c; i++) {
                CafeTable t = (CafeTable) CafeTable.allTables.get(i);
                if (t.isBusy) {
                    result = true;
                    break;
                }
            }
            if (!result) {
                // postRunnable runs the path-grid refresh and wave scheduling on the libGDX render
                // thread before a later frame, outside this update.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        DecorationPolygonMoving.pathfindingInstance.updatePathGrid();
                        GamePlayInfo.customerSpawner.scheduleNextWave();
                    }
                });
                checkTablesEnded = false;
            }
        }

        // The bar plays at normal speed until its time reaches progress, then freezes there; it
        // never moves backwards.
        if (progressBar.getAnimationTime() >= progress) {
            progressBar.setTimeScale(0.0f);
        } else {
            progressBar.setTimeScale(1);
            progressBar.update();
        }
        animation.update();
    }
}
