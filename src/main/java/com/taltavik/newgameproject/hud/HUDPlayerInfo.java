/*
 * Draws and updates the player's score panel on the HUD. The panel holds a coin-panel bitmap, a
 * "score/target" text, flying coin entities, and, on levels with objectives, a Spine skeleton and
 * an objective time panel. The constructor loads the font and the optional parts. refresh picks
 * the coin or timer animation set from the level time and starts it, and
 * animationStateCompleteOfSkeleton chains start, then transition, then loop. update moves the
 * skeleton and coins each frame, render draws everything, and dispose releases resources once. The
 * animation ids are static, so all instances share them.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.LevelObjectives.ObjectiveTimePanel;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;

import java.io.IOException;

public class HUDPlayerInfo implements AnimationEventListener {
   
    public boolean disposed;
    /**
     * Holds Coin objects added through addEntity; update drops each one once shouldRemove reports
     * true.
     */
    public ArrayList entities = new ArrayList();
    public Point position;
    public SpineSkeleton skeleton;
    public Bone bone;
    public boolean hasCoins;
    public GameFont coinFont;
    public ObjectiveTimePanel effects;
    
    /**
     * Static and reset to 0 by each constructor, so the last constructed panel sets it for all.
     */
    public static float iconOffsetY;
    /**
     * Grows through addCoins; bonus levels show it truncated, so 12.7 shows as "12".
     */
    public float coinCount;
    /**
     * Both ids stay 0 until refresh assigns them, so a completion reported before refresh matches
     * the first branch of animationStateCompleteOfSkeleton.
     */
    public static int currentStartAnim = 0;
    public static int currentEndAnim = 0;

    public static Bitmap coinIcon;
    public static final int timerCenterAnim = PlatformService.getAnimId("timer_center");
    public static final int timerRightAnim = PlatformService.getAnimId("timer_right");
    public static final int timerCenterToRightAnim = PlatformService.getAnimId("timer_centerToRight");
    
    public static final int coinCenterAnim = PlatformService.getAnimId("coin_center");
    public static final int coinRightAnim = PlatformService.getAnimId("coin_right");
    public static final int coinCenterToRightAnim = PlatformService.getAnimId("coin_centerToRight");
    public static int currentLoopAnim;

    public ServeAllButton serveAllButton = new ServeAllButton();
    public static void preload() {
    }
    
    public static void unload() {
    }
    
    /**
     * Guarded so that a second dispose does not release resources again.
     */
    public void dispose() {
        if (this.disposed) {
            return;
        }
        this.releaseResources();
        this.disposed = true;
    }
    
    @Override
    public void animationEventOfSkeleton(final int n, final float n2, final String s) {
    }
    
    @Override
    public void animationInterruptedOfSkeleton(final int n, final int n2) {
    }
    
    /**
     * n is compared with the ids that refresh chose. The start animation is followed once by the
     * transition, and the transition by the endless loop.
     */
    @Override
    public void animationStateCompleteOfSkeleton(final int n) {
        if (n == currentStartAnim) {
            this.skeleton.setAnimationLoop(currentEndAnim, false);
        } else if (n == currentEndAnim) {
            this.skeleton.setAnimationLoop(currentLoopAnim, true);
        }
    }
    
    public HUDPlayerInfo() {
        // Reads the bitmap loaded by BitmapCacher.loadHudBitmaps, which HudButtons.init calls before
        // it constructs this HUD.
        coinIcon = BitmapCacher.coinPanelBitmap;
        position = new Point(90f, 40f);
        iconOffsetY = 0f;
        // Uses the same offsetX shift on y that render applies. With debugRectMax.y at 100,
        // iconOffsetY becomes -120 and position.y goes from 40 to -80.
        if (Game.intersectsDebugRect(position.x, GameManager.offsetX + position.y, coinIcon.getWidth(), coinIcon.getHeight())) {
            iconOffsetY -= (Game.debugRectMax.y + 20f);
        }
        position.y += iconOffsetY;
        // skeleton and bone stay null on levels without objectives; every later use checks for
        // null.
        if (LevelObjectivesInfo.isEnabledForCurrentLevel()) {
            this.skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/GamePlayView/ObjectiveScreen/", 0.5f));
            this.bone = this.skeleton.skeleton.findBone("bone");
        }
        this.hasCoins = false;
        
        // On IOException the trace is printed and construction goes on with coinFont left null.
        try {
			coinFont = new GameFont("Images/GUI/GamePlayView/hudCoinFont/fonts");
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        // The time panel also needs a current objective, not just objectives enabled.
        if (LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getCurrentObjective() != null) {
            this.effects = new ObjectiveTimePanel();
        }
        coinCount = 0.0f;
    }
    
    public void addCoins(final float n) {
        coinCount += n;
    }
    
    public void addEntity(final Coin e) {
        this.entities.add(e);
    }
    
    /**
     * Each resource is disposed and then nulled, so a later call skips it. coinIcon is static, so
     * clearing it clears it for every instance until a constructor sets it again.
     */
    public void releaseResources() {
        if (this.skeleton != null) {
            this.skeleton.dispose();
        }
        this.skeleton = null;
        
        if (this.coinFont != null) {
            this.coinFont.dispose();
        }
        this.coinFont = null;
        
        coinIcon = null;
        if (this.effects != null) {
            this.effects.deallocate();
        }
        this.effects = null;
    }
    
    /**
     * A nonzero level time picks the coin animation set and sets hasCoins; zero picks the timer
     * set.
     */
    public void refresh() {
        if (LevelInfo.getCurrentLevel().getLevelTime() != 0) {
            this.hasCoins = true;
            currentStartAnim = coinCenterAnim;
            currentEndAnim = coinCenterToRightAnim;
            currentLoopAnim = coinRightAnim;
        } else {
            this.hasCoins = false;
            currentStartAnim = timerCenterAnim;
            currentEndAnim = timerCenterToRightAnim;
            currentLoopAnim = timerRightAnim;
        }
        if(this.skeleton != null) {
        	this.skeleton.setAnimationLoop(currentStartAnim, false);
        }
        
        // A group of one sets singleSlotFilled and a group of two sets doubleSlotFilled; larger
        // groups set neither, and neither flag is cleared here.
        ArrayList allCustomers = CafeCustomer.allCustomers;
        for (int i=0;i<allCustomers.size();++i) { 
        	CafeCustomer customer = (CafeCustomer) allCustomers.get(i);
        	if (customer.groupMembers != null && customer.groupMembers.size() > 0) {
	            if (customer.groupMembers.size() == 1) {
	            	HUDManager.singleSlotFilled = true ;
	            } else if (customer.groupMembers.size() == 2) {
	            	HUDManager.doubleSlotFilled = true;
	            }
        	} 
        }
        
    }
    
    /**
     * Coins are drawn first and the serve-all button last, so later layers cover earlier ones.
     */
    public void render(final PolygonSpriteBatch spriteBatch) {
    	
        final Iterator iterator = this.entities.iterator();
        while (iterator.hasNext()) {
            ((Coin) iterator.next()).paint(spriteBatch, Point.origin);
        }
        Level currentLevel = LevelInfo.getCurrentLevel();
        // The time panel is drawn only once no customers remain.
        if (this.effects != null && CafeCustomer.allCustomers.size()== 0) {
            this.effects.draw(spriteBatch);
        }
        // The icon is centred on position, with y shifted by offsetX like the score text.
        Bitmap.drawBitmap(spriteBatch, coinIcon, position.x - coinIcon.getWidth() / 2.0f, position.y - coinIcon.getHeight() / 2.0f+GameManager.offsetX);
        // With level time the text is drawn at full scale with the skeleton; without it, at 0.75
        // scale and with no skeleton.
        if (currentLevel.getLevelTime() != 0.0f) {
            if (this.skeleton != null) {
                SpineSkeleton.drawAtOrigin(spriteBatch, this.skeleton.skeleton);
            }
            
            String xTargetStr = ScoreManager.getBonusScore() + "/" + ScoreManager.getTargetScore();
            
            if(LevelObjectivesInfo.isBonusLevel()) {
            	xTargetStr = (int)(coinCount) + "/" + ScoreManager.getTargetScore();
            }
            
            coinFont.drawCenteredScaled(spriteBatch, xTargetStr, position.x+25, position.y+GameManager.offsetX,1f);
            
            if (this.bone != null) {
                // The pending count follows the skeleton's bone, so it moves with the animation.
                drawCoinCount(spriteBatch, this.bone.getWorldX(), this.bone.getWorldY());
            }
        } else {
            String xTargetStr = ScoreManager.getBonusScore() + "/" + ScoreManager.getTargetScore();
            
            if(LevelObjectivesInfo.isBonusLevel()) {
            	xTargetStr = (int)(coinCount) + "/" + ScoreManager.getTargetScore();
            }
            coinFont.drawCenteredScaled(spriteBatch, xTargetStr, position.x+25, position.y+GameManager.offsetX, 0.75f);
           
        }
        serveAllButton.paint(spriteBatch);
    }
    
    /**
     * The text is centred vertically on n2 by half the scaled font height: a height of 40 puts it
     * at n2 - 15.
     */
    public final void drawCoinCount(final PolygonSpriteBatch spriteBatch, final float n, final float n2) {
        String pendingCoins = "" + ScoreManager.getPlaceholderInt();
        Game.font3Asset.drawScaled(spriteBatch, pendingCoins, n, (n2 - Game.font3Asset.getHeight() * 0.75f / 2.0f), 0.75f);
    }
    
    public void stopEffects() {
        if (this.effects != null) {
            this.effects.reset();
        }
    }
    
    public void update() {
        if (this.skeleton != null) {
            // The skeleton is placed at the centre of screenWidth by screenHeight, offset by
            // offsetX, every frame before it updates.
            this.skeleton.skeleton.setX(GameManager.screenWidth/2);
            this.skeleton.skeleton.setY(GameManager.screenHeight/2 + (GameManager.offsetX));
            this.skeleton.update();
        }
        // Coins update before the removal check, so a coin can finish during its last update and
        // be dropped in the same frame.
        final Iterator iterator = this.entities.iterator();
        while (iterator.hasNext()) {
            final Coin coinPickup = (Coin) iterator.next();
            coinPickup.update();
            if (coinPickup.shouldRemove()) {
                // Removing through the iterator keeps the traversal valid while the list shrinks.
                iterator.remove();
            }
        }
        if (this.effects != null) {
            this.effects.update();
        }
    }
}
