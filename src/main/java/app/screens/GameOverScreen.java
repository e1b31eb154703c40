/*
 * Runs the level-failure screen drawn over the frozen level. update2 prepares each showing: it
 * picks the live-event or plain skeleton through setupScreen, loads an optional background,
 * silences audio, starts the intro animation, builds the victory star renderer and logs a
 * "Level_Fail" analytics event. start re-centres the panel every call and pins the victory
 * skeleton to victoryBone, so update2 must run before start because victoryView only exists after
 * it. Touches on the collision boxes start click animations, and onAnimationComplete acts when
 * they finish: it restarts the level, exits through exitToMenu, or shows a rewarded ad whose
 * listener doubles the pending coins.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import analytics.Analytics;
import app.ability.Player;
import app.entities.SkeletonLoader;
import app.event.LiveEventManager2;
import collections.KeyValueMap;
import collision.CollisionBoxFactory;
import com.taltavik.gamemanager.EventSink;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import com.taltavik.platform.inputmapping.InputMapper;
import debug.DebugLog;
import gameplay.hud.HudButtons;
import ui.RewardedAdListener;
import ui.TargetSelector;
import trail.TrailManager;
import app.flow.GameFlow;
import util.GameUtils;

/**
 * Game over screen shown at the end of a level run.
 */
public class GameOverScreen extends GameScreen {
    /**
     * Static, so every instance shares it. It is set from GameConfig.levelClearFont in the
     * constructor and set to null in load, and renderOverlay draws the level number and bonus
     * count with it.
     */
    public static SpriteFont font;
    public static void preloadAssets() {
    }

    /**
     * Animation ids are resolved from their names once in the constructor. onAnimationComplete
     * compares track indexes against them.
     */
    public int levelClearIdleId;
    public int levelClearInterId;
    public int levelClearExitId;

    /**
     * Recreated on every setupScreen call, so the hit map and the bones must always come from the
     * current instance.
     */
    public Renderer screenView;
    /**
     * Built anew in each update2 call, and start moves it onto victoryBone.
     */
    public Renderer victoryView;

    /**
     * Text anchors looked up by name in setupScreen. Spine's findBone returns null when a name is
     * missing.
     */
    public Bone currentLevelBone;
    public Bone coinBone;
    public Bone bonusCoinBone;
    public Bone victoryBone;
    /**
     * Present only when update2 finds a level-clear background path. It is disposed before being
     * replaced and again in load. While it is null, renderOverlay draws a dimming rectangle
     * instead.
     */
    public Bitmap background;
    public int watchAdsClickId;


    /**
     * Built from screenView's skeleton and used to turn touch coordinates into box labels such as
     * "restart_box" and "exit_box".
     */
    public CollisionBoxFactory hitMap;
    public int nextClickId;
    public boolean adPending;
    public boolean closing;
    public RewardedAdListener doubleCoinsListener;

    public GameOverScreen(int viewId, ScreenManager viewManager) {
        super(viewId, viewManager, "ScreenGameOver");
        this.nextClickId = GameUtils.getAnimationId("nextClick");
        this.levelClearInterId = GameUtils.getAnimationId("levelClearInter");
        this.levelClearIdleId = GameUtils.getAnimationId("levelClearIdle");
        this.levelClearExitId = GameUtils.getAnimationId("levelClearExit");
        this.closing = false;
        this.watchAdsClickId = GameUtils.getAnimationId("watchAdsClick");
        font = GameConfig.levelClearFont;
        GameAssets.initGameOverScreen();
        AudioManager.loadGameOverSound();

        createListener();


    }

    /**
     * Replaces the renderer and hit map and re-reads three bones. victoryBone is not read here, so
     * both callers look it up afterwards on the new skeleton.
     */
    private void setupScreen(SkeletonLoader skeleton) {
        this.screenView = new Renderer(this, skeleton);
        this.hitMap = new CollisionBoxFactory(this.screenView.skeleton);
        this.screenView.setAnimation(this.levelClearInterId, true);
        this.screenView.skeleton.setX(GameManager.screenWidth / 2);
        this.screenView.skeleton.setY(GameManager.screenHeight / 2);
        this.screenView.update();
        this.screenView.update();
        this.currentLevelBone = this.screenView.skeleton.findBone("currentLevel");
        this.coinBone = this.screenView.skeleton.findBone("coin");
        // The bonus coin count is drawn at the bone named "dish".
        this.bonusCoinBone = this.screenView.skeleton.findBone("dish");
    }

    @Override
    public void onResume() {
        // The skeleton is chosen as in update2, and victoryBone is re-read from the new skeleton.
        setupScreen(GameFlow.hasLevel() ? GameAssets.gameOverWithLiveEventSkeleton : GameAssets.gameOverSkeleton);
        this.victoryBone = this.screenView.skeleton.findBone("victoryBone");
        this.screenView.playAnimation(this.levelClearInterId, 1);
    }

