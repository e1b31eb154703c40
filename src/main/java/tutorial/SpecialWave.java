/*
 * Drives the special-wave event overlay: a Spine skeleton with avatars, flags, a timer and reward
 * text, plus a second skeleton for the progress bar. Wave state lives in waveIndex and waveCount,
 * which come from the current level's objective. goToWave either plays a puzzle enter animation or
 * applies the wave to every CafeTable. When an enter animation completes, animationStateComplete
 * moves the bar target and then either starts the win sequence, restarts the delay timer, or
 * spawns a new table formation. update then watches those tables and the timer to stop spawning or
 * open the wave screen. Drawing happens in drawOverlay, not paint.
 */
package tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Position;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.newgameproject.BonusEffects;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.EntityFactory;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import com.taltavik.riextensions.DeviceInfo;
import analytics.Analytics;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import app.ability.Player;
import app.entities.PathEntity;
import collections.ObjectMap;
import gameplay.hud.HudButtons;
import util.GameUtils;

import java.util.ArrayList;

public class SpecialWave extends GameObject implements Callback {

    /**
     * Assigned by each constructor, so it holds the most recently built wave.
     */
    public static SpecialWave instance;

    public int waveIndex;
    public boolean finishing;
    public int pendingRewards = 0;
    public boolean rewardReady;
    //renderers
    public Renderer renderer;
    /**
     * Target position on the bar animation's timeline. update hides the bar once its playback
     * reaches this value and shows and advances it while it is below.
     */
    public float progress;
    public int waveCount;
    /**
     * The bar animation's duration, so progress is measured in the same time units.
     */
    public float barWidth;
    public boolean puzzleStarted;

    public boolean formationSpawned;
    public CountdownTimer delay;

    public int idleAnim;
    public int enterAnim;

    /**
     * The bar skeleton runs barAnim; this one runs the enter, idle, puzzle and win animations.
     */
    public static int blankAnim = GameUtils.getAnimId("blank");
    public static int barAnim = GameUtils.getAnimId("stage1_bar"); //progress bar

    public static int winEnterAnim = GameUtils.getAnimId("stage1_win_enter");
    public static int winIdleAnim = GameUtils.getAnimId("stage1_win_idle");

    public final Bone rewardBone;
    public final Bone avatar1Bone;
    public final Bone avatar2Bone;
    public final Bone eventTimeBone;

    public static Bitmap playerFrame;
    public static Bitmap opponentFrame;

    public static Bitmap playerFlag;
    public static Bitmap opponentFlag;
    /**
     * A device country outside this list falls back to the default flag; the opponent flag is
     * picked at random from it.
     */
    public final String[] countryCodes = new String[]{"BD","BR","CA","CD","CI","CO","DE","DZ","EG","FR","GB","ID","IN","IQ","LY","MA","MM","MX"};
    public final Float coinMultiplier;

