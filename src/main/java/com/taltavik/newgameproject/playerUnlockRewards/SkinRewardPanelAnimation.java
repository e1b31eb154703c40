/*
 * Drives one reward panel's Spine skeleton through the locked, selected, unlocked, purchased and
 * equipped states, and turns taps into purchases and skin changes. setup picks the normal or
 * legendary animation set, derives a starting state and loops its idle animation. setState plays a
 * one-shot transition. The skeleton is built with this object as its listener, so
 * animationStateCompleteOfSkeleton is called back when an animation finishes. There it swaps the
 * finished one-shot for an idle loop and applies the equipped skin after a click animation. render
 * draws the skeleton plus the reward number and cost at the level and unlockCost bones.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class SkinRewardPanelAnimation implements AnimationEventListener {

    //region static constants

    public static int lockIdleAnim = PlatformService.getKey("lock_idle");

    /**
     * Animation keys are resolved once by name through PlatformService. applyAnimationSet copies
     * either this normal set or the legendary set below into the instance fields.
     */
    public static int lockClickAnim = PlatformService.getKey("lock_click");

    public static int selectedAnim = PlatformService.getKey("selected");

    public static int unlockAnim = PlatformService.getKey("unlock");
    public static int unlock2Anim = PlatformService.getKey("unlock2");


    public static int unlockIdleAnim = PlatformService.getKey("unlock_idle");

    public static int unlockClickAnim = PlatformService.getKey("unlock_click");

    public static int unlockInsufficientClickAnim = PlatformService.getKey("unlock_insufficientClick");


    public static int playIdleAnim = PlatformService.getKey("play_idle");

    public static int playClickAnim = PlatformService.getKey("play_click");


    public static int selectedIdleAnim = PlatformService.getKey("selected_idle");
    public static int equippedIdleAnim = PlatformService.getKey("equipped_idle");


    //legendary boxes
    public static int legendaryLockIdleAnim = PlatformService.getKey("legendary_lock_idle");

    /**
     * Legendary variants, used for rewards that are player skins.
     */
    public static int legendaryLockClickAnim = PlatformService.getKey("legendary_lock_click");

    public static int legendarySelectedAnim = PlatformService.getKey("legendary_selected");

    public static int legendaryUnlockAnim = PlatformService.getKey("legendary_unlock");
    public static int legendaryUnlock2Anim = PlatformService.getKey("legendary_unlock2");


    public static int legendaryUnlockIdleAnim = PlatformService.getKey("legendary_unlock_idle");

    public static int legendaryUnlockClickAnim = PlatformService.getKey("legendary_unlock_click");

    public static int legendaryUnlockInsufficientClickAnim = PlatformService.getKey("legendary_unlock_insufficientClick");


    public static int legendaryPlayIdleAnim = PlatformService.getKey("legendary_play_idle");

    public static int legendaryPlayClickAnim = PlatformService.getKey("legendary_play_click");


    public static int legendarySelectedIdleAnim = PlatformService.getKey("legendary_selected_idle");
    public static int legendaryEquippedIdleAnim = PlatformService.getKey("legendary_equipped_idle");
    //endregion

    public CollisionSpine collision;
    public SpineSkeleton skeleton;
    /**
     * Bones are looked up by name once in the constructor; render places the number and cost texts
     * at their world positions and scales.
     */
    public Bone levelBone;
    public Bone costBone;
    //region panel basic variables
    public ScreenPlayerSelect screen;

    /**
     * Reward index into SkinRewardManager and the screen; it is drawn one-based.
     */
    public int index;
    public SkinRewardInfo rewardInfo;
    //endregion

    //region animation flags
    public boolean eventFired;

    /**
     * Set when a transition finishes, or directly on equipped to purchased; eventFired is set by
     * any Spine event. Both stay set until resetFlags, which release calls when the panel goes
     * back to the pool.
     */
    public boolean animationDone;

    public boolean hovered = false;

    //endregion

    //region animation indexes
    public int idleAnim;
    /**
     * Per-panel animation keys filled by applyAnimationSet; setup and setState play them, so
     * applyAnimationSet must run first.
     */
    public int clickAnim;
    public int selectedAnim2;
    public int unlockAnim2;
    public int unlock2Anim2;
    public int unlockIdleAnim2;
    public int unlockClickAnim2;
    public int insufficientClickAnim;
    public int playIdleAnim2;
    public int playClickAnim2;
    public int selectedIdleAnim2;
    public int equippedAnim;
    //endregion

    public states state;

    /**
     * True for player skins, which use the legendary animations.
     */
    public boolean legendary;

    //region methods
    public SkinRewardPanelAnimation(SkeletonResources resource) {
        skeleton = new SpineSkeleton(this, resource);
        collision = new CollisionSpine(skeleton.skeleton);
        // setup later restarts the loop with the animation set chosen for its reward.
        skeleton.setAnimationLoop(idleAnim, true);
        levelBone = skeleton.skeleton.findBone("level");
        costBone = skeleton.skeleton.findBone("unlockCost");
        state = states.locked;
    }

    /**
     * Moving to the same state does nothing. Locked to unlocked plays unlock2, and locked to any
     * other state plays selected. Selected to unlocked plays unlock. Unlocked to purchased and
     * purchased to equipped play their click animations unless already playing. Equipped to
     * purchased loops play idle and raises animationDone, since no one-shot follows. Any other
     * pair only updates the field, which always changes before the animation ends.
     */
    public void setState(states state) {
        if (this.state == state) return;
        switch (this.state) {
            case locked:
                if (state == states.unlocked) {
                    skeleton.setAnimationLoop(unlock2Anim2, false);
                }
                else {
                    skeleton.setAnimationLoop(selectedAnim2, false);
                }
                break;
            case selected:
                if (state == states.unlocked) {
                    skeleton.setAnimationLoop(unlockAnim2, false);
                }
                break;
            case unlocked:
                if (state == states.purchased && skeleton.currentAnimation != unlockClickAnim2) {
                    skeleton.setAnimationLoop(unlockClickAnim2, false);
                }
                break;
            case purchased:
                if (state == states.equipped && skeleton.currentAnimation != playClickAnim2) skeleton.setAnimationLoop(playClickAnim2, false);
                break;
            case equipped:
                if (state == states.purchased) {
                    skeleton.setAnimationLoop(playIdleAnim2, true);
                    animationDone = true;
                }
                break;
        }
        this.state = state;
    }
    //endregion

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
        eventFired = true;
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Each finished one-shot hands over to its looping idle.
        if (animationId == unlock2Anim2 || animationId == unlockAnim2) {
            animationDone = true;
            skeleton.setAnimationLoop(unlockIdleAnim2, true);
        }


        if (animationId == selectedAnim2) {
            animationDone = true;
            skeleton.setAnimationLoop(selectedIdleAnim2, true);
        }

        // Ends a purchase: equips the skin, saves its index for load to restore, and sets equipped
        // directly rather than through setState, so no further transition plays.
        if (animationId == unlockClickAnim2) {
            animationDone = true;
            SkinRewardInfo info = screen.getRewardInfo(index);

            PlayerProfile.setPlayerSkin(info.name);
            Storage.save("currentRewardSkinIndex", info.index + "");
            skeleton.setAnimationLoop(equippedAnim, true);
            state = states.equipped;
        }

        // A failed purchase returns to the unlock idle loop without raising animationDone.
        if (animationId == insufficientClickAnim) {
            skeleton.setAnimationLoop(unlockIdleAnim2, true);
        }

        // The state is already equipped here, because handleClick moved it there before this
        // animation ran.
        if (animationId == playClickAnim2) {
            animationDone = true;
            SkinRewardInfo info = screen.getRewardInfo(index);

            PlayerProfile.setPlayerSkin(info.name);
            Storage.save("currentRewardSkinIndex", info.index + "");
            skeleton.setAnimationLoop(equippedAnim, true);
        }
    }

    /**
     * Call this function with the x and y coordinates of mouse event - will update this state accordingly
     *
     * @param x
     * @param y
     * @return true if mouse was hovering over skin item
     */
    public boolean handleClick(float x, float y) {
        SkinRewardInfo skinRewardInfo = screen.getRewardInfo(index);
        // Only the "boundingbox" region acts on taps; any non-empty region counts as hovering for
        // the return value. Taps on locked or selected panels do nothing.
        String collisionName = collision.checkCollision(x, y);

        if (collisionName.equals("boundingbox")) {
            switch (state) {
                case locked:
                    break;
                case selected:
                    break;
                case unlocked:
                     /*
                    play unlocking anim if player can afford - else play insufficient money anim
                     */
                    if (!skinRewardInfo.isPlayer) {
                        break;
                    }
                    int cost = skinRewardInfo.cost;
                    int totalCoins = ScoreManager.getTotalCoins();

                    // Coins are removed before setState plays the unlock click, and the purchase
                    // is recorded and saved straight away rather than when the animation ends.
                    // Example: with 1200 coins and cost 1000, 200 coins remain and
                    // purchasedStatus[index] becomes 1000.
                    if (totalCoins >= cost) {
                        sendAnalytics("purchased");
                        ScoreManager.sendCurrencySinkEvent("SkinReward_" + skinRewardInfo.name, cost, LevelInfo.getCurrentLevel().getIndex() + "");
                        ScoreManager.removeTotalCoins(cost);
                        setState(states.purchased);
                        SkinRewardManager.setPurchased(index, cost);
                        SkinRewardManager.savePurchasedStatus();
                        PlayerProfile.setPlayerSkin(skinRewardInfo.name);
                        screen.resetUnlockAllCost();
                    }
                    else {
                        // Returns early so the insufficient-funds animation is not interrupted.
                        skeleton.setAnimationLoop(insufficientClickAnim, false);
                        return true;
                    }
                    break;
                case purchased:
                    sendAnalytics("selected");
                    setState(states.equipped);
                    break;
                case equipped:
                    /*
                    unequip player skin, then go back
                     */
                    if (skinRewardInfo.isPlayer) {
                        PlayerProfile.setPlayerSkin(PlayerProfile.defaultPlayerName);
                        Storage.save("currentRewardSkinIndex", -999 + "");
                    }
                    Game.currentView.closeScreen();
                    break;
            }
        }

        return !collisionName.equals("");
    }

    public boolean isEventFired() {
        return eventFired;
    }

    public boolean isAnimationDone() {
        return animationDone;
    }

    public void deallocate() {
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
    }

    public void sendAnalytics(String action) {
        // targetReward is one-based. Any exception is swallowed so that analytics cannot interrupt
        // a tap.
        try {
            DictionaryKeyValue extra = new DictionaryKeyValue();
            extra.put("action", action);
            extra.put("rewardName", SkinRewardManager.getRewardInfo(index).name);
            extra.put("rewardCost", SkinRewardManager.getRewardInfo(index).cost + "");
            extra.put("targetReward", index + 1);
            AnalyticsManager.logEvent("coinRewardClicked", extra, false);
        } catch (Exception e) {

        }

    }

    /*
    draws the panel skeleton with its level and cost texts
     */
    public void render(PolygonSpriteBatch polygonSpriteBatch, GameFont font) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, this.skeleton.skeleton);
        // The reward number is drawn at levelBone and the cost at costBone, each scaled by its
        // bone's world scale.
        Game.levelClearFont.drawScaled(polygonSpriteBatch, (index + 1) + "", levelBone.getWorldX(), levelBone.getWorldY(), levelBone.getWorldScaleX());
        Game.font5Asset.drawScaled(polygonSpriteBatch, "~" + rewardInfo.cost, costBone.getWorldX(), costBone.getWorldY(), costBone.getWorldScaleX());
        // Debug overlay showing the current animation name, state and reward name, drawn only when
        // the key has a name.
        if (Debug.enabled) {
            String animName = PlatformService.getKeyName(skeleton.currentAnimation);
            if (animName != null) {
                Bitmap.drawText(polygonSpriteBatch, animName, skeleton.skeleton.getX(), skeleton.skeleton.getY() + 60, Point.ZERO);
                Bitmap.drawText(polygonSpriteBatch, state + "", skeleton.skeleton.getX(), skeleton.skeleton.getY() + 90, Point.ZERO);
                Bitmap.drawText(polygonSpriteBatch, rewardInfo.name + "", skeleton.skeleton.getX() - 200, skeleton.skeleton.getY() + 90, Point.ZERO);
            }
        }
    }

    public void resetFlags() {
        eventFired = false;
        animationDone = false;
    }

    public void setPosition(float x, float y) {
        skeleton.skeleton.setPosition(x, y);
    }

    public final void applyAnimationSet() {
        SkinRewardInfo info = SkinRewardManager.getRewardInfo(index);
        // Must run before setup chooses and starts an idle loop.
        legendary = info.isPlayer;
        if (legendary) {
            idleAnim = legendaryLockIdleAnim;

            clickAnim = legendaryLockClickAnim;
            selectedAnim2 = legendarySelectedAnim;
            unlockAnim2 = legendaryUnlockAnim;
            unlock2Anim2 = legendaryUnlock2Anim;

            unlockIdleAnim2 = legendaryUnlockIdleAnim;
            unlockClickAnim2 = legendaryUnlockClickAnim;
            insufficientClickAnim = legendaryUnlockInsufficientClickAnim;

            playIdleAnim2 = legendaryPlayIdleAnim;
            playClickAnim2 = legendaryPlayClickAnim;

            selectedIdleAnim2 = legendarySelectedIdleAnim;
            equippedAnim = legendaryEquippedIdleAnim;
        }
        else {
            idleAnim = lockIdleAnim;

            clickAnim = lockClickAnim;
            selectedAnim2 = selectedAnim;
            unlockAnim2 = unlockAnim;
            unlock2Anim2 = unlock2Anim;

            unlockIdleAnim2 = unlockIdleAnim;
            unlockClickAnim2 = unlockClickAnim;
            insufficientClickAnim = unlockInsufficientClickAnim;

            playIdleAnim2 = playIdleAnim;
            playClickAnim2 = playClickAnim;

            selectedIdleAnim2 = selectedIdleAnim;
            equippedAnim = equippedIdleAnim;
        }
    }

    public void setup(int index, ScreenPlayerSelect screenPlayerSelect) {
        animationDone = false;
        this.index = index;
        this.rewardInfo = screenPlayerSelect.getRewardInfo(index);
        this.screen = screenPlayerSelect;

        applyAnimationSet();

        // The first matching check wins: the worn skin's panel is equipped, then a reward the
        // screen reports as unlocked starts as purchased, one reported purchasable starts as
        // unlocked, the first locked index starts as selected, and the rest are locked. Example:
        // if the first locked index is 3, panel 3 that is not purchasable starts as selected.
        // State is set directly, so no transition animation plays.
        String currentEquipedPlayerName = PlayerProfile.getWaitressSkin();

        if (currentEquipedPlayerName.equals(screenPlayerSelect.getRewardInfo(index).name)) { //equipped_idle
            state = states.equipped;
        }
        else if (screenPlayerSelect.isRewardUnlocked(index)) //play_idle
            state = states.purchased;
        else if (screenPlayerSelect.isRewardPurchasable(index)) { //unlock_idle
            state = states.unlocked;
        }
        else if (index == SkinRewardManager.getFirstLockedIndex()) {//selected_idle
            state = states.selected;
        }
        else {//lock_idle
            state = states.locked;
        }

        switch (state) {
            case locked:
                skeleton.setAnimationLoop(idleAnim, true);
                break;
            case unlocked:
                skeleton.setAnimationLoop(unlockIdleAnim2, true);
                break;
            case selected:
                skeleton.setAnimationLoop(selectedIdleAnim2, true);
                break;
            case purchased:
                skeleton.setAnimationLoop(playIdleAnim2, true);
                break;
            case equipped:
                skeleton.setAnimationLoop(equippedAnim, true);
                break;
        }
    }

    public void reload() {
        // Runs on every pooled update, advancing the skeleton and collision and putting this
        // reward's art in the "player" slot; attachment errors are printed and ignored.
        skeleton.update();
        collision.update();
        try {
            skeleton.skeleton.setAttachment("player", "player/" + rewardInfo.name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Once another panel equips a different skin, this panel falls back to purchased, which
        // loops play idle.
        if (state == states.equipped && skeleton.currentAnimation == equippedAnim) { //also check if current skin is not selected skin
            String currentEquipedPlayerName = PlayerProfile.getWaitressSkin();
            if (!currentEquipedPlayerName.equals(screen.getRewardInfo(index).name)) {
                setState(states.purchased);
            }
        }
    }

    /**
     * undefined is what SkinRewardPanelPooled reports when no animation is bound; all() builds a
     * new array on each call.
     */
    public enum states {
        locked,
        unlocked,
        selected,
        purchased,
        equipped,
        undefined;

        public static states[] all() {
            return new states[]{
                    locked,
                    unlocked,
                    selected,
                    purchased,
                    equipped,
                    undefined
            };
        }
    }
}
