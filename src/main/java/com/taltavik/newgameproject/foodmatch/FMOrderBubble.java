/*
 * Drives a customer's order bubble: a Spine skeleton that plays enter, idle and exit animations
 * while holding up to three FMFoodOrder entries pinned to its bones. The owner assigns orders with
 * setFoodOrders, then calls show to unhide the bubble and start the enter animation. When enter
 * completes, the bubble loops idle and asks ScreenFoodMatch.instance to queue a serve. While idle,
 * the screen can test touches with collidesAt, match cards with containsFood and deliverCard, and
 * read collectFoodImages. Each update checks whether every order is served and, if so, plays exit;
 * when exit completes, exited is set for the owner to act on.
 */
package com.taltavik.newgameproject.foodmatch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FMOrderBubble extends GameObject
{
    /**
     * Animation ids are hashed once from their names, then compared with
     * animation.currentAnimation and with the ids passed to animationStateComplete.
     */
    public static int enterAnimation = PlatformService.stringToId("orderBubble_enter");
    public static int exitAnimation = PlatformService.stringToId("orderBubble_exit");
    public static int idleAnimation = PlatformService.stringToId("orderBubble_idle");
    /**
     * Holds FMFoodOrder objects and is null until setFoodOrders runs; collidesAt tolerates null,
     * but the other loops over it do not.
     */
    public ArrayList foodOrders;
    /**
     * Set once the exit animation completes; nothing in this class clears it again.
     */
    public boolean exited;

    public FMOrderBubble(SkeletonResources skeletonResources)
    {
        super(-1);
        this.animation = new SkeletonAnimation(this, skeletonResources);
        // Starts hidden, so paint draws nothing until show is called.
        hide = true;
    }

    private void playExitAnimation()
    {
        animation.setAnimation(exitAnimation, false, 1);
    }

    public void setFoodOrders(ArrayList orders)
    {
        foodOrders = orders;
        // Bone names depend on the order count: one order uses 1A, two use 2A and 2B, three use 3A
        // to 3C. Any other count leaves each order's parentBone as it was.
        if (foodOrders.size() == 1)
        {
            ((FMFoodOrder) foodOrders.get(0)).parentBone = animation.spineSkeleton.skeleton.findBone("1A");
        }
        else if (foodOrders.size() == 2)
        {
            ((FMFoodOrder) foodOrders.get(0)).parentBone = animation.spineSkeleton.skeleton.findBone("2A");
            ((FMFoodOrder) foodOrders.get(1)).parentBone = animation.spineSkeleton.skeleton.findBone("2B");
        }
        else if (foodOrders.size() == 3)
        {
            ((FMFoodOrder) foodOrders.get(0)).parentBone = animation.spineSkeleton.skeleton.findBone("3A");
            ((FMFoodOrder) foodOrders.get(1)).parentBone = animation.spineSkeleton.skeleton.findBone("3B");
            ((FMFoodOrder) foodOrders.get(2)).parentBone = animation.spineSkeleton.skeleton.findBone("3C");
        }
    }

    /**
     * Checks the served flag of each order; an empty list returns true, so an idle bubble with no
     * orders exits on its next update.
     */
    public final boolean allOrdersDone()
    {
        for (int i = 0; i < foodOrders.size(); i++)
        {
            if (!((FMFoodOrder) foodOrders.get(i)).served)
            {
                return false;
            }
        }
        return true;
    }

    public boolean collidesAt(int x, int y)
    {
        for (int i = 0; foodOrders != null && i < foodOrders.size(); i++)
        {
            FMFoodOrder order = (FMFoodOrder) foodOrders.get(i);
            // An empty bone name from the order's Spine collision means the point missed it;
            // ticked orders are skipped, so they no longer take touches.
            if (!order.ticked && !order.collision.spineCollision.getBoneNameAt(x, y).equals(""))
            {
                return true;
            }
        }
        return false;
    }

    public ArrayList collectFoodImages()
    {
        ArrayList images = new ArrayList();
        // Returns an empty list unless the bubble is idle, so entering or exiting bubbles
        // contribute nothing; each stored alias is mapped to the base name of its food group.
        if (animation.currentAnimation == idleAnimation)
        {
            for (int i = 0; i < foodOrders.size(); i++)
            {
                FMFoodOrder order = (FMFoodOrder) foodOrders.get(i);
                if (!order.ticked)
                {
                    images.add(ScreenFoodMatch.instance.restaurantInfo.getFoodNameByAlias(order.foodName));
                }
            }
        }
        return images;
    }

    public boolean containsFood(String foodName)
    {
        for (int i = 0; i < foodOrders.size(); i++)
        {
            FMFoodOrder order = (FMFoodOrder) foodOrders.get(i);
            if (!order.ticked && order.foodName.equals(foodName))
            {
                return true;
            }
        }
        return false;
    }

    public void removeBubble()
    {
        // Flags the bubble for removal first, then lets each order remove itself.
        setRemove(true);
        for (int i = 0; i < foodOrders.size(); i++)
        {
            ((FMFoodOrder) foodOrders.get(i)).removeOrder();
        }
    }

    public void refreshOrders()
    {
        for (int i = 0; i < foodOrders.size(); i++)
        {
            FMFoodOrder order = (FMFoodOrder) foodOrders.get(i);
            if (!order.ticked)
            {
                order.playTick();
            }
        }
    }

    public void deliverCard(FMFoodCard card)
    {
        for (int i = 0; i < foodOrders.size(); i++)
        {
            FMFoodOrder order = (FMFoodOrder) foodOrders.get(i);
            // Only the first unticked order whose foodName equals the card's gets the card; a
            // second matching order waits for another card, and with no match the card is left
            // untouched.
            if (!order.ticked && order.foodName.equals(card.foodName))
            {
                order.attachToCard(card);
                return;
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point point)
    {
        if (hide)
        {
            return;
        }
        // The skeleton is drawn at its own world position, so the point argument is not used;
        // orders are painted after it so they sit on top.
        SpineSkeleton.drawAtOrigin(g, this.animation.spineSkeleton.skeleton);
        for (int i = 0; i < foodOrders.size(); i++)
        {
            ((FMFoodOrder) foodOrders.get(i)).paintOrder(g);
        }
    }

    @Override
    public void update()
    {
        if (parentBone != null)
        {
            // Follows a parent bone when one is set, before the exit check and the animation step.
            position.setFromBone(parentBone);
        }
        // Exit can start only from idle, so a bubble that is still entering or already exiting is
        // not restarted.
        if (animation.currentAnimation == idleAnimation && allOrdersDone())
        {
            playExitAnimation();
        }
        this.animation.update();
    }

    public void show()
    {
        this.hide = false;
        animation.setAnimation(enterAnimation, false, 1);
        // Two updates pose the skeleton for the enter animation before each order updates.
        animation.update();
        animation.update();
        for (int i = 0; i < foodOrders.size(); i++)
        {
            ((FMFoodOrder) foodOrders.get(i)).update();
        }
    }

    @Override
    public void animationEvent(int animIndex, float time, String event)
    {
    }

    @Override
    public void animationStateComplete(int animIndex)
    {
        // Completing exit only raises exited. Completing enter switches to looping idle and queues
        // a serve on the screen.
        if (animIndex == exitAnimation)
        {
            exited = true;
        }
        else if (animIndex == enterAnimation)
        {
            animation.setAnimation(idleAnimation, false, -1);
            ScreenFoodMatch.instance.queueServe();
        }
    }

    @Override
    public void resetGameObject()
    {
    }

    @Override
    public void delayedUpdate()
    {
    }
}
