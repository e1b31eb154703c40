/*
 * Runs the cafe's dust bin. The last bin constructed becomes the static instance that isPointInBin
 * tests against, and a click sends the player to the bin's playerStandBone. Event 622 puts the
 * player into discarding, and event 633 makes a PlayerAssistant release its held order; both play
 * a random drop sound and the one-shot touch animation. Each update can pin the bin to followBone,
 * reapplies the object scale to the skeleton root, and refreshes animation and collision.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerAssistant;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class CafeDustBin extends GameObject {
    /**
     * Set in the constructor, so the last bin built replaces any earlier one.
     */
    public static CafeDustBin instance;

    public float scaleX, scaleY, offsetX, offsetY;
    public static final int touchAnimId = PlatformService.stringToId("touch");
    public static final int standAnimId = PlatformService.stringToId("dustbinStand");
    public int currentAnim;
    /**
     * When set, update moves the bin to this bone's world position every frame.
     */
    public Bone followBone;

    /**
     * Bone the player walks to when the bin is clicked.
     */
    public final Bone handBone;


    public CafeDustBin(SpawnerConfig e) {
        super(374, e);
        BitmapCacher.loadTableAndChairSkeletons();
        animation = new SkeletonAnimation(this, BitmapCacher.containersSkeleton);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        initScaleAndOffset();
        isClickable = true;
        String animToSet = e.attributes.get("animToSet");
        // Without an animToSet attribute, the bin shows the dustbin stand animation.
        if (animToSet != null) parseAnimToSet(animToSet);
        else {
            currentAnim = standAnimId;
            animation.setAnimation(currentAnim, false, -1);
        }
        CafeDustBin.instance = this;
        handBone = animation.spineSkeleton.skeleton.findBone("playerStandBone");

    }


    public final void initScaleAndOffset() {
        Point scaleTemp = new Point(2, 2);
        Point offsetTemp = new Point(0, -30);

        this.scaleX = scaleTemp.x;
        this.scaleY = scaleTemp.y;
        this.offsetX = offsetTemp.x;
        this.offsetY = offsetTemp.y;
    }

    public static CafeDustBin getInstance() {
        return instance;
    }

    /**
     * Needs an existing instance; the collision is refreshed first so the boundingbox area matches
     * the bin's current pose before the point test.
     */
    public static boolean isPointInBin(float x, float y) {
        CafeDustBin bin = getInstance();
        bin.collision.update();
        return bin.collision.spineAreas.findArea("boundingbox").contains(x, y);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        if (followBone != null) position.set(followBone.getWorldX(), followBone.getWorldY());
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX()); //Scaling Function
        animation.update();
        collision.update();
    }

    @Override
    public void animationEvent(int trackIndex, float value, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // After the one-shot touch animation, the bin goes back to currentAnim.
        if (trackIndex == touchAnimId) animation.setAnimation(currentAnim, false, -1);
    }

    @Override
    public void parseAnimToSet(String value) {
        // Accepts name*count, which passes count to setAnimation, or a bare name, which passes -1.
        if (value.contains("*")) {
            String[] animToSet = value.split("\\*");
            currentAnim = PlatformService.stringToId(animToSet[0]);
            animation.setAnimation(PlatformService.stringToId(animToSet[0]), true, Integer.parseInt(animToSet[1]));
        } else {
            currentAnim = PlatformService.stringToId(value);
            animation.setAnimation(currentAnim, true, -1);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraMoved) {
        SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraMoved);
        collision.paint(polyBatch, cameraMoved);
    }

    @Override
    public void onClick(float x, float y) {
        GamePlayInfo.getPlayer().addDestination(handBone.getWorldX(), handBone.getWorldY(), this, true, position.x, position.y);
    }

    @Override
    public void onExternalEvent(int id, GameEntity e) {
        super.onExternalEvent(id, e);
        if (id == 622) {
            GamePlayInfo.getPlayer().setDiscarding(true);
            playDropSound();
            animation.setAnimation(touchAnimId, false, 1);
        }else if(id==633) {
            PlayerAssistant pa = (PlayerAssistant) e;
            pa.releaseHeldOrder();
            playDropSound();
            animation.setAnimation(touchAnimId, false, 1);
        }
    }

    private void playDropSound() {
        // Cases 0 to 2 each play a different drop sound; any other value plays none.
        switch (PlatformService.getRandomInt(3)) {
            case 0:
                SoundManager.playSoundEffect(227, false);
                break;
            case 1:
                SoundManager.playSoundEffect(228, false);
                break;
            case 2:
                SoundManager.playSoundEffect(229, false);
                break;
        }
    }




    /**
     * Sends a foodThrow analytics event with the level name and food; any failure is caught and
     * printed only under verbose logging.
     */
    public static void logFoodThrow(String food) {
        try {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("level", LevelInfo.getCurrentLevel().getLevelName());
            data.put("food", food);
            AnalyticsManager.logEvent("foodThrow", data, false);
        }  catch (Exception e) { if (Game.isVerboseLogging) e.printStackTrace(); }
    }
}
