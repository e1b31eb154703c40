/*
 * Plays a one-shot coin burst animation at a fixed point and then removes itself. create builds
 * the effect and registers it through EntityFactory with the map loader's instance. The
 * constructor picks a name from animationNames and plays it without looping. Each update rescales
 * the skeleton and ticks the animation until the completion callback flags removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.platform.Renderer;
import util.GameUtils;

public class CoinBurstEffect extends Entity {
    public static String animationNames[] = {"coinBurst"};

    public CoinBurstEffect(float x, float y) {
        super(1);
        position.set(x, y);
        animation = new SpineAnimation(this, GameAssets.powerUpSkeleton);
        int randomAnimation = GameUtils.randomInt(animationNames.length);
        animation.setAnimation(GameUtils.getId(animationNames[randomAnimation]), false, 1);
    }

    public static CoinBurstEffect create(float x, float y) {
        CoinBurstEffect effect = new CoinBurstEffect(x, y);
        EntityFactory.addEntity(MapLoader.getInstance(), effect, null);
        return effect;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateId) {
        // Any completed state flags removal, since the constructor sets only a single non-looping
        // animation.
        setRemove(true);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        Renderer.drawSkeleton(spriteBatch, animation.skeletonAnimation.skeleton, point);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean shouldUpdateObject(GameRect gameRect) {
        // Always true, so the effect keeps ticking off-screen and still reaches completion and
        // removal.
        return true;
    }

    @Override
    public void update() {
        setScale(0.2f);
        animation.skeletonAnimation.skeleton.getRootBone().setScale(getScaleX());
        animation.tick();
    }
}