    @Override
    public void start() {
        // Positions are reapplied on every call, and hitMap.update follows the move so the touch
        // boxes stay aligned with the centred skeleton.
        GameFlow.updateLevelSession();
        this.screenView.skeleton.setX(GameManager.screenWidth / 2);
        this.screenView.skeleton.setY(GameManager.screenHeight / 2);
        this.hitMap.update();
        this.screenView.update();
        // The victory skeleton copies victoryBone's world position, and Spine's setScale(float)
        // applies the bone's world X scale to both axes of the root. For example, a bone at (640,
        // 400) with scale 0.8 places the star there at 80% size.
        this.victoryView.skeleton.setX(this.victoryBone.getWorldX());
        this.victoryView.skeleton.setY(this.victoryBone.getWorldY());
        this.victoryView.skeleton.getRootBone().setScale(this.victoryBone.getWorldScaleX());
    }

    @Override
    public void onMessage(String eventLabel) {
    }

    @Override
    public void onCommand(int commandId, int subCommandId, String[] args) {
    }

    /**
     * The extras are loaded before the listener is created. Of the three callbacks, only
     * onRewardEarned has any effect.
     */
    public void createListener() {
        GameAssets.loadGameOverExtras();
        this.doubleCoinsListener = new RewardedAdListener() {
            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onRewardEarned() {
                // The pending amount is read before doubling. For example, with 50 pending the
                // message says 50, the total gains 50, pending becomes 100, and 100 is the amount
                // reported as the currency source.
                GameUtils.showMessage(1, "Congratulations", "Congratulations!! You earned " + CoinManager.getPendingCoins() + " extra Coins.");
                CoinManager.addTotalCoins(CoinManager.getPendingCoins());
                CoinManager.setPendingCoins(CoinManager.getPendingCoins() * 2);
                CoinManager.sendCurrencySource("gameOver_doubleCoins", CoinManager.getPendingCoins(), LevelManager.getCurrentLevel().getLevelNumber());
            }
        };
    }


    /**
     * Switches to view id 505 and clears the trail manager's state.
     */
    public final void exitToMenu() {
        GameConfig.applyViewId(505);
        TrailManager.getInstance().reset();
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        if (trackIndex != Player.animationId) {
            boolean adsDisabled = Player.pathFollowEnabled;
        }
        // Completing the watch-ads click opens the double-coins rewarded ad and returns, so none
        // of the checks below run for that track.
        if (trackIndex == this.watchAdsClickId) {
            GameConfig.showRewardedAd("DoubleEarnedReward", this.doubleCoinsListener, "GameOverScrn-DoubleEarnedReward");
            return;
        }
        if (this.adPending) {
            this.adPending = false;
        }
        // The intro finishing switches the panel to its idle animation.
        if (trackIndex == this.levelClearInterId) {
            this.screenView.playAnimation(this.levelClearIdleId, -1);
        }
        // Restart and exit run only after their click animations, which onTouchUp starts, have
        // finished playing.
        if (trackIndex == this.nextClickId) {
            GameFlow.restartLevel();
            TrailManager.getInstance().reset();
        } else if (trackIndex == this.levelClearExitId) {
            exitToMenu();
        }
    }

    /**
     * Clears the shared font, dispatches through EventSink, then releases the background bitmap if
     * one is held.
     */
    @Override
    public void load() {
        font = null;
        EventSink.dispatch(this, null, false);
        if (this.background != null) {
            this.background.dispose();
            this.background = null;
        }
    }

