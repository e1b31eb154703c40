/*
 * Manages the order bubble over one customer and the 1 to 3 OrderItems it holds. The bubble stays
 * hidden until show(), which Customer calls on its animation event 32. It then plays enter and
 * then idle. While idle, update() waits until every item is ticked, then plays the exit animation.
 * When exit completes it sets exited, which Customer.update polls to start leaving and advance the
 * wave. The bubble's position follows parentBone, which Customer.setBubble points at the
 * customer's "main" bone. The bubble also draws its items, removes them with itself, and routes
 * served food to the matching item.
 */
package app.orders;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.entities.SkeletonLoader;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.platform.Renderer;
import utils.GameUtils;
import utils.ObjectList;

public class OrderBubble extends Entity {

    public static int exitAnimId = GameUtils.getId("orderBubble_exit");
    public static int enterAnimId = GameUtils.getId("orderBubble_enter");
    public static int idleAnimId = GameUtils.getId("orderBubble_idle");
    /**
     * Becomes true only when the exit animation completes; Customer.update reads it to switch to
     * the happy animation.
     */
    public boolean exited = false;
    /**
     * Holds OrderItem entities. paint, update checks and removeBubble all walk this list, so it
     * must be set through setItems before show() or paint.
     */
    public ObjectList items;

    public OrderBubble(SkeletonLoader orderBubbleSkeleton) {
        super(-1);

        animation = new SpineAnimation(this, orderBubbleSkeleton);

        // Starts hidden so paint draws nothing until show() clears the flag.
        hide = true;
    }

    @Override
    public void delayedUpdate() {
        // No delayed update logic for OrderBubble
    }

    private void playExitAnim() {
        animation.setAnimation(exitAnimId, false, 1);
    }

    /**
     * Attaches each item to a bubble bone chosen by the item count: "1A" for one item, "2A"/"2B"
     * for two, "3A"/"3B"/"3C" for three. OrderItem.update then copies its position and scale from
     * that bone. A list of any other size is stored, but no parentBone is assigned.
     */
    public void setItems(ObjectList items) {
        this.items = items;

        if (items.size() == 1) {
            OrderItem item = (OrderItem) items.get(0);
            item.parentBone = ((SpineAnimation) this.animation).spineSkeleton.skeleton.findBone("1A");
        } else if (items.size() == 2) {
            OrderItem item1 = (OrderItem) items.get(0);
            OrderItem item2 = (OrderItem) items.get(1);

            item1.parentBone = ((SpineAnimation) this.animation).spineSkeleton.skeleton.findBone("2A");
            item2.parentBone = ((SpineAnimation) this.animation).spineSkeleton.skeleton.findBone("2B");
        } else if (items.size() == 3) {
            OrderItem item1 = (OrderItem) items.get(0);
            OrderItem item2 = (OrderItem) items.get(1);
            OrderItem item3 = (OrderItem) items.get(2);
            item1.parentBone = ((SpineAnimation) this.animation).spineSkeleton.skeleton.findBone("3A");
            item2.parentBone = ((SpineAnimation) this.animation).spineSkeleton.skeleton.findBone("3B");
            item3.parentBone = ((SpineAnimation) this.animation).spineSkeleton.skeleton.findBone("3C");
        }
    }

