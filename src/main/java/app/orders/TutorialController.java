/*
 * Runs the two-step merge tutorial on one CafeMergeScreen; start activates it only while
 * "foodMatchTutorialShown" is not "true". Step "tut1" places two identical items on cells (0,0)
 * and (0,2) and shows a swipe. A tap then opens popup 1, and advanceToSecondStep switches to
 * "tut2" while closing it. In "tut2" the hand points at the food generator until enough cells
 * fill, then swipes between the closest pair. A further tap clears the step and opens popup 2.
 * finishTutorial stores the flag, restores the food-per-turn limit and reports completion.
 */
package app.orders;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import util.ObjectList;
import util.Preferences;
import analytics.Analytics;
import collections.ObjectMap;

/**
 * Manages the flow of the merge tutorial.
 * Controls the steps (tut1, tut2), tracks player actions,
 * and coordinates the tutorial hand and screen state.
 */
public class TutorialController {

    public final TutorialAnimation hand = new TutorialAnimation();
    public final CafeMergeScreen screen;
    public boolean active;
    /**
     * Holds "tut1", "tut2", or "" after the second tap. It stays null until start activates the
     * tutorial, which is why the step methods check active first.
     */
    public String step;
    /**
     * Cleared when pointing starts or on the second tap. update forces it back to true whenever a
     * popup shows.
     */
    public boolean awaitingTap;
    public boolean serving;

    public TutorialController(CafeMergeScreen screen) {
        this.screen = screen;
    }

    public static boolean isTutorialShown() {
        return Boolean.parseBoolean(Preferences.getString("foodMatchTutorialShown", "false"));
    }

    public void start() {
        // Active only when the stored flag is not "true", so the tutorial comes back until
        // finishTutorial writes it.
        active = !isTutorialShown();
        hand.resetToBlank();
        if (active) {
            CafeMergeScreen.activeScreen.restaurantState.active = true;
            step = "tut1";
            awaitingTap = true;
            // The tutorial uses FoodMatchManager.skinCount as the per-turn limit; finishTutorial
            // switches to selectedSkin.
            screen.maxFoodPerTurn = FoodMatchManager.skinCount;
            screen.isBoardFull = true;
        }
    }

    public boolean isTouchOnItem(float x, float y) {
        // A blank hand never catches touches. Otherwise, any touch on a named box of the hand
        // skeleton counts.
        if (hand.skeleton.currentAnimation == TutorialAnimation.blankAnim) return false;
        String name = hand.skeletonView.getNameAt(x, y);
        return !name.equals("");
    }

    public boolean isPopupShowing() {
        return hand.isShowingPopup();
    }

    public void updateTutorialStep() {
        if (active && step.equals("tut2")) {
            int filledCount = screen.countOccupiedCells();
            // With four or more occupied cells, the hand swipes between the closest pair. Below
            // that, it keeps pointing at the generator bone.
            if (filledCount >= 4) {
                beginPointing();
            } else {
                Bone soundBone = screen.foodGeneratorBone;
                hand.moveCursorTo(new Point(soundBone.getWorldX(), soundBone.getWorldY()));
                hand.playIdle();
            }
        }
    }

    public void handleTap() {
        if (!active) return;
        if (step.equals("tut1")) {
            hand.moveCursorTo(new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2));
            hand.playPopup1Enter();
        } else if (step.equals("tut2")) {
            // Clearing the step ends both step branches, so later calls to handleTap, resetStep
            // and pointHand do nothing.
            step = "";
            hand.moveCursorTo(new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2));
            hand.playPopup2Enter();
            awaitingTap = false;
            serving = false;
        }
    }

    public void resetStep() {
        if (!active) return;
        if (step.equals("tut1")) {
            screen.firstHighlightCell = null;
            screen.secondHighlightCell = null;
            hand.resetToBlank();
        } else if (step.equals("tut2")) {
            int filledCount = screen.countFilledCells();
            // Exactly one filled cell blanks the hand. Any other count, zero included, starts the
            // swipe hint.
            if (filledCount != 1) {
                beginPointing();
            } else {
                hand.resetToBlank();
            }
        }
    }

    public void setupServings() {
        if (!active) return;
        String name = screen.restaurantState.getStageName(1);
        // Cells (0, 0) and (0, 2) are highlighted, and each gets a food item named after stage 1.
        ServingSpot spot1 = screen.findCellAt(0, 0);
        ServingSpot spot2 = screen.findCellAt(0, 2);
        screen.firstHighlightCell = spot1;
        screen.secondHighlightCell = spot2;
        FlyingFood item1 = new FlyingFood(new Point(spot1.position), screen.foodSkeleton);
        item1.setFoodAndEnter(name);
        spot1.setOccupant(item1);
        screen.addEntity(item1);
        FlyingFood item2 = new FlyingFood(new Point(spot2.position), screen.foodSkeleton);
        item2.setFoodAndEnter(name);
        spot2.setOccupant(item2);
        screen.addEntity(item2);
    }

    public void pointHand() {
        if (!active) return;
        if (step.equals("tut1")) {
            ServingSpot pos = screen.findCellAt(0, 0);
            hand.moveCursorTo(pos.position);
            hand.playSwipeMerge();
        } else if (step.equals("tut2")) {
            Bone soundBone = screen.foodGeneratorBone;
            hand.moveCursorTo(new Point(soundBone.getWorldX(), soundBone.getWorldY()));
            hand.playIdle();
        }
    }

    public void finishTutorial() {
        active = false;
        Restaurant currentRestaurant = CafeMergeScreen.activeScreen.restaurantState;
        currentRestaurant.active = false;
        currentRestaurant.finish();
        CafeMergeScreen.activeScreen.isBoardFull = false;
        screen.maxFoodPerTurn = FoodMatchManager.selectedSkin;
        awaitingTap = false;
        Preferences.setString("foodMatchTutorialShown", "true");
        markTutorialComplete();
    }

    public void advanceToSecondStep() {
        // Moves to "tut2" only if popup 1 has reached idle; closePopup likewise ignores a popup
        // that is not idle.
        if (hand.skeleton.currentAnimation == TutorialAnimation.popup1IdleAnim) step = "tut2";
        hand.closePopup();
    }

    public void checkSecondStep() {
        if (active && step.equals("tut2")) {
            int filledCount = screen.countFilledCells();
            if (filledCount != 1) {
                beginPointing();
            } else {
                hand.resetToBlank();
            }
        }
    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        if (!active) return;
        // Hidden while the help screen is among the gameplay screens.
        if (GameplayScreen.getInstance().screens.contains(GameFlow.helpScreen)) return;
        hand.draw(spriteBatch);
    }

    public final void beginPointing() {
        awaitingTap = false;
        serving = true;
        // Needs findClosestCells to return at least two spots; the hand swipes from the first
        // toward the second.
        ObjectList closestCellPair = screen.findClosestCells();
        ServingSpot first = (ServingSpot) closestCellPair.get(0);
        ServingSpot second = (ServingSpot) closestCellPair.get(1);
        hand.moveCursorTo(first.position);
        hand.setTargetPosition(second.position);
        hand.startLongSwipe();
    }

    public final void markTutorialComplete() {
        try {
            Analytics.sendEvent("MergeTutorialComplete", new ObjectMap(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update() {
        if (active) {
            hand.updateTutorial();
            // Keeps awaitingTap true for as long as a popup is on screen, including popup 2's
            // exit.
            if (hand.isShowingPopup()) awaitingTap = true;
        }
    }
}
