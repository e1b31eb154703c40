/*
 * Draws a row of gem-priced booster buttons built from Spine skeletons and runs their purchase
 * flow. The panel skeleton's idle animation is chosen by slot count, and each button follows an
 * anchor bone on it, so refreshLayout positions the panel before updating the buttons. A tap
 * starts a button's click animation; when that animation completes, the button spends gems or
 * opens the insufficient-coins screen, and a completed purchase plays a centered enter animation
 * owned by the panel. One button, picked from a random sequence seeded by the level number, uses
 * the recommended animations.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.screens.IScreenInsufficientCoinsCaller;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.Random;

public class QuickShopBoosterPanel implements AnimationEventListener {
    public static float boosterPanelHeight;
    /**
     * One purchasable booster; its skeleton, collision boxes and purchased flag drive hit testing,
     * drawing and the purchase step.
     */
    public class BoosterButton implements AnimationEventListener {
        public final  int gemPrice;
        public final String localizedName;

        public final int boosterId;
        public final String boosterKey;
        public SpineSkeleton skeleton;
        public Bone anchorBone;
        public CollisionSpine collision;

        public Bone gemCountBone;

        /**
         * Set by setRecommended, which must run before hitTest or the click completion can match
         * the right animations.
         */
        public int idleAnimId, selectedAnimId, clickAnimId;

        /**
         * Once true, the button ignores taps and hides its gem price.
         */
        public boolean purchased;

        /**
         * Only set by loadItemImages; when null, draw skips the item, multiplier and name
         * overlays.
         */
        public Bitmap itemImage;
        public Bitmap multiplierImage;
        public Bitmap nameImage;
        public Bone multiplierBone;
        public Bone itemBone;
        public Bone textBone;


        public BoosterButton(SkeletonResources resources, String boosterKey, int boosterId, Bone anchorBone) {
            this.boosterId = boosterId;
            this.boosterKey = boosterKey;
            this.anchorBone = anchorBone;
            skeleton = new SpineSkeleton(this, resources);
            collision = new CollisionSpine(skeleton.skeleton);

            gemCountBone = skeleton.skeleton.findBone("boosterGemCount");

            // Price and display name are fixed at construction; the name is also used for tracking
            // and attachment names.
            gemPrice = QuickShop.getPrice(boosterId);

            localizedName = PlatformService.getNameFromId(boosterId);
        }

        @Override
        public void animationStateCompleteOfSkeleton(int trackIndex) {
            // The purchase is decided only when the click animation finishes, so the charge
            // happens after the tap feedback.
            if (trackIndex == clickAnimId) {
                skeleton.setAnimation(idleAnimId, true);
                // With enough gems the cost is spent and tracked; otherwise the insufficient-coins
                // screen is shown and completion waits for its approval callback.
                if(ScoreManager.getGems() >= gemPrice ){
                    ScoreManager.spendGems(gemPrice);
                    ScoreManager.trackGemsSpent("QuickShopBoosterPanel_"+localizedName, gemPrice, LevelInfo.getCurrentLevel().getName());
                    completePurchase();
                }else {
                    ViewGameplay.showInsufficientCoinsScreen(createInsufficientCoinsCaller());
                }


            }

        }



        /**
         * Shared end of both purchase paths: marks the button, records the purchase in QuickShop
         * and triggers the panel's enter animation through the outer instance.
         */
        public final void completePurchase() {
            purchased = true;
            skeleton.setAnimation(selectedAnimId, true);
            QuickShop.purchase(boosterId);
            playEnterAnimation(this);
            SoundManager.playSoundEffect(153, false);

        }

        public final IScreenInsufficientCoinsCaller createInsufficientCoinsCaller() {
            return new IScreenInsufficientCoinsCaller() {
                @Override
                public void onPurchaseApproved() {
                    // Approval completes the purchase directly; no gems are spent here.
                    completePurchase();
                }

                @Override
                public Timer getTimer() {
                    return new Timer(1f);
                }

                @Override
                public String getScreenName() {

                    return "ScreenBoosterPanel_" + localizedName;
                }

                @Override
                public boolean isActive() {
                    return true;
                }
            };
        }

        public boolean hitTest(float x, float y) {
            if (purchased) {
                return false;
            }
            // A hit needs a named collision box under the point and the button resting in idle or
            // selected, so taps during the click animation are ignored.
            return !collision.getCollidingBoxName(x, y).equals("") && matchesAnimId(skeleton.currentAnimation);
        }

        public final boolean matchesAnimId(int animId) {
            return animId == idleAnimId || animId == selectedAnimId;
        }
        public void playClick(){
            skeleton.setAnimation(clickAnimId, false);
        }

        @Override
        public void animationEventOfSkeleton(int trackIndex, float time, String name) {

        }

        public void draw(PolygonSpriteBatch spriteBatch) {
            SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
            collision.paint(spriteBatch, Point.ZERO);
            if(!purchased)
                Game.gameFont.drawAtBone(spriteBatch,  "~"+gemPrice, gemCountBone);
            if(itemImage != null){
                Bitmap.drawAtBone(spriteBatch, itemImage, itemBone);
                Bitmap.drawAtBoneScaled(spriteBatch, multiplierImage, multiplierBone, 0.7f);
                Bitmap.drawAtBone(spriteBatch, nameImage, textBone);
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int trackIndex, int type) {

        }

        /**
         * Reloads the purchased state from QuickShop before picking animations, so a booster
         * already bought shows as selected from the start.
         */
        public void setRecommended(boolean isRecommended) {
            purchased = QuickShop.isPurchased(boosterId);
            if (isRecommended) {
                // Recommended buttons use the key with a _Recommended suffix; the click animation
                // is the same for both sets.
                idleAnimId = PlatformService.getAnimationId(boosterKey + "_Recommended");
                selectedAnimId = PlatformService.getAnimationId(boosterKey + "_Recommended_selected");
                clickAnimId = PlatformService.getAnimationId("click");
            } else {
                idleAnimId = PlatformService.getAnimationId(boosterKey + "_idle");
                selectedAnimId = PlatformService.getAnimationId(boosterKey + "_selected");
                clickAnimId = PlatformService.getAnimationId("click");
            }
            if (purchased) {
                skeleton.setAnimation(selectedAnimId, true);
            }else {
                skeleton.setAnimation(idleAnimId, true);

            }
        }

        public void applyItemNameFallback() {
            // Used when no image path exists: the skeleton's own attachments are chosen by the
            // localized name.
            skeleton.skeleton.setAttachment("itemName", localizedName + "_itemName");
            skeleton.skeleton.setAttachment("item", localizedName + "_item");

        }
        public void loadItemImages(String path){
            // Bones are looked up on the button's own skeleton, so the images follow it when it
            // moves.
            multiplierImage = new Bitmap("Images/GUI/GamePlayView/Shop/x2.png");
            itemImage = new Bitmap(path+"/item.png");
            nameImage = new Bitmap(path+"/name.png");
            textBone = skeleton.skeleton.findBone("text");
            itemBone = skeleton.skeleton.findBone("item");
            multiplierBone = skeleton.skeleton.findBone("2x");
        }

        public final void setPurchasedState() {
            purchased=true;
            skeleton.setAnimation(selectedAnimId, true);
        }

        public void updateLayout() {
            if(purchased){
                // A purchased button hides its booster count attachment.
                skeleton.skeleton.setAttachment("boosterCount", null);
            }
            // Follows the anchor bone's world position and scale, which are only current after the
            // panel skeleton has been updated.
            skeleton.skeleton.setX(anchorBone.getWorldX());
            skeleton.skeleton.setY(anchorBone.getWorldY());
            skeleton.skeleton.getRootBone().setScale(anchorBone.getWorldScaleX());
            skeleton.update();
            collision.update();
        }
    }



    public ArrayList<BoosterButton> boosterButtons;
    public SpineSkeleton panelSkeleton;
    public ViewGameplay viewGameplay;
    /**
     * The panel has 3 fixed boosters and caps the total at 5 slots including daily ones.
     */
    public int baseSlots=3, maxSlots=5;
    public SpineSkeleton enterSkeleton;
    public Point panelPosition;
    public int enterAnimationId;

    public QuickShopBoosterPanel(ViewGameplay viewGameplay2) {
        viewGameplay = viewGameplay2;
        SkeletonResources resources = new SkeletonResources("Images/GUI/GamePlayView/boosterPanel/quickShopBoostersPanel_skeleton/", 1.0f);
        panelSkeleton = new SpineSkeleton(this, resources);
        // Slot count picks the idle animation, e.g. 4 daily boosters give 3 + 4 = 7, capped to 5,
        // so idle5 plays.
        int delta = baseSlots + QuickShop.getDailyBoosters().size();
        delta = delta > maxSlots ? maxSlots : delta;
        panelSkeleton.setAnimationNameLoop("idle" + delta, true);
        panelSkeleton.update();

        // The distance between the top and bottom bones is the panel height, kept in the static
        // field; the panel is then centered horizontally and set half its height below the screen
        // top, less offsetY.
        Bone bone = panelSkeleton.skeleton.findBone("top");
        Bone bone2 = panelSkeleton.skeleton.findBone("bottom");
        float subtract = bone2.getWorldY() - bone.getWorldY();
        boosterPanelHeight = Math.abs(subtract);
        panelPosition = new Point(GameManager.screenWidth / 2, GameManager.screenHeight - boosterPanelHeight / 2 - GameManager.offsetY);
        initBoosters();
    }

    public void initBoosters() {
        boosterButtons = new ArrayList();

        SkeletonResources resources = new SkeletonResources("Images/GUI/GamePlayView/boosterPanel/quickShopBoosters_skeleton/", 1.0f);
        // The three fixed boosters take anchor bones booster1 to booster3.
        boosterButtons.add(new BoosterButton(resources, "doubleWaitTime", QuickShop.DOUBLE_WAIT_TIME, panelSkeleton.skeleton.findBone("booster1")));
        boosterButtons.add(new BoosterButton(resources, "fastCook", QuickShop.FAST_COOK, panelSkeleton.skeleton.findBone("booster2")));
        boosterButtons.add(new BoosterButton(resources, "superCooker", QuickShop.SUPER_COOKER, panelSkeleton.skeleton.findBone("booster3")));

        ArrayList<Integer> listToday = QuickShop.getDailyBoosters();
        String nameOfpowerUp = "";
        int levelNumber = LevelInfo.getCurrentLevel().getLevelNumber();
        String boosterPath;
        for (int i = 0; i < listToday.size(); i++) {
            // Daily boosters fill anchors from booster4 while fewer than maxSlots buttons exist,
            // so at most two are added.
            if (boosterButtons.size() < maxSlots) {
                final Integer powerUpId = listToday.get(i);
                boosterPath = GameObjectInfo.getBoosterImagePath(levelNumber, powerUpId);
                // Every daily button gets the juice key, which selects its animations and the
                // image overlay in playEnterAnimation.
                nameOfpowerUp = "juice";
                BoosterButton button = new BoosterButton(resources,nameOfpowerUp,powerUpId, panelSkeleton.skeleton.findBone("booster" + (i + 4)));
                boosterButtons.add(button);
                // A level-specific image path loads bitmaps; without one, the skeleton's named
                // attachments are used.
                if(boosterPath!=null){
                    button.loadItemImages(boosterPath);
                }else {
                    button.applyItemNameFallback();
                }
            }
        }


        // the recommended booster is picked from a level-seeded random sequence
        Random random = new Random();
        // Seeding with the level number times 10 makes the pick repeat for a level, e.g. level 3
        // uses seed 30; the first draw is discarded and the second selects the index.
        random.setSeed((LevelInfo.getCurrentLevel().getLevelNumber() * 10));
        random.nextInt(boosterButtons.size());
        int recommended = random.nextInt(boosterButtons.size());
        for (int i = 0; i < boosterButtons.size(); i++) {
            boosterButtons.get(i).setRecommended(recommended == i);
        }

    }


    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Dropping the enter skeleton when its animation finishes stops drawing and updating it.
        if (enterSkeleton != null && trackIndex == enterAnimationId) {
            enterSkeleton = null;
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String be) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int type) {
    }

    /**
     * Marks the first button with this id as bought without spending gems; unknown ids are
     * ignored.
     */
    public void purchaseBoosterById(int id) {
        for (int i = 0; i < boosterButtons.size(); i++) {
            if (id == boosterButtons.get(i).boosterId) {
                boosterButtons.get(i).setPurchasedState();
                break;
            }
        }
    }

    public void drawPanel(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.drawAtOrigin(spriteBatch, panelSkeleton.skeleton);
        for (int i = 0; i < boosterButtons.size(); i++) {
            boosterButtons.get(i).draw(spriteBatch);
        }
        if (enterSkeleton != null) {
            SpineSkeleton.drawAtOrigin(spriteBatch, enterSkeleton.skeleton);
            // These panel-level images are only set for juice or cola boosters that loaded images.
            if(itemImage!=null){
                Bitmap.drawAtBone(spriteBatch, itemImage, itemBone);
                Bitmap.drawAtBoneScaled(spriteBatch, multiplierImage, multiplierBone, 0.7f);
                Bitmap.drawAtBone(spriteBatch, nameImage, textBone);
            }
        }
    }
    public Bitmap itemImage,multiplierImage,nameImage;

    public Bone multiplierBone;

    public Bone itemBone;

    public Bone textBone;

    /**
     * Only the first button under the point reacts; the purchase itself waits for its click
     * animation to complete.
     */
    public boolean handleTouch(int x, int y) {
        for (int i = 0; i < boosterButtons.size(); i++) {
            BoosterButton button = boosterButtons.get(i);
            if (button.hitTest(x, y)) {
                button.playClick();
                return true;
            }
        }
        return false;
    }

    public void playEnterAnimation(BoosterButton boosterButton) {
        // The enter skeleton reuses the button's resources and is placed at screen center,
        // replacing any earlier one.
        enterSkeleton = new SpineSkeleton(this, boosterButton.skeleton.resources);
        enterSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        enterAnimationId = PlatformService.getAnimationId(boosterButton.boosterKey + "_enter");

        enterSkeleton.setAnimation(enterAnimationId, 1);
        // Cleared first so images from an earlier enter animation are not drawn for a booster
        // without them.
        itemImage = null;
        // Juice and cola boosters show item art: the button's bitmaps on bones of the enter
        // skeleton, or named attachments when no images were loaded.
        if (boosterButton.boosterKey.equals("juice") || boosterButton.boosterKey.equals("cola")) {
            if(boosterButton.itemImage != null){
                itemImage = boosterButton.itemImage;
                multiplierImage = boosterButton.multiplierImage;
                nameImage = boosterButton.nameImage;
                textBone = enterSkeleton.skeleton.findBone("text");
                itemBone = enterSkeleton.skeleton.findBone("item");
                multiplierBone = enterSkeleton.skeleton.findBone("2x");
            }else {
                enterSkeleton.skeleton.setAttachment("itemName", boosterButton.localizedName + "_itemName");
                enterSkeleton.skeleton.setAttachment("item", boosterButton.localizedName + "_item");
            }
        }

        SoundManager.playSound(230, false);
    }

    public void refreshLayout() {
        // The panel is updated before the buttons so their anchor bones have current world
        // transforms.
        panelSkeleton.skeleton.setPosition(panelPosition.x, panelPosition.y);
        panelSkeleton.update();
        for (int i = 0; i < boosterButtons.size(); i++) {
            boosterButtons.get(i).updateLayout();
        }
        if (enterSkeleton != null) {
            enterSkeleton.update();
        }
    }

}
