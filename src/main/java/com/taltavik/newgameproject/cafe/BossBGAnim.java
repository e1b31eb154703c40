/*
 * A single background light animation for boss fights. spawn creates at most one, places it at the
 * camera position, draws it at order -6 and adds it to the map's entity list. The constructor
 * picks the mini-boss or boss light set from whether the current level has a special wave. The
 * set's enter clip plays first, and its completion moves to the matching idle clip. playExit
 * starts the exit clip, and that clip's completion flags the object for removal. onDestroy then
 * clears the singleton so another spawn can succeed.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class BossBGAnim extends GameObject {
    /**
     * Clip names are turned into ids once, and animationStateComplete compares incoming ids
     * against these constants.
     */
    public static final int miniBossLightsEnter = PlatformService.stringToId("miniBossLights_enter");
    public static final int miniBossLightsIdle = PlatformService.stringToId("miniBossLights_idle");
    public static final int miniBossLightsExit = PlatformService.stringToId("miniBossLights_exit");
    public static final int bossLightsEnter = PlatformService.stringToId("bossLights_enter");
    public static final int bossLightsIdle = PlatformService.stringToId("bossLights_idle");
    public static final int bossLightsExit = PlatformService.stringToId("bossLights_exit");
    public static BossBGAnim instance;
    public final boolean miniBoss;
    public final boolean objectivesMet;

    public BossBGAnim(boolean miniBoss) {
        super(-1);
        this.miniBoss = miniBoss;
        // This flag, not the miniBoss argument, decides which light set the enter and exit clips
        // come from.
        objectivesMet = LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getLevelId());
        position.set(CameraController.getX(), CameraController.getY());
        Animation skeletonAnimation = new SkeletonAnimation(this, BitmapCacher.bossLightSkeleton);
        animation = skeletonAnimation;
        if(objectivesMet)
            animation.setAnimation(miniBossLightsEnter, false, 1);
        else
            animation.setAnimation(bossLightsEnter, false, 1);
        // Recording the instance here is what makes later spawn calls return null until onDestroy
        // clears it.
        instance = this;
    }

    public static BossBGAnim spawn(boolean miniboss) {
        // Callers get null while lights already exist, so the result must be checked.
        if(instance != null) return null;
        BossBGAnim bgAnim = new BossBGAnim(miniboss);
        // Both the current and base draw order are set to -6 so the lights keep drawing behind the
        // usual game objects.
        bgAnim.drawOrder = -6;
        bgAnim.baseDrawOrder = -6;
        // Object setup is finished before the lights are added to the map's entity list.
        bgAnim.createdAllObjects();
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), bgAnim, null);
        return bgAnim;
    }

    /** Brings up the lights (unless they are up): the mini-boss set for true, the boss set for false. */
    public static void setActive(boolean miniBoss) {
        // The spawned object is discarded, so calling this again while the lights exist does
        // nothing.
        spawn(miniBoss);
    }

    public void playExit() {
        // The same objectivesMet test as in the constructor keeps the exit clip in the same set as
        // the enter clip.
        if(objectivesMet)
            animation.setAnimation(miniBossLightsExit, false, 1);
        else
            animation.setAnimation(bossLightsExit, false, 1);
    }

    @Override
    public void animationEvent(int trackIndex, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int id) {
        // Only enter and exit completions act; completion of an idle clip or any other id is
        // ignored.
        if(id == bossLightsEnter)
            animation.setAnimation(bossLightsIdle, false, -1);
        else if(id == miniBossLightsEnter)
            animation.setAnimation(miniBossLightsIdle, false, -1);
        else if(id == bossLightsExit || id == miniBossLightsExit)
            setRemove(true);
    }

    @Override
    public void onDestroy() {
        instance = null;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // The skeleton animation is advanced every frame, which drives the enter, idle and exit
        // chain.
        animation.update();
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Always returning true keeps the animation updating even when the object lies outside the
        // given rect, so its clips still finish and remove it.
        return true;
    }
}
