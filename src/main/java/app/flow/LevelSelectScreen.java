/*
 * Shows a vertically scrolling level-select track made of tiled background art, level markers set
 * in a zigzag of column offsets, a "coming soon" marker past the last level, and a draggable bar
 * at the right edge. The constructor computes the layout, snaps the track to the highest
 * selectable level, then starts a worker thread that loads sounds, assets, level items and buttons
 * and sets active last. Until then, render draws only the background and a wait message, and the
 * input handlers return early. While an overlay is on screenStack, input, messages, commands and
 * updates go to the top overlay instead of the track. Queued pushes and refreshes are applied at
 * the start of each active update through flushPendingActions.
 */
package app.flow;

import app.math.Vec2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.collections.GameRecorder;
import app.orders.FoodMatchManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GlobalCleanup;
import com.taltavik.gamemanager.LevelNode;
import com.taltavik.gamemanager.PositionSpec;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.screens.ScreenSaveYourProgress;
import com.taltavik.platform.Bitmap;
import app.platform.AppUtils;
import app.device.DeviceConfig;
import app.product.ProductConfig;
import app.debug.DebugLog;
import app.core.AnimationListener;
import app.core.GameUtils;
import app.core.ObjectList;
import app.core.SkeletonListener;

public class LevelSelectScreen extends ScreenManager implements SkeletonListener, AnimationListener {
	/**
	 * Static, so every instance shares it; the constructor replaces the default 100 with the level
	 * list size, or with the reward level when a reward is pending.
	 */
	public static int levelCount=100; 
	public LevelSelectItem[] levelItems;
	public int tileRepeatCount;
	public float startY;
	public Vec2 trackPosition,comingSoonPoint;
	public Bitmap backgroundImage,comingSoonImage;
	public boolean scrolling;
	public int lastTouchY,dragDistance;
	public float scrollVelocity=0;
	public float friction=0.1f;
	public Sprite2 menuButton;
	public Sprite2 enterButton;
	public Sprite2 clearIapButton;
	
	/**
	 * Set once at construction from the screen width of that moment.
	 */
	public float barX=GameManager.screenWidth*0.95f;
	public float barY;
	/**
	 * -999 means no pointer is tracked.
	 */
	public int activeTouchId = -999;
	public Vec2[] levelPoints;
	
	/**
	 * Horizontal offsets from screen centre that repeat every 11 levels; level index i uses
	 * columnOffsets[i % 11], so index 12 sits 50 px right of centre.
	 */
	public float[] columnOffsets = { 30, 50, 80, 90, 120, 150,80,-90,-50,-30,-80 };
	
	public LevelNode menu;
	public ScreenSaveYourProgress saveProgressScreen;
	/**
	 * Written by the loader thread and read by the render and input thread; once active reads
	 * true, everything the loader wrote before it is visible.
	 */
	public volatile boolean active;
	
