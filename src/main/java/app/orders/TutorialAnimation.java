/*
 * Drives the tutorial's single skeleton and acts as its own animation listener, so each completed
 * animation selects the next. Enter animations lead to looping idles, popup exits return to blank,
 * and the long swipe loops until another animation is set. updateTutorial must be called each
 * frame. It moves the cursor during the swipe, places the root at cursorPosition, and refreshes
 * the pose and hit boxes that drawing and hit tests rely on. The popup 2 exit is also where the
 * merge screen's input gate is unblocked.
 */
package app.orders;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Renderer;
import app.entities.SkeletonLoader;
import collision.CollisionBoxFactory;
import util.GameUtils;
import util.SkeletonListener;

/**
 * Controls the tutorial shown in the merge screen.
 * Handles the animated hand (cursor), popups,
 * and different tutorial stages (swipe, merge, popups).
 * Updates animations, tracks positions, and triggers
 * actions based on player interactions.
 */
public class TutorialAnimation implements SkeletonListener {

    // Skeleton + rendering
    public Renderer skeleton;
    public CollisionBoxFactory skeletonView;

    // Animation IDs (from Spine)
    public static int blankAnim = GameUtils.animationId("blank");
    public static int idleAnim = GameUtils.animationId("idle");
    public static int longSwipeEnterAnim = GameUtils.animationId("longSwipe_enter");
    public static int longSwipeIdleAnim = GameUtils.animationId("longSwipe_idle");
    public static int longSwipeExitAnim = GameUtils.animationId("longSwipe_exit");
    public static int popup1EnterAnim = GameUtils.animationId("popup1_enter");
    public static int popup1IdleAnim = GameUtils.animationId("popup1_idle");
    public static int popup1ExitAnim = GameUtils.animationId("popup1_exit");
    public static int popup2EnterAnim = GameUtils.animationId("popup2_enter");
    public static int popup2IdleAnim = GameUtils.animationId("popup2_idle");
    public static int popup2ExitAnim = GameUtils.animationId("popup2_exit");
    public static int swipeMerge1Anim = GameUtils.animationId("swipeMerge1");
    public static int swipeMerge2Anim = GameUtils.animationId("swipeMerge2");

    public Point cursorPosition;
    /**
     * End point of the long swipe, set through setTargetPosition before startLongSwipe.
     */
    public Point targetPosition;
    /**
     * Null until the first long-swipe enter completes; the cursor is restored to it when the exit
     * completes.
     */
    public Point savedPosition;

    public TutorialAnimation() {
        // This object is passed as the listener, so completions arrive in
        // animationStateCompleteOfSkeleton.
        SkeletonLoader sld = new SkeletonLoader("Images/GUI/foodMatch/tutorial_skeleton", 0.5f);
        skeleton = new Renderer(this, sld);

        skeletonView = new CollisionBoxFactory(skeleton.root);
        cursorPosition = new Point();
        // Starts at half of GameManager.screenWidth and GameManager.screenHeight, the same point
        // the popups use.
        cursorPosition.x = GameManager.screenWidth / 2;
        cursorPosition.y = GameManager.screenHeight / 2;
        targetPosition = new Point();
    }

    public boolean isShowingPopup() {
        // Also true during the popup 2 exit, that is, until its completion unblocks input.
        return skeleton.currentAnimation == popup1IdleAnim || skeleton.currentAnimation == popup2IdleAnim || skeleton.currentAnimation == popup2ExitAnim;
    }

    @Override
    public void animationEventOfSkeleton(int entryIndexA, float animationTime, String name) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int entryIndex) {
        // Exit completion jumps the cursor back to the swipe's start and replays enter, so the
        // swipe repeats.
        if (entryIndex == longSwipeExitAnim) {
            cursorPosition.set(savedPosition);
            skeleton.playAnimation(longSwipeEnterAnim, 1);
            skeleton.updateSkeleton();
        } else if (entryIndex == longSwipeEnterAnim) {
            // The start point is recorded only once enter has finished at the position given by
            // moveCursorTo.
            savedPosition = new Point(cursorPosition);
            skeleton.setAnimation(longSwipeIdleAnim, true);
        } else if (entryIndex == popup1EnterAnim) {
            skeleton.setAnimation(popup1IdleAnim, true);
        } else if (entryIndex == popup1ExitAnim) {
            skeleton.setAnimation(blankAnim, true);
        } else if (entryIndex == popup2EnterAnim) {
            skeleton.setAnimation(popup2IdleAnim, true);
        } else if (entryIndex == popup2ExitAnim) {
            // Requires CafeMergeScreen.activeScreen to be set when popup 2 finishes.
            CafeMergeScreen.activeScreen.inputGate.unblock();
            skeleton.setAnimation(blankAnim, true);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int entryLevelA, int entryLevelB) {
    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        Renderer.drawSkeleton(spriteBatch, skeleton.root);
        skeletonView.draw(spriteBatch, Point.ZERO);
    }

    public void startLongSwipe() {
        skeleton.playAnimation(longSwipeEnterAnim, 1);
        skeleton.updateSkeleton();
        skeleton.updateSkeleton();
    }

    public void resetToBlank() {
        skeleton.setAnimation(blankAnim, true);
        skeleton.updateSkeleton();
        skeleton.updateSkeleton();
    }

    public void playPopup1Enter() {
        skeleton.setAnimation(popup1EnterAnim, false);
        skeleton.updateSkeleton();
        skeleton.updateSkeleton();
    }

    public void playPopup2Enter() {
        skeleton.setAnimation(popup2EnterAnim, false);
        skeleton.updateSkeleton();
        skeleton.updateSkeleton();
    }

    public void closePopup() {
        // Only idle popups close; during enter or exit this does nothing.
        if (skeleton.currentAnimation == popup1IdleAnim) {
            skeleton.setAnimation(popup1ExitAnim, false);
        } else if (skeleton.currentAnimation == popup2IdleAnim) {
            skeleton.setAnimation(popup2ExitAnim, false);
        }
    }

    public void moveCursorTo(Point cursorPosition) {
        this.cursorPosition.set(cursorPosition);
    }

    public void playSwipeMerge() {
        skeleton.setAnimation(swipeMerge1Anim, true);
        skeleton.updateSkeleton();
        skeleton.updateSkeleton();
        skeleton.updateSkeleton();
        skeleton.updateSkeleton();
    }

    public void playIdle() {
        skeleton.playAnimation(idleAnim, -1);
        skeleton.updateSkeleton();
        skeleton.updateSkeleton();
    }

    public void setTargetPosition(Point targetPosition) {
        this.targetPosition = new Point(targetPosition);
    }

    public void updateTutorial() {
        if (skeleton.currentAnimation == longSwipeIdleAnim) {
            // Moves 5% of the remaining distance per call: x at 0 heading for 100 goes to 5, then
            // 9.75. Once within 2 units, the exit plays and the swipe loops.
            cursorPosition.x = GameMathUtils.lerp(cursorPosition.x, targetPosition.x, 0.05f);
            cursorPosition.y = GameMathUtils.lerp(cursorPosition.y, targetPosition.y, 0.05f);
            if (GameMathUtils.distanceBetween(targetPosition, this.cursorPosition) <= 2) {
                skeleton.setAnimation(longSwipeExitAnim, false);
            }
        }
        // The root follows cursorPosition on every call, so moveCursorTo takes effect on the next
        // update.
        skeleton.root.setX(cursorPosition.x);
        skeleton.root.setY(cursorPosition.y);
        skeleton.updateSkeleton();
        skeletonView.update();
    }
}
