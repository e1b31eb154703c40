/*
 * Shows a popup over gameplay that offers a rewarded ad in exchange for either a power-up booster
 * or a quick-shop item, as picked by setItems. Spine animation events drive the flow: enter leads
 * to idle, taps during idle start the watch-ad or close animations, the watch-ad event launches
 * the ad with this popup as listener, and close leads to exit, which clears the items and removes
 * the screen. The ad callback only raises rewardPending, and update then grants the reward on the
 * game loop and closes the popup. The event ids that every handler compares against stay zero
 * until setItems runs.
 */
package com.taltavik.newgameproject.coinSinkExperiment;

import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.QuickShopItem;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PowerUp;
import com.taltavik.newgameproject.player.PowerUpButtons;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputMapping;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class ScreenRewardAdPopup extends Screen implements AdEventListener {

    /**
     * Event ids are hashed from animation event names by PlatformService.stringToInt, with the
     * booster_ or shop_ prefix chosen in setItems.
     */
    public int watchAdClickEvent,closeClickEvent,enterEvent,idleEvent,exitEvent;
    public SpineSkeleton skeleton;
    public CollisionSpine collisions;
    public PowerUpButtons powerUpButtons;
    public QuickShopItem quickShopItem;
    /**
     * Raised by onRewardEarned and cleared at the end of the pending branch in update, so each
     * raise grants the reward once.
     */
    public boolean rewardPending =false;
    /**
     * True only when setItems got a non-null powerUpButtons, and render then shows the reward
     * count badge.
     */
    public boolean boosterMode;
    /**
     * Looked up once in loadSkeleton and used as the anchor where render draws the count text.
     */
    public Bone boosterCountSlot;



    public ScreenRewardAdPopup(int id, GameView gameView, String name) {
        super(id, gameView, name);
        loadSkeleton();
    }

    @Override
    public void update() {
        // The reward is granted here in the game loop, not in onRewardEarned, which only raises this
        // flag.
        if(rewardPending){
            if(powerUpButtons != null){
                // While power-ups are already active, the whole reward goes to storage and none is
                // activated.
                if(GamePlayInfo.hasActivePowerUps() ){
                    PowerUp.addPowerUpCount(powerUpButtons.abilityName, CoinSinkExperimentInfo.rewardAdPowerUpCount);

                }else {
                    // use one booster right away and store the rest
                    if(PowerUp.activatePowerUp(powerUpButtons.abilityName)){
                        SoundManager.playSoundEffect(230, false);
                        powerUpButtons.select();
                        powerUpButtons.update();
                    }else {
                        PowerUp.addPowerUpCount(powerUpButtons.abilityName, 1);
                    }
                    // One booster was used above, or stored if it could not be used, so only the
                    // rest is stored here. For example, a rewarded count of 3 stores 2 more.
                    int toAdd = CoinSinkExperimentInfo.rewardAdPowerUpCount-1;
                    if(toAdd > 0) PowerUp.addPowerUpCount(powerUpButtons.abilityName, toAdd);
                }
                // Closing the screen and clearing powerUpButtons also makes updateFreeBoosterSlot
                // empty the freeBooster slot on later frames.
                ViewGameplay.getInstance().setScreen(null);
                powerUpButtons = null;
            }
            // This is not an else branch, so if setItems was given both a booster and an item, one
            // reward grants both.
            if(quickShopItem != null){
                QuickShop.consumeItem(quickShopItem.itemType); QuickShop.applyPurchasedItems();
                SoundManager.playSoundEffect(153, false);
                ViewGameplay.getInstance().setScreen(null);
                QuickShop.updateLayout();
                quickShopItem = null;
            }
            rewardPending =false;
        }

        // Runs every frame so the freeBooster slot always matches the current powerUpButtons,
        // including after it is cleared.
        updateFreeBoosterSlot();

        // Re-centred every frame so the popup follows changes in screen size.
        skeleton.skeleton.setX(GameManager.screenWidth/2);
        skeleton.skeleton.setY(GameManager.screenHeight/2);
        collisions.update();
        skeleton.update();
    }

    /**
     * Either argument may be null, and both are stored, but a non-null powerUpButtons alone
     * decides the event names and boosterMode.
     */
    public void setItems(PowerUpButtons powerUpButtons,QuickShopItem quickShopItem) {
        this.powerUpButtons = powerUpButtons;
        this.quickShopItem = quickShopItem;
        boosterMode = false;
        if(powerUpButtons != null) {
            watchAdClickEvent = PlatformService.stringToInt("booster_watchAdClick");
            closeClickEvent = PlatformService.stringToInt("booster_closeClick");
            enterEvent = PlatformService.stringToInt("booster_enter");
            idleEvent = PlatformService.stringToInt("booster_idle");
            exitEvent = PlatformService.stringToInt("booster_exit");
            boosterMode = true;
        } else {
            watchAdClickEvent = PlatformService.stringToInt("shop_watchAdClick");
            closeClickEvent = PlatformService.stringToInt("shop_closeClick");
            enterEvent = PlatformService.stringToInt("shop_enter");
            idleEvent = PlatformService.stringToInt("shop_idle");
            exitEvent = PlatformService.stringToInt("shop_exit");
        }
    }

    public final void updateFreeBoosterSlot() {
        if(powerUpButtons != null){
            // The ability name is used as the attachment name, so the skeleton needs one
            // attachment per ability in this slot.
            skeleton.skeleton.setAttachment("freeBooster",powerUpButtons.abilityName);
        }else {
            skeleton.skeleton.setAttachment("freeBooster",null);
        }
    }

    @Override
    public void onRewardEarned() {
        rewardPending =true;
    }

    @Override
    public void onAnimationEvent(int animationId) {
        if(animationId == watchAdClickEvent) {
            // The popup goes back to looping idle as the ad is requested, and neither button is
            // replayed until a tap during idle.
            skeleton.setAnimation(idleEvent, -1);
            if(powerUpButtons != null){
                Game.showRewardedAd(powerUpButtons.abilityName, this, "GamePlayHud-" + powerUpButtons.abilityName);
            }else if(quickShopItem != null) {
                Game.showRewardedAd(quickShopItem.itemKey, this,"GamePlayHud-" +  quickShopItem.itemKey);
            }
        }else if(animationId == enterEvent) {
            skeleton.setAnimation(idleEvent, -1);
        }else if(animationId == closeClickEvent) {
            // Exit plays once, and its own event then reaches the branch below that removes the
            // screen.
            skeleton.setAnimation(exitEvent, 1);
        }else if(animationId == exitEvent) {
            // Clearing both items on exit means a reward flag raised later finds nothing to grant
            // in update.
            powerUpButtons = null;
            quickShopItem =null;
            ViewGameplay.getInstance().setScreen(null);
        }
    }

    @Override
    public void onAdClosed() {
        // Input mapping is switched back on once the ad closes, before the popup replays its enter
        // animation.
        InputMapping.setEnabled(true);
        // Enter plays once, and its event in onAnimationEvent returns the popup to idle, where
        // taps are accepted again.
        skeleton.setAnimation(enterEvent, 1);
        skeleton.update();
        skeleton.update();
    }

    public void loadSkeleton() {
        SkeletonResources watchAdResource = new SkeletonResources("Images/GUI/GamePlayView/watchAd_skeleton/", 1.0F);
        skeleton = new SpineSkeleton(this, watchAdResource);
        boosterCountSlot =skeleton.skeleton.findBone("boosterCount");

        collisions = new CollisionSpine(skeleton.skeleton);
        skeleton.setAnimationLoop(enterEvent, true);
        skeleton.skeleton.setX(GameManager.screenWidth/2);
        skeleton.skeleton.setY(GameManager.screenHeight/2);
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().paint(polygonSpriteBatch);
        }
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        HUDManager.render(polygonSpriteBatch);
        // The black rectangle with alpha 200 dims the HUD drawn just before it, and it reaches 150
        // pixels past the top and bottom of the screen.
        Bitmap.drawPixelRect(polygonSpriteBatch,0,-150, GameManager.screenWidth,GameManager.screenHeight+300,0,0,0,200);
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch,skeleton.skeleton);

        if(boosterMode){
            int count = CoinSinkExperimentInfo.rewardAdPowerUpCount;
            // A count of 1 hides the badge, while a count of 3, for example, shows the badge with
            // "3" drawn centred on the boosterCount bone.
            if(count == 1) skeleton.skeleton.setAttachment("boosterCount",null);
            else {
                skeleton.skeleton.setAttachment("boosterCount","boosterCount");
                Game.font5Asset.drawCenteredAtBone(polygonSpriteBatch,""+count,boosterCountSlot);
            }
        }

        collisions.paint(polygonSpriteBatch, Point.ZERO);
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // Taps count only while idle plays, so taps during enter, exit or a click animation are
        // dropped.
        if(skeleton.currentAnimation == idleEvent){
            String  boxName = collisions.getCollisionName(x, y);
            if (boxName.equals("watchAd_box")) {
                skeleton.setAnimation(watchAdClickEvent, 1);
            }
            // Both checks run, so if the two boxes overlap, the close animation set second
            // replaces the watch-ad one.
            if (boxName.equals("close_box")) {
                skeleton.setAnimation(closeClickEvent, 1);
            }
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int command, int data, String[] args) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onKeyPressed(int keyCode) {

    }

    @Override
    public void onKeyReleased(int keyCode) {

    }
}
