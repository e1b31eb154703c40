/*
 * Runs a coin reward screen: a vertical list of reward panels fills progress bars from the
 * player's coin balance, then unlocks the rewards those bars cover. onShow() rebuilds all state
 * from SkinRewardManager and ScoreManager, scrolling the first locked reward into view and
 * building one BarRange per affordable reward plus an optional partial bar. Each update() fills
 * the bars in order, auto-scrolls toward the last bar's panel, and unlocks each completed bar's
 * reward once its panel animation ends; the scroller moves the list on drags. Taps are resolved
 * through named collision boxes on one Spine skeleton, and several actions wait in
 * onAnimationComplete until their click animation ends. A rewarded ad adds coins and re-runs
 * onShow(), and analytics events are logged along the way.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.views.ViewLevelSelectDynamic;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.concurrent.TimeUnit;

/**
 * Implements AdEventListener so the rewarded ad started in onAnimationComplete can call
 * onRewardEarned() back on this screen.
 */
public class ScreenPlayerSelect extends Screen implements AdEventListener {
    /**
     * Raw list of BarRange, rebuilt on every onShow(). Entries are full bars for the affordable
     * rewards in index order, optionally followed by one partial bar for the next reward; update()
     * reads it by barIndex and rewardIndex.
     */
    public ArrayList barRanges;
    /**
     * When false, onShow() jumps every bar to its end, and update() only sets the bar scale
     * instead of animating the fill.
     */
    public boolean isFillingBars = true;


    //Scroller
    public boolean isDragging;


    public static Button addCoinsButton;

    public static float initialScrollY = 454.0f;
    public static float scrollLimitY = GameManager.screenHeight * 0.85f;
    public static float centerY = GameManager.screenHeight * 0.5f;
    /**
     * Set in the constructor as GameManager.offsetY + 317. Presses and releases at or above this y
     * never start a drag or reach a panel, and it is also the lower bound given to the scroller.
     */
    public static int panelTouchMinY;


    /**
     * Index i holds the panel for reward i, matching panelPoints[i]. Entries are null only where
     * the point was null in createRewardPanels(), which is why paint() and update() test for null.
     */
    public SkinRewardPanelPooled[] rewardPanels;
    public Point[] panelPoints;

    /**
     * Only y moves. Every panel y is derived from it as scrollPosition.y + i * 200, so changing it
     * and recomputing panelPoints scrolls the whole list.
     */
    public Point scrollPosition;

    /**
     * Supplies a per-frame delta that update() adds to scrollPosition.y. A fresh instance is built
     * on each onShow() by setupScroller().
     */
    public SmoothScrollingPoint scroller;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * Found by name in the constructor. paint() places text at their world positions and scales,
     * and the bar fill is shown by scaling unlockAllBarBone on x.
     */
    public Bone levelBone, unlockAllBarBone, unlockAllBarMainBone, unlockAllBone, unlockAllCostBone, scoreBone, adCostBone;
    public Bitmap background;

    /**
     * Set by computeUnlockAllCost(). When it is 0, update() moves unlockAllBone to 9999, 9999 so
     * the button is off screen.
     */
    public int unlockAllCost;

    //animation
    public boolean isAutoScrolling;
    /**
     * The auto-scroll moves scrollPosition.y linearly from scrollStartPos to scrollTargetPos as
     * lerpProgress grows from 0 to 1.
     */
    public float scrollStartPos, scrollTargetPos, lerpProgress;
    /**
     * Both are captured in beginScrollToSelected(). targetIndex is the panel nearest centerY when
     * the auto-scroll begins; selectedIndex is the first panel in the selected state, or 0 if
     * none.
     */
    public int targetIndex, selectedIndex;

    /**
     * Latches once the target panel reports its event, so lerpProgress keeps advancing on later
     * frames even after that event is no longer reported.
     */
    public boolean rewardStarted;

    /**
     * Animation ids are built from names with PlatformService.stringToId. They are compared with
     * skeleton.currentAnimation and with the id that onAnimationComplete receives.
     */
    public final static int entryAnim = PlatformService.stringToId("entry");
    public final static int barFillAnim = PlatformService.stringToId("barFill");
    public final static int idleAnim = PlatformService.stringToId("idle");
    public final static int unlockAllClickAnim = PlatformService.stringToId("unlockAllClick");
    public final static int closeClickAnim = PlatformService.stringToId("closeClick");
    public final static int plusClickAnim = PlatformService.stringToId("plusClick");
    public final static int exitAnim = PlatformService.stringToId("exit");
    public final static int watchAdClickAnim = PlatformService.stringToId("watchAdClick");
    public final static int watchAdCoinTravelAnim = PlatformService.stringToId("watchAd_coinTravel");
    public final static int entry2Anim = PlatformService.stringToId("entry2");
    public final static int exit2Anim = PlatformService.stringToId("exit2");
    /**
     * Recomputed at the end of every update() from nextWatchAdTime and the clock.
     */
    public boolean isAdCoolingDown;
    /**
     * Epoch milliseconds when the ad offer becomes available again, or -999 when there is no
     * cooldown. It is persisted as a string under "nextWatchAdTime".
     */
    public long nextWatchAdTime;
    /**
     * Cooldown length in milliseconds from remote config, or -999 when none is configured.
     */
    public long watchAdIntervalMillis;


    /**
     * Set when any bar finishes filling. In the non-filling branch of update() it stops
     * currentRange from being reset to the first bar.
     */
    public boolean hasUnlockedBar;
    /**
     * Non-zero only during the onShow() call made from onRewardEarned().
     */
    public int coinsEarned;

    /**
     * Blocks drags, presses, releases and back while set. onRewardEarned() sets it, and the end of
     * the coin-travel animation clears it.
     */
    public boolean isExiting;
    public boolean isRewardClaimed;