	public LevelSelectScreen(){
		super("ViewLevelSelectDynamic");
		this.screenId = 505;
		FoodMatchManager.pendingStart = false;
		this.screenStack=new ObjectList();
		
		levelCount = LevelManager.levelList.size();
		if(RewardBubble.hasReward){
			levelCount=RewardBubble.rewardLevel;
		}
		
		this.backgroundImage = new Bitmap("Images/GUI/viewLevelSelect/bg1.png");
		this.trackPosition = new Vec2(GameManager.screenWidth/2.0f, GameManager.screenHeight -  150);
		barY = GameManager.screenHeight -  150;
		
		// Point i sits 170 px below point i-1, so index 3 is at trackPosition.y - 510.
		levelPoints = new Vec2[50]; 
		int levelHeight = (int)170;
		
		for (int i = 0; i < levelPoints.length; i++) {
			int colIndex = i % columnOffsets.length;
			levelPoints[i] = new Vec2(columnOffsets[colIndex]+ GameManager.screenWidth / 2.0f, trackPosition.y - (i * levelHeight));
		}
		// The x worked out here is overwritten with the screen centre, and y is pushed 300 px past
		// the last level; with 20 levels the marker sits at trackPosition.y - 19*170 - 300.
		comingSoonPoint = new Vec2(columnOffsets[levelCount % columnOffsets.length]+ GameManager.screenWidth / 2.0f, trackPosition.y - ((levelCount - 1) * levelHeight));
		comingSoonPoint.x = GameManager.screenWidth / 2.0f;
		comingSoonPoint.y = comingSoonPoint.y - 300;
		
		this.comingSoonImage=new Bitmap("Images/GUI/viewLevelSelect/comingSoon.png");
		// startY sets the scroll range used by updateScrollBar and the number of background tiles:
		// with startY -2000 and 1024 px tiles, ceil(1.95) gives 2 repeats.
		startY = comingSoonPoint.y;
		float height = this.backgroundImage.getHeight();
		float repeatCountFloat = Math.abs(startY / height);
		tileRepeatCount = (int) Math.ceil(repeatCountFloat);
		
		// Must run after levelPoints is filled, because the snap reads the point table.
		snapToCurrentLevel();
		
		// loading runs off the render thread; "Please Wait" is shown until it sets active
		Thread  t1 =new Thread(new Runnable() {
			@Override
			public void run() {
				AudioManager.loadButtonSounds();
				
				LevelManager.skipFrames(levelCount);
				
				GameAssets.initLevelSelectPalette();
				GameAssets.bindGameState();
				GameAssets.loadCredits();
				
				LevelManager.runPendingBundles();
				
				// Level items are built from levelPoints, which the constructor filled before
				// starting this thread.
				createLevelItems();
				
				DeviceConfig.refresh();
				
				if(!MusicManager.isTrackPlaying())
				MusicManager.requestPlay(1);
				
				enterButton = Sprite2.createText(1, "Play Custom Level", 150, 1150, 250, 90);
				clearIapButton = Sprite2.createText(1, "Clear IAP", 150, 950, 250, 90);
				
				if(GameConfig.creditsBtnPosition == null)
				{
					GameConfig.creditsBtnPosition = new PositionSpec("129,188+offset");
				}
				// The 100 px shift is added to the y of both the credits button and the cloud-save
				// button unless ProductConfig.useOffset is false.
				float offset = 100;
				if(!ProductConfig.useOffset)
				{
					offset =0;
				}
				
				menuButton = Sprite2.createFromBitmap(100, GameConfig.creditsBtnPosition.getX(), GameConfig.creditsBtnPosition.getY()+offset, GameAssets.creditsBitmap);
				
				if(GameConfig.isSaveProgressEnabled())
				{
					if(GameConfig.cloudSyncBtnPositionLvlSelect == null)
					{
						GameConfig.cloudSyncBtnPositionLvlSelect = new PositionSpec("190,102+offset");
					}
					
					
					String src[]=new String[]{"saveYourProgress","saveYourProgress","saveYourProgressPreassed","saveYourProgressPreassed"};
					
					GameAssets.initButtonsSkeleton();
					menu=LevelNode.createLevelNode(1, GameAssets.buttonsSkeleton, GameConfig.cloudSyncBtnPositionLvlSelect.getX(), GameConfig.cloudSyncBtnPositionLvlSelect.getY()+offset, src, LevelSelectScreen.this);
					
					saveProgressScreen = new ScreenSaveYourProgress(530, LevelSelectScreen.this, "ScreenSaveYourProgress");
					ScreenSaveYourProgress.prepare();
					
				}
				
				// Set last, so render and the input handlers never see a partly loaded screen.
				active=true;
			}
		});
		t1.start();
		
	}
	
	@Override
	public void paint(PolygonSpriteBatch batch, float alpha) {
	}

