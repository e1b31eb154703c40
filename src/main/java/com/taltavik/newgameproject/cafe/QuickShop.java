/*
 * Static, single-instance state for an in-level booster shop drawn as a Spine skeleton button with
 * a pop-out list of items. initialize loads the button assets, finds the "shop" and "cost" bones,
 * and builds the item list: three fixed boosters on bones "1" to "3", then one entry per distinct
 * drink on bones "4" upward. Each frame update refreshes the warning flag and item positions and
 * re-lays out the skeleton, and render draws the coin counter, the dimming overlay, the button and
 * the items. onTouch toggles the open state and sends item taps to tryPurchase, and the animation
 * listener returns the button to idle once a press animation completes. initialize must run before
 * the other methods, and deallocate clears what it built.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class QuickShop {
    public static float offsetX;
    public static float offsetY;
    public static boolean open;
    public static SpineSkeleton skeleton;
    public static CollisionSpine collision;
    public static ArrayList items;
    public static Point position;
    public static boolean warningVisible;
    public static boolean enabled;

    /**
     * Returns true only when the item was consumed. An item already marked used returns false with
     * no sound here; onTouch plays its own sound for that case.
     */
    public static boolean tryPurchase(QuickShopItem item) {
        int itemType = item.itemType;

        if (!isItemPurchased(itemType)) {

            int cost = getItemCost(itemType);

            // This is the item's boosterAmount, or -1 when no item has this type, so a missing
            // type falls through to the paid path.
            int timer = getItemTimer(itemType);
            // booster still running: consume again without paying
            if (timer > 0) {
                SoundManager.setLooping(153, false);
                consumeItem(itemType);
                applyPurchasedItems();
                // The sink event reports the full cost even though no coins were removed on this
                // path.
                ScoreManager.sendCurrencySinkEvent("quickShop_" + getItemName(itemType),
                        cost,
                        "" + LevelInfo.getCurrentLevel().getId()
                );
                return true;
            }

            // Paid path: with a cost of 1200 and 1500 coins, the balance drops to 300 before the
            // item is consumed.
            if (cost <= ScoreManager.getTotalCoins()) {
                ScoreManager.removeTotalCoins(cost);
                SoundManager.setLooping(153, false);
                consumeItem(itemType);
                // Re-fires the tick event on every used item, not only on the one just bought.
                applyPurchasedItems();
                ScoreManager.sendCurrencySinkEvent("quickShop_" + getItemName(itemType),
                        cost,
                        "" + LevelInfo.getCurrentLevel().getId()
                );
                return true;

            } else {
                //play insufficient coins sound.
                SoundManager.setLooping(152, false);
            }
        }

        return false;

    }

    /**
     * Only the first item with a matching type is used and reported, because the loop stops at the
     * first match.
     */
    public static void consumeItem(int itemType) {

        for (int j = 0; j < items.size(); j++) {
            QuickShopItem qsItem = (QuickShopItem) items.get(j);
            if (itemType == qsItem.itemType) {
                qsItem.useItem();
                onItemBought(qsItem);
                break;
            }
        }
    }

    /**
     * Reports the used state of the first item with this type. It returns false when the list has
     * not been built or when no item matches.
     */
    public static boolean isItemPurchased(int itemType) {
        if (items == null) {
            return false;
        }
        for (int j = 0; j < items.size(); j++) {
            QuickShopItem item = ((QuickShopItem) items.get(j));
            if (itemType == item.itemType) {
                return item.isUsed();
            }
        }
        return false;
    }

    public static boolean isOpen() {
        return open;
    }

    /**
     * Builds all shop state for the current level. It replaces any earlier skeleton and item list,
     * and it resets the open flag to closed.
     */
    public static void initialize() {

        // The button assets must be loaded first, because the skeleton below is created from
        // BitmapCacher.shopButtonSkeleton.
        BitmapCacher.loadShopButtons();

        int level = LevelInfo.getCurrentLevel().getIndex();

        skeleton = new SpineSkeleton(createAnimationListener(), BitmapCacher.shopButtonSkeleton);

        shopBone = skeleton.skeleton.findBone("shop");
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.setAnimation(idleAnim, -1);
        costBone = skeleton.skeleton.findBone("cost");

        open = false;
        items = new ArrayList();

        Debug.logInfo("Quickshop: FAST_COOK");
        items.add(new QuickShopItem(fastCookId, skeleton.skeleton.findBone("1")));

        Debug.logInfo("Quickshop: DOUBLE_WAIT_TIME");
        items.add(new QuickShopItem(doubleWaitTimeId, skeleton.skeleton.findBone("2")));

        Debug.logInfo("Quickshop: PLAYER_4_FOODS");
        items.add(new QuickShopItem(player4FoodId, skeleton.skeleton.findBone("3")));

        // Drink i goes on bone "i + 4". If that bone does not exist, the drink is skipped. For two
        // drinks, the bones used are "4" and "5".
        ArrayList foodsToProduce = collectFoodsToProduce();

        for (int i = 0; i < foodsToProduce.size(); i++) {
            Integer foodNameID = (Integer) foodsToProduce.get(i);
            Bone bone = skeleton.skeleton.findBone("" + (i + 4)); // drink items start at bone "4"
            if (bone != null) {
                if (ViewGameplay2.getInstance() != null) {
                    String item = ViewGameplay2.getInstance().cafeStoryMap.getQuickShopPath(foodNameID);
                    // During ViewGameplay2, a drink with a story path is added only if its
                    // item.png resolves. If the path exists but the file does not, no item is
                    // added at all. A drink with no path gets a plain QuickShopItem.
                    if (item != null) {
                        if (AssetsBundleManager.resolveFile(item + "/item.png").exists()) {
                            QuickShopItemBitmap qsItem = new QuickShopItemBitmap(foodNameID, bone, item);
                            items.add(qsItem);
                        }
                    } else {
                        items.add(new QuickShopItem(foodNameID, bone));
                    }
                } else {
                    // Outside ViewGameplay2, the path comes from the level's object info and is
                    // used without checking the file.
                    String item = GameObjectInfo.getQuickShopPath(level, foodNameID);
                    if (item != null) {
                        QuickShopItemBitmap qsItem = new QuickShopItemBitmap(foodNameID, bone, item);
                        items.add(qsItem);
                    } else {
                        items.add(new QuickShopItem(foodNameID, bone));
                    }
                }
            }

        }

        offsetX = (Float) Game.shopButtonOffsetXRange.getValue();
        offsetY = (Float) Game.shopButtonOffsetYRange.getValue();

        // The warning starts visible only on level index 0, and the shop is enabled for any index
        // of zero or more.
        warningVisible = LevelInfo.getCurrentLevel().getIndex() == 0;
        enabled = (LevelInfo.getCurrentLevel().getIndex()) >= 0;
        position = new Point(100, 50);

        // The skeleton is laid out and updated before the shop bone is read, so the world position
        // below reflects the final layout. The offsets are added to that world position, and the
        // result is written back with setPosition.
        updateLayout();
        updateLayout();

        float x = shopBone.getWorldX() + offsetX;
        float y = shopBone.getWorldY() + offsetY;

        shopBone.setPosition(x, y);

    }

    /**
     * Returns true when the shop handled the touch. It returns false only when the shop is
     * disabled, the button is out of range, or the shop is closed and the touch hit nothing of it.
     */
    public static boolean onTouch(float x, float y) {

        if (!enabled || !Game.isInQuickShopButtonRange()) {
            return false;
        }

        // While a press animation is still playing, touches are swallowed. The listener puts the
        // button back to idle when the animation completes.
        if (skeleton.currentAnimation == pressAnim || skeleton.currentAnimation == pressNoMoneyAnim) {
            return true;
        }

        if (collision.getCollisionName(x, y).equals("booster_box")) {
            // The no-money press plays only when the coins are below the cheapest price, no
            // booster has time left, and the shop is closed. In that case the shop stays closed.
            if (cannotAffordAny() && !QuickShop.anyItemActive() && !isOpen()) {
                skeleton.setAnimationLoop(pressNoMoneyAnim, false);
                Game.playCoinSound();
                return true;
            }
            skeleton.setAnimationLoop(pressAnim, false);
            Game.playCoinSound();


            // Opening logs the analytics event, sets the open flag, and restarts every item.
            // Pressing again while the shop is open closes it.
            if (!isOpen()) {
                logOpen(false);

                open = true;
                for (int j = 0; j < items.size(); j++) {
                    ((QuickShopItem) items.get(j)).restart();
                }
                return true;
            }
            closeShop();
            return true;
        }

        if (open) {
            for (int j = 0; j < items.size(); j++) {
                QuickShopItem itemQS = (QuickShopItem) items.get(j);
                if (itemQS.isTouched(x, y)) {
                    // A used item plays the refusal sound here. tryPurchase then returns false for
                    // it, but onPressed still runs whether or not the purchase happened.
                    if (isItemPurchased(itemQS.itemType)) {
                        SoundManager.setLooping(152, false);
                    }
                    tryPurchase(itemQS);
                    itemQS.onPressed();
                    return true;
                }
            }
        }

        // shop is still open, but box wasn't clicked and non of the other items were clicked. So close the shop
        if (open) {
            closeShop();
            return true;
        }

        return false;
    }

    public static void onItemBought(QuickShopItem item) {

    }

    public static void update() {
        if (items == null || !enabled || !Game.isInQuickShopButtonRange()) {
            return;
        }
        // Runs only when the shop is enabled and in range, so the warning flag keeps its last
        // value otherwise.
        warningVisible = !cannotAffordAny() && !allItemsSatisfied();  // no warning when nothing is affordable or every item is used
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = ((QuickShopItem) items.get(i));
            item.updatePosition();

        }

        updateLayout();
    }

    public static void updateLayout() {

        // Grows with the screen height. For example, screenHeight 1000 gives 90.
        float delta = GameManager.screenHeight * 0.09F;
        // The horizontal position is fixed at 660. The vertical position uses GameManager.offsetX
        // on top of the height-based delta.
        skeleton.skeleton.setX(660);
        skeleton.skeleton.setY(delta + GameManager.offsetX);
        skeleton.update();
        // The collision is updated after the skeleton it was built from, so it follows this
        // frame's pose.
        collision.update();
    }


    public static void render(PolygonSpriteBatch polygonSpriteBatch) {


        // The coin counter is drawn before the guard below, so it shows even when the shop is
        // disabled or out of range.
        renderMoneyHud(polygonSpriteBatch);

        if (QuickShop.items == null || !enabled || !Game.isInQuickShopButtonRange()) {
            return;
        }
        if (isOpen()) {
            // When open, draws black at alpha 200 over a rectangle that reaches 100 px past each
            // side and 500 px past the top and bottom of the screen.
            Bitmap.fillRect(polygonSpriteBatch, -100, -500, GameManager.screenWidth + 200, GameManager.screenHeight + 1000, 0, 0, 0, 200);
        }

        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);

        if (!isOpen() && warningVisible) {
            renderWarning(polygonSpriteBatch);
        }

        for (int i = 0; i < QuickShop.items.size(); i++) {
            QuickShopItem item = ((QuickShopItem) items.get(i));
            // Items are drawn only while the shop is open. The check happens per item inside the
            // loop.
            if (open) {
                item.render(polygonSpriteBatch);
            }
        }

        // During the no-money press, the cheapest relevant price is drawn at the "cost" bone,
        // scaled to 0.7 times the bone's world X scale.
        if (skeleton.currentAnimation == pressNoMoneyAnim) {
            int minCost = getCheapestCost();
            Game.font5Asset.drawCenteredScaled(polygonSpriteBatch, minCost + "", costBone.getWorldX(), costBone.getWorldY(), 0.7f * costBone.getWorldScaleX());
        }

    }

    /**
     * Returns the cheapest unused item's price. Once every item is used, it returns the cheapest
     * price over all items. With prices 300 (used) and 800 (unused) it returns 800, and 300 once
     * both are used. An empty list returns Integer.MAX_VALUE.
     */
    public static int getCheapestCost() {
        int minCost = Integer.MAX_VALUE;
        if (allItemsPurchased()) {
            for (int i = 0; i < items.size(); i++) {
                QuickShopItem itemQS = ((QuickShopItem) items.get(i));
                minCost = Math.min(minCost, itemQS.price);
            }
            return minCost;
        }

        for (int i = 0; i < items.size(); i++) {
            QuickShopItem itemQS = ((QuickShopItem) items.get(i));
            if (!itemQS.isUsed()) {
                minCost = Math.min(minCost, itemQS.price);
            }
        }
        return minCost;
    }

    /**
     * Draws the icon centred 30 px right of and 20 px below the shop bone's world position, both
     * at scale 0.6, with a "!" on top.
     */
    public static void renderWarning(PolygonSpriteBatch polygonSpriteBatch) {
        float x = shopBone.getWorldX() + 30;
        float y = (shopBone.getWorldY() - 20);
        Bitmap icon = BitmapCacher.foodCountBitmap;
        float iconScale = 0.6f;
        float warningScale = 0.6f;

        Bitmap.renderScaled(polygonSpriteBatch, icon, x - (icon.getWidth() * iconScale) / 2.0f, y - (icon.getHeight() * iconScale) / 2.0f, iconScale);
        Game.font3Asset.drawCenteredScaled(polygonSpriteBatch, "!", x, y, warningScale);

    }

    /**
     * Overwrites the shared position with the skeleton origin shifted 30 px left and 75 px down.
     * The coin total is then centred 15 px left of the icon centre.
     */
    public static void renderMoneyHud(PolygonSpriteBatch polygonSpriteBatch) {
        float scale = 0.75f;
        position.set(skeleton.skeleton.getX(), skeleton.skeleton.getY());
        position.x -= 30;
        position.y -= 75;
        Bitmap.renderTransformed(polygonSpriteBatch, HUDPlayerInfo.coinIcon, position.x - HUDPlayerInfo.coinIcon.getWidth() / 2, position.y - HUDPlayerInfo.coinIcon.getHeight() / 2, HUDPlayerInfo.coinIcon.getWidth() / 2, HUDPlayerInfo.coinIcon.getHeight() / 2, 0, -1, 1);
        Game.font2Asset.drawCenteredScaled(polygonSpriteBatch, "" + ScoreManager.getTotalCoins(), position.x - 15, position.y + 0, scale);
    }

    public static void renderMoneyHudAtPoint(PolygonSpriteBatch polygonSpriteBatch) {

        float scale = 0.75f;

        // Same drawing as renderMoneyHud, but at the overlay point, where y is pinned to 335.
        position = positionOverlay(position);
        Bitmap.renderTransformed(polygonSpriteBatch, HUDPlayerInfo.coinIcon, position.x - HUDPlayerInfo.coinIcon.getWidth() / 2, position.y - HUDPlayerInfo.coinIcon.getHeight() / 2, HUDPlayerInfo.coinIcon.getWidth() / 2, HUDPlayerInfo.coinIcon.getHeight() / 2, 0, -1, 1);
        Game.font2Asset.drawCenteredScaled(polygonSpriteBatch, "" + ScoreManager.getTotalCoins(), position.x - 15, position.y + 0, scale);

    }

    /**
     * Mutates and returns the given point rather than allocating a new one.
     */
    public static Point positionOverlay(Point point) {
        point.set(skeleton.skeleton.getX(), skeleton.skeleton.getY());
        point.x -= 30;
        point.y = 335;
        return point;
    }

    /**
     * Returns the matching item's key, or an empty string when no item has this type.
     */
    public static String getItemName(int itemType) {
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = ((QuickShopItem) items.get(i));

            if (itemType == item.itemType) {
                return item.itemKey;
            }
        }

        return "";
    }

    /**
     * Returns the price of the first item with this type, or -1 when none matches.
     */
    public static int getItemCost(int itemType) {

        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = ((QuickShopItem) items.get(i));

            if (itemType == item.itemType) {
                return item.price;
            }

        }

        return -1;
    }

    public static int getItemTimer(int itemType) {

        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = ((QuickShopItem) items.get(i));

            if (itemType == item.itemType) {
                return item.boosterAmount;
            }

        }

        return -1;
    }

    /**
     * Returns true for an empty list.
     */
    public static boolean allItemsPurchased() {
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = ((QuickShopItem) items.get(i));
            if (!item.isUsed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An item counts as active while its boosterAmount is above zero, whether or not it is marked
     * used.
     */
    public static boolean anyItemActive() {
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = ((QuickShopItem) items.get(i));
            if (item.boosterAmount > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the coins against the cheapest price over all items, used ones included. With
     * prices 500 and 1200, 400 coins gives true and 500 gives false. An empty list always gives
     * true.
     */
    public static boolean cannotAffordAny() {
        int minCost = Integer.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = ((QuickShopItem) items.get(i));
            minCost = Math.min(minCost, item.price);
        }
        return ScoreManager.getTotalCoins() < minCost;
    }

    public static boolean allItemsSatisfied() {
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = ((QuickShopItem) items.get(i));
            if (!item.isUsed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the "SHOP" attachment at once. The completion listener sets the attachment again after
     * a press animation ends.
     */
    public static void closeShop() {
        open = false;
        skeleton.skeleton.setAttachment("shop", "SHOP");

        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = ((QuickShopItem) items.get(i));
            item.stopExitIdle();
        }
    }

    /**
     * Appends the keys of used items to the caller's list without clearing it first, so repeated
     * calls add duplicates.
     */
    public static void collectPurchasedNames(ArrayList foodsPurchased) {

        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = ((QuickShopItem) items.get(i));

            if (item.isUsed()) {
                foodsPurchased.add(item.itemKey);
            }
        }

    }


    /**
     * After this, update returns early because items is null. initialize must run again before the
     * other methods are used.
     */
    public static void deallocate() {
        items = null;
        skeleton = null;
        collision = null;
        position = null;
        costBone = null;
        shopBone = null;

    }

    /**
     * Item types compare against these ids, which PlatformService.stringToId derives from the
     * strings. loadIds recomputes the same values.
     */
    public static int fastCookId = PlatformService.stringToId("fastCook");
    public static int player4FoodId = PlatformService.stringToId("player4Food");
    public static int doubleWaitTimeId = PlatformService.stringToId("doubleWaitTime");

    public static String fastCookKey = "fastCook";
    public static String doubleWaitTimeKey = "doubleWaitTime";
    public static String player4FoodKey = "player4Food";


    /**
     * Animation ids, compared against skeleton.currentAnimation and against the index passed to
     * the completion callback.
     */
    public static int idleAnim = PlatformService.stringToId("idle");
    public static int pressAnim = PlatformService.stringToId("press");
    public static int pressNoMoneyAnim = PlatformService.stringToId("press_noMoney");
    public static Bone costBone;
    public static Bone shopBone;

    public static AnimationEventListener createAnimationListener() {
        return new AnimationEventListener() {

            @Override
            public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

            }

            @Override
            public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

            }


            @Override
            public void animationStateCompleteOfSkeleton(int trackIndex) {
                // When a press animation finishes, the button loops idle again. The "shop" slot
                // then shows "close" if the shop is open, and "SHOP" otherwise.
                if (trackIndex == pressAnim || trackIndex == pressNoMoneyAnim) {
                    QuickShop.getSkeleton().setAnimationLoop(idleAnim, true);

                    String slot = QuickShop.isOpen() ? "close" : "SHOP";
                    QuickShop.getSkeleton().skeleton.setAttachment("shop", slot);
                }
            }
        };
    }

    /**
     * Collects the distinct drink ids of the live containers in container order, skipping null
     * containers and unknown names (-1). Containers cola, cola, juice give two ids. The list is
     * empty when there are no instances.
     */
    public static ArrayList collectFoodsToProduce() {
        ArrayList upgradedFoodList = new ArrayList();
        ArrayList<CafeDrinkContainer> drinkContainers = CafeDrinkContainer.instances;
        if (drinkContainers == null) {
            return upgradedFoodList;
        }
        for (int j = 0; j < drinkContainers.size(); j++) {
            CafeDrinkContainer container = drinkContainers.get(j);
            if (container != null) {
                int foodNameID = CafeDrinkContainer.getDrinkIdByName(container.foodName);
                if (!upgradedFoodList.contains(foodNameID) && foodNameID != -1) {
                    Debug.logInfo("Quickshop: cafeDrinkContainer.foodToProduce: " + container + " " + container.foodName);
                    upgradedFoodList.add(foodNameID);
                }
            }
        }
        return upgradedFoodList;
    }

    /**
     * Only the "place" value depends on the flag. Any exception, including a missing current
     * level, is swallowed, and the stack trace is printed only with verbose logging.
     */
    public static void logOpen(boolean isAutoTriggered) {
        try {
            DictionaryKeyValue prop = new DictionaryKeyValue();
            if (isAutoTriggered) {
                prop.put("place", "ViewGameplay-Auto");
            } else {
                prop.put("place", "ViewGameplay");
            }
            prop.put("level", LevelInfo.getCurrentLevel().getName());
            prop.put("count", "" + ScoreManager.getTotalCoins());
            prop.put("currencyName", "Regular");
            AnalyticsManager.logEvent("quickShopOpen", prop, false);
        } catch (Exception e) {
            if (Game.isVerboseLogging)
                e.printStackTrace();
        }

    }


    public static SpineSkeleton getSkeleton() {
        return skeleton;
    }

    /**
     * Recomputes these ids from the same strings as the field initialisers.
     */
    public static void loadIds() {
        idleAnim = PlatformService.stringToId("idle");
        pressAnim = PlatformService.stringToId("press");
        pressNoMoneyAnim = PlatformService.stringToId("press_noMoney");
        fastCookId = PlatformService.stringToId("fastCook");
        doubleWaitTimeId = PlatformService.stringToId("doubleWaitTime");
        player4FoodId = PlatformService.stringToId("player4Food");

    }

    /**
     * Every used item fires its tick event on each call, so buying one item repeats the tick for
     * all items bought earlier.
     */
    public static void applyPurchasedItems() {
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = ((QuickShopItem) items.get(i));

            if (item.isUsed()) {
                item.fireTickEvent();
            }
        }

    }


}
