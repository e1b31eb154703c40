/*
 * Shows the boss-wave warning over gameplay and then hands off to the boss spawn. Showing the
 * screen runs setupWarning through onEnter. That step picks the plain boss or multi-wave
 * animation, or hides the panel and jumps the wave panel ahead when the level has a special
 * objective wave. It also pauses the objective timer and walks the player to the dust bin's bone.
 * When either warning animation completes, each table starts a delayed despawn whose listener
 * spawns the boss table and customer, resumes the objective timer and queues music, and the screen
 * is cleared.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.cafe.CustomerSpawner;
import com.taltavik.newgameproject.cafe.IGeneralListener;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.cafe.WaveEventPanel;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.ArrayList;

public class ScreenWarning extends Screen {
    public SpineSkeleton skeleton;

    public boolean hideSkeleton;
    public boolean hasObjectives;
    public String waveNumber;

    /**
     * Both ids are computed once at class load; animationStateCompleteOfSkeleton compares the
     * completed state against them to know that a warning ended.
     */
    public static int bossWarningAnimationId = PlatformService.convertStringToId("bossWarning");
    public static int multiWaveAnimationId = PlatformService.convertStringToId("bossWarning_multiWave");

    public ScreenWarning(int id, GameView parentView,String name_FolderPath) {
        super(id, parentView,name_FolderPath);

        // The objective panel must be loaded before its skeleton data is handed to SpineSkeleton
        // below; the skeleton is then centred on the screen.
        BitmapCacher.loadObjectivePanel();
        skeleton
                = new SpineSkeleton(this, BitmapCacher.objectivePanelSkeleton);
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight/2);
    }

    /**
     * Builds the boss customer by hand: both creation passes run before orders are made, here from
     * an empty dictionary. The customer is placed at the entrance bone before it joins the polygon
     * map under the "bossCustomer" tag, and the wave state is then marked as a customer wave.
     */
    public static void spawnBossCustomer() {
        CafeCustomer customer = new CafeCustomer(80, true, false);
        customer.createdAllObjects();
        customer.createdAllObjects2();
        customer.createOrders(new DictionaryKeyValue<>());
        customer.position.set(CafeCustomer.entranceBone.getWorldX(), CafeCustomer.entranceBone.getWorldY());

        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), customer, "bossCustomer");
        GamePlayInfo.setCustomerWaveState(true);
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        // The chef and the wave panel's debug info are drawn before the skeleton, so the warning
        // panel lies on top; hideSkeleton skips only the panel.
        CafeChef cafeChef = CafeChef.getInstance();
        if(cafeChef!=null) cafeChef.renderChef(batch);

        WaveEventPanel waveEventPanel = WaveEventPanel.getInstance();
        if(waveEventPanel!=null) waveEventPanel.drawDebugInfo(batch);

        if(hideSkeleton) return;
        SpineSkeleton.drawSkeleton(batch, skeleton.skeleton, Point.ZERO);
    }

    /** The warning animation runs while the screen is on top; its end starts the boss spawn. */
    @Override
    public void update() {
        skeleton.update();
    }

    @Override
    public void onKeyEvent(int keyCode, int action, int time) {

    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {

    }

    @Override
    public void onShow() {
        // onEnter runs setupWarning, so waveNumber and the chosen animation are set before the map
        // refresh and the skeleton update below.
        onEnter();
        GamePlayInfo.refreshMap();
        // The skeleton is updated once before the attachment swap; with waveNumber "3" the
        // waveCount slot gets the attachment "waveComplete/wave/3".
        skeleton.update();

        if(waveNumber!=null) {
            skeleton.skeleton.setAttachment("waveCount", "waveComplete/wave/" + waveNumber);
        }
    }

    @Override
    public void onEventEnded(String eventId) {

    }

    @Override
    public void onExternalCommand(int id, int objectID, String[] data) {

    }

    /**
     * Builds a boss table on the gameplay skeleton's "bossTable" bone and adds it to the polygon
     * map, then spawns the boss customer and resumes the objective timer that setupWarning paused.
     */
    public final void spawnBossTable() {
        Bone bone = GamePlayInfo.skeleton.skeleton.findBone("bossTable");
        GameEntity table = new CafeTable(bone, GamePlayInfo.skeleton, GamePlayInfo.visibleBones, true, false);
        table.createdAllObjects();
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), table, "cafeTable");
        spawnBossCustomer();
        GamePlayInfo.resumeObjectiveTimer();
    }

    /**
     * Passed to the player's addDestination in setupWarning. Of its callbacks only onExternalEvent
     * acts, setting the player's facing to 1 when the event id is 622; all others do nothing.
     */
    public final GameEntity createFacingEntity() {
        return new GameEntity() {
            @Override
            public void onExternalEvent(int eventId, GameEntity parent) {
                if (eventId == 622) GamePlayInfo.getPlayer().setFacing(1);
            }

            @Override
            public void animationEvent(int trackID, float transAmount, String event) {}

            @Override
            public void animationStateComplete(int state) {}

            @Override
            public void update() {}

            @Override
            public void resetEntity() {}

            @Override
            public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {}

            @Override
            public void delayedUpdate() {}
        };
    }

    /**
     * Each call returns a new listener; startBossSpawn hands one to every table's delayed despawn,
     * and each onComplete call runs onWarningComplete.
     */
    public final IGeneralListener createCompletionListener() {
        return new IGeneralListener() {
            @Override
            public void onComplete(Object data) {
                onWarningComplete();
            }
        };
    }

    /**
     * Spawns the boss table and customer, then queues the bonus music track.
     */
    public void onWarningComplete() {
        spawnBossTable();
        MusicManager.queueTrack(1, "audio/music/bonusMusic1.ogg", -1);
    }

    public void startMovingDecoration() {
        DecorationPolygonMoving.pathfindingInstance.updatePathGrid();
    }

    @Override
    public void deallocate() {

    }

    /**
     * Called from animationStateCompleteOfSkeleton, so the table despawns and the "boss" wave
     * start begin before the screen is removed. The cast expects allTables.items to hold an
     * ArrayList of CafeTable.
     */
    public final void startBossSpawn() {
        for (CafeTable table : (ArrayList<CafeTable>) CafeTable.allTables.items) {
            table.startDelayedDespawn(createCompletionListener());
        }
        CustomerSpawner.sendWaveStart("boss");
    }

    public final void setupWarning(){
        // hasObjectives comes from whether the current level has a special wave. In that mode the
        // panel is hidden and its events are turned off, and animationEventOfSkeleton also returns
        // early.
        hasObjectives = LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getLevelId());
        if (hasObjectives) {
            hideSkeleton = true;
            skeleton.eventsEnabled=false;

            // Jumps to the last formation: with 3 formations the panel goes to wave 2.
            int numWavesToSkip = LevelObjectivesInfo.getSpecialWaveCustomer(LevelInfo.getCurrentLevel().getLevelId()).formations.length-1;

            ViewGameplay2.getInstance().cafeStoryMap.waveEventPanel.goToWave(numWavesToSkip);
        } else {
            hideSkeleton = false;
            skeleton.eventsEnabled=true;

            // waveNumber is the last index of waveFoods as text, so 4 foods give "3"; if waveFoods
            // is null, waveNumber keeps its earlier value.
            if(GamePlayInfo.customerSpawner.waveFoods!=null) waveNumber = (GamePlayInfo.customerSpawner.waveFoods.length-1)+"";
        }

        // A non-null waveNumber picks the multi-wave animation, otherwise the boss warning plays;
        // either one completing starts the boss spawn.
        if(waveNumber!=null) skeleton.setAnimation(multiWaveAnimationId, 1);
        else skeleton.setAnimation(bossWarningAnimationId, 1);
        GamePlayInfo.pauseObjectiveTimer();

        // The player walks to the dust bin's follow bone, and the entity from createFacingEntity
        // is passed along with the move.
        Bone handBone = CafeDustBin.getInstance().followBone;
        GamePlayInfo.getPlayer().addDestination(handBone.getWorldX(), handBone.getWorldY(), createFacingEntity(), false, -999, -999);
    }

    @Override
    public void animationEventOfSkeleton(int trackID, float transAmount, String event) {
        // Skeleton events are ignored in objective mode; event track 619 calls showAdThenScreen
        // with this screen's screenName.
        if (hasObjectives) return;
        if(trackID==619) GamePlayInfo.showAdThenScreen(screenName);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackID, int state) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int state) {
        // Only the two warning animations trigger the spawn, and setScreen(null) then removes the
        // warning from the view.
        if(state==bossWarningAnimationId || state==multiWaveAnimationId) {
            startBossSpawn();
            gameView.setScreen(null);
        }
    }

    @Override
    public void onEnter() {
        setupWarning();
    }

    @Override
    public void onHide() {

    }

    public void onPause(int code) {

    }

    public void onResume(int code) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        // The polygon map is drawn in the overlay pass while this screen is shown.
        GamePlayInfo.drawPolygonMap(batch);
    }

}
