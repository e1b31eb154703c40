/*
 * Represents one food slot inside an order bubble: a skeleton with food and icon attachments, a
 * base scale from restaurantState.getScore, and collision boxes that OrderBubble.hitTest uses.
 * Serving runs in stages. serveFromFood sets served and starts a tick VFX at the flying food. When
 * the VFX completes, or at once if none was created, finishServe sends the FlyingFood to this
 * item's position and scale, passing this item as the arrival callback. On arrival, onEvent
 * removes the food and plays the tick animation. Its completion sets ticked and logs analytics,
 * and OrderBubble.allServed then sees it.
 */
package app.orders;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.foodmatch.FoodMatchVFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import app.collections.GameRecorder;
import app.entities.SkeletonLoader;
import collision.CollisionBoxFactory;
import collections.KeyValueMap;
import analytics.Analytics;
import tutorial.Callback;
import utils.GameUtils;

public class OrderItem extends Entity implements Callback {

    public static final int tickAnimId = GameUtils.getId("tick");
    public static final int idleAnimId = GameUtils.getId("food_idle");

    public final String foodName;
    public final float scale;
    /**
     * Set as soon as food is assigned or a tick starts; hitTest, hasUnservedFood, serveFood and
     * startTickAll skip items with it set.
     */
    public boolean served = false;
    /**
     * Holds the flying food only while it travels here; onEvent removes it and clears the field.
     */
    public FlyingFood flyingFood;
    public FoodMatchVFX vfx;
    /**
     * Set only when the tick animation completes; this is the flag OrderBubble.allServed waits
     * for.
     */
    public boolean ticked;

    public OrderItem(String foodName, SkeletonLoader foodSkeleton) {
        super(-1);


        this.foodName = foodName;

        // Base scale; update multiplies it by the parent bone's world scale each frame.
        this.scale = CafeMergeScreen.activeScreen.restaurantState.getScore(foodName);

        SpineAnimation spineAnimation = (SpineAnimation) (animation = new SpineAnimation(this, foodSkeleton));
        spineAnimation.spineSkeleton.skeleton.setAttachment("food", foodName);

        // The icon name is the part before the first underscore, e.g. "soup_3" gives "soup"; a
        // name with no underscore is used whole.
        String[] parts = foodName.split("_");

        spineAnimation.spineSkeleton.skeleton.setAttachment("icon2", parts[0]);

        spineAnimation.setAnimation(idleAnimId, true, -1);
        spineAnimation.update();

        // Collision boxes are built from the posed skeleton and refreshed each update, so hit
        // tests follow the item as it moves.
        collision = new CollisionBoxFactory(spineAnimation.spineSkeleton.skeleton);
        ((CollisionBoxFactory) collision).update();
    }

    @Override
    public void delayedUpdate() {
        // No delayed update logic for OrderItem
    }

    /**
     * Static bridge used by the anonymous callback from createCallback to reach finishServe.
     */
    public static void onTickComplete(OrderItem orderItem) {
        orderItem.finishServe();
    }

    /**
     * Any exception from building or sending the event is swallowed, so serving continues; the
     * trace is printed only when GameConfig.debug is set.
     */
    public final void reportServed() {
        try {
            KeyValueMap params = new KeyValueMap();
            params.put("food", foodName);
            Analytics.logEvent("FOOD_SERVED", params, false);
        } catch (Exception e) {
            if (GameConfig.debug) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void animationEvent(int event, float soundType, String boneName) {
        // No animation events for OrderItem
    }

    @Override
    public void animationStateComplete(int event) {
        if (event == tickAnimId) {
            ticked = true;
            reportServed();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Drawn by the owning OrderBubble through drawItem()
    }

    /**
     * Marks the item served and ticks in place without any flying food, so onEvent and finishServe
     * are not involved.
     */
    public void startTick() {
        animation.setAnimation(tickAnimId, true, 1);
        this.served = true;
    }

    public final Callback createCallback() {
        return new Callback() {
            @Override
            public void onEvent(Object data) {
                OrderItem.onTickComplete(OrderItem.this);
            }
        };
    }

    public void drawItem(PolygonSpriteBatch polygonSpriteBatch) {
        Renderer.drawSkeleton(polygonSpriteBatch, animation.spineSkeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);
        GameRecorder.recordText(foodName, this.position.x, this.position.y, 2.0F, 6);
    }

    /**
     * Runs when the FlyingFood reaches this item, because finishServe passes this as the flyTo
     * callback; flyingFood must still be set at that point.
     */
    @Override
    public void onEvent(Object o) {
        flyingFood.setRemove(true);
        flyingFood = null;

        animation.setAnimation(tickAnimId, true, 1);
    }

    @Override
    public void onVFXComplete(VFX vfx, int depth) {
        super.onVFXComplete(vfx, depth);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        super.paintDebug(polygonSpriteBatch, point);
        Bitmap.drawString(polygonSpriteBatch, "" + foodName, this.position.x, this.position.y, Point.ZERO);
    }

    @Override
    public void resetGameObject() {
        // No resettable state
    }

    @Override
    public void update() {


        // Following the bone makes the item track the bubble's animation. For example, scale 0.8
        // on a bone with world scale 0.5 gives 0.4.
        if (parentBone != null) {
            this.position.setFromBone(parentBone);
            this.setScale(scale * parentBone.getWorldScaleX());
        } else {
            this.setScale(scale);
        }

        // The root bone gets the entity scale, so the skeleton is drawn at the computed size.
        this.animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());

        animation.update();
        // Updated after the animation so the hit boxes match the current pose.
        this.collision.update();
    }

    public void removeItem() {
        this.setRemove(true);
    }

    public void serveFromFood(FlyingFood flyingFood) {
        this.served = true;
        this.flyingFood = flyingFood;

        // Created at the flying food's position, with this item as its owner.
        vfx = FoodMatchVFX.createVFX(FoodMatchVFX.ORDER_TICK_VFX, flyingFood.position.x, flyingFood.position.y,
                this);

        // With no VFX to wait for, the food is sent on immediately.
        if (vfx == null) {
            finishServe();
        } else {
            vfx.setDrawOrder(510);
            vfx.setOnCompleteListener(createCallback());
        }
    }

    public final void finishServe() {
        // The root bone's world scale is the item's drawn size, so the flying food shrinks or
        // grows to match it on arrival.
        float scale = this.animation.spineSkeleton.skeleton.getRootBone().getWorldScaleX();
        flyingFood.flyTo(this.position.x, this.position.y, scale, this);
        flyingFood.resetAndSpawnVfx();
    }

}