	@Override
	public void paint3D(ModelBatch modelBatch) {
	}

	
	@Override
	public void render(PolygonSpriteBatch polyBatch) {
		if(!active){
			Bitmap.drawBitmap(polyBatch, backgroundImage, GameManager.screenWidth/2.0f - backgroundImage.getWidth()/2.0f, trackPosition.y);
			// During loading, tiles well off screen (more than 200 px below or past 1.5 screen
			// heights) are skipped; tile i is drawn at trackPosition.y - (i+1) * tile height.
			for (int i = 0; i < tileRepeatCount+1; i++) {
				float currentY = trackPosition.y - (backgroundImage.getHeight() * (float) i)- backgroundImage.getHeight();
				if (currentY+backgroundImage.getHeight() < -200 || currentY > GameManager.screenHeight * 1.5f) continue;
				Bitmap.drawBitmap(polyBatch, backgroundImage, GameManager.screenWidth/2.0f - backgroundImage.getWidth()/2.0f, trackPosition.y - (backgroundImage.getHeight() * (float) i)- backgroundImage.getHeight());
			}
			
			GameConfig.whiteFont2.drawText(polyBatch, "Please Wait", GameManager.screenWidth / 2,GameManager.screenHeight/2, 1.2f);
			return;
		}
		// Only the background draws happen while the recorder is enabled.
		GameRecorder.setEnabled(true);
		Bitmap.drawBitmap(polyBatch, backgroundImage, GameManager.screenWidth/2.0f - backgroundImage.getWidth()/2.0f, trackPosition.y);
		for (int i = 0; i < tileRepeatCount+1; i++) {
			Bitmap.drawBitmap(polyBatch, backgroundImage, GameManager.screenWidth/2.0f - backgroundImage.getWidth()/2.0f,
					trackPosition.y - ((float) backgroundImage.getHeight() * i)- backgroundImage.getHeight());
		}
		
		GameRecorder.setEnabled(false);
		
		Bitmap.drawBitmap(polyBatch, comingSoonImage, comingSoonPoint.x -  comingSoonImage.getWidth()/2.0f, comingSoonPoint.y -  comingSoonImage.getHeight()/2.0f);
		
		// only the items around the visible part of the track are laid out and drawn
		int baseIndex = (int) (trackPosition.y - GameManager.screenHeight/2.0f)/ 170;
		int start= Math.max(0, baseIndex-10);
		int end = Math.min(levelCount, baseIndex+10);	
		
		// Item slots are reused: slot index counts from 0 while each slot is renumbered to level
		// i+1, so at most 20 of the 50 slots are used per frame.
		int index = 0;

		for (int i = start; i < end; i++) {
			int lvlNum = i % columnOffsets.length;
			levelItems[index].setLevelNumber(i+1);
			levelItems[index].position.x = columnOffsets[lvlNum] + GameManager.screenWidth / 2.0f;
			levelItems[index].position.y =   trackPosition.y - (i * 170);
			levelItems[index].refresh();
			if(levelItems[index].visible)
				levelItems[index].drawLevelLabel(polyBatch);
			index++;
		}
		
		if (scrolling) {
		    final float topY = GameManager.screenHeight - 150.0f;
		    final float bottomY = 150;

		    // ratio is 0 with the bar at the top and 1 at the bottom; with screen height 1920 and
		    // barY 960 it is 810/1620 = 0.5, so 60 levels show 30, never below 1.
		    final float ratio = (topY - barY) / (topY - bottomY);
		    
		    int displayLevel = (int)Math.max(1, levelCount * ratio);
		    
		    GameConfig.font1.drawText("" + displayLevel,polyBatch,
		    		barX -  GameConfig.font1.getTextWidth("" + displayLevel)+10,
		    		barY- GameConfig.font1.getFontHeight() * 2 - 50);
		}
			
		// Yellow bar, fully opaque while scrolling and alpha 100 otherwise.
		Bitmap.drawPixelRect(polyBatch, barX, barY - 25, 10, 50, 255, 255, 0, scrolling ? 255 : 100);
		menuButton.render(polyBatch);
		
		if (GameConfig.debugEnabled || DebugLog.enabled )
		{
			if (enterButton != null)
				enterButton.render(polyBatch);
		}
		
		if (DebugLog.enabled)
		{
			if (clearIapButton != null)
				clearIapButton.render(polyBatch);
		}
		if(menu != null)
		{
			menu.render(polyBatch);
		}
		
	
		// Any failure while drawing the player id is printed and does not stop the frame.
		try{
			if(GameConfig.showPlayerId)
			{
				String info = "Player ID:" + AppUtils.getPlayerId()+" ";
				GameConfig.debugFont.drawText(info, polyBatch, GameManager.screenWidth / 2.0f - GameConfig.debugFont.getTextWidth(info)/2*0.8f , 
						(GameManager.screenHeight - GameConfig.debugFont.lineHeight*1.5f*0.8f - GameManager.offsetX),  255, 255, 255,180,0.8f );
			}
		}catch(Throwable e)
		{
			e.printStackTrace();
		}

		// Every stacked overlay draws its overlay, but only the top one draws its background, and
		// only once it is loaded.
		int l = screenStack.size();
		for (int i = 0; i < l; i++) {
			GameScreen screen = (GameScreen) screenStack.get(i);

			if (i == l - 1 && screen.isLoaded()) {
				screen.drawBackground(polyBatch);
			}

			screen.renderOverlay(polyBatch);
		}
		
		// Recomputed after drawing, so the marker follows the track from the next frame;
		// applyScrollMomentum reads its y for the lower scroll limit.
		comingSoonPoint.x = GameManager.screenWidth / 2.0f;
		comingSoonPoint.y =   trackPosition.y - ((levelCount - 1) * 170) - 300;
	}

