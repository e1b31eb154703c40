/*
 * Runs the card matching minigame. The constructor selects the highest selectable level and loads
 * assets and settings. It lays out MatchCards around the board's "gridCenter" bone, deals random
 * food items in pairs, and starts a countdown timer and move budget. A tap reveals a card, and the
 * card reports back through the static instance to onCardRevealed. Every frame, checkPair compares
 * the two revealed cards once both have stopped animating; a match launches two FlyingIcons, and a
 * mismatch flips the cards back. A match costs two moves; a mismatch costs one, or two when
 * countMoveOnMismatch is set.
 */
package com.taltavik.newgameproject.minigames;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class ViewMinigameMatch extends GameView implements AnimationEventListener {
	/**
	 * Set in the constructor and cleared in deallocate. MatchCard reaches the view through it.
	 */
	public static ViewMinigameMatch instance;
	public final MatchingGameJsonInfo info;
	public ArrayList cards;
	public SpineSkeleton boardSkeleton;
	public MatchCard firstCard, secondCard;
	public Timer timer;
	public int movesLeft;
	public ArrayList entities;

	public ViewMinigameMatch() {
		super("ViewMinigameMatch");
		instance=this;
		// The level must be selected before findForLevel reads the current level number.
		LevelInfo.selectLevel(LevelInfo.getMaxSelectableLevel());
		BitmapCacher.loadMatchingMinigame();
		BitmapCacher.loadFoodSkeletons();
		// Settings are reloaded each time the view is created.
		MatchingGameJsonInfo.loadAll();

		boardSkeleton = new SpineSkeleton(this, BitmapCacher.gridPlacementSkeleton);
		boardSkeleton.skeleton.setX(GameManager.screenWidth / 2);
		boardSkeleton.skeleton.setY(GameManager.screenHeight / 2);
		boardSkeleton.update();
		boardSkeleton.update();

		// Item names are every animation of the food order skeleton whose name contains "idle" but
		// not "smoke".
		Array<Animation> animations = BitmapCacher.foodOrderSkeleton.skeletonData.getAnimations();
		ArrayList foodItemIdleAnims = new ArrayList();
		for (int i = 0; i < animations.size; i++) {
			Animation animation = animations.get(i);
			String animName = animation.getName();
			if (animName.contains("idle") && !animName.contains("smoke")) {
				foodItemIdleAnims.add(animName);
			}
		}

		Bone gridCenter = boardSkeleton.skeleton.findBone("gridCenter");
		info = MatchingGameJsonInfo.findForLevel(LevelInfo.getCurrentLevel().getLevelNumber());
		createBoard(foodItemIdleAnims, gridCenter);
		timer = new Timer(info.timeSeconds);
		// The timer does not restart, and onFrameUpdate pauses it once tickFrame returns true.
		timer.setAutoReset(false);
		timer.start();

		movesLeft = info.moves;
		entities=new ArrayList();
	}
	public static ViewMinigameMatch getInstance() {
		return instance;
	}

	@Override
	public void render(PolygonSpriteBatch polygonSpriteBatch) {
		SpineSkeleton.drawAtOrigin(polygonSpriteBatch, boardSkeleton.skeleton);
		for (int i = 0; i < cards.size(); i++) {
			((MatchCard) cards.get(i)).paint(polygonSpriteBatch);
		}
		// entities is null after deallocate, hence the guard.
		for (int i=0;entities!=null&& i< entities.size();i++){
			GameEntity e= (GameEntity) entities.get(i);
			if(e!=null){
				e.paintEntity(polygonSpriteBatch, Point.ZERO);
			}
		}

		Bitmap.drawString(polygonSpriteBatch, "time: " + timer.getFormattedTime(),0,0);
		Bitmap.drawString(polygonSpriteBatch, "moves: " + movesLeft,0,20);
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onFrameUpdate() {
		for(int i=0;entities!=null&& i< entities.size();i++){
			GameEntity e= (GameEntity) entities.get(i);
			e.updateEntity();
			if(e.shouldRemove()){
				// After removing, i steps back so the next entity is not skipped. onDestroy runs
				// after removal.
				entities.removeAt(i);
				i--;
				e.onDestroy();
			}
		}

		// Pairs are checked before the cards update this frame.
		checkPair();

		for (int i = 0; i < cards.size(); i++) {
			((MatchCard) cards.get(i)).update();
		}
		boardSkeleton.update();
		if(timer.tickFrame()){
			timer.pause();
		}
	}

	@Override
	public void onNotification(int notification, String value) {

	}

	@Override
	public void onExternalCommand(int command, int dataType, String[] data) {

	}

	public void onCardRevealed(MatchCard card) {
		// Revealing the first card of a pair costs a move. Later reveals are ignored while both
		// slots are full.
		if (firstCard == null) {
			firstCard = card;
			getInstance().decrementMoves();
		} else if (secondCard == null){
			secondCard = card;
		}
	}

	public final void checkPair() {
		// Nothing happens until both cards are set and neither is still showing or hiding.
		if (secondCard == null || firstCard==null || firstCard.isTransitioning() ||secondCard.isTransitioning()) return;
	// An itemless leftover card never matches. Only the other card flips back; the itemless one
	// stays face up and can no longer be tapped, since isTouched needs hide idle.
	if( firstCard.getItemName()==null){
		secondCard.hide();
		getInstance().penalizeMove();
		firstCard=null;
		secondCard=null;
	}else if( secondCard.getItemName()==null){
		firstCard.hide();
		getInstance().penalizeMove();
		firstCard=null;
		secondCard=null;
	}else if (firstCard.getItemName().equals(secondCard.getItemName())) {
			firstCard.playMatch();
			secondCard.playMatch();
			spawnMatchIcons(firstCard,secondCard);
			getInstance().decrementMoves();
			firstCard=null;
			secondCard=null;
		} else {
			firstCard.hide();
			secondCard.hide();
			getInstance().penalizeMove();
			firstCard=null;
			secondCard=null;
		}
	}

	public final void createBoard(ArrayList names, Bone boardCenter) {
		cards = new ArrayList();

		int rows = info.rows;
		int columns = info.columns;
		int noOfUniqueItems = info.uniqueItemCount;
		int cardGap = info.cardGap;


		// One coordinate per column and per row, cardGap apart around the grid centre.
		float[] xPositions = Utility.spacedPositions(boardCenter.getWorldX(), columns, cardGap);
		float[] yPositions = Utility.spacedPositions(boardCenter.getWorldY(), rows, cardGap);


		// Columns form the outer loop, so cards are added column by column with 1-based indexes.
		int cardIndex=1;
		for (int i = 0; i < xPositions.length; i++) {
			float x = xPositions[i];
			for (int j = 0; j < yPositions.length; j++) {
				float y = yPositions[j];

				MatchCard mc = new MatchCard(x, y, BitmapCacher.foodOrderSkeleton, info);
				cards.add(mc);
				mc.index = cardIndex;
				cardIndex++;
			}
		}

		String[] items = new String[noOfUniqueItems];
		// Removing each chosen name keeps the items distinct, which needs uniqueItemCount to be no
		// more than the number of names.
		for (int i = 0; i < noOfUniqueItems; i++) {
			String name = (String) names.randomElement();
			names.remove(name);
			items[i] = name;
		}

		assignItems(items, cards);
	}

	// Hands out the items to random pairs of cards, cycling through the items; a leftover odd card gets no item.
	public final void assignItems(String[] items, ArrayList cards) {
		// A copy is used, so removing dealt cards leaves the view's list untouched.
		ArrayList cardsToAssign = cards.copy();

		outer:
		while (true) {
			int i = 0;
			do {
				if (cardsToAssign.size() <= 0) break outer;
				String item = items[i];
				MatchCard matchCard1 = (MatchCard) cardsToAssign.randomElement();
				cardsToAssign.remove(matchCard1);
				if(cardsToAssign.size()!=0){
					MatchCard matchCard2 = (MatchCard) cardsToAssign.randomElement();
					cardsToAssign.remove(matchCard2);

					matchCard1.setItemName(item);
					matchCard2.setItemName(item);
				}else{
					matchCard1.setItemName(null);
				}
				i++;
			} while (i < items.length);
		}
		Debug.logInfo("asd");
	}

	public final void spawnMatchIcons(MatchCard matchCard1, MatchCard matchCard2) {
		// Both icons fly to a fixed point at 10% of the width and 90% of the height.
		Point costumerPos = new Point(GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.9f);


		FlyingIcon flyingIcon1 = new FlyingIcon(1);
		flyingIcon1.launch(matchCard1.position, costumerPos);
		entities.add(flyingIcon1);

		FlyingIcon flyingIcon2 = new FlyingIcon(1);
		flyingIcon2.launch(matchCard2.position, costumerPos);
		entities.add(flyingIcon2);
	}
	public void decrementMoves() {
		// There is no lower bound, so the count can go negative.
		movesLeft--;
	}
	public final void penalizeMove() {
		if(info.countMoveOnMismatch) decrementMoves();
	}

	@Override
	public void deallocate() {
		// The instance is cleared, and every live entity is deallocated before the list is
		// dropped.
		instance=null;
		for(int i=0;entities!=null&& i< entities.size();i++){
			GameEntity e= (GameEntity) entities.get(i);
			if(e!=null){
				e.deallocate();
			}
		}
		entities=null;
	}

	@Override
	public void onPointerPressed(int id, int x, int y) {
	}

	@Override
	public void onKeyEvent(int eventType, int keyCode, int character) {

	}

	@Override
	public void onPointerReleased(int id, int x, int y) {
		// Taps are ignored while a pair waits to be checked. Only the first touched card is shown.
		if(firstCard != null && secondCard != null) return;
		for (int i = 0; i < cards.size(); i++) {
			MatchCard mc = (MatchCard) cards.get(i);
			if (mc.isTouched(x, y)) {
				mc.show();
				break;
			}
		}
	}

	@Override
	public void onKeyDown(int keyCode, int keyChar) {

	}

	@Override
	public void onKeyUp(int keyCode, int keyChar) {
		// Key 172 switches to level id 556.
		if (keyCode == 172) {
			Game.setCurrentLevelId(556);
		}
	}

	@Override
	public void onPointerDragged(int pointerX, int pointerY) {

	}

	@Override
	public void onDispose() {

	}

	@Override
	public void renderOverlay(PolygonSpriteBatch spriteBatch, float deltaTime) {

	}

	@Override
	public void render3D(ModelBatch modelBatch) {

	}

	@Override
	public void animationEventOfSkeleton(int animationID, float time, String eventName) {

	}

	@Override
	public void animationInterruptedOfSkeleton(int animationId, int loopCount) {

	}

	@Override
	public void animationStateCompleteOfSkeleton(int animationId) {

	}
}
