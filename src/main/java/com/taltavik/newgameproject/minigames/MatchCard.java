/*
 * Represents one card of the matching minigame. It pairs a card skeleton, whose current animation
 * says whether the card is face down or face up, with an item skeleton drawn over the card's
 * "product" bone while face up. show plays the reveal animation; when it completes, the card loops
 * show idle and reports itself to ViewMinigameMatch.onCardRevealed. hide plays the hide animation
 * and then loops hide idle, and playMatch ends in show idle. update must run each frame so the
 * card, the item and the collision shapes follow position and cardScale.
 */
package com.taltavik.newgameproject.minigames;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class MatchCard implements AnimationEventListener {
	public final Point position;
	/**
	 * Applied to the card's root bone on every update and folded into the item's scale.
	 */
	public final float cardScale;
	public int index;
	/**
	 * cardSkeleton is the card itself; blankSkeleton is built from the item resources and shows
	 * the item's animation.
	 */
	public SpineSkeleton cardSkeleton, blankSkeleton;
	public Bone productBone;
	public String itemName;
	public CollisionSpine collision;
	/**
	 * Animation ids are looked up by name once per card and compared with
	 * cardSkeleton.currentAnimation.
	 */
	public int blankAnim = PlatformService.animationId("card_blank");
	public int hideAnim = PlatformService.animationId("card_hide");
	public int hideIdleAnim = PlatformService.animationId("card_hideIdle");
	public int showAnim = PlatformService.animationId("card_show");
	public int showIdleAnim = PlatformService.animationId("card_showIdle");
	public int matchAnim = PlatformService.animationId("card_match");

	public MatchCard(float x, float y, SkeletonResources item, MatchingGameJsonInfo info) {
		position = new Point(x, y);
		BitmapCacher.loadMatchingMinigame();
		cardScale = info.cardScale;
		blankSkeleton = new SpineSkeleton(this, item);
		// The item skeleton shows "blank" until setItemName switches it to an item animation.
		blankSkeleton.setAnimationName("blank", -1);

		cardSkeleton = new SpineSkeleton(this, BitmapCacher.gridCardSkeleton);
		productBone = cardSkeleton.skeleton.findBone("product");
		collision = new CollisionSpine(cardSkeleton.skeleton);
		// Cards start face down.
		cardSkeleton.setAnimationLoop(hideIdleAnim, true);

		// The skeleton is centred on screen only until the first update moves it to position. The
		// updates below give the collision shapes bounds before the first frame.
		cardSkeleton.skeleton.setX(GameManager.screenWidth / 2);
		cardSkeleton.skeleton.setY(GameManager.screenHeight / 2);

		cardSkeleton.update();
		collision.update();
	}

	public String getItemName() {
		return itemName;
	}

	@Override
	public void animationEventOfSkeleton(int animationID, float time, String eventName) {

	}

	@Override
	public void animationInterruptedOfSkeleton(int animationId, int loopCount) {

	}

	@Override
	public void animationStateCompleteOfSkeleton(int animationId) {
		// Each one-shot animation hands over to a looping idle state. Only a completed show
		// reports the reveal to the view.
		if (animationId == hideAnim) {
			cardSkeleton.setAnimationLoop(hideIdleAnim, true);
		} else if (animationId == matchAnim) {
			cardSkeleton.setAnimationLoop(showIdleAnim, false);
		} else if (animationId == showAnim) {
			cardSkeleton.setAnimationLoop(showIdleAnim, false);
			ViewMinigameMatch.getInstance().onCardRevealed(this);
		}
	}

	public boolean isTouched(float x, float y) {
		// Only a card resting face down accepts a tap, and only where the hit shape is named
		// "boundingbox".
		if (cardSkeleton.currentAnimation == hideIdleAnim && collision.getNameAt(x, y).equals("boundingbox")) {
			return true;
		} else return false;
	}

	/**
	 * The view waits while either card of a pair is showing or hiding before comparing them.
	 */
	public boolean isTransitioning() {
		int currentAnim = cardSkeleton.currentAnimation;
		return currentAnim == showAnim || currentAnim == hideAnim;
	}

	public void show() {
		cardSkeleton.setAnimationLoop(showAnim, false);
	}

	public void paint(PolygonSpriteBatch spriteBatch) {
		SpineSkeleton.drawAtOrigin(spriteBatch, cardSkeleton.skeleton);
		collision.paint(spriteBatch, Point.ZERO);

		int currentAnim = cardSkeleton.currentAnimation;
		// The item is drawn only during show, show idle and match.
		if (currentAnim == showAnim || currentAnim == showIdleAnim || currentAnim == matchAnim)
			SpineSkeleton.drawAtOrigin(spriteBatch, blankSkeleton.skeleton);
	}

	public void hide() {
		cardSkeleton.setAnimationLoop(hideAnim, false);
	}

	public void setItemName(String item){
		this.itemName =item;
		// A null item keeps the current item animation, which in this flow is "blank".
		if(item!=null){
			blankSkeleton.setAnimationName(item,-1);
		}
	}

	public void playMatch() {
		cardSkeleton.setAnimationLoop(matchAnim, false);
	}

	public void update() {
		// The card is posed first, so the product bone's world position and scale are current when
		// the item is placed.
		cardSkeleton.skeleton.setPosition(position.x, position.y);
		cardSkeleton.skeleton.getRootBone().setScale(cardScale);
		cardSkeleton.update();

		// the item is drawn on top of the card's "product" bone
		blankSkeleton.skeleton.getRootBone().setScale(productBone.getWorldScaleX() *0.1f *cardScale);
		blankSkeleton.skeleton.setPosition(productBone.getWorldX(), productBone.getWorldY());
		blankSkeleton.update();

		// Collision is refreshed last, so hit tests follow the moved card.
		collision.update();
	}

	@Override
	public String toString() {
		return "food " + itemName;
	}
}