	@Override
	public void onEnter() {
	}
	
	@Override
	public void onShow() {
		if(!active)
		{
			return;
		}
		
		if (this.screenStack.size() > 0) {
			GameScreen gameScreen = (GameScreen) this.screenStack.peek();
			gameScreen.onShow();
		}
	}
	
	@Override
	public void onTouchDown(int pointer, int x, int y) {
		if(!active)
		{
			return;
		}
		if (this.screenStack.size() > 0) {
			GameScreen gameScreen = (GameScreen) this.screenStack.peek();
			gameScreen.onTouchDown(pointer, x, y);
		} else {
			// Tracking of a pointer begins in onTouchUp and ends in onTouchDrag; in between, this
			// handler feeds that pointer's moves to onDrag.
			if (activeTouchId == pointer) {
				onDrag(x, y);
			}
			
		}
	}

	@Override
	public void onTouchUp(int pointer, int x, int y) {
		if(!active)
		{
			return;
		}
		if (this.screenStack.size() > 0) {
			GameScreen gameScreen = (GameScreen) this.screenStack.peek();
			gameScreen.onTouchUp(pointer, x, y);
		} else {
			// A touch taken by the cloud-save button does not start tracking or reach the other
			// buttons.
			if(menu != null && menu.checkTouch(x, y))
				return;
			
			// Only one pointer is tracked at a time; adopting it resets the drag distance used to
			// tell a drag from a tap.
			if (activeTouchId == -999) {
				activeTouchId = pointer;
				lastTouchY = y;
				dragDistance = 0;
			}
			
			if(menuButton.containsPoint(x, y)){
				GameConfig.applyViewId(502);
			}
			
			if (GameConfig.debugEnabled || DebugLog.enabled )
			{
				if (enterButton != null)
				{
					if (enterButton.containsPoint(x, y))
					{
						GameUtils.showMessage(1, "Enter Level");
						return;
					}
				}
			}

			if (DebugLog.enabled)
			{
				if (clearIapButton != null)
				{
					if (clearIapButton.containsPoint(x, y))
					{
						// The button labelled "Clear IAP" calls GameConfig.pauseAudio here.
						GameConfig.pauseAudio();
					}
				}
			}
		}
		
	}
	
