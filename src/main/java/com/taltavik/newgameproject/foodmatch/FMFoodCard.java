/*
 * A food card on the board that shows a food and its icon, and plays a spawn or enter animation
 * that leads into idle. moveTo sets a target; each frame, update closes a tenth of the remaining
 * distance and scale gap, and within 5 units it snaps to the target and calls the arrival
 * listener. Without a target, the scale is the food's price multiplier. onServed starts a short
 * timer that drops trail VFX while the card flies. A follow point, when set, raises the card from
 * draw order 500 to 550 and poses the skeleton at that point.
 */
package com.taltavik.newgameproject.foodmatch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.cafe.IGeneralListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FMFoodCard extends GameObject {

    public String foodName;

    public static final int spawnAnimId = PlatformService.getAnimId("food_spawn");
    public static final int enterAnimId = PlatformService.getAnimId("food_enter");
    public static final int idleAnimId = PlatformService.getAnimId("food_idle");
    public static final int deleteAnimId = PlatformService.getAnimId("food_delete");

    public Point target;
    public Point followPoint;

    public float targetScale;

    public IGeneralListener arrivalListener;

    public float baseScale;

    public Timer vfxTimer;

    public FMFoodCard(Point position, SkeletonResources skeletonResource) {
        super(-1);

        this.position.set(position);

        this.animation = new SkeletonAnimation(this, skeletonResource);

        // The food image stays hidden until enterWithFood or spawnWithFood names one.
        this.animation.spineSkeleton.skeleton.setAttachment("food", null);
        this.animation.update();
        setDrawOrder(500);

        // The timer fires every 0.02 once onServed starts it. update spawns one trail effect per
        // firing until arrival stops the timer.
        vfxTimer = new Timer(0.02f);
    }

    private void spawnTrailVfx() {
        int id = randomTrailId();

        GameEntity vfx = FoodMatchVFX.createVFX(
                id,
                position.x,
                position.y,
                null
        );

        if (vfx != null) {
            // The trail is drawn just above the card.
            vfx.setDrawOrder((int) (this.drawOrder + 1));
        }
    }

    public final int randomTrailId() {
        int rand = PlatformService.getRandom(1, 6); // 1..5

        if (rand == 1) return FoodMatchVFX.TRAIL_1;
        if (rand == 2) return FoodMatchVFX.TRAIL_2;
        if (rand == 3) return FoodMatchVFX.TRAIL_3;
        if (rand == 4) return FoodMatchVFX.TRAIL_4;
        if (rand == 5) return FoodMatchVFX.TRAIL_5;

        return VFX.PLAYER_FAST_RUN_1;
    }

    public final void paintFood(PolygonSpriteBatch polygonSpriteBatch){
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, animation.spineSkeleton.skeleton);
        RIGamePlayRecorder.recordText(foodName, position.x, position.y, 2.0f, 6);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int id) {
        if (id == enterAnimId || id == spawnAnimId) {
            playIdle();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        paintFood(polygonSpriteBatch);
    }

    public void playDelete(){
        animation.setAnimation(deleteAnimId, false, -1);
        // The icon is cleared as the delete animation starts.
        animation.spineSkeleton.skeleton.setAttachment("icon",null);

    }

    public void playIdle(){
        animation.setAnimation(idleAnimId, false, -1);
        // The icon name is the food name up to its first underscore, so "burger_2" gives "burger".
        String[] parts = foodName.split("_");
        animation.spineSkeleton.skeleton.setAttachment("icon",parts[0]);
    }

    /**
     * null restores the normal draw order. Otherwise the card is drawn at 550, and one Point
     * instance is reused across later calls.
     */
    public void setFollowPoint(Point point) {
        if (point == null) {
            setDrawOrder(500);
            followPoint = null;
        } else {
            if (followPoint == null) {
                followPoint = new Point();
            }
            setDrawOrder(550);

            followPoint.set(point);
        }
    }


    public void enterWithFood(String foodName) {
        // The resting scale is the food's price multiplier from the restaurant info; update
        // applies it whenever the card has no target.
        baseScale = ScreenFoodMatch.instance.restaurantInfo.getPriceMultiplier(foodName);
        this.foodName = foodName;
        animation.spineSkeleton.skeleton.setAttachment("food", foodName);
        animation.setAnimation(enterAnimId, false, 1);
        String[] parts = foodName.split("_");
        animation.spineSkeleton.skeleton.setAttachment("icon",parts[0]);
    }

    /**
     * Same as enterWithFood except for the animation; both end in idle through
     * animationStateComplete.
     */
    public void spawnWithFood(String foodName) {
        baseScale = ScreenFoodMatch.instance.restaurantInfo.getPriceMultiplier(foodName);
        this.foodName = foodName;
        animation.spineSkeleton.skeleton.setAttachment("food", foodName);
        animation.setAnimation(spawnAnimId, false, 1);
        String[] parts = foodName.split("_");
        animation.spineSkeleton.skeleton.setAttachment("icon",parts[0]);
    }

    /**
     * A new target overwrites any earlier one, along with its listener.
     */
    public void moveTo(float x, float y, float scale, IGeneralListener listener) {
        target = new Point(x, y);
        this.targetScale = scale;
        this.arrivalListener = listener;
    }

    public void onServed() {
        vfxTimer.start();
        spawnTrailVfx();
    }

    @Override
    public void update() {

        if (vfxTimer.tickFrame()) {
            spawnTrailVfx();
        }

        if (target != null) {
            // The card moves 10% of the remaining gap per frame, so from x 0 toward 100 it goes to
            // 10, 19, then 27.1. It slows down and only ends through the 5-unit snap below.
            position.x = Utility.lerp(position.x, target.x, 0.1f);
            position.y = Utility.lerp(position.y, target.y, 0.1f);

            float newScale = Utility.lerp(getScaleX(), targetScale, 0.10f);
            setScale(newScale);
            if (Utility.pointDistance(target, position) <= 5) {
                vfxTimer.stop();
                // The card snaps exactly onto the target, and the target is cleared before the
                // listener runs, so the listener may set a new one.
                position.set(target);
                target = null;

                if (arrivalListener != null) {
                    arrivalListener.onComplete(null);
                }
            }
        } else {
            setScale(baseScale);
        }
        // The root bone takes the current scale so the drawn skeleton matches it.
        this.animation.spineSkeleton.skeleton.getRootBone().setScale(this.getScaleX());


        // While following, the skeleton is posed at the follow point instead of at the card's own
        // position.
        if (this.followPoint != null) {
            ((SkeletonAnimation) this.animation).updateAt(
                    followPoint.x,
                    followPoint.y,
                    0);
        } else {
            animation.update();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void setDrawOrderAccToBottom() {

    }
    @Override
    public void resetEntity() {

    }
}
