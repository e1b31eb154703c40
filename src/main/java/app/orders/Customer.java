package app.orders;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.entities.SkeletonLoader;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.platform.Renderer;
import utils.GameUtils;

/**
 * Customer entity that walks in to an order slot, shows its order bubble and
 * walks out again once the bubble has played its exit animation.
 *
 * <h3>State progression (tracked via animation):</h3>
 * <ol>
 *   <li>Enter → {@link #entryLeftId} or {@link #entryRightId}, picked by the side of the spawn bone</li>
 *   <li>Idle → {@link #idleId}</li>
 *   <li>Animation event 32 → the order bubble is shown</li>
 *   <li>Bubble exited → {@link #happyId}</li>
 *   <li>Exit → {@link #exitLeftId} or {@link #exitRightId}</li>
 *   <li>Removed together with its bubble</li>
 * </ol>
 *
 * <h3>Spawn delay:</h3>
 * While {@link #timer} is running, {@link #update()} only ticks the timer and
 * skips the animation update.
 */
public class Customer extends Entity {
    // Spine animation ids
    static public int entryLeftId = GameUtils.getId("entryLeft");
    static public int entryRightId = GameUtils.getId("entryRight");
    static public int exitLeftId = GameUtils.getId("exitLeft");
    static public int exitRightId = GameUtils.getId("exitRight");
    static public int happyId = GameUtils.getId("happy");
    static public int idleId = GameUtils.getId("idle");

    /** The linked speech bubble showing the customer's order. */
    public OrderBubble bubble;

    /** Set when the order bubble is shown; cleared when the customer starts leaving. */
    public boolean served = false;

    /** Optional delay before the customer's animation starts updating. */
    public CountdownTimer timer;

    /**
     * Creates a new customer at the given spawn bone.
     *
     * @param skeleton     the customer skeleton
     * @param spawnBone    the bone giving the spawn position and entry side
     */
    public Customer(SkeletonLoader skeleton, Bone spawnBone) {
        super(-1);

        position.setFromBone(spawnBone);

        SpineAnimation spineAnimation = new SpineAnimation(this, skeleton);
        animation = spineAnimation;

        setAnimSpeed("enter");

        // The entry side comes from comparing spawnBone.getWorldX() with half of GameManager.screenWidth.
        // playExit uses the same threshold against position.x, so the exit side follows where the
        // customer actually stands.
        if (spawnBone.getWorldX() < GameManager.screenWidth / 2)
            animation.setAnimation(entryLeftId, true, 1);
        else
            animation.setAnimation(entryRightId, true, 1);

        // Poses the skeleton from the entry animation before the first paint, so the customer does
        // not appear for a frame in its setup pose.
        animation.update();
        animation.update();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        Renderer.drawSkeletonWithOffset(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
    }

    /**
     * Adjusts animation speed based on the current state.
     *
     * @param stateName the state to configure speed for ("enter", "exit", default)
     */
    public final void setAnimSpeed(String stateName) {
        switch (stateName) {
            case "enter":
            case "exit":
                // Entry and exit walks play at 1.5x. Every other name, including unknown ones,
                // falls back to normal speed.
                animation.spineSkeleton.setTimeScale(1.5f);
                break;
            default:
                animation.spineSkeleton.setTimeScale(1f);
                break;
        }
    }

    /**
     * Triggers the exit sequence: play exit animation based on current side,
     * then remove the entity when the exit animation completes.
     */
    private void playExit() {
        setAnimSpeed("exit");

        if (position.x < GameManager.screenWidth / 2)
            animation.setAnimation(exitLeftId, true, 1);
        else
            animation.setAnimation(exitRightId, true, 1);
    }

    /**
     * Sets the order bubble linked to this customer's "main" bone.
     *
     * @param bubble the OrderBubble to attach
     */
    public void setBubble(OrderBubble bubble) {
        this.bubble = bubble;

        // Needs animation set by the constructor. After this the bubble tracks the customer's
        // "main" bone every update.
        bubble.parentBone = animation.spineSkeleton.skeleton.findBone("main");
    }

    @Override
    public void resetGameObject() {
        // No resettable state
    }

    /**
     * Handles spine animation events from the customer skeleton.
     * Event 32 marks the customer as served and shows the order bubble.
     */
    @Override
    public void animationEvent(int event, float soundId, String bone) {
        switch (event) {
            case 32:
                // setBubble must have run before event 32 fires, because the bubble is shown here
                // without a null check.
                served = true;
                bubble.show();
                break;
        }
    }

    /**
     * Called when a spine animation state finishes playing.
     *
     * <ul>
     *   <li>{@link #happyId} complete → transitions to exit walk</li>
     *   <li>{@link #entryLeftId} / {@link #entryRightId} complete → starts idle</li>
     *   <li>{@link #exitLeftId} / {@link #exitRightId} complete → removes customer and bubble</li>
     * </ul>
     *
     * @param event the completed animation's ID
     */
    @Override
    public void animationStateComplete(int event) {
        if (event == happyId) {
            playExit();
        } else if (event == entryLeftId || event == entryRightId) {
            setAnimSpeed("idle");
            animation.setAnimation(idleId, true, -1);
        } else if (event == exitLeftId || event == exitRightId) {
            // Removing the bubble also removes its order items.
            setRemove(true);
            bubble.removeBubble();
        }
    }

    /**
     * Main update loop: ticks the delay timer or processes served state.
     */
    @Override
    public void update() {
        // While the spawn delay runs, nothing else happens, not even the served check. The frame
        // that finishes the timer still returns, so animation starts on the next frame.
        if (timer != null && timer.isRunning()) {
            if (timer.advanceOne()) {
                timer.stop();
            }
            return;
        }

        // served is cleared first, so this block runs once per order. advanceWave then counts
        // served customers and no longer counts this one.
        if (isServed() && bubble.exited) {
            served = false;
            animation.setAnimation(happyId, true, 1);
            CafeMergeScreen.activeScreen.customerManager.advanceWave();
            CafeMergeScreen.activeScreen.inputGate.onOrderServed();
        }

        animation.update();
    }

    /**
     * The delay is in CountdownTimer units. WaveManager passes the customer's index within its
     * wave.
     */
    public void startTimer(float delay) {
        timer = new CountdownTimer(delay);
        timer.restart();
    }

    public boolean isServed() {
        return served;
    }
}