    public SpecialWave(float x, float y, int drawOrder) {
        instance = this;
        position.set(x, y);

        animation = new SpineAnimation(this, GameAssets.waveEventSkeleton);

        // The blank animation is advanced twice so the skeleton is posed before bones are looked
        // up and shifted below.
        animation.setAnimation(blankAnim,false,1);
        animation.update();
        animation.update();

        this.baseDrawOrder = this.drawOrder = drawOrder;

        renderer = new Renderer(null, GameAssets.waveEventSkeleton);
        renderer.spine.setX(position.x);
        renderer.spine.setY(position.y);

        renderer.setAnimation(barAnim, true);
        renderer.update();
        renderer.update();

        barWidth = renderer.spine.getData().a(barAnim).getDuration();

        // The number of waves in the level's objective; goToWave treats any index at or beyond it
        // as the start of the puzzle.
        waveCount = LevelObjectives.getObjectiveForLevel(LevelManager.getCurrentLevel().getId()).waves.length;

        progress = 0f;
        formationSpawned = false;

        rewardBone = animation.spine.skeleton.findBone("rewards");


        Bone n = animation.spine.skeleton.findBone("master");
        // Both skeletons get the same shift of their master bone by GameManager.offsetX on the y
        // axis, so the overlay and the bar stay aligned.
        if (n != null)
            n.setPosition(n.getWorldX(), n.getWorldY() + GameManager.offsetX);

        n = renderer.spine.findBone("master");
        if (n != null)
            n.setPosition(n.getWorldX(), n.getWorldY() + GameManager.offsetX);

        avatar1Bone = animation.spine.skeleton.findBone("avatar1");
        avatar2Bone = animation.spine.skeleton.findBone("avatar2");
        eventTimeBone = animation.spine.skeleton.findBone("eventTime");

        if(avatar1Bone!=null){
            String countryCode = DeviceInfo.countryCode;
            if(countryCode==null || countryCode.equals("") || !GameMathUtils.arrayContainsIgnoreCase(countryCodes,countryCode))
                countryCode = "default";//fallback to the default flag.

            playerFrame = new  Bitmap("Images/GameObjects/waveEventAnims/flags/playerFrame.png");
            // The frame and flag bitmaps are static, so each new instance replaces those of
            // earlier ones.
            playerFlag = new Bitmap("Images/GameObjects/waveEventAnims/flags/" + countryCode);
        }

        // Scales pending coins into the reward figure shown in drawOverlay.
        coinMultiplier = (Float) LevelObjectives.getLevelAttributes().get("coinRewardMultiplier");

        if(avatar2Bone!=null){
            int countryIndex = GameUtils.randomIndex(countryCodes.length);
            String code = countryCodes[countryIndex];
            opponentFrame = new  Bitmap("Images/GameObjects/waveEventAnims/flags/opponentFrame.png");
            opponentFlag = new Bitmap("Images/GameObjects/waveEventAnims/flags/" + code);
        }

        playIdle();
        renderer.update();
        renderer.update();
        animation.update();
        animation.update();
        // Restarted when a boss-final wave or a formation wave finishes entering; update calls
        // startSpecialWave once when it fires.
        delay = new CountdownTimer(0f);
    }

    public static void startSpecialWave() {
        // Music depends on the spawner: bonus levels queue the bonus track, all others play the
        // level's music.
        GameFlow.showAdThenScreen("specialWave");
        if (GameFlow.spawner.isBonusLevel())
            MusicManager.queueTrack(1f, "audio/music/bonusMusic1.ogg", -1);
        else GameFlow.playLevelMusic();
    }

    public static SpecialWave getInstance() {
        return instance;
    }

    /**
     * True only when the objective ends with a boss and the next index reaches the end. Example:
     * waveCount 3 and waveIndex 2 give next = 3 >= 3.
     */
    public final boolean isFinalWave() {
        int next = waveIndex + 1;
        return LevelObjectives.getObjectiveForLevel(LevelManager.getCurrentLevel().getId()).endsWithBoss() && next >= waveCount;
    }

    /**
     * Draw order is the main skeleton, then the bar, then each flag under its frame, the event
     * timer, and finally the reward text.
     */
    public void drawOverlay(PolygonSpriteBatch g) {
        Renderer.drawSkeleton(g, animation.spine.skeleton, Position.ORIGIN);
        Renderer.drawSkeleton(g, renderer.spine, Position.ORIGIN);

        if(avatar1Bone!=null) {
            Bitmap.drawBitmapOnBone(g, playerFlag, avatar1Bone);
            Bitmap.drawBitmapOnBone(g, playerFrame, avatar1Bone);
        }
        if(avatar2Bone!=null) {
            Bitmap.drawBitmapOnBone(g, opponentFlag, avatar2Bone);
            Bitmap.drawBitmapOnBone(g, opponentFrame, avatar2Bone);
        }
        if(eventTimeBone!=null) HudButtons.coinHud.hudRenderer.drawAt(g, eventTimeBone);

        if (rewardBone != null && rewardReady) {
            // Pending coins times the multiplier, truncated: 45 coins × 1.5 gives 67.5, shown as
            // 67. When fixed rewards are enabled, the level's fixed amount replaces this value.
            int val = (int) (CoinManager.getPendingCoins() * coinMultiplier);
            String text = "" + (GameConfig.fixedCoinRewardEnabled ? GameConfig.getFixedCoinReward(LevelManager.getCurrentLevel().getId()) : val);
            GameConfig.font5.drawText(g, text, rewardBone.getWorldX(), rewardBone.getWorldY(), rewardBone.getWorldScaleX());
        }

        /*Test code to draw animInfo*/
        if(Debug.DebugLog.showAnim)
        {
            float y = position.y-400f;
            float x = position.x-300f;


            String animInfo ="anim:";
            animInfo+=GameUtils.animationName(animation.currentAnimId);

            Bitmap.drawTextOffset(g,animInfo,x,y, Position.ORIGIN);
            int id = LevelManager.getCurrentLevel().getId();
            if(Debug.DebugLog.showSetInfo) {
                animInfo = "folder: "+LevelObjectives.getWaveAnimName(id);
                y+=25f;
                Bitmap.drawTextOffset(g,animInfo,x,y, Position.ORIGIN);

                WaveSet set = LevelObjectives.getObjectiveForLevel(id);
                animInfo ="set: "+set.name;
                y+=25f;
                Bitmap.drawTextOffset(g,animInfo,x,y, Position.ORIGIN);

                int wave = GameFlow.spawner.currentWave;
                // currentWave is used as a one-based index into the set's waves.
                animInfo ="waveType: "+set.waves[wave-1];
                y+=25f;
                Bitmap.drawTextOffset(g,animInfo,x,y, Position.ORIGIN);
            }
        }
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Position offset) {

    }

