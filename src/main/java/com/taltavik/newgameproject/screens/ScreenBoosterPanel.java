package com.taltavik.newgameproject.screens;

import com.taltavik.newgameproject.cafe.QuickShopDrinkBoosterNames;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.Random;

/**
 * Overlay listing boosters before play. Close and play are stored as a pending action and carried
 * out when the exit animation completes.
 */
public class ScreenBoosterPanel extends Screen {
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public ArrayList boosterButtons;
    public Bone levelNumberBone, headerBone, playBone;
    public String pendingAction;
    /**
     * Static, so shared by all instances. The enter, idle and exit ids depend on the button count
     * and hold only after loadAnimationIds has run for the current list.
     */
    public static int playClickId, enterAnim, idleAnim, exitAnim, closeClickId;
    public String shopType;
    public ScreenBoosterPanel(int viewID, GameView view, String screenName) {
        super(viewID, view, screenName);
        initialize();
    }

    private void loadAnimationIds() {
        playClickId = PlatformService.getAnimationId("playClick");
        // For example, three fixed boosters plus two juices give "enter_5", "idle_5" and "exit_5".
        enterAnim = PlatformService.getAnimationId("enter_" + boosterButtons.size());
        idleAnim = PlatformService.getAnimationId("idle_" + boosterButtons.size());
        exitAnim = PlatformService.getAnimationId("exit_" + boosterButtons.size());
        closeClickId = PlatformService.getAnimationId("closeClick");
    }

