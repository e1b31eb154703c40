/*
 * Static HUD drawn over gameplay, held entirely in static fields. init loads the HUD bitmaps,
 * builds the main button and the coin panel, and in debug or cheat mode a row of text buttons;
 * render draws them all plus debug text, and onTouch turns taps on the text buttons into level,
 * coin and customer actions. update and refresh only forward to the coin panel. Each method checks
 * its fields for null, so calls before init draw or do nothing.
 */
package com.taltavik.newgameproject.hud;
import com.taltavik.debug.Debug;

import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.ArrayList;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;

public abstract class HUDManager {
    public static Button mainButton;
    public static GameFont font;
    public static HUDPlayerInfo coinHud;
    
    public static Button nextWaveButton;
    public static Button nextButton;
    public static Button addCoinsButton;
    public static Button failButton;
    public static Button serveAllButton;
    public static boolean singleSlotFilled = false;
    public static boolean doubleSlotFilled = false;
    /**
     * Disposes before clearing each field, so a second call finds nulls and does nothing.
     */
    public static void dispose() {
        if (mainButton != null) {
            mainButton.dispose();
        }
        mainButton = null;
        if (coinHud != null) {
            coinHud.dispose();
        }
        coinHud = null;
    }
    
    /**
     * Drops the references without disposing them, unlike dispose.
     */
    public static void reset() {
    	mainButton = null;
    	coinHud =  null;
    }
    
    
    /**
     * A coin added while there is no panel is ignored.
     */
    public static void addEntity(Coin entity) {
        if (coinHud != null) {
            coinHud.addEntity(entity);
        }
    }
    
    public static void init() {
        BitmapCacher.loadHudBitmaps();
        Bitmap bitmap = BitmapCacher.pauseButtonBitmap;
        final float x = GameManager.screenWidth * 0.5f;
        // The button starts at offsetX plus a little over half the bitmap height from the top.
        float y = GameManager.offsetX + bitmap.getHeight() * 0.54f;
        // When that point falls inside the debug rectangle, the button moves up by the rectangle's
        // bottom plus a 20 pixel margin.
        y = Game.intersectsDebugRect(x, y, bitmap.getWidth(), bitmap.getHeight()) ? y - (Game.debugRectMax.y + 20f) : y;
        // The touch area is 1.5 times the bitmap, so a 40 by 40 bitmap gives a 60 by 60 button.
        mainButton = Button.createFromBitmapSized(111, x, y, bitmap, bitmap.getWidth() * 1.5f, bitmap.getHeight() * 1.5f);
        coinHud = new HUDPlayerInfo();
        
        	// Outside debug and cheat mode the text buttons stay null, and render and onTouch skip
        	// them.
        	if(Game.isDebugMode || Game.isCheatEnabled) {
        		// y = screenHeight*0.1 + (int)(screenHeight*0.24); with 720 that is 72 + 172 =
        		// 244. The size is the text width + 10 by the line height + 25.
        		nextButton = Button.createText(567, "NEXT", (int)(GameManager.screenWidth*0.2f),(int)(GameManager.screenHeight*0.1f + (int)(GameManager.screenHeight*0.24)), Bitmap.gameFont.getWidth("NEXT")+10, Bitmap.gameFont.getHeight()+25);
        		// This button sits lower than the others: with screenHeight 720 its y is 108 + 172
        		// = 280.
        		addCoinsButton = Button.createText(567, "ADD COINS", (int)(GameManager.screenWidth*0.12f),(int)(GameManager.screenHeight*0.15f + (int)(GameManager.screenHeight*0.24)), Bitmap.gameFont.getWidth("ADD COINS")+10, Bitmap.gameFont.getHeight()+25);
        		nextWaveButton = Button.createText(567, "NEXT WAVE ANIM", (int)(GameManager.screenWidth*0.85f),(int)(GameManager.screenHeight*0.1f + (int)(GameManager.screenHeight*0.24)), Bitmap.gameFont.getWidth("NEXT WAVE ANIM")+10, Bitmap.gameFont.getHeight()+25);
        		failButton = Button.createText(567, "FAIL", (int)(GameManager.screenWidth*0.05f),(int)(GameManager.screenHeight*0.1f + (int)(GameManager.screenHeight*0.24)), Bitmap.gameFont.getWidth("FAIL")+10, Bitmap.gameFont.getHeight()+25);
        		serveAllButton = Button.createText(567, "SERVE ALL", (int)(GameManager.screenWidth*0.5f),(int)(GameManager.screenHeight*0.1f + (int)(GameManager.screenHeight*0.24)), Bitmap.gameFont.getWidth("SERVE ALL")+10, Bitmap.gameFont.getHeight()+25);
        	}
    }
    public static boolean isMainButtonHit(final int x, final int y) {
        return mainButton != null && mainButton.containsPoint(x, y);
    }
  
    public static void refresh() {
        if (coinHud != null) {
            coinHud.refresh();
        }
    }
    
