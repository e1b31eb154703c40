/*
 * Plays a one-shot coin burst animation at a point. spawn adds it to the map entity list, update
 * scales and advances the skeleton each frame, and completing the animation marks it for removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CoinBurst extends GameObject {
    public static String[] animationNames = new String[]{"coinBurst"};

    public CoinBurst(float x, float y) {
        super(1);
        position.set(x, y);
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
        // The animation name is picked at random from animationNames and played once.
        animation.setAnimation(PlatformService.stringToId(animationNames[PlatformService.getRandom(animationNames.length)]), false, 1);
    }

    public static CoinBurst spawn(float x, float y) {
        CoinBurst p = new CoinBurst(x, y);
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), p, null);
        return p;
    }

    @Override
    public void animationEvent(int trackIndex, float value, String name) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Completion of any track removes the burst.
        setRemove(true);
    }

    @Override
    public void delayedUpdate() {

    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public boolean shouldUpdateObject(Rect screenRect) {
        // Always updated, even off screen, so the animation can finish and trigger removal.
        return true;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Scale 0.2 is set on the root bone on each update, since paint draws the skeleton
        // directly.
        setScale(0.2f);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());

        animation.update();
    }

}