    public void createBoosterButtons() {
        this.boosterButtons = new ArrayList();
        // The fixed boosters take slots Booster1-3. Juice boosters follow from Booster4 in
        // getJuiceIds order, so the panel skeleton needs one slot bone per juice.
        boosterButtons.add(new BoosterButton(BitmapCacher.boosterButtonResources, "doubleWaitTime", QuickShop.doubleWaitTimeId, skeleton.skeleton.findBone("Booster1")));
        boosterButtons.add(new BoosterButton(BitmapCacher.boosterButtonResources, "fastCook", QuickShop.fastCookId, skeleton.skeleton.findBone("Booster2")));
        boosterButtons.add(new BoosterButton(BitmapCacher.boosterButtonResources, "superCooker", QuickShop.player4FoodId, skeleton.skeleton.findBone("Booster3")));
        ArrayList juiceGameID = QuickShopDrinkBoosterNames.boosterList;
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        for (int i = 0; i < juiceGameID.size(); i++) {
            int itemId = ((QuickShopDrinkBoosterNames) juiceGameID.get(i)).boosterId;
            String image = GameObjectInfo.getQuickShopPath(currentLevel, itemId);
            BoosterButton boosterButton = new BoosterButton(BitmapCacher.boosterButtonResources, "juice", itemId, skeleton.skeleton.findBone("Booster" + (i + 4)));
            boosterButtons.add(boosterButton);
            // With an image path, the button draws its own item, name and x2 bitmaps. Without one,
            // it sets skeleton attachments named after the item string.
            if (image != null) {
                boosterButton.loadItemImages(image);
            } else {
                boosterButton.useDefaultItemNames();
            }
        }
        /*The random seed depends on the level, so each level always recommends the same booster.*/
        Random rand = new Random();
        rand.setSeed(LevelInfo.getCurrentLevel().getLevelNumber() * 10);
        // The first draw is discarded and the second one is used. Removing this line changes which
        // booster every level recommends. Level 7 seeds with 70.
        rand.nextInt(boosterButtons.size());
        int selected = rand.nextInt(boosterButtons.size());
        // setRecommended also reads the active state, so every button gets its animations here,
        // not only the recommended one.
        for (int i = 0; i < boosterButtons.size(); i++) {
            ((BoosterButton) boosterButtons.get(i)).setRecommended(selected == i);
        }
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onBackPressed() {
        // Back acts only while idle, so it cannot cut into the enter, click or exit animations.
        if (skeleton.currentAnimation == idleAnim) {
            setPendingAction("close");
        }
    }

    @Override
    public void onResult(int command, int data, String[] args) {
    }


    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // Input is taken on release and only while idle. closeBox and playBox are checked before
        // the boosters, and at most one booster is clicked per release.
        if (skeleton.currentAnimation == idleAnim) {
            String boxName = collision.getCollidedBox(x, y);
            if (boxName.equals("closeBox")) {
                skeleton.setAnimationLoop(closeClickId, false);
            } else if (boxName.equals("playBox")) {
                skeleton.setAnimationLoop(playClickId, false);
            } else {
                for (int i = 0; i < boosterButtons.size(); i++) {
                    if (((BoosterButton) boosterButtons.get(i)).isTouched(x, y)) {
                        ((BoosterButton) boosterButtons.get(i)).click();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onMessage(String log) {
    }

    /**
     * The action runs only after the exit animation completes.
     */
    public final void setPendingAction(String action) {
        pendingAction = action;
        skeleton.setAnimationLoop(exitAnim, false);
    }

    @Override
    public void paintBackground(PolygonSpriteBatch spriteBatch) {
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().paint(spriteBatch);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        QuickShop.render(spriteBatch);
        SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
        Game.levelClearFont.drawCenteredAtBone(spriteBatch, LevelInfo.getCurrentLevel().getLevelName(), headerBone);
        for (int i = 0; i < boosterButtons.size(); i++) {
            ((BoosterButton) boosterButtons.get(i)).render(spriteBatch);
        }
        collision.paint(spriteBatch, Point.ZERO);
    }

    @Override
    public void initialize() {
        BitmapCacher.loadBoosterPanel();
        skeleton = new SpineSkeleton(this, BitmapCacher.boosterPanelResources);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.setAnimationLoop(enterAnim, false);

        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        levelNumberBone = this.skeleton.skeleton.findBone("levelNumber");
        headerBone = this.skeleton.skeleton.findBone("header");
        playBone = this.skeleton.skeleton.findBone("play");
        this.skeleton.update();
        this.skeleton.update();
    }

    @Override
    public void show() {
        // Buttons are built before the ids are loaded, because the enter, idle and exit names use
        // the button count.
        createBoosterButtons();
        loadAnimationIds();
        skeleton.setAnimationLoop(enterAnim, false);
    }

    @Override
    public void hide() {
    }

    @Override
    public void update() {
        // shopType must be set before the first update. For "quickShop", the play and header bones
        // get -999,-999 every frame before the skeleton update.
        if (shopType.equals("quickShop")) {
            playBone.setPosition(-999, -999);
            headerBone.setPosition(-999, -999);
        }
        for (int i = 0; i < boosterButtons.size(); i++) {
            ((BoosterButton) boosterButtons.get(i)).updateLayout();
        }
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        collision.update();
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
    }

    @Override
    public void animationStateComplete(int animationId) {
        if (animationId == enterAnim) {
            skeleton.setAnimationLoop(idleAnim, false);
        } else if (animationId == playClickId) {
            setPendingAction("play");
        } else if (animationId == closeClickId) {
            setPendingAction("close");
        } else if (animationId == exitAnim) {
            // "close" and "play" currently end the same way.
            if (pendingAction.equals("close")) {
                ViewGameplay.getInstance().setScreen(null);
            } else if (pendingAction.equals("play")) {
                ViewGameplay.getInstance().setScreen(null);
            }
        }
    }

    @Override
    public void keyPressed(int keyCode) {
    }

    @Override
    public void keyReleased(int keyCode) {
    }

    public boolean isOverlay() {
        return true;
    }

    /**
     * One purchasable booster with its own skeleton, positioned from a slot bone of the panel
     * every frame.
     */
    public class BoosterButton implements AnimationEventListener {
        public final int cost;
        public Bitmap nameImage, itemImage, multiplierImage;
        public boolean purchased;
        public Bone gemCountBone, multiplierBone, iconBone, textBone;
        public int idleAnim, selectedAnim, clickAnim;
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public final String type;
        public Bone slotBone;
        public final int itemId;
        public final String name;

        public BoosterButton(SkeletonResources resource, String type, int itemId, Bone slotBone) {
            this.itemId = itemId;
            this.type = type;
            this.slotBone = slotBone;
            this.skeleton = new SpineSkeleton(this, resource);
            collision = new CollisionSpine(skeleton.skeleton);
            gemCountBone = skeleton.skeleton.findBone("boosterGemCount");
            // cost and name are fixed at construction from itemId.
            this.cost = QuickShop.getItemCost(itemId);
            this.name = PlatformService.getStringForId(itemId);
        }

        /**
         * Handed to the insufficient-coins dialog. onCoinsInsufficient calls purchase(), which spends
         * no gems itself.
         */
        private IScreenInsufficientCoinsCaller createCoinsCaller() {
            return new IScreenInsufficientCoinsCaller() {
                @Override
                public boolean canShowPrompt() {
                    return true;
                }

                @Override
                public void onCoinsInsufficient() {
                    purchase();
                }

                @Override
                public String getName() {
                    // e.g. "ScreenBoosterPanel_" followed by the booster name.
                    return "ScreenBoosterPanel_" + name;
                }

                @Override
                public Timer getTimer() {
                    return new Timer(1f);
                }
            };
        }

        public void updateLayout() {
            if (purchased) {
                skeleton.skeleton.setAttachment("boosterCount", null);
            }
            skeleton.skeleton.setX(slotBone.getWorldX());
            skeleton.skeleton.setY(slotBone.getWorldY());
            skeleton.skeleton.getRootBone().setScale(slotBone.getWorldScaleX());
            skeleton.update();
            collision.update();
        }

        public void useDefaultItemNames() {
            skeleton.skeleton.setAttachment("itemName", name + "_itemName");
            skeleton.skeleton.setAttachment("item", name + "_item");
        }

        public void loadItemImages(String path) {
            multiplierImage = new Bitmap("Images/GUI/GamePlayView/Shop/x2.png");
            itemImage = new Bitmap(path + "/item.png");
            nameImage = new Bitmap(path + "/name.png");
            textBone = skeleton.skeleton.findBone("text");
            iconBone = skeleton.skeleton.findBone("item");
            multiplierBone = skeleton.skeleton.findBone("2x");
        }

        public void render(PolygonSpriteBatch spriteBatch) {
            SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
            collision.paint(spriteBatch, Point.ZERO);
            if (!purchased) {
                // Cost is drawn as "~" plus the number, e.g. "~25", and is hidden once purchased.
                Game.font5Asset.drawCenteredAtBone(spriteBatch, "~" + cost, gemCountBone);
            }
            if (itemImage != null) {
                Bitmap.drawAtBone(spriteBatch, itemImage, iconBone);
                Bitmap.drawAtBoneScaled(spriteBatch, multiplierImage, multiplierBone, .7f);
                Bitmap.drawAtBone(spriteBatch, nameImage, textBone);
            }
        }

        /**
         * Purchased buttons never report a touch. Others need a hit box and must be in their idle
         * or selected animation, so a press during the click animation is ignored.
         */
        public boolean isTouched(float x, float y) {
            if (purchased) return false;
            String boxName = collision.getCollidedBox(x, y);
            return !boxName.equals("") && isButtonAnim(skeleton.currentAnimation);
        }

        private boolean isButtonAnim(int anim) {
            return anim == idleAnim || anim == selectedAnim;
        }

        public void click() {
            skeleton.setAnimationLoop(clickAnim, false);
        }

        /**
         * Marks the button bought, switches to the looping selected animation and registers the
         * booster. Gems are not spent here; callers handle that.
         */
        private void purchase() {
            purchased = true;
            skeleton.setAnimationLoop(selectedAnim, true);
            QuickShop.consumeItem(itemId);
            SoundManager.playSoundEffect(153, false);

        }

        @Override
        public void animationInterruptedOfSkeleton(int animationId, int loopCount) {
        }

        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
            // The button returns to idle first. With gems >= cost (an exact balance is enough),
            // gems are spent and logged before purchase; otherwise the insufficient-coins dialog
            // opens.
            if (animationId == clickAnim) {
                skeleton.setAnimationLoop(idleAnim, true);
                if (ScoreManager.getTotalCoins() >= this.cost) {
                    ScoreManager.removeTotalCoins(cost);
                    ScoreManager.sendCurrencySinkEvent(ScreenBoosterPanel.this.screenName + "_" + name, cost, LevelInfo.getCurrentLevel().getLevelName());
                    purchase();
                } else {
                    GamePlayInfo.showInsufficientCoins(createCoinsCaller());
                }
            }
        }

        @Override
        public void animationEventOfSkeleton(int animationId, float time, String eventName) {

        }

        /**
         * Recommended buttons use "<type>_Recommended" names, e.g.
         * "fastCook_Recommended_selected"; "click" is shared. A booster already active starts as
         * purchased in its selected animation.
         */
        public void setRecommended(boolean recommendedEnabled) {
            purchased = QuickShop.isItemPurchased(itemId);
            if (recommendedEnabled) {
                idleAnim = PlatformService.getAnimationId(type + "_Recommended");
                selectedAnim = PlatformService.getAnimationId(type + "_Recommended_selected");
                clickAnim = PlatformService.getAnimationId("click");
            } else {
                idleAnim = PlatformService.getAnimationId(type + "_idle");
                selectedAnim = PlatformService.getAnimationId(type + "_selected");
                clickAnim = PlatformService.getAnimationId("click");
            }
            if (purchased) {
                skeleton.setAnimationLoop(selectedAnim, true);
            } else {
                skeleton.setAnimationLoop(idleAnim, true);
            }
        }
    }

}