    /**
     * Queues this screen, then replaces any earlier background before choosing the skeleton. A
     * background is created only when a level exists and its path is non-null.
     */
    @Override
    public void update2() {
        GameFlow.queueScreen(this);
        if (this.background != null) {
            this.background.dispose();
            this.background = null;
        }
        if (GameFlow.hasLevel()) {
            String bgPath = GameFlow.getLevelClearBgPath();
            if (bgPath != null) {
                this.background = new Bitmap(bgPath);
            }
            setupScreen(GameAssets.gameOverWithLiveEventSkeleton);
        } else {
            setupScreen(GameAssets.gameOverSkeleton);
        }
        // Refreshes live events, enables input mapping, stops every sound, requests music disposal
        // and turns off looping for sound 151.
        LiveEventManager2.updateActiveEvents();
        InputMapper.setActive(true);
        AudioManager.stopAll();
        MusicManager.requestDispose();
        AudioManager.setSoundLooping(151, false);
        this.screenView.playAnimation(this.levelClearInterId, 1);
        // Must come after setupScreen, because the bone belongs to the skeleton that call just
        // created.
        this.victoryBone = this.screenView.skeleton.findBone("victoryBone");

        this.victoryView = new Renderer(this, GameAssets.victoryStarSkeleton);
        // The star starts at the exact screen centre, using float division, until start moves it
        // onto victoryBone.
        this.victoryView.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        // The ids must be initialised before victoryAnimationId is read on the next line.
        VictoryScreen.initAnimationIds();
        this.victoryView.setAnimation(VictoryScreen.victoryAnimationId, false);
        this.victoryView.update();
        LevelManager.onLevelChanged(0);



        // Any exception while building or sending the event only writes a debug line, and the
        // screen setup above stays in effect.
        try {

            KeyValueMap eventData = new KeyValueMap();

            eventData.put("lives","NA");
            eventData.put("playerPosition",GameFlow.getActiveLevel().position);
            eventData.put("currency", ""+ CoinManager.getTotalCoins());
            eventData.put("level", ""+LevelManager.getCurrentLevel().getLevelNumber());
            eventData.put("unlockedLevel",LevelManager.getMaxSelectableLevel());
            eventData.put("attempt",GameFlow.getLevelNumber());

            Analytics.logEvent("Level_Fail", eventData, false);

        } catch (Exception e) {
            DebugLog.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void unload() {
    }

    @Override
    public void onKey(int key) {
        // Forwards keys to the inherited selection pointer. For key 118 with a selected target, it
        // simulates a drag at that target's coordinates, truncated to int.
        TargetSelector selectionPointer = this.listener;
        if (selectionPointer != null) {
            selectionPointer.onKeyPressed(key);
            if (key != 118 || selectionPointer.getSelected() == null) {
                return;
            }
            onTouchDrag(0, (int) selectionPointer.getSelected().getX(), (int) selectionPointer.getSelected().getY());
        }
    }

    @Override
    public void onResize(int width, int height) {
        // The new width and height are passed to the pointer's onPointerUp.
        TargetSelector selectionPointer = this.listener;
        if (selectionPointer != null) {
            selectionPointer.onPointerUp(width, height);
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        GameFlow.drawLevel(spriteBatch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch) {
        if (this.background != null) {
            Bitmap.drawCentered(spriteBatch, this.background, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1.0f);
        }
        HudButtons.coinHud.render(spriteBatch);
        if (this.background == null) {
            int screenWidth = GameManager.screenWidth;
            int screenHeight = GameManager.screenHeight;

            // With no background, a black fill at alpha 200 extends 500 units past every edge. On
            // a 1280-wide screen it spans x from -500 to 1780.
            Bitmap.fillRect(spriteBatch, -500, -500, screenWidth+1000, screenHeight+1000, 0, 0, 0, 200);
        }
        Renderer.draw(spriteBatch, this.screenView.skeleton);
        TargetSelector selectionPointer = this.listener;
        if (selectionPointer != null) {
            selectionPointer.draw(spriteBatch);
        }

        String levelNumber="" + LevelManager.getCurrentLevel().getLevelNumber();
        if(LevelManager.getCurrentLevel().bonusMission){
            levelNumber = "Bonus Mission";
        }
        // The text is centred on the bone at 1.5x scale. For example, text 40 wide with the bone
        // at x 300 starts at 300 - 20*1.5 = 270. Bonus missions show "Bonus Mission" instead of a
        // number.
        font.drawScaled(spriteBatch, levelNumber, this.currentLevelBone.getWorldX() - ((font.getTextWidth(levelNumber) / 2.0f) * 1.5f), this.currentLevelBone.getWorldY() - ((font.getLineHeight() / 2.0f) * 1.5f), 1.5f);



        String currentCoins = "" + CoinManager.getPendingCoins();
        // Pending coins are drawn at the coin bone, scaled by that bone's world X scale.
        GameConfig.font5.drawAt(spriteBatch, currentCoins, this.coinBone.getWorldX(), this.coinBone.getWorldY(), this.coinBone.getWorldScaleX());

        String chocolateText = "" + CoinManager.getBonusCoins();
        // The bonus count is centred on the "dish" bone at unscaled size.
        font.draw(chocolateText, spriteBatch, this.bonusCoinBone.getWorldX() - (font.getTextWidth(chocolateText) / 2.0f), this.bonusCoinBone.getWorldY() - (font.getLineHeight() / 2.0f));


        GameFlow.drawLevelSession(spriteBatch);
        GameFlow.drawLevelOverlay(spriteBatch);
        // The victory skeleton is drawn last, so it sits above everything else on the screen.
        Renderer.draw(spriteBatch, this.victoryView.skeleton);

    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {
        // Touch releases are ignored once the level is complete. Otherwise the label under the
        // point picks which click animation to start.
        if (GameFlow.isLevelComplete()) {
            return;
        }
        String hitLabel = this.hitMap.getBoxAt(x, y);
        if (hitLabel.equals("restart_box")) {
            this.screenView.playAnimation(this.nextClickId, 1);
        }
        if (hitLabel.equals("exit_box")) {
            this.screenView.playAnimation(this.levelClearExitId, 1);
        }
    }

    @Override
    public void onTouchDrag(int pointerId, int x, int y) {
        // The level offset follows every drag. Only when the level is not complete does a drag
        // over "boundingbox3" stop sound 157 looping and restart the level at once, without
        // waiting for a click animation.
        if (GameFlow.isLevelComplete()) {
            GameFlow.setLevelOffset(x, y);
            return;
        }
        GameFlow.setLevelOffset(x, y);
        String hitLabel = this.hitMap.getBoxAt(x, y);
        if (hitLabel.equals("boundingbox3")) {
            AudioManager.setSoundLooping(157, false);
            GameFlow.restartLevel();
        }
    }
}
