/*
 * Runs the one-time merge tutorial for the food match screen and stores a flag once it is done so
 * it shows only once. start decides whether the tutorial is active; if so, it suspends restaurant
 * saves, locks the food generator and sets the spawn count, and the screen then calls the step
 * methods as the player acts. Step tut1 shows popup1 and demonstrates a merge on two locked demo
 * cards. proceedToSwipeStep moves on to tut2, which guides taps on the generator and a swipe
 * between cards. When popup2's exit completes, the hand calls finishTutorial, which restores
 * saving, spawning and the generator.
 */
package com.taltavik.newgameproject.foodmatch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class FMTutorialManager
{
	public final FMTutorialHand hand;
	public boolean active;
	/**
	 * Holds "tut1", "tut2", or an empty string after the second popup appears. It is null until an
	 * active start, so every reader checks active first.
	 */
	public String currentStep;
	public boolean awaitingInput;
	public boolean swipeMergeShown;
	public final ScreenFoodMatch screen;
	
	
	public FMTutorialManager(ScreenFoodMatch foodMatchScreen)
	{
		hand = new FMTutorialHand();
		screen = foodMatchScreen;
	}
	
	
	public static boolean isTutorialShown()
	{
		String shown = Storage.getString("foodMatchTutorialShown", "false");
		return Boolean.parseBoolean(shown);
	}
	
	
	public void start()
	{
		// Even an inactive start blanks the hand, so no earlier animation stays visible.
		active = !isTutorialShown();
		hand.showBlank();
		if (active)
		{
			// Saving stays off, so changes made during the tutorial are not written until
			// finishTutorial saves.
			ScreenFoodMatch.instance.restaurantInfo.suspendSave = true;
			currentStep = "tut1";
			awaitingInput = true;
			screen.spawnCount = FoodMatchInfo.unusedCountB;
			screen.generatorLocked = true;
		}
	}
	
	
	public boolean isHandHit(float x, float y)
	{
		if (hand.skeleton.currentAnimation == FMTutorialHand.blankAnimation)
		{
			return false;
		}
		String boneName = hand.collision.getBoneNameAt(x, y);
		// An empty bone name means a miss, and a blank hand is never hit.
		return !boneName.equals("");
	}
	
	
	public boolean isPopupActive()
	{
		return hand.isPopupActive();
	}
	
	
	public void updateSwipeStep()
	{
		if (active && currentStep.equals("tut2"))
		{
			int occupiedSlots = screen.countOccupiedSlots();
			// With four or more occupied slots the hand demonstrates a swipe; otherwise it points
			// at the food generator bone to prompt another tap.
			if (occupiedSlots >= 4)
			{
				startSwipeGuide();
			}
			else
			{
				Bone bone = screen.foodGeneratorBone;
				hand.setPosition(new Point(bone.getWorldX(), bone.getWorldY()));
				hand.showIdle();
			}
		}
	}
	
	
	public void showStepPopup()
	{
		if (active)
		{
			if (currentStep.equals("tut1"))
			{
				hand.setPosition(new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2));
				hand.showPopup1();
			}
			else if (currentStep.equals("tut2"))
			{
				// Clearing the step ends tut2 handling, so later step calls do nothing while
				// popup2 is shown.
				currentStep = "";
				hand.setPosition(new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2));
				hand.showPopup2();
				awaitingInput = false;
				swipeMergeShown = false;
			}
		}
	}
	
	
	public void advanceStep()
	{
		if (active)
		{
			if (currentStep.equals("tut1"))
			{
				// Unlocks the demo cards once tut1's merge is done.
				screen.lockedCardA = null;
				screen.lockedCardB = null;
				hand.showBlank();
			}
			else if (currentStep.equals("tut2"))
			{
				// A single filled card leaves nothing to merge, so the hand is hidden; otherwise
				// it shows a swipe between two candidates.
				if (screen.countFilledCards() == 1)
				{
					hand.showBlank();
				}
				else
				{
					startSwipeGuide();
				}
			}
		}
	}
	
	
	public void pointHandAtCard()
	{
		if (active)
		{
			if (currentStep.equals("tut1"))
			{
				GameEntity slot = screen.findSlotAt(0, 0);
				hand.setPosition(slot.position);
				hand.playSwipeMerge();
			}
			else if (currentStep.equals("tut2"))
			{
				Bone bone = screen.foodGeneratorBone;
				hand.setPosition(new Point(bone.getWorldX(), bone.getWorldY()));
				hand.showIdle();
			}
		}
	}
	
	
	public void finishTutorial()
	{
		active = false;
		ScreenFoodMatch.instance.restaurantInfo.suspendSave = false;
		ScreenFoodMatch.instance.restaurantInfo.save();
		ScreenFoodMatch.instance.generatorLocked = false;
		screen.spawnCount = FoodMatchInfo.unusedCountA;
		awaitingInput = false;
		Storage.saveString("foodMatchTutorialShown", "true");
		sendCompletionAnalytics();
	}
	
	
	public void proceedToSwipeStep()
	{
		// Only popup1 in its idle animation moves the step on; dismissPopup then closes whichever
		// popup is idle.
		if (hand.skeleton.currentAnimation == FMTutorialHand.popup1IdleAnimation)
		{
			currentStep = "tut2";
		}
		hand.dismissPopup();
	}
	
	
	public void setupDemoCards()
	{
		if (active)
		{
			// Both demo cards use the first group's base name so they can be merged, and their
			// slots stay locked until tut1 advances.
			String foodName = screen.restaurantInfo.getFoodName(1);
			FMSlotCard slotA = screen.findSlotAt(0, 0);
			FMSlotCard slotB = screen.findSlotAt(0, 2);
			screen.lockedCardA = slotA;
			screen.lockedCardB = slotB;
			FMFoodCard cardA = new FMFoodCard(new Point(slotA.position), screen.foodResources);
			cardA.enterWithFood(foodName);
			slotA.setFoodCard(cardA);
			screen.addEntity(cardA);
			FMFoodCard cardB = new FMFoodCard(new Point(slotB.position), screen.foodResources);
			cardB.enterWithFood(foodName);
			slotB.setFoodCard(cardB);
			screen.addEntity(cardB);
		}
	}
	
	
	public void showSwipeHint()
	{
		if (active && currentStep.equals("tut2"))
		{
			if (screen.countFilledCards() == 1)
			{
				hand.showBlank();
			}
			else
			{
				startSwipeGuide();
			}
		}
	}
	
	
	public void paint(PolygonSpriteBatch g)
	{
		if (active)
		{
			ViewGameplay2 gameplayView = ViewGameplay2.getInstance();
			// The hand is not drawn while the order-complete screen is active.
			if (gameplayView.isScreenActive(GamePlayInfo.screenFmOrderComplete))
			{
				return;
			}
			hand.paintHand(g);
		}
	}
	
	
	public final void startSwipeGuide()
	{
		awaitingInput = false;
		swipeMergeShown = true;
		// Needs at least two candidates, because the hand swipes from the first to the second.
		ArrayList filledCards = screen.findMergeCandidates();
		hand.setPosition(((FMSlotCard)filledCards.get(0)).position);
		hand.setTargetPosition(((FMSlotCard)filledCards.get(1)).position);
		hand.startLongSwipe();
	}
	
	
	public final void sendCompletionAnalytics()
	{
		// Analytics failures are caught, so they cannot interrupt finishing the tutorial.
		try
		{
			DictionaryKeyValue params = new DictionaryKeyValue();
			AnalyticsManager.logEvent("MergeTutorialComplete", params, false);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	public void update()
	{
		if (active)
		{
			hand.update();
			if (hand.isPopupActive())
			{
				// Only raised here; showStepPopup and startSwipeGuide lower it.
				awaitingInput = true;
			}
		}
	}
}
