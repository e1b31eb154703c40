/*
 * Shows a "not enough coins" panel that offers a rewarded ad and also acts as that ad's listener.
 * The caller must hand over RewardData through setAdCallback before the screen runs, because
 * start, onRewardEarned, onAnimationComplete and sendViewEvent all read it. update2 picks the
 * animation set depending on whether the coin total is zero, resets the ad state, plays the enter
 * animation and snapshots the coin text. When a touch lands in idle, a click animation plays;
 * finishing the watch-ad click shows the ad, and a reward either starts the RewardData timer or
 * sets adRequested. The next start then optionally spends every coin, grants the reward and plays
 * the exit animation, whose completion hides the screen.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import analytics.Analytics;
import app.entities.SkeletonLoader;
import collections.KeyValueMap;
import collision.CollisionBoxFactory;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Renderer;
import gameplay.hud.HudButtons;
import ui.RewardedAdListener;
import app.flow.GameFlow;
import util.GameUtils;

public class NotEnoughCoinsScreen extends GameScreen implements RewardedAdListener {
    /**
     * The reward timer taken from RewardData. While it runs, touches are ignored and onShow does
     * not force the exit; once it has finished, start grants the reward.
     */
    public CountdownTimer currentAd;

    public Bone coinCountBone;
    public Renderer view;
    public CollisionBoxFactory hitMap;
    /**
     * Set by setAdCallback and cleared in unload.
     */
    public RewardData rewardData;
    /**
     * Marks that start should grant the reward on its next call, after which start clears it so
     * the reward is granted only once.
     */
    public boolean adRequested;
    public int watchAdClickId;
    public int enterId;
    public int idleId;
    public int closeClickId;
    public int exitId;

    public String coinText;

    public NotEnoughCoinsScreen(int screenId, ScreenManager viewManager, String screenName) {
        super(screenId, viewManager, screenName);
        this.adRequested = false;
        setupView();
    }
    /**
     * The no-coins variants are chosen only when the total is exactly zero. For example, 0 coins
     * gives "notEnoughCoins_enter_noCoins" and 5 coins gives "notEnoughCoins_enter".
     */
    private void updateButtonIds(){
        if(CoinManager.getTotalCoins()==0){
            watchAdClickId = GameUtils.getAnimationId("notEnoughCoins_watchAdClick_noCoins");
            closeClickId = GameUtils.getAnimationId("notEnoughCoins_closeClick_noCoins");
            enterId = GameUtils.getAnimationId("notEnoughCoins_enter_noCoins");
            idleId = GameUtils.getAnimationId("notEnoughCoins_idle_noCoins");
            exitId = GameUtils.getAnimationId("notEnoughCoins_exit_noCoins");
        }else{
            watchAdClickId = GameUtils.getAnimationId("notEnoughCoins_watchAdClick");
            closeClickId = GameUtils.getAnimationId("notEnoughCoins_closeClick");
            enterId = GameUtils.getAnimationId("notEnoughCoins_enter");
            idleId = GameUtils.getAnimationId("notEnoughCoins_idle");
            exitId = GameUtils.getAnimationId("notEnoughCoins_exit");
        }
    }

    @Override
    public void start() {
        // A finished timer is stopped and converted into adRequested, so the reward is granted in
        // this same call.
        if (this.currentAd != null && this.currentAd.hasFinished()) {
            this.currentAd.stop();
            this.adRequested = true;
        }
        if (this.adRequested) {
            // For rewards that spend all coins, the whole total is taken. For example, 37 coins
            // are spent and reported as a currency sink under screenName and the current level
            // number. A zero total skips both the spend and the report.
            if (this.rewardData.spendsAllCoins()) {
                int spendAmount = CoinManager.getTotalCoins();
                if (spendAmount > 0) {
                    CoinManager.spendTotalCoins(spendAmount);
                    CoinManager.sendCurrencySink(screenName, spendAmount, LevelManager.getCurrentLevel().getLevelNumber());
                }
            }
            this.rewardData.grantReward();
            this.view.playAnimation(this.exitId,1);
            this.adRequested = false;
        }
        // Re-centred on every call, with hitMap.update following so the touch boxes match the
        // skeleton.
        this.view.skeleton.setX(GameManager.screenWidth / 2);
        this.view.skeleton.setY(GameManager.screenHeight / 2);
        this.hitMap.update();
        this.view.update();

    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCommand(int id, int subId, String[] params) {
    }


    /**
     * Runs from the constructor. The button ids are only filled in later by updateButtonIds, which
     * update2 calls.
     */
    public void setupView() {
        GameAssets.initNotEnoughCoins();
        SkeletonLoader skeletonloader = GameAssets.notEnoughCoinsSkeleton;
        this.view = new Renderer(this, skeletonloader);
        this.hitMap = new CollisionBoxFactory(this.view.skeleton);
        this.view.setAnimation(this.enterId, true);
        this.view.skeleton.setX(GameManager.screenWidth / 2);
        this.view.skeleton.setY(GameManager.screenHeight / 2);
        this.coinCountBone = this.view.skeleton.findBone("coinCount");
        this.view.update();
        this.view.update();

    }

    /**
     * Holds the reference the other methods use until unload clears it.
     */
    public void setAdCallback(RewardData adCallback) {
        this.rewardData = adCallback;
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onRewardEarned() {
        // If the reward has a timer, the timer is started and the grant waits for it to finish.
        // Otherwise the grant happens on the next start.
        CountdownTimer countdown = this.rewardData.getTimer();
        if (countdown != null) {
            this.currentAd = countdown;
            this.currentAd.start();
            return;
        }
        this.adRequested = true;
    }

    @Override
    public void onAnimationComplete(int id) {
        // Each finished animation moves the panel forward: watch-ad click goes to idle and opens
        // the ad, enter goes to idle, close click goes to exit, and exit hides the screen through
        // GameFlow.
        if (id == this.watchAdClickId) {
            this.view.playAnimation(this.idleId,-1);
            GameConfig.showRewardedAd("ScreenRewardAd", this, this.rewardData.getReason());
        } else if (id == this.enterId) {
            this.view.playAnimation(this.idleId,-1);
        } else if (id == this.closeClickId) {
            this.view.playAnimation(this.exitId,1);
        } else if (id == this.exitId) {
            GameFlow.showScreen(null);
        }

    }


    @Override
    public void load() {
    }

    @Override
    public void update2() {
        updateButtonIds();
        // Clears ad state left from an earlier showing, so an old timer or flag cannot grant a
        // reward again.
        this.currentAd = null;
        this.adRequested = false;
        this.view.playAnimation(this.enterId,1);
        this.view.update();
        this.view.update();
        // The snapshot is taken once per showing and is not refreshed when start spends coins.
        this.coinText = "" + CoinManager.getTotalCoins();
    }

    @Override
    public void sendViewEvent() {
        // Builds the "GameView" analytics event. Any exception, including a null rewardData, is
        // printed and the event is skipped.
        try {

            KeyValueMap eventData = new KeyValueMap();

            eventData.put("ViewName",GameManager.currentView.VIEW_NAME);
            eventData.put("ScreenName",screenName);
            eventData.put("level",LevelManager.getCurrentLevel().getLevelIndex());

            eventData.put("currency", ""+ CoinManager.getTotalCoins());
            eventData.put("rewardedAdsReason",this.rewardData.getReason());

            Analytics.logEvent("GameView", eventData, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void unload() {
        this.rewardData = null;
    }

    @Override
    public void onKey(int key) {
    }

    @Override
    public void onShow() {
        // When the panel is idle and no timer is running, it switches straight to the exit
        // animation through setAnimation.
        if (this.view.currentAnimation == this.idleId && (this.currentAd == null || !this.currentAd.isRunning())) {
            this.view.setAnimation(this.exitId, false);
        }
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        GameFlow.drawLevel(spriteBatch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch) {
        HudButtons.coinHud.render(spriteBatch);
        drawBackground(spriteBatch);
        Renderer.draw(spriteBatch, this.view.skeleton);
        // The snapshotted coin count is drawn on the coinCount bone with a "~" prefix.
        GameConfig.purpleFont.drawOnBone(spriteBatch, "~"+this.coinText, this.coinCountBone);

        // The hit map's boxes are drawn every frame at the origin offset.
        this.hitMap.draw(spriteBatch, Point.ORIGIN);
    }

    @Override
    public void onTouchDown(int i, int i2, int i3) {
    }

    @Override
    public void onTouchUp(int pointerIndex, int x, int y) {
        // Touches count only in idle with no running timer. Both labels are tested independently
        // against the box under the point.
        if (this.view.currentAnimation == this.idleId) {
            if (this.currentAd == null || !this.currentAd.isRunning()) {
                String collisionName = this.hitMap.getBoxAt(x, y);
                if (collisionName.equals("watchAd_box")) {
                    this.view.playAnimation(this.watchAdClickId,1);
                }
                if (collisionName.equals("close_box")) {
                    this.view.playAnimation(this.closeClickId,1);
                }
            }
        }
    }

    @Override
    public void onTouchDrag(int i, int i2, int i3) {
    }

}
