/*
 * Shows the level-failed panel and handles its retry, exit and double-coins actions. The
 * constructor turns animation names into ids, loads the screen's art and sounds, and builds the
 * rewarded-ad listener. onShow picks the live-event or normal Spine panel, stops audio, starts the
 * intro animation, sets up the star skeleton with its defeat animation and logs a Level_Fail
 * analytics event. Touching a box starts a click animation, and the action runs only when that
 * animation completes, through onAnimationComplete and onButtonClicked. Keys reach the same touch
 * path through the inherited buttonSelector, and an open live-event panel takes touches ahead of
 * the panel.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import trail.TrailManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.liveevents.LiveEventsSystem;
import com.taltavik.newgameproject.menu.AdEventListener;
import ui.TargetSelector;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputMapping;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenGameOver extends Screen {

	/**
	 * Static, so every instance shares it; each constructor sets it from Game.levelClearFont, and
	 * deallocate sets it to null.
	 */
	public static GameFont font;
	public SpineSkeleton victorySkeleton;
	/**
	 * Bone in the panel skeleton that the star skeleton follows in position and scale on each
	 * update.
	 */
	public Bone victoryBone;
	/**
	 * Ids from PlatformService.stringToId for the animation names; onButtonClicked compares the
	 * ids it receives against them.
	 */
	public int nextClickId;
	public int levelClearInterId;
	public int levelClearIdleId;
    public int levelClearExitId;
	public boolean dismissed = false;
	/**
	 * Optional live-event backdrop; when it is null, the screen is darkened instead.
	 */
	public Bitmap background;
	public int watchAdsClickId;
	public Bone currentLevelBone;
	public Bone coinBone;
	public Bone dishBone;
    public AdEventListener doubleCoinsListener;
    public boolean adPending;


    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public static void clearStatics() {
	}
	
	public ScreenGameOver(int id,GameView gameView ){
		super(id,gameView,"ScreenGameOver");
		this.nextClickId =PlatformService.stringToId("nextClick");
		this.levelClearInterId =PlatformService.stringToId("levelClearInter");
		this.levelClearIdleId =PlatformService.stringToId("levelClearIdle");
		this.levelClearExitId = PlatformService.stringToId("levelClearExit");
		this.watchAdsClickId = PlatformService.stringToId("watchAdsClick");

        font = Game.levelClearFont;
	

		BitmapCacher.loadGameOverScreen();
		SoundManager.loadGameOverSounds();
		createAdListener();
		
	}
	/**
	 * Each call builds a new skeleton and collision object, so the bone fields are looked up again
	 * from the new skeleton.
	 */
	private void setupSkeleton(SkeletonResources baseResource){
		
		skeleton  = new SpineSkeleton(this, baseResource);
		collision = new CollisionSpine(skeleton.skeleton);
		skeleton.setAnimationLoop(levelClearInterId, true);
		skeleton.skeleton.setX( GameManager.screenWidth/2);
		skeleton.skeleton.setY( GameManager.screenHeight/2);

		skeleton.update();
		skeleton.update();
		// These named bones anchor the level number, the bonus coins and the collected count drawn
		// in render.
		currentLevelBone = skeleton.skeleton.findBone("currentLevel");
		coinBone = skeleton.skeleton.findBone("coin");
		dishBone = skeleton.skeleton.findBone("dish");
		

	}
		
	@Override
	public void render(PolygonSpriteBatch gLSpriteBatch) {

		//background
		if (background != null) {
            Bitmap.drawCentered(gLSpriteBatch, (background), GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1);
        }

		//hud
		HUDManager.coinHud.render(gLSpriteBatch);

        //fill screen in black
		if (background==null) {
			// The black rectangle overshoots the screen by 500 pixels on each side at alpha 200,
			// dimming the coin HUD drawn just before it.
			Bitmap.drawPixelRect(gLSpriteBatch, -500, -500, GameManager.screenWidth+1000, GameManager.screenHeight+1000, 0, 0, 0, 200);
		}
		
		
	

        //entire panel
		SpineSkeleton.drawAtOrigin(gLSpriteBatch, skeleton.skeleton);
        if (buttonSelector != null) buttonSelector.draw(gLSpriteBatch);

		//text
        String text = LevelInfo.getCurrentLevel().getLevelNumber()+"";
		text = LevelObjectivesInfo.isBonusLevel()?"Bonus Mission":text;
		// Centered at 1.5 scale: for text 40 wide, x is the bone's x minus 30 (40 / 2 × 1.5), and
		// the height offset is scaled the same way.
		font.drawScaled(gLSpriteBatch,text,currentLevelBone.getWorldX() - ((font.getWidth(text)/2.0f )*1.5f),currentLevelBone.getWorldY()  - (font.getHeight()/2.0f   *1.5f),1.5f);
		
		String bonusScore = ScoreManager.getBonusScore()+"";
		// Drawn from the coin bone's position without centering, at the bone's world x scale.
		Game.font5Asset.drawScaled(gLSpriteBatch,bonusScore,coinBone.getWorldX(),coinBone.getWorldY(),coinBone.getWorldScaleX());

        String collectedCount = ScoreManager.getCollectedCount()+"";
        font.drawAt(collectedCount,gLSpriteBatch, dishBone.getWorldX() - font.getWidth(collectedCount)/2.0f, dishBone.getWorldY() - font.getHeight()/2.0f);
		GamePlayInfo.drawLiveEvent(gLSpriteBatch);
		GamePlayInfo.drawLiveEventOverlay(gLSpriteBatch);
		// Drawn last, so the star sits above the panel and the live-event layers.
		SpineSkeleton.drawAtOrigin(gLSpriteBatch, victorySkeleton.skeleton);



	}

	@Override
	public void onKeyEvent(int keyCode, int action, int source) {
		
	}

	@Override
	public void onTouchDown(int pointer, int x, int y) {
        // While the live-event panel has its own screen open, touch-down is ignored here.
        if (GamePlayInfo.getLiveEventPanel() != null && GamePlayInfo.getLiveEventPanel().hasActiveScreen()) {
            return;
        }
		String boxName = collision.getCollidedBox(x, y);
		// Touch-down only starts a click animation; the retry or exit itself waits for
		// onAnimationComplete.
		if (boxName.equals("restart_box")) {

			skeleton.setAnimation(nextClickId, 1);
		}
		if (boxName.equals("exit_box")) {

			skeleton.setAnimation(levelClearExitId, 1);
		}

	}

	@Override
	public void onTouchUp(int pointer, int x, int y) {



        if (GamePlayInfo.getLiveEventPanel() != null && GamePlayInfo.getLiveEventPanel().hasActiveScreen()) {
            // An open live-event screen takes the touch, and the panel below gets nothing.
            GamePlayInfo.getLiveEventPanel().onTouch(x,y);
            return;
        }
        // Without an open screen, the live-event panel still sees the touch, and the box test
        // below runs as well.
        if (GamePlayInfo.getLiveEventPanel() != null) GamePlayInfo.getLiveEventPanel().onTouch(x, y);

        String boxName = collision.getCollidedBox(x, y);
        // This box retries straight away on release, with sound 157, rather than through a click
        // animation.
        if(boxName.equals("boundingbox3") )
        {
            SoundManager.playSoundEffect(157, false);
            GamePlayInfo.retryLevel();
        }
	}

	@Override
	public void onEnter() {
		// onEnter always builds the normal panel, while onShow builds either the live-event or the
		// normal one itself.
		setupSkeleton(BitmapCacher.gameOverSkeleton);
		skeleton.setAnimation(levelClearInterId, 1);

	}

	@Override
	public void update() {
        GamePlayInfo.updateLiveEventPanel();

		// Re-centered every update, so the panel follows any change in screen size.
		skeleton.skeleton.setX( GameManager.screenWidth/2);
		skeleton.skeleton.setY( GameManager.screenHeight/2);
		collision.update();
		skeleton.update();
		// After the panel skeleton updates, the star copies the victory bone's world position and
		// x scale, which keeps it pinned to the animated bone.
		victorySkeleton.skeleton.setX( victoryBone.getWorldX());
		victorySkeleton.skeleton.setY( victoryBone.getWorldY());
		victorySkeleton.skeleton.getRootBone().setScale( victoryBone.getWorldScaleX());
	}

	@Override
	public void onEventEnded(String eventName ) {
	}
	public void createAdListener(){
		BitmapCacher.loadButtonsSkeleton();
        doubleCoinsListener= new AdEventListener() {

			@Override
			public void onRewardEarned() {
				// The dialog shows the bonus before doubling: with a bonus of 50 it reports 50
				// coins, adds 50 to the total, sets the bonus to 100 and logs 100 in the currency
				// event.
				PlatformService.showDialog(1, "Congratulations", "Congratulations!! You earned "+ ScoreManager.getBonusScore() +" extra Coins.");
				ScoreManager.addTotalCoins(ScoreManager.getBonusScore());
				ScoreManager.setBonusScore(ScoreManager.getBonusScore()*2);
				ScoreManager.sendCurrencySourceEvent("gameOver_doubleCoins",ScoreManager.getBonusScore(),"" + LevelInfo.getCurrentLevel().getLevelNumber());

			}

			@Override
			public void onAdFailed() {
			}

			@Override
			public void onAdClosed() {
			}
		};	
	}
	@Override
	public void onExternalCommand(int command, int data, String[] args) {

	}
	public final void quitLevel()
	{
		// The view change runs before the trail manager is disposed.
		Game.changeViewTo(505);
		// Dispose bullets
		TrailManager.getInstance().dispose();
	}
	@Override
	public void deallocate() {
		// Clears the static font that other instances share.
		font = null;
		Deallocator.deallocate(this, null, false);
		if (background!=null)
		{
			background.dispose();
			background = null;
		}
	}

	/** A click animation has ended: its action runs in onButtonClicked. */
	@Override
	public void onAnimationComplete(int animationId) {
		// Animation ids double as button ids, so every finished animation on this screen goes
		// through the button handler.
		onButtonClicked(animationId);
	}

	@Override
	public void onButtonClicked(int buttonId) {
		if (buttonId == watchAdsClickId){

            // The ad button returns early, so it neither clears adPending nor triggers any of the
            // other actions.
            Game.showRewardedAd("DoubleEarnedReward",doubleCoinsListener,"GameOverScrn-DoubleEarnedReward");
			return;
		}
		if(adPending){

			adPending = false;
		}
		if(buttonId == levelClearInterId){
			// When the intro animation finishes, it hands over to the idle animation with a count
			// of -1.
			skeleton.setAnimation(levelClearIdleId, -1);
		}
		if (buttonId == nextClickId) {
			// Retry disposes the trail manager after retryLevel, the reverse of the order in
			// quitLevel.
			GamePlayInfo.retryLevel();
            TrailManager.getInstance().dispose();
		} else if (buttonId == levelClearExitId) {
			quitLevel();
		}
	}

	@Override
	public void onShow() {
		GamePlayInfo.setLiveEventScreen(this);
		// Any backdrop from an earlier show is disposed before a new one may be loaded.
		if (background != null) {
			background.dispose();
			background = null;
		}
        if (GamePlayInfo.isLiveEventActive()) {
            String path = GamePlayInfo.getLevelClearBackground();
            // A live event without a backdrop path leaves background null, so render falls back to
            // the dark overlay.
            if (path != null) {
                background = new Bitmap(path);
            }
            setupSkeleton(BitmapCacher.gameOverLiveEventSkeleton);
        } else {

            setupSkeleton(BitmapCacher.gameOverSkeleton);
        }
		LiveEventsSystem.pauseEligibleEvents();
		InputMapping.setMenuMode(true);
        // All audio is stopped and music disposal is requested before fail sound 151 plays.
        SoundManager.stopAll();
        MusicManager.requestDispose();

        SoundManager.playSoundEffect(151, false);
        skeleton.setAnimation(levelClearInterId, 1);

        victoryBone = skeleton.skeleton.findBone("victoryBone");
        // The star skeleton is rebuilt on each show and placed at screen center until update moves
        // it onto victoryBone.
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryStarSkeleton);
        victorySkeleton.skeleton.setPosition(GameManager.screenWidth/2f, GameManager.screenHeight/2f);
        // loadStarAnimIds must run before defeatStarAnimId is read.
        ScreenLevelClear.loadStarAnimIds();
        victorySkeleton.setAnimationLoop(ScreenLevelClear.defeatStarAnimId, false);
        victorySkeleton.update();

        LevelInfo.currentState = 0;


        //----Analytics
        try {
            // Analytics runs inside a try block, so a failure while building or sending the event
            // only logs a message and the screen still opens; "lives" is always sent as "NA".
            DictionaryKeyValue properties = new DictionaryKeyValue();
            properties.put("lives", "NA");
            properties.put("playerPosition", GamePlayInfo.getPlayer().position);
            properties.put("currency", ScoreManager.getTotalCoins() + "");
            properties.put("level", LevelInfo.getCurrentLevel().getLevelNumber() + "");
            properties.put("unlockedLevel", LevelInfo.lastUnlockedLevel);
            properties.put("attempt", ScoreManager.getRetryCount());
            AnalyticsManager.logEvent("Level_Fail", properties, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }

	}

	@Override
	public void onHide() {

	}



	@Override
	public void onKeyPressed(int keyCode) {
        if(buttonSelector !=null) {
            buttonSelector.onKeyPressed(keyCode);
            // Key code 118 with a selected button becomes a touch-down at that button's position,
            // so the keyboard follows the same click-animation path as a tap.
            if (keyCode == 118 && buttonSelector.getSelected() != null) {
                onTouchDown(0, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
            }
        }
	}

	@Override
	public void onKeyReleased(int keyCode) {
        if(buttonSelector !=null) {
            buttonSelector.onActionPressed(keyCode);
            // Releasing the same key sends the matching touch-up at the selected button's
            // position.
            if (keyCode == 118 && buttonSelector.getSelected() != null) {
                onTouchUp(0, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
            }
        }
	}


    @Override
    public void onPointerMoved(int x, int y) {
        if (buttonSelector != null) {
            // Pointer moves are passed to the selector as onPointerUp.
            buttonSelector.onPointerUp(x, y);
        }
    }


    @Override
	public void onDispose() {

	}

    @Override
    public void renderGui( PolygonSpriteBatch polygonSpriteBatch) {
        GamePlayInfo.drawPolygonMap(polygonSpriteBatch);

    }
}