    /**
     * Set by beginScrollToSelected() and cleared only by onShow(). While set, the idle fill branch
     * of update() is skipped and the non-filling branch shows the last bar.
     */
    public boolean isScrollingBack;
    /**
     * True while bars are still filling. It blocks input until beginScrollToSelected() clears it.
     */
    public boolean hasPendingBars;
    /**
     * The bar drawn by paint(). Null shows the reward count and "MAX" instead of a level number
     * and value.
     */
    public BarRange currentRange;

    /**
     * pendingRewards is the affordable count from SkinRewardManager for the current open;
     * totalRewards is fixed in the constructor and sizes both arrays.
     */
    public int pendingRewards, totalRewards;
    /**
     * barIndex is the bar being filled; rewardIndex is the bar the unlock sequence in update() is
     * handling.
     */
    public int barIndex, rewardIndex;
    /**
     * Given in the constructor and reset in onExit() together with rewardBar.
     */
    public SkinSelectRewardBar selectRewardBar;
    public boolean playEntry = true;
    /**
     * placeName and isAutoPopUp are only read as analytics parameters, and are set through
     * setPlaceInfo().
     */
    public String placeName;
    public boolean isAutoPopUp;
    public SkinSelectRewardBar rewardBar;

    public ScreenPlayerSelect(GameView gameView, SkinSelectRewardBar selectRewardBar) {
        super(123, gameView);
        // load() must run before getRewardCount() below, because that count sizes panelPoints and
        // rewardPanels.
        SkinRewardManager.load();

        this.selectRewardBar = selectRewardBar;
        totalRewards = SkinRewardManager.getRewardCount();
        // Depends on GameManager.offsetY at construction time and is not recomputed in onShow().
        panelTouchMinY = (int) (GameManager.offsetY + 317);

        scrollPosition = new Point(GameManager.screenWidth / 2.0f, initialScrollY);
        panelPoints = new Point[totalRewards];

        for (int i = 0; i < panelPoints.length; i++) {
            // Panels sit 200 apart below scrollPosition.y. With a start of 454, panel 3 is at
            // 1054.
            panelPoints[i] = new Point(GameManager.screenWidth / 2.0f, scrollPosition.y + (i * 200));
        }

        // The skeleton is loaded at scale 0.65 and starts looping idle. The CollisionSpine built
        // on the same skeleton supplies the box names tested in pointerReleased().
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/coinRewardScreen/coinRewardScreen_skeleton", 0.65f));
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.setAnimationLoop(idleAnim, true);
        levelBone = skeleton.skeleton.findBone("level");
        unlockAllBarBone = skeleton.skeleton.findBone("unlockAllBar");
        unlockAllBarMainBone = skeleton.skeleton.findBone("unlockAllBarMain");
        unlockAllCostBone = skeleton.skeleton.findBone("unlockAllCost");
        unlockAllBone = skeleton.skeleton.findBone("unlockAll");
        scoreBone = skeleton.skeleton.findBone("scoreBone");
        adCostBone = skeleton.skeleton.findBone("adCost");
        // watchAdsBone is declared further down but found here with the other bones, before
        // loadAdTiming() can scale it.
        watchAdsBone = skeleton.skeleton.findBone("watchAds");
        background = new Bitmap("Images/GUI/coinRewardScreen/coinRewardScreen_skeleton/bg.png");
        // Must follow the point loop, since each panel is built from panelPoints[i].
        createRewardPanels();
        Debug.logInfo("Done");
        // The coin button is created only when Game.isDevBuild or Debug.debugMode is set. Elsewhere it stays null
        // and is skipped.
        if (Game.isDevBuild || Debug.debugMode) {
            addCoinsButton = Button.createTextButton(567, "ADD COINS", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.2f),
                    Bitmap.gameFont.getWidth("ADD COINS") + 10, Bitmap.gameFont.getHeight() + 10);
        }
    }

    /**
     * Changes only the next onShow() and later updates. onAnimationComplete sets the flag back to
     * true after the coin-travel animation.
     */
    public void setFillingBars(boolean fillingBars) {
        isFillingBars = fillingBars;
    }

    /**
     * Collects the names of every bar whose target is reached and asks SkinRewardManager for the
     * cost of that list. When barRanges is null, an empty list is passed.
     */
    public final void computeUnlockAllCost() {
        ArrayList<String> lockedRewards = new ArrayList<>();
        if (barRanges != null) {
            for (int i = 0; i < barRanges.size(); i++) {
                if (((BarRange) barRanges.get(i)).hasTargetReached()) {
                    lockedRewards.add(SkinRewardManager.getRewardInfo(((BarRange) barRanges.get(i)).getId()).name);
                }
            }
        }
        unlockAllCost = SkinRewardManager.getAffordableCost(lockedRewards);
    }

    /**
     * A null bar means every reward is reached. "MAX" matches what paint() draws in that case.
     */
    public final String formatBarValue(BarRange barRange) {
        if (barRange == null) return "MAX";
        return barRange.getIntValue() + "/" + barRange.getIntMax();
    }


    /**
     * Linear scan over panel y positions. The strict < keeps the lower index on ties, and an empty
     * array returns 0. Example: panels at 454 and 654 with centerY 640 give distances 186 and 14,
     * so 1 is returned.
     */
    public final int findNearestPanel(float centerY) {
        float minDist = Float.MAX_VALUE;
        int closest = 0;
        for (int i = 0; i < rewardPanels.length; i++) {
            float dist = Math.abs(rewardPanels[i].point.y - centerY);
            if (dist < minDist) {
                minDist = dist;
                closest = i;
            }
        }
        return closest;
    }

    /**
     * Returns the first panel in the selected state. With no selected panel it also returns 0, so
     * that result alone cannot tell panel 0 selected from none.
     */
    public final int findSelectedPanel() {
        for (int i = 0; i < rewardPanels.length; i++) {
            if (rewardPanels[i].getState() == SkinRewardPanelAnimation.states.selected) {
                return i;
            }
        }
        return 0;
    }

    public SkinRewardInfo getRewardInfo(int index) {
        return SkinRewardManager.getRewardInfo(index);
    }


    /**
     * The scrollable height runs from 101 above the first panel to 101 below the last. Example: 10
     * panels 200 apart span 1800 between centers, so totalHeight is 2002.
     */
    public final void setupScroller(float offset) {
        scroller = new SmoothScrollingPoint();
        float totalHeight = (rewardPanels[rewardPanels.length - 1].point.y + 101) - (rewardPanels[0].point.y - 101);
        scroller.configure(panelTouchMinY, GameManager.screenHeight * 1.0f, totalHeight, false, true);
        scroller.setSmoothingFactor(0.2f);
        // Only a positive offset moved the list in onShow(), so only that is mirrored in the scroller.
        if (offset > 0.0f) {
            // The list already moved up by offset, so the scroller is shifted by the same amount
            // in the opposite sign to start in step with it.
            scroller.addOffset(-offset);
        }
    }

    @Override
    public void onShow() {
        // Music is requested only when the current view type is 500. The same value picks entry or
        // entry2 below and exit or exit2 in onAnimationComplete.
        if (GameManager.currentView.getViewType() == 500) {
            MusicManager.requestPlay(1);
            MusicManager.requestFadeIn();
        }
        // Clears an expired cooldown and reloads the interval before anything is drawn.
        loadAdTiming();
        isRewardClaimed = false;

        // These statics depend on GameManager.offsetY, so they are recomputed on every open rather than
        // kept from the initializers.
        initialScrollY = GameManager.offsetY + 410.0f;
        scrollLimitY = GameManager.screenHeight * 0.85f - GameManager.offsetY;
        centerY = GameManager.screenHeight * 0.5f;
        rewardStarted = false;

        // Kept null until setupScroller at the end of onShow(), so an update in between does not move
        // the panels.
        scroller = null;
        // Every panel animation is reset and the list is put back at initialScrollY, so a repeated
        // onShow() from onRewardEarned() starts from the same layout as a fresh open.
        for (int i = 0; i < rewardPanels.length; i++) {
            rewardPanels[i].resetAnimation();
        }
        scrollPosition.y = initialScrollY;

        for (int i = 0; i < panelPoints.length; i++) {
            panelPoints[i].y = scrollPosition.y + (i * 200);
            rewardPanels[i].release();
        }

        // Runs one update per panel so each one picks up its reset position before the first
        // frame.
        for (int i = 0; i < panelPoints.length; i++) {
            rewardPanels[i].update();
        }

        // All fill and unlock progress is cleared, because onShow() can run again mid-session from
        // onRewardEarned().
        lerpProgress = 0f;
        isScrollingBack = false;
        hasPendingBars = false;
        barIndex = 0;
        rewardIndex = 0;
        isAutoScrolling = false;
        pendingRewards = 0;
        // playEntry is true only on the first show after onExit(). A re-run from onRewardEarned()
        // plays no entry here; entry2 follows the coin travel in onAnimationComplete.
        if (playEntry) {
            if (view.viewType == 500) {
                skeleton.setAnimationLoop(entryAnim, false);
            } else {
                skeleton.setAnimationLoop(entry2Anim, false);
            }
        }
        playEntry = false;

        barRanges = new ArrayList<>();
        currentRange = null;
        hasUnlockedBar = false;

        int firstLockedIndex = SkinRewardManager.getFirstLockedIndex();
        float offset = 0f;

        // -999 from SkinRewardManager.getFirstLockedIndex() means no locked reward. No bars are built, and the bar
        // shows full or "MAX".
        if (firstLockedIndex != -999) {
            // A panel normally lands at centerY. The last three panels instead get targets 200,
            // 400 and 600 above the bottom edge, less offsetY. Example: screenHeight 1280 and
            // offsetY 0 put the last panel's target at 1080.
            float panelTargetY = centerY;

            if (firstLockedIndex == rewardPanels.length - 1) {
                panelTargetY = GameManager.screenHeight - 200 - GameManager.offsetY;
            } else if (firstLockedIndex == rewardPanels.length - 2) {
                panelTargetY = GameManager.screenHeight - 400 - GameManager.offsetY;
            } else if (firstLockedIndex == rewardPanels.length - 3) {
                panelTargetY = GameManager.screenHeight - 600 - GameManager.offsetY;
            }

            // How far the list must move up for the first locked panel to reach its target.
            // Example: offsetY 0 puts the list at 410, so panel 5 sits at 1410; with centerY 640
            // the offset is 770, scrollPosition.y becomes -360 and panel 5 lands at 640. A zero or
            // negative offset leaves the list where it is.
            offset = panelPoints[firstLockedIndex].y - panelTargetY;

            if (offset > 0f) {
                scrollPosition.y -= offset;
                for (int i = 0; i < panelPoints.length; i++) {
                    panelPoints[i].y = scrollPosition.y + (i * 200);
                }
            }
            pendingRewards = SkinRewardManager.getAffordableCount();
            if (pendingRewards > 0) {
                // Starts from the balance minus the cost already counted for unlocked rewards,
                // then subtracts each affordable reward. Example: 500 coins with 100 spent and
                // costs 150 and 200 leaves 400, then 250, then 50, so a partial bar of 50 follows
                // for the next reward.
                float remainingCoins = ScoreManager.getTotalCoins() - SkinRewardManager.getTotalUnlockedCost();
                for (int i = firstLockedIndex; i < firstLockedIndex + pendingRewards; i++) {
                    SkinRewardInfo rewardInfo = SkinRewardManager.getRewardInfo(i);
                    remainingCoins -= rewardInfo.cost;
                    // A full bar whose end value and max are both the reward cost.
                    BarRange barRange = new BarRange(i, rewardInfo.cost, rewardInfo.cost);
                    barRanges.add(barRange);
                }
                // A partial bar for the next reward is added only if coins remain and that next
                // index is below the total count.
                if (remainingCoins > 0 && (firstLockedIndex + pendingRewards) < SkinRewardManager.getRewardCount()) {
                    SkinRewardInfo rewardInfo = SkinRewardManager.getRewardInfo(firstLockedIndex + pendingRewards);
                    BarRange barRange = new BarRange(firstLockedIndex + pendingRewards, (int) remainingCoins, rewardInfo.cost);
                    barRanges.add(barRange);
                }
                // The first bar starts at the balance minus coinsEarned when that lies in (0,
                // max], so after an ad it fills from the pre-ad balance. Otherwise it starts at 0.
                // Example: balance 180 after a 50-coin ad and a cost of 150 gives a start of 130.
                BarRange barRange = (BarRange) barRanges.get(0);
                if ((ScoreManager.getTotalCoins() - SkinRewardManager.getTotalUnlockedCost() - coinsEarned) > 0 && (ScoreManager.getTotalCoins() - SkinRewardManager.getTotalUnlockedCost() - coinsEarned) <= barRange.getIntMax()) {
                    barRange.setValue(ScoreManager.getTotalCoins() - SkinRewardManager.getTotalUnlockedCost() - coinsEarned);
                } else {
                    barRange.setValue(0);
                }
                hasPendingBars = true;
            } else if ((firstLockedIndex + pendingRewards) < SkinRewardManager.getRewardCount()) {
                SkinRewardInfo rewardInfo = SkinRewardManager.getRewardInfo(firstLockedIndex + pendingRewards);
                BarRange barRange = new BarRange(firstLockedIndex, ScoreManager.getTotalCoins() - SkinRewardManager.getTotalUnlockedCost(), rewardInfo.cost);
                if ((ScoreManager.getTotalCoins() - SkinRewardManager.getTotalUnlockedCost() - coinsEarned) > 0) {
                    barRange.setValue((ScoreManager.getTotalCoins() - SkinRewardManager.getTotalUnlockedCost() - coinsEarned));
                } else {
                    barRange.setValue(0);
                }
                barRanges.add(barRange);
            }
        }

        // Without fill animation, all bars jump to their end and the scroll to the last bar's
        // panel starts here. Normally update() starts it once the last bar fills.
        if (!isFillingBars && hasPendingBars) {
            for (int i = 0; i < barRanges.size(); i++) {
                ((BarRange) barRanges.get(i)).finish();
            }
            // The last bar becomes the displayed one, and beginScrollToSelected() aims the scroll
            // at its panel.
            barIndex = barRanges.size() - 1;
            currentRange = (BarRange) barRanges.get(barIndex);
            beginScrollToSelected();
            float progress = currentRange.getValue() / (currentRange.getMax() * 1.0f);
            if (progress > 1f) progress = 1f;
            unlockAllBarBone.setScaleX(progress);
            // Two update() passes run the auto-scroll and panel updates before the first frame is
            // drawn.
            update();
            update();
        }

        // The cost is computed only after the bars exist, because it counts reached bar targets.
        // setupScroller() comes last so the scroller starts from the final offset.
        computeUnlockAllCost();
        setupScroller(offset);
        // The impression reports the first bar, or null when there are no bars, which
        // formatBarValue() shows as "MAX".
        if (barRanges.size() > 0) {
            trackScreenImpression((BarRange) barRanges.get(0));
        } else {
            trackScreenImpression(null);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        // The background is centered on the screen at its native size.
        Bitmap.drawBitmap(polygonSpriteBatch, background, GameManager.screenWidth / 2.0f - background.getWidth() / 2.0f, GameManager.screenHeight / 2.0f - background.getHeight() / 2.0f);
        // Panels are drawn from last to first in two passes, unselected ones first and the
        // selected one on top. Only panels with pointerOver set are drawn, and the skeleton is
        // drawn over all of them.
        for (int i = rewardPanels.length - 1; i >= 0; i--) {
            SkinRewardPanelPooled panel = rewardPanels[i];
            if (panel != null && (panel.pointerOver && panel.getState() != SkinRewardPanelAnimation.states.selected)) {
                rewardPanels[i].render(polygonSpriteBatch);
            }
        }
        for (int i = rewardPanels.length - 1; i >= 0; i--) {
            SkinRewardPanelPooled panel = rewardPanels[i];
            if (panel != null && (panel.pointerOver && panel.getState() == SkinRewardPanelAnimation.states.selected)) {
                rewardPanels[i].render(polygonSpriteBatch);
            }
        }

        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);

        if (currentRange != null) {
            // getId() is 0-based, so the number shown is id + 1.
            Game.levelClearFont.drawScaled(polygonSpriteBatch, (currentRange.getId() + 1) + "", levelBone.getWorldX(), levelBone.getWorldY(), levelBone.getWorldScaleX());
            Game.levelClearFont.drawScaled(polygonSpriteBatch, currentRange.getIntValue() + "/" + currentRange.getIntMax(), unlockAllBarMainBone.getWorldX(), unlockAllBarMainBone.getWorldY(), unlockAllBarMainBone.getWorldScaleX());
        } else {
            Game.levelClearFont.drawScaled(polygonSpriteBatch, totalRewards + "", levelBone.getWorldX(), levelBone.getWorldY(), levelBone.getWorldScaleX());
            Game.levelClearFont.drawScaled(polygonSpriteBatch, "MAX", unlockAllBarMainBone.getWorldX(), unlockAllBarMainBone.getWorldY(), unlockAllBarMainBone.getWorldScaleX());
        }

        Game.font5Asset.drawScaled(polygonSpriteBatch, "~" + unlockAllCost, unlockAllCostBone.getWorldX(), unlockAllCostBone.getWorldY(), unlockAllCostBone.getWorldScaleX());
        Game.font5Asset.drawScaled(polygonSpriteBatch, "~" + (Utility.formatCount(ScoreManager.getTotalCoins())), scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getWorldScaleX());

        // During a cooldown the remaining time, nextWatchAdTime minus now, is shown. Otherwise the
        // ad coin amount is shown only when it is above 0.
        if (isAdCoolingDown) {
            Game.whiteFont.drawScaled(polygonSpriteBatch, Time.formatCompactDuration(nextWatchAdTime - (System.currentTimeMillis())), adCostBone.getWorldX(), adCostBone.getWorldY(), adCostBone.getWorldScaleX());
        } else if (SkinRewardManager.getWatchAdCoins() > 0) {
            Game.whiteFont.drawScaled(polygonSpriteBatch, "GET ~" + SkinRewardManager.getWatchAdCoins(), adCostBone.getWorldX(), adCostBone.getWorldY(), adCostBone.getWorldScaleX());
        }
        if (addCoinsButton != null) {
            addCoinsButton.paint(polygonSpriteBatch);
        }

    }

    public void z(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
        // Drags are ignored during the auto-scroll, while bars fill, and during the exit or
        // coin-travel lock.
        if (isAutoScrolling) return;
        if (hasPendingBars) return;
        if (isExiting) return;
        if (scroller != null) {
            scroller.updateTarget(pointer, x, y);
        }
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        if (isAutoScrolling) return;
        if (hasPendingBars) return;
        if (isExiting) return;
        isDragging = true;
        // A drag starts only below panelTouchMinY and once setupScroller() has run.
        if (scroller != null && y > panelTouchMinY) {
            scroller.beginDrag(pointer, x, y);
        }
    }

    public final void beginScrollToSelected() {

        isScrollingBack = true;
        scrollStartPos = scrollPosition.y;
        // Chosen so the last bar's panel ends at centerY. Example: scrollPosition.y -360 with that
        // panel at 840 and centerY 640 gives a target of -560.
        scrollTargetPos = scrollStartPos - (panelPoints[((BarRange) barRanges.get(barRanges.size() - 1)).getId()].y - centerY);
        // Clearing this stops the bar-fill branch in update() and unblocks nothing else, because
        // isAutoScrolling now holds input.
        hasPendingBars = false;
        isAutoScrolling = true;
        // Captured before any movement. update() waits for this panel's event before advancing
        // lerpProgress and measures the scroll distance from it.
        targetIndex = findNearestPanel(centerY);
        selectedIndex = findSelectedPanel();
    }

    public final void loadAdTiming() {
        nextWatchAdTime = Long.parseLong(Storage.getString("nextWatchAdTime", "-999"));
        // A stored time already in the past, or the "-999" default, is reset to -999 and saved, so
        // no cooldown shows.
        if (nextWatchAdTime < System.currentTimeMillis()) {
            nextWatchAdTime = -999;
            Storage.saveString("nextWatchAdTime", nextWatchAdTime + "");
        }
        watchAdIntervalMillis = -999;
        try {
            // The remote value is in minutes: 30 gives 1,800,000 ms. If it is missing or
            // unparsable, -999 leaves onRewardEarned() without a cooldown.
            long value = Long.parseLong(RemoteConfigManager.getString("skinSelectWatchAdIntervalInMins"));
            watchAdIntervalMillis = TimeUnit.MINUTES.toMillis(value);
        } catch (Exception e) {
            watchAdIntervalMillis = -999;
        }
        // The ad button is hidden by scaling its bone to 0 when no coins are offered, and shown
        // again at scale 1 otherwise.
        if (SkinRewardManager.getWatchAdCoins() == 0) {
            watchAdsBone.setScale(0);
        } else {
            watchAdsBone.setScale(1);
        }
    }

    public final void createRewardPanels() {
        rewardPanels = new SkinRewardPanelPooled[totalRewards];

        for (int i = 0; i < totalRewards; i++) {
            Point point = panelPoints[i];
            // A null point leaves a null panel at that index.
            if (point != null) {
                rewardPanels[i] = new SkinRewardPanelPooled(this, i, point);
                rewardPanels[i].update();
            }
        }
    }

    @Override
    public void onRewardEarned() {
        // Input and back are locked until the coin-travel animation started here completes.
        isExiting = true;
        skeleton.setAnimationLoop(watchAdCoinTravelAnim, false);
        // A new cooldown is stored only when remote config supplied an interval.
        if (watchAdIntervalMillis != -999) {
            nextWatchAdTime = System.currentTimeMillis() + watchAdIntervalMillis;
            Storage.saveString("nextWatchAdTime", nextWatchAdTime + "");
        }
        // Coins are added before onShow() rebuilds the bars, so the wallet already includes them.
        ScoreManager.addTotalCoins(SkinRewardManager.getWatchAdCoins());
        // onShow() reads coinsEarned to start the first bar at the pre-reward balance. It is cleared
        // right after, so later opens use the full balance.
        coinsEarned = SkinRewardManager.getWatchAdCoins();
        onShow();
        coinsEarned = 0;
        // The currency source event is sent after the screen has rebuilt.
        ScoreManager.sendCurrencySourceEvent("PlayerSelect", SkinRewardManager.getWatchAdCoins(), LevelInfo.getCurrentLevel().getLevelName());
    }

    @Override
    public void deallocate() {

    }

    public void J(String event) {

    }

    public void K(int x, int y, String[] id) {


    }

    /**
     * Called after the unlock-all click animation, once unlockAllRewards() has set the purchased
     * flags.
     */
    public final void resetRewardState() {
        SkinRewardManager.savePurchasedStatus();
    }

    /**
     * Called when the auto-scroll unlock sequence ends, after SkinRewardManager.unlockReward ran
     * for each completed bar.
     */
    public final void commitRewardState() {
        SkinRewardManager.saveUnlockStatus();
    }

    public void setPlaceInfo(String placeOfAd, boolean IsAutoPopup) {
        this.placeName = placeOfAd;
        this.isAutoPopUp = IsAutoPopup;
    }

    public void setRewardBar(SkinSelectRewardBar rewardBar) {
        this.rewardBar = rewardBar;
    }

    @Override
    public void update() {

        // Only hides the ad button here; loadAdTiming() restores it.
        if (SkinRewardManager.getWatchAdCoins() == 0) {
            watchAdsBone.setScale(0f);
        }

        if (unlockAllCost == 0) {
            unlockAllBone.setPosition(9999, 9999);
        }

        // The scroller's per-frame delta moves the list, and every panel y is then rebuilt from
        // scrollPosition.y.
        if (scroller != null) {
            scroller.update();
            scrollPosition.y += scroller.getFrameDelta();

            for (int i = 0; i < panelPoints.length; i++) {
                panelPoints[i].y = scrollPosition.y + (i * 200);
            }
        }
        if (isFillingBars) {
            // Filling pauses while the coin-travel animation plays after an ad.
            if (skeleton.currentAnimation == watchAdCoinTravelAnim) {

            } else if (hasPendingBars) {
                // Each frame moves the current bar toward its end value. When it finishes, the
                // fill is tracked and either barFill plays and the next bar starts, or the last
                // bar starts the scroll.
                currentRange = (BarRange) barRanges.get(barIndex);
                currentRange.updateToEnd();
                if (currentRange.isProgressDone()) {
                    trackBarFilled(currentRange);
                    hasUnlockedBar = true;
                    if (barIndex < barRanges.size() - 1) {
                        skeleton.setAnimationLoop(barFillAnim, false);
                        barIndex++;
                    } else {
                        beginScrollToSelected();
                    }
                }
                // Bar scale is value over max, clamped to 1. Example: 75 of 150 gives 0.5.
                float progress = currentRange.getValue() / (currentRange.getMax() * 1.0f);
                if (progress > 1f) progress = 1f;
                unlockAllBarBone.setScaleX(progress);
            } else {
                // The idle path with no pending bars moves the first bar to its end, and updates
                // the scale only while it is not yet done.
                if (!isScrollingBack) {
                    if (barRanges.size() > 0) {
                        currentRange = (BarRange) barRanges.get(0);
                        if (!currentRange.isProgressDone()) {

                            float progress = currentRange.getIntValue() / (currentRange.getIntMax() * 1.0f);
                            if (progress > 1f) progress = 1f;

                            unlockAllBarBone.setScaleX(progress);
                        }
                        currentRange.updateToEnd();
                    }
                }
            }
        } else {
            // Without fill animation the scale tracks the last bar during the scroll-back, or the
            // first bar until a bar has unlocked. With no bars the bar is shown full.
            if (barRanges.size() > 0) {
                if (isScrollingBack) {
                    currentRange = (BarRange) barRanges.get(barRanges.size() - 1);
                } else if (!hasUnlockedBar) {
                    currentRange = (BarRange) barRanges.get(0);
                }
                float progress = currentRange.getIntValue() / (currentRange.getIntMax() * 1.0f);
                if (progress > 1f) progress = 1f;
                unlockAllBarBone.setScaleX(progress);
            } else {
                unlockAllBarBone.setScaleX(1f);
            }
        }

        // UNLOCK ANIMATION
        if (isAutoScrolling && skeleton.currentAnimation != entryAnim) {
            // The unlock sequence runs once the entry animation has ended. It handles one bar at
            // rewardIndex at a time while the list slides toward the last bar's panel.
            BarRange currentBar = (BarRange) barRanges.get(rewardIndex);
            SkinRewardPanelPooled currentPanel = rewardPanels[currentBar.getId()];

            if (rewardPanels[targetIndex].isEventFired() || rewardStarted) {
                rewardStarted = true;
                float totalDist = Math.abs(targetIndex - ((BarRange) barRanges.get(barRanges.size() - 1)).getId());
                // The scroll lasts about 30 updates per panel of distance. Example: target 3 and
                // last bar 5 add 1/60 per frame, so it takes 60 updates. A distance of 0 gives
                // 1f/0f, which is Infinity, so lerpProgress clamps to 1 at once.
                lerpProgress += 1f / (totalDist * 30f);
                if (lerpProgress >= 1f) lerpProgress = 1f;
            }
            // Once the last panel is at or above scrollLimitY the list stops, and the target is
            // pinned to the current position.
            if (panelPoints[panelPoints.length - 1].y <= scrollLimitY) {
                scrollTargetPos = scrollPosition.y;
            } else {
                scrollPosition.y = Interpolation.linear.apply(scrollStartPos, scrollTargetPos, lerpProgress);
            }
            // An incomplete bar is the trailing partial one. It ends the sequence without an
            // unlock and marks its own panel selected.
            if (!currentBar.isComplete()) {
                rewardIndex++;
                if (rewardIndex > barRanges.size() - 1) {
                    loadAdTiming();
                    isAutoScrolling = false;
                    // The ad timing is reloaded and input unlocks. The scroller then receives the
                    // distance moved by the auto-scroll, so later drags continue from here.
                    rewardPanels[currentBar.getId()].setState(SkinRewardPanelAnimation.states.selected);
                    commitRewardState();
                    float scrollDiff = scrollPosition.y - this.scrollStartPos;
                    scroller.addOffset(scrollDiff);
                }
            } else {
                // A completed bar first sets its panel to unlocked. Once that panel animation is
                // done, the unlock is tracked, the reward is unlocked in SkinRewardManager and the
                // next bar follows.
                if (currentPanel.isAnimationDone()) {
                    trackRewardUnlocked(currentBar);
                    currentPanel.resetAnimation();
                    SkinRewardManager.unlockReward(currentBar.getId());
                    rewardIndex++;

                    if (rewardIndex > barRanges.size() - 1) {
                        loadAdTiming();
                        isAutoScrolling = false;
                        // After the final completed bar the next panel is selected, but only if
                        // one exists past it.
                        if ((currentBar.getId() + 1 < rewardPanels.length)) {
                            rewardPanels[currentBar.getId() + 1].setState(SkinRewardPanelAnimation.states.selected);
                        }
                        commitRewardState();
                        float scrollDiff = scrollPosition.y - this.scrollStartPos;
                        scroller.addOffset(scrollDiff);
                    }
                } else {
                    currentPanel.setState(SkinRewardPanelAnimation.states.unlocked);
                }
            }
        }
        skeleton.update();
        collision.update();

        for (int i = 0; i < rewardPanels.length; i++) {
            if (rewardPanels[i] != null) {
                rewardPanels[i].update();
            }
        }
        // -999 means no cooldown. The watchAds slot swaps to its disabled attachment while the
        // cooldown lasts.
        isAdCoolingDown = nextWatchAdTime != -999 && System.currentTimeMillis() < nextWatchAdTime;
        // Re-placed every frame because GameManager.offsetY shifts the layout.
        skeleton.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.43f + GameManager.offsetY);
        if (isAdCoolingDown) {
            skeleton.skeleton.setAttachment("watchAds", "watchAdsDisabled");
        } else {
            skeleton.skeleton.setAttachment("watchAds", "watchAds");
        }
    }


    public void b() {
    }

    public void c() {

    }

    public void r() {

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while busy. Otherwise it plays closeClick, whose completion starts the
        // exit animation and then closes the screen.
        if (isAutoScrolling || hasPendingBars || isExiting) {
            return;
        }
        skeleton.setAnimationLoop(closeClickAnim, false);
    }

    public void s(int i) {

    }

    public void t(int i) {

    }

    public Bone watchAdsBone;

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // A release counts only after a press on this screen. pointerPressed sets the flag even when no drag
        // begins.
        if (!isDragging) {
            return;
        }
        isDragging = false;

        // isDragging is already cleared, so a blocked release still ends the press.
        if (isAutoScrolling || hasPendingBars || isExiting) {
            return;
        }
        if (scroller != null) {
            scroller.release(pointer, x, y);

            // A release after more than 10 units of movement counts as a drag, not a tap.
            if (scroller.getTotalMovement() > 10) {
                return;
            }
        }
        String boxName = collision.getCollidedBoxName(x, y);

        if (boxName.equals("unlockAll_box")) {
            // Coins are spent at once by unlockAllRewards(). Recomputing the cost and saving wait
            // for the click animation to end, and repeat taps are ignored while it, or plusClick,
            // is playing.
            if (skeleton.currentAnimation == unlockAllClickAnim || skeleton.currentAnimation == plusClickAnim) {
            } else {
                skeleton.setAnimationLoop(unlockAllClickAnim, false);
                unlockAllRewards();
            }
        }
        if (boxName.equals("close_box")) {
            if (skeleton.currentAnimation == closeClickAnim) {
            } else {
                skeleton.setAnimationLoop(closeClickAnim, false);
            }
        }
        // Any box name containing "watchAds_box" matches. The ad itself is requested only when
        // watchAdClick completes, and taps are ignored during a cooldown.
        if (boxName.contains("watchAds_box")) {
            if (skeleton.currentAnimation == watchAdClickAnim || isAdCoolingDown) {
            } else {
                skeleton.setAnimationLoop(watchAdClickAnim, false);
                Game.playButtonClickSound();
            }
        }
        // Panels take clicks only below panelTouchMinY and only while their pointerOver flag is
        // set.
        if (y > panelTouchMinY) {
            for (int i = 0; i < rewardPanels.length; i++) {
                SkinRewardPanelPooled panel = rewardPanels[i];
                if (panel.pointerOver) {
                    if (panel != null) {
                        panel.handleClick(x, y);
                    }
                }
            }
        }
        // The button exists only in dev or debug builds and adds 1000 coins per tap.
        if (addCoinsButton != null) {
            if (addCoinsButton.contains(x, y)) {
                ScoreManager.addTotalCoins(1000);
            }
        }
    }

    /**
     * Any exception while building or logging the event is printed and not rethrown, so opening
     * the screen goes on.
     */
    public final void trackScreenImpression(BarRange barRange) {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place", placeName);
            params.put("isAutoPopUp", isAutoPopUp);
            params.put("barValue", formatBarValue(barRange));
            // targetReward is 1-based; with no bar the total reward count is sent.
            if (barRange == null) {
                params.put("targetReward", SkinRewardManager.getRewardCount());
            } else {
                params.put("targetReward", barRange.getId() + 1);
            }

            AnalyticsManager.logEvent("coinRewardScreenImpression", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When currentRange is null, the NullPointerException from currentBar is caught below and no
     * event is sent.
     */
    public void trackUnlockAllClicked(int cost, BarRange currentBar) {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place", placeName);
            params.put("barValue", currentBar.getIntValue() + "/" + currentBar.getIntMax());
            params.put("targetReward", currentBar.getId() + 1);
            params.put("unlockAllCost", cost);
            AnalyticsManager.logEvent("unlockAllClicked", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, with a fixed place value, because it reads only the bar it is given.
     */
    public static void trackBarFilled(BarRange currentBar) {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place", "ScreenCoinRewards");
            params.put("barValue", currentBar.getIntValue() + "/" + currentBar.getIntMax());
            params.put("targetReward", currentBar.getId() + 1);
            AnalyticsManager.logEvent("coinRewardBarFilled", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void trackRewardUnlocked(BarRange currentBar) {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("rewardName", SkinRewardManager.getRewardInfo(currentBar.getId()).name);
            // The cost is sent as a string, while targetReward is the 1-based id.
            params.put("rewardCost", SkinRewardManager.getRewardInfo(currentBar.getId()).cost + "");
            params.put("targetReward", currentBar.getId() + 1);
            AnalyticsManager.logEvent("coinRewardUnlocked", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetUnlockAllCost() {
        unlockAllCost = SkinRewardManager.getAffordableCost(null);
    }

    /**
     * Buys greedily in index order out of a local copy of the balance. Example: 300 coins and
     * costs 200, 150, 100 buy reward 0 (100 left), skip reward 1 and buy reward 2 (0 left).
     */
    public final void unlockAllRewards() {
        trackUnlockAllClicked(unlockAllCost, currentRange);
        int availableCoins = ScoreManager.getTotalCoins();

        for (int i = 0; i < totalRewards; i++) {
            SkinRewardInfo rewardInfo = SkinRewardManager.getRewardInfo(i);

            // A reward is skipped unless SkinRewardManager.isUnlocked is true, isPurchased is
            // false, it is a player reward and the remaining coins cover its cost.
            if (!isRewardPurchasable(i)) {
                continue;
            }
            if (isRewardUnlocked(i)) {
                continue;
            }
            if (!rewardInfo.isPlayer) {
                continue;
            }
            if (availableCoins < rewardInfo.cost) {
                continue;
            }
            ScoreManager.sendCurrencySinkEvent("UnlockAll_" + rewardInfo.name, rewardInfo.cost, LevelInfo.getCurrentLevel().getIndex() + "");

            // The local total tracks the spend within the loop. ScoreManager.removeTotalCoins applies the same
            // cost to the stored score.
            availableCoins -= rewardInfo.cost;
            ScoreManager.removeTotalCoins(rewardInfo.cost);

            SkinRewardManager.setPurchased(i, rewardInfo.cost);
            // The panel state changes only when the panel has an animation; the purchase is
            // recorded either way.
            if (rewardPanels[i].animation != null) {
                rewardPanels[i].setState(SkinRewardPanelAnimation.states.purchased);
            }
        }
    }

    public boolean isRewardUnlocked(int index) {
        return SkinRewardManager.isPurchased(index);
    }

    public boolean isRewardPurchasable(int index) {
        return SkinRewardManager.isUnlocked(index);
    }

    /**
     * Chains the screen's animations: entry, entry2, barFill and plusClick return to idle, and the
     * click animations trigger their actions when they end.
     */
    @Override
    public void onAnimationComplete(int animationId) {
        super.onAnimationComplete(animationId);
        // The coin-travel end re-enables filling, plays entry2 and lifts the exit lock that onRewardEarned()
        // set.
        if (animationId == watchAdCoinTravelAnim) {
            isFillingBars = true;
            skeleton.setAnimationLoop(entry2Anim, false);
            isExiting = false;
        }
        if (animationId == entryAnim || animationId == entry2Anim) {
            skeleton.setAnimationLoop(idleAnim, true);
        }
        if (animationId == barFillAnim) {
            skeleton.setAnimationLoop(idleAnim, true);
        }
        if (animationId == plusClickAnim) {
            skeleton.setAnimationLoop(idleAnim, true);
        }
        if (animationId == watchAdClickAnim) {
            skeleton.setAnimationLoop(idleAnim, true);
            // The ad is shown only after the click animation ends. A completed ad comes back
            // through onRewardEarned() on this screen.
            Game.showRewardedAd("Coins", this, "PlayerSelectFreeCoins");
        }
        // Purchases were made on the tap. Here the cost is recomputed and the purchased flags are
        // saved.
        if (animationId == unlockAllClickAnim) {
            skeleton.setAnimationLoop(idleAnim, true);
            computeUnlockAllCost();
            resetRewardState();
        } else if (animationId == closeClickAnim) {
            // Same test as in onShow(), so exit and exit2 pair with entry and entry2.
            if (view.viewType == 500) {
                skeleton.setAnimationLoop(exitAnim, false);
            } else {
                skeleton.setAnimationLoop(exit2Anim, false);
            }
        } else if (animationId == exitAnim || animationId == exit2Anim) {
            // Closing happens only when exit or exit2 ends, which follows closeClick from a tap or
            // back.
            view.closeScreen();
        }
    }

    @Override
    public void onExit() {
        // The next open plays the entry animation again, since onShow() clears this flag.
        playEntry = true;
        if (GameManager.currentView.getViewType() == 500) {
            MusicManager.requestFadeOut();
        }
        // Both reward bars are reset on exit when they were set, through the constructor or
        // setRewardBar().
        if (selectRewardBar != null) {
            selectRewardBar.reset();
        }
        if (rewardBar != null) {
            rewardBar.reset();
        }
    }
}
