/*
 * Runs the boss-level warning and bonus-stage flow on top of the gameplay screen. Each update2
 * call runs setupWaveState. That picks the plain or multi-wave warning animation for the panel,
 * pauses the wave and hands a facing listener to the active level. When either warning animation
 * completes, attachBossHandlers gives each table in CafeTable.allTables a callback and sends the
 * "boss" wave start event. A table firing that callback starts the bonus stage, which adds the
 * boss table, spawns a customer, resumes the wave and queues music. Rendering draws the level,
 * then the overlays, then the panel unless waveCompleted is set.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.platform.Renderer;
import app.entities.PathEntity;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import tutorial.Callback;
import tutorial.CafeTable;
import tutorial.CookingStation;
import tutorial.Customer;
import tutorial.Dustbin;
import tutorial.LevelObjectives;
import tutorial.SpecialWave;
import tutorial.WaveSpawner;
import utils.GameUtils;
import utils.ObjectMap;

import java.util.ArrayList;

public class BossLevelScreen extends GameScreen {

    /**
     * Skeleton renderer for the warning panel. start rewinds it, and renderOverlay draws it only
     * while waveCompleted is false.
     */
    public Renderer warningPanel;

    /**
     * Animation ids are looked up once, when the class loads. animationStateCompleteOfSkeleton
     * compares the completed track index against both of them.
     */
    public static int bossWarningMultiWaveId = GameUtils.getAnimationId( "bossWarning_multiWave");
    public static int bossWarningId = GameUtils.getAnimationId( "bossWarning");

    /**
     * Last wave index as text, set by setupWaveState. When it is non-null it selects the
     * multi-wave warning and fills the panel's waveCount attachment in start. Nothing here clears
     * it, so a value from an earlier call persists.
     */
    public String currentWave;
    /**
     * storyCompleted records whether the current level is a special-wave level and gates
     * animationEventOfSkeleton. waveCompleted suppresses the panel in renderOverlay.
     */
    public boolean waveCompleted, storyCompleted;

    public BossLevelScreen(int id, ScreenManager controller, String warningText) {
        super(id, controller, warningText);
        GameAssets.initObjectivePanel();
        warningPanel = new Renderer(this, GameAssets.objectivePanelSkeleton);  // Initialize warning panel renderer
        // Centres the panel on screen. The objective panel skeleton must be initialised first,
        // which the line before does.
        warningPanel.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }

    @Override
    public void load() {

    }

    /**
     * The customer is placed at Customer.playerBone before it is registered under "bossCustomer".
     * GameFlow is paused last; createCafeTable resumes the wave right after calling this.
     */
    public static void spawnCustomer() {
        Customer customer = new Customer(80.0F, true, false);
        customer.createdAllObjects();
        customer.createdAllObjects2();
        customer.createOrder(new ObjectMap());
        customer.position.set(Customer.playerBone);
        GameCanvas.addObject( MapLoader.getInstance(), customer, "bossCustomer");
        GameFlow.setPaused( true);
    }

    @Override
    public void start() {
        // Refreshes the session and rewinds the panel before each showing. The wave attachment is
        // set only when setupWaveState has already stored a wave index.
        GameFlow.refreshSession();
        warningPanel.reset();
        if (currentWave != null) {
            warningPanel.skeleton.setAttachment("waveCount", "waveComplete/wave/" + currentWave);  // Set wave number text
        }
    }

    @Override
    public void onMessage(String data) {
    }

    @Override
    public void onCommand(int command, int data, String[] args) {
    }

    /**
     * Adds a cafe table at the "bossTable" bone of GameFlow's skeleton actor. It then spawns the
     * boss customer, which pauses GameFlow, and finally resumes the wave.
     */
    public final void createCafeTable() {
        Bone bossTable = GameFlow.skeletonActor.g.findBone("bossTable");
        GameObject ct = new CafeTable(bossTable, GameFlow.skeletonActor, GameFlow.placedBones, true, false);
        ct.createdAllObjects();
        GameCanvas.addObject( MapLoader.getInstance(), ct, "cafeTable");
        spawnCustomer();
        GameFlow.resumeWave();
    }

    /**
     * Returns a placeholder object whose only behaviour is to react to event 622 by setting the
     * active level's facing to 1. setupWaveState passes it to the level's D0 call.
     */
    public final GameObject createFacingListener() {
        return new GameObject() {

            @Override
            public void update() {
            }

            @Override
            public void delayedUpdate() {
            }

            @Override
            public void resetEntity() {
            }

            @Override
            public void onExternalEvent(int eventId, GameObject sender) {
                if (eventId == 622) {
                    GameFlow.getActiveLevel().setFacing( 1);
                }
            }

            @Override
            public void animationEvent(int trackIndex, float event, String eventName) {
            }

            @Override
            public void animationStateComplete(int trackIndex) {
            }

            @Override
            public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraAdjustment) {
            }
        };
    }

    /**
     * Each call returns a new callback that ignores its event data and starts the bonus stage.
     * Every table that fires its callback therefore triggers another bonus stage.
     */
    public final Callback createWaveEndHandler() {
        return new Callback() {
            @Override
            public void onEvent(Object eventData) {
                startBonusStage();
            }
        };
    }

    public void startBonusStage() {
        createCafeTable();
        MusicManager.queueTrack(1.0f, "audio/music/bonusMusic1.ogg", -1);
    }

    public void endBossLevel() {
        PathEntity.activeInstance.updateCellStates();
    }

    /**
     * Each table gets its own wave-end callback before the "boss" wave start event is sent, so the
     * handlers are in place when the wave begins.
     */
    public final void attachBossHandlers() {
        for (CafeTable ct : (ArrayList<CafeTable>) CafeTable.allTables.a) {
            ct.setListener(createWaveEndHandler());
        }
        WaveSpawner.sendWaveStartEvent("boss");
    }

    public final void setupWaveState() {
        // The assignment inside the condition stores the special-wave check in storyCompleted, so
        // both branches leave it set.
        if (storyCompleted = LevelObjectives.isSpecialWaveLevel(LevelInfo.getCurrentLevel().getLevelId())) {
            waveCompleted = true;
            warningPanel.enabled = false;
            int objectiveCount = LevelObjectives.getObjectiveForLevel(LevelInfo.getCurrentLevel().getLevelId()).formations.length;
            // Passes the last objective index; for example, three formations give 2.
            GameplayScreen.getInstance().levelManager.z.F(objectiveCount - 1);
        } else {
            waveCompleted = false;
            warningPanel.enabled = true;
            if (GameFlow.spawner.s != null) {
                // Stores the last wave index as text; for example, an array of length 4 gives "3".
                // If s is null, currentWave keeps its earlier value.
                currentWave = "" + (GameFlow.spawner.s.length - 1);
            }
        }
        // A stored wave index selects the multi-wave warning; otherwise the plain warning is used.
        if (currentWave != null) {
            warningPanel.setAnimation(bossWarningMultiWaveId, 1);
        } else {
            warningPanel.setAnimation(bossWarningId, 1);
        }
        // The wave stays paused while the warning plays. The wave-end handlers are attached only
        // once the warning animation completes.
        GameFlow.pauseWave();
        Bone playerBone = Dustbin.getInstance().playerBone;
        // Uses the world position of the Dustbin's player bone. The remaining arguments are passed
        // as they stand.
        GameFlow.getActiveLevel().D0(playerBone.getWorldX(), playerBone.getWorldY(), createFacingListener(), false, -999.0F, -999.0F);
    }

    @Override
    public void update2() {
        // Each call reruns setupWaveState in full, including the animation choice and the wave
        // pause.
        setupWaveState();
    }

    @Override
    public void unload() {

    }

    @Override
    public void onKey(int key) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int event) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float event, String eventName) {
        // Track 619 leads to the ad and screen switch only on levels that are not special-wave
        // levels.
        if (!storyCompleted) {
            if (trackIndex == 619) {
                GameFlow.showAdThenScreen(screenName);
            }
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Either warning variant finishing attaches the handlers and calls setScreen(null) on the
        // controller.
        if (trackIndex == bossWarningId || trackIndex == bossWarningMultiWaveId) {
            attachBossHandlers();
            controller.setScreen(null);
        }
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        GameFlow.drawLevel(polygonSpriteBatch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch ps) {
        // The cooking station and special-wave overlays are drawn when their instances exist, and
        // before the panel so the panel lies on top.
        CookingStation ov = CookingStation.getInstance();
        if (ov != null) {
            ov.renderAll(ps);
        }
        SpecialWave bgi = SpecialWave.getInstance();
        if (bgi != null) {
            bgi.drawOverlay(ps);
        }
        // On special-wave levels the panel is skipped, but the overlays above still draw.
        if (waveCompleted) {
            return;
        }
        Renderer.paint( ps, warningPanel.skeleton);
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {

    }

    @Override
    public void onTouchDrag(int x, int y, int pointer) {

    }
}
