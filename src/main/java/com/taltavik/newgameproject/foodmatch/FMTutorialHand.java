/*
 * Animates the tutorial's pointing hand and popups with one Spine skeleton and a Spine collision
 * shape, and acts as its own animation listener. The public show and play methods set an
 * animation, while animationStateCompleteOfSkeleton chains the next one: enter animations lead
 * into looping idles, popup exits fall back to blank, and the long swipe cycles enter, idle, exit
 * and back to enter. update must run every frame. It moves the hand toward targetPosition during
 * the swipe's idle, pins the skeleton at handPosition and refreshes the collision.
 */
package com.taltavik.newgameproject.foodmatch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FMTutorialHand implements AnimationEventListener
{
	public static int blankAnimation = PlatformService.stringToId("blank");
	public static int idleAnimation = PlatformService.stringToId("idle");
	public static int longSwipeEnterAnimation = PlatformService.stringToId("longSwipe_enter");
	public static int longSwipeIdleAnimation = PlatformService.stringToId("longSwipe_idle");
	public static int longSwipeExitAnimation = PlatformService.stringToId("longSwipe_exit");
	public static int popup1EnterAnimation = PlatformService.stringToId("popup1_enter");
	public static int popup1IdleAnimation = PlatformService.stringToId("popup1_idle");
	public static int popup1ExitAnimation = PlatformService.stringToId("popup1_exit");
	public static int popup2EnterAnimation = PlatformService.stringToId("popup2_enter");
	public static int popup2IdleAnimation = PlatformService.stringToId("popup2_idle");
	public static int popup2ExitAnimation = PlatformService.stringToId("popup2_exit");
	public static int swipeMerge1Animation = PlatformService.stringToId("swipeMerge1");
	public static int swipeMerge2Animation = PlatformService.stringToId("swipeMerge2");
	public SpineSkeleton skeleton;
	public Point handPosition;
	public CollisionSpine collision;
	/**
	 * Start point of the long swipe, captured when its enter animation completes and restored when
	 * its exit completes.
	 */
	public Point savedPosition;
	public Point targetPosition;
	
	
	public FMTutorialHand()
	{
		SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/foodMatch/tutorial_skeleton", 0.5F);
		skeleton = new SpineSkeleton(this, skeletonResources);
		collision = new CollisionSpine(skeleton.skeleton);
		handPosition = new Point();
		handPosition.x = GameManager.screenWidth / 2;
		handPosition.y = GameManager.screenHeight / 2;
		targetPosition = new Point();
	}
	
	
	public boolean isPopupActive()
	{
		// popup2's exit still counts as active, so FMTutorialManager keeps awaitingInput raised
		// until that exit finishes and the tutorial ends.
		return skeleton.currentAnimation == popup1IdleAnimation || skeleton.currentAnimation == popup2IdleAnimation || skeleton.currentAnimation == popup2ExitAnimation;
	}
	
	
	@Override
	public void animationStateCompleteOfSkeleton(int animIndex)
	{
		if (animIndex == longSwipeExitAnimation)
		{
			// Restoring the saved start and replaying enter makes the swipe repeat until another
			// animation replaces it. savedPosition must already have been set by a completed
			// enter.
			handPosition.copyFrom(savedPosition);
			skeleton.setAnimation(longSwipeEnterAnimation, 1);
			skeleton.update();
		}
		else if (animIndex == longSwipeEnterAnimation)
		{
			// Copies the point, so later easing of handPosition does not move the saved start.
			savedPosition = new Point(handPosition);
			skeleton.setAnimationLoop(longSwipeIdleAnimation, true);
		}
		else if (animIndex == popup1EnterAnimation)
		{
			skeleton.setAnimationLoop(popup1IdleAnimation, true);
		}
		else if (animIndex == popup1ExitAnimation)
		{
			skeleton.setAnimationLoop(blankAnimation, true);
		}
		else if (animIndex == popup2EnterAnimation)
		{
			skeleton.setAnimationLoop(popup2IdleAnimation, true);
		}
		else if (animIndex == popup2ExitAnimation)
		{
			// Completing the second popup's exit is what ends the tutorial.
			ScreenFoodMatch.instance.tutorial.finishTutorial();
			skeleton.setAnimationLoop(blankAnimation, true);
		}
	}
	
	
	public void paintHand(PolygonSpriteBatch g)
	{
		SpineSkeleton.drawAtOrigin(g, skeleton.skeleton);
		collision.paint(g, Point.ZERO);
	}
	
	
	public void startLongSwipe()
	{
		skeleton.setAnimation(longSwipeEnterAnimation, 1);
		// The extra updates apply the new animation's pose before the next paint.
		skeleton.update();
		skeleton.update();
	}
	
	
	public void showBlank()
	{
		skeleton.setAnimationLoop(blankAnimation, true);
		skeleton.update();
		skeleton.update();
	}
	
	
	public void showPopup1()
	{
		skeleton.setAnimationLoop(popup1EnterAnimation, false);
		skeleton.update();
		skeleton.update();
	}
	
	
	public void showPopup2()
	{
		skeleton.setAnimationLoop(popup2EnterAnimation, false);
		skeleton.update();
		skeleton.update();
	}
	
	
	public void dismissPopup()
	{
		// Does nothing unless a popup is in its idle animation, so a popup that is still entering
		// cannot be dismissed.
		if (skeleton.currentAnimation == popup1IdleAnimation)
		{
			skeleton.setAnimationLoop(popup1ExitAnimation, false);
		}
		else if (skeleton.currentAnimation == popup2IdleAnimation)
		{
			skeleton.setAnimationLoop(popup2ExitAnimation, false);
		}
	}
	
	
	public void setPosition(Point pos)
	{
		handPosition.copyFrom(pos);
	}
	
	
	public void playSwipeMerge()
	{
		skeleton.setAnimationLoop(swipeMerge1Animation, true);
		skeleton.update();
		skeleton.update();
		skeleton.update();
		skeleton.update();
	}
	
	
	public void showIdle()
	{
		skeleton.setAnimation(idleAnimation, -1);
		skeleton.update();
		skeleton.update();
	}
	
	
	public void setTargetPosition(Point pos)
	{
		// Copies the point, so later changes to the caller's Point do not shift the target.
		targetPosition = new Point(pos);
	}
	
	
	public void update()
	{
		if (skeleton.currentAnimation == longSwipeIdleAnimation)
		{
			// Eases toward the target with a factor of 0.05 per update, so the hand slows as it
			// closes in. Within 2 units the exit animation starts, and its completion restarts the
			// swipe.
			handPosition.x = Utility.lerp(handPosition.x, targetPosition.x, 0.05F);
			handPosition.y = Utility.lerp(handPosition.y, targetPosition.y, 0.05F);
			if (Utility.pointDistance(targetPosition, handPosition) <= 2.0F)
			{
				skeleton.setAnimationLoop(longSwipeExitAnimation, false);
			}
		}
		// The position is applied every frame before the skeleton and collision update, so hit
		// tests follow the hand.
		skeleton.skeleton.setX(handPosition.x);
		skeleton.skeleton.setY(handPosition.y);
		skeleton.update();
		collision.update();
	}
	
	
	@Override
	public void animationEventOfSkeleton(int animIndex, float time, String event)
	{
	}
	
	
	@Override
	public void animationInterruptedOfSkeleton(int animIndex, int trackIndex)
	{
	}
}
