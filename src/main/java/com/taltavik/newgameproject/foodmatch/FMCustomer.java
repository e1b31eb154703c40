/*
 * Drives one restaurant customer through a fixed cycle. It enters from the screen side nearest its
 * spawn bone, idles, and on an animation event at its spot marks itself as at the order and shows
 * its bubble. Once the bubble reports exited, update plays the happy animation and tells the
 * spawner and the tutorial. The happy and exit completions then chain into the exit walk and the
 * removal of both customer and bubble. setBubble must run before the entry event fires, since the
 * event, the served check and the removal all use orderBubble.
 */
package com.taltavik.newgameproject.foodmatch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FMCustomer extends GameObject {

    public static int entryLeftAnimId = PlatformService.getAnimId("entryLeft");
    public static int entryRightAnimId = PlatformService.getAnimId("entryRight");
    public static int exitLeftAnimId = PlatformService.getAnimId("exitLeft");
    public static int exitRightAnimId = PlatformService.getAnimId("exitRight");
    public static int happyAnimId = PlatformService.getAnimId("happy");
    public static int idleAnimId = PlatformService.getAnimId("idle");

    public Timer delayTimer;

    public FMOrderBubble orderBubble;
    public boolean atOrder;

    public FMCustomer(SkeletonResources resources, Bone bone) {
        super(-1);
        this.position.setFromBone(bone);
        this.animation = new SkeletonAnimation(this, resources);
        setStateTimeScale("enter");
        // The side is chosen by comparing against half of GameManager.screenWidth. playExit makes the
        // same split on position.x, so a customer leaves on the side it came in.
        if (bone.getWorldX() < GameManager.screenWidth / 2) {
            this.animation.setAnimation(entryLeftAnimId, true, 1);
        } else {
            this.animation.setAnimation(entryRightAnimId, true, 1);
        }
        // Two updates pose the skeleton in the entry animation right away. A delayed customer
        // skips animation.update until its timer stops, so this pose is what it shows while
        // waiting.
        animation.update();
        animation.update();
    }

    private void playExit() {
        setStateTimeScale("exit");
        if (position.x < GameManager.screenWidth / 2) {
            this.animation.setAnimation(exitLeftAnimId, true, 1);
        } else {
            this.animation.setAnimation(exitRightAnimId, true, 1);
        }
    }


    public void setBubble(FMOrderBubble orderBubble) {
        this.orderBubble = orderBubble;
        // The bubble is parented to this skeleton's "main" bone, which ties it to the customer's
        // body.
        orderBubble.parentBone = this.animation.spineSkeleton.skeleton.findBone("main");
    }

    public void startDelay(float delay) {
        this.delayTimer = new Timer(delay);
        this.delayTimer.start();
    }

    public boolean isAtOrder() {
        return atOrder;
    }

    /**
     * enter and exit play at 1.5 speed; idle and any other name play at normal speed.
     */
    public final void setStateTimeScale(String anim) {
        switch (anim) {
            case "enter":
                animation.spineSkeleton.setTimeScale(1.5f);
                break;
            case "idle":
                animation.spineSkeleton.setTimeScale(1f);
                break;
            case "exit":
                animation.spineSkeleton.setTimeScale(1.5f);
                break;
            default:
                animation.spineSkeleton.setTimeScale(1f);
                break;
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
        // Only events on track 32 count, and any such event marks arrival whatever its name.
        if (trackIndex == 32) {
            atOrder = true;
            orderBubble.show();
        }
    }

    @Override
    public void animationStateComplete(int id) {
        if (id == happyAnimId) {
            playExit();
        } else if (id == entryLeftAnimId || id == entryRightAnimId) {
            // Entry ran at 1.5 speed, so idle goes back to normal speed before it starts looping.
            setStateTimeScale("idle");
            animation.setAnimation(idleAnimId, true, -1);
        } else if (id == exitLeftAnimId || id == exitRightAnimId) {
            // The exit has finished, so this customer is flagged for removal and its bubble is
            // taken down with it.
            setRemove(true);
            orderBubble.removeBubble();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void update() {
        // While the start delay runs, only the timer ticks and the animation stays frozen, which
        // staggers the entries of a wave. The spawner gives the i-th customer of a wave a delay of
        // i.
        if (delayTimer != null && delayTimer.isRunning()) {
            if (this.delayTimer.tickFrame()) {
                this.delayTimer.stop();
            }
        } else {
            if (isAtOrder() && orderBubble.exited) {
                // atOrder is cleared before the spawner is told, so countActiveCustomers no longer
                // counts this customer. Clearing it also keeps this block from running again on
                // the next frame.
                atOrder = false;
                animation.setAnimation(happyAnimId, true, 1);
                ScreenFoodMatch.instance.customerSpawner.onCustomersCleared();
                ScreenFoodMatch.instance.tutorial.showStepPopup();
            }
            animation.update();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

}