    public static void render(final PolygonSpriteBatch spriteBatch) {
    	// Recording is switched on for the whole HUD draw and switched off again at the end of
    	// render.
    	RIGamePlayRecorder.setEnabled(true);
        if (coinHud != null) {
            coinHud.render(spriteBatch);
        }
        if (mainButton != null) {
            mainButton.render(spriteBatch);
        }
        
        if(Debug.DEBUG_ON) {
        	// An exception while reading the level info is printed, and the buttons below are
        	// still drawn.
        	try {
	        	// Each row first adds gap to tempTop and then draws. With screenHeight 720 the
	        	// first row is at 180 + 14.4 = 194.4.
	        	float tempTop = GameManager.screenHeight *0.25f;
	        	float gap = GameManager.screenHeight*0.02f;
	        	float debugTextX = (GameManager.screenWidth)*0.01f;
	        	
	        	// With the ViewGameplay2 instance present, only the level and, behind
	        	// showFormation, the formation and table theme are shown.
	        	if(ViewGameplay2.getInstance() != null) {
	            	// The stored level index counts from 0, so 1 is added for display.
	            	String level = "level: "+(LevelInfo.getCurrentLevel().getLevelIndex()+1);
	            	Bitmap.drawDebugText(spriteBatch, level, debugTextX, (tempTop+= gap));
	            	if(Debug.showFormation) {
	                	Bitmap.drawDebugTextScaled(spriteBatch, "formation_path: " + LevelInfo.getCurrentLevel().getFormation(), debugTextX, (tempTop+= gap), 0.7f);
	                	Bitmap.drawDebugText(spriteBatch, "tableTheme: " + LevelInfo.getCurrentLevel().tableTheme, debugTextX, (tempTop+= gap));
	            	}
	        	} else {
	        			    		
		        	String level = "level: "+(LevelInfo.getCurrentLevel().getLevelIndex()+1)+", : "+LevelInfo.getCurrentLevel().getFormation();
		        	Bitmap.drawDebugText(spriteBatch, level, debugTextX, (tempTop+= gap));
		        	Bitmap.drawDebugTextScaled(spriteBatch, "formation_path: " + LevelInfo.getCurrentLevel().getFormation(), debugTextX, (tempTop+= gap), 0.7f);
		        	
		        	// Zoom is cut to two decimals by scaling, casting and scaling back: 1.2345
		        	// becomes 123.45, then 123, then 1.23.
		        	float cameraScale = GameManager.screen.getZoom();
		        	cameraScale *= 100.0f;
		        	cameraScale = (int)cameraScale;
		        	cameraScale /= 100.0f;
		        	Bitmap.drawDebugText(spriteBatch, "camera scale: "+cameraScale, debugTextX, (tempTop+= gap));
	        		   		
	        		
	        	Bitmap.drawDebugText(spriteBatch, "tableTheme: "+LevelInfo.getCurrentLevel().getTableTheme(), debugTextX, (tempTop+= gap));
	        	}
        	
        	} catch (Exception e) {
        		e.printStackTrace();
			}
        }
        
        if(nextButton != null)
        	nextButton.render(spriteBatch);
        if(nextWaveButton != null)
        	nextWaveButton.render(spriteBatch);
        if(addCoinsButton != null)
        	addCoinsButton.render(spriteBatch);
        if(failButton != null)
        	failButton.render(spriteBatch);
        if(serveAllButton != null)
        	serveAllButton.render(spriteBatch);
        // The current objective's type is drawn at the left edge, 12% down the screen.
        if(Debug.DEBUG_ON && LevelObjectivesInfo.isEnabledForCurrentLevel() && GamePlayInfo.objectiveTimer!=null) {
			Bitmap.drawDebugText(spriteBatch, LevelObjectivesInfo.getCurrentObjective().objectiveType, 0, GameManager.screenHeight*0.12f);
		}
        RIGamePlayRecorder.setEnabled(false);
    }
    public static void onTouch(int pointer, int mouseX, int mouseY) {
    	// The next-wave and next tests are chained with else, so one tap fires at most one of
    	// them; the buttons below are tested separately and can fire together.
    	if(nextWaveButton !=null && nextWaveButton.containsPoint(mouseX, mouseY))  {
    		if(ViewGameplay2.getInstance()!=null && GamePlayInfo.customerSpawner!=null) {
    			GamePlayInfo.customerSpawner.scheduleNextWave();
    		}
    	} else if(nextButton != null && nextButton.containsPoint(mouseX, mouseY)) {
    		// With debugLogEnabled the level-clear screen is closed and the next level starts
    		// directly; otherwise the bonus score is set to the target score so the normal
    		// completion check ends the level.
    		if(Game.debugLogEnabled) {
    			ScreenLevelClear levelClearScreen = (ScreenLevelClear)GamePlayInfo.getScreenLevelClear();
    			levelClearScreen.exitLevelClear();
    			GamePlayInfo.goToNextLevel();
    		} else {
    			ScoreManager.setBonusScore(ScoreManager.getTargetScore());
    			GamePlayInfo.checkLevelComplete();
    		}
    	}
    	
    	if(addCoinsButton != null && addCoinsButton.containsPoint(mouseX, mouseY)) {
    		// Each tap adds 1000 coins.
    		ScoreManager.addTotalCoins(1000);
    	}
    	
    	if(failButton != null && failButton.containsPoint(mouseX, mouseY)) {
    		GamePlayInfo.handleGameOver();
    	}
    	
    	if(serveAllButton != null && serveAllButton.containsPoint(mouseX, mouseY)) {
    		// Every waiting customer has its table released, then each of its orders is served
    		// unless the order's state is 5 or 8.
    		ArrayList customers = CafeCustomer.waitingCustomers.getItems();
    		for(int i=0;i<customers.size();++i) {
    			CafeCustomer customer = (CafeCustomer) customers.get(i);
    			customer.table.releaseTable();
    			ArrayList foodOrders = customer.foodOrders;
    			for(int j=0;j<foodOrders.size();++j) {
    				CafeFoodOrder foodOrder = (CafeFoodOrder) foodOrders.get(j);
    				if(foodOrder.state == 5 || foodOrder.state == 8) {
    					continue;
    				}
    				customer.serveOrder(foodOrder);
    			}
    		}
    	}
    }
    
    public static void update() {
        if (coinHud != null) {
            coinHud.update();
        }
    }
	
}
