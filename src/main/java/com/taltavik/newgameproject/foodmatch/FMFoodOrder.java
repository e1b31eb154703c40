/*
 * One food item inside a customer's order bubble, drawn with its food and icon and a collision
 * shape built from its Spine skeleton. Its size is the food's price multiplier times the world
 * scale of its parent bone. Serving runs as a chain. attachToCard spawns a tick VFX at the card,
 * whose completion (or absence) calls finishOrder. notifyCard then flies the card onto this order,
 * with this order as arrival listener. On arrival, onComplete removes the card and plays the tick
 * animation, and the tick's completion marks the order served and logs it.
 */
package com.taltavik.newgameproject.foodmatch;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.cafe.IGeneralListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class FMFoodOrder extends GameObject implements IGeneralListener {

    public static final int idleAnimId = PlatformService.getAnimId("food_idle");
    public static final int tickAnimId = PlatformService.getAnimId("tick");

    public FMFoodCard card;

    public final String foodName;
    public final float scale;

    public boolean served;

    public FoodMatchVFX tickVfx;
    public boolean ticked;

    public FMFoodOrder(String foodName, SkeletonResources skeletonResource) {
        super(-1);
        this.foodName = foodName;
        // The multiplier is fixed at construction; update multiplies it by the parent bone's world
        // scale each frame.
        this.scale = ScreenFoodMatch.instance.restaurantInfo.getPriceMultiplier(foodName);
        this.animation = new SkeletonAnimation(this, skeletonResource);

        this.animation.spineSkeleton.skeleton.setAttachment("food", foodName);

        String[] parts = foodName.split("_");
        // The icon name is the food name up to its first underscore.
        this.animation.spineSkeleton.skeleton.setAttachment("icon2",parts[0]);

        this.animation.setAnimation(idleAnimId, true, -1);
        this.animation.update();


        // The collision shape is built after the first update, so it starts from the posed
        // skeleton.
        this.collision = new CollisionSpine(this.animation.spineSkeleton.skeleton);
        collision.update();
    }

    public final void logServed() {
        try {
            DictionaryKeyValue params =
                    new DictionaryKeyValue();
            params.put("food", foodName);
            AnalyticsManager.logEvent("FOOD_SERVED", params, false);
        }catch (Exception e){
            if(Game.isVerboseLogging){
                e.printStackTrace();
            }
        }
    }

    public void playTick() {
        this.animation.setAnimation(tickAnimId, true, 1);
        ticked = true;
    }

    public final IGeneralListener createTickListener() {
       return new  IGeneralListener() {
            @Override
            public void onComplete(Object response) {
                // Runs when the tick VFX finishes and sends the card flying to this order.
                finishOrder(FMFoodOrder.this);
            }
        };

    }


    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int id) {
        if (id == tickAnimId) {
            // served only turns true after the tick animation finishes, well after the card was
            // attached.
            this.served = true;

            logServed();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }

    /**
     * paint draws nothing. Drawing goes through paintOrder, which also paints the collision shape
     * and records the food name.
     */
    public void paintOrder(PolygonSpriteBatch polygonSpriteBatch){
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, animation.spineSkeleton.skeleton);
        this.collision.paint(polygonSpriteBatch, Point.ZERO);
        RIGamePlayRecorder.recordText(foodName, position.x, position.y, 2.0f, 6);

    }

    @Override
    public void update() {
        if (parentBone != null) {
            this.position.setFromBone(parentBone);
            float parentScale = parentBone.getWorldScaleX();
            // Example: a parent world scale of 0.8 and a multiplier of 1.5 give a scale of 1.2.
            setScale(parentScale * scale);
         } else {
            setScale(scale);

        }
        this.animation.spineSkeleton.skeleton.getRootBone().setScale(this.getScaleX());
        this.animation.update();
        // The collision is refreshed after the animation so it matches this frame's pose.
        this.collision.update();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    public void removeOrder() {
        setRemove(true);
    }

    public void attachToCard(FMFoodCard card) {
        // ticked is set as soon as a card is attached, before any VFX or animation runs.
        ticked = true;
        this.card = card;
        tickVfx = FoodMatchVFX.createVFX(FoodMatchVFX.ORDER_TICK_VFX, card.position.x, card.position.y, this);
        if(tickVfx != null){
            tickVfx.setDrawOrder(510);
            tickVfx.setOnCompleteListener(createTickListener());
        } else {
            // No VFX was created, so the card is sent straight away.
            finishOrder(this);
        }

    }

    public final void notifyCard() {

        // update set this root scale from the order's own scale, so the card lands at the order's
        // size.
        float cardScale = this.animation.spineSkeleton.skeleton.getRootBone().getWorldScaleX();

        card.moveTo(this.position.x, this.position.y, cardScale,  this);
        card.onServed();

    }

    public static void finishOrder(FMFoodOrder fmFoodOrder) {
        fmFoodOrder.notifyCard();
    }

    @Override
    public void onComplete(Object response) {
        // The card calls this once it reaches the order. The card is removed and its reference
        // cleared, then the tick animation plays.
        card.setRemove(true);
        card = null;
        animation.setAnimation(tickAnimId, true, 1);
    }

    @Override
    public void onVFXComplete(VFX vfx, int id) {
        super.onVFXComplete(vfx, id);
    }
    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraPos) {
        super.paintDebug(g, cameraPos);

        Bitmap.drawTextCentered(g, "" + foodName, position.x, position.y, Point.ZERO);
    }
}