    @Override
    public void update() {
        // Fires once: stopping the timer keeps startSpecialWave from running again on later
        // frames.
        if (delay.advanceOne()) {
            startSpecialWave();
            delay.stop();
        }

        // The scan ends at the first busy table and retries next frame. Only a full pass with no
        // busy table, or an empty table list, stops spawning and clears the flag.
        if (formationSpawned) {
            int c = CafeTable.allTables.size();
            int i = 0;
            while (true) {
                // once no table is busy any more, stop spawning on the main thread
                if (i >= c) {
                    // Posting defers the cell update and the spawn stop to the application
                    // thread's next loop instead of running them inside this update pass.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            PathEntity.activeInstance.updateCellStates();
                            GameFlow.spawner.stopSpawning();
                        }
                    });
                    formationSpawned = false;
                    break;
                }
                if (((CafeTable) CafeTable.allTables.get(i)).isBusy) break;
                i++;
            }
        }

        if (renderer.getAnimationProgress() >= progress) renderer.setAlpha(0f);
        else {
            renderer.setAlpha(1f);
            renderer.update();
        }
        animation.update();
    }

    @Override
    public boolean shouldUpdateObject(GameRect obj) {
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Puts waveIndex at waveCount, so when this enter animation completes, animationStateComplete
     * starts the win sequence; the guard makes repeat calls do nothing.
     */
    public void startPuzzle() {
        if (puzzleStarted) return;
        puzzleStarted = true;
        waveIndex = waveCount;

        String enterAnimStr = "stage1_puzzle" + waveIndex + "_enter";
        enterAnim = GameUtils.getAnimId(enterAnimStr);
        animation.setAnimation(enterAnim, false, 1);
    }

    public void playIdle() {
        String idleName = "stage1_idle";
        String enterAnimStr = "stage1_enter";
        idleAnim = GameUtils.getAnimId(idleName);
        enterAnim = GameUtils.getAnimId(enterAnimStr);
        animation.setAnimation(enterAnim, false, 1);
    }

    public void advanceWave() {
        // Once set, finishing is never cleared here, so every later goToWave plays a puzzle enter
        // instead of applying the wave to the tables.
        finishing = true;
        goToWave(waveIndex + 1);
    }

    public void goToWave(int waveToGo) {
        // Indices from 0 to waveCount-1 advance the wave; anything else starts the puzzle. With
        // waveCount 3, goToWave(3) calls startPuzzle.
        if (waveToGo < waveCount) {
            waveIndex = waveToGo;

            if (isFinalWave() || finishing) {
                String enterAnimStr = "stage1_puzzle" + waveIndex + "_enter";
                enterAnim = GameUtils.getAnimId(enterAnimStr);
                animation.setAnimation(enterAnim, false, 1);
            } else {
                // Each table receives this instance to set up the ordinary-wave case.
                for (CafeTable cafeTable : (ArrayList<CafeTable>) CafeTable.allTables.list)
                    cafeTable.applySpecialWave(this);
            }
            // Analytics failures are printed and swallowed, so they never break the wave
            // transition.
            sendWaveComplete(waveToGo);
        } else {
            startPuzzle();
        }
    }

    /**
     * Replays the puzzle enter animation for the current waveIndex.
     */
    @Override
    public void onEvent(Object arg) {
        String enterAnimStr = "stage1_puzzle" + waveIndex + "_enter";
        enterAnim = GameUtils.getAnimId(enterAnimStr);
        animation.setAnimation(enterAnim, false, 1);
    }

    /**
     * True while either a wave enter or the win enter animation is current.
     */
    public boolean isAnimatingEnter() {
        return animation.currentAnimId == enterAnim || animation.currentAnimId == winEnterAnim;
    }

    public final void sendWaveComplete(int newWave) {
        try {
            ObjectMap map = new ObjectMap();
            map.put("waveNumber", newWave);
            Analytics.sendEvent("waveComplete", map, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void animationEvent(int animationStateIndex, float trackTime, String eventName) {
        // Event 207 enables the reward text drawn by drawOverlay.
        if (animationStateIndex == 207) {
            rewardReady = true;
            return;
        }

        if (animationStateIndex == 201) {
            GameplayScreen.getInstance().getCurrentDialog().dismiss();
            return;
        }

        int eventId = animationStateIndex;

        // For the final wave, only events 207 and 201 have an effect; all later ids are ignored.
        if (isFinalWave()) return;

        if (eventId == 200) {
            Player.spawnSideConfetti();
        } else if (eventId == 619) {
           GameFlow.showAdThenScreen("specialWave");
           GameFlow.playLevelMusic();
        }
    }

    @Override
    public void animationStateComplete(int animationStateIndex) {

        // Once the win enter completes, the win idle loops and the level is exited.
        if (animationStateIndex == winEnterAnim) {
            animation.setAnimation(winIdleAnim, false, -1);
            GameFlow.getController().exitLevel();
            return;
        }

        if (animationStateIndex == enterAnim) {
            // Example: waveIndex 1, waveCount 4 and a bar duration of 2 give progress 0.5.
            progress = waveIndex / (float) waveCount * barWidth;

            if (waveIndex == waveCount) {
                /** Final Wave completed */
                animation.setAnimation(winEnterAnim, false, 1);
            } else if (isFinalWave()) {
                /** Final Wave is bossTable*/
                animation.setAnimation(idleAnim, true, -1);
                // When the timer fires, update opens the wave screen for the boss table.
                delay.restart();
            } else if (finishing || waveIndex < 1 || waveIndex >= waveCount) {
                // Finishing or out-of-range waves only return to idle, without spawning tables.
                animation.setAnimation(idleAnim, true, -1);
            } else {  /** Spawn Tables for Current Wave */
                animation.setAnimation(idleAnim, true, -1);

                // The formation name is taken from the objective's formation for this wave index.
                String formationName = "specialFormation" + LevelObjectives.getObjectiveForLevel(LevelManager.getCurrentLevel().getId()).formations[waveIndex];

                // Resetting the pose and updating once places the formation's bones before they
                // are filtered into table positions.
                GameFlow.skeletonActor.spine.setToSetupPose();
                GameFlow.skeletonActor.setAnimation(formationName, true);
                GameFlow.skeletonActor.update();

                // The level is cleared before the new tables are placed.
                GameplayScreen.getInstance().levelManager.clearLevel();

                ArrayList<Bone> bones = (ArrayList<Bone>) GameFlow.filterSkeletonBones(GameFlow.skeletonActor).list;

                for (Bone b : bones) {
                    //create a table
                    GameObject t = new CafeTable(b, GameFlow.skeletonActor, GameFlow.placedBones, false, true);
                    t.createdAllObjects();
                    EntityFactory.addEntity(MapLoader.getInstance(), t, "cafeTable");
                    // Because of its static guard, spawn creates an overlay only on its first
                    // call; BonusEffects.start runs once for each table placed.
                    if (GameFlow.spawner.isBonusLevel()) {
                        BossLights.spawn(true);
                        BonusEffects.start();
                    }
                }

                // Setting formationSpawned makes update begin polling the tables for busy ones.
                delay.restart();
                formationSpawned = true;
            }
        }
    }
}
