/*
 * A coin-stack entity that appears at a point with a coin count set by the level type, plays one
 * of four stack animations chosen at random and then pays its coins out over time. An animation
 * event on track 16 starts the pickup timer, and each timer tick in update spawns one Coin until
 * the count reaches zero. The stack then stops its timer and marks itself for removal.
 * collectCoins awards score and sets the fill ratio that every spawned coin receives.
 */
package com.taltavik.newgameproject;
import com.taltavik.debug.DebugConfig;

import com.taltavik.newgameproject.liveevents.LiveEventsSystem;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.platform.PlatformService;

public class CoinStack extends GameEntity {
    public static String[] coinStackNames = {"coinStack1", "coinStack2", "coinStack3", "coinStack4"};
    public int coinsEarned;
    public int coinsRemaining;
    public Timer pickupTimer;
    public float fillRatio;

    public CoinStack(float x,float y, int coins,boolean isX2Active) {
        super(359);
        position.set(x,y);
        this.coinsRemaining = coins;
        SoundManager.playSoundEffect(111, false);
        // The tick interval follows the same level checks as the coin count in create, so a bonus
        // level pays out twelve coins at 0.05 per tick.
        float interval = LevelObjectivesInfo.isBonusLevel() ? 0.05f : Game.isNewArtForLevel()? 0.08f : 0.04f;
        pickupTimer = new Timer(interval);
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
        int randomIndex = PlatformService.randomInt(coinStackNames.length);
        animation.setAnimation(PlatformService.getAnimationId(coinStackNames[randomIndex]),false,1);
        // Show the x2 marker on the stack
        if(isX2Active)
            animation.spineSkeleton.skeleton.setAttachment("x2","x2");
        DebugConfig.logMessage("coins "+coins, 2500);
        baseDrawOrder = 100;
    }

    public static CoinStack create(float x, float y, boolean isx2Active) {
        // Bonus levels are checked before the new-art check, giving 12, then 6, then 4 coins.
        int coins = LevelObjectivesInfo.isBonusLevel() ? 12 : (Game.isNewArtForLevel()? 6 : 4);
        CoinStack stack = new CoinStack(x , y,coins,isx2Active);
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), stack, null);
        return stack;
    }

    public void collectCoins(int numCoins) {
        this.coinsEarned = numCoins;
        // The cast avoids integer division, so collecting 3 coins with 6 remaining gives a ratio
        // of 0.5 rather than 0.
        fillRatio = (float)coinsEarned/coinsRemaining;
        ScoreManager.addBonusScore(coinsEarned);
        LiveEventsSystem.notifyActiveEvents("earnCoins", numCoins);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // Until an event on this track arrives, the timer does not run and update spawns no coins.
        if(trackIndex == 16) {
            pickupTimer.startWithReset(true);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
            // The skeleton is drawn only when level objectives are not enabled for the current
            // level.
            if(LevelObjectivesInfo.isEnabledForCurrentLevel())
                return;
            SpineSkeleton.drawSkeleton(polygonSpriteBatch,animation.spineSkeleton.skeleton,point);

    }

    @Override
    public void update() {
        // Release one coin pickup per timer tick until the stack is empty
        if (pickupTimer.tickFrame()) {
            coinsRemaining--;
            Coin.spawn(position.x,position.y,fillRatio);
            // Once the count reaches zero, the timer stops and the entity is marked for removal,
            // so no further coins are spawned.
            if (coinsRemaining == 0) {
                pickupTimer.stop();
                setRemove(true);
            }
        }
        // The scale is reset to 0.2 on every frame and copied to the root bone before the
        // animation advances.
        setScale(0.2f);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
        animation.update();
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }
}