    /**
     * Checks ticked, not served. An item counts only after its tick animation has finished, not
     * when food was merely assigned to it. An empty list returns true.
     */
    public final boolean allServed() {
        for (int i = 0; i < items.size(); i++) {
            OrderItem orderItem = (OrderItem) items.get(i);
            if (!orderItem.ticked) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void animationEvent(int event, float soundType, String boneName) {
        // no events handled here
    }

    @Override
    public void animationStateComplete(int event) {
        if (event == exitAnimId) {
            exited = true;
        } else if (event == enterAnimId) {
            // Enter finished: switch to idle, which is also the state that update() watches for
            // all items ticked and getUnservedFoods requires.
            animation.setAnimation(idleAnimId, false, -1);
            CafeMergeScreen.activeScreen.requestRefresh();
        }
    }

    /**
     * Returns true if the tap lands in any collision box of an item still waiting for food;
     * getHitBoxName returns "" on a miss. A null items list returns false.
     */
    public boolean hitTest(int tapX, int tapY) {
        for (int i = 0; items != null && i < items.size(); i++) {
            OrderItem orderItem = (OrderItem) items.get(i);

            if (orderItem.served)
                continue;

            String result = orderItem.collision.bounds.getHitBoxName(tapX, tapY);

            if (!result.equals("")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns an empty list unless the bubble is idle, so entering or exiting bubbles report no
     * wanted food. Names are converted through restaurantState.getItemName before they are
     * returned.
     */
    public ObjectList getUnservedFoods() {
        ObjectList result = new ObjectList();

        if (animation.currentAnimation == idleAnimId) {
            for (int j = 0; j < items.size(); j++) {
                OrderItem orderItem = (OrderItem) items.get(j);

                if (!orderItem.served) {
                    result.add(CafeMergeScreen.activeScreen.restaurantState.getItemName(orderItem.foodName));
                }
            }
        }

        return result;
    }

    /**
     * Compares the item's raw foodName, unlike getUnservedFoods, which returns converted names.
     */
    public boolean hasUnservedFood(String foodName) {
        for (int i = 0; i < items.size(); i++) {
            OrderItem orderItem = (OrderItem) items.get(i);

            if (orderItem.served)
                continue;

            if (orderItem.foodName.equals(foodName))
                return true;
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (hide)
            return;



        Renderer.drawSkeleton(polygonSpriteBatch, animation.spineSkeleton.skeleton);

        // Items are painted here because OrderItem.paint draws nothing.
        for (int i = 0; i < items.size(); i++) {
            OrderItem item = (OrderItem) items.get(i);
            item.drawItem(polygonSpriteBatch);
        }
    }

    /**
     * Removes the bubble and flags every item for removal along with it.
     */
    public void removeBubble() {
        setRemove(true);

        for (int i = 0; i < items.size(); i++) {
            OrderItem item = (OrderItem) items.get(i);
            item.removeItem();
        }
    }

    @Override
    public void resetGameObject() {
        // No resettable state
    }

    /**
     * Marks each unserved item served and plays its tick directly. This skips the flying-food and
     * VFX path that serveFood uses.
     */
    public void startTickAll() {
        for (int i = 0; i < items.size(); i++) {
            OrderItem item = (OrderItem) items.get(i);

            if (item.served)
                continue;

            item.startTick();
        }
    }

    /**
     * Serves only the first unserved item whose name matches. With duplicate foods, each call
     * fills one more, and a name with no match does nothing.
     */
    public void serveFood(FlyingFood flyingFood) {
        for (int i = 0; i < items.size(); i++) {
            OrderItem item = (OrderItem) items.get(i);

            if (item.served)
                continue;

            if (item.foodName.equals(flyingFood.foodName)) {
                item.serveFromFood(flyingFood);
                break;
            }
        }
    }

    public void show() {
        hide = false;

        // Enter plays once. Its completion is handled in animationStateComplete, which moves the
        // bubble to idle.
        animation.setAnimation(enterAnimId, false, 1);
        animation.update();

        SpineAnimation spine = (SpineAnimation) this.animation;
        // This is the same animation object cast, so the skeleton is advanced a second time before
        // the items are updated. Each item then takes its bone position right away.
        spine.update();

        // Update each item
        for (int i = 0; i < items.size(); i++) {
            ((OrderItem) items.get(i)).update();
        }
    }

    @Override
    public void update() {


        if (parentBone != null) {
            this.position.setFromBone(parentBone);
        }

        // Checked only in idle. Once playExitAnim switches the animation, this no longer matches,
        // so exit is started once.
        if (this.animation.currentAnimation == idleAnimId) {
            if (allServed()) {
                playExitAnim();
            }
        }

        ((SpineAnimation) this.animation).update();
    }
}