	public final void onDrag(int x, int y){
		if(!active)
		{
			return;
		}
		// Grabbing the bar turns on scrolling mode, which stays on until onTouchDrag clears it.
		if(isBarHit(x, y)){
			scrolling = true;
		}
		// The velocity is blended toward the finger's y change with factor 1.0 while the bar is
		// held and 0.5 otherwise.
		scrollVelocity = GameMathUtils.lerp(scrollVelocity, y - lastTouchY, scrolling ? 1.0f : 0.5f);
		if(scrolling){
			updateScrollBar();
		}
		lastTouchY = y;
		// The float is added to an int field, so each step is truncated; onTouchDrag treats a
		// total over 10 as a drag.
		dragDistance +=  Math.abs(scrollVelocity);
	}
	
	/**
	 * Momentum only moves the track while the bar is not being dragged. The velocity loses 10%
	 * (friction) per call even when the move is refused. update calls this once a frame, and not while
	 * an overlay is open.
	 */
	public final void applyScrollMomentum(){
		if (!scrolling) {
			// stop at either end of the track
		    if (scrollVelocity < 0 && trackPosition.y < GameManager.screenHeight * 0.9f - 0) {
					return;
				}
				if (scrollVelocity > 0 && comingSoonPoint.y > 200) {
					return;
				}

				trackPosition.set(  trackPosition.x,   trackPosition.y + scrollVelocity);
		}
		scrollVelocity = GameMathUtils.lerp(scrollVelocity, 0, friction);
	}
	
	/**
	 * A hit box 50 px wide and 100 px tall centred on the bar.
	 */
	public final boolean isBarHit(float x, float y){
		if(!active)
		{
			return false;
		}
		return Math.abs(x - barX) < 25 && Math.abs(y - barY) < 50;
	}

	@Override
	public void onTouchDrag(int pointer, int x, int y) {
		if(!active)
		{
			return;
		}
		if (this.screenStack.size() > 0) {
			GameScreen gameScreen = (GameScreen) this.screenStack.peek();
			gameScreen.onTouchDrag(pointer, x, y);
		} else {
			if(menu != null && menu.containsPoint(x,y)) return;
			// Lifting ends bar scrolling; a tracked pointer that moved more than 10 px is released
			// without selecting a level.
			scrolling = false;
			if(activeTouchId == pointer){
				activeTouchId = -999;
				// a real drag is not taken as a tap on a level
				if(dragDistance > 10) 
					return;
			}
			// Momentum is cancelled before the point is offered to every visible item through
			// onPointer.
			scrollVelocity = 0;
			
			for (int i = 0; i < levelItems.length; i++) {
				LevelSelectItem item = levelItems[i];
				if (!item.visible) {
					continue;
				}
				if (item != null) {
					item.onPointer(x, y);
				}
			}
		}
	}

