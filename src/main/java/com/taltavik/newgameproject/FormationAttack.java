package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A group of map objects moved by one skeleton: the objects are its children (map attribute
 * "parent"), held on its bones. Once the formation comes on screen it plays its attack
 * animation (map attribute "animation", "attack" by default) and is removed when it ends. One
 * formation attacks at a time; the next waits until the running one is done.
 */
public class FormationAttack extends GameObject {
    public static FormationAttack attacking;
    public int attackAnim;
    public boolean started;

    public FormationAttack(SpawnerConfig info) {
        super(0, info);
        attackAnim = PlatformService.stringToId(info.attributes.get("animation", "attack"));
        if (info.attachedAnimationPath != null) {
            animation = new SkeletonAnimation(this, PolygonMap.getInstance().loadSkeleton(info.attachedAnimationPath, info.mapPath));
        } else {
            animation = new SkeletonAnimation(this, BitmapCacher.tableFormationSkeleton);
        }
    }

    public static void _initStatic() {
        attacking = null;
    }

    public static void resetStatic() {
        attacking = null;
    }

    @Override
    public void update() {
        if (!started && attacking == null && Utility.entityOverlapsRect(this, PolygonMap.paintRect)) {
            started = true;
            attacking = this;
            animation.setAnimation(attackAnim, false, 1);
        }
        animation.update();
    }

    @Override
    public void animationStateComplete(int animationId) {
        if (started && animationId == attackAnim) {
            if (attacking == this) {
                attacking = null;
            }
            setRemove(true);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
    }
}
