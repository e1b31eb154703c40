/*
 * Drives one on-screen power-up button: a Spine skeleton with idle, lock and selected looping
 * animations, a collision shape for touches, and a scale pulse. Each frame the caller runs update,
 * then draw, drawCount and drawTimer with the current stock count. The power-up's running state
 * comes from the player's timer for abilityName, so setAbility must be called before any method
 * that reads that timer. Stock counts live in the shared PowerUp.powerUpCounts map, which
 * consumeAbility decrements and also saves to Storage.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class PowerUpButtons implements AnimationEventListener, AdEventListener {
    /**
     * Animation ids shared by all buttons, looked up once when the class loads.
     */
    public static int idleAbilityId, lockAbilityId, selectedAbilityId;
    public SpineSkeleton skeleton;
    public Bone timeBone;
    public CollisionSpine collision;
    public final Timer getTimer() {
        return GamePlayInfo.getPlayer().getPowerUpTimer(abilityName);
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }
    public boolean isIdle;
    public String abilityName;
    /**
     * Returns false while the power-up's timer runs; otherwise true only when count is zero. Both
     * count checks give the same answer, so the level test does not change the result.
     */
    public boolean canUse(int count) {
        if (isActive()) return false;
        if (count == 0 && LevelInfo.getCurrentLevel().getLevelNumber() >= PowerUp.spawnWaitTicks) return true;
        return count == 0;
    }
    public void consumeAbility() {
        // A missing map entry counts as zero, and the decrement is clamped, so the stored count
        // never goes below zero (1 becomes 0, and 0 stays 0).
        Integer currentCount = (Integer) PowerUp.powerUpCounts.get(abilityName);
        currentCount = currentCount != null ? currentCount : 0;
        currentCount--;
        if (currentCount < 0) currentCount = 0;
        PowerUp.powerUpCounts.put(abilityName, currentCount);
        // The count is saved as text under "powerUp_" plus the ability name, so it outlasts the
        // session.
        Storage.saveString("powerUp_" + abilityName, currentCount + "");
        SoundManager.setLooping(230, false);
        // The button switches to the selected animation before the power-up starts.
        select();
        PowerUp.activatePowerUp(abilityName);
    }
    public boolean isTouched(float x, float y) {
        String boxName = collision.getCollidingBoxName(x, y);
        Integer count;
        // A null map or a missing entry both count as zero stock.
        count = PowerUp.powerUpCounts != null ? (Integer) PowerUp.powerUpCounts.get(abilityName) : Integer.valueOf(0);
        if (count == null) count = 0;
        // An empty box name means the point hit no collision box, so a touch needs both a hit and
        // stock above zero.
        return count > 0 && !(boxName.equals(""));
    }
    public boolean isActive() {
        return getTimer().isRunning();
    }
    public void reset() {
        swingPhase = 0;
        swingAngle = 0;
        setIdle();
    }

    /**
     * Draws nothing when canUse is true, that is, with no stock and no running timer. Otherwise it
     * draws the skeleton, records the ability name centred under the skeleton position, and paints
     * the collision boxes.
     */
    public void draw(PolygonSpriteBatch polygonSpriteBatch, int count) {
        tint.set(Color.WHITE);
        // fully transparent while locked, or idle with nothing left
        if ((skeleton.currentAnimation == idleAbilityId  && count == 0)|| skeleton.currentAnimation == lockAbilityId) {
            tint.a *= 0;
        }
        if (canUse(count)) {
            return;
        }
        skeleton.skeleton.setColor(this.tint);
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        float x = skeleton.skeleton.getX() - Bitmap.getTextWidth(abilityName) / 2f;
        float y = skeleton.skeleton.getY();
        RIGamePlayRecorder.recordText(abilityName, x, y, 1.5f, 6);
        collision.paint(polygonSpriteBatch, Point.ZERO);
    }
    public void drawTimer(PolygonSpriteBatch polygonSpriteBatch, GameFont font) {
        Timer timer = getTimer();

        if (!timer.isRunning()) return;

        // Seconds left are the duration minus whole elapsed seconds; for example, a 10-second
        // timer after 3.4 seconds shows 7.
        int time = (int) (timer.getDurationSeconds() - timer.getWholeSeconds());
        float x = timeBone.getWorldX();
        float y = timeBone.getWorldY();
        font.drawCenteredScaled(polygonSpriteBatch, time + "", x, y, timeBone.getWorldScaleX() * 1.5f);
    }

    public void drawCount(PolygonSpriteBatch polygonSpriteBatch, GameFont font, int count) {
        if (skeleton.currentAnimation == lockAbilityId) return;
        if (canUse(count)) return;
        Timer timer = getTimer();
        if (count != 0) {
            String text = count + "";
            float x = skeleton.skeleton.getRootBone().getWorldX() - 20;
            float y = skeleton.skeleton.getRootBone().getWorldY() - 30;
            // The count is centred at 1.1 scale on a point 20 left of and 30 below the root bone.
            // Its alpha is 0 while the timer runs, which hides it during activation.
            font.drawColored(text, polygonSpriteBatch, x - ((font.getWidth(text) * 1.1f) / 2), y - ((font.getHeight() * 1.1f) / 2), 255, 255, 255, timer.isRunning() ? 0 : 255, 1.1f);
        }

    }

    public PowerUpButtons(SkeletonResources skeletonResources) {
        skeleton = new SpineSkeleton(this, skeletonResources);
        // Without an "activeTime" bone, the timer text falls back to the root bone's position and
        // scale.
        timeBone = skeleton.skeleton.findBone("activeTime");
        if(timeBone == null){
            timeBone = skeleton.skeleton.getRootBone();
        }
        collision = new CollisionSpine(skeleton.skeleton);
        position = new Point();
        baseScale = 1;
        swingAngle = 0;
        swingPhase = 0;
        returning = false;
        tint = new Color();
        amplitude = 1;
    }

    static {
        idleAbilityId = PlatformService.getAnimationId("idleAbilities");
        lockAbilityId = PlatformService.getAnimationId("lockAbilities");
        selectedAbilityId = PlatformService.getAnimationId("selectedAbilities");
    }

    public float baseScale;
    /**
     * The active pulse adds up to 0.1 to the scale and moves 1 degree per update. The return swing
     * adds up to 0.5 and moves 10 degrees per update.
     */
    public float activeSwing = 0.1f;
    public float activeSpeed = 1;
    public float fadeSwing = 0.5f;
    public float fadeSpeed = 10;
    public boolean returning;
    public float amplitude;
    public float swingAngle, swingPhase;
    public Point position;
    public Color tint;

    public void beginReturn() {
        returning = true;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClosed() {
    }
    public void setAbility(String name, float posX, float posY) {
        abilityName = name;
        skeleton.skeleton.setAttachment("abilities", abilityName);
        position.set(posX, posY);
    }
    public void lock() {
        skeleton.setAnimationLoop(lockAbilityId, true);
        isIdle = false;
    }
    public void setIdle() {
        skeleton.setAnimationLoop(idleAbilityId, true);
        isIdle = true;
    }
    public void select() {
        skeleton.setAnimationLoop(selectedAbilityId, true);
    }

    /**
     * The final scale is baseScale + amplitude × swingAngle. At the peak of an active pulse this
     * is 1 + 0.1 × 1 = 1.1. If both branches run in the same frame, the active values win.
     */
    public void update() {
        // one half swing after a return, continuous pulse while the power-up is active
        if (returning) {
            amplitude = fadeSwing;
            swingPhase += fadeSpeed;
            // Ten degrees per update past 180 takes 19 updates. The phase then returns to 0, so
            // the sine below gives 0 and the scale settles back to baseScale.
            if (swingPhase > 180) {
                swingPhase = 0;
                returning = false;
                swingAngle = 0;
            }
            swingAngle = Utility.sinDegrees(swingPhase);
        }
        if (getTimer().isRunning()) {
            amplitude = activeSwing;
            swingPhase += activeSpeed;
            if (swingPhase > 360) swingPhase = 0;
            // The absolute sine keeps the pulse at or above baseScale, giving one bump every 180
            // updates.
            swingAngle = Math.abs(Utility.sinDegrees(swingPhase));
        }
        skeleton.skeleton.getRootBone().setScale(baseScale + amplitude * swingAngle);
        skeleton.skeleton.setPosition(position.x, position.y);
        skeleton.update();
        collision.update();
    }
}