	@Override
	public void onMessage(int messageId, String message) {
		if(!active)
		{
			return;
		}
		if (this.screenStack.size() > 0) {
			GameScreen gameScreen = (GameScreen) this.screenStack.peek();
			gameScreen.onMessage(message);
		} else {
			if ((GameConfig.debugEnabled || DebugLog.enabled) && message != null && !message.equals("")) {
				try {
					// Debug only: the message is a 1-based level number, so "12" selects index 11;
					// a non-numeric message throws and is printed.
					int levelIndex = Integer.parseInt(message) - 1;
					LevelManager.selectLevel(levelIndex);
					GameConfig.applyViewId(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCommand(int commandId, int gameObjectId, String[] commandIds) {
		if(!active)
		{
			return;
		}
		if (this.screenStack.size() > 0) {
			GameScreen gameScreen = (GameScreen) this.screenStack.peek();
			gameScreen.onCommand(commandId, gameObjectId, commandIds);
		}
	}

	@Override
	public void onHide() {
	}

	@Override
	public void update() {
		if(!active)
		{
			// Momentum still runs during loading, so the track can coast while "Please Wait" is
			// shown.
			applyScrollMomentum();
			return;
		}
		// Flushed before forwarding, so a freshly pushed overlay gets its first update2 in the
		// same frame.
		flushPendingActions();
		if (this.screenStack != null && this.screenStack.size() > 0) {
			GameScreen gameScreen = (GameScreen) this.screenStack.peek();
			gameScreen.update2();
		}
		else
		{
			applyScrollMomentum();
			if(menu != null)
			{
				try{
					// Copies the save screen's message into the button scene's "botton" variable;
					// any exception, including a missing save screen, is ignored.
					String str = saveProgressScreen.message;
					menu.scene.variables.put("botton", str);
				}catch (Exception e) {
					// the button label is optional
				}
				menu.update();
			}
		}
	}

	@Override
	public void onLongPress(int x, int y) {
	}

	@Override
	public void onHover(int x, int y) {
	}

	@Override
	public void onSwipe(int xVelocity, int yVelocity) {
	}

	@Override
	public void dispose() {
		// Global cleanup and asset reset run before the screen's own items, images and overlays
		// are released.
		GlobalCleanup.releaseAll();
		GameAssets.registerClass();
		GameAssets.resetAll();

		
		LevelSelectItem.disposePool();
		
		for (int index = 0; index < levelItems.length; index++) {
			levelItems[index].dispose();
		}
		
		if(backgroundImage != null)
		{
			backgroundImage.dispose();
		}
		backgroundImage = null;
		
		if (screenStack != null) {
			int n = screenStack.size();
			// Each stacked overlay has load() called on it before the stack is cleared.
			for (int i = 0; i < n; i++) {
				GameScreen screen = (GameScreen) screenStack.get(i);
				if (screen != null) {
					screen.load();
				}
			}
			screenStack.clear();
		}
		
		if(saveProgressScreen != null) {
			saveProgressScreen.load();
		}
		saveProgressScreen = null;
		
		screenStack = null;
		
		if(comingSoonImage != null)
		{
			comingSoonImage.dispose();
		}
		comingSoonImage = null;
		
	}

	public final void createLevelItems() {
		// All 50 slots start as levels 1 to 50 at their table points; render renumbers and moves
		// them each frame.
		levelItems = new LevelSelectItem[50];
		for (int i = 0; i < levelItems.length; i++) {
			if (levelPoints[i] != null) { 
				levelItems[i] = new LevelSelectItem(i + 1, levelPoints[i]);
				levelItems[i].refresh();
			}
		}
	}
	
	public void flushPendingActions() {
		// A pending refresh runs before a pending push.
		if (pendingRefresh) {
			refreshScreen();
			pendingRefresh = false;
		}// pendingRefresh
		if (pendingPush) {
			pendingPush = false;
			// A push with no screen becomes a refresh, and a screen already on the stack is
			// dropped rather than added twice.
			if (pendingScreen == null) {
				refreshScreen();
				return;
			}
			if (screenStack.contains(pendingScreen)) {
				pendingScreen = null;
				return;
			}
			// The screen is activated and sends its view event before it joins the stack.
			pendingScreen.activate();
			pendingScreen.sendViewEvent();
			if (pendingScreen != null) {
				screenStack.add(pendingScreen);
			}
			pendingScreen = null;
		} // pendingPush
	}
	
	@Override
	public boolean onButtonRelease(Sprite2 btn) {
	    
	    // Releasing the cloud-save button queues the save-progress overlay; the method returns
	    // false in every case.
	    if (menu != null && btn.getId() == menu.getId()) {
	    	pushScreen(saveProgressScreen);
	    }

	    
	    return false;
	}
	
	@Override
	public boolean onButtonClick(Sprite2 btn) {
	    
	    return false;
	}
	
	@Override
	public int getEnterTransition() {
		if(!active)
		{
			return -1;
		}
		if (screenStack == null) {
			return -1;
		}
		// 530 is the id given to the save-progress overlay; a transition value of 1 is returned
		// only when loading is done and no overlay is stacked.
		if (screenStack.peek() != null && ((GameScreen) screenStack.peek()).screenId == 530) {
			return -1;
		}
		
		if (screenStack.size() == 0) {
			return 1;
		}	
		
		return -1;
	}

	@Override
	public int getExitTransition() {
		if(!active)
		{
			return -1;
		}
		if (screenStack.size() == 0) {
			return 1;
		}
		return -1;
	}

	@Override
	public void animationStateCompleteOfSkeleton(int trackIndex){
	}

	@Override
	public void animationInterruptedOfSkeleton(int trackIndex, int loopCount){
	}

	@Override
	public void animationEventOfSkeleton(int trackIndex, float loopCount, String eventName){
	}
	
	public final void snapToCurrentLevel() {
		// From the constructor the velocity is 0, so this call and the one below leave the track
		// where it is.
		applyScrollMomentum();
	    
	    // 1. Get the target level
	    int l = LevelManager.getMaxSelectableLevel();
	    float offsetY;

	    // 2. Offset that scrolls the track to the target level
	    if (l < 40) {
	        // The index is capped at 49; for l up to 50 the offset equals (l - 1) * 170, so l = 5
	        // raises trackPosition.y by 680 and puts level 5 where level 1 started.
	        int index = Math.min(l - 1, levelPoints.length - 1); 
	        float levelY = levelPoints[index].y;
	        
	        offsetY = trackPosition.y - levelY;
	        
	    } else {
	        // From level 40 on, the offset is computed from 170 per level instead of the point
	        // table, the same (l - 1) * 170 the table gives below level 40.
	        offsetY = (l - 1) * 170;
	    }

	    // 3. Apply the calculated offset
	    trackPosition.y = trackPosition.y + offsetY;
	    applyScrollMomentum();
	    // comingSoonPoint still holds its constructor position here; if its y is above 0.3 of the
	    // screen height, the track is lowered by the excess, truncated to whole pixels.
	    if(comingSoonPoint.y > GameManager.screenHeight * 0.3f){
	    	trackPosition.y -= (int)(comingSoonPoint.y - GameManager.screenHeight * 0.3f);
	    }
	    
	    // 4. Update the scroll bar position
	    float barMaxY = GameManager.screenHeight - 150.0f;
	    float barMinY = 150;
	    // The bar is moved down from the top by l divided by this height; with screen height 1920,
	    // 100 levels, l = 5 and trackPosition.y 2450, that is 5/14720, so barY stays near 1769,
	    // clamped to 150 to 1770.
	    float listHeight = -trackPosition.y + (LevelManager.levelList.size() + 1)  * 170;
	    float progressRatio = (l * 1f) / listHeight;

	    barY = barMaxY - (barMaxY - barMinY) * (progressRatio);
	    if(barY >= barMaxY) barY = barMaxY;
	    if(barY < barMinY) barY = barMinY;
	}
	
	public final void updateScrollBar() {
		if(!active)
		{
			return;
		}
		// 1. Define the available drag area for the scroll bar itself.
		final float barMaxY = GameManager.screenHeight - 150.0f;
		final float barMinY = 150;
		
		// The bar moves by the drag velocity and is clamped to the 150 to screen height - 150
		// band.
		barY += scrollVelocity;
		if(barY >= barMaxY) barY = barMaxY;
		if(barY < barMinY) barY = barMinY;
		
		// 2. Map the bar position onto the full length of the track.
		trackPosition.y = (GameManager.screenHeight - 150) + (barMaxY - barY) / (barMaxY - barMinY) * Math.abs(startY);
	}
	
	
}
