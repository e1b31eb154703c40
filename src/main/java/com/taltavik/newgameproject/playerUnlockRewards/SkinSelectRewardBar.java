/*
 * Runs the level-clear coin reward bar: a Spine skeleton whose "unlockAllBar" bone is scaled by
 * progress through a list of BarRange segments, one for each skin reward the player's unspent
 * coins reach. buildRanges derives those segments from ScoreManager and SkinRewardManager. update
 * steps the active range with updateToEnd, advances rewardIndex and switches animations. The
 * animation-complete callbacks chain entry, coin travel, idle, click and exit, and after a click
 * or exit either unlock and show the reached skin or open the player select screen. ranges stays
 * null until buildRanges runs, so reset or startSpending must come before update or
 * setPositionAndScale.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.taltavik.newgameproject.ScoreManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class SkinSelectRewardBar implements AnimationEventListener {
    /**
     * Animation ids are interned from their names, so they compare directly with
     * skeleton.currentAnimation and with the ids passed to the callbacks below.
     */
    public static final int ANIM_ENTRY = PlatformService.stringToId("bar_entry");
    public static final int ANIM_CLICK = PlatformService.stringToId("bar_click");
    public static final int ANIM_EXIT = PlatformService.stringToId("bar_exit");
    public static final int ANIM_COIN_TRAVEL = PlatformService.stringToId("bar_coinTravel");

    public static final int ANIM_IDLE = PlatformService.stringToId("bar_idle");
    public static final int ANIM_WATCH_AD_COIN_TRAVEL = PlatformService.stringToId("bar_watchAdCoinTravel");
    public static final int ANIM_REWARD = PlatformService.stringToId("bar_reward");


    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone barBone;
    public Bone barMainBone;
    public SkinRewardInfo skinRewardInfo;
    /**
     * BarRange segments in reward order; index 0 is the first locked reward.
     */
    public ArrayList ranges;
    /**
     * Position in ranges of the segment being filled; buildRanges sets it to 0 and update advances
     * it as each segment completes.
     */
    public int rewardIndex;

    /**
     * Coins already spent on this bar, subtracted from the first range's starting value so the
     * fill animates from there up to the current total.
     */
    public int coinsCommitted;
    public boolean filling;
    public boolean spending;
    public boolean filledThisRound;
    public boolean idleStarted;
    public boolean showingLast;

    public BarRange currentRange;
    public int rewardCount;
    public final GameView gameView;
    /**
     * Ensures trackBarFilled fires only once per fill in the non-filling branch of update;
     * buildRanges clears it while the first range is still unfinished.
     */
    public boolean filledNotified;

    public SkinSelectRewardBar(GameView gameView) {
        this.gameView = gameView;
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/coinRewardScreen/levelClear_coinRewardBar_skeleton", 1f));

        collision = new CollisionSpine(skeleton.skeleton);
        barBone = skeleton.skeleton.findBone("unlockAllBar");
        barMainBone = skeleton.skeleton.findBone("unlockAllBarMain");
        skeleton.update();
        collision.update();

        this.skinRewardInfo = null;
    }

    /**
     * Logs "coinRewardBarFilled" with the bar as "value/max" and a 1-based reward number, e.g. id
     * 2 at 150 of 300 gives "150/300" and targetReward 3; any exception is printed and swallowed,
     * so logging cannot interrupt update.
     */
    public static void trackBarFilled(BarRange currentRange) {
        try {

            DictionaryKeyValue attributes = new DictionaryKeyValue();
            //Screen name
            attributes.put("place", "ScreenLevelClear");
            //Bar value
            attributes.put("barValue", currentRange.getIntValue() + "/" + currentRange.getIntMax());
            //Target reward
            attributes.put("targetReward", currentRange.getId() + 1);
            AnalyticsManager.logEvent("coinRewardBarFilled", attributes, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void buildRanges(boolean complete) {
        ranges = new ArrayList();
        // A result of -999 skips all range building and leaves ranges empty.
        int startIndex = SkinRewardManager.getFirstLockedIndex();
        if (startIndex != -999) {
            rewardCount = SkinRewardManager.getAffordableCount();
            ranges = new ArrayList();
            if (rewardCount > 0) {
                //one full bar for each reward the coins already cover
                float total = ScoreManager.getTotalCoins() - SkinRewardManager.getTotalUnlockedCost();
                // Each affordable reward gets a full range whose value equals its price; the price
                // is also taken from the remaining total.
                for (int i = startIndex; i < startIndex + rewardCount; i++) {
                    int price = SkinRewardManager.getRewardInfo(i).cost;
                    total = total - price;
                    BarRange barRange = new BarRange(i, price, price);
                    ranges.add(barRange);
                }
                // The leftover coins become a partial range toward the next reward, e.g. 500
                // available against prices 200 and 250 leaves 50 of the next reward's price.
                if (total >= 0 && startIndex + rewardCount + 1 < SkinRewardManager.getRewardCount()) {
                    int price = SkinRewardManager.getRewardInfo(startIndex + rewardCount).cost;
                    BarRange barRange = new BarRange(startIndex + rewardCount, (int) total, price);
                    ranges.add(barRange);
                }
                BarRange rangeOne = ((BarRange) ranges.get(0));
                // The first range starts at available minus committed coins if that lies in (0,
                // max], else at 0; e.g. 500 available and 400 committed start a 200-cost range at
                // 100/200.
                int committedKarma = ScoreManager.getTotalCoins() - SkinRewardManager.getTotalUnlockedCost() - this.coinsCommitted;
                if (committedKarma > 0 && committedKarma <= rangeOne.getIntMax()) {
                    rangeOne.setValue(ScoreManager.getTotalCoins() - SkinRewardManager.getTotalUnlockedCost() - this.coinsCommitted);
                } else {
                    rangeOne.setValue(0);
                }
                this.filling = true;
            } else {
                //partially filled bar towards the next reward
                if (rewardCount + startIndex + 1 < SkinRewardManager.getRewardCount()) {
                    int price = SkinRewardManager.getRewardInfo(startIndex + rewardCount).cost;
                    BarRange barRange = new BarRange(startIndex, ScoreManager.getTotalCoins() - SkinRewardManager.getTotalUnlockedCost(), price);

                    if (ScoreManager.getTotalCoins() - SkinRewardManager.getTotalUnlockedCost() - this.coinsCommitted <= 0) {
                        barRange.setValue(0);
                    } else {
                        barRange.setValue(ScoreManager.getTotalCoins() - SkinRewardManager.getTotalUnlockedCost() - this.coinsCommitted);

                    }
                    ranges.add(barRange);
                }
            }
        }
        // For reset, every range is finished so the bar shows its end state at once; otherwise an
        // unfinished first range re-arms filled tracking.
        if (complete) {
            for (int i = 0; i < ranges.size(); i++) {
                ((BarRange) ranges.get(i)).finish();
            }
        } else if (ranges.size() > 0 && !((BarRange) ranges.get(0)).isProgressDone()) {
            this.filledNotified = false;
        }
        this.rewardIndex = 0;
        this.showingLast = false;
        this.filledThisRound = false;
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
        // Only events from animation 18 move the displayed range, and only while rewardIndex is
        // still inside ranges.
        if (animationId == 18 && rewardIndex < ranges.size()) {
            this.currentRange = (BarRange) ranges.get(rewardIndex);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == ANIM_ENTRY) {
            // After entry, coin travel plays once only when spending has ranges and committed
            // coins; otherwise the bar goes straight to looping idle.
            if (this.spending && ranges.size() > 0 && coinsCommitted > 0) {
                skeleton.setAnimationLoop(ANIM_COIN_TRAVEL, false);
            } else {
                skeleton.setAnimationLoop(ANIM_IDLE, true);
            }
        } else if (animationId == ANIM_CLICK || animationId == ANIM_EXIT) {
            // either reveal the newly reached skin or move on to player select
            if (skinRewardInfo != null && !skinRewardInfo.isPlayer) {
                SkinRewardManager.unlockReward(skinRewardInfo.index);
                SkinRewardManager.saveUnlockStatus();
                ViewGameplay.showSkinUnlock(skinRewardInfo.name, this);
                skinRewardInfo = null;
            } else {
                ScreenPlayerSelect screen = (ScreenPlayerSelect) ViewGameplay.screenPlayerSelect;
                // The exit flag tells player select whether it was reached by the bar's exit
                // animation rather than a click.
                screen.setPlaceInfo("ScreenLevelClear", animationId == ANIM_EXIT);
                screen.setFillingBars(!showingLast);
                gameView.showScreen(screen);
            }
            skeleton.setAnimationLoop(ANIM_IDLE, true);
        } else if (animationId == ANIM_COIN_TRAVEL) {
            skeleton.setAnimationLoop(ANIM_IDLE, true);
        } else if (animationId == ANIM_WATCH_AD_COIN_TRAVEL) {
            skeleton.setAnimationLoop(ANIM_IDLE, true);
            // After the ad coin travel, ranges are rebuilt without finishing them, so the bar
            // animates toward the new coin total.
            buildRanges(false);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int loopCount) {

    }


    /**
     * Busy while filling or while any animation other than idle plays.
     */
    public boolean isBusy() {
        if (this.filling)
            return true;
        else
            return this.skeleton.currentAnimation != ANIM_IDLE;
    }

    /**
     * Touches count only when the bar is idle and not filling, and only on the collision box named
     * "bar_box".
     */
    public boolean isTouchOnBar(float x, float y) {
        if (filling)
            return false;
        if (this.skeleton.currentAnimation != ANIM_IDLE)
            return false;
        return this.collision.getCollidedBoxName(x, y).equals("bar_box");
    }

    public void playWatchAdCoinTravel() {
        skeleton.setAnimationLoop(ANIM_WATCH_AD_COIN_TRAVEL, false);
    }

    public void playClick() {
        skeleton.setAnimationLoop(ANIM_CLICK, false);
    }

    /**
     * Rebuilds ranges already finished and clears spending, so ending entry goes straight to idle.
     */
    public void reset() {
        buildRanges(true);
        spending = false;
        skeleton.setAnimationLoop(ANIM_ENTRY, false);
        filledThisRound = false;
        currentRange = null;

    }

    public void startSpending(int coinsCommitted) {
        // coinsCommitted must be stored before buildRanges, which reads it to set the first
        // range's starting value.
        this.coinsCommitted = coinsCommitted;
        buildRanges(false);
        spending = true;
        skeleton.setAnimationLoop(ANIM_ENTRY, false);
    }

    public final void playExit() {
        skeleton.setAnimationLoop(ANIM_EXIT, false);
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        collision.render(polygonSpriteBatch, Point.ZERO);
        if (Debug.enabled) {
            Bitmap.drawString(polygonSpriteBatch, PlatformService.idToString(skeleton.currentAnimation), skeleton.skeleton.getX(), skeleton.skeleton.getY() + 30, Point.ZERO);
        }
        // Shows "value/max" at the main bar bone, scaled by its world scale, or "MAX" when no
        // range is active.
        if (currentRange != null)
            Bitmap.gameFont.drawScaled(polygonSpriteBatch, currentRange.getIntValue() + "/" + currentRange.getIntMax(), barMainBone.getWorldX(), barMainBone.getWorldY(), barMainBone.getWorldScaleX());
        else
            Bitmap.gameFont.drawScaled(polygonSpriteBatch, "MAX", barMainBone.getWorldX(), barMainBone.getWorldY(), barMainBone.getWorldScaleX());
    }

    /**
     * Repositions on the given bone and refreshes the skeleton and collision boxes so hit tests
     * match the drawn bar.
     */
    public void followBone(Bone boneToFollow) {
        skeleton.skeleton.setPosition(boneToFollow.getWorldX(), boneToFollow.getWorldY());
        skeleton.update();
        skeleton.update();
        collision.update();
    }

    public void update() {

        // During entry, click, exit or coin travel the bar shows the last range once showingLast
        // is set, else the first range until a fill completes; the ratio is capped at 1, e.g.
        // 150/300 gives 0.5.
        if (this.skeleton.currentAnimation != ANIM_IDLE && this.skeleton.currentAnimation != ANIM_REWARD) {
            float fillH = 1.0f;
            if (this.ranges.size() > 0) {
                if (showingLast) {
                    this.currentRange = (BarRange) this.ranges.get(ranges.size() - 1);
                } else if (!filledThisRound) {
                    this.currentRange = (BarRange) this.ranges.get(0);
                }
                fillH = (this.currentRange.getIntValue() / (this.currentRange.getIntMax() * 1.0f));

            }
            fillH = (fillH > 1.0f) ? 1.0f : fillH;
            this.barBone.setScaleX(fillH);
        } else if (this.filling) {
            this.currentRange = (BarRange) this.ranges.get(this.rewardIndex);
            this.currentRange.updateToEnd();
            if (this.currentRange.isProgressDone()) {
                trackBarFilled(this.currentRange);
                this.filledThisRound = true;
                if (this.rewardIndex < this.ranges.size() - 1) {
                    skeleton.setAnimationLoop(ANIM_REWARD, false);
                    this.skinRewardInfo = SkinRewardManager.getRewardInfo(this.currentRange.getId());
                    this.rewardIndex++;

                } else {
                    this.showingLast = true;
                    this.filling = false;
                    this.playExit();
                }
            }
            float fillH = (this.currentRange.getIntValue() / (this.currentRange.getIntMax() * 1.0f));
            fillH = (fillH > 1.0f) ? 1.0f : fillH;
            this.barBone.setScaleX(fillH);

        } else if (!showingLast && this.ranges.size() > 0) {
            this.currentRange = (BarRange) this.ranges.get(0);
            if (!this.currentRange.isProgressDone()) {
                float fillH = (this.currentRange.getIntValue() / (this.currentRange.getIntMax() * 1.0f));
                fillH = (fillH > 1.0f) ? 1.0f : fillH;
                this.barBone.setScaleX(fillH);
            } else {
                if (!this.idleStarted) {
                    this.idleStarted = true;
                    skeleton.setAnimationLoop(ANIM_IDLE, true);
                }
            }
            if (this.currentRange.isProgressDone() && !filledNotified) {
                filledNotified = true;
                trackBarFilled(this.currentRange);
            }
            this.currentRange.updateToEnd();
        }

        // The displayed skin is the current range's reward, or the last reward when no range is
        // active; the "newSkin" attachment is picked by whether the name contains "customer" or
        // "player", and is null otherwise.
        String skinName = this.currentRange != null ? SkinRewardManager.getRewardInfo(this.currentRange.getId()).name : SkinRewardManager.getRewardInfo(SkinRewardManager.getRewardCount() - 1).name;
        String newSkin = skinName.contains("customer") ? "newCustomerSkin" : skinName.contains("player") ? "newPlayerSkin" : null;

        skeleton.skeleton.setAttachment("player", "player/" + skinName);
        skeleton.skeleton.setAttachment("newSkin", newSkin);
        skeleton.update();
        this.collision.update();
    }

    /**
     * Runs update at once so the bones and collision boxes reflect the new transform.
     */
    public void setPositionAndScale(float x, float y, float scale) {
        skeleton.skeleton.setPosition(x, y);
        skeleton.skeleton.getRootBone().setScale(scale);
        this.update();
    }
}
