/*
 * Shows a live event's stage rewards as a popup panel, with up to three rows of reward icons
 * anchored to bones of a Spine skeleton. init loads the skeleton and collision boxes once. onShow
 * builds the reward panels from the live event, so setLiveEvent must be called before the screen
 * is shown. Each update re-lays the icons onto the animated bones. The animations chain through
 * onAnimationEvent: enter leads to an idle loop, and from idle a close leads to closeClick and
 * then exit.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenRewardInfoPanel extends Screen{
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * These ids are looked up once, when the class loads, and every instance shares them;
     * onAnimationEvent and the idle checks compare against them.
     */
    public static int rewardEnterId = PlatformService.getAnimationId("reward_enter"),
            rewardExitId = PlatformService.getAnimationId("reward_exit"),
            rewardIdleId = PlatformService.getAnimationId("reward_idle"),
            closeClickId = PlatformService.getAnimationId("closeClick");
    /**
     * Filled by addRewardPanels in onShow; update lays out each panel's icons and render draws
     * them.
     */
    public ArrayList rewardPanels;
    public LiveEvent liveEvent;
    /**
     * Its view is popped once the exit animation finishes for a race event.
     */
    public final LiveEventPanel eventPanel;

    public ScreenRewardInfoPanel(int id, GameView view, LiveEventPanel panel, String name) {
        super(id, view, name);
        this.eventPanel=panel;
        init();
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        SpineSkeleton.drawAtOrigin(g, skeleton.skeleton);
        collision.paint(g,Point.ORIGIN);
        for (int i = 0; i < rewardPanels.size(); i++)
            ((RewardPanel) rewardPanels.get(i)).renderIcons(g);
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
        // Closing only reacts while the idle loop plays, so touches during the enter, click or
        // exit animations are ignored.
        if (skeleton.currentAnimation == rewardIdleId && collision.getBoxNameAt(x,y).equals("close_box")){
            skeleton.setAnimationLoop(closeClickId, false);
        }
    }

    @Override
    public boolean hasBackdrop() {
        return true;
    }

    @Override
    public void update() {

        // Icons are placed again every frame because the anchor bones move as the skeleton
        // animates.
        for (int i = 0; i < rewardPanels.size(); i++)
            ((RewardPanel) rewardPanels.get(i)).layoutIcons();

        skeleton.update();
        collision.update();
    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onDataEvent(int command, int data, String[] args) {

    }
    /**
     * Tiers 1 to 3 of the current stage map to bones reward1 to reward3. A tier with null or empty
     * reward strings gets no panel, so its bone stays empty.
     */
    public final void addRewardPanels(){
        String[] rewards;
        for (int i = 0; i < 3; i++) {
            rewards = liveEvent.getRewardStrings(i+1,liveEvent.getStage());
            Bone bone = skeleton.skeleton.findBone("reward" + (i+1));
            if (rewards != null && rewards.length > 0)
                rewardPanels.add(new RewardPanel(bone, rewards));
        }
    }

    public void setLiveEvent(LiveEvent e){
        liveEvent = e;
    }

    @Override
    public void deallocate() {
        if(skeleton != null)
            skeleton.dispose();
        skeleton = null;
        if(collision != null)
            collision.deallocate();
        collision = null;
        for (int i = 0; i < rewardPanels.size(); i++)
            ((RewardPanel) rewardPanels.get(i)).deallocate();
        rewardPanels = null;
    }

    public void onAnimationStart(int animationEvent) {

    }

    @Override
    public void onAnimationEvent(int event) {
        // enter runs once and then loops idle; closeClick runs once and then plays exit once.
        if (event == rewardEnterId){
            skeleton.setAnimationLoop(rewardIdleId, true);
        } else if (event == closeClickId) {
            skeleton.setAnimationLoop(rewardExitId, false);
        } else if (event == rewardExitId) {
            // Only a RaceEvent pops the screen when exit finishes; any other event type leaves it
            // on the view's stack.
            if ("RaceEvent".equals(liveEvent.data.eventType))
                eventPanel.view.popScreen();
        }
    }

    @Override
    public void onAnimationEnd(int animationIndex) {

    }

    @Override
    public void onShow(){
        // Reads liveEvent directly, so a screen shown before setLiveEvent throws a
        // NullPointerException here.
        addRewardPanels();
        skeleton.setAnimationLoop(rewardEnterId, false);
        skeleton.update();
        skeleton.update();
    }
    @Override
    public void onHide(){

    }
    @Override
    public void init() {
        BitmapCacher.loadRewardBubble();
        skeleton = new SpineSkeleton(this, BitmapCacher.rewardBubbleSkeleton);
        skeleton.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
        collision = new CollisionSpine(skeleton.skeleton);
        // Starts the enter animation at creation; onShow starts it again each time the screen
        // appears.
        skeleton.setAnimation(rewardEnterId, 1);
        skeleton.update();
        skeleton.update();
        rewardPanels = new ArrayList();
    }
    @Override
    public void renderBackground(PolygonSpriteBatch batch) {
        if (PolygonMap.getInstance() != null)
            PolygonMap.getInstance().paint(batch);
    }
    @Override
    public void onBack(){
        // Back behaves like the close box: it only acts during idle and runs the same closeClick
        // and exit sequence.
        if (skeleton.currentAnimation == rewardIdleId)
            skeleton.setAnimationLoop(closeClickId, false);
    }

    /**
     * Turns one tier's reward strings into icons that follow an anchor bone. The constructor
     * parses the strings and then builds the icons, and layoutIcons must run before the icons are
     * rendered.
     */
    public class RewardPanel {
        public Bone anchorBone;                  // anchor bone for the panel
        public DictionaryKeyValue rewardAmounts = new DictionaryKeyValue(); // map: reward key to total quantity
        public ArrayList primaryIcons;           // primary row of reward icons
        public ArrayList secondaryIcons;         // secondary row of reward icons
        public float[] primaryIconPositions;     // x positions for primary icons
        public float[] secondaryIconPositions;   // x positions for secondary icons
        public int iconSpacing = 90;             // spacing between icons
        public float secondaryOffset = 0;        // vertical offset between the two rows
        public float iconScale = 1.2f;           // default scaling factor for icons
        public float spacingScale = 0.9f;        // set together with iconScale; not used in layout

        /**
         * parseRewards runs first because buildIcons reads the totals it stores in rewardAmounts.
         */
        public RewardPanel(Bone bone, String[] rewards) {
            this.anchorBone = bone;
            parseRewards(rewards);
            buildIcons();
        }

        /**
         * Builds primary icons from rewardAmounts for rendering in the panel.
         */
        public final void buildIcons() {
            primaryIcons = new ArrayList();
            secondaryIcons = new ArrayList();
            ArrayList sortedIcons = new ArrayList();
            // Get list of reward keys
            Object[] allRewards = rewardAmounts.keyArray();
            // Construct iconKeys manually from list of all rewards
            String[] iconKeys = new String[allRewards.length];
            for (int j = 0; j < iconKeys.length; j++) {
                iconKeys[j] = (String) allRewards[j];
            }
            // Traverse through the list of rewards and create an icon for each
            BitmapCacher.loadPackBoosters();
            // The pack-boosters skeleton is loaded just before this loop because every icon is
            // built on it. Icons follow the dictionary's key order; the list is not sorted.
            for (int i = 0; i < iconKeys.length; i++) {
                String key = iconKeys[i];
                // The cast holds because parseRewards only stores Integer totals.
                int value = (Integer) rewardAmounts.get(key);

                // Create an icon for the reward key and its amount.
                LiveEventRewardIcon icon = new LiveEventRewardIcon(key, null, value, true, BitmapCacher.packBoostersSkeleton, 100);
                icon.setFont(Game.rewardFont, 1.0f);
                sortedIcons.add(icon);
            }
            // The secondary row is left empty, so each panel draws a single row of icons.
            primaryIcons = sortedIcons;
        }

        /**
         * Parses reward strings and populates rewardAmounts.
         * Expected format per entry: "KEY-AMOUNT".
         */
        public final void parseRewards(String[] rewards) {
            rewardAmounts = new DictionaryKeyValue();
            // Amounts for a repeated key are added together. For example, "coins-50", "gems-2" and
            // "coins-25" give coins 75 and gems 2. An entry without "-" throws
            // ArrayIndexOutOfBoundsException, and an amount that is not a number throws
            // NumberFormatException.
            for (int i = 0; i < rewards.length; i++) {
                String[] parts = rewards[i].split("-");
                String key = parts[0];
                int value = Integer.parseInt(parts[1]);
                if (rewardAmounts.containsKey(key)) {
                    int total = (Integer) rewardAmounts.get(key);
                    total += value;
                    rewardAmounts.put(key, total); // update total for key
                } else {
                    rewardAmounts.put(key, value);
                }
            }
        }

        /**
         * Renders all primary and secondary icons.
         */
        public void renderIcons(PolygonSpriteBatch g) {
            for (int i = 0; i < primaryIcons.size(); i++)
                ((LiveEventRewardIcon) primaryIcons.get(i)).render(g);
            for (int i = 0; i < secondaryIcons.size(); i++)
                ((LiveEventRewardIcon) secondaryIcons.get(i)).render(g);
        }

        /**
         * Positions and scales primary and secondary icons based on anchor bone.
         */
        public void layoutIcons() {
            // Positions are computed with the spacing left by the previous call, so the first
            // layout uses 90. A new spacing takes effect on the following update.
            primaryIconPositions = Utility.spacedPositions(anchorBone.getWorldX(), primaryIcons.size(), iconSpacing);
            secondaryIconPositions = Utility.spacedPositions(anchorBone.getWorldX(), secondaryIcons.size(), iconSpacing);

            // A row of fewer than four icons gets wider spacing and a larger scale. For example,
            // three icons use spacing 110 and a scale of 1.5 times the bone's world scale X, while
            // four or more use 90 and 1.2.
            if (primaryIcons.size() < 4) {
                iconSpacing = 110;
                iconScale = 1.5f;
                spacingScale = 1f;
            } else {
                iconSpacing = 90;
                iconScale = 1.2f;
                spacingScale = 0.9f;
            }

            // The primary row sits secondaryOffset below the bone's world Y and the secondary row
            // the same distance above it. With the offset at 0, both rows share the bone's height.
            for (int i = 0; i < primaryIcons.size(); i++)
                ((LiveEventRewardIcon) primaryIcons.get(i))
                        .setTransform(primaryIconPositions[i], anchorBone.getWorldY() - secondaryOffset, anchorBone.getWorldScaleX() * iconScale);

            for (int i = 0; i < secondaryIcons.size(); i++)
                ((LiveEventRewardIcon) secondaryIcons.get(i))
                        .setTransform(secondaryIconPositions[i], anchorBone.getWorldY() + secondaryOffset, anchorBone.getWorldScaleX() * iconScale);
        }

        /**
         * Frees each icon and then nulls the lists. After this, renderIcons and layoutIcons would
         * throw, so the panel must not be used again.
         */
        public void deallocate() {
            anchorBone = null;

            for (int i = 0; i < primaryIcons.size(); i++)
                ((LiveEventRewardIcon) primaryIcons.get(i)).deallocate();
            primaryIcons = null;
            for (int i = 0; i < secondaryIcons.size(); i++)
                ((LiveEventRewardIcon) secondaryIcons.get(i)).deallocate();
            secondaryIcons = null;
            rewardAmounts = null;

        }
    }
}
